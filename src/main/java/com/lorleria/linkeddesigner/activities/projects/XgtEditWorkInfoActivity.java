/*
 * Lets the user view or edit one work item of a project order and hands the result back to the
 * calling screen. The item holds a type, a subtype, a parameters map, a quantity, a unit price,
 * notes and up to three reference images. onCreate reads the intent extras, initViews binds the
 * widgets, and loadWorkItem fills them from the WORK_ITEM extra or from defaults, then locks the
 * form when it is read-only. Clicks go through onClick to type dialogs, number dialogs, or chooser
 * screens under request code 1000; their results return in onActivityResult and update the shared
 * parameters map together with the matching text view. Camera shots and gallery picks are
 * compressed, uploaded, and appended to attachments, and saving validates the form, writes prices
 * in hundredths and returns RESULT_OK.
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
import android.text.InputType;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import okhttp3.Request;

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
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 效果图作品信息Activity
 */
public class XgtEditWorkInfoActivity extends Activity implements View.OnClickListener
{
	/**
	 * Read from the IS_EDITABLE extra, which defaults to true; when false, loadWorkItem hides the
	 * bottom bar and removes the row click listeners.
	 */
	private boolean editable; // 是否可以编辑
	/**
	 * Passed to the business-type lookups and, as the CATEGORY_ID extra, to both chooser screens,
	 * so the available options depend on it.
	 */
	private String categoryId;
	/**
	 * Number dialled by the call row; it comes straight from the PHONE extra and may be null if
	 * the caller did not send one.
	 */
	private String phone;
	
	/**
	 * Thumbnail edge in pixels, used as both the width and the height of each reference image
	 * load.
	 */
	private int thumbnailSize;
	private String confirmText; // 提示对话框确认按钮
	private String noSdcardMessage; // 请插入SD卡提示
	private String takePhotoText;
	private String openGalleryText;
	
	private String businessId;
	private String businessName;
	private String subBusinessId;
	private String subBusinessName;
	/**
	 * Parameter values keyed by their Chinese labels; a key mapped to null means the unrestricted
	 * value, while a missing key means the value was never set, and saveWorkItem treats these two
	 * cases differently.
	 */
	private HashMap<String, String> parameters;
	
	/**
	 * Null when the screen creates a new item; otherwise saveWorkItem writes its changes into this
	 * same object.
	 */
	private NewProjectOrderItem workItem;
	/**
	 * Position of the item in the caller's list, or -1 when none was passed; it is returned with
	 * both save and delete results.
	 */
	private int workItemIndex = -1;
	
	// 作品参数
	private TextView mainTypeView;
	private TextView subTypeView;
	private TextView angleView;
	private TextView styleView;
	private TextView seasonView;
	private TextView timeView;
	private TextView productMethodView;
	private TextView picRequestView;
	private TextView quantityView;
	private TextView sizeView;
	private TextView unitPriceView;
	private TextView totalPriceView;
	private EditText notesEdit;
	private EditText supplierNotesEdit;
	
	/**
	 * Uploaded reference images in display order; index 0, 1 and 2 map to slots one, two and
	 * three.
	 */
	private ArrayList<FileInfo> attachments = new ArrayList<FileInfo>(); // 参考图
	
	// 参考图相关控件
	private View addLayout;
	private View referenceLayout1;
	private View referenceLayout2;
	private View referenceLayout3;
	private SimpleDraweeView productView;
	private SimpleDraweeView productView2;
	private SimpleDraweeView productView3;
	
	private ProgressDialog progressDialog;
	
	/**
	 * Dialog selection indices, where -1 means no row is checked; the choice is only applied when
	 * the positive button is pressed.
	 */
	private int selectedBusinessTypeIndex = -1;
	private int selectedSubBusinessTypeIndex = -1;
	
	/**
	 * Target file for the camera; it must survive from startCamera until the result arrives,
	 * because the camera result is read from this field rather than from the returned intent.
	 */
	private File photoFile;
	
