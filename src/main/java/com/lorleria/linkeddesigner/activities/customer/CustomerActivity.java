/*
 * Shows a read-only profile of one customer, with an address map, for the shop and project ids
 * passed in the launching intent. onCreate reads those ids, binds the views, prepares a fixed map,
 * then calls loadCustomer, which sends the stored access token to ShopApi. On success the JSON
 * becomes a Customer held in the customer field, and showCustomer copies it into the views and
 * moves the map to a red marker. onClick reloads the data, previews the logo, dials the cached
 * phone or opens a mail chooser for the cached email. Each lifecycle callback is passed on to the
 * MapView.
 */
package com.lorleria.linkeddesigner.activities.customer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import okhttp3.Request;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lorleria.linkeddesigner.R;
import com.lorleria.linkeddesigner.activities.login.PreviewIdCardActivity;
import com.lorleria.linkeddesigner.callback.ResponseCallback;
import com.lorleria.linkeddesigner.util2.CoordinateConverter;
import com.lorleria.linkeddesigner.util2.ScreenUtils;
import com.lorleria.linkeddesigner.model.Customer;
import com.lorleria.linkeddesigner.model.ErrorResponse;
import com.lorleria.linkeddesigner.util.AppPreferences;
import com.lorleria.linkeddesigner.util.DialogHelper;
import com.lorleria.linkeddesigner.util.FormatUtils;
import com.lorleria.linkeddesigner.util.ImageLoader;
import com.lorleria.linkeddesigner.util.PhoneUtils;
import com.lorleria.linkeddesigner.util.ShopApi;

import java.util.HashMap;

public class CustomerActivity extends Activity implements View.OnClickListener{

    private MapView mapView;
    private EditText userNameView;
    private EditText companyNameView;
    private TextView addressView;
    private AMap aMap;
    private EditText detailAddressView;
    private View infoDataLayout;
    private TextView phoneView;

    private TextView emailView;

    private EditText descriptionView;

    private SimpleDraweeView logoView;

    private String province;
    private String city;

    private String district;

    private ProgressDialog progressDialog;

    private String waitingText;

    private int avatarSize;

    /**
     * Latest Customer parsed by loadCustomer; null until the first successful response, and
     * showCustomer hides the info layout while it is null.
     */
    private Customer customer;

    private String shopId;
    private String projectId;

    /**
     * Copies of the loaded phone and email, kept so onClick can use them without reading the text
     * views.
     */
    private String phone;
    private String email;
    private void initViews(){
        infoDataLayout = findViewById(R.id.mine_info_data_rl);
        logoView = (SimpleDraweeView) findViewById(R.id.mine_logo_iv);
        userNameView = (EditText) findViewById(R.id.user_name_et);
        companyNameView = (EditText) findViewById(R.id.company_name_et);
        addressView = (TextView) findViewById(R.id.mine_address_tv);
        detailAddressView = (EditText) findViewById(R.id.mine_detail_address_et);
        phoneView = (TextView) findViewById(R.id.mine_connection_et);
        emailView = (TextView) findViewById(R.id.email_et);
        descriptionView = (EditText) findViewById(R.id.description_et);
        findViewById(R.id.refresh_ll).setOnClickListener(this);
        findViewById(R.id.mine_connection_ll).setOnClickListener(this);
        findViewById(R.id.email_ll).setOnClickListener(this);
    }

    private void openPreview(Uri uri){
        Intent intent = new Intent(this,PreviewIdCardActivity.class);
        intent.setData(uri);
        startActivity(intent);
    }

    /**
     * Must run before loadCustomer, because showCustomer calls aMap.clear() and aMap.moveCamera().
     */
    private void initMap(Bundle savedInstanceState){
        mapView = (MapView) findViewById(R.id.map);
        mapView.onCreate(savedInstanceState);
        // The map is set up once. Zoom and scroll gestures and all on-map controls are turned off,
        // so the map only shows the point that showCustomer sets.
        if (aMap == null) {
            aMap = mapView.getMap();
            aMap.getUiSettings().setZoomControlsEnabled(false);
            aMap.getUiSettings().setCompassEnabled(false);
            aMap.getUiSettings().setMyLocationButtonEnabled(false);
            aMap.getUiSettings().setScaleControlsEnabled(false);
            aMap.getUiSettings().setZoomGesturesEnabled(false);
            aMap.getUiSettings().setScrollGesturesEnabled(false);
        }
    }

    private void previewLogo(View view){
        // Returns quietly when the logo's tag is null or its text is empty; any other tag is cast
        // to Uri, so the tag must hold a Uri for the preview to open.
        if (view.getTag() == null || view.getTag().toString().equals("")){
            return;
        }
        Uri uri = (Uri)view.getTag();
        openPreview(uri);
    }

