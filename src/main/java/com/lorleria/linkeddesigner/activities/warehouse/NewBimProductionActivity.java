/*
 * Shows one shop library item as a read-only detail page with an image pager, view counts,
 * parameter fields and a price, and lets the owner publish, unpublish, delete, edit or share it.
 * onCreate reads the shop and item ids from the intent and sizes the pager. initViews then wires
 * the views and puts the pull-to-refresh into its refreshing state, and the refresh listener calls
 * refreshData. A successful fetch stores the item in shopServiceItem and then runs bindData,
 * applyReadOnlyLayout and updateActionButtons in that order, because the later two read fields
 * that the first fills. Publish, unpublish and delete each send the single itemId through ShopApi
 * behind a shared progress dialog, and their outcome reaches the caller through setResult.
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
 * Implements View.OnClickListener for the edit, publish, unpublish, delete and share views
 * registered in initViews, and ImageClickListener so that each ImagePreviewFragment in the pager
 * can report taps back through onImageClick.
 */
public class NewBimProductionActivity extends FragmentActivity implements View.OnClickListener, ImageClickListener {

    private TextView viewTv;
    private TextView collectionTv;
    private TextView coolTv;
    private TextView editTv;
    private ViewPager viewPager;
    private ImageView dot0;
    private ImageView dot1;
    private ImageView dot2;
    private ImageView dot3;
    private ImageView dot4;
    private ImageView dot5;
    private PullToRefreshScrollView refreshScrollView;
    /**
     * Image URLs in pager order, with the item's main image first and then its extra images; each
     * bindData rebuilds the list, and the whole list is passed to the picture review screen.
     */
    private ArrayList<String> imageUrls;
    private ArrayList<Fragment> fragments;
    private FragmentListPagerAdapter pagerAdapter;

    private EditText productNameEt;
    private View productNameStar;
    private View productXingzhiStar;
    private ImageView productXingzhiArrow;
    private TextView mainTypeTv;
    private View mainTypeStar;
    private ImageView mainTypeArrow;
    private TextView subTypeTv;
    private View subTypeStar;
    private ImageView subTypeArrow;
    private TextView projectMomentTv;
    private View projectMomentStar;
    private ImageView projectMomentArrow;
    private TextView serviceContentTv;
    private View serviceContentStar;
    private ImageView serviceContentArrow;
    private TextView zhangshuEt;
    private View zhangshuStar;
    private TextView moXingJinDuTv;
    private View moXingJinDuStar;
    private ImageView moXingJinDuArrow;
    private TextView projectLocTv;
    private View projectLocStar;
    private ImageView projectLocArrow;
    private View workingDayStar;
    private EditText workingDayEt;
    private TextView productXingzhiTv;
    private TextView priceTv;
    private View priceStar;
    private TextView refLinkTv;
    private View refLinkStar;
    private ImageView refLinkArrow;

    // Bottom buttons
    private View downLl;
    private View deleteLl;
    private View commitLl;

    // share
    private View shareLl;

    // speed
    private TextView speedStar;
    /**
     * Reflects whether the item's order type equals 1; bindData enables it only long enough to set
     * the checked state, and applyReadOnlyLayout then disables it again.
     */
    private SwitchButton speedSwitch;

    /**
     * Pager width and height in pixels; onCreate must set both before initViews copies them into
     * the ViewPager layout params.
     */
    private int screenWidth;
    private int imageHeight;

    private String shopId;
    private String shopCategory;
    private CityLocationWrapper projectLocation;
    private String itemId;
    /**
     * Position of this item in the caller's list, or -1 when the intent has none; it is returned
     * unchanged with a successful delete so the caller can locate the row.
     */
    private int selectedIndex;
    private HashMap<String, String> parameters;
    /**
     * Lower and upper price as whole numbers in hundredths of the displayed unit; updatePriceText
     * divides both by 100, and applyReadOnlyLayout treats 0 as not set.
     */
    private long price;
    private long upperPrice;
    private String workType;
    private int quantity;
    /**
     * Non-null when the intent carries a FROM extra; updateActionButtons then hides every edit and
     * action button whatever the item's state.
     */
    private String fromSource;
    /**
     * Shared by publish, unpublish and delete; each assigns a new dialog here, and its callbacks
     * dismiss whichever dialog this field holds when they run.
     */
    private ProgressDialog progressDialog;
    private String deleteNoticeText;
    private String deleteConfirmText;
    private String confirmText;
    private String cancelText;
    private String waitingText;

