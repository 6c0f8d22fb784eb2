/*
 * Shows one library item, fetched by the id in the launching intent, as a read-only form. onCreate
 * sizes the image pager to a 4:3 box and binds the views. The pull-to-refresh listener calls
 * loadData, which requests the item with the stored access token. On success it stores the item in
 * shopItem and runs bindDataToViews, setReadOnlyMode and hideEditControls in that order.
 * bindDataToViews fills the fields that setReadOnlyMode then reads to choose placeholder hints, so
 * that order matters. Image pages report taps back through onImageClick, which either plays the
 * cover video or opens a full image viewer.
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
import com.lorleria.linkeddesigner.util2.ScreenUtils;
import com.lorleria.linkeddesigner.callback.ImageClickListener;
import com.lorleria.linkeddesigner.callback.ResponseCallback;
import com.lorleria.linkeddesigner.library.PullToRefreshScrollView;
import com.lorleria.linkeddesigner.library.PullToRefreshBase;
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
 * Implements ImageClickListener so each ImagePreviewFragment built in bindDataToViews can hand its
 * page index back here.
 */
public class BimProductionNoEditActivity extends FragmentActivity implements ImageClickListener {
    /**
     * Bottom action bars. setReadOnlyMode shows only the delete bar, and hideEditControls then
     * hides it too, so after a successful load none of the three is visible.
     */
    private View downLayout, deleteLayout, commitLayout;
    private TextView editButtonText;

    /**
     * Layout params of the image pager, used only to apply the computed width and height.
     */
    private RelativeLayout.LayoutParams params;
    /**
     * Screen width in pixels from ScreenUtils. It must be set before bindViews, which copies it
     * into the pager's layout params.
     */
    private int screenWidth;
    /**
     * Three quarters of screenWidth, which gives the pager a 4:3 box. For a 1080 px wide screen it
     * is 1080 / 4 * 3 = 810.
     */
    private int pagerHeight;

    /* Pull to refresh control */
    private PullToRefreshScrollView scrollView;

    private TextView mainTypeText;
    private TextView subTypeText;
    private ImageView mainTypeArrow;
    private ImageView subTypeArrow;
    private TextView priceText;
    private TextView viewCountText;
    private TextView collectCountText;
    private TextView likeCountText;

    /* Image pager and its dot indicators */
    private ViewPager imagePager;
    /**
     * There are six fixed dots, so at most six image pages can be marked (see updateDotIndicator).
     */
    private ImageView dotIndicator0;
    private ImageView dotIndicator1;
    private ImageView dotIndicator2;
    private ImageView dotIndicator3;
    private ImageView dotIndicator4;
    private ImageView dotIndicator5;
    private ArrayList<Fragment> fragments;
    private FragmentListPagerAdapter pagerAdapter;

    private EditText productNameEdit;
    private EditText workingDayEdit;
    private TextView serviceContentText;
    private TextView modelProgressText;
    private TextView quantityText;
    private TextView projectLocText;
    private TextView projectMomentText;
    private TextView refLinkText;
    private TextView productTypeText;

    private ImageView projectMomentArrow;
    private ImageView serviceContentArrow;
    private ImageView modelProgressArrow;
    private ImageView refLinkArrow;
    private ImageView productTypeArrow;
    private ImageView projectLocArrow;
    private TextView speedStar;

    /**
     * Required-field asterisks.
     */
    private View productNameStar, mainTypeStar, subTypeStar;
    private View projectMomentStar, serviceContentStar, modelProgressStar;
    private View refLinkStar;
    private View quantityStar, projectLocStar, workingDayStar;
    private View productTypeStar;
    private View priceStar;

    /**
     * Item parameters from the server. Both bindDataToViews and setReadOnlyMode read it, so it
     * must be set before setReadOnlyMode runs.
     */
    private HashMap<String, String> parameters;

    private int quantity;
    /**
     * Prices as received, divided by 100 for display. Zero means not set, and both updatePriceText
     * and setReadOnlyMode rely on that.
     */
    private long price;
    private long upperPrice;
    private String workType;
    /**
     * Holds the cover image first, then the item's other images. Index i matches pager page i and
     * the index passed to onImageClick.
     */
    private ArrayList<String> imageUrls;
    private CityLocationWrapper projectLocation;

