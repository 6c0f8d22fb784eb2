/*
 * Shows one shop library item fetched from the server, with view and edit modes, and lets the user
 * edit, save, publish, unpublish, delete or share it. On open, the intent extras give the shop and
 * item ids. A pull-to-refresh calls fetchProduct, which parses the item into serviceItem.
 * bindItemToViews then copies its values into working fields (business ids, parameters, purpose,
 * work type, prices in hundredths) and the widgets, and the screen enters view mode. In edit mode,
 * dialogs and chooser activities (request codes 1, 2, 1000, 1006) update only those working
 * fields. saveProduct validates them, builds a fresh ShopServiceItem, optionally compresses and
 * uploads a new photo, and submits the item; success returns RESULT_OK with the caller's
 * SELECTED_INDEX.
 */
package com.lorleria.linkeddesigner.activities.warehouse;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import okhttp3.Request;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorleria.linkeddesigner.R;
import com.lorleria.linkeddesigner.callback.FileCallback;
import com.lorleria.linkeddesigner.callback.PriceRangeListener;
import com.lorleria.linkeddesigner.callback.ResponseCallback;
import com.lorleria.linkeddesigner.activities.addresses.NormalAddressActivity;
import com.lorleria.linkeddesigner.activities.login.PreviewIdCardActivity;
import com.lorleria.linkeddesigner.activities.projects.SingleChooseActivity;
import com.lorleria.linkeddesigner.activities.projects.SingleChooseBusinessParametersActivity;
import com.lorleria.linkeddesigner.util2.ScreenUtils;
import com.lorleria.linkeddesigner.util.DialogHelper;
import com.lorleria.linkeddesigner.util.FormatUtils;
import com.lorleria.linkeddesigner.util.ImageCompressor;
import com.lorleria.linkeddesigner.util.ImageLoader;
import com.lorleria.linkeddesigner.util.AppPreferences;
import com.lorleria.linkeddesigner.util.PermissionUtils;
import com.lorleria.linkeddesigner.util.ShopApi;
import com.lorleria.linkeddesigner.library.PullToRefreshScrollView;
import com.lorleria.linkeddesigner.library.PullToRefreshBase;
import com.lorleria.linkeddesigner.model.BusinessTypeModel;
import com.lorleria.linkeddesigner.model.CityLocationWrapper;
import com.lorleria.linkeddesigner.model.ErrorResponse;
import com.lorleria.linkeddesigner.model.FileInfo;
import com.lorleria.linkeddesigner.model.ShopServiceItem;
import com.lorleria.linkeddesigner.model.SubBusinessTypeModel;
import com.suke.widget.SwitchButton;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * A single onClick handles every view that initViews registers, dispatching on the view id; most
 * rows act only while the editable flag is true.
 */
public class XgtProductionActivity extends Activity implements View.OnClickListener {

    /**
     * Its refresh listener calls fetchProduct. Edit mode sets it to DISABLED, so while editing a
     * pull cannot refetch and rebind over the user's unsaved input; view mode restores
     * PULL_FROM_START.
     */
    private PullToRefreshScrollView pullRefreshScrollView;

    /**
     * These three counters are filled from the item's page views, collector count and thumbs-up
     * count, and are never edited here.
     */
    private TextView viewCountTv;
    private TextView collectionTv;
    private TextView coolTv;

    /**
     * Tapping it opens showPhotoOptions; the preview option appears only when this view's tag
     * holds a Uri.
     */
    private SimpleDraweeView productIconView;

    /**
     * Its text, "编辑" in view mode and "取消" in edit mode, is also what onClick reads to decide
     * which mode the screen is in.
     */
    private TextView editButton;

    /**
     * Each *Star view is a required-field marker: edit mode makes it VISIBLE or INVISIBLE per
     * field, and view mode hides all of them with GONE.
     */
    private View productNameStar;
    private EditText productNameEt;

    private View mainTypeStar;
    private TextView mainTypeTv;
    private ImageView mainTypeArrow;

    private View subTypeStar;
    private TextView subTypeTv;
    private ImageView subTypeArrow;

    private View orderAttributesStar;
    private TextView orderAttributesTv;
    private ImageView orderAttributesArrow;

    private View fenggeStar;
    private TextView fengeTv;
    private ImageView fengeArrow;
    private View jijieStar;
    private TextView jijieTv;
    private ImageView jijieArrow;
    private View shiduanStar;
    private TextView shiduanTv;
    private ImageView shiduanArrow;
    private View jiaoduStar;
    private TextView jiaoduTv;
    private ImageView jiaoduArrow;

    private View productMethodStar;
    private TextView productMethodTv;
    private ImageView productMethodArrow;

    private View projectLocStar;
    private TextView projectLocTv;
    private ImageView projectLocArrow;

    private View workingDayStar;
    private EditText workingDayEt;

    private View xingzhiStar;
    private TextView productXingzhiTv;
    private ImageView productXingzhiArrow;

    private View priceStar;
    private TextView priceTv;

    private View downLl;
    private View deleteLl;
    private View commitLl;

    /**
     * Shared by save, delete and unpublish; each opens it before its request, and every callback
     * path dismisses it.
     */
    private ProgressDialog progressDialog;
    private SwitchButton orderTypeSwitch;
    private TextView speedStar;

    /**
     * Localized labels read once in initStrings; they must be loaded before any dialog or toast
     * below uses them.
     */
    private String reviewPhotoLabel;
    private String deleteTitle;
    private String deleteMessage;
    private String productIconLabel;
    private String cancelLabel;
    private String takePhotoLabel;
    private String openGalleryLabel;
    private String noticeTitle;
    private String needSaveMessage;
    private String exitGoodsMessage;
    private String setNameHint;
    private String mainTypesHint;
    private String subTypesHint;
    private String priceHint;
    private String workingDaysHint;
    private String productParamsHint;
    private String dataWaitingText;
    private String noSdcardMessage;
    private String confirmButtonText;
    private String sendFailedMessage;
    private String knowButtonText;

    /**
     * Display size for the product image: screen width, with height at three quarters of it, set
     * in onCreate.
     */
    private int imageWidth;
    private int imageHeight;
    private View shareLl;

    /**
     * Identify the shop and the item for every server call; both come from intent extras and are
     * not changed afterwards.
     */
    private String shopId;
    private String itemId;
    /**
     * Last item returned by the server, or null before the first successful fetch. It is the
     * baseline for hasChanges, and saveProduct takes the item id and the original day count from
     * it.
     */
    private ShopServiceItem serviceItem;
    private String shopCategory;
    /**
     * The original* fields hold the server's values while businessId and subBusinessId hold the
     * current picks; hasChanges compares each pair.
     */
    private String originalBusinessId;
    private String businessId;
    private String originalSubBusinessId;
    private String subBusinessId;
    /**
     * Destination file handed to the camera intent; onActivityResult reads it back when request
     * code 1 returns RESULT_OK.
     */
    private File cameraFile;
    /**
     * New image waiting to be uploaded; non-null makes saveProduct compress and upload it before
     * submitting, and bindItemToViews resets it to null.
     */
    private File photoFile;
    /**
     * Working copy of the item's parameter map, keyed by the literal labels 风格, 季节, 时段, 角度 and
     * 制作手法; chooser results are written into it.
     */
    private HashMap<String, String> parameters;
    private String purpose;
    /**
     * Prices in hundredths of a yuan, so 12.50 is stored as 1250; 0 in either bound means that
     * bound is not set.
     */
    private long priceLow;
    private long priceUpper;
    private String workType;
    /**
     * Passed in by the caller and echoed back in the result intent after a save or delete.
     */
    private int selectedIndex;
    /**
     * When the FROM extra is present, fetchProduct hides the edit button and all three action
     * bars, leaving the screen read-only.
     */
    private String fromSource;
    /**
     * Set after a successful unpublish, so a plain back press still reports RESULT_OK to the
     * caller.
     */
    private boolean unpublished;
    /**
     * True only between enterEditMode and enterViewMode; pickers, the price dialog and the photo
     * options check it.
     */
    private boolean editable;
    /**
     * Index chosen in the main-type dialog, or -1 for none; the dialog resets it before showing.
     */
    private int mainTypeIndex = -1;
    private int subTypeIndex = -1;
    /**
     * Server location of the item. The province, city and district fields below stay null until
     * the address picker returns, and bindItemToViews clears them again.
     */
    private CityLocationWrapper projectLocation;
    private String province;
    private String city;
    private String district;


