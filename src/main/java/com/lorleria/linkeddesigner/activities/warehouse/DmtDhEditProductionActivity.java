/*
 * Edits an existing shop service item passed in as the "PRODUCT_ITEM" Parcelable and saves the
 * changes back to the server. onCreate must run bindViews, fillForm and enterEditMode in that
 * order: views first, then values copied from the item, then edit styling that reads those values.
 * Field pickers return through onActivityResult or dialog callbacks and update both the backing
 * fields and the views. Saving builds a TempShopServiceItem and chains asynchronous steps: upload
 * the cover image if needed, upload the other local images in parallel, upload or clear the video,
 * then send the update and finish with RESULT_OK. Upload callbacks compare list identity with the
 * lists from the latest submit and ignore responses from earlier runs.
 */
package com.lorleria.linkeddesigner.activities.warehouse;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import okhttp3.Request;

import com.lorleria.linkeddesigner.R;
import com.lorleria.linkeddesigner.adapters.ImageListAdapter;
import com.lorleria.linkeddesigner.callback.FileCallback;
import com.lorleria.linkeddesigner.callback.ImageRemoveListener;
import com.lorleria.linkeddesigner.callback.PriceRangeListener;
import com.lorleria.linkeddesigner.callback.ResponseCallback;
import com.lorleria.linkeddesigner.activities.addresses.NormalAddressActivity;
import com.lorleria.linkeddesigner.activities.projects.SingleChooseActivity;
import com.lorleria.linkeddesigner.util2.ScreenUtils;
import com.lorleria.linkeddesigner.util.AppPreferences;
import com.lorleria.linkeddesigner.util.DialogHelper;
import com.lorleria.linkeddesigner.util.FileUtils;
import com.lorleria.linkeddesigner.util.FormatUtils;
import com.lorleria.linkeddesigner.util.ImageCompressor;
import com.lorleria.linkeddesigner.util.PermissionUtils;
import com.lorleria.linkeddesigner.util.ShopApi;
import com.lorleria.linkeddesigner.model.BusinessTypeModel;
import com.lorleria.linkeddesigner.model.CityLocationWrapper;
import com.lorleria.linkeddesigner.model.ErrorResponse;
import com.lorleria.linkeddesigner.model.FileInfo;
import com.lorleria.linkeddesigner.model.ShopServiceItem;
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
 * 编辑作品
 */
public class DmtDhEditProductionActivity extends Activity implements View.OnClickListener, ImageRemoveListener {
    /**
     * Screen width in pixels. It is read once in onCreate and used only to size the image grid
     * cells.
     */
    private int screenWidth;

    private View productNameStar;
    private EditText productNameEt;

    private View mainTypeStar;
    private TextView mainTypeTv;
    private ImageView mainTypeArrow;

    private View subTypeStar;
    private TextView subTypeTv;
    private ImageView subTypeArrow;

    private View orderAttributesStar;
    private TextView orderAttributesTv;
    private ImageView orderAttributesArrow;

    private View refLinkStar;
    private TextView refLinkTv;
    private ImageView refLinkArrow;

    private View productMethodStar;
    private TextView productMethodTv;
    private ImageView productMethodArrow;

    private View productXingzhiStar;
    private TextView productXingzhiTv;
    private ImageView productXingzhiArrow;

    private View projectLocStar;
    private TextView projectLocTv;
    private ImageView projectLocArrow;

    private View workingDayStar;
    private EditText workingDayEt;

    private View priceStar;
    private TextView priceTv;

    private TextView speedStar;
    private SwitchButton orderTypeSwitch;

    private MyGridView imageGridView;
    /**
     * Pixel width of one image cell in the three-column grid, computed in onCreate and passed to
     * ImageListAdapter.
     */
    private int imageItemWidth;
    private ImageListAdapter imageAdapter;

    /**
     * addLl is the "add video" entry and cankaoRl shows an existing video. updateVideoVisibility
     * keeps exactly one of them visible.
     */
    private View addLl, cankaoRl;
    /**
     * null means no video. A value starting with "http" is the server video and is kept as is. ""
     * (set only in submit) clears the video on save. Any other value is a local file path that
     * gets uploaded.
     */
    private String videoUrl;

    private String purpose;
    /**
     * Extra parameters copied from the item. Only the "制作手法" key is read or written in this
     * screen.
     */
    private HashMap<String, String> parameters;
    private String workType;
    private String refUrl;
    /**
     * Prices are stored in hundredths (cents), so 1250 is displayed as 12.5. A value of 0 means
     * that bound is not set.
     */
    private long price;
    private long upperPrice;
    /**
     * Backing list for the image grid. Entry 0 is the item's main image and the rest are extra
     * images. Entries starting with "http" are server URLs, other entries are local paths, and the
     * literal "add" marks the trailing add tile.
     */
    private ArrayList<String> imageList;

    /**
     * Set to true by enterEditMode. The field click handlers in onClick do nothing while this is
     * false.
     */
    private boolean editable;

    private ShopServiceItem shopServiceItem;

    /**
     * These three lists are recreated on every submit. Upload callbacks compare their captured
     * reference with the current field to detect a newer submit. remoteImageUrls collects the
     * final extra-image URLs, localImagePaths holds files still to upload, and uploadedFiles
     * counts finished uploads.
     */
    private ArrayList<String> remoteImageUrls;
    private ArrayList<String> localImagePaths;
    private ArrayList<FileInfo> uploadedFiles;

    private ProgressDialog progressDialog;

    private String cancelText;
    private String noticeText;
    private String goodsInfoNeedSaveText;
    private String exitGoodsText;
    private String setProductNameText;
    private String setProductPriceText;
    private String setProductDaysText;
    private String setProductParasText;
    private String chooseMainTypesText, chooseSubTypesText;
    private String dataWaitingText;
    private String noSdcardText;
    private String sendFailedText;
    private String iKnowText;
    private String confirmText;

