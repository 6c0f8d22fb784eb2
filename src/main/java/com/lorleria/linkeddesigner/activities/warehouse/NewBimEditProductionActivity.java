/*
 * Lets the user edit an existing BIM production item taken from the launching intent, then uploads
 * any new media and sends the changes to the shop service. onCreate fills the form from the item
 * and turns on editing. Row clicks open pickers and dialogs, whose results come back through
 * onActivityResult or dialog callbacks and are kept in fields. Saving validates the form and
 * builds a TempShopServiceItem. It then runs a chain of asynchronous callbacks: compress and
 * upload local images, upload a local video if there is one, and finally submit the item, which
 * closes the screen with RESULT_OK. The image list, the per-save upload lists and the progress
 * dialog are fields shared by these callbacks in turn.
 */
package com.lorleria.linkeddesigner.activities.warehouse;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import okhttp3.Request;

import com.lorleria.linkeddesigner.R;
import com.lorleria.linkeddesigner.adapters.ImageListAdapter;
import com.lorleria.linkeddesigner.callback.FileCallback;
import com.lorleria.linkeddesigner.callback.ImageRemoveListener;
import com.lorleria.linkeddesigner.callback.PriceRangeListener;
import com.lorleria.linkeddesigner.callback.ResponseCallback;
import com.lorleria.linkeddesigner.activities.addresses.NormalAddressActivity;
import com.lorleria.linkeddesigner.activities.projects.SingleChooseActivity;
import com.lorleria.linkeddesigner.activities.projects.SingleChooseBusinessParametersActivity;
import com.lorleria.linkeddesigner.util2.ScreenUtils;
import com.lorleria.linkeddesigner.util.AppPreferences;
import com.lorleria.linkeddesigner.util.DialogHelper;
import com.lorleria.linkeddesigner.util.FileUtils;
import com.lorleria.linkeddesigner.util.FormatUtils;
import com.lorleria.linkeddesigner.util.ImageCompressor;
import com.lorleria.linkeddesigner.util.PermissionUtils;
import com.lorleria.linkeddesigner.util.ShopApi;
import com.lorleria.linkeddesigner.model.BusinessTypeModel;
import com.lorleria.linkeddesigner.model.CityLocationWrapper;
import com.lorleria.linkeddesigner.model.ErrorResponse;
import com.lorleria.linkeddesigner.model.FileInfo;
import com.lorleria.linkeddesigner.model.ShopServiceItem;
import com.lorleria.linkeddesigner.model.SubBusinessTypeModel;
import com.lorleria.linkeddesigner.model.TempShopServiceItem;
import com.lorleria.linkeddesigner.view.MyGridView;
import com.suke.widget.SwitchButton;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

/**
 * Serves as the click listener for every form row and as the remove listener handed to the image
 * grid adapter, so taps and removals both write into the same fields.
 */
public class NewBimEditProductionActivity extends Activity implements View.OnClickListener, ImageRemoveListener {

    private ProgressDialog progressDialog;
    private EditText name;
    private TextView mainType;
    private TextView subType;
    private TextView projectMoment;
    private TextView serviceContent;
    private TextView modeLProgress;
    private TextView area;
    private TextView projectLoc;
    private EditText workDays;
    private TextView productXingzhi;
    private TextView price;
    private ImageView mainTypeArrow;
    private ImageView subTypeArrow;
    private ImageView projectLocArrow;
    /**
     * Marker views next to each form field; enableEditing decides which are visible.
     */
    private View nameStar, mainTypeStar, subTypeStar, workDayStar, xingzhiStar, priceStar, projectLocStar, projectMomentStar,
            serviceContentStar, zhangshuStar, modelProcessStar, linkStar;
    private ImageView projectMomentArrow;
    private ImageView serviceContentArrow;
    private ImageView modelProcessArrow;
    private ImageView xingzhiArrow;
    /**
     * Gates every picker and dialog in onClick except video add, video delete and save;
     * enableEditing sets it to true at its end.
     */
    private boolean editable;
    private ImageView refLinkArrow;
    private View referenceLayout;
    private View addLayout;
    /**
     * Null means no video, an http URL means the item's existing remote video, and any other
     * non-empty value is a local file path that must be uploaded. saveProduct turns null into the
     * empty string, which clears the video id on submit.
     */
    private String videoPath;
    private ShopServiceItem serviceItem;
    private MyGridView myGridView;
    /**
     * Grid contents: remote URLs and local paths, plus a trailing "add" entry whenever fewer than
     * six images are present; the adapter shows that entry as the add cell.
     */
    private ArrayList<String> imagePaths;
    /**
     * Rebuilt on each save from the remote URLs in the grid, then extended with the URLs of newly
     * uploaded images before submit.
     */
    private ArrayList<String> imageUrls;
    /**
     * Rebuilt on each save with the local image paths still to upload. Because each save gets a
     * new list, upload callbacks compare list identity to spot that they belong to an earlier
     * save.
     */
    private ArrayList<String> picId;
    /**
     * Results of the current save's parallel uploads, in the order they finish; its size is
     * compared with picId's to know when every upload is done.
     */
    private ArrayList<FileInfo> imagesUploaded;
    private ImageListAdapter imageAdapter;
    /**
     * Pixel edge length of one grid cell, set in onCreate and passed to the adapter.
     */
    private int imageSize;
    private int screenWidth;
    /**
     * Business parameters keyed by their Chinese names; saveProduct refuses to save while this is
     * null or empty.
     */
    private HashMap<String, String> para;
    private String refUrl;
    /**
     * Lower (mPrice) and upper (SPrice) price in cents, where 0 means that bound is unset.
     */
    private long mPrice, SPrice;
    private String workType;
    /**
     * Location stored on the item when the screen opened; used only to prefill the location picker
     * and to decide whether to show its hint.
     */
    private CityLocationWrapper projectLocation;
    /**
     * Set only from the location picker result, so a non-null value means the user picked a new
     * location this session.
     */
    private String province;
    private String city;
    private String district;
    private TextView refLink;
    /**
     * Area entered in the number dialog, truncated to an int and sent as the item's quantity.
     */
    private int quantity;
    private SwitchButton speedSb;
    private TextView speedStar;
    private String info;
    private String errorSaveFailed;
    private String knowStr;
    private String plz;
    private String confirm;
    private String cancel;
    private String save;
    private String sure;
    private String notice;
    private String exit;
    private String daysNotice;
    private String paramsNotice;
    private String waiting;
    /**
     * Ids as loaded from the item. The fields ending in 2 hold the current selection, and
     * hasUnsavedChanges compares each pair.
     */
    private String businessId;
    private String businessId2;
    private String subBusinessId;
    private String subBusinessId2;
    /**
     * Row picked in the open type dialog, -1 for none; reset each time the dialog opens.
     */
    private int businessIndex = -1;
    private int subBusinessIndex = -1;

