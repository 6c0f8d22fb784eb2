/*
 * Hosts a form for adding one material item to a shop: the user sets an icon image from the camera
 * or gallery, types a name, picks a main type and then a sub type in dialogs, picks a style and a
 * resource format in separate chooser activities, and attaches up to three files. The chooser and
 * picker results all come back through onActivityResult, routed by request code (1 camera, 2
 * gallery, 1000 choosers, 1002 files), and are held in fields until save. Saving validates the
 * form and then runs an async chain: compress the icon, upload it, upload each attachment, and
 * submit the item. The shared progressDialog is shown at the start of that chain and dismissed by
 * whichever callback ends it, and success closes the screen with RESULT_OK. Pressing back asks for
 * confirmation while the form holds input.
 */
package com.lorleria.linkeddesigner.activities.warehouse;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import okhttp3.Request;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorleria.linkeddesigner.R;
import com.lorleria.linkeddesigner.callback.FileCallback;
import com.lorleria.linkeddesigner.callback.ResponseCallback;
import com.lorleria.linkeddesigner.activities.login.PreviewIdCardActivity;
import com.lorleria.linkeddesigner.activities.projects.SingleChooseActivity;
import com.lorleria.linkeddesigner.activities.projects.SingleChooseBusinessParametersActivity;
import com.lorleria.linkeddesigner.util2.ScreenUtils;
import com.lorleria.linkeddesigner.util.AppPreferences;
import com.lorleria.linkeddesigner.util.DialogHelper;
import com.lorleria.linkeddesigner.util.FileUtils;
import com.lorleria.linkeddesigner.util.ImageCompressor;
import com.lorleria.linkeddesigner.util.ImageLoader;
import com.lorleria.linkeddesigner.util.PermissionUtils;
import com.lorleria.linkeddesigner.util.ShopApi;
import com.lorleria.linkeddesigner.model.BusinessTypeModel;
import com.lorleria.linkeddesigner.model.ErrorResponse;
import com.lorleria.linkeddesigner.model.FileInfo;
import com.lorleria.linkeddesigner.model.ShopMaterialItem;
import com.lorleria.linkeddesigner.model.SubBusinessTypeModel;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

public class AddKuXgtProductionActivity extends Activity implements View.OnClickListener {

    /**
     * Category passed in by the caller; it keys the main-type list, the name lookup and both
     * chooser activities.
     */
    private String categoryId;
    private String productIconTitle;
    private String reviewPhotoText;
    private String productIconDialogTitle;
    private String cancelText;
    private String noticeTitle;
    private String unsavedDataMessage;
    private String exitText;
    private String productNameHint;
    private String chooseMainTypeHint;
    private String chooseSubTypeHint;
    private String productParamsHint;
    private String takePhotoText;
    private String openGalleryText;
    private String dataWaitingText;
    private String noSdcardText;
    private String sendFailedText;
    private String iKnowText;
    private String confirmText;
    /**
     * Selected main type value; it can be preset from the "mainType" extra and is replaced when
     * the main-type dialog is confirmed.
     */
    private String mainTypeId;
    /**
     * Selected sub type value; null until chosen and reset to null whenever the main type changes,
     * because sub types are loaded per main type.
     */
    private String subTypeId;
    private String materialType;
    /**
     * Resource format returned by SingleChooseActivity; null means nothing chosen yet, which
     * refreshViews uses to show the placeholder hint.
     */
    private String sourceFormat;
    private String shopId;
    /**
     * Target file handed to the camera app; kept in a field because the captured image only
     * becomes usable later in onActivityResult with request code 1.
     */
    private File cameraFile;
    /**
     * Icon image picked from the camera or gallery; saveProduct refuses to run while it is null,
     * and it is the file that gets compressed and uploaded.
     */
    private File selectedFile;
    private SimpleDraweeView productIconView;
    private EditText productNameEt;
    private TextView mainTypeTv;
    private TextView subTypeTv;
    private TextView orderAttributesTv;
    private TextView fenggeTv;
    private View productNameStar;
    private View mainTypeStar;
    private View subTypeStar;
    private View orderAttributesStar;
    private View fenggeStar;
    private ImageView mainTypeArrow;
    private ImageView subTypeArrow;
    private ImageView orderAttributesArrow;
    private ImageView fenggeArrow;
    private View addAttachmentLayout;
    private View referenceRow1;
    private View referenceRow2;
    private View referenceRow3;
    /**
     * Index into the current main-type list, where -1 means no row is checked; it is rebuilt each
     * time the dialog opens.
     */
    private int selectedMainTypeIndex = -1;
    private int selectedSubTypeIndex = -1;
    /**
     * Item parameters sent with the product; in this screen only the style key is ever written,
     * from the style chooser result.
     */
    private HashMap<String, String> parameters = new HashMap<String, String>();
    /**
     * Shared by every callback in the save chain; each failure branch and the final success
     * dismiss it.
     */
    private ProgressDialog progressDialog;
    /**
     * Local paths of the chosen attachments in display order; row n of the reference list stands
     * for index n-1, and the add button hides at three entries.
     */
    private ArrayList<String> attachmentPaths = new ArrayList<String>();
    /**
     * Upload results for the attachments, filled by the upload callbacks; submitProduct compares
     * its size with attachmentPaths to know when all uploads have finished.
     */
    private ArrayList<FileInfo> attachmentInfos = new ArrayList<FileInfo>();
    private int screenWidth;
    private int imageHeight;

