/*
 * Edits one work item of an order for the "dmt" or "dh" category and returns it to the calling
 * activity. onCreate reads the editable flag, category id and phone from the intent. initViews
 * binds the widgets, and loadWorkItem then fills them from a parcelled NewProjectOrderItem or from
 * per-category defaults; that order matters because loadWorkItem writes into the bound views.
 * Dialogs and a SingleChooseActivity round trip (request code 1000) write into shared fields:
 * business ids, the parameters map and the attachment list. Save checks the form, converts prices
 * to cents and returns the item with its index; delete returns only the index.
 */
package com.lorleria.linkeddesigner.activities.projects;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import okhttp3.Request;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorleria.linkeddesigner.R;
import com.lorleria.linkeddesigner.callback.ResponseCallback;
import com.lorleria.linkeddesigner.model.BusinessTypeModel;
import com.lorleria.linkeddesigner.model.ErrorResponse;
import com.lorleria.linkeddesigner.model.FileInfo;
import com.lorleria.linkeddesigner.model.NewProjectOrderItem;
import com.lorleria.linkeddesigner.model.SubBusinessTypeModel;
import com.lorleria.linkeddesigner.util.AppPreferences;
import com.lorleria.linkeddesigner.util.DialogHelper;
import com.lorleria.linkeddesigner.util.FormatUtils;
import com.lorleria.linkeddesigner.util.PhoneUtils;
import com.lorleria.linkeddesigner.util.ShopApi;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;


public class DmtDhEditWorkInfoActivity extends Activity implements View.OnClickListener {

    private View addLayout;
    private TextView mainTypeTv, subTypeTv, productMethodTv, picRequestTv;
    /**
     * Comes from the IS_EDITABLE extra, which defaults to true. When false, loadWorkItem strips
     * the edit controls and click listeners.
     */
    private boolean editable;
    private View referenceLayout1, referenceLayout2, referenceLayout3;
    private SimpleDraweeView productView1,productView2,productView3;
    /**
     * Reference links, at most three through the UI. Each position matches one on-screen slot and
     * one delete button. loadWorkItem replaces this list with the item's own list or a fresh one.
     */
    private ArrayList<FileInfo> attachments = new ArrayList<>();
    private ProgressDialog uploadDialog;
    private NewProjectOrderItem workItem;
    /**
     * Index of the item in the caller's list, or -1 when the extra is absent. Both save and delete
     * echo it back unchanged.
     */
    private int workItemIndex;
    private EditText descriptionEt;
    private TextView contentTv;
    private TextView unitPriceTv, totalPriceTv, quantityTv;
    private EditText supplierNotesEt;
    /**
     * categoryId picks the unit label and the default types; only "dmt" and "dh" are handled, and
     * any other value leaves them unset. phone is the number dialled from the call row.
     */
    private String categoryId, phone;
    private String businessId, businessName, subBusinessId, subBusinessName;
    /**
     * Parameter map for the item. A key mapped to null means "不限". It is assigned only in
     * loadWorkItem, so the chooser clicks and the save checks depend on that having run.
     */
    private HashMap<String, String> parameters;
    /**
     * Position selected in the open type dialog, or -1 for none. The dialog callbacks share it,
     * and each time a dialog opens it is reset from the current id.
     */
    private int mainTypeIndex = -1;
    private int subTypeIndex = -1;

