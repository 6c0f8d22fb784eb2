/*
 * Lets the user edit a project received as a parcelable and send it as a fast quote. onCreate sets
 * up the views and watchers and then binds the model into the form. Edits to quantity, unit price
 * or ratio recompute the shown total as their product, and a further watcher limits how the ratio
 * can be typed. The date row and the data row open picker screens whose results return through
 * onActivityResult under codes 2001 and 1000. The confirm button runs submit, which validates the
 * form, writes it back into the model in cents and calls sendTask; a successful send opens the
 * nodes screen under code 2002, whose OK result closes this screen with OK.
 */
package com.lorleria.linkeddesigner.activities.projects;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import okhttp3.Request;

import cn.lankton.flowlayout.FlowLayout;

import com.lorleria.linkeddesigner.R;
import com.lorleria.linkeddesigner.callback.ResponseCallback;
import com.lorleria.linkeddesigner.library.PullToRefreshBase;
import com.lorleria.linkeddesigner.library.PullToRefreshScrollView;
import com.lorleria.linkeddesigner.model.ErrorResponse;
import com.lorleria.linkeddesigner.model.NewProjectModel;
import com.lorleria.linkeddesigner.util.AppPreferences;
import com.lorleria.linkeddesigner.util.DialogHelper;
import com.lorleria.linkeddesigner.util.FormatUtils;
import com.lorleria.linkeddesigner.util.PhoneUtils;
import com.lorleria.linkeddesigner.util.ShopApi;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * 极速提资活动
 */
public class SpeedTiZiActivity extends Activity implements View.OnClickListener{

	private EditText orderNameEdit,workNumEdit,basicPriceEdit,
	priceTimesEdit; 
	private TextView categoryView,endTimeView,workUnitView,priceUnitView,
	priceTimesUnitView,priceTotalView,priceTotalUnitView,tiziDescView,skuView,
	createTimeView;
	private EditText supplierNotesView;
	private FlowLayout dataFlowLayout;
	private LayoutInflater inflater;
	/**
	 * Items shown as tags and sent on submit; replaced by the project's list in bindProject or by
	 * the picker's result.
	 */
	private ArrayList<String> selectedItems = new ArrayList<String>();
	/**
	 * Chosen deadline, or null when none; copied into the project only in submit.
	 */
	private Date endDate;
	private ProgressDialog progressDialog;

	private NewProjectModel project;

	/**
	 * Set after a successful send so that leaving through the back dialog still reports RESULT_OK.
	 */
	private boolean submitted;

	private void showTags(FlowLayout flow,ArrayList<String> tags){
		flow.removeAllViews();
		for(String s:tags){
			RelativeLayout rl = (RelativeLayout)inflater.inflate(R.layout.tag_text_view, null);
			TextView view = (TextView)rl.findViewById(R.id.tag_tv);
			view.setText(s);
			flow.addView(rl);
		}
		flow.setVisibility(View.VISIBLE);
	}


	/**
	 * Shows a cancelable progress dialog and sends the project as it stands after submit has
	 * filled it. Each path dismisses the dialog, including the encoding exception, which only
	 * logs.
	 */
	private void sendTask(String token){
		progressDialog = ProgressDialog.show(this, null, "发送中...", true, true);

		HashMap<String,String> headers = new HashMap<String,String>();
		headers.put("Content-Type", "application/json");
		headers.put("X-Auth-Token", token);
		try{
			ShopApi.fastQuotePresaleOrder(getApplicationContext(), headers, "SEND_TASK", project, new ResponseCallback<String>(){
				@Override
				public void onFailure(int status, Request response,
						Exception e) {
					progressDialog.dismiss();
					ErrorResponse err = ShopApi.toErrorResponse(status,
							e);
					Log.e("sendQuote", err.getError());
					Log.e("sendQuote", err.getMessage());
					DialogHelper.showError(SpeedTiZiActivity.this, status, err, "发送失败!");
				}

				@Override
				public void onSuccess(int status, String response) {
					progressDialog.dismiss();
					// Set before opening the next screen, so a later back-out still reports the
					// send.
					submitted = true;
					Intent intent = new Intent(SpeedTiZiActivity.this, NewProjectNodesActivity.class);
					intent.putExtra("SHOP_ID", project.getShopId());
					intent.putExtra("PROJECT_ID", project.getId());
					intent.putExtra("FROM", "TIZI");
					SpeedTiZiActivity.this.startActivityForResult(intent, 2002);
				}

			});
		}catch(UnsupportedEncodingException ex){
			Log.e("sendFromShop", ex.getMessage());
			progressDialog.dismiss();
		}
	}