    /**
     * Set after a successful publish or unpublish so that onBackPressed reports RESULT_OK and the
     * caller learns that the item's state changed.
     */
    private boolean changed;
    /**
     * Latest item from the server; it stays null until the first refresh succeeds, and of the
     * handlers here only the share branch checks it for null.
     */
    private ShopServiceItem shopServiceItem;

    /**
     * Redraws the page dots in three passes: it hides all six and resets them to the unselected
     * drawable, reveals as many as there are images, then gives the dot at index the selected
     * drawable. Only sizes 2 to 6 reveal dots, so a single image shows none. For example, 4 images
     * with index 2 show dots 0 to 3 with dot 2 highlighted.
     */
    private void showIndicator(int index) {
        dot0.setVisibility(View.GONE);
        dot0.setBackgroundResource(R.drawable.yuan);
        dot1.setVisibility(View.GONE);
        dot1.setBackgroundResource(R.drawable.yuan);
        dot2.setVisibility(View.GONE);
        dot2.setBackgroundResource(R.drawable.yuan);
        dot3.setVisibility(View.GONE);
        dot3.setBackgroundResource(R.drawable.yuan);
        dot4.setVisibility(View.GONE);
        dot4.setBackgroundResource(R.drawable.yuan);
        dot5.setVisibility(View.GONE);
        dot5.setBackgroundResource(R.drawable.yuan);

        switch (imageUrls.size()) {
            case 6:
                dot0.setVisibility(View.VISIBLE);
                dot1.setVisibility(View.VISIBLE);
                dot2.setVisibility(View.VISIBLE);
                dot3.setVisibility(View.VISIBLE);
                dot4.setVisibility(View.VISIBLE);
                dot5.setVisibility(View.VISIBLE);
                break;
            case 5:
                dot0.setVisibility(View.VISIBLE);
                dot1.setVisibility(View.VISIBLE);
                dot2.setVisibility(View.VISIBLE);
                dot3.setVisibility(View.VISIBLE);
                dot4.setVisibility(View.VISIBLE);
                break;
            case 4:
                dot0.setVisibility(View.VISIBLE);
                dot1.setVisibility(View.VISIBLE);
                dot2.setVisibility(View.VISIBLE);
                dot3.setVisibility(View.VISIBLE);
                break;
            case 3:
                dot0.setVisibility(View.VISIBLE);
                dot1.setVisibility(View.VISIBLE);
                dot2.setVisibility(View.VISIBLE);
                break;
            case 2:
                dot0.setVisibility(View.VISIBLE);
                dot1.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }

        // An index beyond the revealed dots still gets the selected drawable but stays hidden,
        // because visibility was settled in the switch above.
        switch (index) {
            case 0:
                dot0.setBackgroundResource(R.drawable.yuan2);
                break;
            case 1:
                dot1.setBackgroundResource(R.drawable.yuan2);
                break;
            case 2:
                dot2.setBackgroundResource(R.drawable.yuan2);
                break;
            case 3:
                dot3.setBackgroundResource(R.drawable.yuan2);
                break;
            case 4:
                dot4.setBackgroundResource(R.drawable.yuan2);
                break;
            case 5:
                dot5.setBackgroundResource(R.drawable.yuan2);
                break;
            default:
                break;
        }
    }

    /**
     * Cached once in onCreate because the delete confirm dialog and the progress dialogs read
     * these strings later.
     */
    private void loadStringResources() {
        deleteNoticeText = getResources().getString(R.string.delete_notice);
        deleteConfirmText = getResources().getString(R.string.delete_data_confirm);
        cancelText = getResources().getString(R.string.cancel);
        waitingText = getResources().getString(R.string.data_waiting);
        confirmText = getResources().getString(R.string.confirm);
    }