    private SwitchButton speedSwitch;
    private View shareLayout;

    /**
     * Id taken from the launching intent's itemId extra and sent with every refresh request.
     */
    private String itemId;
    /**
     * Item parsed from the last successful refresh; it stays null until the first one succeeds.
     */
    private ShopServiceItem shopItem;

    /**
     * Resets all six dots to hidden with the unselected drawable, shows one dot per image, then
     * gives the dot at position the selected drawable. With one image, or more than six, the
     * default case leaves every dot hidden. With three images and position 1, dots 0 to 2 show and
     * dot 1 is highlighted. It reads imageUrls, so it cannot run before bindDataToViews has built
     * that list.
     */
    private void updateDotIndicator(int position) {
        dotIndicator0.setVisibility(View.GONE);
        dotIndicator0.setBackgroundResource(R.drawable.yuan);
        dotIndicator1.setVisibility(View.GONE);
        dotIndicator1.setBackgroundResource(R.drawable.yuan);
        dotIndicator2.setVisibility(View.GONE);
        dotIndicator2.setBackgroundResource(R.drawable.yuan);
        dotIndicator3.setVisibility(View.GONE);
        dotIndicator3.setBackgroundResource(R.drawable.yuan);
        dotIndicator4.setVisibility(View.GONE);
        dotIndicator4.setBackgroundResource(R.drawable.yuan);
        dotIndicator5.setVisibility(View.GONE);
        dotIndicator5.setBackgroundResource(R.drawable.yuan);
        switch (imageUrls.size()) {
            case 6:
                dotIndicator0.setVisibility(View.VISIBLE);
                dotIndicator1.setVisibility(View.VISIBLE);
                dotIndicator2.setVisibility(View.VISIBLE);
                dotIndicator3.setVisibility(View.VISIBLE);
                dotIndicator4.setVisibility(View.VISIBLE);
                dotIndicator5.setVisibility(View.VISIBLE);
                break;
            case 5:
                dotIndicator0.setVisibility(View.VISIBLE);
                dotIndicator1.setVisibility(View.VISIBLE);
                dotIndicator2.setVisibility(View.VISIBLE);
                dotIndicator3.setVisibility(View.VISIBLE);
                dotIndicator4.setVisibility(View.VISIBLE);
                break;
            case 4:
                dotIndicator0.setVisibility(View.VISIBLE);
                dotIndicator1.setVisibility(View.VISIBLE);
                dotIndicator2.setVisibility(View.VISIBLE);
                dotIndicator3.setVisibility(View.VISIBLE);
                break;
            case 3:
                dotIndicator0.setVisibility(View.VISIBLE);
                dotIndicator1.setVisibility(View.VISIBLE);
                dotIndicator2.setVisibility(View.VISIBLE);
                break;
            case 2:
                dotIndicator0.setVisibility(View.VISIBLE);
                dotIndicator1.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }

        // A position above 5 matches no case, so no dot is highlighted.
        switch (position) {
            case 0:
                dotIndicator0.setBackgroundResource(R.drawable.yuan2);
                break;
            case 1:
                dotIndicator1.setBackgroundResource(R.drawable.yuan2);
                break;
            case 2:
                dotIndicator2.setBackgroundResource(R.drawable.yuan2);
                break;
            case 3:
                dotIndicator3.setBackgroundResource(R.drawable.yuan2);
                break;
            case 4:
                dotIndicator4.setBackgroundResource(R.drawable.yuan2);
                break;
            case 5:
                dotIndicator5.setBackgroundResource(R.drawable.yuan2);
                break;
            default:
                break;
        }
    }

