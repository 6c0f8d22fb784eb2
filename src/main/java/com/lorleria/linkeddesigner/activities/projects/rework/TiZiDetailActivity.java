/*
 * Shows one project order passed in as the "TIZI_ITEM" extra and, when the "IS_EDITABLE" extra is
 * true or missing, lets the user edit it. onCreate reads the extras, then initViews wires or
 * disables each row and bindProject copies the project's values into fields and views, in that
 * order. Each row opens a chooser, address picker, work-item editor or file picker, and
 * onActivityResult writes the reply back into fields, routed by request codes 1000 to 1006.
 * Attachments are uploaded and downloaded through ShopApi, with up to three shown in fixed slots.
 * submit validates the fields, writes them back into the same project object and returns it as the
 * result.
 */
package com.lorleria.linkeddesigner.activities.projects.rework;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import okhttp3.Request;

import cn.lankton.flowlayout.FlowLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorleria.linkeddesigner.R;
import com.lorleria.linkeddesigner.callback.OnDataChangedListener;
import com.lorleria.linkeddesigner.callback.ResponseCallback;
import com.lorleria.linkeddesigner.activities.addresses.NormalAddressActivity;
import com.lorleria.linkeddesigner.activities.projects.BimEditWorkInfoActivity;
import com.lorleria.linkeddesigner.activities.projects.DmtDhEditWorkInfoActivity;
import com.lorleria.linkeddesigner.activities.projects.MutiChooseActivity;
import com.lorleria.linkeddesigner.activities.projects.ShaPanEditWorkInfoActivity;
import com.lorleria.linkeddesigner.activities.projects.SingleChooseActivity;
import com.lorleria.linkeddesigner.activities.projects.XgtEditWorkInfoActivity;
import com.lorleria.linkeddesigner.adapters.WorkInfoAdapter;
import com.lorleria.linkeddesigner.util.ShopApi;
import com.lorleria.linkeddesigner.util.PermissionUtils;
import com.lorleria.linkeddesigner.util.DialogHelper;
import com.lorleria.linkeddesigner.util.FileUtils;
import com.lorleria.linkeddesigner.util.AppPreferences;
import com.lorleria.linkeddesigner.model.BusinessTypeModel;
import com.lorleria.linkeddesigner.model.CityLocationWrapper;
import com.lorleria.linkeddesigner.model.ErrorResponse;
import com.lorleria.linkeddesigner.model.FileInfo;
import com.lorleria.linkeddesigner.model.NewProjectModel;
import com.lorleria.linkeddesigner.model.NewProjectOrderItem;
import com.lorleria.linkeddesigner.view.MyListView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The activity is the click listener for every row and button wired in initViews. It is also the
 * OnDataChangedListener given to WorkInfoAdapter, so changes made inside the work-item list can
 * refresh the quantity total.
 */
public class TiZiDetailActivity extends Activity implements View.OnClickListener, OnDataChangedListener {
    private TextView mainTypeTv;

    private TextView attributesTv;
    private TextView locationTv;
    private View momentLayout;
    private View momentSep;
    private TextView momentTv;
    private TextView dataPrepareTv;
    private ImageView dataPrepareEmptySep;
    private ImageView dataPrepareDetailSep;
    private FlowLayout dataPrepareFlowLayout;
    private TextView dataPrepareDetailTv;
    private TextView otherTv;
    private FlowLayout otherFlowLayout;
    private ImageView otherSep;
    private ImageView otherEmptySep;
    private TextView totalTv;
    private MyListView workItemsList;
    private SimpleDraweeView productView1;
    private SimpleDraweeView productView2;
    private SimpleDraweeView productView3;

    private EditText descriptionEdit;
    private TextView descriptionTv;

    private View addLayout;
    private View referenceLayout1;
    private View referenceLayout2;
    private View referenceLayout3;

    /**
     * Kept in the project's parameters map under the key "工程阶段", not in a field of its own.
     */
    private String projectStage;
    private String city;

    private ArrayList<NewProjectOrderItem> workItems;
    private WorkInfoAdapter workItemAdapter;


    /**
     * Comes from the R.string.shanghai resource and is sent as both province and city when no
     * location has been chosen yet.
     */
    private String defaultCity;

    private boolean editable;
    /**
     * Backs the three attachment slots. Slot n shows element n, and its delete button removes
     * index n.
     */
    private ArrayList<FileInfo> attachments;

    private LayoutInflater inflater;

    private ProgressDialog progressDialog;

    private View supplierNotesLayout;
    private TextView supplierNotesTv;
    /**
     * Item checked in the business-type dialog. -1 means nothing is chosen, and then the confirm
     * button changes nothing.
     */
    private int selectedIndex = -1;

    /**
     * Replaced by the project's list in bindProject and by chooser results later, so this starting
     * list is only a placeholder until then.
     */
    private ArrayList<String> materialTypes = new ArrayList<>();

    private ArrayList<String> tags = new ArrayList<>();

    /**
     * Set in onCreate from the project. bindProject may fill in a default, and the type dialog may
     * change it. submit refuses to finish while it is null.
     */
    private String businessId;
    private String categoryId;

