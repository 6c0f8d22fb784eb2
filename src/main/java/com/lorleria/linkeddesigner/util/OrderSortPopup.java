/*
 * Shows a list of sort or filter labels inside rootView and reports the chosen label together with
 * the popup's type string. The constructor picks the label list from FormatUtils based on type,
 * and for ITEM also on whether the items are selling. show builds the adapter on first use and
 * afterwards only makes rootView visible again. Tapping close_view hides rootView and calls
 * onOrderClosed instead of reporting a label.
 */
package com.lorleria.linkeddesigner.util;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lorleria.linkeddesigner.R;
import com.lorleria.linkeddesigner.adapters.StringListAdapter;
import com.lorleria.linkeddesigner.callback.AttributeSearchListener;

import java.util.ArrayList;

/**
 * List of sort orders or state filters shown in rootView; a pick reports the popup's type and the
 * chosen label, then hides the list.
 */
public class OrderSortPopup {

    private Context context;
    private View rootView;
    private String type;
    private ArrayList<String> options;
    private StringListAdapter adapter;
    private AttributeSearchListener listener;

    /**
     * @param selling for type ITEM, whether the items are on sale (sorted by listing) or not (by upload)
     * @param type    ITEM, ITEM_STATE, ITEM_SUB_ORDER, ALBUM_STATE, ALBUM_TYPE, ALBUM_KU_TYPE or KU
     */
    public OrderSortPopup(Context context, View rootView, boolean selling, String type, AttributeSearchListener listener) {
        this.context = context;
        this.rootView = rootView;
        this.type = type;
        this.listener = listener;
        // Each type string selects one FormatUtils list, and a type with no matching case leaves
        // options null.
        switch (type) {
            case "ITEM":
                // For example, ITEM with selling true uses the listing sort labels, and ITEM with
                // selling false uses the upload sort labels. selling has no effect for any other
                // type.
                options = selling ? FormatUtils.getListingSortOptions() : FormatUtils.getUploadSortOptions();
                break;
            case "ITEM_STATE":
                options = FormatUtils.getShelfFilterOptions();
                break;
            case "ITEM_SUB_ORDER":
                options = FormatUtils.getProductSortOptions();
                break;
            case "ALBUM_STATE":
                options = FormatUtils.getStatusFilterOptions();
                break;
            case "ALBUM_TYPE":
                options = FormatUtils.getResourceSortOptions();
                break;
            case "ALBUM_KU_TYPE":
                options = FormatUtils.getShortSortOptions();
                break;
            case "KU":
                options = FormatUtils.getPublishSortOptions();
                break;
        }
        // The close handler is wired at construction, so closing works even before show has built
        // the list.
        rootView.findViewById(R.id.close_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrderSortPopup.this.rootView.setVisibility(View.GONE);
                OrderSortPopup.this.listener.onOrderClosed();
            }
        });
    }

    public void show() {
        // The adapter, list binding and click handler are created once; later calls reuse them and
        // keep the highlighted choice.
        if (adapter == null) {
            adapter = new StringListAdapter(context, options);
            ListView listView = (ListView) rootView.findViewById(R.id.order_list);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    adapter.setSelectedPosition(position);
                    rootView.setVisibility(View.GONE);
                    // The label itself is reported, not its position, so the listener has to match
                    // on the exact text that FormatUtils supplies.
                    listener.onOrderSelected(type, options.get(position));
                }
            });
        }
        rootView.setVisibility(View.VISIBLE);
    }
}
