/*
 * Drives a single form for registering a new shop. The user supplies a name, banner and logo
 * images, a category with up to three business types, a team size, service tags, a region and a
 * street address that is geocoded onto a static map, contact details and a terms confirmation.
 * Picker screens and dialogs write their results into fields of the activity, mostly through
 * onActivityResult keyed by request code, and validateAndSubmit later reads those fields in a
 * fixed order. On submit, chosen images are compressed and uploaded in parallel, and saveShop
 * waits until each chosen image has an uploaded FileInfo before it builds and posts the Shop.
 */
package com.lorleria.linkeddesigner.activities.shop;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import okhttp3.Request;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lorleria.linkeddesigner.R;
import com.lorleria.linkeddesigner.callback.FileCallback;
import com.lorleria.linkeddesigner.callback.ResponseCallback;
import com.lorleria.linkeddesigner.activities.addresses.NormalAddressActivity;
import com.lorleria.linkeddesigner.activities.login.PreviewIdCardActivity;
import com.lorleria.linkeddesigner.util2.CoordinateConverter;
import com.lorleria.linkeddesigner.util2.ScreenUtils;
import com.lorleria.linkeddesigner.util2.ToastUtil;
import com.lorleria.linkeddesigner.library.PullToRefreshBase;
import com.lorleria.linkeddesigner.library.PullToRefreshScrollView;
import com.lorleria.linkeddesigner.model.Account;
import com.lorleria.linkeddesigner.model.Address;
import com.lorleria.linkeddesigner.model.BusinessTypeModel;
import com.lorleria.linkeddesigner.model.CategoryModel;
import com.lorleria.linkeddesigner.model.ErrorResponse;
import com.lorleria.linkeddesigner.model.FieldValueModel;
import com.lorleria.linkeddesigner.model.FileInfo;
import com.lorleria.linkeddesigner.model.GeoPoint;
import com.lorleria.linkeddesigner.model.Shop;
import com.lorleria.linkeddesigner.model.ShortShop;
import com.lorleria.linkeddesigner.util.AppPreferences;
import com.lorleria.linkeddesigner.util.DialogHelper;
import com.lorleria.linkeddesigner.util.FormatUtils;
import com.lorleria.linkeddesigner.util.ImageCompressor;
import com.lorleria.linkeddesigner.util.ImageLoader;
import com.lorleria.linkeddesigner.util.PermissionUtils;
import com.lorleria.linkeddesigner.util.ShopApi;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;

