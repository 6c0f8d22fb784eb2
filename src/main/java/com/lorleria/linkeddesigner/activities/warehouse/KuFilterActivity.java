/*
 * Hosts a product list for one library category and its toolbar. onCreate reads the shop,
 * category, library type and ownership extras, sets the title and buttons, and then attaches a
 * KuProductFragment configured with the same values. The add button appears only when the category
 * is the shop's own; it opens a creation page, and the list is reloaded when that page returns
 * RESULT_OK. The search button opens KuSearchActivity with the same extras.
 */
package com.lorleria.linkeddesigner.activities.warehouse;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorleria.linkeddesigner.R;

public class KuFilterActivity extends FragmentActivity implements View.OnClickListener {
    private TextView titleTv;
    private ImageView searchIv, addIv;

    private String shopId;
    private String shopCategory;
    /**
     * These empty defaults are replaced in onCreate before initViews reads them.
     */
    private String categoryId = "";
    private String kuType = "";
    private boolean isMine;

    private KuProductFragment listFragment;

    private void initViews() {
        titleTv = (TextView) findViewById(R.id.title_tv);
        // For library type "js" the title is fixed whatever the category. Otherwise only "xgt"
        // sets a title, and any other category keeps the layout's text.
        if (kuType.equals("js")) {
            titleTv.setText("鉴赏库");
        } else {
            switch (categoryId) {
                case "xgt": {
                    titleTv.setText("效果图");
                    break;
                }
            }
        }

        searchIv = (ImageView) findViewById(R.id.search_iv);
        searchIv.setOnClickListener(this);

        addIv = (ImageView) findViewById(R.id.add_iv);
        // Adding is offered only when browsing the shop's own category; in any other category the
        // button is hidden and has no listener.
        if (categoryId.equals(shopCategory)) {
            addIv.setOnClickListener(this);
        } else {
            addIv.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the list fragment, creating it only when onCreate did not find one already in the
     * container. A new fragment gets its arguments from this activity's fields, with an empty
     * search text. An existing fragment is only shown again.
     */
    private void showListFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (listFragment == null) {
            listFragment = new KuProductFragment();
            Bundle data = new Bundle();
            data.putString("searchText", "");
            data.putString("CATEGORY_ID", categoryId);
            data.putString("SHOP_ID", shopId);
            data.putString("SHOP_CATEGORY", shopCategory);
            data.putString("KU_TYPE", kuType);
            data.putBoolean("IS_MINE", isMine);
            listFragment.setArguments(data);
            transaction.add(R.id.container_fl, listFragment);
        } else {
            transaction.show(listFragment);
        }

        transaction.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ku_filter);
        categoryId = getIntent().getStringExtra("CATEGORY_ID");
        shopId = getIntent().getStringExtra("SHOP_ID");
        shopCategory = getIntent().getStringExtra("SHOP_CATEGORY");
        kuType = getIntent().getStringExtra("KU_TYPE");
        isMine = getIntent().getBooleanExtra("IS_MINE", false);

        initViews();
        // Looking up the container first lets an activity rebuilt by the system reuse its restored
        // fragment instead of adding a second one.
        listFragment = (KuProductFragment) getSupportFragmentManager().findFragmentById(R.id.container_fl);
        showListFragment();
    }

    private void openAddPage() {
        Intent intent = null;
        // Only "xgt" has a creation page. For every other category intent stays null and nothing
        // is started.
        switch (categoryId) {
            case "xgt":
                intent = new Intent(this, AddKuXgtProductionActivity.class);
                break;
            case "dmt":
                break;
            case "dh":
                break;
            case "bim":
                break;
            case "sp":
                break;
        }
        if (intent != null) {
            intent.putExtra("SHOP_ID", shopId);
            intent.putExtra("SHOP_CATEGORY", shopCategory);
            intent.putExtra("KU_TYPE", kuType);
            // onActivityResult matches this request code, 1000.
            startActivityForResult(intent, 1000);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (1000 == requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                // A successful add reloads the list so the new entry appears.
                listFragment.loadItems(false, true);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_iv: {
                openAddPage();
                break;
            }
            case R.id.search_iv: {
                // The search page receives the same category, shop, library type and ownership
                // values as this list.
                Intent intent = new Intent(this, KuSearchActivity.class);
                intent.putExtra("CATEGORY_ID", categoryId);
                intent.putExtra("SHOP_ID", shopId);
                intent.putExtra("SHOP_CATEGORY", shopCategory);
                intent.putExtra("KU_TYPE", kuType);
                intent.putExtra("IS_MINE", isMine);
                startActivity(intent);
                break;
            }
        }
    }
}