    private void showCustomer(){
        if (this.customer != null) {
            infoDataLayout.setVisibility(View.VISIBLE);
            // The image is requested at avatarSize by avatarSize pixels, the 80dp value that
            // onCreate converts.
            ImageLoader.loadImage(getApplicationContext(),logoView,this.customer.getAvatarUrl(),this.avatarSize,this.avatarSize,1,1,false);
            userNameView.setText(this.customer.getName());
            companyNameView.setText(this.customer.getCompanyName());
            descriptionView.setText(this.customer.getDescription());
            phoneView.setText(this.customer.getTelephone());
            emailView.setText(this.customer.getEmail());

            phone = this.customer.getTelephone();
            email = this.customer.getEmail();

            if (this.customer.getAddress() != null) {
                this.province = this.customer.getAddress().getProvince();
                this.city = this.customer.getAddress().getCity();
                this.district = this.customer.getAddress().getDistrict();

                // The region line is written only when province, city and district are all
                // present; otherwise the address view keeps whatever text it showed before.
                if (this.province != null && this.city != null && this.district != null){
                    addressView.setText(this.province + " " + this.city + " " + this.district);
                }

                detailAddressView.setText(this.customer.getAddress().getAddress());

                // Clears the old marker first, so repeated refreshes show one marker and not a
                // stack of them.
                aMap.clear();

                if (this.customer.getAddress() != null && this.customer.getAddress().getLocation() != null) {
                    LatLonPoint point = new LatLonPoint(this.customer.getAddress().getLocation().getLat(), this.customer.getAddress().getLocation().getLon());
                    // Centres the camera on the point after CoordinateConverter.toLatLng, at zoom
                    // level 15.
                    aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(CoordinateConverter.toLatLng(point), 15));

                    BitmapDescriptor mCurrentMarker = BitmapDescriptorFactory
                            .defaultMarker(BitmapDescriptorFactory.HUE_RED);

                    LatLng latLng = new LatLng(this.customer.getAddress().getLocation().getLat(),this.customer.getAddress().getLocation().getLon());

                    // An anchor of (0.5, 0.5) centres the marker icon on the location.
                    aMap.addMarker(new MarkerOptions()
                            .icon(mCurrentMarker)
                            .anchor(0.5f, 0.5f)
                            .position(latLng));
                }
            } else {
                // A customer without an address empties both address fields and the map, so
                // nothing from an earlier load stays on screen.
                addressView.setText(null);
                detailAddressView.setText(null);
                aMap.clear();
            }

            // Ends with this activity as the logo's click listener, so taps reach onClick's
            // mine_logo_iv case.
            logoView.setOnClickListener(null);
            logoView.setOnClickListener(this);
        }else{
            infoDataLayout.setVisibility(View.GONE);
        }
    }


    private void loadCustomer(){
        String accessToken = AppPreferences.getAccessToken(getApplicationContext());
        // Without a token no request is made and no progress dialog is shown, so no dialog is left
        // to dismiss.
        if (accessToken == null){
            DialogHelper.showToast(this,"accessToken is null");
            return;
        }

        // Indeterminate and cancelable; both callbacks dismiss it when the request finishes.
        progressDialog = ProgressDialog.show(this,null,waitingText,true,true);
        HashMap<String,String> headers = new HashMap<>();
        headers.put("X-Auth-Token",accessToken);
        // The request carries the token as the X-Auth-Token header; shopId and projectId are the
        // intent extras and are null if the caller left them out.
        ShopApi.getPartyAUserInfo(getApplicationContext(), headers, "REFRESH",this.shopId,this.projectId, new ResponseCallback<String>() {
            @Override
            public void onSuccess(int responseCode, String obj) {
                // If parsing gives null, showCustomer hides the info layout instead of filling the
                // fields.
                Customer customer = ShopApi.fromJson(obj, Customer.class);
                CustomerActivity.this.customer = customer;
                showCustomer();
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(int responseCode, Request e, Exception error) {
                CustomerActivity.this.progressDialog.dismiss();

                // Turns the code and exception into an ErrorResponse whose message is logged and
                // then shown by DialogHelper.showError.
                ErrorResponse errorResponse = ShopApi.toErrorResponse(responseCode,error);

                Log.e("refresh",""+responseCode);
                Log.e("refresh",errorResponse.getMessage());

                DialogHelper.showError(CustomerActivity.this, responseCode, errorResponse, "获取数据失败!");
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.refresh_ll:
                loadCustomer();
                break;
            case R.id.mine_logo_iv:
                previewLogo(v);
                break;
            case R.id.mine_connection_ll:
                // phone is still null until a customer has loaded.
                PhoneUtils.callPhone(CustomerActivity.this, phone);
                break;
            case R.id.email_ll:
                // A null email, or one that FormatUtils.isEmail rejects, makes this tap do
                // nothing.
                if (email != null && FormatUtils.isEmail(email))
                {
                    Intent data = new Intent(Intent.ACTION_SEND);
                    data.setType("text/plain");
                    // EXTRA_EMAIL expects an array of addresses, here holding only the customer's
                    // address.
                    data.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
                    data.putExtra(Intent.EXTRA_SUBJECT, "邮件主题");
                    startActivity(Intent.createChooser(data, "选择服务"));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer);
        waitingText = getResources().getString(R.string.data_waiting);
        // 80dp converted to pixels for this screen's density, later used as the avatar's width and
        // height.
        avatarSize = ScreenUtils.dpToPx(getApplicationContext(), 80);

        shopId = getIntent().getStringExtra("SHOP_ID");
        projectId = getIntent().getStringExtra("PROJECT_ID");

        initViews();
        // The map has to exist before loadCustomer, whose success callback draws on it.
        initMap(savedInstanceState);
        loadCustomer();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // MapView needs each host lifecycle event forwarded, here and in the callbacks below.
        mapView.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the map keep its own state in the bundle that initMap later passes to
        // mapView.onCreate.
        mapView.onSaveInstanceState(outState);
    }
}
