/*
 * Shows one shop's profile, fetched by the SHOP_ID extra, and lets its owner switch into an edit
 * mode and save changes back to the server. Pull-to-refresh runs loadShopInfo, which stores and
 * caches the parsed Shop, and fillShopInfo then pushes it into the views. The edit label switches
 * between enterEditMode and exitEditMode, and the editing flag decides whether taps change data or
 * only preview it. Chosen photos go through the camera or gallery (plus a crop for the logo) into
 * onActivityResult and onPhotoSelected, which keep the files until uploadImagesAndSave compresses
 * and uploads them and submitShop sends the update. An AMap view, moved by GeocodeSearch results,
 * marks the shop location whose coordinates submitShop sends.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import okhttp3.Request;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lorleria.linkeddesigner.R;
import com.lorleria.linkeddesigner.activities.addresses.NormalAddressActivity;
import com.lorleria.linkeddesigner.activities.login.PreviewIdCardActivity;
import com.lorleria.linkeddesigner.callback.FileCallback;
import com.lorleria.linkeddesigner.callback.ResponseCallback;
import com.lorleria.linkeddesigner.library.PullToRefreshBase;
import com.lorleria.linkeddesigner.library.PullToRefreshBase.Mode;
import com.lorleria.linkeddesigner.library.PullToRefreshBase.OnRefreshListener;
import com.lorleria.linkeddesigner.library.PullToRefreshScrollView;
import com.lorleria.linkeddesigner.model.Address;
import com.lorleria.linkeddesigner.model.ErrorResponse;
import com.lorleria.linkeddesigner.model.FieldValueModel;
import com.lorleria.linkeddesigner.model.FileInfo;
import com.lorleria.linkeddesigner.model.GeoPoint;
import com.lorleria.linkeddesigner.model.Shop;
import com.lorleria.linkeddesigner.util2.CoordinateConverter;
import com.lorleria.linkeddesigner.util2.ScreenUtils;
import com.lorleria.linkeddesigner.util2.ToastUtil;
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

/**
 * Handles its own view clicks and AMap geocode results. Request codes link the activities it
 * starts to onActivityResult: 1 and 2 are the banner from camera or gallery, 10 and 11 the logo
 * from camera or gallery, 12 the logo crop, and 1006 the region picker.
 */
