/*
 * Picker screen that lists selectable items in a ProductListFragment and returns the chosen ones
 * to the caller as a "SELECTED_LIST" parcelable list with RESULT_OK. The search icon opens
 * ItemsSearchActivity with request code 1000, and an OK result from it is forwarded unchanged and
 * closes this screen too. In single-select mode the select-all toggle is hidden and the save
 * button gets different text. Extras are read before the views and fragment are set up, since both
 * use them.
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
import com.lorleria.linkeddesigner.util.DialogHelper;

/**
 * 选择内容
 * 功能：有分类、搜索，最后选择的内容通过结果返回
 */
public class ItemsFilterActivity extends FragmentActivity implements View.OnClickListener {
    private TextView selectAllTv;
    private Button saveBtn;
    private ImageView searchIv;

    /**
     * Overwritten in onCreate by the CATEGORY_ID extra, which is null when the caller omits it.
     */
    private String categoryId = "";
    private String city;
    private ProductListFragment itemsFragment;

    private boolean isSingle; // 是否单选

    private void initViews() {
        selectAllTv = (TextView) findViewById(R.id.select_all_tv);
        if (isSingle) {
            selectAllTv.setVisibility(View.GONE);
        }
        selectAllTv.setOnClickListener(this);
        searchIv = (ImageView) findViewById(R.id.search_iv);
        searchIv.setOnClickListener(this);
        saveBtn = (Button) findViewById(R.id.save_btn);
        if (isSingle) {
            saveBtn.setText("设置为专辑封面");
        }
        saveBtn.setOnClickListener(this);
    }

    /**
     * Reuses a fragment the FragmentManager already holds in container_fl, as after a recreation,
     * instead of adding a second one. A new fragment starts with empty search text and editing
     * enabled.
     */
    private void initFragment() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (itemsFragment == null) {
            itemsFragment = (ProductListFragment) getSupportFragmentManager().findFragmentById(R.id.container_fl);
        }
        if (itemsFragment == null) {
            itemsFragment = new ProductListFragment();
            Bundle bundle = new Bundle();
            bundle.putString("searchText", "");
            bundle.putString("categoryId", categoryId);
            bundle.putString("city", city);
            bundle.putBoolean("isSingle", isSingle);
            bundle.putBoolean("isEditing", true);
            itemsFragment.setArguments(bundle);
            fragmentTransaction.add(R.id.container_fl, itemsFragment);
        } else {
            fragmentTransaction.show(itemsFragment);
        }
        fragmentTransaction.commit();
    }

    @Override
    protected void onActivityResult(int i, int i1, Intent intent) {
        super.onActivityResult(i, i1, intent);
        // Relays the search screen's selection to this screen's caller and finishes, so the user
        // is taken back past the filter screen as well.
        if (i == 1000 && i1 == RESULT_OK) {
            Intent data = new Intent();
            data.putParcelableArrayListExtra("SELECTED_LIST", intent.getParcelableArrayListExtra("SELECTED_LIST"));
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_iv:
                Intent searchIntent = new Intent(this, ItemsSearchActivity.class);
                searchIntent.putExtra("isSingle", isSingle);
                searchIntent.putExtra("CATEGORY_ID", categoryId);
                searchIntent.putExtra("city", city);
                startActivityForResult(searchIntent, 1000);
                break;
            case R.id.save_btn:
                // At least one checked item is required; otherwise a toast is shown and the screen
                // stays open.
                if(itemsFragment.getCheckedItems().size() == 0) {
                    DialogHelper.showToast(this, "至少选择一项内容！");
                }else {
                    Intent intent = new Intent();
                    intent.putParcelableArrayListExtra("SELECTED_LIST", itemsFragment.getCheckedItems());
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
            case R.id.select_all_tv:
                // The label text itself is the toggle state. While it reads "全选", a tap switches
                // to the other label and calls refreshAdapter; otherwise it switches back and
                // calls resetAdapter.
                if (selectAllTv.getText().equals("全选")) {
                    selectAllTv.setText("取消全选");
                    itemsFragment.refreshAdapter();
                } else {
                    selectAllTv.setText("全选");
                    itemsFragment.resetAdapter();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_items_filter);
        categoryId = getIntent().getStringExtra("CATEGORY_ID");
        city = getIntent().getStringExtra("city");
        // isSingle defaults to false, so multi-select with the select-all toggle is the default.
        isSingle = getIntent().getBooleanExtra("isSingle", false);
        initViews();
        initFragment();
    }
}
