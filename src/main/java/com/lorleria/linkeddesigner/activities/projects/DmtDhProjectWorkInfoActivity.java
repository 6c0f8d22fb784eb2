/*
 * Shows one work item of a project order read-only, from the WORK_ITEM, CATEGORY_ID and PHONE
 * extras. onCreate reads the extras, then initViews binds the views and sets the quantity unit
 * label from the category. After that, fillData fills content, type names, parameters, quantity,
 * prices, notes and up to three reference attachments. Each attachment's URL is stored as the tag
 * of a thumbnail view. A thumbnail click reads that tag and opens the URL with ACTION_VIEW when
 * FormatUtils accepts it as a media URL. workItem and categoryId are used without null checks, so
 * callers must supply both extras.
 */
package com.lorleria.linkeddesigner.activities.projects;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorleria.linkeddesigner.R;
import com.lorleria.linkeddesigner.model.FileInfo;
import com.lorleria.linkeddesigner.model.NewProjectOrderItem;
import com.lorleria.linkeddesigner.util.DialogHelper;
import com.lorleria.linkeddesigner.util.FormatUtils;
import com.lorleria.linkeddesigner.util.PhoneUtils;
import com.lorleria.linkeddesigner.util.ShopApi;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 查看视频类项目的工作详情
 */
public class DmtDhProjectWorkInfoActivity extends Activity implements View.OnClickListener {
	
	//define UI
	private TextView contentTv;
	private TextView mainTypeTv;   
	private TextView subTypeTv;   
	private TextView productMethodTv;   
	private TextView picRequestTv;   
	private TextView quantityTv;
	/**
	 * Each thumbnail carries its attachment URL as its view tag. That tag is what
	 * onProductViewClick reads on a click.
	 */
	private SimpleDraweeView productView1;
	private SimpleDraweeView productView2;
	private SimpleDraweeView productView3;
	private EditText desEt;
	
	/**
	 * These containers are shown one per attachment, up to three, by showReferenceImages.
	 */
	private View referenceRl1;
	private View referenceRl2;
	private View referenceRl3;
	
	private NewProjectOrderItem workItem;
	private String categoryId;
	private String phone;
	
	private String businessId;
	private String businessName;
	
	private String subBusinessId;
	private String subBusinessName;
	
	private ArrayList<FileInfo> attachments;
	
