/*
 * Shows one library item, fetched by the id passed in the launching intent, as a read-only form
 * with a swipeable image pager above it. onCreate sizes the pager, reads "itemId" and calls
 * initViews, which wires up the views and starts a pull-to-refresh whose listener calls loadData.
 * On success the response is parsed into item, then bindData fills the views, setReadOnlyMode
 * locks them and sets hints, and hideEditActions hides the editing controls. bindData writes
 * purpose, parameters, workType, projectLocation, price and upperPrice, and setReadOnlyMode reads
 * them, so it must run second. Taps on pager images come back through onImageClick.
 */
package com.lorleria.linkeddesigner.activities.warehouse;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import okhttp3.Request;

import cn.lankton.flowlayout.FlowLayout;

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
import com.lorleria.linkeddesigner.util.ShopApi;
import com.suke.widget.SwitchButton;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Read-only detail screen of a sand table production item.
 */
public class ShaPanProductionNoEditActivity extends FragmentActivity implements ImageClickListener {
    /**
     * Created in onCreate before initViews, so showTags can inflate tag views whenever a load
     * finishes.
     */
    private LayoutInflater inflater;
    /**
     * Pager size in pixels, set in onCreate before initViews applies it: the height is three
     * quarters of the screen width.
     */
    private int screenWidth, imageHeight;
    /**
     * Six indicator dots under the pager, reset and redrawn by updatePageDots; there is no seventh
     * dot.
     */
    private ImageView pageDot0, pageDot1, pageDot2, pageDot3, pageDot4, pageDot5;
    private PullToRefreshScrollView refreshScrollView;
    private TextView viewCountText, collectionCountText, coolCountText;
    private TextView editButtonText;
    private ViewPager imagePager;
    private FragmentListPagerAdapter pagerAdapter;
    /**
     * Rebuilt on every successful load, one ImagePreviewFragment per entry of imageUrls, in the
     * same order.
     */
    private ArrayList<Fragment> fragments;
    private View productNameStar;
    private EditText productNameEdit;
    private View mainTypeStar;
    private TextView mainTypeText;
    private ImageView mainTypeArrow;
    private View subTypeStar;
    private TextView subTypeText;
    private ImageView subTypeArrow;
    private View orderAttributesStar;
    private TextView orderAttributesText;
    private ImageView orderAttributesArrow;
    private View refLinkStar;
    private TextView refLinkText;
    private ImageView refLinkArrow;
    private View biliStar;
    private TextView biliText;
    private ImageView biliArrow;
    private View guimoStar;
    private TextView guimoText;
    private ImageView guimoArrow;
    private View zhangshuStar;
    private TextView zhangshuText;
    private View zhucaiStar;
    private TextView zhucaiText;
    private ImageView zhucaiArrow;
    private FlowLayout zhucaiContainer;
    private ImageView zhucaiSeparator, zhucaiEmptySeparator;
    private View dengguanStar;
    private TextView dengguanText;
    private ImageView dengguanArrow;
    private View xiaoguoStar;
    private TextView xiaoguoText;
    private ImageView xiaoguoArrow;
    private View projectLocStar;
    private TextView projectLocText;
    private ImageView projectLocArrow;
    private View workingDayStar;
    private EditText workingDayEdit;
    private View productXingzhiStar;
    private TextView productXingzhiText;
    private ImageView productXingzhiArrow;
    private View priceStar;
    private TextView priceText;
    /**
     * Action rows that setReadOnlyMode and hideEditActions hide; shareLayout is hidden in
     * bindData.
     */
    private View downLayout, deleteLayout, commitLayout, shareLayout;
    private TextView speedStar;
    private SwitchButton speedSwitch;
    /**
     * Copied from item in bindData; null makes setReadOnlyMode show the "未设置" hint on the location
     * row.
     */
    private CityLocationWrapper projectLocation;
    private String workType, purpose;
    /**
     * Raw item prices, divided by 100 for display in updatePriceText; zero means that bound is not
     * set.
     */
    private long price, upperPrice;
    /**
     * Item parameters keyed by the labels that bindData and setReadOnlyMode look up; a key that is
     * absent and a key mapped to null are handled the same way.
     */
    private HashMap<String, String> parameters;
    private int quantity;
    private String itemId;
    /**
     * Null until the first successful load; every method that reads it runs only after onSuccess
     * has set it.
     */
    private ShopServiceItem item;
    /**
     * Cover image URL first, then the item's other image URLs, so a list index equals a pager
     * position and a dot index.
     */
    private ArrayList<String> imageUrls;

