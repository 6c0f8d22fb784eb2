/*
 * Collects a company's legal-person and registration details plus up to four document photos,
 * validates them, uploads the photos and then submits a supplier application. Each photo slot uses
 * a camera request code and a gallery request code (1/2, 4/5, 7/8, 10/11). onActivityResult sends
 * those results to onPhotoSelected, which stores the slot's file and shows a thumbnail whose Uri
 * is kept in the view's tag. On submit, each selected file is compressed and uploaded
 * independently. Every upload success stores a FileInfo and calls submitApply, which returns early
 * until all awaited uploads are in and then posts the application. When started with
 * COMPANY_APPLY_FAILED, the activity downloads the earlier application into the form and previews,
 * and the three otherwise required photos become optional.
 */
package com.lorleria.linkeddesigner.activities.login;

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
import android.widget.TextView;

import okhttp3.Request;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.lorleria.linkeddesigner.R;
import com.lorleria.linkeddesigner.callback.FileCallback;
import com.lorleria.linkeddesigner.callback.ResponseCallback;
import com.lorleria.linkeddesigner.activities.addresses.NormalAddressActivity;
import com.lorleria.linkeddesigner.util.AppPreferences;
import com.lorleria.linkeddesigner.util.DialogHelper;
import com.lorleria.linkeddesigner.util.ImageCompressor;
import com.lorleria.linkeddesigner.util.KeyboardUtil;
import com.lorleria.linkeddesigner.util.PermissionUtils;
import com.lorleria.linkeddesigner.util.ShopApi;
import com.lorleria.linkeddesigner.util2.ScreenUtils;
import com.lorleria.linkeddesigner.model.CompanyApplyModel;
import com.lorleria.linkeddesigner.model.ErrorResponse;
import com.lorleria.linkeddesigner.model.FileInfo;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

/**
 * Serves as the click listener for every clickable view wired in initViews, so onClick dispatches
 * on the view id rather than using separate listeners.
 */
public class CompanyRegisterActivity extends Activity implements View.OnClickListener {
    private EditText legalPersonNameEt;
    private EditText idCardEt;
    private EditText companyNameEt;
    private EditText companyIdEt;
    private EditText pinCodeEt;
    private TextView ownerAddressTv;
    private EditText telephoneEt;

    private SimpleDraweeView frontIdCardView;
    private SimpleDraweeView backIdCardView;
    private SimpleDraweeView businessLicenseView;
    private SimpleDraweeView organizationCodeView;

    /**
     * Destination file for the most recent camera capture; openCamera overwrites it on each call,
     * so only the last requested capture is remembered. It is also saved and restored across
     * recreation.
     */
    private File cameraFile;


    /**
     * Local images the user picked or captured, one per slot; null until chosen. Only non-null
     * files are compressed and uploaded on submit.
     */
    private File frontIdCardFile;
    private File backIdCardFile;
    private File businessLicenseFile;
    private File organizationCodeFile;

    /**
     * Server-side upload results for each slot. Cleared at the start of every submit and filled by
     * upload callbacks; submitApply reads them to decide whether all awaited uploads have
     * finished.
     */
    private FileInfo frontIdCardInfo;
    private FileInfo backIdCardInfo;
    private FileInfo businessLicenseInfo;
    private FileInfo organizationCodeInfo;


    /**
     * Edge length in pixels of the square thumbnails, derived from 80dp so the decoded preview
     * size scales with screen density.
     */
    private int thumbnailSize;

    private String frontIdCardLabel;
    private String backIdCardLabel;
    private String businessLicenseLabel;
    private String organizationCodeLabel;
    private String takePhotoLabel;
    private String openGalleryLabel;
    private String reviewPhotoLabel;
    private String defaultProvince;
    private String defaultDistrict;
    /**
     * Chosen registered address parts; null until the address picker returns or fillForm loads a
     * previous application. openAddressPicker falls back to defaults while province is null.
     */
    private String province;
    private String city;
    private String district;
    private String ownerEmptyMsg;
    private String idCardEmptyMsg;
    private String idCardNumberWrongMsg;
    private String companyNameEmptyMsg;
    private String companyIdEmptyMsg;
    private String orgCodeEmptyMsg;
    private String registeredAddressEmptyMsg;
    private String telephoneEmptyMsg;
    private String frontIdCardEmptyMsg;
    private String backIdCardEmptyMsg;
    private String businessLicenseEmptyMsg;
    private String dataWaitingMsg;
    private String noSdcardMsg;
    private String downloadFailMsg;
    private String accessFailedMsg;
    private String sendFailedMsg;
    private String iKnowLabel;
    private String dataDownloadWaitingMsg;
    /**
     * Shown for the whole submit sequence; dismissed by whichever compression, upload or apply
     * callback ends it, success or failure.
     */
    private ProgressDialog submitDialog;
    private ProgressDialog loadingDialog;

