/*
 * Shows one shop album loaded from the server and lets the user edit its cover, name, business
 * type, description and item list, then save, publish, unpublish or delete it. onCreate reads the
 * shop id, category and album id from the intent, and initViews starts a pull-to-refresh that runs
 * fetchAlbum; the response is kept in album and copied into the widgets by bindAlbum. Every place
 * that fills items appends an empty ShopServiceItem last, which the grid shows as the add cell, so
 * loops over items stop one short of the end. enterEditMode and exitEditMode flip the editing flag
 * that decides which dialogs open, and saving goes through validateAndSave, which uploads a new
 * cover first and then calls saveAlbum. Results from the camera (1), gallery (2) and warehouse
 * picker (1000) come back through onActivityResult under those request codes.
 */
package com.lorleria.linkeddesigner.activities.album;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import okhttp3.Request;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorleria.linkeddesigner.R;
import com.lorleria.linkeddesigner.callback.FileCallback;
import com.lorleria.linkeddesigner.callback.ImageRemoveListener;
import com.lorleria.linkeddesigner.callback.ResponseCallback;
import com.lorleria.linkeddesigner.activities.login.PreviewIdCardActivity;
import com.lorleria.linkeddesigner.activities.warehouse.NewBimProductionActivity;
import com.lorleria.linkeddesigner.activities.warehouse.NewDmtDhProductionActivity;
import com.lorleria.linkeddesigner.activities.warehouse.NewShaPanProductionActivity;
import com.lorleria.linkeddesigner.activities.warehouse.WarehouseMenuActivity;
import com.lorleria.linkeddesigner.activities.warehouse.XgtProductionActivity;
import com.lorleria.linkeddesigner.adapters.AlbumPhotoAdapter;
import com.lorleria.linkeddesigner.util2.ScreenUtils;
import com.lorleria.linkeddesigner.library.PullToRefreshBase;
import com.lorleria.linkeddesigner.library.PullToRefreshScrollView;
import com.lorleria.linkeddesigner.model.BusinessTypeModel;
import com.lorleria.linkeddesigner.model.ErrorResponse;
import com.lorleria.linkeddesigner.model.FileInfo;
import com.lorleria.linkeddesigner.model.ShopAlbum;
import com.lorleria.linkeddesigner.model.ShopServiceItem;
import com.lorleria.linkeddesigner.model.TempAlbumModel;
import com.lorleria.linkeddesigner.util.AppPreferences;
import com.lorleria.linkeddesigner.util.DialogHelper;
import com.lorleria.linkeddesigner.util.FormatUtils;
import com.lorleria.linkeddesigner.util.ImageCompressor;
import com.lorleria.linkeddesigner.util.ImageLoader;
import com.lorleria.linkeddesigner.util.PermissionUtils;
import com.lorleria.linkeddesigner.util.ShopApi;
import com.lorleria.linkeddesigner.view.MyGridView;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implements ImageRemoveListener so the photo adapter can report a removed grid item through
 * onRemove.
 */
public class NewAlbumDetailActivity extends Activity implements View.OnClickListener, ImageRemoveListener{
	private String shopId;
	private String shopCategory;
	private String albumId;
	/**
	 * Set only after a successful unpublish, so that leaving through finishWithResult reports
	 * RESULT_OK to the caller.
	 */
	private boolean unpublished;
	/**
	 * True between enterEditMode and exitEditMode; showImageOptions and the business type row read
	 * it to decide whether editing dialogs open.
	 */
	private boolean editing;
	
	/**
	 * File the camera app writes into; kept across recreation through onSaveInstanceState and
	 * onCreate so onActivityResult can still find it.
	 */
	private File cameraFile;
	/**
	 * Locally chosen cover that has not been uploaded yet; non-null counts as an unsaved change,
	 * and bindAlbum clears it.
	 */
	private File coverFile;
	private ProgressDialog progressDialog;
	
	//widget
	private PullToRefreshScrollView refreshScrollView;
	/**
	 * Pixel sizes computed once in onCreate and reused for the cover image and the grid cells.
	 */
	private int screenWidth;
	private int imageSize;
	private int itemWidth;
	private SimpleDraweeView productIcon;
	private EditText nameEdit;
	private TextView mainTypeText;
	private ImageView mainTypeArrow;
	/**
	 * Business type value sent on save; starts from the album and is replaced when the type dialog
	 * is confirmed.
	 */
	private String businessId;
	private EditText descriptionEdit;
	private MyGridView gridView;
	/**
	 * Grid contents in display order, with the trailing placeholder that acts as the add cell.
	 */
	private ArrayList<ShopServiceItem> items;
	private AlbumPhotoAdapter adapter;
	private TextView editButton;
	private View shareLayout;
	private View downLayout;
	private View deleteLayout;
	private View commitLayout;
	