    /**
     * Index chosen in the open main-type dialog, or -1 for none. It is applied only when the
     * dialog is confirmed.
     */
    private int mainTypeIndex = -1;
    private int subTypeIndex = -1;

    /**
     * Ids as loaded from the item. hasChanges compares against them, and showSubTypeDialog uses
     * the main id to tell whether any main type has ever been set.
     */
    private String originalBusinessId;
    private String originalSubBusinessId;

    private String businessId;
    private String subBusinessId;

    /**
     * Location loaded from the item. It is used for display and as the picker's start value, but
     * it is never sent back on save.
     */
    private CityLocationWrapper projectLocation;

    /**
     * Stays null until the location picker returns. A non-null province means the user picked a
     * new location, which both hasChanges and submit rely on.
     */
    private String province, city, district;

    /**
     * Caches localized strings in fields. onCreate calls this first, before any dialog or toast
     * can read these fields.
     */
    private void initStrings() {
        cancelText = getResources().getString(R.string.cancel);
        noticeText = getResources().getString(R.string.notice);
        goodsInfoNeedSaveText = getResources().getString(R.string.goods_info_need_save);
        exitGoodsText = getResources().getString(R.string.exit_goods);
        setProductNameText = getResources().getString(R.string.set_product_name);
        chooseMainTypesText = getResources().getString(R.string.choose_main_types);
        chooseSubTypesText = getResources().getString(R.string.choose_sub_types);
        setProductPriceText = getResources().getString(R.string.set_product_price);
        setProductDaysText = getResources().getString(R.string.set_product_days);
        setProductParasText = getResources().getString(R.string.set_product_paras);
        dataWaitingText = getResources().getString(R.string.data_waiting);
        noSdcardText = getResources().getString(R.string.no_sdcard);
        sendFailedText = getResources().getString(R.string.send_failed);
        iKnowText = getResources().getString(R.string.i_know);
        confirmText = getResources().getString(R.string.confirm);
    }

    /**
     * Runs after each image upload completes, or once with a null fileInfo when there are no local
     * images left to upload. Once every local image is done, it finishes the image URL list and
     * then chooses the video step. For example, with three local images, only the third callback
     * gets past the size check.
     */
    private void onImageUploaded(HashMap<String, String> headers, String accessToken, FileInfo fileInfo, TempShopServiceItem tempShopServiceItem) {
        // No pending local images, so remoteImageUrls already holds every extra image and fileInfo
        // is null and not used.
        if (localImagePaths.size() == 0) {
            tempShopServiceItem.setImageUrls(remoteImageUrls);

            // videoUrl is never null here, because submit replaces null with "" before any upload
            // starts.
            if (videoUrl.startsWith("http")) {
                uploadProduct(accessToken, tempShopServiceItem);
            } else {
                if (videoUrl.equals("")) {
                    // 清空视频
                    tempShopServiceItem.setVideoId("");
                    uploadProduct(accessToken, tempShopServiceItem);
                } else {
                    uploadVideo(headers, accessToken, tempShopServiceItem);
                }
            }
        } else {
            // Uploads run in parallel, so uploadedFiles fills in completion order. The extra image
            // URLs therefore follow finish order, not the order shown in the grid.
            uploadedFiles.add(fileInfo);
            // Continues only when the last parallel upload finishes. If any upload failed, this
            // count is never reached and the item is not saved.
            if (uploadedFiles.size() == localImagePaths.size()) {
                for (FileInfo info : uploadedFiles) {
                    remoteImageUrls.add(info.getUrl());
                }

                tempShopServiceItem.setImageUrls(remoteImageUrls);

                if (videoUrl.startsWith("http")) {
                    uploadProduct(accessToken, tempShopServiceItem);
                } else {
                    if (videoUrl.equals("")) {
                        // 清空视频
                        tempShopServiceItem.setVideoId("");
                        uploadProduct(accessToken, tempShopServiceItem);
                    } else {
                        uploadVideo(headers, accessToken, tempShopServiceItem);
                    }
                }
            }
        }
    }

    /**
     * Used only when the grid has no server image. It uploads the first local image alone so that
     * it becomes the cover (setImageUrl), then passes the rest to uploadImages.
     */
    private void uploadFirstImage(final HashMap<String, String> headers, final String accessToken, final TempShopServiceItem tempShopServiceItem) {
        // Captures the list owned by this submit. If a later submit replaces localImagePaths, this
        // upload's response is dropped instead of changing the newer list.
        final ArrayList<String> pending = localImagePaths;
        ImageCompressor.compressImage(getApplicationContext(), new File(localImagePaths.get(0)), new FileCallback() {
            @Override
            public void onSuccess(File file) {
                ShopApi.uploadFile(getApplicationContext(), "serviceItemImage", headers, "FILE_TASK1", file, new ResponseCallback<String>() {
                    @Override
                    public void onSuccess(int statusCode, String responseBody) {
                        if (pending != localImagePaths) {
                            return;
                        }
                        // Removes the cover from the pending list, so uploadImages only sees the
                        // extra images. If none are left, uploadImages goes straight to
                        // onImageUploaded.
                        localImagePaths.remove(0);
                        FileInfo fileInfo = ShopApi.fromJson(responseBody, FileInfo.class);
                        tempShopServiceItem.setImageUrl(fileInfo.getUrl());

                        uploadImages(headers, accessToken, tempShopServiceItem);
                    }

                    @Override
                    public void onFailure(int statusCode, Request response, Exception e) {
                        // A failed cover upload stops the chain. The progress dialog is closed and
                        // the item is not sent.
                        progressDialog.dismiss();
                        ErrorResponse errorResponse = ShopApi.toErrorResponse(statusCode, e);
                        DialogHelper.showError(DmtDhEditProductionActivity.this, statusCode, errorResponse, sendFailedText);
                    }
                });
            }

            @Override
            public void onFailure(String errMsg) {
                // Compression failed before any network call was made, so only a toast is shown.
                progressDialog.dismiss();
                DialogHelper.showToast(DmtDhEditProductionActivity.this, sendFailedText);
            }
        });
    }