    /**
     * True when launched to resubmit a failed application; relaxes the photo checks in
     * validateAndSubmit and the upload gate in submitApply.
     */
    private boolean companyApplyFailed;


    /**
     * Caches all resource strings and the thumbnail size once, so later dialogs, toasts and
     * previews can use the fields directly. Must run before any click handler or preview needs
     * them.
     */
    private void initStrings() {
        thumbnailSize = ScreenUtils.dpToPx(this, 80.0F);
        frontIdCardLabel = getResources().getString(R.string.front_id_card);
        backIdCardLabel = getResources().getString(R.string.back_id_card);
        businessLicenseLabel = getResources().getString(R.string.yingyezhizhao);
        organizationCodeLabel = getResources().getString(R.string.zuzhijigoudaima);
        takePhotoLabel = getResources().getString(R.string.take_photo);
        openGalleryLabel = getResources().getString(R.string.open_gallery);
        reviewPhotoLabel = getResources().getString(R.string.review_photo);
        defaultProvince = getResources().getString(R.string.shanghai);
        defaultDistrict = getResources().getString(R.string.yangpu);
        ownerEmptyMsg = getResources().getString(R.string.owner_not_empty);
        idCardEmptyMsg = getResources().getString(R.string.idcard_not_empty);
        idCardNumberWrongMsg = getResources().getString(R.string.idcard_number_wrong);
        companyNameEmptyMsg = getResources().getString(R.string.company_name_empty);
        companyIdEmptyMsg = getResources().getString(R.string.company_id_empty);
        orgCodeEmptyMsg = getResources().getString(R.string.jg_id_empty);
        registeredAddressEmptyMsg = getResources().getString(R.string.zhu_ce_address);
        telephoneEmptyMsg = getResources().getString(R.string.connection_method_empty);
        frontIdCardEmptyMsg = getResources().getString(R.string.front_id_card_empty);
        backIdCardEmptyMsg = getResources().getString(R.string.back_id_card_empty);
        businessLicenseEmptyMsg = getResources().getString(R.string.yingyezhizhao_empty);
        dataWaitingMsg = getResources().getString(R.string.data_waiting);
        noSdcardMsg = getResources().getString(R.string.no_sdcard);
        downloadFailMsg = getResources().getString(R.string.down_load_fail_refresh);
        accessFailedMsg = getResources().getString(R.string.access_failed);
        sendFailedMsg = getResources().getString(R.string.send_failed);
        iKnowLabel = getResources().getString(R.string.i_know);
        dataDownloadWaitingMsg = getResources().getString(R.string.data_download_waiting);
    }

    /**
     * Checks camera permission, then storage permission, then whether external storage is mounted,
     * stopping at the first failure with a dialog. On success the full-size image is written to
     * cameraFile through EXTRA_OUTPUT, and the request code comes back in onActivityResult to pick
     * the slot.
     */
    private void openCamera(int requestCode) {
        if (!PermissionUtils.hasCameraPermission(getApplicationContext())) {
            DialogHelper.createMessageDialog(this, "请开启应用拍照权限!", iKnowLabel, null).show();
            return;
        }
        if (!PermissionUtils.hasStoragePermissions(getApplicationContext())) {
            DialogHelper.createMessageDialog(this, "请开启应用存储权限!", iKnowLabel, null).show();
            return;
        }
        if (PermissionUtils.isExternalStorageMounted()) {
            try {
                // Reassigned before launching the camera, so onActivityResult receives the file
                // matching this capture.
                cameraFile = PermissionUtils.createImageFile();
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
                startActivityForResult(intent, requestCode);
            } catch (IOException ex) {
                ex.printStackTrace();
                DialogHelper.createMessageDialog(this, "生成存储文件失败!",iKnowLabel, null).show();
            }
        } else {
            DialogHelper.createMessageDialog(this, noSdcardMsg, iKnowLabel, null).show();
        }
    }

    /**
     * Receives the request code as opcode; the camera and gallery codes of one slot share a
     * branch. For example, code 5 (gallery, back side) stores the file as backIdCardFile and
     * previews it in backIdCardView. Unknown codes are ignored.
     */
    private void onPhotoSelected(int opcode, File file) {
        switch (opcode) {
            case 1:
            case 2:
                frontIdCardFile = file;
                loadPreviewImage(frontIdCardView, Uri.fromFile(file));
                break;
            case 4:
            case 5:
                backIdCardFile = file;
                loadPreviewImage(backIdCardView, Uri.fromFile(file));
                break;
            case 7:
            case 8:
                businessLicenseFile = file;
                loadPreviewImage(businessLicenseView, Uri.fromFile(file));
                break;
            case 10:
            case 11:
                organizationCodeFile = file;
                loadPreviewImage(organizationCodeView, Uri.fromFile(file));
                break;
        }
    }

