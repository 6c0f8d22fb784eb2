/*
 * Edits an existing shop service item. The item arrives as the PRODUCT_ITEM parcelable, fills the
 * form, and is sent back through ShopApi.updateShopServiceItem. onCreate binds the views, copies
 * the item into working fields, then enableEditing sets hints and turns on the editable flag that
 * gates most row taps in onClick. Row taps open dialogs or child activities. Their answers return
 * through onActivityResult into shared fields such as parameters, purpose, workType, price and
 * videoPath. Saving validates the form, uploads local images (the cover first when no remote image
 * exists, the rest in parallel), uploads a local video if there is one, and submits the item last;
 * the back key asks for confirmation when hasChanges finds edits.
 */
package com.lorleria.linkeddesigner.activities.warehouse;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import okhttp3.Request;

import cn.lankton.flowlayout.FlowLayout;

import com.lorleria.linkeddesigner.R;
import com.lorleria.linkeddesigner.adapters.ImageListAdapter;
import com.lorleria.linkeddesigner.callback.FileCallback;
import com.lorleria.linkeddesigner.callback.ImageRemoveListener;
import com.lorleria.linkeddesigner.callback.PriceRangeListener;
import com.lorleria.linkeddesigner.callback.ResponseCallback;
import com.lorleria.linkeddesigner.activities.addresses.NormalAddressActivity;
import com.lorleria.linkeddesigner.activities.projects.MutiChooseBusinessParametersActivity;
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
import java.util.Arrays;
import java.util.HashMap;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

/**
 * 沙盘制作编辑
 */
