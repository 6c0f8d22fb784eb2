/*
 * Lets the user edit an existing material item received through the intent, and sends the edited
 * fields back to the server. onCreate reads the item and binds the views. populateFields then
 * copies the item's values into the widgets and into working fields (business ids, source format,
 * parameters, attachments), which the dialogs, chooser results and click handlers change
 * afterwards. Saving runs as a chain: submitMaterial validates and optionally compresses and
 * uploads a new product image, uploadAttachmentsThenSave uploads new local attachments, and
 * saveMaterial sends the update once every upload has reported an id. Pickers report back through
 * onActivityResult under request codes 1 (camera), 2 (gallery), 1000 (both choosers) and 1002
 * (attachment file).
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
import com.lorleria.linkeddesigner.activities.login.PreviewIdCardActivity;
import com.lorleria.linkeddesigner.activities.projects.SingleChooseActivity;
import com.lorleria.linkeddesigner.activities.projects.SingleChooseBusinessParametersActivity;
import com.lorleria.linkeddesigner.util2.ScreenUtils;
import com.lorleria.linkeddesigner.util.DialogHelper;
import com.lorleria.linkeddesigner.util.FileUtils;
import com.lorleria.linkeddesigner.util.ImageCompressor;
import com.lorleria.linkeddesigner.util.ImageLoader;
import com.lorleria.linkeddesigner.util.AppPreferences;
import com.lorleria.linkeddesigner.util.PermissionUtils;
import com.lorleria.linkeddesigner.util.ShopApi;
import com.lorleria.linkeddesigner.model.BusinessTypeModel;
import com.lorleria.linkeddesigner.model.ErrorResponse;
import com.lorleria.linkeddesigner.model.FileInfo;
import com.lorleria.linkeddesigner.model.ShopMaterialItem;
import com.lorleria.linkeddesigner.model.SubBusinessTypeModel;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Edit screen for an existing material item: name, business types, source
 * format, style, product image and up to three attachments.
 */
public class EditKuXgtProductionActivity extends Activity implements View.OnClickListener {

	private SimpleDraweeView productIconView;
	private EditText productNameEt;
	private TextView mainTypeTv;
	private TextView subTypeTv;

	/**
	 * -1 means nothing is selected. Each type dialog resets its index to the current selection's
	 * row when it opens, and the confirm button reads the index only when it is not -1.
	 */
	private int mainTypeIndex = -1;
	private int subTypeIndex = -1;

	/**
	 * These are the working ids that the type dialogs edit and that are sent on save. The
	 * original* fields keep the loaded values so hasUnsavedChanges can compare against them.
	 */
	private String businessId;
	private String subBusinessId;

	private ShopMaterialItem material;
	/**
	 * Product image size in pixels: the screen width and a 4:3 height derived from it, so a
	 * 1080-pixel-wide screen gives 810.
	 */
	private int imageWidth;
	private int imageHeight;

	/**
	 * The camera writes its photo into cameraFile, and onSaveInstanceState keeps that path.
	 * selectedImageFile is a new product image from the camera or gallery; when it is non-null,
	 * submitMaterial uploads it.
	 */
	private File cameraFile;
	private File selectedImageFile;

	private TextView viewCountTv;
	private TextView collectionCountTv;
	private TextView likeCountTv;

	private TextView orderAttributesTv;
	private String sourceFormat;

	private ImageView mainTypeArrow;
	private ImageView subTypeArrow;

	private View productNameStar;
	private View mainTypeStar;
	private View subTypeStar;
	private View orderAttributesStar;

	private ImageView orderAttributesArrow;

	private String chooseMainTypesText;

	private String chooseSubTypesText;

	private String reviewPhotoText;
	private String deleteNoticeText;
	private String deleteConfirmText;
	private String productIconText;
	private String cancelText;
	private String noticeText;
	private String goodsNeedSaveText;
	private String exitGoodsText;
	private String setProductNameText;
	private String setProductParasText;
	private String takePhotoText;
	private String openGalleryText;
	private String dataWaitingText;
	private String noSdcardText;
	private String sendFailedText;

	private String iKnowText;

	private String confirmText;

	/**
	 * Working list shown in up to three slots. Entries with an id are already on the server;
	 * entries without an id hold a local file path in their url.
	 */
	private ArrayList<FileInfo> attachments;

	private SimpleDraweeView productView1;
	private SimpleDraweeView productView2;
	private SimpleDraweeView productView3;

	private String originalBusinessId;
	private String originalSubBusinessId;

	private TextView fenggeTv;
	private ImageView fenggeArrow;
	private View fenggeStar;

	private ProgressDialog progressDialog;

	/**
	 * Parameter map taken from the material. Saving requires a non-null "风格" entry, and the style
	 * chooser result writes that entry.
	 */
	private HashMap<String, String> parameters;

	private View addLl;
	private View cankaoRl1;
	private View cankaoRl2;
	private View cankaoRl3;

