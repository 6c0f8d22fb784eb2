/*
 * Shows a category's business types in a list inside rootView and reports the chosen one to the
 * listener. The list is built on the first show, with an entry whose value is "all" first,
 * followed by the types that ShopApi.getBusinessTypes returns for the category. Later show calls
 * only make rootView visible again, keeping the list and its highlighted choice. Tapping
 * close_view hides rootView and calls onTypeClosed instead of reporting a type.
 */
package com.lorleria.linkeddesigner.util;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lorleria.linkeddesigner.R;
import com.lorleria.linkeddesigner.adapters.BusinessTypeAdapter2;
import com.lorleria.linkeddesigner.callback.BusinessTypeSelectListener;
import com.lorleria.linkeddesigner.model.BusinessTypeModel;

import java.util.ArrayList;

/**
 * List of a category's business types, after a "全部类型" entry whose value is "all", shown in
 * rootView; a pick reports the category, the type's name and its value, then hides the list.
 */
public class BusinessTypePopup {

    private Context context;
    private View rootView;
    private String category;
    private ArrayList<BusinessTypeModel> businessTypes;
    private BusinessTypeAdapter2 adapter;
    private BusinessTypeSelectListener listener;

    public BusinessTypePopup(Context context, View rootView, String category, BusinessTypeSelectListener listener) {
        this.context = context;
        this.rootView = rootView;
        this.category = category;
        this.listener = listener;
        // The close handler is wired at construction, so closing works even before show has built
        // the list.
        rootView.findViewById(R.id.close_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BusinessTypePopup.this.rootView.setVisibility(View.GONE);
                BusinessTypePopup.this.listener.onTypeClosed();
            }
        });
    }

    public void show() {
        // adapter stays null until the first show, so the list contents, the adapter and the click
        // handler are each created only once.
        if (adapter == null) {
            businessTypes = new ArrayList<>();
            // This entry takes position 0, so ShopApi's types start at position 1. A tap at
            // position 0 reports the category, the name 全部类型 and the value "all".
            BusinessTypeModel all = new BusinessTypeModel();
            all.setName("全部类型");
            all.setValue("all");
            businessTypes.add(all);
            businessTypes.addAll(ShopApi.getBusinessTypes(context, category));
            adapter = new BusinessTypeAdapter2(context, businessTypes);
            ListView listView = (ListView) rootView.findViewById(R.id.right_list);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The position is marked before the list is hidden, so the next show
                    // highlights the last pick.
                    adapter.setSelectedPosition(position);
                    rootView.setVisibility(View.GONE);
                    BusinessTypeModel type = businessTypes.get(position);
                    listener.onBusinessTypeSelected(category, type.getName(), type.getValue());
                }
            });
        }
        rootView.setVisibility(View.VISIBLE);
    }
}
