/*
 * A detail screen for one shop library item, loaded by its shop and item ids, that lets the owner
 * publish, unpublish, delete, edit or share it. A pull-to-refresh fetches the item as JSON and
 * maps it to a ShopServiceItem. That item then drives the image pager, the read-only form fields,
 * the price text and which footer buttons appear. Publish, unpublish and delete each send their
 * own request and update the shared item and layout when it succeeds. The boolean changed and the
 * delete result tell the launching screen whether to reload.
 */
package com.lorleria.linkeddesigner.activities.warehouse;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import okhttp3.Request;

import com.lorleria.linkeddesigner.R;
import com.lorleria.linkeddesigner.adapters.FragmentListPagerAdapter;
import com.lorleria.linkeddesigner.callback.ImageClickListener;
import com.lorleria.linkeddesigner.callback.ResponseCallback;
import com.lorleria.linkeddesigner.util2.ScreenUtils;
import com.lorleria.linkeddesigner.library.PullToRefreshBase;
import com.lorleria.linkeddesigner.library.PullToRefreshScrollView;
import com.lorleria.linkeddesigner.model.CityLocationWrapper;
import com.lorleria.linkeddesigner.model.ErrorResponse;
import com.lorleria.linkeddesigner.model.ShopServiceItem;
import com.lorleria.linkeddesigner.util.AppPreferences;
import com.lorleria.linkeddesigner.util.DialogHelper;
import com.lorleria.linkeddesigner.util.FormatUtils;
import com.lorleria.linkeddesigner.util.ImageLoader;
import com.lorleria.linkeddesigner.util.ShopApi;
import com.suke.widget.SwitchButton;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Acts as the click listener for its own buttons and as the image callback for every preview
 * fragment in the pager, so one onClick switch and onImageClick handle all user input.
 */
