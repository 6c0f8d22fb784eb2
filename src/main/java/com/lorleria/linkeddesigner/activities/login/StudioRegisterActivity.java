/*
 * Collects a personal supplier application: a real name, an 18-character ID number and three ID
 * card photos (front, back, full), each taken by camera or picked from the gallery and shown as a
 * thumbnail. On submit, each chosen photo is compressed and uploaded separately. Every successful
 * upload records the returned file info and calls submitApply, which sends the application only
 * once the needed uploads are in. When launched with the failed-application flag, the screen
 * fetches the earlier application, refills the text fields, downloads the old photos for display,
 * and relaxes the photo checks so unchanged photos need not be chosen again. A successful
 * submission opens the waiting screen with user type 0.
 */
package com.lorleria.linkeddesigner.activities.login;

import com.facebook.drawee.backends.pipeline.Fresco;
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

import okhttp3.Request;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.lorleria.linkeddesigner.R;
import com.lorleria.linkeddesigner.callback.FileCallback;
import com.lorleria.linkeddesigner.callback.ResponseCallback;
import com.lorleria.linkeddesigner.util2.ScreenUtils;
import com.lorleria.linkeddesigner.model.ErrorResponse;
import com.lorleria.linkeddesigner.model.FileInfo;
import com.lorleria.linkeddesigner.model.PersonalApplyModel;
import com.lorleria.linkeddesigner.util.AppPreferences;
import com.lorleria.linkeddesigner.util.DialogHelper;
import com.lorleria.linkeddesigner.util.ImageCompressor;
import com.lorleria.linkeddesigner.util.KeyboardUtil;
import com.lorleria.linkeddesigner.util.PermissionUtils;
import com.lorleria.linkeddesigner.util.ShopApi;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

public class StudioRegisterActivity extends Activity implements View.OnClickListener {
    /**
     * 用户输入相关
     */
    private EditText nameEditText;
    private EditText idCardEditText;
    /**
     * Local photo for the front of the card, set from a camera or gallery result; null until the
     * user picks one. Photos downloaded in the failed-application flow do not set it.
     */
    private File frontIdCardFile;
    private File backIdCardFile;
    private File allIdCardFile;
    /**
     * Thumbnail views. displayImage stores the shown Uri in the view tag, and showPickerDialog
     * checks that tag to offer the preview option.
     */
    private SimpleDraweeView frontIdCardView;
    private SimpleDraweeView backIdCardView;
    private SimpleDraweeView allIdCardView;

    /**
     * Thumbnail edge in pixels: 80 dp converted for the screen density, used as the decode resize
     * target.
     */
    private int thumbnailSize;

    /**
     * 字符串相关
     */
    private boolean applyFailed;
    private String frontIdCardLabel;
    private String backIdCardLabel;
    private String allIdCardLabel;
    private String realNameEmptyMessage;
    private String takePhotoLabel;
    private String openGalleryLabel;
    private String reviewPhotoLabel;
    private String waitingMessage;
    private String noSdcardMessage;
    private String downloadFailedMessage;
    private String accessFailedMessage;
    private String sendFailedMessage;
    private String confirmLabel;
    private String loadingLabel;
    /**
     * Shown from the start of a submit until the apply request answers or any compression or
     * upload step fails.
     */
    private ProgressDialog submitDialog;
    private ProgressDialog loadDialog;
    /**
     * Upload results holding the server URLs. They are reset to null at each submit, so
     * submitApply only counts uploads from the current attempt.
     */
    private FileInfo frontIdCardInfo;
    private FileInfo backIdCardInfo;
    private FileInfo allIdCardInfo;
    private String idCardNotEmptyMessage;
    private String idCardNumberWrongMessage;
    private String frontIdCardEmptyMessage;
    private String backIdCardEmptyMessage;
    private String allIdCardEmptyMessage;