	/**
	 * Scratch lists rebuilt on every save: ids already on the server, ids returned by new uploads,
	 * and local files still waiting to upload. saveMaterial compares the sizes of the last two to
	 * tell when every upload has finished.
	 */
	private ArrayList<String> existingAttachmentIds = new ArrayList<String>();
	private ArrayList<String> uploadedAttachmentIds = new ArrayList<String>();
	private ArrayList<FileInfo> pendingAttachments = new ArrayList<FileInfo>();

	/**
	 * Load all localized strings referenced by this activity in one place.
	 */
	private void loadStrings() {
		reviewPhotoText = getResources().getString(R.string.review_photo);
		deleteNoticeText = getResources().getString(R.string.delete_notice);
		deleteConfirmText = getResources().getString(R.string.delete_data_confirm2);
		productIconText = getResources().getString(R.string.product_icon2);
		cancelText = getResources().getString(R.string.cancel);
		noticeText = getResources().getString(R.string.notice);
		goodsNeedSaveText = getResources().getString(R.string.goods_info_need_save2);
		exitGoodsText = getResources().getString(R.string.exit_goods);
		setProductNameText = getResources().getString(R.string.set_product_name);
		chooseMainTypesText = getResources().getString(R.string.choose_main_types2);
		chooseSubTypesText = getResources().getString(R.string.choose_sub_types2);
		setProductParasText = getResources().getString(R.string.set_product_paras);
		takePhotoText = getResources().getString(R.string.take_photo);
		openGalleryText = getResources().getString(R.string.open_gallery);
		dataWaitingText = getResources().getString(R.string.data_waiting);
		noSdcardText = getResources().getString(R.string.no_sdcard);
		sendFailedText = getResources().getString(R.string.send_failed);
		iKnowText = getResources().getString(R.string.i_know);
		confirmText = getResources().getString(R.string.confirm);
	}

	/**
	 * Remove an attachment by index and refresh lists/views.
	 */
	private void removeAttachment(int index) {
		// Index 0–2 matches the delete button of the same slot. Later attachments shift into
		// earlier slots before the views are redrawn.
		attachments.remove(index);
		updateAttachmentViews();
	}

	/**
	 * Store the attachment at the given index as the view's tag.
	 */
	private void bindAttachmentTag(int index, SimpleDraweeView view) {
		// onAttachmentClicked reads this tag to choose between offering a download and showing the
		// local-file toast.
		view.setTag(attachments.get(index));
	}

	/**
	 * Handle chosen image by storing the file and rendering preview.
	 */
	private void onImageChosen(int requestCode, final File file) {
		// Codes 1 (camera) and 2 (gallery) both replace the product image; any other code is
		// ignored.
		switch (requestCode) {
		case 1:
		case 2:
			this.selectedImageFile = file;
			// This only shows a preview; submitMaterial uploads the file later, on save.
			ImageLoader.showImage(productIconView, Uri.fromFile(file), imageWidth, imageHeight);
			break;
		}
	}

	/**
	 * Open the full-size preview of the product image.
	 */
	private void openIdCardPreview(Uri uri) {
		Intent intent = new Intent(this, PreviewIdCardActivity.class);
		intent.setData(uri);
		intent.putExtra("DISPLAY_DOWNLOAD", true);
		intent.putExtra("FILE_NAME", material.getName());
		intent.putExtra("REAL_URL", material.getImageUrl());
		startActivity(intent);
	}

	/**
	 * Handle tap on an attachment view; offers to download an uploaded file, local files need no download.
	 */
	private void onAttachmentClicked(View view) {
		// Slots without a tag are ignored. An id on the FileInfo means the file came from the
		// server and has a url that can be downloaded.
		if (view.getTag() != null) {
			FileInfo tag = (FileInfo) view.getTag();
			if (tag.getId() != null) {
				confirmDownload(tag.getUrl(), tag.getFileName());
			} else {
				DialogHelper.showToast(this, "本地文件无需下载!");
			}
		}
	}

	/**
	 * Launch system picker or review dialog based on file selection state.
	 */
	private void showImagePickerMenu(final View view, String title, final int index) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		adapter.add(takePhotoText);
		adapter.add(openGalleryText);

