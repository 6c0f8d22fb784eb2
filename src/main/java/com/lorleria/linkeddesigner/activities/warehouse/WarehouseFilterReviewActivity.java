/*
 * Shows a swipeable pager of shop library items, one ProductImageFragment per ShopServiceItem
 * received in FILE_LIST, opened at SELECTED_INDEX, with optional delete and edit buttons that act
 * on the page in view. Deleting asks for confirmation, sends that item's id to the server and, on
 * success, drops the item. Editing opens an editor chosen by shop category and drops the item when
 * the editor reports success. items and fragments are parallel lists kept aligned by index, so
 * every removal touches both before the adapter is notified, and once anything has changed,
 * leaving returns the remaining items to the caller.
 */
package com.lorleria.linkeddesigner.activities.warehouse;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;

import okhttp3.Request;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.lorleria.linkeddesigner.R;
import com.lorleria.linkeddesigner.adapters.FragmentListPagerAdapter;
import com.lorleria.linkeddesigner.adapters.ViewPagerFixed;
import com.lorleria.linkeddesigner.callback.ResponseCallback;
import com.lorleria.linkeddesigner.util2.ScreenUtils;
import com.lorleria.linkeddesigner.model.ErrorResponse;
import com.lorleria.linkeddesigner.model.ShopServiceItem;
import com.lorleria.linkeddesigner.util.AppPreferences;
import com.lorleria.linkeddesigner.util.DialogHelper;
import com.lorleria.linkeddesigner.util.ShopApi;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

public class WarehouseFilterReviewActivity extends FragmentActivity implements View.OnClickListener {
	private int screenWidth;
	private ViewPagerFixed viewPager;
	private FragmentListPagerAdapter adapter;
	private ArrayList<ShopServiceItem> items;
	private ArrayList<Fragment> fragments;
	/**
	 * Read from the showControl extra, default true; when false the delete and edit buttons are
	 * hidden and never get a click listener.
	 */
	private boolean showControl;
	/**
	 * Set after a successful delete or edit; onBackPressed uses it to choose between returning
	 * RESULT_OK with the remaining items and a plain back.
	 */
	private boolean modified;
	
	private ProgressDialog progressDialog;
	private String shopId;
	private String shopCategory;
	private String deleteNotice;
	private String deleteConfirm;
	private String confirmText;
	private String cancelText;
	private String waitingText;
	
