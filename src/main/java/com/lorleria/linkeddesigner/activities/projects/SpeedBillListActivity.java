/*
 * Shows one order read-only and reloads it from the server on each pull-down. onCreate reads the
 * project and shop ids from the intent, and initViews disables or hides the editing controls and
 * starts a refresh. That refresh runs loadProject. On success the fetched model replaces the
 * project field and bindProject fills the screen, using showTags for the data list and
 * showExtraItems for confirmed extra items. Money fields arrive as integer cents and are divided
 * by 100 for display.
 */
package com.lorleria.linkeddesigner.activities.projects;

import android.app.Activity;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import okhttp3.Request;

import cn.lankton.flowlayout.FlowLayout;

import com.lorleria.linkeddesigner.R;
import com.lorleria.linkeddesigner.adapters.ProjectStateAdapter;
import com.lorleria.linkeddesigner.callback.ResponseCallback;
import com.lorleria.linkeddesigner.library.PullToRefreshBase;
import com.lorleria.linkeddesigner.library.PullToRefreshScrollView;
import com.lorleria.linkeddesigner.model.ErrorResponse;
import com.lorleria.linkeddesigner.model.NewProjectModel;
import com.lorleria.linkeddesigner.model.ProjectStateNode;
import com.lorleria.linkeddesigner.util.AppPreferences;
import com.lorleria.linkeddesigner.util.DialogHelper;
import com.lorleria.linkeddesigner.util.FormatUtils;
import com.lorleria.linkeddesigner.util.ShopApi;
import com.lorleria.linkeddesigner.view.MyListView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 极速版订单活动
 */
public class SpeedBillListActivity extends Activity{

	private EditText orderNameEdit,workNumEdit,basicPriceEdit,
	priceTimesEdit; 
	private TextView categoryView,endTimeView,workUnitView,priceUnitView,
	priceTimesUnitView,priceTotalView,priceTotalUnitView,tiziDescView,skuView,
	createTimeView,oldPriceView;
	private EditText supplierNotesView;
	private FlowLayout dataFlowLayout;

	/**
	 * Read from the intent in onCreate and sent unchanged with every fetch.
	 */
	private String projectId,shopId;

	private PullToRefreshScrollView scrollView;

	/**
	 * Latest fetched model; it is null until the first successful load, so only bindProject and
	 * showExtraItems, which run after that, read it.
	 */
	private NewProjectModel project;

	private LayoutInflater inflater;