    /**
     * Replaces any tags left from an earlier load with one inflated tag view per string, then
     * swaps the empty-row separator for the tag container and its separator. For "a,b,c" split by
     * bindData, three tags are shown.
     */
    private void showTags(FlowLayout container, ImageView emptySeperator, ImageView separator, String[] strs) {
        // Without this, each pull-to-refresh would append a second copy of every tag.
        container.removeAllViews();
        for (String str : strs) {
            RelativeLayout tagView = (RelativeLayout) inflater.inflate(R.layout.tag_text_view, null);
            TextView tagTv = (TextView) tagView.findViewById(R.id.tag_tv);
            tagTv.setText(str);
            container.addView(tagView);
        }
        emptySeperator.setVisibility(View.GONE);
        container.setVisibility(View.VISIBLE);
        separator.setVisibility(View.VISIBLE);
    }

    /**
     * Redraws the page indicator in two passes: hide and unselect all six dots, then show the
     * first N dots for N images and mark the one at position.
     */
    private void updatePageDots(int position) {
        pageDot0.setVisibility(View.GONE);
        pageDot0.setBackgroundResource(R.drawable.yuan);
        pageDot1.setVisibility(View.GONE);
        pageDot1.setBackgroundResource(R.drawable.yuan);
        pageDot2.setVisibility(View.GONE);
        pageDot2.setBackgroundResource(R.drawable.yuan);
        pageDot3.setVisibility(View.GONE);
        pageDot3.setBackgroundResource(R.drawable.yuan);
        pageDot4.setVisibility(View.GONE);
        pageDot4.setBackgroundResource(R.drawable.yuan);
        pageDot5.setVisibility(View.GONE);
        pageDot5.setBackgroundResource(R.drawable.yuan);
        // Only counts from 2 to 6 have a case, so a single image, or more than six, leaves every
        // dot hidden. With four images, dots 0 to 3 are shown.
        switch (imageUrls.size()) {
            case 2:
                pageDot0.setVisibility(View.VISIBLE);
                pageDot1.setVisibility(View.VISIBLE);
                break;

            case 3:
                pageDot0.setVisibility(View.VISIBLE);
                pageDot1.setVisibility(View.VISIBLE);
                pageDot2.setVisibility(View.VISIBLE);
                break;

            case 4:
                pageDot0.setVisibility(View.VISIBLE);
                pageDot1.setVisibility(View.VISIBLE);
                pageDot2.setVisibility(View.VISIBLE);
                pageDot3.setVisibility(View.VISIBLE);
                break;

            case 5:
                pageDot0.setVisibility(View.VISIBLE);
                pageDot1.setVisibility(View.VISIBLE);
                pageDot2.setVisibility(View.VISIBLE);
                pageDot3.setVisibility(View.VISIBLE);
                pageDot4.setVisibility(View.VISIBLE);
                break;

            case 6:
                pageDot0.setVisibility(View.VISIBLE);
                pageDot1.setVisibility(View.VISIBLE);
                pageDot2.setVisibility(View.VISIBLE);
                pageDot3.setVisibility(View.VISIBLE);
                pageDot4.setVisibility(View.VISIBLE);
                pageDot5.setVisibility(View.VISIBLE);
                break;
        }
        // Marks the current page with the selected drawable; with four images and position 2, dot
        // 2 is marked among the four shown. Positions above 5 mark nothing.
        switch (position) {
            case 0:
                pageDot0.setBackgroundResource(R.drawable.yuan2);
                break;

            case 1:
                pageDot1.setBackgroundResource(R.drawable.yuan2);
                break;

            case 2:
                pageDot2.setBackgroundResource(R.drawable.yuan2);
                break;

            case 3:
                pageDot3.setBackgroundResource(R.drawable.yuan2);
                break;

            case 4:
                pageDot4.setBackgroundResource(R.drawable.yuan2);
                break;

            case 5:
                pageDot5.setBackgroundResource(R.drawable.yuan2);
                break;
        }
    }

