/*
 * Lets the user pick works from a product list and hands the picked works back to the calling
 * screen. onCreate reads the category, shop, type and ownership extras, sets the title from them,
 * and then either shows the fragment restored into container_fl or adds a new KuProductFragment
 * built from the same values. The delete button accepts between 1 and 100 checked items, returns
 * them with RESULT_OK and finishes. The select-all label switches between two strings and shows or
 * hides the fragment's checkboxes to match.
 */
package com.lorleria.linkeddesigner.activities.warehouse;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lorleria.linkeddesigner.R;
import com.lorleria.linkeddesigner.model.ShopMaterialItem;
import com.lorleria.linkeddesigner.util.DialogHelper;

import java.util.ArrayList;

public class KuFilterForAlbumActivity extends FragmentActivity
        implements View.OnClickListener {
    private TextView titleTv;
    private KuProductFragment listFragment;
    private TextView selectAllTv;
    private Button deleteBtn;

    /**
     * Starts empty and is replaced in onCreate by the CATEGORY_ID extra.
     */
    private String categoryId = "";
    private String shopId;
    private String shopCategory;
    private String kuType = "";
    private boolean isMine;
    private String chooseAllText;
    private String cancelChooseAllText;
    private String waitingText;

    /**
     * The caller gets the picked works as a parcelable list under "ITEMS". finish() closes this
     * screen right after, so the result is delivered once.
     */
    private void returnResult(ArrayList<ShopMaterialItem> albumItems) {
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("ITEMS", albumItems);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Resolved once here because onClick decides which way to toggle by comparing the label's
     * current text with chooseAllText.
     */
    private void loadTexts() {
        chooseAllText = getResources().getString(R.string.choose_all);
        cancelChooseAllText = getResources().getString(R.string.cancel_choose_all);
        waitingText = getResources().getString(R.string.data_waiting);
    }

    private void initViews() {
        titleTv = (TextView) findViewById(R.id.title_tv);
        // A "js" type always gets its fixed title, whatever the category. Otherwise only category
        // "xgt" sets a title, and any other category keeps the text from the layout.
        if (kuType.equals("js")) {
            titleTv.setText("鉴赏库");
        }
        else {
            switch (categoryId) {
                case "xgt":
                    titleTv.setText("效果图");
                    break;
            }
        }
        deleteBtn = (Button) findViewById(R.id.delete_btn);
        deleteBtn.setOnClickListener(this);

        selectAllTv = (TextView) findViewById(R.id.select_all_tv);
        selectAllTv.setOnClickListener(this);
    }

    private void showListFragment() {
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();

        // listFragment is non-null only when onCreate found a fragment already in the container.
        // In that case it is shown again instead of a second copy being added.
        if(listFragment == null) {
            listFragment = new KuProductFragment();
            Bundle bundle = new Bundle();
            bundle.putString("searchText", "");
            bundle.putString("CATEGORY_ID", categoryId);
            bundle.putString("SHOP_ID", shopId);
            bundle.putString("SHOP_CATEGORY", shopCategory);
            bundle.putString("KU_TYPE", kuType);
            bundle.putBoolean("IS_MINE", isMine);
            // Compared with the search screen, this one passes an empty searchText and sets
            // IS_BIND to true.
            bundle.putBoolean("IS_BIND", true);
            listFragment.setArguments(bundle);
            transaction.add(R.id.container_fl, listFragment);
        }
        else {
            transaction.show(listFragment);
        }

        transaction.commit();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.delete_btn:
                ArrayList<ShopMaterialItem> checkedItems = listFragment.getCheckedItems();
                // The upper limit is checked before emptiness. With 101 checked, the limit toast
                // shows and the screen stays open. With 0 checked, the "select first" toast shows.
                // Any count from 1 to 100 is returned.
                if(checkedItems.size() > 100) {
                    DialogHelper.showToast(this, "专辑最多可包含100个作品!");
                    break;
                }
                if(checkedItems.size() == 0) {
                    DialogHelper.showToast(this, "请先选择作品!");
                    break;
                }
                returnResult(checkedItems);
                break;
            case R.id.select_all_tv:
                // The label text is the only record of the toggle state. While it reads
                // chooseAllText, a tap switches it to the cancel text and shows the checkboxes.
                // Any other text switches it back and hides them.
                if(selectAllTv.getText().equals(chooseAllText)) {
                    selectAllTv.setText(cancelChooseAllText);
                    listFragment.showCheckBoxes();
                    break;
                }
                selectAllTv.setText(chooseAllText);
                listFragment.hideCheckBoxes();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ku_filter_for_album);

        // The extras must be read before initViews, because the title there depends on kuType and
        // categoryId.
        categoryId = getIntent().getStringExtra("CATEGORY_ID");
        shopId = getIntent().getStringExtra("SHOP_ID");
        shopCategory = getIntent().getStringExtra("SHOP_CATEGORY");
        kuType = getIntent().getStringExtra("KU_TYPE");
        isMine = getIntent().getBooleanExtra("IS_MINE", false);

        loadTexts();
        initViews();
        // After recreation, this returns the fragment the system restored, so showListFragment
        // shows it instead of adding a new one.
        listFragment = (KuProductFragment) getSupportFragmentManager().findFragmentById(R.id.container_fl);
        showListFragment();
    }
}
