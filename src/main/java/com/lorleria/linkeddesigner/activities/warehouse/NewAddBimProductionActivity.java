/*
 * Collects a new BIM production service item through a form and submits it to the shop API. Field
 * choices come from inline dialogs or from other activities, whose results return through
 * onActivityResult by request code. They are kept in fields such as parameters, mainType,
 * subBusinessId and the cent-based price bounds. Submitting validates the form, then compresses
 * and uploads the first image, then the remaining images, then an optional MP4 video, and finally
 * sends the assembled item in a one-element list. The progress dialog opened at submission is
 * shared by the upload and save callbacks, and each failure callback dismisses it.
 */
package com.lorleria.linkeddesigner.activities.warehouse;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import okhttp3.Request;

import com.lorleria.linkeddesigner.R;
import com.lorleria.linkeddesigner.callback.FileCallback;
import com.lorleria.linkeddesigner.callback.PriceRangeListener;
import com.lorleria.linkeddesigner.callback.ResponseCallback;
import com.lorleria.linkeddesigner.activities.addresses.NormalAddressActivity;
import com.lorleria.linkeddesigner.activities.projects.SingleChooseActivity;
import com.lorleria.linkeddesigner.activities.projects.SingleChooseBusinessParametersActivity;
import com.lorleria.linkeddesigner.adapters.ImagePathAdapter;
import com.lorleria.linkeddesigner.util2.ScreenUtils;
import com.lorleria.linkeddesigner.util.DialogHelper;
import com.lorleria.linkeddesigner.util.FileUtils;
import com.lorleria.linkeddesigner.util.AppPreferences;
import com.lorleria.linkeddesigner.util.FormatUtils;
import com.lorleria.linkeddesigner.util.ImageCompressor;
import com.lorleria.linkeddesigner.util.PermissionUtils;
import com.lorleria.linkeddesigner.util.ShopApi;
import com.lorleria.linkeddesigner.model.BusinessTypeModel;
import com.lorleria.linkeddesigner.model.CityLocationWrapper;
import com.lorleria.linkeddesigner.model.ErrorResponse;
import com.lorleria.linkeddesigner.model.FileInfo;
import com.lorleria.linkeddesigner.model.SubBusinessTypeModel;
import com.lorleria.linkeddesigner.model.TempShopServiceItem;
import com.lorleria.linkeddesigner.view.MyGridView;
import com.suke.widget.SwitchButton;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

/**
 * Clickable rows are routed through the single onClick switch on view id. A new row needs both a
 * listener registered in bindViews and a matching case there.
 */
public class NewAddBimProductionActivity extends Activity implements View.OnClickListener {
    private String shopId;
    private String mainType;
    private String subBusinessId;
    /**
     * Pending selection inside the main type dialog, where -1 means nothing is checked. It is
     * reset each time the dialog opens, updated by taps and read by the confirm button.
     */
    private int mainTypeIndex = -1;
    /**
     * Pending selection inside the subtype dialog, with the same -1 convention and lifecycle as
     * mainTypeIndex.
     */
    private int subTypeIndex = -1;
    /**
     * Category id passed to the business type lookup and to both chooser activities as
     * CATEGORY_ID.
     */
    private String shopCategory;

    // editable data
    private String videoPath;
    /**
     * Parameter values keyed by the labels 工程阶段, 应用服务内容 and 模型精度. Submission requires at least one
     * entry.
     */
    private HashMap<String, String> parameters = new HashMap<String, String>();
    private String workType;
    /**
     * Whole-number area from the number dialog. Fractional input is truncated before it is stored
     * here.
     */
    private int quantity;
    private String refLinkUrl;
    private String province;
    private String city;
    private String district;
    /**
     * Price bounds in hundredths of the entered amount, so 12.5 becomes 1250. A value of 0 means
     * that bound is unset.
     */
    private long lowPrice;
    private long upperPrice;

    private int screenWidth;

    /**
     * Backing list of the grid adapter. It holds the selected paths, preceded by the ADD_ONE
     * placeholder at index 0 while fewer than six images are selected.
     */
    private ArrayList<String> gridItems;
    private ArrayList<String> selectedFiles;
    /**
     * Upload results for the images after the first, filled during submission. Their count is
     * compared with selectedFiles to detect when every extra image is done.
     */
    private ArrayList<FileInfo> uploadedFiles = new ArrayList<FileInfo>();

    /**
     * Adapter built once in initImageGrid over gridItems. Later changes to that list need
     * notifyDataSetChanged to appear.
     */
    private ImagePathAdapter imageAdapter;

    private TextView mainTypeText;
    private TextView subTypeText;
    private TextView projectMomentText;
    private TextView serviceContentText;
    private TextView modelPrecisionText;
    private TextView projectLocText;
    private TextView quantityText;
    private TextView productTypeText;
    private TextView priceText;
    private TextView refLinkText;

    private MyGridView imageGrid;

    /**
     * Width in pixels of one grid cell. It is computed in onCreate before the grid adapter is
     * built.
     */
    private int gridItemSize;

    private String iconHint;

    private String cancelText;
    private String noticeText;
    private String goodsInfoNeedSave;
    private String exitGoodsText;
    private String setProductNameText;
    private String setProductDaysText;
    private String setProductParasText;
    private String dataWaitingText;
    private String sendFailedText;
    private String iKnowText;
    private String confirmText;
    private String chooseMainTypesText;
    private String chooseSubTypesText;