    /**
     * Looks up every view once and keeps it in a field, sizes the pager, and finally starts the
     * first refresh.
     */
    private void initViews() {
        pageDot0 = (ImageView) findViewById(R.id.iv0);
        pageDot1 = (ImageView) findViewById(R.id.iv1);
        pageDot2 = (ImageView) findViewById(R.id.iv2);
        pageDot3 = (ImageView) findViewById(R.id.iv3);
        pageDot4 = (ImageView) findViewById(R.id.iv4);
        pageDot5 = (ImageView) findViewById(R.id.iv5);

        refreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
        // loadData is called only from this listener, so both the first load and every later
        // pull-down go through here.
        refreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                loadData();
            }
        });

        viewCountText = (TextView) findViewById(R.id.view_tv);
        collectionCountText = (TextView) findViewById(R.id.collection_tv);
        coolCountText = (TextView) findViewById(R.id.cool_tv);
        editButtonText = (TextView) findViewById(R.id.edit_tv);
        imagePager = (ViewPager) findViewById(R.id.viewPager);
        // The pager's parent in the layout is a RelativeLayout, so its params are cast to that
        // type before screenWidth and imageHeight are applied.
        RelativeLayout.LayoutParams imageLP = (RelativeLayout.LayoutParams) imagePager.getLayoutParams();
        imageLP.width = screenWidth;
        imageLP.height = imageHeight;
        imagePager.setLayoutParams(imageLP);

        productNameStar = findViewById(R.id.product_name_star);
        productNameEdit = (EditText) findViewById(R.id.product_name_et);
        mainTypeStar = findViewById(R.id.main_type_star);
        mainTypeText = (TextView) findViewById(R.id.main_type_tv);
        mainTypeArrow = (ImageView) findViewById(R.id.main_type_arrow);
        subTypeStar = findViewById(R.id.sub_type_star);
        subTypeText = (TextView) findViewById(R.id.sub_type_tv);
        subTypeArrow = (ImageView) findViewById(R.id.sub_type_arrow);
        orderAttributesStar = findViewById(R.id.order_attributes_star);
        orderAttributesText = (TextView) findViewById(R.id.order_attributes_tv);
        orderAttributesArrow = (ImageView) findViewById(R.id.order_attributes_arrow);
        refLinkStar = findViewById(R.id.ref_link_star);
        refLinkText = (TextView) findViewById(R.id.ref_link_tv);
        refLinkArrow = (ImageView) findViewById(R.id.ref_link_arrow);
        biliStar = findViewById(R.id.bili_star);
        biliText = (TextView) findViewById(R.id.bili_tv);
        biliArrow = (ImageView) findViewById(R.id.bili_arrow);
        guimoStar = findViewById(R.id.guimo_star);
        guimoText = (TextView) findViewById(R.id.guimo_tv);
        guimoArrow = (ImageView) findViewById(R.id.guimo_arrow);
        zhangshuStar = findViewById(R.id.zhangshu_star);
        zhangshuText = (TextView) findViewById(R.id.zhangshu_et);
        zhucaiStar = findViewById(R.id.zhucai_star);
        zhucaiText = (TextView) findViewById(R.id.zhucai_tv);
        zhucaiArrow = (ImageView) findViewById(R.id.zhucai_arrow);
        zhucaiContainer = (FlowLayout) findViewById(R.id.zhucai_cv);
        zhucaiSeparator = (ImageView) findViewById(R.id.zhucai_sep);
        zhucaiEmptySeparator = (ImageView) findViewById(R.id.zhucai_empty_sep);
        dengguanStar = findViewById(R.id.dengguan_star);
        dengguanText = (TextView) findViewById(R.id.dengguan_tv);
        dengguanArrow = (ImageView) findViewById(R.id.dengguan_arrow);
        xiaoguoStar = findViewById(R.id.xiaoguo_star);
        xiaoguoText = (TextView) findViewById(R.id.xiaoguo_tv);
        xiaoguoArrow = (ImageView) findViewById(R.id.xiaoguo_arrow);
        projectLocStar = findViewById(R.id.project_loc_star);
        projectLocText = (TextView) findViewById(R.id.project_loc_tv);
        projectLocArrow = (ImageView) findViewById(R.id.project_loc_arrow);
        workingDayStar = findViewById(R.id.working_day_star);
        workingDayEdit = (EditText) findViewById(R.id.working_day_et);
        productXingzhiStar = findViewById(R.id.product_xingzhi_star);
        productXingzhiText = (TextView) findViewById(R.id.product_xingzhi_tv);
        productXingzhiArrow = (ImageView) findViewById(R.id.product_xingzhi_arrow);
        priceStar = findViewById(R.id.price_star);
        priceText = (TextView) findViewById(R.id.price_tv);
        downLayout = findViewById(R.id.down_ll);
        deleteLayout = findViewById(R.id.delete_ll);
        commitLayout = findViewById(R.id.commit_ll);
        shareLayout = findViewById(R.id.share_ll);
        speedStar = (TextView) findViewById(R.id.speed_star);
        speedSwitch = (SwitchButton) findViewById(R.id.speed_sb);

        // Must stay last: the refresh leads to loadData and then bindData, which use the fields
        // assigned above.
        refreshScrollView.setRefreshing();
    }

    /**
     * Fetches the item with the saved access token and, on success, rebuilds the whole screen from
     * the response.
     */
    private void loadData() {
        String accessToken = AppPreferences.getAccessToken(this);
        // Without a token no request is sent; the toast is the only feedback.
        if (accessToken == null) {
            DialogHelper.showToast(this, "accessToken is null");
            return;
        }
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json");
        headers.put("X-Auth-Token", accessToken);

        try {
            // The callback reports either failure or success, and both paths end the refresh
            // indicator.
            ShopApi.getLibraryItem(getApplicationContext(), headers, "REFRESH", itemId, new ResponseCallback<String>() {

                @Override
                public void onFailure(int responseCode, Request response, Exception exception) {
                    // Ends the spinner first, so a failure in the error handling below still
                    // leaves the view usable.
                    refreshScrollView.onRefreshComplete();
                    // Converts the response code and exception into an ErrorResponse whose message
                    // is logged and then shown under the fixed fallback text.
                    ErrorResponse errorResponse = ShopApi.toErrorResponse(
                            responseCode, exception);
                    Log.e("refresh product", responseCode + "");
                    Log.e("refresh product", errorResponse.getMessage());
                    DialogHelper.showError(ShaPanProductionNoEditActivity.this, responseCode,
                            errorResponse, "获取数据失败!");
                }

                @Override
                public void onSuccess(int responseCode, String responseData) {
                    // Order matters: bindData sets the fields setReadOnlyMode reads, and
                    // hideEditActions must come after setReadOnlyMode, which makes the delete row
                    // visible.
                    item = ShopApi.fromJson(responseData, ShopServiceItem.class);
                    bindData();
                    setReadOnlyMode();
                    hideEditActions();
                    refreshScrollView.onRefreshComplete();
                }
            });
        } catch (UnsupportedEncodingException e) {
            Log.e("refresh product", e.getMessage());
            refreshScrollView.onRefreshComplete();
        }
    }

    /**
     * Rebuilds the image pager and copies every item field into its row, keeping the values
     * setReadOnlyMode needs in fields.
     */
    private void bindData() {
        imageUrls = new ArrayList<String>();
        imageUrls.add(item.getImageUrl());
        imageUrls.addAll(item.getImageUrls());
        fragments = new ArrayList<Fragment>();

        // Each fragment learns its URL and index; only index 0 gets VIDEO_PATH, and only for a
        // non-null, non-empty video URL. onImageClick applies the same check at position 0.
        for (int i = 0; i < imageUrls.size(); i++) {
            ImagePreviewFragment fragment = new ImagePreviewFragment();
            Bundle args = new Bundle();
            args.putString("REAL_URL", imageUrls.get(i));
            args.putInt("CURRENT_INDEX", i);
            if (i == 0 && item.getVideo() != null
                    && item.getVideo().getUrl() != null && !item.getVideo().getUrl().equals("")) {
                args.putString("VIDEO_PATH", item.getVideo().getUrl());
            }
            fragment.setArguments(args);
            // The fragments report taps back through onImageClick on this activity.
            fragment.setCallback(this);
            fragments.add(fragment);
        }
        // A new adapter over the new fragment list replaces the one from any earlier load.
        pagerAdapter = new FragmentListPagerAdapter(getSupportFragmentManager(), fragments);
        imagePager.setAdapter(pagerAdapter);
        imagePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                updatePageDots(position);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        // Draws the dots for the first page, since onPageSelected fires only on a page change.
        // With three images, dots 0 to 2 show and dot 0 is marked.
        updatePageDots(0);
        // Numbers are turned into strings because TextView.setText(int) would read an int as a
        // string resource id.
        viewCountText.setText(item.getPageView() + "");
        collectionCountText.setText(item.getCollectorCount() + "");
        coolCountText.setText(item.getThumbsUperCount() + "");

        productNameEdit.setText(item.getName());

        mainTypeText.setText(item.getBusiness());
        subTypeText.setText(item.getSubBusiness());

        purpose = item.getPurpose();
        orderAttributesText.setText(purpose);
        parameters = item.getParameters();
        refLinkText.setText(item.getRefUrl());
        // A row's text is set only when its key maps to a non-null value; otherwise
        // setReadOnlyMode gives the row a "未设置" hint.
        if (parameters.containsKey("比例") && parameters.get("比例") != null) {
            biliText.setText(parameters.get("比例"));
        }

        if (parameters.containsKey("规模") && parameters.get("规模") != null) {
            guimoText.setText(parameters.get("规模"));
        }

        quantity = item.getQuantity();
        zhangshuText.setText(quantity + "");

        if (parameters.containsKey("主材") && parameters.get("主材") != null) {
            // The value is a comma-separated list, and each piece becomes one tag; with no value
            // the tag area collapses and the empty-row separator shows instead.
            String[] tags = parameters.get("主材").split(",");
            showTags(zhucaiContainer, zhucaiEmptySeparator, zhucaiSeparator, tags);
        } else {
            zhucaiEmptySeparator.setVisibility(View.VISIBLE);
            zhucaiContainer.setVisibility(View.GONE);
            zhucaiSeparator.setVisibility(View.GONE);
        }

        if (parameters.containsKey("灯光") && parameters.get("灯光") != null) {
            dengguanText.setText(parameters.get("灯光"));
        }

        if (parameters.containsKey("效果") && parameters.get("效果") != null) {
            xiaoguoText.setText(parameters.get("效果"));
        }

        workType = item.getWorkType();
        productXingzhiText.setText(workType);

        projectLocation = item.getProjectLocation();
        if (projectLocation != null) {
            // Joins the three parts with single spaces: country "A", province "B" and city "C"
            // show as "A B C".
            projectLocText.setText(projectLocation.getCountry() + " " + projectLocation.getProvince() + " "
                    + projectLocation.getCity());
        }

        workingDayEdit.setText(item.getDays() + "");
        price = item.getPrice();
        upperPrice = item.getUpperPrice();
        updatePriceText();

        shareLayout.setVisibility(View.GONE);
        speedSwitch.setEnabled(true);
        // Checked only when the order type is 1; setReadOnlyMode then disables the switch so it
        // cannot be toggled.
        speedSwitch.setChecked(item.getOrderType() == 1);
    }

    /**
     * Runs after setReadOnlyMode, so it decides the final state of the delete row: hidden.
     */
    private void hideEditActions() {
        editButtonText.setVisibility(View.GONE);
        commitLayout.setVisibility(View.GONE);
        deleteLayout.setVisibility(View.GONE);
        downLayout.setVisibility(View.GONE);
    }

    /**
     * Picks the price text from which bounds are non-zero: both equal gives one amount, both
     * different give a range, one alone gives that one, and neither leaves the text null.
     */
    private void updatePriceText() {
        String priceStr = null;
        if (price != 0 && upperPrice != 0) {
            if (price == upperPrice) {
                // The float cast keeps cents: 1550 becomes 15.5 before formatting, where integer
                // division would give 15.
                priceStr = FormatUtils.formatDecimal((float) upperPrice / 100) + " 元";
            } else {
                // For price 1000 and upperPrice 2500, formatDecimal receives 10.0 and 25.0, which
                // are joined with "至" and "元".
                priceStr = String.format("%s 至 %s 元", FormatUtils.formatDecimal((float) price / 100), FormatUtils.formatDecimal((float) upperPrice / 100));
            }
        } else if (price == 0 && upperPrice != 0) {
            priceStr = FormatUtils.formatDecimal((float) upperPrice / 100) + " 元";
        } else if (price != 0 && upperPrice == 0) {
            priceStr = FormatUtils.formatDecimal((float) price / 100) + " 元";
        }

        // The per-unit suffix is added only to a real amount, so a null text leaves the row empty
        // and its hint can show.
        if (priceStr != null) {
            priceStr = priceStr + "/个";
        }
        priceText.setText(priceStr);
    }

    /**
     * Turns the form into a display: pull-to-refresh works only from the top, inputs and the
     * switch are disabled, required-field stars and picker arrows are hidden, and empty rows get
     * placeholder hints.
     */
    private void setReadOnlyMode() {
        refreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        editButtonText.setText("编辑");
        productNameEdit.setEnabled(false);
        mainTypeArrow.setVisibility(View.GONE);
        subTypeArrow.setVisibility(View.GONE);
        biliArrow.setVisibility(View.GONE);
        guimoArrow.setVisibility(View.GONE);
        zhucaiArrow.setVisibility(View.GONE);
        dengguanArrow.setVisibility(View.GONE);
        xiaoguoArrow.setVisibility(View.GONE);
        projectLocArrow.setVisibility(View.GONE);
        workingDayEdit.setEnabled(false);
        productNameStar.setVisibility(View.GONE);
        mainTypeStar.setVisibility(View.GONE);
        subTypeStar.setVisibility(View.GONE);
        zhucaiStar.setVisibility(View.GONE);
        dengguanStar.setVisibility(View.GONE);
        xiaoguoStar.setVisibility(View.GONE);

        orderAttributesStar.setVisibility(View.GONE);

        // Hints show only while the text is empty, so this is seen only when the item has no
        // reference URL.
        refLinkText.setHint("未设置链接地址");

        speedStar.setVisibility(View.GONE);
        speedSwitch.setEnabled(false);

        if (purpose == null) {
            orderAttributesText.setHint("未设置");
        }

        // Uses the same presence test as bindData, so a row gets a hint exactly when bindData left
        // it unset.
        if (!parameters.containsKey("比例") || parameters.get("比例") == null) {
            biliText.setHint("未设置");
        }

        if (!parameters.containsKey("规模") || parameters.get("规模") == null) {
            guimoText.setHint("未设置");
        }

        if (parameters.containsKey("主材") && parameters.get("主材") != null) {
            // With tags present the values sit in the tag container, so the label's hint is
            // cleared instead.
            zhucaiText.setHint(null);
        } else {
            zhucaiText.setHint("未设置");
        }

        if (!parameters.containsKey("灯光") || parameters.get("灯光") == null) {
            dengguanText.setHint("未设置");
        }

        if (!parameters.containsKey("效果") || parameters.get("效果") == null) {
            xiaoguoText.setHint("未设置");
        }

        if (projectLocation == null) {
            projectLocText.setHint("未设置");
        }

        if (workType == null) {
            productXingzhiText.setHint("未设置");
        }

        // Matches the case where updatePriceText left the text null.
        if (price == 0 && upperPrice == 0) {
            priceText.setHint("未设置价格");
        }

        orderAttributesArrow.setVisibility(View.GONE);
        biliStar.setVisibility(View.GONE);
        guimoStar.setVisibility(View.GONE);
        zhangshuStar.setVisibility(View.GONE);
        projectLocStar.setVisibility(View.GONE);
        workingDayStar.setVisibility(View.GONE);
        productXingzhiStar.setVisibility(View.GONE);
        productXingzhiArrow.setVisibility(View.GONE);
        priceStar.setVisibility(View.GONE);
        downLayout.setVisibility(View.GONE);
        // Visible only briefly, because loadData calls hideEditActions next and that hides it
        // again.
        deleteLayout.setVisibility(View.VISIBLE);
        commitLayout.setVisibility(View.GONE);
    }

    /**
     * Reached only through fragments created by bindData, so item and imageUrls are already set.
     */
    @Override
    public void onImageClick(int position) {
        // Position 0 with a non-empty video URL opens the media player; every other tap opens the
        // image review screen at the tapped index with the whole list.
        if (position == 0 && item.getVideo() != null
                && item.getVideo().getUrl() != null
                && !item.getVideo().getUrl().equals("")) {
            FormatUtils.openMediaPlayer(this, item.getVideo().getUrl());
        } else {
            Intent intent = new Intent(this, DmtDhPicReviewActivity.class);
            intent.putExtra("FILE_LIST", imageUrls);
            intent.putExtra("SELECTED_INDEX", position);
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_sha_pan_production);
        inflater = LayoutInflater.from(this);
        // Index 0 of the screen size is the width; 1080 pixels gives an image height of 810.
        screenWidth = ScreenUtils.getScreenSize(this)[0];
        imageHeight = (int) (screenWidth * 0.75f);

        // Read before initViews, because the refresh started there leads to loadData, which sends
        // this id.
        itemId = getIntent().getStringExtra("itemId");
        initViews();
    }
}