public class NewShopDetailActivity extends Activity implements
		View.OnClickListener, GeocodeSearch.OnGeocodeSearchListener {

	private TextView editTv;
	// 红色边框
	private Drawable redBorder;
	// 灰色边框
	private Drawable grayBorder;
	/**
	 * Text colour of a selected tag, paired with redBorder by toggleTag and refreshTagViews.
	 */
	private int redColor;
	/**
	 * Text colour of an unselected tag, paired with grayBorder.
	 */
	private int grayColor;
	/**
	 * Logo display size in pixels, converted from 100 dp and used for both width and height.
	 */
	private int logoSize;
	private TextView tagJiesongTv, tagJisuTv, tagShangmenTv, tagYuanwenjianTv,
			tagMianfeiTv, tagYiduiTv;
	/**
	 * Parsed server replies to the banner and logo uploads. A non-null value means that upload has
	 * finished, and submitShop waits until every picked file has one.
	 */
	private FileInfo bannerInfo, logoInfo;
	/**
	 * Created by uploadImagesAndSave and dismissed by each upload or save callback, whether it
	 * succeeds or fails.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Region picked in NormalAddressActivity or copied from the loaded shop. validateAndSave
	 * requires all three, and city scopes every geocode query.
	 */
	private String province, city, district;
	/**
	 * bannerHeight is half of screenWidth, so a 1080 px wide screen gives a 540 px banner.
	 */
	private int screenWidth, bannerHeight;
	/**
	 * Output targets for the camera and the crop. They are kept in fields because onActivityResult
	 * reads them later, after the other activity returns.
	 */
	private File cameraFile,cropFile;
	/**
	 * Locally chosen images that have not been uploaded yet. onPhotoSelected sets them and
	 * cancelling an edit clears them. uploadImagesAndSave uploads only those that are non-null.
	 */
	private File bannerFile, logoFile;
	private AMap aMap;
	private MapView mapView;
	private GeocodeSearch geocodeSearch;
	private View defaultNameLayout;

	// 负责人手机号码
	private EditText connectionEt;
	// 店铺电子邮箱
	private EditText emailEt;
	// 店铺描述
	private EditText descriptionEt;
	// 店铺团队人数
	private TextView teamSizeTv;
	private View shareLayout;
	// 店铺所在地址
	private TextView addressTv;
	// 店铺详细地址
	private EditText detailAddressEt;

	private TextView shopNameTv;// 店铺名称
	private TextView businessTv;// 行业
	private TextView mainBusinessTv;// 主营业务

	private String shopId;
	private String frontPhotoLabel, logoPhotoLabel, takePhotoLabel;
	private String openGalleryLabel;
	private PullToRefreshScrollView refreshScrollView;
	private SimpleDraweeView bannerView, logoView;
	private TextView bannerHintTv;

	private Shop shop;
	private String cityEmptyMsg, addressEmptyMsg, connectionEmptyMsg;
	/**
	 * Default province/city and district names sent to the address picker while no region is
	 * known.
	 */
	private String shanghaiName, yangpuName;
	// 没有sdcard时的提示信息
	private String noSdcardMsg;
	private String dataWaitingMsg;

	private Button nextStepBtn;
	private String sendFailedMsg;
	private String iKnowLabel;
	private ImageView confirmIv;
	private String teamSizeTitle;
	/**
	 * Label/value pairs for team size. They are loaded by fillShopInfo, or by showTeamSizeDialog
	 * if the shop has not loaded yet.
	 */
	private ArrayList<FieldValueModel> teamSizeOptions;
	/**
	 * Radio choice carried from the single-choice listener to the confirm button of the team size
	 * dialog.
	 */
	private int teamSizeIndex;
	/**
	 * Coordinates of the last successful geocode. When either is 0.0, submitShop sends the loaded
	 * shop's stored location instead.
	 */
	private double latitude = 0.0;
	private double longitude = 0.0;
	// 店铺标签
	private ArrayList<String> tags = new ArrayList<String>();

	private String reviewPhotoLabel;

	// 是否是可编辑状态
	private boolean editing = false;

	/**
	 * Re-geocodes the detail address within the current city each time its text changes. This also
	 * fires on fillShopInfo's setText, so latitude and longitude follow the displayed address.
	 */
	private TextWatcher addressWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Does nothing until a city is known or when the text is blank. Otherwise it geocodes
			// the trimmed text.
			if (city == null)
				return;
			if (s.toString().trim().equals(""))
				return;
			else
				geocodeAddress(s.toString().trim(), city);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_shop_info);
		// Identifies the shop for loadShopInfo and for the update sent by submitShop.
		shopId = getIntent().getStringExtra("SHOP_ID");
		// Resources and the map are set up before initViews, which ends by starting the first
		// refresh. fillShopInfo later needs the colours, borders and sizes, aMap, and the
		// geocoder.
		initResources();
		initMap(savedInstanceState);
		initViews();
	}

	private void initResources() {
		logoSize = ScreenUtils.dpToPx(
				getApplicationContext(), 100);
		screenWidth = ScreenUtils.getScreenSize(this)[0];
		bannerHeight = (int) (screenWidth / 2f);
		reviewPhotoLabel = getResources().getString(R.string.review_photo);
		frontPhotoLabel = getResources().getString(R.string.set_shop_icon1);
		logoPhotoLabel = getResources().getString(R.string.set_shop_icon);
		takePhotoLabel = getResources().getString(R.string.take_photo);
		openGalleryLabel = getResources().getString(R.string.open_gallery);
		cityEmptyMsg = getResources().getString(R.string.shop_city_empty);
		addressEmptyMsg = getResources().getString(R.string.shop_address_empty);
		connectionEmptyMsg = getResources().getString(
				R.string.shop_connection_empty);
		shanghaiName = getResources().getString(R.string.shanghai);
		yangpuName = getResources().getString(R.string.yangpu);
		dataWaitingMsg = getResources().getString(R.string.data_waiting);
		noSdcardMsg = getResources().getString(R.string.no_sdcard);
		sendFailedMsg = getResources().getString(R.string.send_failed);
		iKnowLabel = getResources().getString(R.string.i_know);
		teamSizeTitle = getResources().getString(R.string.team_size);
		grayColor = getResources().getColor(R.color.color_808080);
		redColor = getResources().getColor(R.color.color_f2554c);
		grayBorder = getResources().getDrawable(R.drawable.gary_border);
		redBorder = getResources().getDrawable(R.drawable.red_border);

	}

	private void initViews() {

		refreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
		// Pull-down refresh reloads the shop. enterEditMode disables it and exitEditMode restores
		// this mode.
		refreshScrollView.setMode(Mode.PULL_FROM_START);
		refreshScrollView
				.setOnRefreshListener(new OnRefreshListener<ScrollView>() {

					@Override
					public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
						loadShopInfo();
					}
				});

		// The screen opens read-only. Required-field stars, picker arrows, the notice and the
		// confirm row are hidden, and the inputs below start disabled. enterEditMode re-shows only
		// the address and team size arrows.
		findViewById(R.id.shop_business_star).setVisibility(View.INVISIBLE);
		findViewById(R.id.shop_business_arrow).setVisibility(View.GONE);
		findViewById(R.id.shop_main_business_star).setVisibility(
				View.INVISIBLE);
		findViewById(R.id.shop_main_business_arrow).setVisibility(View.GONE);
		findViewById(R.id.shop_address_star).setVisibility(View.INVISIBLE);
		findViewById(R.id.shop_detail_address_et_star).setVisibility(
				View.INVISIBLE);

		findViewById(R.id.shop_connection_star).setVisibility(View.INVISIBLE);
		findViewById(R.id.confirm_ll).setVisibility(View.GONE);
		findViewById(R.id.sep12).setVisibility(View.GONE);
		findViewById(R.id.shop_address_arrow).setVisibility(View.GONE);
		findViewById(R.id.team_size_arrow).setVisibility(View.GONE);

		shopNameTv = (TextView) findViewById(R.id.shop_name_tv);
		shopNameTv.setVisibility(View.VISIBLE);
		shopNameTv.setOnClickListener(this);
		editTv = (TextView) findViewById(R.id.edit_tv);
		editTv.setVisibility(View.VISIBLE);
		editTv.setOnClickListener(this);
		bannerView = (SimpleDraweeView) findViewById(R.id.idCardFrontView);
		bannerView.setOnClickListener(this);
		bannerHintTv = (TextView) findViewById(R.id.edit_banner_tv);
		logoView = (SimpleDraweeView) findViewById(R.id.shop_logo_iv);
		logoView.setOnClickListener(this);
		defaultNameLayout = findViewById(R.id.default_shop_name_ll);
		defaultNameLayout.setVisibility(View.GONE);
		businessTv = (TextView) findViewById(R.id.shop_business_tv);
		// Clearing the hints keeps empty read-only fields blank.
		businessTv.setHint(null);

		findViewById(R.id.shop_business_ll).setOnClickListener(this);
		mainBusinessTv = (TextView) findViewById(R.id.shop_main_business_tv);
		mainBusinessTv.setHint(null);
		findViewById(R.id.shop_main_business_ll).setOnClickListener(this);
		findViewById(R.id.notice_tv).setVisibility(View.GONE);
		findViewById(R.id.sep16).setVisibility(View.GONE);
		findViewById(R.id.sep17).setVisibility(View.VISIBLE);
		teamSizeTv = (TextView) findViewById(R.id.team_size_tv);
		findViewById(R.id.team_size_ll).setOnClickListener(this);
		// 地址条目
		addressTv = (TextView) findViewById(R.id.shop_address_tv);
		findViewById(R.id.shop_address_ll).setOnClickListener(this);
		// 具体地址
		detailAddressEt = (EditText) findViewById(R.id.shop_detail_address_et);
		detailAddressEt.setEnabled(false);
		connectionEt = (EditText) findViewById(R.id.shop_connection_et);
		connectionEt.setEnabled(false);
		confirmIv = (ImageView) findViewById(R.id.confirm_iv);
		confirmIv.setImageResource(R.drawable.choose);
		emailEt = (EditText) findViewById(R.id.email_et);
		emailEt.setEnabled(false);
		descriptionEt = (EditText) findViewById(R.id.shop_des_et);
		descriptionEt.setEnabled(false);
		nextStepBtn = (Button) findViewById(R.id.next_step_btn);
		nextStepBtn.setOnClickListener(this);
		nextStepBtn.setVisibility(View.GONE);
		// Added after the field is configured. From here on, every text change, including
		// programmatic ones, triggers a geocode.
		detailAddressEt.addTextChangedListener(addressWatcher);

		tagShangmenTv = (TextView) findViewById(R.id.shangmenTv);
		tagYuanwenjianTv = (TextView) findViewById(R.id.yuanwenjianTv);
		tagMianfeiTv = (TextView) findViewById(R.id.mianfeitingcheTv);
		tagYiduiTv = (TextView) findViewById(R.id.yiduiyifuwuTv);
		tagJiesongTv = (TextView) findViewById(R.id.jiesongfuwuTv);
		tagJisuTv = (TextView) findViewById(R.id.jisufuwuTv);

		tagShangmenTv.setOnClickListener(this);
		tagYuanwenjianTv.setOnClickListener(this);
		tagMianfeiTv.setOnClickListener(this);
		tagYiduiTv.setOnClickListener(this);
		tagJiesongTv.setOnClickListener(this);
		tagJisuTv.setOnClickListener(this);
		shareLayout = findViewById(R.id.share_ll);
		shareLayout.setOnClickListener(this);
		// Puts the scroll view into its refreshing state as the screen opens. In this class,
		// loadShopInfo is called only from the onRefresh listener set above.
		refreshScrollView.setRefreshing();
	}

	// 初始化地图所需要的资源
	private void initMap(Bundle savedInstanceState) {
		mapView = (MapView) findViewById(R.id.map);
		// 在activity执行onCreate时执行mapView.onCreate(savedInstanceState)，实现地图生命周期管理
		mapView.onCreate(savedInstanceState);
		// All controls and gestures are switched off, so the map is a static preview that only
		// code moves.
		if (aMap == null) {
			aMap = mapView.getMap();
			// 设置地图放大缩小按钮不可见
			aMap.getUiSettings().setZoomControlsEnabled(false);
			// 设置地图指南针不可见
			aMap.getUiSettings().setCompassEnabled(false);
			// 设置定位按钮不可见
			aMap.getUiSettings().setMyLocationButtonEnabled(false);
			// 设置地图比例尺不可见
			aMap.getUiSettings().setScaleControlsEnabled(false);
			// 禁用地图缩放和拖动手势
			aMap.getUiSettings().setZoomGesturesEnabled(false);
			aMap.getUiSettings().setScrollGesturesEnabled(false);
		}
		// Results of geocodeAddress queries arrive in onGeocodeSearched on this activity.
		geocodeSearch = new GeocodeSearch(this);
		geocodeSearch.setOnGeocodeSearchListener(this);
	}

	/**
	 * Picks an image from the MediaStore. The returned data Uri is handled under code 2 (banner)
	 * or 11 (logo).
	 */
	private void pickFromGallery(int requestCode) {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, requestCode);
	}

	/**
	 * Runs three checks in order, and each failure shows a dialog and stops: camera permission,
	 * storage permission, then mounted external storage. The new cameraFile goes in as
	 * EXTRA_OUTPUT, so the camera writes the full image there and onActivityResult reads
	 * cameraFile rather than the returned intent.
	 */
	private void openCamera(int requestCode) {
		if (!PermissionUtils.hasCameraPermission(getApplicationContext())) {
			DialogHelper.createMessageDialog(
							this, "请开启应用拍照权限!", iKnowLabel, null).show();
			return;
		}
		if (!PermissionUtils.hasStoragePermissions(getApplicationContext())) {
			DialogHelper
					.createMessageDialog(
							this, "请开启应用存储权限!", iKnowLabel, null).show();
			return;
		}
		if (PermissionUtils.isExternalStorageMounted()) {
			try {
				cameraFile = PermissionUtils.createImageFile();
				Intent it = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				it.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(cameraFile));
				startActivityForResult(it, requestCode);
			} catch (IOException e) {
				e.printStackTrace();
				DialogHelper.createMessageDialog(
								this, "生成存储文件失败!", iKnowLabel, null).show();
			}
		} else {
			DialogHelper.createMessageDialog(this, noSdcardMsg, iKnowLabel,
					null).show();
		}
	}
	

	/**
	 * Asks a crop activity for a square 512x512 JPEG. Because return-data is false, the image is
	 * written to newPath rather than returned in the intent. The result comes back as code 12,
	 * which takes cropFile.
	 */
	private void cropImage(Uri oldPath, Uri newPath) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(oldPath, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 4);
		intent.putExtra("aspectY", 4);
		intent.putExtra("outputX", 512);
		intent.putExtra("outputY", 512);
		intent.putExtra("outputFormat",
				android.graphics.Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, newPath);
		startActivityForResult(intent, 12);
	}

	/**
	 * Codes 1 and 2 store a banner and 12 stores a cropped logo. The file becomes the pending
	 * upload and is shown locally at its display size. Any other code is ignored.
	 */
	private void onPhotoSelected(int requestCode, File file) {
		switch (requestCode) {
		case 1:
		case 2:
			bannerFile = file;
			ImageLoader.showImage(bannerView,
					Uri.fromFile(bannerFile), 
					screenWidth,
					bannerHeight);
			bannerHintTv.setVisibility(View.GONE);
			break;
		case 12:
			logoFile = file;
			ImageLoader.showImage(logoView, 
					Uri.fromFile(logoFile),
					logoSize, 
					logoSize);
			break;
		default:
			break;
		}
	}

	/**
	 * Passes the current region, or the default names when none is known, so the picker starts
	 * there. The choice returns as code 1006.
	 */
	private void openAddressPicker() {
		Intent intent = new Intent(NewShopDetailActivity.this,
				NormalAddressActivity.class);
		if (province == null) {
			intent.putExtra("province", shanghaiName);
			intent.putExtra("city", shanghaiName);
			intent.putExtra("district", yangpuName);
		} else {
			intent.putExtra("province", province);
			intent.putExtra("city", city);
			intent.putExtra("district", district);
		}
		startActivityForResult(intent, 1006);
	}

	/**
	 * Opens a full-screen preview of the image Uri stored as the tapped view's tag.
	 */
	private void openPreview(Uri uri) {
		Intent intent = new Intent(
				NewShopDetailActivity.this,
				PreviewIdCardActivity.class);
		intent.setData(uri);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		// Outside edit mode, image taps open a preview and the remaining data rows do nothing. The
		// next-step button is visible only in edit mode.
		switch (v.getId()) {
		case R.id.next_step_btn:
			validateAndSave();
			break;
		case R.id.edit_tv:
			// The label text doubles as the mode marker. exitEditMode writes "编辑" and
			// enterEditMode replaces it, so this text means the screen is currently read-only.
			if (editTv.getText().toString().equals("编辑")) {
				enterEditMode();
			} else {
				DialogHelper.createConfirmDialog(this, "提示",
						"店铺信息如有修改,请先保存!", "保存",
						new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								validateAndSave();
							}
						}, "取消", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Cancelling drops pending images and finished upload results,
								// restores every view from the last loaded shop, and leaves edit
								// mode.
								bannerFile = null;
								logoFile = null;
								bannerInfo = null;
								logoInfo = null;
								fillShopInfo();
								exitEditMode();
						
							}
						}).show();
	
			}
			break;
		case R.id.share_ll:
			// Sharing works only after a shop has loaded. The title combines the category and shop
			// names, and the link comes from buildShareUrl with "shops" and the shop id.
			if (shop != null) {
				String shareLogoUrl = ImageLoader
						.getImageUrl(getApplicationContext(), shop.getLogoUrl(), 1, 1, false);
				String categoryName = ShopApi.getCategoryName(getApplicationContext(),
						shop.getCategoryId());
				FormatUtils.showShareDialog(
						NewShopDetailActivity.this, true,
						(AppPreferences.getAccessToken(getApplicationContext()) == null) ?
										"我的" + categoryName + "店铺："
												+ shop.getName() :
										"我的" + categoryName + "店铺："
												+ shop.getName(),
										AppPreferences.buildShareUrl(getApplicationContext(), "shops", shop.getId()),
										"靠谱的建筑设计外包平台，就在设计连连看，省心 省时 省事!",
										shareLogoUrl);
			}
			break;
		// The banner uses dialog source 0 and the logo uses source 9. These choose the request
		// codes used in showImageSourceDialog.
		case R.id.idCardFrontView:
			if (editing) {
				showImageSourceDialog(v, frontPhotoLabel, 0);
			} else {
				openPreview((Uri) bannerView.getTag());
			}
			break;
		case R.id.shop_name_tv:
			if (editing) {
				DialogHelper.showMessage(this, "店铺名称不可编辑!");
			}
			break;
		case R.id.shop_logo_iv:
			if (editing) {
				showImageSourceDialog(v, logoPhotoLabel, 9);
			} else {
				openPreview((Uri) logoView.getTag());
			}
			break;

		case R.id.shop_business_ll:
			if (editing) {
				DialogHelper.showMessage(this, "店铺行业不可编辑!");
			}
			break;
		case R.id.shop_main_business_ll:
			if (editing) {
				DialogHelper.showMessage(this, "擅长业务不可编辑!");
			}
			break;
		case R.id.shop_address_ll:
			if (editing) {
				openAddressPicker();
			}
			break;
		case R.id.team_size_ll:
			if (editing) {
				showTeamSizeDialog();
			}
			break;

		// All six tag views share one handler and are told apart by their text.
		case R.id.shangmenTv:
		case R.id.yuanwenjianTv:
		case R.id.mianfeitingcheTv:
		case R.id.yiduiyifuwuTv:
		case R.id.jiesongfuwuTv:
		case R.id.jisufuwuTv:
			if (editing) {
				toggleTag(v);
			}
			break;
		default:
			break;
		}
	}

	// 切换标签的状态
	private void toggleTag(View view) {
		// tags can be null here when the loaded shop had no tags.
		if (tags == null) {
			tags = new ArrayList<String>();
		}
		TextView textView = (TextView) view;
		String value = textView.getText().toString().trim();
		// Finds the tapped text with a linear search. Example: with tags ["A"], tapping "A" finds
		// index 0, removes it and turns the view gray. Tapping "B" finds -1, appends it and turns
		// the view red.
		int index = -1;
		int position = 0;
		for (String tag : tags) {
			if (tag.equals(value)) {
				index = position;
				break;
			}
			position++;
		}
		if (index == -1) {
			tags.add(value);
			textView.setTextColor(redColor);
			textView.setBackgroundDrawable(redBorder);
		} else {
			tags.remove(index);
			textView.setTextColor(grayColor);
			textView.setBackgroundDrawable(grayBorder);
		}

		Log.e("tags", tags.toString());
	}

	// source 为 0 时处理店铺横幅，为 9 时处理店铺商标
	private void showImageSourceDialog(final View view, String title,
			final int source) {
		// Lists take-photo and gallery entries, plus review only when the view already carries an
		// image Uri tag. Item index 2 therefore exists only in that case.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title).setIcon(R.drawable.logo);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1);
		adapter.add(takePhotoLabel);
		adapter.add(openGalleryLabel);
		if (view.getTag() != null) {
			adapter.add(reviewPhotoLabel);
		}

		builder.setAdapter(adapter,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The banner (source 0) uses codes 1 and 2 and skips cropping. The logo
						// (source 9) uses codes 10 and 11, both of which lead to a crop returning
						// as 12.
						if (source == 0) {
							if (which == 0) {
								openCamera(1);
							} else if (which == 1) {
								pickFromGallery(2);
							} else if (which == 2) {
								openPreview((Uri) view.getTag());
							}
						} else if (source == 9) {
							if (which == 0) {
								openCamera(10);
							} else if (which == 1) {
								pickFromGallery(11);
							} else if (which == 2) {
								openPreview((Uri) view.getTag());
							}
						}
					}
				});
		builder.show();
	}

	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {
		// On code 0 with at least one match, the first match replaces the map content. The camera
		// moves to it at zoom 15, a single red marker is placed, and its coordinates are kept for
		// submitShop. An empty match list changes nothing.
		if (rCode == 0) {
			if (result != null && result.getGeocodeAddressList() != null
					&& result.getGeocodeAddressList().size() > 0) {
				aMap.clear();
				GeocodeAddress address = result.getGeocodeAddressList().get(0);
				aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
						CoordinateConverter.toLatLng(address.getLatLonPoint()), 15));
				BitmapDescriptor des = BitmapDescriptorFactory
						.defaultMarker(BitmapDescriptorFactory.HUE_RED);
				latitude = address.getLatLonPoint().getLatitude();
				longitude = address.getLatLonPoint().getLongitude();
				LatLng point = new LatLng(latitude, longitude);
				aMap.addMarker(new MarkerOptions().icon(des).anchor(0.5f, 0.5f)
						.position(point));
			}
		} else if (rCode == 27) {
			ToastUtil.showToast(this,
					R.string.error_network);
		} else if (rCode == 32) {
			ToastUtil.showToast(this,
					R.string.error_key);
		} else {
			ToastUtil.showToast(this,
					getString(R.string.error_other) + rCode);
		}
	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
	}

	/**
	 * Called directly when no images were picked, and otherwise once per finished upload. It
	 * returns while any picked file still lacks its upload info, so only the last upload to finish
	 * sends the update. Example: the logo finishes first while bannerInfo is null, so the call
	 * returns. The banner then finishes and the update is sent.
	 */
	private void submitShop(final String accessToken) {
		if (logoFile != null && logoInfo == null) {
			return;
		}
		if (bannerFile != null && bannerInfo == null) {
			return;
		}

		// The JSON body is sent with the saved access token.
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("Content-Type", "application/json");
		headers.put("X-Auth-Token", accessToken);
		// The image URLs are set only for newly uploaded images. For images that were not changed,
		// these fields stay unset.
		Shop item = new Shop();
		if (logoInfo != null) {
			item.setLogoUrl(logoInfo.getUrl());
		}
		if (bannerInfo != null) {
			item.setBanner1Url(bannerInfo.getUrl());
		}
		String detailAddress = detailAddressEt.getText().toString();
		Address address = new Address();
		address.setProvince(province);
		address.setCity(city);
		address.setDistrict(district);
		address.setAddress(detailAddress);
		GeoPoint point = new GeoPoint();
		// Prefers the geocoded point. Example: a geocode to 31.2, 121.5 sends those values. If
		// either is still 0, the shop's stored location is sent instead, which requires that a
		// shop has loaded.
		if (latitude != 0 && longitude != 0) {
			point.setLat(latitude);
			point.setLon(longitude);
		} else {
			point.setLat(shop.getAddress().getLocation().getLat());
			point.setLon(shop.getAddress().getLocation().getLon());
		}
		address.setLocation(point);
		item.setAddress(address);
		item.setTelephone(connectionEt.getText().toString().trim());
		item.setEmail(emailEt.getText().toString().trim());
		// The tag holds the option value written by showTeamSizeDialog or fillShopInfo, not the
		// displayed label. It is null when nothing was chosen.
		item.setTeamSize((teamSizeTv.getTag() != null) ? teamSizeTv.getTag()
				.toString().trim() : null);
		item.setTags(tags);
		item.setDescription(descriptionEt.getText().toString());
		try {
			// On success the dialog closes and the screen leaves edit mode without reloading. On
			// failure the server error is shown and editing continues.
			ShopApi.updateShop(getApplicationContext(),
					headers, shopId, "UPDATE_TASK", item, new ResponseCallback<String>() {

						@Override
						public void onFailure(int statusCode,
								Request response, Exception error) {
							progressDialog.dismiss();
							ErrorResponse errorResponse = ShopApi
									.toErrorResponse(statusCode, error);
							DialogHelper
									.showError(NewShopDetailActivity.this,
											statusCode, errorResponse,
											sendFailedMsg);
						}

						@Override
						public void onSuccess(int statusCode,
								String responseBody) {
							progressDialog.dismiss();
							exitEditMode();
						}
					});
		} catch (UnsupportedEncodingException e) {
			// If the update cannot be encoded, the error is logged and the progress dialog is
			// closed.
			Log.e("put shop", e.getMessage());
			progressDialog.dismiss();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1006:
			// Any result other than RESULT_CANCELED is taken as a picked address. The three
			// extras replace the current region, and the map is re-geocoded on the district name
			// within the new city.
			if (resultCode != RESULT_CANCELED) {
				province = data.getStringExtra("province");
				city = data.getStringExtra("city");
				district = data.getStringExtra("district");
				addressTv.setText(province + " " + city + " " + district);
				geocodeAddress(district, city);
			}
			break;
		// A banner taken with the camera is read from cameraFile, and only when the camera reports
		// RESULT_OK.
		case 1:
			if (resultCode == RESULT_OK) {
				onPhotoSelected(requestCode, cameraFile);
			}
			break;
		case 2:
			// Resolves the gallery Uri to a file path through the MediaStore DATA column of the
			// first row, then uses it as the banner.
			if (data != null) {
				Cursor cursor = null;
				String path = null;
				String[] columns = { MediaStore.Images.Media.DATA };
				Uri uri = data.getData();
				cursor = this.managedQuery(uri, columns, null, null, null);
				int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				path = cursor.getString(column_index);
				onPhotoSelected(requestCode, new File(path));
				// The cursor is closed here only below SDK 14. Otherwise it is left to the
				// activity, which manages cursors obtained through managedQuery.
				if (Integer.parseInt(Build.VERSION.SDK) < 14) {
					cursor.close();
				}
			}
			break;
		case 10:
			// For a logo from the camera, a fresh cropFile is created and the crop is fed from
			// cameraFile.
			if (resultCode == RESULT_OK) {
				try {
					cropFile = PermissionUtils.createImageFile();
					cropImage(Uri.fromFile(cameraFile),
							Uri.fromFile(cropFile));
				} catch (IOException e) {
					e.printStackTrace();
					DialogHelper.createMessageDialog(
									this, "生成存储文件失败!", iKnowLabel, null).show();
				}
			}
			break;
		case 11:
			// For a logo from the gallery, the crop reads the picked content Uri directly.
			if (data != null) {
				try {
					cropFile = PermissionUtils.createImageFile();
					cropImage(data.getData(), Uri.fromFile(cropFile));
				} catch (IOException e) {
					e.printStackTrace();
					DialogHelper.createMessageDialog(
									this, "生成存储文件失败!", iKnowLabel, null).show();
				}
			}
			break;
		case 12:
			if (data != null) {
				// The cropped logo is read from cropFile, which cropImage named as the output.
				onPhotoSelected(requestCode, cropFile);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Preselects the option whose label matches the current text, or the first option if none
	 * matches. Confirming writes the label to the text and the value to the tag. Cancelling leaves
	 * both unchanged.
	 */
	private void showTeamSizeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.logo);
		builder.setTitle(teamSizeTitle);
		// teamSizeOptions is filled by fillShopInfo, or here when the shop has not loaded.
		if (teamSizeOptions == null) {
			teamSizeOptions = ShopApi.getFieldValues(getApplicationContext(), null, "teamSize", "shop");
		}
		final String[] labels = new String[teamSizeOptions.size()];
		for (int i = 0; i < labels.length; i++) {
			labels[i] = teamSizeOptions.get(i).getLabel();
		}

		// Example: with labels [a, b, c] and "b" displayed, the dialog opens at index 1.
		int selectedIndex = 0;
		for (int j = 0; j < labels.length; j++) {
			if (teamSizeTv.getText().toString().trim().equals(labels[j])) {
				selectedIndex = j;
				break;
			}
		}
		teamSizeIndex = selectedIndex;
		builder.setSingleChoiceItems(labels, selectedIndex,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						teamSizeIndex = which;
					}
				});
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// teamSizeIndex holds the latest radio choice, or the preselected index if
						// the user did not tap an item.
						teamSizeTv.setText(labels[teamSizeIndex]);
						teamSizeTv.setTag(teamSizeOptions.get(teamSizeIndex)
								.getValue());
					}
				});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		builder.show();
	}

	// 将店铺所有信息以及商标信息统一上传至服务器
	private void uploadImagesAndSave() {
		// Without a token, nothing is uploaded or saved.
		final String accessToken = AppPreferences.getAccessToken(this);
		if (accessToken == null) {
			DialogHelper.showMessage(this, "accessToken is null");
			return;
		}

		// The progress dialog is indeterminate and can be cancelled with back.
		progressDialog = ProgressDialog.show(NewShopDetailActivity.this,
				null, dataWaitingMsg, true, true);
		// With no new images, the update is sent at once. Otherwise each picked image is
		// compressed and uploaded in parallel, and each success calls submitShop.
		if (logoFile == null && bannerFile == null) {
			submitShop(accessToken);
		} else {
			// Upload requests carry only the token header, without the JSON content type used by
			// submitShop.
			final HashMap<String, String> headers = new HashMap<String, String>();
			headers.put("X-Auth-Token", accessToken);
			if (logoFile != null) {
				// The logo is compressed, uploaded as "shopLogo", and the parsed reply becomes
				// logoInfo. A compression or upload failure closes the dialog and reports the
				// error.
				ImageCompressor.compressImage(getApplicationContext(),
						logoFile, new FileCallback() {
							@Override
							public void onSuccess(File file) {
								ShopApi.uploadFile(getApplicationContext(),
										"shopLogo", headers,
										"FILE_TASK1", file,
										new ResponseCallback<String>() {

											@Override
											public void onFailure(
													int statusCode,
													Request response,
													Exception error) {
												progressDialog
														.dismiss();
												ErrorResponse errorResponse = ShopApi
														.toErrorResponse(statusCode,
																error);
												DialogHelper
														.showError(NewShopDetailActivity.this,
																statusCode,
																errorResponse,
																sendFailedMsg);
											}

											@Override
											public void onSuccess(
													int statusCode,
													String responseBody) {
												logoInfo = ShopApi
														.fromJson(responseBody,
																FileInfo.class);
												submitShop(accessToken);
											}
										});
							}

							@Override
							public void onFailure(String message) {
								progressDialog.dismiss();
								DialogHelper.showMessage(
												NewShopDetailActivity.this,
												sendFailedMsg);
							}
						});
			}
			// The same pipeline for the banner, uploaded as "shopBanner", fills bannerInfo.
			if (bannerFile != null) {
				ImageCompressor.compressImage(getApplicationContext(),
						bannerFile, new FileCallback() {
							@Override
							public void onSuccess(File file) {
								ShopApi.uploadFile(getApplicationContext(),
										"shopBanner", headers,
										"FILE_TASK2", file,
										new ResponseCallback<String>() {

											@Override
											public void onFailure(
													int statusCode,
													Request response,
													Exception error) {
												progressDialog
														.dismiss();
												ErrorResponse errorResponse = ShopApi
														.toErrorResponse(statusCode,
																error);
												DialogHelper
														.showError(NewShopDetailActivity.this,
																statusCode,
																errorResponse,
																sendFailedMsg);
											}

											@Override
											public void onSuccess(
													int statusCode,
													String responseBody) {
												bannerInfo = ShopApi
														.fromJson(responseBody,
																FileInfo.class);
												submitShop(accessToken);
											}
										});
							}

							@Override
							public void onFailure(String message) {
								progressDialog.dismiss();
								DialogHelper.showMessage(
												NewShopDetailActivity.this,
												sendFailedMsg);
							}
						});
			}
		}
	}

	// 退出编辑状态
	private void exitEditMode() {
		// Reverses enterEditMode. It writes the "编辑" label that onClick tests, disables the
		// inputs, re-enables pull-to-refresh and shows sharing again.
		editTv.setText("编辑");
		nextStepBtn.setVisibility(View.GONE);
		detailAddressEt.setEnabled(false);
		connectionEt.setEnabled(false);
		emailEt.setEnabled(false);
		descriptionEt.setEnabled(false);
		findViewById(R.id.shop_address_arrow).setVisibility(View.GONE);
		findViewById(R.id.team_size_arrow).setVisibility(View.GONE);
		refreshScrollView.setMode(Mode.PULL_FROM_START);
		editing = false;
		shareLayout.setVisibility(View.VISIBLE);
	}
	
	// 进入编辑模式
	private void enterEditMode() {
		// Disabling pull-to-refresh stops a reload from overwriting input that has not been saved.
		// Sharing is hidden while editing.
		editTv.setText("取消");
		nextStepBtn.setVisibility(View.VISIBLE);
		detailAddressEt.setEnabled(true);
		connectionEt.setEnabled(true);
		emailEt.setEnabled(true);
		descriptionEt.setEnabled(true);
		findViewById(R.id.shop_address_arrow).setVisibility(View.VISIBLE);
		findViewById(R.id.team_size_arrow).setVisibility(View.VISIBLE);
		refreshScrollView.setMode(Mode.DISABLED);
		editing = true;
		shareLayout.setVisibility(View.GONE);
	}

	// 对表单进行合法性认证并保存
	private void validateAndSave() {
		// Checks run in this order, and the first failure shows its message and stops: full
		// region, detail address, contact phone, then email format only when an email was entered.
		if (province == null || city == null || district == null) {
			DialogHelper.showMessage(this, cityEmptyMsg);
			return;
		}
		if (detailAddressEt.getText().toString().equals("")) {
			DialogHelper.showMessage(this, addressEmptyMsg);
			return;
		}
		if (connectionEt.getText().toString().equals("")) {
			DialogHelper.showMessage(this, connectionEmptyMsg);
			return;
		}
		if (!emailEt.getText().toString().trim().equals("")) {
			if (!FormatUtils.isEmail(emailEt.getText().toString()
					.trim())) {
				DialogHelper.showMessage(this, "请填写正确的邮箱地址!");
				return;
			}
		}
		// All checks passed, so the upload and save begin.
		uploadImagesAndSave();
	}

	// 根据地址信息获取坐标
	public void geocodeAddress(String name, String city) {
		// name表示地址，第二个参数表示查询城市，中文或者中文全拼，citycode、adcode
		GeocodeQuery query = new GeocodeQuery(name, city);
		// The query runs asynchronously and its result arrives in onGeocodeSearched. It is called
		// with the detail text from the watcher and with the district after a region pick. Each
		// success replaces the marker and coordinates, so the result that arrives last is the one
		// kept.
		geocodeSearch.getFromLocationNameAsyn(query);// 发起异步地理编码请求
	}

	// 从服务器获取店铺的基本数据
	private void loadShopInfo() {
		// Requests the shop by shopId. On success the parsed shop replaces the field, fills the
		// views, scrolls to the top and is saved through AppPreferences. Both success and failure
		// end the refresh spinner.
		String accessToken = AppPreferences.getAccessToken(getApplicationContext());
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("X-Auth-Token", accessToken);
		ShopApi.getShop(
				getApplicationContext(),
				headers, shopId, "APPLY_INFO_TASK", new ResponseCallback<String>() {

					@Override
					public void onFailure(int statusCode,
							Request response, Exception error) {
						refreshScrollView.onRefreshComplete();
						ErrorResponse errorResponse = ShopApi.toErrorResponse(
								statusCode, error);
						Log.e("downloadInfo", statusCode + "");
						Log.e("downloadInfo", errorResponse.getMessage());
						DialogHelper.showError(NewShopDetailActivity.this,
								statusCode, errorResponse, "获取数据失败!");
					}

					@Override
					public void onSuccess(int statusCode,
							String responseBody) {
						refreshScrollView.onRefreshComplete();
						shop = ShopApi.fromJson(responseBody,
								Shop.class);
						fillShopInfo();
						refreshScrollView.getRefreshableView()
								.fullScroll(View.FOCUS_UP);
						try {
							AppPreferences.saveShop(getApplicationContext(),
									shop);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
							Log.e("saveShop", "saveShop failed");
						}
					}
				});
	}

	// 将店铺对象的各字段值填充到店铺数据展示界面上
	private void fillShopInfo() {
		// Does nothing while no shop has loaded, which includes cancelling an edit before the
		// first load.
		if (shop != null) {
			// The banner hint shows only when the shop has no banner URL.
			if(shop.getBanner1Url()!=null){
				bannerHintTv.setVisibility(View.GONE);
			}else{
				bannerHintTv.setVisibility(View.VISIBLE);
			}
			ImageLoader.loadImage(getApplicationContext(),
					logoView, shop.getLogoUrl(), logoSize, logoSize, 1, 1, false);
			ImageLoader.loadImage(getApplicationContext(),
					bannerView, shop.getBanner1Url(), screenWidth, bannerHeight, 2, 1, false);
			shopNameTv.setText(shop.getName());
			businessTv.setText(ShopApi.getCategoryName(
					getApplicationContext(), shop.getCategoryId()));
			// One to four speciality ids are turned into names and joined with commas. Example:
			// two ids give "name1,name2". A null list or any other size leaves the text as it was.
			ArrayList<String> specialities = shop.getSpecialities();
			String first = null;
			String second = null;
			String third = null;
			String forth = null;
			if (specialities != null) {
				if (specialities.size() == 1) {
					first = ShopApi.getBusinessTypeName(getApplicationContext(),
							shop.getCategoryId(), specialities.get(0));
					mainBusinessTv.setText(first);
				} else if (specialities.size() == 2) {
					first = ShopApi.getBusinessTypeName(getApplicationContext(),
							shop.getCategoryId(), specialities.get(0));
					second = ShopApi.getBusinessTypeName(getApplicationContext(),
							shop.getCategoryId(), specialities.get(1));
					mainBusinessTv.setText(first + "," + second);
				} else if (specialities.size() == 3) {
					first = ShopApi.getBusinessTypeName(getApplicationContext(),
							shop.getCategoryId(), specialities.get(0));
					second = ShopApi.getBusinessTypeName(getApplicationContext(),
							shop.getCategoryId(), specialities.get(1));
					third = ShopApi.getBusinessTypeName(getApplicationContext(),
							shop.getCategoryId(), specialities.get(2));
					mainBusinessTv
							.setText(first + "," + second + "," + third);
				} else if (specialities.size() == 4) {
					first = ShopApi.getBusinessTypeName(getApplicationContext(),
							shop.getCategoryId(), specialities.get(0));
					second = ShopApi.getBusinessTypeName(getApplicationContext(),
							shop.getCategoryId(), specialities.get(1));
					third = ShopApi.getBusinessTypeName(getApplicationContext(),
							shop.getCategoryId(), specialities.get(2));
					forth = ShopApi.getBusinessTypeName(getApplicationContext(),
							shop.getCategoryId(), specialities.get(3));
					mainBusinessTv.setText(first + "," + second + "," + third
							+ "," + forth);
				}
			}
			// 地址条目
			province = shop.getAddress().getProvince();
			city = shop.getAddress().getCity();
			district = shop.getAddress().getDistrict();
			addressTv.setText(province + " " + city + " " + district);
			// 具体地址
			detailAddressEt.setText(shop.getAddress().getAddress());
			connectionEt.setText(shop.getTelephone());
			emailEt.setText(shop.getEmail());
			// Reloads the options on every fill. The trimmed stored value is matched against each
			// option, and the match's label goes to the text and its value to the tag. A null team
			// size clears both.
			teamSizeOptions = ShopApi.getFieldValues(
					getApplicationContext(), null, "teamSize",
					"shop");
			if (shop.getTeamSize() != null) {
				for (FieldValueModel fieldValueModel : teamSizeOptions) {
					if (shop.getTeamSize().trim().equals(fieldValueModel
							.getValue().trim())) {
						teamSizeTv.setText(fieldValueModel.getLabel());
						teamSizeTv.setTag(fieldValueModel.getValue());
						break;
					}
				}
			} else {
				teamSizeTv.setText(null);
				teamSizeTv.setTag(null);
			}
			// 标签
			tags = (shop.getTags() != null) ? new ArrayList<String>(shop.getTags()) : null;
			// tags was set above as a new copy of the shop's list, so toggles during editing leave
			// the shop's list intact and cancelling can restore it. refreshTagViews then recolours
			// the six views.
			refreshTagViews();

			descriptionEt.setText(shop.getDescription());

			// The map is cleared before the stored location is marked. The geocode started by
			// detailAddressEt.setText above can later replace this marker and fill latitude and
			// longitude.
			aMap.clear();
			if (shop.getAddress() != null
					&& shop.getAddress().getLocation() != null) {
				LatLonPoint latLonPoint = new LatLonPoint(shop.getAddress()
						.getLocation().getLat(), shop.getAddress()
						.getLocation().getLon());
				aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
						CoordinateConverter.toLatLng(latLonPoint), 15));
				BitmapDescriptor des = BitmapDescriptorFactory
						.defaultMarker(BitmapDescriptorFactory.HUE_RED);
				LatLng point = new LatLng(shop.getAddress().getLocation()
						.getLat(), shop.getAddress().getLocation().getLon());
				aMap.addMarker(new MarkerOptions().icon(des).anchor(0.5f, 0.5f)
						.position(point));
			}

			shareLayout.setVisibility(View.VISIBLE);
		}
	}

	// 根据标签数据刷新标签栏 ， 呈现之前的标签效果
	private void refreshTagViews() {
		// All six tags are reset to gray first, so tags removed since the last fill lose their
		// highlight. Each stored tag equal to one of the six fixed texts is then turned red, and
		// unknown texts are ignored.
		tagShangmenTv.setTextColor(grayColor);
		tagShangmenTv.setBackgroundDrawable(grayBorder);
		tagYuanwenjianTv.setTextColor(grayColor);
		tagYuanwenjianTv.setBackgroundDrawable(grayBorder);
		tagMianfeiTv.setTextColor(grayColor);
		tagMianfeiTv.setBackgroundDrawable(grayBorder);
		tagYiduiTv.setTextColor(grayColor);
		tagYiduiTv.setBackgroundDrawable(grayBorder);
		tagJiesongTv.setTextColor(grayColor);
		tagJiesongTv.setBackgroundDrawable(grayBorder);
		tagJisuTv.setTextColor(grayColor);
		tagJisuTv.setBackgroundDrawable(grayBorder);
		if(tags==null||tags.size()==0){
			return;
		}
		for(String tag : tags){
			if(tag.equals("提供上门服务")){
				tagShangmenTv.setTextColor(redColor);
				tagShangmenTv.setBackgroundDrawable(redBorder);
			}else if(tag.equals("提供源文件")){
				tagYuanwenjianTv.setTextColor(redColor);
				tagYuanwenjianTv.setBackgroundDrawable(redBorder);
			}else if(tag.equals("免费停车")){
				tagMianfeiTv.setTextColor(redColor);
				tagMianfeiTv.setBackgroundDrawable(redBorder);
			}else if(tag.equals("一对一服务")){
				tagYiduiTv.setTextColor(redColor);
				tagYiduiTv.setBackgroundDrawable(redBorder);
			}else if(tag.equals("提供客户接送服务")){
				tagJiesongTv.setTextColor(redColor);
				tagJiesongTv.setBackgroundDrawable(redBorder);
			}else if(tag.equals("极速服务")){
				tagJisuTv.setTextColor(redColor);
				tagJisuTv.setBackgroundDrawable(redBorder);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// While editing, back asks to save. Saving runs validateAndSave and keeps the screen open.
		// Cancelling closes the screen and discards unsaved changes.
		if(editing){
			DialogHelper.createConfirmDialog(this,
					"提示", "店铺信息如有修改,请先保存!",
					"保存",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							validateAndSave();
						}
					}, "取消",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							finish();
						}
					}).show();
		}else{
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The map view must receive each lifecycle callback, as initMap did with onCreate, to
		// manage its own resources.
		mapView.onDestroy();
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
		super.onSaveInstanceState(outState);
		// The map's own state is saved into the same bundle that onCreate later passes to
		// mapView.onCreate.
		mapView.onSaveInstanceState(outState);
	}
}