	/**
	 * Passes the current selection so the picker can start from it; the result returns under
	 * request 1000 and is matched by its title.
	 */
	private void openTagPicker(String title,ArrayList<String> savedList){
		Intent intent = new Intent(SpeedTiZiActivity.this,MutiChooseActivity.class);
		intent.putExtra("TITLE", title);
		intent.putExtra("CATEGORY_ID", project.getCategoryId());
		intent.putExtra("SELECTED_LIST", savedList);
		SpeedTiZiActivity.this.startActivityForResult(intent,1000);
	}


	/**
	 * The pull-to-refresh gesture is disabled because the data came from the intent, not from a
	 * fetch.
	 */
	private void initViews(){
		orderNameEdit = (EditText)findViewById(R.id.order_name_et);

		PullToRefreshScrollView scrollView = (PullToRefreshScrollView)findViewById(R.id.pull_refresh_scrollview);
		scrollView.setMode(PullToRefreshBase.Mode.DISABLED);
		findViewById(R.id.call_rl).setVisibility(View.VISIBLE);
		findViewById(R.id.call_rl).setOnClickListener(this);
		findViewById(R.id.buttom_bar).setVisibility(View.VISIBLE);
		Button sureButton = (Button) findViewById(R.id.confirm_btn);
		sureButton.setText("下一步");
		findViewById(R.id.confirm_btn).setOnClickListener(this);

		categoryView = (TextView)findViewById(R.id.order_category_tv);
		endTimeView = (TextView)findViewById(R.id.end_time_tv);
		workNumEdit = (EditText)findViewById(R.id.workNumEt);
		workUnitView = (TextView)findViewById(R.id.workUnitTv);
		basicPriceEdit = (EditText)findViewById(R.id.basicPriceEt);
		priceUnitView = (TextView)findViewById(R.id.priceUnitTv);
		priceTimesEdit = (EditText)findViewById(R.id.priceTimesEt);
		priceTimesUnitView = (TextView)findViewById(R.id.priceTimesUnitTv);
		priceTotalView = (TextView)findViewById(R.id.priceTotalTv);
		priceTotalUnitView = (TextView)findViewById(R.id.priceTotalUnitTv);
		dataFlowLayout = (FlowLayout)findViewById(R.id.speed_bill_data_cv);
		tiziDescView = (TextView)findViewById(R.id.tizi_des_tv);
		supplierNotesView = (EditText)findViewById(R.id.supplier_notes_tv);
		supplierNotesView.setEnabled(true);
		skuView = (TextView)findViewById(R.id.sku_tv);
		createTimeView = (TextView) findViewById(R.id.create_time_tv);

		findViewById(R.id.end_time_ll).setOnClickListener(this);
		findViewById(R.id.speed_bill_data_ll).setOnClickListener(this);
		// The watchers are attached before bindProject runs, so the texts set there also trigger
		// updateTotalPrice.
		bindWorkNumWatcher();
		bindBasicPriceWatcher();
		bindPriceTimesWatcher();
	}