    private String purpose;
    private String province;
    /**
     * Fixed country used as the first word of the location text and in the location object built
     * by submit.
     */
    private String country = "中国";
    private String materialState;
    private String phone;

    /**
     * Received from the caller, changed in place by submit, and returned as the activity result.
     */
    private NewProjectModel project;

    /**
     * The index comes from a slot's delete button (0, 1 or 2). The views are refreshed afterwards,
     * so later attachments move down a slot. Removing index 0 from two attachments leaves the old
     * second one in slot 0 and hides slot 1.
     */
    private void removeAttachment(int index) {
        attachments.remove(index);
        updateAttachmentViews();
    }

    /**
     * Called by updateAttachmentViews only for filled slots, so i is always below the list size
     * there.
     */
    private void showAttachmentImage(int i, SimpleDraweeView imageView) {
        // the tag carries the attachment URL, used when the view is clicked
        imageView.setTag(attachments.get(i).getUrl());
    }

    /**
     * A slot that was never filled has no tag, so a click on it does nothing. A filled slot asks
     * to download that URL.
     */
    private void onAttachmentClick(View view) {
        if (view.getTag() != null) {
            Log.e("url", "" + view.getTag());
            confirmDownload(view.getTag().toString());
        }
    }

    /**
     * Old children are removed first, so rebinding the same list does not duplicate tags. One tag
     * view is inflated for each string. Callers handle the empty case themselves, because this
     * method always shows the flow layout and hides the empty separator.
     */
    private void fillTagLayout(FlowLayout flowLayout, ImageView emptyView, ImageView detailSep, ArrayList<String> data) {
        flowLayout.removeAllViews();
        for (String item : data) {
            RelativeLayout textView = (RelativeLayout) inflater.inflate(R.layout.tag_text_view, null);
            ((TextView) textView.findViewById(R.id.tag_tv)).setText(item);
            flowLayout.addView(textView);
        }
        emptyView.setVisibility(View.GONE);
        flowLayout.setVisibility(View.VISIBLE);
        detailSep.setVisibility(View.VISIBLE);
    }

    /**
     * Needs a saved access token, which is sent as the X-Auth-Token header. Without one, a toast
     * is shown and no request is made. The progress dialog opened here is dismissed in both
     * callbacks.
     */
    private void uploadAttachment(File file) {
        String accessToken = AppPreferences.getAccessToken(getApplicationContext());
        if (accessToken == null) {
            DialogHelper.showToast(this, "accessToken is null");
            return;
        }
        progressDialog = ProgressDialog.show(this, null, "附件上传中...", true, true);
        HashMap<String, String> mapForSubmit = new HashMap<String, String>();
        mapForSubmit.put("X-Auth-Token", accessToken);
        ShopApi.uploadFile(getApplicationContext(), "attachmentFile", mapForSubmit, "FILE_TASK", file, new ResponseCallback<String>() {
            @Override
            public void onFailure(int statusCode, Request response, Exception error) {
                progressDialog.dismiss();

                ErrorResponse errorModel = ShopApi.toErrorResponse(statusCode, error);
                DialogHelper.showError(TiZiDetailActivity.this, statusCode, errorModel, "附件上传失败!");
            }

            @Override
            public void onSuccess(final int statusCode, final String resultString) {
                // The server's JSON reply becomes the FileInfo whose id submit later sends in the
                // attachment id list.
                FileInfo fileInfo = ShopApi.fromJson(resultString, FileInfo.class);
                attachments.add(fileInfo);
                // Refreshing the slots after the append shows the new file. When the count reaches
                // three, the add button is hidden, so no more files can be picked.
                updateAttachmentViews();

                progressDialog.dismiss();
            }
        });
    }

