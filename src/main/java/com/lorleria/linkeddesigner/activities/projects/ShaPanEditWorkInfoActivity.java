/*
 * Lets the user create or edit one work item (main and sub business type, a map of named
 * parameters, quantity, unit price, up to three uploaded reference images and two notes) and hands
 * it back to the calling screen. onCreate reads the intent extras, binds the views in initViews,
 * then loadWorkItem either fills defaults for a new item or copies an existing WORK_ITEM into the
 * views, and hides every editing control when IS_EDITABLE is false. Picker screens and image
 * sources report back through onActivityResult: codes 1 and 2 for camera and gallery images, 1000
 * for the multi-choice 主材 list and 1001 for single-choice parameters. The parameters map is the
 * shared state that onClick reads to seed pickers and saveWorkItem checks before building the
 * result. Saving returns WORK_ITEM with WORK_ITEM_INDEX; deleting returns only WORK_ITEM_INDEX.
 */
package com.lorleria.linkeddesigner.activities.projects;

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
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import okhttp3.Request;

import cn.lankton.flowlayout.FlowLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorleria.linkeddesigner.R;
import com.lorleria.linkeddesigner.activities.login.PreviewIdCardActivity;
import com.lorleria.linkeddesigner.callback.FileCallback;
import com.lorleria.linkeddesigner.callback.ResponseCallback;
import com.lorleria.linkeddesigner.util2.ScreenUtils;
import com.lorleria.linkeddesigner.model.BusinessTypeModel;
import com.lorleria.linkeddesigner.model.ErrorResponse;
import com.lorleria.linkeddesigner.model.FileInfo;
import com.lorleria.linkeddesigner.model.NewProjectOrderItem;
import com.lorleria.linkeddesigner.model.SubBusinessTypeModel;
import com.lorleria.linkeddesigner.util.AppPreferences;
import com.lorleria.linkeddesigner.util.DialogHelper;
import com.lorleria.linkeddesigner.util.FormatUtils;
import com.lorleria.linkeddesigner.util.ImageCompressor;
import com.lorleria.linkeddesigner.util.ImageLoader;
import com.lorleria.linkeddesigner.util.PermissionUtils;
import com.lorleria.linkeddesigner.util.PhoneUtils;
import com.lorleria.linkeddesigner.util.ShopApi;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * One onClick switch handles every row, button and thumbnail that initViews registers with this
 * activity.
 */
