/*
 * Shows a saved BIM order item read-only. onCreate reads the category id, WORK_ITEM and phone from
 * the intent. initViews finds the views, and bindWorkItem fills them, resolving type names through
 * ShopApi and converting stored cent prices to yuan. The call row is the only view with a click
 * listener.
 */
package com.lorleria.linkeddesigner.activities.projects;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lorleria.linkeddesigner.R;
import com.lorleria.linkeddesigner.model.NewProjectOrderItem;
import com.lorleria.linkeddesigner.util.FormatUtils;
import com.lorleria.linkeddesigner.util.PhoneUtils;
import com.lorleria.linkeddesigner.util.ShopApi;

import java.util.HashMap;

/**
 * BIM项目应用作品详情页面
 */
public class BimProjectWorkInfoActivity extends Activity implements View.OnClickListener {

    private String categoryId;

    private NewProjectOrderItem workItem;

    private String businessName;
    private String businessId;
    private String subBusinessName;
    private String subBusinessId;
    private HashMap<String, String> parameters;

    private TextView mainTypeView;
    private TextView subTypeView;
    private TextView serviceContentView;
    private TextView productMethodView;
    private TextView quantityView;
    private EditText descriptionView;

    private String phone;

    private void initViews() {
        this.mainTypeView = (TextView) findViewById(R.id.main_type_tv);
        this.subTypeView = (TextView) findViewById(R.id.sub_type_tv);
        this.serviceContentView = (TextView) findViewById(R.id.service_content_tv);
        this.productMethodView = (TextView) findViewById(R.id.product_method_tv);
        this.quantityView = (TextView) findViewById(R.id.zhangshu_et);
        this.descriptionView = (EditText) findViewById(R.id.des_et);

        findViewById(R.id.call_rl).setOnClickListener(this);
    }

    /**
     * Requires a non-null WORK_ITEM extra whose parameter map is non-null. Unlike the edit screen,
     * a missing model precision is left blank rather than defaulted to LOD300.
     */
    private void bindWorkItem() {
        this.businessId = workItem.getBusinessId();
        this.businessName = ShopApi.getBusinessTypeName(getApplicationContext(), categoryId, businessId);
        this.mainTypeView.setText(this.businessName);

        this.subBusinessId = workItem.getSubBusinessId();
        this.subBusinessName = ShopApi.getSubBusinessTypeName(getApplicationContext(), businessId, subBusinessId);
        this.subTypeView.setText(this.subBusinessName);

        this.parameters = workItem.getParameters();
        if (this.parameters.containsKey("应用服务内容")) {
            this.serviceContentView.setText(parameters.get("应用服务内容"));
        }
        if (this.parameters.containsKey("模型精度")) {
            this.productMethodView.setText(parameters.get("模型精度"));
        }

        this.quantityView.setText("" + workItem.getQuantity());
        this.descriptionView.setText(workItem.getNotes());

        TextView unitPriceText = (TextView) findViewById(R.id.unitPrice_tv);
        // Cents are shown as yuan, so for example 3550 becomes 35.5 before formatting.
        unitPriceText.setText(FormatUtils.formatDecimal(workItem.getUnitPrice() / 100.0f));

        // Same formula as the edit screen: unit price × quantity / 100. For example, 3550 × 3 /
        // 100 = 106.5.
        float totalPrice = workItem.getUnitPrice() * workItem.getQuantity() / 100.0f;
        TextView totalPriceText = (TextView) findViewById(R.id.totalPrice_tv);
        totalPriceText.setText(FormatUtils.formatDecimal(totalPrice));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.call_rl:
                PhoneUtils.callPhone(this, this.phone);
                break;
            default:
                break;
        }
    }

    /**
     * Extras are read before initViews and bindWorkItem, because bindWorkItem depends on workItem
     * and categoryId.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bim_work_project_info);
        this.categoryId = getIntent().getStringExtra("CATEGORY_ID");
        this.workItem = getIntent().getParcelableExtra("WORK_ITEM");
        this.phone = getIntent().getStringExtra("PHONE");

        initViews();
        bindWorkItem();
    }
}
