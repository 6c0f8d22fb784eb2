/*
 * Presents a form for entering one new shop service item and sends it to the server through
 * ShopApi. Choices come back from other screens (type lists, single- and multi-choice parameter
 * pickers, address picker, image selector, file chooser) through startActivityForResult.
 * onActivityResult stores them in fields such as parameters, imagePaths, videoPath and the price
 * and location fields. onCreate must run loadStrings, the width calculation, initImageList,
 * bindViews and updateFormState in that order, because later steps read what earlier ones set.
 * Saving validates the form, uploads the first image and then the remaining images, uploads an
 * optional video, and finally posts the item and finishes with RESULT_OK.
 */
package com.lorleria.linkeddesigner.activities.warehouse;

import android.app.Activity;
import android.app.AlertDialog;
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
import com.lorleria.linkeddesigner.adapters.ImagePathAdapter;
import com.lorleria.linkeddesigner.activities.addresses.NormalAddressActivity;
import com.lorleria.linkeddesigner.activities.projects.MutiChooseBusinessParametersActivity;
import com.lorleria.linkeddesigner.activities.projects.SingleChooseActivity;
import com.lorleria.linkeddesigner.activities.projects.SingleChooseBusinessParametersActivity;
import com.lorleria.linkeddesigner.callback.FileCallback;
import com.lorleria.linkeddesigner.callback.PriceRangeListener;
import com.lorleria.linkeddesigner.callback.ResponseCallback;
import com.lorleria.linkeddesigner.util2.ScreenUtils;
import com.lorleria.linkeddesigner.model.BusinessTypeModel;
import com.lorleria.linkeddesigner.model.CityLocationWrapper;
import com.lorleria.linkeddesigner.model.ErrorResponse;
import com.lorleria.linkeddesigner.model.FileInfo;
import com.lorleria.linkeddesigner.model.SubBusinessTypeModel;
import com.lorleria.linkeddesigner.model.TempShopServiceItem;
import com.lorleria.linkeddesigner.util.AppPreferences;
import com.lorleria.linkeddesigner.util.DialogHelper;
import com.lorleria.linkeddesigner.util.FileUtils;
import com.lorleria.linkeddesigner.util.FormatUtils;
import com.lorleria.linkeddesigner.util.ImageCompressor;
import com.lorleria.linkeddesigner.util.PermissionUtils;
import com.lorleria.linkeddesigner.util.ShopApi;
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
 * Every clickable row and button registered in bindViews is routed to onClick by view id. The
 * request codes are shared across methods: 123 for the image selector and the review screen, 1000
 * for both single-choice pickers, 1001 for the multi-choice picker, 1002 for the video chooser and
 * 1006 for the address picker. A new picker that reuses one of these codes must return data in the
 * shape that branch of onActivityResult reads.
 */
public class NewAddShaPanProductionActivity extends Activity implements View.OnClickListener {

    private View commitLayout;
    private View productNameStar;
    private View mainTypeStar;
    private View subTypeStar;
    private View orderAttrStar;
    private View refLinkStar;
    private View biliStar;
    private View scaleStar;
    private View areaStar;
    private View materialStar;
    private View lightStar;
    private View effectStar;
    private View projectLocStar;
    private View workingDayStar;
    private View workNatureStar;
    private View priceStar;

    private ImageView mainTypeArrow;
    private ImageView subTypeArrow;
    private ImageView orderAttrArrow;
    private ImageView refLinkArrow;
    private ImageView biliArrow;
    private ImageView scaleArrow;
    private ImageView materialArrow;
    private ImageView lightArrow;
    private ImageView effectArrow;
    private ImageView projectLocArrow;
    private ImageView workNatureArrow;
    private ImageView materialSep;
    private ImageView materialEmptySep;

    private TextView mainTypeText;
    private TextView subTypeText;
    private TextView refLinkText;
    private TextView biliText;
    private TextView scaleText;
    private TextView areaText;
    private TextView materialText;
    private TextView lightText;
    private TextView effectText;
    private TextView priceText;
    private TextView workNatureText;
    private TextView projectLocText;
    private TextView orderAttrText;
    private EditText productNameEdit;
    private EditText daysEdit;

    /**
     * Text chosen on the single-choice screen. It stays null until picked, and updateFormState
     * shows a hint only while it is null.
     */
    private String orderAttrValue;
    /**
     * Trimmed text from the link dialog. It becomes an empty string if the user confirms an empty
     * box, and it is sent unchanged as the item's reference URL.
     */
    private String refLink;
    /**
     * Price bounds in hundredths of a yuan, so 1550 means 15.5. A value of 0 means that side of
     * the range is unset. Only the price dialog handler in onClick writes these.
     */
    private long minPrice;
    private long maxPrice;
    /**
     * All three stay null until request 1006 returns RESULT_OK. A non-null province decides both
     * whether saveProduct attaches a project location and whether the picker opens on its built-in
     * default region.
     */
    private String province;
    private String city;
    private String district;

    private int imageItemWidth;
    private int screenWidth;
    private int threeQuarterWidth;

    private ProgressDialog progressDialog;
    private String iconErrorText;
    private String cancelText;
    private String noticeText;
    private String saveHintText;
    private String exitText;
    private String nameErrorText;
    private String subTypeTitle;
    private String mainTypeTitle;
    private String priceErrorText;
    private String daysErrorText;
    private String paramsErrorText;
    private String waitingText;
    private String sendFailedText;
    private String confirmText;
    private String knowText;

    /**
     * Row highlighted in the open main-type dialog, with -1 meaning none. It is recomputed from
     * mainTypeId each time the dialog opens, so an index left over from a cancelled dialog is
     * never applied.
     */
    private int mainTypeIndex = -1;
    /**
     * May be preset from the launching intent's mainType extra. A value is required before sub
     * types can be listed.
     */
    private String mainTypeId;

    private int subTypeIndex = -1;
    /**
     * Reset to null whenever a main type is confirmed, and saveProduct refuses to save while it is
     * null.
     */
    private String subTypeId;

    private String shopCategory;
    private String shopId;

    /**
     * Keyed by the labels 比例, 规模, 主材, 灯光 and 效果 and filled from picker results. After the material
     * picker returns nothing, the 主材 key is present with a null value, which is why readers check
     * both containsKey and the value.
     */
    private HashMap<String, String> parameters = new HashMap<>();

    private LayoutInflater inflater;
    private String workNature;
    /**
     * Whole number from the area dialog, with fractional input truncated toward zero. It stays 0
     * if never set.
     */
    private int quantity;

    private SwitchButton speedSwitch;
    private TextView speedStar;

