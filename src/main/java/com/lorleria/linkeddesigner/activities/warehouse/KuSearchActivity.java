/*
 * Search screen over the product list. onCreate reads the filter extras, fills the search box with
 * the incoming text, and then reuses the restored result fragment or creates a KuProductFragment
 * with those filters and the box's text. After that, the IME search action and the clear button
 * pass the box's current text to the fragment through setSearchText. A text watcher shows the
 * clear button only while the box is non-empty.
 */
package com.lorleria.linkeddesigner.activities.warehouse;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorleria.linkeddesigner.R;
import com.lorleria.linkeddesigner.util.KeyboardUtil;

public class KuSearchActivity extends FragmentActivity {
    private EditText searchEt;
    private ImageView clearBtn;
    /**
     * Starts empty and is replaced in onCreate by the CATEGORY_ID extra.
     */
    private String categoryId = "";
    private String shopId;
    private String shopCategory;
    private String kuType;
    private boolean isMine;

    private KuProductFragment resultFragment;

    private TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

        }

        // The clear button is hidden when the text is empty and shown otherwise. For example,
        // typing "a" shows it, and deleting that character hides it again.
        @Override
        public void afterTextChanged(Editable editable) {
            String word = searchEt.getText().toString();
            if(word.equals(""))
                clearBtn.setVisibility(View.GONE);
            else
                clearBtn.setVisibility(View.VISIBLE);
        }
    };

    /**
     * The initial text is set before the watcher is attached, so it does not trigger the watcher.
     * The clear button keeps its layout visibility until the first edit.
     */
    private void initSearchBox(String searchText) {
        clearBtn = (ImageView) findViewById(R.id.clear_btn);
        clearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting null on an EditText empties it. The watcher then hides the clear button,
                // and the empty text is sent as the new search.
                searchEt.setText(null);
                doSearch();
            }
        });

        searchEt = (EditText) findViewById(R.id.search_et);
        searchEt.setText(searchText);
        // Moves the cursor to the end of the pre-filled text.
        searchEt.setSelection(searchEt.getText().toString().length());
        searchEt.addTextChangedListener(searchWatcher);
        searchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Only the IME search action is handled and consumed. Any other action returns
                // false and gets the default handling.
                if(i == EditorInfo.IME_ACTION_SEARCH) {
                    // 隐藏键盘
                    KeyboardUtil.hideKeyboard(searchEt);
                    doSearch();
                    return true;
                }
                return false;
            }
        });
    }

    private void doSearch() {
        // Relies on resultFragment being set, which onCreate does before any of the search-box
        // callbacks can run.
        resultFragment.setSearchText(searchEt.getText().toString());
    }

    private void showResultFragment() {
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();

        if(resultFragment == null) {
            resultFragment = new KuProductFragment();
            Bundle bundle = new Bundle();
            // The first query of the new fragment uses whatever text onCreate put in the box.
            bundle.putString("searchText", searchEt.getText().toString());
            bundle.putString("CATEGORY_ID", categoryId);
            bundle.putString("SHOP_ID", shopId);
            bundle.putString("SHOP_CATEGORY", shopCategory);
            bundle.putString("KU_TYPE", kuType);
            bundle.putBoolean("IS_MINE", isMine);
            bundle.putBoolean("isFromSearch", true);
            resultFragment.setArguments(bundle);
            transaction.add(R.id.container_fl, resultFragment);
        }
        else {
            transaction.show(resultFragment);
            resultFragment.setSearchText(searchEt.getText().toString());
        }

        transaction.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ku_search);

        // The extras must be read before showResultFragment, because they become the fragment's
        // arguments.
        categoryId = getIntent().getStringExtra("CATEGORY_ID");
        shopId = getIntent().getStringExtra("SHOP_ID");
        shopCategory = getIntent().getStringExtra("SHOP_CATEGORY");
        kuType = getIntent().getStringExtra("KU_TYPE");
        isMine = getIntent().getBooleanExtra("IS_MINE", false);

        // Must come before the fragment is created, because showResultFragment reads searchEt's
        // text.
        initSearchBox(getIntent().getStringExtra("searchText"));
        // After recreation the system has already restored the result fragment into the container.
        resultFragment = (KuProductFragment) getSupportFragmentManager().findFragmentById(R.id.container_fl);
        if(resultFragment == null)
            showResultFragment();
    }
}