    /**
     * 上传文字文本
     */
    private void uploadProduct(String accessToken, TempShopServiceItem tempShopServiceItem) {
        HashMap<String, String> headersWithToken = new HashMap<>();
        headersWithToken.put("Content-Type", "application/json");
        headersWithToken.put("X-Auth-Token", accessToken);

        try {
            ShopApi.updateShopServiceItem(getApplicationContext(), headersWithToken, "PRODUCT_TASK", shopServiceItem.getShopId(),
                    shopServiceItem.getId(),
                    tempShopServiceItem, new ResponseCallback<String>() {
                        @Override
                        public void onSuccess(int statusCode, String responseBody) {
                            progressDialog.dismiss();
                            // RESULT_OK tells the calling screen the item was saved before this
                            // activity closes.
                            setResult(RESULT_OK);
                            DmtDhEditProductionActivity.this.finish();
                        }

                        @Override
                        public void onFailure(int statusCode, Request response, Exception e) {
                            progressDialog.dismiss();
                            ErrorResponse errorResponse = ShopApi.toErrorResponse(statusCode, e);
                            Log.e("put product", "" + statusCode);
                            Log.e("put product", errorResponse.getMessage());
                            DialogHelper.showError(DmtDhEditProductionActivity.this, statusCode, errorResponse, "保存失败!");
                        }
                    });
        } catch (UnsupportedEncodingException e) {
            Log.e("put product", e.getMessage());
            progressDialog.dismiss();
        }
    }

    /**
     * Opens the list picker with request code 1000. The picker returns the same "TITLE" extra, and
     * onActivityResult uses that title to decide which field receives the chosen value.
     */
    private void startSingleChoose(String title, String checkItem, boolean hasOther) {
        Intent intent = new Intent(this, SingleChooseActivity.class);
        intent.putExtra("TITLE", title);
        intent.putExtra("CATEGORY_ID", shopServiceItem.getCategoryId());
        intent.putExtra("DATA", checkItem);
        intent.putExtra("HAS_OTHER", hasOther);
        startActivityForResult(intent, 1000);
    }

    /**
     * Starts compression and upload for every remaining local image at once, with no ordering
     * between them. Each success goes to onImageUploaded, which waits until all have finished.
     */
    private void uploadImages(final HashMap<String, String> headers, final String accessToken, final TempShopServiceItem tempShopServiceItem) {
        // Identity snapshot of this submit's counter list. Responses from an earlier submit are
        // ignored once submit has created a new list.
        final ArrayList<FileInfo> batch = uploadedFiles;
        if (localImagePaths.size() > 0) {
            for (int i = 0; i < localImagePaths.size(); i++) {
                // 压缩图片
                ImageCompressor.compressImage(getApplicationContext(), new File(localImagePaths.get(i)), new FileCallback() {
                    @Override
                    public void onSuccess(File file) {
                        ShopApi.uploadFile(getApplicationContext(), "serviceItemImage", headers, "FILE_TASK", file, new ResponseCallback<String>() {
                            @Override
                            public void onSuccess(int statusCode, String responseBody) {
                                if (batch != uploadedFiles) {
                                    return;
                                }
                                FileInfo fileInfo = ShopApi.fromJson(responseBody, FileInfo.class);
                                onImageUploaded(headers, accessToken, fileInfo, tempShopServiceItem);
                            }

                            @Override
                            public void onFailure(int statusCode, Request response, Exception e) {
                                // Any single failure closes the progress dialog and shows an
                                // error. Uploads already started keep running, but the item is not
                                // sent because the count never completes.
                                progressDialog.dismiss();
                                ErrorResponse errorResponse = ShopApi.toErrorResponse(statusCode, e);
                                DialogHelper.showError(DmtDhEditProductionActivity.this, statusCode, errorResponse, sendFailedText);
                            }
                        });
                    }

                    @Override
                    public void onFailure(String errMsg) {
                        progressDialog.dismiss();
                        DialogHelper.showToast(DmtDhEditProductionActivity.this, sendFailedText);
                    }
                });
            }
        } else {
            // No extra local images, so the chain moves straight to the video and product steps.
            onImageUploaded(headers, accessToken, null, tempShopServiceItem);
        }
    }

