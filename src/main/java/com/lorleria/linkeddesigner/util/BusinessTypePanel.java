/*
 * Two-level picker: a left list of business types headed by a synthetic "all" entry, and a right
 * list of subtypes for the chosen type. On its first call, show builds the left list and finds the
 * right list. Tapping a type stores it in selectedType and calls refreshSubTypes, which rebuilds
 * the right list. Picking a subtype, or picking the "all" type itself, reports the pair to the
 * listener and hides the panel; the close view hides it and calls onCancel.
 */
package com.lorleria.linkeddesigner.util;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lorleria.linkeddesigner.R;
import com.lorleria.linkeddesigner.adapters.BusinessTypeAdapter3;
import com.lorleria.linkeddesigner.adapters.SubBusinessTypeAdapter;
import com.lorleria.linkeddesigner.callback.BusinessTypeListener;
import com.lorleria.linkeddesigner.model.BusinessTypeModel;
import com.lorleria.linkeddesigner.model.SubBusinessTypeModel;

import java.util.ArrayList;

public class BusinessTypePanel {

    private ArrayList<BusinessTypeModel> businessTypes;
    private ArrayList<SubBusinessTypeModel> subBusinessTypes;
    private BusinessTypeAdapter3 leftAdapter;
    private SubBusinessTypeAdapter rightAdapter;
    private boolean firstShow = true;
    private Context context;
    private String key;
    private View rootView;

    /**
     * Looked up during the first show; refreshSubTypes relies on it, and it can only be reached
     * from a left-list tap that was registered in that same call.
     */
    private ListView rightList;
    private BusinessTypeModel selectedType;
    private SubBusinessTypeModel selectedSubType;
    private BusinessTypeListener resultListener;

    public BusinessTypePanel(Context context, String key, View v, BusinessTypeListener resultListener){
        this.context = context;
        this.key = key;
        this.rootView = v;
        this.resultListener = resultListener;
        this.rootView.findViewById(R.id.close_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BusinessTypePanel.this.rootView.setVisibility(View.GONE);
                BusinessTypePanel.this.resultListener.onCancel();
            }
        });
    }

    /**
     * For a real type, fills the right list with a leading entry of value "all" named "全部" plus
     * the type name, followed by that type's subtypes. For the "all" type, it leaves the right
     * list empty and reports the selection at once with a null subtype.
     */
    private void refreshSubTypes(){
        // Reset so that a subtype chosen under the previous type does not carry over.
        selectedSubType = null;
        subBusinessTypes = new ArrayList<>();
        if(!selectedType.getValue().equals("all")) {
            SubBusinessTypeModel model1 = new SubBusinessTypeModel();
            model1.setValue("all");
            model1.setName("全部" + selectedType.getName());
            subBusinessTypes.add(model1);
            subBusinessTypes.addAll(selectedType.getSubBusinessTypes());
        }
        rightAdapter = new SubBusinessTypeAdapter(context, subBusinessTypes);
        rightList.setAdapter(rightAdapter);
        rightList.setOnItemClickListener(null);
        rightList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                rightAdapter.setSelectedPosition(position);
                selectedSubType = subBusinessTypes.get(position);
                resultListener.onSelected(selectedType, selectedSubType);
                rootView.setVisibility(View.GONE);
            }
        });

        // Choosing the "all" type needs no second step, so the panel closes immediately.
        if(selectedType.getValue().equals("all")){
            resultListener.onSelected(selectedType, selectedSubType);
            rootView.setVisibility(View.GONE);
        }
    }

    public void show(){
        if(firstShow) {
            firstShow = false;

            // The synthetic "all" entry gets an empty subtype list, so the adapter and
            // refreshSubTypes can treat it like a fetched type.
            businessTypes = new ArrayList<>();
            BusinessTypeModel model = new BusinessTypeModel();
            model.setName("全部类型");
            model.setValue("all");
            model.setSubBusinessTypes(new ArrayList<SubBusinessTypeModel>());
            businessTypes.add(model);
            businessTypes.addAll(ShopApi.getBusinessTypes(context, key));

            ListView leftList = (ListView) rootView.findViewById(R.id.left_list);
            leftAdapter = new BusinessTypeAdapter3(context, businessTypes);
            leftList.setAdapter(leftAdapter);
            leftList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    leftAdapter.setSelectedPosition(position);
                    selectedType = businessTypes.get(position);
                    refreshSubTypes();
                }
            });

            rightList = (ListView) rootView.findViewById(R.id.right_list);
        }

        rootView.setVisibility(View.VISIBLE);

    }
}