		// The third "review" entry appears only when the view carries a tag, because that branch
		// casts the tag to a Uri.
		if (view.getTag() != null) {
			adapter.add(reviewPhotoText);
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title).setIcon(R.drawable.logo);
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only index 0, the product image, is handled. The value of which follows the
				// adapter order: 0 for camera, 1 for gallery, 2 for review.
				if (index == 0) {
					if (which == 0) {
						takePhoto(1);
					} else if (which == 1) {
						pickImageFromGallery(2);
					} else if (which == 2) {
						openIdCardPreview((Uri) view.getTag());
					}
				}
			}
		});

		builder.show();
	}

	/**
	 * Called when user confirms downloading; performs the actual network fetch.
	 */
	private void downloadAttachment(String attachmentUrl) {
		// A cancelable progress dialog; both callbacks below dismiss it.
		progressDialog = ProgressDialog.show(this, null, "附件下载中...", true, true);

		String accessToken = AppPreferences.getAccessToken(getApplicationContext());

		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("X-Auth-Token", accessToken);

		// The local file name is the last path segment of the URL, so ".../files/plan.pdf" gives
		// "plan.pdf". A URL without "/" is used whole, since lastIndexOf returns -1 and substring
		// then starts at 0.
		String filePath = attachmentUrl.substring(attachmentUrl.lastIndexOf("/") + 1);
		ShopApi.requestUrl(getApplicationContext(), attachmentUrl, headers, "DOWNLOAD_FILE_TASK1",
				PermissionUtils.getAppFolder().getAbsolutePath(), filePath, new ResponseCallback<String>() {
					@Override
					public void onFailure(int statusCode, Request response, Exception ex) {
						progressDialog.dismiss();

						ErrorResponse error = ShopApi.toErrorResponse(statusCode, ex);
						DialogHelper.showError(EditKuXgtProductionActivity.this, statusCode, error, "附件下载失败!");
					}

					@Override
					public void onSuccess(int statusCode, String response) {
						progressDialog.dismiss();
						DialogHelper.showToast(EditKuXgtProductionActivity.this, "附件保存在:设计连连看_卖家文件夹下!");
					}
				});
	}

	/**
	 * Upload pending attachments, then save the material once all of them are referenced.
	 */
	private void uploadAttachmentsThenSave(final String accessToken, final ShopMaterialItem tmp) {
		// Clearing first makes a retried save start from the current attachments rather than from
		// ids gathered by an earlier attempt.
		existingAttachmentIds.clear();
		uploadedAttachmentIds.clear();
		pendingAttachments.clear();

		// Splits the attachments: an id means the file is already stored and its id is sent as is;
		// no id means a local path that must be uploaded first.
		for (FileInfo item : attachments) {
			if (item.getId() != null) {
				existingAttachmentIds.add(item.getId());
			} else {
				pendingAttachments.add(item);
			}
		}

		if (pendingAttachments.size() > 0) {
			// All uploads start at once and may finish in any order. Each success adds its id and
			// calls saveMaterial, which sends the update only after the last one arrives. A
			// failure dismisses the progress dialog and shows an error; its id never arrives, so
			// the update is not sent.
			for (FileInfo item : pendingAttachments) {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("X-Auth-Token", accessToken);

				// For pending items, the url field holds the local path stored by onActivityResult
				// under request code 1002.
				File file = new File(item.getUrl());
				ShopApi.uploadFile(getApplicationContext(), "attachmentFile", headers,
						"" + System.currentTimeMillis(), file, new ResponseCallback<String>() {
							@Override
							public void onFailure(int statusCode, Request response, Exception ex) {
								progressDialog.dismiss();

								ErrorResponse error = ShopApi.toErrorResponse(statusCode, ex);
								DialogHelper.showError(EditKuXgtProductionActivity.this, statusCode, error, "附件上传失败!");
							}

							@Override
							public void onSuccess(int statusCode, String response) {
								FileInfo fileInfo = ShopApi.fromJson(response, FileInfo.class);
								uploadedAttachmentIds.add(fileInfo.getId());
								saveMaterial(accessToken, tmp);
							}
						});
			}
		} else {
			// With no new files the save happens at once; saveMaterial's count check passes
			// because both lists are empty.
			saveMaterial(accessToken, tmp);
		}
	}

	/**
	 * Show a single-choice picker of business parameters (for instance the style) for the
	 * material's category.
	 *
	 * @param title       the dialog title to display
	 * @param currItem    the string that is currently selected
	 * @param showLibrary whether an "other" option should appear in the list
	 */
	private void openBusinessParamChoose(String title, String currItem, boolean showLibrary) {
		// Request code 1000 is shared with openSingleChoose. onActivityResult tells the two
		// results apart by the TITLE extra in the returned data.
		Intent intent = new Intent(this, SingleChooseBusinessParametersActivity.class);
		intent.putExtra("TITLE", title);
		intent.putExtra("CATEGORY_ID", material.getCategoryId());
		intent.putExtra("DATA", currItem);
		intent.putExtra("HAS_OTHER", showLibrary);
		startActivityForResult(intent, 1000);
	}

	/**
	 * Ask for user confirmation then initiate download of the chosen attachment.
	 */
	private void confirmDownload(final String downloadUrl, final String fileName) {
		// A download writes into the app folder on external storage, so without the storage
		// permission only a notice is shown.
		if (!PermissionUtils.hasStoragePermissions(getApplicationContext())) {
			DialogHelper.createMessageDialog(this, "请开启应用存储权限!", "知道了", null).show();
		} else {
			DialogHelper.createConfirmDialog(this, "提醒", "下载附件: " + fileName + " ?", "确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							downloadAttachment(downloadUrl);
						}
					}, "取消", null).show();
		}
	}

	/**
	 * Open generic single-choice picker for predefined category values (like the format).
	 *
	 * @param title       title shown in the dialog
	 * @param currValue   currently selected value, may be null
	 * @param showLibrary whether the "other" option should appear in the list
	 */
	private void openSingleChoose(String title, String currValue, boolean showLibrary) {
		Intent intent = new Intent(this, SingleChooseActivity.class);
		intent.putExtra("TITLE", title);
		intent.putExtra("CATEGORY_ID", material.getCategoryId());
		intent.putExtra("DATA", currValue);
		intent.putExtra("HAS_OTHER", showLibrary);
		startActivityForResult(intent, 1000);
	}

	/**
	 * Bind XML views to fields and initialize layout defaults/listeners.
	 */
	private void bindViews() {
		viewCountTv = (TextView) findViewById(R.id.view_tv);
		collectionCountTv = (TextView) findViewById(R.id.collection_tv);
		likeCountTv = (TextView) findViewById(R.id.cool_tv);

		productIconView = (SimpleDraweeView) findViewById(R.id.productIconView);
		productIconView.setOnClickListener(this);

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

		findViewById(R.id.order_attributes_ll).setOnClickListener(this);
		findViewById(R.id.fengge_ll).setOnClickListener(this);
		findViewById(R.id.save_btn).setOnClickListener(this);
		findViewById(R.id.main_type_ll).setOnClickListener(this);
		findViewById(R.id.sub_type_ll).setOnClickListener(this);

		// These are the three attachment thumbnails. cankaoRl1 to cankaoRl3 wrap them, and addLl
		// is the add button that updateAttachmentViews shows or hides.
		productView1 = (SimpleDraweeView) findViewById(R.id.product_view);
		productView2 = (SimpleDraweeView) findViewById(R.id.product_view2);
		productView3 = (SimpleDraweeView) findViewById(R.id.product_view3);

		addLl = findViewById(R.id.add_ll);
		cankaoRl1 = findViewById(R.id.cankao_rl);
		cankaoRl2 = findViewById(R.id.cankao_rl2);
		cankaoRl3 = findViewById(R.id.cankao_rl3);

		addLl.setOnClickListener(this);
		findViewById(R.id.delete_tv).setOnClickListener(this);
		findViewById(R.id.delete_tv2).setOnClickListener(this);
		findViewById(R.id.delete_tv3).setOnClickListener(this);

		productView1.setOnClickListener(this);
		productView2.setOnClickListener(this);
		productView3.setOnClickListener(this);

		// This must come after every lookup, since both calls write to these views. populateFields
		// also fills sourceFormat and parameters, which setFieldsEditable then checks.
		populateFields();
		setFieldsEditable();
	}

	/**
	 * Present the camera capture intent and store the output for later use.
	 */
	private void takePhoto(int requestCode) {
		// Checks run in order: camera permission, storage permission, then mounted storage. The
		// capture is launched only when all three pass, and each failure shows its own notice.
		if (!PermissionUtils.hasCameraPermission(getApplicationContext())) {
			DialogHelper.createMessageDialog(this, "请开启应用拍照权限!", iKnowText, null).show();
		} else if (!PermissionUtils.hasStoragePermissions(getApplicationContext())) {
			DialogHelper.createMessageDialog(this, "请开启应用存储权限!", iKnowText, null).show();
		} else if (PermissionUtils.isExternalStorageMounted()) {
			try {
				// Kept in a field because the camera result intent does not carry the file;
				// onActivityResult reads cameraFile for request code 1.
				cameraFile = PermissionUtils.createImageFile();

				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
				startActivityForResult(intent, requestCode);
			} catch (IOException ex) {
				ex.printStackTrace();
				DialogHelper.createMessageDialog(this, "生成存储文件失败!", iKnowText, null).show();
			}
		} else {
			DialogHelper.createMessageDialog(this, noSdcardText, iKnowText, null).show();
		}
	}

	/**
	 * Wraps up updating the remote record with the new data and attachments.
	 */
	private void saveMaterial(String accessToken, ShopMaterialItem tmp) {
		// Proceeds only once every pending upload has reported. With two pending files, the first
		// success sees 1 != 2 and does nothing; the second sees 2 == 2 and sends the update.
		if (uploadedAttachmentIds.size() == pendingAttachments.size()) {
			// The final id list holds the kept server ids followed by the newly uploaded ones.
			existingAttachmentIds.addAll(uploadedAttachmentIds);
			tmp.setAttachmentIds(existingAttachmentIds);

			HashMap<String, String> headers = new HashMap<String, String>();
			headers.put("Content-Type", "application/json");
			headers.put("X-Auth-Token", accessToken);

			try {
				// Updates the item identified by the material's shop id and id with tmp. On
				// success, RESULT_OK reports the save to the caller and the screen closes.
				ShopApi.updateMaterialItem(getApplicationContext(), headers, "PRODUCT_TASK", material.getShopId(),
						material.getId(), tmp, new ResponseCallback<String>() {
							@Override
							public void onFailure(int statusCode, Request response, Exception ex) {
								progressDialog.dismiss();

								ErrorResponse errorResponse = ShopApi.toErrorResponse(statusCode, ex);
								Log.e("put Material", statusCode + "");
								Log.e("put Material", errorResponse.getMessage());
								DialogHelper.showError(EditKuXgtProductionActivity.this, statusCode, errorResponse,
										"保存失败!");
							}

							@Override
							public void onSuccess(int statusCode, String response) {
								progressDialog.dismiss();
								setResult(RESULT_OK);
								finish();
							}
						});
			} catch (UnsupportedEncodingException ex) {
				// Dismissing the progress dialog here keeps the screen usable when the request
				// body cannot be encoded.
				Log.e("put Material", ex.getMessage());
				progressDialog.dismiss();
			}
		}
	}

	/**
	 * Enable the editable fields and show their arrows/required stars.
	 */
	private void setFieldsEditable() {
		productNameEt.setEnabled(true);
		mainTypeArrow.setVisibility(View.VISIBLE);
		subTypeArrow.setVisibility(View.VISIBLE);
		productNameStar.setVisibility(View.VISIBLE);
		mainTypeStar.setVisibility(View.VISIBLE);
		subTypeStar.setVisibility(View.VISIBLE);
		// The format star is hidden while the style star is shown. This matches submitMaterial,
		// which requires a style but not a format.
		orderAttributesStar.setVisibility(View.INVISIBLE);
		if (sourceFormat == null) {
			orderAttributesTv.setHint("请选择");
		}
		if (!parameters.containsKey("风格") || parameters.get("风格") == null) {
			fenggeTv.setHint("请选择");
		}
		orderAttributesArrow.setVisibility(View.VISIBLE);
		fenggeStar.setVisibility(View.VISIBLE);
		fenggeArrow.setVisibility(View.VISIBLE);
	}

	/**
	 * Show the dialog allowing the user to pick a business (main) type.
	 */
	private void showMainTypeDialog() {
		final ArrayList<BusinessTypeModel> businessTypes = ShopApi.getBusinessTypes(getApplicationContext(),
				material.getCategoryId());

		// selItem is the row checked when the dialog opens. It stays -1, so no row is checked,
		// when businessId is null or not in the list.
		int selItem = -1;
		final BusinessTypeModel[] types = businessTypes.toArray(new BusinessTypeModel[businessTypes.size()]);

		// The index starts at the current row, so pressing confirm without tapping keeps the
		// current type; each tap overwrites it.
		mainTypeIndex = selItem;
		if (businessId != null) {
			for (int i = 0; i < types.length; i++) {
				if (businessId.equals(types[i].getValue())) {
					mainTypeIndex = i;
					selItem = i;
					break;
				}
			}
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(EditKuXgtProductionActivity.this);
		builder.setTitle(chooseMainTypesText);

		builder.setSingleChoiceItems(
				new ArrayAdapter<BusinessTypeModel>(this, android.R.layout.simple_list_item_single_choice,
						businessTypes),
				selItem, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mainTypeIndex = which;
					}
				});
		builder.setPositiveButton(confirmText, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// -1 means nothing was chosen, and confirming then changes nothing.
				if (mainTypeIndex != -1) {
					BusinessTypeModel type = businessTypes.get(mainTypeIndex);
					mainTypeTv.setText(type.getName());
					businessId = type.getValue();

					// Sub types are listed per main type, so confirming a main type, even the same
					// one, clears the sub type. submitMaterial then refuses to save until a sub
					// type is chosen again.
					subTypeTv.setText(null);
					subBusinessId = null;
				}
			}
		});
		builder.setNegativeButton(cancelText, null);
		builder.show();
	}

	/**
	 * Show the dialog allowing the user to pick a sub business type of the chosen business.
	 */
	private void showSubTypeDialog() {
		// Sub types are fetched for businessId, so without a main type a toast asks for one first.
		if (originalBusinessId == null && businessId == null) {
			DialogHelper.showToast(this, chooseMainTypesText);
		} else {
			final ArrayList<SubBusinessTypeModel> adapterModels = ShopApi.getSubBusinessTypes(
					getApplicationContext(), businessId);

			int selItem = -1;
			final SubBusinessTypeModel[] types = adapterModels
					.toArray(new SubBusinessTypeModel[adapterModels.size()]);

			// Same preselection as the main type dialog: the current sub type's row, or -1 when it
			// is absent.
			subTypeIndex = selItem;
			if (subBusinessId != null) {
				for (int i = 0; i < types.length; i++) {
					if (subBusinessId.equals(types[i].getValue())) {
						subTypeIndex = i;
						selItem = i;
						break;
					}
				}
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(EditKuXgtProductionActivity.this);
			builder.setTitle(chooseSubTypesText);

			builder.setSingleChoiceItems(
					new ArrayAdapter<SubBusinessTypeModel>(this, android.R.layout.simple_list_item_single_choice,
							adapterModels), selItem, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							subTypeIndex = which;
						}
					});
			builder.setPositiveButton(confirmText, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// As in the main type dialog, -1 leaves the sub type unchanged.
					if (subTypeIndex != -1) {
						SubBusinessTypeModel type = adapterModels.get(subTypeIndex);
						subTypeTv.setText(type.getName());
						subBusinessId = type.getValue();
					}
				}
			});
			builder.setNegativeButton(cancelText, null);
			builder.show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_type_ll:
			showMainTypeDialog();
			break;
		case R.id.sub_type_ll:
			showSubTypeDialog();
			break;
		case R.id.save_btn:
			submitMaterial();
			break;
		case R.id.fengge_ll:
			// Passes the current "风格" value, or null, as the preselected item. The title string
			// doubles as the key that onActivityResult matches.
			openBusinessParamChoose("选择风格", parameters.containsKey("风格") ? parameters.get("风格") : null, false);
			break;
		case R.id.order_attributes_ll:
			// The title "资源格式" is the key onActivityResult uses to route the chosen value into
			// sourceFormat.
			openSingleChoose("资源格式", sourceFormat, false);
			break;
		case R.id.add_ll:
			pickAttachmentFile();
			break;
		case R.id.product_view:
		case R.id.product_view2:
		case R.id.product_view3:
			onAttachmentClicked(v);
			break;
		case R.id.delete_tv:
			removeAttachment(0);
			break;
		case R.id.delete_tv2:
			removeAttachment(1);
			break;
		case R.id.delete_tv3:
			removeAttachment(2);
			break;
		case R.id.productIconView:
			// Index 0 selects the product image branch of showImagePickerMenu.
			showImagePickerMenu(v, productIconText, 0);
			break;
		}
	}

	/**
	 * Load the material fields into the UI.
	 */
	private void populateFields() {
		// Drops any earlier image choice, so hasUnsavedChanges starts from the loaded state.
		selectedImageFile = null;
		// Uses imageWidth and imageHeight, so onCreate must compute them before bindViews runs.
		ImageLoader.loadImage(getApplicationContext(), productIconView, material.getImageUrl(), imageWidth,
				imageHeight, 4, 3, false);
		viewCountTv.setText(material.getPageView() + "");
		collectionCountTv.setText(material.getCollectorCount() + "");
		likeCountTv.setText(material.getThumbsUperCount() + "");
		productNameEt.setText(material.getName());

		// Each id is stored twice: the original copy for change detection and the working copy for
		// editing.
		originalBusinessId = material.getBusinessId();
		businessId = material.getBusinessId();
		mainTypeTv.setText(ShopApi.getBusinessTypeName(getApplicationContext(), material.getCategoryId(),
				material.getBusinessId()));

		originalSubBusinessId = material.getSubBusinessId();
		subBusinessId = material.getSubBusinessId();
		subTypeTv.setText(
				ShopApi.getSubBusinessTypeName(getApplicationContext(), material.getBusinessId(), material.getSubBusinessId()));

		sourceFormat = material.getSourceFormat();
		orderAttributesTv.setText(sourceFormat);

		// parameters must be non-null for the containsKey calls here, in setFieldsEditable and in
		// onClick.
		parameters = material.getParameters();

		if (parameters.containsKey("风格") && parameters.get("风格") != null) {
			fenggeTv.setText(parameters.get("风格"));
		}

		// 建立一个新的list，不要对原来对象操作
		attachments = new ArrayList<FileInfo>(material.getAttachments());
		// Draws the slots from the copied list, which removeAttachment and onActivityResult change
		// from then on.
		updateAttachmentViews();
	}

	/**
	 * Launch the system gallery picker and return the chosen image URI.
	 */
	private void pickImageFromGallery(int requestCode) {
		// The result arrives under request code 2 and is resolved to a file path through the DATA
		// column.
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, requestCode);
	}

	/**
	 * Refresh the attachment layout based on the number of stored files.
	 */
	private void updateAttachmentViews() {
		// The number of visible slots follows the list size. The add button hides at three, so the
		// UI offers no way to add a fourth attachment.
		switch (attachments.size()) {
		case 0:
			addLl.setVisibility(View.VISIBLE);
			cankaoRl1.setVisibility(View.GONE);
			cankaoRl2.setVisibility(View.GONE);
			cankaoRl3.setVisibility(View.GONE);
			break;
		case 1:
			addLl.setVisibility(View.VISIBLE);
			cankaoRl1.setVisibility(View.VISIBLE);
			cankaoRl2.setVisibility(View.GONE);
			cankaoRl3.setVisibility(View.GONE);
			bindAttachmentTag(0, productView1);
			break;
		case 2:
			addLl.setVisibility(View.VISIBLE);
			cankaoRl1.setVisibility(View.VISIBLE);
			cankaoRl2.setVisibility(View.VISIBLE);
			cankaoRl3.setVisibility(View.GONE);
			bindAttachmentTag(0, productView1);
			bindAttachmentTag(1, productView2);
			break;
		case 3:
			addLl.setVisibility(View.GONE);
			cankaoRl1.setVisibility(View.VISIBLE);
			cankaoRl2.setVisibility(View.VISIBLE);
			cankaoRl3.setVisibility(View.VISIBLE);
			bindAttachmentTag(0, productView1);
			bindAttachmentTag(1, productView2);
			bindAttachmentTag(2, productView3);
			break;
		}
	}

	/**
	 * Start the system document picker to choose an attachment file.
	 */
	private void pickAttachmentFile() {
		// Accepts any MIME type but only openable content; the result arrives under request code
		// 1002.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("*/*");
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		startActivityForResult(intent, 1002);
	}

	/**
	 * Check validity of the form and upload/save the material.
	 */
	private void submitMaterial() {
		final String accessToken = AppPreferences.getAccessToken(this);
		// Without a token no request can be authorized, so the save stops before any validation.
		if (accessToken == null) {
			DialogHelper.showToast(this, "accessToken is null");
			return;
		}

		// The name is trimmed before both checks. "  Sofa  " becomes "Sofa", 4 characters, and a
		// name of only spaces counts as empty.
		if (productNameEt.getText().toString().trim().equals("")) {
			DialogHelper.showToast(this, setProductNameText);
			return;
		}

		if (productNameEt.getText().toString().trim().length() > 20) {
			DialogHelper.showToast(this, "资源名称不大于20个字符!");
			return;
		}

		// 亲,还差一个小分类
		if (subBusinessId == null) {
			DialogHelper.showToast(this, chooseSubTypesText);
			return;
		}

		// Parameters must be non-empty and hold a non-null "风格" value; the source format is not
		// checked.
		if (parameters == null || parameters.size() == 0) {
			DialogHelper.showToast(this, setProductParasText);
			return;
		}

		if (!parameters.containsKey("风格") || parameters.get("风格") == null) {

			DialogHelper.showToast(this, "请设置资源风格!");
			return;
		}

		// tmp carries only the edited fields. The upload steps add the image url and the
		// attachment ids before the update is sent.
		final ShopMaterialItem tmp = new ShopMaterialItem();
		tmp.setName(productNameEt.getText().toString().trim());
		tmp.setBusinessId(businessId);
		tmp.setSubBusinessId(subBusinessId);
		tmp.setSourceFormat(sourceFormat);
		tmp.setParameters(parameters);
		// One cancelable progress dialog covers the whole chain; each failure path and the final
		// save callbacks dismiss it.
		progressDialog = ProgressDialog.show(this, null, dataWaitingText, true, true);

		// With a new image, the chain is: compress, upload, store the returned url in tmp, then
		// continue with the attachments. Without a new image, tmp gets no image url.
		if (selectedImageFile != null) {
			ImageCompressor.compressImage(getApplicationContext(), this.selectedImageFile, new FileCallback() {
				@Override
				public void onSuccess(File dstFile) {
					HashMap<String, String> headers = new HashMap<String, String>();
					headers.put("X-Auth-Token", accessToken);

					ShopApi.uploadFile(getApplicationContext(), "serviceItemImage", headers, "FILE_TASK",
							dstFile, new ResponseCallback<String>() {
								@Override
								public void onFailure(int statusCode, Request response, Exception ex) {
									progressDialog.dismiss();

									ErrorResponse errorResponse = ShopApi.toErrorResponse(statusCode, ex);
									DialogHelper.showError(EditKuXgtProductionActivity.this, statusCode, errorResponse,
											sendFailedText);
								}

								@Override
								public void onSuccess(int statusCode, String response) {
									FileInfo fileInfo = ShopApi.fromJson(response, FileInfo.class);
									tmp.setImageUrl(fileInfo.getUrl());
									// Moves on to the attachments only after the image url is set
									// in tmp.
									uploadAttachmentsThenSave(accessToken, tmp);
								}
							});
				}

				@Override
				public void onFailure(String errorMessage) {
					progressDialog.dismiss();
					DialogHelper.showToast(EditKuXgtProductionActivity.this, sendFailedText);
				}
			});
		} else {
			uploadAttachmentsThenSave(accessToken, tmp);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the camera target path, so a photo taken after the activity is recreated can still
		// be found under request code 1.
		if (cameraFile != null) {
			outState.putString("cameraFile", cameraFile.getAbsolutePath());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Gallery branch: it does not check resultCode, but a null data (for example on cancel)
		// skips it. The DATA column gives a file path, and a row without a path is ignored.
		if (requestCode == 2 && data != null) {
			String[] proj = {MediaStore.Images.Media.DATA};
			Cursor cursor = managedQuery(data.getData(), proj, null, null, null);
			if (cursor != null) {
				int actual_image_column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				if (cursor.moveToFirst()) {
					String img_path = cursor.getString(actual_image_column_index);
					if (img_path != null) {
						File file = new File(img_path);
						onImageChosen(requestCode, file);
					}
				}

				if (Integer.parseInt(Build.VERSION.SDK) < 14) {
					cursor.close();
				}
			}
		} else if (requestCode == 1 && resultCode == Activity.RESULT_OK && cameraFile != null) {
			// The camera has already written the photo into cameraFile; the branch runs only on
			// RESULT_OK and when that path is known.
			onImageChosen(requestCode, cameraFile);
		} else if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
			// Both choosers return under code 1000, and TITLE says which one: "资源格式" sets the
			// format and "选择风格" sets the "风格" parameter. Any other title is ignored.
			String key = data.getStringExtra("TITLE");
			String item = data.getStringExtra("DATA");

			if (key.equals("资源格式")) {
				sourceFormat = item;
				orderAttributesTv.setText(sourceFormat);
			} else if (key.equals("选择风格")) {
				parameters.put("风格", item);
				fenggeTv.setText(item);
			}
		} else if (requestCode == 1002 && resultCode == Activity.RESULT_OK) {
			Uri uri = data.getData();
			// Converts the content Uri to a file path; null means the path could not be resolved.
			String path = FileUtils.getPath(getApplicationContext(), uri);
			if (path == null) {
				DialogHelper.showToast(this, "读取文件失败!");
				return;
			}

			try {
				float size = FileUtils.getFileSizeMb(new File(path));
				// Accepts sizes in (0, 5] MB. For example, 5.0 is accepted, while 5.2 and an empty
				// 0 MB file are rejected.
				if (size <= 5 && size > 0) {
					FileInfo tmp = new FileInfo();
					// The entry gets no id and uses the path as its url, which marks it as local
					// for onAttachmentClicked and uploadAttachmentsThenSave.
					tmp.setUrl(path);
					attachments.add(tmp);
					updateAttachmentViews();
				} else {
					DialogHelper.showToast(this, "附件必须小于等于5MB!!");
				}

			} catch (IOException e) {
				e.printStackTrace();
				DialogHelper.showToast(this, "读取文件失败!");
			}
		}
	}

	/**
	 * Determine whether the user has modified the material fields.
	 */
	private boolean hasUnsavedChanges() {
		// Without a loaded material there is nothing to compare against.
		if (material == null) {
			return false;
		}

		// Compares the new image, the trimmed name and both business ids with the loaded values;
		// the source format, the style and the attachments are not compared.
		if (selectedImageFile != null) {
			return true;
		}

		if (!productNameEt.getText().toString().trim().equals(material.getName())) {
			return true;
		}

		// A null working id counts as unchanged. A loaded null that is now "B1" is a change, while
		// a loaded "B1" that is now null is not reported here.
		if (businessId != null) {
			if (originalBusinessId == null) {
				return true;
			} else if (!originalBusinessId.equals(businessId)) {
				return true;
			}
		}

		if (subBusinessId != null) {
			if (originalSubBusinessId != null) {
				if (!originalSubBusinessId.equals(subBusinessId)) {
					return true;
				}
			} else {
				return true;
			}
		}

		return false;
	}

	@Override
	public void onBackPressed() {
		// On a change, the confirm button leaves through finish without saving, and cancel stays
		// on the screen.
		if (hasUnsavedChanges()) {
			DialogHelper
					.createConfirmDialog(this, noticeText, goodsNeedSaveText, exitGoodsText,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									finish();
								}
							}, cancelText, null)
					.show();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.edit_ku_xgt_production);
		// Restores the camera target saved by onSaveInstanceState, so a pending camera result can
		// still find its file.
		if (savedInstanceState != null && savedInstanceState.getString("cameraFile") != null) {
			cameraFile = new File(savedInstanceState.getString("cameraFile"));
		}

		loadStrings();

		imageWidth = ScreenUtils.getScreenSize(this)[0];
		// Float math then truncation: 1080 / 4 * 3 gives 810, and 1081 gives 810.75, stored as
		// 810.
		imageHeight = (int) ((float) imageWidth / 4.0f * 3.0f);

		// Must be set before bindViews, which reads it through populateFields.
		material = (ShopMaterialItem) this.getIntent().getParcelableExtra("MATERIAL_MODEL");
		bindViews();
	}
}
