/*
 * Lists the library categories for a shop. The list is built locally from intent extras: one "xgt"
 * entry holding the count that was passed in. Tapping a row opens KuFilterActivity for that
 * entry's category and passes on the shop id, shop category, library type and ownership flag
 * unchanged.
 */
package com.lorleria.linkeddesigner.activities.warehouse;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorleria.linkeddesigner.R;
import com.lorleria.linkeddesigner.adapters.KuAdapter;
import com.lorleria.linkeddesigner.library.PullToRefreshListView;
import com.lorleria.linkeddesigner.model.KuModel;

import java.util.ArrayList;

public class KuActivity extends Activity {

    private String title;
    private String shopId;
    private String shopCategory;
    private String kuType;
    private boolean isMine;
    private int count;

    private PullToRefreshListView listView;
    private KuAdapter adapter;
    private ArrayList<KuModel> items;

    /**
     * Forwards the chosen category along with the extras this activity received.
     */
    private void openFilter(String categoryId) {
        Intent intent = new Intent(this, KuFilterActivity.class);
        intent.putExtra("CATEGORY_ID", categoryId);
        intent.putExtra("SHOP_ID", shopId);
        intent.putExtra("SHOP_CATEGORY", shopCategory);
        intent.putExtra("KU_TYPE", kuType);
        intent.putExtra("IS_MINE", isMine);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ku);

        title = getIntent().getStringExtra("TITLE");
        shopId = getIntent().getStringExtra("SHOP_ID");
        shopCategory = getIntent().getStringExtra("SHOP_CATEGORY");
        kuType = getIntent().getStringExtra("KU_TYPE");
        isMine = getIntent().getBooleanExtra("IS_MINE", false);
        // Defaults to 0 when the caller passes no count.
        count = getIntent().getIntExtra("COUNT", 0);

        TextView titleTv = (TextView) findViewById(R.id.info_title_tv);
        titleTv.setText(title);

        listView = (PullToRefreshListView) findViewById(R.id.pull_refresh_listView);
        items = new ArrayList<>();
        // The list holds exactly one hard-coded entry, so every tap leads to the "xgt" category.
        KuModel model = new KuModel();
        model.setValue("xgt");
        model.setCount(count);
        items.add(model);

        adapter = new KuAdapter(getApplicationContext(), items);
        ListView lv = listView.getRefreshableView();
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions are one ahead of items, so position 1 maps to items[0].
                String categoryId = items.get(position - 1).getValue();
                openFilter(categoryId);
            }
        });
    }
}
