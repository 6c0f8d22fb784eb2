/*
 * Shows a read-only summary of one ordered work item from the launching Intent, with optional
 * supplier notes and price rows that an order-state extra can hide. onCreate reads the category
 * id, order state and phone number, then initViews looks up the widgets. bindData then reads the
 * item itself and fills the widgets. When the WORK_ITEM extra is missing nothing is bound and the
 * layout keeps its defaults. Through onClick, thumbnail taps open a preview from the view's tag
 * and the call row dials the stored phone number.
 */
package com.lorleria.linkeddesigner.activities.projects;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lankton.flowlayout.FlowLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorleria.linkeddesigner.R;
import com.lorleria.linkeddesigner.activities.login.PreviewIdCardActivity;
import com.lorleria.linkeddesigner.util2.ScreenUtils;
import com.lorleria.linkeddesigner.util.FormatUtils;
import com.lorleria.linkeddesigner.util.ImageLoader;
import com.lorleria.linkeddesigner.util.PhoneUtils;
import com.lorleria.linkeddesigner.util.ShopApi;
import com.lorleria.linkeddesigner.model.FileInfo;
import com.lorleria.linkeddesigner.model.NewProjectOrderItem;

import java.util.ArrayList;
import java.util.HashMap;

public class ShaPanWorkInfoActivity extends Activity implements View.OnClickListener {

	/**
	 * Edge length in pixels for attachment thumbnails, used for width and height alike; set in
	 * initViews from 100dp through ScreenUtils.
	 */
	private int thumbSize;

	/**
	 * Read from the WORK_ITEM extra inside bindData rather than in onCreate; it stays null when
	 * the extra is absent, and bindData then skips all binding.
	 */
	private NewProjectOrderItem workItem;

	private String categoryId;

	/**
	 * Taken from the PRESALE_ORDER_STATE extra and defaults to -1 when absent; bindData compares
	 * it with -100, so the default leaves prices visible.
	 */
	private int presaleOrderState;

	private String phone;

	private LayoutInflater inflater;

	private String mainTypeName;

	private String subTypeName;

	private String businessId;

	private String subBusinessId;

	/**
	 * Named values of the item; each is shown only when its key is present and maps to non-null,
	 * otherwise the layout's default text stays.
	 */
	private HashMap<String, String> parameters;

	/**
	 * Reference files of the item; at most the first three are displayed.
	 */
	private ArrayList<FileInfo> attachments;

	private TextView mainTypeView;
	private TextView subTypeView;
	private TextView ratioView;
	private TextView scaleView;
	private TextView areaView;
	private TextView lightingView;
	private TextView effectView;

	private EditText quantityEdit;
	private SimpleDraweeView productView1;
	private SimpleDraweeView productView2;
	private SimpleDraweeView productView3;
	private FlowLayout mainTypeLayout;
	private ImageView mainTypeSep;
	private ImageView mainTypeEmptySep;
	/**
	 * Container for supplier notes; shown only when the notes contain non-whitespace text.
	 */
	private View supplierNotesLayout;
	private TextView supplierNotesView;

	private EditText notesEdit;
	private View referenceView1;
	private View referenceView2;
	private View referenceView3;

	/**
	 * Looks up each widget once into fields; must run before bindData, which writes to these
	 * fields directly. Thumbnails and the call row send clicks to onClick.
	 */
	private void initViews() {
		mainTypeLayout = (FlowLayout) findViewById(R.id.zhucai_cv);
		mainTypeSep = (ImageView) findViewById(R.id.zhucai_sep);
		mainTypeEmptySep = (ImageView) findViewById(R.id.zhucai_empty_sep);

		thumbSize = ScreenUtils.dpToPx(getApplicationContext(), 100.0F);

		mainTypeView = (TextView) findViewById(R.id.main_type_tv);
		subTypeView = (TextView) findViewById(R.id.sub_type_tv);

		ratioView = (TextView) findViewById(R.id.bili_tv);

		scaleView = (TextView) findViewById(R.id.guimo_tv);
		areaView = (TextView) findViewById(R.id.mianji_tv);
		lightingView = (TextView) findViewById(R.id.dengguan_tv);
		effectView = (TextView) findViewById(R.id.xiaoguo_tv);
		quantityEdit = (EditText) findViewById(R.id.zhangshu_et);
		productView1 = (SimpleDraweeView) findViewById(R.id.product_view);
		productView2 = (SimpleDraweeView) findViewById(R.id.product_view2);
		productView3 = (SimpleDraweeView) findViewById(R.id.product_view3);
		notesEdit = (EditText) findViewById(R.id.des_et);
		referenceView1 = findViewById(R.id.cankao_rl);
		referenceView2 = findViewById(R.id.cankao_rl2);
		referenceView3 = findViewById(R.id.cankao_rl3);

		findViewById(R.id.call_rl).setOnClickListener(this);
		productView1.setOnClickListener(this);
		productView2.setOnClickListener(this);
		productView3.setOnClickListener(this);

		supplierNotesLayout = findViewById(R.id.supplier_notes_ll);
		supplierNotesView = (TextView) findViewById(R.id.supplier_notes_tv);
	}

