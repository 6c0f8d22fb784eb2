/*
 * Shows a grid of the shop's business types, each with a count of library items fetched from the
 * server, plus a trailing entry whose value is "other". Opening the screen or pulling to refresh
 * calls refreshCounts, which zeroes every count and then fills in those the server reports for the
 * current shop. Tapping a type opens the bind screen for it; if that screen returns ITEMS they are
 * passed straight back to this activity's caller and the screen closes, otherwise the counts are
 * reloaded.
 */
package com.lorleria.linkeddesigner.activities.warehouse;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import okhttp3.Request;

import com.google.gson.reflect.TypeToken;
import com.lorleria.linkeddesigner.R;
import com.lorleria.linkeddesigner.adapters.BusinessTypeAdapter;
import com.lorleria.linkeddesigner.callback.ResponseCallback;
import com.lorleria.linkeddesigner.util2.ScreenUtils;
import com.lorleria.linkeddesigner.library.PullToRefreshBase;
import com.lorleria.linkeddesigner.library.PullToRefreshStaggeredGridView;
import com.lorleria.linkeddesigner.library.StaggeredGridView;
import com.lorleria.linkeddesigner.model.BusinessTypeModel;
import com.lorleria.linkeddesigner.model.ErrorResponse;
import com.lorleria.linkeddesigner.model.ShortShop;
import com.lorleria.linkeddesigner.model.StocktakingModel;
import com.lorleria.linkeddesigner.util.AppPreferences;
import com.lorleria.linkeddesigner.util.DialogHelper;
import com.lorleria.linkeddesigner.util.ShopApi;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WarehouseMenuActivity extends Activity {
	
	private ArrayList<BusinessTypeModel> businessTypes;
	private BusinessTypeAdapter adapter;
	private PullToRefreshStaggeredGridView refreshView;
	/**
	 * Half of the screen width left after a 10 dp gap, given to the adapter as the width of each
	 * cell.
	 */
	private int itemWidth;
	
	/**
	 * Counts change only on success; a failed request leaves the old numbers in place and just
	 * ends the refresh.
	 */
	private void refreshCounts() {
		String accessToken = AppPreferences.getAccessToken(WarehouseMenuActivity.this);
		if(accessToken == null){
			DialogHelper.showToast(WarehouseMenuActivity.this, "accessToken is null");
			return;
		}
		
		HashMap<String,String> headers = new HashMap<String,String>();
		headers.put("Content-Type", "application/json");
		headers.put("X-Auth-Token", accessToken);
		
		ShortShop currentShop = AppPreferences.getCurrentShop(getApplicationContext());					
		// Counts are requested for the shop stored as current in preferences.
		ShopApi.stocktakingLibraries(getApplicationContext(), headers, "REFRESH", currentShop.getId(), new ResponseCallback<String>() {

			@Override
			public void onFailure(int statusCode, Request errorResponse,
					Exception e) {
				refreshView.onRefreshComplete();
				ErrorResponse error = ShopApi.toErrorResponse(statusCode, e);
				Log.e("refresh",statusCode + "");
				Log.e("refresh", error.getMessage());
				DialogHelper.showError(WarehouseMenuActivity.this, statusCode, error,"获取数据失败!");
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				Type type = new TypeToken<List<StocktakingModel>>() {}.getType();
				List<StocktakingModel> values = (List<StocktakingModel>) ShopApi.fromJsonType(content, type);
				
				// Zeroing first makes a type that is absent from the response show 0 instead of
				// its previous count.
				for(BusinessTypeModel typeModel: businessTypes) {
					typeModel.setCount(0);
				}
				
				// Each server entry is matched by businessId against every type's value; if two
				// entries share an id the later one wins, and an id that matches no type is
				// ignored.
				for(StocktakingModel value: values) {
					for(BusinessTypeModel typeModel: businessTypes) {
						if(value.getBusinessId().equals(typeModel.getValue())) {
							typeModel.setCount(value.getCount());
						}
					}
				}
				adapter.notifyDataSetChanged();
				// Both callbacks end the refresh so the pull indicator stops once the request
				// returns.
				refreshView.onRefreshComplete();
			}
			});
	}
	
	/**
	 * The chosen type's value and display name go to the bind screen together with the current
	 * shop's id and category.
	 */
	private void openBindControl(String value,String name){
		ShortShop shop = AppPreferences.getCurrentShop(getApplicationContext());
		Intent intent = new Intent(WarehouseMenuActivity.this, BindWarehouseControlActivity.class);
		intent.putExtra("SHOP_ID", shop.getId());
		intent.putExtra("SHOP_CATEGORY", shop.getCategoryId());
		intent.putExtra("mainTypeName",name);
		intent.putExtra("mainTypeValue", value);
		startActivityForResult(intent, 1000);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 1000 && resultCode == RESULT_OK) {
			// Without ITEMS the counts are reloaded by re-entering the refreshing state; with
			// ITEMS they are forwarded unchanged and this screen finishes.
			if(data.getParcelableArrayListExtra("ITEMS") == null) {
				refreshView.setRefreshing();
			} else {
				Intent result = new Intent();
				result.putParcelableArrayListExtra("ITEMS", data.getParcelableArrayListExtra("ITEMS"));
				setResult(RESULT_OK,result);
				finish();
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_warehouse_menu);		
		
		int[] size = ScreenUtils.getScreenSize(this);
		int gap = ScreenUtils.dpToPx(getApplicationContext(), 10.0f);
		// On a 1080 px wide screen where 10 dp is 30 px, each cell is (1080 - 30) / 2 = 525 px,
		// truncated to an int.
		itemWidth = (int) ((size[0] - gap)/2.0f);
		
		businessTypes = ShopApi.getSortedBusinessTypes(getApplicationContext());		
		// Extra entry for items without a business type
		BusinessTypeModel other = new BusinessTypeModel();
		other.setName("未分类");
		other.setValue("other");
		// Added after sorting, so this entry is the last cell in the grid.
		businessTypes.add(other);
		
		refreshView = (PullToRefreshStaggeredGridView) findViewById(R.id.pull_refresh_gridView);		
		adapter = new BusinessTypeAdapter(getApplicationContext(), businessTypes, itemWidth);
		
		StaggeredGridView gridView = refreshView.getRefreshableView();
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				BusinessTypeModel typeModel = businessTypes.get(position);
				String value = typeModel.getValue();
				String name = typeModel.getName();
				// The "other" entry cannot be opened; tapping it shows a toast and it only
				// displays a count.
				if(value.equals("other")) {
					DialogHelper.showToast(WarehouseMenuActivity.this, "不可选择未分类作品!");
				} else {
					openBindControl(value,name);
				}
			}});
		refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<StaggeredGridView>(){

			@Override
			public void onRefresh(PullToRefreshBase<StaggeredGridView> refreshView) {
				refreshCounts();
			}
			
		});
		
		// Enters the refreshing state on open so the counts load without a manual pull.
		refreshView.setRefreshing();
	}

}