	/**
	 * Last copy fetched from the server; null until the first fetch succeeds, and the baseline
	 * that hasUnsavedChanges compares against.
	 */
	private ShopAlbum album;
	/**
	 * Index into the business type list chosen in the open dialog, or -1 when none is chosen.
	 */
	private int selectedTypeIndex = -1;
	
	//string res
	private String setAlbumIconTitle;
	private String setProductNameTitle;
	private String setAlbumDescTitle;
	private String takePhotoLabel;
	private String openGalleryLabel;
	private String reviewPhotoLabel;
	private String waitingMessage;
	private String noSdcardMessage;
	private String sendFailedMessage;
	private String knowLabel;
	private String confirmLabel;
	private String cancelLabel;
	private String noticeTitle;
	private String saveNotice;
	private String exitMessage;
	
	private String deleteNotice;
	private String deleteConfirm;
	private String albumIconTitle;
	
	/**
	 * Caches resource strings in fields; onCreate runs it before initViews so the labels exist
	 * before any dialog or request uses them.
	 */
	private void loadStrings() {
		this.deleteNotice = getResources().getString(R.string.delete_notice);
		this.deleteConfirm = getResources().getString(R.string.delete_album_confirm);
		this.albumIconTitle = getResources().getString(R.string.album_icon);
		
		this.cancelLabel = getResources().getString(R.string.cancel);
		this.noticeTitle = getResources().getString(R.string.notice);
		this.saveNotice = getResources().getString(R.string.album_info_need_save);
		this.exitMessage = getResources().getString(R.string.exit_goods);
		
		this.setAlbumIconTitle = getResources().getString(R.string.set_album_icon);
		this.setProductNameTitle = getResources().getString(R.string.set_product_name);
		this.setAlbumDescTitle = getResources().getString(R.string.set_album_des);
		this.takePhotoLabel = getResources().getString(R.string.take_photo);
		this.openGalleryLabel = getResources().getString(R.string.open_gallery);
		this.reviewPhotoLabel = getResources().getString(R.string.review_photo);
		this.waitingMessage = getResources().getString(R.string.data_waiting);
		this.noSdcardMessage = getResources().getString(R.string.no_sdcard);
		this.sendFailedMessage = getResources().getString(R.string.send_failed);
		this.knowLabel = getResources().getString(R.string.i_know);
		this.confirmLabel = getResources().getString(R.string.confirm);
	}
	
