/*
 * Runs an Android form for creating one shop service item: an image from the camera or gallery, a
 * name, a main and sub business type, several parameters picked in other activities, an optional
 * project location, working days and a price range kept in fen. Each picker returns through
 * onActivityResult under request code 1, 2, 1000 or 1006, and the result is stored in fields or in
 * the parameters map. Saving checks the fields in a fixed order, builds a ShopServiceItem,
 * compresses and uploads the image, then submits the item with the uploaded URL. Only that last
 * success sets RESULT_OK and closes the screen. onCreate must read the intent extras before
 * bindViews and refreshViews run.
 */
package com.lorleria.linkeddesigner.activities.warehouse;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import okhttp3.Request;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorleria.linkeddesigner.R;
import com.lorleria.linkeddesigner.callback.FileCallback;
import com.lorleria.linkeddesigner.callback.ResponseCallback;
import com.lorleria.linkeddesigner.callback.PriceRangeListener;
import com.lorleria.linkeddesigner.activities.addresses.NormalAddressActivity;
import com.lorleria.linkeddesigner.activities.login.PreviewIdCardActivity;
import com.lorleria.linkeddesigner.activities.projects.SingleChooseActivity;
import com.lorleria.linkeddesigner.activities.projects.SingleChooseBusinessParametersActivity;
import com.lorleria.linkeddesigner.util2.ScreenUtils;
import com.lorleria.linkeddesigner.util.DialogHelper;
import com.lorleria.linkeddesigner.util.FormatUtils;
import com.lorleria.linkeddesigner.util.ImageCompressor;
import com.lorleria.linkeddesigner.util.ImageLoader;
import com.lorleria.linkeddesigner.util.AppPreferences;
import com.lorleria.linkeddesigner.util.PermissionUtils;
import com.lorleria.linkeddesigner.util.ShopApi;
import com.lorleria.linkeddesigner.model.BusinessTypeModel;
import com.lorleria.linkeddesigner.model.CityLocationWrapper;
import com.lorleria.linkeddesigner.model.ErrorResponse;
import com.lorleria.linkeddesigner.model.FileInfo;
import com.lorleria.linkeddesigner.model.ShopServiceItem;
import com.lorleria.linkeddesigner.model.SubBusinessTypeModel;
import com.suke.widget.SwitchButton;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * A single onClick handles every clickable row, the image and the two buttons, because bindViews
 * registers this activity as their listener.
 */
public class AddXgtProductionActivity extends Activity implements View.OnClickListener {
	private ImageView mainTypeArrow,subTypeArrow;
	private ImageView projectLocArrow,productXingzhiArrow,productMethodArrow;
	private TextView productMethodTv, projectLocTv, productXingzhiTv;

	private TextView viewTv,collectionTv,coolTv;
	private SimpleDraweeView productIcon;
	private EditText productNameEt;
	private TextView mainTypeTv,subTypeTv;
	private EditText workingDayEt;
	private TextView priceTv;
	private View commitLl;
	private ProgressDialog progressDialog;

	private String shopId;  // 店铺id
	private String categoryId;
	private String mainTypeValue; // 店铺主营业务值
	private String subTypeValue; // 子分类值
	/**
	 * -1 means no row is selected; the dialog methods reset both indexes each time a dialog opens
	 * and only apply them when the user confirms.
	 */
	private int mainTypeIndex = -1;
	private int subTypeIndex = -1;
	/**
	 * Prices are whole fen (yuan times 100), and 0 means the bound is unset, so a real price of
	 * zero cannot be stored; updatePriceText, hasUnsavedChanges and refreshViews all rely on this.
	 */
	private long lowerPriceFen;
	private long upperPriceFen;
	private String province,city,district;
	/**
	 * Set only by onImageChosen; saveProduct refuses to run while it is null, and a non-null value
	 * counts as an unsaved change.
	 */
	private File imageFile;
	/**
	 * Created before the camera is launched so that the camera result, which carries only request
	 * code 1, can find the written photo.
	 */
	private File cameraFile;
	private int screenWidth;
	/**
	 * Derived in onCreate as three quarters of the screen width and used as the preview size of
	 * the chosen image.
	 */
	private int imageHeight;
	private String purpose;
	private String workType;

	/**
	 * Keys are the Chinese parameter labels used in onActivityResult; the map starts empty and is
	 * never replaced, and saveProduct requires the "风格" and "角度" entries.
	 */
	private HashMap<String,String> parameters = new HashMap<String,String>();