    /**
     * Removes the tapped entry and puts the trailing "add" cell back when the list drops below six
     * images. For example, removing one of six images leaves five, so "add" is appended and the
     * grid shows six cells again.
     */
    @Override
    public void onRemove(int position) {
        imagePaths.remove(position);

        // 不足六张时末尾显示 add 按钮
        if ((imagePaths.size() > 0) && (imagePaths.size() < 6) && (!imagePaths.get(imagePaths.size() - 1).equals("add"))) {
            imagePaths.add("add");
        }
        imageAdapter.notifyDataSetChanged();
    }

    /**
     * Routes picker results by request code: 1006 is the location picker, 1000 is shared by both
     * chooser screens (told apart by the returned TITLE), 1002 is the video file and 123 is the
     * image selector. Results that are not RESULT_OK are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode == 1006) && (resultCode == RESULT_OK)) {
            province = data.getStringExtra("province");
            city = data.getStringExtra("city");
            district = data.getStringExtra("district");
            // The district is kept for reopening the picker but is not shown.
            projectLoc.setText("中国" + " " + province + " " + city);
        } else if ((requestCode == 1000) && (resultCode == RESULT_OK)) {
            String key = data.getStringExtra("TITLE");
            String value = data.getStringExtra("DATA");

            // A result titled "服务内容" is stored under the "应用服务内容" parameter key, while "作品性质" goes
            // into workType and never into para.
            if (key.equals("工程阶段")) {
                para.put("工程阶段", value);
                projectMoment.setText(value);
            } else if (key.equals("服务内容")) {
                para.put("应用服务内容", value);
                serviceContent.setText(value);
            } else if (key.equals("模型精度")) {
                para.put("模型精度", value);
                modeLProgress.setText(value);
            } else if (key.equals("作品性质")) {
                workType = value;
                productXingzhi.setText(workType);
            }
        } else if ((requestCode == 1002) && (resultCode == RESULT_OK)) {
            Uri uri = data.getData();
            // Turns the returned content Uri into a file path; null means the file cannot be read
            // as a path, and the video is left unchanged.
            String path = FileUtils.getPath(getApplicationContext(), uri);
            if (path == null) {
                DialogHelper.showMessage(this, "读取文件失败!");
                return;
            }
            try {
                File file = new File(path);
                String contentType = FormatUtils.getMimeType(file);
                // Only MP4 files larger than 0 MB and at most 50 MB are accepted; any rejection
                // leaves videoPath as it was.
                if ((contentType != null) && (contentType.equalsIgnoreCase("video/mp4"))) {
                    float size = FileUtils.getFileSizeMb(file);
                    if ((size <= 50) && (size > 0)) {
                        videoPath = path;
                        updateVideoView();
                    } else {
                        DialogHelper.showMessage(this, "附件必须小于等于50MB!");
                    }
                } else {
                    DialogHelper.showMessage(this, "附件必须为MP4格式!");
                }
            } catch (IOException e) {
                e.printStackTrace();
                DialogHelper.showMessage(this, "读取文件失败!");
            }
        } else if ((123 == requestCode) && (resultCode == RESULT_OK)) {
            // Get the paths.
            ArrayList<String> paths = null;
            // The selector may return its list under either extra; if both are present,
            // "select_result" wins because it is read second.
            if (data.getStringArrayListExtra("selector_results") != null) {
                paths = data.getStringArrayListExtra("selector_results");
            }
            if (data.getStringArrayListExtra("select_result") != null) {
                paths = data.getStringArrayListExtra("select_result");
            }
            if ((paths != null) && (paths.size() > 0)) {
                // New paths go in before the last entry, which is the "add" cell, since the picker
                // opens only from that cell. With 2 images plus add (3 entries) and 4 picked, the
                // list reaches 7, so the trailing "add" is dropped and six images remain.
                imagePaths.addAll(imagePaths.size() - 1, paths);
                if (imagePaths.size() == 7) {
                    imagePaths.remove(imagePaths.size() - 1);
                }
                imageAdapter.notifyDataSetChanged();
            } else {
                Log.e("paths", "No choose");
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (hasUnsavedChanges()) {
            DialogHelper.createConfirmDialog(this, notice, info, exit, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            }, cancel, null).show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_type_ll:
                if (editable) {
                    showBusinessTypeDialog();
                }
                break;
            case R.id.sub_type_ll:
                if (editable) {
                    showSubBusinessTypeDialog();
                }
                break;
            case R.id.project_loc_ll:
                if (editable) {
                    chooseProjectLocation();
                }
                break;
            case R.id.add_ll:
                pickVideo();
                break;
            case R.id.delete_tv:
                clearVideo();
                break;
            case R.id.save_btn:
                saveProduct(false);
                break;
            case R.id.price_ll:
                if (editable) {
                    DialogHelper.showPriceRangeDialog(this, mPrice, SPrice, new PriceRangeListener() {

                        @Override
                        public void onPriceRangeSelected(String minPrice, String maxPrice) {
                            // If both fields are empty, the price is left untouched. If only one
                            // bound is given, the other becomes 0; for example, only a max of "30"
                            // gives mPrice 0 and SPrice 3000. Values become cents through
                            // Math.round, so "12.5" becomes 1250.
                            if (!((minPrice.equals("")) && (maxPrice.equals("")))) {
                                if (minPrice.equals("") && !maxPrice.equals("")) {
                                    mPrice = 0;
                                    SPrice = Math.round(Float.parseFloat(maxPrice) * 100);
                                    updatePriceText();
                                } else if (!minPrice.equals("") && maxPrice.equals("")) {
                                    mPrice = Math.round(Float.parseFloat(minPrice) * 100);
                                    SPrice = 0;
                                    updatePriceText();
                                } else {
                                    // A max below the min is rejected with a message and leaves
                                    // both bounds as they were.
                                    if ((Float.parseFloat(maxPrice) * 100) < (Float.parseFloat(minPrice) * 100)) {
                                        DialogHelper.showMessage(NewBimEditProductionActivity.this, "最高价不得小于最低价!");
                                    } else {
                                        // Rounded to the nearest cent.
                                        mPrice = Math.round(Float.parseFloat(minPrice) * 100);
                                        SPrice = Math.round(Float.parseFloat(maxPrice) * 100);
                                        updatePriceText();
                                    }
                                }
                            }
                        }
                    });
                }
                break;
            case R.id.ref_link_ll:
                if (editable) {
                    showRefLinkDialog();
                }
                break;
            case R.id.product_xingzhi_ll:
                if (editable) {
                    startSingleChooseActivity("作品性质", workType, false);
                }
                break;
            case R.id.project_moment_ll:
                if (editable) {
                    // Passes the current value so the chooser can preselect it, or null when it is
                    // not set yet.
                    startSingleChooseActivity("工程阶段", para.containsKey("工程阶段") ? para.get("工程阶段") : null, false);
                }
                break;
            case R.id.service_content_ll:
                if (editable) {
                    // Service content and model precision use the business-parameter chooser,
                    // which shares request code 1000 with the plain chooser. Only service content
                    // allows an "other" entry.
                    startBusinessParamsActivity("服务内容", para.containsKey("应用服务内容") ? para.get("应用服务内容") : null, true);
                }
                break;
            case R.id.zhangshu_ll:
                if (editable) {
                    showNumberInputDialog("设置面积", area);
                }
                break;
            case R.id.mo_xing_jin_du_ll:
                if (editable) {
                    startBusinessParamsActivity("模型精度", para.containsKey("模型精度") ? para.get("模型精度") : null, false);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bim_edit_production);

        loadStrings();

        // 屏幕宽度
        screenWidth = ScreenUtils.getScreenSize(this)[0];
        int deltaWidth = ScreenUtils.dpToPx(getApplicationContext(), 40.0f);
        // For example, a screen 1080 px wide where 40 dp comes to 120 px gives (1080 − 120) / 3 =
        // 320 px cells, so three images fit per row.
        imageSize = (int) ((screenWidth - deltaWidth) / 3.0f);

        serviceItem = getIntent().getParcelableExtra("PRODUCT_ITEM");

        name = (EditText) findViewById(R.id.product_name_et);
        nameStar = findViewById(R.id.product_name_star);
        mainType = (TextView) findViewById(R.id.main_type_tv);
        mainTypeStar = findViewById(R.id.main_type_star);
        mainTypeArrow = (ImageView) findViewById(R.id.main_type_arrow);
        subType = (TextView) findViewById(R.id.sub_type_tv);
        subTypeStar = findViewById(R.id.sub_type_star);
        subTypeArrow = (ImageView) findViewById(R.id.sub_type_arrow);
        projectMoment = (TextView) findViewById(R.id.project_moment_tv);
        findViewById(R.id.project_moment_ll).setOnClickListener(this);
        projectMomentStar = findViewById(R.id.project_moment_star);
        projectMomentArrow = (ImageView) findViewById(R.id.project_moment_arrow);
        refLink = (TextView) findViewById(R.id.ref_link_tv);
        findViewById(R.id.ref_link_ll).setOnClickListener(this);
        linkStar = findViewById(R.id.ref_link_star);
        refLinkArrow = (ImageView) findViewById(R.id.ref_link_arrow);
        serviceContent = (TextView) findViewById(R.id.service_content_tv);
        findViewById(R.id.service_content_ll).setOnClickListener(this);
        serviceContentStar = findViewById(R.id.service_content_star);
        serviceContentArrow = (ImageView) findViewById(R.id.service_content_arrow);

        findViewById(R.id.zhangshu_ll).setOnClickListener(this);
        zhangshuStar = findViewById(R.id.zhangshu_star);
        area = (TextView) findViewById(R.id.zhangshu_et);
        findViewById(R.id.mo_xing_jin_du_ll).setOnClickListener(this);
        modelProcessStar = findViewById(R.id.mo_xing_jin_du_star);
        modeLProgress = (TextView) findViewById(R.id.mo_xing_jin_du_tv);
        modelProcessArrow = (ImageView) findViewById(R.id.mo_xing_jin_du_arrow);

        projectLoc = (TextView) findViewById(R.id.project_loc_tv);
        projectLocArrow = (ImageView) findViewById(R.id.project_loc_arrow);
        projectLocStar = findViewById(R.id.project_loc_star);

        workDayStar = findViewById(R.id.working_day_star);
        workDays = (EditText) findViewById(R.id.working_day_et);
        xingzhiStar = findViewById(R.id.product_xingzhi_star);
        productXingzhi = (TextView) findViewById(R.id.product_xingzhi_tv);
        xingzhiArrow = (ImageView) findViewById(R.id.product_xingzhi_arrow);

        priceStar = findViewById(R.id.price_star);
        price = (TextView) findViewById(R.id.price_tv);
        findViewById(R.id.product_xingzhi_ll).setOnClickListener(this);
        findViewById(R.id.price_ll).setOnClickListener(this);
        findViewById(R.id.save_btn).setOnClickListener(this);
        findViewById(R.id.main_type_ll).setOnClickListener(this);
        findViewById(R.id.sub_type_ll).setOnClickListener(this);

        findViewById(R.id.project_loc_ll).setOnClickListener(this);

        referenceLayout = findViewById(R.id.cankao_rl);
        addLayout = findViewById(R.id.add_ll);
        addLayout.setOnClickListener(this);

        findViewById(R.id.delete_tv).setOnClickListener(this);

        speedStar = (TextView) findViewById(R.id.speed_star);
        speedSb = (SwitchButton) findViewById(R.id.speed_sb);

        fillViewsFromItem();
        enableEditing();
    }

    /**
     * Caches the localized strings used by dialogs and validation. save and sure hold the
     * main-type and sub-type prompts, used both as dialog titles and as validation messages.
     */
    private void loadStrings() {
        Resources res = this.getResources();
        cancel = res.getString(R.string.cancel);
        notice = res.getString(R.string.notice);
        info = res.getString(R.string.goods_info_need_save);
        exit = res.getString(R.string.exit_goods);
        plz = res.getString(R.string.set_product_name);
        save = res.getString(R.string.choose_main_types);
        sure = res.getString(R.string.choose_sub_types);
        daysNotice = res.getString(R.string.set_product_days);
        paramsNotice = res.getString(R.string.set_product_paras);
        waiting = res.getString(R.string.data_waiting);
        errorSaveFailed = res.getString(R.string.send_failed);
        knowStr = res.getString(R.string.i_know);
        confirm = res.getString(R.string.confirm);
    }