	/**
	 * Deletion runs only from the confirm button; the cancel button has no listener, so dismissing
	 * the dialog leaves the item untouched.
	 */
	private void confirmDelete(final int position) {
		Dialog dialog = DialogHelper.createConfirmDialog(WarehouseFilterReviewActivity.this, deleteNotice,deleteConfirm,confirmText,new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				deleteItem(position);
				
			}
		},cancelText,null);
		
		dialog.show();
	}
	
	private void deleteItem(final int position) {
		String accessToken = AppPreferences.getAccessToken(getApplicationContext());
		if(accessToken == null){
			DialogHelper.showToast(WarehouseFilterReviewActivity.this, "accessToken is null");
			return;
		}
		
		// The progress dialog is cancelable, so the user can dismiss it while the request is still
		// running; each callback dismisses it again.
		progressDialog = ProgressDialog.show(WarehouseFilterReviewActivity.this, null, waitingText , true, true);
		HashMap<String,String> headers = new HashMap<String,String>();
		headers.put("Content-Type", "application/json");
		headers.put("X-Auth-Token", accessToken);
		
		try {
			ArrayList<String> ids = new ArrayList<String>();
			// The update call takes a list of ids, but only the id of the page that was showing is
			// sent.
			ids.add(items.get(position).getId());
			ShopApi.updateLibraryItems(getApplicationContext(), headers, "ITEMS_DELETE_TASK", shopId, ids, new ResponseCallback<String>() {

				@Override
				public void onFailure(int statusCode, Request errorResponse,
						Exception e) {
					progressDialog.dismiss();
					ErrorResponse error = ShopApi.toErrorResponse(statusCode, e);
					DialogHelper.showError(WarehouseFilterReviewActivity.this, statusCode, error,"删除失败!");					
				}

				@Override
				public void onSuccess(int statusCode, String content) {
					progressDialog.dismiss();
					// Removes by index the item that was on screen when delete was tapped; both
					// lists are cut at the same index so page and item positions stay equal.
					items.remove(position);
					fragments.remove(position);
					adapter.notifyDataSetChanged();
					modified = true;
					// With nothing left to show the screen closes itself, and since modified is
					// already true the caller receives an empty list.
					if(items.size() == 0) {
						onBackPressed();
					}
				}
				});
		} catch (UnsupportedEncodingException e) {
			Log.e("delete items",e.getMessage());
			progressDialog.dismiss();
		}
	}
	
	private void openEditor(int position) {
		Intent newIntent = null;		
		// dmt and dh share one editor; any other category leaves newIntent null, so the tap does
		// nothing.
		switch (shopCategory) {
		case "bim":
			newIntent = new Intent(WarehouseFilterReviewActivity.this, NewBimProductionActivity.class);
			break;
		case "dmt":
		case "dh":
			newIntent = new Intent(WarehouseFilterReviewActivity.this, NewDmtDhProductionActivity.class);
			break;
		case "sp":
			newIntent = new Intent(WarehouseFilterReviewActivity.this, NewShaPanProductionActivity.class);
			break;
		case "xgt":
			newIntent = new Intent(WarehouseFilterReviewActivity.this, XgtProductionActivity.class);
			break;
		}
		
		if(newIntent != null) {
			newIntent.putExtra("SHOP_ID", shopId);
			newIntent.putExtra("SHOP_CATEGORY", shopCategory);
			// The index goes to the editor so onActivityResult can read it back and remove the
			// matching page.
			newIntent.putExtra("SELECTED_INDEX", position);	
			String id = items.get(position).getId();
			newIntent.putExtra("itemId",id);
			startActivityForResult(newIntent, 1000);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 1000 && resultCode == Activity.RESULT_OK) {
			modified = true;
			// An edited item is removed from this review rather than reloaded; a missing index
			// (-1) only marks the screen modified.
			int selIndex = data.getIntExtra("SELECTED_INDEX", -1);
			if(selIndex != -1) {
				items.remove(selIndex);
				fragments.remove(selIndex);
				adapter.notifyDataSetChanged();
				if(items.size() == 0) {
					onBackPressed();
				}
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		// Hand the remaining items back when anything was deleted or edited
		if(modified) {
			Intent data = new Intent();
			// The same list received as FILE_LIST, minus every entry removed here.
			data.putParcelableArrayListExtra("selector_results", items);
			setResult(RESULT_OK, data);
			finish();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		// Both buttons act on whichever page is showing at the moment of the tap.
		int position = viewPager.getCurrentItem();
		switch(v.getId()) {
		case R.id.delete_ll:
			confirmDelete(position);
			break;
		case R.id.edit_ll:
			openEditor(position);
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upload_review);
		
		// Width in pixels, passed to each fragment as its width argument.
		screenWidth = ScreenUtils.getScreenSize(this)[0];
		deleteNotice = getResources().getString(R.string.delete_notice);
		deleteConfirm = getResources().getString(R.string.delete_data_confirm);
		confirmText = getResources().getString(R.string.confirm);
		cancelText = getResources().getString(R.string.cancel);
		waitingText = getResources().getString(R.string.data_waiting);
		
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(WarehouseFilterReviewActivity.this)
		        .build();
        
        // Sets up the shared ImageLoader singleton with default settings on every creation of this
        // screen.
        ImageLoader.getInstance().init(config);
		
		showControl = getIntent().getBooleanExtra("showControl", true);
		shopId = getIntent().getStringExtra("SHOP_ID");
		shopCategory = getIntent().getStringExtra("SHOP_CATEGORY");
		
		items = getIntent().getParcelableArrayListExtra("FILE_LIST");
		int selectedIndex = getIntent().getIntExtra("SELECTED_INDEX",0);
		
		fragments = new ArrayList<>();
		// One fragment per item in the same order, which is what lets a single index address both
		// lists.
		for(ShopServiceItem file: items) {
			ProductImageFragment fragment = new ProductImageFragment();
			Bundle args = new Bundle();
			args.putParcelable("path", file);
			args.putInt("width", screenWidth);
			fragment.setArguments(args);
			
			fragments.add(fragment);
		}
		
		 viewPager =  (ViewPagerFixed) findViewById(R.id.viewPager);
		 adapter = new FragmentListPagerAdapter(getSupportFragmentManager(), fragments);
		 viewPager.setAdapter(adapter);
		 
		 // Starts on the page the caller selected, or the first page when no index was given.
		 viewPager.setCurrentItem(selectedIndex);
		 if(showControl) {
			 findViewById(R.id.delete_ll).setVisibility(View.VISIBLE);
			 findViewById(R.id.edit_ll).setVisibility(View.VISIBLE);
			 findViewById(R.id.delete_ll).setOnClickListener(this);
			 findViewById(R.id.edit_ll).setOnClickListener(this);
		 } else {
			 findViewById(R.id.delete_ll).setVisibility(View.GONE);
			 findViewById(R.id.edit_ll).setVisibility(View.GONE);
		 }
	} 

}