	private View productNameStar;
	private View mainTypeStar;
	private View subTypeStar;
	private View orderAttributesStar;
	private View fenggeStar,jijieStar,shiduanStar,jiaoduStar;
	private View productMethodStar,projectLocStar,priceStar,productXingzhiStar;
	private View workingDayStar;

	private TextView orderAttributesTv;
	private TextView fenggeTv,jijieTv,shiduanTv,jiaoduTv;
	private ImageView orderAttributesArrow;
	private ImageView fenggeArrow,jijieArrow,shiduanArrow,jiaoduArrow;
	private SwitchButton speedSb;
	private TextView speedStar;

	private String setProductIconLabel;
	private String reviewPhotoLabel;
	private String productIconLabel;
	private String cancelLabel;
	private String noticeLabel;
	private String goodsInfoNeedSave;
	private String exitGoodsLabel;
	private String setProductName;
	private String mainTypesTitle;
	private String subTypesTitle;
	private String setProductPrice;
	private String setProductDays;
	private String setProductParas;
	private String takePhotoLabel;
	private String openGalleryLabel;
	private String dataWaitingLabel;
	private String noSdcardLabel;
	private String sendFailedLabel;
	private String iKnowLabel;
	private String confirmLabel;

	/**
	 * Must run before any dialog or toast uses these labels, which is why onCreate calls it before
	 * binding views.
	 */
	private void loadStrings() {
		setProductIconLabel = getResources().getString(R.string.set_product_icon);
		reviewPhotoLabel = getResources().getString(R.string.review_photo);
		productIconLabel = getResources().getString(R.string.product_icon);
		cancelLabel = getResources().getString(R.string.cancel);
		noticeLabel = getResources().getString(R.string.notice);
		goodsInfoNeedSave = getResources().getString(R.string.goods_info_need_save);
		exitGoodsLabel = getResources().getString(R.string.exit_goods);
		setProductName = getResources().getString(R.string.set_product_name);
		mainTypesTitle = getResources().getString(R.string.choose_main_types);
		subTypesTitle = getResources().getString(R.string.choose_sub_types);
		setProductPrice = getResources().getString(R.string.set_product_price);
		setProductDays = getResources().getString(R.string.set_product_days);
		setProductParas = getResources().getString(R.string.set_product_paras);
		takePhotoLabel = getResources().getString(R.string.take_photo);
		openGalleryLabel = getResources().getString(R.string.open_gallery);
		dataWaitingLabel = getResources().getString(R.string.data_waiting);
		noSdcardLabel = getResources().getString(R.string.no_sdcard);
		sendFailedLabel = getResources().getString(R.string.send_failed);
		iKnowLabel = getResources().getString(R.string.i_know);
		confirmLabel = getResources().getString(R.string.confirm);
	}

	/**
	 * Checks run in order (camera permission, storage permission, mounted storage), and only when
	 * all pass is an image file created and handed to the camera as its output.
	 */
	private void openCamera(int requestCode) {
		if (!PermissionUtils.hasCameraPermission(getApplicationContext())) {
			DialogHelper.createMessageDialog(this, "请开启应用拍照权限!", iKnowLabel, null).show();
		} else if (!PermissionUtils.hasStoragePermissions(getApplicationContext())) {
			DialogHelper.createMessageDialog(this, "请开启应用存储权限!", iKnowLabel, null).show();
		} else if (PermissionUtils.isExternalStorageMounted()) {
			try {
				// Kept in a field because onActivityResult reads it back when request code 1
				// returns RESULT_OK.
				cameraFile = PermissionUtils.createImageFile();
				Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
				startActivityForResult(takePhotoIntent, requestCode);
			} catch (IOException e) {
				e.printStackTrace();
				// A failure to create the file shows a message and launches no camera, so
				// cameraFile may still hold an earlier file.
				DialogHelper.createMessageDialog(this, "生成存储文件失败!", iKnowLabel, null).show();
			}
		} else {
			DialogHelper.createMessageDialog(this, noSdcardLabel, iKnowLabel, null).show();
		}
	}

	/**
	 * Request codes 1 (camera) and 2 (gallery) lead to the same handling; any other code leaves
	 * imageFile and the preview unchanged.
	 */
	private void onImageChosen(int requestCode, File file) {
		switch (requestCode) {
			case 1:
			case 2: {
				imageFile = file;
				// 设置图片大小
				ImageLoader.showImage(productIcon, Uri.fromFile(file), screenWidth, imageHeight);
				break;
			}
		}
	}

	private void previewIdCard(Uri uri) {
		Intent intent = new Intent(this, PreviewIdCardActivity.class);
		intent.setData(uri);
		startActivity(intent);
	}