    /**
     * Opens the full preview screen for an image already shown in a slot; the Uri comes from the
     * view tag set by loadPreviewImage.
     */
    private void previewIdCard(Uri uri) {
        Intent it = new Intent(this, PreviewIdCardActivity.class);
        it.setData(uri);
        startActivity(it);
    }

    /**
     * Builds a list dialog with take-photo at index 0, gallery at index 1, and review at index 2
     * only when the view has a tag, which happens only after loadPreviewImage has shown an image
     * in it. pickerType is a base code: camera uses base+1 and gallery base+2. For example,
     * pickerType 3 gives openCamera(4) and pickFromGallery(5).
     */
    private void showPhotoPicker(final View view, String title, final int pickerType) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title).setIcon(R.drawable.logo);
        ArrayAdapter arrayAdapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1);
        arrayAdapter.add(takePhotoLabel);
        arrayAdapter.add(openGalleryLabel);
        // Without a tag there are only two items, so which never reaches 2 and previewIdCard is
        // never called with a null Uri.
        if (view.getTag() != null)
            arrayAdapter.add(reviewPhotoLabel);
        builder.setAdapter((android.widget.ListAdapter)arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (pickerType == 0) {
                    if (which == 0) {
                        CompanyRegisterActivity.this.openCamera(1);
                    } else if (which == 1) {
                        CompanyRegisterActivity.this.pickFromGallery(2);
                    } else if (which == 2) {
                        CompanyRegisterActivity.this.previewIdCard((Uri) view.getTag());
                    }
                } else if (pickerType == 3) {
                    if (which == 0) {
                        CompanyRegisterActivity.this.openCamera(4);
                    } else if (which == 1) {
                        CompanyRegisterActivity.this.pickFromGallery(5);
                    } else if (which == 2) {
                        CompanyRegisterActivity.this.previewIdCard((Uri) view.getTag());
                    }
                } else if (pickerType == 6) {
                    if (which == 0) {
                        CompanyRegisterActivity.this.openCamera(7);
                    } else if (which == 1) {
                        CompanyRegisterActivity.this.pickFromGallery(8);
                    } else if (which == 2) {
                        CompanyRegisterActivity.this.previewIdCard((Uri) view.getTag());
                    }
                } else if (pickerType == 9) {
                    if (which == 0) {
                        CompanyRegisterActivity.this.openCamera(10);
                    } else if (which == 1) {
                        CompanyRegisterActivity.this.pickFromGallery(11);
                    } else if (which == 2) {
                        CompanyRegisterActivity.this.previewIdCard((Uri) view.getTag());
                    }
                }
            }
        });
        builder.show();
    }

    /**
     * Decodes the image at thumbnail size instead of full resolution to limit memory. It reuses
     * the view's previous controller, then stores the Uri in the tag so showPhotoPicker offers the
     * review item and previewIdCard can open it.
     */
    private void loadPreviewImage(SimpleDraweeView view, Uri uri) {
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                .setResizeOptions(new ResizeOptions(thumbnailSize, thumbnailSize))
                .setProgressiveRenderingEnabled(true)
                .build();
        PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder().setImageRequest(request);
        controllerBuilder = controllerBuilder.setOldController(view.getController());
        controllerBuilder = controllerBuilder.setAutoPlayAnimations(true);
        view.setController(controllerBuilder.build());
        // Set after the controller so the tag always matches the image now requested for this
        // view.
        view.setTag(uri);
    }

    /**
     * Refills the form from a previously submitted application and downloads each stored image
     * that has a URL into the app folder, previewing it once the download succeeds. Text fields
     * are filled even when storage is unmounted; only the downloads are skipped, with a toast. The
     * headers carry the access token from loadApplyInfo so the downloads are authorised the same
     * way.
     */
    private void fillForm(CompanyApplyModel model, final HashMap<String, String> headers) {
        // The stored place is read as three space-separated parts, and indexes 0 to 2 are used
        // directly. For example, "P C D" gives province P, city C and district D.
        final String[] res = model.getPlaceOfIncorporation().split(" ");
        final String app_province = res[0];
        final String app_city = res[1];
        final String app_district = res[2];
        legalPersonNameEt.setText(model.getLegalPerson());
        idCardEt.setText(model.getLegalPersonIdCardNo());
        companyNameEt.setText(model.getName());
        companyIdEt.setText(model.getRegistrationNo());
        pinCodeEt.setText(model.getOrganizationCode());
        ownerAddressTv.setText(app_province + " " + app_city + " " + app_district);
        telephoneEt.setText(model.getTelephone());
        // Keeps the loaded address so a resubmit sends it and the address picker opens on it
        // instead of the defaults.
        province = app_province;
        city = app_city;
        district = app_district;
        if (PermissionUtils.isExternalStorageMounted()) {
            if (model.getLegalPersonIdCardImage1Url() != null) {
                final String url = model.getLegalPersonIdCardImage1Url();
                // The local file name is the last path segment of the URL, so a URL ending in
                // /x/y.jpg is saved as y.jpg in the app folder.
                final String file_name = url.substring(url.lastIndexOf("/") + 1);
                String directory = PermissionUtils.getAppFolder().getAbsolutePath();
                ShopApi.requestUrl(getApplicationContext(), url, headers, "DOWNLOAD_FILE_TASK1", directory, file_name, new ResponseCallback<String>() {
                    @Override
                    public void onFailure(int statusCode, Request response, Exception error) {
                        ErrorResponse errorResponse = ShopApi.toErrorResponse(statusCode, error);
                        DialogHelper.showError(CompanyRegisterActivity.this, statusCode, errorResponse, downloadFailMsg);
                    }

                    @Override
                    public void onSuccess(int statusCode, String responseBody) {
                        // Only previews the downloaded image; frontIdCardFile stays null, so a
                        // resubmit does not upload it again and sends no URL for this slot unless
                        // a new photo is chosen.
                        loadPreviewImage(frontIdCardView, Uri.fromFile(new File(PermissionUtils.getAppFolder(), file_name)));
                    }
                });
            }
            if (model.getLegalPersonIdCardImage2Url() != null) {
                final String url = model.getLegalPersonIdCardImage2Url();
                final String file_name = url.substring(url.lastIndexOf("/") + 1);
                String directory = PermissionUtils.getAppFolder().getAbsolutePath();
                ShopApi.requestUrl(getApplicationContext(), url, headers, "DOWNLOAD_FILE_TASK2", directory, file_name, new ResponseCallback<String>() {
                    @Override
                    public void onFailure(int statusCode, Request response, Exception error) {
                        ErrorResponse errorResponse = ShopApi.toErrorResponse(statusCode, error);
                        DialogHelper.showError(CompanyRegisterActivity.this, statusCode, errorResponse, downloadFailMsg);
                    }

                    @Override
                    public void onSuccess(int statusCode, String responseBody) {
                        loadPreviewImage(backIdCardView, Uri.fromFile(new File(PermissionUtils.getAppFolder(), file_name)));
                    }
                });
            }
            if (model.getBusinessLicencesImageUrl() != null) {
                final String url = model.getBusinessLicencesImageUrl();
                final String file_name = url.substring(url.lastIndexOf("/") + 1);
                String directory = PermissionUtils.getAppFolder().getAbsolutePath();
                ShopApi.requestUrl(getApplicationContext(), url, headers, "DOWNLOAD_FILE_TASK3", directory, file_name, new ResponseCallback<String>() {
                    @Override
                    public void onFailure(int statusCode, Request response, Exception error) {
                        ErrorResponse errorResponse = ShopApi.toErrorResponse(statusCode, error);
                        DialogHelper.showError(CompanyRegisterActivity.this, statusCode, errorResponse, downloadFailMsg);
                    }

                    @Override
                    public void onSuccess(int statusCode, String responseBody) {
                        loadPreviewImage(businessLicenseView, Uri.fromFile(new File(PermissionUtils.getAppFolder(), file_name)));
                    }
                });
            }
            if (model.getOrganizationCodeImageUrl() != null) {
                final String url = model.getOrganizationCodeImageUrl();
                final String file_name = url.substring(url.lastIndexOf("/") + 1);
                String directory = PermissionUtils.getAppFolder().getAbsolutePath();
                ShopApi.requestUrl(getApplicationContext(), url, headers, "DOWNLOAD_FILE_TASK4", directory, file_name, new ResponseCallback<String>() {
                    @Override
                    public void onFailure(int statusCode, Request response, Exception error) {
                        ErrorResponse errorResponse = ShopApi.toErrorResponse(statusCode, error);
                        DialogHelper.showError(CompanyRegisterActivity.this, statusCode, errorResponse, downloadFailMsg);
                    }

                    @Override
                    public void onSuccess(int statusCode, String responseBody) {
                        loadPreviewImage(organizationCodeView, Uri.fromFile(new File(PermissionUtils.getAppFolder(), file_name)));
                    }
                });
            }
        } else {
            DialogHelper.showToast(this, noSdcardMsg);
        }
    }

    /**
     * Called once per successful upload, and directly when nothing is uploaded on a resubmit. Only
     * the call that finds all awaited uploads done goes on to build and post the application. In
     * normal mode front, back and license results are required. In resubmit mode only slots with a
     * selected file are awaited, and a chosen organization-code photo is always awaited. Example:
     * normal mode with three required photos and no organization code; the first two upload
     * callbacks return here and the third passes.
     */
    private synchronized void submitApply(
            String accessToken,
            String owner,
            String idcard,
            String companyName,
            String companyId,
            String orgCodeId,
            String contact)
    {
        // Waits until every selected image has been uploaded
        if ((!companyApplyFailed) ? (frontIdCardInfo == null || backIdCardInfo == null || businessLicenseInfo == null) : (
                (frontIdCardFile != null && frontIdCardInfo == null)
                        || (backIdCardFile != null && backIdCardInfo == null)
                        || (businessLicenseFile != null && businessLicenseInfo == null)))
            return;
        // The organization-code photo is optional in both modes, but once chosen its upload must
        // finish first.
        if (organizationCodeFile != null && organizationCodeInfo == null) return;

        // The apply call posts a JSON body, unlike the file uploads, which send only the token
        // header.
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json");
        headers.put("X-Auth-Token", accessToken);
        CompanyApplyModel model = new CompanyApplyModel();
        model.setLegalPerson(owner);
        model.setLegalPersonIdCardNo(idcard);
        model.setName(companyName);
        model.setRegistrationNo(companyId);
        model.setOrganizationCode(orgCodeId);
        // Address parts come from the picker or the loaded application, not from the displayed
        // text, which validation only checks for emptiness.
        model.setPlaceOfIncorporationProvince(province);
        model.setPlaceOfIncorporationCity(city);
        model.setPlaceOfIncorporationDistrict(district);
        model.setTelephone(contact);
        // Image URLs are set only for slots uploaded in this attempt; on a resubmit, untouched
        // slots are left unset in the model.
        if (frontIdCardInfo != null) {
            model.setLegalPersonIdCardImage1Url(frontIdCardInfo.getUrl());
        }
        if (backIdCardInfo != null) {
            model.setLegalPersonIdCardImage2Url(backIdCardInfo.getUrl());
        }
        if (businessLicenseInfo != null) {
            model.setBusinessLicencesImageUrl(businessLicenseInfo.getUrl());
        }
        if (organizationCodeInfo != null) {
            model.setOrganizationCodeImageUrl(organizationCodeInfo.getUrl());
        }

        try {
            ShopApi.applyCompanySupplier(getApplicationContext(), headers, "APPLY_TASK", model, new ResponseCallback<String>() {
                @Override
                public void onFailure(int statusCode, Request response, Exception error) {
                    submitDialog.dismiss();
                    ErrorResponse errorResponse = ShopApi.toErrorResponse(statusCode, error);
                    Log.e("apply Company", "" + statusCode);
                    Log.e("apply Company", errorResponse.getMessage());
                    DialogHelper.showError(CompanyRegisterActivity.this, statusCode, errorResponse, "数据发送失败!");
                }
                @Override
                public void onSuccess(int statusCode, String responseBody) {
                    submitDialog.dismiss();
                    Intent intent = new Intent(CompanyRegisterActivity.this, RegisterWaitingActivity.class);
                    intent.putExtra("USER_TYPE_KEY", 1);
                    startActivity(intent);
                    finish();
                }
            });
        } catch (UnsupportedEncodingException e) {
            Log.e("apply Company", e.getMessage());
            submitDialog.dismiss();
        }
    }

    /**
     * Fetches the current user's application with the stored token and hands it to fillForm.
     * Without a token it only logs, and the form stays empty. The loading dialog can be cancelled,
     * but the request continues.
     */
    private void loadApplyInfo() {
        String accessToken = AppPreferences.getAccessToken(this);
        if (accessToken != null) {
            // do download with accessToken
            loadingDialog = ProgressDialog.show(this, null, dataDownloadWaitingMsg, true, true);
            // Created once and passed to fillForm so the image downloads reuse the same token
            // header.
            final HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("X-Auth-Token", accessToken);
            ShopApi.getSupplierApplications(getApplicationContext(),headers,"APPLY_INFO_TASK",  new ResponseCallback<String>() {
                @Override
                public void onFailure(int statusCode, Request response, Exception error) {
                    loadingDialog.dismiss();
                    ErrorResponse errorResponse = ShopApi.toErrorResponse(statusCode, error);
                    Log.e("downloadInfo", "" + statusCode);
                    Log.e("downloadInfo", errorResponse.getMessage());
                    DialogHelper.showError(CompanyRegisterActivity.this, statusCode, errorResponse, "获取数据失败!");
                }
                @Override
                public void onSuccess(int statusCode, String responseBody) {
                    loadingDialog.dismiss();
                    CompanyApplyModel model = ShopApi.fromJson(responseBody, CompanyApplyModel.class);
                    fillForm(model, headers);
                }
            });

        } else {
            Log.e("downloadInfo", "accessToken is null");
        }
    }

    /**
     * Opens the system image picker on external media; the chosen item's Uri arrives in
     * onActivityResult under the same request code.
     */
    private void pickFromGallery(int requestCode) {
        Intent it = new Intent(Intent.ACTION_PICK);
        it.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(it, requestCode);

    }

    /**
     * Looks up all form views and registers this activity as their click listener. initStrings
     * must run first, because the click handlers use the cached labels.
     */
    private void initViews() {
        legalPersonNameEt = (EditText) findViewById(R.id.user_name_et);
        idCardEt = (EditText) findViewById(R.id.idCard_et);
        companyNameEt = (EditText) findViewById(R.id.company_name_et);
        companyIdEt = (EditText) findViewById(R.id.company_id_et);
        pinCodeEt = (EditText) findViewById(R.id.company_pinCode_et);
        ownerAddressTv = (TextView) findViewById(R.id.company_owner_address_tv);
        telephoneEt = (EditText) findViewById(R.id.connection_et);

        frontIdCardView = (SimpleDraweeView) findViewById(R.id.idCardFrontView);
        frontIdCardView.setOnClickListener(this);
        backIdCardView = (SimpleDraweeView) findViewById(R.id.idCardBackView);
        backIdCardView.setOnClickListener(this);
        businessLicenseView = (SimpleDraweeView) findViewById(R.id.businessCardView);
        businessLicenseView.setOnClickListener(this);
        organizationCodeView = (SimpleDraweeView) findViewById(R.id.companyIdView);
        organizationCodeView.setOnClickListener(this);
        findViewById(R.id.commit_btn).setOnClickListener(this);
        findViewById(R.id.company_owner_address_ll).setOnClickListener(this);
        findViewById(R.id.refresh_rl).setOnClickListener(this);
    }

    /**
     * Starts the address picker with request code 1006, preloaded with the current address or,
     * when none is set, the default values. The result is handled in onActivityResult.
     */
    private void openAddressPicker() {
        Intent it = new Intent(this, NormalAddressActivity.class);
        if (province == null) {
            it.putExtra("province", defaultProvince);
            it.putExtra("city", defaultProvince);
            it.putExtra("district", defaultDistrict);
        } else {
            it.putExtra("province", province);
            it.putExtra("city", city);
            it.putExtra("district", district);
        }
        startActivityForResult(it, 1006);

    }

    /**
     * Checks fields in screen order and stops at the first failure with a toast. The trimmed ID
     * card number must be exactly 18 characters and the registration number 15 or 18. The
     * organization code is not checked. The three required photos are checked only outside
     * resubmit mode. After that it starts one compress-and-upload chain per selected file, each
     * ending in submitApply. The raw, untrimmed field values are what get submitted.
     */
    private void validateAndSubmit() {
        String owner = legalPersonNameEt.getText().toString();
        if (owner.trim().equals("")){
            DialogHelper.showToast(this, ownerEmptyMsg);
            return;
        }
        String idCard = idCardEt.getText().toString();
        if (idCard.trim().equals("")){
            DialogHelper.showToast(this, idCardEmptyMsg);
            return;
        }else if(!(idCard.trim().length() == 18)){
            DialogHelper.showToast(this, idCardNumberWrongMsg);
            return;
        }
        String companyName = companyNameEt.getText().toString();
        if (companyName.trim().equals("")){
            DialogHelper.showToast(this, companyNameEmptyMsg);
            return;
        }
        String companyId = companyIdEt.getText().toString();
        if (companyId.trim().equals("")){
            DialogHelper.showToast(this, companyIdEmptyMsg);
            return;
        } else if ((companyId.trim().length() != 15) && (companyId.trim().length() != 18)) {
            DialogHelper.showToast(this, "请输入15或18位公司注册号!");
            return;
        }
        String orgCodeId = pinCodeEt.getText().toString();
        String registeredAddress = ownerAddressTv.getText().toString();
        if (registeredAddress.trim().equals("")){
            DialogHelper.showToast(this, registeredAddressEmptyMsg);
            return;
        }
        String contact = telephoneEt.getText().toString();
        if (contact.trim().equals("")){
            DialogHelper.showToast(this, telephoneEmptyMsg);
            return;
        } else if ((frontIdCardFile == null) && !companyApplyFailed){
            DialogHelper.showToast(this, frontIdCardEmptyMsg);
            return;
        } else if ((backIdCardFile == null) && !companyApplyFailed){
            DialogHelper.showToast(this, backIdCardEmptyMsg);
            return;
        } else if ((businessLicenseFile == null) && !companyApplyFailed){
            DialogHelper.showToast(this, businessLicenseEmptyMsg);
            return;
        }
        // Keyboards are hidden before the blocking progress dialog appears over the form.
        hideKeyboards();
        //submit data
        final String accessToken = AppPreferences.getAccessToken(this);
        if (accessToken != null) {
            submitDialog = ProgressDialog.show(this, null, dataWaitingMsg, true, true);
            final HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("X-Auth-Token", accessToken);
            // Clears results from any earlier attempt so the gate in submitApply waits for this
            // attempt's uploads instead of passing on stale ones.
            frontIdCardInfo = null;
            backIdCardInfo = null;
            businessLicenseInfo = null;
            organizationCodeInfo = null;
            // Each slot is compressed first and the compressed file is uploaded. A failure at
            // either step dismisses the dialog, and the other chains keep running independently.
            if (frontIdCardFile != null) {
                ImageCompressor.compressImage(getApplicationContext(), frontIdCardFile, new FileCallback() {
                    @Override
                    public void onSuccess(File file) {
                        // The form field name sent with the file is the same for the front and
                        // back ID images; the task tag differs per slot.
                        ShopApi.uploadFile(getApplicationContext(), "legalPersonIdCardImage", headers, "FILE_TASK", file, new ResponseCallback<String>() {
                            @Override
                            public void onFailure(int statusCode, Request response, Exception error) {
                                submitDialog.dismiss();
                                ErrorResponse errorResponse = ShopApi.toErrorResponse(statusCode, error);
                                DialogHelper.showError(CompanyRegisterActivity.this,statusCode, errorResponse, sendFailedMsg);
                            }
                            @Override
                            public void onSuccess(int statusCode, String responseBody) {
                                // The parsed result must be stored before calling submitApply,
                                // because the gate reads this field.
                                frontIdCardInfo = ShopApi.fromJson(responseBody, FileInfo.class);
                                submitApply(accessToken, owner, idCard, companyName, companyId, orgCodeId, contact);
                            }
                        });
                    }
                    @Override
                    public void onFailure(String error) {
                        submitDialog.dismiss();
                        DialogHelper.showToast(CompanyRegisterActivity.this, sendFailedMsg);
                    }
                });
            }
            if (backIdCardFile != null) {
                ImageCompressor.compressImage(getApplicationContext(), backIdCardFile, new FileCallback() {
                    @Override
                    public void onSuccess(File file) {
                        ShopApi.uploadFile(getApplicationContext(), "legalPersonIdCardImage", headers, "FILE_TASK2", file, new ResponseCallback<String>() {
                            @Override
                            public void onFailure(int statusCode, Request response, Exception error) {
                                submitDialog.dismiss();
                                ErrorResponse errorResponse = ShopApi.toErrorResponse(statusCode, error);
                                DialogHelper.showError(CompanyRegisterActivity.this,statusCode, errorResponse, sendFailedMsg);
                            }
                            @Override
                            public void onSuccess(int statusCode, String responseBody) {
                                backIdCardInfo = ShopApi.fromJson(responseBody, FileInfo.class);
                                submitApply(accessToken, owner, idCard, companyName, companyId, orgCodeId, contact);
                            }
                        });
                    }
                    @Override
                    public void onFailure(String error) {
                        submitDialog.dismiss();
                        DialogHelper.showToast(CompanyRegisterActivity.this, sendFailedMsg);
                    }
                });
            }
            if (businessLicenseFile != null) {
                ImageCompressor.compressImage(getApplicationContext(), businessLicenseFile, new FileCallback() {
                    @Override
                    public void onSuccess(File file) {
                        ShopApi.uploadFile(getApplicationContext(), "businessLicencesImage", headers, "FILE_TASK3", file, new ResponseCallback<String>() {
                            @Override
                            public void onFailure(int statusCode, Request response, Exception error) {
                                submitDialog.dismiss();
                                ErrorResponse errorResponse = ShopApi.toErrorResponse(statusCode, error);
                                DialogHelper.showError(CompanyRegisterActivity.this,statusCode, errorResponse, sendFailedMsg);
                            }
                            @Override
                            public void onSuccess(int statusCode, String responseBody) {
                                businessLicenseInfo = ShopApi.fromJson(responseBody, FileInfo.class);
                                submitApply(accessToken, owner, idCard, companyName, companyId, orgCodeId, contact);
                            }
                        });
                    }
                    @Override
                    public void onFailure(String error) {
                        submitDialog.dismiss();
                        DialogHelper.showToast(CompanyRegisterActivity.this, sendFailedMsg);
                    }
                });
            }
            if (organizationCodeFile != null) {
                ImageCompressor.compressImage(getApplicationContext(), organizationCodeFile, new FileCallback() {
                    @Override
                    public void onSuccess(File file) {
                        ShopApi.uploadFile(getApplicationContext(), "organizationCodeImage", headers, "FILE_TASK4", file, new ResponseCallback<String>() {
                            @Override
                            public void onFailure(int statusCode, Request response, Exception error) {
                                submitDialog.dismiss();
                                ErrorResponse errorResponse = ShopApi.toErrorResponse(statusCode, error);
                                DialogHelper.showError(CompanyRegisterActivity.this,statusCode, errorResponse, sendFailedMsg);
                            }
                            @Override
                            public void onSuccess(int statusCode, String responseBody) {
                                organizationCodeInfo = ShopApi.fromJson(responseBody, FileInfo.class);
                                submitApply(accessToken, owner, idCard, companyName, companyId, orgCodeId, contact);
                            }
                        });
                    }
                    @Override
                    public void onFailure(String error) {
                        submitDialog.dismiss();
                        DialogHelper.showToast(CompanyRegisterActivity.this, sendFailedMsg);
                    }
                });
            }
            // In resubmit mode with no new photos, no upload callback will ever call submitApply,
            // so it is called directly. When some files exist, their callbacks make the call
            // instead.
            if (companyApplyFailed && (frontIdCardFile == null) && (backIdCardFile == null) && (businessLicenseFile == null) && (organizationCodeFile == null)) {
                submitApply(accessToken, owner, idCard, companyName, companyId, orgCodeId, contact);
            }

        } else {
            DialogHelper.showToast(this, "accessToken is null");
        }
    }

    /**
     * Hides the soft keyboard for every editable field, since any one of them may hold focus.
     */
    private void hideKeyboards() {
        KeyboardUtil.hideKeyboard(findViewById(R.id.user_name_et));
        KeyboardUtil.hideKeyboard(findViewById(R.id.idCard_et));
        KeyboardUtil.hideKeyboard(findViewById(R.id.company_name_et));
        KeyboardUtil.hideKeyboard(findViewById(R.id.company_id_et));
        KeyboardUtil.hideKeyboard(findViewById(R.id.company_pinCode_et));
        KeyboardUtil.hideKeyboard(findViewById(R.id.connection_et));
    }

    /**
     * The camera app may run long enough for this activity to be destroyed. Saving the capture
     * path lets onCreate restore cameraFile so the camera result can still be matched.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (cameraFile != null) {
            outState.putString("cameraFile", cameraFile.getAbsolutePath());
        }
    }

    /**
     * Camera codes accept the result only with RESULT_OK and a known cameraFile, since the image
     * was written straight to that file. Gallery codes turn the returned content Uri into a file
     * path through the MediaStore data column. Code 1006 reads the address parts back from the
     * picker.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode) {
            case 1:
            case 4:
            case 7:
            case 10:
                if (resultCode == Activity.RESULT_OK && cameraFile != null) {
                    onPhotoSelected(requestCode, cameraFile);
                }
                break;
            case 2:
            case 5:
            case 8:
            case 11:
                // Gallery results are judged by whether data is present, not by resultCode; a
                // picker cancel normally returns no data.
                if (data != null) {
                    String[] columns = new String[1];
                    // The MediaStore data column holds the file system path of the media item,
                    // which is needed because onPhotoSelected works with File objects.
                    columns[0] = "_data";
                    Cursor cursor = managedQuery(data.getData(), columns, null, null, null);
                    if (cursor != null) {
                        int columnIndex = cursor.getColumnIndexOrThrow("_data");
                        if (cursor.moveToFirst()) {
                            String path = cursor.getString(columnIndex);
                            // Items with no file path are ignored, so the slot keeps its previous
                            // image.
                            if (path != null) {
                                onPhotoSelected(requestCode, new File(path));
                            }
                        }
                        if (Integer.parseInt(Build.VERSION.SDK) < 14) {
                            cursor.close();
                        }
                    }
                }
                break;
            case 1006:
                // Any result other than cancel is treated as a chosen address and read from the
                // returned extras.
                if (resultCode != RESULT_CANCELED) {
                    province = data.getStringExtra("province");
                    city = data.getStringExtra("city");
                    district = data.getStringExtra("district");
                    // Shown as "province city district" with single spaces, the same layout
                    // fillForm reads back from a stored application.
                    ownerAddressTv.setText(province + " " + city + " " + district);
                }
                break;
        }
    }

    /**
     * The photo views pass base picker codes 0, 3, 6 and 9, which showPhotoPicker turns into
     * camera and gallery request codes by adding 1 and 2.
     */
    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.refresh_rl:
                loadApplyInfo();
                break;
            case R.id.company_owner_address_ll:
                openAddressPicker();
                break;
            case R.id.idCardFrontView:
                showPhotoPicker(v, this.frontIdCardLabel, 0);
                break;
            case R.id.idCardBackView:
                showPhotoPicker(v, this.backIdCardLabel, 3);
                break;
            case R.id.businessCardView:
                showPhotoPicker(v, this.businessLicenseLabel, 6);
                break;
            case R.id.companyIdView:
                showPhotoPicker(v, this.organizationCodeLabel, 9);
                break;
            case R.id.commit_btn:
                validateAndSubmit();
                break;
        }
    }

    /**
     * Restores the pending camera file before anything else, so a capture started before
     * recreation can still be delivered. Resources are cached before the views are wired. In
     * resubmit mode the refresh control is shown and the earlier application is loaded at once.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_register);
        if (savedInstanceState != null && savedInstanceState.getString("cameraFile") != null) {
            cameraFile = new File(savedInstanceState.getString("cameraFile"));
        }
        initStrings();
        initViews();
        // Read from the launching intent, where a missing extra means a first-time application
        // with all three photos required.
        companyApplyFailed = getIntent().getBooleanExtra("COMPANY_APPLY_FAILED", false);
        if (companyApplyFailed) {
            findViewById(R.id.refresh_rl).setVisibility(View.VISIBLE);
            loadApplyInfo();
        }
    }
}
