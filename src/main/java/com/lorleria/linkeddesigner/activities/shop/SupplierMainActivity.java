/*
 * Hosts a supplier's shop screen with four bottom tabs, each of which swaps a freshly built
 * fragment into one shared container, plus a header whose search, change-shop, title and
 * project-mode controls are shown or hidden per tab. onCreate reads the stored account, resolves
 * the tab colours and wires the views before handleIntent reads the shop extras, picks the
 * starting tab and starts two background requests that save permissions and shop details to
 * preferences. The shop id and category fields feed every fragment bundle and the search screen,
 * so handleIntent sets them before any tab is selected. onNewIntent repeats handleIntent so that a
 * new intent rebuilds the content for its shop. The isSpeed flag tracks which order-list mode is
 * on screen and is reset whenever the order tab is chosen.
 */
package com.lorleria.linkeddesigner.activities.shop;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import okhttp3.Request;

import com.lorleria.linkeddesigner.R;
import com.lorleria.linkeddesigner.activities.accounts.ChangeShopListActivity;
import com.lorleria.linkeddesigner.activities.projects.ProjectTempSearchActivity;
import com.lorleria.linkeddesigner.activities.shop.fragments.MineFragment;
import com.lorleria.linkeddesigner.activities.shop.fragments.ProjectTabsFragment;
import com.lorleria.linkeddesigner.activities.shop.fragments.ShopControlFragment;
import com.lorleria.linkeddesigner.activities.warehouse.KuMenuFragment;
import com.lorleria.linkeddesigner.callback.ResponseCallback;
import com.lorleria.linkeddesigner.model.Account;
import com.lorleria.linkeddesigner.model.ErrorResponse;
import com.lorleria.linkeddesigner.model.PermissionsAllModel;
import com.lorleria.linkeddesigner.model.Shop;
import com.lorleria.linkeddesigner.model.ShortShop;
import com.lorleria.linkeddesigner.util.AppPreferences;
import com.lorleria.linkeddesigner.util.ShopApi;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Acts as the click listener for the four tab layouts, routing each tab's view id into selectTab.
 */