	private void bindWorkNumWatcher(){
		workNumEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				updateTotalPrice();
			}
		});
	}

	private void bindBasicPriceWatcher(){
		basicPriceEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				updateTotalPrice();
			}
		});
	}

	private void bindPriceTimesWatcher(){
		priceTimesEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}
			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				updateTotalPrice();
			}
		});

		// Keeps at most one decimal place, prefixes a leading "." with "0" and drops extra leading zeros
		priceTimesEdit.addTextChangedListener(new TextWatcher() {
			// Number of decimal places kept.
			private int POINTER = 1; 
			@Override  
			public void onTextChanged(CharSequence s, int start, int before, int count) {  
				if (s.toString().contains(".")) {  
					// E.g. for "1.25", the length 4 minus 1 minus the point's index 1 gives 2,
					// which is more than 1, so the text is cut to "1.2". That setText runs the
					// watchers again on the shorter text.
					if (s.length() - 1 - s.toString().indexOf(".") > POINTER) {  
						s = s.toString().subSequence(0,  
								s.toString().indexOf(".") + POINTER +1);  
						priceTimesEdit.setText(s);  
						priceTimesEdit.setSelection(s.length());  
					}
				}

				// A lone "." becomes "0." with the cursor after it.
				if (s.toString().trim().substring(0).equals(".")) {  
					s = "0" + s;  
					priceTimesEdit.setText(s);  
					priceTimesEdit.setSelection(2);  
				}  

				// A leading zero not followed by a point is cut to "0", e.g. typing "05" leaves
				// "0".
				if (s.toString().startsWith("0")  
						&& s.toString().trim().length() > 1) {  
					if (!s.toString().substring(1, 2).equals(".")) {  
						priceTimesEdit.setText(s.subSequence(0, 1));  
						priceTimesEdit.setSelection(1);  
						return;  
					}  
				}  
			}
			@Override  
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {  
			}
			@Override   
			public void afterTextChanged(Editable s) {  

			}  
		});
	}

	/**
	 * Blank fields count as 0, and text that cannot be parsed shows a total of 0. The total is in
	 * yuan, e.g. 10 × 2.5 × 1.5 gives 37.5.
	 */
	private void updateTotalPrice(){
		try{
		float workNum = workNumEdit.getText().toString().trim().equals("")?0:Float.parseFloat(workNumEdit.getText().toString().trim());
		float basicPrice = basicPriceEdit.getText().toString().trim().equals("")?0:Float.parseFloat(basicPriceEdit.getText().toString().trim());
		float priceTimes = priceTimesEdit.getText().toString().trim().equals("")?0:Float.parseFloat(priceTimesEdit.getText().toString().trim()); 	
		priceTotalView.setText(FormatUtils.formatDecimal(workNum*basicPrice*priceTimes));	
		}catch(NumberFormatException ex){
			priceTotalView.setText(FormatUtils.formatDecimal(0));
		}
	}

	private void bindProject(){
		orderNameEdit.setText(project.getName());
		categoryView.setText(ShopApi.getCategoryName(getApplicationContext(),project.getCategoryId()));
		endDate = project.getEndDate();
		endTimeView.setText(FormatUtils.formatChineseDate(endDate));
		FormatUtils.setUnitText(project.getCategoryId(),workUnitView);
		workNumEdit.setText(project.getTotalQuantity()+"");

		// Cents to yuan, e.g. 250 becomes 2.5.
		float basePrice  = (float)project.getUnitPrice()/100;
		basicPriceEdit.setText(FormatUtils.formatDecimal(basePrice)+"");

		priceUnitView.setText("元/"+FormatUtils.getUnitLabel(project.getCategoryId()));
		priceTimesEdit.setText(project.getPriceRatio()+"");
		// Set after the three input fields, so it overwrites the total their watchers just
		// computed and shows the server's total on open.
		priceTotalView.setText(FormatUtils.formatDecimal((float) project.getTotalPrice()/100));
		if(project.getStringItems() != null && project.getStringItems().size() > 0){
			// The project's own list becomes the selection, so later picker results replace it
			// rather than edit it.
			selectedItems = project.getStringItems();
			showTags(dataFlowLayout, selectedItems);
		}
		tiziDescView.setText(project.getNotes());
		supplierNotesView.setText(project.getSupplierNotes());
		skuView.setText(project.getSku());
		createTimeView.setText( FormatUtils.formatChineseDate(project.getCreateTimestamp())); 
	}

	/**
	 * Without a token, the expired-login dialog is shown instead. Checks run in order and stop at
	 * the first failure: names must be 3 to 50 characters, and the three numbers must be numeric
	 * and non-zero.
	 */
	public void submit(){
		String token = AppPreferences.getAccessToken(getApplicationContext());
		if(token != null){	
			String orderName = orderNameEdit.getText().toString().trim();
			if(orderName.equals("")){
				DialogHelper.showToast(this,"请设置项目名称!");	
				return ;
			}
			if(orderName.length() >50){
				DialogHelper.showToast(this,"项目名称应小于50个字符!");
				return ;
			}

			if(orderName.length() <3){
				DialogHelper.showToast(this,"项目名称必须超过3个字符!");
				return ;
			}

			float workNum = FormatUtils.isNumeric(workNumEdit.getText().toString().trim())?Float.parseFloat(workNumEdit.getText().toString().trim()):0;
			if(workNum == 0){
				DialogHelper.showToast(this,"请设置制作数量!");
				return ;
			}
			
			float basicPrice = FormatUtils.isNumeric(basicPriceEdit.getText().toString().trim())?Float.parseFloat(basicPriceEdit.getText().toString().trim()):0;
			if(basicPrice == 0){
				DialogHelper.showToast(this,"请设置基础价格!");
				return ;
			}

			float priceTimes = FormatUtils.isNumeric(priceTimesEdit.getText().toString().trim())?Float.parseFloat(priceTimesEdit.getText().toString().trim()):0; 
			if(priceTimes == 0){
				DialogHelper.showToast(this,"请设置极速倍数!");
				return ;
			}

			if(endDate != null){
				project.setEndDate(endDate);
			}

			project.setName(orderName);
			// The cast truncates the quantity, e.g. 2.7 is sent as 2.
			project.setTotalQuantity((int)workNum);
			// Prices go back to integer cents, rounded to the nearest cent, e.g. 0.29 gives 29.
			project.setUnitPrice(Math.round(basicPrice*100));
			project.setPriceRatio(priceTimes);
			// Total and quotation are both read back from the displayed total, so that text must
			// parse as a number; e.g. "37.5" gives 3750.
			project.setTotalPrice(Math.round(Float.parseFloat(priceTotalView.getText().toString().trim())*100));
			project.setQuotation(Math.round(Float.parseFloat(priceTotalView.getText().toString().trim())*100));

			project.setStringItems(selectedItems);
			// Blank notes leave the model's existing supplier notes unchanged.
			if(!supplierNotesView.getText().toString().trim().equals("")){
				project.setSupplierNotes(supplierNotesView.getText().toString().trim());
			}
			sendTask(token);
		}else{
			DialogHelper.showPasswordExpiredDialog(this);
		}
	}

	@Override  
	public void onActivityResult(int requestCode, int resultCode, Intent data) {  
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 2001 && resultCode == Activity.RESULT_OK){
			// A missing or zero time clears the deadline.
			endDate = data.getLongExtra("time", 0)==0?null:new Date(data.getLongExtra("time", 0));
			endTimeView.setText(FormatUtils.formatChineseDate(endDate));
		}else if(requestCode == 1000 && resultCode == Activity.RESULT_OK){
			// Only the list titled "提资清单" is stored; an empty or missing result clears and hides
			// the tags.
			if(data.getStringExtra("TITLE").equals("提资清单")){
				selectedItems = data.getStringArrayListExtra("SELECTED_LIST");
				if(selectedItems != null && selectedItems.size() >0){
					showTags(dataFlowLayout, selectedItems);
				}else{
					dataFlowLayout.removeAllViews();
					dataFlowLayout.setVisibility(View.GONE);
				}
			}
		}else if(requestCode == 2002 && resultCode == Activity.RESULT_OK){
			// Passes the nodes screen's OK back to this screen's caller.
			this.setResult(Activity.RESULT_OK);
			finish();
		}
	}

	/**
	 * Back asks for confirmation; "取消" keeps the screen open, and "确定" closes it, with RESULT_OK
	 * only if a send already succeeded.
	 */
	@Override
	public void onBackPressed() {
		DialogInterface.OnClickListener p_listener = new DialogInterface.OnClickListener(){      
			@Override
			public void onClick(DialogInterface dialog,int which) {
				if(submitted){
					SpeedTiZiActivity.this.setResult(RESULT_OK);
				}
				finish();
			}               
		};      

		Dialog dialog = DialogHelper.createConfirmDialog(this, "提醒", "放弃编辑当前订单信息?","确定", p_listener, "取消", null);
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch(v.getId()){
		case R.id.end_time_ll:
			intent = new Intent(SpeedTiZiActivity.this,SpeedTiZiDateActivity.class);
			// Passes the current deadline in milliseconds so the date picker can start from it.
			if(endDate != null){
				intent.putExtra("time", endDate.getTime());
			}
			this.startActivityForResult(intent, 2001);
			break;
		case R.id.confirm_btn:
			this.submit();
			break;
		case R.id.speed_bill_data_ll:
			openTagPicker("提资清单", selectedItems);
			break;
		case R.id.call_rl:
			// Calls the number stored on the project.
			PhoneUtils.callPhone(this, project.getPartyAUserTelephone());
			break;
		}

	}


	@Override  
	protected void onCreate(Bundle savedInstanceState) {  
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_speed_ti_zi);	
		inflater = LayoutInflater.from(this);
		// bindProject reads this model, so the intent must carry it.
		project = getIntent().getParcelableExtra("TIZI_ITEM");
		initViews();
		bindProject();
	}
	

}