    /**
     * Looks up every view, registers the click listeners that onClick handles, and sizes the pager
     * from screenWidth and imageHeight, so it must run after onCreate computes those values.
     */
    private void initViews() {
        dot0 = (ImageView) findViewById(R.id.iv0);
        dot1 = (ImageView) findViewById(R.id.iv1);
        dot2 = (ImageView) findViewById(R.id.iv2);
        dot3 = (ImageView) findViewById(R.id.iv3);
        dot4 = (ImageView) findViewById(R.id.iv4);
        dot5 = (ImageView) findViewById(R.id.iv5);

        refreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
        // Every pull, including the one started at the end of this method, refetches the item.
        refreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                refreshData();
            }
        });

        viewTv = (TextView) findViewById(R.id.view_tv);
        collectionTv = (TextView) findViewById(R.id.collection_tv);
        coolTv = (TextView) findViewById(R.id.cool_tv);

        editTv = (TextView) findViewById(R.id.edit_tv);
        editTv.setOnClickListener(this);

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        // The pager sits in a RelativeLayout, so its params are cast to that type, and only the
        // width and height are overridden.
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
        param.width = screenWidth;
        param.height = imageHeight;
        viewPager.setLayoutParams(param);

        productNameStar = findViewById(R.id.product_name_star);
        productNameEt = (EditText) findViewById(R.id.product_name_et);

        mainTypeStar = findViewById(R.id.main_type_star);
        mainTypeTv = (TextView) findViewById(R.id.main_type_tv);
        mainTypeArrow = (ImageView) findViewById(R.id.main_type_arrow);

        subTypeStar = findViewById(R.id.sub_type_star);
        subTypeTv = (TextView) findViewById(R.id.sub_type_tv);
        subTypeArrow = (ImageView) findViewById(R.id.sub_type_arrow);

        projectMomentStar = findViewById(R.id.project_moment_star);
        projectMomentTv = (TextView) findViewById(R.id.project_moment_tv);
        projectMomentArrow = (ImageView) findViewById(R.id.project_moment_arrow);

        refLinkStar = findViewById(R.id.ref_link_star);
        refLinkTv = (TextView) findViewById(R.id.ref_link_tv);
        refLinkArrow = (ImageView) findViewById(R.id.ref_link_arrow);

        serviceContentStar = findViewById(R.id.service_content_star);
        serviceContentTv = (TextView) findViewById(R.id.service_content_tv);
        serviceContentArrow = (ImageView) findViewById(R.id.service_content_arrow);

        zhangshuStar = findViewById(R.id.zhangshu_star);
        zhangshuEt = (TextView) findViewById(R.id.zhangshu_et);

        moXingJinDuStar = findViewById(R.id.mo_xing_jin_du_star);
        moXingJinDuTv = (TextView) findViewById(R.id.mo_xing_jin_du_tv);
        moXingJinDuArrow = (ImageView) findViewById(R.id.mo_xing_jin_du_arrow);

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

        downLl = findViewById(R.id.down_ll);
        findViewById(R.id.xiajia_btn).setOnClickListener(this);

        deleteLl = findViewById(R.id.delete_ll);
        findViewById(R.id.delete_btn).setOnClickListener(this);

        commitLl = findViewById(R.id.commit_ll);
        // Both publish buttons lead to the same publishProduct call in onClick.
        findViewById(R.id.shangjia_btn).setOnClickListener(this);
        findViewById(R.id.shangjia2_btn).setOnClickListener(this);

        shareLl = findViewById(R.id.share_ll);
        shareLl.setOnClickListener(this);

        // speed
        speedStar = (TextView) findViewById(R.id.speed_star);
        speedSwitch = (SwitchButton) findViewById(R.id.speed_sb);

        // load data
        refreshScrollView.setRefreshing();
    }

    /**
     * Fetches the item for shopId and itemId, sending the stored access token in the X-Auth-Token
     * header. With no token it only shows a toast and returns. On success the JSON is parsed into
     * shopServiceItem and the three display steps run before the refresh indicator stops. On
     * failure or an encoding error only the indicator is stopped, and the error is shown or
     * logged.
     */
    private void refreshData() {
        String accessToken = AppPreferences.getAccessToken(this);
        if (accessToken == null) {
            DialogHelper.showToast(this, "accessToken is null");
            return;
        }

        HashMap<String, String> headMap = new HashMap<String, String>();
        headMap.put("Content-Type", "application/json");
        headMap.put("X-Auth-Token", accessToken);

        try {
            ShopApi.getShopLibraryItem(getApplicationContext(),
                    headMap,
                    "REFRESH",
                    shopId, itemId,
                    new ResponseCallback<String>() {
                        @Override
                        public void onFailure(int statusCode, Request response, Exception error) {
                            refreshScrollView.onRefreshComplete();

                            // Converts the status code and exception into an ErrorResponse so that
                            // DialogHelper can show its message alongside the given failure text.
                            ErrorResponse entity = ShopApi.toErrorResponse(statusCode, error);
                            Log.e("refresh product", statusCode + "");
                            Log.e("refresh product", entity.getMessage());
                            DialogHelper.showError(NewBimProductionActivity.this, statusCode, entity, "获取数据失败!");
                        }

                        @Override
                        public void onSuccess(int statusCode, String content) {
                            shopServiceItem = ShopApi.fromJson(content, ShopServiceItem.class);
                            bindData();
                            // applyReadOnlyLayout forces the delete row visible and hides the
                            // others, so updateActionButtons must run after it for the item's
                            // enabled state to decide the buttons.
                            applyReadOnlyLayout();
                            updateActionButtons();
                            refreshScrollView.onRefreshComplete();
                        }
                    });
        } catch (UnsupportedEncodingException e) {
            Log.e("refresh product", e.getMessage());
            refreshScrollView.onRefreshComplete();
        }
    }

    /**
     * Chooses the bottom actions from the enabled flag: an enabled item offers only unpublish, and
     * a disabled one offers edit and delete. The publish row stays hidden in both branches. A
     * non-null fromSource overrides both branches and hides all four.
     */
    private void updateActionButtons() {
        if (shopServiceItem.isEnabled()) {
            editTv.setVisibility(View.GONE);
            downLl.setVisibility(View.VISIBLE);
            deleteLl.setVisibility(View.GONE);
            commitLl.setVisibility(View.GONE);
        } else {
            editTv.setVisibility(View.VISIBLE);
            downLl.setVisibility(View.GONE);
            deleteLl.setVisibility(View.VISIBLE);
            commitLl.setVisibility(View.GONE);
        }

        if (fromSource != null) {
            editTv.setVisibility(View.GONE);
            commitLl.setVisibility(View.GONE);
            deleteLl.setVisibility(View.GONE);
            downLl.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the pager and fills every field from shopServiceItem. It also caches parameters,
     * quantity, workType, projectLocation and the prices, which applyReadOnlyLayout later tests
     * for missing values.
     */
    private void bindData() {
        imageUrls = new ArrayList<String>();
        imageUrls.add(shopServiceItem.getImageUrl());
        // The main image goes first, so index 0 means that image in the pager, in the indicator
        // and in onImageClick.
        imageUrls.addAll(shopServiceItem.getImageUrls());

        fragments = new ArrayList<Fragment>();

        for (int i = 0; i < imageUrls.size(); i++) {
            ImagePreviewFragment fragment = new ImagePreviewFragment();
            Bundle bundle = new Bundle();
            bundle.putString("REAL_URL", imageUrls.get(i));
            bundle.putInt("CURRENT_INDEX", i);

            // Only the first page can carry a video, and only when its URL is non-null and
            // non-empty; onImageClick repeats the same test to choose between playing the video
            // and previewing the image.
            if (i == 0 && shopServiceItem.getVideo() != null && shopServiceItem.getVideo().getUrl() != null && !shopServiceItem.getVideo().getUrl().equals("")) {
                bundle.putString("VIDEO_PATH", shopServiceItem.getVideo().getUrl());
            }

            fragment.setArguments(bundle);
            fragment.setCallback(this);

            fragments.add(fragment);
        }

        // Each refresh replaces the old adapter and fragment list with new ones, and the indicator
        // is reset to the first page to match.
        pagerAdapter = new FragmentListPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                showIndicator(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        showIndicator(0);

        viewTv.setText("" + shopServiceItem.getPageView());
        collectionTv.setText("" + shopServiceItem.getCollectorCount());
        coolTv.setText("" + shopServiceItem.getThumbsUperCount());
        productNameEt.setText(shopServiceItem.getName());

        mainTypeTv.setText(shopServiceItem.getBusiness());
        subTypeTv.setText(shopServiceItem.getSubBusiness());

        // parameters
        parameters = shopServiceItem.getParameters();
        refLinkTv.setText(shopServiceItem.getRefUrl());

        // Each parameter is shown only when its key is present with a non-null value; otherwise
        // the view keeps whatever text it had, and applyReadOnlyLayout supplies a hint for the
        // missing case.
        if (parameters.containsKey("工程阶段") && parameters.get("工程阶段") != null) {
            String projectMoment = parameters.get("工程阶段");
            projectMomentTv.setText(projectMoment);
        }

        if (parameters.containsKey("应用服务内容") && parameters.get("应用服务内容") != null) {
            String serviceContent = parameters.get("应用服务内容");
            serviceContentTv.setText(serviceContent);
        }

        if (parameters.containsKey("模型精度") && parameters.get("模型精度") != null) {
            String jindu = parameters.get("模型精度");
            moXingJinDuTv.setText(jindu);
        }

        quantity = shopServiceItem.getQuantity();
        zhangshuEt.setText("" + quantity);

        workType = shopServiceItem.getWorkType();
        productXingzhiTv.setText(workType);

        projectLocation = shopServiceItem.getProjectLocation();
        // Joins country, province and city with single spaces; a missing location leaves the view
        // untouched so that the hint set later shows.
        if (projectLocation != null)
            projectLocTv.setText(projectLocation.getCountry() + " " + projectLocation.getProvince() + " " + projectLocation.getCity());

        workingDayEt.setText("" + shopServiceItem.getDays());

        price = shopServiceItem.getPrice();
        upperPrice = shopServiceItem.getUpperPrice();
        updatePriceText();

        // Sharing is offered only for an enabled item; publish and unpublish toggle this same row
        // on success.
        if (shopServiceItem.isEnabled()) {
            shareLl.setVisibility(View.VISIBLE);
        } else {
            shareLl.setVisibility(View.GONE);
        }

        speedSwitch.setEnabled(true);
        // The switch treats order type 1 as on and any other value as off.
        speedSwitch.setChecked((shopServiceItem.getOrderType() == 1));
    }

    /**
     * Builds the price label from price and upperPrice in hundredths. When both are set and equal
     * it shows one value, when both are set and differ it shows a range, and when only one is set
     * it shows that one. For example, 150000 and 250000 format 1500.0 and 2500.0 as a range. The
     * per-square-metre suffix is added only when a text was built, so with both zero the view gets
     * null and shows the hint that applyReadOnlyLayout sets.
     */
    private void updatePriceText() {
        String priceText = null;

        if (price != 0 && upperPrice != 0) {
            if (price == upperPrice) {
                priceText = FormatUtils.formatDecimal(upperPrice / 100f) + " 元";
            } else {
                priceText = String.format("%s 至 %s 元", FormatUtils.formatDecimal(price / 100f), FormatUtils.formatDecimal(upperPrice / 100f));
            }
        } else if (price == 0 && upperPrice != 0) {
            priceText = FormatUtils.formatDecimal(upperPrice / 100f) + " 元";
        } else if (price != 0 && upperPrice == 0) {
            priceText = FormatUtils.formatDecimal(price / 100f) + " 元";
        }

        if (priceText != null)
            priceText = priceText + "/㎡";

        priceTv.setText(priceText);
    }

    /**
     * Puts the form into view-only mode: it disables the text inputs and the speed switch, hides
     * the selection arrows and required-field stars, and sets placeholder hints for each value
     * that bindData found missing. It reads parameters, projectLocation, workType and the prices,
     * so bindData must run first, or parameters is still null.
     */
    private void applyReadOnlyLayout() {
        // Pull-to-refresh is allowed only from the top.
        refreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        editTv.setText("编辑");

        productNameEt.setEnabled(false);

        mainTypeArrow.setVisibility(View.GONE);
        subTypeArrow.setVisibility(View.GONE);
        projectMomentArrow.setVisibility(View.GONE);
        serviceContentArrow.setVisibility(View.GONE);
        moXingJinDuArrow.setVisibility(View.GONE);
        projectLocArrow.setVisibility(View.GONE);

        workingDayEt.setEnabled(false);

        productNameStar.setVisibility(View.GONE);
        mainTypeStar.setVisibility(View.GONE);
        subTypeStar.setVisibility(View.GONE);

        refLinkTv.setHint("未设置链接地址");
        speedStar.setVisibility(View.GONE);
        speedSwitch.setEnabled(false);

        if (!parameters.containsKey("工程阶段") || parameters.get("工程阶段") == null)
            projectMomentTv.setHint("未设置");
        if (!parameters.containsKey("应用服务内容") || parameters.get("应用服务内容") == null)
            serviceContentTv.setHint("未设置");
        if (!parameters.containsKey("模型精度") || parameters.get("模型精度") == null)
            moXingJinDuTv.setHint("未设置");
        if (projectLocation == null)
            projectLocTv.setHint("未设置");
        if (workType == null)
            productXingzhiTv.setHint("未设置");
        if (price == 0 && upperPrice == 0)
            priceTv.setHint("未设置价格");

        projectMomentStar.setVisibility(View.GONE);
        serviceContentStar.setVisibility(View.GONE);
        moXingJinDuStar.setVisibility(View.GONE);
        zhangshuStar.setVisibility(View.GONE);
        projectLocStar.setVisibility(View.GONE);
        workingDayStar.setVisibility(View.GONE);
        productXingzhiStar.setVisibility(View.GONE);
        productXingzhiArrow.setVisibility(View.GONE);
        priceStar.setVisibility(View.GONE);

        // delete LinearLayout
        downLl.setVisibility(View.GONE);
        deleteLl.setVisibility(View.VISIBLE);
        commitLl.setVisibility(View.GONE);

    }

    /**
     * Sends a publish action for this single item. On success it marks the local copy enabled,
     * shows the share row, updates the buttons and sets changed so that going back reports
     * RESULT_OK; the item is not refetched. On failure the dialog is dismissed and the server
     * error is shown.
     */
    private void publishProduct() {
        String accessToken = AppPreferences.getAccessToken(getApplicationContext());
        if (accessToken == null) {
            DialogHelper.showToast(this, "accessToken is null");
            return;
        }

        // The dialog is indeterminate and cancelable, so the user can dismiss it while the request
        // is still running.
        progressDialog = ProgressDialog.show(this, null, waitingText, true, true);

        HashMap<String, String> headMap = new HashMap<String, String>();
        headMap.put("Content-Type", "application/json");
        headMap.put("X-Auth-Token", accessToken);

        try {
            ArrayList<String> itemIds = new ArrayList<String>();
            itemIds.add(itemId);

            ShopApi.updateLibraryItemList(getApplicationContext(),
                    headMap,
                    "ITEMS_DELETE_TASK",
                    shopId,
                    "publish",
                    itemIds,
                    new ResponseCallback<String>() {
                        @Override
                        public void onFailure(int statusCode, Request response, Exception error) {
                            progressDialog.dismiss();

                            ErrorResponse entity = ShopApi.toErrorResponse(statusCode, error);
                            Log.e("PublishProduct", statusCode + "");
                            Log.e("PublishProduct", entity.getMessage());
                            DialogHelper.showError(NewBimProductionActivity.this, statusCode, entity, "上架失败!");
                        }

                        @Override
                        public void onSuccess(int statusCode, String content) {
                            changed = true;
                            progressDialog.dismiss();
                            shopServiceItem.setEnabled(true);

                            shareLl.setVisibility(View.VISIBLE);

                            updateActionButtons();
                            DialogHelper.showToast(NewBimProductionActivity.this, "上架成功!");
                        }
                    });
        } catch (UnsupportedEncodingException e) {
            Log.e("PublishProduct", e.getMessage());
            progressDialog.dismiss();
        }
    }

    /**
     * Deletes this single item. On success it returns RESULT_OK with SELECTED_INDEX to the caller
     * and closes the screen. onClick calls it only after the user confirms the delete dialog.
     */
    private void deleteItems() {
        String accessToken = AppPreferences.getAccessToken(this);
        if (accessToken == null) {
            DialogHelper.showToast(this, "accessToken is null");
            return;
        }

        progressDialog = ProgressDialog.show(this, null, waitingText, true, true);

        HashMap<String, String> headMap = new HashMap<String, String>();
        headMap.put("Content-Type", "application/json");
        headMap.put("X-Auth-Token", accessToken);

        // The id list is built before the try block here, while publish and unpublish build it
        // inside; the request carries one id either way.
        ArrayList<String> itemIds = new ArrayList<String>();
        itemIds.add(itemId);

        try {
            ShopApi.updateLibraryItems(getApplicationContext(),
                    headMap,
                    "ITEMS_DELETE_TASK",
                    shopId,
                    itemIds,
                    new ResponseCallback<String>() {
                        @Override
                        public void onFailure(int statusCode, Request response, Exception error) {
                            progressDialog.dismiss();

                            ErrorResponse entity = ShopApi.toErrorResponse(statusCode, error);
                            Log.e("delete items", statusCode + "");
                            Log.e("delete items", entity.getMessage());
                            DialogHelper.showError(NewBimProductionActivity.this, statusCode, entity, "删除失败!");
                        }

                        @Override
                        public void onSuccess(int statusCode, String content) {
                            progressDialog.dismiss();

                            Intent data = new Intent();
                            data.putExtra("SELECTED_INDEX", selectedIndex);
                            setResult(Activity.RESULT_OK, data);
                            finish();

                        }
                    });
        } catch (UnsupportedEncodingException e) {
            Log.e("delete items", e.getMessage());
            progressDialog.dismiss();
        }
    }

    /**
     * Mirrors publishProduct with the unPublish action. Success marks the local copy disabled,
     * hides the share row, updates the buttons and sets changed.
     */
    private void unpublishProduct() {
        String accessToken = AppPreferences.getAccessToken(getApplicationContext());
        if (accessToken == null) {
            DialogHelper.showToast(this, "accessToken is null");
            return;
        }

        progressDialog = ProgressDialog.show(this, null, waitingText, true, true);

        HashMap<String, String> headMap = new HashMap<String, String>();
        headMap.put("Content-Type", "application/json");
        headMap.put("X-Auth-Token", accessToken);

        try {
            ArrayList<String> itemIds = new ArrayList<String>();
            itemIds.add(itemId);

            ShopApi.updateLibraryItemList(getApplicationContext(),
                    headMap,
                    "ITEMS_DELETE_TASK",
                    shopId,
                    "unPublish",
                    itemIds,
                    new ResponseCallback<String>() {
                        @Override
                        public void onFailure(int statusCode, Request response, Exception error) {
                            progressDialog.dismiss();

                            ErrorResponse entity = ShopApi.toErrorResponse(statusCode, error);
                            Log.e("unPublishProduct", statusCode + "");
                            Log.e("unPublishProduct", entity.getMessage());
                            DialogHelper.showError(NewBimProductionActivity.this, statusCode, entity, "下架失败!");
                        }

                        @Override
                        public void onSuccess(int statusCode, String content) {
                            changed = true;
                            progressDialog.dismiss();
                            shopServiceItem.setEnabled(false);

                            shareLl.setVisibility(View.GONE);

                            updateActionButtons();
                            DialogHelper.showToast(NewBimProductionActivity.this, "下架成功!");
                        }
                    });
        } catch (UnsupportedEncodingException e) {
            Log.e("unPublishProduct", e.getMessage());
            progressDialog.dismiss();
        }
    }

    /**
     * Called by a pager fragment with its CURRENT_INDEX. A tap on the first page plays the item's
     * video when bindData attached one. Any other tap, or a tap on the first page without a video,
     * opens the review screen with the full URL list at the tapped position.
     */
    @Override
    public void onImageClick(int index) {
        if (index == 0 && shopServiceItem.getVideo() != null && shopServiceItem.getVideo().getUrl() != null && !shopServiceItem.getVideo().getUrl().equals("")) {
            FormatUtils.openMediaPlayer(this, shopServiceItem.getVideo().getUrl());
        } else {
            Intent intent = new Intent(this, DmtDhPicReviewActivity.class);
            intent.putExtra("FILE_LIST", imageUrls);
            intent.putExtra("SELECTED_INDEX", index);
            startActivity(intent);
        }
    }

    /**
     * Request code 1000 belongs to the edit screen started from onClick; when it reports RESULT_OK
     * the item is refetched so that the page shows the saved changes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            refreshScrollView.setRefreshing();
        }
    }

    /**
     * After a publish or unpublish the screen finishes with RESULT_OK and no extras so the caller
     * can reload; otherwise back behaves as usual and the caller gets the default result.
     */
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
    public void onClick(View v) {
        Intent intent;

        // Routes taps from the views registered in initViews. Delete goes through a confirm dialog
        // first, whose cancel button has no listener; unpublish and publish start at once.
        switch (v.getId()) {
            case R.id.edit_tv:
                intent = new Intent(this, NewBimEditProductionActivity.class);
                // For this putExtra to compile, ShopServiceItem must implement Parcelable or
                // Serializable; when the edit screen returns RESULT_OK, onActivityResult triggers
                // a refresh.
                intent.putExtra("PRODUCT_ITEM", shopServiceItem);
                startActivityForResult(intent, 1000);
                break;

            case R.id.xiajia_btn:
                unpublishProduct();
                break;

            case R.id.delete_btn:
                DialogHelper.createConfirmDialog(this,
                        deleteNoticeText,
                        deleteConfirmText,
                        confirmText,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                deleteItems();
                            }
                        },
                        cancelText, null).show();
                break;

            case R.id.shangjia_btn:
            case R.id.shangjia2_btn:
                publishProduct();
                break;

            case R.id.share_ll: {
                String shareIconUrl;
                String shareTitle;
                String shareDesc = "靠谱的建筑设计外包平台，就在设计连连看，省心 省时 省事!";

                // The title includes the shop name only when an access token is stored; the icon
                // URL comes from ImageLoader, which is given the main image and the size arguments
                // 1 and 1.
                if (shopServiceItem != null) {
                    shareIconUrl = ImageLoader.getImageUrl(getApplicationContext(), shopServiceItem.getImageUrl(), 1, 1, false);
                    if (AppPreferences.getAccessToken(getApplicationContext()) == null)
                        shareTitle = "又出佳作啦";
                    else shareTitle = shopServiceItem.getShopName() + "又出佳作啦";

                    String shareUrl = AppPreferences.buildShareUrl(getApplicationContext(), "items", shopServiceItem.getId());

                    FormatUtils.showShareDialog(this, true, shareTitle, shareUrl, shareDesc, shareIconUrl);
                }
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.new_bim_production);
        loadStringResources();

        int[] screenSize = ScreenUtils.getScreenSize(this);

        screenWidth = screenSize[0];
        // Sets the height to three quarters of the width, which gives a 4:3 pager; a
        // 1080-pixel-wide screen gets 810.
        imageHeight = (int) (screenWidth / 4f * 3f);

        // The item id is read with the lowercase key "itemId", unlike the other extras; shopId and
        // itemId together identify the item in every ShopApi call here.
        shopId = getIntent().getStringExtra("SHOP_ID");
        shopCategory = getIntent().getStringExtra("SHOP_CATEGORY");
        itemId = getIntent().getStringExtra("itemId");
        selectedIndex = getIntent().getIntExtra("SELECTED_INDEX", -1);
        fromSource = getIntent().getStringExtra("FROM");

        // Runs last because it uses the pager size computed above and starts the first load, which
        // needs shopId and itemId.
        initViews();
    }

}