    /**
     * 加载用户提示语
     */
    private void loadStrings() {
        // Cached once so the dialogs and async callbacks can use the text without reading
        // resources again; it must run before any dialog opens.
        productIconTitle = getResources().getString(R.string.set_product_icon);
        reviewPhotoText = getResources().getString(R.string.review_photo);
        productIconDialogTitle = getResources().getString(R.string.product_icon2);
        cancelText = getResources().getString(R.string.cancel);
        noticeTitle = getResources().getString(R.string.notice);
        unsavedDataMessage = getResources().getString(R.string.goods_info_need_save2);
        exitText = getResources().getString(R.string.exit_goods);
        productNameHint = getResources().getString(R.string.set_product_name);
        chooseMainTypeHint = getResources().getString(R.string.choose_main_types2);
        chooseSubTypeHint = getResources().getString(R.string.choose_sub_types2);
        productParamsHint = getResources().getString(R.string.set_product_paras);
        takePhotoText = getResources().getString(R.string.take_photo);
        openGalleryText = getResources().getString(R.string.open_gallery);
        dataWaitingText = getResources().getString(R.string.data_waiting);
        noSdcardText = getResources().getString(R.string.no_sdcard);
        sendFailedText = getResources().getString(R.string.send_failed);
        iKnowText = getResources().getString(R.string.i_know);
        confirmText = getResources().getString(R.string.confirm);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_xgt_ku_production);

        loadStrings();
        // Index 0 of the returned size pair is the width used here.
        screenWidth = ScreenUtils.getScreenSize(this)[0];
        // Icon display height at a 4:3 ratio, e.g. a width of 1080 gives 1080 / 4 * 3 = 810.
        imageHeight = (int) (screenWidth / 4f * 3f);

