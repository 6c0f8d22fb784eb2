/*
 * Lets the user create, view, edit or delete one BIM order item and returns it to the caller as an
 * activity result. onCreate reads the editable flag, category id and phone from the intent.
 * initViews then finds the views and sets click handlers, and bindWorkItem fills the views from a
 * WORK_ITEM extra or from defaults for a new item. Main and sub types are picked in ShopApi-backed
 * dialogs, service content and model precision in SingleChooseBusinessParametersActivity under
 * request code 1000, and quantity and unit price in numeric dialogs that recompute the total.
 * saveWorkItem validates, converts yuan to cents and finishes with the item and its index, while
 * confirmDelete finishes with the index alone.
 */
package com.lorleria.linkeddesigner.activities.projects;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.lorleria.linkeddesigner.R;
import com.lorleria.linkeddesigner.model.BusinessTypeModel;
import com.lorleria.linkeddesigner.model.NewProjectOrderItem;
import com.lorleria.linkeddesigner.model.SubBusinessTypeModel;
import com.lorleria.linkeddesigner.util.DialogHelper;
import com.lorleria.linkeddesigner.util.FormatUtils;
import com.lorleria.linkeddesigner.util.PhoneUtils;
import com.lorleria.linkeddesigner.util.ShopApi;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * BIM项目应用下单页面
 *
 */
public class BimEditWorkInfoActivity extends Activity implements View.OnClickListener {

    /**
     * When false, bindWorkItem hides the save and delete bar, removes the chooser rows' click
     * listeners and disables the supplier notes field. Defaults to true when the IS_EDITABLE extra
     * is absent.
     */
    private boolean editable;

    /**
     * Passed to the ShopApi type lookups and to the chooser activity. It is read in onCreate
     * before bindWorkItem uses it.
     */
    private String categoryId;

    /**
     * Null for a new item. When set, saveWorkItem updates and returns this same object instead of
     * creating a new one.
     */
    private NewProjectOrderItem workItem;

    private String businessName;
    private String businessId;
    private String subBusinessName;
    private String subBusinessId;
    /**
     * Holds the keys "应用服务内容" and "模型精度". After the chooser clears a value, that key maps to null
     * while the key itself stays present.
     */
    private HashMap<String, String> parameters;

    private TextView mainTypeView;
    private TextView subTypeView;
    private TextView serviceContentView;
    private TextView productMethodView;
    private TextView quantityView;
    private TextView unitPriceView;
    private TextView totalPriceView;
    private EditText supplierNotesEdit;
    private EditText descriptionEdit;

    /**
     * The caller's position for the item, or -1 when the extra is missing. It is returned
     * unchanged in both the save and the delete results.
     */
    private int workItemIndex;
    private String phone;

    /**
     * The selection in the open type dialog, where -1 means none. It is reset and preselected each
     * time the dialog opens, updated on every tap, and applied only by the positive button.
     */
    private int mainTypeIndex = -1;
    private int subTypeIndex = -1;

    /**
     * Must run before bindWorkItem, which writes into these views. Click listeners go on the row
     * containers (the _ll and call_rl ids), not on the text views. The quantity view is found by
     * the zhangshu_et id.
     */
    private void initViews() {
        this.mainTypeView = (TextView) findViewById(R.id.main_type_tv);
        this.subTypeView = (TextView) findViewById(R.id.sub_type_tv);

        findViewById(R.id.main_type_ll).setOnClickListener(this);

        findViewById(R.id.sub_type_ll).setOnClickListener(this);

        this.serviceContentView = (TextView) findViewById(R.id.service_content_tv);
        this.productMethodView = (TextView) findViewById(R.id.product_method_tv);
        this.quantityView = (TextView) findViewById(R.id.zhangshu_et);
        this.descriptionEdit = (EditText) findViewById(R.id.des_et);

        findViewById(R.id.call_rl).setOnClickListener(this);
        findViewById(R.id.service_content_ll).setOnClickListener(this);
        findViewById(R.id.product_method_ll).setOnClickListener(this);
        findViewById(R.id.save_btn).setOnClickListener(this);
        findViewById(R.id.delete_btn).setOnClickListener(this);

        this.unitPriceView = (TextView) findViewById(R.id.unit_price_tv);
        findViewById(R.id.unit_ll).setOnClickListener(this);
        this.totalPriceView = (TextView) findViewById(R.id.total_price_tv);
        findViewById(R.id.zhangshu_ll).setOnClickListener(this);
        this.supplierNotesEdit = (EditText) findViewById(R.id.supplier_notes_et);
    }