    /**
     * Opens a number-only field prefilled with the row's current text. On confirm, non-numeric
     * input and negative values are rejected with a message. Any other value is truncated to an
     * int, stored in quantity and written back to the row; for example, 12.7 becomes 12.
     */
    private void showNumberInputDialog(String title, final TextView textView) {
        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        input.setText(textView.getText().toString().trim());
        input.setSelection(input.getText().toString().trim().length());

        DialogHelper.createInputDialog(this, title, null, input, "确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                String text = input.getText().toString().trim();

                if (FormatUtils.isNumeric(text)) {
                    float number = Float.parseFloat(input.getText().toString().trim());
                    if (number < 0) {
                        DialogHelper.showMessage(NewBimEditProductionActivity.this, "不可为负值!");
                    } else {
                        quantity = (int) number;
                        textView.setText(quantity + "");
                    }
                } else {
                    DialogHelper.showMessage(NewBimEditProductionActivity.this, "请输入数字!");
                }
            }
        }, "取消", null).show();
    }

    /**
     * Last step of the save chain: sends the edited fields as JSON, with the access token, to
     * update the item identified by its shop id and item id. On success it dismisses the progress
     * dialog, returns RESULT_OK and closes. On failure it dismisses the dialog and shows the
     * server error, leaving the form open so the user can save again.
     */
    private void submitItem(String accessToken, TempShopServiceItem tempItem) {
        final HashMap<String, String> requestHeaders = new HashMap<String, String>();
        requestHeaders.put("Content-Type", "application/json");
        requestHeaders.put("X-Auth-Token", accessToken);

        try {
            ShopApi.updateShopServiceItem(getApplicationContext(), requestHeaders, "PRODUCT_TASK", serviceItem.getShopId(),
                    serviceItem.getId(), tempItem, new ResponseCallback<String>() {

                        // Upload product information
                        @Override
                        public void onFailure(int statusCode, Request response, Exception e) {
                            progressDialog.dismiss();
                            ErrorResponse errorResponse = ShopApi.toErrorResponse(statusCode, e);
                            Log.e("put product", statusCode + "");
                            Log.e("put product", errorResponse.getMessage());
                            DialogHelper.showError(NewBimEditProductionActivity.this, statusCode, errorResponse, "保存失败!");
                        }

                        @Override
                        public void onSuccess(int statusCode, String responseString) {
                            progressDialog.dismiss();
                            setResult(RESULT_OK);
                            finish();
                        }
                    });
        } catch (UnsupportedEncodingException e) {
            Log.e("put product", e.getMessage());
            progressDialog.dismiss();
        }
    }

    /**
     * Opens the generic chooser for the item's category with the current value. The choice comes
     * back through request code 1000, identified by the TITLE passed here.
     */
    private void startSingleChooseActivity(String title, String data, boolean hasOther) {
        Intent intent = new Intent(this, SingleChooseActivity.class);
        intent.putExtra("TITLE", title);
        intent.putExtra("CATEGORY_ID", serviceItem.getCategoryId());
        intent.putExtra("DATA", data);
        intent.putExtra("HAS_OTHER", hasOther);
        startActivityForResult(intent, 1000);
    }

    /**
     * Runs after each finished image upload, or once with a null response when there are no local
     * images. If picId is empty, the remote URLs already gathered are final. Otherwise each result
     * is recorded, and only the call that makes imagesUploaded as large as picId appends the new
     * URLs and moves on. For example, with three local images, the first two calls only record and
     * the third continues to the video step.
     */
    private void onImageUploaded(HashMap<String, String> requestHeaders, String accessToken, FileInfo response,
            TempShopServiceItem tempItem) {
        if (picId.size() == 0) {
            tempItem.setImageUrls(imageUrls);
            // A remote video is kept as it is, with no video id set. An empty path clears the
            // video id. A local path is uploaded first and submitted from uploadVideo's callback.
            if (videoPath.startsWith("http")) {
                submitItem(accessToken, tempItem);
            } else if (videoPath.equals("")) {
                tempItem.setVideoId("");
                submitItem(accessToken, tempItem);
            } else {
                uploadVideo(requestHeaders, accessToken, tempItem);
            }
        } else {
            imagesUploaded.add(response);
            if (imagesUploaded.size() == picId.size()) {
                for (FileInfo r : imagesUploaded) {
                    imageUrls.add(r.getUrl());
                }
                tempItem.setImageUrls(imageUrls);
                if (videoPath.startsWith("http")) {
                    submitItem(accessToken, tempItem);
                } else if (videoPath.equals("")) {
                    tempItem.setVideoId("");
                    submitItem(accessToken, tempItem);
                } else {
                    uploadVideo(requestHeaders, accessToken, tempItem);
                }
            }
        }
    }

    /**
     * Used when no remote image is left to serve as the main image. The first local image is
     * compressed, uploaded and set as the main image URL. It is then removed from picId so that
     * uploadPendingImages handles only the rest.
     */
    private void uploadFirstPendingImage(final HashMap<String, String> requestHeaders, final String accessToken,
            final TempShopServiceItem tempItem) {
        // Captures this save's list. A later save replaces picId, so a callback from an older save
        // sees a different list and stops.
        final ArrayList<String> pending = picId;
        File image = new File(picId.get(0));
        ImageCompressor.compressImage(getApplicationContext(), image, new FileCallback() {

            @Override
            public void onSuccess(File compressed) {
                ShopApi.uploadFile(getApplicationContext(), "serviceItemImage", requestHeaders, "FILE_TASK1", compressed,

                        new ResponseCallback<String>() {

                            @Override
                            public void onFailure(int sCode, Request response, Exception e) {
                                progressDialog.dismiss();
                                ErrorResponse r = ShopApi.toErrorResponse(sCode, e);
                                DialogHelper.showError(NewBimEditProductionActivity.this, sCode, r, errorSaveFailed);
                            }

                            @Override
                            public void onSuccess(int statusCode, String responseString) {
                                if (pending != picId) {
                                    return;
                                }
                                picId.remove(0);
                                FileInfo response = ShopApi.fromJson(responseString, FileInfo.class);
                                tempItem.setImageUrl(response.getUrl());
                                // If this was the only local image, picId is now empty, and
                                // uploadPendingImages goes straight to onImageUploaded with null.
                                uploadPendingImages(requestHeaders, accessToken, tempItem);
                            }
                        });

            }

            @Override
            public void onFailure(String msg) {
                progressDialog.dismiss();
                DialogHelper.showMessage(NewBimEditProductionActivity.this, errorSaveFailed);
            }
        });
    }

    // Save the product
    private void saveProduct(boolean proofed) {
        String accessToken = AppPreferences.getAccessToken(getApplicationContext());
        if (accessToken == null) {
            DialogHelper.showMessage(this, "accessToken is null");
        } else {
            final HashMap<String, String> requestHeaders = new HashMap<String, String>();
            requestHeaders.put("X-Auth-Token", accessToken);

            imageUrls = new ArrayList<String>();
            picId = new ArrayList<String>();
            imagesUploaded = new ArrayList<FileInfo>();
            // The "add" entry is neither remote nor local and is skipped.
            for (String imageUrl : imagePaths) {
                if (imageUrl.startsWith("http")) {
                    imageUrls.add(imageUrl);
                } else if (!imageUrl.equals("add")) {
                    picId.add(imageUrl);
                }
            }
            if(videoPath == null){
                videoPath = "";
            }
            // Validation order: at least one image, a non-empty name of at most 20 characters, a
            // chosen sub-type, non-empty parameters, and work days.
            if ((imageUrls.size() == 0) && (picId.size() == 0)) {
                DialogHelper.showMessage(this, "请设置作品图片!");
                return;
            } else if (name.getText().toString().trim().equals("")) {
                DialogHelper.showMessage(this, plz);
                return;
            } else if (name.getText().toString().trim().length() > 20) {
                DialogHelper.showMessage(this, "作品名称不大于20个字符!");
                return;
            } else if (subBusinessId2 == null) {
                DialogHelper.showMessage(this, sure);
                return;
            } else if (para== null || para.size() == 0) {
                DialogHelper.showMessage(this, paramsNotice);
                return;
            } else if (workDays.getText().toString().trim().equals("")) {
                DialogHelper.showMessage(this, daysNotice);
                return;
            }

            final TempShopServiceItem tempItem = new TempShopServiceItem();
            tempItem.setName(name.getText().toString().trim());
            tempItem.setBusinessId(businessId2);
            tempItem.setSubBusinessId(subBusinessId2);
            tempItem.setParameters(para);
            tempItem.setWorkType(workType);
            tempItem.setQuantity(quantity);
            tempItem.setOrderType(speedSb.isChecked() ? 1 : 0);
            // A location is sent only when it was picked this session; otherwise the temp item
            // carries none.
            if (province != null) {
                CityLocationWrapper projectLocation = new CityLocationWrapper();
                projectLocation.setCountry("中国");
                projectLocation.setProvince(province);
                projectLocation.setCity(city);
                tempItem.setProjectLocation(projectLocation);
            }
            // Days are sent only when the text differs from the stored value; for example, stored
            // 10 with text "10" leaves days unset.
            if (!workDays.getText().toString().trim().equals(serviceItem.getDays() + "")) {
                tempItem.setDays(Integer.parseInt(workDays.getText().toString().trim()));
            }
            tempItem.setPrice(mPrice);
            tempItem.setUpperPrice(SPrice);
            tempItem.setRefUrl(refUrl);
            tempItem.setEnabled(proofed);

            // Every failure callback in the chain and the final success dismiss this dialog.
            progressDialog = ProgressDialog.show(NewBimEditProductionActivity.this, null, waiting, true, true);

            // The first remote URL becomes the main image and is taken out of imageUrls so it is
            // not repeated in the extra list. For example, [url1, url2, a.jpg] gives main url1,
            // imageUrls [url2] and picId [a.jpg].
            if (imageUrls.size() > 0) {
                tempItem.setImageUrl(imageUrls.get(0));
                imageUrls.remove(0);
                uploadPendingImages(requestHeaders, accessToken, tempItem);
            } else {
                uploadFirstPendingImage(requestHeaders, accessToken, tempItem);
            }

        }
    }

    /**
     * Same extras and request code as startSingleChooseActivity, but opens the business-parameter
     * chooser.
     */
    private void startBusinessParamsActivity(String title, String data, boolean hasOther) {
        Intent intent = new Intent(this, SingleChooseBusinessParametersActivity.class);
        intent.putExtra("TITLE", title);
        intent.putExtra("CATEGORY_ID", serviceItem.getCategoryId());
        intent.putExtra("DATA", data);
        intent.putExtra("HAS_OTHER", hasOther);
        startActivityForResult(intent, 1000);
    }

    /**
     * Compresses and uploads every remaining local image at once, without waiting between them,
     * and reports each success to onImageUploaded. Because results are recorded as they finish,
     * the final URL order can differ from the grid order. If picId is empty, it goes straight to
     * the next step with a null response.
     */
    private void uploadPendingImages(HashMap<String, String> requestHeaders, String accessToken,
            TempShopServiceItem tempItem) {
        // Identity guard: a success from an earlier save sees a different imagesUploaded list and
        // is dropped.
        final ArrayList<FileInfo> batch = imagesUploaded;
        if (picId.size() > 0) {
            for (int i = 0; i < picId.size(); i++) {
                File image = new File(picId.get(i));
                ImageCompressor.compressImage(getApplicationContext(), image, new FileCallback() {

                    @Override
                    public void onSuccess(File compressed) {
                        ShopApi.uploadFile(getApplicationContext(), "serviceItemImage", requestHeaders, "FILE_TASK",
                                compressed, new ResponseCallback<String>() {

                                    @Override
                                    public void onFailure(int sCode, Request response, Exception e) {
                                        progressDialog.dismiss();
                                        ErrorResponse r = ShopApi.toErrorResponse(sCode, e);
                                        DialogHelper.showError(NewBimEditProductionActivity.this, sCode, r, errorSaveFailed);
                                    }

                                    @Override
                                    public void onSuccess(int statusCode, String responseString) {
                                        if (batch != imagesUploaded) {
                                            return;
                                        }
                                        FileInfo response = ShopApi.fromJson(responseString, FileInfo.class);
                                        onImageUploaded(requestHeaders, accessToken, response, tempItem);
                                    }
                                });
                    }

                    @Override
                    public void onFailure(String msg) {
                        progressDialog.dismiss();
                        DialogHelper.showMessage(NewBimEditProductionActivity.this, errorSaveFailed);
                    }
                });
            }
        } else {
            onImageUploaded(requestHeaders, accessToken, null, tempItem);
        }
    }

    // Fill the views from the service item
    private void fillViewsFromItem() {
        name.setText(serviceItem.getName());
        businessId = serviceItem.getBusinessId();
        businessId2 = serviceItem.getBusinessId();
        mainType.setText(serviceItem.getBusiness());
        subBusinessId = serviceItem.getSubBusinessId();
        subBusinessId2 = serviceItem.getSubBusinessId();
        subType.setText(serviceItem.getSubBusiness());

        // Parameters must be non-null here, because containsKey is called on them next.
        para = serviceItem.getParameters();
        refUrl = serviceItem.getRefUrl();
        refLink.setText(refUrl);
        if (para.containsKey("工程阶段") && para.get("工程阶段") != null) {
            projectMoment.setText(para.get("工程阶段"));
        }
        if (para.containsKey("应用服务内容") && para.get("应用服务内容") != null) {
            serviceContent.setText(para.get("应用服务内容"));
        }
        if (para.containsKey("模型精度") && para.get("模型精度") != null) {
            modeLProgress.setText(para.get("模型精度"));
        }
        quantity = serviceItem.getQuantity();
        area.setText(quantity + "");
        workType = serviceItem.getWorkType();
        productXingzhi.setText(workType);

        province = null;
        city = null;
        district = null;
        projectLocation = serviceItem.getProjectLocation();

        if (projectLocation != null) {
            projectLoc.setText(projectLocation.getCountry() + " " + projectLocation.getProvince() + " "
                    + projectLocation.getCity());
        }

        workDays.setText(serviceItem.getDays() + "");
        mPrice = serviceItem.getPrice();
        SPrice = serviceItem.getUpperPrice();
        updatePriceText();

        // Only a non-empty URL counts as an existing video; otherwise videoPath stays null and the
        // add row shows.
        if ((serviceItem.getVideo() != null) && (serviceItem.getVideo().getUrl() != null)
                && (!serviceItem.getVideo().getUrl().equals(""))) {
            videoPath = serviceItem.getVideo().getUrl();
        }
        updateVideoView();

        myGridView = (MyGridView) findViewById(R.id.mGridView);
        imagePaths = new ArrayList<String>();
        imagePaths.add(serviceItem.getImageUrl());
        imagePaths.addAll(serviceItem.getImageUrls());

        speedSb.setChecked(serviceItem.getOrderType() == 1);

        setupImageGrid();
    }

    /**
     * Uploads the local file at videoPath without compressing it. The returned file id becomes the
     * item's video id, and then the item is submitted.
     */
    private void uploadVideo(HashMap<String, String> requestHeaders, String accessToken, TempShopServiceItem tempItem) {
        File video = new File(videoPath);
        ShopApi.uploadFile(getApplicationContext(), "videoFile", requestHeaders, "FILE_TASK", video,
                new ResponseCallback<String>() {

                    @Override
                    public void onFailure(int sCode, Request response, Exception e) {
                        progressDialog.dismiss();
                        ErrorResponse r = ShopApi.toErrorResponse(sCode, e);
                        DialogHelper.showError(NewBimEditProductionActivity.this, sCode, r, "视频上传失败!");
                    }

                    @Override
                    public void onSuccess(int statusCode, String responseString) {
                        FileInfo response = ShopApi.fromJson(responseString, FileInfo.class);
                        tempItem.setVideoId(response.getId());
                        submitItem(accessToken, tempItem);
                    }
                });
    }

    /**
     * Shows the add row when there is no video and the reference row otherwise, so exactly one of
     * the two is visible.
     */
    private void updateVideoView() {
        if (videoPath == null) {
            addLayout.setVisibility(View.VISIBLE);
            referenceLayout.setVisibility(View.GONE);
        } else {
            addLayout.setVisibility(View.GONE);
            referenceLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Appends "add" when there are fewer than six images and binds the adapter to the same list.
     * Later changes to imagePaths followed by notifyDataSetChanged update the grid, and only the
     * "add" cell reacts to taps.
     */
    private void setupImageGrid() {
        if ((imagePaths.size() > 0) && (imagePaths.size() < 6)
                && (!imagePaths.get(imagePaths.size() - 1).equals("add"))) {
            imagePaths.add("add");
        }
        imageAdapter = new ImageListAdapter(this.getApplicationContext(), imagePaths, imageSize, this);
        myGridView.setAdapter(imageAdapter);

        myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (imagePaths.get(position).equals("add")) {
                    pickImages();
                }
            }
        });
    }

    /**
     * Chooses the label from the cent values. Different bounds such as 1250 and 3000 give a range
     * of 12.5 to 30. Equal bounds, or a single nonzero bound, give one value. Both zero gives
     * null, which clears the text so the hint from enableEditing can show. A per-square-metre
     * suffix is added only when there is text.
     */
    private void updatePriceText() {
        String text = null;
        if (mPrice != 0 && SPrice != 0) {
            if (mPrice == SPrice) {
                text = FormatUtils.formatDecimal((float) SPrice / 100) + " 元";
            } else {
                text = "%s 至 %s 元";
                text = String.format(text, FormatUtils.formatDecimal((float) mPrice / 100),
                        FormatUtils.formatDecimal((float) SPrice / 100));
            }
        } else if (mPrice == 0 && SPrice != 0) {
            text = FormatUtils.formatDecimal((float) SPrice / 100) + " 元";
        } else if (mPrice != 0 && SPrice == 0) {
            text = FormatUtils.formatDecimal((float) mPrice / 100) + " 元";
        }
        if (text != null) {
            text += "/㎡";
        }
        price.setText(text);
    }

    /**
     * Null brings back the add row; on save it becomes the empty string, and the item's video id
     * is cleared.
     */
    private void clearVideo() {
        videoPath = null;
        updateVideoView();
    }

    /**
     * Opens the system content picker limited to openable MP4 files; the result arrives with
     * request code 1002.
     */
    private void pickVideo() {
        Intent videoAdd = new Intent(Intent.ACTION_GET_CONTENT);
        videoAdd.setType("video/mp4");
        videoAdd.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(videoAdd, 1002);
    }

    /**
     * Needs storage permission, and shows the camera only when camera permission is granted.
     * max_select_count counts the "add" entry: 3 images plus add gives 7 − 4 = 3 more, for six in
     * total.
     */
    private void pickImages() {
        if (!PermissionUtils.hasStoragePermissions(getApplicationContext())) {
            DialogHelper.createMessageDialog(this, "请开启应用存储权限!", knowStr, null).show();
        } else {
            Intent intent = new Intent(NewBimEditProductionActivity.this, MultiImageSelectorActivity.class);
            intent.putExtra("show_camera", PermissionUtils.hasCameraPermission(getApplicationContext()));
            intent.putExtra("max_select_count", 7 - imagePaths.size());
            intent.putExtra("select_count_mode", 1);
            startActivityForResult(intent, 123);
        }
    }

    /**
     * Prefills the trimmed current link. Confirm stores the trimmed text, even if empty, which is
     * sent as refUrl on the next save.
     */
    private void showRefLinkDialog() {
        final EditText input = new EditText(this);
        if (refUrl != null) {
            input.setText(refUrl.trim());
            input.setSelection(refUrl.trim().length());
        }

        DialogHelper.createInputDialog(this, "链接地址", "请输入链接地址", input, "确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                refUrl = input.getText().toString().trim();
                refLink.setText(refUrl);
            }
        }, "取消", null).show();
    }

    /**
     * Enables the text inputs and shows the picker arrows. It puts hints on fields that are still
     * unset, shows stars on name, main type, sub-type, service content, model precision, area and
     * work days, and hides the rest. onCreate always calls it, so the form is always editable.
     */
    private void enableEditing() {
        name.setEnabled(true);
        mainTypeArrow.setVisibility(View.VISIBLE);
        subTypeArrow.setVisibility(View.VISIBLE);
        projectLocArrow.setVisibility(View.VISIBLE);
        workDays.setEnabled(true);
        nameStar.setVisibility(View.VISIBLE);
        mainTypeStar.setVisibility(View.VISIBLE);
        subTypeStar.setVisibility(View.VISIBLE);

        if (!para.containsKey("工程阶段") || para.get("工程阶段") == null) {
            projectMoment.setHint("请选择");
        }
        projectMomentStar.setVisibility(View.INVISIBLE);
        projectMomentArrow.setVisibility(View.VISIBLE);

        if (refUrl == null) {
            refLink.setHint("请设置链接地址");
        }

        if (!para.containsKey("应用服务内容") || para.get("应用服务内容") == null) {
            serviceContent.setHint("请选择");
        }
        serviceContentStar.setVisibility(View.VISIBLE);

        if (!para.containsKey("模型精度") || para.get("模型精度") == null) {
            modeLProgress.setHint("请选择");
        }
        modelProcessStar.setVisibility(View.VISIBLE);
        zhangshuStar.setVisibility(View.VISIBLE);

        if (projectLocation == null) {
            projectLoc.setHint("请选择");
        }
        if (workType == null) {
            productXingzhi.setHint("请选择");
        }
        if (mPrice == 0 && SPrice == 0) {
            price.setHint("请设置价格");
        }

        projectLocStar.setVisibility(View.INVISIBLE);
        linkStar.setVisibility(View.INVISIBLE);
        refLinkArrow.setVisibility(View.VISIBLE);
        workDayStar.setVisibility(View.VISIBLE);
        xingzhiStar.setVisibility(View.INVISIBLE);
        xingzhiArrow.setVisibility(View.VISIBLE);
        priceStar.setVisibility(View.INVISIBLE);
        speedStar.setVisibility(View.INVISIBLE);

        editable = true;
    }

    /**
     * Loads the main types for the item's category and preselects the current one. Confirm applies
     * the picked type and clears the sub-type, since sub-types depend on the main type;
     * saveProduct then blocks until a new sub-type is picked. Confirming with nothing picked
     * changes nothing.
     */
    private void showBusinessTypeDialog() {
        Context context = getApplicationContext();
        final ArrayList<BusinessTypeModel> businessTypes = ShopApi.getBusinessTypes(context, serviceItem.getCategoryId());
        BusinessTypeModel[] types = businessTypes.toArray(new BusinessTypeModel[businessTypes.size()]);

        int checkedIndex = -1;
        businessIndex = -1;
        if (businessId2 != null) { // 预选当前主类型
            for (int i = 0; i < types.length; i++) {
                if (businessId2.equals(types[i].getValue())) {
                    checkedIndex = i;
                    businessIndex = checkedIndex;
                    break;
                }
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(save);
        builder.setSingleChoiceItems(new ArrayAdapter<BusinessTypeModel>(this,
                android.R.layout.simple_list_item_single_choice, businessTypes), checkedIndex,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        businessIndex = which;
                    }
                });
        builder.setPositiveButton(confirm, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (businessIndex != -1) {
                    BusinessTypeModel businessType = businessTypes.get(businessIndex);
                    mainType.setText(businessType.getName());
                    businessId2 = businessType.getValue();
                    subType.setText(null);
                    subBusinessId2 = null;
                }
            }
        });
        builder.setNegativeButton(cancel, null);
        builder.show();
    }

    /**
     * Needs a main type, then lists the sub-types of the current selection and preselects the
     * current sub-type. Confirm applies the picked row, and confirming with nothing picked changes
     * nothing.
     */
    private void showSubBusinessTypeDialog() {
        if (businessId == null && businessId2 == null) {
            DialogHelper.showMessage(this, save);
        } else {
            Context context = getApplicationContext();
            final ArrayList<SubBusinessTypeModel> subBusinessTypes = ShopApi.getSubBusinessTypes(context, businessId2);
            SubBusinessTypeModel[] types = subBusinessTypes.toArray(new SubBusinessTypeModel[subBusinessTypes
                    .size()]);

            int checkedIndex = -1;
            subBusinessIndex = -1;
            if (subBusinessId2 != null) { // 预选当前子类型
                for (int i = 0; i < types.length; i++) {
                    if (subBusinessId2.equals(types[i].getValue())) {
                        checkedIndex = i;
                        subBusinessIndex = checkedIndex;
                        break;
                    }
                }
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(sure);
            builder.setSingleChoiceItems(new ArrayAdapter<SubBusinessTypeModel>(this,
                    android.R.layout.simple_list_item_single_choice, subBusinessTypes), checkedIndex,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            subBusinessIndex = which;
                        }
                    });
            builder.setPositiveButton(confirm, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (subBusinessIndex != -1) {
                        SubBusinessTypeModel subBusinessType = subBusinessTypes.get(subBusinessIndex);
                        subType.setText(subBusinessType.getName());
                        subBusinessId2 = subBusinessType.getValue();
                    }
                }
            });
            builder.setNegativeButton(cancel, null);
            builder.show();
        }
    }

    /**
     * Prefill order for the picker: a location picked this session, then the stored location if
     * its province is non-empty (with an empty district), else the default address. NO_DISTRICT is
     * always set; the result arrives with request code 1006.
     */
    private void chooseProjectLocation() {
        Intent intent = new Intent(this, NormalAddressActivity.class);

        if (province == null) {
            if (projectLocation != null) {
                if (projectLocation.getProvince() != null && !projectLocation.getProvince().equals("")) {
                    intent.putExtra("province", projectLocation.getProvince());
                    intent.putExtra("city", projectLocation.getCity());
                    intent.putExtra("district", "");
                } else if (projectLocation.getProvince() == null || projectLocation.getProvince().equals("")) {
                    intent.putExtra("province", "上海市");
                    intent.putExtra("city", "上海市");
                    intent.putExtra("district", "杨浦区");
                }
            } else {
                intent.putExtra("province", "上海市");
                intent.putExtra("city", "上海市");
                intent.putExtra("district", "杨浦区");
            }
        } else {
            intent.putExtra("province", province);
            intent.putExtra("city", city);
            intent.putExtra("district", district);
        }
        intent.putExtra("NO_DISTRICT", true);
        startActivityForResult(intent, 1006);
    }

    /**
     * Reports a change when the name differs, when a current type id is set and the original is
     * null or different, when a location was picked this session, or when the days or either price
     * bound differ. Parameters, images, video, link, area and the switch are not compared, so
     * editing only those closes without a prompt. With no serviceItem it returns false.
     */
    private boolean hasUnsavedChanges() {

        if (serviceItem != null) {
            if (!name.getText().toString().trim().equals(serviceItem.getName())) {
                return true;
            } else {
                if (businessId2 != null) {
                    if (businessId == null) {
                        return true;
                    } else if (!businessId.equals(businessId2)) {
                        return true;
                    }
                }
                if (subBusinessId2 != null) {
                    if (subBusinessId == null) {
                        return true;
                    } else if (!subBusinessId.equals(subBusinessId2)) {
                        return true;
                    }
                }

                if (province != null) {
                    return true;
                } else if (!workDays.getText().toString().trim().equals(serviceItem.getDays() + "")) {
                    return true;
                } else return mPrice != serviceItem.getPrice() || SPrice != serviceItem.getUpperPrice();
            }
        }
        return false;
    }
}