        // The shop id is only used at the final submit, as the target of updateMaterialItems.
        shopId = getIntent().getStringExtra("SHOP_ID");
        categoryId = getIntent().getStringExtra("SHOP_CATEGORY");
        materialType = getIntent().getStringExtra("KU_TYPE");
        mainTypeId = getIntent().getStringExtra("mainType");
        // Views must be bound before refreshViews, which writes into them.
        bindViews();
        refreshViews();
    }

    /**
     * 获取views
     */
    private void bindViews() {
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
        fenggeTv = (TextView) findViewById(R.id.fengge_tv);
        fenggeArrow = (ImageView) findViewById(R.id.fengge_arrow);
        // Each row container, not its inner text view, takes the click, so a tap anywhere on the
        // row opens the picker.
        findViewById(R.id.order_attributes_ll).setOnClickListener(this);
        findViewById(R.id.fengge_ll).setOnClickListener(this);
        findViewById(R.id.save_btn).setOnClickListener(this);
        findViewById(R.id.main_type_ll).setOnClickListener(this);
        findViewById(R.id.sub_type_ll).setOnClickListener(this);
        referenceRow1 = findViewById(R.id.cankao_rl);
        referenceRow2 = findViewById(R.id.cankao_rl2);
        referenceRow3 = findViewById(R.id.cankao_rl3);
        addAttachmentLayout = findViewById(R.id.add_ll);
        addAttachmentLayout.setOnClickListener(this);
        // The three delete labels map to attachment indexes 0, 1 and 2 in onClick.
        findViewById(R.id.delete_tv).setOnClickListener(this);
        findViewById(R.id.delete_tv2).setOnClickListener(this);
        findViewById(R.id.delete_tv3).setOnClickListener(this);
    }

    private void refreshViews() {
        // With a main type preset from the intent, its display name is looked up by category and
        // value so the row is filled before any dialog.
        if(mainTypeId != null) {
            mainTypeTv.setText(ShopApi.getBusinessTypeName(getApplicationContext(), categoryId, mainTypeId));
        }
        productNameEt.setEnabled(true);
        mainTypeArrow.setVisibility(View.VISIBLE);
        subTypeArrow.setVisibility(View.VISIBLE);
        // Name, main type and sub type are marked as required; the order attributes star is
        // hidden, and format is not checked by saveProduct.
        productNameStar.setVisibility(View.VISIBLE);		//必填表示
        mainTypeStar.setVisibility(View.VISIBLE);			//必填表示
        subTypeStar.setVisibility(View.VISIBLE);			//必填表示
        orderAttributesStar.setVisibility(View.INVISIBLE);	//非必填表示
        // The placeholder only shows while no format or style value exists; once a value is set
        // the text replaces the hint.
        if(sourceFormat==null)
            orderAttributesTv.setHint("请选择");
        if(!parameters.containsKey("风格") || parameters.get("风格") == null)
            fenggeTv.setHint("请选择");
        orderAttributesArrow.setVisibility(View.VISIBLE);
        fenggeStar.setVisibility(View.VISIBLE);
        fenggeArrow.setVisibility(View.VISIBLE);

    }

    /**
     * 设置按钮被点击处理
     * @param view
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.productIconView:
                // Request code 0 selects the only branch the image source dialog handles.
                showImageSourceDialog(view, productIconDialogTitle, 0);
                break;
            case R.id.save_btn:
                saveProduct(false);
                break;
            case R.id.main_type_ll:
                showMainTypePicker();
                break;
            case R.id.sub_type_ll:
                showSubTypePicker();
                break;
            case R.id.fengge_ll:
                // Passes the current style, or null when none has been chosen, as the DATA extra
                // of the chooser.
                String originFengge = parameters.containsKey("风格")?parameters.get("风格"):null;
                // The title string is sent back in the result and onActivityResult matches on it,
                // so the two literals must stay identical.
                openBusinessParams("选择风格", originFengge, false);
                break;
            case R.id.order_attributes_ll:
                // Same contract as the style row: "资源格式" is the routing key checked in
                // onActivityResult.
                openSingleChoose("资源格式", sourceFormat, false);
                break;
            case R.id.add_ll:
                openFilePicker();
                break;
            case R.id.delete_tv:
                // Delete buttons map one-to-one to list indexes; the rows shown follow the list
                // size, so after a removal the remaining paths move up to fill the earlier rows.
                removeAttachment(0);
                break;
            case R.id.delete_tv2:
                removeAttachment(1);
                break;
            case R.id.delete_tv3:
                removeAttachment(2);
                break;
        }
    }

    /**
     * 打开参数单选对话框
     * @param title
     * @param data
     * @param hasOther
     */
    private void openBusinessParams(String title, String data, boolean hasOther)  {
        // Both chooser activities use request code 1000; the returned TITLE extra, not the code,
        // tells which field the result belongs to.
        Intent intent = new Intent(this, SingleChooseBusinessParametersActivity.class);
        intent.putExtra("TITLE", title);
        intent.putExtra("CATEGORY_ID", categoryId);
        intent.putExtra("DATA", data);
        intent.putExtra("HAS_OTHER", hasOther);
        startActivityForResult(intent, 1000);
    }

    private void openSingleChoose(String title, String data, boolean hasOther) {
        Intent intent = new Intent(this, SingleChooseActivity.class);
        intent.putExtra("TITLE", title);
        intent.putExtra("CATEGORY_ID", categoryId);
        intent.putExtra("DATA", data);
        intent.putExtra("HAS_OTHER", hasOther);
        startActivityForResult(intent, 1000);
    }

    /**
     * 删除附件项
     * @param index
     */
    private void removeAttachment(int index) {
        // ArrayList.remove shifts later entries down; e.g. with paths [a, b] removing index 0
        // leaves [b], and the next step shows one row.
        attachmentPaths.remove(index);
        updateAttachmentVisibility();
    }

    /**
     * 保存货品
     * @param saveForCheckOut
     */
    private void saveProduct(boolean saveForCheckOut) {
        // Checks run in a fixed order and stop at the first failure, so the user sees one toast at
        // a time: token, icon, name, name length, sub type, parameters, style.
        final String accessToken = AppPreferences.getAccessToken(this);
        if (accessToken == null) {
            DialogHelper.showToast(this, "accessToken is null");
            return;
        }
        if (selectedFile == null) {
            DialogHelper.showToast(this, productIconTitle);
            return;
        }
        if (productNameEt.getText().toString().trim().equals("")) {
            DialogHelper.showToast(this, productNameHint);
            return;
        }
        // The limit applies to the trimmed text, e.g. 21 characters fails and 20 passes.
        if(productNameEt.getText().toString().trim().length()>20){
            DialogHelper.showToast(this,"资源名称不大于20个字符!");
            return;
        }
        // No separate main-type check is needed here, since a sub type can only be set after a
        // main type and is cleared when the main type changes.
        if (subTypeId == null) {
            DialogHelper.showToast(this, chooseSubTypeHint);
            return;
        }
        // The map is only filled by the style chooser, so in practice both branches ask for the
        // style.
        if (parameters == null || parameters.size() == 0) {
            DialogHelper.showToast(this, productParamsHint);
            return;
        }else if(!parameters.containsKey("风格") || parameters.get("风格") == null) {
            DialogHelper.showToast(this, "请设置资源风格!");
            return;
        }

        // The item is built before the async work and finished later: the icon URL is added after
        // upload, and the attachment ids are added at submit.
        final ShopMaterialItem item = new ShopMaterialItem();
        item.setName(productNameEt.getText().toString().trim());
        item.setBusinessId(mainTypeId);
        item.setSubBusinessId(subTypeId);
        item.setSourceFormat(sourceFormat);
        item.setParameters(parameters);
        item.setCategoryId(categoryId);
        item.setMaterialType(materialType);
        // Shown before compression and kept open across all nested callbacks; the last argument
        // lets the user cancel it.
        progressDialog = ProgressDialog.show(this, null, dataWaitingText, true, true);
        // The icon is compressed first and the compressed output, not selectedFile, is what gets
        // uploaded.
        ImageCompressor.compressImage(getApplicationContext(), selectedFile, new FileCallback() {
            @Override
            public void onSuccess(File outputFile) {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("X-Auth-Token", accessToken);
                // Uploads the compressed icon under the "serviceItemImage" field with the token
                // header.
                ShopApi.uploadFile(getApplicationContext(), "serviceItemImage", headers, "FILE_TASK", outputFile, new ResponseCallback<String>() {
                    @Override public void onSuccess(int statusCode, String response) {
                        FileInfo arg = ShopApi.fromJson(response, FileInfo.class);
                        item.setImageUrl(arg.getUrl());
                        // Without attachments the item is submitted at once; otherwise submission
                        // waits for the attachment uploads.
                        if (attachmentPaths.size() == 0)
                            submitProduct(accessToken, item);
                        else
                            uploadAttachments(accessToken, item);
                    }

                    // Any icon upload failure ends the chain, so the dialog is dismissed here and
                    // the error shown.
                    @Override public void onFailure(int statusCode, Request httpResponse, Exception error) {
                        progressDialog.dismiss();
                        ErrorResponse errorResponse = ShopApi.toErrorResponse(statusCode, error);
                        DialogHelper.showError(AddKuXgtProductionActivity.this, statusCode, errorResponse, sendFailedText);
                    }
                });
            }

            @Override
            public void onFailure(String error) {
                // Compression failure also ends the chain before any network call.
                progressDialog.dismiss();
                DialogHelper.showToast(AddKuXgtProductionActivity.this, sendFailedText);
            }
        });
    }

    private void updateAttachmentVisibility() {
        // Rows show according to the list size; at three entries the add button is hidden, which
        // is what keeps the list at a maximum of three.
        switch (attachmentPaths.size()) {
            case 0:
                addAttachmentLayout.setVisibility(View.VISIBLE);
                referenceRow1.setVisibility(View.GONE);
                referenceRow2.setVisibility(View.GONE);
                referenceRow3.setVisibility(View.GONE);
                break;
            case 1:
                addAttachmentLayout.setVisibility(View.VISIBLE);
                referenceRow1.setVisibility(View.VISIBLE);
                referenceRow2.setVisibility(View.GONE);
                referenceRow3.setVisibility(View.GONE);
                break;
            case 2:
                addAttachmentLayout.setVisibility(View.VISIBLE);
                referenceRow1.setVisibility(View.VISIBLE);
                referenceRow2.setVisibility(View.VISIBLE);
                referenceRow3.setVisibility(View.GONE);
                break;
            case 3:
                addAttachmentLayout.setVisibility(View.GONE);
                referenceRow1.setVisibility(View.VISIBLE);
                referenceRow2.setVisibility(View.VISIBLE);
                referenceRow3.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * 打开文件选择
     */
    private void openFilePicker() {
        // Any MIME type is accepted; CATEGORY_OPENABLE limits results to content that can be
        // opened as a stream, and the result returns under 1002.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(intent, 1002);
    }

    /**
     * 上传附件
     * @param accessToken
     * @param item
     */
    private void uploadAttachments(final String accessToken, final ShopMaterialItem item) {
        // Cleared first so results from an earlier failed save do not count towards the completion
        // check in submitProduct.
        attachmentInfos.clear();
        for (String path : attachmentPaths) {
            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("X-Auth-Token", accessToken);
            File file = new File(path);
            // Each upload is named with the current millisecond time.
            String name = System.currentTimeMillis() + "";
            // All uploads are started inside the loop without waiting for each other; every
            // success appends its result and calls submitProduct, which only proceeds once the
            // counts match.
            ShopApi.uploadFile(getApplicationContext(), "attachmentFile", headers, name, file, new ResponseCallback<String>() {
                @Override
                public void onSuccess(int statusCode, String response) {
                    FileInfo arg = ShopApi.fromJson(response, FileInfo.class);
                    attachmentInfos.add(arg);
                    submitProduct(accessToken, item);

                }

                @Override
                public void onFailure(int statusCode, Request httpResponse, Exception error) {
                    // One failed attachment stops the save, but uploads already started keep
                    // running; with a result missing, the counts never match, so submitProduct
                    // never sends.
                    progressDialog.dismiss();
                    ErrorResponse errorResponse = ShopApi.toErrorResponse(statusCode, error);
                    DialogHelper.showError(AddKuXgtProductionActivity.this, statusCode, errorResponse, "附件上传失败!");
                }
            });
        }
    }

    /**
     * 提交资源到服务器
     * @param accessToken
     * @param item
     */
    private void submitProduct(String accessToken, ShopMaterialItem item) {
        // Completion gate for the parallel uploads: with three attachments, the first two calls
        // see sizes 1 and 2 against 3 and return, and only the third call submits.
        if (attachmentInfos.size() != attachmentPaths.size())
            return;
        ArrayList<String> attachmentIds = new ArrayList<String>();
        for (FileInfo attachment : attachmentInfos)
            attachmentIds.add(attachment.getId());
        // Attachment ids are set only when there are some, so an item without attachments is sent
        // without that field.
        if (attachmentIds.size() > 0) {
            item.setAttachmentIds(attachmentIds);
        }
        HashMap<String, String> headers = new HashMap<String, String>();
        // The item list is sent as a JSON body, together with the token header.
        headers.put("Content-Type", "application/json");
        headers.put("X-Auth-Token", accessToken);
        // The API takes a list, so the single item is wrapped in a one-element list.
        ArrayList<ShopMaterialItem> arg = new ArrayList<ShopMaterialItem>();
        arg.add(item);
        try {
            ShopApi.updateMaterialItems(getApplicationContext(),
                    headers, "PRODUCT_TASK", shopId, arg, new ResponseCallback<String>() {
                        @Override
                        public void onSuccess(int statusCode, String response) {
                            progressDialog.dismiss();
                            // RESULT_OK tells the caller that an item was added before this screen
                            // closes.
                            setResult(RESULT_OK);
                            finish();
                        }

                        @Override
                        public void onFailure(int statusCode, Request httpResponse, Exception error) {
                            progressDialog.dismiss();
                            ErrorResponse errorResponse = ShopApi.toErrorResponse(statusCode, error);
                            Log.e("add product", statusCode + "");
                            Log.e("add product", errorResponse.getMessage());
                            DialogHelper.showError(AddKuXgtProductionActivity.this, statusCode, errorResponse, "保存失败!");
                        }
                    });
        } catch (UnsupportedEncodingException e) {
            Log.e("add product", e.getMessage());
            progressDialog.dismiss();
        }

    }

    private void showMainTypePicker() {
        // The main types are reloaded for the category each time, and the dialog lists the models
        // through ArrayAdapter, which shows each one's toString text.
        final ArrayList<BusinessTypeModel> types = ShopApi.getBusinessTypes(getApplicationContext(), categoryId);
        final BusinessTypeModel[] typeArray = types.toArray(new BusinessTypeModel[types.size()]);
        // The checked row is reset and then set to the current main type's position, so the dialog
        // opens with the saved choice or none checked.
        selectedMainTypeIndex = -1;
        if (mainTypeId != null) {
            for (int i = 0; i < typeArray.length; i++) {
                if (mainTypeId.equals(typeArray[i].getValue())) {
                    selectedMainTypeIndex = i;
                    break;
                }
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(chooseMainTypeHint);
        ArrayAdapter<BusinessTypeModel> adapter = new ArrayAdapter<BusinessTypeModel>(AddKuXgtProductionActivity.this, android.R.layout.simple_list_item_single_choice, types);
        // Tapping a row only moves the index; nothing is applied until the confirm button, and
        // cancel leaves the fields as they were, though the index keeps the last tap until the
        // dialog reopens.
        builder.setSingleChoiceItems(adapter, selectedMainTypeIndex, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dlg, int position) {
                selectedMainTypeIndex = position;
            }
        });
        builder.setPositiveButton(confirmText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dlg, int position) {
                if (selectedMainTypeIndex != -1) {

                    BusinessTypeModel newType = types.get(selectedMainTypeIndex);
                    mainTypeTv.setText(newType.getName());

                    // Changing the main type clears the sub type, because the old sub type belongs
                    // to the previous main type's list.
                    mainTypeId = newType.getValue();
                    subTypeTv.setText(null);
                    subTypeId = null;
                }
            }
        });
        builder.setNegativeButton(cancelText, null);
        builder.show();
    }

    private void showSubTypePicker() {
        // Sub types are listed per main type, so without one there is nothing to show; a toast
        // asks for a main type first.
        if (mainTypeId == null) {
            DialogHelper.showToast(this, chooseMainTypeHint);
            return;
        }
        // Loaded by the current main type value, with the checked row found the same way as in the
        // main-type dialog.
        final ArrayList<SubBusinessTypeModel> types = ShopApi.getSubBusinessTypes(getApplicationContext(), mainTypeId);
        final SubBusinessTypeModel[] typeArray = types.toArray(new SubBusinessTypeModel[types.size()]);
        selectedSubTypeIndex = -1;
        if (subTypeId != null) {
            for (int i = 0; i < typeArray.length; i++) {
                if (subTypeId.equals(typeArray[i].getValue())) {
                    selectedSubTypeIndex = i;
                    break;
                }
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(chooseSubTypeHint);
        ArrayAdapter<SubBusinessTypeModel> adapter = new ArrayAdapter<SubBusinessTypeModel>(AddKuXgtProductionActivity.this, android.R.layout.simple_list_item_single_choice, types);
        builder.setSingleChoiceItems(adapter, selectedSubTypeIndex, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dlg, int position) {
                selectedSubTypeIndex = position;
            }
        });
        builder.setPositiveButton(confirmText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dlg, int position) {
                // Only a confirmed, checked row updates the sub type.
                if (selectedSubTypeIndex != -1) {
                    SubBusinessTypeModel newType = types.get(selectedSubTypeIndex);
                    subTypeTv.setText(newType.getName());
                    subTypeId = newType.getValue();
                }
            }
        });
        builder.setNegativeButton(cancelText, null);
        builder.show();
    }

    @Override public void onBackPressed() {
        // With unsaved input, back only shows a confirm dialog; choosing exit calls finish without
        // setting a result.
        if (hasUnsavedData()) {
            DialogHelper.createConfirmDialog(this, noticeTitle, unsavedDataMessage, exitText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    finish();
                }
            }, cancelText, null).show();
        } else {
            super.onBackPressed();
        }
    }

    private boolean hasUnsavedData() {
        // Only the icon, name, main type and sub type count as input; a style, format or
        // attachment alone lets back close the screen at once.
        return selectedFile != null || !productNameEt.getText().toString().trim().equals("")
                || mainTypeId != null || subTypeId != null;
    }

    /**
     * 显示图片源对话框，开启拍照或者从图库选择图片的功能
     * @param anchor 其tag保存待预览图片uri的视图
     * @param title 对话框标题
     * @param requestCode 图片来源类型，目前只处理0
     */
    private void showImageSourceDialog(final View anchor, String title, final int requestCode) {
        final ArrayAdapter<String> entryAdapter = new ArrayAdapter<String>(AddKuXgtProductionActivity.this, android.R.layout.simple_list_item_1);
        entryAdapter.add(takePhotoText);
        entryAdapter.add(openGalleryText);
        // The preview entry is added only when the anchor carries a Uri in its tag; it is the
        // third entry, so which == 2 maps to it.
        if (anchor.getTag() != null)
            entryAdapter.add(reviewPhotoText);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setIcon(R.drawable.logo);
        builder.setAdapter(entryAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only request code 0 is handled; other codes close the dialog with no action.
                switch (requestCode) {
                    case 0:
                        // Positions follow the order the entries were added: 0 camera (request 1),
                        // 1 gallery (request 2), 2 preview.
                        if (which == 0)
                            startCameraCapture(1);
                        else if (which == 1)
                            openGallery(2);
                        else if (which == 2)
                            openPhotoPreview((Uri)anchor.getTag());
                        break;
                }
            }
        });
        builder.show();
    }

    /**
     * 预览图片
     * @param uri
     */
    private void openPhotoPreview(Uri uri) {
        Intent intent = new Intent(this, PreviewIdCardActivity.class);
        intent.setData(uri);
        startActivity(intent);
    }

    /**
     * 启动相机拍照
     * @param requestCode 请求码
     */
    private void startCameraCapture(int requestCode) {
        // Camera permission is checked first, then storage, then mounted storage; each failure
        // shows a message dialog and the camera does not start.
        if (!PermissionUtils.hasCameraPermission(getApplicationContext())){
            DialogHelper.createMessageDialog(this,"请开启应用拍照权限!",iKnowText,null).show();
        }else if(!PermissionUtils.hasStoragePermissions(getApplicationContext())){
            DialogHelper.createMessageDialog(this,"请开启应用存储权限!",iKnowText,null).show();
        }
        else if (PermissionUtils.isExternalStorageMounted()) {
            try {
                // The new file is stored in cameraFile before launching so that onActivityResult
                // can find the image the camera wrote.
                cameraFile = PermissionUtils.createImageFile();
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // With EXTRA_OUTPUT the camera writes the full image to this file, so the result
                // intent carries no image data that is used.
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
                startActivityForResult(cameraIntent, requestCode);
            } catch (IOException e) {
                e.printStackTrace();
                DialogHelper.createMessageDialog(this, "生成存储文件失败!", iKnowText, null).show();
            }
        } else {
            DialogHelper.createMessageDialog(this, noSdcardText, iKnowText, null).show();
        }
    }

    /**
     * 打开图库选择图片
     * @param requestCode 请求码
     */
    @SuppressWarnings("deprecation")
    private void openGallery(int requestCode) {
        // Picks from the external image store; the result comes back under request code 2.
        Intent gallery = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(gallery, requestCode);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The gallery branch checks for data but not resultCode; a canceled pick normally returns
        // null data and is skipped.
        if (requestCode == 2 && data != null) {
            // 通过外部图库选择图片
            Uri selectedImage = data.getData();
            String[] filePathColumn = {MediaStore.Images.Media.DATA};

            // The picked content Uri is resolved to a file path through the DATA column of the
            // first row.
            Cursor cursor = managedQuery(selectedImage, filePathColumn, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            String picturePath = cursor.getString(column_index);
            // A null path, e.g. for images with no local file behind them, gives a read-failure
            // toast instead of a selection.
            if (picturePath != null)
                onPhotoPicked(requestCode, new File(picturePath));
            else
                DialogHelper.showToast(this, "读取文件失败!");
            //4.0以下不会自动关闭游标
            if (android.os.Build.VERSION.SDK_INT < 14) {
                cursor.close();
            }
        } else if (requestCode == 1 && resultCode == RESULT_OK) {
            //通过相机拍摄图片
            onPhotoPicked(requestCode, cameraFile);
        } else if (requestCode == 1000 && resultCode == RESULT_OK) {
            String title = data.getStringExtra("TITLE");
            String rvalue = data.getStringExtra("DATA");
            if (title.equals("资源格式")) {
                sourceFormat = rvalue;
                orderAttributesTv.setText(sourceFormat);
            } else if (title.equals("选择风格")) {
                parameters.put("风格", rvalue);
                fenggeTv.setText(rvalue);
            }
        } else if (requestCode == 1002 && resultCode == RESULT_OK) {
            Uri uri = data.getData();
            // The document Uri is turned into a file path; a null path means the file cannot be
            // read, so it is rejected.
            String path = FileUtils.getPath(getApplicationContext(), uri);
            if (path == null) {
                DialogHelper.showToast(this, "读取文件失败!");
                return;
            }
            try {
                // Only sizes greater than 0 and at most 5 MB are accepted, e.g. 5.0 passes, while
                // an empty file or 5.1 is rejected with a toast.
                float size = FileUtils.getFileSizeMb(new File(path));
                if (size <= 5 && size > 0) {
                    attachmentPaths.add(path);
                    updateAttachmentVisibility();
                } else {
                    DialogHelper.showToast(this, "附件必须小于等于5MB!!");
                }
            } catch (IOException e) {
                e.printStackTrace();
                DialogHelper.showToast(this, "读取文件失败!");
            }
        }

    }

    /**
     * 图片选择完成后触发的回调
     * @param requestCode 请求码
     * @param photoFile 选择的文件
     */
    private void onPhotoPicked(int requestCode, File photoFile) {
        // Camera (1) and gallery (2) results both set the icon; other codes are ignored.
        switch (requestCode) {
            case 1:
            case 2:
                this.selectedFile = photoFile;
                // The chosen file becomes the icon to upload and is shown at the full screen width
                // with the 4:3 height from onCreate.
                ImageLoader.showImage(productIconView, Uri.fromFile(photoFile), screenWidth, imageHeight);
                break;
        }
    }
}