    /**
     * Local paths of the chosen images, at most 6 because the selector is opened with that limit.
     * Index 0 is uploaded as the main image and the rest as extra images. The list is replaced on
     * each RESULT_OK for request 123.
     */
    private ArrayList<String> imagePaths;
    private MyGridView imageGrid;
    /**
     * The grid's contents: the image paths, with the sentinel string ADD_ONE at position 0 while
     * fewer than 6 images are chosen. It stays the same list object given to imageAdapter, so it
     * is cleared and refilled rather than reassigned.
     */
    private ArrayList<String> gridItems;
    /**
     * FileInfo results for the images after the first, appended as each upload answers. Its size
     * is compared with imagePaths.size() - 1 to detect completion, so it is emptied before each
     * save and after each new selection.
     */
    private ArrayList<FileInfo> uploadedFiles = new ArrayList<>();
    private ImagePathAdapter imageAdapter;

    private View addVideoLayout;
    private View videoPreviewLayout;
    /**
     * Null means no video; both updateVideoViews and the upload chain test this.
     */
    private String videoPath;

    /**
     * Opens the review screen at the tapped image with the full path list. It uses request code
     * 123 like the selector, so a list it returns goes through the same branch of onActivityResult
     * and replaces the current images.
     */
    private void previewImage(int selItemIndex) {
        Intent intent = new Intent(this, WarehouseUploadReviewActivity.class);
        intent.putExtra("FILE_LIST", imagePaths);
        intent.putExtra("SELECTED_INDEX", selItemIndex);
        startActivityForResult(intent, 123);
    }

    /**
     * Old tags are removed first so repeated calls do not pile up. Each item then gets its own
     * inflated tag_text_view, and the empty-state separator is swapped for the normal one, the
     * reverse of the empty layout set in updateFormState.
     */
    private void showTags(FlowLayout cv, final ImageView emptySep, final ImageView sep, String[] itemList) {
        cv.removeAllViews();
        for (final String item : itemList) {
            RelativeLayout rl = (RelativeLayout) inflater.inflate(R.layout.tag_text_view, null);
            TextView tv = (TextView) rl.findViewById(R.id.tag_tv);
            tv.setText(item);
            cv.addView(rl);
        }
        emptySep.setVisibility(View.GONE);

        cv.setVisibility(View.VISIBLE);
        sep.setVisibility(View.VISIBLE);
    }

