/*
 * Lets a shop owner build one new production service item, validate it, upload its media and
 * submit it to the shop library. Form values gather in fields through dialogs and child activities
 * whose results arrive in onActivityResult. On save, saveProduct checks the fields and fills a
 * TempShopServiceItem. It then uploads the first image as the cover, uploads the remaining images
 * in parallel, optionally uploads one MP4 video, and only then calls submitProduct. The shared
 * progressDialog stays open across this whole callback chain, and every failure branch dismisses
 * it.
 */
package com.lorleria.linkeddesigner.activities.warehouse;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import okhttp3.Request;

import com.lorleria.linkeddesigner.R;
import com.lorleria.linkeddesigner.activities.addresses.NormalAddressActivity;
import com.lorleria.linkeddesigner.activities.projects.SingleChooseActivity;
import com.lorleria.linkeddesigner.adapters.ImagePathAdapter;
import com.lorleria.linkeddesigner.callback.FileCallback;
import com.lorleria.linkeddesigner.callback.PriceRangeListener;
import com.lorleria.linkeddesigner.callback.ResponseCallback;
import com.lorleria.linkeddesigner.util2.ScreenUtils;
import com.lorleria.linkeddesigner.util.AppPreferences;
import com.lorleria.linkeddesigner.util.DialogHelper;
import com.lorleria.linkeddesigner.util.FileUtils;
import com.lorleria.linkeddesigner.util.FormatUtils;
import com.lorleria.linkeddesigner.util.ImageCompressor;
import com.lorleria.linkeddesigner.util.PermissionUtils;
import com.lorleria.linkeddesigner.util.ShopApi;
import com.lorleria.linkeddesigner.model.BusinessTypeModel;
import com.lorleria.linkeddesigner.model.CityLocationWrapper;
import com.lorleria.linkeddesigner.model.ErrorResponse;
import com.lorleria.linkeddesigner.model.FileInfo;
import com.lorleria.linkeddesigner.model.SubBusinessTypeModel;
import com.lorleria.linkeddesigner.model.TempShopServiceItem;
import com.lorleria.linkeddesigner.view.MyGridView;
import com.suke.widget.SwitchButton;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

/**
 * Acts as its own click listener; onClick dispatches on view id for every row and button wired in
 * bindViews.
 */