    /**
     * Must run after categoryId is read, because the unit label branch calls equals on it.
     */
    private void initViews() {
        TextView unitView = (TextView) findViewById(R.id.unit_tv);
        // The unit label is minutes for "dmt" and seconds for "dh"; saveWorkItem repeats the same
        // choice when it stores the unit.
        if (categoryId.equals("dmt")) {
            unitView.setText("分钟");
        } else if (categoryId.equals("dh")) {
            unitView.setText("秒");
        }
        contentTv = (TextView) findViewById(R.id.content_et);
        mainTypeTv = (TextView) findViewById(R.id.main_type_tv);
        subTypeTv = (TextView) findViewById(R.id.sub_type_tv);
        productMethodTv = (TextView) findViewById(R.id.product_method_tv);
        picRequestTv = (TextView) findViewById(R.id.pic_request_tv);
        // This TextView holds the quantity (the duration), even though its view id names a count
        // of sheets.
        quantityTv = (TextView) findViewById(R.id.zhangshu_et);
        productView1 = (SimpleDraweeView) findViewById(R.id.product_view);
        productView2 = (SimpleDraweeView) findViewById(R.id.product_view2);
        productView3 = (SimpleDraweeView) findViewById(R.id.product_view3);
        addLayout = findViewById(R.id.add_ll);
        descriptionEt = (EditText) findViewById(R.id.des_et);
        referenceLayout1 = findViewById(R.id.cankao_rl);
        referenceLayout2 = findViewById(R.id.cankao_rl2);
        referenceLayout3 = findViewById(R.id.cankao_rl3);

        // Every click target routes to this activity's onClick. loadWorkItem later sets the
        // edit-only listeners back to null in read-only mode.
        findViewById(R.id.call_rl).setOnClickListener(this);
        findViewById(R.id.main_type_ll).setOnClickListener(this);
        findViewById(R.id.sub_type_ll).setOnClickListener(this);
        findViewById(R.id.product_method_ll).setOnClickListener(this);
        findViewById(R.id.pic_request_ll).setOnClickListener(this);
        addLayout.setOnClickListener(this);
        findViewById(R.id.delete_tv).setOnClickListener(this);
        findViewById(R.id.delete_tv2).setOnClickListener(this);
        findViewById(R.id.delete_tv3).setOnClickListener(this);
        productView1.setOnClickListener(this);
        productView2.setOnClickListener(this);
        productView3.setOnClickListener(this);
        findViewById(R.id.save_btn).setOnClickListener(this);
        findViewById(R.id.delete_btn).setOnClickListener(this);

        unitPriceTv = (TextView) findViewById(R.id.unit_price_tv);
        findViewById(R.id.unit_ll).setOnClickListener(this);
        totalPriceTv = (TextView) findViewById(R.id.total_price_tv);
        findViewById(R.id.zhangshu_ll).setOnClickListener(this);
        supplierNotesEt = (EditText) findViewById(R.id.supplier_notes_et);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.main_type_ll:
                showMainTypeDialog();
                break;
            case R.id.sub_type_ll:
                showSubTypeDialog();
                break;
            case R.id.delete_tv:
                // The delete buttons map to fixed positions 0 to 2 in attachments. These line up
                // with the slots because refreshAttachmentViews fills slot n from element n.
                removeAttachment(0);
                break;
            case R.id.delete_tv2:
                removeAttachment(1);
                break;
            case R.id.delete_tv3:
                removeAttachment(2);
                break;
            case R.id.product_view:
            case R.id.product_view2:
            case R.id.product_view3:
                openAttachment(view);
                break;
            case R.id.call_rl:
                PhoneUtils.callPhone(DmtDhEditWorkInfoActivity.this, phone);
                break;
            case R.id.product_method_ll:
                // Passes the current value as the chooser's default, or null when the key is
                // absent. The title string is also the parameter key that onActivityResult matches
                // on return.
                startChooser("制作手法", parameters.containsKey("制作手法") ? parameters.get("制作手法") : null, true);
                break;
            case R.id.pic_request_ll:
                startChooser("视频尺寸", parameters.containsKey("视频尺寸") ? parameters.get("视频尺寸") : null, true);
                break;

            case R.id.zhangshu_ll:
                // Quantity and unit price share one numeric dialog. Each accepted value updates
                // the target text and recomputes the total.
                showNumberInputDialog("设置数量", quantityTv);
                break;
            case R.id.unit_ll:
                showNumberInputDialog("设置单价", unitPriceTv);
                break;
            case R.id.add_ll:
                showReferenceUrlDialog();
                break;
            case R.id.save_btn:
                saveWorkItem();
                break;
            case R.id.delete_btn:
                confirmDelete();
                break;
        }
    }

    /**
     * Pre-fills the input with the target's trimmed text and puts the cursor at its end. The
     * keyboard allows decimals but not a minus sign.
     */
    private void showNumberInputDialog(String title, final TextView target) {
        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        input.setText(target.getText().toString().trim());
        input.setSelection(target.getText().toString().trim().length());
        DialogHelper.createInputDialog(this, title, null, input,
                "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The isNumeric check comes before parseFloat, so non-numeric input gets a
                        // toast instead of being parsed. Negative values are rejected separately,
                        // and an accepted value is reformatted, so typing "2.5" stores
                        // formatDecimal(2.5f).
                        if (FormatUtils.isNumeric(input.getText().toString().trim())) {
                            float value = Float.parseFloat(input.getText().toString().trim());
                            if (value < 0.0f) {
                                DialogHelper.showToast(DmtDhEditWorkInfoActivity.this, "不可为负值!");
                            } else {
                                target.setText(FormatUtils.formatDecimal(value));
                                recalcTotalPrice();
                            }
                        } else {
                            DialogHelper.showToast(DmtDhEditWorkInfoActivity.this, "请输入数字!");
                        }
                    }
                },
                "取消", null).show();
    }

    /**
     * Removing shifts the later links left, for example deleting position 0 of three moves the old
     * second link into slot one. The refresh then rewrites every visible slot's tag.
     */
    private void removeAttachment(int index) {
        attachments.remove(index);
        refreshAttachmentViews();
    }

    private void loadAttachmentImage(int index, SimpleDraweeView imageView) {
        // Only the URL is stored, as the view's tag; openAttachment reads it back when the preview
        // is tapped.
        imageView.setTag(attachments.get(index).getUrl());
    }

    private void openAttachment(View view) {
        // A slot whose tag was never set does nothing when tapped.
        if (view.getTag() != null) {
            openUrl(view.getTag().toString());
        }
    }

    private void openUrl(String url) {
        // Only URLs that FormatUtils.isMediaUrl accepts are handed to an ACTION_VIEW intent; any
        // other URL just shows a toast.
        if (FormatUtils.isMediaUrl(url)) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);

        } else {
            DialogHelper.showToast(DmtDhEditWorkInfoActivity.this, "无法打开错误的链接地址!");
        }
    }

    private void showMainTypeDialog() {
        // The list is loaded for the current category. The array copy is used only to find the
        // position of the current businessId, so the dialog opens with that entry checked.
        final ArrayList<BusinessTypeModel> items = ShopApi.getBusinessTypes(getApplicationContext(), categoryId);
        BusinessTypeModel[] array = items.toArray(new BusinessTypeModel[items.size()]);
        mainTypeIndex = -1;
        if (businessId != null) {
            for (int i = 0; i < array.length; i ++) {
                if (businessId.equals(array[i].getValue())) {
                    mainTypeIndex = i;
                    break;
                }
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(DmtDhEditWorkInfoActivity.this);
        builder.setTitle("选择作品类型");
        ArrayAdapter<BusinessTypeModel> adapter = new ArrayAdapter<>(DmtDhEditWorkInfoActivity.this, android.R.layout.simple_list_item_single_choice, items);
        builder.setSingleChoiceItems(adapter, mainTypeIndex, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Tapping a row only records the position; nothing is applied until the OK button.
                mainTypeIndex = which;
            }
        });
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // If OK is pressed with nothing checked, the index stays -1 and the current type
                // is kept.
                if (mainTypeIndex != -1) {
                    BusinessTypeModel item = items.get(mainTypeIndex);
                    businessName = item.getName();
                    businessId = item.getValue();
                    mainTypeTv.setText(businessName);

                    // The sub-type list depends on businessId, so confirming a main type always
                    // clears the sub-type, even when the same main type is picked again.
                    subBusinessName = null;
                    subBusinessId = null;
                    subTypeTv.setText(null);
                }
            }
        });
        builder.setNegativeButton("取消", null);
        builder.show();
    }

    private void showSubTypeDialog() {
        // The sub-type list is keyed by businessId, so this dialog cannot be built until a main
        // type exists.
        if (businessId == null) {
            DialogHelper.showToast(DmtDhEditWorkInfoActivity.this, "请先设置作品类型!");
        } else {
            // Same preselect, record-then-confirm pattern as the main type dialog, but over the
            // sub-types of the current businessId.
            final ArrayList<SubBusinessTypeModel> items = ShopApi.getSubBusinessTypes(getApplicationContext(), businessId);
            SubBusinessTypeModel[] array = items.toArray(new SubBusinessTypeModel[items.size()]);
            subTypeIndex = -1;
            if (subBusinessId != null) {
                for (int i = 0; i < array.length; i ++) {
                    if (subBusinessId.equals(array[i].getValue())) {
                        subTypeIndex = i;
                        break;
                    }
                }
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(DmtDhEditWorkInfoActivity.this);
            builder.setTitle("选择作品子类型");
            ArrayAdapter<SubBusinessTypeModel> adapter = new ArrayAdapter<>(DmtDhEditWorkInfoActivity.this, android.R.layout.simple_list_item_single_choice, items);
            builder.setSingleChoiceItems(adapter, subTypeIndex, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    subTypeIndex = which;
                }
            });
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (subTypeIndex != -1) {
                        SubBusinessTypeModel item = items.get(subTypeIndex);
                        subBusinessName = item.getName();
                        subBusinessId = item.getValue();
                        subTypeTv.setText(subBusinessName);
                    }
                }
            });
            builder.setNegativeButton("取消", null);
            builder.show();
        }
    }

    private void showReferenceUrlDialog() {
        final EditText input = new EditText(this);
        DialogHelper.createInputDialog(DmtDhEditWorkInfoActivity.this, "参考视频", "请输入参考视频网址", input,
                "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The raw text is passed on untrimmed, and no check is made before
                        // uploading.
                        String url = input.getText().toString();
                        uploadReferenceVideo(url);
                    }
                }, "取消", null).show();
    }

    /**
     * Registers a URL as an attachment with ShopApi. The stored access token goes in the
     * X-Auth-Token header, and without a token no request is made.
     */
    private void uploadReferenceVideo(String url) {
        String accessToken = AppPreferences.getAccessToken(getApplicationContext());
        if (accessToken == null) {
            DialogHelper.showToast(DmtDhEditWorkInfoActivity.this, "accessToken is null");
            return;
        }
        // The progress dialog is cancelable and is dismissed on every path: failure, success and
        // the encoding exception.
        uploadDialog = ProgressDialog.show(DmtDhEditWorkInfoActivity.this, null, "上传中...", true, true);
        HashMap<String, String> header = new HashMap<>();
        header.put("X-Auth-Token", accessToken);
        try {
            ShopApi.uploadFileData(getApplicationContext(), header, "FILE_TASK", "url",
                    "presaleOrderItem.attachments", url, new ResponseCallback<String>() {
                        @Override
                        public void onFailure(int statusCode, Request responseBody, Exception error) {
                            uploadDialog.dismiss();
                            ErrorResponse errorResponse = ShopApi.toErrorResponse(statusCode, error);
                            DialogHelper.showError(DmtDhEditWorkInfoActivity.this, statusCode, errorResponse, "上传失败!");
                        }

                        @Override
                        public void onSuccess(int statusCode, String responseBody) {
                            // The response body is parsed into a FileInfo and appended, so the new
                            // link takes the next free slot.
                            FileInfo item = ShopApi.fromJson(responseBody, FileInfo.class);
                            attachments.add(item);
                            refreshAttachmentViews();
                            uploadDialog.dismiss();
                        }
                    });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            uploadDialog.dismiss();
        }
    }

    private void refreshAttachmentViews() {
        // List size sets which slots show: 0 to 3 reference rows, with the add row shown until
        // three links exist. A size above three matches no case and leaves the views as they were.
        switch (attachments.size()) {
            case 0:
                addLayout.setVisibility(View.VISIBLE);
                referenceLayout1.setVisibility(View.GONE);
                referenceLayout2.setVisibility(View.GONE);
                referenceLayout3.setVisibility(View.GONE);
                break;
            case 1:
                addLayout.setVisibility(View.VISIBLE);
                referenceLayout1.setVisibility(View.VISIBLE);
                referenceLayout2.setVisibility(View.GONE);
                referenceLayout3.setVisibility(View.GONE);
                loadAttachmentImage(0, productView1);
                break;
            case 2:
                addLayout.setVisibility(View.VISIBLE);
                referenceLayout1.setVisibility(View.VISIBLE);
                referenceLayout2.setVisibility(View.VISIBLE);
                referenceLayout3.setVisibility(View.GONE);
                loadAttachmentImage(0, productView1);
                loadAttachmentImage(1, productView2);
                break;
            case 3:
                // At three links the add row is hidden, which caps the list at three through the
                // UI.
                addLayout.setVisibility(View.GONE);
                referenceLayout1.setVisibility(View.VISIBLE);
                referenceLayout2.setVisibility(View.VISIBLE);
                referenceLayout3.setVisibility(View.VISIBLE);
                loadAttachmentImage(0, productView1);
                loadAttachmentImage(1, productView2);
                loadAttachmentImage(2, productView3);
                break;
        }
    }

    private void loadWorkItem() {
        // A non-null WORK_ITEM means an existing item is being edited or viewed; null starts a new
        // item with defaults.
        workItem = getIntent().getParcelableExtra("WORK_ITEM");
        workItemIndex = getIntent().getIntExtra("WORK_ITEM_INDEX", -1);
        if (workItem != null) {
            contentTv.setText(workItem.getContent());
            businessId = workItem.getBusinessId();
            // The intent carries only ids, so the display names are looked up again from ShopApi
            // for the current category and business.
            businessName = ShopApi.getBusinessTypeName(getApplicationContext(), categoryId, businessId);
            mainTypeTv.setText(businessName);
            subBusinessId = workItem.getSubBusinessId();
            subBusinessName = ShopApi.getSubBusinessTypeName(getApplicationContext(), businessId, subBusinessId);
            subTypeTv.setText(subBusinessName);
            parameters = workItem.getParameters();
            // A missing key or a null value both display as "不限".
            if (parameters.containsKey("制作手法") && (parameters.get("制作手法") != null)) {
                productMethodTv.setText(parameters.get("制作手法"));
            } else {
                productMethodTv.setText("不限");
            }
            if (parameters.containsKey("视频尺寸") && (parameters.get("视频尺寸") != null)) {
                picRequestTv.setText(parameters.get("视频尺寸"));
            }
            quantityTv.setText("" + workItem.getQuantity());
            // Prices arrive in cents. For example, a unit price of 1500 shows as
            // formatDecimal(15.0f).
            unitPriceTv.setText(FormatUtils.formatDecimal(workItem.getUnitPrice() / 100.0f));
            // Total in currency units is quantity times the cents price over 100. For example,
            // quantity 3 at 1500 gives 45.0.
            float unitTotal = workItem.getQuantity() * workItem.getUnitPrice() / 100.0f;
            totalPriceTv.setText(FormatUtils.formatDecimal(unitTotal));
            attachments = workItem.getAttachments();
            // An item without attachments gets an empty list, so the size switch and later adds
            // never see null.
            if (attachments == null) {
                attachments = new ArrayList<>();
            }
            refreshAttachmentViews();
            descriptionEt.setText(workItem.getNotes());
            supplierNotesEt.setText(workItem.getSupplierNotes());

        } else {
            // A new item has nothing to delete, so the delete button and its separator are hidden.
            findViewById(R.id.delete_btn).setVisibility(View.GONE);
            findViewById(R.id.buttom_bar_sep).setVisibility(View.GONE);
            // New items start with a fixed main type and sub-type for each category, so saving
            // does not stop on a missing type.
            if(categoryId.equals("dmt")){
                businessName = "城市规划";
                businessId = "dmtchengshiguihua";
                mainTypeTv.setText(businessName);
                subBusinessName = "概念性城市规划";
                subBusinessId = "gainianxingchengshiguihua";
                subTypeTv.setText(subBusinessName);
            } else if (categoryId.equals("dh")){
                businessName = "城市设计";
                businessId = "dhchengshisheji";
                mainTypeTv.setText(businessName);
                subBusinessName = "城市规划";
                subBusinessId = "dhjianzhushejichengshiguihua";
                subTypeTv.setText(subBusinessName);
            }
            // The product method starts null (shown as "不限"), and the video size starts at a
            // concrete value, because saveWorkItem rejects a null video size.
            parameters = new HashMap<>();
            parameters.put("制作手法", null);
            productMethodTv.setText("不限");
            parameters.put("视频尺寸", "1280高清");
            picRequestTv.setText("1280高清");
            quantityTv.setText("1");
            attachments = new ArrayList<>();
        }

        //edit mode or not
        if (!editable) {
            // Read-only mode hides the bottom bar, the required-field stars and the arrows, and
            // sets the row listeners to null. The preview slots keep their listeners so links can
            // still be opened.
            findViewById(R.id.buttom_bar).setVisibility(View.GONE);
            findViewById(R.id.dmt_content_star).setVisibility(View.GONE);
            contentTv.setHint("未设置");
            contentTv.setEnabled(false);
            findViewById(R.id.main_type_star).setVisibility(View.GONE);
            mainTypeTv.setHint("未设置");
            findViewById(R.id.main_type_arrow).setVisibility(View.GONE);
            findViewById(R.id.main_type_ll).setOnClickListener(null);
            findViewById(R.id.sub_type_star).setVisibility(View.GONE);
            subTypeTv.setHint("未设置");
            findViewById(R.id.sub_type_arrow).setVisibility(View.GONE);
            findViewById(R.id.sub_type_ll).setOnClickListener(null);
            findViewById(R.id.product_method_star).setVisibility(View.GONE);
            productMethodTv.setHint("未设置");
            findViewById(R.id.product_method_arrow).setVisibility(View.GONE);
            findViewById(R.id.product_method_ll).setOnClickListener(null);
            findViewById(R.id.pic_request_star).setVisibility(View.GONE);
            picRequestTv.setHint("未设置");
            findViewById(R.id.pic_request_arrow).setVisibility(View.GONE);
            findViewById(R.id.pic_request_ll).setOnClickListener(null);
            findViewById(R.id.canKao_star).setVisibility(View.GONE);
            // Hiding the add row here holds because read-only mode has no path that calls
            // refreshAttachmentViews again.
            addLayout.setVisibility(View.GONE);
            findViewById(R.id.delete_tv).setVisibility(View.GONE);
            findViewById(R.id.delete_tv2).setVisibility(View.GONE);
            findViewById(R.id.delete_tv3).setVisibility(View.GONE);
            findViewById(R.id.unit_star).setVisibility(View.GONE);
            findViewById(R.id.unit_arrow_right).setVisibility(View.GONE);
            findViewById(R.id.unit_ll).setOnClickListener(null);
            findViewById(R.id.total_star).setVisibility(View.GONE);
            findViewById(R.id.zhangshu_star).setVisibility(View.GONE);
            findViewById(R.id.zhangshu_ll).setOnClickListener(null);
            supplierNotesEt.setEnabled(false);
        }
    }

    private void confirmDelete() {
        // On confirm, returns RESULT_OK with only WORK_ITEM_INDEX. Unlike save, the result has no
        // WORK_ITEM extra.
        DialogHelper.createConfirmDialog(DmtDhEditWorkInfoActivity.this, "提醒", "确定删除?", "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent data = new Intent();
                data.putExtra("WORK_ITEM_INDEX", workItemIndex);
                setResult(RESULT_OK, data);
                finish();
            }
        }, "取消", null).show();
    }

    /**
     * Recomputes the shown total from the two text fields. If either is blank the total keeps its
     * old text; otherwise, for example, quantity 2 and unit price 12.5 give formatDecimal(25.0f).
     */
    private void recalcTotalPrice() {
        String durationString = quantityTv.getText().toString().trim();
        String unitPriceString = unitPriceTv.getText().toString().trim();
        if (durationString.equals("") || unitPriceString.equals("")) {
        } else {
            float quantity = Float.parseFloat(durationString);
            float unitPrice = Float.parseFloat(unitPriceString);
            totalPriceTv.setText(FormatUtils.formatDecimal(quantity * unitPrice));
        }
    }

    /**
     * Checks fields in a fixed order and stops at the first failure with a toast: content, main
     * type, sub-type, video size, quantity, then unit price.
     */
    private void saveWorkItem() {
        String contentString = contentTv.getText().toString().trim();
        if (contentString.equals("")) {
            DialogHelper.showToast(this, "请设置项目内容!");
            return;
        }
        if (businessId == null) {
            DialogHelper.showToast(this, "请选择作品类型!");
            return;
        }
        if (subBusinessId == null) {
            DialogHelper.showToast(this, "请选择作品子类型!");
            return;
        }
        // A video size of null, shown as "不限", is not allowed, while a null product method is.
        if (parameters.containsKey("视频尺寸") && (parameters.get("视频尺寸") == null) ) {
            DialogHelper.showToast(this, "视频尺寸不能为不限!");
            return;
        }
        String quttityString = quantityTv.getText().toString().trim();
        if (quttityString.equals("")) {
            DialogHelper.showToast(this, "请设置时长!");
            return;
        }
        String unitPriceString = unitPriceTv.getText().toString().trim();
        if (unitPriceString.equals("")) {
            DialogHelper.showToast(this, "请设置单价!");
            return;
        }
        // Editing reuses the parcelled item, so any fields this screen does not touch keep their
        // incoming values.
        NewProjectOrderItem saveItem = workItem != null ? workItem : new NewProjectOrderItem();
        saveItem.setContent(contentString);
        saveItem.setBusinessId(businessId);
        saveItem.setSubBusinessId(subBusinessId);
        saveItem.setParameters(parameters);
        saveItem.setAttachments(attachments);
        // Empty notes are stored as null, but supplier notes are stored as typed, including an
        // empty string.
        saveItem.setNotes(descriptionEt.getText().toString().trim().equals("") ? null : descriptionEt.getText().toString().trim());
        saveItem.setSupplierNotes(supplierNotesEt.getText().toString().trim());
        // Quantity is parsed as a float and cut to an int, for example "3.0" becomes 3.
        saveItem.setQuantity((int) Float.parseFloat(quttityString));
        if (categoryId.equals("dmt")) {
            saveItem.setUnit("分钟");
        } else if (categoryId.equals("dh")){
            saveItem.setUnit("秒");
        }

        // prices are stored in cents
        saveItem.setQuotationUnitPrice(Math.round(Float.parseFloat(unitPriceString) * 100));
        // Quotation price and unit price get the same cents value. For example, "12.5" becomes
        // Math.round(1250.0f) = 1250.
        saveItem.setUnitPrice(Math.round(Float.parseFloat(unitPriceString) * 100));
        // The total is computed from the typed quantity string, not the truncated int. For
        // example, "3" and "12.5" give 3750 cents.
        saveItem.setTotalPrice(Math.round(Float.parseFloat(quttityString) * Float.parseFloat(unitPriceString) * 100));

        Intent data = new Intent();
        // The result carries the item and its index. Returning -1 as the index means the intent
        // supplied none.
        data.putExtra("WORK_ITEM", saveItem);
        data.putExtra("WORK_ITEM_INDEX", workItemIndex);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dmt_dh_edit_work_info);

        // These extras must be read before initViews and loadWorkItem, because both use categoryId
        // and editable.
        editable = getIntent().getBooleanExtra("IS_EDITABLE", true);
        categoryId = getIntent().getStringExtra("CATEGORY_ID");
        phone = getIntent().getStringExtra("PHONE");
        initViews();
        loadWorkItem();
    }

    /**
     * Opens SingleChooseActivity with a title, the category, the current value and whether custom
     * input is allowed. Request code 1000 ties the reply to onActivityResult.
     */
    private void startChooser(String title, String defaultValue, boolean canCustom) {

        Intent intent = new Intent(this, SingleChooseActivity.class);

        intent.putExtra("TITLE", title);
        intent.putExtra("CATEGORY_ID", categoryId);
        intent.putExtra("DATA", defaultValue);
        intent.putExtra("HAS_OTHER", canCustom);

        startActivityForResult(intent, 1000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only replies to request code 1000 with RESULT_OK are used; a cancel leaves the
        // parameters unchanged.
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            final String title = data.getStringExtra("TITLE");
            final String newValue = data.getStringExtra("DATA");

            // The returned TITLE picks the parameter key. Either a null value or "不限" is stored as
            // null and shown as "不限"; any other title is ignored.
            if (title.equals("制作手法")) {
                if (newValue == null || newValue.equals("不限")) {
                    parameters.put("制作手法", null);
                    productMethodTv.setText("不限");
                } else {
                    parameters.put("制作手法", newValue);
                    productMethodTv.setText(newValue);
                }
            } else if (title.equals("视频尺寸")) {
                if (newValue == null || newValue.equals("不限")) {
                    parameters.put("视频尺寸", null);
                    picRequestTv.setText("不限");
                } else {
                    parameters.put("视频尺寸", newValue);
                    picRequestTv.setText(newValue);
                }
            }
        }
    }

}
