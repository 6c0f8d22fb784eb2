/*
 * Shows a read-only detail screen for one work item passed in the launching Intent. onCreate reads
 * the category id, the parcelable item and a phone number, initViews finds and wires the views,
 * and bindData fills them. bindData resolves the main and sub type names through ShopApi, copies
 * parameter values by fixed keys, shows up to three reference thumbnails and computes the prices.
 * A thumbnail click opens PreviewIdCardActivity with the Uri held in that view's tag, and the call
 * row dials the stored phone.
 */
package com.lorleria.linkeddesigner.activities.projects;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorleria.linkeddesigner.R;
import com.lorleria.linkeddesigner.activities.login.PreviewIdCardActivity;
import com.lorleria.linkeddesigner.util2.ScreenUtils;
import com.lorleria.linkeddesigner.model.FileInfo;
import com.lorleria.linkeddesigner.model.NewProjectOrderItem;
import com.lorleria.linkeddesigner.util.FormatUtils;
import com.lorleria.linkeddesigner.util.ImageLoader;
import com.lorleria.linkeddesigner.util.PhoneUtils;
import com.lorleria.linkeddesigner.util.ShopApi;

import java.util.ArrayList;
import java.util.HashMap;

public class XgtProjectWorkInfoActivity extends Activity implements View.OnClickListener {
	/**
	 * Passed to ShopApi with the item's business id to look up the main type name; it is null when
	 * the CATEGORY_ID extra is absent.
	 */
	private String categoryId;
	/**
	 * Read from the PHONE extra and handed unchanged to PhoneUtils.callPhone when the call row is
	 * tapped.
	 */
	private String phone;

    private String businessId;
    private String mainTypeName;

    private String subBusinessId;
    private String subTypeName;

    private TextView mainTypeTv;
    private TextView subTypeTv;
    private TextView angleTv;
    private TextView styleTv;
    private TextView seasonTv;
    private TextView periodTv;
    private TextView methodTv;
    private TextView picRequestTv;
    private TextView quantityTv;
    private TextView sizeTv;

    /**
     * Pixel size from ScreenUtils.dpToPx for 100.0F, computed once in initViews and passed as both
     * width and height for every thumbnail load.
     */
    private int imageSize;
    private SimpleDraweeView imageView1;
    private SimpleDraweeView imageView2;
    private SimpleDraweeView imageView3;
    /**
     * Containers for the three reference slots; showAttachments toggles these rather than the
     * image views inside them.
     */
    private View refRl1;
    private View refRl2;
    private View refRl3;

    /**
     * Set in bindData; loadImage indexes into it, so it must be non-null and hold the requested
     * position before any load.
     */
    private ArrayList<FileInfo> attachments;
    private NewProjectOrderItem workItem;
    private HashMap<String, String> parameters;
	private EditText notesEt;

	private void initViews(){
        imageSize = ScreenUtils.dpToPx(getApplicationContext(), 100.0F);
		mainTypeTv = (TextView) findViewById(R.id.main_type_tv);
		subTypeTv = (TextView) findViewById(R.id.sub_type_tv);
        angleTv = (TextView) findViewById(R.id.jiaodu_tv);
        styleTv = (TextView) findViewById(R.id.fengge_tv);
        seasonTv = (TextView) findViewById(R.id.jijie_tv);
        periodTv = (TextView) findViewById(R.id.shiduan_tv);
        methodTv = (TextView) findViewById(R.id.product_method_tv);
		picRequestTv = (TextView) findViewById(R.id.pic_request_tv);
		quantityTv = (TextView) findViewById(R.id.zhangshu_tv);
		sizeTv = (TextView) findViewById(R.id.size_tv);
        imageView1 = (SimpleDraweeView) findViewById(R.id.product_view);
        imageView2 = (SimpleDraweeView) findViewById(R.id.product_view2);
        imageView3 = (SimpleDraweeView) findViewById(R.id.product_view3);

		notesEt = (EditText) findViewById(R.id.des_et);

        refRl1 = findViewById(R.id.cankao_rl);
        refRl2 = findViewById(R.id.cankao_rl2);
        refRl3 = findViewById(R.id.cankao_rl3);

		// The activity handles all four click sources itself and tells them apart by view id in
		// onClick.
		findViewById(R.id.call_rl).setOnClickListener(this);
        imageView1.setOnClickListener(this);
        imageView2.setOnClickListener(this);
        imageView3.setOnClickListener(this);
    }

    /**
     * Skips an entry whose URL is null, so that slot keeps whatever the layout shows.
     */
    private void loadImage(int position, SimpleDraweeView imageView){
        if (attachments.get(position).getUrl() != null)
            ImageLoader.loadImage(getApplicationContext(), imageView, attachments.get(position).getUrl(), imageSize, imageSize, 1, 1, false);
    }

