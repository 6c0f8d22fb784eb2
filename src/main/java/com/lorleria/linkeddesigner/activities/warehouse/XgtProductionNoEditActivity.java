/*
 * Displays one library item as a read-only form. onCreate works out the 4:3 image size, reads the
 * "itemId" extra and calls initViews, which looks up each field with its required-marker star and
 * selector arrow and then starts a pull-to-refresh whose listener calls refreshData. refreshData
 * fetches the item using the stored access token. On success bindData fills the views from the
 * parsed ShopServiceItem, setReadOnlyMode disables inputs, hides stars and arrows and sets
 * placeholder hints, and the success handler then hides the edit label and all action bars.
 * Tapping the product image opens PreviewIdCardActivity with the Uri held in the view's tag.
 */
package com.lorleria.linkeddesigner.activities.warehouse;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import okhttp3.Request;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorleria.linkeddesigner.R;
import com.lorleria.linkeddesigner.activities.login.PreviewIdCardActivity;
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
import java.util.HashMap;

public class XgtProductionNoEditActivity extends Activity implements View.OnClickListener {

    private PullToRefreshScrollView pullRefreshScrollView;
    private SimpleDraweeView productIconView;
    private EditText productNameEt;
    private TextView mainTypeTv;
    private TextView subTypeTv;
    private TextView purposeTv;
    private TextView styleTv;
    private TextView seasonTv;
    private TextView periodTv;
    private TextView angleTv;
    private TextView productMethodTv;
    private TextView projectLocTv;
    private EditText workingDayEt;
    private TextView priceTv;
    /**
     * Item from the last successful response; it is replaced on each refresh and read only by
     * bindData.
     */
    private ShopServiceItem shopItem;
    private View productNameStar;
    private View mainTypeStar;
    private View subTypeStar;
    private View orderAttributesStar;
    private View styleStar;
    private View seasonStar;
    private View periodStar;
    private View angleStar;
    private View productMethodStar;
    private View projectLocStar;
    private View workingDayStar;
    private View productNatureStar;
    private View priceStar;
    private TextView productNatureTv;
    private TextView viewTv;
    private TextView collectionTv;
    private TextView thumbsUpCountView;
    private ImageView mainTypeArrow;
    private ImageView subTypeArrow;
    private ImageView orderAttributesArrow;
    private ImageView styleArrow;
    private ImageView seasonArrow;
    private ImageView periodArrow;
    private ImageView angleArrow;
    private ImageView productMethodArrow;
    private ImageView projectLocArrow;
    private ImageView productNatureArrow;
    /**
     * Set in onCreate before initViews, and used by bindData as the requested image size.
     */
    private int screenWidth;
    private int imageHeight;
    /**
     * purpose, parameters, projectLocation, price, upperPrice and workType are copied from the
     * item in bindData so that updatePriceText and setReadOnlyMode can read them afterwards.
     */
    private String purpose;
    private HashMap<String, String> parameters;
    private CityLocationWrapper projectLocation;
    /**
     * Both prices are in hundredths: updatePriceText divides them by 100 before formatting.
     */
    private long price;
    private long upperPrice;
    private String workType;

    private SwitchButton speedSwitch;
    private TextView speedStar;

    private View commitLl;
    private View deleteLl;
    private View downLl;

    /**
     * Read from the intent in onCreate and sent with each refresh; getStringExtra yields null when
     * the extra is missing.
     */
    private String itemId;

    private TextView editTv;

