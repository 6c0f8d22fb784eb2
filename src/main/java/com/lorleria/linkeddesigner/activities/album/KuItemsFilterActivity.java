/*
 * Picker over a warehouse item list held by KuProductFragment2, configured by the CATEGORY_ID and
 * KU_TYPE extras, which returns checked items to the caller as "SELECTED_LIST" with RESULT_OK. The
 * search icon starts KuItemsSearchActivity with request code 1000 and the same extras. An OK
 * result from that screen is passed straight back, and this screen closes. Single-select mode
 * hides select-all and relabels the save button. The extras are read in onCreate before the views
 * and fragment are built, since both depend on them.
 */
package com.lorleria.linkeddesigner.activities.album;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorleria.linkeddesigner.R;
import com.lorleria.linkeddesigner.activities.warehouse.KuProductFragment2;
import com.lorleria.linkeddesigner.util.DialogHelper;

public class KuItemsFilterActivity extends FragmentActivity implements View.OnClickListener {
    private TextView titleTv;
    private ImageView searchIv;
    private TextView selectAllTv;
    private Button saveBtn;

    private String categoryId = "";
    private String kuType = "";
    private KuProductFragment2 warehouseFragment;

    private boolean isSingle; // 是否单选

    private void initViews() {
        titleTv = (TextView) findViewById(R.id.title_tv);
        // Only the "xgt" category sets a title here; for any other value the title from the layout
        // is left as is.
        switch(categoryId) {
            case "xgt":
                titleTv.setText("模型库");
                break;
        }
        searchIv = (ImageView) findViewById(R.id.search_iv);
        searchIv.setOnClickListener(this);

        selectAllTv = (TextView) findViewById(R.id.select_all_tv);
        if (isSingle) {
            selectAllTv.setVisibility(View.GONE);
        }
        selectAllTv.setOnClickListener(this);
        saveBtn = (Button) findViewById(R.id.save_btn);
        if (isSingle) {
            saveBtn.setText("设置为专辑封面");
        }
        saveBtn.setOnClickListener(this);
    }

    private void initFragment() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Picks up a fragment the FragmentManager already placed in container_fl, so a recreated
        // activity does not add a duplicate. New fragments start with empty search text and
        // editing on.
        if (warehouseFragment == null) {
            warehouseFragment = (KuProductFragment2) getSupportFragmentManager().findFragmentById(R.id.container_fl);
        }
        if (warehouseFragment == null) {
            warehouseFragment = new KuProductFragment2();
            Bundle bundle = new Bundle();
            bundle.putString("searchText", "");
            // Keys here are the uppercase CATEGORY_ID and KU_TYPE, matching what the search screen
            // passes to the same fragment class.
            bundle.putString("CATEGORY_ID", categoryId);
            bundle.putString("KU_TYPE", kuType);
            bundle.putBoolean("isSingle", isSingle);
            bundle.putBoolean("isEditing", true);
            warehouseFragment.setArguments(bundle);
            fragmentTransaction.add(R.id.container_fl, warehouseFragment);
        } else {
            fragmentTransaction.show(warehouseFragment);
        }
        fragmentTransaction.commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Relays the search screen's list to the caller and finishes, so both screens close
        // together.
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            Intent intent = new Intent();
            intent.putParcelableArrayListExtra("SELECTED_LIST", data.getParcelableArrayListExtra("SELECTED_LIST"));
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_iv:
                Intent searchIntent = new Intent(this, KuItemsSearchActivity.class);
                searchIntent.putExtra("CATEGORY_ID", categoryId);
                searchIntent.putExtra("KU_TYPE", kuType);
                searchIntent.putExtra("isSingle", isSingle);
                startActivityForResult(searchIntent, 1000);
                break;
            case R.id.save_btn:
                // Save needs at least one checked item; otherwise only a toast appears.
                if(warehouseFragment.getCheckedItems().size() == 0) {
                    DialogHelper.showToast(this, "至少选择一项内容！");
                }else {
                    Intent intent = new Intent();
                    intent.putParcelableArrayListExtra("SELECTED_LIST", warehouseFragment.getCheckedItems());
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
            case R.id.select_all_tv:
                // The label text is the toggle state: "全选" leads to selectAll and the other label,
                // and any other text leads to clearSelection and back to "全选".
                if (selectAllTv.getText().equals("全选")) {
                    selectAllTv.setText("取消全选");
                    warehouseFragment.selectAll();
                } else {
                    selectAllTv.setText("全选");
                    warehouseFragment.clearSelection();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ku_items_filter);
        categoryId = getIntent().getStringExtra("CATEGORY_ID");
        kuType = getIntent().getStringExtra("KU_TYPE");
        isSingle = getIntent().getBooleanExtra("isSingle", false);
        initViews();
        initFragment();
    }
}