    /**
     * The dialog is prefilled with the current text, with the cursor placed at its end. Confirming
     * stores the value in quantity and echoes it into the passed TextView; cancelling leaves both
     * unchanged.
     */
    private void showAreaInputDialog(String title, final TextView areaText) {
        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        input.setText(areaText.getText().toString().trim());
        input.setSelection(areaText.getText().toString().trim().length());

        DialogHelper.createInputDialog(this, title, null, input, "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Input that FormatUtils does not accept as numeric only gets a toast. Accepted
                // input is parsed as a float and negatives are rejected. The rest is truncated, so
                // a value parsed as 12.7 is stored and shown as 12.
                if (FormatUtils.isNumeric(input.getText().toString().trim())) {
                    float value = Float.parseFloat(input.getText().toString().trim());
                    if (value < 0) {
                        DialogHelper.showToast(NewAddShaPanProductionActivity.this, "不可为负值!");
                    } else {
                        quantity = (int) value;
                        areaText.setText(quantity + "");
                    }
                } else {
                    DialogHelper.showToast(NewAddShaPanProductionActivity.this, "请输入数字!");
                }
            }
        }, "取消", null).show();
    }

    /**
     * Last step of the save chain. Posts the built item, wrapped in a one-element list, under the
     * current shopId and mainTypeId, using its own JSON headers separate from the upload headers.
     * Success dismisses the progress dialog, reports RESULT_OK to the caller and closes the
     * screen. Failure dismisses it and shows the server error, leaving the form open for another
     * attempt.
     */
    private void submitItem(String token, TempShopServiceItem item) {
        // post data
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("X-Auth-Token", token);

        ArrayList<TempShopServiceItem> items = new ArrayList<>();
        items.add(item);
        try {
            ShopApi.replaceLibraryServiceItems(getApplicationContext(), headers, "PRODUCT_TASK", shopId, mainTypeId, items,
                    new ResponseCallback<String>() {
                        @Override
                        public void onFailure(int i, Request httpResponse, Exception e) {
                            progressDialog.dismiss();
                            ErrorResponse ev = ShopApi.toErrorResponse(i, e);
                            DialogHelper.showError(NewAddShaPanProductionActivity.this, i, ev, "保存失败!");
                        }

                        @Override
                        public void onSuccess(int i, String s) {
                            progressDialog.dismiss();
                            NewAddShaPanProductionActivity.this.setResult(RESULT_OK);
                            NewAddShaPanProductionActivity.this.finish();
                        }
                    });
        } catch (UnsupportedEncodingException e) {
            // An encoding failure while building the request is only logged. The progress dialog
            // closes, but no message reaches the user.
            Log.e("add product", e.getMessage());
            progressDialog.dismiss();
        }
    }

    /**
     * Shares request code 1000 with startBusinessChoice. onActivityResult tells the two apart only
     * by the TITLE the screen sends back, which must match the title passed here. The current
     * value is sent as DATA so it can be preselected.
     */
    private void startSingleChoice(String title, String value, boolean hasOther) {
        Intent i = new Intent(NewAddShaPanProductionActivity.this, SingleChooseActivity.class);
        i.putExtra("TITLE", title);
        i.putExtra("CATEGORY_ID", shopCategory);
        i.putExtra("DATA", value);
        i.putExtra("HAS_OTHER", hasOther);
        startActivityForResult(i, 1000);
    }

    /**
     * The result returns under request 1001 and is used only when its TITLE is 选择主材.
     */
    private void startMultiChoice(String title, ArrayList<String> selectedItems) {
        Intent i = new Intent(NewAddShaPanProductionActivity.this, MutiChooseBusinessParametersActivity.class);
        i.putExtra("TITLE", title);
        i.putExtra("CATEGORY_ID", shopCategory);
        i.putExtra("SELECTED_LIST", selectedItems);
        startActivityForResult(i, 1001);
    }

    /**
     * Called once per finished extra image, or once with a null FileInfo when only the main image
     * exists. With a single image it moves on at once. Otherwise it counts arrivals, and after the
     * last one it sets the URL list and continues, to the video upload when videoPath is set or
     * else straight to submitItem. For example, with 4 images the third successful extra upload
     * makes the count 3 and triggers the next step.
     */
    private void onImageUploaded(final HashMap<String, String> headers, final String token,
                                 FileInfo fileInfo, final TempShopServiceItem item) {
        if (imagePaths.size() == 1) {
            if (videoPath == null) {
                submitItem(token, item);
            } else {
                uploadVideo(headers, token, item);
            }
        } else {
            // Entries are appended as each upload callback runs. All extra uploads are started
            // from one loop without waiting for each other.
            uploadedFiles.add(fileInfo);
            if (uploadedFiles.size() == imagePaths.size() - 1) {
                // 上传完成
                ArrayList<String> imageUrls = new ArrayList<>();
                for (FileInfo file : uploadedFiles) {
                    imageUrls.add(file.getUrl());
                }
                item.setImageUrls(imageUrls);

                if (videoPath == null) {
                    submitItem(token, item);
                } else {
                    uploadVideo(headers, token, item);
                }
            }
        }
    }

    /**
     * Starts compression and upload of every image after index 0 from one loop. Each success feeds
     * onImageUploaded. A compression or upload failure dismisses the progress dialog and shows a
     * message; the count in onImageUploaded can then no longer reach its target, so nothing is
     * submitted.
     */
    private void uploadAdditionalImages(final HashMap<String, String> headers, final String token, final TempShopServiceItem item) {
        if (imagePaths.size() > 1) {
            for (int i = 1; i < imagePaths.size(); i++) {
                ImageCompressor.compressImage(getApplicationContext(), new File(imagePaths.get(i)), new FileCallback() {
                    @Override
                    public void onSuccess(File file) {
                        ShopApi.uploadFile(NewAddShaPanProductionActivity.this.getApplicationContext(), "serviceItemImage", headers, "FILE_TASK",
                                file, new ResponseCallback<String>() {
                                    @Override
                                    public void onFailure(int i, Request httpResponse, Exception e) {
                                        progressDialog.dismiss();
                                        ErrorResponse ev = ShopApi.toErrorResponse(i, e);
                                        DialogHelper.showError(NewAddShaPanProductionActivity.this, i, ev, sendFailedText);
                                    }

                                    @Override
                                    public void onSuccess(int i, String s) {
                                        FileInfo fileInfo = ShopApi.fromJson(s, FileInfo.class);
                                        onImageUploaded(headers, token, fileInfo, item);
                                    }
                                });
                    }

                    @Override
                    public void onFailure(String error) {
                        progressDialog.dismiss();
                        DialogHelper.showToast(NewAddShaPanProductionActivity.this, sendFailedText);
                    }
                });
            }
        } else {
            // With only the main image there is nothing to upload here, so onImageUploaded is
            // called directly with a null FileInfo and takes its single-image path.
            onImageUploaded(headers, token, null, item);
        }
    }

    /**
     * 保存作品
     */
    private void saveProduct(final boolean enabled) {
        // Checks run in this order and stop at the first failure with a toast: access token, at
        // least one image, a non-blank name of at most 20 characters, a sub type, a non-empty
        // parameter map, and a working-day count. Only then is the item built and the upload chain
        // started. enabled is true from shangjia_btn and false from save_btn.
        final String accessToken = AppPreferences.getAccessToken(this);
        if (accessToken == null) {
            DialogHelper.showToast(this, "accessToken is null");
            return;
        }

        if (imagePaths == null || imagePaths.size() == 0) {
            DialogHelper.showToast(NewAddShaPanProductionActivity.this, iconErrorText);
            return;
        }

        if (productNameEdit.getText().toString().trim().equals("")) {
            DialogHelper.showToast(NewAddShaPanProductionActivity.this, nameErrorText);
            return;
        }

        // Length counts the Java chars of the trimmed name, so a 20-character Chinese name passes
        // and a 21-character one fails.
        if (productNameEdit.getText().toString().trim().length() > 20) {
            DialogHelper.showToast(NewAddShaPanProductionActivity.this, "作品名称不大于20个字符!");
            return;
        }

        if (subTypeId == null) {
            DialogHelper.showToast(this, subTypeTitle);
            return;
        }

        if (parameters == null || parameters.size() == 0) {
            DialogHelper.showToast(NewAddShaPanProductionActivity.this, paramsErrorText);
            return;
        }

        if (daysEdit.getText().toString().trim().equals("")) {
            DialogHelper.showToast(NewAddShaPanProductionActivity.this, daysErrorText);
            return;
        }


        // create new product
        final TempShopServiceItem item = new TempShopServiceItem();
        // 作品名称
        item.setName(productNameEdit.getText().toString().trim());
        // 大类 ID
        item.setBusinessId(mainTypeId);
        // 小类 id
        item.setSubBusinessId(subTypeId);
        // 订单性质与业务参数
        item.setPurpose(orderAttrValue);
        item.setParameters(parameters);
        // 参考链接
        item.setRefUrl(refLink);
        // 作品性质
        item.setWorkType(workNature);
        item.setQuantity(quantity);
        // 加急
        item.setOrderType(speedSwitch.isChecked() ? 1 : 0);
        // The location is attached only after an address was picked. district is kept for
        // reopening the picker but is not set on the wrapper.
        if (province != null) {
            // 下单地区
            CityLocationWrapper wrapper = new CityLocationWrapper();
            wrapper.setCountry("中国");
            wrapper.setProvince(province);
            wrapper.setCity(city);
            item.setProjectLocation(wrapper);
        }
        // 工期
        item.setDays(Integer.parseInt(daysEdit.getText().toString().trim()));
        // 价格
        item.setPrice(minPrice);
        item.setUpperPrice(maxPrice);
        item.setEnabled(enabled);

        // upload image
        uploadedFiles.clear();
        // uploadedFiles was just emptied so the count in onImageUploaded starts from zero for this
        // save. Each failure and the final success in the chain dismiss this same field, so it
        // must exist before the first asynchronous call starts.
        progressDialog = ProgressDialog.show(this, null, waitingText, true, true);

        // 压缩图片
        ImageCompressor.compressImage(getApplicationContext(), new File(imagePaths.get(0)), new FileCallback() {
            @Override
            public void onSuccess(File file) {
                // Upload headers carry only the auth token. The same map is passed on for every
                // later upload in this save.
                final HashMap<String, String> headers = new HashMap<>();
                headers.put("X-Auth-Token", accessToken);

                ShopApi.uploadFile(NewAddShaPanProductionActivity.this.getApplicationContext(), "serviceItemImage", headers, "FILE_TASK1",
                        file, new ResponseCallback<String>() {
                            @Override
                            public void onFailure(int i, Request httpResponse, Exception e) {
                                progressDialog.dismiss();
                                ErrorResponse ev = ShopApi.toErrorResponse(i, e);
                                DialogHelper.showError(NewAddShaPanProductionActivity.this, i, ev, sendFailedText);
                            }

                            @Override
                            public void onSuccess(int i, String s) {
                                FileInfo fileInfo = ShopApi.fromJson(s, FileInfo.class);
                                // 设置第一张图
                                item.setImageUrl(fileInfo.getUrl());
                                // The main image URL is set before any extra image starts, so the
                                // order is main image, then extra images, then the optional video,
                                // then submit.
                                uploadAdditionalImages(headers, accessToken, item);
                            }
                        });
            }

            @Override
            public void onFailure(String error) {
                progressDialog.dismiss();
                DialogHelper.showToast(NewAddShaPanProductionActivity.this, sendFailedText);
            }
        });
    }

    /**
     * Caches localized strings in fields. onCreate calls this before any dialog or toast can read
     * them.
     */
    private void loadStrings() {
        iconErrorText = getResources().getString(R.string.set_product_icon);
        cancelText = getResources().getString(R.string.cancel);
        noticeText = getResources().getString(R.string.notice);
        saveHintText = getResources().getString(R.string.goods_info_need_save);
        exitText = getResources().getString(R.string.exit_goods);
        nameErrorText = getResources().getString(R.string.set_product_name);
        mainTypeTitle = getResources().getString(R.string.choose_main_types);
        subTypeTitle = getResources().getString(R.string.choose_sub_types);
        priceErrorText = getResources().getString(R.string.set_product_price);
        daysErrorText = getResources().getString(R.string.set_product_days);
        paramsErrorText = getResources().getString(R.string.set_product_paras);
        waitingText = getResources().getString(R.string.data_waiting);
        sendFailedText = getResources().getString(R.string.send_failed);
        knowText = getResources().getString(R.string.i_know);
        confirmText = getResources().getString(R.string.confirm);
    }

    /**
     * Same request code and extras as startSingleChoice, but opens the business-parameter screen.
     * It is used for the 比例, 规模, 灯光 and 效果 rows, and the returned TITLE selects which parameters
     * key is filled.
     */
    private void startBusinessChoice(String title, String value, boolean hasOther) {
        Intent i = new Intent(NewAddShaPanProductionActivity.this, SingleChooseBusinessParametersActivity.class);
        i.putExtra("TITLE", title);
        i.putExtra("CATEGORY_ID", shopCategory);
        i.putExtra("DATA", value);
        i.putExtra("HAS_OTHER", hasOther);
        startActivityForResult(i, 1000);
    }

    /**
     * Uploads the file at videoPath without compression, using the headers from the image uploads.
     * The returned file id, not its URL, is put on the item before submitItem runs. A failure
     * stops the chain with its own message.
     */
    private void uploadVideo(final HashMap<String, String> headers, final String token, final TempShopServiceItem item) {
        File file = new File(videoPath);
        ShopApi.uploadFile(getApplicationContext(), "videoFile", headers, "FILE_TASK", file,
                new ResponseCallback<String>() {
                    @Override
                    public void onFailure(int i, Request httpResponse, Exception e) {
                        progressDialog.dismiss();
                        ErrorResponse ev = ShopApi.toErrorResponse(i, e);
                        DialogHelper.showError(NewAddShaPanProductionActivity.this, i, ev, "视频上传失败!");
                    }

                    @Override
                    public void onSuccess(int i, String s) {
                        FileInfo fileInfo = ShopApi.fromJson(s, FileInfo.class);
                        item.setVideoId(fileInfo.getId());
                        submitItem(token, item);
                    }
                });
    }

    /**
     * Must run after setContentView and before updateFormState, which uses these fields. Registers
     * this activity as the click listener on every interactive row and button.
     */
    private void bindViews() {
        productNameStar = findViewById(R.id.product_name_star);
        productNameEdit = (EditText) findViewById(R.id.product_name_et);

        mainTypeStar = findViewById(R.id.main_type_star);
        mainTypeText = (TextView) findViewById(R.id.main_type_tv);
        mainTypeArrow = (ImageView) findViewById(R.id.main_type_arrow);

        subTypeStar = findViewById(R.id.sub_type_star);
        subTypeText = (TextView) findViewById(R.id.sub_type_tv);
        subTypeArrow = (ImageView) findViewById(R.id.sub_type_arrow);

        orderAttrStar = findViewById(R.id.order_attributes_star);
        orderAttrText = (TextView) findViewById(R.id.order_attributes_tv);
        orderAttrArrow = (ImageView) findViewById(R.id.order_attributes_arrow);

        refLinkStar = findViewById(R.id.ref_link_star);
        refLinkText = (TextView) findViewById(R.id.ref_link_tv);
        refLinkArrow = (ImageView) findViewById(R.id.ref_link_arrow);

        biliStar = findViewById(R.id.bili_star);
        biliText = (TextView) findViewById(R.id.bili_tv);
        biliArrow = (ImageView) findViewById(R.id.bili_arrow);
        findViewById(R.id.bili_ll).setOnClickListener(this);

        scaleStar = findViewById(R.id.guimo_star);
        scaleText = (TextView) findViewById(R.id.guimo_tv);
        scaleArrow = (ImageView) findViewById(R.id.guimo_arrow);
        findViewById(R.id.guimo_ll).setOnClickListener(this);

        areaStar = findViewById(R.id.zhangshu_star);
        areaText = (TextView) findViewById(R.id.zhangshu_et);
        findViewById(R.id.zhangshu_ll).setOnClickListener(this);

        materialStar = findViewById(R.id.zhucai_star);
        materialText = (TextView) findViewById(R.id.zhucai_tv);
        materialArrow = (ImageView) findViewById(R.id.zhucai_arrow);
        // materialTagLayout is declared further down the class but is assigned here with the rest
        // of the material views.
        materialTagLayout = (FlowLayout) findViewById(R.id.zhucai_cv);
        materialSep = (ImageView) findViewById(R.id.zhucai_sep);
        materialEmptySep = (ImageView) findViewById(R.id.zhucai_empty_sep);
        findViewById(R.id.zhucai_ll).setOnClickListener(this);

        lightStar = findViewById(R.id.dengguan_star);
        lightText = (TextView) findViewById(R.id.dengguan_tv);
        lightArrow = (ImageView) findViewById(R.id.dengguan_arrow);
        findViewById(R.id.dengguan_ll).setOnClickListener(this);

        effectStar = findViewById(R.id.xiaoguo_star);
        effectText = (TextView) findViewById(R.id.xiaoguo_tv);
        effectArrow = (ImageView) findViewById(R.id.xiaoguo_arrow);
        findViewById(R.id.xiaoguo_ll).setOnClickListener(this);

        projectLocStar = findViewById(R.id.project_loc_star);
        projectLocText = (TextView) findViewById(R.id.project_loc_tv);
        projectLocArrow = (ImageView) findViewById(R.id.project_loc_arrow);

        workingDayStar = findViewById(R.id.working_day_star);
        daysEdit = (EditText) findViewById(R.id.working_day_et);

        workNatureStar = findViewById(R.id.product_xingzhi_star);
        workNatureText = (TextView) findViewById(R.id.product_xingzhi_tv);
        workNatureArrow = (ImageView) findViewById(R.id.product_xingzhi_arrow);

        priceStar = findViewById(R.id.price_star);
        priceText = (TextView) findViewById(R.id.price_tv);

        // set on click
        findViewById(R.id.order_attributes_ll).setOnClickListener(this);
        findViewById(R.id.ref_link_ll).setOnClickListener(this);
        findViewById(R.id.product_xingzhi_ll).setOnClickListener(this);
        findViewById(R.id.price_ll).setOnClickListener(this);

        commitLayout = findViewById(R.id.commit_ll);
        findViewById(R.id.save_btn).setOnClickListener(this);
        findViewById(R.id.shangjia_btn).setOnClickListener(this);
        findViewById(R.id.main_type_ll).setOnClickListener(this);
        findViewById(R.id.sub_type_ll).setOnClickListener(this);
        findViewById(R.id.project_loc_ll).setOnClickListener(this);


        videoPreviewLayout = findViewById(R.id.cankao_rl);
        addVideoLayout = findViewById(R.id.add_ll);
        addVideoLayout.setOnClickListener(this);
        findViewById(R.id.delete_tv).setOnClickListener(this);

        speedStar = (TextView) findViewById(R.id.speed_star);
        speedSwitch = (SwitchButton) findViewById(R.id.speed_sb);
    }

    /**
     * Without storage permission, only an explanatory dialog is shown and nothing is requested.
     * Otherwise the selector opens, offering the camera only if camera permission is already
     * granted.
     */
    private void pickImages() {
        if (!PermissionUtils.hasStoragePermissions(getApplicationContext())) {
            DialogHelper.createMessageDialog(this, "请开启应用存储权限!", knowText, null).show();
        } else {
            // 调用 MultiImageSelector 图库
            Intent intent = new Intent(NewAddShaPanProductionActivity.this, MultiImageSelectorActivity.class);
            // Whether show camera
            intent.putExtra("show_camera", PermissionUtils.hasCameraPermission(getApplicationContext()));
            // The 6-image cap here matches the ADD_ONE rule in initImageList and onActivityResult,
            // so the grid drops the add tile exactly when the cap is reached.
            intent.putExtra("max_select_count", 6);
            intent.putExtra("select_count_mode", 1);
            // Passing the current paths makes the selector start with them selected, so its result
            // is the full new set rather than an addition.
            intent.putStringArrayListExtra("default_list", imagePaths);
            startActivityForResult(intent, 123);
        }
    }

    /**
     * Builds the label from the stored hundredths. Both bounds set and equal gives one amount;
     * both set and different gives a range joined by 至; one bound set gives that amount. Any
     * non-null label ends in /个. For example, 1000 and 2550 become the formatDecimal forms of 10.0
     * and 25.5.
     */
    private void updatePriceText() {
        String priceString = null;
        if (minPrice != 0 && maxPrice != 0) {
            if (minPrice == maxPrice) {
                priceString = FormatUtils.formatDecimal(maxPrice / 100f) + " 元";
            } else {
                priceString = String.format("%s 至 %s 元", FormatUtils.formatDecimal(minPrice / 100f),
                        FormatUtils.formatDecimal(maxPrice / 100f));
            }
        } else if (minPrice == 0 && maxPrice != 0) {
            priceString = FormatUtils.formatDecimal(maxPrice / 100f) + " 元";
        } else if (minPrice != 0 && maxPrice == 0) {
            priceString = FormatUtils.formatDecimal(minPrice / 100f) + " 元";
        }
        // When both bounds are 0 the label stays null, so setText clears the text and any hint
        // shows again.
        if (priceString != null) {
            priceString += "/个";
        }
        priceText.setText(priceString);
    }

    /**
     * Asks an app that can open MP4 content for a video. The URI comes back under request 1002,
     * where the path, type and size are checked.
     */
    private void pickVideo() {
        Intent getAlbum = new Intent(Intent.ACTION_GET_CONTENT);
        getAlbum.setType("video/mp4");
        getAlbum.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(getAlbum, 1002);
    }

    /**
     * Confirming stores the trimmed text even when it is empty; cancelling keeps the old link.
     */
    private void showLinkInputDialog() {
        final EditText input = new EditText(this);
        if (refLink != null) {
            input.setText(refLink.trim());
            input.setSelection(refLink.trim().length());
        }
        DialogHelper.createInputDialog(this,
                "链接地址", "请输入链接地址", input, "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        refLink = input.getText().toString().trim();
                        refLinkText.setText(refLink);
                    }
                }, "取消", null).show();
    }

    /**
     * Puts the form into its editable state: it enables the text fields, shows the selector
     * arrows, sets star visibility per row and shows hints only for unset values. Hidden stars use
     * INVISIBLE so each row keeps its layout space. Also shows the name of a main type preset from
     * the intent.
     */
    private void updateFormState() {
        if (mainTypeId != null) {
            mainTypeText.setText(ShopApi.getBusinessTypeName(getApplicationContext(), shopCategory, mainTypeId));
        }
        productNameEdit.setEnabled(true);
        mainTypeArrow.setVisibility(View.VISIBLE);
        subTypeArrow.setVisibility(View.VISIBLE);
        projectLocArrow.setVisibility(View.VISIBLE);
        daysEdit.setEnabled(true);
        productNameStar.setVisibility(View.VISIBLE);
        mainTypeStar.setVisibility(View.VISIBLE);
        subTypeStar.setVisibility(View.VISIBLE);
        orderAttrStar.setVisibility(View.INVISIBLE);
        if (orderAttrValue == null) {
            orderAttrText.setHint("请选择");
        }
        speedStar.setVisibility(View.INVISIBLE);
        if (refLink == null) {
            refLinkText.setHint("请设置链接地址");
        }

        refLinkStar.setVisibility(View.INVISIBLE);
        refLinkArrow.setVisibility(View.VISIBLE);
        projectLocText.setHint("请选择");
        if (workNature == null) {
            workNatureText.setHint("请选择");
        }

        if (minPrice == 0 && maxPrice == 0) {
            priceText.setHint("请设置价格");
        }
        orderAttrArrow.setVisibility(View.VISIBLE);
        projectLocStar.setVisibility(View.INVISIBLE);
        workingDayStar.setVisibility(View.VISIBLE);
        workNatureStar.setVisibility(View.INVISIBLE);
        workNatureArrow.setVisibility(View.VISIBLE);
        priceStar.setVisibility(View.INVISIBLE);
        commitLayout.setVisibility(View.VISIBLE);

        biliArrow.setVisibility(View.VISIBLE);
        scaleArrow.setVisibility(View.VISIBLE);
        materialArrow.setVisibility(View.VISIBLE);
        lightArrow.setVisibility(View.VISIBLE);
        effectArrow.setVisibility(View.VISIBLE);

        biliStar.setVisibility(View.VISIBLE);
        scaleStar.setVisibility(View.VISIBLE);
        materialStar.setVisibility(View.VISIBLE);
        lightStar.setVisibility(View.VISIBLE);
        effectStar.setVisibility(View.VISIBLE);


        // The material row starts in its empty form: the tag row and its separator are hidden and
        // the empty separator is shown.
        materialEmptySep.setVisibility(View.VISIBLE);
        materialTagLayout.setVisibility(View.GONE);
        materialSep.setVisibility(View.GONE);

        if (!parameters.containsKey("比例") || parameters.get("比例") == null) {
            biliText.setHint("请选择");
        }
        if (!parameters.containsKey("规模") || parameters.get("规模") == null) {
            scaleText.setHint("请选择");
        }
        areaStar.setVisibility(View.VISIBLE);

        // Unlike the other rows, the material row clears its hint when a value exists, because
        // that value is shown as tags rather than as the row's text.
        if (parameters.containsKey("主材") && parameters.get("主材") != null) {
            materialText.setHint(null);
        } else {
            materialText.setHint("请选择");
        }
        if (!parameters.containsKey("灯光") || parameters.get("灯光") == null) {
            lightText.setHint("请选择");
        }
        if (!parameters.containsKey("效果") || parameters.get("效果") == null) {
            effectText.setHint("请选择");
        }

        // When the launching intent carries a FROM extra, the save button and its separator are
        // hidden, leaving only shangjia_btn, which saves with enabled set to true.
        if (getIntent().getStringExtra("FROM") != null) {
            findViewById(R.id.save_btn).setVisibility(View.GONE);
            findViewById(R.id.commit_sep).setVisibility(View.GONE);
        }
    }

    // Dialogs //
    /**
     * Choose main types
     */
    private void showMainTypeDialog() {
        // The highlighted row is found by matching mainTypeId against each type's value. Tapping a
        // row only moves mainTypeIndex; nothing is stored until the confirm button is pressed.
        final ArrayList<BusinessTypeModel> businessTypeModels =
                ShopApi.getBusinessTypes(getApplicationContext(), shopCategory);
        BusinessTypeModel[] types =
                businessTypeModels.toArray(new BusinessTypeModel[businessTypeModels.size()]);
        // currently selected type
        mainTypeIndex = -1;
        if (mainTypeId != null) {
            for (int i = 0; i < types.length; i++) {
                if (mainTypeId.equals(types[i].getValue())) {
                    mainTypeIndex = i;
                    break;
                }
            }
        }

        AlertDialog.Builder dlg = new AlertDialog.Builder(this);
        dlg.setTitle(mainTypeTitle);

        ArrayAdapter<BusinessTypeModel> adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_list_item_single_choice, businessTypeModels);
        dlg.setSingleChoiceItems(adapter, mainTypeIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mainTypeIndex = which;
            }
        });
        dlg.setPositiveButton(confirmText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The index is still -1 only if no row matched and none was tapped, in which case
                // confirming does nothing.
                if (mainTypeIndex != -1) {
                    BusinessTypeModel type = businessTypeModels.get(mainTypeIndex);
                    mainTypeText.setText(type.getName());
                    mainTypeId = type.getValue();
                    // clear all related
                    subTypeText.setText(null);
                    // Sub types are loaded per main type, so any chosen sub type is cleared on
                    // confirm, even when the same main type is chosen again.
                    subTypeId = null;
                }
            }
        });
        dlg.setNegativeButton(cancelText, null);
        dlg.show();
    }

    /**
     * Choose sub types dialog
     */
    private void showSubTypeDialog() {
        // Sub types can only be listed for a chosen main type. Without one, the main-type title
        // string is shown as a toast. The list and confirm logic otherwise mirror
        // showMainTypeDialog.
        if (mainTypeId == null) {
            DialogHelper.showToast(NewAddShaPanProductionActivity.this, mainTypeTitle);
            return;
        }

        final ArrayList<SubBusinessTypeModel> subTypeModels =
                ShopApi.getSubBusinessTypes(getApplicationContext(), mainTypeId);

        SubBusinessTypeModel[] types =
                subTypeModels.toArray(new SubBusinessTypeModel[subTypeModels.size()]);
        // currently selected type
        subTypeIndex = -1;
        if (subTypeId != null) {
            for (int i = 0; i < types.length; i++) {
                if (subTypeId.equals(types[i].getValue())) {
                    subTypeIndex = i;
                    break;
                }
            }
        }

        AlertDialog.Builder dlg = new AlertDialog.Builder(this);
        dlg.setTitle(subTypeTitle);

        ArrayAdapter<SubBusinessTypeModel> adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_list_item_single_choice, subTypeModels);
        dlg.setSingleChoiceItems(adapter, subTypeIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                subTypeIndex = which;
            }
        });
        dlg.setPositiveButton(confirmText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (subTypeIndex != -1) {
                    SubBusinessTypeModel type = subTypeModels.get(subTypeIndex);
                    subTypeText.setText(type.getName());
                    subTypeId = type.getValue();
                }
            }
        });
        dlg.setNegativeButton(cancelText, null);
        dlg.show();
    }

    private void openAddressPicker() {
        Intent intent = new Intent(NewAddShaPanProductionActivity.this,
                NormalAddressActivity.class);
        // Without a saved province the picker opens at a fixed default region. After a pick it
        // reopens at the last choice, including the returned district.
        if (province == null) {
            intent.putExtra("province", "上海市");
            intent.putExtra("city", "上海市");
            intent.putExtra("district", "杨浦区");
        } else {
            intent.putExtra("province", province);
            intent.putExtra("city", city);
            intent.putExtra("district", district);
        }
        intent.putExtra("NO_DISTRICT", true);
        startActivityForResult(intent, 1006);
    }

    /**
     * Decides whether back needs confirmation. Any image, a non-blank name or day count, a chosen
     * main or sub type, a picked province, or a non-zero price counts, so a main type preset from
     * the intent also counts.
     */
    private boolean hasUnsavedData() {
        return (imagePaths != null && imagePaths.size() > 0) ||
                !productNameEdit.getText().toString().trim().equals("") ||
                mainTypeId != null ||
                subTypeId != null || province != null ||
                !daysEdit.getText().toString().trim().equals("") ||
                minPrice != 0 || maxPrice != 0;
    }

    /**
     * Shows either the add-video tile or the preview area, never both, depending on whether
     * videoPath is set.
     */
    private void updateVideoViews() {
        if (videoPath == null) {
            addVideoLayout.setVisibility(View.VISIBLE);
            videoPreviewLayout.setVisibility(View.GONE);

        } else {
            addVideoLayout.setVisibility(View.GONE);
            videoPreviewLayout.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Only forgets the path; the file itself is left untouched.
     */
    private void clearVideo() {
        videoPath = null;
        updateVideoViews();
    }

    /**
     * The list is created empty here, so the size check always passes and the grid starts with
     * only the ADD_ONE sentinel. The adapter's tile size comes from imageItemWidth, which onCreate
     * computes first.
     */
    public void initImageList() {
        imagePaths = new ArrayList<>();
        gridItems = new ArrayList<>();
        if (imagePaths.size() < 6) gridItems.add(0, "ADD_ONE");
        // 默认含一项 可点击 添加图片 的图标
        imageGrid = (MyGridView) findViewById(R.id.mGridView);
        imageAdapter =
                new ImagePathAdapter(getApplicationContext(), gridItems, imageItemWidth);
        imageGrid.setAdapter(imageAdapter);

        imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the sentinel opens the selector. Tapping an image looks up its index in
                // imagePaths by path, so the review screen opens at that image.
                String currentItem = gridItems.get(position);
                if (currentItem.equals("ADD_ONE")) {
                    pickImages();
                } else {
                    if (imagePaths != null) {
                        for (int i = 0; i < imagePaths.size(); i++) {
                            if (currentItem.equals(imagePaths.get(i))) {
                                previewImage(i);
                                return;
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Filled by showTags and emptied when the multi-choice result is empty.
     */
    private FlowLayout materialTagLayout;


    /**
     * 处理从其它页面回调的数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Results are dispatched by request code, and each branch acts only on RESULT_OK, so a
        // cancelled picker leaves the form unchanged.
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 1006 && resultCode == RESULT_OK) {
            province = intent.getStringExtra("province");
            city = intent.getStringExtra("city");
            district = intent.getStringExtra("district");
            // The displayed location always starts with 中国, matching the country saveProduct sets
            // on the wrapper.
            projectLocText.setText("中国 " + province + " " + city);
        } else if (requestCode == 1000 && resultCode == RESULT_OK) {
            // Both single-choice screens return here, so the echoed TITLE picks the target. Order
            // attribute and work nature go to their own fields, the four 选择 titles go into
            // parameters, and any other title is ignored.
            String title = intent.getStringExtra("TITLE");
            String text = intent.getStringExtra("DATA");
            if (title.equals("订单性质")) {
                orderAttrValue = text;
                orderAttrText.setText(orderAttrValue);
            } else if (title.equals("作品性质")) {
                workNature = text;
                workNatureText.setText(workNature);
            } else if (title.equals("选择比例")) {
                parameters.put("比例", text);
                biliText.setText(text);
            } else if (title.equals("选择规模")) {
                parameters.put("规模", text);
                scaleText.setText(text);
            } else if (title.equals("选择灯光")) {
                parameters.put("灯光", text);
                lightText.setText(text);
            } else if (title.equals("选择效果")) {
                parameters.put("效果", text);
                effectText.setText(text);
            }
        } else if (requestCode == 1001 && resultCode == RESULT_OK) {
            String title = intent.getStringExtra("TITLE");
            if (title.equals("选择主材")) {
                ArrayList<String> selectedItems = intent.getStringArrayListExtra("SELECTED_LIST");
                // Items are joined with commas and no trailing comma, so A, B and C become
                // "A,B,C". That string is stored, then split again to draw the tags and to
                // preselect items next time.
                if (selectedItems != null && selectedItems.size() > 0) {
                    String resultStr = "";
                    for (int i = 0; i < selectedItems.size(); i++) {
                        if (i == selectedItems.size() - 1) {
                            resultStr += selectedItems.get(i);
                        } else {
                            resultStr += selectedItems.get(i) + ",";
                        }
                    }
                    parameters.put("主材", resultStr);
                    showTags(materialTagLayout, materialEmptySep, materialSep, resultStr.split(","));
                } else {
                    // An empty selection keeps the key with a null value and restores the empty
                    // material row.
                    parameters.put("主材", null);
                    materialEmptySep.setVisibility(View.VISIBLE);
                    materialTagLayout.removeAllViews();
                    materialTagLayout.setVisibility(View.GONE);
                    materialSep.setVisibility(View.GONE);
                }
            }
        } else if (123 == requestCode && resultCode == RESULT_OK) {
            // Get select result
            ArrayList<String> selectedPaths = null;
            // The list may arrive under either key. If both are present, select_result wins
            // because it is read last.
            if (intent.getStringArrayListExtra("selector_results") != null) {
                selectedPaths = intent.getStringArrayListExtra("selector_results");
            }
            if (intent.getStringArrayListExtra("select_result") != null) {
                selectedPaths = intent.getStringArrayListExtra("select_result");
            }

            if (selectedPaths != null) {
                // The old lists are emptied first. uploadedFiles is cleared too, so the next save
                // recounts from zero.
                uploadedFiles.clear();
                imagePaths.clear();
                gridItems.clear();
                // imagePaths takes the returned list, while gridItems is refilled in place for the
                // adapter. ADD_ONE goes back at the front only while fewer than 6 images are
                // chosen.
                imagePaths = selectedPaths;
                gridItems.addAll(imagePaths);
                if (selectedPaths.size() < 6) {
                    gridItems.add(0, "ADD_ONE");
                }
                imageAdapter.notifyDataSetChanged();
            } else {
                Log.e("paths", "No choose");
            }
        } else if (requestCode == 1002 && resultCode == RESULT_OK) {
            Uri uri = intent.getData();

            // A null path from an unresolvable Uri is reported as a read failure.
            String path = FileUtils.getPath(getApplicationContext(), uri);
            if (path == null) {
                DialogHelper.showToast(NewAddShaPanProductionActivity.this, "读取文件失败!");
                return;
            }
            try {
                File file = new File(path);
                String mimeType = FormatUtils.getMimeType(file);
                // Accepted only if the detected type is video/mp4 and the size is above 0 and at
                // most 50 MB, so a 50.0 MB file passes and an empty file does not.
                if (mimeType != null && mimeType.equalsIgnoreCase("video/mp4")) {
                    float sizeMB = FileUtils.getFileSizeMb(file);
                    if (sizeMB <= 50 && sizeMB > 0) {
                        videoPath = path;
                        updateVideoViews();
                    } else {
                        DialogHelper.showToast(NewAddShaPanProductionActivity.this, "附件必须小于等于50MB!");
                    }
                } else {
                    DialogHelper.showToast(NewAddShaPanProductionActivity.this, "附件必须为MP4格式!");
                }
            } catch (IOException e) {
                e.printStackTrace();
                DialogHelper.showToast(NewAddShaPanProductionActivity.this, "读取文件失败!");
            }
        }
    }

    @Override
    public void onBackPressed() {
        // With unsaved input, back shows a confirm dialog whose exit button closes the screen
        // without setting a result. Otherwise the normal back handling runs.
        if (hasUnsavedData()) {
            DialogHelper.createConfirmDialog(this, noticeText, saveHintText, exitText,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            NewAddShaPanProductionActivity.this.finish();
                        }
                    }, cancelText, null).show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // The two save buttons differ only in the enabled flag. The other ids open the matching
        // dialog or picker, seeded with the current value so it can be preselected.
        switch (v.getId()) {
            case R.id.save_btn:
                saveProduct(false);
                break;
            case R.id.shangjia_btn:
                saveProduct(true);
                break;
            case R.id.ref_link_ll:
                showLinkInputDialog();
                break;
            case R.id.main_type_ll:
                showMainTypeDialog();
                break;
            case R.id.sub_type_ll:
                showSubTypeDialog();
                break;
            case R.id.order_attributes_ll:
                startSingleChoice("订单性质", orderAttrValue, true);
                break;
            case R.id.product_xingzhi_ll:
                startSingleChoice("作品性质", workNature, false);
                break;
            case R.id.project_loc_ll:
                openAddressPicker();
                break;
            case R.id.price_ll:
                DialogHelper.showPriceRangeDialog(this, minPrice, maxPrice,
                        new PriceRangeListener() {
                            @Override
                            public void onPriceRangeSelected(String min, String max) {
                                // An empty string marks an unset bound. Both empty changes
                                // nothing; one empty zeroes that bound and converts the other;
                                // both filled must satisfy max >= min. For example, min 10 and max
                                // 25.5 store 1000 and 2550, while min 30 and max 20 only show a
                                // toast and keep the old prices.
                                if (!(min.equals("") && max.equals(""))) {
                                    if (min.equals("") && !max.equals("")) {
                                        minPrice = 0;
                                        // Float times 100 is rounded to the nearest fen. For
                                        // example, "0.29" becomes 29 fen.
                                        maxPrice = Math.round(Float.parseFloat(max) * 100f);
                                        updatePriceText();
                                    } else if (!min.equals("") && max.equals("")) {
                                        minPrice = Math.round(Float.parseFloat(min) * 100f);
                                        maxPrice = 0;
                                        updatePriceText();
                                    } else {
                                        if (Float.parseFloat(max) * 100f < Float.parseFloat(min) * 100f) {
                                            DialogHelper.showToast(NewAddShaPanProductionActivity.this, "最高价不得小于最低价!");
                                        } else {
                                            minPrice = Math.round(Float.parseFloat(min) * 100f);
                                            maxPrice = Math.round(Float.parseFloat(max) * 100f);
                                            updatePriceText();
                                        }
                                    }
                                }
                            }
                        });
                break;
            case R.id.add_ll:
                pickVideo();
                break;
            case R.id.delete_tv:
                clearVideo();
                break;
            case R.id.bili_ll:
                // A missing key and a null value both reach the picker as null, meaning nothing is
                // preselected.
                String bi = parameters.containsKey("比例") ? parameters.get("比例") : null;
                startBusinessChoice("选择比例", bi, true);
                break;
            case R.id.guimo_ll:
                String scale = parameters.containsKey("规模") ? parameters.get("规模") : null;
                startBusinessChoice("选择规模", scale, true);
                break;
            case R.id.zhangshu_ll:
                showAreaInputDialog("设置面积", areaText);
                break;
            case R.id.zhucai_ll:
                // The stored comma-joined string is split back into a list so the multi-choice
                // screen starts with those items ticked; with nothing stored it gets an empty
                // list.
                if (parameters.containsKey("主材") && parameters.get("主材") != null) {
                    String zhCai = parameters.get("主材");
                    ArrayList<String> selectedItems = new ArrayList<>(Arrays.asList(zhCai.split
                            (",")));
                    startMultiChoice("选择主材", selectedItems);
                } else {
                    startMultiChoice("选择主材", new ArrayList<String>());
                }
                break;
            case R.id.dengguan_ll:
                String light = parameters.containsKey("灯光") ? parameters.get("灯光") : null;
                startBusinessChoice("选择灯光", light, false);
                break;
            case R.id.xiaoguo_ll:
                String effect = parameters.containsKey("效果") ? parameters.get("效果") : null;
                startBusinessChoice("选择效果", effect, false);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_add_sha_pan_production);

        inflater = LayoutInflater.from(this);
        loadStrings();

        // Tiles are a third of the screen width after 40 dp of padding. For example, a 1080 px
        // screen at 3 px per dp gives (1080 - 120) / 3 = 320 px per tile.
        screenWidth = ScreenUtils.getScreenSize(this)[0];
        int padding = ScreenUtils.dpToPx(getApplicationContext(), 40f);
        imageItemWidth = (int) ((screenWidth - padding) / 3f);
        threeQuarterWidth = (int) (screenWidth / 4f * 3);

        Intent intent = getIntent();
        // SHOP_ID is used when posting the item. SHOP_CATEGORY selects the type lists and is
        // forwarded to every picker.
        shopId = intent.getStringExtra("SHOP_ID");
        shopCategory = intent.getStringExtra("SHOP_CATEGORY");

        // 设置大类
        mainTypeId = intent.getStringExtra("mainType");
        // initImageList runs first because it needs imageItemWidth. bindViews must come before
        // updateFormState, which reads the bound views and the preset mainTypeId.
        initImageList();
        bindViews();
        updateFormState();
    }
}