	/**
	 * Loads the attachment at referenceIndex into referenceView as a thumbSize square; a null URL
	 * leaves the view untouched. showAttachments passes only indexes below the list size.
	 */
	private void loadThumbnail(int referenceIndex,
			SimpleDraweeView referenceView) {
		if (attachments.get(referenceIndex).getUrl() != null) {
			ImageLoader.loadImage(getApplicationContext(), referenceView,
					attachments.get(referenceIndex).getUrl(), thumbSize,
					thumbSize, 1, 1, false);
		}
	}

	private void openPreview(Uri uri) {
		Intent intent = new Intent(this, PreviewIdCardActivity.class);
		intent.setData(uri);
		startActivity(intent);
	}

	/**
	 * Opens a preview only when the tapped view has a tag, which is cast to Uri; a tag of another
	 * type throws ClassCastException.
	 */
	private void openPreviewFromTag(View view) {
		if (view.getTag() != null) {
			openPreview((Uri) view.getTag());
		}
	}

	/**
	 * Clears tagLayout, adds one inflated label per string, then hides the empty-state separator
	 * and shows the layout and its separator. Clearing first stops repeated calls from duplicating
	 * labels.
	 */
	private void showTags(FlowLayout tagLayout, ImageView emptySep,
			ImageView sep, String[] tags) {

		tagLayout.removeAllViews();
		for (String tag : tags) {
			RelativeLayout tagView = (RelativeLayout) inflater.inflate(
					R.layout.tag_text_view, null);
			((TextView) tagView.findViewById(R.id.tag_tv)).setText(tag);
			tagLayout.addView(tagView);
		}
		emptySep.setVisibility(View.GONE);
		tagLayout.setVisibility(View.VISIBLE);
		sep.setVisibility(View.VISIBLE);
	}