	/**
	 * Request codes 1 (camera) and 2 (gallery) both set the pending cover and show it at once at
	 * screenWidth by imageSize; any other code is ignored.
	 */
	private void applyCoverFile(int requestCode, File file) {
		switch(requestCode) {
		case 1:
		case 2:
			this.coverFile = file;
			ImageLoader.showImage(productIcon, Uri.fromFile(file), screenWidth, imageSize);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Opens the full-screen preview activity for the given image Uri.
	 */
	private void openPreview(Uri uri) {
		Intent intent = new Intent(this, PreviewIdCardActivity.class);
        intent.setData(uri);
        startActivity(intent);
	}
	
	/**
	 * In edit mode offers take photo, gallery and, when the tapped view carries a tag (cast to
	 * Uri), a preview option; outside edit mode a tagged view opens the preview directly and an
	 * untagged one does nothing.
	 */
	private void showImageOptions(final View view, String title, final int index) {
		if (editing) {
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
			adapter.add(takePhotoLabel);
			adapter.add(openGalleryLabel);
			if (view.getTag() != null) {
				adapter.add(reviewPhotoLabel);
			}
			
		    
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(title).setIcon(R.drawable.logo);
			builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// index names the image slot that was tapped; only slot 0, the album cover,
					// has actions.
					switch(index) {
					case 0:
						// which follows the order the labels were added to the adapter: 0 camera,
						// 1 gallery, 2 preview.
						if (which == 0) {
							openCamera(1);
						} else if (which == 1) {
							openGalleryPicker(2);
						} else if (which == 2) {
				        	openPreview((Uri) view.getTag());
				        }
						break;
					default:
						break;
					}
					
				}
			});
			builder.show();
		} else {
			if (view.getTag() != null) {
	        	openPreview((Uri) view.getTag());
	        }
		}
	}
	
	private void initViews() {
		this.refreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
		// The listener is registered before setRefreshing at the end of this method, so the first
		// load also runs through fetchAlbum.
		refreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				fetchAlbum();
			}
		});
		//gridview
		gridView = (MyGridView) findViewById(R.id.mGridView);
		// Starts with only the placeholder, so the grid shows just the add cell until the album
		// arrives.
		this.items = new ArrayList<ShopServiceItem>();
		items.add(new ShopServiceItem());
		adapter = new AlbumPhotoAdapter(getApplicationContext(), items, itemWidth, this);
		adapter.setEditModeQuietly(false);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The last position is always the placeholder, which opens the warehouse picker;
				// every other position opens that item's detail screen.
				if (position == items.size() - 1) {
					openWarehouseMenu();
				} else {
					openProduction(position);
				}
			}
		});
		
		nameEdit = (EditText) findViewById(R.id.product_name_et);
		mainTypeText = (TextView) findViewById(R.id.main_type_tv);
		mainTypeArrow = (ImageView) findViewById(R.id.main_type_arrow);
		descriptionEdit = (EditText) findViewById(R.id.description_et);
		findViewById(R.id.main_type_ll).setOnClickListener(this);
		editButton = (TextView) findViewById(R.id.edit_tv);
		editButton.setOnClickListener(this);
		productIcon = (SimpleDraweeView) findViewById(R.id.productIconView);
		productIcon.setOnClickListener(this);
		downLayout = findViewById(R.id.down_ll);
		findViewById(R.id.xiajia_btn).setOnClickListener(this);
		deleteLayout = findViewById(R.id.delete_ll);
		findViewById(R.id.delete_btn).setOnClickListener(this);
		commitLayout = findViewById(R.id.commit_ll);
		findViewById(R.id.save_btn).setOnClickListener(this);
		findViewById(R.id.shangjia_btn).setOnClickListener(this);
		findViewById(R.id.shangjia2_btn).setOnClickListener(this);
		//share
		this.shareLayout = findViewById(R.id.share_ll);
		shareLayout.setOnClickListener(this);
		
		refreshScrollView.setRefreshing();
	}
	
	/**
	 * Picks the detail screen from shopCategory; a category matching none of the cases leaves
	 * intent null and the tap does nothing.
	 */
	private void openProduction(int position) {
		Intent intent = null;
		switch(shopCategory) {
		case "bim":
			intent = new Intent(this, NewBimProductionActivity.class);
			break;
		case "xgt":
			intent = new Intent(this, XgtProductionActivity.class);
			break;
		case "sp":
			intent = new Intent(this, NewShaPanProductionActivity.class);
			break;
		case "dmt":
		case "dh":
			intent = new Intent(this, NewDmtDhProductionActivity.class);
			break;
		}
		//other basic info
		if (intent != null) {
			intent.putExtra("SHOP_ID", shopId);
			intent.putExtra("SHOP_CATEGORY", shopCategory);
			// position indexes items directly, which lines up because the placeholder is excluded
			// by the caller's check.
			intent.putExtra("itemId", items.get(position).getId());
			intent.putExtra("FROM", "ALBUM");
			startActivity(intent);
		}
	}
	
	/**
	 * Without a loaded album a refresh is started; otherwise the cached album is rebound, which
	 * overwrites the widgets and drops any local edits and pending cover.
	 */
	private void refreshAlbumView() {
		if (this.album == null) {
			this.refreshScrollView.setRefreshing();
		} else {
			bindAlbum();
		}
	}
	
	/**
	 * action is sent as the album state: 0 from the save button, 1 from either publish button.
	 * Checks run in order and the first failure shows a toast and stops, e.g. a 31-character
	 * trimmed name fails the second check before the description is looked at.
	 */
	private void validateAndSave(final int action) {
		//name
		if (this.nameEdit.getText().toString().trim().equals("")) {
			DialogHelper.showToast(this, "\u8bf7\u8bbe\u7f6e\u4e13\u8f91\u540d\u79f0!");
		} else if (this.nameEdit.getText().toString().trim().length() >
			30) {
			DialogHelper.showToast(this, "\u4e13\u8f91\u540d\u79f0\u5e94\u5c0f\u4e8e30\u4e2a\u5b57!");			
		}  else if (this.descriptionEdit.getText().toString().trim().equals("")) {
			DialogHelper.showToast(this, "\u8bf7\u8bbe\u7f6e\u4e13\u8f91\u63cf\u8ff0!");
		} else if (this.descriptionEdit.getText().toString().trim().length() >
			1000) {
			DialogHelper.showToast(this, "\u4e13\u8f91\u63cf\u8ff0\u5e94\u5c0f\u4e8e1000\u4e2a\u5b57!");
		}  else if (action == 1 && 
				this.items.size() == 1) {
			DialogHelper.showToast(this, "\u8bf7\u8bbe\u7f6e\u4e13\u8f91\u4f5c\u54c1!");
		} else {
			// The cancelable progress dialog is dismissed in every failure branch below and in
			// saveAlbum's callbacks.
			progressDialog = ProgressDialog.show(this, null, waitingMessage, true, true);
			final String token = AppPreferences.getAccessToken(getApplicationContext());
			// A new cover is compressed, uploaded, and its returned FileInfo passed on, so the
			// album update only runs after the cover URL is known; failure at either step ends the
			// save with an error.
			if (this.coverFile != null) {
				ImageCompressor.compressImage(getApplicationContext(), this.coverFile, new FileCallback() {

					@Override
					public void onSuccess(File file) {
						HashMap<String,String> headers = new HashMap<String,String>();
				        headers.put("X-Auth-Token", token);
						ShopApi.uploadFile(getApplicationContext(),
								"albumCoverImage", headers,
								"FILE_TASK", file, new ResponseCallback<String>() {

									@Override
									public void onFailure(int statusCode,
											Request response, Exception exception) {
										progressDialog.dismiss();
										ErrorResponse result = ShopApi.toErrorResponse(statusCode, exception);
										DialogHelper.showError(NewAlbumDetailActivity.this, 
												statusCode, result, sendFailedMessage);
									}

									@Override
									public void onSuccess(int statusCode,
											String content) {
										FileInfo info = ShopApi.fromJson(content, FileInfo.class);
										saveAlbum(token, info, action);
									}
						});
					}
					@Override
					public void onFailure(String message) {
						progressDialog.dismiss();
						DialogHelper.showToast(NewAlbumDetailActivity.this,
								sendFailedMessage);
					}
				});
			} else {
				// With no new cover, info is null and the model carries no cover URL.
				saveAlbum(token, null, action);
			}
		}
	}
	
	/**
	 * Builds the update body from the widgets and sends it for the album with album.getId(), so
	 * album must already be loaded. On success it returns RESULT_OK and closes the screen.
	 */
	private void saveAlbum(String token, FileInfo info, int action) {
		HashMap<String,String> headers = new HashMap<String,String>();
        headers.put("Content-Type", "application/json"); 
        headers.put("X-Auth-Token", token);
        
        TempAlbumModel model = new TempAlbumModel();
        model.setName(this.nameEdit.getText().toString().trim());
        if (info != null) {
        	model.setCoverUrl(info.getUrl());
        }
        model.setBusinessId(businessId);
        model.setDescription(descriptionEdit.getText().toString().trim());
        // Item ids are collected in grid order without the placeholder, e.g. [A, B, placeholder]
        // gives [A.id, B.id]; with only the placeholder, itemIds is left unset.
        if (this.items.size() > 1) {
	        ArrayList<String> itemIds = new ArrayList<String>();
	        for (int i = 0; i < this.items.size() - 1; i++) {
	        	itemIds.add(this.items.get(i).getId());
	        }
	        model.setItemIds(itemIds);
        }
        model.setState(action);
        try {
			ShopApi.updateShopResource(getApplicationContext(), headers,
					"UPDATE_TASK", shopId, "shopAlbums", album.getId(),
					model, new ResponseCallback<String>() {
	
				@Override
				public void onFailure(int statusCode, Request response,
						Exception exception) {
					progressDialog.dismiss();
					ErrorResponse result = ShopApi.toErrorResponse(statusCode, exception);
					Log.e("update album", String.valueOf(statusCode));
					Log.e("update album", result.getMessage());
					DialogHelper.showError(NewAlbumDetailActivity.this, 
							statusCode, result, sendFailedMessage);
				}
	
				@Override
				public void onSuccess(int statusCode, String content) {
					progressDialog.dismiss();
					setResult(RESULT_OK);
					finish();
				}
			});
		} catch (UnsupportedEncodingException e) {
			Log.e("update album", e.getMessage());
			progressDialog.dismiss();
		}
	}
	
	/**
	 * Requests the album named by albumId; on success it replaces album, rebinds the widgets,
	 * leaves edit mode and then sets the buttons by state, ending the refresh on both paths.
	 */
	private void fetchAlbum(){
		String token = AppPreferences.getAccessToken(getApplicationContext());
		HashMap<String,String> headers = new HashMap<String,String>();
        headers.put("Content-Type", "application/json");
        headers.put("X-Auth-Token", token);
		ShopApi.getShopItem(getApplicationContext(), headers,
				"REFRESH", shopId, "shopAlbums", albumId,
				new ResponseCallback<String>() {

			@Override
			public void onFailure(int statusCode, Request response,
					Exception exception) {
				refreshScrollView.onRefreshComplete();
				ErrorResponse result = ShopApi.toErrorResponse(statusCode, exception);
				Log.e("refresh album", String.valueOf(statusCode));
				Log.e("refresh album", result.getMessage());
				DialogHelper.showError(NewAlbumDetailActivity.this,
						statusCode, result, "\u83b7\u53d6\u6570\u636e\u5931\u8d25!");
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				album = ShopApi.fromJson(content, ShopAlbum.class);
				bindAlbum();
				// exitEditMode shows the delete controls and hides the unpublish ones, so the
				// state check after it must run later to override those settings for state 1.
				exitEditMode();
				// State 1 is what a publish sends and what unpublishAlbum reverts to 0; it hides
				// editing and deletion and shows only the unpublish controls.
				if (album.getState() == 1) {
					editButton.setVisibility(View.GONE);
					downLayout.setVisibility(View.VISIBLE);
					deleteLayout.setVisibility(View.GONE);
					commitLayout.setVisibility(View.GONE);
				} else {
					editButton.setVisibility(View.VISIBLE);
					downLayout.setVisibility(View.GONE);
					deleteLayout.setVisibility(View.VISIBLE);
					commitLayout.setVisibility(View.GONE);
				}
				refreshScrollView.onRefreshComplete();
			}
		});
	}
	
	/**
	 * Checks camera permission, then storage permission, then mounted storage, showing a message
	 * for the first that fails. The output file is created before launch so the camera app writes
	 * to its Uri and onActivityResult can read cameraFile.
	 */
	private void openCamera(int requestCode) {
		if (!PermissionUtils.hasCameraPermission(getApplicationContext())) {
			DialogHelper.createMessageDialog(this, "\u8bf7\u5f00\u542f\u5e94\u7528\u62cd\u7167\u6743\u9650!", 
	    			knowLabel, null).show();
		} else if (!PermissionUtils.hasStoragePermissions(getApplicationContext())) {
			DialogHelper.createMessageDialog(this, "\u8bf7\u5f00\u542f\u5e94\u7528\u5b58\u50a8\u6743\u9650!", 
	    			knowLabel, null).show();
		}  else if (PermissionUtils.isExternalStorageMounted()) {
			try {
				//generate image result name
				cameraFile = PermissionUtils.createImageFile();
        		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
                startActivityForResult(intent, requestCode);
			} catch (IOException e) {
				e.printStackTrace();
				DialogHelper.createMessageDialog(this, "\u751f\u6210\u5b58\u50a8\u6587\u4ef6\u5931\u8d25!", 
		    			knowLabel, null).show();
			}
        } else {
        	DialogHelper.createMessageDialog(this, noSdcardMessage, 
	    			knowLabel, null).show();
        }
	}
	
	/**
	 * Clearing coverFile first means the server cover is shown and no pending cover is counted as
	 * a change.
	 */
	private void bindAlbum() {
		this.coverFile = null;
		ImageLoader.loadImage(getApplicationContext(), productIcon, album.getCoverUrl(),
				screenWidth, imageSize, 2, 1, false);
		this.nameEdit.setText(album.getName());
		this.businessId = album.getBusinessId();
		this.mainTypeText.setText(album.getBusiness());
		this.descriptionEdit.setText(album.getDescription());
		//adapter
		this.items.clear();
		this.items.addAll(album.getShortItems());
		this.items.add(new ShopServiceItem());
		this.adapter.notifyDataSetChanged();
		// Sharing is offered only in state 1.
		if (album.getState() == 1) {
			shareLayout.setVisibility(View.VISIBLE);
		} else {
			shareLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The picked image comes back under requestCode as a content Uri, which onActivityResult turns
	 * into a file path through the DATA column.
	 */
	private void openGalleryPicker(int requestCode) {
		Intent intent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, requestCode);
	}
	
	/**
	 * Inside this method the local items is the business type list for the shop category and hides
	 * the grid field of the same name.
	 */
	private void showBusinessTypeDialog() {
		final ArrayList<BusinessTypeModel> items = ShopApi.getBusinessTypes(getApplicationContext(), shopCategory);
		BusinessTypeModel[] models = items.toArray(new BusinessTypeModel[items.size()]); 
		int position = -1;
		// Reset on each opening so a choice left from an earlier, cancelled dialog is never
		// applied; the entry whose value equals businessId is preselected.
		this.selectedTypeIndex = -1;
		if (this.businessId != null) {
			for (int i = 0; i < models.length; i++) {
				if (this.businessId.equals(models[i].getValue())) {
					position = i;
					this.selectedTypeIndex = position;
					break;
				}
			}
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("\u8bf7\u9009\u62e9\u4e13\u8f91\u7c7b\u578b");
		ArrayAdapter<BusinessTypeModel> adapter = new ArrayAdapter<BusinessTypeModel>(this, android.R.layout.simple_list_item_single_choice, items);
		// Tapping a row only records the index; nothing changes until the positive button is
		// pressed.
		builder.setSingleChoiceItems(adapter, position, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				selectedTypeIndex = which;
			}
		});
		builder.setPositiveButton(this.confirmLabel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// When nothing was preselected and no row was tapped, confirming leaves the type
				// unchanged.
				if (selectedTypeIndex != -1) {
					BusinessTypeModel itemModel = items.get(selectedTypeIndex);
					mainTypeText.setText(itemModel.getName());
					businessId = itemModel.getValue();
				}
			}
		});
		builder.setNegativeButton(this.cancelLabel, null);
		builder.show();
	}
	
	/**
	 * Pull-to-refresh is disabled while editing because fetchAlbum rebinds the widgets and would
	 * overwrite unsaved input.
	 */
	private void enterEditMode() {
		this.nameEdit.setEnabled(true);
		mainTypeText.setHint("\u8bf7\u9009\u62e9");
		mainTypeArrow.setVisibility(View.VISIBLE);
		this.descriptionEdit.setEnabled(true);
		adapter.setEditMode(true);
		refreshScrollView.setMode(PullToRefreshBase.Mode.DISABLED);
		// onClick reads this button's label to tell which mode is active, so the label set here
		// and in exitEditMode must stay distinct.
		editButton.setText("\u53d6\u6d88");
		
		downLayout.setVisibility(View.GONE);
		deleteLayout.setVisibility(View.GONE);
		commitLayout.setVisibility(View.VISIBLE);
		editing = true;
	}
	
	/**
	 * Only locks the widgets again; it does not restore their contents, which is why callers
	 * follow it with refreshAlbumView.
	 */
	private void exitEditMode() {
		this.nameEdit.setEnabled(false);
		mainTypeText.setHint("\u672a\u8bbe\u7f6e");
		mainTypeArrow.setVisibility(View.GONE);
		this.descriptionEdit.setEnabled(false);
		adapter.setEditMode(false);
		refreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		editButton.setText("\u7f16\u8f91");
		
		downLayout.setVisibility(View.GONE);
		deleteLayout.setVisibility(View.VISIBLE);
		commitLayout.setVisibility(View.GONE);
		editing = false;
	}
	
	/**
	 * Returns RESULT_OK only after an unpublish in this session; save and delete set their own
	 * result before finishing.
	 */
	private void finishWithResult() {
		if (this.unpublished) {
			setResult(RESULT_OK);
			finish();
		} else {
			finish();
		}
	}
	
	/**
	 * Judge changes.
	 * 
	 * @return whether the album has unsaved changes
	 */
	private boolean hasUnsavedChanges() {
		boolean flag = false;
		// Without a loaded album there is nothing to compare, so the result is false.
		if (album != null) {
			if (coverFile != null) {
				flag = true;
			} else if (!nameEdit.getText().toString().trim().equals(album.getName())) {
				flag = true;
			} else if (businessId != null && !businessId.equals(album.getBusinessId())) {
				flag = true;
			} else if (!descriptionEdit.getText().toString().trim().
					equals(album.getDescription())) {
				flag = true;
			} else if (itemsChanged()) {
				flag = true;
			}
		}
		return flag;
	}

	/**
	 * Compares the grid (minus the placeholder) with the album's items by count first and then by
	 * id at each position, so a reordering alone counts, e.g. [A, B] against [B, A] gives true.
	 */
	private boolean itemsChanged() {
		if ((items.size() - 1) != album.getShortItems().size()) {
			return true;
		}
		for (int i = 0; i < items.size() - 1; i++) {
			// TextUtils.equals treats two null ids as equal instead of throwing.
			if (!TextUtils.equals(items.get(i).getId(), album.getShortItems().get(i).getId())) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Deletes through the batch endpoint with a one-element id list; on success it returns
	 * RESULT_OK and closes the screen.
	 */
	private void deleteAlbum() {
		progressDialog = ProgressDialog.show(this, null, waitingMessage, true, true);
		String token = AppPreferences.getAccessToken(getApplicationContext());
		HashMap<String,String> headers = new HashMap<String,String>();
        headers.put("Content-Type", "application/json");   
        headers.put("X-Auth-Token", token);
        ArrayList<String> ids = new ArrayList<String>();
        ids.add(album.getId());
        try {
			ShopApi.deleteShopResources(getApplicationContext(), headers,
					"ITEMS_DELETE_TASK", shopId, "shopAlbums", ids,
					new ResponseCallback<String>() {
	
				@Override
				public void onFailure(int statusCode, Request response,
						Exception exception) {
					progressDialog.dismiss();
					ErrorResponse result = ShopApi.toErrorResponse(statusCode, exception);
					Log.e("delete album", String.valueOf(statusCode));
					Log.e("delete album", result.getMessage());
					DialogHelper.showError(NewAlbumDetailActivity.this, 
							statusCode, result, "\u5220\u9664\u4e13\u8f91\u5931\u8d25!");
				}
	
				@Override
				public void onSuccess(int statusCode, String content) {
					progressDialog.dismiss();
					setResult(RESULT_OK);
					finish();
				}
			});
		} catch (UnsupportedEncodingException e) {
			Log.e("delete album", e.getMessage());
			progressDialog.dismiss();
		}
	}
	
	/**
	 * On success it updates the screen locally instead of refetching: state becomes 0, sharing is
	 * hidden, editing and deletion come back, and unpublished makes leaving report RESULT_OK.
	 */
	private void unpublishAlbum() {
		progressDialog = ProgressDialog.show(this, null, waitingMessage, true, true);
		String token = AppPreferences.getAccessToken(getApplicationContext());
		HashMap<String,String> headers = new HashMap<String,String>();
        headers.put("Content-Type", "application/json");   
        headers.put("X-Auth-Token", token);
        try {
			ShopApi.unpublishShopAlbum(getApplicationContext(), headers,
					"ALBUM_UNPUBLISH_TASK", shopId, album.getId(),
					new ResponseCallback<String>() {
	
				@Override
				public void onFailure(int statusCode, Request response,
						Exception exception) {
					progressDialog.dismiss();
					ErrorResponse result = ShopApi.toErrorResponse(statusCode, exception);
					Log.e("albumUnPublish", String.valueOf(statusCode));
					Log.e("albumUnPublish", result.getMessage());
					DialogHelper.showError(NewAlbumDetailActivity.this, 
							statusCode, result, "\u53d6\u6d88\u53d1\u5e03\u5931\u8d25!");
				}
	
				@Override
				public void onSuccess(int statusCode, String content) {
					progressDialog.dismiss();
					//modify album state
	        		editButton.setVisibility(View.VISIBLE);
					album.setState(0);
					shareLayout.setVisibility(View.GONE);
					exitEditMode();
					//toast
					DialogHelper.showToast(NewAlbumDetailActivity.this, "\u53d6\u6d88\u53d1\u5e03\u6210\u529f!");
					unpublished = true;
				}
			});
		} catch (UnsupportedEncodingException e) {
			Log.e("albumUnPublish", e.getMessage());
			progressDialog.dismiss();
		}
	}
	
	private void openWarehouseMenu() {
		Intent intent = new Intent(this, WarehouseMenuActivity.class);
		// The picked items return under request code 1000 as the "ITEMS" extra.
		startActivityForResult(intent, 1000);
	}

	@Override
	public void onRemove(int position) {
		// position comes from the adapter and is removed from the same list it displays.
		items.remove(position);
		adapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// data is null when the gallery is dismissed, so nothing is read then; a row whose DATA
		// path is null is skipped.
		if (requestCode == 2 && data != null) {
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
            Cursor cursor = managedQuery(data.getData(), filePathColumn,
                    null, null, null);
            if (cursor != null) {
                int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                if (cursor.moveToFirst()) {
                    String picturePath = cursor.getString(columnIndex);
                    if (picturePath != null) {
                        applyCoverFile(requestCode, new File(picturePath));
                    }
                }
                // managedQuery hands the cursor to the activity to manage; it is closed here only
                // below API 14.
                if (Integer.parseInt(Build.VERSION.SDK) < 14) {
                    cursor.close();
                }
            }
		} else if (requestCode == 1) {
			// The capture is used only when the camera reports RESULT_OK and the target file is
			// known.
			if (resultCode == RESULT_OK && this.cameraFile != null) {
				applyCoverFile(requestCode, this.cameraFile);
			}
		} else if (requestCode == 1000) {
			if (resultCode == RESULT_OK) {
				ArrayList<ShopServiceItem> files = data.getParcelableArrayListExtra("ITEMS");
				ArrayList<ShopServiceItem> acceptableList = new ArrayList<ShopServiceItem>();
				boolean flag;
				for (ShopServiceItem item : files) {
					flag = false;
					//duplicate items
					for (int i = 0; i < items.size() - 1; i++) {
						if (items.get(i).getId().equals(item.getId())) {
							flag = true;
							break;
						}
					}
					//and add
					if (!flag) {
						item.setEnabled(true);
						acceptableList.add(item);
					}
				}
				items.addAll(items.size() - 1, acceptableList);
	            adapter.notifyDataSetChanged();
	            // Posting the scroll lets the grid lay out the new rows first, so fullScroll
	            // reaches the real bottom.
	            new Handler().post(new Runnable() {

					@Override
					public void run() {
						refreshScrollView.getRefreshableView().fullScroll(ScrollView.FOCUS_DOWN);
					}
	            });
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the camera target path is saved; it is restored in onCreate for the camera result
		// that arrives after recreation.
		if (cameraFile != null) {
			outState.putString("cameraFile", cameraFile.getAbsolutePath());
		}
	}

	@Override
	public void onBackPressed() {
		// With unsaved changes a confirmation is shown; its positive button leaves without saving
		// and cancel keeps the screen open.
		if (hasUnsavedChanges()) {
			DialogHelper.createConfirmDialog(this, this.noticeTitle, this.saveNotice, this.exitMessage, 
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,	int which) {
							finishWithResult();
						}
			}, this.cancelLabel, null).show();
		} else {
			finishWithResult();
		}
	}
	
	@Override
	public void onClick(final View view) {
		switch(view.getId()) {
		case R.id.productIconView:
			showImageOptions(view, this.albumIconTitle, 0);
			break;
		case R.id.main_type_ll:
			if (editing) {
				showBusinessTypeDialog();
			}
			break;
		case R.id.edit_tv:
			// The label decides the mode: the view-mode label enters editing, anything else means
			// leaving it.
			if (editButton.getText().toString().equals("\u7f16\u8f91")) {
				enterEditMode();
			} else {
				// Leaving with changes offers saving as state 0 or discarding, which rebinds the
				// last fetched album.
				if (hasUnsavedChanges()) {
					DialogHelper.createConfirmDialog(this, "\u63d0\u793a", "\u4e13\u8f91\u6709\u4fee\u6539,\u8bf7\u5148\u4fdd\u5b58!", "\u4fdd\u5b58", new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog,int which) {
								validateAndSave(0);	
							}
						}, "\u53d6\u6d88", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								exitEditMode();
		                		refreshAlbumView();
							}
						}).show();
				} else {
					exitEditMode();
                	refreshAlbumView();
				}
			}
			break;
		case R.id.share_ll:
			// Sharing needs a loaded album; the shop name is added to the title only when an
			// access token exists.
			if (album != null) {
				String objectType = "albums";
	            String imageUrl = ImageLoader.getImageUrl(getApplicationContext(), album.getCoverUrl(), 1, 1, false);
	            String token = AppPreferences.getAccessToken(getApplicationContext());
	            String title;
	            if (token == null) {
	            	title = "\u53c8\u51fa\u65b0\u4e13\u8f91\u5566\uff1a" + album.getName();
	            } else {
	            	title = album.getShopName() + "\u53c8\u51fa\u65b0\u4e13\u8f91\u5566\uff1a" + album.getName();
	            }
	            
	            FormatUtils.showShareDialog(this, true, title, 
	            		AppPreferences.buildShareUrl(getApplicationContext(), objectType, album.getId()), "\u9760\u8c31\u7684\u5efa\u7b51\u8bbe\u8ba1\u5916\u5305\u5e73\u53f0\uff0c\u5c31\u5728\u8bbe\u8ba1\u8fde\u8fde\u770b\uff0c\u7701\u5fc3 \u7701\u65f6 \u7701\u4e8b!",
	            		imageUrl);
			}
			break;
		case R.id.save_btn:
			validateAndSave(0);
			break;
		case R.id.shangjia_btn:
		// Both publish buttons go through the same validation with action 1.
		case R.id.shangjia2_btn:
			validateAndSave(1);
			break;
		case R.id.xiajia_btn:
			unpublishAlbum();
			break;
		case R.id.delete_btn:
			// Deletion runs only after the user confirms.
			DialogHelper.createConfirmDialog(this, this.deleteNotice, this.deleteConfirm, this.confirmLabel, 
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							deleteAlbum();
						}
						
					}, this.cancelLabel, null).show();
			break;
		}
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album_detail_new);
		this.loadStrings();
		
		//2:1 cover, width 3 column
		screenWidth = ScreenUtils.getScreenSize(this)[0];
		// The cover is shown at half the screen width in height, a 2:1 frame.
		imageSize = (int) (screenWidth / 2.0f);
		int padding = ScreenUtils.dpToPx(getApplicationContext(), 40.0f);
		// Three grid columns share the width left after 40dp of padding, e.g. 1080 px with 40dp at
		// density 3 (120 px) gives (1080 - 120) / 3 = 320 px per cell.
		itemWidth = (int) ((screenWidth - padding) / 3.0f);
		
		this.shopId = getIntent().getStringExtra("SHOP_ID");
		this.shopCategory = getIntent().getStringExtra("SHOP_CATEGORY");
		this.albumId = getIntent().getStringExtra("itemId");
		// cameraFile is restored before any result can be delivered, so a camera capture survives
		// recreation.
		if (savedInstanceState != null && savedInstanceState.getString("cameraFile") != null) {
			this.cameraFile = new File(savedInstanceState.getString("cameraFile"));
		}
		
		// Must come after the sizes are computed, because the adapter is created with itemWidth.
		initViews();
	}
}