public class NewShaPanEditProductionActivity extends Activity implements
        View.OnClickListener, ImageRemoveListener {

    // Key

    private final static int REQUEST_CHOOSE_IMAGE = 123;
    /**
     * Shared by startSingleChoose and startSingleChooseBusinessParameters. onActivityResult tells
     * their answers apart by the returned TITLE extra, not by the request code.
     */
    private final static int REQUEST_FOR_OTHER = 1000;
    private final static int REQUEST_CHOOSE_VIDEO = 1002;
    private final static int REQUEST_FOR_PROJECT_LOCATION = 1006;
    /**
     * Request code for the multi-choice picker of the 主材 row. Its result is a list that is joined
     * into one comma-separated parameter value.
     */
    private final static int REQUEST_FOR_MULTI = 1001;

    // End key

    private boolean editable;
    private EditText productNameEt;
    private TextView mainTypeTv;
    private TextView subTypeTv;
    private TextView orderAttributesTv;
    private TextView refLinkTv;
    private TextView biliTv;
    private TextView guimoTv;
    private TextView zhangshuTv;
    private TextView zhucaiTv;
    private TextView dengguanTv;
    private TextView xiaoguoTv;
    private TextView projectLocTv;
    private EditText workingDayEt;
    private TextView productXingzhiTv;
    private TextView priceTv;
    private TextView speedStar;

    /**
     * Tag area for the 主材 parameter. It and its separator always switch visibility opposite to
     * zhucaiEmptySep, so either the tags or the empty separator is shown.
     */
    private FlowLayout zhucaiFlow;
    private ImageView zhucaiSep;
    private ImageView zhucaiEmptySep;

    private View mainTypeStar;
    private View subTypeStar;
    private View orderAttributesStar;
    private View refLinkStar;
    private View biliStar;
    private View guimoStar;
    private View zhangshuStar;
    private View zhucaiStar;
    private View dengguanStar;
    private View xiaoguoStar;
    private View projectLocStar;
    private View workingDayStar;
    private View productXingzhiStar;
    private View priceStar;
    private View productNameStar;

    private ImageView mainTypeArrow;
    private ImageView subTypeArrow;
    private ImageView orderAttributesArrow;
    private ImageView refLinkArrow;
    private ImageView biliArrow;
    private ImageView guimoArrow;
    private ImageView zhucaiArrow;
    private ImageView dengguanArrow;
    private ImageView xiaoguoArrow;
    private ImageView projectLocArrow;
    private ImageView productXingzhiArrow;

    private View addVideoLayout;
    private View videoLayout;

    private MyGridView imageGrid;
    /**
     * Grid model holding remote URLs (starting with http) and local file paths. While the list has
     * fewer than six entries, it also ends with an "add" placeholder that the grid shows as the
     * add cell.
     */
    private ArrayList<String> imagePaths;
    private ImageListAdapter imageAdapter;

    /**
     * Side length in pixels of each grid cell, computed in onCreate so that three cells fill the
     * width.
     */
    private int imageSize;
    private ShopServiceItem serviceItem;
    private SwitchButton orderTypeSwitch;

    /**
     * Created once per save attempt in saveProduct and dismissed by the failure and success
     * callbacks of the upload and submit chain.
     */
    private ProgressDialog progressDialog;

    // Type
    private int mainTypeIndex = -1;
    /**
     * Selected rows of the main and sub type dialogs. They are fields rather than locals because
     * the dialogs' anonymous click listeners must update them. -1 means nothing is chosen, so the
     * confirm button then changes nothing.
     */
    private int subTypeIndex = -1;

    // 初始化字符串
    private String cancel;
    private String notice;
    private String goodsInfoNeedSave;
    private String exitGoods;
    private String setProductName;
    private String chooseMainTypes;
    private String chooseSubTypes;
    private String setProductPrice;
    private String setProductDays;
    private String setProductParas;
    private String dataWaiting;
    private String sendFailed;
    private String iKnow;
    private String confirm;

    /**
     * Business parameters keyed by the labels used in onActivityResult (比例, 规模, 主材, 灯光, 效果).
     * Assigned from serviceItem.getParameters() and later updated by put calls. It must be
     * non-null when fillFromServiceItem reads it, and saveProduct refuses a null or empty map.
     */
    private HashMap<String, String> parameters;
    // 订单性质
    private String purpose;
    // 作品性质
    private String workType;
    // 业务类型
    private String businessId;
    // 子业务类型
    private String subBusinessId;
    /**
     * Lower price in hundredths of the displayed unit, so 1250 shows as 12.5. updatePriceText
     * treats 0 as an unset bound.
     */
    private long price;
    private String refUrl;
    /**
     * Upper price, also in hundredths. When it equals price, updatePriceText shows a single value
     * instead of a range.
     */
    private long upperPrice;
    /**
     * Three states drive saving. Null or empty means no video. A value starting with http is the
     * already uploaded video and is not uploaded again. Anything else is a local path picked in
     * onActivityResult, which is uploaded before submitting.
     */
    private String videoPath;
    /**
     * These three lists are recreated on every saveProduct call. The upload callbacks compare
     * their captured list with the current field and drop replies that belong to an earlier save
     * attempt.
     */
    private ArrayList<String> uploadedImageUrl;
    private ArrayList<String> localImagePaths;
    private ArrayList<FileInfo> uploadedFiles;
    private int screenWidth;
    /**
     * Whole-number count set through showNumberInputDialog and shown in zhangshuTv. Fractional
     * input is truncated.
     */
    private int quantity;
    /**
     * Province, city and district stay null until the address picker returns. A non-null province
     * marks the form as changed and makes saveProduct send a new project location.
     */
    private String province;
    private String city;
    private String district;
    // 原业务类型
    private String originalBusinessId;
    // 原子业务类型
    private String originalSubBusinessId;

    /**
     * Caches the localized strings used by dialogs and toasts. onCreate calls it before anything
     * can show them, since the fields are null until then.
     */
    private void loadStrings() {
        cancel = getResources().getString(R.string.cancel);
        notice = getResources().getString(R.string.notice);
        goodsInfoNeedSave = getResources().getString(R.string.goods_info_need_save);
        exitGoods = getResources().getString(R.string.exit_goods);
        setProductName = getResources().getString(R.string.set_product_name);
        chooseMainTypes = getResources().getString(R.string.choose_main_types);
        chooseSubTypes = getResources().getString(R.string.choose_sub_types);
        setProductPrice = getResources().getString(R.string.set_product_price);
        setProductDays = getResources().getString(R.string.set_product_days);
        setProductParas = getResources().getString(R.string.set_product_paras);
        dataWaiting = getResources().getString(R.string.data_waiting);
        sendFailed = getResources().getString(R.string.send_failed);
        iKnow = getResources().getString(R.string.i_know);
        confirm = getResources().getString(R.string.confirm);
    }

    /**
     * Renders each value as a tag inflated from tag_text_view, then shows the flow and its
     * separator and hides the empty-state separator. Existing children are removed first, so a
     * repeated call replaces the tags rather than appending. For example, ["A","B"] yields exactly
     * two tags.
     */
    private void showTags(FlowLayout zhucaiFlow, ImageView emptySep, ImageView zhucaiSep, String[] split) {
        zhucaiFlow.removeAllViews();
        for (String s : split) {
            RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.tag_text_view, null);
            TextView textView = (TextView) layout.findViewById(R.id.tag_tv);
            textView.setText(s);
            zhucaiFlow.addView(layout);
        }
        emptySep.setVisibility(View.GONE);
        zhucaiFlow.setVisibility(View.VISIBLE);
        zhucaiSep.setVisibility(View.VISIBLE);
    }

    /**
     * Shows a numeric input prefilled with the target's trimmed text, with the cursor at its end.
     * On confirm, a non-negative number is truncated to an int, stored in quantity and written
     * back to the target, so "3.7" becomes 3. Negative input, or input FormatUtils.isNumeric
     * rejects, only shows a toast and leaves quantity unchanged.
     */
    private void showNumberInputDialog(String title, final TextView target) {
        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        input.setText(target.getText().toString().trim());
        input.setSelection(target.getText().toString().trim().length());

        Dialog dialog = DialogHelper.createInputDialog(this, title, null, input, "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The text is parsed as a float, so decimal input passes this check before it is
                // cut to an int.
                if (FormatUtils.isNumeric(input.getText().toString().trim())) {
                    float num = Float.parseFloat(input.getText().toString().trim());
                    if (num < 0.0f) {
                        DialogHelper.showToast(NewShaPanEditProductionActivity.this, "不可为负值!");
                    } else {
                        quantity = (int) num;
                        target.setText("" + quantity);
                    }
                } else {
                    DialogHelper.showToast(NewShaPanEditProductionActivity.this, "请输入数字!");
                }
            }
        }, "取消", null);
        dialog.show();
    }

    /**
     * Final step of a save: sends the assembled item with a JSON content type and the auth token.
     * On success it closes the progress dialog and finishes with RESULT_OK. An HTTP failure shows
     * the server error. An encoding exception is only logged and the progress dialog closed, with
     * no message to the user.
     */
    private void submitItem(String token, TempShopServiceItem item) {
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json");
        headers.put("X-Auth-Token", token);
        try {
            // The item to update is identified by the shop id and item id of the original
            // serviceItem, not by anything in the assembled item.
            ShopApi.updateShopServiceItem(getApplicationContext(), headers, "PRODUCT_TASK", serviceItem.getShopId(), serviceItem.getId(), item, new ResponseCallback<String>() {
                @Override
                public void onFailure(int statusCode, Request errorResponse, Exception e) {
                    progressDialog.dismiss();
                    ErrorResponse er = ShopApi.toErrorResponse(statusCode, e);
                    Log.e("put product", statusCode + "");
                    Log.e("put product", er.getMessage());
                    DialogHelper.showError(NewShaPanEditProductionActivity.this, statusCode, er, "保存失败!");
                }

                @Override
                public void onSuccess(int statusCode, String responseString) {
                    progressDialog.dismiss();
                    // RESULT_OK tells the caller the item was updated. Leaving through the back
                    // key never sets it.
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            });
        } catch (UnsupportedEncodingException e) {
            Log.e("put product", e.getMessage());
            progressDialog.dismiss();
        }
    }

    /**
     * Opens the generic single-choice screen seeded with the current value. The choice returns
     * under REQUEST_FOR_OTHER with TITLE and DATA extras.
     */
    private void startSingleChoose(String title, String data, boolean hasOther) {
        Intent i = new Intent(this, SingleChooseActivity.class);
        i.putExtra("TITLE", title);
        i.putExtra("CATEGORY_ID", serviceItem.getCategoryId());
        i.putExtra("DATA", data);
        i.putExtra("HAS_OTHER", hasOther);
        startActivityForResult(i, REQUEST_FOR_OTHER);
    }

    /**
     * Opens the multi-choice parameter screen with the current selections. The answer returns
     * under REQUEST_FOR_MULTI as SELECTED_LIST.
     */
    private void startMultiChoose(String title, ArrayList<String> list) {
        Intent i = new Intent(this, MutiChooseBusinessParametersActivity.class);
        i.putExtra("TITLE", title);
        i.putExtra("CATEGORY_ID", serviceItem.getCategoryId());
        i.putExtra("SELECTED_LIST", list);
        startActivityForResult(i, REQUEST_FOR_MULTI);
    }

    /**
     * Called once per finished image upload, or once with a null fileInfo when no local images
     * remain. With local images, it collects arrivals in uploadedFiles and acts only when their
     * count reaches localImagePaths.size(). For example, three pending paths need three calls, and
     * only the third appends the URLs and continues. Continuing means attaching the image list,
     * then either submitting directly or uploading the video first, using the same three videoPath
     * cases in both branches.
     */
    private void onImageUploaded(final HashMap<String, String> headers, final String token,
                                 FileInfo fileInfo, TempShopServiceItem tempShopServiceItem) {
        if (localImagePaths.size() == 0) {
            tempShopServiceItem.setImageUrls(uploadedImageUrl);
            // An http video is already on the server, so it is not uploaded again and no video id
            // is set on the item.
            if (videoPath.startsWith("http")) {
                submitItem(token, tempShopServiceItem);
            } else if (videoPath.equals("")) {
                tempShopServiceItem.setVideoId("");
                submitItem(token, tempShopServiceItem);
            } else {
                uploadVideo(headers, token, tempShopServiceItem);
            }
        } else {
            // fileInfo is non-null here, because this branch is reached only from an upload
            // success callback.
            uploadedFiles.add(fileInfo);
            // Callbacks arrive in completion order, so the new URLs follow the kept remote URLs in
            // that order rather than in grid order.
            if (uploadedFiles.size() == localImagePaths.size()) {
                for (FileInfo f : uploadedFiles) {
                    uploadedImageUrl.add(f.getUrl());
                }
                tempShopServiceItem.setImageUrls(uploadedImageUrl);
                if (videoPath.startsWith("http")) {
                    submitItem(token, tempShopServiceItem);
                } else if (videoPath.equals("")) {
                    tempShopServiceItem.setVideoId("");
                    submitItem(token, tempShopServiceItem);
                } else {
                    uploadVideo(headers, token, tempShopServiceItem);
                }
            }
        }
    }

    /**
     * Compresses and uploads every remaining local image at once, without waiting for earlier
     * ones. Each success feeds onImageUploaded, which continues the save only after the last one.
     * With no local images, it goes straight to onImageUploaded with null.
     */
    private void uploadLocalImages(final HashMap<String, String> headers,
                                   final String token,
                                   final TempShopServiceItem tempShopServiceItem) {
        // Snapshot of this attempt's list. A later saveProduct replaces uploadedFiles, and the
        // check in onSuccess then ignores replies from this older attempt.
        final ArrayList<FileInfo> batch = uploadedFiles;
        if (localImagePaths.size() > 0) {
            for (int i = 0; i < localImagePaths.size(); i++) {
                ImageCompressor.compressImage(getApplicationContext(), new File(localImagePaths.get(i)), new FileCallback() {
                    @Override
                    public void onSuccess(File file) {
                        ShopApi.uploadFile(getApplicationContext(), "serviceItemImage", headers, "FILE_TASK", file, new ResponseCallback<String>() {
                            @Override
                            public void onFailure(int statusCode, Request errorResponse, Exception e) {
                                // A failed upload closes the progress dialog and reports the
                                // error. The arrival count then never reaches the number of local
                                // paths, so the item is not submitted.
                                progressDialog.dismiss();
                                ErrorResponse er = ShopApi.toErrorResponse(statusCode, e);
                                DialogHelper.showError(NewShaPanEditProductionActivity.this, statusCode, er, sendFailed);
                            }

                            @Override
                            public void onSuccess(int statusCode, String responseString) {
                                if (batch != uploadedFiles) {
                                    return;
                                }
                                // The server reply is parsed into a FileInfo, whose URL becomes
                                // one of the item's image URLs.
                                FileInfo fileInfo = ShopApi.fromJson(responseString, FileInfo.class);
                                onImageUploaded(headers, token, fileInfo, tempShopServiceItem);
                            }
                        });
                    }

                    @Override
                    public void onFailure(String message) {
                        progressDialog.dismiss();
                        DialogHelper.showToast(NewShaPanEditProductionActivity.this, sendFailed);
                    }
                });
            }
        } else {
            onImageUploaded(headers, token, null, tempShopServiceItem);
        }
    }

    /**
     * Entry point of the save button. It splits the grid into kept remote URLs and local paths,
     * validates the form in a fixed order with a toast for the first problem, and builds a
     * TempShopServiceItem from the fields. It then starts the upload chain that ends in
     * submitItem. The publish flag becomes the item's enabled state.
     */
    private void saveProduct(boolean publish) {
        String accessToken = AppPreferences.getAccessToken(this);
        // Without a token, nothing is uploaded and no progress dialog is shown.
        if (accessToken == null) {
            DialogHelper.showToast(this, "accessToken is null");
        } else {
            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("X-Auth-Token", accessToken);

            // Fresh lists for this attempt. Callbacks from any previous attempt hold the old lists
            // and drop their results.
            uploadedImageUrl = new ArrayList<String>();
            localImagePaths = new ArrayList<String>();
            uploadedFiles = new ArrayList<FileInfo>();
            // 远程图片随当前对象一起更新
            // 上传本地图片
            for (String p : imagePaths) {
                // Remote URLs are kept as they are and local paths are collected for upload. The
                // "add" placeholder goes into neither list.
                if (p.startsWith("http")) {
                    uploadedImageUrl.add(p);
                } else if (!p.equals("add")) {
                    localImagePaths.add(p);
                }
            }
            // Turning null into an empty string lets the upload chain test videoPath with
            // startsWith and equals without null checks.
            if (videoPath == null) {
                videoPath = "";
            }
            // Validation stops at the first failure, in this order: at least one image, a name
            // present, a name of at most 20 characters, a sub type chosen, parameters present,
            // working days present.
            if (uploadedImageUrl.size() == 0 && localImagePaths.size() == 0) {
                DialogHelper.showToast(this, "请设置作品图片!");
            } else if (productNameEt.getText().toString().trim().equals("")) {
                DialogHelper.showToast(this, setProductName);
            } else if (productNameEt.getText().toString().trim().length() > 20) {
                DialogHelper.showToast(this, "作品名称不大于20个字符!");
            } else if (subBusinessId == null) {
                DialogHelper.showToast(this, chooseSubTypes);
            } else if (parameters == null || parameters.size() == 0) {
                DialogHelper.showToast(this, setProductParas);
            } else if (workingDayEt.getText().toString().trim().equals("")) {
                DialogHelper.showToast(this, setProductDays);
            } else {
                // Optional fields such as purpose, workType, refUrl or the prices are passed as
                // they stand, including null or 0.
                final TempShopServiceItem tempShopServiceItem = new TempShopServiceItem();
                tempShopServiceItem.setName(productNameEt.getText().toString().trim());
                tempShopServiceItem.setBusinessId(businessId);
                tempShopServiceItem.setSubBusinessId(subBusinessId);
                tempShopServiceItem.setPurpose(purpose);
                tempShopServiceItem.setParameters(parameters);
                tempShopServiceItem.setWorkType(workType);
                tempShopServiceItem.setQuantity(quantity);
                tempShopServiceItem.setOrderType(orderTypeSwitch.isChecked() ? 1 : 0);
                // A location is sent only when one was picked in this session. The country is
                // fixed and the district is not sent.
                if (province != null) {
                    CityLocationWrapper clw = new CityLocationWrapper();
                    clw.setCountry("中国");
                    clw.setProvince(province);
                    clw.setCity(city);
                    tempShopServiceItem.setProjectLocation(clw);
                }
                // Days are sent only when the text differs from the stored value. With stored 10,
                // the text "10" leaves days unset, while "12" sends 12.
                if (!workingDayEt.getText().toString().trim().equals("" + serviceItem.getDays())) {
                    tempShopServiceItem.setDays(Integer.parseInt(workingDayEt.getText().toString().trim()));
                }
                tempShopServiceItem.setPrice(price);
                tempShopServiceItem.setUpperPrice(upperPrice);
                tempShopServiceItem.setRefUrl(refUrl);
                tempShopServiceItem.setEnabled(publish);

                // Shown before any upload starts. The success and failure callbacks along the
                // chain dismiss it.
                progressDialog = ProgressDialog.show(this, null, dataWaiting, true, true);

                // The cover comes from the first remote URL when one exists. That URL is then
                // removed from the list, so it is not also sent among the other image URLs.
                // Otherwise the first local path is uploaded as the cover before the rest, even if
                // a local image appears earlier in the grid than a remote one.
                if (uploadedImageUrl.size() > 0) {
                    tempShopServiceItem.setImageUrl(uploadedImageUrl.get(0));
                    uploadedImageUrl.remove(0);
                    uploadLocalImages(headers, accessToken, tempShopServiceItem);
                } else {
                    uploadFirstLocalImage(headers, accessToken, tempShopServiceItem);
                }
            }
        }
    }

    /**
     * Binds every view field and registers this activity as the click listener for the row
     * layouts, the save button and the video add and delete controls. It must run before
     * fillFromServiceItem, which writes into these views.
     */
    private void findViews() {
        // 初始化数据视图
        productNameStar = findViewById(R.id.product_name_star);
        productNameEt = (EditText) findViewById(R.id.product_name_et);
        mainTypeStar = findViewById(R.id.main_type_star);
        mainTypeTv = (TextView) findViewById(R.id.main_type_tv);
        mainTypeArrow = (ImageView) findViewById(R.id.main_type_arrow);
        subTypeStar = findViewById(R.id.sub_type_star);
        subTypeTv = (TextView) findViewById(R.id.sub_type_tv);
        subTypeArrow = (ImageView) findViewById(R.id.sub_type_arrow);
        // 订单属性
        orderAttributesStar = findViewById(R.id.order_attributes_star);
        orderAttributesTv = (TextView) findViewById(R.id.order_attributes_tv);
        orderAttributesArrow = (ImageView) findViewById(R.id.order_attributes_arrow);
        // 参考链接
        refLinkStar = findViewById(R.id.ref_link_star);
        refLinkTv = (TextView) findViewById(R.id.ref_link_tv);
        refLinkArrow = (ImageView) findViewById(R.id.ref_link_arrow);
        findViewById(R.id.ref_link_ll).setOnClickListener(this);
        // 比例
        biliStar = findViewById(R.id.bili_star);
        biliTv = (TextView) findViewById(R.id.bili_tv);
        biliArrow = (ImageView) findViewById(R.id.bili_arrow);
        findViewById(R.id.bili_ll).setOnClickListener(this);
        // 规模
        guimoStar = findViewById(R.id.guimo_star);
        guimoTv = (TextView) findViewById(R.id.guimo_tv);
        guimoArrow = (ImageView) findViewById(R.id.guimo_arrow);
        findViewById(R.id.guimo_ll).setOnClickListener(this);
        // 张数
        zhangshuStar = findViewById(R.id.zhangshu_star);
        // The count row is a TextView, even though its id ends in _et. Its value is changed
        // through showNumberInputDialog, not by typing.
        zhangshuTv = (TextView) findViewById(R.id.zhangshu_et);
        findViewById(R.id.zhangshu_ll).setOnClickListener(this);
        // 主材
        zhucaiStar = findViewById(R.id.zhucai_star);
        zhucaiTv = (TextView) findViewById(R.id.zhucai_tv);
        zhucaiArrow = (ImageView) findViewById(R.id.zhucai_arrow);
        zhucaiFlow = (FlowLayout) findViewById(R.id.zhucai_cv);
        zhucaiSep = (ImageView) findViewById(R.id.zhucai_sep);
        zhucaiEmptySep = (ImageView) findViewById(R.id.zhucai_empty_sep);
        findViewById(R.id.zhucai_ll).setOnClickListener(this);
        // 灯光
        dengguanStar = findViewById(R.id.dengguan_star);
        dengguanTv = (TextView) findViewById(R.id.dengguan_tv);
        dengguanArrow = (ImageView) findViewById(R.id.dengguan_arrow);
        findViewById(R.id.dengguan_ll).setOnClickListener(this);
        // 效果
        xiaoguoStar = findViewById(R.id.xiaoguo_star);
        xiaoguoTv = (TextView) findViewById(R.id.xiaoguo_tv);
        xiaoguoArrow = (ImageView) findViewById(R.id.xiaoguo_arrow);
        findViewById(R.id.xiaoguo_ll).setOnClickListener(this);
        // 项目所在地
        projectLocStar = findViewById(R.id.project_loc_star);
        projectLocTv = (TextView) findViewById(R.id.project_loc_tv);
        projectLocArrow = (ImageView) findViewById(R.id.project_loc_arrow);
        // 工作日
        workingDayStar = findViewById(R.id.working_day_star);
        workingDayEt = (EditText) findViewById(R.id.working_day_et);
        // 作品性质
        productXingzhiStar = findViewById(R.id.product_xingzhi_star);
        productXingzhiTv = (TextView) findViewById(R.id.product_xingzhi_tv);
        productXingzhiArrow = (ImageView) findViewById(R.id.product_xingzhi_arrow);
        // 价格
        priceStar = findViewById(R.id.price_star);
        priceTv = (TextView) findViewById(R.id.price_tv);
        // 点击事件
        findViewById(R.id.order_attributes_ll).setOnClickListener(this);
        findViewById(R.id.product_xingzhi_ll).setOnClickListener(this);
        findViewById(R.id.price_ll).setOnClickListener(this);
        findViewById(R.id.save_btn).setOnClickListener(this);
        findViewById(R.id.main_type_ll).setOnClickListener(this);
        findViewById(R.id.sub_type_ll).setOnClickListener(this);
        findViewById(R.id.project_loc_ll).setOnClickListener(this);
        // 视频
        videoLayout = findViewById(R.id.cankao_rl);
        addVideoLayout = findViewById(R.id.add_ll);
        addVideoLayout.setOnClickListener(this);
        findViewById(R.id.delete_tv).setOnClickListener(this);
        speedStar = (TextView) findViewById(R.id.speed_star);
        orderTypeSwitch = (SwitchButton) findViewById(R.id.speed_sb);
    }

    /**
     * Same contract as startSingleChoose, but it opens the business-parameter chooser. onClick
     * passes HAS_OTHER true for the 比例 and 规模 rows and false for 灯光 and 效果.
     */
    private void startSingleChooseBusinessParameters(String title, String data, boolean hasOther) {
        Intent i = new Intent(this, SingleChooseBusinessParametersActivity.class);
        i.putExtra("TITLE", title);
        i.putExtra("CATEGORY_ID", serviceItem.getCategoryId());
        i.putExtra("DATA", data);
        i.putExtra("HAS_OTHER", hasOther);
        startActivityForResult(i, REQUEST_FOR_OTHER);
    }

    /**
     * Used when no remote image exists. It compresses and uploads the first local path as the
     * cover, removes it from localImagePaths, then hands the rest to uploadLocalImages. The
     * removal must come before that call, because onImageUploaded counts against the reduced list.
     * With a single local image the list becomes empty, and the save moves straight to the video
     * step.
     */
    private void uploadFirstLocalImage(final HashMap<String, String> headers,
                                       final String token,
                                       final TempShopServiceItem tempShopServiceItem) {
        // Snapshot used like the batch check in uploadLocalImages. A newer save replaces
        // localImagePaths, so a late reply for this attempt is ignored.
        final ArrayList<String> pending = localImagePaths;
        ImageCompressor.compressImage(getApplicationContext(), new File(localImagePaths.get(0)), new FileCallback() {
            @Override
            public void onSuccess(File file) {

                ShopApi.uploadFile(getApplicationContext(), "serviceItemImage", headers, "FILE_TASK1", file, new ResponseCallback<String>() {
                    @Override
                    public void onFailure(int statusCode, Request errorResponse, Exception e) {
                        progressDialog.dismiss();
                        ErrorResponse er = ShopApi.toErrorResponse(statusCode, e);
                        DialogHelper.showError(NewShaPanEditProductionActivity.this, statusCode, er, sendFailed);
                    }

                    @Override
                    public void onSuccess(int statusCode, String responseString) {
                        if (pending != localImagePaths) {
                            return;
                        }
                        localImagePaths.remove(0);
                        FileInfo fileInfo = ShopApi.fromJson(responseString, FileInfo.class);
                        tempShopServiceItem.setImageUrl(fileInfo.getUrl());
                        uploadLocalImages(headers, token, tempShopServiceItem);
                    }
                });
            }

            @Override
            public void onFailure(String message) {
                progressDialog.dismiss();
                DialogHelper.showToast(NewShaPanEditProductionActivity.this, sendFailed);
            }
        });
    }

    /**
     * Copies serviceItem into the form and the working fields. The original business ids are kept
     * separately so that hasChanges can compare against them. Province, city and district are
     * reset so that only a new pick counts as a location change, while clw keeps the saved
     * location for display and as the picker seed. The image list is rebuilt with the cover URL
     * first, followed by the other image URLs, and then the grid is set up.
     */
    private void fillFromServiceItem() {
        productNameEt.setText(serviceItem.getName());
        // 业务类型
        originalBusinessId = serviceItem.getBusinessId();
        businessId = serviceItem.getBusinessId();
        mainTypeTv.setText(serviceItem.getBusiness());
        // 子业务类型
        originalSubBusinessId = serviceItem.getSubBusinessId();
        subBusinessId = serviceItem.getSubBusinessId();
        subTypeTv.setText(serviceItem.getSubBusiness());
        // 订单属性
        purpose = serviceItem.getPurpose();
        orderAttributesTv.setText(purpose);
        // 业务参数
        parameters = serviceItem.getParameters();
        refUrl = serviceItem.getRefUrl();
        refLinkTv.setText(refUrl);
        // Each parameter is shown only when its key holds a non-null value. Otherwise the row
        // keeps its empty text, and enableEditing later gives it a hint.
        if (parameters.containsKey("比例") && parameters.get("比例") != null) {
            biliTv.setText(parameters.get("比例"));
        }
        if (parameters.containsKey("规模") && parameters.get("规模") != null) {
            guimoTv.setText(parameters.get("规模"));
        }
        quantity = serviceItem.getQuantity();
        zhangshuTv.setText("" + quantity);
        // 主材 is stored as one comma-separated string and shown as one tag per item. Without it,
        // the flow is hidden and the empty separator is shown instead.
        if (parameters.containsKey("主材") && parameters.get("主材") != null) {
            showTags(zhucaiFlow, zhucaiEmptySep, zhucaiSep, parameters.get("主材").split(","));
        } else {
            zhucaiEmptySep.setVisibility(View.VISIBLE);
            zhucaiFlow.setVisibility(View.GONE);
            zhucaiSep.setVisibility(View.GONE);
        }
        if (parameters.containsKey("灯光") && parameters.get("灯光") != null) {
            dengguanTv.setText(parameters.get("灯光"));
        }
        if (parameters.containsKey("效果") && parameters.get("效果") != null) {
            xiaoguoTv.setText(parameters.get("效果"));
        }
        // 作品性质
        workType = serviceItem.getWorkType();
        productXingzhiTv.setText(workType);
        // 项目所在地
        province = null;
        city = null;
        district = null;
        clw = serviceItem.getProjectLocation();
        if (clw != null) {
            projectLocTv.setText(clw.getCountry() + " " + clw.getProvince() + " " + clw.getCity());
        }
        // 工时
        workingDayEt.setText("" + serviceItem.getDays());
        // 价格
        price = serviceItem.getPrice();
        upperPrice = serviceItem.getUpperPrice();
        updatePriceText();

        // 视频
        if (serviceItem.getVideo() != null && serviceItem.getVideo().getUrl() != null && !serviceItem.getVideo().getUrl().equals("")) {
            videoPath = serviceItem.getVideo().getUrl();
        }

        updateVideoVisibility();

        // 获取图片
        imageGrid = (MyGridView) findViewById(R.id.mGridView);
        imagePaths = new ArrayList<String>();
        // The cover URL goes first, matching saveProduct, which takes the first remote URL as the
        // cover.
        imagePaths.add(serviceItem.getImageUrl());
        imagePaths.addAll(serviceItem.getImageUrls());

        // Order type 1 turns the switch on; saveProduct maps the switch back to 1 or 0.
        orderTypeSwitch.setChecked(serviceItem.getOrderType() == 1);

        setupImageGrid();
    }

    /**
     * Uploads the local file at videoPath, then puts the returned file id into the item and
     * submits it. On failure it closes the progress dialog and reports the error, and the item is
     * not submitted.
     */
    private void uploadVideo(HashMap<String, String> headers, final String token, final TempShopServiceItem tempShopServiceItem) {
        File videoFile = new File(videoPath);
        ShopApi.uploadFile(getApplicationContext(), "videoFile", headers, "FILE_TASK", videoFile, new ResponseCallback<String>() {
            @Override
            public void onFailure(int statusCode, Request errorResponse, Exception e) {
                progressDialog.dismiss();
                ErrorResponse er = ShopApi.toErrorResponse(statusCode, e);
                DialogHelper.showError(NewShaPanEditProductionActivity.this, statusCode, er, "视频上传失败!");
            }

            @Override
            public void onSuccess(int statusCode, String responseString) {
                FileInfo fileInfo = ShopApi.fromJson(responseString, FileInfo.class);
                tempShopServiceItem.setVideoId(fileInfo.getId());
                submitItem(token, tempShopServiceItem);
            }
        });
    }

    /**
     * A null videoPath shows the add control and hides the video block. Any other value, including
     * an http URL, shows the video block instead.
     */
    private void updateVideoVisibility() {
        if (videoPath == null) {
            addVideoLayout.setVisibility(View.VISIBLE);
            videoLayout.setVisibility(View.GONE);
        } else {
            addVideoLayout.setVisibility(View.GONE);
            videoLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Appends the "add" placeholder when the list holds one to five entries and does not already
     * end with it. An empty list gets no placeholder. The adapter is given this same list, so
     * later changes to imagePaths must be followed by notifyDataSetChanged. Only a tap on the
     * placeholder opens the picker.
     */
    private void setupImageGrid() {
        if (imagePaths.size() > 0 && imagePaths.size() < 6 && !imagePaths.get(imagePaths.size() - 1).equals("add")) {
            imagePaths.add("add");
        }
        imageAdapter = new ImageListAdapter(getApplicationContext(), imagePaths, imageSize, this);
        imageGrid.setAdapter(imageAdapter);
        imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> myGridView, View view, int i, long l) {
                if (imagePaths.get(i).equals("add")) {
                    pickImages();
                }
            }
        });
    }

    /**
     * Requires storage permission; without it, only a message is shown. The camera option is
     * offered only when camera permission is held.
     */
    private void pickImages() {
        if (!PermissionUtils.hasStoragePermissions(getApplicationContext())) {
            Dialog dialog = DialogHelper.createMessageDialog(this, "请开启应用存储权限!", iKnow, null);
            dialog.show();
        } else {
            Intent intent = new Intent(this, MultiImageSelectorActivity.class);
            intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, PermissionUtils.hasCameraPermission(getApplicationContext()));
            // The limit counts the placeholder in the list size. With two images plus the
            // placeholder, the size is 3, so up to 4 more may be picked, for a total of 6 images.
            intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, 7 - imagePaths.size());
            intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE, MultiImageSelectorActivity.MODE_MULTI);
            startActivityForResult(intent, REQUEST_CHOOSE_IMAGE);
        }
    }

    /**
     * Builds the price label from the hundredths values. Two different set values give a range,
     * while equal values or a single set value give one amount; both forms get the per-piece
     * suffix. For price 1250 and upperPrice 0, it divides to 12.5 and passes that to
     * FormatUtils.formatDecimal. With both at zero, the label is cleared so the hint shows.
     */
    private void updatePriceText() {
        String priceText = null;
        if (price != 0 && upperPrice != 0) {
            if (price == upperPrice) {
                priceText = FormatUtils.formatDecimal(upperPrice / 100.0f) + " 元";
            } else {
                priceText = String.format("%s 至 %s 元", FormatUtils.formatDecimal(price / 100.0f),
                        FormatUtils.formatDecimal(upperPrice / 100.0f));
            }
        } else if (price == 0 && upperPrice != 0) {
            priceText = FormatUtils.formatDecimal(upperPrice / 100.0f) + " 元";
        } else if (price != 0 && upperPrice == 0) {
            priceText = FormatUtils.formatDecimal(price / 100.0f) + " 元";
        }

        if (priceText != null) {
            priceText += "/个";
        }
        priceTv.setText(priceText);
    }

    /**
     * Edits the reference link in a text dialog prefilled with the current trimmed value. Confirm
     * stores the trimmed text, possibly empty, in refUrl and in the row.
     */
    private void showLinkDialog() {
        final EditText input = new EditText(this);
        if (refUrl != null) {
            input.setText(refUrl.trim());
            input.setSelection(refUrl.trim().length());
        }
        Dialog dialog = DialogHelper.createInputDialog(this, "链接地址", "请输入链接地址", input, "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                refUrl = input.getText().toString().trim();
                refLinkTv.setText(refUrl);
            }
        }, "取消", null);
        dialog.show();
    }

    /**
     * Asks any app that can open content for an MP4 file. The chosen file is checked for type and
     * size in onActivityResult before it becomes videoPath.
     */
    private void pickVideo() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("video/mp4");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(intent, REQUEST_CHOOSE_VIDEO);
    }

    /**
     * Setting null rather than an empty string makes updateVideoVisibility show the add control.
     * saveProduct later turns null into an empty video id.
     */
    private void clearVideo() {
        videoPath = null;
        updateVideoVisibility();
    }

    /**
     * Switches the form to edit mode. It enables the text fields, shows the arrows and some star
     * markers while keeping others invisible, and sets placeholder hints only on rows without a
     * value. It reads purpose, refUrl, parameters, clw, workType and the prices, so it must run
     * after fillFromServiceItem. Setting editable at the end unlocks the gated row handlers in
     * onClick.
     */
    private void enableEditing() {
        productNameEt.setEnabled(true);
        mainTypeArrow.setVisibility(View.VISIBLE);
        subTypeArrow.setVisibility(View.VISIBLE);
        biliArrow.setVisibility(View.VISIBLE);
        guimoArrow.setVisibility(View.VISIBLE);
        zhucaiArrow.setVisibility(View.VISIBLE);
        dengguanArrow.setVisibility(View.VISIBLE);
        xiaoguoArrow.setVisibility(View.VISIBLE);
        projectLocArrow.setVisibility(View.VISIBLE);
        workingDayEt.setEnabled(true);
        productNameStar.setVisibility(View.VISIBLE);
        mainTypeStar.setVisibility(View.VISIBLE);
        subTypeStar.setVisibility(View.VISIBLE);
        zhucaiStar.setVisibility(View.VISIBLE);
        dengguanStar.setVisibility(View.VISIBLE);
        xiaoguoStar.setVisibility(View.VISIBLE);
        orderAttributesStar.setVisibility(View.INVISIBLE);
        if (purpose == null) {
            orderAttributesTv.setHint("请选择");
        }
        if (refUrl == null) {
            refLinkTv.setHint("请设置链接地址");
        }
        refLinkStar.setVisibility(View.INVISIBLE);
        refLinkArrow.setVisibility(View.VISIBLE);
        if (!parameters.containsKey("比例") || parameters.get("比例") == null) {
            biliTv.setHint("请选择");
        }
        if (!parameters.containsKey("规模") || parameters.get("规模") == null) {
            guimoTv.setHint("请选择");
        }
        zhangshuStar.setVisibility(View.VISIBLE);
        if (!parameters.containsKey("主材") || parameters.get("主材") == null) {
            zhucaiTv.setHint("请选择");
        } else {
            // With materials present, the tags display them, so the hint is cleared.
            zhucaiTv.setHint(null);
        }
        if (!parameters.containsKey("灯光") || parameters.get("灯光") == null) {
            dengguanTv.setHint("请选择");
        }
        if (!parameters.containsKey("效果") || parameters.get("效果") == null) {
            xiaoguoTv.setHint("请选择");
        }
        if (clw == null) {
            projectLocTv.setHint("请选择");
        }
        if (workType == null) {
            productXingzhiTv.setHint("请选择");
        }
        if (price == 0 && upperPrice == 0) {
            priceTv.setHint("请设置价格");
        }
        orderAttributesArrow.setVisibility(View.VISIBLE);
        biliStar.setVisibility(View.VISIBLE);
        guimoStar.setVisibility(View.VISIBLE);
        projectLocStar.setVisibility(View.INVISIBLE);
        workingDayStar.setVisibility(View.VISIBLE);
        productXingzhiStar.setVisibility(View.INVISIBLE);
        productXingzhiArrow.setVisibility(View.VISIBLE);
        priceStar.setVisibility(View.INVISIBLE);
        speedStar.setVisibility(View.INVISIBLE);
        editable = true;
    }

    /**
     * Loads the main business types for the item's category and preselects the one whose value
     * matches businessId. Confirming a selection shows its name, stores its value and clears the
     * sub type, even when the same type is chosen again. A sub type must then be picked again
     * before saveProduct passes validation.
     */
    private void showMainTypeDialog() {
        ArrayList<BusinessTypeModel> btms = ShopApi.getBusinessTypes(getApplicationContext(), serviceItem.getCategoryId());
        BusinessTypeModel[] btm = btms.toArray(new BusinessTypeModel[btms.size()]);
        // Reset on every opening, so no earlier selection carries over. It stays -1 when
        // businessId matches no type.
        mainTypeIndex = -1;
        if (businessId != null) {
            for (int i = 0; i < btm.length; i++) {
                if (businessId.equals(btm[i].getValue())) {
                    mainTypeIndex = i;
                    break;
                }
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(chooseMainTypes);
        ArrayAdapter<BusinessTypeModel> adapter = new ArrayAdapter<BusinessTypeModel>(this, android.R.layout.simple_list_item_single_choice, btms);
        builder.setSingleChoiceItems(adapter, mainTypeIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mainTypeIndex = which;
            }
        });
        builder.setPositiveButton(confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mainTypeIndex != -1) {
                    BusinessTypeModel btm = btms.get(mainTypeIndex);
                    mainTypeTv.setText(btm.getName());
                    businessId = btm.getValue();
                    // Sub types are listed per main type, so the old choice is cleared along with
                    // its label.
                    subTypeTv.setText(null);
                    subBusinessId = null;
                }
            }
        });
        builder.setNegativeButton(cancel, null);
        builder.show();
    }

    /**
     * Requires a main type. It lists the sub types of the current businessId and preselects the
     * one matching subBusinessId. Confirm with a selection stores the sub type's name and value;
     * confirm with none, or cancel, changes nothing.
     */
    private void showSubTypeDialog() {
        if (originalBusinessId == null && businessId == null) {
            DialogHelper.showToast(this, chooseMainTypes);
        } else {
            final ArrayList<SubBusinessTypeModel> btms = ShopApi.getSubBusinessTypes(getApplicationContext(), businessId);
            SubBusinessTypeModel[] btm = btms.toArray(new SubBusinessTypeModel[btms.size()]);
            subTypeIndex = -1;
            if (subBusinessId != null) {
                for (int i = 0; i < btm.length; i++) {
                    if (subBusinessId.equals(btm[i].getValue())) {
                        subTypeIndex = i;
                        break;
                    }
                }
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(chooseSubTypes);
            ArrayAdapter<SubBusinessTypeModel> adapter = new ArrayAdapter<SubBusinessTypeModel>(this, android.R.layout.simple_list_item_single_choice, btms);
            builder.setSingleChoiceItems(adapter, subTypeIndex, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    subTypeIndex = which;
                }
            });
            builder.setPositiveButton(confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (subTypeIndex != -1) {
                        SubBusinessTypeModel flbtm = btms.get(subTypeIndex);
                        subTypeTv.setText(flbtm.getName());
                        subBusinessId = flbtm.getValue();
                    }
                }
            });
            builder.setNegativeButton(cancel, null);
            builder.show();
        }
    }

    /**
     * Seeds the address picker in this order of preference: the location picked in this session,
     * then the item's saved province and city with an empty district, then a fixed default region.
     * NO_DISTRICT is set to true on every call, and the result arrives under
     * REQUEST_FOR_PROJECT_LOCATION.
     */
    private void openAddressPicker() {
        Intent intent = new Intent(this, NormalAddressActivity.class);
        if (province == null) {
            if (clw != null) {
                if (clw.getProvince() != null && !clw.getProvince().equals("")) {
                    intent.putExtra("province", clw.getProvince());
                    intent.putExtra("city", clw.getCity());
                    intent.putExtra("district", "");
                } else {
                    // 默认上海市杨浦区
                    intent.putExtra("province", "上海市");
                    intent.putExtra("city", "上海市");
                    intent.putExtra("district", "杨浦区");
                }
            } else {
                // 默认上海市杨浦区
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
        startActivityForResult(intent, REQUEST_FOR_PROJECT_LOCATION);
    }

    /**
     * Saved project location of the item, set in fillFromServiceItem. It drives the location text,
     * the hint in enableEditing and the picker seed. saveProduct sends only a newly picked
     * location, never this one.
     */
    private CityLocationWrapper clw;

    /**
     * Reports unsaved edits for the back key. It checks, in order, the name, the main and sub type
     * ids against the originals, whether a location was picked, the working-day text and both
     * prices, and the first difference returns true. Each type check runs only while the current
     * id is non-null. A null serviceItem yields false.
     */
    private boolean hasChanges() {
        if (serviceItem != null) {
            if (!productNameEt.getText().toString().trim().equals(serviceItem.getName())) {
                return true;
            }
            if (businessId != null) {
                if (originalBusinessId == null) {
                    return true;
                } else if (!originalBusinessId.equals(businessId)) {
                    return true;
                }
            }
            if (subBusinessId != null) {
                if (originalSubBusinessId == null) {
                    return true;
                } else if (!originalSubBusinessId.equals(subBusinessId)) {
                    return true;
                }
            }
            // Any picked location counts as a change, even one equal to the saved location.
            if (province != null) {
                return true;
            }
            if (!workingDayEt.getText().toString().trim().equals("" + serviceItem.getDays())) {
                return true;
            }

            if (price != serviceItem.getPrice() || upperPrice != serviceItem.getUpperPrice()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Called by the adapter when an image is removed. Afterwards the placeholder is restored if it
     * is missing; for example, removing one of six images leaves five and appends "add".
     */
    @Override
    public void onRemove(int position) {
        imagePaths.remove(position);
        if (imagePaths.size() > 0 && imagePaths.size() < 6 && !imagePaths.get(imagePaths.size() - 1).equals("add")) {
            imagePaths.add("add");
        }
        imageAdapter.notifyDataSetChanged();
    }

    /**
     * Dispatches results by request code and ignores any result that is not RESULT_OK.
     * Single-choice answers are routed by their returned TITLE to the matching field or parameter
     * key. The multi-choice answer is joined into one string, a picked video is checked before
     * use, and picked images are inserted before the placeholder.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == REQUEST_FOR_PROJECT_LOCATION && resultCode == Activity.RESULT_OK) {
            province = intent.getStringExtra("province");
            city = intent.getStringExtra("city");
            district = intent.getStringExtra("district");
            // Shows the same fixed country that saveProduct sends with the picked province and
            // city.
            projectLocTv.setText("中国 " + province + " " + city);
        } else if (requestCode == REQUEST_FOR_OTHER && resultCode == Activity.RESULT_OK) {
            String title = intent.getStringExtra("TITLE");
            String data = intent.getStringExtra("DATA");
            // Titles must match the strings passed from onClick exactly; an unknown title is
            // ignored.
            if (title.equals("订单性质")) {
                purpose = data;
                orderAttributesTv.setText(purpose);
            } else if (title.equals("作品性质")) {
                workType = data;
                productXingzhiTv.setText(workType);
            } else if (title.equals("选择比例")) {
                parameters.put("比例", data);
                biliTv.setText(data);
            } else if (title.equals("选择规模")) {
                parameters.put("规模", data);
                guimoTv.setText(data);
            } else if (title.equals("选择灯光")) {
                parameters.put("灯光", data);
                dengguanTv.setText(data);
            } else if (title.equals("选择效果")) {
                parameters.put("效果", data);
                xiaoguoTv.setText(data);
            }
        } else if (requestCode == REQUEST_FOR_MULTI && resultCode == Activity.RESULT_OK) {
            String title = intent.getStringExtra("TITLE");
            if (title.equals("选择主材")) {
                ArrayList<String> dataArray = intent.getStringArrayListExtra("SELECTED_LIST");
                // Items are joined with commas and no trailing comma, so ["A","B","C"] becomes
                // "A,B,C".
                if (dataArray != null && dataArray.size() > 0) {
                    String data = "";
                    for (int i = 0; i < dataArray.size(); i++) {
                        if (i == dataArray.size() - 1) {
                            data += dataArray.get(i);
                        } else {
                            data += (dataArray.get(i) + ",");
                        }
                    }
                    parameters.put("主材", data);
                    String[] strs = data.split(",");
                    showTags(zhucaiFlow, zhucaiEmptySep, zhucaiSep, strs);
                } else {
                    // The key stays present with a null value, which fillFromServiceItem,
                    // enableEditing and onClick all treat as unset.
                    parameters.put("主材", null);
                    zhucaiEmptySep.setVisibility(View.VISIBLE);
                    zhucaiFlow.removeAllViews();
                    zhucaiFlow.setVisibility(View.GONE);
                    zhucaiSep.setVisibility(View.GONE);
                }
            }
        } else if (requestCode == REQUEST_CHOOSE_VIDEO && resultCode == RESULT_OK) {
            Uri uri = intent.getData();
            final String path = FileUtils.getPath(getApplicationContext(), uri);
            // A null path from FileUtils.getPath leaves videoPath unchanged.
            if (path == null) {
                DialogHelper.showToast(this, "读取文件失败!");
                return;
            }
            try {
                File file = new File(path);
                String mimeType = FormatUtils.getMimeType(file);
                // The type is checked on the resolved file with FormatUtils.getMimeType, not taken
                // from the type requested in pickVideo.
                if (mimeType == null || !mimeType.equalsIgnoreCase("video/mp4")) {
                    DialogHelper.showToast(this, "附件必须为MP4格式!");
                } else {
                    float size = FileUtils.getFileSizeMb(file);
                    // Accepts sizes above 0 and up to 50 as returned by FileUtils.getFileSizeMb. A
                    // 60 MB file or a zero-size file is rejected with a toast.
                    if (size > 50 || size <= 0) {
                        DialogHelper.showToast(this, "附件必须小于等于50MB!");
                    } else {
                        videoPath = path;
                        updateVideoVisibility();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                DialogHelper.showToast(this, "读取文件失败!");
            }
        } else if (REQUEST_CHOOSE_IMAGE == requestCode && resultCode == Activity.RESULT_OK) {
            ArrayList<String> paths = null;
            if (intent.getStringArrayListExtra("selector_results") != null) {
                paths = intent.getStringArrayListExtra("selector_results");
            }
            // When both result keys are present, select_result wins because it is read last.
            if (intent.getStringArrayListExtra("select_result") != null) {
                paths = intent.getStringArrayListExtra("select_result");
            }
            if (paths != null && paths.size() > 0) {
                // Inserts before the last entry, which is the placeholder, since the picker opens
                // only from that cell. If the list then has 7 entries (six images plus the
                // placeholder), the placeholder is dropped, so no add cell remains.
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

    /**
     * With edits, a confirm dialog lets the user finish without saving and without setting a
     * result. Otherwise the default back behaviour runs.
     */
    @Override
    public void onBackPressed() {
        if (hasChanges()) {
            AlertDialog dialog = DialogHelper.createConfirmDialog(this, notice, goodsInfoNeedSave, exitGoods, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    NewShaPanEditProductionActivity.this.finish();
                }
            }, cancel, null);
            dialog.show();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Row handlers are gated by editable, so taps before enableEditing do nothing. Save and the
     * video add and delete controls are not gated. Each chooser receives the current value so it
     * can preselect it.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_type_ll:
                if (editable) {
                    showMainTypeDialog();
                }
                break;
            case R.id.sub_type_ll:
                if (editable) {
                    showSubTypeDialog();
                }
                break;
            case R.id.save_btn:
                // Saving always passes false, so the item is stored with enabled off.
                saveProduct(false);
                break;
            case R.id.add_ll:
                pickVideo();
                break;
            case R.id.delete_tv:
                clearVideo();
                break;
            case R.id.order_attributes_ll:
                if (editable) {
                    startSingleChoose("订单性质", purpose, true);
                }
                break;
            case R.id.bili_ll:
                if (editable) {
                    startSingleChooseBusinessParameters("选择比例", parameters.containsKey("比例") ? parameters.get("比例") : null, true);
                }
                break;
            case R.id.guimo_ll:
                if (editable) {
                    startSingleChooseBusinessParameters("选择规模", parameters.containsKey("规模") ? parameters.get("规模") : null, true);
                }
                break;
            case R.id.dengguan_ll:
                if (editable) {
                    startSingleChooseBusinessParameters("选择灯光", parameters.containsKey("灯光") ? parameters.get("灯光") : null, false);
                }
                break;
            case R.id.xiaoguo_ll:
                if (editable) {
                    startSingleChooseBusinessParameters("选择效果", parameters.containsKey("效果") ? parameters.get("效果") : null, false);
                }
                break;
            case R.id.project_loc_ll:
                if (editable) {
                    openAddressPicker();
                }
                break;
            case R.id.product_xingzhi_ll:
                if (editable) {
                    startSingleChoose("作品性质", workType, false);
                }
                break;
            case R.id.zhangshu_ll:
                if (editable) {
                    showNumberInputDialog("设置面积", zhangshuTv);
                }
                break;
            case R.id.ref_link_ll:
                if (editable) {
                    showLinkDialog();
                }
                break;
            case R.id.zhucai_ll:
                if (editable) {
                    if (parameters.containsKey("主材") && parameters.get("主材") != null) {
                        // The stored comma string is split back into a list to preselect the
                        // current materials.
                        startMultiChoose("选择主材", new ArrayList<String>(Arrays.asList(parameters.get("主材").split(","))));
                    } else {
                        startMultiChoose("选择主材", new ArrayList<String>());
                    }
                }
                break;
            case R.id.price_ll:
                if (editable) {
                    // The dialog is seeded with the current hundredths values. If both returned
                    // strings are empty, the prices stay unchanged. If one is empty, that bound is
                    // cleared to 0 and the other is set.
                    DialogHelper.showPriceRangeDialog(this, price, upperPrice, new PriceRangeListener() {
                        @Override
                        public void onPriceRangeSelected(String min, String max) {
                            if (!min.equals("") || !max.equals("")) {
                                if (min.equals("") && !max.equals("")) {
                                    price = 0;
                                    // User input is in yuan and is converted to hundredths by
                                    // rounding to the nearest unit. For example, "12.5" becomes 1250.
                                    upperPrice = Math.round(Float.parseFloat(max) * 100.0);
                                    updatePriceText();
                                } else if (!min.equals("") && max.equals("")) {
                                    price = Math.round(Float.parseFloat(min) * 100.0);
                                    upperPrice = 0;
                                    updatePriceText();
                                } else {
                                    // min & max
                                    if ((Float.parseFloat(max) * 100.0f) < (Float.parseFloat(min) * 100.0f)) {
                                        // Nothing changes when max is below min; equal values are
                                        // accepted and later shown as a single price.
                                        DialogHelper.showToast(NewShaPanEditProductionActivity.this, "最高价不得小于最低价!");
                                    } else {
                                        price = Math.round(Float.parseFloat(min) * 100.0);
                                        upperPrice = Math.round(Float.parseFloat(max) * 100.0);
                                        updatePriceText();
                                    }
                                }
                            }
                        }
                    });
                }
                break;
        }
    }

    /**
     * Order matters: strings first, then the grid cell size, the incoming item, view binding, form
     * filling and edit mode. The cell size is the screen width minus 40 dp, split into three. For
     * a 1080 px width where 40 dp is 120 px, each cell is 320 px.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sha_pan_edit_production);
        loadStrings();
        // 获取图片大小, 共三列
        screenWidth = ScreenUtils.getScreenSize(this)[0];
        int w = ScreenUtils.dpToPx(getApplicationContext(), 40.0f);
        imageSize = (int) ((screenWidth - w) / 3.0f);
        // The item must be present, since fillFromServiceItem, the choosers and the save path all
        // read it.
        serviceItem = getIntent().getParcelableExtra("PRODUCT_ITEM");
        findViews();
        fillFromServiceItem();
        enableEditing();
    }
}