	/**
	 * Fills the views from the work item: type names, parameter texts, tags, quantity,
	 * attachments, notes, supplier notes and prices. It needs categoryId and presaleOrderState
	 * already read, which onCreate does before calling it.
	 */
	private void bindData() {

		workItem = getIntent().getParcelableExtra("WORK_ITEM");

		if (workItem != null) {

			businessId = workItem.getBusinessId();
			// The name is resolved from categoryId and the business id; the sub-type name below
			// uses the business id and sub-business id.
			mainTypeName = ShopApi.getBusinessTypeName(getApplicationContext(),
					categoryId, businessId);
			mainTypeView.setText(mainTypeName);

			subBusinessId = workItem.getSubBusinessId();
			subTypeName = ShopApi.getSubBusinessTypeName(getApplicationContext(),
					businessId, subBusinessId);
			subTypeView.setText(subTypeName);

			parameters = workItem.getParameters();

			if (parameters.containsKey("比例") && parameters.get("比例") != null) {
				ratioView.setText(parameters.get("比例"));
			}
			if (parameters.containsKey("规模") && parameters.get("规模") != null) {
				scaleView.setText(parameters.get("规模"));
			}
			if (parameters.containsKey("灯光") && parameters.get("灯光") != null) {
				lightingView.setText(parameters.get("灯光"));
			}
			if (parameters.containsKey("效果") && parameters.get("效果") != null) {
				effectView.setText(parameters.get("效果"));
			}
			if (parameters.containsKey("面积") && parameters.get("面积") != null) {
				areaView.setText(parameters.get("面积"));
			}
			// Comma-separated list: "a,b" gives two tags; an empty string still yields one empty
			// tag, since split returns a single empty element.
			if (parameters.containsKey("主材") && parameters.get("主材") != null) {
				showTags(mainTypeLayout, mainTypeEmptySep, mainTypeSep,
						parameters.get("主材").split(","));
			} else {
				// Mirror of the state showTags sets, so exactly one of the empty separator or the
				// tag area is visible.
				mainTypeEmptySep.setVisibility(View.VISIBLE);
				mainTypeLayout.setVisibility(View.GONE);
				mainTypeSep.setVisibility(View.GONE);
			}
			// Concatenation yields a String; an int passed to setText would be read as a string
			// resource id.
			quantityEdit.setText(workItem.getQuantity() + "");

			attachments = workItem.getAttachments();
			// A null or empty list hides the whole reference section.
			if (attachments != null && attachments.size() != 0) {
				showAttachments();
			} else {
				findViewById(R.id.cankao_ll).setVisibility(View.GONE);
			}
			notesEdit.setText(workItem.getNotes());

			// Whitespace-only notes count as empty: "  " trims to "" and hides the section. Shown
			// text is trimmed, so " ok " displays as "ok".
			if (workItem.getSupplierNotes() != null
					&& !workItem.getSupplierNotes().trim().equals("")) {
				supplierNotesLayout.setVisibility(View.VISIBLE);
				supplierNotesView.setText(workItem.getSupplierNotes().trim());
			} else {
				supplierNotesLayout.setVisibility(View.GONE);
			}

			// prices are hidden for this presale order state
			if (presaleOrderState == -100) {
				// Divider lines go along with the unit and total price rows so no stray separators
				// remain.
				findViewById(R.id.unitPrice_line).setVisibility(View.GONE);
				findViewById(R.id.unitPrice_ll).setVisibility(View.GONE);
				findViewById(R.id.totalPrice_line)
						.setVisibility(View.GONE);
				findViewById(R.id.totalPrice_ll).setVisibility(View.GONE);
			} else {
				// Stored price divided by 100 for display, e.g. 2550 becomes 25.5 before
				// formatting.
				float unitPrice = workItem.getUnitPrice() / 100f;
				((TextView) findViewById(R.id.unitPrice_tv))
						.setText(FormatUtils.formatDecimal(unitPrice));

				// Unit price times quantity, then divided by 100: 2550 * 3 = 7650, shown as 76.5.
				float totalPrice = workItem.getUnitPrice()
						* workItem.getQuantity() / 100f;
				((TextView) findViewById(R.id.totalPrice_tv))
						.setText(FormatUtils.formatDecimal(totalPrice));
			}
		}
	}

	/**
	 * One visible reference slot per attachment up to three; three or more fill every slot and
	 * ignore later entries. bindData calls this only with a non-empty list.
	 */
	private void showAttachments() {
		switch (attachments.size()) {
		case 0:
			referenceView1.setVisibility(View.GONE);
			referenceView2.setVisibility(View.GONE);
			referenceView3.setVisibility(View.GONE);
			break;
		case 1:
			referenceView1.setVisibility(View.VISIBLE);
			referenceView2.setVisibility(View.GONE);
			referenceView3.setVisibility(View.GONE);
			loadThumbnail(0, productView1);
			break;
		case 2:
			referenceView1.setVisibility(View.VISIBLE);
			referenceView2.setVisibility(View.VISIBLE);
			referenceView3.setVisibility(View.GONE);
			loadThumbnail(0, productView1);
			loadThumbnail(1, productView2);
			break;
		default:
			referenceView1.setVisibility(View.VISIBLE);
			referenceView2.setVisibility(View.VISIBLE);
			referenceView3.setVisibility(View.VISIBLE);

			loadThumbnail(0, productView1);
			loadThumbnail(1, productView2);
			loadThumbnail(2, productView3);
			break;
		}
	}

	/**
	 * All thumbnails share the tag-based preview path; the call row dials the PHONE extra, which
	 * is null when that extra was absent.
	 */
	@Override
	public void onClick(View view) {
		int viewId = view.getId();

		switch (viewId) {
		case R.id.product_view2:
		case R.id.product_view3:
		case R.id.product_view:
			openPreviewFromTag(view);
			break;
		case R.id.call_rl:
			PhoneUtils.callPhone(ShaPanWorkInfoActivity.this, phone);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shapan_work_info);

		// Set before initViews and bindData because showTags inflates tag labels with it.
		inflater = LayoutInflater.from(this);

		categoryId = getIntent().getStringExtra("CATEGORY_ID");
		// Read before bindData, which decides price visibility from it.
		presaleOrderState = getIntent().getIntExtra("PRESALE_ORDER_STATE", -1);
		phone = getIntent().getStringExtra("PHONE");

		initViews();
		bindData();
	}
}