	/**
	 * Needs setContentView to have run; editing is disabled and arrow icons are hidden because
	 * this screen only displays the order.
	 */
	private void initViews(){
		orderNameEdit = (EditText)findViewById(R.id.order_name_et);
		orderNameEdit.setEnabled(false);
		categoryView = (TextView)findViewById(R.id.order_category_tv);
		endTimeView = (TextView)findViewById(R.id.end_time_tv);
		findViewById(R.id.end_time_arrow).setVisibility(View.GONE);
		workNumEdit = (EditText)findViewById(R.id.workNumEt);
		workNumEdit.setEnabled(false);
		workUnitView = (TextView)findViewById(R.id.workUnitTv);
		basicPriceEdit = (EditText)findViewById(R.id.basicPriceEt);
		basicPriceEdit.setEnabled(false);
		priceUnitView = (TextView)findViewById(R.id.priceUnitTv);
		priceTimesEdit = (EditText)findViewById(R.id.priceTimesEt);
		priceTimesEdit.setEnabled(false);
		priceTimesUnitView = (TextView)findViewById(R.id.priceTimesUnitTv);
		priceTotalView = (TextView)findViewById(R.id.priceTotalTv);
		priceTotalUnitView = (TextView)findViewById(R.id.priceTotalUnitTv);
		oldPriceView = (TextView)findViewById(R.id.old_price_tv);
		findViewById(R.id.data_prepare_detail_arrow).setVisibility(View.GONE);
		dataFlowLayout = (FlowLayout)findViewById(R.id.speed_bill_data_cv);
		tiziDescView = (TextView)findViewById(R.id.tizi_des_tv);
		supplierNotesView = (EditText)findViewById(R.id.supplier_notes_tv);
		skuView = (TextView)findViewById(R.id.sku_tv);
		createTimeView = (TextView) findViewById(R.id.create_time_tv);
		scrollView = (PullToRefreshScrollView)findViewById(R.id.pull_refresh_scrollview); 
		scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override  
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) { 	
            	loadProject();
            }  
        });
		// onCreate never calls loadProject, so the first load depends on this call running the
		// refresh listener above.
		scrollView.setRefreshing();
	}

	/**
	 * Clears the layout first, so calling this again on each refresh replaces the tags instead of
	 * appending. It inflates one tag view per string.
	 */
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

	private void loadProject(){
		String token = AppPreferences.getAccessToken(getApplicationContext());
		HashMap<String,String> headers = new HashMap<String,String>();
		headers.put("Content-Type", "application/json");
		headers.put("X-Auth-Token", token);
		ShopApi.getProject(getApplicationContext(),headers,"DOWNLOAD_OBJECT",shopId, projectId, new ResponseCallback<String>(){
			@Override
			public void onFailure(int status, Request response,
					Exception e) {
				// Ends the spinner before the dialog so a failed load can be retried by pulling
				// again.
				scrollView.onRefreshComplete();
				ErrorResponse er = ShopApi.toErrorResponse(status,
						e);
				Log.e("refresh", status+"");
				Log.e("refresh", er.getMessage());
				DialogHelper.showError(SpeedBillListActivity.this, status, er, "获取数据失败!");
			}

			@Override
			public void onSuccess(int status, String response) {
				// The new model is bound before the refresh ends, so the spinner stays until the
				// views hold the new data.
				project = ShopApi.fromJson(response, NewProjectModel.class);
				bindProject();
				scrollView.onRefreshComplete();
			}

		});
	}

	/**
	 * Requires project to be set.
	 */
	private void bindProject(){
		orderNameEdit.setText(project.getName());
		categoryView.setText(ShopApi.getCategoryName(getApplicationContext(),project.getCategoryId()));
		String endDateString = null;
		// When an extra agreement sets its own end date, that date is shown instead of the
		// original end date.
		if(project.getExtraAgreementEndDate() == null){
			endDateString =  FormatUtils.formatChineseDate(project.getEndDate());
			
		}else{
			endDateString = FormatUtils.formatChineseDate(project.getExtraAgreementEndDate());
		}
		endTimeView.setText(endDateString);
		int workNum  = project.getTotalQuantity();
		workNumEdit.setText(workNum+"");
		FormatUtils.setUnitText(project.getCategoryId(),workUnitView);
		// A unit price of 0 means no quote yet, so a placeholder is shown and the unit label is
		// hidden. Otherwise cents become yuan, e.g. 12345 becomes 123.45.
		if(project.getUnitPrice() == 0){
			basicPriceEdit.setText("待报价");
			priceUnitView.setVisibility(View.GONE);
		}else{
			float basePrice  = (float)project.getUnitPrice()/100;
			basicPriceEdit.setText(FormatUtils.formatDecimal(basePrice)+"");
			priceUnitView.setText("元/"+FormatUtils.getUnitLabel(project.getCategoryId()));
			priceUnitView.setVisibility(View.VISIBLE);
		}
		
		// A ratio of 0 likewise shows a placeholder instead of a number.
		if(project.getPriceRatio() == 0){
			priceTimesEdit.setText("待定");
			priceTimesUnitView.setVisibility(View.GONE);
		}else{
			priceTimesEdit.setText(project.getPriceRatio()+"");
			priceTimesUnitView.setVisibility(View.VISIBLE);
		}
		// The total adds the extra-agreement amount to the adjusted price, both in cents, e.g.
		// 10000 + 2500 shows 125.
		float totalPrice = (float)(project.getAdjustedPrice()+project.getExtraAgreementPrice())/100;
		priceTotalView.setText(FormatUtils.formatDecimal(totalPrice));
		priceTotalUnitView.setVisibility(View.VISIBLE);
		oldPriceView.setText("原价 "+FormatUtils.formatDecimal((float)project.getAdjustedPrice()/100)+" 元");
		oldPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		// The struck-through original price is shown only when an extra amount changed the total.
		if(project.getExtraAgreementPrice() == 0){
			oldPriceView.setVisibility(View.GONE);
		}else{
			oldPriceView.setVisibility(View.VISIBLE);
		}
		
		tiziDescView.setText(project.getNotes());
		supplierNotesView.setText(project.getSupplierNotes());
		skuView.setText(project.getSku());
		createTimeView.setText( FormatUtils.formatChineseDate(project.getCreateTimestamp()));
		if(project.getStringItems() != null && project.getStringItems().size() > 0){
			showTags(dataFlowLayout, project.getStringItems());
		}
		showExtraItems();
	}
	
	/**
	 * With no confirmed nodes, the separator, title and list are hidden together; otherwise all
	 * three are shown and the list gets a new adapter on each bind.
	 */
	private void showExtraItems(){
		ArrayList<ProjectStateNode> nodes = project.getConfirmedExtraAgreementableNodes();
		int size = nodes.size();
		if(size == 0){
			findViewById(R.id.price_times_sep2).setVisibility(View.GONE);
			findViewById(R.id.extra_items_title).setVisibility(View.GONE);
			findViewById(R.id.extra_items_list).setVisibility(View.GONE);
		}else{
			ProjectStateAdapter adapter = new ProjectStateAdapter(getApplicationContext(), nodes);
			MyListView listView = (MyListView)findViewById(R.id.extra_items_list);
			listView.setVisibility(View.VISIBLE);
			listView.setAdapter(adapter);
			findViewById(R.id.extra_items_title).setVisibility(View.VISIBLE);
			findViewById(R.id.price_times_sep2).setVisibility(View.VISIBLE);
		}
	}

	@Override  
	protected void onCreate(Bundle savedInstanceState) {  
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_speed_ti_zi);	
		// The inflater must exist before initViews, because the refresh it starts can reach
		// showTags.
		inflater = LayoutInflater.from(this);
		projectId = getIntent().getStringExtra("PROJECT_ID");
		shopId = getIntent().getStringExtra("SHOP_ID");
		initViews();
	}
	

}