    /**
     * Without storage permission, only a message dialog is shown and no download starts. With
     * permission, a confirm dialog runs the download when the user agrees.
     */
    private void confirmDownload(final String url) {
        if (!PermissionUtils.hasStoragePermissions(getApplicationContext())) {
            AlertDialog alertDialog = DialogHelper.createMessageDialog(TiZiDetailActivity.this, "请开启应用存储权限!", "知道了", null);
            alertDialog.show();
        } else {
            AlertDialog alertDialog = DialogHelper.createConfirmDialog(TiZiDetailActivity.this, "提醒", "下载附件?",
                    "确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            downloadAttachment(url);
                        }
                    }, "取消", null);
            alertDialog.show();
        }
    }

    /**
     * Uses request code 1000. The chooser returns TITLE along with DATA, and onActivityResult
     * picks the field to update by comparing that title. The titles passed here must therefore
     * match the strings checked there exactly.
     */
    private void openSingleChoose(String title, String selected, boolean hasOther) {
        Intent intent = new Intent(TiZiDetailActivity.this, SingleChooseActivity.class);
        intent.putExtra("TITLE", title);
        intent.putExtra("CATEGORY_ID", categoryId);
        intent.putExtra("DATA", selected);
        intent.putExtra("HAS_OTHER", hasOther);
        startActivityForResult(intent, 1000);
    }

    /**
     * Uses request code 1001. The current list goes out as SELECTED_LIST, and the new list comes
     * back under the same key, routed by TITLE.
     */
    private void openMultiChoose(String title, ArrayList<String> selected) {
        Intent intent = new Intent(TiZiDetailActivity.this, MutiChooseActivity.class);
        intent.putExtra("TITLE", title);
        intent.putExtra("CATEGORY_ID", categoryId);
        intent.putExtra("SELECTED_LIST", selected);
        startActivityForResult(intent, 1001);
    }

    /**
     * Needs categoryId and editable to be set already, as onCreate does, because categoryId is
     * dereferenced without a null check. It must also run before bindProject, which uses the views
     * and inflater set here.
     */
    private void initViews() {
        inflater = LayoutInflater.from(this);

        defaultCity = this.getResources().getString(R.string.shanghai);
        mainTypeTv = (TextView) findViewById(R.id.main_type_tv);
        attributesTv = (TextView) findViewById(R.id.order_attributes_tv);
        locationTv = (TextView) findViewById(R.id.project_loc_tv);
        momentLayout = findViewById(R.id.project_moment_ll);
        momentSep = findViewById(R.id.project_moment_sep);
        momentTv = (TextView) findViewById(R.id.project_moment_tv);
        dataPrepareTv = (TextView) findViewById(R.id.data_prepare_tv);
        dataPrepareEmptySep = (ImageView) findViewById(R.id.data_prepare_detail_empty_sep);
        dataPrepareFlowLayout = (FlowLayout) findViewById(R.id.data_prepare_detail_cv);
        dataPrepareDetailSep = (ImageView) findViewById(R.id.data_prepare_detail_sep);

        totalTv = (TextView) findViewById(R.id.total_tv);

        workItemsList = (MyListView) findViewById(R.id.work_items_list);
        otherFlowLayout = (FlowLayout) findViewById(R.id.other_cv);
        otherSep = (ImageView) findViewById(R.id.other_sep);
        otherEmptySep = (ImageView) findViewById(R.id.other_empty_sep);

        dataPrepareDetailTv = (TextView) findViewById(R.id.data_prepare_detail_tv);

        otherTv = (TextView) findViewById(R.id.other_tv);

        productView1 = (SimpleDraweeView) findViewById(R.id.product_view);
        productView2 = (SimpleDraweeView) findViewById(R.id.product_view2);
        productView3 = (SimpleDraweeView) findViewById(R.id.product_view3);

        descriptionEdit = (EditText) findViewById(R.id.tizi_des_et);
        descriptionTv = (TextView) findViewById(R.id.tizi_des_tv);
        supplierNotesLayout = findViewById(R.id.supplier_notes_ll);
        supplierNotesTv = (TextView) findViewById(R.id.supplier_notes_tv);


        productView1.setOnClickListener(this);
        productView2.setOnClickListener(this);
        productView3.setOnClickListener(this);
        findViewById(R.id.delete_tv).setOnClickListener(this);
        findViewById(R.id.delete_tv2).setOnClickListener(this);
        findViewById(R.id.delete_tv3).setOnClickListener(this);
        addLayout = findViewById(R.id.add_ll);
        referenceLayout1 = findViewById(R.id.cankao_rl);
        referenceLayout2 = findViewById(R.id.cankao_rl2);
        referenceLayout3 = findViewById(R.id.cankao_rl3);

        // Only the "bim" category shows the project-stage row. For every other category, the
        // layout's own visibility is left alone.
        if (categoryId.equals("bim")) {
            momentLayout.setVisibility(View.VISIBLE);
            momentSep.setVisibility(View.VISIBLE);
        }

        // Edit mode gives each row this activity as its listener and shows its arrow. Read-only
        // mode clears the listeners and hides the arrows, so the same rows cannot open any picker.
        // The two branches must stay in step when a row is added.
        if (editable) {
            findViewById(R.id.add_work_ll).setVisibility(View.VISIBLE);
            findViewById(R.id.add_work_ll).setOnClickListener(this);
            findViewById(R.id.main_type_ll).setOnClickListener(this);
            findViewById(R.id.main_type_arrow).setVisibility(View.VISIBLE);

            findViewById(R.id.order_attributes_ll).setOnClickListener(TiZiDetailActivity.this);
            findViewById(R.id.order_attributes_arrow).setVisibility(View.VISIBLE);

            findViewById(R.id.project_loc_ll).setOnClickListener(TiZiDetailActivity.this);
            findViewById(R.id.project_loc_arrow).setVisibility(View.VISIBLE);

            findViewById(R.id.project_moment_arrow).setVisibility(View.VISIBLE);
            momentLayout.setOnClickListener(this);

            findViewById(R.id.data_prepare_ll).setOnClickListener(TiZiDetailActivity.this);
            findViewById(R.id.data_prepare_arrow).setVisibility(View.VISIBLE);

            findViewById(R.id.data_prepare_detail_ll).setOnClickListener(TiZiDetailActivity.this);
            findViewById(R.id.data_prepare_detail_arrow).setVisibility(View.VISIBLE);

            findViewById(R.id.other_ll).setOnClickListener(this);
            findViewById(R.id.other_arrow).setVisibility(View.VISIBLE);

            addLayout.setOnClickListener(this);
            addLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.delete_tv).setVisibility(View.VISIBLE);
            findViewById(R.id.delete_tv2).setVisibility(View.VISIBLE);
            findViewById(R.id.delete_tv3).setVisibility(View.VISIBLE);

            findViewById(R.id.next_btn).setVisibility(View.VISIBLE);
            findViewById(R.id.next_btn).setOnClickListener(this);

            descriptionEdit.setVisibility(View.VISIBLE);
            descriptionTv.setVisibility(View.GONE);

            // bindProject runs later and sets this layout again from the project's supplier notes,
            // so this value only holds until then.
            supplierNotesLayout.setVisibility(View.GONE);
        } else {
            findViewById(R.id.add_work_ll).setVisibility(View.GONE);
            findViewById(R.id.add_work_ll).setOnClickListener(null);
            findViewById(R.id.main_type_ll).setOnClickListener(null);
            findViewById(R.id.main_type_arrow).setVisibility(View.GONE);

            findViewById(R.id.order_attributes_ll).setOnClickListener(null);
            findViewById(R.id.order_attributes_arrow).setVisibility(View.GONE);

            findViewById(R.id.project_loc_ll).setOnClickListener(null);
            findViewById(R.id.project_loc_arrow).setVisibility(View.GONE);

            findViewById(R.id.project_moment_arrow).setVisibility(View.GONE);
            momentLayout.setOnClickListener(null);

            findViewById(R.id.data_prepare_ll).setOnClickListener(null);
            findViewById(R.id.data_prepare_arrow).setVisibility(View.GONE);

            findViewById(R.id.data_prepare_detail_ll).setOnClickListener(null);
            findViewById(R.id.data_prepare_detail_arrow).setVisibility(View.GONE);

            findViewById(R.id.other_ll).setOnClickListener(null);
            findViewById(R.id.other_arrow).setVisibility(View.GONE);

            addLayout.setOnClickListener(null);
            addLayout.setVisibility(View.GONE);
            findViewById(R.id.delete_tv).setVisibility(View.GONE);
            findViewById(R.id.delete_tv2).setVisibility(View.GONE);
            findViewById(R.id.delete_tv3).setVisibility(View.GONE);

            findViewById(R.id.next_btn).setVisibility(View.GONE);
            findViewById(R.id.next_btn).setOnClickListener(null);

            // In read-only mode an unset value shows the "未设置" hint. The two tag rows get an empty
            // hint instead.
            mainTypeTv.setHint("未设置");
            attributesTv.setHint("未设置");
            momentTv.setHint("未设置");
            locationTv.setHint("未设置");
            dataPrepareTv.setHint("未设置");
            dataPrepareDetailTv.setHint("");
            otherTv.setHint("");

            descriptionEdit.setVisibility(View.GONE);
            descriptionTv.setVisibility(View.VISIBLE);

            supplierNotesLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The token is read without a null check, unlike in the upload path. The file is saved in the
     * app folder from PermissionUtils.
     */
    private void downloadAttachment(String url) {
        progressDialog = ProgressDialog.show(this, null, "附件下载中...", true, true);
        String accessToken = AppPreferences.getAccessToken(getApplicationContext());
        HashMap<String, String> mapForSubmit = new HashMap<String, String>();
        mapForSubmit.put("X-Auth-Token", accessToken);
        // The file name is the text after the last slash. For example, "files/plan.pdf" gives
        // "plan.pdf", and a URL with no slash gives the whole string, because lastIndexOf returns
        // -1 and adding 1 makes it 0.
        String fileName = url.substring(url.lastIndexOf("/") + 1);
        ShopApi.requestUrl(getApplicationContext(), url, mapForSubmit, "DOWNLOAD_FILE_TASK1", PermissionUtils.getAppFolder().getAbsolutePath(), fileName, new ResponseCallback<String>() {
            @Override
            public void onFailure(int statusCode, Request response, Exception error) {
                progressDialog.dismiss();
                ErrorResponse errorModel = ShopApi.toErrorResponse(statusCode, error);
                DialogHelper.showError(TiZiDetailActivity.this, statusCode, errorModel, "附件下载失败!");
            }

            @Override
            public void onSuccess(int statusCode, String resultString) {
                progressDialog.dismiss();
                DialogHelper.showToast(TiZiDetailActivity.this, "附件保存在:设计连连看_卖家文件夹下!");
            }
        });
    }


    /**
     * Fills fields from the project and shows them. Lists that may be null are replaced with empty
     * ones so that choosers and submit always get a list.
     */
    private void bindProject() {
        if (businessId != null) {
            mainTypeTv.setText(ShopApi.getBusinessTypeName(getApplicationContext(), categoryId, businessId));

        } else {
            // When neither onCreate nor the project gave a business id, each known category gets a
            // fixed default. For example, "dh" gets "dhchengshisheji". An unknown category leaves
            // it null, and submit then stops with a toast.
            if (project.getBusinessId() != null) {
                businessId = project.getBusinessId();
            } else {
                switch (categoryId) {
                    case "xgt":
                        businessId = "gongjian";
                        break;
                    case "dmt":
                        businessId = "dmtchengshiguihua";
                        break;
                    case "dh":
                        businessId = "dhchengshisheji";
                        break;
                    case "bim":
                        businessId = "bimxmyingyong";
                        break;
                    case "sp":
                        businessId = "spgongjian";
                        break;
                }
            }
            mainTypeTv.setText(ShopApi.getBusinessTypeName(getApplicationContext(), categoryId, businessId));
        }

        purpose = project.getPurpose();
        attributesTv.setText(purpose);

        // The stage is read only when the key is present. The parameters map itself is assumed to
        // be non-null here and in submit.
        if (project.getParameters().containsKey("工程阶段")) {
            projectStage = project.getParameters().get("工程阶段");
        }
        momentTv.setText(projectStage);

        // Location text is country, province and city separated by spaces. For example, the fixed
        // country, then "Zhejiang", then "Hangzhou". Without a location, province stays null, and
        // the address picker then starts from the default city.
        if (project.getProjectLocation() != null) {
            province = project.getProjectLocation().getProvince();
            city = project.getProjectLocation().getCity();

            locationTv.setText(country + " " + province + " " + city);
        }

        materialState = project.getMaterialPreparationState();
        dataPrepareTv.setText(materialState);

        // The field now refers to the project's own list. The empty-state views are set before the
        // null is replaced, so a missing list shows as empty.
        materialTypes = project.getMaterialProvidedTypes();
        if (materialTypes != null && materialTypes.size() > 0) {
            fillTagLayout(dataPrepareFlowLayout, dataPrepareEmptySep, dataPrepareDetailSep, materialTypes);
        } else {
            dataPrepareEmptySep.setVisibility(View.VISIBLE);
            dataPrepareFlowLayout.setVisibility(View.GONE);
            dataPrepareDetailSep.setVisibility(View.GONE);
        }
        if (materialTypes == null) {
            materialTypes = new ArrayList<>();
        }


        // The adapter, the click handler and onWorkItemsChanged all share this project list, so
        // adding or removing items changes the project directly.
        workItems = project.getItems();
        workItemAdapter = new WorkInfoAdapter(getApplicationContext(), categoryId, workItems, this, true, editable);
        workItemsList.setAdapter(workItemAdapter);

        // A tapped row opens the editor for its category with the item and its index, using
        // request code 1003. "dmt" and "dh" share one editor. An unknown category opens nothing.
        workItemsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = null;
                switch (categoryId) {
                    case "xgt":
                        intent = new Intent(TiZiDetailActivity.this, XgtEditWorkInfoActivity.class);
                        break;
                    case "dmt":
                        intent = new Intent(TiZiDetailActivity.this, DmtDhEditWorkInfoActivity.class);
                        break;
                    case "dh":
                        intent = new Intent(TiZiDetailActivity.this, DmtDhEditWorkInfoActivity.class);
                        break;
                    case "bim":
                        intent = new Intent(TiZiDetailActivity.this, BimEditWorkInfoActivity.class);
                        break;
                    case "sp":
                        intent = new Intent(TiZiDetailActivity.this, ShaPanEditWorkInfoActivity.class);
                        break;
                }
                if (intent != null) {
                    intent.putExtra("IS_EDITABLE", editable);
                    intent.putExtra("WORK_ITEM", (Parcelable) workItems.get(i));
                    intent.putExtra("WORK_ITEM_INDEX", i);
                    intent.putExtra("CATEGORY_ID", categoryId);
                    intent.putExtra("PHONE", phone);
                    startActivityForResult(intent, 1003);
                }
            }
        });

        updateTotalQuantity();

        // Handled like the material types above. Null becomes an empty list after the empty-state
        // views are set.
        tags = project.getTags();
        if (tags != null && tags.size() > 0) {
            fillTagLayout(otherFlowLayout, otherEmptySep, otherSep, tags);
        } else {
            otherEmptySep.setVisibility(View.VISIBLE);
            otherFlowLayout.setVisibility(View.GONE);
            otherSep.setVisibility(View.GONE);
        }
        if (tags == null) {
            tags = new ArrayList<>();
        }

        // Null becomes an empty list before the slots are drawn, because updateAttachmentViews
        // reads the size.
        attachments = project.getAttachments();
        if (attachments == null) {
            attachments = new ArrayList<>();
        }
        updateAttachmentViews();

        descriptionEdit.setText(project.getNotes());
        descriptionTv.setText(project.getNotes());

        // Notes made only of whitespace count as empty and hide the layout. Otherwise the trimmed
        // text is shown, in both edit and read-only modes.
        if (project.getSupplierNotes() != null && !project.getSupplierNotes().trim().equals("")) {
            supplierNotesLayout.setVisibility(View.VISIBLE);
            supplierNotesTv.setText(project.getSupplierNotes().trim());
        } else {
            supplierNotesLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Accepts any MIME type but only openable content, using request code 1004. The reply is
     * resolved to a file path in onActivityResult.
     */
    private void openFilePicker() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        startActivityForResult(intent, 1004);
    }

    /**
     * Lists the business types for the category in a single-choice dialog. The item whose value
     * equals businessId is checked in advance. For example, a match at the third type gives
     * checkIndex 2. selectedIndex is reset on each call, so a choice left over from an earlier
     * dialog is not applied.
     */
    private void showBusinessTypeDialog() {
        final ArrayList<BusinessTypeModel> businessTypes = ShopApi.getBusinessTypes(getApplicationContext(), categoryId);
        BusinessTypeModel[] orderTypes = businessTypes.toArray(new BusinessTypeModel[businessTypes.size()]);

        int checkIndex = -1;
        selectedIndex = -1;
        if (businessId != null) {
            for (int i = 0; i < orderTypes.length; i++) {
                if (businessId.equals(orderTypes[i].getValue())) {
                    checkIndex = i;
                    selectedIndex = i;
                    break;
                }
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("选择订单类型");
        // ArrayAdapter shows each item with its toString, so that is the text of each row.
        ArrayAdapter<BusinessTypeModel> types = new ArrayAdapter<BusinessTypeModel>(this, android.R.layout.simple_list_item_single_choice, businessTypes);
        builder.setSingleChoiceItems(types, checkIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                selectedIndex = i;
            }
        });
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Confirming without checking anything keeps the current business id.
                if (selectedIndex != -1) {
                    BusinessTypeModel orderType = businessTypes.get(selectedIndex);
                    businessId = orderType.getValue();
                    mainTypeTv.setText(orderType.getName());
                }
            }
        });
        builder.setNegativeButton("取消", null);
        builder.show();
    }

    /**
     * workItems is already the project's list. Setting it again keeps the project in step even if
     * the list was replaced, and the adapter and total are then refreshed.
     */
    private void onWorkItemsChanged() {
        project.setItems(workItems);
        workItemAdapter.notifyDataSetChanged();

        updateTotalQuantity();
    }


    /**
     * With no location yet, the picker gets the default city as both province and city.
     * NO_DISTRICT asks for province and city only. The reply comes back under request code 1006.
     */
    private void openAddressPicker() {
        Intent intent = new Intent(TiZiDetailActivity.this, NormalAddressActivity.class);
        if (province == null) {
            intent.putExtra("province", defaultCity);
            intent.putExtra("city", defaultCity);
        } else {
            intent.putExtra("province", province);
            intent.putExtra("city", city);
        }
        intent.putExtra("NO_DISTRICT", true);
        startActivityForResult(intent, 1006);
    }

    /**
     * Adds the quantity of every work item and adds the unit for the category. For example, two
     * "dmt" items with quantities 3 and 5 show "(合计: 8分钟)". An unknown category gets no unit, and
     * an empty list gives 0.
     */
    private void updateTotalQuantity() {
        int quantity = 0;
        for (NewProjectOrderItem orderItem : workItems) {
            quantity += orderItem.getQuantity();
        }
        String unit = "";
        switch (categoryId) {
            case "xgt":
                unit = "张";
                break;
            case "dmt":
                unit = "分钟";
                break;
            case "dh":
                unit = "秒";
                break;
            case "bim":
                unit = "㎡";
                break;
            case "sp":
                unit = "个";
                break;
        }
        String content = String.format("(合计: %s%s)", quantity, unit);
        totalTv.setText(content);
    }

    /**
     * Shows one slot for each attachment and keeps the add button while fewer than three are
     * present. A size above three matches no case and leaves the views as they were.
     */
    private void updateAttachmentViews() {
        switch (attachments.size()) {
            case 0:
                addLayout.setVisibility(View.VISIBLE);
                referenceLayout1.setVisibility(View.GONE);
                referenceLayout2.setVisibility(View.GONE);
                referenceLayout3.setVisibility(View.GONE);
                break;
            case 1:
                addLayout.setVisibility(View.VISIBLE);
                referenceLayout1.setVisibility(View.VISIBLE);
                referenceLayout2.setVisibility(View.GONE);
                referenceLayout3.setVisibility(View.GONE);

                showAttachmentImage(0, productView1);
                break;
            case 2:
                addLayout.setVisibility(View.VISIBLE);
                referenceLayout1.setVisibility(View.VISIBLE);
                referenceLayout2.setVisibility(View.VISIBLE);
                referenceLayout3.setVisibility(View.GONE);

                showAttachmentImage(0, productView1);
                showAttachmentImage(1, productView2);
                break;
            case 3:
                addLayout.setVisibility(View.GONE);
                referenceLayout1.setVisibility(View.VISIBLE);
                referenceLayout2.setVisibility(View.VISIBLE);
                referenceLayout3.setVisibility(View.VISIBLE);

                showAttachmentImage(0, productView1);
                showAttachmentImage(1, productView2);
                showAttachmentImage(2, productView3);
                break;
        }

        // In read-only mode the add button is hidden whatever the count.
        if (!editable) {
            addLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The checks run in order, and each failure shows a toast and returns before the project is
     * changed. Text lengths are measured after trimming, and the limits are 20 characters for each
     * state or tag and 500 for notes. A trimmed tag of exactly 20 characters passes, and one of 21
     * fails.
     */
    private void submit() {
        if (businessId == null) {
            DialogHelper.showToast(TiZiDetailActivity.this, "请设置订单类型!");
            return;
        }

        if (materialState != null && materialState.trim().length() > 20) {
            DialogHelper.showToast(TiZiDetailActivity.this, "资料准备情况字数应少于20!");
            return;
        }

        if (materialTypes != null) {
            for (String data : materialTypes) {
                if (data.trim().length() > 20) {
                    DialogHelper.showToast(TiZiDetailActivity.this, "资料准备细节字数应少于20!");
                    return;
                }
            }
        }
        if (tags != null) {
            for (String data : tags) {
                if (data.trim().length() > 20) {
                    DialogHelper.showToast(TiZiDetailActivity.this, "其他要求字数应少于20!");
                    return;
                }
            }
        }

        // The server ids of the attachments are collected in slot order. The project receives
        // these ids, not the FileInfo objects.
        ArrayList<String> ids = new ArrayList<>();
        for (FileInfo attachment : attachments) {
            ids.add(attachment.getId());
        }
        String notes = descriptionEdit.getText().toString().trim();
        if (notes.length() > 500) {
            DialogHelper.showToast(TiZiDetailActivity.this, "备注字数应少于500!");
            return;
        }
        // The project is changed only after every check has passed, so a failed submit leaves the
        // incoming object as it was.
        project.setBusinessId(businessId);

        project.setPurpose(purpose);
        project.getParameters().put("工程阶段", projectStage);

        // The location is written only when a province was bound or picked, so an existing
        // location is not replaced by an empty one.
        if (province != null) {
            CityLocationWrapper cityLocation = new CityLocationWrapper();
            cityLocation.setCountry(country);
            cityLocation.setProvince(province);
            cityLocation.setCity(city);

            project.setProjectLocation(cityLocation);
        }

        project.setMaterialPreparationState(materialState);
        project.setMaterialProvidedTypes(materialTypes);

        project.setTags(tags);
        project.setAttachmentIds(ids);
        project.setNotes(notes);

        // The changed project goes back under the same "TIZI_ITEM" key it arrived with, with
        // RESULT_OK.
        Intent data = new Intent();
        data.putExtra("TIZI_ITEM", project);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Called through the listener given to WorkInfoAdapter. It only recalculates the total,
     * because the adapter already changed the shared list.
     */
    @Override
    public void onDataChanged() {
        updateTotalQuantity();
    }

    /**
     * Replies are routed by request code, and any result other than RESULT_OK is ignored. The
     * codes are 1000 for single choice, 1001 for multi choice, 1002 for a new work item, 1003 for
     * an edited one, 1004 for a picked file and 1006 for an address.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1002 && resultCode == RESULT_OK) {
            NewProjectOrderItem orderItem = data.getParcelableExtra("WORK_ITEM");
            workItems.add(orderItem);
            onWorkItemsChanged();
        } else if (requestCode == 1003 && resultCode == RESULT_OK) {
            // The edited item is replaced at the same position, which keeps the list order. For
            // example, with [a, b, c] and index 1, a returned b2 gives [a, b2, c]. A reply without
            // WORK_ITEM gives [a, c], so the editor can delete an item this way.
            int replaceIndex = data.getIntExtra("WORK_ITEM_INDEX", -1);
            if (replaceIndex != -1) {
                workItems.remove(replaceIndex);
            }
            if (data.getParcelableExtra("WORK_ITEM") != null) {
                NewProjectOrderItem orderItem = data.getParcelableExtra("WORK_ITEM");
                workItems.add(replaceIndex, orderItem);
            }
            onWorkItemsChanged();
        } else if (requestCode == 1006 && resultCode == RESULT_OK) {
            province = data.getStringExtra("province");
            city = data.getStringExtra("city");

            locationTv.setText(country + " " + province + " " + city);
        } else if (requestCode == 1000 && resultCode == RESULT_OK) {
            // The returned TITLE decides which field changes. The strings must match those passed
            // in onClick.
            String title = data.getStringExtra("TITLE");
            if (title.equals("订单性质")) {
                purpose = data.getStringExtra("DATA");
                attributesTv.setText(purpose);
            } else if (title.equals("工程阶段")) {
                projectStage = data.getStringExtra("DATA");
                momentTv.setText(projectStage);
            } else if (title.equals("资料准备情况")) {
                materialState = data.getStringExtra("DATA");
                dataPrepareTv.setText(materialState);
            }
        } else if (requestCode == 1001 && resultCode == RESULT_OK) {
            String title = data.getStringExtra("TITLE");
            if (title.equals("资料准备细节")) {
                // An empty or null selection clears the old tag views and shows the empty state.
                // The field may then be null, which submit handles by skipping the length check.
                materialTypes = data.getStringArrayListExtra("SELECTED_LIST");
                if (materialTypes != null && materialTypes.size() > 0) {
                    fillTagLayout(dataPrepareFlowLayout, dataPrepareEmptySep, dataPrepareDetailSep, materialTypes);
                } else {
                    dataPrepareEmptySep.setVisibility(View.VISIBLE);
                    dataPrepareFlowLayout.removeAllViews();
                    dataPrepareFlowLayout.setVisibility(View.GONE);
                    dataPrepareDetailSep.setVisibility(View.GONE);
                }
            } else if (title.equals("其他要求")) {
                tags = data.getStringArrayListExtra("SELECTED_LIST");
                if (tags != null && tags.size() > 0) {
                    fillTagLayout(otherFlowLayout, otherEmptySep, otherSep, tags);
                } else {
                    otherEmptySep.setVisibility(View.VISIBLE);
                    otherFlowLayout.removeAllViews();
                    otherFlowLayout.setVisibility(View.GONE);
                    otherSep.setVisibility(View.GONE);
                }
            }
        } else if (requestCode == 1004 && resultCode == RESULT_OK) {
            // The content URI is turned into a file path. Only files larger than 0 MB and up to 5
            // MB are uploaded, so a 5.0 MB file is accepted and an empty one is refused.
            Uri uri = data.getData();
            String filePath = FileUtils.getPath(getApplicationContext(), uri);
            if (filePath == null) {
                DialogHelper.showToast(TiZiDetailActivity.this, "读取文件失败!");
                return;
            }
            try {
                File file = new File(filePath);
                float size = FileUtils.getFileSizeMb(file);
                if (size <= 5.0F && size > 0.0F) {
                    uploadAttachment(file);
                } else {
                    DialogHelper.showToast(TiZiDetailActivity.this, "附件必须小于等于5MB!!");
                }
            } catch (IOException e) {
                e.printStackTrace();
                DialogHelper.showToast(TiZiDetailActivity.this, "读取文件失败!");
            }
        }
    }


    /**
     * In edit mode, leaving asks for confirmation first. Confirming calls finish without
     * setResult, so the caller does not get the edited project.
     */
    @Override
    public void onBackPressed() {
        if (editable) {
            AlertDialog alertDialog = DialogHelper.createConfirmDialog(TiZiDetailActivity.this, "提醒", "放弃当前编辑信息?",
                    "确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            finish();
                        }
                    }, "取消", null);
            alertDialog.show();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The three delete buttons map to fixed indices 0, 1 and 2. These match the slot views that
     * updateAttachmentViews fills in order.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_type_ll:
                showBusinessTypeDialog();
                break;
            case R.id.order_attributes_ll:
                openSingleChoose("订单性质", purpose, true);
                break;
            case R.id.project_moment_ll:
                openSingleChoose("工程阶段", projectStage, false);
                break;
            case R.id.project_loc_ll:
                openAddressPicker();
                break;
            case R.id.data_prepare_ll:
                openSingleChoose("资料准备情况", materialState, true);
                break;
            case R.id.data_prepare_detail_ll:
                openMultiChoose("资料准备细节", materialTypes);
                break;
            case R.id.other_ll:
                openMultiChoose("其他要求", tags);
                break;
            case R.id.product_view:
            case R.id.product_view2:
            case R.id.product_view3:
                onAttachmentClick(v);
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
            case R.id.add_ll:
                openFilePicker();
                break;
            case R.id.next_btn:
                submit();
                break;
            case R.id.add_work_ll:
                // The category is turned into a number and then into an editor class, with "dmt"
                // and "dh" sharing one. No WORK_ITEM or index is sent, so the editor starts a new
                // item, which comes back under request code 1002 and is added to the end of the
                // list.
                Intent intent = null;
                int type = -1;
                switch (categoryId) {
                    case "xgt":
                        type = 0;
                        break;
                    case "dmt":
                        type = 1;
                        break;
                    case "dh":
                        type = 2;
                        break;
                    case "bim":
                        type = 3;
                        break;
                    case "sp":
                        type = 4;
                        break;
                }
                switch (type) {
                    case 0:
                        intent = new Intent(TiZiDetailActivity.this, XgtEditWorkInfoActivity.class);
                        break;
                    case 1:
                        intent = new Intent(TiZiDetailActivity.this, DmtDhEditWorkInfoActivity.class);
                        break;
                    case 2:
                        intent = new Intent(TiZiDetailActivity.this, DmtDhEditWorkInfoActivity.class);
                        break;
                    case 3:
                        intent = new Intent(TiZiDetailActivity.this, BimEditWorkInfoActivity.class);
                        break;
                    case 4:
                        intent = new Intent(TiZiDetailActivity.this, ShaPanEditWorkInfoActivity.class);
                        break;
                }
                if (intent != null) {
                    intent.putExtra("IS_EDITABLE", editable);
                    intent.putExtra("CATEGORY_ID", categoryId);
                    intent.putExtra("PHONE", phone);
                    startActivityForResult(intent, 1002);
                }
                break;
        }
    }


    /**
     * The project extra must be present, because it is dereferenced at once. Editing is on unless
     * the caller passes false. The category and business id are read before initViews and
     * bindProject, which both depend on them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tizi_detail);

        editable = getIntent().getBooleanExtra("IS_EDITABLE", true);

        project = getIntent().getParcelableExtra("TIZI_ITEM");
        phone = getIntent().getStringExtra("PHONE");
        businessId = project.getBusinessId();
        categoryId = project.getCategoryId();

        initViews();
        bindProject();
    }
}
