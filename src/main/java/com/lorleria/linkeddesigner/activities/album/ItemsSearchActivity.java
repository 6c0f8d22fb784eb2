/*
 * Search variant of the item picker: an editable query drives a ProductListFragment flagged
 * isFromSearch, and the checked items are returned as "SELECTED_LIST" with RESULT_OK.
 * ItemsFilterActivity relays that result when it launched this screen with request code 1000. The
 * query starts from the "searchText" extra, and the keyboard search action or the clear button
 * re-runs the search through the fragment's updateSearch with the current category. A text watcher
 * hides the clear button whenever the field is empty. The search field must exist before the
 * fragment is created, because the fragment's first query is read from it.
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
import com.lorleria.linkeddesigner.util.DialogHelper;
import com.lorleria.linkeddesigner.util.KeyboardUtil;

/**
 * 内容搜索
 */
public class ItemsSearchActivity extends FragmentActivity implements View.OnClickListener {
    private TextView selectAllTv;
    private EditText searchEt;
    private ImageView clearBtn;
    private Button saveBtn;

    private String categoryId = "";
    private String city;
    private ProductListFragment itemsFragment;

    private boolean isSingle; // 是否单选

    /**
     * The initial query may be null. The watcher is attached after setText, so the clear button's
     * visibility is not updated for the initial text.
     */
    private void initSearchView(String inputText) {
        clearBtn = (ImageView) findViewById(R.id.clear_btn);
        clearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing also searches again with an empty query, rather than only emptying the
                // field.
                searchEt.setText(null);
                search();
            }
        });

        searchEt = (EditText) findViewById(R.id.search_et);
        searchEt.setText(inputText);
        // Places the cursor after the last character; for a null or empty initial text the length
        // is 0.
        searchEt.setSelection(searchEt.getText().toString().length()); // 光标移动到最后
        searchEt.addTextChangedListener(searchTextWatcher);
        searchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean result = false;
                // Only the search action is consumed; returning false for other actions leaves
                // them to the default handling.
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
            // The clear button is visible only while the field holds text.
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
     * Passes the raw, untrimmed field text together with the category id, and needs itemsFragment
     * to be set.
     */
    private void search() {
        itemsFragment.updateSearch(categoryId, searchEt.getText().toString());
    }

    private void initFragment() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (itemsFragment == null) {
            itemsFragment = new ProductListFragment();
            Bundle bundle = new Bundle();
            // The fragment's first query is whatever the field holds at this point, so
            // initSearchView must have run.
            bundle.putString("searchText", searchEt.getText().toString());
            bundle.putString("categoryId", categoryId);
            bundle.putString("city", city);
            bundle.putBoolean("isFromSearch", true);
            bundle.putBoolean("isSingle", isSingle);
            bundle.putBoolean("isEditing", true);
            itemsFragment.setArguments(bundle);
            fragmentTransaction.add(R.id.container_fl, itemsFragment);
        } else {
            fragmentTransaction.show(itemsFragment);
            itemsFragment.updateSearch(categoryId, searchEt.getText().toString());
        }
        fragmentTransaction.commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.save_btn:
                // As on the filter screen, saving with nothing checked only shows a toast.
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
                // The label text holds the select-all state; each tap flips it and calls
                // refreshAdapter or resetAdapter accordingly.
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
        setContentView(R.layout.activity_items_search);
        categoryId = getIntent().getStringExtra("CATEGORY_ID");
        city = getIntent().getStringExtra("city");
        isSingle = getIntent().getBooleanExtra("isSingle", false);
        initSearchView(getIntent().getStringExtra("searchText"));
        initViews();
        // A fragment already in container_fl, such as one restored after recreation, is kept; a
        // new one is built only when none exists.
        itemsFragment = (ProductListFragment) getSupportFragmentManager().findFragmentById(R.id.container_fl);
        if (itemsFragment == null) {
            initFragment();
        }
    }
}