    /**
     * Every lookup is against the layout set in onCreate, so this must run after setContentView.
     */
    private void initViews() {
        pullRefreshScrollView =
            (PullToRefreshScrollView) this.findViewById(R.id.pull_refresh_scrollview);
        // Both the first load and every later pull-down go through refreshData.
        pullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                refreshData();
            }
        });
        viewTv = (TextView)this.findViewById(R.id.view_tv);
        collectionTv = (TextView)this.findViewById(R.id.collection_tv);
        thumbsUpCountView = (TextView)findViewById(R.id.cool_tv);

        editTv = (TextView) this.findViewById(R.id.edit_tv);
        editTv.setOnClickListener(this);

        productIconView = (SimpleDraweeView)this.findViewById(R.id.productIconView);
        productIconView.setOnClickListener(this);
        productNameStar = this.findViewById(R.id.product_name_star);
        productNameEt = (EditText)this.findViewById(R.id.product_name_et);
        mainTypeStar = this.findViewById(R.id.main_type_star);
        mainTypeTv = (TextView)this.findViewById(R.id.main_type_tv);
        mainTypeArrow = (ImageView)this.findViewById(R.id.main_type_arrow);
        subTypeStar = this.findViewById(R.id.sub_type_star);
        subTypeTv = (TextView)this.findViewById(R.id.sub_type_tv);
        subTypeArrow = (ImageView)this.findViewById(R.id.sub_type_arrow);
        orderAttributesStar = this.findViewById(R.id.order_attributes_star);
        // The purpose text sits under the order_attributes ids, so its star and arrow carry those
        // names.
        purposeTv = (TextView)this.findViewById(R.id.order_attributes_tv);
        orderAttributesArrow = (ImageView)this.findViewById(R.id.order_attributes_arrow);
        styleStar = this.findViewById(R.id.fengge_star);
        styleTv = (TextView)this.findViewById(R.id.fengge_tv);
        styleArrow = (ImageView)this.findViewById(R.id.fengge_arrow);
        seasonStar = this.findViewById(R.id.jijie_star);
        seasonTv = (TextView)this.findViewById(R.id.jijie_tv);
        seasonArrow = (ImageView)this.findViewById(R.id.jijie_arrow);
        periodStar = this.findViewById(R.id.shiduan_star);
        periodTv = (TextView)this.findViewById(R.id.shiduan_tv);
        periodArrow = (ImageView)this.findViewById(R.id.shiduan_arrow);
        angleStar = this.findViewById(R.id.jiaodu_star);
        angleTv = (TextView)this.findViewById(R.id.jiaodu_tv);
        angleArrow = (ImageView)this.findViewById(R.id.jiaodu_arrow);
        productMethodStar = this.findViewById(R.id.product_method_star);
        productMethodTv = (TextView)this.findViewById(R.id.product_method_tv);
        productMethodArrow = (ImageView)this.findViewById(R.id.product_method_arrow);
        projectLocStar = this.findViewById(R.id.project_loc_star);
        projectLocTv = (TextView)this.findViewById(R.id.project_loc_tv);
        projectLocArrow = (ImageView)this.findViewById(R.id.project_loc_arrow);
        workingDayStar = this.findViewById(R.id.working_day_star);
        workingDayEt = (EditText)this.findViewById(R.id.working_day_et);
        productNatureStar = this.findViewById(R.id.product_xingzhi_star);
        productNatureTv = (TextView)this.findViewById(R.id.product_xingzhi_tv);
        productNatureArrow = (ImageView)this.findViewById(R.id.product_xingzhi_arrow);
        priceStar = this.findViewById(R.id.price_star);
        priceTv = (TextView)this.findViewById(R.id.price_tv);

        downLl = findViewById(R.id.down_ll);
        deleteLl = findViewById(R.id.delete_ll);
        commitLl = findViewById(R.id.commit_ll);

        speedStar = (TextView)findViewById(R.id.speed_star);
        speedSwitch = (SwitchButton) findViewById(R.id.speed_sb);

        // Triggers the initial load through the refresh listener
        pullRefreshScrollView.setRefreshing();
    }

    private void startPreview(Uri uri) {
        Intent intent = new Intent(this, PreviewIdCardActivity.class);
        intent.setData(uri);
        startActivity(intent);
    }

    /**
     * Does nothing when the view has no tag; a tag that is not a Uri makes the cast throw.
     */
    private void onIconClick(View v) {
        if (v.getTag() != null) {
            startPreview((Uri)v.getTag());
        }
    }

    private void refreshData() {
        final String accessToken = AppPreferences.getAccessToken(XgtProductionNoEditActivity.this);
        // With no stored token the request is never sent and only a toast is shown.
        if (accessToken == null) {
            DialogHelper.showToast(XgtProductionNoEditActivity.this, "accessToken is null");
            return;
        }

        // Headers are built fresh for each refresh, with the token sent as X-Auth-Token.
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("X-Auth-Token", accessToken);
        try {
            // Sends "REFRESH" with the item id through ShopApi.getLibraryItem. The response
            // body is parsed as the item to display.
            ShopApi.getLibraryItem(getApplicationContext(), headers, "REFRESH", itemId,
                new ResponseCallback<String>() {

                    @Override
                    public void onSuccess(int responseCode, String responseObj) {
                        // bindData has to run before setReadOnlyMode, because setReadOnlyMode
                        // reads the fields bindData copies out of the item, and a null parameters
                        // map would throw in its containsKey calls.
                        shopItem = ShopApi.fromJson(responseObj, ShopServiceItem.class);
                        bindData();
                        setReadOnlyMode();
                        // These run after setReadOnlyMode has made deleteLl visible, so the screen
                        // ends up with the edit label and all three action bars hidden.
                        editTv.setVisibility(View.GONE);
                        commitLl.setVisibility(View.GONE);
                        deleteLl.setVisibility(View.GONE);
                        downLl.setVisibility(View.GONE);
                        // The spinner is stopped on the success, failure and encoding-error paths
                        // alike.
                        pullRefreshScrollView.onRefreshComplete();
                    }

                    @Override
                    public void onFailure(int responseCode, Request response, Exception exception) {
                        pullRefreshScrollView.onRefreshComplete();
                        // Turns the response code and exception into an ErrorResponse, logs both,
                        // and shows an error dialog with "获取数据失败!" as the fallback text.
                        ErrorResponse errorResponse = ShopApi.toErrorResponse(responseCode, exception);
                        Log.e("refresh product", "" + responseCode);
                        Log.e("refresh product", errorResponse.getMessage());
                        DialogHelper.showError(XgtProductionNoEditActivity.this, responseCode,
                            errorResponse, "获取数据失败!");
                    }

                });
        } catch (UnsupportedEncodingException e) {
            // An encoding error only logs and ends the refresh; no dialog is shown.
            Log.e("refresh product", e.getMessage());
            pullRefreshScrollView.onRefreshComplete();
        }
    }

    /**
     * Loads the image at the precomputed width and 4:3 height, then copies each item value into
     * its view, keeping selected values in fields for setReadOnlyMode.
     */
    private void bindData() {
        ImageLoader.loadImage(getApplicationContext(), productIconView, shopItem.getImageUrl(),
            screenWidth, imageHeight, 4, 3, false);
        // Concatenating with an empty string turns each count into text before it is set.
        viewTv.setText("" + shopItem.getPageView());
        collectionTv.setText("" + shopItem.getCollectorCount());
        thumbsUpCountView.setText("" + shopItem.getThumbsUperCount());
        productNameEt.setText(shopItem.getName());
        // Names are looked up from ids: the main type from the category and business ids, the sub
        // type from the business and sub-business ids.
        mainTypeTv.setText(ShopApi.getBusinessTypeName(getApplicationContext(),
            shopItem.getCategoryId(), shopItem.getBusinessId()));
        subTypeTv.setText(ShopApi.getSubBusinessTypeName(getApplicationContext(),
            shopItem.getBusinessId(), shopItem.getSubBusinessId()));
        purpose = shopItem.getPurpose();
        purposeTv.setText(purpose);
        parameters = shopItem.getParameters();
        // Each of the four parameter entries (风格, 季节, 时段, 角度) is written only when present,
        // non-null and non-empty; otherwise the view keeps its text and setReadOnlyMode gives it
        // the 不限 hint.
        if (parameters.containsKey("风格")
            && parameters.get("风格") != null && !parameters.get("风格").equals("")) {
            styleTv.setText(parameters.get("风格"));
        }

        if (parameters.containsKey("季节")
            && parameters.get("季节") != null && !parameters.get("季节").equals("")) {
            seasonTv.setText(parameters.get("季节"));
        }
        if (parameters.containsKey("时段")
            && parameters.get("时段") != null && !parameters.get("时段").equals("")) {
            periodTv.setText(parameters.get("时段"));
        }

        if (parameters.containsKey("角度")
            && parameters.get("角度") != null && !parameters.get("角度").equals("")) {
            angleTv.setText(parameters.get("角度"));
        }

        // The 制作手法 entry is tested only for null, both here and in setReadOnlyMode, so an empty
        // value is set as empty text and gets no 未设置 hint.
        if (parameters.containsKey("制作手法") && parameters.get("制作手法") != null) {
            productMethodTv.setText(parameters.get("制作手法"));
        }
        workType = shopItem.getWorkType();
        productNatureTv.setText(workType);
        projectLocation = shopItem.getProjectLocation();
        if (projectLocation != null) {
            // Joins country, province and city with spaces; a null part appears as "null" through
            // string concatenation.
            projectLocTv.setText(projectLocation.getCountry() + " " + projectLocation.getProvince()
                + " " + projectLocation.getCity());
        }
        workingDayEt.setText("" + shopItem.getDays());
        price = shopItem.getPrice();
        upperPrice = shopItem.getUpperPrice();
        updatePriceText();
        // The switch is on only when orderType is 1.
        speedSwitch.setChecked(shopItem.getOrderType() == 1 ? true : false);
    }

    /**
     * Formats the price in hundredths as yuan. If both are nonzero and equal, one value is shown;
     * if they differ, a range joined by 至 is shown; if only one is nonzero, that one is shown.
     * Example: price 1500 and upperPrice 3000 give formatDecimal(15.0) 至 formatDecimal(30.0) 元,
     * then /张.
     */
    private void updatePriceText() {
        String priceString = null;
        if (price != 0 && upperPrice != 0) {
            if (price == upperPrice) {
                priceString = FormatUtils.formatDecimal(
                    upperPrice / 100.0f) + " " +
                    "元";
            } else {
                priceString = String.format("%s 至 %s 元",
                    FormatUtils.formatDecimal(price / 100f),
                    FormatUtils.formatDecimal(upperPrice / 100f));
            }
        } else if (price == 0 && upperPrice != 0) {
            priceString = FormatUtils.formatDecimal(
                upperPrice / 100.0f) + " " +
                "元";
        } else if (price != 0 && upperPrice == 0) {
            priceString = FormatUtils.formatDecimal(
                price / 100.0f) + " " +
                "元";
        }
        // When both prices are zero the string stays null and priceTv gets no text, which lets the
        // 未设置价格 hint from setReadOnlyMode show.
        if (priceString != null) {
            priceString += "/张";
        }
        priceTv.setText(priceString);
    }

    private void setReadOnlyMode() {
        // Pull-down from the top stays enabled, so the item can still be reloaded in read-only
        // mode.
        pullRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        editTv.setText("编辑");

        // Input fields are disabled rather than hidden, so their values stay visible but cannot be
        // edited.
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
        speedStar.setVisibility(View.GONE);
        speedSwitch.setEnabled(false);

        // Each hint below is set only when the matching value is missing, using the same tests
        // bindData applies, so each field shows either text or a hint.
        if (purpose == null) {
            purposeTv.setHint("未设置");
        }
        if (!parameters.containsKey("风格") || parameters.get("风格") == null || parameters.get("风格").equals("")) {
            styleTv.setHint("不限");
        }

        if (!parameters.containsKey("季节") || parameters.get("季节") == null || parameters.get("季节").equals("")) {
            seasonTv.setHint("不限");
        }
        if (!parameters.containsKey("时段") || parameters.get("时段") == null || parameters.get("时段").equals("")) {
            periodTv.setHint("不限");
        }

        if (!parameters.containsKey("角度") || parameters.get("角度") == null || parameters.get("角度").equals("")) {
            angleTv.setHint("不限");
        }

        if (!parameters.containsKey("制作手法") || parameters.get("制作手法") == null) {
            productMethodTv.setHint("未设置");
        }
        if (projectLocation == null) {
            projectLocTv.setHint("未设置");
        }
        if (workType == null) {
            productNatureTv.setHint("未设置");
        }
        // This is the same both-zero case in which updatePriceText leaves the text null.
        if (price == 0 && upperPrice == 0) {
            priceTv.setHint("未设置价格");
        }
        orderAttributesArrow.setVisibility(View.GONE);
        styleStar.setVisibility(View.GONE);
        styleArrow.setVisibility(View.GONE);
        seasonStar.setVisibility(View.GONE);
        seasonArrow.setVisibility(View.GONE);
        periodStar.setVisibility(View.GONE);
        periodArrow.setVisibility(View.GONE);
        angleStar.setVisibility(View.GONE);
        angleArrow.setVisibility(View.GONE);
        productMethodStar.setVisibility(View.GONE);
        projectLocStar.setVisibility(View.GONE);
        workingDayStar.setVisibility(View.GONE);
        productNatureStar.setVisibility(View.GONE);
        productNatureArrow.setVisibility(View.GONE);
        priceStar.setVisibility(View.GONE);

        downLl.setVisibility(View.GONE);
        // The refresh success handler hides deleteLl again right after this method returns.
        deleteLl.setVisibility(View.VISIBLE);
        commitLl.setVisibility(View.GONE);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xgt_production);
        // The first element of the returned array is used as the width; for example, 1080 gives an
        // imageHeight of 810.
        screenWidth = ScreenUtils.getScreenSize(this)[0];
        // Image keeps a 4:3 aspect ratio across the screen width
        imageHeight = (int)(screenWidth / 4f * 3);

        // Has to be read before initViews, because initViews starts a refresh that sends this id.
        itemId = getIntent().getStringExtra("itemId");
        initViews();
    }

    @Override
    public void onClick(View v) {
        // Only the product image id is handled; taps on editTv, which is also registered here,
        // match no case.
        switch (v.getId()) {
            case R.id.productIconView:
                onIconClick(v);
                break;
        }
    }
}