    /**
     * Edits the number shown in textView through a dialog prefilled with its current text, with
     * the cursor at the end. On confirm, text that isNumeric rejects, or that parses to a negative
     * value, gets a toast and leaves textView unchanged. Zero is accepted. Any other value is
     * reformatted, written back and the total is recomputed.
     */
    private void showNumberInputDialog(String title, final TextView textView) {
        final EditText input = new EditText(this);
        // TYPE_CLASS_NUMBER with the decimal flag limits the soft keyboard to digits and a decimal
        // point. The text is still checked with isNumeric, because pasted text can bypass the
        // keyboard.
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        input.setText(textView.getText().toString().trim());
        input.setSelection(textView.getText().toString().trim().length());

        DialogHelper.createInputDialog(this, title, null, input, "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (FormatUtils.isNumeric(input.getText().toString().trim())) {
                    // 可以转化成功
                    float number = Float.parseFloat(input.getText().toString().trim());
                    if (number < 0) {
                        DialogHelper.showToast(BimEditWorkInfoActivity.this, "不可为负值!");
                    } else {
                        textView.setText(FormatUtils.formatDecimal(number));
                        // Must come after setText, because updateTotalPrice reads the new value
                        // back out of the views.
                        updateTotalPrice();
                    }
                } else {
                    DialogHelper.showToast(BimEditWorkInfoActivity.this, "请输入数字!");
                }
            }
        }, "取消", null).show();
    }

    /**
     * Uses request code 1000, which onActivityResult matches. onActivityResult reads the result's
     * TITLE extra to decide which parameter to set, so the title given here must be one of the two
     * it checks.
     */
    private void openChooseActivity(String title, String defaultValue, boolean withOthers) {
        Intent intent = new Intent(this, SingleChooseBusinessParametersActivity.class);
        intent.putExtra("TITLE", title);
        intent.putExtra("CATEGORY_ID", this.categoryId);
        intent.putExtra("DATA", defaultValue);
        intent.putExtra("HAS_OTHER", withOthers);
        startActivityForResult(intent, 1000);
    }

    /**
     * For an existing item, the ids come from the item and the display names are looked up through
     * ShopApi. If model precision is missing, LOD300 is written into the item's own parameter map.
     * A new item gets the fixed BIM main and sub type, quantity 1 and LOD300. In both cases, a
     * non-editable screen then has its required markers, arrows and row listeners removed.
     */
    private void bindWorkItem() {
        this.workItem = getIntent().getParcelableExtra("WORK_ITEM");
        this.workItemIndex = getIntent().getIntExtra("WORK_ITEM_INDEX", -1);

        if (this.workItem != null) {
            this.businessId = workItem.getBusinessId();
            this.businessName = ShopApi.getBusinessTypeName(getApplicationContext(), categoryId, businessId);
            this.mainTypeView.setText(this.businessName);

            this.subBusinessId = workItem.getSubBusinessId();
            this.subBusinessName = ShopApi.getSubBusinessTypeName(getApplicationContext(), businessId, subBusinessId);
            this.subTypeView.setText(this.subBusinessName);

            this.parameters = workItem.getParameters();

            if (parameters.containsKey("应用服务内容")) {
                this.serviceContentView.setText(parameters.get("应用服务内容"));
            }
            if (parameters.containsKey("模型精度")) {
                this.productMethodView.setText(parameters.get("模型精度"));
            } else {
                parameters.put("模型精度", "LOD300");
                this.productMethodView.setText("LOD300");
            }

            this.quantityView.setText("" + workItem.getQuantity());
            // Stored prices are in cents, so for example 3550 becomes 35.5 before formatting.
            this.unitPriceView.setText(FormatUtils.formatDecimal(workItem.getUnitPrice() / 100.0f));
            // The total is unit price times quantity divided by 100. For example, 3550 × 2 / 100 =
            // 71.0.
            float totalPrice = workItem.getUnitPrice() * workItem.getQuantity() / 100.0f;
            this.totalPriceView.setText(FormatUtils.formatDecimal(totalPrice));
            this.descriptionEdit.setText(workItem.getNotes());
            this.supplierNotesEdit.setText(workItem.getSupplierNotes());
        } else {
            // 新建订单项
            this.businessName = "BIM项目应用";
            this.businessId = "bimxmyingyong";
            this.mainTypeView.setText(this.businessName);

            this.subBusinessName = "商业综合体";
            this.subBusinessId = "bimshangyezongheti";
            this.subTypeView.setText(this.subBusinessName);

            // A new item has no position to delete, so the delete button and its separator are
            // hidden.
            findViewById(R.id.delete_btn).setVisibility(View.GONE);
            findViewById(R.id.buttom_bar_sep).setVisibility(View.GONE);

            this.quantityView.setText("1");

            this.parameters = new HashMap<String, String>();
            this.parameters.put("模型精度", "LOD300");
            this.productMethodView.setText("LOD300");
        }

        // Hiding buttom_bar removes both save and delete. Nulling the row listeners stops the type
        // dialogs, the chooser and the number dialogs from opening. Where a value is empty, the
        // hint "未设置" shows instead.
        if (!this.editable) {
            // 工作项不可以编辑，很多控件都要做相应的变化
            findViewById(R.id.buttom_bar).setVisibility(View.GONE);
            findViewById(R.id.main_type_star).setVisibility(View.GONE);
            mainTypeView.setHint("未设置");
            findViewById(R.id.main_type_arrow).setVisibility(View.GONE);
            findViewById(R.id.main_type_ll).setOnClickListener(null);
            findViewById(R.id.sub_type_star).setVisibility(View.GONE);
            subTypeView.setHint("未设置");
            findViewById(R.id.sub_type_arrow).setVisibility(View.GONE);
            findViewById(R.id.sub_type_ll).setOnClickListener(null);

            findViewById(R.id.service_content_star).setVisibility(View.GONE);
            serviceContentView.setHint("未设置");
            findViewById(R.id.service_content_arrow).setVisibility(View.GONE);
            findViewById(R.id.service_content_ll).setOnClickListener(null);

            findViewById(R.id.product_method_star).setVisibility(View.GONE);
            productMethodView.setHint("未设置");
            findViewById(R.id.product_method_arrow).setVisibility(View.GONE);
            findViewById(R.id.product_method_ll).setOnClickListener(null);

            findViewById(R.id.zhangshu_star).setVisibility(View.GONE);

            findViewById(R.id.unit_star).setVisibility(View.GONE);
            findViewById(R.id.unit_arrow_right).setVisibility(View.GONE);
            findViewById(R.id.unit_ll).setOnClickListener(null);

            findViewById(R.id.total_star).setVisibility(View.GONE);

            findViewById(R.id.zhangshu_star).setVisibility(View.GONE);
            findViewById(R.id.zhangshu_ll).setOnClickListener(null);

            this.supplierNotesEdit.setEnabled(false);
        }
    }

    /**
     * Recomputes the shown total from the quantity and unit price as displayed, both in yuan. It
     * is skipped when either text is empty, such as a new item before a price is set. For example,
     * "2" and "35.5" give 71.0.
     */
    private void updateTotalPrice() {
        String zhangshu = quantityView.getText().toString().trim();
        String danjia = unitPriceView.getText().toString().trim();

        if (!zhangshu.equals("") && !danjia.equals("")) {
            float zhangshuNumber = Float.parseFloat(zhangshu);
            float danjiaNumber = Float.parseFloat(danjia);
            float zongjia = zhangshuNumber * danjiaNumber;
            this.totalPriceView.setText(FormatUtils.formatDecimal(zongjia));
        }
    }

    /**
     * Validation stops at the first missing field with a toast, checking in this order: type, sub
     * type, service content, model precision, quantity, unit price. Only after every check passes
     * is the item built and returned with RESULT_OK.
     */
    private void saveWorkItem() {
        // 先做一系列的合法性判断在保存
        if (businessId == null) {
            DialogHelper.showToast(this, "请选择作品类型!");
            return;
        }
        // subBusinessId becomes null whenever a main type is confirmed in showMainTypeDialog. This
        // check therefore catches a main type change that has no newly chosen sub type.
        if (subBusinessId == null) {
            DialogHelper.showToast(this, "请选择作品子类型!");
            return;
        }
        if (serviceContentView.getText().toString().trim().equals("")) {
            DialogHelper.showToast(this, "请设置服务内容!");
            return;
        }
        if (productMethodView.getText().toString().trim().equals("")) {
            DialogHelper.showToast(this, "请设置模型精度!");
            return;
        }

        String quantity = quantityView.getText().toString().trim();
        if (quantity.equals("")) {
            DialogHelper.showToast(this, "请设置面积!");
            return;
        }

        String price = unitPriceView.getText().toString().trim();
        if (price.equals("")) {
            DialogHelper.showToast(this, "请设置单价!");
            return;
        }

        NewProjectOrderItem orderItem;

        if (this.workItem != null) {
            orderItem = this.workItem;
        } else {
            orderItem = new NewProjectOrderItem();
        }
        orderItem.setBusinessId(this.businessId);
        orderItem.setSubBusinessId(this.subBusinessId);
        orderItem.setParameters(this.parameters);
        // Quantity is stored as an int truncated toward zero, so "2.7" becomes 2. The total below
        // is computed from the text as typed.
        orderItem.setQuantity((int) Float.parseFloat(quantity));
        // Yuan are converted to cents, rounded to the nearest cent. For example, 35.5 becomes
        // 3550.
        orderItem.setQuotationUnitPrice(Math.round(Float.parseFloat(price) * 100));
        orderItem.setUnitPrice(Math.round(Float.parseFloat(price) * 100));
        // The total in cents comes from the displayed values. For example, 2 × 35.5 × 100 rounds
        // to 7100.
        orderItem.setTotalPrice(Math.round(Float.parseFloat(quantity) * Float.parseFloat(price) * 100));
        // An empty description is saved as null. Supplier notes are saved as trimmed text even
        // when empty.
        orderItem.setNotes(descriptionEdit.getText().toString().trim().equals("")
                ? null : descriptionEdit.getText().toString().trim());
        orderItem.setSupplierNotes(supplierNotesEdit.getText().toString().trim());
        orderItem.setUnit("㎡");

        Intent intent = new Intent();
        intent.putExtra("WORK_ITEM", orderItem);
        intent.putExtra("WORK_ITEM_INDEX", this.workItemIndex);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * After confirmation, finishes with RESULT_OK and only WORK_ITEM_INDEX. The missing WORK_ITEM
     * extra is what sets this result apart from the one saveWorkItem returns.
     */
    private void confirmDelete() {
        DialogHelper.createConfirmDialog(
                this, "提醒", "确定删除?", "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.putExtra("WORK_ITEM_INDEX", BimEditWorkInfoActivity.this.workItemIndex);
                        BimEditWorkInfoActivity.this.setResult(RESULT_OK, intent);
                        BimEditWorkInfoActivity.this.finish();
                    }
                }, "取消", null).show();
    }

    /**
     * Lists the category's business types and preselects the one matching businessId, if any.
     * Confirming a choice replaces the main type and always clears the sub type, even when the
     * same type is picked again, because sub types are fetched per main type.
     */
    private void showMainTypeDialog() {
        final ArrayList<BusinessTypeModel> businessTypes = ShopApi.getBusinessTypes(getApplicationContext(), categoryId);
        final BusinessTypeModel[] businessTypeArray
                = businessTypes.toArray(new BusinessTypeModel[businessTypes.size()]);
        int selectIndex = -1;

        // Reset so that a selection left from an earlier, cancelled dialog is not applied.
        this.mainTypeIndex = -1;

        // 查找默认的索引
        if (this.businessId != null) {
            for (int i = 0; i < businessTypeArray.length; i++) {
                BusinessTypeModel temp = businessTypeArray[i];
                if (this.businessId.equals(temp.getValue())) {
                    this.mainTypeIndex = i;
                    selectIndex = i;
                    break;
                }
            }

        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("选择作品类型");
        builder.setSingleChoiceItems(
                new ArrayAdapter<BusinessTypeModel>(
                        this, android.R.layout.simple_list_item_single_choice, businessTypes),
                selectIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mainTypeIndex = which;
                    }
                });
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mainTypeIndex != -1) {
                    BusinessTypeModel tempBusiness = businessTypes.get(mainTypeIndex);
                    BimEditWorkInfoActivity.this.businessName = tempBusiness.getName();
                    BimEditWorkInfoActivity.this.businessId = tempBusiness.getValue();
                    BimEditWorkInfoActivity.this.mainTypeView.setText(BimEditWorkInfoActivity.this.businessName);
                    // 作品子类型也需要变化
                    BimEditWorkInfoActivity.this.subBusinessName = null;
                    BimEditWorkInfoActivity.this.subBusinessId = null;
                    BimEditWorkInfoActivity.this.subTypeView.setText(null);
                }
            }
        });
        builder.setNegativeButton("取消", null);
        builder.show();
    }

    /**
     * Refuses to open until a main type is set, since the sub type list is fetched for businessId.
     * Otherwise it mirrors showMainTypeDialog and preselects the current sub type. Confirming sets
     * only the sub type fields.
     */
    private void showSubTypeDialog() {
        if (this.businessId == null) {
            DialogHelper.showToast(this, "请先设置作品类型!");
            return;
        }
        final ArrayList<SubBusinessTypeModel> subBusinessTypes
                = ShopApi.getSubBusinessTypes(getApplicationContext(), this.businessId);
        final SubBusinessTypeModel[] subBusinessTypeArray
                = subBusinessTypes.toArray(new SubBusinessTypeModel[subBusinessTypes.size()]);
        int selectIndex = -1;
        this.subTypeIndex = -1;

        // 查找默认的索引
        if (this.subBusinessId != null) {
            for (int i = 0; i < subBusinessTypeArray.length; i++) {
                SubBusinessTypeModel temp = subBusinessTypeArray[i];
                if (this.subBusinessId.equals(temp.getValue())) {
                    this.subTypeIndex = i;
                    selectIndex = i;
                    break;
                }
            }

        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("选择作品子类型");
        builder.setSingleChoiceItems(
                new ArrayAdapter<SubBusinessTypeModel>(
                        this, android.R.layout.simple_list_item_single_choice, subBusinessTypes),
                selectIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        subTypeIndex = which;
                    }
                });
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (subTypeIndex != -1) {
                    SubBusinessTypeModel tempBusiness = subBusinessTypes.get(subTypeIndex);
                    BimEditWorkInfoActivity.this.subBusinessName = tempBusiness.getName();
                    BimEditWorkInfoActivity.this.subBusinessId = tempBusiness.getValue();
                    BimEditWorkInfoActivity.this.subTypeView.setText(BimEditWorkInfoActivity.this.subBusinessName);
                }
            }
        });
        builder.setNegativeButton("取消", null);
        builder.show();
    }

    /**
     * Handles the result of the chooser started by openChooseActivity; cancelled or other results
     * change nothing. The TITLE extra selects which parameter to set. A null value or "不限" stores
     * null under the key and clears the view, so saveWorkItem then reports that field as unset.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 在这里做一些特殊的处理，没有选择成功不需要特殊处理
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            String title = data.getStringExtra("TITLE");
            String parameterValue = data.getStringExtra("DATA");

            if (title.equals("服务内容")) {
                if (parameterValue == null || parameterValue.equals("不限")) {
                    this.parameters.put("应用服务内容", null);
                    this.serviceContentView.setText(null);
                } else {
                    this.parameters.put("应用服务内容", parameterValue);
                    this.serviceContentView.setText(parameterValue);
                }
            } else if (title.equals("模型精度")) {
                if (parameterValue == null || parameterValue.equals("不限")) {
                    this.parameters.put("模型精度", null);
                    this.productMethodView.setText(null);
                } else {
                    this.parameters.put("模型精度", parameterValue);
                    this.productMethodView.setText(parameterValue);
                }
            }
        }
    }

    /**
     * Dispatches row and button taps. The chooser rows pass the current parameter value as the
     * default, with HAS_OTHER set to true for service content and false for model precision.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_type_ll:
                showMainTypeDialog();
                break;
            case R.id.sub_type_ll:
                showSubTypeDialog();
                break;
            case R.id.service_content_ll:
                openChooseActivity("服务内容",
                        this.parameters.containsKey("应用服务内容") ? this.parameters.get("应用服务内容") : null, true);
                break;
            case R.id.product_method_ll:
                openChooseActivity("模型精度",
                        this.parameters.containsKey("模型精度") ? this.parameters.get("模型精度") : null, false);
                break;
            case R.id.zhangshu_ll:
                // The quantity is an area, since saveWorkItem sets the unit to "㎡".
                showNumberInputDialog("设置平方数", this.quantityView);
                break;
            case R.id.unit_ll:
                showNumberInputDialog("设置单价", this.unitPriceView);
                break;
            case R.id.save_btn:
                saveWorkItem();
                break;
            case R.id.delete_btn:
                confirmDelete();
                break;
            case R.id.call_rl:
                PhoneUtils.callPhone(this, this.phone);
                break;
            default:
                break;
        }
    }

    /**
     * Extras are read before initViews and bindWorkItem, because bindWorkItem depends on editable
     * and categoryId.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bim_edit_work_info);

        this.editable = getIntent().getBooleanExtra("IS_EDITABLE", true);
        this.categoryId = getIntent().getStringExtra("CATEGORY_ID");
        this.phone = getIntent().getStringExtra("PHONE");

        initViews();
        bindWorkItem();
    }
}