public class NewAddDmtDhProductionActivity extends Activity implements
		View.OnClickListener {
	/**
	 * Both ids come from the SHOP_ID and SHOP_CATEGORY intent extras. shopCategory also selects
	 * the business type list and the price unit suffix.
	 */
	private String shopId;
	private String shopCategory;
	private View productNameStar;

	private View mainTypeStar;
	private View subTypeStar;
	private View orderAttributesStar;
	private View refLinkStar;
	private View productMethodStar;
	private View projectLocStar;
	private View priceStar;
	private View productXingzhiStar;
	private View workingDayStar;
	private View commitLayout;
	private ImageView mainTypeArrow;
	private ImageView subTypeArrow;
	private ImageView orderAttributesArrow;
	private ImageView refLinkArrow;
	private ImageView productMethodArrow;
	private ImageView projectLocArrow;
	private ImageView productXingzhiArrow;
	private EditText productNameEt;
	private TextView mainTypeTv;
	private TextView subTypeTv;
	private TextView orderAttributesTv;
	private TextView refLinkTv;
	private TextView productMethodTv;
	private TextView projectLocTv;
	private EditText workingDayEt;
	private TextView productXingzhiTv;
	private TextView priceTv;
	private SwitchButton orderSwitch;
	private TextView speedStar;
	private View addLayout;
	private View referenceLayout;

	/**
	 * Row index picked in the open type dialog, or -1 when nothing is picked. It is recomputed
	 * from mainTypeId each time the dialog opens.
	 */
	private int mainTypeIndex = -1;
	private int subTypeIndex = -1;

	/**
	 * mainTypeId may arrive preset through the mainType extra. Choosing a new main type clears
	 * subTypeId, because the sub types are loaded per main type.
	 */
	private String mainTypeId;
	private String subTypeId;
	/**
	 * Stays null until the address picker returns. Only then does the item get a project location,
	 * and only then does the picker open on the stored values instead of its defaults.
	 */
	private String province;
	private String city;
	private String district;
	private String purpose;
	private String noticeTitle;
	private String unsavedMessage;

	/**
	 * Holds the making-method choice under the same Chinese key used as the chooser title. It is
	 * sent with the item only when it is non-empty.
	 */
	private HashMap<String, String> parameters = new HashMap<String, String>();

	private String exitText;
	private String cancelText;

	private String refUrl;
	private String workType;
	private String chooseMainTypesText;
	private String chooseSubTypesText;

	/**
	 * Both prices are in hundredths of the display unit, so 12.5 is stored as 1250. Zero means the
	 * bound was not set.
	 */
	private long price;
	private long upperPrice;

	private String setPriceMessage;
	private String setIconMessage;
	private String setDaysMessage;
	private String setParamsMessage;
	private String loadingText;
	private String noSdcardText;
	private String sendFailedText;
	private String knowText;
	private String confirmText;
	private String iconTitle;
	private String setNameMessage;

	private MyGridView imageGrid;
	/**
	 * filePaths holds the chosen image files, and element 0 is the cover image. displayPaths backs
	 * the grid: it holds the same paths plus an ADD_ONE sentinel at index 0 while fewer than 6
	 * images exist.
	 */
	private ArrayList<String> filePaths;
	private ArrayList<String> displayPaths;
	private ImagePathAdapter imageAdapter;
	/**
	 * Collects the FileInfo results of the extra image uploads. onImageUploaded compares its size
	 * with filePaths.size() - 1 to know when all of them have finished.
	 */
	private ArrayList<FileInfo> uploadedFiles = new ArrayList<FileInfo>();

	private int threeQuarterWidth;
	private int screenWidth;
	private int gridItemWidth;

	private ProgressDialog progressDialog;

	/**
	 * Local path of the validated MP4 attachment, or null. Its presence decides whether
	 * uploadVideo runs before submission.
	 */
	private String videoPath;

	/**
	 * Must run after gridItemWidth is computed, since the adapter receives it at construction.
	 */
	public void initImageGrid() {
		filePaths = new ArrayList<String>();
		displayPaths = new ArrayList<String>();
		// The list is empty at this point, so the grid starts with only the add tile.
		if (filePaths.size() < 6) {
			displayPaths.add(0, "ADD_ONE");
		}
		imageGrid = (MyGridView) findViewById(R.id.mGridView);
		imageAdapter = new ImagePathAdapter(getApplicationContext(),
				displayPaths, gridItemWidth);
		imageGrid.setAdapter(imageAdapter);
		imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String path = displayPaths.get(position);
				// The sentinel tile opens the picker. Any other tile is looked up by path in
				// filePaths, so the review screen receives the index into the real image list
				// rather than the grid position, which is shifted by one when the sentinel is
				// present.
				if (path.equals("ADD_ONE")) {
					pickImages();
				} else {
					if (filePaths != null) {
						for (int i = 0; i < filePaths.size(); i++) {
							if (path.equals(filePaths.get(i))) {
								openUploadReview(i);
								break;
							}
						}
					}
				}
			}
		});
	}

	/**
	 * Shares request code 123 with the picker, so the review result is handled by the same branch
	 * that replaces the image selection.
	 */
	private void openUploadReview(int index) {
		Intent intent = new Intent(this, WarehouseUploadReviewActivity.class);
		intent.putExtra("FILE_LIST", filePaths);
		intent.putExtra("SELECTED_INDEX", index);
		startActivityForResult(intent, 123);
	}

	/**
	 * Without storage permission only a message dialog appears. The camera tile is offered only
	 * when the camera permission is already held. default_list pre-checks the current selection,
	 * which is capped at 6 images.
	 */
	private void pickImages() {
		if (!PermissionUtils.hasStoragePermissions(getApplicationContext())) {
			DialogHelper.createMessageDialog(this, "请开启应用存储权限!", knowText,
					null).show();
		} else {
			Intent intent = new Intent(this, MultiImageSelectorActivity.class);
			intent.putExtra("show_camera",
					PermissionUtils.hasCameraPermission(getApplicationContext()));
			intent.putExtra("max_select_count", 6);
			intent.putExtra("select_count_mode", 1);
			intent.putStringArrayListExtra("default_list", filePaths);
			startActivityForResult(intent, 123);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request codes map to the callers: 1006 is the address picker, 1000 is
		// SingleChooseActivity, 123 is the image picker or review screen, and 1002 is the video
		// picker.
		if (requestCode == 1006 && resultCode == Activity.RESULT_OK) {
			province = data.getStringExtra("province");
			city = data.getStringExtra("city");
			district = data.getStringExtra("district");
			// The district is stored but only the province and city are shown.
			projectLocTv.setText("中国 " + province + " " + city);
		} else if (requestCode == 1000 && resultCode == RESULT_OK) {
			String title = data.getStringExtra("TITLE");
			String result = data.getStringExtra("DATA");
			// Dispatches on the TITLE extra, compared with the titles openChooser sends. Only the
			// making-method result goes into parameters, and the other two go into their own
			// fields.
			if (title.equals("订单性质")) {
				purpose = result;
				orderAttributesTv.setText(purpose);
			} else if (title.equals("制作手法")) {
				parameters.put("制作手法", result);
				productMethodTv.setText(result);
			} else if (title.equals("作品性质")) {
				workType = result;
				productXingzhiTv.setText(workType);
			}
		} else if (123 == requestCode && resultCode == RESULT_OK) {
			ArrayList<String> paths = null;
			// Accepts either extra name. When both are present, select_result is read last and
			// wins.
			if (data.getStringArrayListExtra("selector_results") != null) {
				paths = data.getStringArrayListExtra("selector_results");
			}
			if (data.getStringArrayListExtra("select_result") != null) {
				paths = data.getStringArrayListExtra("select_result");
			}
			if (paths != null) {
				// A new selection drops earlier upload results, then rebuilds displayPaths from
				// the returned list. For example, 6 paths show 6 tiles with no add tile, and 2
				// paths show the add tile plus 2 images.
				uploadedFiles.clear();
				filePaths.clear();
				displayPaths.clear();
				filePaths = paths;
				displayPaths.addAll(filePaths);
				if (paths.size() < 6) {
					displayPaths.add(0, "ADD_ONE");
				}
				imageAdapter.notifyDataSetChanged();
			} else {
				Log.e("paths", "No choose");
			}
		} else if (requestCode == 1002 && resultCode == Activity.RESULT_OK) {
			// The content Uri is resolved to a file path first, because the type and size checks
			// below work on a File.
			Uri uri = data.getData();
			String realPath = null;

			realPath = FileUtils.getPath(getApplicationContext(), uri);
			if (realPath == null) {
				DialogHelper.showToast(this, "读取文件失败!");
				return;
			}
			try {
				File f = new File(realPath);
				String type = FormatUtils.getMimeType(f);
				if (type == null || !type.equalsIgnoreCase("video/mp4")) {
					DialogHelper.showToast(this, "附件必须为MP4格式!");
				} else {
					float fileSize = FileUtils.getFileSizeMb(f);
					// Accepts sizes in the range (0, 50] MB as measured by FileUtils. A zero-size
					// result is rejected together with oversized files.
					if (fileSize <= 50 && fileSize > 0) {
						videoPath = realPath;
						updateVideoVisibility();
					} else {
						DialogHelper.showToast(this, "附件必须小于等于50MB!");
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
				DialogHelper.showToast(this, "读取文件失败!");
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Prompts only when hasUnsavedData finds input. Confirming calls finish() directly, and
		// cancelling keeps the screen open.
		if (hasUnsavedData()) {
			DialogHelper.createConfirmDialog(this, noticeTitle, unsavedMessage,
					exitText, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							finish();
						}
					}, cancelText, null).show();
		} else {
			super.onBackPressed();
		}

	}

	/**
	 * Only the images, name, main and sub type, province, working days and prices count as unsaved
	 * input. A mainType extra alone therefore already triggers the exit prompt. The order
	 * attribute, link, work type, method and video do not.
	 */
	private boolean hasUnsavedData() {
		if ((filePaths != null && filePaths.size() > 0)
				|| !productNameEt.getText().toString().trim().equals("")
				|| mainTypeId != null || subTypeId != null || province != null
				|| !workingDayEt.getText().toString().trim().equals("")
				|| price != 0 || upperPrice != 0) {
			return true;
		}
		return false;
	}

	/**
	 * The current value is passed as DATA so the chooser can pre-select it. hasOther is false only
	 * for the work type chooser.
	 */
	private void openChooser(String title, String data, boolean hasOther) {
		Intent intent = new Intent(this, SingleChooseActivity.class);
		intent.putExtra("TITLE", title);
		intent.putExtra("CATEGORY_ID", shopCategory);
		intent.putExtra("DATA", data);
		intent.putExtra("HAS_OTHER", hasOther);
		startActivityForResult(intent, 1000);
	}

	/**
	 * Falls back to a fixed default province, city and district when no location has been chosen
	 * yet. NO_DISTRICT is always set to true.
	 */
	private void openAddressPicker() {
		Intent intent = new Intent(this, NormalAddressActivity.class);
		if (province == null) {
			intent.putExtra("province", "上海市");
			intent.putExtra("city", "上海市");
			intent.putExtra("district", "杨浦区");
		} else {
			intent.putExtra("province", province);
			intent.putExtra("city", city);
			intent.putExtra("district", district);
		}
		intent.putExtra("NO_DISTRICT", true);
		startActivityForResult(intent, 1006);
	}

	/**
	 * Runs first in onCreate so that dialog texts such as knowText exist before any click can use
	 * them.
	 */
	private void loadStrings() {
		setIconMessage = getResources().getString(R.string.set_product_icon);
		iconTitle = getResources().getString(R.string.product_icon);
		cancelText = getResources().getString(R.string.cancel);
		noticeTitle = getResources().getString(R.string.notice);
		unsavedMessage = getResources()
				.getString(R.string.goods_info_need_save);
		exitText = getResources().getString(R.string.exit_goods);
		setNameMessage = getResources().getString(R.string.set_product_name);
		chooseMainTypesText = getResources().getString(
				R.string.choose_main_types);
		chooseSubTypesText = getResources().getString(R.string.choose_sub_types);
		setPriceMessage = getResources().getString(R.string.set_product_price);
		setDaysMessage = getResources().getString(R.string.set_product_days);
		setParamsMessage = getResources().getString(R.string.set_product_paras);
		loadingText = getResources().getString(R.string.data_waiting);
		noSdcardText = getResources().getString(R.string.no_sdcard);
		sendFailedText = getResources().getString(R.string.send_failed);
		knowText = getResources().getString(R.string.i_know);
		confirmText = getResources().getString(R.string.confirm);
	}

	private void bindViews() {
		productNameStar = findViewById(R.id.product_name_star);
		productNameEt = (EditText) findViewById(R.id.product_name_et);

		mainTypeStar = findViewById(R.id.main_type_star);
		mainTypeTv = (TextView) findViewById(R.id.main_type_tv);
		mainTypeArrow = (ImageView) findViewById(R.id.main_type_arrow);

		subTypeStar = findViewById(R.id.sub_type_star);
		subTypeTv = (TextView) findViewById(R.id.sub_type_tv);
		subTypeArrow = (ImageView) findViewById(R.id.sub_type_arrow);

		orderAttributesStar = findViewById(R.id.order_attributes_star);
		orderAttributesTv = (TextView) findViewById(R.id.order_attributes_tv);
		orderAttributesArrow = (ImageView) findViewById(R.id.order_attributes_arrow);

		refLinkStar = findViewById(R.id.ref_link_star);
		refLinkTv = (TextView) findViewById(R.id.ref_link_tv);
		refLinkArrow = (ImageView) findViewById(R.id.ref_link_arrow);

		productMethodStar = findViewById(R.id.product_method_star);
		productMethodTv = (TextView) findViewById(R.id.product_method_tv);
		productMethodArrow = (ImageView) findViewById(R.id.product_method_arrow);

		projectLocStar = findViewById(R.id.project_loc_star);
		projectLocTv = (TextView) findViewById(R.id.project_loc_tv);
		projectLocArrow = (ImageView) findViewById(R.id.project_loc_arrow);

		workingDayStar = findViewById(R.id.working_day_star);
		workingDayEt = (EditText) findViewById(R.id.working_day_et);

		productXingzhiStar = findViewById(R.id.product_xingzhi_star);
		productXingzhiTv = (TextView) findViewById(R.id.product_xingzhi_tv);
		productXingzhiArrow = (ImageView) findViewById(R.id.product_xingzhi_arrow);

		priceStar = findViewById(R.id.price_star);
		priceTv = (TextView) findViewById(R.id.price_tv);

		// product_method_ll is registered here and again below; the second call only replaces the
		// listener with the same one.
		findViewById(R.id.order_attributes_ll).setOnClickListener(this);
		findViewById(R.id.ref_link_ll).setOnClickListener(this);
		findViewById(R.id.product_method_ll).setOnClickListener(this);
		findViewById(R.id.product_xingzhi_ll).setOnClickListener(this);
		findViewById(R.id.price_ll).setOnClickListener(this);

		commitLayout = findViewById(R.id.commit_ll);

		findViewById(R.id.save_btn).setOnClickListener(this);
		findViewById(R.id.shangjia_btn).setOnClickListener(this);
		findViewById(R.id.main_type_ll).setOnClickListener(this);
		findViewById(R.id.sub_type_ll).setOnClickListener(this);
		findViewById(R.id.product_method_ll).setOnClickListener(this);
		findViewById(R.id.project_loc_ll).setOnClickListener(this);
		referenceLayout = findViewById(R.id.cankao_rl);

		addLayout = findViewById(R.id.add_ll);
		addLayout.setOnClickListener(this);
		findViewById(R.id.delete_tv).setOnClickListener(this);

		speedStar = (TextView) findViewById(R.id.speed_star);

		orderSwitch = (SwitchButton) findViewById(R.id.speed_sb);
	}

	// update ui

	private void updatePriceText() {
		// Picks the text from which bounds are non-zero. For example, 1250 and 2000 format 12.5
		// and 20 as a range, 1250 and 1250 give a single value, and 0 and 0 leave the text null so
		// the hint shows.
		String priceText = null;
		if (price != 0 && upperPrice != 0) {
			if (price == upperPrice) {
				priceText = FormatUtils.formatDecimal(upperPrice / 100f) + " 元";
			} else {
				priceText = String.format("%s 至 %s 元",
						FormatUtils.formatDecimal(price / 100f),
						FormatUtils.formatDecimal(upperPrice / 100f));
			}
		} else if (price == 0 && upperPrice != 0) {
			priceText = FormatUtils.formatDecimal(upperPrice / 100f) + " 元";
		} else if (price != 0 && upperPrice == 0) {
			priceText = FormatUtils.formatDecimal(price / 100f) + " 元";
		}

		// Appends a time-unit suffix only for the dmt and dh categories. Other categories get the
		// bare price.
		if (priceText != null) {
			if (shopCategory.equals("dmt")) {
				priceText += "/分钟";
			} else if (shopCategory.equals("dh")) {
				priceText += "/秒";
			}
		}
		priceTv.setText(priceText);
	}

	// operations

	private void clearVideo() {
		videoPath = null;
		updateVideoVisibility();
	}

	/**
	 * The add button and the attached-video panel are mutually exclusive, and videoPath decides
	 * which one shows.
	 */
	private void updateVideoVisibility() {
		if (videoPath == null) {
			addLayout.setVisibility(View.VISIBLE);
			referenceLayout.setVisibility(View.GONE);
		} else {
			addLayout.setVisibility(View.GONE);
			referenceLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Sends the finished item as a one-element list with JSON and token headers. On success the
	 * activity returns RESULT_OK and closes. On any failure, including the encoding exception, the
	 * progress dialog is dismissed and the screen stays open for a retry.
	 */
	private void submitProduct(String accessToken, final TempShopServiceItem item) {
		HashMap<String, String> fileHeaders = new HashMap<String, String>();
		fileHeaders.put("Content-Type", "application/json");
		fileHeaders.put("X-Auth-Token", accessToken);
		ArrayList<TempShopServiceItem> items = new ArrayList<TempShopServiceItem>();
		items.add(item);
		try {
			ShopApi.replaceLibraryServiceItems(getApplicationContext(),
					fileHeaders, "PRODUCT_TASK", shopId, mainTypeId, items,
					new ResponseCallback<String>() {

						@Override
						public void onFailure(int errorCode,
								Request errorResponse, Exception ex) {
							progressDialog.dismiss();
							ErrorResponse errResp = ShopApi.toErrorResponse(
									errorCode, ex);
							DialogHelper.showError(
									NewAddDmtDhProductionActivity.this,
									errorCode, errResp, "保存失败!");
						}

						@Override
						public void onSuccess(int statusCode, String response) {
							progressDialog.dismiss();
							setResult(RESULT_OK);
							NewAddDmtDhProductionActivity.this.finish();
						}
					});
		} catch (UnsupportedEncodingException e) {
			Log.e("add product", e.getMessage());
			progressDialog.dismiss();
		}
	}

	/**
	 * Called once per finished extra upload, or once with null when there is only the cover image.
	 * With n images it proceeds after the (n-1)th result. For example, with 4 images the third
	 * completion fills the URL list in completion order, then either submits or uploads the video
	 * first.
	 */
	private void onImageUploaded(final HashMap<String, String> fileHeaders,
			final String accessToken, FileInfo fileInfo, TempShopServiceItem item) {
		if (filePaths.size() == 1) {
			if (videoPath == null) {
				submitProduct(accessToken, item);
			} else {
				uploadVideo(fileHeaders, accessToken, item);
			}
		} else {
			uploadedFiles.add(fileInfo);
			if (uploadedFiles.size() == filePaths.size() - 1) {
				ArrayList<String> imageUrls = new ArrayList<String>();
				for (FileInfo f : uploadedFiles) {
					imageUrls.add(f.getUrl());
				}
				item.setImageUrls(imageUrls);
				if (videoPath == null) {
					submitProduct(accessToken, item);
				} else {
					uploadVideo(fileHeaders, accessToken, item);
				}
			}
		}
	}

	/**
	 * Starts one compress-and-upload per image after the cover, all in parallel. A fresh list
	 * becomes uploadedFiles so that each callback can tell whether it still belongs to the current
	 * save.
	 */
	private void uploadExtraImages(final HashMap<String, String> fileHeaders,
			final String accessToken, final TempShopServiceItem item) {
		if (filePaths.size() > 1) {
			final ArrayList<FileInfo> batch = new ArrayList<FileInfo>();
			uploadedFiles = batch;
			for (int i = 1; i < filePaths.size(); i++) {
				String path = filePaths.get(i);
				ImageCompressor.compressImage(getApplicationContext(), new File(path),
						new FileCallback() {

							@Override
							public void onSuccess(File file) {
								ShopApi.uploadFile(getApplicationContext(),
										"serviceItemImage", fileHeaders,
										"FILE_TASK", file,
										new ResponseCallback<String>() {

											@Override
											public void onFailure(int errorCode,
													Request errorResponse,
													Exception ex) {
												// A failed upload shows the error, but the other
												// uploads still run. The count then stays short of
												// n-1, so this save never reaches submission.
												progressDialog.dismiss();
												ErrorResponse errResp = ShopApi
														.toErrorResponse(
																errorCode, ex);
												DialogHelper.showError(
														NewAddDmtDhProductionActivity.this,
														errorCode, errResp,
														sendFailedText);
											}

											@Override
											public void onSuccess(int statusCode,
													String response) {
												FileInfo fileInfo = ShopApi
														.fromJson(response,
																FileInfo.class);
												// Results from an earlier batch, which a newer save
												// has replaced, are dropped here so they cannot
												// advance the current count.
												if (batch != uploadedFiles) {
													return;
												}
												onImageUploaded(fileHeaders,
														accessToken, fileInfo,
														item);
											}
										});
							}

							@Override
							public void onFailure(String error) {
								progressDialog.dismiss();
								DialogHelper
										.showToast(
												NewAddDmtDhProductionActivity.this,
												sendFailedText);
							}
						});
			}
		} else {
			onImageUploaded(fileHeaders, accessToken, null, item);
		}
	}

	/**
	 * published comes from the pressed button: save_btn passes false and shangjia_btn passes true.
	 * The flag ends up as the item's enabled state.
	 */
	private void saveProduct(boolean published) {
		final String accessToken = AppPreferences
				.getAccessToken(NewAddDmtDhProductionActivity.this);
		if (accessToken == null) {
			DialogHelper.showToast(this, "accessToken is null");
			return;
		}
		// Checks stop at the first failure and show its message, in this order: token, images,
		// name, name length, sub type, working days. The main type is covered by the sub type
		// check, since a sub type can only be chosen after a main type.
		if (filePaths == null || filePaths.size() == 0) {
			DialogHelper.showToast(this, setIconMessage);
			return;
		}
		if (productNameEt.getText().toString().trim().equals("")) {
			DialogHelper.showToast(this, setNameMessage);
			return;
		}

		// The limit applies to the trimmed text, so leading and trailing spaces don't count toward
		// the 20 characters.
		if (productNameEt.getText().toString().trim().length() > 20) {
			DialogHelper.showToast(this, "作品名称不大于20个字符!");
			return;
		}

		if (subTypeId == null) {
			DialogHelper.showToast(this, chooseSubTypesText);
			return;
		}

		if (workingDayEt.getText().toString().trim().equals("")) {
			DialogHelper.showToast(this, setDaysMessage);
			return;
		}

		final TempShopServiceItem item = new TempShopServiceItem();
		item.setName(productNameEt.getText().toString().trim());
		item.setBusinessId(mainTypeId);
		item.setSubBusinessId(subTypeId);
		item.setPurpose(purpose);
		if (parameters != null && parameters.size() > 0) {
			item.setParameters(parameters);
		}
		item.setRefUrl(refUrl);
		item.setWorkType(workType);
		// The speed switch maps to order type 1 when checked and 0 otherwise.
		item.setOrderType(orderSwitch.isChecked() ? 1 : 0);
		if (province != null) {
			CityLocationWrapper projectLocation = new CityLocationWrapper();
			projectLocation.setCountry("中国");
			projectLocation.setProvince(province);
			projectLocation.setCity(city);
			item.setProjectLocation(projectLocation);
		}
		// Parsed as a whole number of days. Nothing here restricts which characters the field
		// accepts.
		item.setDays(Integer.parseInt(workingDayEt.getText().toString().trim()));
		item.setPrice(price);
		item.setUpperPrice(upperPrice);
		item.setEnabled(published);

		// Indeterminate and cancelable. Every callback path below either dismisses it or finishes
		// the activity.
		progressDialog = ProgressDialog.show(this, null, loadingText, true,
				true);
		// The cover image, filePaths[0], is compressed and uploaded first. Its URL is set as the
		// item's main image before the remaining images start.
		ImageCompressor.compressImage(getApplicationContext(), new File(filePaths.get(0)),
				new FileCallback() {

					@Override
					public void onSuccess(File file) {
						// Upload headers carry only the token. The same map is passed on to the
						// extra image and video uploads.
						final HashMap<String, String> fileHeaders = new HashMap<String, String>();
						fileHeaders.put("X-Auth-Token", accessToken);
						ShopApi.uploadFile(getApplicationContext(),
								"serviceItemImage", fileHeaders, "FILE_TASK1",
								file, new ResponseCallback<String>() {

									@Override
									public void onFailure(int errorCode,
											Request errorResponse,
											Exception ex) {
										progressDialog.dismiss();
										ErrorResponse errResp = ShopApi
												.toErrorResponse(errorCode, ex);
										DialogHelper.showError(
												NewAddDmtDhProductionActivity.this,
												errorCode, errResp,
												sendFailedText);
									}

									@Override
									public void onSuccess(int statusCode,
											String response) {
										FileInfo fileInfo = ShopApi.fromJson(
												response, FileInfo.class);
										item.setImageUrl(fileInfo.getUrl());
										uploadExtraImages(fileHeaders,
												accessToken, item);
									}
								});
					}

					@Override
					public void onFailure(String error) {
						progressDialog.dismiss();
						DialogHelper.showToast(
								NewAddDmtDhProductionActivity.this,
								sendFailedText);
					}
				});
	}

	/**
	 * Runs only after all images are done and videoPath is set. The returned file id, not a URL,
	 * goes on the item before submission.
	 */
	private void uploadVideo(final HashMap<String, String> fileHeaders,
			final String accessToken, final TempShopServiceItem item) {
		File file = new File(videoPath);
		ShopApi.uploadFile(getApplicationContext(), "videoFile", fileHeaders,
				"FILE_TASK", file, new ResponseCallback<String>() {
					@Override
					public void onFailure(int errorCode,
							Request errorResponse, Exception ex) {
						progressDialog.dismiss();
						ErrorResponse errResp = ShopApi.toErrorResponse(
								errorCode, ex);
						DialogHelper.showError(
								NewAddDmtDhProductionActivity.this, errorCode,
								errResp, "视频上传失败!");
					}

					@Override
					public void onSuccess(int statusCode,
							String response) {
						FileInfo fileInfo = ShopApi.fromJson(
								response, FileInfo.class);
						item.setVideoId(fileInfo.getId());
						submitProduct(accessToken, item);
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_type_ll: {
			showMainTypeDialog();
			break;
		}
		case R.id.sub_type_ll: {
			showSubTypeDialog();
			break;
		}
		case R.id.save_btn: {
			saveProduct(false);
			break;
		}
		case R.id.shangjia_btn: {
			saveProduct(true);
			break;
		}
		case R.id.order_attributes_ll: {
			openChooser("订单性质", purpose, true);
			break;
		}
		case R.id.ref_link_ll: {
			showLinkDialog();
			break;
		}
		case R.id.product_method_ll: {
			String paramStr = null;
			if (parameters.containsKey("制作手法")) {
				paramStr = parameters.get("制作手法");
			}
			openChooser("制作手法", paramStr, true);
			break;
		}
		case R.id.project_loc_ll: {
			openAddressPicker();
			break;
		}
		case R.id.product_xingzhi_ll: {
			openChooser("作品性质", workType, false);
			break;
		}
		case R.id.price_ll: {
			DialogHelper.showPriceRangeDialog(this, price, upperPrice,
					new PriceRangeListener() {
						// Inputs are decimal strings scaled to hundredths with rounding. For
						// example, "12.5" and "20" store 1250 and 2000. Both empty changes
						// nothing, and a single empty side zeroes that bound.
						@Override
						public void onPriceRangeSelected(String lowestPrice, String highestPrice) {
							if (lowestPrice.equals("")
									&& highestPrice.equals("")) {
								return;
							}
							if (lowestPrice.equals("")
									&& !highestPrice.equals("")) {
								price = 0;
								upperPrice = Math.round(Float
										.parseFloat(highestPrice) * 100);
								updatePriceText();
							} else if (!lowestPrice.equals("")
									&& highestPrice.equals("")) {
								price = Math.round(Float.parseFloat(lowestPrice) * 100);
								upperPrice = 0;
								updatePriceText();
							} else {
								// A range whose highest value is below its lowest is rejected with
								// a toast, and the stored prices stay as they were.
								if ((Float.parseFloat(highestPrice) * 100) < (Float
										.parseFloat(lowestPrice) * 100)) {
									DialogHelper.showToast(
											NewAddDmtDhProductionActivity.this,
											"最高价不得小于最低价!");
								} else {
									price = Math.round(Float
											.parseFloat(lowestPrice) * 100);
									upperPrice = Math.round(Float
											.parseFloat(highestPrice) * 100);
									updatePriceText();
								}
							}
						}
					});
			break;
		}
		case R.id.add_ll: {
			pickVideo();
			break;
		}
		case R.id.delete_tv: {
			clearVideo();
			break;
		}
		}
	}

	private void pickVideo() {
		// Uses the system content picker filtered to MP4. onActivityResult re-checks the type and
		// size because the picker may still return other files.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("video/mp4");
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		startActivityForResult(intent, 1002);

	}

	/**
	 * Pre-fills the current link with the cursor at its end. Confirming stores the trimmed text,
	 * which may be empty, and shows it.
	 */
	private void showLinkDialog() {
		final EditText input = new EditText(this);
		if (refUrl != null) {
			input.setText(refUrl.trim());
			input.setSelection(refUrl.trim().length());
		}
		DialogHelper.createInputDialog(this, "链接地址", "请输入链接地址", input, "确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						refUrl = input.getText().toString().trim();
						refLinkTv.setText(refUrl);
					}
				}, "取消", null).show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_add_dmt_dh_production);

		loadStrings();
		// The grid fits three tiles across after 40dp of margins. For example, a 1080 px screen
		// where 40dp is 120 px gives tiles of (1080 - 120) / 3 = 320 px.
		screenWidth = ScreenUtils.getScreenSize(this)[0];
		int totalWhitespace = ScreenUtils.dpToPx(this.getApplicationContext(),
				40);
		gridItemWidth = (int) ((screenWidth - totalWhitespace) / 3f);
		threeQuarterWidth = (int) ((float) screenWidth / 4 * 3);

		shopId = getIntent().getStringExtra("SHOP_ID");
		shopCategory = getIntent().getStringExtra("SHOP_CATEGORY");
		mainTypeId = getIntent().getStringExtra("mainType");

		// The grid is set up before bindViews, and refreshViews must come after bindViews because
		// it uses the bound views.
		initImageGrid();
		bindViews();
		refreshViews();

	}

	private void refreshViews() {
		// Shows the name of a main type passed in through the mainType extra.
		if (mainTypeId != null) {
			mainTypeTv.setText(ShopApi.getBusinessTypeName(
					getApplicationContext(), shopCategory, mainTypeId));
		}
		productNameEt.setEnabled(true);
		mainTypeArrow.setVisibility(View.VISIBLE);
		subTypeArrow.setVisibility(View.VISIBLE);
		productMethodArrow.setVisibility(View.VISIBLE);
		projectLocArrow.setVisibility(View.VISIBLE);
		workingDayEt.setEnabled(true);

		// Stars mark the name, main type, sub type and working days rows, which match the fields
		// that saveProduct requires.
		productNameStar.setVisibility(View.VISIBLE);
		mainTypeStar.setVisibility(View.VISIBLE);
		subTypeStar.setVisibility(View.VISIBLE);
		orderAttributesStar.setVisibility(View.INVISIBLE);
		if (purpose == null) {
			orderAttributesTv.setHint("请选择");
		}
		speedStar.setVisibility(View.INVISIBLE);
		if (refUrl == null) {
			refLinkTv.setHint("请设置链接地址");
		}
		if (!parameters.containsKey("制作手法")
				|| parameters.get("制作手法") == null) {
			productMethodTv.setHint("请选择");
		}
		projectLocTv.setHint("请选择");

		if (workType == null) {
			productXingzhiTv.setHint("请选择");
		}
		if (price == 0 && upperPrice == 0) {
			priceTv.setHint("请设置价格");
		}

		orderAttributesArrow.setVisibility(View.VISIBLE);
		refLinkStar.setVisibility(View.INVISIBLE);
		refLinkArrow.setVisibility(View.VISIBLE);
		productMethodStar.setVisibility(View.INVISIBLE);
		projectLocStar.setVisibility(View.INVISIBLE);
		workingDayStar.setVisibility(View.VISIBLE);
		productXingzhiStar.setVisibility(View.INVISIBLE);
		productXingzhiArrow.setVisibility(View.VISIBLE);
		priceStar.setVisibility(View.INVISIBLE);
		commitLayout.setVisibility(View.VISIBLE);

		// When opened with any FROM extra, the draft save button and its separator are hidden,
		// leaving only the publish button.
		if (getIntent().getStringExtra("FROM") != null) {
			findViewById(R.id.save_btn).setVisibility(View.GONE);
			findViewById(R.id.commit_sep).setVisibility(View.GONE);
		}
	}

	/**
	 * The list rows show each model's toString through ArrayAdapter. The pre-selected row is the
	 * one whose value equals mainTypeId, or none if no row matches.
	 */
	private void showMainTypeDialog() {
		ArrayList<BusinessTypeModel> datas = ShopApi.getBusinessTypes(
				getApplicationContext(), shopCategory);
		final ArrayList<BusinessTypeModel> data = datas;
		BusinessTypeModel[] typeModels = data
				.toArray(new BusinessTypeModel[data.size()]);
		mainTypeIndex = -1;
		if (mainTypeId != null) {
			for (int i = 0; i < typeModels.length; i++) {
				if (mainTypeId.equals(typeModels[i].getValue())) {
					mainTypeIndex = i;
					break;
				}
			}
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(chooseMainTypesText);

		final ArrayAdapter<BusinessTypeModel> itemsAdapter = new ArrayAdapter<BusinessTypeModel>(
				this, android.R.layout.simple_list_item_single_choice, data);
		builder.setSingleChoiceItems(itemsAdapter, mainTypeIndex,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						mainTypeIndex = i;
					}
				});
		builder.setPositiveButton(confirmText, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				// Confirm with no row picked does nothing. Otherwise it commits the main type and
				// clears the sub type, because the old sub type belongs to the previous main type.
				if (mainTypeIndex != -1) {
					BusinessTypeModel business = data.get(mainTypeIndex);
					mainTypeTv.setText(business.getName());
					mainTypeId = business.getValue();
					subTypeTv.setText(null);
					subTypeId = null;
				}
			}
		});
		builder.setNegativeButton(cancelText, null);
		builder.show();
	}

	/**
	 * Refuses with the choose-main-type message until a main type is set, since the sub type list
	 * is fetched for mainTypeId.
	 */
	private void showSubTypeDialog() {
		if (mainTypeId == null) {
			DialogHelper.showToast(this, chooseMainTypesText);
			return;
		}

		ArrayList<SubBusinessTypeModel> datas = ShopApi
				.getSubBusinessTypes(getApplicationContext(), mainTypeId);

		final ArrayList<SubBusinessTypeModel> data = datas;
		SubBusinessTypeModel[] typeModels = data
				.toArray(new SubBusinessTypeModel[data.size()]);
		subTypeIndex = -1;
		if (subTypeId != null) {
			for (int i = 0; i < typeModels.length; i++) {
				if (subTypeId.equals(typeModels[i].getValue())) {
					subTypeIndex = i;
					break;
				}
			}
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(chooseSubTypesText);

		final ArrayAdapter<SubBusinessTypeModel> itemsAdapter = new ArrayAdapter<SubBusinessTypeModel>(
				this, android.R.layout.simple_list_item_single_choice, data);
		builder.setSingleChoiceItems(itemsAdapter, subTypeIndex,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						subTypeIndex = i;
					}
				});
		builder.setPositiveButton(confirmText, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				// As with the main type dialog, only confirm commits the choice, and a confirm
				// with no row picked keeps the previous sub type.
				if (subTypeIndex != -1) {
					SubBusinessTypeModel business = data.get(subTypeIndex);
					subTypeTv.setText(business.getName());
					subTypeId = business.getValue();
				}
			}
		});
		builder.setNegativeButton(cancelText, null);
		builder.show();
	}
}