public class SupplierMainActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * Shop identity copied from the launching intent; each may be null when its extra is absent
     * and is passed on unchanged to the fragments and the search screen.
     */
    private String shopId;
    private String shopName;
    private String shopCategory;

    /**
     * Each tab switch stores a new instance here, so only the fragment currently in the container
     * is live.
     */
    private MineFragment teamFragment;
    private ShopControlFragment usecaseFragment;
    private ProjectTabsFragment operationFragment;
    private KuMenuFragment featureFragment;

    /**
     * isFromApp chooses the shop tab as the start, otherwise the order tab; isJump, when true,
     * turns off the double-press exit handling in onKeyDown.
     */
    private boolean isFromApp;
    private boolean isJump;

    private TextView usecaseTitle, operationTitle, featureTitle, mineTitle, infoTitle;
    private ImageView usecaseIcon, operationIcon, featureIcon, mineIcon;
    private View searchView, changeShopView, projectLayout, normalProjectIcon, speedProjectIcon;

    private int colorSelected, colorUnselected;
    /**
     * Time of the last back press that showed the exit prompt; starting at zero makes the first
     * press always show it.
     */
    private long lastBackPressTime = 0L;
    /**
     * True while the order tab shows the speed project list instead of the normal one; also handed
     * to the search screen.
     */
    private boolean isSpeed;

    /**
     * Read from the stored account at creation; the change-shop button appears only when it holds
     * more than one entry.
     */
    private ArrayList<ShortShop> shortShops;
    private Account account;

    @Override
    public void onClick(View v) {
        // Tabs are matched by their layout id, so only ids equal to a case label in selectTab
        // change the content.
        selectTab(v.getId());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_supplier_main);

        // getAccount has to return a non-null account here, because its shop list is read on the
        // next line.
        account = AppPreferences.getAccount(getApplicationContext());
        shortShops = account.getShortShops();

        colorSelected = getResources().getColor(R.color.color_f2554c);
        colorUnselected = getResources().getColor(R.color.color_9b9b9b);
        // Views and colours must exist before handleIntent runs, since selectTab resets colours,
        // icons and visibility on them.
        initViews();

        handleIntent(getIntent());
    }

    private void handleIntent(Intent intent) {
        shopId = intent.getStringExtra("SHOP_ID");
        shopCategory = intent.getStringExtra("SHOP_CATEGORY");
        shopName = intent.getStringExtra("SHOP_NAME");

        // Defaults to true, so an intent without this extra opens the shop tab.
        isFromApp = intent.getBooleanExtra("isFromApp", true);
        if (isFromApp) {
            selectTab(R.id.tab_usecase);
        } else {
            selectTab(R.id.tab_operation);
        }

        isJump = intent.getBooleanExtra("isJump", false);
        // Both requests finish asynchronously and only write to preferences; the fragments have
        // already been built from the intent extras by this point.
        loadPermissions();
        loadShopInfo();
    }

    private void setInfoTitle(String str) {
        infoTitle.setText(str);
    }

    /**
     * Redraws the mode indicator on every tap but replaces the order fragment only when the mode
     * actually changes, judged by the previous isSpeed. Example: with isSpeed false, tapping
     * normal just re-shows the normal icon, while tapping speed builds a new ProjectTabsFragment
     * with IS_SPEED true and then sets isSpeed true.
     */
    private void switchProjectMode(boolean isNormalMode) {
        if (isNormalMode) {
            normalProjectIcon.setVisibility(View.VISIBLE);
            speedProjectIcon.setVisibility(View.INVISIBLE);
            if (isSpeed) {
                Bundle bundle = new Bundle();
                bundle.putString("SHOP_ID", shopId);
                bundle.putString("CATEGORY_ID", shopCategory);
                bundle.putBoolean("IS_SPEED", false);

                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                operationFragment = new ProjectTabsFragment();
                operationFragment.setArguments(bundle);
                transaction.replace(R.id.container_fl, operationFragment);
                transaction.commit();
            }
            isSpeed = false;
        } else {
            normalProjectIcon.setVisibility(View.INVISIBLE);
            speedProjectIcon.setVisibility(View.VISIBLE);
            if (!isSpeed) {
                Bundle bundle = new Bundle();
                bundle.putString("SHOP_ID", shopId);
                bundle.putString("CATEGORY_ID", shopCategory);
                bundle.putBoolean("IS_SPEED", true);

                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                operationFragment = new ProjectTabsFragment();
                operationFragment.setArguments(bundle);
                transaction.replace(R.id.container_fl, operationFragment);
                transaction.commit();
            }
            isSpeed = true;
        }
    }

    /**
     * First resets all four tabs to unselected icons and colours and hides every header control,
     * so each case only has to turn on what its tab uses. A fresh fragment replaces whatever the
     * container holds, in one transaction committed at the end; an unknown id leaves every tab
     * unselected and commits an empty transaction.
     */
    private void selectTab(int viewId) {
        searchView.setVisibility(View.GONE);
        changeShopView.setVisibility(View.GONE);
        infoTitle.setVisibility(View.INVISIBLE);
        projectLayout.setVisibility(View.GONE);
        usecaseTitle.setTextColor(colorUnselected);
        usecaseIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.usecase));
        operationTitle.setTextColor(colorUnselected);
        operationIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.operator));
        featureTitle.setTextColor(colorUnselected);
        featureIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.feature));
        mineTitle.setTextColor(colorUnselected);
        mineIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.team));

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        switch (viewId) {
            case R.id.tab_usecase:
                usecaseTitle.setTextColor(colorSelected);
                usecaseIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.usecase2));

                usecaseFragment = new ShopControlFragment();
                Bundle bundle = new Bundle();
                bundle.putString("SHOP_ID", shopId);
                bundle.putString("SHOP_CATEGORY", shopCategory);
                bundle.putString("SHOP_NAME", shopName);

                usecaseFragment.setArguments(bundle);
                transaction.replace(R.id.container_fl, usecaseFragment);
                setInfoTitle("店铺");
                // Null-checked: with no list or with a single shop there is nothing to switch to,
                // so the button stays hidden.
                if (shortShops != null && shortShops.size() > 1) {
                    changeShopView.setVisibility(View.VISIBLE);
                }
                infoTitle.setVisibility(View.VISIBLE);
                break;
            case R.id.tab_operation:
                operationTitle.setTextColor(colorSelected);
                operationIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.operator2));

                // Reuses the bundle variable declared in the first case, as all cases share one
                // scope; the order fragment reads the category under CATEGORY_ID rather than
                // SHOP_CATEGORY.
                bundle = new Bundle();
                bundle.putString("SHOP_ID", shopId);
                bundle.putString("CATEGORY_ID", shopCategory);
                bundle.putBoolean("IS_SPEED", false);

                operationFragment = new ProjectTabsFragment();
                operationFragment.setArguments(bundle);

                transaction.replace(R.id.container_fl, operationFragment);
                setInfoTitle("订单");
                searchView.setVisibility(View.VISIBLE);
                infoTitle.setVisibility(View.INVISIBLE);
                // Choosing this tab always starts in normal mode, so the icons and isSpeed are
                // reset to match the new fragment's IS_SPEED false.
                projectLayout.setVisibility(View.VISIBLE);
                normalProjectIcon.setVisibility(View.VISIBLE);
                speedProjectIcon.setVisibility(View.INVISIBLE);
                isSpeed = false;
                break;
            case R.id.tab_feature:
                featureTitle.setTextColor(colorSelected);
                featureIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.feature2));

                featureFragment = new KuMenuFragment();
                bundle = new Bundle();
                bundle.putString("SHOP_ID", shopId);
                bundle.putString("SHOP_CATEGORY", shopCategory);
                featureFragment.setArguments(bundle);

                transaction.replace(R.id.container_fl, featureFragment);
                infoTitle.setVisibility(View.VISIBLE);
                setInfoTitle("资源库");
                break;
            case R.id.tab_team:
                mineTitle.setTextColor(colorSelected);
                mineIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.team2));

                // Unlike the other three tabs, this fragment gets no arguments.
                teamFragment = new MineFragment();
                transaction.replace(R.id.container_fl, teamFragment);
                infoTitle.setVisibility(View.VISIBLE);
                setInfoTitle("我的");
                break;
            default:
                break;
        }
        transaction.commit();
    }

    /**
     * Looks up the header and tab views once; the four tabs share one item layout, so each title
     * and icon is found inside its own tab by the same child ids.
     */
    private void initViews() {
        searchView = findViewById(R.id.search_rl);
        changeShopView = findViewById(R.id.change_shop_rl);
        infoTitle = (TextView) findViewById(R.id.info_title_tv);
        projectLayout = findViewById(R.id.project_ll);
        normalProjectIcon = findViewById(R.id.normal_project_iv);
        speedProjectIcon = findViewById(R.id.speed_project_iv);
        findViewById(R.id.normal_project_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchProjectMode(true);
            }
        });

        findViewById(R.id.speed_project_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchProjectMode(false);
            }
        });

        LinearLayout tabUseCase = (LinearLayout) findViewById(R.id.tab_usecase);
        LinearLayout tabOperation = (LinearLayout) findViewById(R.id.tab_operation);
        LinearLayout tabFeature = (LinearLayout) findViewById(R.id.tab_feature);
        LinearLayout tabTeam = (LinearLayout) findViewById(R.id.tab_team);

        usecaseTitle = (TextView) tabUseCase.findViewById(R.id.tab_title_tv);
        usecaseIcon = (ImageView) tabUseCase.findViewById(R.id.tab_img);
        usecaseTitle.setText("店铺");

        operationTitle = (TextView) tabOperation.findViewById(R.id.tab_title_tv);
        operationIcon = (ImageView) tabOperation.findViewById(R.id.tab_img);
        operationTitle.setText("订单");

        featureTitle = (TextView) tabFeature.findViewById(R.id.tab_title_tv);
        featureIcon = (ImageView) tabFeature.findViewById(R.id.tab_img);
        featureTitle.setText("发现");

        mineTitle = (TextView) tabTeam.findViewById(R.id.tab_title_tv);
        mineIcon = (ImageView) tabTeam.findViewById(R.id.tab_img);
        mineTitle.setText("我的");

        tabUseCase.setOnClickListener(this);
        tabOperation.setOnClickListener(this);
        tabFeature.setOnClickListener(this);
        tabTeam.setOnClickListener(this);

        // Passes the current mode and shop so the search screen matches the list being shown.
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SupplierMainActivity.this, ProjectTempSearchActivity.class);
                intent.putExtra("IS_SPEED", isSpeed);
                intent.putExtra("SHOP_ID", shopId);
                startActivity(intent);
            }
        });

        changeShopView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openChangeShop();
            }
        });
    }

    /**
     * Requests the current shop with the saved access token sent as an X-Auth-Token header; on
     * success it stores the parsed Shop and subscribes it to push. Parse, save and subscribe share
     * one try, so an encoding error while saving is only logged and also skips the push
     * subscription.
     */
    private void loadShopInfo() {
        String token = AppPreferences.getAccessToken(getApplicationContext());
        HashMap<String, String> headerMap = new HashMap<String, String>();
        headerMap.put("X-Auth-Token", token);
        ShopApi.getShop(getApplicationContext(), headerMap, shopId, "APPLY_INFO_TASK", new ResponseCallback<String>() {
            @Override
            public void onSuccess(int statusCode, String response) {
                try {
                    Shop shop = ShopApi.fromJson(response, Shop.class);
                    AppPreferences.saveShop(getApplicationContext(), shop);
                    ShopApi.subscribeShopPush(getApplicationContext(), shop);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    Log.e("saveShop", "saveShop failed");
                }
            }

            @Override
            public void onFailure(int statusCode, Request errorResponse, Exception e) {
                ErrorResponse errorResponse1 = ShopApi.toErrorResponse(statusCode, e);
                Log.e("downloadInfo", "" + statusCode);
                Log.e("downloadInfo", errorResponse1.getMessage());
            }
        });
    }

    /**
     * Uses the same token header as loadShopInfo, but here the parse sits outside the try, so only
     * an encoding error from the save is caught and logged.
     */
    private void loadPermissions() {
        String token = AppPreferences.getAccessToken(getApplicationContext());
        HashMap<String, String> headerMap = new HashMap<String, String>();
        headerMap.put("X-Auth-Token", token);
        ShopApi.getBypassPermissions(getApplicationContext(), headerMap, "APPLY_INFO_TASK", new ResponseCallback<String>() {
            @Override
            public void onSuccess(int statusCode, String response) {
                PermissionsAllModel permissionsModel = ShopApi.fromJson(response, PermissionsAllModel.class);
                try {
                    AppPreferences.savePermissions(getApplicationContext(), permissionsModel);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    Log.e("savePermissions", "savePermissions failed");
                }
            }

            @Override
            public void onFailure(int statusCode, Request errorResponse, Exception e) {
                ErrorResponse errorResponse1 = ShopApi.toErrorResponse(statusCode, e);
                Log.e("getRolePermissionList", "" + statusCode);
                Log.e("getRolePermissionList", errorResponse1.getMessage());
            }
        });
    }

    private void openChangeShop() {
        startActivity(new Intent(this, ChangeShopListActivity.class));
    }

    /**
     * Back presses are intercepted only when isJump is false; other keys, and every key on jump
     * launches, go to the default handler. Two presses within 2000 ms finish the activity: after a
     * prompt at 9000 ms, a press at 10000 ms finishes, while a press at 12500 ms shows the prompt
     * again and resets the timer.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (isJump || !(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)) {
            return super.onKeyDown(keyCode, event);
        }else {
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                lastBackPressTime = System.currentTimeMillis();
                return true;
            } else {
                finish();
            }
        }
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Re-reading the extras and reselecting the starting tab rebuilds the content and reloads
        // the data for the shop in the new intent.
        handleIntent(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        com.d.a.b_2.a(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        com.d.a.b_2.b(this);
    }
}