    /**
     * Loads all labels from resources; onCreate calls it before initViews so dialogs and hints
     * built later can use them.
     */
    private void initStrings() {
        reviewPhotoLabel = getResources().getString(R.string.review_photo);
        deleteTitle = getResources().getString(R.string.delete_notice);
        deleteMessage = getResources().getString(R.string.delete_data_confirm);
        productIconLabel = getResources().getString(R.string.product_icon);
        cancelLabel = getResources().getString(R.string.cancel);
        noticeTitle = getResources().getString(R.string.notice);
        needSaveMessage = getResources().getString(R.string.goods_info_need_save);
        exitGoodsMessage = getResources().getString(R.string.exit_goods);
        setNameHint = getResources().getString(R.string.set_product_name);
        mainTypesHint = getResources().getString(R.string.choose_main_types);
        subTypesHint = getResources().getString(R.string.choose_sub_types);
        priceHint = getResources().getString(R.string.set_product_price);
        workingDaysHint = getResources().getString(R.string.set_product_days);
        productParamsHint = getResources().getString(R.string.set_product_paras);
        takePhotoLabel = getResources().getString(R.string.take_photo);
        openGalleryLabel = getResources().getString(R.string.open_gallery);
        dataWaitingText = getResources().getString(R.string.data_waiting);
        noSdcardMessage = getResources().getString(R.string.no_sdcard);
        sendFailedMessage = getResources().getString(R.string.send_failed);
        knowButtonText = getResources().getString(R.string.i_know);
        confirmButtonText = getResources().getString(R.string.confirm);
    }

    /**
     * Checks the camera permission, then the storage permission, showing a message and returning
     * at the first one missing. It then needs mounted external storage to create the output file
     * before launching the capture intent; the result comes back through onActivityResult under
     * the given request code.
     */
    private void startCamera(int requestCode) {
        if (!PermissionUtils.hasCameraPermission(getApplicationContext())) {
            DialogHelper.createMessageDialog(this, "请开启应用拍照权限!", knowButtonText, null).show();
            return;
        }

        if (!PermissionUtils.hasStoragePermissions(getApplicationContext())) {
            DialogHelper.createMessageDialog(this, "请开启应用存储权限!", knowButtonText, null).show();

            return;
        }

        if (PermissionUtils.isExternalStorageMounted()) {
            try {
                // The file must exist before the intent is sent, because onActivityResult only
                // gets RESULT_OK back for code 1 and reads the image from cameraFile.
                cameraFile = PermissionUtils.createImageFile();
                Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
                startActivityForResult(intent, requestCode);
            }
            catch (IOException e) {
                e.printStackTrace();
                // Failure to create the file shows a message and launches nothing, so cameraFile
                // may keep an older value.
                DialogHelper.createMessageDialog(this, "生成存储文件失败!", knowButtonText, null).show();
            }

        } else {
            DialogHelper.createMessageDialog(this, noSdcardMessage, knowButtonText, null).show();
        }

    }

    /**
     * Camera (1) and gallery (2) results are treated the same: the file becomes the pending photo
     * and is shown at once; any other code does nothing.
     */
    private void handleImageResult(int requestCode, File file) {
        switch (requestCode) {

            case 1:
            case 2:
                photoFile = file;
                ImageLoader.showImage(productIconView, Uri.fromFile(file), imageWidth, imageHeight);
                break;
        }
    }

    /**
     * Opens the full-screen image viewer on the given Uri.
     */
    private void previewImage(Uri uri) {
        Intent intent = new Intent(this, PreviewIdCardActivity.class);
        intent.setData(uri);
        startActivity(intent);
    }