    private void loadStrings() {
        // Computed here with the strings because it needs a context. It must be set before any
        // displayImage call, including those reached through loadApplyInfo.
        thumbnailSize = ScreenUtils.dpToPx(this, 80.0f);
        frontIdCardLabel = getResources().getString(R.string.person_front_id_card);
        backIdCardLabel = getResources().getString(R.string.person_back_id_card);
        allIdCardLabel = getResources().getString(R.string.all_id_card);
        realNameEmptyMessage = getResources().getString(R.string.real_name_empty);
        idCardNotEmptyMessage = getResources().getString(R.string.idcard_not_empty);
        idCardNumberWrongMessage = getResources().getString(R.string.idcard_number_wrong);
        frontIdCardEmptyMessage = getResources().getString(R.string.front_id_card_empty);
        backIdCardEmptyMessage = getResources().getString(R.string.back_id_card_empty);
        allIdCardEmptyMessage = getResources().getString(R.string.all_id_card_empty);
        takePhotoLabel = getResources().getString(R.string.take_photo);
        openGalleryLabel = getResources().getString(R.string.open_gallery);
        reviewPhotoLabel = getResources().getString(R.string.review_photo);
        waitingMessage = getResources().getString(R.string.data_waiting);
        noSdcardMessage = getResources().getString(R.string.no_sdcard);
        downloadFailedMessage = getResources().getString(R.string.down_load_fail_refresh);
        accessFailedMessage = getResources().getString(R.string.access_failed);
        sendFailedMessage = getResources().getString(R.string.send_failed);
        confirmLabel = getResources().getString(R.string.i_know);
        loadingLabel = getResources().getString(R.string.data_download_waiting);
    }