	private void initViews()
	{
		// 100dp converted to pixels for the current screen density.
		thumbnailSize = ScreenUtils.dpToPx(getApplicationContext(), 100.0f); // 获取界面上产品缩略图大小
		confirmText = getResources().getString(R.string.i_know);
		noSdcardMessage = getResources().getString(R.string.no_sdcard);
		takePhotoText = getResources().getString(R.string.take_photo);
		openGalleryText = getResources().getString(R.string.open_gallery);
		
		// The lookups need the layout inflated by setContentView, and loadWorkItem writes into
		// these views, so the call order in onCreate matters.
		mainTypeView = (TextView) this.findViewById(R.id.main_type_tv);
		subTypeView = (TextView) this.findViewById(R.id.sub_type_tv);
		
		angleView = (TextView) this.findViewById(R.id.jiaodu_tv);
		styleView = (TextView) this.findViewById(R.id.fengge_tv);
		seasonView = (TextView) this.findViewById(R.id.jijie_tv);
		timeView = (TextView) this.findViewById(R.id.shiduan_tv);
		productMethodView = (TextView) this.findViewById(R.id.product_method_tv);
		picRequestView = (TextView) this.findViewById(R.id.pic_request_tv);
		quantityView = (TextView) this.findViewById(R.id.zhangshu_et);
		sizeView = (TextView) this.findViewById(R.id.size_tv);
		productView = (SimpleDraweeView) this.findViewById(R.id.product_view);
		productView2 = (SimpleDraweeView) this.findViewById(R.id.product_view2);
		productView3 = (SimpleDraweeView) this.findViewById(R.id.product_view3);
		addLayout = this.findViewById(R.id.add_ll);
		notesEdit = (EditText) this.findViewById(R.id.des_et);
		referenceLayout1 = this.findViewById(R.id.cankao_rl);
		referenceLayout2 = this.findViewById(R.id.cankao_rl2);
		referenceLayout3 = this.findViewById(R.id.cankao_rl3);
		
		// 打电话
		this.findViewById(R.id.call_rl).setOnClickListener(this);
		
		// 作品参数
		this.findViewById(R.id.main_type_ll).setOnClickListener(this);
		this.findViewById(R.id.sub_type_ll).setOnClickListener(this);
		this.findViewById(R.id.jiaodu_ll).setOnClickListener(this);
		this.findViewById(R.id.fengge_ll).setOnClickListener(this);
		this.findViewById(R.id.jijie_ll).setOnClickListener(this);
		this.findViewById(R.id.shiduan_ll).setOnClickListener(this);
		this.findViewById(R.id.product_method_ll).setOnClickListener(this);
		this.findViewById(R.id.pic_request_ll).setOnClickListener(this);
		this.findViewById(R.id.size_ll).setOnClickListener(this);
		// The total-price row gets no listener; its value is only derived by updateTotalPrice and
		// loadWorkItem.
		unitPriceView = (TextView) this.findViewById(R.id.unit_price_tv);
		this.findViewById(R.id.unit_ll).setOnClickListener(this);
		totalPriceView = (TextView) this.findViewById(R.id.total_price_tv);
		this.findViewById(R.id.zhangshu_ll).setOnClickListener(this);
		supplierNotesEdit = (EditText) this.findViewById(R.id.supplier_notes_et);
		
		// 参考图
		addLayout.setOnClickListener(this);
		// The three delete buttons remove attachments at indices 0, 1 and 2 in onClick.
		this.findViewById(R.id.delete_tv).setOnClickListener(this);
		this.findViewById(R.id.delete_tv2).setOnClickListener(this);
		this.findViewById(R.id.delete_tv3).setOnClickListener(this);
		productView.setOnClickListener(this);
		productView2.setOnClickListener(this);
		productView3.setOnClickListener(this);
		
		this.findViewById(R.id.save_btn).setOnClickListener(this);
		this.findViewById(R.id.delete_btn).setOnClickListener(this);
	}
	
	/**
	 * 启动相机界面
	 */
	private void startCamera(int requestCode)
	{
		// 动态的权限控制，检测是否开启应用的摄像头权限，如果没有则提示用户开启
		if (!PermissionUtils.hasCameraPermission(getApplicationContext()))
		{
			// Each failed check shows a dialog and returns, so the camera opens only after the
			// camera permission, the storage permission and the mounted-storage checks all pass,
			// in that order.
			DialogHelper.createMessageDialog(XgtEditWorkInfoActivity.this, "请开启应用拍照权限!", confirmText, null).show();
			return;
		}
		
		// 动态的权限控制，检测是否开启应用的存储权限，如果没有则提示用户开启
		if (!PermissionUtils.hasStoragePermissions(getApplicationContext()))
		{
			DialogHelper.createMessageDialog(XgtEditWorkInfoActivity.this, "请开启应用存储权限!", confirmText, null).show();
			return;
		}
		
		if (!PermissionUtils.isExternalStorageMounted())
		{
			DialogHelper.createMessageDialog(XgtEditWorkInfoActivity.this, noSdcardMessage, confirmText, null).show();
			return;
		}
		
		try
		{
			// The file is created before the intent is built so its URI can be passed as
			// EXTRA_OUTPUT; the camera then writes the full image there.
			photoFile = PermissionUtils.createImageFile();
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
			startActivityForResult(intent, requestCode);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			// If the file cannot be created, no camera is started and photoFile keeps whatever
			// createImageFile left in it.
			DialogHelper.createMessageDialog(XgtEditWorkInfoActivity.this, "生成存储文件失败!", confirmText, null).show();
			return;
		}
	}
	
	/**
	 * 显示参考图
	 * 
	 * @param index
	 * @param theImageView
	 */
	private void showReferenceImage(int index, SimpleDraweeView theImageView)
	{
		// An attachment with a null URL is skipped, so the view keeps whatever image it showed
		// before.
		if (attachments.get(index).getUrl() != null)
			ImageLoader.loadImage(getApplicationContext(), theImageView, attachments.get(index).getUrl(), thumbnailSize, thumbnailSize, 1, 1, false);
	}
	
	/**
	 * 处理选择或拍摄的文件
	 * 
	 * @param requestCode
	 * @param pickedFile
	 */
	private void dispatchPickedFile(int requestCode, File pickedFile)
	{
		// Camera (1) and gallery (2) share the same upload path; any other request code is
		// ignored.
		switch (requestCode)
		{
			case 1: // 拍照
			case 2: // 选择图片文件
			{
				uploadReferenceImage(pickedFile);
				break;
			}
		}
	}
	
