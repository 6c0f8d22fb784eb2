/*
 * Shows a read-only detail screen for one order work item passed in the launching Intent, with the
 * option to call a phone number and to open reference links. onCreate reads the category, presale
 * order state and phone extras. initViews then looks up the views and wires the click listeners,
 * and bindWorkItem fills those views from the Parcelable item. The unit label depends on the
 * category and the price rows depend on the order state. Up to three reference views carry
 * attachment URLs as tags, which onClick hands to openUrl.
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
import com.lorleria.linkeddesigner.model.FileInfo;
import com.lorleria.linkeddesigner.model.NewProjectOrderItem;
import com.lorleria.linkeddesigner.util.DialogHelper;
import com.lorleria.linkeddesigner.util.FormatUtils;
import com.lorleria.linkeddesigner.util.PhoneUtils;
import com.lorleria.linkeddesigner.util.ShopApi;

import java.util.ArrayList;
import java.util.HashMap;

public class DmtDhWorkInfoActivity extends Activity implements View.OnClickListener {

    /**
     * Item read from the "WORK_ITEM" extra. If the extra is absent it stays null, and every view
     * keeps its layout default.
     */
    private NewProjectOrderItem workItem;
    private String categoryId, businessId, businessName, subBusinessId, subBusinessName;
    private ArrayList<FileInfo> attachments;
    private HashMap<String, String> parameters;
    private String phone;

    /**
     * Read from "PRESALE_ORDER_STATE" with a default of -1. Only the value -100 hides the price
     * rows in bindWorkItem.
     */
    private int presaleOrderState;


    private TextView contentTv, mainTypeTv, subTypeTv, productMethodTv, picRequestTv, supplierNotesTv, quantityTv;
    private SimpleDraweeView productView, productView2, productView3;
    private EditText notesEt;
    private View referenceRl, referenceRl2, referenceRl3, supplierNotesLayout;


    /**
     * Requires categoryId to be set first. The unit label becomes minutes for "dmt" and seconds
     * for "dh"; any other category leaves the layout text as it is. The views that bindWorkItem
     * later writes are kept in fields, so this method must run before it.
     */
    private void initViews() {
        TextView unitTv = (TextView) findViewById(R.id.unit_tv);
        if (categoryId.equals("dmt")) {
            unitTv.setText("分钟");
        } else if (categoryId.equals("dh")) {
            unitTv.setText("秒");
        }


        contentTv = (TextView) findViewById(R.id.content_et);
        mainTypeTv = (TextView) findViewById(R.id.main_type_tv);
        subTypeTv = (TextView) findViewById(R.id.sub_type_tv);
        productMethodTv = (TextView) findViewById(R.id.product_method_tv);
        picRequestTv = (TextView) findViewById(R.id.pic_request_tv);
        quantityTv = (TextView) findViewById(R.id.zhangshu_et);

        productView = (SimpleDraweeView) findViewById(R.id.product_view);
        productView2 = (SimpleDraweeView) findViewById(R.id.product_view2);
        productView3 = (SimpleDraweeView) findViewById(R.id.product_view3);
        notesEt = (EditText) findViewById(R.id.des_et);

        referenceRl = findViewById(R.id.cankao_rl);
        referenceRl2 = findViewById(R.id.cankao_rl2);
        referenceRl3 = findViewById(R.id.cankao_rl3);


        // All four clickable views share this activity as their listener, and onClick dispatches
        // on the view id.
        findViewById(R.id.call_rl).setOnClickListener(this);
        productView.setOnClickListener(this);
        productView2.setOnClickListener(this);
        productView3.setOnClickListener(this);


        supplierNotesLayout = findViewById(R.id.supplier_notes_ll);
        supplierNotesTv = (TextView) findViewById(R.id.supplier_notes_tv);

    }

    /**
     * Stores the URL of attachment i as the view's tag so a later click can read it back. i must
     * be below attachments.size().
     */
    private void setProductImage(int i, SimpleDraweeView productView) {
        productView.setTag(attachments.get(i).getUrl());
    }

    /**
     * A view with no tag, such as a slot that was never filled, does nothing when clicked.
     */
    private void openProductUrl(View view) {
        if (view.getTag() != null) {
            openUrl(view.getTag().toString());
        }
    }

    /**
     * Only URLs accepted by FormatUtils.isMediaUrl are handed to the system ACTION_VIEW intent.
     * Any other URL shows an error dialog and launches nothing.
     */
    private void openUrl(String url) {
        //判断url是否符合规则
        if (FormatUtils.isMediaUrl(url)) {
            Uri uri = Uri.parse(url);
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(it);
        } else {
            DialogHelper.showMessage(this, "无法打开错误的链接地址!");
        }
    }

    private void bindWorkItem() {
        workItem = getIntent().getParcelableExtra("WORK_ITEM");
        if (workItem != null) {
            contentTv.setText(workItem.getContent());

            businessId = workItem.getBusinessId();
            // Names are looked up by id through ShopApi: the main type by category, and the
            // subtype by main type id. businessId must therefore be assigned before the second
            // lookup.
            businessName = ShopApi.getBusinessTypeName(getApplicationContext(), categoryId, businessId);
            mainTypeTv.setText(businessName);

            subBusinessId = workItem.getSubBusinessId();
            subBusinessName = ShopApi.getSubBusinessTypeName(getApplicationContext(), businessId, subBusinessId);
            subTypeTv.setText(subBusinessName);

            parameters = workItem.getParameters();
            // For the "制作手法" key, a missing or null value shows "不限". A missing "视频尺寸" instead
            // leaves its text view untouched.
            if (parameters.containsKey("制作手法") && parameters.get("制作手法") != null) {
                productMethodTv.setText(parameters.get("制作手法"));
            } else {
                productMethodTv.setText("不限");
            }

            if (parameters.containsKey("视频尺寸") && parameters.get("视频尺寸") != null) {
                picRequestTv.setText(parameters.get("视频尺寸"));
            }

            quantityTv.setText(workItem.getQuantity()+"");

            attachments = workItem.getAttachments();
            // A null or empty list hides the whole reference section; otherwise
            // showReferenceImages fills the slots.
            if (attachments == null || attachments.size() == 0) {
                findViewById(R.id.cankao_ll).setVisibility(View.GONE);
            } else {
                showReferenceImages();
            }

            notesEt.setText(workItem.getNotes());

            // Notes that are null or only whitespace hide the supplier section; otherwise the
            // trimmed text is shown.
            if (workItem.getSupplierNotes() == null || workItem.getSupplierNotes().trim().equals("")) {
                supplierNotesLayout.setVisibility(View.GONE);
            } else {
                supplierNotesLayout.setVisibility(View.VISIBLE);
                supplierNotesTv.setText(workItem.getSupplierNotes().trim());
            }

            // Only -100 hides the two price rows and their divider lines. Any other state,
            // including the default -1, shows them.
            if (presaleOrderState == -100) {
                findViewById(R.id.unitPrice_line).setVisibility(View.GONE);
                findViewById(R.id.unitPrice_ll).setVisibility(View.GONE);


                findViewById(R.id.totalPrice_line).setVisibility(View.GONE);
                findViewById(R.id.totalPrice_ll).setVisibility(View.GONE);
            } else {
                TextView unitPriceTv = ((TextView) findViewById(R.id.unitPrice_tv));
                // The stored unit price is divided by 100 for display. The total on the next lines
                // is unit price times quantity over 100, so a unit price of 1250 and a quantity of
                // 3 show 12.5 and 37.5 through formatDecimal.
                unitPriceTv.setText(FormatUtils.formatDecimal(workItem.getUnitPrice() / 100f)); //设置当前模型价格信息

                //设置当前模型的总金额信息
                float newTotal = workItem.getUnitPrice() * workItem.getQuantity() / 100f;
                ((TextView) findViewById(R.id.totalPrice_tv)).setText(FormatUtils.formatDecimal(newTotal));
            }
        }
    }

    /**
     * Only up to three reference slots exist. More than three attachments fill all three.
     */
    private void showReferenceImages() {
        // Each visible slot receives the attachment URL at the same index, so slot n opens
        // attachment n.
        switch (attachments.size()) {
            case 0:
                referenceRl.setVisibility(View.GONE);
                referenceRl2.setVisibility(View.GONE);
                referenceRl3.setVisibility(View.GONE);
                break;
            case 1:
                referenceRl.setVisibility(View.VISIBLE);
                referenceRl2.setVisibility(View.GONE);
                referenceRl3.setVisibility(View.GONE);
                setProductImage(0, productView);
                break;
            case 2:
                referenceRl.setVisibility(View.VISIBLE);
                referenceRl2.setVisibility(View.VISIBLE);
                referenceRl3.setVisibility(View.GONE);
                setProductImage(0, productView);
                setProductImage(1, productView2);
                break;
            default:
                referenceRl.setVisibility(View.VISIBLE);
                referenceRl2.setVisibility(View.VISIBLE);
                referenceRl3.setVisibility(View.VISIBLE);
                setProductImage(0, productView);
                setProductImage(1, productView2);
                setProductImage(2, productView3);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // The three reference views share one branch because each carries its own URL tag. The
        // call row dials the number from the "PHONE" extra through PhoneUtils.
        switch (view.getId()) {
            case R.id.product_view:
            case R.id.product_view2:
            case R.id.product_view3:
                openProductUrl(view);
                break;
            case R.id.call_rl:
                PhoneUtils.callPhone(this, phone);
                break;
            default:break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extras are read before initViews and bindWorkItem because the first uses categoryId
        // and the second uses presaleOrderState. phone is only read later, when the call row is
        // clicked.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dmt_dh_work_info);
        categoryId = getIntent().getStringExtra("CATEGORY_ID");
        presaleOrderState = getIntent().getIntExtra("PRESALE_ORDER_STATE", -1);
        phone = getIntent().getStringExtra("PHONE");
        initViews();
        bindWorkItem();
    }




}