	/**
	 * Only type 0 is handled in the click listener; the preview entry appears only when the view
	 * carries a tag, and that tag is then cast to Uri.
	 */
	private void showImagePicker(final View view, String title, final int type) {
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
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
				// 照相
				if (type == 0) {
					// List positions follow the order the adapter entries were added: 0 camera
					// (request code 1), 1 gallery (request code 2), 2 preview.
					if (which == 0) {
						openCamera(1);
					}
					// 相册
					else if (which == 1) {
						pickImage(2);
					}
					// 预览图片
					else if (which == 2) {
						previewIdCard((Uri) view.getTag());
					}
				}
			}
		});
		builder.show();
	}

	// 提交到服务器
	private void submitProduct(String accessToken, ShopServiceItem item) {
		// Sends the finished item as a one-element list under the shop and main type; the progress
		// dialog opened in saveProduct is dismissed on every outcome here, so it must already be
		// showing.
		HashMap<String,String> headers = new HashMap<String,String>();
		headers.put("Content-Type", "application/json");
		headers.put("X-Auth-Token", accessToken);

		ArrayList<ShopServiceItem> items = new ArrayList<ShopServiceItem>();
		items.add(item);

		try {
			ShopApi.updateLibraryServiceItems(getApplicationContext(), headers,
					"PRODUCT_TASK", shopId, mainTypeValue, items, new ResponseCallback<String>() {
						@Override
						public void onFailure(int statusCode, Request response, Exception e) {
							// On failure the screen stays open with all fields kept, so the user
							// can retry the whole save, including the image upload.
							progressDialog.dismiss();

							ErrorResponse errorResponse = ShopApi.toErrorResponse(statusCode, e);
							Log.e("add product", statusCode + "");
							Log.e("add product", errorResponse.getMessage());
							DialogHelper.showError(AddXgtProductionActivity.this, statusCode, errorResponse, "保存失败!");

						}

						@Override
						public void onSuccess(int statusCode, String s) {
							progressDialog.dismiss();
							// RESULT_OK lets the calling screen know an item was added.
							setResult(RESULT_OK);
							finish();
						}
					});
		} catch (UnsupportedEncodingException e) {
			Log.e("add product", e.getMessage());
			// This path closes the progress dialog without showing the user any message.
			progressDialog.dismiss();
		}
	}

	/**
	 * Shares request code 1000 with startBusinessParamChoose; onActivityResult tells results apart
	 * by the TITLE extra, so a title passed here must match one of its branches exactly.
	 */
	private void startSingleChoose(String title, String content, boolean needDelete) {
		Intent intent = new Intent(this, SingleChooseActivity.class);
		intent.putExtra("TITLE",title);
		intent.putExtra("CATEGORY_ID", categoryId);
		intent.putExtra("DATA", content);
		intent.putExtra("HAS_OTHER", needDelete);
		startActivityForResult(intent,1000);
	}

	private void saveProduct(boolean enabled) {
		// Validation stops at the first failing check and shows one toast: token, image, name
		// empty, name over 20 characters after trimming, sub type, empty parameters, "风格", "角度",
		// then working days.
		final String accessToken = AppPreferences.getAccessToken(this);
		if (accessToken == null) {
			DialogHelper.showToast(this, "accessToken is null");
		} else if (imageFile == null) {
			DialogHelper.showToast(this,setProductIconLabel);
		} else if (productNameEt.getText().toString().trim().equals("")) {
			DialogHelper.showToast(this,setProductName);
		} else if (productNameEt.getText().toString().trim().length() > 20) {
			DialogHelper.showToast(this, "作品名称不大于20个字符!");
		} else if (subTypeValue == null) {
			// The main type is not checked separately, because showSubTypeDialog only lets a sub
			// type be picked after a main type has been chosen.
			DialogHelper.showToast(this,subTypesTitle);
		} else if (parameters == null || parameters.size() == 0) {
			// parameters is never null here because the field is initialised at declaration, so
			// only the size check can fail.
			DialogHelper.showToast(this,setProductParas);
		} else if (!parameters.containsKey("风格") || parameters.get("风格") == null) {
			DialogHelper.showToast(this, "请设置作品风格!");
		} else if (!parameters.containsKey("角度") || parameters.get("角度") == null) {
			DialogHelper.showToast(this, "请设置作品角度!");
		} else if (workingDayEt.getText().toString().trim().equals("")) {
			DialogHelper.showToast(this,setProductDays);
		} else {
			final ShopServiceItem item = new ShopServiceItem();
			item.setName(productNameEt.getText().toString().trim());
			item.setBusinessId(mainTypeValue);
			item.setSubBusinessId(subTypeValue);
			item.setPurpose(purpose);
			item.setParameters(parameters);
			item.setWorkType(workType);
			//订单性质修改
			if(speedSb.isChecked()) {
				// The switch maps to order type 1 when on and 0 when off.
				item.setOrderType(1);
			}else {
				item.setOrderType(0);
			}
			// The location is attached only after the address picker has set province; district is
			// kept on screen but is not sent.
			if (province != null) {
				CityLocationWrapper wrapper = new CityLocationWrapper();
				wrapper.setCountry("中国");
				wrapper.setProvince(province);
				wrapper.setCity(city);
				item.setProjectLocation(wrapper);
			}
			// Working days are only checked for being non-empty before this parse.
			item.setDays(Integer.parseInt(workingDayEt.getText().toString().trim()));
			item.setPrice(lowerPriceFen);
			item.setUpperPrice(upperPriceFen);
			// The save button passes false and the other commit button passes true, so this flag
			// is the only difference between the two.
			item.setEnabled(enabled);

			// The dialog is indeterminate and cancelable, and it stays open across the compress,
			// upload and submit steps, which dismiss it on their failure paths.
			progressDialog = ProgressDialog.show(this, null, dataWaitingLabel, true, true);

			// Runs compress, then upload, then submitProduct as nested callbacks, so each step
			// starts only after the previous one has succeeded.
			ImageCompressor.compressImage(getApplicationContext(), imageFile, new FileCallback() {
				@Override
				public void onSuccess(File file) {
					HashMap<String,String> headers = new HashMap<String,String>();
					headers.put("X-Auth-Token", accessToken);

					// The upload sends only the auth token header, with no JSON content type,
					// unlike the item submit.
					ShopApi.uploadFile(getApplicationContext(), "serviceItemImage", headers, "FILE_TASK", file,
							new ResponseCallback<String>() {
								@Override
								public void onFailure(int statusCode, Request r, Exception e) {
									progressDialog.dismiss();

									ErrorResponse errorResponse = ShopApi.toErrorResponse(statusCode, e);
									DialogHelper.showError(AddXgtProductionActivity.this, statusCode, errorResponse, sendFailedLabel);
								}

								@Override
								public void onSuccess(int statusCode, String result) {
									// The upload response is parsed as FileInfo and its URL is
									// written into the captured item before submitting, so the
									// submitted item always refers to the uploaded image.
									FileInfo fileInfo = ShopApi.fromJson(result, FileInfo.class);
									item.setImageUrl(fileInfo.getUrl());

									submitProduct(accessToken, item);
								}
							});
				}

				@Override
				public void onFailure(String message) {
					progressDialog.dismiss();
					// A compression failure ends the save here with a toast; nothing is uploaded
					// or submitted.
					DialogHelper.showToast(AddXgtProductionActivity.this, sendFailedLabel);
				}
			});
		}
	}

	/**
	 * Must run before refreshViews, which only sets state on the views found here.
	 */
	private void bindViews() {
		viewTv = (TextView) findViewById(R.id.view_tv);
		collectionTv = (TextView) findViewById(R.id.collection_tv);
		coolTv = (TextView) findViewById(R.id.cool_tv);

		productIcon = (SimpleDraweeView) findViewById(R.id.productIconView);
		productIcon.setOnClickListener(this);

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

		fenggeStar = findViewById(R.id.fengge_star);
		fenggeTv = (TextView) findViewById(R.id.fengge_tv);
		fenggeArrow = (ImageView) findViewById(R.id.fengge_arrow);

		jijieStar = findViewById(R.id.jijie_star);
		jijieTv = (TextView) findViewById(R.id.jijie_tv);
		jijieArrow = (ImageView) findViewById(R.id.jijie_arrow);

		shiduanStar = findViewById(R.id.shiduan_star);
		shiduanTv = (TextView) findViewById(R.id.shiduan_tv);
		shiduanArrow = (ImageView) findViewById(R.id.shiduan_arrow);

		jiaoduStar = findViewById(R.id.jiaodu_star);
		jiaoduTv = (TextView) findViewById(R.id.jiaodu_tv);
		jiaoduArrow = (ImageView) findViewById(R.id.jiaodu_arrow);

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

		findViewById(R.id.order_attributes_ll).setOnClickListener(this);
		findViewById(R.id.fengge_ll).setOnClickListener(this);
		findViewById(R.id.jijie_ll).setOnClickListener(this);
		findViewById(R.id.shiduan_ll).setOnClickListener(this);
		findViewById(R.id.jiaodu_ll).setOnClickListener(this);
		findViewById(R.id.product_method_ll).setOnClickListener(this);
		findViewById(R.id.product_xingzhi_ll).setOnClickListener(this);
		findViewById(R.id.price_ll).setOnClickListener(this);

		commitLl = findViewById(R.id.commit_ll);
		findViewById(R.id.save_btn).setOnClickListener(this);
		// The two commit buttons both call saveProduct, differing only in the enabled flag they
		// pass.
		findViewById(R.id.shangjia_btn).setOnClickListener(this);

		findViewById(R.id.main_type_ll).setOnClickListener(this);
		findViewById(R.id.sub_type_ll).setOnClickListener(this);

		findViewById(R.id.product_method_ll).setOnClickListener(this);
		findViewById(R.id.project_loc_ll).setOnClickListener(this);

		speedStar = (TextView) findViewById(R.id.speed_star);
		speedSb = (SwitchButton) findViewById(R.id.speed_sb);
	}

	/**
	 * The gallery returns a content URI, which onActivityResult resolves into a file path for
	 * request code 2.
	 */
	private void pickImage(int requestCode) {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, requestCode);
	}

	/**
	 * Same extras and request code as startSingleChoose, but opens the business-parameter chooser,
	 * which also receives the category id.
	 */
	private void startBusinessParamChoose(String title, String content, boolean needDelete) {
		Intent intent = new Intent(this, SingleChooseBusinessParametersActivity.class);
		intent.putExtra("TITLE",title);
		intent.putExtra("CATEGORY_ID", categoryId);
		intent.putExtra("DATA", content);
		intent.putExtra("HAS_OTHER", needDelete);
		startActivityForResult(intent,1000);
	}

	private void updatePriceText() {
		String text = null;
		// For example, lower 1050 and upper 2000 fen pass 10.5 and 20.0 yuan to
		// FormatUtils.formatDecimal and are joined as a range; when the bounds are equal, or only
		// one is non-zero, a single amount is shown.
		if (lowerPriceFen != 0 && upperPriceFen != 0) {
			if (lowerPriceFen == upperPriceFen) {
				text = FormatUtils.formatDecimal((float)upperPriceFen / 100F) + " 元";
			} else {
				text = String.format("%s 至 %s 元", FormatUtils.formatDecimal((float)lowerPriceFen / 100F),
						FormatUtils.formatDecimal((float)upperPriceFen / 100F));
			}
		} else if (lowerPriceFen == 0 && upperPriceFen != 0) {
			text = FormatUtils.formatDecimal((float)upperPriceFen / 100F) + " 元";
		} else if (lowerPriceFen != 0 && upperPriceFen == 0) {
			text = FormatUtils.formatDecimal((float)lowerPriceFen / 100F) + " 元";
		}
		// With both bounds 0, text stays null, so setText(null) clears the label and its hint
		// shows again.
		if (text != null) {
			text += "/张";
		}
		priceTv.setText(text);
	}

	/**
	 * Sets the initial form state: stars mark the fields saveProduct requires (name, main type,
	 * sub type, "风格", "角度", working days), and "请选择" hints appear only where no value is set yet.
	 */
	private void refreshViews() {
		if (mainTypeValue != null) {
			// The main type may already be known from the intent extra, so its display name is
			// looked up by category here.
			mainTypeTv.setText(ShopApi.getBusinessTypeName(getApplicationContext(), categoryId, mainTypeValue));
		}
		productNameEt.setEnabled(true);

		mainTypeArrow.setVisibility(View.VISIBLE);
		subTypeArrow.setVisibility(View.VISIBLE);

		productMethodArrow.setVisibility(View.VISIBLE);
		projectLocArrow.setVisibility(View.VISIBLE);

		workingDayEt.setEnabled(true);

		productNameStar.setVisibility(View.VISIBLE);
		mainTypeStar.setVisibility(View.VISIBLE);
		subTypeStar.setVisibility(View.VISIBLE);
		orderAttributesStar.setVisibility(View.INVISIBLE);

		speedStar.setVisibility(View.INVISIBLE);

		if (purpose == null) {
			orderAttributesTv.setHint("请选择");
		}
		if (!parameters.containsKey("风格") || parameters.get("风格") == null) {
			fenggeTv.setHint("请选择");
		}
		if (!parameters.containsKey("季节") || parameters.get("季节") == null) {
			jijieTv.setHint("请选择");
		}
		if (!parameters.containsKey("时段") || parameters.get("时段") == null) {
			shiduanTv.setHint("请选择");
		}
		if (!parameters.containsKey("角度") || parameters.get("角度") == null) {
			jiaoduTv.setHint("请选择");
		}

		if(!parameters.containsKey("制作手法") || parameters.get("制作手法") ==null){
			productMethodTv.setHint("请选择");
		}
		projectLocTv.setHint("请选择");

		if(workType == null){
			productXingzhiTv.setHint("请选择");
		}

		if (lowerPriceFen == 0 && upperPriceFen == 0) {
			priceTv.setHint("请设置价格");
		}

		orderAttributesArrow.setVisibility(View.VISIBLE);
		fenggeStar.setVisibility(View.VISIBLE);
		fenggeArrow.setVisibility(View.VISIBLE);

		jijieStar.setVisibility(View.INVISIBLE);
		jijieArrow.setVisibility(View.VISIBLE);

		shiduanStar.setVisibility(View.INVISIBLE);
		shiduanArrow.setVisibility(View.VISIBLE);

		jiaoduStar.setVisibility(View.VISIBLE);
		jiaoduArrow.setVisibility(View.VISIBLE);

		productMethodStar.setVisibility(View.INVISIBLE);
		projectLocStar.setVisibility(View.INVISIBLE);

		workingDayStar.setVisibility(View.VISIBLE);

		productXingzhiStar.setVisibility(View.INVISIBLE);
		productXingzhiArrow.setVisibility(View.VISIBLE);
		priceStar.setVisibility(View.INVISIBLE);

		commitLl.setVisibility(View.VISIBLE);

		// When a FROM extra is present, the save button and its separator are hidden, so only the
		// commit path that passes enabled true is left.
		String fromLabel = getIntent().getStringExtra("FROM");
		if (fromLabel != null) {
			findViewById(R.id.save_btn).setVisibility(View.GONE);
			findViewById(R.id.commit_sep).setVisibility(View.GONE);
		}
	}

	private void showMainTypeDialog() {
		// The current value is matched against the list so the dialog opens with the chosen row
		// already checked; if nothing matches, no row is checked.
		final ArrayList<BusinessTypeModel> items = ShopApi.getBusinessTypes(getApplicationContext(), categoryId);
		BusinessTypeModel[] keys = items.toArray(new BusinessTypeModel[items.size()]);
		mainTypeIndex = -1;
		if (mainTypeValue != null) {
			for (int i = 0; i < keys.length; ++i) {
				if (mainTypeValue.equals(keys[i].getValue())) {
					mainTypeIndex = i;
					break;
				}
			}
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(mainTypesTitle);
		// Taps only update mainTypeIndex; nothing is applied until the positive button is pressed.
		builder.setSingleChoiceItems(
				new ArrayAdapter<BusinessTypeModel>(this, android.R.layout.simple_list_item_single_choice, items),
				mainTypeIndex,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mainTypeIndex = which;
					}
				});
		builder.setPositiveButton(confirmLabel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// A confirm with no selection changes nothing; any confirmed choice, even the same
				// main type again, clears the sub type.
				if (mainTypeIndex != -1) {
					BusinessTypeModel item = items.get(mainTypeIndex);
					mainTypeTv.setText(item.getName());
					mainTypeValue = item.getValue();
					// 主营业务类型选中之后，子业务列表就要改为未选定状态
					subTypeTv.setText(null);
					subTypeValue = null;
				}
			}
		});
		builder.setNegativeButton(cancelLabel, null);
		builder.show();
	}

	private void showSubTypeDialog() {
		// The sub types depend on the main type, so without one only a toast is shown.
		if (mainTypeValue == null) {
			DialogHelper.showToast(this,mainTypesTitle);
		} else {
			final ArrayList<SubBusinessTypeModel> items = ShopApi.getSubBusinessTypes(getApplicationContext(),
					mainTypeValue);
			SubBusinessTypeModel[] keys = items.toArray(new SubBusinessTypeModel[items.size()]);
			// Reset before matching so that a sub type missing from the current list opens the
			// dialog with no row checked.
			subTypeIndex = -1;
			if (subTypeValue != null) {
				for (int i = 0; i < keys.length; ++i) {
					if (subTypeValue.equals(keys[i].getValue())) {
						subTypeIndex = i;
						break;
					}
				}
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(subTypesTitle);
			builder.setSingleChoiceItems(
					new ArrayAdapter<SubBusinessTypeModel>(this, android.R.layout.simple_list_item_single_choice, items),
					subTypeIndex,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							subTypeIndex = which;
						}
					});
			builder.setPositiveButton(confirmLabel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Confirming without a selection keeps the previous sub type.
					if (subTypeIndex != -1) {
						SubBusinessTypeModel item = items.get(subTypeIndex);
						subTypeTv.setText(item.getName());
						subTypeValue = item.getValue();
					}
				}
			});
			builder.setNegativeButton(cancelLabel, null);
			builder.show();
		}
	}

	private void openAddressPicker() {
		Intent intent = new Intent(this, NormalAddressActivity.class);
		// Before any address has been chosen, the picker opens on a fixed default province, city
		// and district; afterwards it opens on the last result.
		if (province == null) {
			intent.putExtra("province", "上海市");
			intent.putExtra("city", "上海市");
			intent.putExtra("district", "杨浦区");
		} else {
			intent.putExtra("province", province);
			intent.putExtra("city", city);
			intent.putExtra("district", district);
		}
		// Tells the picker no district is needed, although onActivityResult still reads one back.
		intent.putExtra("NO_DISTRICT", true);
		startActivityForResult(intent, 1006);
	}

	private boolean hasUnsavedChanges() {
		// Only these fields count as changes; parameters other than the one shown in
		// productMethodTv, purpose, workType and the speed switch are ignored.
		return imageFile != null
				|| !(productNameEt.getText().toString().trim().equals(""))
				|| mainTypeValue != null
				|| subTypeValue != null
				|| !(productMethodTv.getText().toString().trim().equals(""))
				|| province != null
				|| !(workingDayEt.getText().toString().trim().equals(""))
				|| lowerPriceFen != 0
				|| upperPriceFen != 0;
	}

	/**
	 * Request codes: 1 is the camera, 2 the gallery, 1000 the single-choice pickers told apart by
	 * title, and 1006 the address picker.
	 */
	@Override
	protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 从相册中选加载图片
		if (requestCode == 2 && data != null) {
			// The gallery branch does not check resultCode and relies on data being non-null, then
			// reads the file path from the MediaStore DATA column of the first row.
			String[] proj = { MediaStore.Images.Media.DATA };
			Cursor cursor = managedQuery(data.getData(), proj, null, null, null);
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			String filepath = cursor.getString(column_index);
			onImageChosen(requestCode, new File(filepath));
			// managedQuery returns a cursor managed by the activity; it is closed here only on API
			// levels below 14.
			if (Integer.parseInt(Build.VERSION.SDK) < 14) {
				cursor.close();
			}

		}
		// 拍照完毕
		else if (requestCode == 1 && resultCode == RESULT_OK) {
			// Uses the file created in openCamera, because the camera writes its photo to that
			// path rather than returning it in data.
			onImageChosen(requestCode, cameraFile);
		}
		//区域地址设置
		else if (requestCode == 1006 && resultCode == RESULT_OK) {
				// District is stored for the next picker launch, but only the country, province
				// and city are shown.
				province = data.getStringExtra("province");
				city = data.getStringExtra("city");
				district = data.getStringExtra("district");
				projectLocTv.setText("中国 "+province + " "+ city);
		}
		//单选设置
		else if (requestCode == 1000 && resultCode == RESULT_OK) {
			// The chooser sends back the title it was started with, and that title selects the
			// field to update; titles matching no branch are ignored.
			String title = data.getStringExtra("TITLE");
			String result = data.getStringExtra("DATA");

			// Order attributes and work type go into their own fields, while the other titles are
			// stored in parameters under a shorter key, for example the title "选择角度" under key
			// "角度".
			if (title.equals("订单性质")) {
				purpose = result;
				orderAttributesTv.setText(purpose);
			}
			//制作手法
			else if(title.equals("制作手法")){
				parameters.put("制作手法",result);
				productMethodTv.setText( result);
			}
			//角度
			else if(title.equals("选择角度")){
				parameters.put("角度",result);
				jiaoduTv.setText(result);
			}
			//风格
			else if(title.equals("选择风格")){
				parameters.put("风格",result);
				fenggeTv.setText(result);
			}
			//季节
			else if(title.equals("选择季节")){
				parameters.put("季节",result);
				jijieTv.setText(result);
			}
			//时段
			else if(title.equals("选择时段")){
				parameters.put("时段",result);
				shiduanTv.setText(result);
			}
			else if(title.equals("作品性质")){
				workType = result;
				productXingzhiTv.setText(workType);
			}
		}
	}

	/**
	 * When hasUnsavedChanges is true, back asks for confirmation; confirming finishes without
	 * setting a result, and cancelling keeps the form.
	 */
	@Override
	public void onBackPressed() {
		if (hasUnsavedChanges()) {
			// 显示对话框确认
			DialogHelper.createConfirmDialog(this, noticeLabel, goodsInfoNeedSave,
					exitGoodsLabel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					}, cancelLabel, null).show();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * The local variable check is declared in the product_method_ll case and shares scope with the
	 * later cases, so each of them resets it to null before use.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.productIconView: {
				showImagePicker(v, productIconLabel, 0);
				break;
			}
			case R.id.main_type_ll: {
				showMainTypeDialog();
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

			case R.id.order_attributes_ll:
				// Order attributes and product method pass true for HAS_OTHER; the work type and
				// the business-parameter choosers pass false.
				startSingleChoose("订单性质", purpose, true);
				break;
			case R.id.project_loc_ll:
				openAddressPicker();
				break;

			case R.id.sub_type_ll:
				showSubTypeDialog();
				break;

			case R.id.product_method_ll:
				String check = null;
				if(parameters.containsKey("制作手法")){
					check = parameters.get("制作手法");
				}
				startSingleChoose("制作手法",check, true);
				break;

			case R.id.price_ll: {
				DialogHelper.showPriceRangeDialog(this, lowerPriceFen, upperPriceFen, new PriceRangeListener() {
					// Both fields empty leaves both prices unchanged; if one field is empty, that
					// bound is set to 0 and only the other is stored, for example "12.34" becomes
					// 1234 fen.
					@Override
					public void onPriceRangeSelected(String lowerPrice, String upperPrice) {
						if (lowerPrice.equals("") && upperPrice.equals("")) {
							return;
						} else if (lowerPrice.equals("") && !upperPrice.equals("")) {
							lowerPriceFen = 0;
							upperPriceFen = Math.round(Double.parseDouble(upperPrice) * 100D);
							updatePriceText();
						} else if (!lowerPrice.equals("") && upperPrice.equals("")) {
							lowerPriceFen = Math.round(Double.parseDouble(lowerPrice) * 100D);
							upperPriceFen = 0;
							updatePriceText();
						} else {
							// The comparison is done on floats before anything is stored; for
							// example, lower "30" and upper "20" only show a toast and leave the
							// old prices in place, while equal values are accepted.
							if (Float.parseFloat(upperPrice) * 100F < Float.parseFloat(lowerPrice) * 100F) {
								DialogHelper.showToast(AddXgtProductionActivity.this, "最高价不得小于最低价!");
							} else {
								// The stored fen are the yuan amounts scaled by 100 and rounded to
								// the nearest fen.
								lowerPriceFen = Math.round(Double.parseDouble(lowerPrice) * 100D);
								// Stored this way, equal bounds later display as a single amount
								// in updatePriceText.
								upperPriceFen = Math.round(Double.parseDouble(upperPrice) * 100D);
								updatePriceText();
							}
						}
					}
				});
				break;
			}

			case R.id.jiaodu_ll:
				// The business-parameter choosers pass the current value so the chooser can show
				// it, or null when no value has been chosen yet.
				check = null;
				if(parameters.containsKey("角度")){
					check = parameters.get("角度");
				}
					startBusinessParamChoose("选择角度",check, false);
				break;

			case R.id.fengge_ll:
				check = null;
				if(parameters.containsKey("风格")){
					check = parameters.get("风格");
				}
				startBusinessParamChoose("选择风格", check, false);
				break;

			case R.id.jijie_ll:
				check = null;
				if(parameters.containsKey("季节")){
					check = parameters.get("季节");
				}
				startBusinessParamChoose("选择季节", check, false);
				break;

			case R.id.shiduan_ll:
				check = null;
				if(parameters.containsKey("时段")){
					check = parameters.get("时段");
				}
				startBusinessParamChoose("选择时段", check, false);
				break;

			case R.id.product_xingzhi_ll:
				check = null;
				// Unlike the parameter rows, the work type is read from its own field, not from
				// parameters.
				if(workType != null) {
					check = workType;
				}
				startSingleChoose("作品性质", check,false);
				break;
		}
	}

	/**
	 * The order matters: labels are loaded, the image size is derived, and the extras are read
	 * before the views are bound and refreshed.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_xgt_production);
		loadStrings();
		screenWidth = ScreenUtils.getScreenSize(this)[0];
		// For example, a 1080-pixel screen width gives 1080 / 4 * 3 = 810 pixels, so the preview
		// is 4:3.
		imageHeight = (int) (((float) screenWidth) / 4F * 3F);
		shopId = getIntent().getStringExtra("SHOP_ID");
		categoryId = getIntent().getStringExtra("SHOP_CATEGORY");
		mainTypeValue = getIntent().getStringExtra("mainType");
		bindViews();
		// Runs after the extras are read so that a main type passed in the intent shows its name
		// at once.
		refreshViews();
	}
}