    /**
     * Bind views with members.
     */
    private void bindViews() {

        /* Bind the dot indicators */
        dotIndicator0 = (ImageView) findViewById(R.id.iv0);
        dotIndicator1 = (ImageView) findViewById(R.id.iv1);
        dotIndicator2 = (ImageView) findViewById(R.id.iv2);
        dotIndicator3 = (ImageView) findViewById(R.id.iv3);
        dotIndicator4 = (ImageView) findViewById(R.id.iv4);
        dotIndicator5 = (ImageView) findViewById(R.id.iv5);

        /* Bind the pull to refresh scroll view */
        scrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
        /* pull to refresh */
        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Every pull from the top reloads the whole item, rebuilding the pager and every
                // field from the response.
                loadData();
            }
        });

        viewCountText = (TextView) findViewById(R.id.view_tv);
        collectCountText = (TextView) findViewById(R.id.collection_tv);
        likeCountText = (TextView) findViewById(R.id.cool_tv);
        editButtonText = (TextView) findViewById(R.id.edit_tv);

        imagePager = (ViewPager) findViewById(R.id.viewPager);
        // The cast expects the pager's parent in new_bim_production to be a RelativeLayout. The
        // new size takes effect only once the params are set back on the pager.
        params = (RelativeLayout.LayoutParams) imagePager.getLayoutParams();
        params.width = screenWidth;
        params.height = pagerHeight;
        imagePager.setLayoutParams(params);

        /* product name */
        productNameStar = findViewById(R.id.product_name_star);
        productNameEdit = (EditText) findViewById(R.id.product_name_et);

        mainTypeStar = findViewById(R.id.main_type_star);
        mainTypeText = (TextView) findViewById(R.id.main_type_tv);
        mainTypeArrow = (ImageView) findViewById(R.id.main_type_arrow);

        subTypeStar = findViewById(R.id.sub_type_star);
        subTypeText = (TextView) findViewById(R.id.sub_type_tv);
        subTypeArrow = (ImageView) findViewById(R.id.sub_type_arrow);

        projectMomentStar = findViewById(R.id.project_moment_star);
        projectMomentText = (TextView) findViewById(R.id.project_moment_tv);
        projectMomentArrow = (ImageView) findViewById(R.id.project_moment_arrow);

        refLinkStar = findViewById(R.id.ref_link_star);
        refLinkText = (TextView) findViewById(R.id.ref_link_tv);
        refLinkArrow = (ImageView) findViewById(R.id.ref_link_arrow);

        serviceContentStar = findViewById(R.id.service_content_star);
        serviceContentText = (TextView) findViewById(R.id.service_content_tv);
        serviceContentArrow = (ImageView) findViewById(R.id.service_content_arrow);

        quantityStar = findViewById(R.id.zhangshu_star);
        quantityText = (TextView) findViewById(R.id.zhangshu_et);

        modelProgressStar = findViewById(R.id.mo_xing_jin_du_star);
        modelProgressText = (TextView) findViewById(R.id.mo_xing_jin_du_tv);
        modelProgressArrow = (ImageView) findViewById(R.id.mo_xing_jin_du_arrow);

        projectLocStar = findViewById(R.id.project_loc_star);
        projectLocText = (TextView) findViewById(R.id.project_loc_tv);
        projectLocArrow = (ImageView) findViewById(R.id.project_loc_arrow);

        workingDayStar = findViewById(R.id.working_day_star);
        workingDayEdit = (EditText) findViewById(R.id.working_day_et);

        productTypeStar = findViewById(R.id.product_xingzhi_star);
        productTypeText = (TextView) findViewById(R.id.product_xingzhi_tv);
        productTypeArrow = (ImageView) findViewById(R.id.product_xingzhi_arrow);

        priceStar = findViewById(R.id.price_star);
        priceText = (TextView) findViewById(R.id.price_tv);

        downLayout = findViewById(R.id.down_ll);
        deleteLayout = findViewById(R.id.delete_ll);
        commitLayout = findViewById(R.id.commit_ll);

        shareLayout = findViewById(R.id.share_ll);

        speedStar = (TextView) findViewById(R.id.speed_star);
        speedSwitch = (SwitchButton) findViewById(R.id.speed_sb);

        // Placed last, after every view is bound, because a refresh leads to loadData, and its
        // success path writes into the views found above.
        scrollView.setRefreshing();
    }

    /**
     * Fetches the item for itemId and fills the screen from the response. Without a stored access
     * token it only shows a toast and sends nothing. The token goes in the X-Auth-Token header,
     * alongside a JSON content type. Both the failure callback and the encoding exception end the
     * refresh so the user can pull again.
     */
    private void loadData() {
        String accessToken = AppPreferences.getAccessToken(BimProductionNoEditActivity.this);
        if (accessToken == null) {
            DialogHelper.showToast(BimProductionNoEditActivity.this, "accessToken is null");
        } else {
            HashMap<String, String> header = new HashMap<String, String>();
            header.put("Content-Type", "application/json");
            header.put("X-Auth-Token", accessToken);

            try {
                // The refresh loads the item with the "REFRESH" tag, and the
                // success response is parsed as a ShopServiceItem, so the result of this call is
                // what fills the screen.
                ShopApi.getLibraryItem(BimProductionNoEditActivity.this.getApplicationContext(), header,
                        "REFRESH", itemId, new ResponseCallback<String>() {

                            @Override
                            public void onFailure(int statusCode, Request response, Exception e) {
                                // Ends the refresh before the error is logged and shown in a
                                // dialog.
                                scrollView.onRefreshComplete();

                                final ErrorResponse errorResponse = ShopApi.toErrorResponse(statusCode, e);
                                Log.e("refresh product", statusCode + "");
                                Log.e("refresh product", errorResponse.getMessage());
                                DialogHelper.showError(BimProductionNoEditActivity.this, statusCode,
                                        errorResponse, "获取数据失败!");
                            }

                            @Override
                            public void onSuccess(int statusCode, String responseString) {
                                shopItem = ShopApi.fromJson(responseString, ShopServiceItem.class);
                                // bindDataToViews sets parameters, projectLocation, workType and
                                // both prices, which setReadOnlyMode reads, so it must run first.
                                // hideEditControls comes after setReadOnlyMode because it
                                // overrides the delete bar that setReadOnlyMode makes visible.
                                bindDataToViews();
                                setReadOnlyMode();
                                hideEditControls();
                                scrollView.onRefreshComplete();
                            }

                        });
            } catch (UnsupportedEncodingException e) {
                // Raised by getLibraryItem while building the request; the refresh is still ended
                // here.
                Log.e("refresh product", e.getMessage());
                scrollView.onRefreshComplete();
            }
        }

    }

    /**
     * Hides the edit button and all three action bars. It runs last in the success path, so the
     * screen offers no edit or delete action.
     */
    private void hideEditControls() {
        editButtonText.setVisibility(View.GONE);
        commitLayout.setVisibility(View.GONE);
        deleteLayout.setVisibility(View.GONE);
        downLayout.setVisibility(View.GONE);
    }

    /**
     * After we get data from server, we should bind them with views and make them take effect.
     */
    private void bindDataToViews() {
        /* process the ShopServiceItem to generate images URLs */
        imageUrls = new ArrayList<String>();
        /* Cover image is on the first position */
        imageUrls.add(shopItem.getImageUrl());
        // The cover from getImageUrl takes index 0, which is why page 0 is the only one that may
        // carry the video.
        imageUrls.addAll(shopItem.getImageUrls());

        /* initialize Fragment list for ViewPager */
        fragments = new ArrayList<Fragment>();
        // Creates one preview fragment per image. Each gets its URL and its own index, and later
        // hands that index back through onImageClick.
        for (int i = 0; i < imageUrls.size(); i++) {
            ImagePreviewFragment fragment = new ImagePreviewFragment();
            Bundle args = new Bundle();
            args.putString("REAL_URL", imageUrls.get(i));
            args.putInt("CURRENT_INDEX", i);
            if (i == 0) {
                // Only page 0 gets a VIDEO_PATH, and only when the video URL is non-null and
                // non-empty; onImageClick applies the same test.
                if (shopItem.getVideo() != null && shopItem.getVideo().getUrl() != null
                        && !shopItem.getVideo().getUrl().equals(""))
                    args.putString("VIDEO_PATH", shopItem.getVideo().getUrl());
            }
            fragment.setArguments(args);
            fragment.setCallback(this);
            fragments.add(fragment);
        }

        // Each successful refresh builds a new fragment list and adapter, replacing the previous
        // pages.
        pagerAdapter = new FragmentListPagerAdapter(getSupportFragmentManager(), fragments);
        imagePager.setAdapter(pagerAdapter);
        imagePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float paramFloat, int paramInt2) {
            }

            @Override
            public void onPageSelected(int position) {
                updateDotIndicator(position);
            }
        });

        // The pager starts on page 0, so the first dot is marked before any swipe.
        updateDotIndicator(0);
        viewCountText.setText(shopItem.getPageView() + "");
        collectCountText.setText(shopItem.getCollectorCount() + "");
        likeCountText.setText(shopItem.getThumbsUperCount() + "");

        productNameEdit.setText(shopItem.getName());
        mainTypeText.setText(shopItem.getBusiness());
        subTypeText.setText(shopItem.getSubBusiness());

        parameters = shopItem.getParameters();
        // 链接地址
        refLinkText.setText(shopItem.getRefUrl());
        // Each parameter fills its row only when its key is present with a non-null value.
        // Otherwise the row keeps its text, and setReadOnlyMode gives it a placeholder hint.
        if (parameters.containsKey("工程阶段") && parameters.get("工程阶段") != null)
            projectMomentText.setText(parameters.get("工程阶段"));

        if (parameters.containsKey("应用服务内容") && parameters.get("应用服务内容") != null)
            serviceContentText.setText(parameters.get("应用服务内容"));

        if (parameters.containsKey("模型精度") && parameters.get("模型精度") != null)
            modelProgressText.setText(parameters.get("模型精度"));

        quantity = shopItem.getQuantity();
        quantityText.setText(quantity + "");
        workType = shopItem.getWorkType();
        productTypeText.setText(workType);
        projectLocation = shopItem.getProjectLocation();
        if (projectLocation != null) {
            // Shows country, province and city joined by single spaces. A null location leaves the
            // row for setReadOnlyMode's hint.
            projectLocText.setText(projectLocation.getCountry() + " " + projectLocation.getProvince() + " " + projectLocation.getCity());
        }

        workingDayEdit.setText(shopItem.getDays() + "");
        price = shopItem.getPrice();
        upperPrice = shopItem.getUpperPrice();
        updatePriceText();

        // The share bar is shown only for an enabled item.
        if (shopItem.isEnabled() == true) {
            shareLayout.setVisibility(View.VISIBLE);
        }
        else {
            shareLayout.setVisibility(View.GONE);
        }

        // The switch is checked when the order type is 1. setReadOnlyMode, which runs next,
        // disables it again.
        speedSwitch.setEnabled(true);
        speedSwitch.setChecked(shopItem.getOrderType() == 1);
    }

    /**
     * Builds the price label from price and upperPrice, each divided by 100. Equal nonzero values
     * give one amount. Different nonzero values give a range: 12000 and 15000 become the formatted
     * 120 and 150 joined as a range. If only one value is nonzero, that one is shown. If both are
     * zero, the label stays null and the view is cleared.
     */
    private void updatePriceText() {
        String priceString = null;
        if (price != 0 && upperPrice != 0) {
            if (price == upperPrice)
                priceString = FormatUtils.formatDecimal(upperPrice / 100.0f) + " 元";
            else
                priceString = String.format("%s 至 %s 元", FormatUtils.formatDecimal(price / 100.0f),
                        FormatUtils.formatDecimal(upperPrice / 100.0f));
        }
        else if (price == 0 && upperPrice != 0)
            priceString = FormatUtils.formatDecimal(upperPrice / 100.0f) + " 元";
        else if (price != 0 && upperPrice == 0)
            priceString = FormatUtils.formatDecimal(price / 100.0f) + " 元";

        // The per-square-metre suffix is added only to a label that was built, so the both-zero
        // case stays null.
        if (priceString != null)
            priceString += "/㎡";
        priceText.setText(priceString);
    }

    /**
     * Set read only mode
     */
    private void setReadOnlyMode() {
        // Leaves only the pull down from the top active, which is the gesture that triggers a
        // reload.
        scrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        editButtonText.setText("编辑");
        // Disables the text inputs and hides every selector arrow and required-field star, so
        // nothing on the screen looks editable.
        productNameEdit.setEnabled(false);

        mainTypeArrow.setVisibility(View.GONE);

        subTypeArrow.setVisibility(View.GONE);

        projectMomentArrow.setVisibility(View.GONE);

        serviceContentArrow.setVisibility(View.GONE);

        modelProgressArrow.setVisibility(View.GONE);

        projectLocArrow.setVisibility(View.GONE);

        workingDayEdit.setEnabled(false);

        productNameStar.setVisibility(View.GONE);
        mainTypeStar.setVisibility(View.GONE);
        subTypeStar.setVisibility(View.GONE);

        refLinkText.setHint("未设置链接地址");
        speedStar.setVisibility(View.GONE);
        speedSwitch.setEnabled(false);

        // Placeholder hints go only on rows that bindDataToViews left unfilled, using the same key
        // and null checks it used.
        if (!parameters.containsKey("工程阶段") || parameters.get("工程阶段") == null)
            projectMomentText.setHint("未设置");

        if (!parameters.containsKey("应用服务内容") || parameters.get("应用服务内容") == null)
            serviceContentText.setHint("未设置");

        if (!parameters.containsKey("模型精度") || parameters.get("模型精度") == null)
            modelProgressText.setHint("未设置");

        if (projectLocation == null)
            projectLocText.setHint("未设置");

        // workType is copied straight from the item, so a null type gets the hint.
        if (workType == null)
            productTypeText.setHint("未设置");

        // Covers the case where updatePriceText set a null label because both prices are zero.
        if (price == 0 && upperPrice == 0)
            priceText.setHint("未设置价格");

        projectMomentStar.setVisibility(View.GONE);
        serviceContentStar.setVisibility(View.GONE);
        modelProgressStar.setVisibility(View.GONE);
        quantityStar.setVisibility(View.GONE);
        projectLocStar.setVisibility(View.GONE);
        workingDayStar.setVisibility(View.GONE);
        productTypeStar.setVisibility(View.GONE);

        productTypeArrow.setVisibility(View.GONE);

        priceStar.setVisibility(View.GONE);

        downLayout.setVisibility(View.GONE);
        // Makes delete visible, but in the success path hideEditControls hides it again right
        // after.
        deleteLayout.setVisibility(View.VISIBLE);
        commitLayout.setVisibility(View.GONE);
    }

    /**
     * Called by a preview fragment with its page index. Tapping page 0 plays the item's video in a
     * media player when the video has a non-empty URL, and stops there. Any other tap, or page 0
     * without a video, opens the image viewer with the whole list and the tapped index, so the
     * viewer starts on that image.
     */
    @Override
    public void onImageClick(int index) {
        if (index == 0) {
            if (shopItem.getVideo() != null && shopItem.getVideo().getUrl() != null
                    && !shopItem.getVideo().getUrl().equals("")) {
                FormatUtils.openMediaPlayer(BimProductionNoEditActivity.this, shopItem.getVideo().getUrl());
                return;
            }
        }
        Intent intent = new Intent(BimProductionNoEditActivity.this, DmtDhPicReviewActivity.class);
        // Sends the full cover-first list, so SELECTED_INDEX points at the same image the pager
        // showed.
        intent.putExtra("FILE_LIST", imageUrls);
        intent.putExtra("SELECTED_INDEX", index);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_bim_production);

        // Width and height must be computed before bindViews, because it sizes the pager from
        // them.
        screenWidth = ScreenUtils.getScreenSize(BimProductionNoEditActivity.this)[0];
        pagerHeight = (int) ((screenWidth / 4.0f) * 3.0f);
        // Null if the launching intent lacks the extra; loadData sends it unchanged.
        itemId = getIntent().getStringExtra("itemId");
        bindViews();
    }
}
