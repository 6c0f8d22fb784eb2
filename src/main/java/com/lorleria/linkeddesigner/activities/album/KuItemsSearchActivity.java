/*
 * Search screen for warehouse items: a query field feeds a KuProductFragment2 flagged
 * isFromSearch, and checked items return as "SELECTED_LIST" with RESULT_OK. KuItemsFilterActivity
 * relays that result when it started this screen for request 1000. The starting query comes from
 * the "searchText" extra, and the keyboard search action and clear button push the field's text
 * into the fragment through setSearchText. A watcher shows the clear button only while the field
 * has text. The search field is set up before the fragment is created, since the fragment's first
 * query is read from it.
 */
package com.lorleria.linkeddesigner.activities.album;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorleria.linkeddesigner.R;
import com.lorleria.linkeddesigner.activities.warehouse.KuProductFragment2;
import com.lorleria.linkeddesigner.util.DialogHelper;
import com.lorleria.linkeddesigner.util.KeyboardUtil;

public class KuItemsSearchActivity extends FragmentActivity implements View.OnClickListener {
    private TextView selectAllTv;
    private EditText searchEt;
    private ImageView clearBtn;
    private Button saveBtn;

    private String categoryId = "";
    private String kuType = "";
    private KuProductFragment2 warehouseFragment;

    private boolean isSingle; // 是否单选

    /**
     * The watcher is attached after the initial setText, so the clear button's visibility is not
     * updated for that first text.
     */
    private void initSearchView(String inputText) {
        clearBtn = (ImageView) findViewById(R.id.clear_btn);
        clearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing re-runs the search with an empty query.
                searchEt.setText(null);
                search();
            }
        });

        searchEt = (EditText) findViewById(R.id.search_et);
        searchEt.setText(inputText);
        // Moves the cursor to the end; a null initial text gives an empty field and position 0.
        searchEt.setSelection(searchEt.getText().toString().length()); // 光标移动到最后
        searchEt.addTextChangedListener(searchTextWatcher);
        searchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean result = false;
                // Returns true only for the search action, consuming it; other editor actions fall
                // through.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    KeyboardUtil.hideKeyboard(searchEt);
                    search();
                    result = true;
                }
                return result;
            }
        });
    }

    private TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (searchEt.getText().toString().equals("")) {
                clearBtn.setVisibility(View.GONE);
            } else {
                clearBtn.setVisibility(View.VISIBLE);
            }
        }
    };

    private void initViews() {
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

    /**
     * Sends the field text untrimmed, unlike the first query built in initFragment. For example, "
     * sofa " reaches the fragment as "sofa" at creation but as " sofa " from a later search.
     */
    private void search() {
        warehouseFragment.setSearchText(searchEt.getText().toString());
    }

    private void initFragment() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (warehouseFragment == null) {
            warehouseFragment = new KuProductFragment2();
            Bundle bundle = new Bundle();
            // The initial query is trimmed before it goes into the arguments.
            bundle.putString("searchText", searchEt.getText().toString().trim());
            bundle.putString("CATEGORY_ID", categoryId);
            bundle.putBoolean("isFromSearch", true);
            bundle.putString("KU_TYPE", kuType);
            bundle.putBoolean("isSingle", isSingle);
            bundle.putBoolean("isEditing", true);
            warehouseFragment.setArguments(bundle);
            fragmentTransaction.add(R.id.container_fl, warehouseFragment);
        } else {
            fragmentTransaction.show(warehouseFragment);
            warehouseFragment.setSearchText(searchEt.getText().toString());
        }
        fragmentTransaction.commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.save_btn:
                // An empty selection only shows a toast and keeps the screen open.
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
                // The label text holds the select-all state; each tap flips it and calls selectAll
                // or clearSelection.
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
        setContentView(R.layout.activity_personal_ku_items_search);
        categoryId = getIntent().getStringExtra("CATEGORY_ID");
        kuType = getIntent().getStringExtra("KU_TYPE");
        isSingle = getIntent().getBooleanExtra("isSingle", false);
        initSearchView(getIntent().getStringExtra("searchText"));
        initViews();
        // An existing fragment is looked up in container_fl only on a recreation. On a fresh start
        // the field is still null, so a new fragment is always built.
        if (savedInstanceState != null) {
            warehouseFragment = (KuProductFragment2) getSupportFragmentManager().findFragmentById(R.id.container_fl);
        }
        if (warehouseFragment == null) {
            initFragment();
        }
    }
}