	/**
	 * 启动图片预览界面
	 * 
	 * @param uriExtra
	 */
	private void openPreview(Uri uriExtra)
	{
		// The URI travels as the intent data, not as an extra.
		Intent intent = new Intent(this, PreviewIdCardActivity.class);
		intent.setData(uriExtra);
		startActivity(intent);
	}
	
	/**
	 * 预览参考图
	 */
	private void previewImage(View theView)
	{
		// Does nothing when the view has no tag; a non-null tag must be a Uri or the cast throws.
		if (theView.getTag() != null)
			openPreview((Uri) theView.getTag());
	}
	
	/**
	 * 上传参考图
	 * 
	 * @param file
	 */
	private void uploadReferenceImage(File file)
	{
		// Read once and captured by the callbacks below, so the upload uses the token that was
		// current when it started.
		final String accessToken = AppPreferences.getAccessToken(getApplicationContext());
		if (accessToken == null)
			DialogHelper.showToast(XgtEditWorkInfoActivity.this, "accessToken is null");
		else
		{
			// The dialog is cancelable, and the field is overwritten on each upload; every
			// callback path dismisses it.
			progressDialog = ProgressDialog.show(XgtEditWorkInfoActivity.this, null, "参考图上传中...", true, true);
			// The image is compressed first, and only the compressed file is uploaded; a
			// compression failure ends with a toast and no network call.
			ImageCompressor.compressImage(getApplicationContext(), file, new FileCallback()
			{
				@Override
				public void onSuccess(File imageFile)
				{
					HashMap<String, String> headers = new HashMap<String, String>();
					// The token goes in the X-Auth-Token header; the form field name and the
					// FILE_TASK type are passed to uploadFile as they stand.
					headers.put("X-Auth-Token", accessToken);
					ShopApi.uploadFile(getApplicationContext(), "attachmentFile", headers, "FILE_TASK", imageFile, new ResponseCallback<String>()
					{
						@Override
						public void onFailure(int statusCode, Request response, Exception exception)
						{
							progressDialog.dismiss();
							ErrorResponse errorResponse = ShopApi.toErrorResponse(statusCode, exception);
							DialogHelper.showError(XgtEditWorkInfoActivity.this, statusCode, errorResponse, "上传失败!");
						}
						
						@Override
						public void onSuccess(int statusCode, String responseText)
						{
							// The server response is parsed into a FileInfo and appended to
							// attachments; refreshReferenceImages then shows one slot per entry
							// and hides the add row once there are three.
							FileInfo newFileInfo = ShopApi.fromJson(responseText, FileInfo.class);
							attachments.add(newFileInfo);
							refreshReferenceImages();
							progressDialog.dismiss();
						}
					});
				}
				
				@Override
				public void onFailure(String errorMessage)
				{
					progressDialog.dismiss();
					DialogHelper.showToast(XgtEditWorkInfoActivity.this, "上传失败!");
				}
			});
		}
	}
	
