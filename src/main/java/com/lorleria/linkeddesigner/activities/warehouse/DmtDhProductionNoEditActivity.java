/*
 * Shows one shop service item, loaded from the server by id, as a read-only page with an image
 * pager above a form of fields. onCreate sizes the pager and reads the item id; initViews binds
 * the widgets, hooks the pull-to-refresh listener to refreshData and puts the scroll view into its
 * refreshing state. A successful response is parsed into item, and then three steps run in a fixed
 * order: bindData fills the pager and fields, setReadOnlyMode locks them and adds hints, and
 * hideEditControls hides the action bar. bindData must run first because it sets parameters, price
 * and upperPrice, which setReadOnlyMode reads. Image taps come back through onImageClick, which
 * plays the video or opens the picture review.
 */
package com.lorleria.linkeddesigner.activities.warehouse;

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
import com.lorleria.linkeddesigner.util.ShopApi;
import com.suke.widget.SwitchButton;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

public class DmtDhProductionNoEditActivity extends FragmentActivity
        implements ImageClickListener {
    private PullToRefreshScrollView scrollView;
    private ViewPager viewPager;

    private ImageView pageDot0, pageDot1, pageDot2, pageDot3, pageDot4, pageDot5;

    /**
     * Redraws the six page dots. It first hides every dot and resets it to the plain drawable,
     * then shows one dot per image, then marks the dot at currentIndex with the highlighted
     * drawable. It reads imageUrls, so it can only run after bindData has built that list.
     * Example: with 3 images and currentIndex 1, dots 0 to 2 are visible and dot 1 is highlighted.
     * An index above 5 highlights no dot.
     */
    private void updatePageIndicator(int currentIndex) {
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

        // Only image counts from 2 to 6 show dots. A single image, or more than six, leaves every
        // dot hidden.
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

        switch (currentIndex) {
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

    private TextView mainTypeTv, subTypeTv, productMethodTv, projectLocTv, productXingzhiTv;
    /**
     * The item's parameter map, set by bindData. setReadOnlyMode reads it again to decide whether
     * the production method needs a hint.
     */
    private HashMap<String, String> parameters;
    private ImageView mainTypeArrow, subTypeArrow, productMethodArrow, projectLocArrow, productXingzhiArrow;

    private TextView priceTv;
    /**
     * Stored as whole numbers and shown divided by 100. Zero means the bound is not set.
     */
    private long price;
    private long upperPrice;

    private EditText workingDayEt;

    private TextView orderAttributesTv;
    private ImageView orderAttributesArrow;
    private TextView viewTv, collectionTv, coolTv;
    private View shareLl;

    private View productNameStar, mainTypeStar, subTypeStar, orderAttributesStar, productMethodStar, projectLocStar, priceStar;
    private View productXingzhiStar, workingDayStar, refLinkStar;
    private ArrayList<Fragment> fragments;
    private FragmentListPagerAdapter pagerAdapter;

    private TextView editTv;
    private EditText productNameEt;
    private SwitchButton speedSwitch;
    private TextView speedStar;
    private TextView refLinkTv;
    private ImageView refLinkArrow;
    private View downLl, deleteLl, commitLl;


    private String itemId;
    private ShopServiceItem item;
    /**
     * The cover image comes first, followed by the item's extra images. The index into this list
     * matches the pager position, the fragment's CURRENT_INDEX and the position passed to
     * onImageClick.
     */
    private ArrayList<String> imageUrls;

    /**
     * Computed in onCreate before initViews runs, because initViews copies them onto the pager's
     * layout params.
     */
    private int viewPagerWidth, viewPagerHeight;

    private void initViews() {
        pageDot0 = (ImageView) findViewById(R.id.iv0);
        pageDot1 = (ImageView) findViewById(R.id.iv1);
        pageDot2 = (ImageView) findViewById(R.id.iv2);
        pageDot3 = (ImageView) findViewById(R.id.iv3);
        pageDot4 = (ImageView) findViewById(R.id.iv4);
        pageDot5 = (ImageView) findViewById(R.id.iv5);

        scrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                refreshData();
            }
        });
        viewTv = (TextView) findViewById(R.id.view_tv);
        collectionTv = (TextView) findViewById(R.id.collection_tv);
        coolTv = (TextView) findViewById(R.id.cool_tv);
        editTv = (TextView) findViewById(R.id.edit_tv);

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        // The cast requires the pager's parent in the layout to be a RelativeLayout; any other
        // parent type throws ClassCastException here.
        RelativeLayout.LayoutParams vpParams = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
        vpParams.width = viewPagerWidth;
        vpParams.height = viewPagerHeight;
        viewPager.setLayoutParams(vpParams);

        productNameStar = findViewById(R.id.product_name_star);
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

        downLl = findViewById(R.id.down_ll);
        deleteLl = findViewById(R.id.delete_ll);
        commitLl = findViewById(R.id.commit_ll);
        shareLl = findViewById(R.id.share_ll);
        speedStar = (TextView) findViewById(R.id.speed_star);
        speedSwitch = (SwitchButton) findViewById(R.id.speed_sb);

        // This comes last so that every field the refresh path touches is already bound.
        scrollView.setRefreshing();
    }

    private void refreshData() {
        String accessToken = AppPreferences.getAccessToken(this);
        // Without a token no request is sent; only a toast is shown.
        if (accessToken == null) {
            DialogHelper.showToast(this, "accessToken is null");
            return;
        }
        // The request carries a JSON content type and the session token in the X-Auth-Token
        // header.
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("X-Auth-Token", accessToken);
        try {
            // The request goes through getLibraryItem with the "REFRESH" action, and the item
            // JSON is read from the response.
            ShopApi.getLibraryItem(getApplicationContext(), headers, "REFRESH",
                    itemId, new ResponseCallback<String>() {
                        @Override
                        public void onFailure(int statusCode, Request response, Exception e) {
                            // The refresh indicator is stopped before the error is logged and
                            // shown.
                            scrollView.onRefreshComplete();

                            ErrorResponse errorResponse = ShopApi.toErrorResponse(statusCode, e);
                            Log.e("refresh product", "" + statusCode);
                            Log.e("refresh product", errorResponse.getMessage());
                            DialogHelper.showError(DmtDhProductionNoEditActivity.this, statusCode, errorResponse, "获取数据失败!");
                        }

                        @Override
                        public void onSuccess(int statusCode, String responseString) {
                            // The three calls that follow must keep this order: bindData fills the
                            // values, setReadOnlyMode then locks the form and hints only the
                            // fields left empty, and hideEditControls finally hides the delete bar
                            // that setReadOnlyMode had just shown.
                            item = ShopApi.fromJson(responseString, ShopServiceItem.class);

                            bindData();
                            setReadOnlyMode();
                            hideEditControls();

                            scrollView.onRefreshComplete();
                        }
                    });
        } catch (UnsupportedEncodingException e) {
            // An encoding failure while building the request only ends the refresh; nothing is
            // shown to the user.
            Log.e("refresh product", e.getMessage());
            scrollView.onRefreshComplete();
        }
    }

    /**
     * Rebuilds the image list, the fragments and the adapter from scratch on every refresh, so
     * repeated refreshes replace the old pages rather than adding to them.
     */
    private void bindData() {
        imageUrls = new ArrayList<>();
        imageUrls.add(item.getImageUrl());
        imageUrls.addAll(item.getImageUrls());

        fragments = new ArrayList<>();
        for (int i = 0; i < imageUrls.size(); i++) {
            ImagePreviewFragment fragment = new ImagePreviewFragment();
            Bundle data = new Bundle();
            data.putString("REAL_URL", imageUrls.get(i));
            data.putInt("CURRENT_INDEX", i);
            // The video path is attached only to the first page, and only when the URL is non-null
            // and non-empty. onImageClick uses the same test, so the page that carries the video
            // is the one that plays it.
            if (i == 0 && item.getVideo() != null && item.getVideo().getUrl() != null
                    && !item.getVideo().getUrl().equals("")) {
                data.putString("VIDEO_PATH", item.getVideo().getUrl());
            }
            fragment.setArguments(data);
            // Registers this activity as the tap callback, so each fragment's taps reach
            // onImageClick.
            fragment.setCallback(this);
            fragments.add(fragment);
        }

        pagerAdapter = new FragmentListPagerAdapter(
                getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updatePageIndicator(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Marks the first dot to match the freshly bound adapter, since onPageSelected has not
        // fired yet.
        updatePageIndicator(0);

        // Concatenating with "" turns the numeric counts into text before they reach setText.
        viewTv.setText("" + item.getPageView());
        collectionTv.setText("" + item.getCollectorCount());
        coolTv.setText("" + item.getThumbsUperCount());


        productNameEt.setText(item.getName());
        mainTypeTv.setText(item.getBusiness());
        subTypeTv.setText(item.getSubBusiness());
        orderAttributesTv.setText(item.getPurpose());

        parameters = item.getParameters();
        refLinkTv.setText(item.getRefUrl());
        // The method field is filled only when its key is present with a non-null value; otherwise
        // the text is left unchanged and setReadOnlyMode adds a hint.
        if (parameters.containsKey("制作手法") && parameters.get("制作手法") != null) {
            productMethodTv.setText(parameters.get("制作手法"));
        }

        productXingzhiTv.setText(item.getWorkType());

        CityLocationWrapper cityLocationWrapper = item.getProjectLocation();
        // The location is joined as country, province and city separated by spaces; with no
        // location the text is not touched.
        if (cityLocationWrapper != null) {
            projectLocTv.setText(cityLocationWrapper.getCountry() + " "
                    + cityLocationWrapper.getProvince() + " "
                    + cityLocationWrapper.getCity());
        }


        workingDayEt.setText("" + item.getDays());

        // bindPrice reads these fields, so they must be assigned before it is called.
        price = item.getPrice();
        upperPrice = item.getUpperPrice();
        bindPrice();

        // The share bar is shown only for enabled items.
        if (!item.isEnabled()) {
            shareLl.setVisibility(View.GONE);
        } else {
            shareLl.setVisibility(View.VISIBLE);
        }

        speedSwitch.setEnabled(true);
        // The switch is checked only when the order type is 1. setReadOnlyMode disables it again
        // right after.
        speedSwitch.setChecked(item.getOrderType() == 1);
    }

    /**
     * Builds the price label from price as the lower bound and upperPrice as the upper bound. If
     * both are set and equal, or only one is set, it shows that single value. If both are set and
     * differ, it shows a range. Example: price 150000 and upperPrice 300000 give 1500 and 3000
     * formatted into the range string. If both are zero, text stays null, the label is cleared and
     * setReadOnlyMode supplies a hint.
     */
    private void bindPrice() {
        String text = null;
        if (price != 0 && upperPrice != 0) {
            if (price == upperPrice) {
                text = FormatUtils.formatDecimal(upperPrice / 100f) + " 元";
            } else {
                text = String.format("%s 至 %s 元",
                        FormatUtils.formatDecimal(price / 100f),
                        FormatUtils.formatDecimal(upperPrice / 100f));
            }
        } else if (price == 0 && upperPrice != 0) {
            text = FormatUtils.formatDecimal(upperPrice / 100f) + " 元";
        } else if (price != 0 && upperPrice == 0) {
            text = FormatUtils.formatDecimal(price / 100f) + " 元";
        }

        // The unit suffix depends on the category: "dmt" gets a per-minute suffix, "dh" gets a
        // per-second suffix, and any other category gets none.
        if (text != null) {
            if (item.getCategoryId().equals("dmt")) {
                text += "/分钟";
            } else if (item.getCategoryId().equals("dh")) {
                text += "/秒";
            }
        }
        priceTv.setText(text);
    }

    /**
     * Turns the form into a view-only layout. The scroll view allows pulling from the top only,
     * inputs and the speed switch are disabled, the required-field stars and picker arrows are
     * hidden, and empty fields get a hint.
     */
    private void setReadOnlyMode() {
        scrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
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


        // This is the inverse of the test in bindData, so exactly one of text or hint describes
        // the production method.
        if (!parameters.containsKey("制作手法") || parameters.get("制作手法") == null) {
            productMethodTv.setHint("未设置");
        }
        projectLocTv.setHint("未设置");

        productXingzhiTv.setHint("未设置");

        // Both prices being zero is the same case in which bindPrice leaves the label empty.
        if (price == 0 && upperPrice == 0) {
            priceTv.setHint("未设置价格");
        }

        orderAttributesArrow.setVisibility(View.GONE);
        refLinkStar.setVisibility(View.GONE);
        refLinkArrow.setVisibility(View.GONE);

        productMethodStar.setVisibility(View.GONE);
        projectLocStar.setVisibility(View.GONE);
        workingDayStar.setVisibility(View.GONE);
        productXingzhiStar.setVisibility(View.GONE);
        productXingzhiArrow.setVisibility(View.GONE);
        priceStar.setVisibility(View.GONE);

        downLl.setVisibility(View.GONE);
        deleteLl.setVisibility(View.VISIBLE);
        commitLl.setVisibility(View.GONE);
    }

    /**
     * Runs after setReadOnlyMode and overrides its bottom bar settings, so on this page the edit
     * label and every action bar, delete included, end up hidden.
     */
    private void hideEditControls() {
        editTv.setVisibility(View.GONE);

        commitLl.setVisibility(View.GONE);
        deleteLl.setVisibility(View.GONE);
        downLl.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_dmt_dh_production);

        // pager spans the screen width with a 4:3 aspect ratio
        viewPagerWidth = ScreenUtils.getScreenSize(this)[0];
        // The pager spans the screen width at a 4:3 ratio; for example, a width of 1080 gives a
        // height of 810.
        viewPagerHeight = (int) (viewPagerWidth / 4f * 3f);

        // Must be read before initViews, because initViews starts the refresh that sends this id.
        itemId = getIntent().getStringExtra("itemId");
        initViews();
    }

    @Override
    public void onImageClick(int position) {
        // Position 0 plays the video when the item has a non-empty video URL. Every other tap
        // opens the picture review with the full URL list and the tapped index.
        if (position == 0 && item.getVideo() != null && item.getVideo().getUrl() != null
                && !item.getVideo().getUrl().equals("")) {
            FormatUtils.openMediaPlayer(this, item.getVideo().getUrl());
        } else {
            Intent intent = new Intent(this, DmtDhPicReviewActivity.class);
            intent.putExtra("FILE_LIST", imageUrls);
            intent.putExtra("SELECTED_INDEX", position);
            startActivity(intent);
        }
    }
}
