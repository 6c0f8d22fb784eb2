/*
 * Shows one order work item read-only, in the shape used for the BIM category. The item comes from
 * the WORK_ITEM extra; CATEGORY_ID, PRESALE_ORDER_STATE and PHONE come from the launching Intent
 * as well. onCreate reads the extras, then initViews binds the view fields, then fillData fills
 * them. That order matters because fillData writes into the fields initViews sets. Type names are
 * looked up through ShopApi from the category and business ids. The price rows are shown or hidden
 * depending on the order state, and the call row dials the phone extra.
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

public class BimWorkInfoActivity extends Activity implements View.OnClickListener {
	
	private String categoryId;
	private String phone;
	private TextView mainTypeTv;   
	private TextView subTypeTv;   
	private TextView quantityTv;
	private TextView serviceContentTv;
	private TextView productMethodTv;
	private EditText notesEt;
	private View supplierNotesLayout;
	private TextView supplierNotesTv;
	
	private NewProjectOrderItem workItem;
	
	private String businessId;
	private String mainTypeName;
	
	private String subBusinessId;
	private String subTypeName;
	private HashMap<String, String> parameters;
	
	private int presaleOrderState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_bim_work_info);

        categoryId = getIntent().getStringExtra("CATEGORY_ID");
        // Defaults to -1 when the extra is missing. Only the exact value -100 hides the price rows
        // in fillData.
        presaleOrderState = getIntent().getIntExtra("PRESALE_ORDER_STATE", -1);
        phone = getIntent().getStringExtra("PHONE");
        
        initViews();
       
        fillData();
    }

    private void initViews(){
        mainTypeTv = (TextView) findViewById(R.id.main_type_tv);
        subTypeTv = (TextView) findViewById(R.id.sub_type_tv);
        serviceContentTv = (TextView) findViewById(R.id.service_content_tv);
        productMethodTv = (TextView) findViewById(R.id.product_method_tv);
        // The read-only quantity is shown in the view with id zhangshu_et.
        quantityTv = (TextView) findViewById(R.id.zhangshu_et);
        notesEt = (EditText) findViewById(R.id.des_et);
        
        findViewById(R.id.call_rl).setOnClickListener(this);
        
        supplierNotesLayout = findViewById(R.id.supplier_notes_ll);
        supplierNotesTv = (TextView) findViewById(R.id.supplier_notes_tv);

    }
    
    private void fillData() {
    	
    	// When the WORK_ITEM extra is absent, the whole block is skipped and every view keeps its
    	// layout defaults.
    	workItem = (NewProjectOrderItem) getIntent().getParcelableExtra("WORK_ITEM");
    	
    	if (workItem != null) {
    		//设置业务大类
    		businessId = workItem.getBusinessId();
    		mainTypeName = ShopApi.getBusinessTypeName(getApplicationContext(), categoryId, businessId);
    		mainTypeTv.setText(mainTypeName);
    		
    		//设置业务小类
    		subBusinessId = workItem.getSubBusinessId();
    		subTypeName = ShopApi.getSubBusinessTypeName(getApplicationContext(), businessId, subBusinessId);
    		subTypeTv.setText(subTypeName);
    		
    		// The parameter map must be non-null. A missing key leaves the matching text view
    		// unchanged.
    		parameters = workItem.getParameters();
    		if (parameters.containsKey("应用服务内容")) {
    			serviceContentTv.setText(parameters.get("应用服务内容"));
    		}
    		if (parameters.containsKey("模型精度")) {
    			productMethodTv.setText(parameters.get("模型精度"));
    		}
    		quantityTv.setText(workItem.getQuantity() + "");
    		notesEt.setText(workItem.getNotes());
    		
    		//设置供应商备注
        	if (workItem.getSupplierNotes() == null
        			|| workItem.getSupplierNotes().trim().equals("")) {
        		// A null notes value, or one that is only whitespace, hides the whole supplier
        		// notes block. Otherwise the trimmed text is shown.
        		supplierNotesLayout.setVisibility(View.GONE);
        	} else {
        		supplierNotesLayout.setVisibility(View.VISIBLE);
        		supplierNotesTv.setText(workItem.getSupplierNotes().trim());
        	}
    		
    		// State -100 hides both price rows and their separator lines. Any other state shows
    		// the unit price and the subtotal.
    		if (presaleOrderState == -100) {
            	findViewById(R.id.unitPrice_line).setVisibility(View.GONE);
            	findViewById(R.id.unitPrice_ll).setVisibility(View.GONE);
            	findViewById(R.id.totalPrice_line).setVisibility(View.GONE);
            	findViewById(R.id.totalPrice_ll).setVisibility(View.GONE);
        	} else {
        		TextView unitPriceTv = (TextView) findViewById(R.id.unitPrice_tv);
        		// Prices are held in hundredths, so a stored 12345 is shown as the formatted
        		// 123.45.
        		unitPriceTv.setText(FormatUtils.formatDecimal(workItem.getUnitPrice() / 100.0f));
        		
        		//计算小计
        		float totalPrice = workItem.getUnitPrice() * workItem.getQuantity() / 100.0f;
        		// The subtotal is the product of unit price and quantity, divided by 100. For
        		// example, 1500 × 3 / 100 gives 45.0.
        		TextView subTotalTv = (TextView) findViewById(R.id.totalPrice_tv);
        		subTotalTv.setText(FormatUtils.formatDecimal(totalPrice));
       	    }
    	}
    }

	@Override
	public void onClick(View v) {
		// Only the call row is handled. It dials the PHONE extra, which may be null if the caller
		// did not supply it.
		switch (v.getId()) {
		case R.id.call_rl:
			PhoneUtils.callPhone(this, phone);
			break;
		default:
			break;
		}
	}
}