    /**
     * Copies the item into the views and fields and records the original ids for hasChanges. It
     * must run after bindViews, because it writes to the views and also binds the grid itself
     * before setting it up.
     */
    private void fillForm() {
        productNameEt.setText(shopServiceItem.getName());

        businessId = shopServiceItem.getBusinessId();
        originalBusinessId = shopServiceItem.getBusinessId();

        mainTypeTv.setText(shopServiceItem.getBusiness());

        subBusinessId = shopServiceItem.getSubBusinessId();
        originalSubBusinessId = shopServiceItem.getSubBusinessId();

        subTypeTv.setText(shopServiceItem.getSubBusiness());

        purpose = shopServiceItem.getPurpose();
        orderAttributesTv.setText(purpose);

        parameters = shopServiceItem.getParameters();
        refUrl = shopServiceItem.getRefUrl();
        refLinkTv.setText(refUrl);

        if (parameters.containsKey("制作手法")) {
            if (parameters.get("制作手法") != null) {
                productMethodTv.setText(parameters.get("制作手法"));
            }
        }

        workType = shopServiceItem.getWorkType();
        productXingzhiTv.setText(workType);

        // Reset so that hasChanges and submit treat the location as unchanged until the picker
        // returns.
        province = null;
        city = null;
        district = null;
        projectLocation = shopServiceItem.getProjectLocation();
        if (projectLocation != null ) {
            // Shows country, province and city. The district is not displayed.
            projectLocTv.setText(projectLocation.getCountry() + " " + projectLocation.getProvince() + " " +projectLocation.getCity());
        }

        // Stored as text. hasChanges and submit compare the edited text against this same "" +
        // getDays() string to detect an edit.
        workingDayEt.setText("" + shopServiceItem.getDays());

        price = shopServiceItem.getPrice();
        upperPrice = shopServiceItem.getUpperPrice();
        updatePriceText();

        // videoUrl stays null when the item has no video or its URL is empty, which makes the "add
        // video" entry show.
        if (shopServiceItem.getVideo() != null) {
            if (shopServiceItem.getVideo().getUrl() != null) {
                if (!shopServiceItem.getVideo().getUrl().equals("")) {
                    videoUrl = shopServiceItem.getVideo().getUrl();
                }
            }
        }

        // 更新视频UI
        updateVideoVisibility();

        imageGridView = (MyGridView) findViewById(R.id.mGridView);

        imageList = new ArrayList<>();
        // The main image comes first, which submit relies on when it chooses the cover.
        imageList.add(shopServiceItem.getImageUrl());
        imageList.addAll(shopServiceItem.getImageUrls());

        // An order type of 1 maps to the switch being on. submit maps it back the same way.
        orderTypeSwitch.setChecked(shopServiceItem.getOrderType() == 1);

        // Runs last, because it needs both imageList and imageGridView to be set.
        setupImageGrid();
    }

    /**
     * Runs only when videoUrl is a local path. It uploads the file, stores the returned file id as
     * the item's video id, then sends the item.
     */
    private void uploadVideo(final HashMap<String, String> headers, final String accessToken, final TempShopServiceItem tempShopServiceItem) {
        File file = new File(videoUrl);
        ShopApi.uploadFile(getApplicationContext(), "videoFile", headers, "FILE_TASK", file, new ResponseCallback<String>() {
            @Override
            public void onSuccess(int statusCode, String responseBody) {
                FileInfo fileInfo = ShopApi.fromJson(responseBody, FileInfo.class);
                tempShopServiceItem.setVideoId(fileInfo.getId());
                uploadProduct(accessToken, tempShopServiceItem);
            }

            @Override
            public void onFailure(int statusCode, Request response, Exception e) {
                progressDialog.dismiss();
                ErrorResponse errorResponse = ShopApi.toErrorResponse(statusCode, e);
                // A failed video upload stops the save. Images already uploaded are not sent.
                DialogHelper.showError(DmtDhEditProductionActivity.this, statusCode, errorResponse, "视频上传失败!");
            }
        });
    }