    /**
     * The Uri travels as the Intent data, not as an extra.
     */
    private void openPreview(Uri data){
        Intent intent = new Intent(XgtProjectWorkInfoActivity.this, PreviewIdCardActivity.class);
        intent.setData(data);
        startActivity(intent);
    }
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
            case R.id.product_view:
            case R.id.product_view2:
            case R.id.product_view3:
                // A view without a tag does nothing; a tag is cast straight to Uri, so only a Uri
                // may be stored there.
                if (v.getTag() != null){
                    openPreview((Uri) v.getTag());
                }
                break;
			case R.id.call_rl:
				PhoneUtils.callPhone(XgtProjectWorkInfoActivity.this, phone);
				break;
			default:
				break;
		}
	}
	
	/**
	 * Requires workItem and its parameter map to be non-null, since both are dereferenced
	 * directly.
	 */
	private void bindData(){
        businessId = workItem.getBusinessId();
        mainTypeName = ShopApi.getBusinessTypeName(getApplicationContext(), categoryId, businessId);
        mainTypeTv.setText(mainTypeName);

        subBusinessId = workItem.getSubBusinessId();
        subTypeName = ShopApi.getSubBusinessTypeName(getApplicationContext(), businessId, subBusinessId);
        subTypeTv.setText(subTypeName);

        parameters = workItem.getParameters();

        // The first key and the picture request and size keys have no fallback: a missing or null
        // value leaves the view's layout text. The style, season, period and method rows show one
        // shared fixed fallback string instead.
        if (parameters.containsKey("角度") && parameters.get("角度") != null)
            angleTv.setText(parameters.get("角度"));

        if (parameters.containsKey("风格") && parameters.get("风格") != null)
            styleTv.setText(parameters.get("风格"));
        else
            styleTv.setText("不限");

        if (parameters.containsKey("季节") && parameters.get("季节") != null)
            seasonTv.setText(parameters.get("季节"));
        else
            seasonTv.setText("不限");

        if (parameters.containsKey("时段") && parameters.get("时段") != null)
            periodTv.setText(parameters.get("时段"));
        else
            periodTv.setText("不限");

        if (parameters.containsKey("制作手法") && parameters.get("制作手法") != null)
            methodTv.setText(parameters.get("制作手法"));
        else
            methodTv.setText("不限");

        if (parameters.containsKey("出图要求")
                && parameters.get("出图要求") != null)
            picRequestTv.setText(parameters.get("出图要求"));

        // Appending an empty string turns the quantity into text, so setText receives a
        // CharSequence rather than a number.
        quantityTv.setText(workItem.getQuantity() + "");

        if (parameters.containsKey("出图尺寸")
                && parameters.get("出图尺寸") != null)
            sizeTv.setText(parameters.get("出图尺寸"));

        attachments = workItem.getAttachments();
        // With no attachments the whole cankao_ll section is hidden; otherwise showAttachments
        // decides how many slots appear.
        if (attachments != null && attachments.size() != 0){
            showAttachments();
        } else {
            findViewById(R.id.cankao_ll).setVisibility(View.GONE);
        }
        notesEt.setText(workItem.getNotes());

        ((TextView) findViewById(R.id.unitPrice_tv)).setText(FormatUtils.formatDecimal(workItem.getUnitPrice() / 100f));
        // The multiplication comes before the division, so the product is scaled once: a unit
        // price of 1250 and quantity 3 give 3750 / 100f = 37.5.
        float totalPrice = workItem.getUnitPrice() * workItem.getQuantity() / 100f;
        ((TextView) findViewById(R.id.totalPrice_tv)).setText(FormatUtils.formatDecimal(totalPrice));
	}

    /**
     * Shows one slot per attachment, in order, up to three. Two attachments show slots 1 and 2 and
     * hide slot 3; three or more fall to the default branch, so attachments past the third are
     * never displayed.
     */
    private void showAttachments() {
        switch (attachments.size()) {
            case 0:
                refRl1.setVisibility(View.GONE);
                refRl2.setVisibility(View.GONE);
                refRl3.setVisibility(View.GONE);
                break;
            case 1:
                refRl1.setVisibility(View.VISIBLE);
                refRl2.setVisibility(View.GONE);
                refRl3.setVisibility(View.GONE);
                loadImage(0, imageView1);
                break;
            case 2:
                refRl1.setVisibility(View.VISIBLE);
                refRl2.setVisibility(View.VISIBLE);
                refRl3.setVisibility(View.GONE);
                loadImage(0, imageView1);
                loadImage(1, imageView2);
                break;
            default:
                refRl1.setVisibility(View.VISIBLE);
                refRl2.setVisibility(View.VISIBLE);
                refRl3.setVisibility(View.VISIBLE);
                loadImage(0, imageView1);
                loadImage(1, imageView2);
                loadImage(2, imageView3);
                break;
        }
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xgt_project_work_info);
		categoryId = getIntent().getStringExtra("CATEGORY_ID");
        // Must be read before bindData, which uses it without checking it.
        workItem = getIntent().getParcelableExtra("WORK_ITEM");
		phone = getIntent().getStringExtra("PHONE");
		// Views can only be found after setContentView, and bindData writes into the fields
		// initViews sets, so this order is fixed.
		initViews();
		bindData();
	}

	
}