	/**
	 * 修改数字
	 * 
	 * @param title
	 *            对话框标题
	 * @param target
	 *            指定要修改的元素
	 */
	private void showNumberInputDialog(String title, final TextView target)
	{
		// Only digits and a decimal point can be typed, and the current value is prefilled with the
		// cursor placed at its end.
		final EditText input = new EditText(this);
		// The input type allows digits and a decimal point but no minus sign; the value < 0 check
		// below still guards against negative values.
		input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		input.setText(target.getText().toString().trim());
		input.setSelection(target.getText().toString().trim().length());
		DialogHelper.createInputDialog(XgtEditWorkInfoActivity.this, title, null, input, "确定", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// Text that fails isNumeric gets a toast and leaves the target unchanged; only a
				// parsed, non-negative value is written back.
				if (FormatUtils.isNumeric(input.getText().toString().trim()))
				{
					float value = Float.parseFloat(input.getText().toString().trim());
					if (value < 0)
						DialogHelper.showToast(XgtEditWorkInfoActivity.this, "不可为负值!");
					else
					{
						// The total is recalculated right after either quantity or unit price
						// changes, so both stay in sync with the displayed total.
						target.setText(FormatUtils.formatDecimal(value));
						// 修改总价
						updateTotalPrice();
					}
				}
				else
					DialogHelper.showToast(XgtEditWorkInfoActivity.this, "请输入数字!");
			}
		}, "取消", null).show();
	}
	
	/**
	 * 更新总价
	 */
	private void updateTotalPrice()
	{
		// Parses both displayed strings; for example, quantity 3 and unit price 12.5 give 37.5
		// before formatting. If either string is empty, the previous total stays on screen.
		String quantity = quantityView.getText().toString().trim();
		String unitPrice = unitPriceView.getText().toString().trim();
		if (!quantity.equals("") && !unitPrice.equals(""))
		{
			float total = Float.parseFloat(quantity) * Float.parseFloat(unitPrice);
			totalPriceView.setText(FormatUtils.formatDecimal(total));
		}
	}
	
	/**
	 * 删除参考图
	 * 
	 * @param index
	 *            要删除的序号
	 */
	private void removeReferenceImage(int index)
	{
		// ArrayList.remove shifts later entries down; for example, removing index 0 out of three
		// moves the old index 1 into slot one, and the refresh redraws the slots to match.
		attachments.remove(index);
		refreshReferenceImages();
	}
	
	/**
	 * 打开单项选择界面
	 * 
	 * @param title
	 * @param currentValue
	 * @param showUnlimited
	 */
	private void startSingleChoose(String title, String currentValue, boolean showUnlimited)
	{
		// Both chooser screens use request code 1000; onActivityResult tells the results apart by
		// the TITLE extra that comes back, so the titles here must match the strings it compares.
		Intent intent = new Intent(this, SingleChooseActivity.class);
		intent.putExtra("TITLE", title);
		intent.putExtra("CATEGORY_ID", categoryId);
		intent.putExtra("DATA", currentValue);
		intent.putExtra("HAS_OTHER", showUnlimited);
		// The HAS_OTHER extra carries the showUnlimited flag to the chooser.
		startActivityForResult(intent, 1000);
	}
	
	/**
	 * 打开作品参数选择界面
	 * 
	 * @param title
	 * @param currentValue
	 * @param showUnlimited
	 */
	private void startBusinessParametersChoose(String title, String currentValue, boolean showUnlimited)
	{
		Intent intent = new Intent(this, SingleChooseBusinessParametersActivity.class);
		intent.putExtra("TITLE", title);
		intent.putExtra("CATEGORY_ID", categoryId);
		intent.putExtra("DATA", currentValue);
		intent.putExtra("HAS_OTHER", showUnlimited);
		startActivityForResult(intent, 1000);
	}
	
	private void showBusinessTypeDialog()
	{
		// The list depends on categoryId; the array copy below is only used to find the current
		// selection.
		final ArrayList<BusinessTypeModel> values = ShopApi.getBusinessTypes(getApplicationContext(), categoryId);
		BusinessTypeModel[] models = values.toArray(new BusinessTypeModel[values.size()]);
		
		// Reset on every open, then set to the row whose value equals businessId; it stays -1 when
		// there is no match.
		selectedBusinessTypeIndex = -1;
		if (businessId != null)
		{
			for (int i = 0; i < models.length; i++)
			{
				if (businessId.equals(models[i].getValue()))
				{
					selectedBusinessTypeIndex = i;
					break;
				}
			}
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("选择作品类型");
		ArrayAdapter<BusinessTypeModel> adapter = new ArrayAdapter<BusinessTypeModel>(this, android.R.layout.simple_list_item_single_choice, values);
		// Tapping a row only records the index; nothing changes until the positive button.
		builder.setSingleChoiceItems(adapter, selectedBusinessTypeIndex, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				selectedBusinessTypeIndex = which;
			}
		});
		
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface arg0, int arg1)
			{
				// With no row checked, pressing the positive button leaves the type unchanged.
				if (selectedBusinessTypeIndex != -1)
				{
					BusinessTypeModel selectedItem = values.get(selectedBusinessTypeIndex);
					businessName = selectedItem.getName();
					businessId = selectedItem.getValue();
					mainTypeView.setText(businessName);
					
					// 重置作品子类型
					subBusinessName = null;
					subBusinessId = null;
					subTypeView.setText(null);
				}
			}
		});
		
		builder.setNegativeButton("取消", null);
		builder.show();
	}
	
	private void showSubBusinessTypeDialog()
	{
		// The subtype list depends on businessId, so the dialog cannot open before a type is set.
		if (businessId == null)
			DialogHelper.showToast(this, "请先设置作品类型!");
		else
		{
			final ArrayList<SubBusinessTypeModel> values = ShopApi.getSubBusinessTypes(getApplicationContext(), businessId);
			SubBusinessTypeModel[] models = values.toArray(new SubBusinessTypeModel[values.size()]);
			
			selectedSubBusinessTypeIndex = -1;
			if (subBusinessId != null)
			{
				for (int i = 0; i < models.length; i++)
				{
					if (subBusinessId.equals(models[i].getValue()))
					{
						selectedSubBusinessTypeIndex = i;
						break;
					}
				}
			}
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("选择作品子类型");
			ArrayAdapter<SubBusinessTypeModel> adapter = new ArrayAdapter<SubBusinessTypeModel>(this, android.R.layout.simple_list_item_single_choice, values);
			builder.setSingleChoiceItems(adapter, selectedSubBusinessTypeIndex, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					selectedSubBusinessTypeIndex = which;
				}
			});
			
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface arg0, int arg1)
				{
					// Same rule as the type dialog: -1 leaves the subtype as it was.
					if (selectedSubBusinessTypeIndex != -1)
					{
						SubBusinessTypeModel selectedItem = values.get(selectedSubBusinessTypeIndex);
						subBusinessName = selectedItem.getName();
						subBusinessId = selectedItem.getValue();
						subTypeView.setText(subBusinessName);
					}
				}
			});
			
			builder.setNegativeButton("取消", null);
			builder.show();
		}
	}
	
	/**
	 * 显示添加作品参考图界面
	 */
	private void showAddReferenceDialog()
	{
		// 参考图设置提示框
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		// The adapter order fixes the dialog index: 0 starts the camera with request code 1 and 1
		// opens the gallery with request code 2, matching dispatchPickedFile and onActivityResult.
		adapter.add(takePhotoText);
		adapter.add(openGalleryText);
		AlertDialog.Builder builder = new AlertDialog.Builder(XgtEditWorkInfoActivity.this);
		builder.setTitle("上传参考图").setIcon(R.drawable.logo);
		builder.setAdapter(adapter, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				if (which == 0)
					startCamera(1);
				else if (which == 1)
					pickImageFromGallery(2);
			}
		});
		builder.show();
	}
	
	/**
	 * 刷新参考图控件状态
	 */
	private void refreshReferenceImages()
	{
		// The attachment count picks which slots are visible; for example, with 2 attachments the
		// add row and slots one and two show, and slot three is hidden. A count above 3 matches no
		// case and leaves the views as they were.
		switch (attachments.size())
		{
			case 0:
			{
				addLayout.setVisibility(View.VISIBLE);
				referenceLayout1.setVisibility(View.GONE);
				referenceLayout2.setVisibility(View.GONE);
				referenceLayout3.setVisibility(View.GONE);
				break;
			}
			case 1:
			{
				addLayout.setVisibility(View.VISIBLE);
				referenceLayout1.setVisibility(View.VISIBLE);
				referenceLayout2.setVisibility(View.GONE);
				referenceLayout3.setVisibility(View.GONE);
				
				showReferenceImage(0, productView);
				break;
			}
			case 2:
			{
				addLayout.setVisibility(View.VISIBLE);
				referenceLayout1.setVisibility(View.VISIBLE);
				referenceLayout2.setVisibility(View.VISIBLE);
				referenceLayout3.setVisibility(View.GONE);
				
				showReferenceImage(0, productView);
				showReferenceImage(1, productView2);
				break;
			}
			case 3:
			{
				addLayout.setVisibility(View.GONE);
				referenceLayout1.setVisibility(View.VISIBLE);
				referenceLayout2.setVisibility(View.VISIBLE);
				referenceLayout3.setVisibility(View.VISIBLE);
				
				showReferenceImage(0, productView);
				showReferenceImage(1, productView2);
				showReferenceImage(2, productView3);
				break;
			}
		}
	}
	
	/**
	 * 加载作品数据
	 */
	private void loadWorkItem()
	{
		// WORK_ITEM and WORK_ITEM_INDEX are the same keys that saveWorkItem and confirmDelete send
		// back.
		workItem = (NewProjectOrderItem) getIntent().getParcelableExtra("WORK_ITEM");
		workItemIndex = getIntent().getIntExtra("WORK_ITEM_INDEX", -1); // 第几个作品
		if (workItem != null)
		{
			// 作品类型
			businessId = workItem.getBusinessId();
			// Names are looked up from the stored ids through ShopApi, not read from the item.
			businessName = ShopApi.getBusinessTypeName(getApplicationContext(), categoryId, businessId);
			mainTypeView.setText(businessName);
			
			subBusinessId = workItem.getSubBusinessId();
			subBusinessName = ShopApi.getSubBusinessTypeName(getApplicationContext(), businessId, subBusinessId);
			subTypeView.setText(subBusinessName);
			
			// 作品参数
			parameters = workItem.getParameters();
			// Angle, style, output requirement and size keep their layout text when missing, while
			// season, time and production method fall back to the unrestricted label.
			if (parameters.containsKey("角度") && parameters.get("角度") != null)
				angleView.setText(parameters.get("角度"));
			if (parameters.containsKey("风格") && parameters.get("风格") != null)
				styleView.setText(parameters.get("风格"));
			if (parameters.containsKey("季节") && parameters.get("季节") != null)
				seasonView.setText(parameters.get("季节"));
			else
				seasonView.setText("不限");
			if (parameters.containsKey("时段") && parameters.get("时段") != null)
				timeView.setText(parameters.get("时段"));
			else
				timeView.setText("不限");
			if (parameters.containsKey("制作手法") && parameters.get("制作手法") != null)
				productMethodView.setText(parameters.get("制作手法"));
			else
				productMethodView.setText("不限");
			if (parameters.containsKey("出图要求") && parameters.get("出图要求") != null)
				picRequestView.setText(parameters.get("出图要求"));
			
			// 数量和价格
			quantityView.setText(workItem.getQuantity() + "");
			
			if (parameters.containsKey("出图尺寸") && parameters.get("出图尺寸") != null)
				sizeView.setText(parameters.get("出图尺寸"));
			// Prices are stored in hundredths; for example, a stored 1250 shows as 12.5.
			unitPriceView.setText(FormatUtils.formatDecimal((float) workItem.getUnitPrice() / 100));
			
			// 计算总价
			float itemTotal = workItem.getUnitPrice() * workItem.getQuantity() / 100.0f;
			totalPriceView.setText(FormatUtils.formatDecimal(itemTotal));
			
			// 参考图
			attachments = workItem.getAttachments();
			// A null list is replaced with an empty one so refreshReferenceImages and saveWorkItem
			// always have a list to work on.
			if (attachments == null)
				attachments = new ArrayList<FileInfo>();
			refreshReferenceImages();
			
			// 设计描述
			notesEdit.setText(workItem.getNotes());
			// 供应商备注
			supplierNotesEdit.setText(workItem.getSupplierNotes());
		}
		else
		{
			// A new item has nothing to delete, so the delete button and its separator are hidden.
			findViewById(R.id.delete_btn).setVisibility(View.GONE);
			findViewById(R.id.buttom_bar_sep).setVisibility(View.GONE);
			
			// Default type and subtype; each id is paired with the display name shown next to it.
			businessName = "公建";
			businessId = "gongjian";
			mainTypeView.setText(businessName);
			subBusinessName = "商务办公";
			subBusinessId = "shangwubangong";
			subTypeView.setText(subBusinessName);
			
			parameters = new HashMap<String, String>();
			parameters.put("角度", "人视");
			angleView.setText("人视");
			parameters.put("风格", "现代风格");
			styleView.setText("现代风格");
			// These three keys are stored with null, meaning unrestricted; angle, style, output
			// requirement and size get concrete defaults, so a new item passes saveWorkItem's
			// parameter checks once a unit price is entered.
			parameters.put("季节", null);
			seasonView.setText("不限");
			parameters.put("时段", null);
			timeView.setText("不限");
			
			parameters.put("制作手法", null);
			productMethodView.setText("不限");
			
			parameters.put("出图要求", "完整");
			picRequestView.setText("完整");
			
			quantityView.setText("1");
			parameters.put("出图尺寸", "4500");
			sizeView.setText("4500");
			
			// The unit price is left empty for a new item, so saving is blocked until it is set.
			attachments = new ArrayList<FileInfo>();
		}
		
		// 只读
		if (!editable)
		{
			findViewById(R.id.buttom_bar).setVisibility(View.GONE);
			
			findViewById(R.id.main_type_star).setVisibility(View.GONE);
			mainTypeView.setHint("未设置");
			findViewById(R.id.main_type_arrow).setVisibility(View.GONE);
			findViewById(R.id.main_type_ll).setOnClickListener(null);
			
			findViewById(R.id.sub_type_star).setVisibility(View.GONE);
			subTypeView.setHint("未设置");
			findViewById(R.id.sub_type_arrow).setVisibility(View.GONE);
			findViewById(R.id.sub_type_ll).setOnClickListener(null);
			
			findViewById(R.id.jiaodu_star).setVisibility(View.GONE);
			angleView.setHint("未设置");
			findViewById(R.id.jiaodu_arrow).setVisibility(View.GONE);
			findViewById(R.id.jiaodu_ll).setOnClickListener(null);
			
			findViewById(R.id.fengge_star).setVisibility(View.GONE);
			styleView.setHint("未设置");
			findViewById(R.id.fengge_arrow).setVisibility(View.GONE);
			findViewById(R.id.fengge_ll).setOnClickListener(null);
			
			findViewById(R.id.jijie_star).setVisibility(View.GONE);
			seasonView.setHint("未设置");
			findViewById(R.id.jijie_arrow).setVisibility(View.GONE);
			findViewById(R.id.jijie_ll).setOnClickListener(null);
			
			findViewById(R.id.shiduan_star).setVisibility(View.GONE);
			timeView.setHint("未设置");
			findViewById(R.id.shiduan_arrow).setVisibility(View.GONE);
			findViewById(R.id.shiduan_ll).setOnClickListener(null);
			
			findViewById(R.id.product_method_star).setVisibility(View.GONE);
			productMethodView.setHint("未设置");
			findViewById(R.id.product_method_arrow).setVisibility(View.GONE);
			findViewById(R.id.product_method_ll).setOnClickListener(null);
			
			findViewById(R.id.pic_request_star).setVisibility(View.GONE);
			picRequestView.setHint("未设置");
			findViewById(R.id.pic_request_arrow).setVisibility(View.GONE);
			findViewById(R.id.pic_request_ll).setOnClickListener(null);
			
			findViewById(R.id.size_star).setVisibility(View.GONE);
			sizeView.setHint("未设置");
			findViewById(R.id.size_arrow).setVisibility(View.GONE);
			findViewById(R.id.size_ll).setOnClickListener(null);
			
			findViewById(R.id.unit_star).setVisibility(View.GONE);
			findViewById(R.id.unit_arrow_right).setVisibility(View.GONE);
			findViewById(R.id.unit_ll).setOnClickListener(null);
			
			findViewById(R.id.total_star).setVisibility(View.GONE);
			
			findViewById(R.id.zhangshu_star).setVisibility(View.GONE);
			findViewById(R.id.zhangshu_ll).setOnClickListener(null);
			
			supplierNotesEdit.setEnabled(false);
			
			findViewById(R.id.canKao_star).setVisibility(View.GONE);
			((TextView) findViewById(R.id.shangchuan_tv)).setText("参考图");
			
			// This runs after refreshReferenceImages, so it overrides the visibility that call set
			// for the add row.
			addLayout.setVisibility(View.GONE);
			
			findViewById(R.id.delete_tv).setVisibility(View.GONE);
			findViewById(R.id.delete_tv2).setVisibility(View.GONE);
			findViewById(R.id.delete_tv3).setVisibility(View.GONE);
		}
	}
	
	/**
	 * 从图库中选择图片
	 * 
	 * @param requestCode
	 */
	private void pickImageFromGallery(int requestCode)
	{
		// The result comes back under the given request code, and onActivityResult resolves the
		// picked URI to a file path.
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, requestCode);
	}
	
	private void saveWorkItem()
	{
		// The checks run in order and the first failure shows a toast. Angle must be present and
		// non-null; style, output requirement and size fail only when present with null; season,
		// time and production method may stay unrestricted.
		if (businessId == null)
			DialogHelper.showToast(this, "请选择作品类型!");
		else if (subBusinessId == null)
			DialogHelper.showToast(this, "请选择作品子类型!");
		else if (!parameters.containsKey("角度"))
			DialogHelper.showToast(this, "请设置角度!");
		else if (parameters.containsKey("角度") && parameters.get("角度") == null)
			DialogHelper.showToast(this, "角度不能为不限!");
		else if (parameters.containsKey("风格") && parameters.get("风格") == null)
			DialogHelper.showToast(this, "风格不能为不限!");
		else if (parameters.containsKey("出图要求") && parameters.get("出图要求") == null)
			DialogHelper.showToast(this, "出图要求不能为不限!");
		else if (quantityView.getText().toString().trim().equals(""))
			DialogHelper.showToast(this, "请设置张数!");
		else if (parameters.containsKey("出图尺寸") && parameters.get("出图尺寸") == null)
			DialogHelper.showToast(this, "尺寸不能为不限!");
		else if (unitPriceView.getText().toString().trim().equals(""))
			DialogHelper.showToast(this, "请设置单价!");
		else
		{
			NewProjectOrderItem item;
			// Reusing workItem keeps any fields this method does not set.
			if (workItem != null)
				item = workItem;
			else
				item = new NewProjectOrderItem();
			
			item.setBusinessId(businessId);
			item.setSubBusinessId(subBusinessId);
			item.setParameters(parameters);
			// The quantity is truncated, so "2.7" is saved as 2.
			item.setQuantity((int) Float.parseFloat(quantityView.getText().toString().trim()));
			// The unit price is rounded to hundredths; for example, 12.5 becomes 1250. Both the
			// quotation price and the unit price get the same value.
			item.setQuotationUnitPrice(Math.round(Float.parseFloat(unitPriceView.getText().toString().trim()) * 100));
			item.setUnitPrice(Math.round(Float.parseFloat(unitPriceView.getText().toString().trim()) * 100));
			// The total is computed from the raw displayed floats; for example, 3 × 12.5 × 100
			// gives 3750.
			item.setTotalPrice(Math.round(Float.parseFloat(quantityView.getText().toString().trim()) * Float.parseFloat(unitPriceView.getText().toString().trim()) * 100));
			item.setAttachments(attachments);
			// Empty notes are saved as null, while supplier notes are saved as the trimmed text
			// even when it is empty.
			item.setNotes(notesEdit.getText().toString().trim().equals("") ? null : notesEdit.getText().toString().trim());
			item.setSupplierNotes(supplierNotesEdit.getText().toString().trim());
			item.setUnit("张");
			
			Intent intent = new Intent();
			// The caller gets the item together with its index, which is -1 for a new item.
			intent.putExtra("WORK_ITEM", item);
			intent.putExtra("WORK_ITEM_INDEX", workItemIndex);
			setResult(RESULT_OK, intent);
			finish();
		}
	}
	
	private void confirmDelete()
	{
		DialogHelper.createConfirmDialog(this, "提醒", "确定删除?", "确定", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				// A delete result carries only the index and no WORK_ITEM, which is what sets it
				// apart from a save result.
				Intent intent = new Intent();
				intent.putExtra("WORK_ITEM_INDEX", workItemIndex);
				setResult(RESULT_OK, intent);
				finish();
			}
		}, "取消", null).show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// For a gallery pick, the chosen URI is resolved through the MediaStore DATA column to a
		// file path; when data is null (for example, when the user backs out), nothing happens.
		if (requestCode == 2) // 选择文件
		{
			if (data != null)
			{
				// 获得图片的uri
				Uri originalUri = data.getData();
				String[] proj = { MediaStore.Images.Media.DATA };
				
				// 好像是android多媒体数据库的封装接口，具体的看Android文档
				@SuppressWarnings("deprecation")
				Cursor cursor = managedQuery(originalUri, proj, null, null, null);
				// 获得图片路径所在列的索引值
				int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				// 将光标移至开头 ，这个很重要，不小心很容易引起越界
				cursor.moveToFirst();
				
				// 最后根据索引值获取图片路径
				String path = cursor.getString(column_index);
				
				File imageFile = new File(path);
				dispatchPickedFile(requestCode, imageFile);
				
				// Build.VERSION.SDK is the API level as a string; the explicit close happens only
				// below level 14.
				if (Integer.parseInt(Build.VERSION.SDK) < 14)
					cursor.close();
			}
		}
		else if (requestCode == 1) // 拍照
		{
			// The camera result is used only on RESULT_OK; the image is read from photoFile, not
			// from data.
			if (resultCode == RESULT_OK)
				dispatchPickedFile(requestCode, photoFile);
		}
		else if (requestCode == 1000 && resultCode == RESULT_OK) // 从选择作品参数界面返回
		{
			// The TITLE extra decides which parameter is updated; these strings must equal the
			// titles sent in onClick.
			String title = data.getStringExtra("TITLE");
			String text = data.getStringExtra("DATA");
			
			if (title.equals("选择角度"))
			{
				// Both null and the literal "不限" are stored as null, so the map never holds the
				// unrestricted label as a value for these keys.
				if (text != null && !text.equals("不限"))
				{
					parameters.put("角度", text);
					angleView.setText(text);
				}
				else
				{
					parameters.put("角度", null);
					angleView.setText("不限");
				}
			}
			else if (title.equals("选择风格"))
			{
				if (text != null && !text.equals("不限"))
				{
					parameters.put("风格", text);
					styleView.setText(text);
				}
				else
				{
					parameters.put("风格", null);
					styleView.setText("不限");
				}
			}
			else if (title.equals("选择季节"))
			{
				if (text != null && !text.equals("不限"))
				{
					parameters.put("季节", text);
					seasonView.setText(text);
				}
				else
				{
					parameters.put("季节", null);
					seasonView.setText("不限");
				}
			}
			else if (title.equals("选择时段"))
			{
				if (text != null && !text.equals("不限"))
				{
					parameters.put("时段", text);
					timeView.setText(text);
				}
				else
				{
					parameters.put("时段", null);
					timeView.setText("不限");
				}
			}
			else if (title.equals("制作手法"))
			{
				if (text != null && !text.equals("不限"))
				{
					parameters.put("制作手法", text);
					productMethodView.setText(text);
				}
				else
				{
					parameters.put("制作手法", null);
					productMethodView.setText("不限");
				}
			}
			else if (title.equals("出图要求"))
			{
				// Here only null means unrestricted; any other text, including the label itself,
				// is stored as it is.
				if (text == null)
				{
					parameters.put("出图要求", null);
					picRequestView.setText("不限");
				}
				else
				{
					parameters.put("出图要求", text);
					picRequestView.setText(text);
				}
			}
			else if (title.equals("出图尺寸"))
			{
				if (text == null)
				{
					parameters.put("出图尺寸", null);
					sizeView.setText("不限");
				}
				else
				{
					parameters.put("出图尺寸", text);
					sizeView.setText(text);
				}
			}
		}
	}
	
	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
			case R.id.main_type_ll:
			{
				showBusinessTypeDialog();
				break;
			}
			case R.id.sub_type_ll:
			{
				showSubBusinessTypeDialog();
				break;
			}
			case R.id.jiaodu_ll:
			{
				// Angle, style, season and time open the business-parameters chooser, while
				// production method, output requirement and size use the single chooser; the
				// current value is sent so the chooser can show it.
				startBusinessParametersChoose("选择角度", parameters.containsKey("角度") ? parameters.get("角度") : null, false);
				break;
			}
			case R.id.fengge_ll:
			{
				startBusinessParametersChoose("选择风格", parameters.containsKey("风格") ? parameters.get("风格") : null, false);
				break;
			}
			case R.id.jijie_ll:
			{
				startBusinessParametersChoose("选择季节", parameters.containsKey("季节") ? parameters.get("季节") : null, false);
				break;
			}
			case R.id.shiduan_ll:
			{
				startBusinessParametersChoose("选择时段", parameters.containsKey("时段") ? parameters.get("时段") : null, false);
				break;
			}
			case R.id.product_method_ll:
			{
				// true sends HAS_OTHER so the chooser can offer the unrestricted option.
				startSingleChoose("制作手法", parameters.containsKey("制作手法") ? parameters.get("制作手法") : null, true); // 制作手法默认是不限
				break;
			}
			case R.id.pic_request_ll:
			{
				startSingleChoose("出图要求", parameters.containsKey("出图要求") ? parameters.get("出图要求") : null, false);
				break;
			}
			case R.id.size_ll:
			{
				startSingleChoose("出图尺寸", parameters.containsKey("出图尺寸") ? parameters.get("出图尺寸") : null, true);
				break;
			}
			case R.id.zhangshu_ll:
			{
				// 修改张数
				showNumberInputDialog("设置张数", quantityView);
				break;
			}
			case R.id.unit_ll:
			{
				// 修改单价
				showNumberInputDialog("设置单价", unitPriceView);
				break;
			}
			case R.id.add_ll:
			{
				// 添加作品参考图
				showAddReferenceDialog();
				break;
			}
			case R.id.delete_tv:
			{
				// 删除第1张参考图
				removeReferenceImage(0);
				break;
			}
			case R.id.delete_tv2:
			{
				// 删除第2张参考图
				removeReferenceImage(1);
				break;
			}
			case R.id.delete_tv3:
			{
				// 删除第3张参考图
				removeReferenceImage(2);
				break;
			}
			case R.id.product_view:
			case R.id.product_view2:
			case R.id.product_view3:
			{
				previewImage(view);
				break;
			}
			case R.id.save_btn:
			{
				saveWorkItem(); // 保存作品信息
				break;
			}
			case R.id.delete_btn:
			{
				// 确定删除
				confirmDelete();
				break;
			}
			case R.id.call_rl:
			{
				// phone comes straight from the PHONE extra and may be null.
				PhoneUtils.callPhone(this, phone);
				break;
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xgt_edit_work_info);
		
		// editable must be known before loadWorkItem, which locks the form; categoryId must also
		// be set before the type-name lookups run.
		editable = getIntent().getBooleanExtra("IS_EDITABLE", true);
		categoryId = getIntent().getStringExtra("CATEGORY_ID");
		phone = getIntent().getStringExtra("PHONE");
		
		// initViews must run before loadWorkItem, because loading writes into the bound views and
		// relies on the listeners it may then remove.
		initViews();
		
		loadWorkItem();
	}
}
