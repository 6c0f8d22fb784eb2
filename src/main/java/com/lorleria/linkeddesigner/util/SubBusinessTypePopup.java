/*
 * Shows a business type's sub-types as a list inside rootView, which the caller supplies and which
 * must contain close_view and right_list. The list is built on the first show(): a "全部" entry with
 * value "all" comes first, then the sub-types from ShopApi for this business type. Tapping a row
 * marks it selected in the adapter, hides rootView and reports the business type with that row's
 * name and value. The close view hides rootView and calls onTypeClosed instead. Later show() calls
 * only make the same list visible again.
 */
package com.lorleria.linkeddesigner.util;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lorleria.linkeddesigner.R;
import com.lorleria.linkeddesigner.adapters.SubBusinessTypeAdapter;
import com.lorleria.linkeddesigner.callback.BusinessTypeSelectListener;
import com.lorleria.linkeddesigner.model.SubBusinessTypeModel;

import java.util.ArrayList;

/**
 * List of a business type's sub-types, after a "全部" entry whose value is "all", shown in
 * rootView; a pick reports the business type, the sub-type's name and its value, then hides the
 * list.
 */
public class SubBusinessTypePopup {

    private Context context;
    private View rootView;
    private String businessType;
    private ArrayList<SubBusinessTypeModel> subBusinessTypes;
    private SubBusinessTypeAdapter adapter;
    private BusinessTypeSelectListener listener;

    /**
     * The close handler is wired at once, so the close view works even before show() has built the
     * list.
     */
    public SubBusinessTypePopup(Context context, View rootView, String businessType, BusinessTypeSelectListener listener) {
        this.context = context;
        this.rootView = rootView;
        this.businessType = businessType;
        this.listener = listener;
        rootView.findViewById(R.id.close_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SubBusinessTypePopup.this.rootView.setVisibility(View.GONE);
                SubBusinessTypePopup.this.listener.onTypeClosed();
            }
        });
    }

    public void show() {
        // The adapter doubles as the built-once flag, so ShopApi is asked for the sub-types only
        // on the first show().
        if (adapter == null) {
            subBusinessTypes = new ArrayList<>();
            SubBusinessTypeModel all = new SubBusinessTypeModel();
            all.setName("全部");
            all.setValue("all");
            subBusinessTypes.add(all);
            // Because the "all" entry was added first, every position is one past the sub-type's
            // place in the ShopApi result. For example, position 0 is "all" and position 1 is the
            // first sub-type.
            subBusinessTypes.addAll(ShopApi.getSubBusinessTypes(context, businessType));
            adapter = new SubBusinessTypeAdapter(context, subBusinessTypes);
            ListView listView = (ListView) rootView.findViewById(R.id.right_list);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The selection is marked before hiding, so the adapter already shows the pick
                    // when the list is shown again.
                    adapter.setSelectedPosition(position);
                    rootView.setVisibility(View.GONE);
                    SubBusinessTypeModel subType = subBusinessTypes.get(position);
                    // A pick only calls onBusinessTypeSelected, never onTypeClosed. Tapping
                    // position 0 passes the name "全部" and the value "all".
                    listener.onBusinessTypeSelected(businessType, subType.getName(), subType.getValue());
                }
            });
        }
        rootView.setVisibility(View.VISIBLE);
    }
}