	private HashMap<String, String> parameters;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_dmt_dh_project_work_info);

        workItem = (NewProjectOrderItem) getIntent().getParcelableExtra("WORK_ITEM");
        categoryId = getIntent().getStringExtra("CATEGORY_ID");
        phone = getIntent().getStringExtra("PHONE");

        initViews();

        fillData();
    }

    private void initViews(){
    	TextView unit = (TextView) findViewById(R.id.unit_tv);
    	// The category "dmt" shows minutes and "dh" shows seconds. Other categories keep the
    	// layout's default unit text.
    	if (categoryId.equals("dmt")) {
    		unit.setText("分钟");
    	} else if (categoryId.equals("dh")) {
    		unit.setText("秒");
    	}
        contentTv = (TextView) findViewById(R.id.content_et);
        mainTypeTv = (TextView) findViewById(R.id.main_type_tv);
        subTypeTv = (TextView) findViewById(R.id.sub_type_tv);
        productMethodTv = (TextView) findViewById(R.id.product_method_tv);
        picRequestTv = (TextView) findViewById(R.id.pic_request_tv);
        // The read-only quantity is shown in the view with id zhangshu_et.
        quantityTv = (TextView) findViewById(R.id.zhangshu_et);
        productView1 = (SimpleDraweeView) findViewById(R.id.product_view);
        productView2 = (SimpleDraweeView) findViewById(R.id.product_view2);
        productView3 = (SimpleDraweeView) findViewById(R.id.product_view3);
        desEt = (EditText) findViewById(R.id.des_et);
        
        referenceRl1 = findViewById(R.id.cankao_rl);
        referenceRl2 = findViewById(R.id.cankao_rl2);
        referenceRl3 = findViewById(R.id.cankao_rl3);
        
        findViewById(R.id.call_rl).setOnClickListener(this);
        
        productView1.setOnClickListener(this);
        productView2.setOnClickListener(this);
        productView3.setOnClickListener(this);
    }
    
    /**
     * Only the URL tag is set on the view; this method loads no image into it. pos must be a valid
     * index into attachments.
     */
    private void bindAttachment(int pos, SimpleDraweeView imageView) {
		imageView.setTag(attachments.get(pos).getUrl());
	}
	
    private void onProductViewClick(View v) {
    	// A thumbnail with no bound attachment has a null tag, so clicking it does nothing.
    	if (v.getTag() != null) {
			String url = v.getTag().toString();
			openUrl(url);
		}
    }

	private void openUrl(String url) {
		// URLs that FormatUtils does not accept as media get a toast instead. Accepted ones go to
		// ACTION_VIEW, which lets the system pick an app.
		if (FormatUtils.isMediaUrl(url)) {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		} else {
			DialogHelper.showToast(this, "无法打开错误的链接地址!");
		}
	}
    
    private void fillData() {
    	
    	String content = workItem.getContent();
    	contentTv.setText(content);
    	
    	businessId = workItem.getBusinessId();
    	businessName = ShopApi.getBusinessTypeName(getApplicationContext(), categoryId, businessId);
    	mainTypeTv.setText(businessName);
    	
    	subBusinessId = workItem.getSubBusinessId();
    	subBusinessName = ShopApi.getSubBusinessTypeName(getApplicationContext(), businessId, subBusinessId);
    	subTypeTv.setText(subBusinessName);
    	
    	parameters = workItem.getParameters();
    	// A missing or null production method shows a fixed placeholder text. A missing video size
    	// leaves that view at its layout default.
    	if (parameters.containsKey("制作手法")
    			&& parameters.get("制作手法") != null) {
    		productMethodTv.setText(parameters.get("制作手法"));
    	} else {
    		productMethodTv.setText("不限");
    	}
    	
    	if (parameters.containsKey("视频尺寸")
    			&& parameters.get("视频尺寸") != null) {
    		picRequestTv.setText(parameters.get("视频尺寸"));
    	}
    	
    	quantityTv.setText(workItem.getQuantity() + "");
    	
    	// Prices are held in hundredths. For example, 2000 × 5 / 100 shows as 100.0.
    	float totalPrice = workItem.getUnitPrice() * workItem.getQuantity() / 100.0f;
    	TextView subTotalTv = (TextView) findViewById(R.id.totalPrice_tv);
    	subTotalTv.setText(FormatUtils.formatDecimal(totalPrice));
    	
    	TextView unitPriceTv = (TextView) findViewById(R.id.unitPrice_tv);
    	unitPriceTv.setText(FormatUtils.formatDecimal(workItem.getUnitPrice() / 100.0f));
    	
    	attachments = workItem.getAttachments();
    	// A null or empty attachment list hides the whole reference section. So
    	// showReferenceImages is only called here with at least one attachment.
    	if (attachments == null || attachments.size() == 0) {
    		findViewById(R.id.cankao_ll).setVisibility(View.GONE);
    	} else {
    		showReferenceImages();
    	}
    	
    	desEt.setText(workItem.getNotes());
    }
    
    /**
     * 添加参考图片
     */
    private void showReferenceImages() {
    	// Only up to three reference slots exist; more than three attachments fill all three.
    	switch (attachments.size()) {
			// This case is not reached from fillData, which hides the section for empty lists
			// instead.
			case 0:
				referenceRl1.setVisibility(View.GONE);
				referenceRl2.setVisibility(View.GONE);
				referenceRl3.setVisibility(View.GONE);
				break;
			case 1:
				referenceRl1.setVisibility(View.VISIBLE);
				referenceRl2.setVisibility(View.GONE);
				referenceRl3.setVisibility(View.GONE);
				
				bindAttachment(0, productView1);
				break;
			case 2:
				referenceRl1.setVisibility(View.VISIBLE);
				referenceRl2.setVisibility(View.VISIBLE);
				referenceRl3.setVisibility(View.GONE);
				
				bindAttachment(0, productView1);
				bindAttachment(1, productView2);
				break;
			// Three or more attachments bind indexes 0 to 2 to the three thumbnails.
			default:
				referenceRl1.setVisibility(View.VISIBLE);
				referenceRl2.setVisibility(View.VISIBLE);
				referenceRl3.setVisibility(View.VISIBLE);
				
				bindAttachment(0, productView1);
				bindAttachment(1, productView2);
				bindAttachment(2, productView3);
				break;
		}
    }

	@Override
	public void onClick(View v) {
		// All three thumbnails share one handler. The call row dials the PHONE extra, and any
		// other id is ignored.
		switch (v.getId()) {
		case R.id.product_view :
		case R.id.product_view2 :
		case R.id.product_view3 :
			onProductViewClick(v);
			break;
		case R.id.call_rl:
			PhoneUtils.callPhone(this, phone);
			break;
		}
	}
}