    /**
     * Created in submitProduct and dismissed by whichever upload or save callback ends the chain.
     */
    private ProgressDialog progressDialog;

    private View productNameStar;
    private EditText productNameInput;
    private View mainTypeStar;
    private ImageView mainTypeArrow;
    private View subTypeStar;
    private ImageView subTypeArrow;
    private View projectMomentStar;
    private View refLinkStar;
    private View serviceContentStar;
    private View quantityStar;
    private View modelPrecisionStar;
    private View projectLocStar;
    private View workingDayStar;
    private View productTypeStar;
    private View priceStar;
    private EditText workingDaysInput;
    private ImageView productTypeArrow;
    private ImageView projectLocArrow;
    private ImageView refLinkArrow;
    private View commitLayout;
    private SwitchButton speedSwitch;
    private TextView speedStar;
    private View attachmentLayout;
    private View addImageLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_add_bim_production);

        // Strings are loaded first so that dialogs and toasts built later can use them.
        loadStrings();

        screenWidth = ScreenUtils.getScreenSize(this)[0];
        int paddings = ScreenUtils.dpToPx(getApplicationContext(), 40.0f);
        // Three columns share the width left after 40dp of padding. For example, a 1080px screen
        // where 40dp is 120px gives (1080 - 120) / 3 = 320px per cell.
        gridItemSize = (int) ((screenWidth - paddings) / 3.0f);

        // shopId becomes part of the final save request. The category drives every type and
        // chooser lookup.
        shopId = getIntent().getStringExtra("SHOP_ID");
        shopCategory = getIntent().getStringExtra("SHOP_CATEGORY");
        // A main type passed in here is shown by showFormHints. It also lets the subtype dialog
        // open without first picking a main type.
        mainType = getIntent().getStringExtra("mainType");

        // initImageGrid reads gridItemSize, so it must run after the computation above. bindViews
        // and showFormHints follow because the hints need the bound views.
        initImageGrid();

        bindViews();

        showFormHints();
    }

    /**
     * Shows the required-field stars and the arrows. Each placeholder hint is set only while the
     * matching value is still absent, so a field that already holds a value keeps it visible.
     */
    private void showFormHints() {
        if (mainType != null) {
            mainTypeText.setText(ShopApi.getBusinessTypeName(getApplicationContext(), shopCategory, mainType));
        }

        productNameInput.setEnabled(true);
        mainTypeArrow.setVisibility(View.VISIBLE);
        subTypeArrow.setVisibility(View.VISIBLE);
        projectLocArrow.setVisibility(View.VISIBLE);
        workingDaysInput.setEnabled(true);

        productNameStar.setVisibility(View.VISIBLE);
        mainTypeStar.setVisibility(View.VISIBLE);
        subTypeStar.setVisibility(View.VISIBLE);

        projectLocText.setHint("请选择");
        speedStar.setVisibility(View.INVISIBLE);
        if (!parameters.containsKey("工程阶段") || parameters.get("工程阶段") == null) {
            projectMomentText.setHint("请选择");
        }
        projectMomentStar.setVisibility(View.INVISIBLE);
        if (refLinkUrl == null) {
            refLinkText.setHint("请设置链接地址");
        }

        if (!parameters.containsKey("应用服务内容") || parameters.get("应用服务内容") == null) {
            serviceContentText.setHint("请选择");
        }
        serviceContentStar.setVisibility(View.VISIBLE);
        if (!parameters.containsKey("模型精度") || parameters.get("模型精度") == null) {
            modelPrecisionText.setHint("请选择");
        }
        modelPrecisionStar.setVisibility(View.VISIBLE);
        quantityStar.setVisibility(View.VISIBLE);

        if (workType == null) {
            productTypeText.setHint("请选择");
        }
        // Both bounds at 0 means no price has been set yet.
        if (lowPrice == 0 && upperPrice == 0) {
            priceText.setHint("请设置价格");
        }
        refLinkStar.setVisibility(View.INVISIBLE);
        refLinkArrow.setVisibility(View.VISIBLE);

        projectLocStar.setVisibility(View.INVISIBLE);

        workingDayStar.setVisibility(View.VISIBLE);

        productTypeStar.setVisibility(View.INVISIBLE);
        productTypeArrow.setVisibility(View.VISIBLE);
        priceStar.setVisibility(View.INVISIBLE);

        commitLayout.setVisibility(View.VISIBLE);

        // When a FROM extra is present, the save button and its separator are hidden, leaving only
        // the other commit button.
        if (getIntent().getStringExtra("FROM") != null) {
            findViewById(R.id.save_btn).setVisibility(View.GONE);
            findViewById(R.id.commit_sep).setVisibility(View.GONE);
        }
    }

    /**
     * Looks up the form views and registers this activity as the click listener for each tappable
     * row and button handled in onClick.
     */
    private void bindViews() {
        productNameStar = findViewById(R.id.product_name_star);
        productNameInput = (EditText) findViewById(R.id.product_name_et);
        mainTypeStar = findViewById(R.id.main_type_star);
        mainTypeText = (TextView) findViewById(R.id.main_type_tv);
        mainTypeArrow = (ImageView) findViewById(R.id.main_type_arrow);
        subTypeStar = findViewById(R.id.sub_type_star);
        subTypeText = (TextView) findViewById(R.id.sub_type_tv);
        subTypeArrow = (ImageView) findViewById(R.id.sub_type_arrow);

        projectMomentStar = findViewById(R.id.project_moment_star);
        projectMomentText = (TextView) findViewById(R.id.project_moment_tv);
        findViewById(R.id.project_moment_arrow).setVisibility(View.VISIBLE);
        findViewById(R.id.project_moment_ll).setOnClickListener(this);
        refLinkStar = findViewById(R.id.ref_link_star);
        refLinkText = (TextView) findViewById(R.id.ref_link_tv);
        refLinkArrow = (ImageView) findViewById(R.id.ref_link_arrow);
        findViewById(R.id.ref_link_ll).setOnClickListener(this);
        serviceContentStar = findViewById(R.id.service_content_star);
        serviceContentText = (TextView) findViewById(R.id.service_content_tv);
        findViewById(R.id.service_content_arrow).setVisibility(View.VISIBLE);
        findViewById(R.id.service_content_ll).setOnClickListener(this);
        quantityStar = findViewById(R.id.zhangshu_star);
        quantityText = (TextView) findViewById(R.id.zhangshu_et);
        findViewById(R.id.zhangshu_ll).setOnClickListener(this);
        modelPrecisionStar = findViewById(R.id.mo_xing_jin_du_star);
        modelPrecisionText = (TextView) findViewById(R.id.mo_xing_jin_du_tv);
        findViewById(R.id.mo_xing_jin_du_arrow).setVisibility(View.VISIBLE);
        findViewById(R.id.mo_xing_jin_du_ll).setOnClickListener(this);
        projectLocStar = findViewById(R.id.project_loc_star);
        projectLocText = (TextView) findViewById(R.id.project_loc_tv);
        projectLocArrow = (ImageView) findViewById(R.id.project_loc_arrow);

        workingDayStar = findViewById(R.id.working_day_star);
        workingDaysInput = (EditText) findViewById(R.id.working_day_et);
        productTypeStar = findViewById(R.id.product_xingzhi_star);
        productTypeText = (TextView) findViewById(R.id.product_xingzhi_tv);
        productTypeArrow = (ImageView) findViewById(R.id.product_xingzhi_arrow);
        priceStar = findViewById(R.id.price_star);
        priceText = (TextView) findViewById(R.id.price_tv);
        findViewById(R.id.product_xingzhi_ll).setOnClickListener(this);
        findViewById(R.id.price_ll).setOnClickListener(this);

        commitLayout = findViewById(R.id.commit_ll);
        findViewById(R.id.save_btn).setOnClickListener(this);
        findViewById(R.id.shangjia_btn).setOnClickListener(this);

        findViewById(R.id.main_type_ll).setOnClickListener(this);
        findViewById(R.id.sub_type_ll).setOnClickListener(this);
        findViewById(R.id.project_loc_ll).setOnClickListener(this);

        attachmentLayout = findViewById(R.id.cankao_rl);
        addImageLayout = findViewById(R.id.add_ll);
        addImageLayout.setOnClickListener(this);
        findViewById(R.id.delete_tv).setOnClickListener(this);

        speedStar = (TextView) findViewById(R.id.speed_star);
        speedSwitch = (SwitchButton) findViewById(R.id.speed_sb);
    }

    private void loadStrings() {
        iconHint = getResources().getString(R.string.set_product_icon);
        cancelText = getResources().getString(R.string.cancel);
        noticeText = getResources().getString(R.string.notice);
        goodsInfoNeedSave = getResources().getString(R.string.goods_info_need_save);
        exitGoodsText = getResources().getString(R.string.exit_goods);
        setProductNameText = getResources().getString(R.string.set_product_name);
        chooseMainTypesText = getResources().getString(R.string.choose_main_types);
        chooseSubTypesText = getResources().getString(R.string.choose_sub_types);
        setProductDaysText = getResources().getString(R.string.set_product_days);
        setProductParasText = getResources().getString(R.string.set_product_paras);
        dataWaitingText = getResources().getString(R.string.data_waiting);
        sendFailedText = getResources().getString(R.string.send_failed);
        iKnowText = getResources().getString(R.string.i_know);
        confirmText = getResources().getString(R.string.confirm);
    }

    /**
     * Shows the business types of shopCategory as a single-choice list, preselecting the entry
     * whose value matches mainType.
     */
    private void showMainTypeDialog() {
        final ArrayList<BusinessTypeModel> types = ShopApi.getBusinessTypes(getApplicationContext(), shopCategory);
        BusinessTypeModel[] sequence = types.toArray(new BusinessTypeModel[types.size()]);

        // format select index
        mainTypeIndex = -1;
        // selectedIndex only seeds the dialog's checked row. After that, mainTypeIndex tracks
        // taps.
        int selectedIndex = -1;
        if (mainType != null) {
            // The array is used only to find the current value's position. The adapter below uses
            // the list itself.
            for (int i = 0; i < sequence.length; i++) {
                if (mainType.equals(sequence[i].getValue())) {
                    mainTypeIndex = i;
                    selectedIndex = i;
                    break;
                }
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(chooseMainTypesText);
        // ArrayAdapter displays each model through its toString.
        ArrayAdapter<BusinessTypeModel> adapter = new ArrayAdapter<BusinessTypeModel>(
                this,
                android.R.layout.simple_list_item_single_choice,
                types);
        builder.setSingleChoiceItems(adapter, selectedIndex, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                mainTypeIndex = which;
            }
        });
        builder.setPositiveButton(confirmText, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirming with nothing checked leaves the current main type unchanged.
                if (mainTypeIndex != -1) {
                    BusinessTypeModel type = types.get(mainTypeIndex);
                    mainTypeText.setText(type.getName());
                    mainType = type.getValue();

                    // reset sub type
                    subTypeText.setText(null);
                    // The subtype is cleared on every confirmed main-type choice, even when the
                    // same type is picked again, since subtypes are fetched per main type.
                    subBusinessId = null;
                }
            }
        });
        builder.setNegativeButton(cancelText, null);
        builder.show();
    }

    /**
     * Subtypes are looked up by mainType, so without one this only shows a toast.
     */
    private void showSubTypeDialog() {
        if (mainType == null) {
            DialogHelper.showToast(this, chooseMainTypesText);
            return;
        }

        final ArrayList<SubBusinessTypeModel> types = ShopApi.getSubBusinessTypes(getApplicationContext(), mainType);
        SubBusinessTypeModel[] sequence = types.toArray(new SubBusinessTypeModel[types.size()]);

        // format select index
        subTypeIndex = -1;
        int selectedIndex = -1;
        if (subBusinessId != null) {
            for (int i = 0; i < sequence.length; i++) {
                if (subBusinessId.equals(sequence[i].getValue())) {
                    subTypeIndex = i;
                    selectedIndex = i;
                    break;
                }
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(chooseSubTypesText);
        ArrayAdapter<SubBusinessTypeModel> adapter = new ArrayAdapter<SubBusinessTypeModel>(
                this,
                android.R.layout.simple_list_item_single_choice,
                types);
        builder.setSingleChoiceItems(adapter, selectedIndex, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                subTypeIndex = which;
            }
        });
        builder.setPositiveButton(confirmText, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirming with nothing checked keeps the previous subtype.
                if (subTypeIndex != -1) {
                    SubBusinessTypeModel type = types.get(subTypeIndex);
                    subTypeText.setText(type.getName());
                    subBusinessId = type.getValue();
                }
            }
        });
        builder.setNegativeButton(cancelText, null);
        builder.show();
    }

    /**
     * Opens the generic chooser with the current value as DATA. The result comes back under
     * request code 1000, and its TITLE selects which field onActivityResult updates.
     */
    private void openSingleChooser(String title, String selected, boolean other) {
        Intent intent = new Intent(this, SingleChooseActivity.class);
        intent.putExtra("TITLE", title);
        intent.putExtra("CATEGORY_ID", shopCategory);
        intent.putExtra("DATA", selected);
        intent.putExtra("HAS_OTHER", other);
        startActivityForResult(intent, 1000);
    }

    /**
     * Same contract as openSingleChooser but with the business-parameters chooser. Both share
     * request code 1000, so each caller's title must be distinct.
     */
    private void openBusinessParamsChooser(String title, String selected, boolean other) {
        Intent intent = new Intent(this, SingleChooseBusinessParametersActivity.class);
        intent.putExtra("TITLE", title);
        intent.putExtra("CATEGORY_ID", shopCategory);
        intent.putExtra("DATA", selected);
        intent.putExtra("HAS_OTHER", other);
        startActivityForResult(intent, 1000);
    }

    /**
     * Without storage permission, only a notice is shown. The camera option is offered only when
     * camera permission is granted.
     */
    private void openImagePicker() {
        if (!PermissionUtils.hasStoragePermissions(getApplicationContext())) {
            Dialog dialog = DialogHelper.createMessageDialog(this, "请开启应用存储权限!", iKnowText, null);
            dialog.show();
            return;
        }
        Intent intent = new Intent(NewAddBimProductionActivity.this,
                MultiImageSelectorActivity.class);

        boolean showCamera = PermissionUtils.hasCameraPermission(getApplicationContext());

        intent.putExtra("show_camera", showCamera);

        // max select count
        intent.putExtra("max_select_count", 6);

        intent.putExtra("select_count_mode", 1);

        // Passing the current selection makes the picker start with those images already chosen.
        intent.putStringArrayListExtra("default_list", selectedFiles);

        // Request code 123 is shared with the review screen, and both results are handled by the
        // same branch.
        startActivityForResult(intent, 123);
    }

    /**
     * Starts with an empty selection, so the grid first shows only the ADD_ONE cell.
     */
    public void initImageGrid() {
        selectedFiles = new ArrayList<String>();
        gridItems = new ArrayList<String>();
        if (selectedFiles.size() < 6) {
            gridItems.add(0, "ADD_ONE");
        }
        imageGrid = (MyGridView) findViewById(R.id.mGridView);

        imageAdapter = new ImagePathAdapter(getApplicationContext(), gridItems, gridItemSize);
        imageGrid.setAdapter(imageAdapter);
        imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Because the placeholder occupies index 0, grid positions are offset from
                // selectedFiles. The tapped path is therefore matched by value to find its index.
                String picURL = gridItems.get(position);
                if (picURL.equals("ADD_ONE")) {
                    openImagePicker();
                    return;
                }
                if (selectedFiles == null) {
                    return;
                }
                for (int i = 0; i < selectedFiles.size(); i++) {
                    if (picURL.equals(selectedFiles.get(i))) {
                        openReviewActivity(i);
                        break;
                    }
                }
            }
        });

    }

    /**
     * Passes the whole selection and the tapped index. The result returns under 123, like the
     * picker's.
     */
    private void openReviewActivity(int index) {
        Intent intent = new Intent(this, WarehouseUploadReviewActivity.class);
        intent.putExtra("FILE_LIST", selectedFiles);
        intent.putExtra("SELECTED_INDEX", index);
        startActivityForResult(intent, 123);
    }

    /**
     * Without a previous choice, the picker opens at a fixed default location. NO_DISTRICT is set,
     * and the result is read under request code 1006.
     */
    private void openAddressPicker() {
        Intent intent = new Intent(this, NormalAddressActivity.class);
        if (province == null) {
            intent.putExtra("province", "上海市");
            intent.putExtra("city", "上海市");
            intent.putExtra("district", "杨浦区");
        } else {
            intent.putExtra("province", province);
            intent.putExtra("city", city);
            intent.putExtra("district", district);
        }
        intent.putExtra("NO_DISTRICT", true);
        startActivityForResult(intent, 1006);
    }

    /**
     * Builds the label from the cent values. Both set and equal shows one amount; both set and
     * different shows a range; a single set bound shows that amount alone. Both zero leaves null
     * text so the hint shows again. For example, 1250 and 3000 format 12.5 and 30 as a range.
     */
    private void refreshPriceText() {
        String price = null;
        if (lowPrice != 0 && upperPrice != 0) {
            if (lowPrice == upperPrice) {
                price = FormatUtils.formatDecimal(upperPrice / 100.0f) + " 元";
            } else {
                price = FormatUtils.formatDecimal(lowPrice / 100.0f) + " 至 " + FormatUtils.formatDecimal(upperPrice / 100.0f) + " 元";
            }
        } else if (lowPrice == 0 && upperPrice != 0) {
            price = FormatUtils.formatDecimal(upperPrice / 100.0f) + " 元";
        } else if (lowPrice != 0 && upperPrice == 0) {
            price = FormatUtils.formatDecimal(lowPrice / 100.0f) + " 元";
        }
        // The per-square-metre suffix is appended only when there is a price.
        if (price != null) {
            price += "/㎡";
        }
        priceText.setText(price);
    }

    /**
     * Requests an openable MP4. The result under 1002 is checked for type and size before it is
     * accepted.
     */
    private void openVideoPicker() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("video/mp4");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(intent, 1002);
    }

    /**
     * After this call, exactly one of the add button and the attachment row is visible, depending
     * on whether a video path is held.
     */
    private void updateAttachmentVisibility() {
        if (videoPath == null) {
            addImageLayout.setVisibility(View.VISIBLE);
            attachmentLayout.setVisibility(View.GONE);
        } else {
            addImageLayout.setVisibility(View.GONE);
            attachmentLayout.setVisibility(View.VISIBLE);
        }
    }

    private void clearVideo() {
        // Forgets the video, so submission goes straight from the images to the save request.
        videoPath = null;
        updateAttachmentVisibility();
    }

    /**
     * Prefills the trimmed current link. Confirming stores the trimmed input, which may be empty.
     */
    private void showLinkInputDialog() {
        final EditText linkInput = new EditText(this);
        if (refLinkUrl != null) {
            linkInput.setText(refLinkUrl.trim());
            linkInput.setSelection(refLinkUrl.trim().length());
        }
        Dialog dialog = DialogHelper.createInputDialog(this, "链接地址", "请输入链接地址", linkInput, "确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                refLinkUrl = linkInput.getText().toString().trim();
                refLinkText.setText(refLinkUrl);
            }
        }, "取消", null);
        dialog.show();
    }

    /**
     * Edits the text of the given view and writes the result to quantity. For example, 12.7 is
     * stored and shown as 12. Negative values, and text that isNumeric rejects, only show a toast.
     */
    private void showNumberInputDialog(String title, final TextView view) {
        final EditText inputView = new EditText(this);
        inputView.setInputType(InputType.TYPE_CLASS_NUMBER);
        inputView.setText(view.getText().toString().trim());
        inputView.setSelection(view.getText().toString().trim().length());

        DialogHelper.createInputDialog(this, title, null, inputView, "确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (FormatUtils.isNumeric(inputView.getText().toString().trim())) {
                    float value = Float.parseFloat(inputView.getText().toString().trim());
                    if (value < 0) {
                        DialogHelper.showToast(NewAddBimProductionActivity.this, "不可为负值!");
                    } else {
                        quantity = (int) value;
                        view.setText(quantity + "");
                    }
                } else {
                    DialogHelper.showToast(NewAddBimProductionActivity.this, "请输入数字!");
                }
            }
        }, "取消", null).show();
    }

    /**
     * Reports input worth guarding on back: images, name, main type, subtype, location, working
     * days or either price bound.
     */
    private boolean hasUnsavedInput() {
        if ((selectedFiles != null && selectedFiles.size() > 0)
                || !productNameInput.getText().toString().trim().equals("")
                || mainType != null
                || subBusinessId != null
                || province != null
                || !workingDaysInput.getText().toString().trim().equals("")
                || lowPrice != 0
                || upperPrice != 0) {
            return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // With unsaved input, the user must confirm before the activity finishes. Otherwise back
        // behaves normally.
        if (hasUnsavedInput()) {
            Dialog dialog = DialogHelper.createConfirmDialog(this, noticeText, goodsInfoNeedSave, exitGoodsText, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            }, cancelText, null);
            dialog.show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
                                    final Intent data) {
        // Each branch requires RESULT_OK, so cancelled screens leave the form untouched.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1006 && resultCode == Activity.RESULT_OK) {
            province = data.getStringExtra("province");
            city = data.getStringExtra("city");
            district = data.getStringExtra("district");
            // Only province and city are shown. The district is stored but not displayed.
            projectLocText.setText("中国 " + province + " " + city);
        } else if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            // TITLE echoes the value the chooser was opened with and decides which field receives
            // DATA. Note that 服务内容 is stored under the key 应用服务内容.
            String title = data.getStringExtra("TITLE");
            String item = data.getStringExtra("DATA");
            if (title.equals("工程阶段")) {
                parameters.put("工程阶段", item);
                projectMomentText.setText(item);
            } else if (title.equals("服务内容")) {
                parameters.put("应用服务内容", item);
                serviceContentText.setText(item);
            } else if (title.equals("模型精度")) {
                parameters.put("模型精度", item);
                modelPrecisionText.setText(item);
            } else if (title.equals("作品性质")) {
                workType = item;
                productTypeText.setText(workType);
            }
        }
        // from image picker
        else if (123 == requestCode && resultCode == Activity.RESULT_OK) {
            ArrayList<String> paths = null;

            // Two extra names are checked. When both are present, select_result wins because it is
            // read last.
            if (data.getStringArrayListExtra("selector_results") != null) {
                paths = data
                        .getStringArrayListExtra("selector_results");
            }

            // multi select paths
            if (data.getStringArrayListExtra("select_result") != null) {
                paths = data.getStringArrayListExtra("select_result");
            }

            if (paths != null) {
                // A new selection discards earlier upload results and replaces the grid contents.
                uploadedFiles.clear();

                selectedFiles.clear();
                gridItems.clear();

                // The returned list becomes the selection itself and is not copied.
                selectedFiles = paths;
                gridItems.addAll(selectedFiles);

                // The placeholder returns only while fewer than six images are chosen, matching
                // the picker's maximum.
                if (paths.size() < 6) {
                    gridItems.add(0, "ADD_ONE");
                }
                imageAdapter.notifyDataSetChanged();
            } else {
                Log.e("paths", "No choose");
            }
            // from attachment
        } else if (requestCode == 1002 && resultCode == Activity.RESULT_OK) {
            //判断是否是mp4格式
            Uri uri = data.getData();
            // A null path from FileUtils.getPath ends handling with a toast and stores nothing.
            String path = FileUtils.getPath(getApplicationContext(), uri);
            if (path == null) {
                DialogHelper.showToast(NewAddBimProductionActivity.this, "读取文件失败!");
                return;
            }

            try {
                File file = new File(path);
                String contentType = FormatUtils.getMimeType(file);
                // The MIME type reported by FormatUtils must equal video/mp4, ignoring case.
                if (contentType == null || !contentType.equalsIgnoreCase("video/mp4")) {
                    DialogHelper.showToast(NewAddBimProductionActivity.this, "附件必须为MP4格式!");
                } else {
                    // The size in megabytes must be above 0 and at most 50. For example, 50.0 is
                    // accepted, while 50.1 and 0 are rejected.
                    float fileSize = FileUtils.getFileSizeMb(file);
                    //超过50M文件大小的，不支持上传
                    if (fileSize > 50 || fileSize <= 0) {
                        DialogHelper.showToast(NewAddBimProductionActivity.this, "附件必须小于等于50MB!");
                    } else {
                        // Only a file that passes both checks is kept, and the layout then
                        // switches to the attachment row.
                        videoPath = path;
                        updateAttachmentVisibility();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                DialogHelper.showToast(NewAddBimProductionActivity.this, "读取文件失败!");
            }
        }
    }

    /**
     * Final step of submission. It sends the item as a single-element list with JSON and token
     * headers. Success returns RESULT_OK to the caller and finishes; failure shows an error and
     * keeps the form.
     */
    private void submitServiceItem(final String token, TempShopServiceItem item) {
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json");
        headers.put("X-Auth-Token", token);
        ArrayList<TempShopServiceItem> list = new ArrayList<TempShopServiceItem>();
        list.add(item);
        try {
            ShopApi.replaceLibraryServiceItems(getApplicationContext(), headers, "PRODUCT_TASK",
                    shopId, mainType, list, new ResponseCallback<String>() {

                        @Override
                        public void onFailure(int statusCode, Request message, Exception exception) {
                            progressDialog.dismiss();
                            ErrorResponse error = ShopApi.toErrorResponse(statusCode, exception);
                            DialogHelper.showError(NewAddBimProductionActivity.this, statusCode, error, "保存失败!");
                        }

                        @Override
                        public void onSuccess(int statusCode, String res) {
                            progressDialog.dismiss();
                            setResult(Activity.RESULT_OK);
                            finish();
                        }
                    });
        } catch (UnsupportedEncodingException e1) {
            Log.e("add product", e1.getMessage());
            // Dismissing the progress dialog here keeps the screen usable when the request cannot
            // be built.
            progressDialog.dismiss();
        }
    }

    /**
     * Called once per uploaded image after the first, or once with null when there is only one
     * image. With one image it moves straight on. Otherwise it collects results and proceeds only
     * when their count equals selectedFiles.size() - 1; for example, with four images it continues
     * on the third callback.
     */
    private void onImageUploaded(final HashMap<String, String> headers, final String token, FileInfo imageUrl, final TempShopServiceItem item) {
        if (selectedFiles.size() == 1) {
            if (videoPath == null) {
                submitServiceItem(token, item);
            } else {
                uploadVideo(headers, token, item);
            }
        } else {
            uploadedFiles.add(imageUrl);
            if (uploadedFiles.size() == selectedFiles.size() - 1) {
                ArrayList<String> ids = new ArrayList<String>();
                for (FileInfo info: uploadedFiles) {
                    ids.add(info.getUrl());
                }
                // Only the additional images go into imageUrls. The first image's URL was set
                // separately through setImageUrl.
                item.setImageUrls(ids);
                // When a video is held, it is uploaded before the item is sent so that its id can
                // be attached.
                if (videoPath == null) {
                    submitServiceItem(token, item);
                } else {
                    uploadVideo(headers, token, item);
                }
            }
        }
    }

    /**
     * Compresses and uploads each image from index 1 onward, and each successful upload reports to
     * onImageUploaded. With a single image, it calls onImageUploaded directly with null.
     */
    private void uploadAdditionalImages(final HashMap<String, String> headers, final String token, final TempShopServiceItem entity) {
        if (selectedFiles.size() > 1) {
            // Index 0 was already uploaded by submitProduct.
            for (int i = 1; i < selectedFiles.size(); i++) {
                ImageCompressor.compressImage(
                        getApplicationContext(), new File(selectedFiles.get(i)), new FileCallback() {

                            @Override
                            public void onSuccess(File file) {
                                ShopApi.uploadFile(getApplicationContext(), "serviceItemImage", headers, "FILE_TASK", file,
                                        new ResponseCallback<String>() {

                                            @Override
                                            public void onFailure(int statusCode, Request message, Exception exception) {
                                                progressDialog.dismiss();
                                                ErrorResponse error = ShopApi.toErrorResponse(statusCode, exception);
                                                DialogHelper.showError(NewAddBimProductionActivity.this, statusCode, error, sendFailedText);
                                            }

                                            @Override
                                            public void onSuccess(int statusCode, String res) {
                                                FileInfo info = ShopApi.fromJson(res, FileInfo.class);
                                                onImageUploaded(headers, token, info, entity);
                                            }
                                        });
                            }

                            @Override
                            public void onFailure(String err) {
                                // A compression failure stops the chain for this attempt. The user
                                // must submit again.
                                progressDialog.dismiss();
                                DialogHelper.showToast(NewAddBimProductionActivity.this, sendFailedText);
                            }
                        });
            }
        } else {
            onImageUploaded(headers, token, null, entity);
        }
    }

    /**
     * Uploads the held video, stores the returned id on the item, then sends the item.
     */
    private void uploadVideo(final HashMap<String, String> headers, final String token, final TempShopServiceItem item) {
        File file = new File(videoPath);
        ShopApi.uploadFile(getApplicationContext(), "videoFile", headers, "FILE_TASK", file, new ResponseCallback<String>() {

            @Override
            public void onFailure(int statusCode, Request message, Exception exception) {
                progressDialog.dismiss();
                ErrorResponse error = ShopApi.toErrorResponse(statusCode, exception);
                DialogHelper.showError(NewAddBimProductionActivity.this, statusCode, error, "视频上传失败!");
            }

            @Override
            public void onSuccess(int statusCode, String res) {
                FileInfo info = ShopApi.fromJson(res, FileInfo.class);
                item.setVideoId(info.getId());
                submitServiceItem(token, item);
            }
        });
    }

    /**
     * immediate becomes the item's enabled flag. The save button passes false and the other commit
     * button passes true.
     */
    private void submitProduct(boolean immediate) {
        final String token = AppPreferences.getAccessToken(this);
        // Without a token, nothing is validated or sent.
        if (token == null) {
            DialogHelper.showToast(this, "accessToken is null");
            return;
        }

        // Checks run in this order and stop at the first failure, each showing its own toast. The
        // main type is not checked directly, because subBusinessId can only be chosen in the
        // subtype dialog, which requires mainType, and it is cleared whenever the main type
        // changes.
        if (selectedFiles == null || selectedFiles.size() == 0) {
            DialogHelper.showToast(this, iconHint);
        } else if (productNameInput.getText().toString().trim().equals("")) {
            DialogHelper.showToast(this, setProductNameText);
        } else if (productNameInput.getText().toString().trim().length() > 20) {
            DialogHelper.showToast(this, "作品名称不大于20个字符!");
        } else if (subBusinessId == null) {
            DialogHelper.showToast(this, chooseSubTypesText);
        } else if (parameters == null || parameters.size() == 0) {
            DialogHelper.showToast(this, setProductParasText);
        } else if (workingDaysInput.getText().toString().trim().equals("")) {
            DialogHelper.showToast(this, setProductDaysText);
        } else {
            final TempShopServiceItem entity = new TempShopServiceItem();
            entity.setName(productNameInput.getText().toString().trim());
            entity.setBusinessId(mainType);
            entity.setSubBusinessId(subBusinessId);
            entity.setParameters(parameters);
            entity.setWorkType(workType);
            entity.setQuantity(quantity);
            entity.setRefUrl(refLinkUrl);
            // The speed switch maps to order type 1 when on and 0 when off.
            entity.setOrderType(speedSwitch.isChecked() ? 1 : 0);
            // A location is attached only when one was picked. The district is not included.
            if (province != null) {
                CityLocationWrapper loc = new CityLocationWrapper();
                loc.setCountry("中国");
                loc.setProvince(province);
                loc.setCity(city);
                entity.setProjectLocation(loc);
            }
            entity.setDays(Integer.parseInt(workingDaysInput.getText().toString().trim()));
            // Prices are passed in cents as stored, with 0 for an unset bound.
            entity.setPrice(lowPrice);
            entity.setUpperPrice(upperPrice);
            entity.setEnabled(immediate);

            // The dialog is indeterminate and cancelable, so the user can dismiss it while uploads
            // continue.
            progressDialog = ProgressDialog.show(this, null, dataWaitingText, true, true);

            // Clears results from any earlier attempt so that the completion count in
            // onImageUploaded starts at zero.
            uploadedFiles.clear();

            // Upload requests carry only the token. The JSON content type is added separately for
            // the final save.
            final HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("X-Auth-Token", token);

            // The first image is uploaded before the rest, and its URL becomes the item's main
            // image.
            ImageCompressor.compressImage(getApplicationContext(), new File(selectedFiles.get(0)), new FileCallback() {

                @Override
                public void onSuccess(File file) {
                    ShopApi.uploadFile(getApplicationContext(), "serviceItemImage", headers, "FILE_TASK1",
                            file, new ResponseCallback<String>() {

                                @Override
                                public void onFailure(int statusCode, Request message, Exception exception) {
                                    progressDialog.dismiss();
                                    ErrorResponse error = ShopApi.toErrorResponse(statusCode, exception);
                                    DialogHelper.showError(NewAddBimProductionActivity.this, statusCode, error, sendFailedText);
                                }

                                @Override
                                public void onSuccess(int statusCode, String res) {
                                    FileInfo info = ShopApi.fromJson(res, FileInfo.class);
                                    entity.setImageUrl(info.getUrl());
                                    uploadAdditionalImages(headers, token, entity);
                                }
                            });
                }

                @Override
                public void onFailure(String err) {
                    progressDialog.dismiss();
                    DialogHelper.showToast(NewAddBimProductionActivity.this, sendFailedText);
                }
            });
        }
    }

    /**
     * Dispatches each registered row or button by its view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_type_ll: {
                showMainTypeDialog();
                break;
            }
            case R.id.save_btn: {
                submitProduct(false);
                break;
            }
            case R.id.shangjia_btn: {
                submitProduct(true);
                break;
            }
            case R.id.project_moment_ll: {
                // Passes the stored stage, or null when there is none, as the preselected value.
                openSingleChooser("工程阶段",
                        parameters.containsKey("工程阶段") ? parameters.get("工程阶段") : null, false);
                break;
            }
            case R.id.project_loc_ll: {
                openAddressPicker();
                break;
            }
            case R.id.delete_tv: {
                clearVideo();
                break;
            }
            case R.id.sub_type_ll: {
                showSubTypeDialog();
                break;
            }
            case R.id.service_content_ll: {
                // Service content is the only chooser opened with the other option enabled.
                openBusinessParamsChooser("服务内容", parameters.containsKey("应用服务内容") ? parameters.get("应用服务内容") : null, true);
                break;
            }
            case R.id.zhangshu_ll: {
                // The area dialog edits quantityText and sets quantity from the confirmed number.
                showNumberInputDialog("设置面积", quantityText);
                break;
            }
            case R.id.add_ll: {
                openVideoPicker();
                break;
            }
            case R.id.price_ll: {
                // The dialog starts from the current cent bounds, and the listener receives both
                // fields as strings.
                DialogHelper.showPriceRangeDialog(this, lowPrice, upperPrice, new PriceRangeListener() {

                    @Override
                    public void onPriceRangeSelected(String low, String upper) {
                        // Both fields empty leaves the price unchanged. An empty field stores 0
                        // for that bound. Values are converted to cents by rounding, so "12.5"
                        // becomes 1250.
                        if (!low.equals("") || !upper.equals("")) {
                            if (low.equals("") && !upper.equals("")) {
                                lowPrice = 0;
                                upperPrice = Math.round(Float.parseFloat(upper) * 100);
                                refreshPriceText();
                            } else if (!low.equals("") && upper.equals("")) {
                                lowPrice = Math.round(Float.parseFloat(low) * 100);
                                upperPrice = 0;
                                refreshPriceText();
                            } else {
                                // The comparison uses the scaled floats. For example, low 20 and
                                // upper 10 shows a toast and keeps the previous price.
                                if (Float.parseFloat(upper) * 100 < Float.parseFloat(low) * 100) {
                                    DialogHelper.showToast(NewAddBimProductionActivity.this, "最高价不得小于最低价!");
                                } else {
                                    lowPrice = Math.round(Float.parseFloat(low) * 100);
                                    upperPrice = Math.round(Float.parseFloat(upper) * 100);
                                    refreshPriceText();
                                }
                            }
                        }
                    }
                });
                break;
            }
            case R.id.product_xingzhi_ll: {
                // This chooser is opened with workType, so its result sets workType rather than a
                // parameters entry.
                openSingleChooser("作品性质", workType, false);
                break;
            }
            case R.id.ref_link_ll: {
                showLinkInputDialog();
                break;
            }
            case R.id.mo_xing_jin_du_ll: {
                // Model precision is stored in parameters under the same label that the chooser
                // returns as its title.
                openBusinessParamsChooser("模型精度", parameters.containsKey("模型精度") ? parameters.get("模型精度") : null, false);
                break;
            }
        }
    }
}