public class NewDmtDhProductionActivity extends FragmentActivity implements
        View.OnClickListener, ImageClickListener {
    private TextView editTv;

    /**
     * Page dots under the pager; updateIndicators can show at most these six, one per image.
     */
    private ImageView indicator0;
    private ImageView indicator1;
    private ImageView indicator2;
    private ImageView indicator3;
    private ImageView indicator4;
    private ImageView indicator5;

    private ViewPager viewPager;
    /**
     * Cover image followed by the gallery images, rebuilt on each refresh; page index i in the
     * pager matches entry i here, and the same list is handed to the picture review screen.
     */
    private ArrayList<String> imageUrls;
    private ArrayList<Fragment> fragments;
    private FragmentListPagerAdapter pagerAdapter;

    private TextView viewTv;
    private TextView collectionTv;
    private TextView likeTv;

    private EditText productNameEt;
    private TextView mainTypeTv;
    private TextView subTypeTv;
    private ImageView refLinkArrow;
    private TextView refLinkTv;
    private TextView orderAttributesTv;
    private TextView productMethodTv;
    private TextView productXingzhiTv;
    private TextView projectLocTv;
    private EditText workingDayEt;
    private TextView priceTv;
    // 基本信息加载后转变为只读
    private ImageView mainTypeArrow;
    private ImageView subTypeArrow;
    private ImageView projectLocArrow;
    private ImageView productXingzhiArrow;
    private ImageView orderAttributesArrow;
    private ImageView productMethodArrow;

    // 自动积单/即时响应
    private SwitchButton speedSwitch;

    // 底部布局
    private View downLayout;
    private View deleteLayout;
    private View commitLayout;
    private View shareLayout;

    // 星号
    private View productNameStar, mainTypeStar, subTypeStar, orderAttributesStar, refLinkStar, productMethodStar, projectLocStar, workingDayStar, productXingzhiStar, priceStar;
    private TextView speedStar;

    private PullToRefreshScrollView refreshScrollView;

    /**
     * Stays null until the first refresh succeeds; most handlers dereference it directly, and only
     * the share branch checks for null.
     */
    private ShopServiceItem productItem;
    /**
     * Taken from productItem on each refresh and read again by applyReadOnlyState for the 制作手法
     * key.
     */
    private HashMap<String, String> parameters;
    private String deleteNotice;
    private String deleteConfirmText;
    private String cancelText;
    private String waitingText;
    private String confirmText;
    private ProgressDialog progressDialog;

    private String shopId;
    private String itemId;
    private String fromSource;
    /**
     * Row index passed in by the launcher, -1 when absent; it is echoed back unchanged after a
     * successful delete.
     */
    private int selectedIndex;

    /**
     * Price bounds in hundredths of a yuan, as updatePriceText divides them by 100; 0 means that
     * bound is not set.
     */
    private long price;
    private long upperPrice;
    private int imageHeight;
    private int screenWidth;
    /**
     * Set after a successful publish or unpublish, so a back press returns RESULT_OK instead of a
     * plain cancel.
     */
    private boolean changed;
    /**
     * Read in updatePriceText to choose the per-unit suffix: "dmt" gives per minute, "dh" gives
     * per second, and any other value gives none.
     */
    private String shopCategory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_dmt_dh_production);
        loadStrings();
        screenWidth = ScreenUtils.getScreenSize(NewDmtDhProductionActivity.this)[0];
        // Sizes the pager to a 4:3 box across the full screen width, so a 1080 px wide screen
        // gives an image height of (int)(1080 / 4 * 3) = 810.
        imageHeight = (int) (screenWidth / 4f * 3);
        shopId = getIntent().getStringExtra("SHOP_ID");
        shopCategory = getIntent().getStringExtra("SHOP_CATEGORY");
        itemId = getIntent().getStringExtra("itemId");
        selectedIndex = getIntent().getIntExtra("SELECTED_INDEX", -1);
        // Any non-null FROM extra makes updateButtonVisibility hide every edit and action control,
        // leaving a view-only screen.
        fromSource = getIntent().getStringExtra("FROM");
        bindViews();
    }

    private void loadStrings() {
        deleteNotice = getResources().getString(R.string.delete_notice);
        deleteConfirmText = getResources().getString(R.string.delete_data_confirm);
        cancelText = getResources().getString(R.string.cancel);
        waitingText = getResources().getString(R.string.data_waiting);
        confirmText = getResources().getString(R.string.confirm);
    }

    private void bindViews() {
        indicator0 = (ImageView) findViewById(R.id.iv0);
        indicator1 = (ImageView) findViewById(R.id.iv1);
        indicator2 = (ImageView) findViewById(R.id.iv2);
        indicator3 = (ImageView) findViewById(R.id.iv3);
        indicator4 = (ImageView) findViewById(R.id.iv4);
        indicator5 = (ImageView) findViewById(R.id.iv5);

        refreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
        // Every reload goes through this listener: the first load, a manual pull, and the reload
        // after the edit screen returns.
        refreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                refreshData();
            }
        });

        viewTv = (TextView) findViewById(R.id.view_tv);
        collectionTv = (TextView) findViewById(R.id.collection_tv);
        likeTv = (TextView) findViewById(R.id.cool_tv);

        editTv = (TextView) findViewById(R.id.edit_tv);
        editTv.setOnClickListener(this);

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        // The cast needs the pager's parent in the layout to be a RelativeLayout; the pager size
        // must be set before any fragment is added.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
        params.width = screenWidth;
        params.height = imageHeight;
        viewPager.setLayoutParams(params);

        productNameStar =  findViewById(R.id.product_name_star);
        productNameEt = (EditText) findViewById(R.id.product_name_et);

        mainTypeStar = findViewById(R.id.main_type_star);
        mainTypeTv = (TextView) findViewById(R.id.main_type_tv);
        mainTypeArrow = (ImageView) findViewById(R.id.main_type_arrow);

        subTypeStar = findViewById(R.id.sub_type_star);
        subTypeTv = (TextView) findViewById(R.id.sub_type_tv);
        subTypeArrow = (ImageView) findViewById(R.id.sub_type_arrow);

        orderAttributesStar = findViewById(R.id.order_attributes_star);
        orderAttributesTv = (TextView) findViewById(R.id.order_attributes_tv);
        orderAttributesArrow = (ImageView) findViewById(R.id.order_attributes_arrow);

        refLinkStar = findViewById(R.id.ref_link_star);
        refLinkTv = (TextView) findViewById(R.id.ref_link_tv);
        refLinkArrow = (ImageView) findViewById(R.id.ref_link_arrow);

        productMethodStar = findViewById(R.id.product_method_star);
        productMethodTv = (TextView) findViewById(R.id.product_method_tv);
        productMethodArrow = (ImageView) findViewById(R.id.product_method_arrow);

        projectLocStar = findViewById(R.id.project_loc_star);
        projectLocTv = (TextView) findViewById(R.id.project_loc_tv);
        projectLocArrow = (ImageView) findViewById(R.id.project_loc_arrow);

        workingDayStar = findViewById(R.id.working_day_star);
        workingDayEt = (EditText) findViewById(R.id.working_day_et);

        productXingzhiStar = findViewById(R.id.product_xingzhi_star);
        productXingzhiTv = (TextView) findViewById(R.id.product_xingzhi_tv);
        productXingzhiArrow = (ImageView) findViewById(R.id.product_xingzhi_arrow);

        priceStar = findViewById(R.id.price_star);
        priceTv = (TextView) findViewById(R.id.price_tv);

        downLayout = findViewById(R.id.down_ll);
        findViewById(R.id.xiajia_btn).setOnClickListener(this);
        deleteLayout = findViewById(R.id.delete_ll);
        findViewById(R.id.delete_btn).setOnClickListener(this);
        commitLayout = findViewById(R.id.commit_ll);
        findViewById(R.id.shangjia_btn).setOnClickListener(this);
        findViewById(R.id.shangjia2_btn).setOnClickListener(this);
        shareLayout = findViewById(R.id.share_ll);
        shareLayout.setOnClickListener(this);
        speedStar = (TextView) findViewById(R.id.speed_star);
        speedSwitch = (SwitchButton) findViewById(R.id.speed_sb);

        // Fires the refresh listener registered above, which calls refreshData, so this call is
        // what loads the item when the screen opens.
        refreshScrollView.setRefreshing();
    }

    private void refreshData() {
        String accessToken = AppPreferences.getAccessToken(NewDmtDhProductionActivity.this);
        // Without a token no request is sent and the refresh spinner is never stopped.
        if (accessToken == null) {
            DialogHelper.showToast(NewDmtDhProductionActivity.this, "accessToken is null");
        } else {
            HashMap<String, String> headers = new HashMap<String, String>();
            // Same JSON and token headers as the delete, publish and unpublish requests below.
            headers.put("Content-Type", "application/json");
            headers.put("X-Auth-Token", accessToken);
            try {
                ShopApi.getShopLibraryItem(getApplicationContext(), headers,
                        "REFRESH", shopId, itemId, new ResponseCallback<String>() {
                            @Override
                            public void onFailure(int errorCode, Request errorResponse, Exception errorMessage) {
                                // Stops the spinner first so the list can be pulled again after a
                                // failure; the earlier item and views stay as they were.
                                refreshScrollView.onRefreshComplete();
                                ErrorResponse errorResp = ShopApi.toErrorResponse(errorCode, errorMessage);
                                Log.e("refresh product", errorCode + "");
                                Log.e("refresh product", errorResp.getMessage());
                                DialogHelper.showError(NewDmtDhProductionActivity.this, errorCode, errorResp, "获取数据失败!");
                            }

                            @Override
                            public void onSuccess(int statusCode, String content) {
                                // Order matters: fillViews sets parameters, price and upperPrice,
                                // which applyReadOnlyState reads; applyReadOnlyState then sets
                                // footer visibility that updateButtonVisibility overrides for the
                                // item's enabled state.
                                productItem = ShopApi.fromJson(content, ShopServiceItem.class);
                                fillViews();
                                applyReadOnlyState();
                                updateButtonVisibility();
                                refreshScrollView.onRefreshComplete();
                            }
                        });
            } catch (UnsupportedEncodingException e) {
                Log.e("refresh product", e.getMessage());
                refreshScrollView.onRefreshComplete();
            }
        }
    }

    private void fillViews() {
        // The cover image always takes page 0, so the pager holds one page more than getImageUrls
        // returns.
        imageUrls = new ArrayList<String>();
        imageUrls.add(productItem.getImageUrl());
        imageUrls.addAll(productItem.getImageUrls());
        fragments = new ArrayList<Fragment>();
        for (int i = 0; i < imageUrls.size(); i++) {
            ImagePreviewFragment imagePreviewFragment = new ImagePreviewFragment();
            Bundle bundle = new Bundle();
            bundle.putString("REAL_URL", imageUrls.get(i));
            bundle.putInt("CURRENT_INDEX", i);
            // Only page 0 can carry a video, and only when the video URL is non-null and
            // non-empty; onImageClick applies the same test to choose the player.
            if (i == 0) {
                if (productItem.getVideo() != null) {
                    if (productItem.getVideo().getUrl() != null && !productItem.getVideo().getUrl().equals("")) {
                        bundle.putString("VIDEO_PATH", productItem.getVideo().getUrl());
                    }
                }
            }
            imagePreviewFragment.setArguments(bundle);
            // Each fragment reports taps back to onImageClick with its own CURRENT_INDEX.
            imagePreviewFragment.setCallback(this);
            fragments.add(imagePreviewFragment);
        }

        // A new adapter and fragment list are built on every refresh, replacing the pages from the
        // earlier load.
        pagerAdapter = new FragmentListPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int index) {
                updateIndicators(index);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        // The page-change listener only fires on later swipes, so the dots for the first page are
        // drawn here.
        updateIndicators(0);
        viewTv.setText("" + productItem.getPageView());
        collectionTv.setText("" + productItem.getCollectorCount());
        likeTv.setText("" + productItem.getThumbsUperCount());

        productNameEt.setText(productItem.getName());
        mainTypeTv.setText(productItem.getBusiness());
        subTypeTv.setText(productItem.getSubBusiness());
        orderAttributesTv.setText(productItem.getPurpose());
        // The key is checked for presence and for a non-null value, so a missing key or a null
        // value both leave the method field untouched here.
        parameters = productItem.getParameters();
        refLinkTv.setText(productItem.getRefUrl()); // 参考链接

        if (parameters.containsKey("制作手法")) {
            if (parameters.get("制作手法") != null) {
                productMethodTv.setText(parameters.get("制作手法")); // 制作手法
            }
        }

        productXingzhiTv.setText(productItem.getWorkType());
        // With no location the text is not set, and applyReadOnlyState's hint is shown instead.
        CityLocationWrapper clw = productItem.getProjectLocation(); // 项目地点
        if (clw != null) {
            projectLocTv.setText(clw.getCountry() + " " + clw.getProvince()
                    + " " + clw.getCity());
        }
        // Days are shown as a string, so a count of 0 shows "0" and not the hint.
        workingDayEt.setText("" + productItem.getDays());
        // 报价
        price = productItem.getPrice();
        upperPrice = productItem.getUpperPrice();
        updatePriceText(); // 更新报价文字

        // 在售时显示分享入口
        if (productItem.isEnabled()) {
            shareLayout.setVisibility(View.VISIBLE);
        } else {
            shareLayout.setVisibility(View.GONE);
        }

        // 自动积单
        speedSwitch.setEnabled(true);
        // The switch is on only when orderType is exactly 1; applyReadOnlyState disables it again
        // right after this call.
        speedSwitch.setChecked(productItem.getOrderType() == 1 ? true : false);
    }

    /**
     * Builds the price label from price and upperPrice: both set and equal gives one amount, both
     * set and different gives "low 至 high 元", one set gives that amount alone, and neither set
     * gives null. For example price 150000 and upperPrice 300000 format 1500 and 3000 into a
     * range, and a "dmt" shop then adds "/分钟".
     */
    private void updatePriceText() {
        String price_price = null;
        if (price != 0 && upperPrice != 0) {
            if (price == upperPrice) {
                price_price = FormatUtils.formatDecimal(upperPrice / 100f) + " 元";
            } else {
                price_price = String.format("%s 至 %s 元",
                        FormatUtils.formatDecimal(price / 100f),
                        FormatUtils.formatDecimal(upperPrice / 100f));
            }
        } else if (price == 0 && upperPrice != 0) {
            price_price = FormatUtils.formatDecimal(upperPrice / 100f) + " 元";
        } else if (price != 0 && upperPrice == 0) {
            price_price = FormatUtils.formatDecimal(price / 100f) + " 元";
        }
        // The unit suffix is added only when a price string was built, so an unset price never
        // shows a bare unit.
        if (price_price != null) {
            if (shopCategory.equals("dmt")) {
                price_price += "/分钟";
            } else if (shopCategory.equals("dh")) {
                price_price += "/秒";
            }
        }
        // With both bounds 0 the text is set to null, which leaves the "未设置价格" hint from
        // applyReadOnlyState visible.
        priceTv.setText(price_price);
    }

    /**
     * Locks the form for display: pulling is limited to the top edge, and editable fields,
     * selector arrows and required-field stars are removed. The footer layouts set at the end of
     * this method are provisional, because updateButtonVisibility runs next and sets them from the
     * item's enabled state.
     */
    private void applyReadOnlyState() {
        refreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        editTv.setText("编辑");
        productNameEt.setEnabled(false);
        mainTypeArrow.setVisibility(View.GONE);
        subTypeArrow.setVisibility(View.GONE);
        productMethodArrow.setVisibility(View.GONE);
        projectLocArrow.setVisibility(View.GONE);

        workingDayEt.setEnabled(false);

        productNameStar.setVisibility(View.GONE);
        mainTypeStar.setVisibility(View.GONE);
        subTypeStar.setVisibility(View.GONE);
        orderAttributesStar.setVisibility(View.GONE);
        orderAttributesTv.setHint("未设置");

        refLinkTv.setHint("未设置链接地址");

        speedStar.setVisibility(View.GONE);
        speedSwitch.setEnabled(false);

        // A hint is only needed when fillViews left the method text unset, which uses the same two
        // conditions.
        if (!parameters.containsKey("制作手法") || parameters.get("制作手法") == null) {
            productMethodTv.setHint("未设置");
        }

        projectLocTv.setHint("未设置");
        productXingzhiTv.setHint("未设置");
        // The hint only shows while the text is empty, which updatePriceText ensures when both
        // bounds are 0.
        if (price == 0 && upperPrice == 0)
            priceTv.setHint("未设置价格");

        orderAttributesArrow.setVisibility(View.GONE);

        refLinkStar.setVisibility(View.GONE);
        refLinkArrow.setVisibility(View.GONE);
        productMethodStar.setVisibility(View.GONE);
        projectLocStar.setVisibility(View.GONE);
        workingDayStar.setVisibility(View.GONE);
        productXingzhiStar.setVisibility(View.GONE);
        productXingzhiArrow.setVisibility(View.GONE);
        priceStar.setVisibility(View.GONE);

        // These three visibilities are replaced by updateButtonVisibility in the refresh success
        // path.
        downLayout.setVisibility(View.GONE);
        deleteLayout.setVisibility(View.VISIBLE);
        commitLayout.setVisibility(View.GONE);
    }

    // 按图片数量显示页码圆点，并高亮当前页
    private void updateIndicators(int index) {
        // Every dot is hidden and reset to the plain drawable first, so a dot highlighted for an
        // earlier page or an earlier, longer image list does not stay on screen.
        indicator0.setVisibility(View.GONE);
        indicator0.setBackgroundResource(R.drawable.yuan);
        indicator1.setVisibility(View.GONE);
        indicator1.setBackgroundResource(R.drawable.yuan);
        indicator2.setVisibility(View.GONE);
        indicator2.setBackgroundResource(R.drawable.yuan);
        indicator3.setVisibility(View.GONE);
        indicator3.setBackgroundResource(R.drawable.yuan);
        indicator4.setVisibility(View.GONE);
        indicator4.setBackgroundResource(R.drawable.yuan);
        indicator5.setVisibility(View.GONE);
        indicator5.setBackgroundResource(R.drawable.yuan);

        // Shows one dot per image for two to six images; a single image needs no dots, so size 1
        // shows none.
        switch (imageUrls.size()) {
            case 2:
                indicator0.setVisibility(View.VISIBLE);
                indicator1.setVisibility(View.VISIBLE);
                break;
            case 3:
                indicator0.setVisibility(View.VISIBLE);
                indicator1.setVisibility(View.VISIBLE);
                indicator2.setVisibility(View.VISIBLE);
                break;
            case 4:
                indicator0.setVisibility(View.VISIBLE);
                indicator1.setVisibility(View.VISIBLE);
                indicator2.setVisibility(View.VISIBLE);
                indicator3.setVisibility(View.VISIBLE);
                break;
            case 5:
                indicator0.setVisibility(View.VISIBLE);
                indicator1.setVisibility(View.VISIBLE);
                indicator2.setVisibility(View.VISIBLE);
                indicator3.setVisibility(View.VISIBLE);
                indicator4.setVisibility(View.VISIBLE);
                break;
            case 6:
                indicator0.setVisibility(View.VISIBLE);
                indicator1.setVisibility(View.VISIBLE);
                indicator2.setVisibility(View.VISIBLE);
                indicator3.setVisibility(View.VISIBLE);
                indicator4.setVisibility(View.VISIBLE);
                indicator5.setVisibility(View.VISIBLE);
                break;
        }

        // Highlights the dot for the current page, so swiping to page 2 gives the third dot the
        // yuan2 drawable.
        switch (index) {
            case 0:
                indicator0.setBackgroundResource(R.drawable.yuan2);
                break;
            case 1:
                indicator1.setBackgroundResource(R.drawable.yuan2);
                break;
            case 2:
                indicator2.setBackgroundResource(R.drawable.yuan2);
                break;
            case 3:
                indicator3.setBackgroundResource(R.drawable.yuan2);
                break;
            case 4:
                indicator4.setBackgroundResource(R.drawable.yuan2);
                break;
            case 5:
                indicator5.setBackgroundResource(R.drawable.yuan2);
                break;
        }
    }

    /**
     * Asks for confirmation first (see onClick), then deletes this one item from the shop library
     * and closes the screen if it succeeds.
     */
    private void deleteItems() {
        String accessToken = AppPreferences.getAccessToken(NewDmtDhProductionActivity.this);
        if (accessToken == null) {
            DialogHelper.showToast(NewDmtDhProductionActivity.this, "accessToken is null");
        } else {
            // Indeterminate and cancelable, so the user can dismiss the spinner with back while
            // the request is still running.
            progressDialog = ProgressDialog.show(this, null, waitingText, true,
                    true);
            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("Content-Type", "application/json");
            headers.put("X-Auth-Token", accessToken);
            // The API takes a list of ids; this screen always sends exactly one, its own item.
            final ArrayList<String> ids = new ArrayList<String>();
            ids.add(itemId);
            try {
                ShopApi.updateLibraryItems(getApplicationContext(), headers,
                        "ITEMS_DELETE_TASK", shopId, ids, new ResponseCallback<String>() {
                            @Override
                            public void onFailure(int errorCode, Request errorResponse, Exception errorMessage) {
                                progressDialog.dismiss();
                                ErrorResponse errorResp = ShopApi.toErrorResponse(errorCode, errorMessage);
                                Log.e("delete items", errorCode + "");
                                Log.e("delete items", errorResp.getMessage());
                                DialogHelper.showError(NewDmtDhProductionActivity.this, errorCode, errorResp, "删除失败!");
                            }

                            @Override
                            public void onSuccess(int statusCode, String content) {
                                progressDialog.dismiss();
                                Intent intent = new Intent();
                                intent.putExtra("SELECTED_INDEX", selectedIndex);
                                setResult(Activity.RESULT_OK, intent);
                                finish();
                            }
                        });
            } catch (UnsupportedEncodingException e) {
                Log.e("delete items", e.getMessage());
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Takes the item off sale, sending the "unPublish" action for this single id; on success the
     * local copy is updated without a refetch.
     */
    private void unPublishItem() {
        String accessToken = AppPreferences.getAccessToken(getApplicationContext());
        if (accessToken == null) {
            DialogHelper.showToast(NewDmtDhProductionActivity.this, "accessToken is null");
            return;
        }
        progressDialog = ProgressDialog.show(this, null, waitingText, true, true);
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json");
        headers.put("X-Auth-Token", accessToken);
        try {
            ArrayList<String> deleteList = new ArrayList<String>();
            deleteList.add(itemId);
            ShopApi.updateLibraryItemList(getApplicationContext(), headers,
                    "ITEMS_DELETE_TASK", shopId, "unPublish", deleteList, new ResponseCallback<String>() {
                        @Override
                        public void onFailure(int errorCode, Request errorResponse, Exception errorMessage) {
                            progressDialog.dismiss();
                            ErrorResponse errorResp = ShopApi.toErrorResponse(errorCode, errorMessage);
                            Log.e("unPublishProduct", errorCode + "");
                            Log.e("unPublishProduct", errorResp.getMessage());
                            DialogHelper.showError(NewDmtDhProductionActivity.this, errorCode, errorResp, "下架失败!");
                        }

                        @Override
                        public void onSuccess(int statusCode, String content) {
                            // Marks the list as changed so onBackPressed reports RESULT_OK even
                            // though the screen stays open.
                            changed = true;
                            progressDialog.dismiss();
                            // Updating the local item first lets updateButtonVisibility, which
                            // reads isEnabled, switch the footer to the off-sale layout.
                            productItem.setEnabled(false);
                            shareLayout.setVisibility(View.GONE);
                            updateButtonVisibility();
                            DialogHelper.showToast(NewDmtDhProductionActivity.this, "下架成功!");
                        }
                    });
        } catch (UnsupportedEncodingException e) {
            Log.e("unPublishProduct", e.getMessage());
            progressDialog.dismiss();
        }
    }

    /**
     * Puts the item on sale with the "publish" action; this mirrors unPublishItem, turning the
     * item and share entry on instead of off.
     */
    private void publishItem() {
        String accessToken = AppPreferences.getAccessToken(getApplicationContext());
        if (accessToken == null) {
            DialogHelper.showToast(NewDmtDhProductionActivity.this, "accessToken is null");
            return;
        }
        progressDialog = ProgressDialog.show(this, null, waitingText, true, true);
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json");
        headers.put("X-Auth-Token", accessToken);
        try {
            ArrayList<String> changeList = new ArrayList<String>();
            changeList.add(itemId);
            ShopApi.updateLibraryItemList(getApplicationContext(), headers,
                    "ITEMS_DELETE_TASK", shopId, "publish", changeList, new ResponseCallback<String>() {
                        @Override
                        public void onFailure(int errorCode, Request errorResponse, Exception errorMessage) {
                            progressDialog.dismiss();
                            ErrorResponse errorResp = ShopApi.toErrorResponse(errorCode, errorMessage);
                            Log.e("PublishProduct", errorCode + "");
                            Log.e("PublishProduct", errorResp.getMessage());
                            DialogHelper.showError(NewDmtDhProductionActivity.this, errorCode, errorResp, "上架失败!");
                        }

                        @Override
                        public void onSuccess(int statusCode, String content) {
                            changed = true;
                            progressDialog.dismiss();
                            productItem.setEnabled(true);
                            shareLayout.setVisibility(View.VISIBLE);
                            updateButtonVisibility();
                            DialogHelper.showToast(NewDmtDhProductionActivity.this, "上架成功!");
                        }
                    });
        } catch (UnsupportedEncodingException e) {
            Log.e("PublishProduct", e.getMessage());
            progressDialog.dismiss();
        }
    }

    /**
     * An enabled item shows only the unpublish footer and hides edit; a disabled item shows edit
     * and delete. commitLayout ends up hidden in every branch.
     */
    private void updateButtonVisibility() {
        if (productItem.isEnabled()) {
            editTv.setVisibility(View.GONE);
            downLayout.setVisibility(View.VISIBLE);
            deleteLayout.setVisibility(View.GONE);
            commitLayout.setVisibility(View.GONE);
        } else {
            editTv.setVisibility(View.VISIBLE);
            downLayout.setVisibility(View.GONE);
            deleteLayout.setVisibility(View.VISIBLE);
            commitLayout.setVisibility(View.GONE);
        }
        // This runs after the enabled check and wins over it, so opening with a FROM extra always
        // leaves a screen with no actions.
        if (fromSource != null) {
            editTv.setVisibility(View.GONE);
            commitLayout.setVisibility(View.GONE);
            deleteLayout.setVisibility(View.GONE);
            downLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onImageClick(int index) {
        if (index == 0) {
            if (productItem.getVideo() != null) {
                if (productItem.getVideo().getUrl() != null && !productItem.getVideo().getUrl().equals("")) {
                    FormatUtils.openMediaPlayer(NewDmtDhProductionActivity.this, productItem.getVideo().getUrl());
                    return;
                }
            }
        }
        // The whole imageUrls list is passed along with the index, so the review screen opens on
        // the same picture that was tapped.
        Intent intent = new Intent(NewDmtDhProductionActivity.this, DmtDhPicReviewActivity.class);
        intent.putExtra("FILE_LIST", imageUrls);
        intent.putExtra("SELECTED_INDEX", index);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            refreshScrollView.setRefreshing();
        }
    }

    @Override
    public void onBackPressed() {
        if (changed) {
            setResult(Activity.RESULT_OK);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.edit_tv:
                // Passes the whole loaded item as an extra, which requires that a refresh has
                // already succeeded.
                Intent i = new Intent(NewDmtDhProductionActivity.this, DmtDhEditProductionActivity.class);
                i.putExtra("PRODUCT_ITEM", productItem);
                startActivityForResult(i, 1000);
                break;
            case R.id.delete_btn:
                // deleteItems runs only from the positive button; the cancel button has a null
                // listener and just closes the dialog.
                DialogHelper.createConfirmDialog(NewDmtDhProductionActivity.this, deleteNotice, deleteConfirmText, confirmText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteItems();
                    }
                }, cancelText, null).show();
                break;
            case R.id.xiajia_btn:
                unPublishItem();
                break;
            case R.id.shangjia_btn:
            case R.id.shangjia2_btn:
                publishItem();
                break;
            case R.id.share_ll:
                // Guards against a tap on share before the first load finishes, while the item is
                // still null.
                if (productItem != null) {
                    String imageUrl = ImageLoader.getImageUrl(getApplicationContext(), productItem.getImageUrl(), 1, 1, false);
                    // Without a stored access token the share title leaves out the shop name.
                    String title = AppPreferences.getAccessToken(getApplicationContext()) == null ? "又出佳作啦" : (productItem.getShopName() + "又出佳作啦");
                    FormatUtils.showShareDialog(NewDmtDhProductionActivity.this,
                            true,
                            title,
                            AppPreferences.buildShareUrl(getApplicationContext(), "items", productItem.getId()),
                            "靠谱的建筑设计外包平台，就在设计连连看，省心 省时 省事!",
                            imageUrl);
                }
                break;
        }
    }
}
