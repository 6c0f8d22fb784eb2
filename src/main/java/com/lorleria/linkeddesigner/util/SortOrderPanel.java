/*
 * Single-choice panel for the sort order. The type given to the constructor ("ITEM", "KU", "ALBUM"
 * or "SHOP") picks which FormatUtils option list show loads on its first call, and sets the
 * initial selectedOrder: "最新发布" for KU, "综合排序" otherwise. Tapping an option marks it in the
 * adapter, records it, reports it to the listener and hides the panel; the close view hides it and
 * calls onCancel.
 */
package com.lorleria.linkeddesigner.util;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lorleria.linkeddesigner.R;
import com.lorleria.linkeddesigner.adapters.StringListAdapter;
import com.lorleria.linkeddesigner.callback.SortSelectListener;

import java.util.ArrayList;

public class SortOrderPanel {

    private ArrayList<String> options;
    private Context context;
    private StringListAdapter adapter;
    private View rootView;
    private ListView listView;
    private boolean firstShow = true;
    private SortSelectListener resultListener;
    private String selectedOrder = "综合排序";
    private String type;

    /**
     * @param type 排序类型 ITEM, ALBUM, SHOP, KU
     */
    public SortOrderPanel(Context context, View rootView, String type, SortSelectListener resultListener){
        this.context = context;
        this.rootView = rootView;
        this.type = type;
        // type must be non-null, since equals is called on it here and in show.
        if(this.type.equals("KU")){
            this.selectedOrder = "最新发布";
        }
        this.resultListener = resultListener;
        this.rootView.findViewById(R.id.close_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SortOrderPanel.this.rootView.setVisibility(View.GONE);
                SortOrderPanel.this.resultListener.onCancel();
            }
        });
    }

    public void show(){
        // The options list and the adapter are built once; later calls only show the panel again,
        // keeping the adapter's marked position.
        if(firstShow) {
            firstShow = false;
            if(this.type.equals("ITEM")) {
                options = FormatUtils.getOrderSortOptions();
            }else if(this.type.equals("KU")) {
                options = FormatUtils.getPublishSortOptions();
            }else if(this.type.equals("ALBUM")) {
                options = FormatUtils.getShortSortOptions();
            }else if(this.type.equals("SHOP")) {
                options = FormatUtils.getShopSortOptions();
            }
            //选项列表
            listView = (ListView) rootView.findViewById(R.id.order_list);
            adapter = new StringListAdapter(context, options);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Marks the position in the adapter so it stays highlighted the next time the
                    // panel is shown.
                    adapter.setSelectedPosition(position);
                    selectedOrder = options.get(position);
                    SortOrderPanel.this.resultListener.onSelected(selectedOrder);
                    rootView.setVisibility(View.GONE);
                }
            });
        }

        rootView.setVisibility(View.VISIBLE);
    }
}