    /**
     * Adds the "add" tile only when there are 1 to 5 entries and the tile is not already last. For
     * example, 2 images give [img, img, "add"], while 6 images give no tile. Tapping the tile
     * opens the image picker.
     */
    private void setupImageGrid() {
        if (imageList.size() > 0 && imageList.size() < 6 && !imageList.get(imageList.size() - 1).equals("add")) {
            imageList.add("add");
        }
        imageAdapter = new ImageListAdapter(getApplicationContext(), imageList, imageItemWidth, this);
        imageGridView.setAdapter(imageAdapter);

        imageGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (imageList.get(position).equals("add")) {
                    pickImages();
                }
            }
        });
    }

    /**
     * Builds the price label from cents. Both set and equal gives one value, both set and
     * different gives a "from 至 to" range, one set gives that value alone, and neither set gives
     * null. For example, 1250 and 3000 are formatted from 12.5 and 30.0.
     */
    private void updatePriceText() {
        String priceText = null;
        if (price != 0 && upperPrice != 0) {
            if (price == upperPrice) {
                priceText = FormatUtils.formatDecimal(((float) upperPrice) / 100) + " 元";
            } else {
                priceText = String.format("%s 至 %s 元", FormatUtils.formatDecimal(price / 100f), FormatUtils.formatDecimal(upperPrice / 100f));
            }
        } else if (price == 0 && upperPrice != 0) {
            priceText = FormatUtils.formatDecimal(((float) upperPrice) / 100) + " 元";
        } else if (price != 0 && upperPrice == 0) {
            priceText = FormatUtils.formatDecimal(((float) price) / 100) + " 元";
        }

        // Adds a per-unit suffix based on the category id. Other categories get no suffix.
        if (priceText != null) {
            if (shopServiceItem.getCategoryId().equals("dmt")) {
                priceText = priceText + "/分钟";
            } else if (shopServiceItem.getCategoryId().equals("dh")) {
                priceText = priceText + "/秒";
            }
        }

        // A null text clears the label, so the hint set by enterEditMode shows instead.
        priceTv.setText(priceText);
    }

    /**
     * Opens the system content chooser filtered to MP4 files. The result comes back under request
     * code 1002.
     */
    private void pickVideo() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("video/mp4");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(intent, 1002);
    }

    /**
     * Requires storage permission. The camera option is shown only when camera permission is also
     * granted. Results come back under request code 123.
     */
    private void pickImages() {
        if (!PermissionUtils.hasStoragePermissions(getApplicationContext())) {
            DialogHelper.createMessageDialog(this, "请开启应用存储权限!", iKnowText, null).show();
        } else {
            Intent intent = new Intent(this, MultiImageSelectorActivity.class);
            intent.putExtra("show_camera", PermissionUtils.hasCameraPermission(getApplicationContext()));
            // imageList includes the "add" tile here, so 7 minus its size leaves room for six
            // images in total. For example, 3 images plus the tile give size 4, so 3 more can be
            // picked.
            intent.putExtra("max_select_count", 7 - imageList.size());
            intent.putExtra("select_count_mode", 1);
            startActivityForResult(intent, 123);
        }
    }

    /**
     * Prefills the current link, trimmed, with the cursor at the end. Confirming stores the
     * trimmed text, which can be "" rather than null.
     */
    private void showRefLinkDialog() {
        final EditText input = new EditText(this);
        if (refUrl != null) {
            input.setText(refUrl.trim());
            input.setSelection(refUrl.trim().length());
        }

        DialogHelper.createInputDialog(this, "链接地址", "请输入链接地址", input, "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                refUrl = input.getText().toString().trim();
                refLinkTv.setText(refUrl);
            }
        }, "取消", null).show();
    }

    /**
     * 进入编辑模式
     */
    private void enterEditMode() {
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
        if (purpose == null) {
            orderAttributesTv.setHint("请选择");
        }
        orderAttributesArrow.setVisibility(View.VISIBLE);

        refLinkStar.setVisibility(View.INVISIBLE);
        if (refUrl == null) {
            refLinkTv.setHint("请设置链接地址");
        }
        refLinkArrow.setVisibility(View.VISIBLE);

        productMethodStar.setVisibility(View.INVISIBLE);
        if (!parameters.containsKey("制作手法")) {
            productMethodTv.setHint("请选择");
        } else if (parameters.get("制作手法") == null) {
            productMethodTv.setHint("请选择");
        }

        projectLocStar.setVisibility(View.INVISIBLE);
        if (projectLocation == null) {
            projectLocTv.setHint("请选择");
        }

        workingDayStar.setVisibility(View.VISIBLE);

        productXingzhiStar.setVisibility(View.INVISIBLE);
        if (workType == null) {
            productXingzhiTv.setHint("请选择");
        }

        productXingzhiArrow.setVisibility(View.VISIBLE);
        priceStar.setVisibility(View.INVISIBLE);
        if (price == 0 && upperPrice == 0) {
            priceTv.setHint("请设置价格");
        }

        speedStar.setVisibility(View.INVISIBLE);

        // Unlocks the field click handlers in onClick.
        editable = true;
    }

    /**
     * Lists the business types for the item's category and preselects the one matching businessId.
     */
    private void showMainTypeDialog() {
        final ArrayList<BusinessTypeModel> businessTypes = ShopApi.getBusinessTypes(getApplicationContext(), shopServiceItem.getCategoryId());
        BusinessTypeModel[] businessTypeModels = businessTypes.toArray(new BusinessTypeModel[businessTypes.size()]);

        int defaultSelect = -1;
        // Reset on every open, so a selection left over from a cancelled dialog is not applied.
        mainTypeIndex = -1;
        if (businessId != null) {
            for (int i = 0; i < businessTypeModels.length; ++i) {
                if (businessId.equals(businessTypeModels[i].getValue())) {
                    defaultSelect = i;
                    mainTypeIndex = i;
                    break;
                }
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(chooseMainTypesText);
        ArrayAdapter<BusinessTypeModel> adapter = new ArrayAdapter<BusinessTypeModel>(this, android.R.layout.simple_list_item_single_choice, businessTypes);
        builder.setSingleChoiceItems(adapter, defaultSelect, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mainTypeIndex = which;
            }
        });
        builder.setPositiveButton(confirmText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mainTypeIndex != -1) {
                    BusinessTypeModel model = businessTypes.get(mainTypeIndex);

                    mainTypeTv.setText(model.getName());
                    // Changing the main type clears the sub type, because the sub types are loaded
                    // per main type. submit then blocks saving until a new sub type is chosen.
                    businessId = model.getValue();

                    // 更新副类型
                    subTypeTv.setText(null);
                    subBusinessId = null;
                }
            }
        });
        builder.setNegativeButton(cancelText, null);
        builder.show();
    }

    /**
     * Lists the sub types of the current businessId and preselects the one matching subBusinessId.
     * The selection is applied only on confirm.
     */
    private void showSubTypeDialog() {
        if (originalBusinessId == null && businessId == null) {
            DialogHelper.showToast(this, chooseMainTypesText);
            return;
        }

        final ArrayList<SubBusinessTypeModel> subBusinessTypes = ShopApi.getSubBusinessTypes(getApplicationContext(), businessId);
        SubBusinessTypeModel[] subBusinessTypeModels = subBusinessTypes.toArray(new SubBusinessTypeModel[subBusinessTypes.size()]);

        int defaultSelect = -1;
        subTypeIndex = -1;
        // After a main type change subBusinessId is null, so nothing is preselected.
        if (subBusinessId != null) {
            for (int i = 0; i < subBusinessTypeModels.length; ++i) {
                if (subBusinessId.equals(subBusinessTypeModels[i].getValue())) {
                    defaultSelect = i;
                    subTypeIndex = i;
                    break;
                }
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(chooseSubTypesText);
        ArrayAdapter<SubBusinessTypeModel> adapter = new ArrayAdapter<SubBusinessTypeModel>(this,
                android.R.layout.simple_list_item_single_choice, subBusinessTypes);
        builder.setSingleChoiceItems(adapter, defaultSelect, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                subTypeIndex = which;
            }
        });
        builder.setPositiveButton(confirmText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (subTypeIndex != -1) {
                    SubBusinessTypeModel model = subBusinessTypes.get(subTypeIndex);
                    subTypeTv.setText(model.getName());
                    subBusinessId = model.getValue();
                }
            }
        });
        builder.setNegativeButton(cancelText, null);
        builder.show();
    }

    /**
     * Sets the picker's start values. The user's earlier pick comes first. Otherwise the item's
     * province and city are used with an empty district. When the item has no province, a fixed
     * default is used. Results come back under request code 1006.
     */
    private void chooseLocation() {
        Intent intent = new Intent(this, NormalAddressActivity.class);
        if (province == null) {
            if (projectLocation != null) {
                if (projectLocation.getProvince() == null || projectLocation.getProvince().equals("")) {
                    // 中国, 上海市, 上海市, 杨浦区
                    intent.putExtra("province", "上海市");
                    intent.putExtra("city", "上海市");
                    intent.putExtra("district", "杨浦区");
                } else {
                    intent.putExtra("province", projectLocation.getProvince());
                    intent.putExtra("city", projectLocation.getCity());
                    intent.putExtra("district", "");
                }
            } else {
                // 中国, 上海市, 上海市, 杨浦区
                intent.putExtra("province", "上海市");
                intent.putExtra("city", "上海市");
                intent.putExtra("district", "杨浦区");
            }
        } else {
            intent.putExtra("province", province);
            intent.putExtra("city", city);
            intent.putExtra("district", district);
        }
        // The picker is asked to skip the district level, which matches the district not being
        // shown or sent.
        intent.putExtra("NO_DISTRICT", true);
        startActivityForResult(intent, 1006);
    }

    /**
     * Decides whether leaving should ask for confirmation. Only these are compared: name, main and
     * sub type ids, whether a location was picked, the working-days text and the two price bounds.
     * The type checks return true early.
     */
    private boolean hasChanges() {
        // 是否拥有修改
        boolean changed = false;
        if (shopServiceItem != null) {
            // If the name differs, nothing else is checked and the result is true.
            if (!productNameEt.getText().toString().trim().equals(shopServiceItem.getName())) {
                changed = true;
            } else {
                // A null current id counts as unchanged, so clearing the sub type after a main
                // type change is caught only by the main id check.
                if (businessId != null) {
                    if (originalBusinessId == null) {
                        return true;
                    } else {
                        if (!originalBusinessId.equals(businessId)) {
                            return true;
                        }
                    }
                }
                if (subBusinessId != null) {
                    if (originalSubBusinessId == null) {
                        return true;
                    } else {
                        if (!originalSubBusinessId.equals(subBusinessId)) {
                            return true;
                        }
                    }
                }
                if (province != null) {
                    changed = true;
                } else if (!workingDayEt.getText().toString().trim().equals("" + shopServiceItem.getDays())) {
                    changed = true;
                } else if (price != shopServiceItem.getPrice() ||
                        upperPrice != shopServiceItem.getUpperPrice()) {
                    changed = true;
                }
            }
        }

        return changed;
    }

    /**
     * Shows the "add" entry when there is no video and the existing-video panel otherwise.
     */
    private void updateVideoVisibility() {
        if (videoUrl == null) {
            // 显示添加
            addLl.setVisibility(View.VISIBLE);
            cankaoRl.setVisibility(View.GONE);
        } else {
            // 显示删除
            addLl.setVisibility(View.GONE);
            cankaoRl.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Leaves videoUrl null. On save, submit turns that into "", which clears the server video id.
     */
    private void clearVideo() {
        videoUrl = null;
        updateVideoVisibility();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dmt_dh_edit_production);

        initStrings();

        screenWidth = ScreenUtils.getScreenSize(this)[0];
        int spaceSize = ScreenUtils.dpToPx(getApplicationContext(), 40f);
        // Divides the width left after 40dp of spacing among three columns. For example, 1080px
        // wide at density 3 leaves (1080 - 120) / 3 = 320px per cell.
        imageItemWidth = (int)((screenWidth - spaceSize) / 3.0f);

        shopServiceItem = getIntent().getParcelableExtra("PRODUCT_ITEM");

        // Order matters: fillForm writes to the bound views, and enterEditMode reads the values
        // fillForm stored.
        bindViews();
        fillForm();
        enterEditMode();
    }

    /**
     * Looks up the views and registers this activity as the click listener. The image grid is
     * bound in fillForm instead.
     */
    private void bindViews() {
        productNameStar = findViewById(R.id.product_name_star);
        productNameEt = (EditText) findViewById(R.id.product_name_et);

        mainTypeStar = findViewById(R.id.main_type_star);
        mainTypeTv = (TextView) findViewById(R.id.main_type_tv);
        mainTypeArrow = (ImageView) findViewById(R.id.main_type_arrow);

        subTypeStar = findViewById(R.id.sub_type_star);
        subTypeTv = (TextView) findViewById(R.id.sub_type_tv);
        subTypeArrow = (ImageView) findViewById((R.id.sub_type_arrow));

        orderAttributesStar = findViewById(R.id.order_attributes_star);
        orderAttributesTv = (TextView) findViewById(R.id.order_attributes_tv);
        orderAttributesArrow = (ImageView) findViewById(R.id.order_attributes_arrow);

        refLinkStar = findViewById(R.id.ref_link_star);
        refLinkTv = (TextView) findViewById(R.id.ref_link_tv);
        refLinkArrow = (ImageView) findViewById(R.id.ref_link_arrow);

        productMethodStar = findViewById(R.id.product_method_star);
        productMethodTv = (TextView) findViewById((R.id.product_method_tv));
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
        findViewById(R.id.ref_link_ll).setOnClickListener(this);
        findViewById(R.id.product_method_ll).setOnClickListener(this);
        findViewById(R.id.product_xingzhi_ll).setOnClickListener(this);
        findViewById(R.id.price_ll).setOnClickListener(this);
        findViewById(R.id.save_btn).setOnClickListener(this);
        findViewById(R.id.main_type_ll).setOnClickListener(this);
        findViewById(R.id.sub_type_ll).setOnClickListener(this);
        findViewById(R.id.product_method_ll).setOnClickListener(this);
        findViewById(R.id.project_loc_ll).setOnClickListener(this);
        cankaoRl  = findViewById(R.id.cankao_rl);
        addLl = findViewById(R.id.add_ll);
        addLl.setOnClickListener(this);
        findViewById(R.id.delete_tv).setOnClickListener(this);
        speedStar = (TextView) findViewById(R.id.speed_star);
        orderTypeSwitch = (SwitchButton) findViewById(R.id.speed_sb);
    }

    /**
     * Validates the form, builds the update payload and starts the upload chain. The enabled flag
     * is copied into the payload unchanged.
     */
    private void submit(boolean enabled) {
        String accessToken = AppPreferences.getAccessToken(getApplicationContext());
        if (accessToken == null) {
            DialogHelper.showToast(DmtDhEditProductionActivity.this, "accessToken is null");
        } else {
            HashMap<String, String> headersWithToken = new HashMap<>();
            headersWithToken.put("X-Auth-Token", accessToken);

            // New list instances for each run. Callbacks from an earlier run see the references
            // differ and do nothing.
            remoteImageUrls = new ArrayList<>();
            localImagePaths = new ArrayList<>();
            uploadedFiles = new ArrayList<>();

            // Splits the grid entries by prefix into server URLs and local paths, and skips the
            // "add" tile.
            for (String image : imageList) {
                if (image.startsWith("http")) {
                    remoteImageUrls.add(image);
                } else if (!image.equals("add")) {
                    localImagePaths.add(image);
                }
            }

            // Turns "no video" into "", which onImageUploaded treats as clearing the video. This
            // runs before validation, so it also happens when validation then fails.
            if (videoUrl == null) {
                videoUrl = "";
            }

            // Checks run in order and the first failure shows its toast: at least one image, a
            // name, a sub type, then working days.
            if (remoteImageUrls.size() == 0 && localImagePaths.size() == 0) {
                DialogHelper.showToast(this, "请设置作品图片!");
            } else if (productNameEt.getText().toString().trim().equals("")) {
                DialogHelper.showToast(this, setProductNameText);
            } else if (subBusinessId == null) {
                DialogHelper.showToast(DmtDhEditProductionActivity.this, chooseSubTypesText);
            } else if (workingDayEt.getText().toString().trim().equals("")) {
                DialogHelper.showToast(DmtDhEditProductionActivity.this, setProductDaysText);
            } else {
                TempShopServiceItem tempShopServiceItem = new TempShopServiceItem();
                tempShopServiceItem.setName(productNameEt.getText().toString().trim());

                tempShopServiceItem.setBusinessId(businessId);
                tempShopServiceItem.setSubBusinessId(subBusinessId);

                tempShopServiceItem.setPurpose(purpose);

                if (parameters != null && parameters.size() > 0) {
                    tempShopServiceItem.setParameters(parameters);
                }

                tempShopServiceItem.setRefUrl(refUrl);

                tempShopServiceItem.setWorkType(workType);

                tempShopServiceItem.setOrderType(orderTypeSwitch.isChecked() ? 1 : 0);

                // A location is sent only when the picker returned one. The country is fixed to
                // "中国" and the district is not sent.
                if (province != null) {
                    CityLocationWrapper locationWrapper = new CityLocationWrapper();
                    locationWrapper.setCountry("中国");
                    locationWrapper.setProvince(province);
                    locationWrapper.setCity(city);

                    tempShopServiceItem.setProjectLocation(locationWrapper);
                }

                // Days are sent only when the text differs from the loaded value.
                if (!workingDayEt.getText().toString().trim().equals("" + shopServiceItem.getDays())) {
                    tempShopServiceItem.setDays(Integer.parseInt(workingDayEt.getText().toString().trim()));
                }

                tempShopServiceItem.setPrice(price);
                tempShopServiceItem.setUpperPrice(upperPrice);

                tempShopServiceItem.setEnabled(enabled);

                // The dialog is cancelable. Each path that ends the chain, whether by success or
                // failure, dismisses it.
                progressDialog = ProgressDialog.show(DmtDhEditProductionActivity.this, null, dataWaitingText, true, true);

                // Uses the first server image as the cover and removes it so that it is not
                // repeated among the extras. For example, ["local1", "http2"] makes http2 the
                // cover and uploads local1 as an extra. With no server image, the first local
                // image is uploaded as the cover.
                if (remoteImageUrls.size() > 0) {
                    // 图片不为空上传
                    tempShopServiceItem.setImageUrl(remoteImageUrls.get(0));
                    remoteImageUrls.remove(0);
                    uploadImages(headersWithToken, accessToken, tempShopServiceItem);
                } else {
                    uploadFirstImage(headersWithToken, accessToken, tempShopServiceItem);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Location picker result. Stores the new location, which marks it as changed for
        // hasChanges and submit, and shows it without the district.
        if (requestCode == 1006 && resultCode == RESULT_OK) {
            // 拿到省信息
            province = data.getStringExtra("province");
            city = data.getStringExtra("city");
            district = data.getStringExtra("district");
            projectLocTv.setText("中国 " + province + " " + city);
        } else if (requestCode == 1000 && resultCode == RESULT_OK) {
            String title = data.getStringExtra("TITLE");
            String checkItem = data.getStringExtra("DATA");
            if (title.equals("订单性质")) {
                purpose = checkItem;
                orderAttributesTv.setText(purpose);
            } else if (title.equals("制作手法")) {
                // Writes into the parameters map taken from the item, so the new choice is
                // included when submit sends the parameters.
                parameters.put("制作手法", checkItem);
                productMethodTv.setText(checkItem);
            } else if (title.equals("作品性质")) {
                workType = checkItem;
                productXingzhiTv.setText(workType);
            }
        } else if (requestCode == 1002 && resultCode == Activity.RESULT_OK) {
            Uri uri = data.getData();
            String path = FileUtils.getPath(getApplicationContext(), uri);
            if (path == null) {
                DialogHelper.showToast(DmtDhEditProductionActivity.this, "读取文件失败!");
                return;
            }
            try {
                File f = new File(path);
                String mimeType = FormatUtils.getMimeType(f);
                if (mimeType != null && mimeType.equalsIgnoreCase("video/mp4")) {
                    float size = FileUtils.getFileSizeMb(f);
                    if (size > 50 || size <= 0) {
                        DialogHelper.showToast(DmtDhEditProductionActivity.this, "附件必须小于等于50MB!");
                    } else {
                        videoUrl = path;
                        updateVideoVisibility();
                    }
                } else {
                    DialogHelper.showToast(DmtDhEditProductionActivity.this, "附件必须为MP4格式!");
                }
            } catch (IOException e) {
                e.printStackTrace();
                DialogHelper.showToast(DmtDhEditProductionActivity.this, "读取文件失败!");
            }
        } else if (123 == requestCode && resultCode == RESULT_OK) {
            ArrayList<String> paths = null;
            if (data.getStringArrayListExtra("selector_results") != null) {
                paths = data.getStringArrayListExtra("selector_results");
            }
            if (data.getStringArrayListExtra("select_result") != null) {
                paths = data.getStringArrayListExtra("select_result");
            }
            if (paths != null && paths.size() > 0) {
                // Inserts before the last entry, which is the "add" tile whenever the picker was
                // opened from that tile, so the tile stays at the end.
                imageList.addAll(imageList.size() - 1, paths);
                // Seven entries means six images plus the tile, so the tile is removed. For
                // example, 4 images plus the tile plus 2 picks gives 7, which drops to 6 images.
                if(imageList.size() == 7){
                    imageList.remove(imageList.size()-1);
                }
                imageAdapter.notifyDataSetChanged();
            } else {
                Log.e("paths", "No choose");
            }
        }
    }

    /**
     * Asks for confirmation only when hasChanges is true. Confirming finishes without saving.
     */
    @Override
    public void onBackPressed() {
        if (hasChanges()) {
            DialogHelper.createConfirmDialog(this, noticeText, goodsInfoNeedSaveText, exitGoodsText,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }, cancelText, null).show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // Field pickers run only when editable is true. Save, delete video and add video always
        // run.
        switch (v.getId()) {
            case R.id.order_attributes_ll:
                if (editable) {
                    startSingleChoose("订单性质", purpose, true);
                }
                break;
            case R.id.ref_link_ll:
                if (editable) {
                    showRefLinkDialog();
                }
                break;
            case R.id.product_method_ll:
                if (editable) {
                    String checkItem = null;
                    if (parameters.containsKey("制作手法")) {
                        checkItem = parameters.get("制作手法");
                    }

                    startSingleChoose("制作手法", checkItem, true);
                }
                break;
            case R.id.product_xingzhi_ll:
                if (editable) {
                    startSingleChoose("作品性质", workType, false);
                }
                break;
            case R.id.price_ll:
                if (editable) {
                    DialogHelper.showPriceRangeDialog(this, price, upperPrice, new PriceRangeListener() {
                        @Override
                        public void onPriceRangeSelected(String lower, String higher) {
                            // An empty input leaves that bound as 0. If both are empty, nothing
                            // changes. Values are converted to cents by rounding, so 12.5
                            // becomes 1250.
                            if (!lower.equals("") || !higher.equals("")) {
                                if (lower.equals("") && !higher.equals("")) {
                                    price = 0;
                                    upperPrice = Math.round(Float.parseFloat(higher) * 100);
                                    updatePriceText();
                                } else if (!lower.equals("") && higher.equals("")) {
                                    price = Math.round(Float.parseFloat(lower) * 100);
                                    upperPrice = 0;
                                    updatePriceText();
                                } else if (Float.parseFloat(higher) * 100 < Float.parseFloat(lower) * 100) {
                                    DialogHelper.showToast(DmtDhEditProductionActivity.this, "最高价不得小于最低价!");
                                } else {
                                    price = Math.round(Float.parseFloat(lower) * 100);
                                    upperPrice = Math.round(Float.parseFloat(higher) * 100);
                                    updatePriceText();
                                }
                            }
                        }
                    });
                }
                break;
            case R.id.save_btn:
                // Saves with enabled set to false.
                submit(false);
                break;
            case R.id.main_type_ll:
                if (editable) {
                    showMainTypeDialog();
                }
                break;
            case R.id.sub_type_ll:
                if (editable) {
                    showSubTypeDialog();
                }
                break;
            case R.id.project_loc_ll:
                if (editable) {
                    chooseLocation();
                }
                break;
            case R.id.delete_tv:
                // 视频删除
                clearVideo();
                break;
            case R.id.add_ll:
                // Falls through to default, which only breaks.
                pickVideo();
            default:
                break;
        }
    }

    /**
     * Called by the adapter when an image is removed. It drops that entry and restores the "add"
     * tile when 1 to 5 entries remain. For example, removing one of 6 images leaves 5 and adds the
     * tile back. If no entries remain, no tile is added.
     */
    @Override
    public void onRemove(int position) {
        imageList.remove(position);
        if (imageList.size() > 0 && imageList.size() < 6 && !imageList.get(imageList.size() - 1).equals("add")) {
            imageList.add("add");
        }
        imageAdapter.notifyDataSetChanged();
    }
}