    /**
     * In edit mode, builds a list whose positions map to actions: 0 takes a photo, 1 opens the
     * gallery and 2, present only when the view's tag is set, previews. Only target p == 0 is
     * acted on. Outside edit mode, no menu is shown and a tagged view is previewed directly.
     */
    private void showPhotoOptions(final View view, String title, final int p) {
        if (editable) {
            ArrayAdapter<String> optionsAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
            optionsAdapter.add(takePhotoLabel);
            optionsAdapter.add(openGalleryLabel);
            if (view.getTag() != null) {
                optionsAdapter.add(reviewPhotoLabel);
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(title).setIcon(R.drawable.logo);
            builder.setAdapter(optionsAdapter, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The camera and gallery request codes used here, 1 and 2, are the ones
                    // onActivityResult and handleImageResult expect.
                    if (p == 0) {

                        if (which == 0) {
                            // start camera
                            startCamera(1);
                        } else if (which == 1) {
                            // open gallery
                            pickImageFromGallery(2);
                        } else if (which == 2) {
                            // preview
                            previewImage((Uri) view.getTag());
                        }
                    }
                }

            });
            builder.show();
        } else if (view.getTag() != null) {
            // preview
            previewImage((Uri) view.getTag());
        }
    }

    /**
     * Lets the user pick an image from external media; onActivityResult turns the returned content
     * Uri into a file path.
     */
    private void pickImageFromGallery(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Sends the edited item with the auth token as a PRODUCT_TASK update for this shop. The caller
     * must already have shown progressDialog, since every path here dismisses it. On success the
     * activity closes with RESULT_OK and SELECTED_INDEX; on failure it stays open and shows the
     * error.
     */
    private void submitProduct(final String token, String id, ShopServiceItem item) {

        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("X-Auth-Token", token);

        try {
            ShopApi.updateLibraryItem(getApplicationContext(), headers, "PRODUCT_TASK", shopId, id, item, new ResponseCallback<String>() {
                @Override
                public void onFailure(int statusCode, Request response, Exception excp) {
                    progressDialog.dismiss();
                    ErrorResponse errorResponse = ShopApi.toErrorResponse(statusCode, excp);
                    Log.e("put product", "" + statusCode);
                    Log.e("put product", errorResponse.getMessage());
                    DialogHelper.showError(XgtProductionActivity.this, statusCode, errorResponse, "保存失败!");
                }

                @Override
                public void onSuccess(int statusCode, String content) {
                    progressDialog.dismiss();

                    Intent intent = new Intent();
                    intent.putExtra("SELECTED_INDEX", selectedIndex);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
        } catch (UnsupportedEncodingException e) {
            Log.e("put product", e.getMessage());
            progressDialog.dismiss();
        }
    }

    /**
     * Opens the generic chooser with request code 1000. The TITLE sent here comes back in the
     * result, and onActivityResult uses it to decide which field to update, so titles must match
     * its branches exactly.
     */
    private void startSingleChoice(String title, String data, boolean hasOther) {
        Intent intent = new Intent(this, SingleChooseActivity.class);
        intent.putExtra("TITLE", title);
        intent.putExtra("CATEGORY_ID", shopCategory);
        intent.putExtra("DATA", data);
        intent.putExtra("HAS_OTHER", hasOther);
        startActivityForResult(intent, 1000);
    }

    /**
     * Validates fields in a fixed order and stops at the first failure with a toast, before any
     * progress dialog opens. It then builds a new ShopServiceItem from the working fields only.
     * The enabled argument chooses the published state: false from the save button and the
     * edit-cancel dialog, true from the two publish buttons.
     */
    private void saveProduct(final boolean enabled) {

        final String token = AppPreferences.getAccessToken(this);
        if (token == null) {
            DialogHelper.showToast(this, "accessToken is null");
            return;
        }

        if (productNameEt.getText().toString().trim().equals("")) {
            DialogHelper.showToast(this, setNameHint);
            return;
        }

        // The limit counts Java chars of the trimmed name: 20 passes, 21 is rejected.
        if (productNameEt.getText().toString().trim().length() > 20) {
            DialogHelper.showToast(this, "作品名称不大于20个字符!");
            return;
        }

        // showMainTypePicker clears subBusinessId when a new main type is confirmed, so this check
        // forces a sub type to be chosen again.
        if (subBusinessId == null) {
            DialogHelper.showToast(this, subTypesHint);
            return;
        }

        // At least one parameter entry is required; the map is a copy of the server's map and only
        // grows as chooser results arrive.
        if (parameters == null || parameters.size() == 0) {
            DialogHelper.showToast(this, productParamsHint);
            return;
        }

        // Only emptiness is checked here; the text is parsed as an integer further down.
        if (workingDayEt.getText().toString().trim().equals("")) {
            DialogHelper.showToast(this, workingDaysHint);
            return;
        }

        //保存商品属性，等待图片上传

        final ShopServiceItem newItem = new ShopServiceItem();
        newItem.setName(productNameEt.getText().toString().trim());
        newItem.setBusinessId(businessId);
        newItem.setSubBusinessId(subBusinessId);
        newItem.setPurpose(purpose);
        newItem.setParameters(parameters);
        newItem.setWorkType(workType);
        newItem.setOrderType(orderTypeSwitch.isChecked() ? 1 : 0);

        // province is non-null only after the address picker returned, so an untouched location is
        // not sent; district is never included.
        if (province != null) {
            CityLocationWrapper projectLocation = new CityLocationWrapper();
            projectLocation.setCountry("中国");
            projectLocation.setProvince(province);
            projectLocation.setCity(city);
            newItem.setProjectLocation(projectLocation);
        }

        // Days are sent only when the text differs from the server value: with 7 on the server,
        // text "7" leaves days unset and "10" sends 10.
        if (!workingDayEt.getText().toString().trim().equals("" + serviceItem.getDays())) {
            newItem.setDays(Integer.parseInt(workingDayEt.getText().toString().trim()));
        }

        // Both bounds are sent in hundredths, exactly as stored, including 0 for an unset bound.
        newItem.setPrice(priceLow);
        newItem.setUpperPrice(priceUpper);
        newItem.setEnabled(enabled);

        // Shown before the asynchronous work so that submitProduct or an upload failure can
        // dismiss it.
        progressDialog = ProgressDialog.show(this, null, dataWaitingText, true, true);

        // With a new photo, the chain is compress, then upload, then set the returned URL on the
        // item, then submit; each failure dismisses the dialog and leaves the screen as is.
        if (photoFile != null) {

            ImageCompressor.compressImage(getApplicationContext(), photoFile, new FileCallback() {
                @Override
                public void onSuccess(File file) {

                    // The upload sends only the auth token header, without the JSON content type
                    // used by the other calls.
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("X-Auth-Token", token);

                    ShopApi.uploadFile(getApplicationContext(), "serviceItemImage", headers, "FILE_TASK", file, new ResponseCallback<String>() {
                        @Override
                        public void onFailure(int statusCode, Request response, Exception excp) {

                            progressDialog.dismiss();
                            ErrorResponse error = ShopApi.toErrorResponse(statusCode, excp);
                            DialogHelper.showError(XgtProductionActivity.this, statusCode, error, sendFailedMessage);
                        }

                        @Override
                        public void onSuccess(int statusCode, String content) {
                            // The upload response is parsed as FileInfo, and its URL becomes the
                            // item's image URL.
                            FileInfo fileInfo = ShopApi.fromJson(content, FileInfo.class);
                            newItem.setImageUrl(fileInfo.getUrl());
                            submitProduct(token, serviceItem.getId(), newItem);
                        }
                    });
                }

                @Override
                public void onFailure(String message) {
                    progressDialog.dismiss();
                    DialogHelper.showToast(XgtProductionActivity.this, sendFailedMessage);
                }
            });
        } else {
            // Without a new photo, the item is submitted at once and no image URL is set on it.
            submitProduct(token, serviceItem.getId(), newItem);
        }
    }

    /**
     * Looks up every widget and registers listeners. All fields must be assigned before the fetch
     * callbacks run, because they write into these views. The method ends by putting the scroll
     * view into its refreshing state.
     */
    private void initViews() {
        pullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
        pullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Every pull reloads the item from the server and rebinds all fields, which
                // discards local edits.
                fetchProduct();
            }
        });

        viewCountTv = (TextView) findViewById(R.id.view_tv);
        collectionTv = (TextView) findViewById(R.id.collection_tv);
        coolTv = (TextView) findViewById(R.id.cool_tv);

        editButton = (TextView) findViewById(R.id.edit_tv);
        editButton.setOnClickListener(this);

        productIconView = (SimpleDraweeView) findViewById(R.id.productIconView);
        productIconView.setOnClickListener(this);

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

        fenggeStar = findViewById(R.id.fengge_star);
        fengeTv = (TextView) findViewById(R.id.fengge_tv);
        fengeArrow = (ImageView) findViewById(R.id.fengge_arrow);

        jijieStar = findViewById(R.id.jijie_star);
        jijieTv = (TextView) findViewById(R.id.jijie_tv);
        jijieArrow = (ImageView) findViewById(R.id.jijie_arrow);

        shiduanStar = findViewById(R.id.shiduan_star);
        shiduanTv = (TextView) findViewById(R.id.shiduan_tv);
        shiduanArrow = (ImageView) findViewById(R.id.shiduan_arrow);

        jiaoduStar = findViewById(R.id.jiaodu_star);
        jiaoduTv = (TextView) findViewById(R.id.jiaodu_tv);
        jiaoduArrow = (ImageView) findViewById(R.id.jiaodu_arrow);

        productMethodStar = findViewById(R.id.product_method_star);
        productMethodTv = (TextView) findViewById(R.id.product_method_tv);
        productMethodArrow = (ImageView) findViewById(R.id.product_method_arrow);

        projectLocStar = findViewById(R.id.project_loc_star);
        projectLocTv = (TextView) findViewById(R.id.project_loc_tv);
        projectLocArrow = (ImageView) findViewById(R.id.project_loc_arrow);

        workingDayStar = findViewById(R.id.working_day_star);
        workingDayEt = (EditText) findViewById(R.id.working_day_et);

        xingzhiStar = findViewById(R.id.product_xingzhi_star);
        productXingzhiTv = (TextView) findViewById(R.id.product_xingzhi_tv);
        productXingzhiArrow = (ImageView) findViewById(R.id.product_xingzhi_arrow);

        priceStar = findViewById(R.id.price_star);
        priceTv = (TextView) findViewById(R.id.price_tv);


        // Each clickable row routes to onClick; the row handlers check editable themselves.
        findViewById(R.id.order_attributes_ll).setOnClickListener(this);
        findViewById(R.id.fengge_ll).setOnClickListener(this);
        findViewById(R.id.jijie_ll).setOnClickListener(this);
        findViewById(R.id.shiduan_ll).setOnClickListener(this);
        findViewById(R.id.jiaodu_ll).setOnClickListener(this);
        findViewById(R.id.product_method_ll).setOnClickListener(this);
        findViewById(R.id.product_xingzhi_ll).setOnClickListener(this);
        findViewById(R.id.price_ll).setOnClickListener(this);

        downLl = findViewById(R.id.down_ll);
        findViewById(R.id.xiajia_btn).setOnClickListener(this);

        deleteLl = findViewById(R.id.delete_ll);
        findViewById(R.id.delete_btn).setOnClickListener(this);

        commitLl = findViewById(R.id.commit_ll);
        findViewById(R.id.save_btn).setOnClickListener(this);
        // Two publish buttons share one case in onClick and both save with enabled set to true.
        findViewById(R.id.shangjia_btn).setOnClickListener(this);
        findViewById(R.id.shangjia2_btn).setOnClickListener(this);

        findViewById(R.id.main_type_ll).setOnClickListener(this);
        findViewById(R.id.sub_type_ll).setOnClickListener(this);
        findViewById(R.id.product_method_ll).setOnClickListener(this);
        findViewById(R.id.project_loc_ll).setOnClickListener(this);

        shareLl = findViewById(R.id.share_ll);
        shareLl.setOnClickListener(this);


        speedStar = (TextView) findViewById(R.id.speed_star);

        orderTypeSwitch = (SwitchButton) findViewById(R.id.speed_sb);

        // Same call refreshView makes when no item is loaded yet, used here on first open.
        pullRefreshScrollView.setRefreshing();

    }

    /**
     * Same as startSingleChoice but opens the business-parameter chooser; it also uses request
     * code 1000, so its results go through the same TITLE branches.
     */
    private void startBusinessParamChoice(String title, String data, boolean hasOther) {
        Intent intent = new Intent(this, SingleChooseBusinessParametersActivity.class);
        intent.putExtra("TITLE", title);
        intent.putExtra("CATEGORY_ID", shopCategory);
        intent.putExtra("DATA", data);
        intent.putExtra("HAS_OTHER", hasOther);
        startActivityForResult(intent, 1000);
    }

    /**
     * Rebinds the views from the stored item; with no item yet it starts a refresh instead.
     */
    private void refreshView() {

        if (serviceItem == null) {
            pullRefreshScrollView.setRefreshing();
        } else {
            bindItemToViews();
        }

    }

    /**
     * Loads the item with the auth token. On success it stores it, binds the views, switches to
     * view mode, then sets the action bars: a published item gets only the unpublish bar, an
     * unpublished one gets the edit button and the delete bar. Every path ends the refresh
     * indicator.
     */
    private void fetchProduct() {
        String token = AppPreferences.getAccessToken(this);
        if (token == null) {
            DialogHelper.showToast(this, "accessToken is null");
            return;
        }

        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json");
        headers.put("X-Auth-Token", token);

        try {
            ShopApi.getShopLibraryItem(getApplicationContext(), headers, "REFRESH", shopId, itemId, new ResponseCallback<String>() {
                @Override
                public void onFailure(int statusCode, Request response, Exception excp) {
                    pullRefreshScrollView.onRefreshComplete();
                    ErrorResponse errorResponse = ShopApi.toErrorResponse(statusCode, excp);
                    Log.e("refresh product", "" + statusCode);
                    Log.e("refresh product", errorResponse.getMessage());
                    DialogHelper.showError(XgtProductionActivity.this, statusCode, errorResponse, "获取数据失败!");
                }

                @Override
                public void onSuccess(int statusCode, String content) {

                    // The new item replaces the previous one, so hasChanges now compares against
                    // the fresh server values.
                    serviceItem = ShopApi.fromJson(content, ShopServiceItem.class);

                    bindItemToViews();

                    // enterViewMode shows the delete bar by default, so the visibility settings
                    // that follow must run after it.
                    enterViewMode();

                    if (serviceItem.isEnabled()) {
                        editButton.setVisibility(View.GONE);
                        downLl.setVisibility(View.VISIBLE);
                        deleteLl.setVisibility(View.GONE);
                        commitLl.setVisibility(View.GONE);
                    } else {
                        editButton.setVisibility(View.VISIBLE);
                        downLl.setVisibility(View.GONE);
                        deleteLl.setVisibility(View.VISIBLE);
                        commitLl.setVisibility(View.GONE);
                    }

                    // A caller-supplied FROM extra wins over the published state and hides every
                    // editing control.
                    if (fromSource != null) {
                        editButton.setVisibility(View.GONE);
                        commitLl.setVisibility(View.GONE);
                        deleteLl.setVisibility(View.GONE);
                        downLl.setVisibility(View.GONE);
                    }
                    pullRefreshScrollView.onRefreshComplete();

                }
            });
        } catch (UnsupportedEncodingException e) {
            Log.e("refresh product", e.getMessage());
            pullRefreshScrollView.onRefreshComplete();
        }

    }

    /**
     * Resets every working field to the server item and refreshes the widgets. After it runs,
     * hasChanges returns false until the user edits something.
     */
    private void bindItemToViews() {

        // Discarding the pending photo means a cancelled edit will not upload the image on a later
        // save.
        photoFile = null;

        com.lorleria.linkeddesigner.util.ImageLoader.loadImage(
                getApplicationContext(), productIconView, serviceItem.getImageUrl(),
                imageWidth, imageHeight, 4, 3, false);
        viewCountTv.setText("" + serviceItem.getPageView());
        collectionTv.setText("" + serviceItem.getCollectorCount());
        coolTv.setText("" + serviceItem.getThumbsUperCount());

        productNameEt.setText(serviceItem.getName());

        // The working and original ids start equal, so hasChanges reports no business change until
        // a picker alters them.
        originalBusinessId = serviceItem.getBusinessId();
        businessId = serviceItem.getBusinessId();
        mainTypeTv.setText(serviceItem.getBusiness());

        originalSubBusinessId = serviceItem.getSubBusinessId();
        subBusinessId = serviceItem.getSubBusinessId();
        subTypeTv.setText(serviceItem.getSubBusiness());

        purpose = serviceItem.getPurpose();
        orderAttributesTv.setText(purpose);

        // parameters is a copy of the item's map, so picks made in onActivityResult leave
        // serviceItem's map untouched. Later code calls containsKey on it without a null
        // check, so the item's parameters must not be null.
        parameters = new HashMap<>(serviceItem.getParameters());

        // A parameter is shown only when it is present, non-null and non-empty; otherwise the text
        // is left alone and the mode methods supply a hint. 制作手法 only needs to be non-null.
        if (parameters.containsKey("风格") && parameters.get("风格") != null && !parameters.get("风格").equals(""))
            fengeTv.setText(parameters.get("风格"));

        if (parameters.containsKey("季节") && parameters.get("季节") != null && !parameters.get("季节").equals(""))
            jijieTv.setText(parameters.get("季节"));

        if (parameters.containsKey("时段") && parameters.get("时段") != null && !parameters.get("时段").equals(""))
            shiduanTv.setText(parameters.get("时段"));

        if (parameters.containsKey("角度") && parameters.get("角度") != null && !parameters.get("角度").equals(""))
            jiaoduTv.setText(parameters.get("角度"));

        if (parameters.containsKey("制作手法") && parameters.get("制作手法") != null)
            productMethodTv.setText(parameters.get("制作手法"));

        // Work type is copied both to the working field and the label; the 作品性质 chooser later
        // replaces it.
        workType = serviceItem.getWorkType();
        productXingzhiTv.setText(workType);

        // Clearing these marks the location as unchanged, which hasChanges and saveProduct both
        // rely on.
        province = null;
        city = null;
        district = null;
        projectLocation = serviceItem.getProjectLocation();
        if (projectLocation != null)
            projectLocTv.setText(projectLocation.getCountry() + " " + projectLocation.getProvince() + " " + projectLocation.getCity());

        // Days are shown as text; hasChanges and saveProduct compare the trimmed text with this
        // same string form.
        workingDayEt.setText("" + serviceItem.getDays());

        // Both bounds must be set before updatePriceText, which reads the fields.
        priceLow = serviceItem.getPrice();
        priceUpper = serviceItem.getUpperPrice();
        updatePriceText();

        // Sharing is offered only for published items.
        if (serviceItem.isEnabled()) {
            shareLl.setVisibility(View.VISIBLE);
        } else {
            shareLl.setVisibility(View.GONE);
        }

        // Order type 1 turns the switch on; saveProduct turns it back into 1 or 0.
        orderTypeSwitch.setChecked(serviceItem.getOrderType() == 1);

    }

    /**
     * Builds the price label from the two bounds in hundredths. Equal bounds give one price (1250
     * and 1250 give formatDecimal(12.5) + " 元/张"). Different bounds give a "low 至 high" range. A
     * single set bound gives that price alone. Both 0 give a null text, so the field hint shows
     * instead.
     */
    private void updatePriceText() {

        String priceText = null;

        if (priceLow != 0 && priceUpper != 0) {
            if (priceLow == priceUpper) {
                // Dividing by 100.0F turns hundredths into yuan as a float before formatting.
                priceText = FormatUtils.formatDecimal(priceUpper / 100.0F) + " 元";
            } else {
                priceText = String.format("%s 至 %s 元", FormatUtils.formatDecimal(priceLow / 100.0F),
                        FormatUtils.formatDecimal(priceUpper / 100.0F));
            }
        } else if (priceLow == 0 && priceUpper != 0) {
            priceText = FormatUtils.formatDecimal(priceUpper / 100.0F) + " 元";
        } else if (priceLow != 0 && priceUpper == 0) {
            priceText = FormatUtils.formatDecimal(priceLow / 100.0F) + " 元";
        }

        // The per-unit suffix is added only when there is a price to show.
        if (priceText != null) {
            priceText = priceText + "/张";
        }

        priceTv.setText(priceText);

    }

    /**
     * Switches to edit mode: it disables pull-to-refresh, relabels the edit button, enables the
     * text fields, shows the arrows and required markers and sets prompts for empty fields. It
     * then shows only the commit bar. editable is set last, and the pickers check it.
     */
    private void enterEditMode() {

        pullRefreshScrollView.setMode(PullToRefreshBase.Mode.DISABLED);

        // onClick reads this label back to decide that the next tap means cancel.
        editButton.setText("取消");

        productNameEt.setEnabled(true);

        mainTypeArrow.setVisibility(View.VISIBLE);
        subTypeArrow.setVisibility(View.VISIBLE);
        productMethodArrow.setVisibility(View.VISIBLE);
        projectLocArrow.setVisibility(View.VISIBLE);
        workingDayEt.setEnabled(true);

        productNameStar.setVisibility(View.VISIBLE);
        mainTypeStar.setVisibility(View.VISIBLE);
        subTypeStar.setVisibility(View.VISIBLE);
        // INVISIBLE hides a marker but keeps its space, so rows stay aligned with the marked ones.
        orderAttributesStar.setVisibility(View.INVISIBLE);

        if (purpose == null) {
            orderAttributesTv.setHint("请选择");
        }

        speedStar.setVisibility(View.INVISIBLE);
        orderTypeSwitch.setEnabled(true);

        // Hints show only while a field's text is empty, so these set a prompt just for unset
        // parameters.
        if (!parameters.containsKey("风格") || parameters.get("风格") == null || parameters.get("风格").equals(""))
            fengeTv.setHint("不限");

        if (!parameters.containsKey("季节") || parameters.get("季节") == null || parameters.get("季节").equals(""))
            jijieTv.setHint("不限");

        if (!parameters.containsKey("时段") || parameters.get("时段") == null || parameters.get("时段").equals(""))
            shiduanTv.setHint("不限");

        if (!parameters.containsKey("角度") || parameters.get("角度") == null || parameters.get("角度").equals(""))
            jiaoduTv.setHint("不限");

        if (!parameters.containsKey("制作手法") || parameters.get("制作手法") == null)
            productMethodTv.setHint("请选择");

        if (projectLocation == null)
            projectLocTv.setHint("请选择");

        if (workType == null)
            productXingzhiTv.setHint("请选择");

        // The price prompt is set only when both bounds are 0, the same case in which
        // updatePriceText leaves the text null.
        if (priceLow == 0 && priceUpper == 0)
            priceTv.setHint("请设置价格");

        orderAttributesArrow.setVisibility(View.VISIBLE);
        fenggeStar.setVisibility(View.VISIBLE);
        fengeArrow.setVisibility(View.VISIBLE);
        jijieStar.setVisibility(View.INVISIBLE);
        jijieArrow.setVisibility(View.VISIBLE);
        shiduanStar.setVisibility(View.INVISIBLE);
        shiduanArrow.setVisibility(View.VISIBLE);
        jiaoduStar.setVisibility(View.VISIBLE);
        jiaoduArrow.setVisibility(View.VISIBLE);
        productMethodStar.setVisibility(View.INVISIBLE);
        projectLocStar.setVisibility(View.INVISIBLE);
        workingDayStar.setVisibility(View.VISIBLE);
        xingzhiStar.setVisibility(View.INVISIBLE);
        productXingzhiArrow.setVisibility(View.VISIBLE);
        priceStar.setVisibility(View.INVISIBLE);

        // While editing, only the commit bar with save and publish is visible.
        downLl.setVisibility(View.GONE);
        deleteLl.setVisibility(View.GONE);
        commitLl.setVisibility(View.VISIBLE);

        editable = true;
    }

    /**
     * Returns to read-only display: it re-enables pull-to-refresh, relabels the button, locks the
     * text fields and hides arrows and markers. It swaps the prompts to their "not set" wording
     * and shows only the delete bar. fetchProduct may adjust the bars after calling it.
     */
    private void enterViewMode() {

        // Pulling is allowed again only outside edit mode.
        pullRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        editButton.setText("编辑");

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
        orderTypeSwitch.setEnabled(false);

        // Same empty-field tests as enterEditMode, but with view-mode wording.
        if (purpose == null) {
            orderAttributesTv.setHint("未设置");
        }

        if (!parameters.containsKey("风格") || parameters.get("风格") == null || parameters.get("风格").equals(""))
            fengeTv.setHint("不限");

        if (!parameters.containsKey("季节") || parameters.get("季节") == null || parameters.get("季节").equals(""))
            jijieTv.setHint("不限");

        if (!parameters.containsKey("时段") || parameters.get("时段") == null || parameters.get("时段").equals(""))
            shiduanTv.setHint("不限");

        if (!parameters.containsKey("角度") || parameters.get("角度") == null || parameters.get("角度").equals(""))
            jiaoduTv.setHint("不限");

        if (!parameters.containsKey("制作手法") || parameters.get("制作手法") == null)
            productMethodTv.setHint("未设置");

        if (projectLocation == null)
            projectLocTv.setHint("未设置");

        if (workType == null)
            productXingzhiTv.setHint("未设置");

        if (priceLow == 0 && priceUpper == 0)
            priceTv.setHint("未设置价格");

        orderAttributesArrow.setVisibility(View.GONE);
        fenggeStar.setVisibility(View.GONE);
        fengeArrow.setVisibility(View.GONE);
        jijieStar.setVisibility(View.GONE);
        jijieArrow.setVisibility(View.GONE);
        shiduanStar.setVisibility(View.GONE);
        shiduanArrow.setVisibility(View.GONE);
        jiaoduStar.setVisibility(View.GONE);
        jiaoduArrow.setVisibility(View.GONE);
        productMethodStar.setVisibility(View.GONE);
        projectLocStar.setVisibility(View.GONE);
        workingDayStar.setVisibility(View.GONE);
        xingzhiStar.setVisibility(View.GONE);
        productXingzhiArrow.setVisibility(View.GONE);
        priceStar.setVisibility(View.GONE);

        // Leaves the delete bar showing, which matches the layout for an unpublished item.
        downLl.setVisibility(View.GONE);
        deleteLl.setVisibility(View.VISIBLE);
        commitLl.setVisibility(View.GONE);
        editable = false;
    }

    /**
     * Lists the main business types for the shop category and preselects the one whose value
     * equals businessId; if businessId matches the third entry, both indexes become 2. Taps only
     * record mainTypeIndex. Confirm applies the pick and clears the sub type, and cancel changes
     * nothing.
     */
    private void showMainTypePicker() {

        ArrayList<BusinessTypeModel> businessTypes = ShopApi.getBusinessTypes(getApplicationContext(), shopCategory);

        final ArrayList<BusinessTypeModel> types = businessTypes;

        BusinessTypeModel[] array = types.toArray(new BusinessTypeModel[types.size()]);

        // Reset before each showing so a pick from an earlier dialog cannot be applied by this
        // one.
        mainTypeIndex = -1;
        int selected = -1;
        if (businessId != null) {

            for (int i = 0; i < array.length; i++) {
                if (businessId.equals(array[i].getValue())) {
                    mainTypeIndex = i; //已有选中的就显示
                    selected = i;
                    break;
                }
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(mainTypesHint);
        builder.setSingleChoiceItems(new ArrayAdapter<BusinessTypeModel>(this, android.R.layout.simple_list_item_single_choice, types),
                selected, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mainTypeIndex = which;
                    }
                });
        builder.setPositiveButton(confirmButtonText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                // Stays -1 when nothing was preselected and nothing tapped, so confirming an empty
                // choice changes nothing.
                if (mainTypeIndex != -1) {
                    BusinessTypeModel selectedModel = types.get(mainTypeIndex);
                    mainTypeTv.setText(selectedModel.getName());
                    businessId = selectedModel.getValue();
                    // Sub types belong to a main type, so the old one is dropped and saveProduct
                    // will refuse to save until a new one is chosen.
                    subTypeTv.setText(null);
                    subBusinessId = null;
                }
            }
        });
        builder.setNegativeButton(cancelLabel, null);

        builder.show();

    }

    /**
     * Works like showMainTypePicker but for sub types of the current businessId, and confirm
     * changes only the sub type. Without a main type it shows the main-type prompt and returns.
     */
    private void showSubTypePicker() {

        if (originalBusinessId == null && businessId == null) {
            DialogHelper.showToast(this, mainTypesHint);
            return;
        }

        // The list is looked up by the current businessId, so after a new main type is confirmed
        // it offers that type's sub types.
        ArrayList<SubBusinessTypeModel> subBusinessTypes = ShopApi.getSubBusinessTypes(getApplicationContext(), businessId);

        final ArrayList<SubBusinessTypeModel> subTypes = subBusinessTypes;

        SubBusinessTypeModel[] subArray = subTypes.toArray(new SubBusinessTypeModel[subTypes.size()]);

        subTypeIndex = -1;
        int subSelected = -1;
        if (subBusinessId != null) {

            for (int i = 0; i < subArray.length; i++) {
                if (subBusinessId.equals(subArray[i].getValue())) {
                    subSelected = i;
                    subTypeIndex = i;
                    break;
                }
            }
        }

        AlertDialog.Builder subBuilder = new AlertDialog.Builder(this);
        subBuilder.setTitle(subTypesHint);
        subBuilder.setSingleChoiceItems(new ArrayAdapter<SubBusinessTypeModel>(this, android.R.layout.simple_list_item_single_choice, subTypes),
                subSelected, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        subTypeIndex = which;
                    }
                });
        subBuilder.setPositiveButton(confirmButtonText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                if (subTypeIndex != -1) {
                    SubBusinessTypeModel selectedModel = subTypes.get(subTypeIndex);
                    subTypeTv.setText(selectedModel.getName());
                    subBusinessId = selectedModel.getValue();
                }
            }
        });
        subBuilder.setNegativeButton(cancelLabel, null);

        subBuilder.show();
    }

    /**
     * Opens the address picker with request code 1006 and seeds it with the best known location. A
     * picker result (province) comes first, then the server location with an empty district, then
     * a fixed default when neither has a province. NO_DISTRICT is always passed as true.
     */
    private void openAddressPicker() {

        Intent i = new Intent(this, NormalAddressActivity.class);

        if (province == null) {

            if (projectLocation != null) {

                if (projectLocation.getProvince() != null && !projectLocation.getProvince().equals("")) {
                    i.putExtra("province", projectLocation.getProvince());
                    i.putExtra("city", projectLocation.getCity());
                    i.putExtra("district", "");
                } else {
                    i.putExtra("province", "上海市");
                    i.putExtra("city", "上海市");
                    i.putExtra("district", "杨浦区");
                }
            } else {
                i.putExtra("province", "上海市");
                i.putExtra("city", "上海市");
                i.putExtra("district", "杨浦区");
            }
        } else {
            i.putExtra("province", province);
            i.putExtra("city", city);
            i.putExtra("district", district);
        }

        i.putExtra("NO_DISTRICT", true);

        startActivityForResult(i, 1006);
    }

    /**
     * Returns true at the first difference from serviceItem: new photo, name, business ids, a
     * picked location, days or prices. With no item loaded it returns false. Parameter, purpose,
     * work-type and order-type edits alone are not compared here.
     */
    private boolean hasChanges() {

        if (serviceItem == null) {
            return false;
        }

        if(photoFile != null) {
            return true;
        }

        // The trimmed text is compared with the server name as stored.
        if (!productNameEt.getText().toString().trim().equals(serviceItem.getName())) {
            return true;
        }

        // Only a non-null current id counts; it differs when there was no original or the two
        // values are unequal.
        if (businessId != null) {
            if (originalBusinessId == null) {
                return true;
            } else {
                if (!originalBusinessId.equals(businessId)) {
                    return true;
                }
            }
        }

        if (subBusinessId != null) {
            if (originalSubBusinessId == null) {
                return true;
            } else {
                if (!originalSubBusinessId.equals(subBusinessId)) {
                    return true;
                }
            }
        }

        // province is set only by the address picker result, so any completed pick counts as a
        // change, even one that equals the server location.
        if (province != null) {
            return true;
        }

        // The comparison is by string, so "07" differs from a server value of 7.
        if (!workingDayEt.getText().toString().trim().equals("" + serviceItem.getDays())) {
            return true;
        }

        // Prices are compared in hundredths, so a price set to 12.50 yuan differs from a server
        // value of 1250 only if the stored values differ.
        if (priceLow != serviceItem.getPrice() || priceUpper != serviceItem.getUpperPrice()) {
            return true;
        }

        return false;

    }

    /**
     * Deletes the item by sending a one-element id list under the delete task. On success the
     * activity closes with RESULT_OK and SELECTED_INDEX so the caller can update its list. On
     * failure it stays open and shows the error.
     */
    private void deleteProduct() {

        final String token = AppPreferences.getAccessToken(this);
        if (token == null) {
            DialogHelper.showToast(this, "accessToken is null");
            return;
        }

        progressDialog = ProgressDialog.show(this, null, dataWaitingText, true, true);

        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("X-Auth-Token", token);

        ArrayList<String> ids = new ArrayList<>();
        ids.add(itemId);

        try {
            ShopApi.updateLibraryItems(getApplicationContext(), headers, "ITEMS_DELETE_TASK", shopId, ids, new ResponseCallback<String>() {
                @Override
                public void onFailure(int statusCode, Request response, Exception excp) {
                    progressDialog.dismiss();
                    ErrorResponse errorResponse = ShopApi.toErrorResponse(statusCode, excp);
                    Log.e("delete items", "" + statusCode);
                    Log.e("delete items", errorResponse.getMessage());
                    DialogHelper.showError(XgtProductionActivity.this, statusCode, errorResponse, "删除失败!");
                }

                @Override
                public void onSuccess(int statusCode, String content) {

                    progressDialog.dismiss();

                    Intent intent = new Intent();
                    intent.putExtra("SELECTED_INDEX", selectedIndex);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
        } catch (UnsupportedEncodingException e) {
            Log.e("delete items", e.getMessage());
            progressDialog.dismiss();
        }
    }

    /**
     * Unpublishes this item through the list update call with the unPublish action. On success it
     * updates local state without refetching: the item is marked disabled, sharing is hidden, the
     * edit button shows and the screen returns to view mode. The unpublished flag makes a later
     * back press report RESULT_OK.
     */
    private void unpublishProduct() {

        final String token = AppPreferences.getAccessToken(this);
        if (token == null) {
            DialogHelper.showToast(this, "accessToken is null");
            return;
        }

        progressDialog = ProgressDialog.show(this, null, dataWaitingText, true, true);

        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("X-Auth-Token", token);

        try {

            ArrayList<String> ids = new ArrayList<>();
            ids.add(itemId);

            ShopApi.updateLibraryItemList(getApplicationContext(), headers, "ITEMS_DELETE_TASK", shopId, "unPublish", ids, new ResponseCallback<String>() {
                @Override
                public void onFailure(int statusCode, Request response, Exception excp) {
                    progressDialog.dismiss();
                    ErrorResponse errorResponse = ShopApi.toErrorResponse(statusCode, excp);
                    Log.e("unPublishProduct", "" + statusCode);
                    Log.e("unPublishProduct", errorResponse.getMessage());
                    DialogHelper.showError(XgtProductionActivity.this, statusCode, errorResponse, "下架失败!");
                }

                @Override
                public void onSuccess(int statusCode, String content) {

                    unpublished = true;
                    progressDialog.dismiss();
                    editButton.setVisibility(View.VISIBLE);
                    // The cached item is updated by hand so the share and bar visibility agree
                    // with the server without another fetch.
                    serviceItem.setEnabled(false);

                    shareLl.setVisibility(View.GONE);

                    // enterViewMode hides the unpublish bar and shows the delete bar, the same
                    // layout fetchProduct sets for a disabled item.
                    enterViewMode();
                    DialogHelper.showToast(XgtProductionActivity.this, "下架成功!");
                }
            });
        } catch (UnsupportedEncodingException e) {
            Log.e("unPublishProduct", e.getMessage());
            progressDialog.dismiss();
        }
    }

    /**
     * Routes results by request code: 2 is the gallery, 1 the camera, 1006 the address picker and
     * 1000 both chooser activities. Gallery results are handled whenever data is present, while
     * the other codes also need RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2 && data != null) {

            // The gallery returns a content Uri; querying its DATA column gives a file path, which
            // the compressor and the preview then use as a File.
            String[] proj = {MediaStore.Images.Media.DATA};
            Cursor cursor = managedQuery(data.getData(), proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            String imgPath = cursor.getString(column_index);

            handleImageResult(requestCode, new File(imgPath));

            // Below API level 14 the managed cursor is closed here by hand.
            if (Integer.parseInt(Build.VERSION.SDK) < 14) {
                cursor.close();
            }

        } else if (requestCode == 1 && resultCode == RESULT_OK) {

            handleImageResult(requestCode, cameraFile);

        } else if (requestCode == 1006 && resultCode == RESULT_OK) {

            // Storing the picked values makes hasChanges report a change and makes saveProduct
            // send a new location.
            province = data.getStringExtra("province");
            city = data.getStringExtra("city");
            district = data.getStringExtra("district");

            // The label shows the fixed country prefix with the picked province and city; the
            // district is stored but not shown.
            projectLocTv.setText("中国 " + province + " " + city);

        } else if (requestCode == 1000 && resultCode == RESULT_OK) {

            // The chooser echoes back the TITLE it was started with. Each branch matches one of
            // the titles passed by startSingleChoice or startBusinessParamChoice and writes to
            // purpose, workType or one parameters key. A title that matches no branch is ignored.
            String title = data.getStringExtra("TITLE");
            String selectedValue = data.getStringExtra("DATA");
            if (title.equals("订单性质")) {
                purpose = selectedValue;
                orderAttributesTv.setText(purpose);
            } else if (title.equals("制作手法")) {
                parameters.put("制作手法", selectedValue);
                productMethodTv.setText(selectedValue);
            } else if (title.equals("选择角度")) {
                parameters.put("角度", selectedValue);
                jiaoduTv.setText(selectedValue);
            } else if (title.equals("选择风格")) {
                parameters.put("风格", selectedValue);
                fengeTv.setText(selectedValue);
            } else if (title.equals("选择季节")) {
                parameters.put("季节", selectedValue);
                jijieTv.setText(selectedValue);
            } else if (title.equals("选择时段")) {
                parameters.put("时段", selectedValue);
                shiduanTv.setText(selectedValue);
            } else if (title.equals("作品性质")) {
                workType = selectedValue;
                productXingzhiTv.setText(workType);
            }
        }
    }


    /**
     * With unsaved changes, a confirm dialog finishes without saving and without setting a result.
     * Otherwise, after an unpublish it finishes with RESULT_OK; if neither applies it uses the
     * default back behaviour.
     */
    @Override
    public void onBackPressed() {

        if (hasChanges()) {
            DialogHelper.createConfirmDialog(this, noticeTitle, needSaveMessage, exitGoodsMessage,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }, cancelLabel, null).show();
        } else {
            if (unpublished) {
                setResult(RESULT_OK);
                finish();
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * Dispatches every registered click by view id; rows that edit data act only in edit mode.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.edit_tv: {

                // The button label decides the action: "编辑" enters edit mode, and any other label
                // asks whether to save before leaving edit mode.
                if (editButton.getText().toString().equals("编辑")) {
                    enterEditMode();
                } else {
                    DialogHelper.createConfirmDialog(this,
                            "提示",
                            "店铺信息如有修改,请先保存!",
                            "保存",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Saving from this dialog keeps the item unpublished (enabled
                                    // false) and closes the activity on success.
                                    saveProduct(false);
                                }
                            }, "取消",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Cancel discards edits by rebinding from the cached item,
                                    // then restores view mode.
                                    refreshView();
                                    enterViewMode();
                                }
                            }).show();

                }

                break;
            }

            // Sharing works only once an item is loaded. The title includes the shop name only
            // when an access token exists, and the link is built from the item id.
            case R.id.share_ll: {// 分享

                if (serviceItem != null) {

                    String icon = com.lorleria.linkeddesigner.util.ImageLoader.getImageUrl(getApplicationContext(),
                            serviceItem.getImageUrl(), 1, 1, false);

                    FormatUtils.showShareDialog(this, true,
                            AppPreferences.getAccessToken(getApplicationContext()) == null ? "又出佳作啦" :
                                    serviceItem.getShopName() + "又出佳作啦",
                            AppPreferences.buildShareUrl(getApplicationContext(), "items", serviceItem.getId()),
                            "靠谱的建筑设计外包平台，就在设计连连看，省心 省时 省事!", icon);
                }

                break;
            }

            // Target 0 is the only photo target that showPhotoOptions acts on.
            case R.id.productIconView: { // 添加作品照片
                showPhotoOptions(v, productIconLabel, 0);
                break;
            }

            // Outside edit mode the picker rows ignore taps.
            case R.id.main_type_ll: { // 添加主分类
                if (editable) {
                    showMainTypePicker();
                }
                break;
            }

            case R.id.sub_type_ll: {
                if (editable) {
                    showSubTypePicker();
                }
                break;
            }

            case R.id.project_loc_ll: {
                if (editable) {
                    openAddressPicker();
                }
                break;
            }

            case R.id.order_attributes_ll: {
                if (editable) {
                    // The current value is passed so the chooser can preselect it; this chooser
                    // allows an other option.
                    startSingleChoice("订单性质", purpose, true);
                }
                break;
            }

            case R.id.product_method_ll: {
                if (editable) {
                    // The current 制作手法 value, or null when the key is absent, is passed to
                    // preselect it.
                    startSingleChoice("制作手法", parameters.containsKey("制作手法") ?
                            parameters.get("制作手法") : null, true);
                }
                break;
            }

            case R.id.product_xingzhi_ll: {
                if (editable) {
                    startSingleChoice("作品性质", workType, false);
                }
                break;
            }

            // Plain save keeps or makes the item unpublished; only the publish buttons pass true.
            case R.id.save_btn: {
                saveProduct(false);
                break;
            }

            case R.id.shangjia_btn:
            case R.id.shangjia2_btn: {
                saveProduct(true);
                break;
            }

            case R.id.price_ll: {
                if (editable) {
                    // The dialog opens with the current bounds in hundredths and reports the new
                    // bounds as yuan strings.
                    DialogHelper.showPriceRangeDialog(this, priceLow, priceUpper, new PriceRangeListener() {
                        @Override
                        public void onPriceRangeSelected(String lowestPrice, String highPrice) {


                            // The price dialog returns yuan strings. Each is multiplied by 100 and
                            // rounded to whole cents, so "12.5" becomes 1250. When both strings
                            // are empty, the current range is left unchanged.
                            if (lowestPrice.equals("") && highPrice.equals("")) {

                            } else if (lowestPrice.equals("") && !highPrice.equals("")) {
                                priceLow = 0;
                                priceUpper = Math.round(100 * Float.parseFloat(highPrice));
                                updatePriceText();
                            } else if (!lowestPrice.equals("") && highPrice.equals("")) {
                                priceLow = Math.round(100 * Float.parseFloat(lowestPrice));
                                priceUpper = 0;
                                updatePriceText();
                            } else {
                                // High and low are compared after scaling but before rounding;
                                // equal values are accepted and shown as a single price.
                                if ((100 * Float.parseFloat(highPrice)) < (100 * Float.parseFloat(lowestPrice))) {
                                    DialogHelper.showToast(XgtProductionActivity.this, "最高价不得小于最低价!");
                                } else {
                                    priceLow = Math.round(100 * Float.parseFloat(lowestPrice));
                                    priceUpper = Math.round(100 * Float.parseFloat(highPrice));
                                    updatePriceText();
                                }

                            }

                        }
                    });
                }
                break;
            }

            // The four parameter rows pass the current value only when it is set and non-empty,
            // otherwise null, and they use the business-parameter chooser without an other option.
            case R.id.fengge_ll: {
                if (editable) {
                    startBusinessParamChoice("选择风格", parameters.containsKey("风格") && parameters.get("风格") != null
                            && !parameters.get("风格").equals("") ? parameters.get("风格") : null, false);
                    break;
                }
                break;
            }

            case R.id.jijie_ll: {
                if (editable) {
                    startBusinessParamChoice("选择季节", parameters.containsKey("季节") && parameters.get("季节") != null
                            && !parameters.get("季节").equals("") ? parameters.get("季节") : null, false);
                    break;
                }
                break;
            }

            case R.id.shiduan_ll: {
                if (editable) {
                    startBusinessParamChoice("选择时段", parameters.containsKey("时段") && parameters.get("时段") != null
                            && !parameters.get("时段").equals("") ? parameters.get("时段") : null, false);
                    break;
                }
                break;
            }

            case R.id.jiaodu_ll: {
                if (editable) {
                    startBusinessParamChoice("选择角度", parameters.containsKey("角度") && parameters.get("角度") != null
                            && !parameters.get("角度").equals("") ? parameters.get("角度") : null, false);
                    break;
                }
                break;
            }

            // Deletion runs only after the user confirms in the dialog.
            case R.id.delete_btn: {
                DialogHelper.createConfirmDialog(this, deleteTitle,
                        deleteMessage, confirmButtonText,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteProduct();
                            }
                        }, cancelLabel, null).show();
                break;
            }

            // Unpublishing starts immediately, without a confirmation step.
            case R.id.xiajia_btn: {
                unpublishProduct();
                break;
            }
        }

    }

    /**
     * Sets the layout, loads labels and computes the image size, then reads the intent extras
     * before initViews. The refresh listener and the pickers set up there read shopId, itemId and
     * shopCategory.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.xgt_production);

        initStrings();

        int[] sizes = ScreenUtils.getScreenSize(this);
        imageWidth = sizes[0];
        // Height is three quarters of the screen width, so a width of 1080 gives 810.
        imageHeight = (int) ((imageWidth / 4.0F) * 3);

        shopId = getIntent().getStringExtra("SHOP_ID");
        shopCategory = getIntent().getStringExtra("SHOP_CATEGORY");

        itemId = getIntent().getStringExtra("itemId");
        // Defaults to -1 when the caller passes no index; the value is returned unchanged in the
        // result.
        selectedIndex = getIntent().getIntExtra("SELECTED_INDEX", -1);
        // Any non-null FROM value puts the screen into the read-only layout once the item loads.
        fromSource = getIntent().getStringExtra("FROM");

        initViews();

    }

}