    /**
     * 调用Intent.ACTION_IMAGE_CAPTURE启用拍照
     *
     * @param requestCode 请求码
     */
    private void openCamera(int requestCode) {
        /*
        检查拍照及存储权限有没有打开,如果没打开,提示用户打开。
        */
        if (!PermissionUtils.hasCameraPermission(getApplicationContext())) {
            // Checks run in order: camera permission, storage permission, then mounted storage.
            // The first one that fails shows its own message, and no camera is started.
            DialogHelper.createMessageDialog(this, "请开启应用拍照权限!", confirmLabel, null).show();
        } else if (!PermissionUtils.hasStoragePermissions(getApplicationContext())) {
            DialogHelper.createMessageDialog(this, "请开启应用存储权限!", confirmLabel, null).show();
        } else if (PermissionUtils.isExternalStorageMounted()) {
            try {
                // Kept in a field rather than read from the result intent, because with
                // EXTRA_OUTPUT the camera writes to this file. onSaveInstanceState keeps the path
                // if the activity is recreated.
                cameraOutputFile = PermissionUtils.createImageFile();
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraOutputFile));
                startActivityForResult(intent, requestCode);
            } catch (IOException e) {
                e.printStackTrace();
                DialogHelper.createMessageDialog(this, "生成存储文件失败!", confirmLabel, null).show();
            }
        } else {
            DialogHelper.createMessageDialog(this, noSdcardMessage, confirmLabel, null).show();
        }
    }

    private void setImageFile(int requestCode, File file) {
        // Maps a request code to a slot: 1 and 2 (camera, gallery) are the front, 4 and 5 the
        // back, 7 and 8 the full card; any other code is ignored. For example, a gallery pick with
        // code 5 sets backIdCardFile and redraws the back thumbnail.
        switch (requestCode) {
            case 1:
            case 2:
                frontIdCardFile = file;
                displayImage(frontIdCardView, Uri.fromFile(file));
                break;
            case 4:
            case 5:
                backIdCardFile = file;
                displayImage(backIdCardView, Uri.fromFile(file));
                break;
            case 7:
            case 8:
                allIdCardFile = file;
                displayImage(allIdCardView, Uri.fromFile(file));
                break;
        }
    }

    /**
     * Opens the preview screen with the Uri that displayImage stored in the tapped view's tag.
     */
    private void previewIdCard(Uri uri) {
        Intent intent = new Intent(this, PreviewIdCardActivity.class);
        intent.setData(uri);
        startActivity(intent);
    }

    private void showPickerDialog(final View view, String title, final int type) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title).setIcon(R.drawable.logo);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        adapter.add(takePhotoLabel);
        adapter.add(openGalleryLabel);
        // The preview item is only added once the view holds a displayed image, so which == 2 can
        // only be chosen when a Uri tag exists.
        if (view.getTag() != null) {
            adapter.add(reviewPhotoLabel);
        }
        builder.setAdapter(adapter, new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // type is the slot's base code: camera uses type + 1 and gallery uses type + 2.
                // For example, type 3 (back) gives 4 and 5, which setImageFile routes back to the
                // back slot.
                if (type == 0) {
                    if (which == 0) {
                        openCamera(1);
                    } else if (which == 1) {
                        pickFromGallery(2);
                    } else if (which == 2) {
                        previewIdCard((Uri) view.getTag());
                    }
                } else if (type == 3) {
                    if (which == 0) {
                        openCamera(4);
                    } else if (which == 1) {
                        pickFromGallery(5);
                    } else if (which == 2) {
                        previewIdCard((Uri) view.getTag());
                    }
                } else if (type == 6) {
                    if (which == 0) {
                        openCamera(7);
                    } else if (which == 1) {
                        pickFromGallery(8);
                    } else if (which == 2) {
                        previewIdCard((Uri) view.getTag());
                    }
                }
            }
        });
        builder.show();
    }

    private void displayImage(SimpleDraweeView imageView, Uri uri) {
        // Fresco decodes the image resized to about thumbnailSize square, so a large photo is not
        // decoded at full size for the 80 dp view.
        ImageRequest request = ImageRequestBuilder
                .newBuilderWithSource(uri)
                .setResizeOptions(new ResizeOptions(thumbnailSize, thumbnailSize))
                .setProgressiveRenderingEnabled(true).build();
        imageView.setController(Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(imageView.getController())
                .setAutoPlayAnimations(true)
                .build());
        // The tag is what showPickerDialog and previewIdCard read. It is set for downloaded images
        // too, which have no matching file field.
        imageView.setTag(uri);
    }

    /**
     * Receives the token headers used for the info request. Text fields are filled immediately;
     * photos are fetched only if external storage is mounted, otherwise a toast is shown.
     */
    private void fillForm(PersonalApplyModel model, final HashMap<String, String> headers) {
        nameEditText.setText(model.getName());
        idCardEditText.setText(model.getIdCardNo());
        if (PermissionUtils.isExternalStorageMounted()) {
            if (model.getIdCardImage1Url() != null) {
                final String url1 = model.getIdCardImage1Url();
                // The file name is the URL's last path segment, so a URL ending in /img/a1.jpg
                // gives a1.jpg. A URL with no slash gives lastIndexOf -1, and adding 1 keeps the
                // whole URL.
                final String filename1 = url1.substring(url1.lastIndexOf("/") + 1);
                // Each photo downloads under its own task tag into the app folder, and the
                // callback rebuilds the same path to display it. The three downloads finish
                // independently of each other.
                ShopApi.requestUrl(getApplicationContext(), url1, headers, "DOWNLOAD_FILE_TASK1", PermissionUtils.getAppFolder().getAbsolutePath(),
                        filename1, new ResponseCallback<String>() {
                            @Override
                            public void onFailure(int statusCode, Request response, Exception ex) {
                                ErrorResponse error = ShopApi.toErrorResponse(statusCode, ex);
                                DialogHelper.showError(StudioRegisterActivity.this, statusCode, error, downloadFailedMessage);
                            }

                            @Override
                            public void onSuccess(int statusCode, String content) {
                                // Only the thumbnail is set. frontIdCardFile stays null, so a
                                // resubmit without a new front photo uploads nothing for this
                                // slot.
                                displayImage(frontIdCardView, Uri.fromFile(new File(PermissionUtils.getAppFolder(), filename1)));
                            }
                        });
            }
            if (model.getIdCardImage2Url() != null) {
                final String url2 = model.getIdCardImage2Url();
                final String filename2 = url2.substring(url2.lastIndexOf("/") + 1);
                ShopApi.requestUrl(getApplicationContext(), url2, headers, "DOWNLOAD_FILE_TASK2", PermissionUtils.getAppFolder().getAbsolutePath(),
                        filename2, new ResponseCallback<String>() {
                            @Override
                            public void onFailure(int statusCode, Request response, Exception ex) {
                                ErrorResponse error = ShopApi.toErrorResponse(statusCode, ex);
                                DialogHelper.showError(StudioRegisterActivity.this, statusCode, error, downloadFailedMessage);
                            }

                            @Override
                            public void onSuccess(int statusCode, String content) {
                                displayImage(backIdCardView, Uri.fromFile(new File(PermissionUtils.getAppFolder(), filename2)));
                            }
                        });
            }
            if (model.getIdCardImage3Url() != null) {
                final String url3 = model.getIdCardImage3Url();
                final String filename3 = url3.substring(url3.lastIndexOf("/") + 1);
                ShopApi.requestUrl(getApplicationContext(), url3, headers, "DOWNLOAD_FILE_TASK3", PermissionUtils.getAppFolder().getAbsolutePath(),
                        filename3, new ResponseCallback<String>() {
                            @Override
                            public void onFailure(int statusCode, Request response, Exception ex) {
                                ErrorResponse error = ShopApi.toErrorResponse(statusCode, ex);
                                DialogHelper.showError(StudioRegisterActivity.this, statusCode, error, downloadFailedMessage);
                            }

                            @Override
                            public void onSuccess(int statusCode, String content) {
                                displayImage(allIdCardView, Uri.fromFile(new File(PermissionUtils.getAppFolder(), filename3)));
                            }
                        });
            }
        } else {
            DialogHelper.showToast(this, noSdcardMessage);
        }
    }

    /**
     * Called once per finished upload, and directly when there is nothing to upload; synchronized
     * so that each caller's ready check and send run one at a time. In normal mode it sends only
     * when all three infos are set: with three uploads, the first two calls see a null info and do
     * nothing, and the third sends. In failed mode each chosen file must have its info, and
     * unchosen slots are ignored. For example, if only a new back photo was chosen, the back
     * upload's call sends.
     */
    private synchronized void submitApply(final String accessToken, final String name, final String idCardNo) {
        boolean ok = false;
        if (!applyFailed) {
            if (frontIdCardInfo != null && backIdCardInfo != null && allIdCardInfo != null) {
                ok = true;
            }
        } else {
            if ((frontIdCardFile == null || frontIdCardInfo != null) &&
                    (backIdCardFile == null || backIdCardInfo != null) && (allIdCardFile == null || allIdCardInfo != null)) {
                ok = true;
            }
        }
        // When the check fails nothing happens and the submit dialog stays up, waiting for the
        // remaining uploads to call again.
        if (ok) {
            final HashMap<String, String> headers = new HashMap<>();
            // The JSON content type is added only for the apply request; the upload requests carry
            // just the token.
            headers.put("Content-Type", "application/json");
            headers.put("X-Auth-Token", accessToken);
            final PersonalApplyModel model = new PersonalApplyModel();
            model.setName(name);
            model.setIdCardNo(idCardNo);
            // Only uploaded slots get a URL, so in failed mode an unchanged photo leaves its URL
            // setter uncalled on the new model.
            if (frontIdCardInfo != null) {
                model.setIdCardImage1Url(frontIdCardInfo.getUrl());
            }
            if (backIdCardInfo != null) {
                model.setIdCardImage2Url(backIdCardInfo.getUrl());
            }
            if (allIdCardInfo != null) {
                model.setIdCardImage3Url(allIdCardInfo.getUrl());
            }
            try {
                ShopApi.applyPersonalSupplier(getApplicationContext(), headers, "APPLY_TASK", model, new ResponseCallback<String>() {
                    @Override
                    public void onFailure(int statusCode, Request response, Exception ex) {
                        submitDialog.dismiss();
                        ErrorResponse error = ShopApi.toErrorResponse(statusCode, ex);
                        Log.e("apply Personal", "" + statusCode);
                        Log.e("apply Personal", error.getMessage());
                        DialogHelper.showError(StudioRegisterActivity.this, statusCode, error, "数据处理失败!");
                    }

                    @Override
                    public void onSuccess(int statusCode, String content) {
                        submitDialog.dismiss();
                        Intent intent = new Intent(StudioRegisterActivity.this, RegisterWaitingActivity.class);
                        // USER_TYPE_KEY 0 is the value the review screens treat as the personal
                        // flow.
                        intent.putExtra("USER_TYPE_KEY", 0);
                        startActivity(intent);
                        // Finishing closes the form so back from the waiting screen does not
                        // return to it.
                        finish();
                    }
                });
            } catch (UnsupportedEncodingException e) {
                Log.e("apply Personal", e.getMessage());
                submitDialog.dismiss();
            }
        }
    }

    /**
     * Fetches the earlier application and passes it to fillForm together with the same token
     * headers, which fillForm reuses for the photo downloads. Called from onCreate in failed mode
     * and from the refresh icon.
     */
    private void loadApplyInfo() {
        String accessToken = AppPreferences.getAccessToken(this);
        if (accessToken != null) {
            loadDialog = ProgressDialog.show(this, null, loadingLabel,
                    true, true);
            final HashMap<String, String> headers = new HashMap<>();
            headers.put("X-Auth-Token", accessToken);
            ShopApi.getSupplierApplications(getApplicationContext(), headers, "APPLY_INFO_TASK", new ResponseCallback<String>() {
                @Override
                public void onFailure(int statusCode, Request response, Exception ex) {
                    loadDialog.dismiss();
                    ErrorResponse error = ShopApi.toErrorResponse(statusCode, ex);
                    Log.e("downloadInfo", "" + statusCode);
                    Log.e("downloadInfo", error.getMessage());
                    DialogHelper.showError(StudioRegisterActivity.this, statusCode, error, "获取数据失败!");
                }

                @Override
                public void onSuccess(int statusCode, String content) {
                    // Dismissed before fillForm, so the photo downloads run without a progress
                    // dialog.
                    loadDialog.dismiss();
                    PersonalApplyModel model = ShopApi.fromJson(content, PersonalApplyModel.class);
                    fillForm(model, headers);
                }
            });
        } else {
            Log.e("downloadInfo", "accessToken is null");
        }
    }

    /**
     * Gallery codes 2, 5 and 8 come back to onActivityResult, which turns the picked content Uri
     * into a file path.
     */
    private void pickFromGallery(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Must run after setContentView. The three thumbnails, the commit button and the refresh icon
     * all route to onClick; the refresh icon is only made visible in failed mode.
     */
    private void bindViews() {
        nameEditText = (EditText) findViewById(R.id.user_name_et);
        idCardEditText = (EditText) findViewById(R.id.idCard_et);
        frontIdCardView = (SimpleDraweeView) findViewById(R.id.idCardFrontView);
        frontIdCardView.setOnClickListener(this);
        backIdCardView = (SimpleDraweeView) findViewById(R.id.idCardBackView);
        backIdCardView.setOnClickListener(this);
        allIdCardView = (SimpleDraweeView) findViewById(R.id.idCardAllView);
        allIdCardView.setOnClickListener(this);
        findViewById(R.id.commit_btn).setOnClickListener(this);
        findViewById(R.id.refresh_iv).setOnClickListener(this);
    }

    /**
     * 验证用户输入并提交表单
     */
    private void validateAndSubmit() {
        String name = nameEditText.getText().toString();
        final String idCardNo = idCardEditText.getText().toString();
        // Checks run in order and stop at the first failure with a toast: blank name, blank ID
        // number, a length other than 18, then missing photos.
        if (name.trim().equals("")) {
            DialogHelper.showToast(this, realNameEmptyMessage);
        } else if (idCardNo.trim().equals("")) {
            DialogHelper.showToast(this, idCardNotEmptyMessage);
        } else if (idCardNo.length() != 18) {
            DialogHelper.showToast(this, idCardNumberWrongMessage);
        } else if ((frontIdCardFile == null && !applyFailed)) {
            DialogHelper.showToast(this, frontIdCardEmptyMessage);
        } else if ((backIdCardFile == null && !applyFailed)) {
            DialogHelper.showToast(this, backIdCardEmptyMessage);
        } else if ((allIdCardFile == null && !applyFailed)) {
            DialogHelper.showToast(this, allIdCardEmptyMessage);
        } else {
            hideKeyboard();
            final String accessToken = AppPreferences.getAccessToken(this);
            if (accessToken != null) {
                // Final copies so the anonymous callbacks can pass them on to submitApply.
                final String ur = name;
                final String uid = idCardNo;
                submitDialog = ProgressDialog.show(this, null, waitingMessage,
                        true, true);
                // These headers hold only the token and are shared by all three uploads.
                final HashMap<String, String> headers = new HashMap<>();
                headers.put("X-Auth-Token", accessToken);
                // Cleared so infos from an earlier attempt cannot satisfy submitApply's check.
                frontIdCardInfo = null;
                backIdCardInfo = null;
                allIdCardInfo = null;
                // The chosen photos' uploads start together and may finish in any order. A failed
                // upload leaves its info null, so later successes cannot pass submitApply's check,
                // and the dialog has already been dismissed by the failure.
                if (frontIdCardFile != null) {
                    ImageCompressor.compressImage(getApplicationContext(), frontIdCardFile, new FileCallback() {
                        @Override
                        public void onSuccess(File compressedFile) {
                            // idCardImage is the form field name for all three uploads; only the
                            // task tags differ.
                            ShopApi.uploadFile(getApplicationContext(), "idCardImage", headers, "FILE_TASK", compressedFile, new ResponseCallback<String>() {
                                @Override
                                public void onFailure(int statusCode, Request response, Exception ex) {
                                    submitDialog.dismiss();
                                    ErrorResponse error = ShopApi.toErrorResponse(statusCode, ex);
                                    DialogHelper.showError(StudioRegisterActivity.this, statusCode, error, sendFailedMessage);
                                }

                                @Override
                                public void onSuccess(int statusCode, String content) {
                                    // The parsed FileInfo supplies the URL that submitApply puts
                                    // into the model.
                                    frontIdCardInfo = ShopApi.fromJson(content, FileInfo.class);
                                    submitApply(accessToken, ur, uid);
                                }
                            });
                        }

                        @Override
                        public void onFailure(String error) {
                            submitDialog.dismiss();
                            DialogHelper.showToast(StudioRegisterActivity.this, sendFailedMessage);
                        }
                    });
                }
                if (backIdCardFile != null) {
                    ImageCompressor.compressImage(getApplicationContext(), backIdCardFile, new FileCallback() {
                        @Override
                        public void onSuccess(File compressedFile) {
                            ShopApi.uploadFile(getApplicationContext(), "idCardImage", headers, "FILE_TASK2", compressedFile, new ResponseCallback<String>() {
                                @Override
                                public void onFailure(int statusCode, Request response, Exception ex) {
                                    submitDialog.dismiss();
                                    ErrorResponse error = ShopApi.toErrorResponse(statusCode, ex);
                                    DialogHelper.showError(StudioRegisterActivity.this, statusCode, error, sendFailedMessage);
                                }

                                @Override
                                public void onSuccess(int statusCode, String content) {
                                    backIdCardInfo = ShopApi.fromJson(content, FileInfo.class);
                                    submitApply(accessToken, ur, uid);
                                }
                            });
                        }

                        @Override
                        public void onFailure(String error) {
                            submitDialog.dismiss();
                            DialogHelper.showToast(StudioRegisterActivity.this, sendFailedMessage);
                        }
                    });
                }
                if (allIdCardFile != null) {
                    ImageCompressor.compressImage(getApplicationContext(), allIdCardFile, new FileCallback() {
                        @Override
                        public void onSuccess(File compressedFile) {
                            ShopApi.uploadFile(getApplicationContext(), "idCardImage", headers, "FILE_TASK3", compressedFile, new ResponseCallback<String>() {
                                @Override
                                public void onFailure(int statusCode, Request response, Exception ex) {
                                    submitDialog.dismiss();
                                    ErrorResponse error = ShopApi.toErrorResponse(statusCode, ex);
                                    DialogHelper.showError(StudioRegisterActivity.this, statusCode, error, sendFailedMessage);
                                }

                                @Override
                                public void onSuccess(int statusCode, String content) {
                                    allIdCardInfo = ShopApi.fromJson(content, FileInfo.class);
                                    submitApply(accessToken, ur, uid);
                                }
                            });
                        }

                        @Override
                        public void onFailure(String error) {
                            submitDialog.dismiss();
                            DialogHelper.showToast(StudioRegisterActivity.this, sendFailedMessage);
                        }
                    });
                }
                // In failed mode with no new photos, no upload callback will call submitApply, so
                // it is called here. Its check passes because all three files are null.
                if (applyFailed && frontIdCardFile == null && backIdCardFile == null && allIdCardFile == null) {
                    submitApply(accessToken, ur, uid);
                }
            } else {
                DialogHelper.showToast(this, "accessToken is null");
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The values 0, 3 and 6 are the base request codes that showPickerDialog offsets for
        // camera and gallery.
        switch (v.getId()) {
            case R.id.idCardFrontView:
                // 覆盖正面身份证
                showPickerDialog(v, frontIdCardLabel, 0);
                break;
            case R.id.idCardBackView:
                // 覆盖背面身份证
                showPickerDialog(v, backIdCardLabel, 3);
                break;
            case R.id.idCardAllView:
                // 覆盖身份证全图
                showPickerDialog(v, allIdCardLabel, 6);
                break;
            case R.id.commit_btn:
                // 提交表单
                validateAndSubmit();
                break;
            case R.id.refresh_iv:
                // 重新获取数据
                loadApplyInfo();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_studio_register);
        // Restores the camera output path saved in onSaveInstanceState, so a camera result that
        // arrives after recreation still finds its file.
        if (savedInstanceState != null) {
            String cameraPath = savedInstanceState.getString("CAMERA_OUTPUT_FILE");
            if (cameraPath != null) {
                cameraOutputFile = new File(cameraPath);
            }
        }
        // loadStrings must come before loadApplyInfo, which needs loadingLabel and, through
        // fillForm, thumbnailSize.
        loadStrings();
        bindViews();
        // The flag is set by ReviewFailedActivity. With it, the refresh icon is shown, the earlier
        // application is loaded and the photo checks are relaxed.
        applyFailed = getIntent().getBooleanExtra("PERSONAL_APPLY_FAILED", false);
        if (applyFailed) {
            findViewById(R.id.refresh_iv).setVisibility(View.VISIBLE);
            loadApplyInfo();
        }
    }

    /**
     * Hides the keyboard for both text fields before the progress dialog appears.
     */
    private void hideKeyboard() {
        KeyboardUtil.hideKeyboard(findViewById(R.id.user_name_et));
        KeyboardUtil.hideKeyboard(findViewById(R.id.idCard_et));
    }

    /**
     * Target file for the pending camera capture. It is replaced on each openCamera call and read
     * when a camera result comes back.
     */
    private File cameraOutputFile;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Set only once a camera has been started; otherwise nothing is saved.
        if (cameraOutputFile != null) {
            outState.putString("CAMERA_OUTPUT_FILE", cameraOutputFile.getAbsolutePath());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Gallery results are handled whenever data is present, without checking resultCode. With
        // EXTRA_OUTPUT the camera returns no data, so a camera result is judged by RESULT_OK and
        // uses the file kept in the field.
        if (requestCode == 2 || requestCode == 5 || requestCode == 8) {
            if (data != null) {
                String[] proj = {MediaStore.Images.Media.DATA};
                // Resolves the picked content Uri to a file path through the media DATA column. If
                // the cursor is null, has no row or gives a null path, the slot is left unchanged.
                Cursor actualImageCursor = managedQuery(data.getData(), proj, null, null, null);
                if (actualImageCursor != null) {
                    int actual_image_column_index = actualImageCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    if (actualImageCursor.moveToFirst()) {
                        String img_path = actualImageCursor.getString(actual_image_column_index);
                        if (img_path != null) {
                            setImageFile(requestCode, new File(img_path));
                        }
                    }
                    // The cursor from managedQuery is managed by the activity; it is closed by
                    // hand only below SDK 14.
                    if (Integer.parseInt(Build.VERSION.SDK) < 14) {
                        actualImageCursor.close();
                    }
                }
            }
        } else if ((requestCode == 1 || requestCode == 4 || requestCode == 7) && resultCode == Activity.RESULT_OK) {
            // The request code picks the slot, and the file is the one created in openCamera or
            // restored in onCreate.
            setImageFile(requestCode, cameraOutputFile);
        }
    }
}