public class ShaPanEditWorkInfoActivity extends Activity implements
		View.OnClickListener {
	private FlowLayout materialLayout;
	private ImageView materialSep;
	private ImageView materialEmptySep;
	/**
	 * Pixel size of 100dp, used as both width and height when loading attachment thumbnails.
	 */
	private int thumbnailSize;
	private LayoutInflater inflater;
	private String okButtonText;
	private String noSdcardMessage;
	private ProgressDialog progressDialog;
	/**
	 * Set by openCamera before the capture activity starts and read back in onActivityResult for
	 * request code 1, because the camera result intent does not carry the file.
	 */
	private File cameraFile;
	private String takePhotoLabel;
	private String openGalleryLabel;
	/**
	 * Comes from the CATEGORY_ID extra; it is passed to both picker screens and to the ShopApi
	 * type lookups.
	 */
	private String categoryId;

	private String businessId;
	private String businessName;
	private String subBusinessId;
	private String subBusinessName;
	/**
	 * Row index chosen in the main type dialog, with -1 meaning none; showMainTypeDialog resets it
	 * each time it opens.
	 */
	private int mainTypeSelected = -1;
	private int subTypeSelected = -1;
	/**
	 * Keys are the parameter labels used throughout this class. A key mapped to null counts as
	 * unset in saveWorkItem, so clearing a choice stores null rather than removing the key.
	 */
	private HashMap<String, String> parameters;

	private TextView mainTypeView;
	private TextView subTypeView;
	private TextView biliView;
	private TextView guimoView;
	private TextView mianjiView;
	private TextView dengguanView;
	private TextView xiaoguoView;

	private TextView zhangshuView;
	private TextView unitPriceView;
	private TextView totalPriceView;

	private EditText supplierNotesEdit;

	private SimpleDraweeView productView1;
	private SimpleDraweeView productView2;
	private SimpleDraweeView productView3;

	private View cankaoLayout1;
	private View cankaoLayout2;
	private View cankaoLayout3;

	private EditText desEdit;

	private View addLayout;
	/**
	 * Order matches thumbnail slots 1 to 3 and delete buttons 0 to 2; refreshAttachmentViews only
	 * lays out sizes 0 to 3 and hides the add row once three are held.
	 */
	private ArrayList<FileInfo> attachments = new ArrayList<FileInfo>();

	/**
	 * Null means a new item; when present, saveWorkItem writes the edits into this same object.
	 */
	private NewProjectOrderItem workItem;
	/**
	 * -1 when the caller passed no index; it is returned unchanged in both save and delete
	 * results.
	 */
	private int workItemIndex;

	private String phone;
	/**
	 * Defaults to true when the IS_EDITABLE extra is absent.
	 */
	private boolean isEditable;

	/**
	 * Must run after setContentView and before loadWorkItem, which writes into the views bound
	 * here.
	 */
	private void initViews() {
		materialLayout = (FlowLayout) findViewById(R.id.zhucai_cv);
		materialSep = (ImageView) findViewById(R.id.zhucai_sep);
		materialEmptySep = (ImageView) findViewById(R.id.zhucai_empty_sep);

		// Converting 100dp to pixels keeps thumbnails the same physical size across screen
		// densities.
		thumbnailSize = ScreenUtils
				.dpToPx(this.getApplicationContext(), 100.0F);
		okButtonText = getResources().getString(R.string.i_know);
		noSdcardMessage = getResources().getString(R.string.no_sdcard);

		takePhotoLabel = getResources().getString(R.string.take_photo);
		openGalleryLabel = getResources().getString(R.string.open_gallery);

		mainTypeView = (TextView) findViewById(R.id.main_type_tv);
		subTypeView = (TextView) findViewById(R.id.sub_type_tv);
		biliView = (TextView) findViewById(R.id.bili_tv);
		guimoView = (TextView) findViewById(R.id.guimo_tv);
		mianjiView = (TextView) findViewById(R.id.mianji_tv);
		dengguanView = (TextView) findViewById(R.id.dengguan_tv);
		xiaoguoView = (TextView) findViewById(R.id.xiaoguo_tv);

		zhangshuView = (TextView) findViewById(R.id.zhangshu_et);

		productView1 = (SimpleDraweeView) findViewById(R.id.product_view);
		productView2 = (SimpleDraweeView) findViewById(R.id.product_view2);
		productView3 = (SimpleDraweeView) findViewById(R.id.product_view3);

		addLayout = findViewById(R.id.add_ll);

		desEdit = (EditText) findViewById(R.id.des_et);

		cankaoLayout1 = findViewById(R.id.cankao_rl);
		cankaoLayout2 = findViewById(R.id.cankao_rl2);
		cankaoLayout3 = findViewById(R.id.cankao_rl3);

		findViewById(R.id.call_rl).setOnClickListener(this);
		findViewById(R.id.main_type_ll).setOnClickListener(this);
		findViewById(R.id.sub_type_ll).setOnClickListener(this);
		findViewById(R.id.bili_ll).setOnClickListener(this);
		findViewById(R.id.guimo_ll).setOnClickListener(this);
		findViewById(R.id.mianji_ll).setOnClickListener(this);
		findViewById(R.id.zhucai_ll).setOnClickListener(this);
		findViewById(R.id.dengguan_ll).setOnClickListener(this);
		findViewById(R.id.xiaoguo_ll).setOnClickListener(this);
		addLayout.setOnClickListener(this);
		findViewById(R.id.delete_tv).setOnClickListener(this);
		findViewById(R.id.delete_tv2).setOnClickListener(this);
		findViewById(R.id.delete_tv3).setOnClickListener(this);

		productView1.setOnClickListener(this);
		productView2.setOnClickListener(this);
		productView3.setOnClickListener(this);

		findViewById(R.id.save_btn).setOnClickListener(this);
		findViewById(R.id.delete_btn).setOnClickListener(this);

		unitPriceView = (TextView) findViewById(R.id.unit_price_tv);
		findViewById(R.id.unit_ll).setOnClickListener(this);

		totalPriceView = (TextView) findViewById(R.id.total_price_tv);

		findViewById(R.id.zhangshu_ll).setOnClickListener(this);

		supplierNotesEdit = (EditText) findViewById(R.id.supplier_notes_et);
	}

	/**
	 * Checks camera permission, storage permission and mounted storage, in that order; the first
	 * failure shows a message and returns without starting the camera. type becomes the request
	 * code, so onActivityResult receives it back.
	 */
	private void openCamera(final int type) {
		if (!PermissionUtils
				.hasCameraPermission(this.getApplicationContext())) {
			DialogHelper
					.createMessageDialog(this, "请开启应用拍照权限!",
							okButtonText, null).show();
			return;
		}
		if (!PermissionUtils
				.hasStoragePermissions(this.getApplicationContext())) {
			DialogHelper
					.createMessageDialog(this, "请开启应用存储权限!",
							okButtonText, null).show();
			return;
		}
		if (!PermissionUtils.isExternalStorageMounted()) {
			DialogHelper
					.createMessageDialog(this, noSdcardMessage, okButtonText,
							null).show();
			return;
		}
		try {
			// The file is created before the intent so EXTRA_OUTPUT can tell the camera where to
			// write; if creation fails nothing is launched.
			cameraFile = PermissionUtils.createImageFile();
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(cameraFile));
			startActivityForResult(intent, type);
		} catch (IOException e) {
			e.printStackTrace();
			DialogHelper
					.createMessageDialog(this, "生成存储文件失败!", okButtonText,
							null).show();
		}
	}

	/**
	 * Entries with a null URL are skipped, leaving whatever image the view already held.
	 */
	private void loadThumbnail(int index, SimpleDraweeView imageView) {
		if (attachments.get(index).getUrl() != null) {
			ImageLoader.loadImage(
					this.getApplicationContext(), imageView,
					attachments.get(index).getUrl(), thumbnailSize,
					thumbnailSize, 1, 1, false);
		}
	}

	/**
	 * Camera (1) and gallery (2) results both end in the same upload; any other type is ignored.
	 */
	private void onImagePicked(int type, File file) {
		switch (type) {
		case 1:
		case 2:
			uploadReference(file);
			break;
		}
	}

	private void previewImage(Uri imageUri) {
		Intent intent = new Intent(this, PreviewIdCardActivity.class);
		intent.setData(imageUri);
		startActivity(intent);
	}

	/**
	 * Does nothing when the view has no tag; any tag that is set is cast to Uri, so only a Uri may
	 * be stored there.
	 */
	private void previewFromTag(View view) {
		if (view.getTag() != null) {
			Uri imageUri = (Uri) view.getTag();
			previewImage(imageUri);
		}
	}

	/**
	 * Clears the layout first, so repeated calls replace the tags rather than adding to them.
	 * Afterwards the tags and separator are shown and the empty separator hidden, the reverse of
	 * what onActivityResult does when the 主材 selection comes back empty.
	 */
	private void showMaterials(FlowLayout flowLayout, ImageView emptySep,
			ImageView sep, String[] materialArray) {
		flowLayout.removeAllViews();
		for (String material : materialArray) {
			RelativeLayout tagLayout = (RelativeLayout) inflater.inflate(
					R.layout.tag_text_view, null);
			((TextView) tagLayout.findViewById(R.id.tag_tv)).setText(material);
			flowLayout.addView(tagLayout);
		}

		emptySep.setVisibility(View.GONE);
		flowLayout.setVisibility(View.VISIBLE);
		sep.setVisibility(View.VISIBLE);
	}

	/**
	 * Two async stages: compress the image, then upload the compressed file with the X-Auth-Token
	 * header under the FILE_TASK type. The parsed FileInfo is appended and the slots refreshed.
	 * With no token it only shows a toast and never opens the progress dialog.
	 */
	private void uploadReference(File imageFile) {
		final String accessToken = AppPreferences
				.getAccessToken(this.getApplicationContext());
		if (accessToken == null) {
			DialogHelper.showToast(this, "accessToken is null");
			return;
		}

		// Kept in a field so that each of the three callbacks below (compress failure, upload
		// failure, upload success) can dismiss it.
		progressDialog = ProgressDialog.show(this, null, "参考图上传中...", true,
				true);
		ImageCompressor.compressImage(
				this.getApplicationContext(), imageFile, new FileCallback() {
					@Override
					public void onSuccess(File zoomedFile) {
						HashMap<String, String> headers = new HashMap<String, String>();
						headers.put("X-Auth-Token", accessToken);
						ShopApi.uploadFile(ShaPanEditWorkInfoActivity.this.getApplicationContext(),
								"attachmentFile", headers, "FILE_TASK",
								zoomedFile, new ResponseCallback<String>() {
									@Override
									public void onFailure(
											int statusCode,
											Request errorResponse,
											Exception e) {
										progressDialog.dismiss();

										ErrorResponse errorResp = ShopApi
												.toErrorResponse(statusCode, e);
										DialogHelper
												.showError(
														ShaPanEditWorkInfoActivity.this,
														statusCode, errorResp,
														"上传失败!");
									}

									@Override
									public void onSuccess(int statusCode,
											String body) {
										FileInfo fileInfo = ShopApi.fromJson(
												body, FileInfo.class);
										// Appending before the refresh puts the new image in the
										// next free slot.
										attachments.add(fileInfo);
										refreshAttachmentViews();

										progressDialog.dismiss();
									}
								});
					}

					@Override
					public void onFailure(String message) {
						progressDialog.dismiss();
						DialogHelper.showToast(ShaPanEditWorkInfoActivity.this,
								"上传失败!");
					}
				});
	}

	/**
	 * Shared by the quantity and unit price rows. The field starts with the current trimmed text
	 * and the caret at its end. Only numeric, non-negative input is written back, formatted, and
	 * then the total is recomputed so it follows either edit.
	 */
	private void showNumberInputDialog(String title, final TextView view) {
		final EditText input = new EditText(this);
		input.setInputType(InputType.TYPE_CLASS_NUMBER
				| InputType.TYPE_NUMBER_FLAG_DECIMAL);
		input.setText(view.getText().toString().trim());
		input.setSelection(view.getText().toString().trim().length());
		
		AlertDialog dialog = DialogHelper.createInputDialog(this, title, null,
				input, "确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (FormatUtils.isNumeric(input
								.getText().toString().trim())) {
							float number = Float
									.parseFloat(input.getText().toString()
											.trim());
							if (number < 0) {
								DialogHelper
										.showToast(ShaPanEditWorkInfoActivity.this,
												"不可为负值!");
							} else {
								view.setText(FormatUtils.formatDecimal(number));
								updateTotalPrice();
							}
						} else {
							DialogHelper.showToast(ShaPanEditWorkInfoActivity.this,
									"请输入数字!");
						}
					}
				}, "取消", null);

		dialog.show();
	}

	/**
	 * Uses request code 1001. onActivityResult picks the parameter by the TITLE the picker
	 * returns, so the title must match one of the strings tested there. showNoLimit travels as
	 * HAS_OTHER; a returned 不限 or null is stored as unset.
	 */
	private void startSingleChooseActivity(String title, String defaultValue,
			boolean showNoLimit) {
		Intent singleChooseIntent = new Intent(this,
				SingleChooseBusinessParametersActivity.class);
		singleChooseIntent.putExtra("TITLE", title);
		singleChooseIntent.putExtra("CATEGORY_ID", categoryId);
		singleChooseIntent.putExtra("DATA", defaultValue);
		singleChooseIntent.putExtra("HAS_OTHER", showNoLimit);
		startActivityForResult(singleChooseIntent, 1001);
	}

	/**
	 * Uses request code 1000; on return only the 选择主材 title is handled. SELECTED_LIST preselects
	 * the current choices.
	 */
	private void startMultiChooseActivity(String title,
			ArrayList<String> defaultValue) {
		Intent multiChooseIntent = new Intent(this,
				MutiChooseBusinessParametersActivity.class);
		multiChooseIntent.putExtra("TITLE", title);
		multiChooseIntent.putExtra("CATEGORY_ID", categoryId);
		multiChooseIntent.putExtra("SELECTED_LIST", defaultValue);
		startActivityForResult(multiChooseIntent, 1000);
	}

	/**
	 * A new item gets defaults in both the views and the parameters map. These defaults set no 面积
	 * and no unit price, so both must still be entered before saveWorkItem accepts the item. An
	 * existing item is copied into the views instead.
	 */
	private void loadWorkItem() {
		workItem = getIntent().getParcelableExtra("WORK_ITEM");
		workItemIndex = getIntent().getIntExtra("WORK_ITEM_INDEX", -1);
		if (workItem == null) {
			// Nothing exists to delete yet, so the delete button and its separator are hidden.
			findViewById(R.id.delete_btn).setVisibility(View.GONE);
			findViewById(R.id.buttom_bar_sep).setVisibility(View.GONE);

			businessName = "公建";
			businessId = "spgongjian";
			mainTypeView.setText(businessName);

			subBusinessName = "商务办公";
			subBusinessId = "spshangwubangong";
			subTypeView.setText(subBusinessName);

			parameters = new HashMap<String, String>();

			parameters.put("比例", "1:100");
			biliView.setText("1:100");

			parameters.put("规模", "单体");
			guimoView.setText("单体");

			parameters.put("灯光", "无灯光");
			dengguanView.setText("无灯光");

			parameters.put("效果", "彩模");
			xiaoguoView.setText("彩模");

			parameters.put("主材", "亚克力");
			showMaterials(materialLayout, materialEmptySep, materialSep,
					new String[] { "亚克力" });

			zhangshuView.setText("1");

			attachments = new ArrayList<FileInfo>();
		} else {
			// Names are looked up from the stored ids through ShopApi and categoryId, which
			// onCreate reads before this method runs.
			businessId = workItem.getBusinessId();
			businessName = ShopApi.getBusinessTypeName(this.getApplicationContext(), categoryId,
					businessId);
			mainTypeView.setText(businessName);

			subBusinessId = workItem.getSubBusinessId();
			subBusinessName = ShopApi.getSubBusinessTypeName(this.getApplicationContext(),
					businessId, subBusinessId);
			subTypeView.setText(subBusinessName);

			parameters = workItem.getParameters();

			// A label is shown only when its key is present with a non-null value; otherwise the
			// view keeps its layout default.
			if (parameters.containsKey("比例")
					&& parameters.get("比例") != null) {
				biliView.setText(parameters.get("比例"));
			}
			if (parameters.containsKey("规模")
					&& parameters.get("规模") != null) {
				guimoView.setText(parameters.get("规模"));
			}
			if (parameters.containsKey("灯光")
					&& parameters.get("灯光") != null) {
				dengguanView.setText(parameters.get("灯光"));
			}
			if (parameters.containsKey("效果")
					&& parameters.get("效果") != null) {
				xiaoguoView.setText(parameters.get("效果"));
			}
			if (parameters.containsKey("面积")
					&& parameters.get("面积") != null) {
				mianjiView.setText(parameters.get("面积"));
			}
			if (parameters.containsKey("主材")
					&& parameters.get("主材") != null) {
				// 主材 is stored as one comma-joined string and split back into one tag per
				// material.
				showMaterials(materialLayout, materialEmptySep, materialSep,
						parameters.get("主材").split(","));
			} else {
				// 默认为亚克力
				parameters.put("主材", "亚克力");
				showMaterials(materialLayout, materialEmptySep, materialSep,
						new String[] { "亚克力" });
			}

			zhangshuView.setText("" + workItem.getQuantity());

			// Stored prices are integer hundredths, so dividing by 100 gives the shown value. The
			// total is recomputed from unit price and quantity, not read from the item: unit 2599
			// and quantity 4 show 25.99 and 103.96.
			unitPriceView.setText(FormatUtils
					.formatDecimal((float) workItem.getUnitPrice() / 100f));

			float totalPrice = (float) workItem.getUnitPrice()
					* workItem.getQuantity() / 100f;
			totalPriceView.setText(FormatUtils.formatDecimal(totalPrice));

			attachments = workItem.getAttachments();
			if (attachments == null) {
				attachments = new ArrayList<FileInfo>();
			}

			// Existing attachments are laid out before the read-only block below, which may hide
			// the add row again.
			refreshAttachmentViews();

			desEdit.setText(workItem.getNotes());
			supplierNotesEdit.setText(workItem.getSupplierNotes());
		}

		// Read-only mode hides the bottom bar with save and delete, the required-field stars and
		// the arrows, and detaches each parameter row's click listener so no picker or dialog can
		// open. The call row and the thumbnails keep their listeners.
		if (!isEditable) {
			findViewById(R.id.buttom_bar).setVisibility(View.GONE);

			findViewById(R.id.main_type_star).setVisibility(View.GONE);
			mainTypeView.setHint("未设置");
			findViewById(R.id.main_type_arrow).setVisibility(View.GONE);
			findViewById(R.id.main_type_ll).setOnClickListener(null);

			findViewById(R.id.sub_type_star).setVisibility(View.GONE);
			subTypeView.setHint("未设置");
			findViewById(R.id.sub_type_arrow).setVisibility(View.GONE);
			findViewById(R.id.sub_type_ll).setOnClickListener(null);

			findViewById(R.id.bili_star).setVisibility(View.GONE);
			biliView.setHint("未设置");
			findViewById(R.id.bili_arrow).setVisibility(View.GONE);
			findViewById(R.id.bili_ll).setOnClickListener(null);

			findViewById(R.id.guimo_star).setVisibility(View.GONE);
			guimoView.setHint("未设置");
			findViewById(R.id.guimo_arrow).setVisibility(View.GONE);
			findViewById(R.id.guimo_ll).setOnClickListener(null);

			findViewById(R.id.mianji_star).setVisibility(View.GONE);
			findViewById(R.id.mianji_ll).setOnClickListener(null);

			findViewById(R.id.zhucai_star).setVisibility(View.GONE);
			((TextView) findViewById(R.id.zhucai_tv)).setHint("");
			findViewById(R.id.zhucai_arrow).setVisibility(View.GONE);
			findViewById(R.id.zhucai_ll).setOnClickListener(null);

			findViewById(R.id.dengguan_star).setVisibility(View.GONE);
			((TextView) findViewById(R.id.dengguan_tv)).setHint("");
			findViewById(R.id.dengguan_arrow).setVisibility(View.GONE);
			findViewById(R.id.dengguan_ll).setOnClickListener(null);

			findViewById(R.id.xiaoguo_star).setVisibility(View.GONE);
			xiaoguoView.setHint("未设置");
			findViewById(R.id.xiaoguo_arrow).setVisibility(View.GONE);
			findViewById(R.id.xiaoguo_ll).setOnClickListener(null);

			findViewById(R.id.unit_star).setVisibility(View.GONE);
			findViewById(R.id.unit_arrow_right).setVisibility(View.GONE);
			findViewById(R.id.unit_ll).setOnClickListener(null);

			findViewById(R.id.total_star).setVisibility(View.GONE);

			findViewById(R.id.zhangshu_star).setVisibility(View.GONE);
			findViewById(R.id.zhangshu_ll).setOnClickListener(null);

			supplierNotesEdit.setEnabled(false);

			findViewById(R.id.canKao_star).setVisibility(View.GONE);
			((TextView) findViewById(R.id.shangchuan_tv)).setText("参考图");
			// This runs after refreshAttachmentViews above, which shows the add row for fewer than
			// three images; hiding it here afterwards is what keeps it hidden.
			addLayout.setVisibility(View.GONE);
			findViewById(R.id.delete_tv).setVisibility(View.GONE);
			findViewById(R.id.delete_tv2).setVisibility(View.GONE);
			findViewById(R.id.delete_tv3).setVisibility(View.GONE);
		}
	}

	/**
	 * Called with request code 2; onActivityResult turns the returned content URI into a file
	 * path.
	 */
	private void openGalleryForResult(int requestCode) {
		Intent first = new Intent(Intent.ACTION_PICK);
		first.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(first, requestCode);
	}

	/**
	 * Multiplies the shown quantity by the shown unit price, e.g. "3" and "12.5" give 37.5. If
	 * either text is empty, the previous total stays.
	 */
	private void updateTotalPrice() {
		String zhangshu = zhangshuView.getText().toString().trim();
		String unitPrice = unitPriceView.getText().toString().trim();
		if (!zhangshu.equals("") && !unitPrice.equals("")) {
			totalPriceView.setText(FormatUtils.formatDecimal(Float.parseFloat(zhangshu)
					* Float.parseFloat(unitPrice)));
		}
	}

	/**
	 * index comes from delete buttons 0 to 2. Later entries shift down, and the refresh reloads
	 * them into lower slots: removing 0 of three moves the old second image into slot one.
	 */
	private void removeAttachment(int index) {
		attachments.remove(index);
		refreshAttachmentViews();
	}

	/**
	 * Preselects the row whose value equals businessId, or none. The choice is held in
	 * mainTypeSelected until OK, and cancel discards it. Confirming any choice, even the current
	 * one, clears the sub type, since sub types are listed per businessId.
	 */
	private void showMainTypeDialog() {
		final ArrayList<BusinessTypeModel> businessTypeList = ShopApi.getBusinessTypes(
				this.getApplicationContext(), categoryId);
		// The array serves only to find the preselected index; the adapter and the OK handler use
		// the list, which has the same order.
		final BusinessTypeModel[] businessTypes = businessTypeList
				.toArray(new BusinessTypeModel[businessTypeList.size()]);

		mainTypeSelected = -1;
		if (businessId != null) {
			for (int i = 0; i < businessTypes.length; i++) {
				if (businessId.equals(businessTypes[i].getValue())) {
					mainTypeSelected = i;
					break;
				}
			}
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("选择作品类型");
		ArrayAdapter<BusinessTypeModel> adapter = new ArrayAdapter<BusinessTypeModel>(
				this, android.R.layout.simple_list_item_single_choice,
				businessTypeList);
		builder.setSingleChoiceItems(adapter, mainTypeSelected,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mainTypeSelected = which;
					}
				});

		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// -1 means no row was ever selected, so OK changes nothing.
				if (mainTypeSelected != -1) {
					BusinessTypeModel selectedMainType = businessTypeList
							.get(mainTypeSelected);
					businessName = selectedMainType.getName();
					businessId = selectedMainType.getValue();
					mainTypeView.setText(businessName);

					subBusinessName = null;
					subBusinessId = null;
					subTypeView.setText(subBusinessName);
				}
			}
		});
		builder.setNegativeButton("取消", null);

		builder.show();
	}

	/**
	 * Refuses to open until a main type is set, because the sub types are fetched by businessId.
	 * Otherwise it follows the same preselect-then-confirm pattern as the main type dialog.
	 */
	private void showSubTypeDialog() {
		if (businessId == null) {
			DialogHelper.showToast(this, "请先设置作品类型!");
		} else {
			final ArrayList<SubBusinessTypeModel> subBusinessTypeList = ShopApi
					.getSubBusinessTypes(this.getApplicationContext(), businessId);
			final SubBusinessTypeModel[] subBusinessTypes = subBusinessTypeList
					.toArray(new SubBusinessTypeModel[subBusinessTypeList.size()]);

			subTypeSelected = -1;
			if (subBusinessId != null) {
				for (int i = 0; i < subBusinessTypes.length; i++) {
					if (subBusinessId.equals(subBusinessTypes[i].getValue())) {
						subTypeSelected = i;
						break;
					}
				}
			}
			AlertDialog.Builder builderForSubType = new AlertDialog.Builder(this);
			builderForSubType.setTitle("选择作品子类型");
			ArrayAdapter<SubBusinessTypeModel> adapterForSubType = new ArrayAdapter<SubBusinessTypeModel>(
					this, android.R.layout.simple_list_item_single_choice,
					subBusinessTypeList);
			builderForSubType.setSingleChoiceItems(adapterForSubType,
					subTypeSelected, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							subTypeSelected = which;
						}
					});

			builderForSubType.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (subTypeSelected != -1) {
								SubBusinessTypeModel selectedSubType = subBusinessTypeList
										.get(subTypeSelected);
								subBusinessName = selectedSubType.getName();
								subBusinessId = selectedSubType.getValue();
								subTypeView.setText(subBusinessName);
							}
						}
					});
			builderForSubType.setNegativeButton("取消", null);

			builderForSubType.show();
		}
	}

	/**
	 * Row 0 starts the camera with request code 1 and row 1 the gallery with code 2;
	 * onActivityResult and onImagePicked branch on these same codes.
	 */
	private void showImageSourceDialog() {
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1);
		arrayAdapter.add(takePhotoLabel);
		arrayAdapter.add(openGalleryLabel);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("上传参考图").setIcon(R.drawable.logo);
		builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					openCamera(1);
				} else if (which == 1) {
					openGalleryForResult(2);
				}
			}
		});
		builder.show();
	}

	/**
	 * Shows one slot per held image and hides the add row at three, which caps uploads at three. A
	 * size above three matches no case and leaves the views as they were.
	 */
	private void refreshAttachmentViews() {
		switch (attachments.size()) {
		case 0:
			addLayout.setVisibility(View.VISIBLE);
			cankaoLayout1.setVisibility(View.GONE);
			cankaoLayout2.setVisibility(View.GONE);
			cankaoLayout3.setVisibility(View.GONE);
			break;
		case 1:
			addLayout.setVisibility(View.VISIBLE);
			cankaoLayout1.setVisibility(View.VISIBLE);
			cankaoLayout2.setVisibility(View.GONE);
			cankaoLayout3.setVisibility(View.GONE);

			loadThumbnail(0, productView1);
			break;
		case 2:
			addLayout.setVisibility(View.VISIBLE);
			cankaoLayout1.setVisibility(View.VISIBLE);
			cankaoLayout2.setVisibility(View.VISIBLE);
			cankaoLayout3.setVisibility(View.GONE);

			loadThumbnail(0, productView1);
			loadThumbnail(1, productView2);
			break;
		case 3:
			addLayout.setVisibility(View.GONE);
			cankaoLayout1.setVisibility(View.VISIBLE);
			cankaoLayout2.setVisibility(View.VISIBLE);
			cankaoLayout3.setVisibility(View.VISIBLE);

			loadThumbnail(0, productView1);
			loadThumbnail(1, productView2);
			loadThumbnail(2, productView3);
			break;
		}
	}

	/**
	 * Checks run in the order shown and the first failure shows a toast and returns. A null map
	 * value counts as missing, so a picker answered with 不限 or an emptied 主材 list blocks saving.
	 */
	private void saveWorkItem() {
		if (businessId == null) {
			DialogHelper.showToast(this, "请选择作品类型!");
			return;
		}
		if (subBusinessId == null) {
			DialogHelper.showToast(this, "请选择作品子类型!");
			return;
		}
		if (!parameters.containsKey("比例")
				|| parameters.get("比例") == null) {
			DialogHelper.showToast(this, "请选择比例!");
			return;
		}
		if (!parameters.containsKey("规模")
				|| parameters.get("规模") == null) {
			DialogHelper.showToast(this, "请选择规模!");
			return;
		}
		if (!parameters.containsKey("面积")
				|| parameters.get("面积") == null) {
			DialogHelper.showToast(this, "请设置面积!");
			return;
		}
		if (!parameters.containsKey("主材")
				|| parameters.get("主材") == null) {
			DialogHelper.showToast(this, "请选择主材!");
			return;
		}
		if (!parameters.containsKey("灯光")
				|| parameters.get("灯光") == null) {
			DialogHelper.showToast(this, "请选择灯光!");
			return;
		}
		if (!parameters.containsKey("效果")
				|| parameters.get("效果") == null) {
			DialogHelper.showToast(this, "请选择效果!");
			return;
		}

		String zhangshu = zhangshuView.getText().toString().trim();
		if (zhangshu.equals("")) {
			DialogHelper.showToast(this, "请设置个数!");
			return;
		}

		String unitPrice = unitPriceView.getText().toString().trim();
		if (unitPrice.equals("")) {
			DialogHelper.showToast(this, "请设置单价!");
			return;
		}

		NewProjectOrderItem item = null;
		if (workItem != null) {
			item = workItem;
		} else {
			item = new NewProjectOrderItem();
		}
		item.setBusinessId(businessId);
		item.setSubBusinessId(subBusinessId);
		item.setParameters(parameters);
		// The quantity text is parsed as a float and truncated, so "2.7" becomes 2.
		item.setQuantity((int) Float.parseFloat(zhangshu));

		// Prices leave this screen as integer hundredths of the displayed value, rounded to the
		// nearest hundredth. Example: a unit price of 12.5 is stored as 1250.
		item.setQuotationUnitPrice(Math.round(Float.parseFloat(unitPrice) * 100));
		item.setUnitPrice(Math.round(Float.parseFloat(unitPrice) * 100));
		// Computed from both texts and rounded once: "3" and "12.5" give 3750.
		item.setTotalPrice(Math.round(Float.parseFloat(zhangshu)
				* Float.parseFloat(unitPrice) * 100));
		
		item.setAttachments(attachments);

		// Blank notes become null, while supplier notes keep an empty string.
		item.setNotes(desEdit.getText().toString().trim().equals("") ? null
				: desEdit.getText().toString().trim());

		item.setSupplierNotes(supplierNotesEdit.getText().toString().trim());

		item.setUnit("个");

		// RESULT_OK with the item and its index; an index of -1 marks an item that was not passed
		// in.
		Intent data = new Intent();
		data.putExtra("WORK_ITEM", item);
		data.putExtra("WORK_ITEM_INDEX", workItemIndex);
		setResult(RESULT_OK, data);
		finish();
	}

	/**
	 * Confirming returns RESULT_OK with only WORK_ITEM_INDEX. The missing WORK_ITEM is the only
	 * thing that separates this result from a save.
	 */
	private void confirmDelete() {
		AlertDialog alertDialog = DialogHelper.createConfirmDialog(this, "提醒",
				"确定删除?", "确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent data = new Intent();
						data.putExtra("WORK_ITEM_INDEX", workItemIndex);
						setResult(RESULT_OK, data);
						finish();
					}
				}, "取消", null);
		alertDialog.show();
	}

	/**
	 * Keeps at most one digit after the decimal point while typing and accepts only a positive
	 * number on OK. The accepted value is formatted to one decimal place, so "7" is stored as
	 * "7.0", and written to both the 面积 parameter and its view.
	 */
	private void showAreaInputDialog() {
		final EditText editArea = new EditText(this);
		editArea.setInputType(InputType.TYPE_CLASS_PHONE);
		editArea.setText(mianjiView.getText());
		editArea.setSelection(mianjiView.getText().length());
		editArea.addTextChangedListener(new TextWatcher() {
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
				// 小数点后最多保留一位
				String inputText = s.toString();
				int dotIndex = inputText.indexOf(".");
				// For "12.34" the dot is at 2 and two digits follow, so index 4 is deleted,
				// leaving "12.3". That edit runs this watcher again, finds one digit and stops. A
				// leading dot (dotIndex 0) is not trimmed.
				if (dotIndex > 0 && inputText.length() - dotIndex - 1 > 1) {
					s.delete(dotIndex + 2, dotIndex + 3);
				}
			}
		});

		DialogHelper.createInputDialog(this, "设置面积", null, editArea, "确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (FormatUtils.isNumeric(editArea.getText().toString())) {
							if (Float.parseFloat(editArea.getText().toString()) <= 0) {
								DialogHelper
										.showToast(ShaPanEditWorkInfoActivity.this,
												"请设置正确面积!");
								return;
							} else {
								String inputAreaText = new DecimalFormat("0.0")
										.format(Float.parseFloat(editArea
												.getText().toString().trim()));
								parameters.put("面积", inputAreaText);
								mianjiView.setText(inputAreaText);
							}
						} else {
							DialogHelper.showToast(ShaPanEditWorkInfoActivity.this,
									"请输入数字!");
						}
					}
				}, "取消", null).show();
	}

	/**
	 * inflater must exist before loadWorkItem, because showMaterials uses it. isEditable and
	 * categoryId must also be read first, because loadWorkItem depends on both.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_shapan_edit_work_info);

		inflater = LayoutInflater.from(this);

		isEditable = getIntent().getBooleanExtra("IS_EDITABLE", true);
		categoryId = getIntent().getStringExtra("CATEGORY_ID");
		phone = getIntent().getStringExtra("PHONE");

		initViews();

		loadWorkItem();
	}

	/**
	 * Code 2 (gallery) is checked only for non-null data, code 1 (camera) only for RESULT_OK.
	 * Codes 1000 and 1001 carry picker results keyed by the TITLE that was sent out.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 2 && data != null) {
			// The DATA column holds the image's file path, which the upload needs as a File.
			String[] proj = { MediaStore.Images.Media.DATA };
			Cursor cursor = managedQuery(data.getData(), proj, null, null, null);
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			String path = cursor.getString(column_index);

			onImagePicked(requestCode, new File(path));

			if (Integer.parseInt(Build.VERSION.SDK) < 14) {
				cursor.close();
			}

		} else if (requestCode == 1 && resultCode == RESULT_OK) {
			// Uses the file openCamera created, since the camera wrote straight into it.
			onImagePicked(requestCode, cameraFile);
		} else if (requestCode == 1000 && resultCode == RESULT_OK) {
			String singleChooseTitle = data.getStringExtra("TITLE");
			if (singleChooseTitle.equals("选择主材")) {
				ArrayList<String> chooseData = data
						.getStringArrayListExtra("SELECTED_LIST");
				// An empty selection stores null, so saving is refused, and swaps the tags for the
				// empty separator.
				if (chooseData == null || chooseData.size() <= 0) {
					parameters.put("主材", null);

					materialEmptySep.setVisibility(View.VISIBLE);
					materialLayout.removeAllViews();
					materialLayout.setVisibility(View.GONE);
					materialSep.setVisibility(View.GONE);
				} else {
					// Joins the choices with commas and no trailing comma: ["a","b"] becomes
					// "a,b", the same format loadWorkItem and onClick split.
					String chooseValue = "";
					for (int i = 0; i < chooseData.size(); i++) {
						if (i == chooseData.size() - 1) {
							chooseValue += chooseData.get(i);
						} else {
							chooseValue += chooseData.get(i) + ",";
						}
					}

					parameters.put("主材", chooseValue);
					showMaterials(materialLayout, materialEmptySep, materialSep,
							chooseValue.split(","));
				}

			}
		} else if (requestCode == 1001 && resultCode == RESULT_OK) {
			String singleChooseTitle = data.getStringExtra("TITLE");
			String chooseData = data.getStringExtra("DATA");
			if (singleChooseTitle.equals("选择比例")) {
				// 不限 or no value clears both the stored parameter and its label; the same rule
				// applies to each branch below.
				if (chooseData == null || chooseData.equals("不限")) {
					parameters.put("比例", null);
					biliView.setText(null);
				} else {
					parameters.put("比例", chooseData);
					biliView.setText(chooseData);
				}
			} else if (singleChooseTitle.equals("选择规模")) {
				if (chooseData == null || chooseData.equals("不限")) {
					parameters.put("规模", null);
					guimoView.setText(null);
				} else {
					parameters.put("规模", chooseData);
					guimoView.setText(chooseData);
				}
			} else if (singleChooseTitle.equals("选择灯光")) {
				if (chooseData == null || chooseData.equals("不限")) {
					parameters.put("灯光", null);
					dengguanView.setText(null);
				} else {
					parameters.put("灯光", chooseData);
					dengguanView.setText(chooseData);
				}
			} else if (singleChooseTitle.equals("选择效果")) {
				if (chooseData == null || chooseData.equals("不限")) {
					parameters.put("效果", null);
					xiaoguoView.setText(null);
				} else {
					parameters.put("效果", chooseData);
					xiaoguoView.setText(chooseData);
				}
			}
		}
	}

	/**
	 * Every parameter row seeds its picker from the current parameters value, or null if the key
	 * is missing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_type_ll:
			showMainTypeDialog();
			break;
		case R.id.save_btn:
			saveWorkItem();
			break;
		case R.id.delete_btn:
			confirmDelete();
			break;
		case R.id.product_view:
		case R.id.product_view2:
		case R.id.product_view3:
			previewFromTag(v);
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

		// Dials the number from the PHONE extra; this listener stays active in read-only mode.
		case R.id.call_rl:
			PhoneUtils.callPhone(this, phone);
			break;

		case R.id.sub_type_ll:
			showSubTypeDialog();

			break;
		case R.id.zhangshu_ll:
			showNumberInputDialog("设置个数", zhangshuView);

			break;
		case R.id.unit_ll:
			showNumberInputDialog("设置单价", unitPriceView);

			break;
		case R.id.add_ll:
			showImageSourceDialog();
			break;
		case R.id.bili_ll:
			// true here and for 规模 lets the picker offer a no-limit choice; 灯光 and 效果 pass false.
			startSingleChooseActivity("选择比例",
					parameters.containsKey("比例") ? parameters.get("比例")
							: null, true);
			break;
		case R.id.guimo_ll:
			startSingleChooseActivity("选择规模",
					parameters.containsKey("规模") ? parameters.get("规模")
							: null, true);
			break;
		case R.id.mianji_ll:
			showAreaInputDialog();
			break;
		case R.id.zhucai_ll:
			// The stored comma-joined string is split into a list, so the picker opens with the
			// current materials already selected.
			if (parameters.containsKey("主材")
					&& parameters.get("主材") != null) {
				startMultiChooseActivity("选择主材", new ArrayList<String>(
						Arrays.asList(parameters.get("主材").split(","))));
			} else {
				startMultiChooseActivity("选择主材", new ArrayList<String>());
			}
			break;
		case R.id.dengguan_ll:
			startSingleChooseActivity("选择灯光",
					parameters.containsKey("灯光") ? parameters.get("灯光")
							: null, false);
			break;
		case R.id.xiaoguo_ll:
			startSingleChooseActivity("选择效果",
					parameters.containsKey("效果") ? parameters.get("效果")
							: null, false);
			break;
		default:
			break;
		}
	}
}