public class NewShopInfoActivity extends Activity implements View.OnClickListener,
		GeocodeSearch.OnGeocodeSearchListener {
	/**
	 * Localized texts loaded once in initResources. selectedCategory starts as the empty string,
	 * which every check in this activity treats as no category chosen.
	 */
	private String reviewPhotoText, iconDialogTitle, logoDialogTitle, takePhotoText, openGalleryText, shopNameEmptyMsg,
			mainBusinessEmptyMsg, businessTypeEmptyMsg, locationEmptyMsg, cityEmptyMsg, addressEmptyMsg,
			connectionEmptyMsg, readConfirmMsg, countryName, defaultCity, defaultDistrict, categoryDialogTitle,
			businessDialogTitle, maxBusinessTypesMsg, confirmText, cancelText, selectedCategory = "", loadingMsg, knowText,
			noSdcardMsg, sendFailedMsg, teamSizeTitle;
	/**
	 * Filled by loadCategories; saveShop matches selectedCategory against these names to find the
	 * category id.
	 */
	private LinkedList<CategoryModel> categories;
	private PullToRefreshScrollView scrollView;
	private SimpleDraweeView bannerView, logoView;
	private View defaultNameLayout;
	private TextView shopNameTv, editBannerTv, businessTv, mainBusinessTv, addressTv;
	private AlertDialog businessDialog;
	/**
	 * Maps each category name to its business types, kept in insertion order so the category
	 * dialog lists categories in the order loadCategories read them.
	 */
	private LinkedHashMap<String, ArrayList<BusinessTypeModel>> businessTypesByCategory = new LinkedHashMap<String, ArrayList<BusinessTypeModel>>();
	/**
	 * Types ticked for the current category. The business type dialog edits this list live, and
	 * syncSelectedBusinessTypes rebuilds it from the confirmed label when that dialog is left
	 * without confirming.
	 */
	private ArrayList<BusinessTypeModel> selectedBusinessTypes = new ArrayList<BusinessTypeModel>();
	private ImageView confirmIcon;
	private EditText detailAddressEt, connectionEt, emailEt, descriptionEt;
	/**
	 * Set only when the confirmation screen returns RESULT_OK; validateAndSubmit refuses to submit
	 * while it is false.
	 */
	private boolean termsReviewed;
	/**
	 * Set from the first geocode result. A zero in either value makes validateAndSubmit report the
	 * location as missing.
	 */
	private double latitude = 0, longitude = 0;
	private MapView mapView;
	private AMap aMap;
	private GeocodeSearch geocodeSearch;
	/**
	 * logoFile and bannerFile hold the chosen images and decide which uploads run. cameraFile is
	 * the capture target handed to the camera, and cropOutputFile is where the crop screen writes
	 * the square logo.
	 */
	private File logoFile, bannerFile, cameraFile, cropOutputFile;
	private ProgressDialog progressDialog;
	/**
	 * Pixel sizes for the previews: bannerSize is 100dp for the logo, and bannerHeight is half the
	 * screen width for the banner.
	 */
	private int bannerSize, screenWidth, bannerHeight;
	/**
	 * Upload results; saveShop uses them both as a readiness signal and as the source of the image
	 * URLs.
	 */
	private FileInfo logoInfo, bannerInfo;
	/**
	 * Texts of the service tags currently switched on, sent as the shop's tags.
	 */
	private ArrayList<String> tags = new ArrayList<String>();
	private TextView tagShangmen, tagYuanwenjian, tagMianfei, tagYidui, tagJiesong, tagJisu;

	// 颜色值
	private int grayTextColor, redTextColor;
	private Drawable grayBorder, redBorder;

	private String province, city, district;
	private TextView teamSizeTv;

	/**
	 * Index into teamSizeOptions while the team size dialog is open; read by its confirm button.
	 */
	private int selectedTeamSizeIndex;

	private ArrayList<FieldValueModel> teamSizeOptions;

	/**
	 * Geocodes the street address after every edit, but only once a city has been picked, because
	 * the query is scoped to that city.
	 */
	private TextWatcher detailAddressWatcher = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Blank input or no city yet means there is nothing to locate.
			if (city == null || s.toString().trim().equals("")) {
				return;
			}

			geocodeAddress(s.toString().trim(), city);
		}
	};

	private void initResources() {
		bannerSize = ScreenUtils.dpToPx(this.getApplicationContext(), 100);
		screenWidth = ScreenUtils.getScreenSize(this)[0];
		// Example: on a 1080px wide screen the banner preview is decoded at 1080x540, while the
		// logo uses a fixed 100dp square.
		bannerHeight = (int) (0.5 * screenWidth);
		reviewPhotoText = this.getResources().getString(R.string.review_photo);
		iconDialogTitle = this.getResources().getString(R.string.set_shop_icon1);
		logoDialogTitle = this.getResources().getString(R.string.set_shop_icon);
		takePhotoText = this.getResources().getString(R.string.take_photo);
		openGalleryText = this.getResources().getString(R.string.open_gallery);
		shopNameEmptyMsg = this.getResources().getString(R.string.shop_name_empty);
		mainBusinessEmptyMsg = this.getResources().getString(R.string.shop_shanchang_empty);
		businessTypeEmptyMsg = this.getResources().getString(R.string.shop_type_empty);
		locationEmptyMsg = this.getResources().getString(R.string.shop_loc_empty);
		cityEmptyMsg = this.getResources().getString(R.string.shop_city_empty);
		addressEmptyMsg = this.getResources().getString(R.string.shop_address_empty);
		connectionEmptyMsg = this.getResources().getString(R.string.shop_connection_empty);
		readConfirmMsg = this.getResources().getString(R.string.read_confirm);
		countryName = this.getResources().getString(R.string.china);
		defaultCity = this.getResources().getString(R.string.shanghai);
		defaultDistrict = this.getResources().getString(R.string.yangpu);
		categoryDialogTitle = this.getResources().getString(R.string.shop_type_empty2);
		businessDialogTitle = this.getResources().getString(R.string.shop_choose_three_types);
		maxBusinessTypesMsg = this.getResources().getString(R.string.shop_choose_three_types_only);
		confirmText = this.getResources().getString(R.string.confirm);
		cancelText = this.getResources().getString(R.string.cancel);
		loadingMsg = this.getResources().getString(R.string.data_waiting);
		noSdcardMsg = this.getResources().getString(R.string.no_sdcard);
		sendFailedMsg = this.getResources().getString(R.string.send_failed);
		knowText = this.getResources().getString(R.string.i_know);
		teamSizeTitle = this.getResources().getString(R.string.team_size);

		// 变量初始化
		grayTextColor = this.getResources().getColor(R.color.color_808080);
		redTextColor = this.getResources().getColor(R.color.color_f2554c);
		grayBorder = this.getResources().getDrawable(R.drawable.gary_border);
		redBorder = this.getResources().getDrawable(R.drawable.red_border);
	}

	/**
	 * Launches the camera to write into a fresh file held in cameraFile, so onActivityResult can
	 * read the photo back from that file for request codes 1 and 10. Each missing permission or
	 * storage problem shows a dialog and stops.
	 */
	private void openCamera(int requestCode) {
		if (!PermissionUtils.hasCameraPermission(this.getApplicationContext())) {
			DialogHelper.createMessageDialog(this, "请开启应用拍照权限!", knowText, null).show();
			return;
		}

		if (!PermissionUtils.hasStoragePermissions(this.getApplicationContext())) {
			DialogHelper.createMessageDialog(this, "请开启应用存储权限!", knowText, null).show();
			return;
		}

		if (PermissionUtils.isExternalStorageMounted()) {
			try {
				// The file is created before the camera starts, since the capture intent only
				// receives its URI.
				cameraFile = PermissionUtils.createImageFile();

				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
				this.startActivityForResult(intent, requestCode);
			} catch (IOException e) {
				e.printStackTrace();
				DialogHelper.createMessageDialog(this, "生成存储文件失败!", knowText, null).show();
			}
		} else {
			DialogHelper.createMessageDialog(this, noSdcardMsg, knowText, null).show();
		}
	}

	/**
	 * Routes a picked image by request code: 1 (camera) and 2 (gallery) are the banner, 12 (crop
	 * result) is the logo, and other codes are ignored.
	 */
	private void setPhoto(int requestCode, File file) {
		// 设置图片
		switch (requestCode) {
		case 1:
		case 2:
			bannerFile = file;
			ImageLoader.showImage(bannerView, Uri.fromFile(file), screenWidth, bannerHeight);
			// Hides the edit hint once a banner image is shown.
			editBannerTv.setVisibility(View.GONE);
			break;
		case 12:
			logoFile = file;
			ImageLoader.showImage(logoView, Uri.fromFile(file), bannerSize, bannerSize);
			break;
		default:
			break;
		}
	}

	private void openIdCardPreview(Uri uri) {
		Intent intent = new Intent(this, PreviewIdCardActivity.class);
		intent.setData(uri);
		this.startActivity(intent);
	}

	/**
	 * Asks a crop activity for a 512x512 square JPEG written to outputUri rather than returned as
	 * data. This is why onActivityResult reads the result from cropOutputFile under request code
	 * 12.
	 */
	private void startCrop(Uri inputUri, Uri outputUri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(inputUri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 4);
		intent.putExtra("aspectY", 4);
		intent.putExtra("outputX", 512);
		intent.putExtra("outputY", 512);
		intent.putExtra("outputFormat", "JPEG");
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
		this.startActivityForResult(intent, 12);
	}

	/**
	 * MapView must receive onCreate with the saved state before getMap is used; the lifecycle
	 * overrides below forward the remaining events.
	 */
	private void initMap(Bundle savedInstanceState) {
		// 初始化地图
		mapView = (MapView) findViewById(R.id.map);
		mapView.onCreate(savedInstanceState);
		if (aMap == null) {
			aMap = mapView.getMap();
			aMap.getUiSettings().setZoomControlsEnabled(false);
			aMap.getUiSettings().setCompassEnabled(false);
			aMap.getUiSettings().setMyLocationButtonEnabled(false);
			aMap.getUiSettings().setScaleControlsEnabled(false);
			// With zoom and scroll gestures off, the map only shows where the geocoded address
			// landed.
			aMap.getUiSettings().setZoomGesturesEnabled(false);
			aMap.getUiSettings().setScrollGesturesEnabled(false);
		}

		// 初始化搜索组件
		geocodeSearch = new GeocodeSearch(this);
		// Geocode results come back to this activity in onGeocodeSearched. geocodeSearch exists
		// only after this runs, which onCreate does before any user edit can reach the address
		// watcher.
		geocodeSearch.setOnGeocodeSearchListener(this);
	}

	/**
	 * Switches a service tag on or off by its trimmed label text. Example: tapping a tag whose
	 * text is not in tags appends it and paints it red; tapping it again finds its index, removes
	 * it and restores the gray style.
	 */
	private void toggleTag(View v) {
		TextView textView = (TextView) v;
		String tag = textView.getText().toString().trim();
		int position = -1;
		for (int i = 0; i < tags.size(); i++) {
			String text = tags.get(i);
			if (text.equals(tag)) {
				position = i;
				break;
			}
		}
		if (position == -1) {
			tags.add(tag);
			textView.setTextColor(redTextColor);
			textView.setBackgroundDrawable(redBorder);
		} else {
			tags.remove(position);
			textView.setTextColor(grayTextColor);
			textView.setBackgroundDrawable(grayBorder);
		}

		Log.e("tags", tags.toString());
	}

	/**
	 * Offers camera and gallery for an image view, plus a preview entry only when the view carries
	 * a Uri tag. Type 0 is the banner (request codes 1 and 2, used as picked) and type 9 is the
	 * logo (10 and 11, which go through cropping first).
	 */
	private void showImageChooser(final View view, String title, final int type) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title).setIcon(R.drawable.logo);
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		adapter.add(takePhotoText);
		adapter.add(openGalleryText);

		if (view.getTag() != null) {
			adapter.add(reviewPhotoText);
		}

		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dlg, int pos) {
				if (type == 0) {
					if (pos == 0) {
						openCamera(1);
					} else if (pos == 1) {
						pickImage(2);
					} else if (pos == 2) {
						openIdCardPreview((Uri) view.getTag());
					}
				} else if (type == 9) {
					if (pos == 0) {
						openCamera(10);
					} else if (pos == 1) {
						pickImage(11);
					} else if (pos == 2) {
						openIdCardPreview((Uri) view.getTag());
					}
				}
			}
		});
		builder.show();
	}

	/**
	 * Starts the save flow: shows a progress dialog, then uploads whichever of the logo and banner
	 * were chosen. Each image is compressed first, and each finished upload calls saveShop.
	 */
	private void uploadImagesThenSave(final String shopName, final String detailAddress, final String connection,
			final String email, final String teamSize, final String description) {
		final String accessToken = AppPreferences.getAccessToken(this);
		if (accessToken == null) {
			DialogHelper.showToast(this, "accessToken is null");
		} else {
			progressDialog = ProgressDialog.show(this, null, loadingMsg, true, true);
			// Clearing old results makes saveShop wait for this run's uploads rather than reuse
			// URLs from an earlier attempt.
			logoInfo = null;
			bannerInfo = null;
			final HashMap<String, String> headers = new HashMap<String, String>();
			headers.put("X-Auth-Token", accessToken);

			// 没有图片需要上传时直接保存
			if (logoFile == null && bannerFile == null) {
				// With no images there is no upload callback to trigger saving, so it happens here
				// directly.
				saveShop(accessToken, shopName, detailAddress, connection, email, teamSize, description);
			}

			// The logo and banner uploads run at the same time and may finish in either order;
			// saveShop's readiness checks hold back a call until both infos that are needed are
			// present.
			if (logoFile != null) {
				ImageCompressor.compressImage(this.getApplicationContext(), logoFile, new FileCallback() {
					@Override
					public void onSuccess(File compressedFile) {
						ShopApi.uploadFile(NewShopInfoActivity.this.getApplicationContext(), "shopLogo", headers,
								"FILE_TASK1", compressedFile, new ResponseCallback<String>() {

									@Override
									public void onFailure(int statusCode, Request errorResponse, Exception e) {
										// A failed step dismisses the progress dialog and stops
										// the flow; if the other upload still finishes, saveShop
										// keeps returning early because this info stays null.
										progressDialog.dismiss();
										ErrorResponse error = ShopApi.toErrorResponse(statusCode, e);
										DialogHelper.showError(NewShopInfoActivity.this, statusCode, error, sendFailedMsg);
									}

									@Override
									public void onSuccess(int statusCode, String response) {
										logoInfo = ShopApi.fromJson(response, FileInfo.class);
										saveShop(accessToken, shopName, detailAddress, connection, email, teamSize,
												description);
									}
								});
					}

					@Override
					public void onFailure(String message) {
						progressDialog.dismiss();
						DialogHelper.showToast(NewShopInfoActivity.this, sendFailedMsg);
					}
				});
			}

			if (bannerFile != null) {
				ImageCompressor.compressImage(this.getApplicationContext(), bannerFile, new FileCallback() {
					@Override
					public void onSuccess(File compressedFile) {
						ShopApi.uploadFile(NewShopInfoActivity.this.getApplicationContext(), "shopBanner", headers,
								"FILE_TASK2", compressedFile, new ResponseCallback<String>() {

									@Override
									public void onFailure(int statusCode, Request errorResponse, Exception e) {
										progressDialog.dismiss();
										ErrorResponse error = ShopApi.toErrorResponse(statusCode, e);
										DialogHelper.showError(NewShopInfoActivity.this, statusCode, error, sendFailedMsg);
									}

									@Override
									public void onSuccess(int statusCode, String response) {
										bannerInfo = ShopApi.fromJson(response, FileInfo.class);
										saveShop(accessToken, shopName, detailAddress, connection, email, teamSize,
												description);
									}
								});
					}

					@Override
					public void onFailure(String message) {
						progressDialog.dismiss();
						DialogHelper.showToast(NewShopInfoActivity.this, sendFailedMsg);
					}
				});
			}
		}
	}

	/**
	 * Builds and posts the shop once every chosen image has uploaded. It is synchronized because
	 * both upload callbacks call it. Example: with logo and banner chosen and the logo finishing
	 * first, logoInfo is set but bannerInfo is null, so that call returns at the banner check and
	 * the banner's later call proceeds.
	 */
	private synchronized void saveShop(String accessToken, String shopName, String detailAddress, String connection,
			String email, String teamSize, String description) {
		if (logoFile != null && logoInfo == null) {
			return;
		}

		if (bannerFile != null && bannerInfo == null) {
			return;
		}

		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("Content-Type", "application/json");
		headers.put("X-Auth-Token", accessToken);

		Shop shop = new Shop();
		if (logoInfo != null) {
			shop.setLogoUrl(logoInfo.getUrl());
		}

		if (bannerInfo != null) {
			shop.setBanner1Url(bannerInfo.getUrl());
		}

		shop.setName(shopName);

		// Looks up the chosen category by name. The category id and specialities are set only when
		// a match is found, and the loop stops at the first match.
		for (CategoryModel category : categories) {
			if (!category.getName().equals(selectedCategory)) {
				continue;
			}

			shop.setCategoryId(category.getValue());

			ArrayList<String> businessTypes = new ArrayList<String>();
			// Business types are sent by their value, not by their display names.
			for (BusinessTypeModel businessType : selectedBusinessTypes) {
				businessTypes.add(businessType.getValue());
			}
			shop.setSpecialities(businessTypes);

			break;
		}

		// Province, city and district come from the address picker, the street text from the form,
		// and the coordinates from the last geocode result.
		Address address = new Address();
		address.setCountry(countryName);
		address.setProvince(province);
		address.setCity(city);
		address.setDistrict(district);
		address.setAddress(detailAddress);

		GeoPoint position = new GeoPoint();
		position.setLat(latitude);
		position.setLon(longitude);
		address.setLocation(position);

		shop.setAddress(address);
		shop.setTelephone(connection);
		shop.setTermsReviewed(termsReviewed);
		shop.setEmail(email);
		shop.setTeamSize(teamSize);
		shop.setTags(tags);
		shop.setDescription(description);

		try {
			ShopApi.createShop(this.getApplicationContext(), headers, "SHOP_TASK", shop,
					new ResponseCallback<String>() {

						@Override
						public void onFailure(int statusCode, Request errorResponse, Exception e) {
							progressDialog.dismiss();
							ErrorResponse error = ShopApi.toErrorResponse(statusCode, e);
							DialogHelper.showError(NewShopInfoActivity.this, statusCode, error, "保存失败!");
						}

						@Override
						public void onSuccess(int statusCode, String response) {
							progressDialog.dismiss();

							Shop newShop = ShopApi.fromJson(response, Shop.class);
							// Stored as LoginActivity stores a one-shop account: among the account's shops and as the current shop.
							Account account = AppPreferences.getAccount(getApplicationContext());
							ShortShop shortShop = ShopApi.fromJson(response, ShortShop.class);
							// An account with no shops may have no list yet, so one is created
							// before appending.
							if (account.getShortShops() == null) {
								account.setShortShops(new ArrayList<ShortShop>());
							}
							account.getShortShops().add(shortShop);
							try {
								AppPreferences.saveAccount(getApplicationContext(), account);
								AppPreferences.saveCurrentShop(getApplicationContext(), shortShop);
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							// Opens the supplier main screen for the new shop and finishes this
							// form so back does not return to it.
							Intent intent = new Intent(NewShopInfoActivity.this, SupplierMainActivity.class);
							intent.putExtra("SHOP_ID", newShop.getId());
							intent.putExtra("SHOP_CATEGORY", newShop.getCategoryId());
							intent.putExtra("SHOP_NAME", newShop.getName());
							intent.putExtra("isFromApp", true);
							NewShopInfoActivity.this.startActivity(intent);
							NewShopInfoActivity.this.finish();
						}
					});
		} catch (UnsupportedEncodingException e) {
			// If the request cannot be encoded, only the progress dialog is closed.
			progressDialog.dismiss();
		}
	}

	/**
	 * Looks up the form views and registers this activity as their click listener; onClick
	 * dispatches on view id.
	 */
	private void initViews() {
		scrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
		// Pull-to-refresh is switched off, so the scroll view only scrolls the form.
		scrollView.setMode(PullToRefreshBase.Mode.DISABLED);

		shopNameTv = (TextView) findViewById(R.id.shop_name_tv);
		shopNameTv.setOnClickListener(this); // 店铺名称输入

		findViewById(R.id.edit_tv).setVisibility(View.GONE);

		bannerView = (SimpleDraweeView) findViewById(R.id.idCardFrontView);
		bannerView.setOnClickListener(this); // 店铺图像

		editBannerTv = (TextView) findViewById(R.id.edit_banner_tv);

		logoView = (SimpleDraweeView) findViewById(R.id.shop_logo_iv);
		logoView.setOnClickListener(this); // 店铺Logo

		defaultNameLayout = findViewById(R.id.default_shop_name_ll);
		// The placeholder shown while the name is empty opens the same name dialog as the name
		// text.
		findViewById(R.id.default_shop_name_ll).setOnClickListener(this);

		businessTv = (TextView) findViewById(R.id.shop_business_tv);
		findViewById(R.id.shop_business_ll).setOnClickListener(this);

		mainBusinessTv = (TextView) findViewById(R.id.shop_main_business_tv);
		findViewById(R.id.shop_main_business_ll).setOnClickListener(this);

		// 团队人数
		teamSizeTv = (TextView) findViewById(R.id.team_size_tv);
		findViewById(R.id.team_size_ll).setOnClickListener(this);

		addressTv = (TextView) findViewById(R.id.shop_address_tv);
		findViewById(R.id.shop_address_ll).setOnClickListener(this);

		detailAddressEt = (EditText) findViewById(R.id.shop_detail_address_et);
		connectionEt = (EditText) findViewById(R.id.shop_connection_et);

		confirmIcon = (ImageView) findViewById(R.id.confirm_iv);
		findViewById(R.id.confirm_ll).setOnClickListener(this);

		emailEt = (EditText) findViewById(R.id.email_et);
		descriptionEt = (EditText) findViewById(R.id.shop_des_et);

		findViewById(R.id.next_step_btn).setOnClickListener(this);

		// Typing in the street address triggers geocoding through detailAddressWatcher.
		detailAddressEt.addTextChangedListener(detailAddressWatcher);

		tagShangmen = (TextView) findViewById(R.id.shangmenTv);
		tagYuanwenjian = (TextView) findViewById(R.id.yuanwenjianTv);
		tagMianfei = (TextView) findViewById(R.id.mianfeitingcheTv);
		tagYidui = (TextView) findViewById(R.id.yiduiyifuwuTv);
		tagJiesong = (TextView) findViewById(R.id.jiesongfuwuTv);
		tagJisu = (TextView) findViewById(R.id.jisufuwuTv);

		tagShangmen.setOnClickListener(this);
		tagYuanwenjian.setOnClickListener(this);
		tagMianfei.setOnClickListener(this);
		tagYidui.setOnClickListener(this);
		tagJiesong.setOnClickListener(this);
		tagJisu.setOnClickListener(this);
	}

	/**
	 * Opens the system gallery; the result arrives under request code 2 for the banner or 11 for
	 * the logo.
	 */
	private void pickImage(int requestCode) {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		this.startActivityForResult(intent, requestCode);
	}

	/**
	 * Reads every category and then, per category, its business types through ShopApi during
	 * onCreate, so both selection dialogs work from this cached map.
	 */
	private void loadCategories() {
		categories = ShopApi.getCategories(this.getApplicationContext());
		for (CategoryModel category : categories) {
			ArrayList<BusinessTypeModel> businessTypes = ShopApi.getBusinessTypes(this.getApplicationContext(),
					category.getValue());
			businessTypesByCategory.put(category.getName(), businessTypes);
		}
	}

	/**
	 * Lists category names. Picking a different category clears the chosen business types and
	 * their label, since those belong to the old category, while re-picking the same one keeps
	 * them.
	 */
	private void showCategoryDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(categoryDialogTitle).setIcon(R.drawable.logo);
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		for (String categoryName : businessTypesByCategory.keySet()) {
			adapter.add(categoryName);
		}

		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dlg, int pos) {
				if (!adapter.getItem(pos).equals(selectedCategory)) {
					selectedBusinessTypes.clear();
					mainBusinessTv.setText("");
				}
				selectedCategory = adapter.getItem(pos);
				businessTv.setText(selectedCategory);
			}
		});
		builder.show();
	}

	/**
	 * Fetches the team size options each time it opens and preselects the option whose label
	 * matches the current text, or the first option when none does. Confirming writes the label to
	 * the text view and the option value to its tag, which validateAndSubmit sends.
	 */
	private void showTeamSizeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.logo);
		builder.setTitle(teamSizeTitle);

		teamSizeOptions = ShopApi.getFieldValues(this.getApplicationContext(), null, "teamSize", "shop");
		final String[] teamSizes = new String[teamSizeOptions.size()];
		for (int i = 0; i < teamSizeOptions.size(); i++) {
			teamSizes[i] = teamSizeOptions.get(i).getLabel();
		}
		int index = 0;
		for (int i = 0; i < teamSizes.length; i++) {
			String targetStr = teamSizes[i];
			if (teamSizeTv.getText().toString().trim().equals(targetStr)) {
				index = i;
				break;
			}
		}
		selectedTeamSizeIndex = index;
		builder.setSingleChoiceItems(teamSizes, index, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				selectedTeamSizeIndex = which;
			}
		});
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				teamSizeTv.setText(teamSizes[selectedTeamSizeIndex]);
				teamSizeTv.setTag(teamSizeOptions.get(selectedTeamSizeIndex).getValue());
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		builder.show();
	}

	/**
	 * Multi-choice dialog for the current category's business types, prechecked by name from
	 * selectedBusinessTypes; without a category it only shows a toast.
	 */
	private void showBusinessTypeDialog() {
		if (selectedCategory.equals(""))
			DialogHelper.showToast(this, businessTypeEmptyMsg);
		else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(businessDialogTitle).setIcon(R.drawable.logo);

			ArrayList<BusinessTypeModel> allBusinessTypes = businessTypesByCategory.get(selectedCategory);
			final ArrayList<String> businessTypeNames = new ArrayList<String>();
			for (BusinessTypeModel businessType : allBusinessTypes) {
				businessTypeNames.add(businessType.getName());
			}

			boolean[] choices = new boolean[businessTypeNames.size()];
			for (int i = 0; i < businessTypeNames.size(); i++) {
				boolean checked = false;
				for (BusinessTypeModel businessType : selectedBusinessTypes) {
					if (businessType.getName().equals(businessTypeNames.get(i))) {
						checked = true;
						break;
					}
				}
				choices[i] = checked;
			}

			// Each tick edits selectedBusinessTypes at once. Example: ticking a fourth type makes
			// the size 4, which disables confirm and shows the limit message; unticking any one
			// brings it back to 3 and enables confirm again.
			builder.setMultiChoiceItems(businessTypeNames.toArray(new String[businessTypeNames.size()]), choices,
					new DialogInterface.OnMultiChoiceClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which, boolean isChecked) {
							if (isChecked) {
								selectedBusinessTypes.add(businessTypesByCategory.get(selectedCategory).get(which));
							} else {
								// Removal finds the entry because the same model object from
								// businessTypesByCategory was added.
								selectedBusinessTypes.remove(businessTypesByCategory.get(selectedCategory).get(which));
							}

							if (selectedBusinessTypes.size() > 3) {
								businessDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
								DialogHelper.showToast(NewShopInfoActivity.this, maxBusinessTypesMsg);
							} else {
								businessDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
							}
						}
					}).setPositiveButton(confirmText, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Joins the names with commas, so A, B and C become "A,B,C";
					// syncSelectedBusinessTypes later splits this label back apart.
					String businessTypes = "";
					for (int i = 0; i < selectedBusinessTypes.size(); i++) {
						if (i == selectedBusinessTypes.size() - 1) {
							businessTypes += selectedBusinessTypes.get(i).getName();
						} else {
							businessTypes += selectedBusinessTypes.get(i).getName() + ",";
						}
					}
					mainBusinessTv.setText(businessTypes);
				}
			}).setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Cancel and dismiss both undo the live edits by restoring the list from the
					// last confirmed label.
					syncSelectedBusinessTypes();
				}
			}).setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface arg0) {
					syncSelectedBusinessTypes();
				}
			});

			// Kept in a field before showing so the multi-choice listener can reach the positive
			// button.
			businessDialog = builder.create();
			businessDialog.show();
		}
	}

	/**
	 * Rebuilds selectedBusinessTypes from the comma-separated label, in the category's own order.
	 * Example: label "B,A" in a category listing A, B, C yields [A, B].
	 */
	private void syncSelectedBusinessTypes() {
		String businessTypes = mainBusinessTv.getText().toString();
		if (businessTypes.equals("")) {
			selectedBusinessTypes.clear();
		} else {
			selectedBusinessTypes.clear();
			String[] cs = businessTypes.split(",");
			for (BusinessTypeModel businessType : businessTypesByCategory.get(selectedCategory)) {
				for (String c : cs) {
					if (businessType.getName().equals(c))
						selectedBusinessTypes.add(businessType);
				}
			}
		}
	}

	/**
	 * Opens the region picker seeded with the last chosen region, or with defaults before any
	 * choice, where the default city text fills both province and city. The result returns under
	 * request code 1006.
	 */
	private void openAddressPicker() {
		Intent intent = new Intent(this, NormalAddressActivity.class);
		if (province == null) {
			intent.putExtra("province", defaultCity);
			intent.putExtra("city", defaultCity);
			intent.putExtra("district", defaultDistrict);
		} else {
			intent.putExtra("province", province);
			intent.putExtra("city", city);
			intent.putExtra("district", district);
		}
		this.startActivityForResult(intent, 1006);
	}

	/**
	 * Checks the form in order and shows a toast for the first problem: name, category, business
	 * types, region, geocoded location, street address, connection, terms. Email and description
	 * are optional and sent as null when blank, and team size is null until chosen in its dialog.
	 */
	private void validateAndSubmit() {
		String shopName = shopNameTv.getText().toString();
		if (shopName.trim().equals("")) {
			DialogHelper.showToast(this, shopNameEmptyMsg);
		} else if (selectedCategory.equals("")) {
			DialogHelper.showToast(this, businessTypeEmptyMsg);
		} else if (selectedBusinessTypes.size() == 0) {
			DialogHelper.showToast(this, mainBusinessEmptyMsg);
		} else if (province == null || city == null || district == null) {
			DialogHelper.showToast(this, NewShopInfoActivity.this.cityEmptyMsg);
		} else if ((latitude == 0 || longitude == 0)) {
			DialogHelper.showToast(this, locationEmptyMsg);
		} else {
			String detailAddress = detailAddressEt.getText().toString();
			if (detailAddress.equals("")) {
				DialogHelper.showToast(this, NewShopInfoActivity.this.addressEmptyMsg);
			} else {
				String connection = connectionEt.getText().toString();
				if (connection.equals("")) {
					DialogHelper.showToast(this, connectionEmptyMsg);
				} else if (!termsReviewed) {
					DialogHelper.showToast(this, readConfirmMsg);
				} else {
					String email = null;
					// A non-blank email must pass FormatUtils.isEmail, or submission stops here.
					if (!emailEt.getText().toString().trim().equals("")) {
						if (!FormatUtils.isEmail(emailEt.getText().toString().trim())) {
							DialogHelper.showToast(this, "请填写正确的邮箱地址!");
							return;
						}
						email = emailEt.getText().toString().trim();
					}
					String teamSize = teamSizeTv.getTag() != null ? teamSizeTv.getTag().toString().trim() : null;
					String description = descriptionEt.getText().toString().trim().equals("") ? null : descriptionEt
							.getText().toString().trim();
					uploadImagesThenSave(shopName, detailAddress, connection, email, teamSize, description);
				}
			}
		}
	}

	/**
	 * 开始进行地理编码搜索
	 */
	public void geocodeAddress(String address, String city) {
		// 第一个参数表示地址，第二个参数表示查询城市
		GeocodeQuery query = new GeocodeQuery(address, city);
		geocodeSearch.getFromLocationNameAsyn(query);// 异步地理编码请求
	}

	/**
	 * Dispatches by request code: 1 and 2 set the banner, 10 and 11 start cropping for the logo,
	 * 12 sets the logo, 1000 marks the terms as read and 1006 applies the picked region.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		// Camera result: the photo is in cameraFile, created before the camera started.
		case 1:
			if (resultCode == Activity.RESULT_OK) {
				setPhoto(requestCode, cameraFile);
			}

			break;
		case 2:
			// Gallery result: the content URI is resolved to a file path through the MediaStore
			// DATA column.
			if (data != null) {
				String[] proj = { MediaStore.Images.Media.DATA };
				Cursor cursor = managedQuery(data.getData(), proj, null, null, null);
				int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				String path = cursor.getString(column_index);
				setPhoto(requestCode, new File(path));
				// The cursor is closed here only below API level 14.
				if (Integer.parseInt(Build.VERSION.SDK) < 14) {
					cursor.close();
				}
			}

			break;
		// The captured logo photo is cropped into a new file, and the crop result returns under
		// request code 12.
		case 10:
			if (resultCode == Activity.RESULT_OK) {
				try {
					cropOutputFile = PermissionUtils.createImageFile();
					startCrop(Uri.fromFile(cameraFile), Uri.fromFile(cropOutputFile));
				} catch (IOException e) {
					e.printStackTrace();
					DialogHelper.createMessageDialog(this, "生成存储文件失败!", knowText, null).show();
				}
			}
			break;
		case 11:
			if (data != null) {
				try {
					cropOutputFile = PermissionUtils.createImageFile();
					startCrop(data.getData(), Uri.fromFile(cropOutputFile));
				} catch (IOException e) {
					e.printStackTrace();
					DialogHelper.createMessageDialog(this, "生成存储文件失败!", knowText, null).show();
				}
			}

			break;
		case 12:
			// The cropped logo is read from cropOutputFile, not from the returned data.
			if (data != null) {
				setPhoto(requestCode, cropOutputFile);
			}

			break;
		case 1000:
			if (resultCode == Activity.RESULT_OK) {
				termsReviewed = true;
				confirmIcon.setImageResource(R.drawable.choose);
			}

			break;
		case 1006:
			// Any result other than cancel is read, then the district is geocoded within the city
			// so the map shows the area even before a street address is typed.
			if (resultCode != Activity.RESULT_CANCELED) {
				province = data.getStringExtra("province");
				city = data.getStringExtra("city");
				district = data.getStringExtra("district");

				addressTv.setText(province + " " + city + " " + district);

				geocodeAddress(district, city);
			}
		default:
			break;
		}
	}

	/**
	 * Back asks before leaving: saving runs the full validation and upload, while cancel closes
	 * the form without saving.
	 */
	@Override
	public void onBackPressed() {
		// 退出前提示保存
		DialogHelper
				.createConfirmDialog(this, "提示", "店铺信息如有修改,请先保存!", "保存", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						validateAndSubmit();
					}
				}, "取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						NewShopInfoActivity.this.finish();
					}
				}).show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.next_step_btn:
			validateAndSubmit();
			break;
		case R.id.idCardFrontView:
			showImageChooser(v, iconDialogTitle, 0);
			break;
		// Edits the name in a dialog; a blank name hides the name text and shows the placeholder
		// layout instead.
		case R.id.shop_name_tv:
		case R.id.default_shop_name_ll:
			final EditText nameInput = new EditText(this);
			nameInput.setText(shopNameTv.getText());
			nameInput.setSelection(shopNameTv.getText().length());
			DialogHelper.createInputDialog(this, "店铺信息", "请输入店铺名称", nameInput, "确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dlg, int pos) {
							String content = nameInput.getText().toString().trim();
							shopNameTv.setText(content);

							if (content.equals("")) {
								shopNameTv.setVisibility(View.GONE);
								defaultNameLayout.setVisibility(View.VISIBLE);
							} else {
								shopNameTv.setVisibility(View.VISIBLE);
								defaultNameLayout.setVisibility(View.GONE);
							}
						}
					}, "取消", null).show();

			break;
		case R.id.shop_logo_iv:
			showImageChooser(v, logoDialogTitle, 9);
			break;
		case R.id.shop_business_ll:
			showCategoryDialog();
			break;
		case R.id.shop_main_business_ll:
			showBusinessTypeDialog();
			break;
		case R.id.shop_address_ll:
			openAddressPicker();
			break;
		case R.id.confirm_ll:
			// Terms screen; its RESULT_OK is handled under request code 1000.
			startActivityForResult(new Intent(this, ShopConfirmActivity.class), 1000);
			break;
		case R.id.team_size_ll:
			showTeamSizeDialog();
			break;
		case R.id.shangmenTv:
		case R.id.yuanwenjianTv:
		case R.id.mianfeitingcheTv:
		case R.id.yiduiyifuwuTv:
		case R.id.jiesongfuwuTv:
		case R.id.jisufuwuTv:
			toggleTag(v);
			break;
		default:
			break;
		}
	}

	/**
	 * Resources and views are set up first, then categories are loaded and the map and geocoder
	 * are started.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_shop_info);

		initResources();
		initViews();
		loadCategories();
		initMap(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The MapView is passed each lifecycle event so it can release and restore its own
		// resources.
		mapView.onDestroy();
	}

	/**
	 * 地址转经纬度
	 */
	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {
		if (rCode == 0) {
			if (result != null && result.getGeocodeAddressList() != null && result.getGeocodeAddressList().size() > 0) {
				// Clearing first leaves only one marker on the map.
				aMap.clear();
				GeocodeAddress address = result.getGeocodeAddressList().get(0);
				aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(CoordinateConverter.toLatLng(address
						.getLatLonPoint()), 15));

				BitmapDescriptor descriptor = BitmapDescriptorFactory.defaultMarker(0.0F);
				latitude = address.getLatLonPoint().getLatitude();
				longitude = address.getLatLonPoint().getLongitude();

				LatLng latLng = new LatLng(latitude, longitude);
				aMap.addMarker(new MarkerOptions().icon(descriptor).anchor(0.5f, 0.5f).position(latLng));
			}
		} else if (rCode == 27) {
			ToastUtil.showToast(this, R.string.error_network);
		} else if (rCode == 32) {
			ToastUtil.showToast(this, R.string.error_key);
		} else {
			ToastUtil.showToast(this, getString(R.string.error_other) + rCode);
		}
	}

	/**
	 * 经纬度转地址
	 */
	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Forwarded so the map can restore its state through onCreate.
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}
}
