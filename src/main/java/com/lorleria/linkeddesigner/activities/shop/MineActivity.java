/*
 * Shows the signed-in account stored in AppPreferences and lets the user edit name, phone, email,
 * description and avatar. onCreate loads strings and views, then showAccount fills the form from
 * currentAccount. The edit button toggles isEditing, which enables the text fields and switches a
 * tap on the avatar from preview to a picker. A new avatar goes through camera (10) or gallery
 * (11), then system crop (12), into avatarFile. saveAccount compresses and uploads it into
 * uploadedAvatar, then updateAccount sends the account fields and on success writes them back into
 * currentAccount, setting accountUpdated so back returns RESULT_OK.
 */
package com.lorleria.linkeddesigner.activities.shop;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;

import okhttp3.Request;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorleria.linkeddesigner.R;
import com.lorleria.linkeddesigner.activities.login.PreviewIdCardActivity;
import com.lorleria.linkeddesigner.adapters.ShopPermissionAdapter;
import com.lorleria.linkeddesigner.callback.FileCallback;
import com.lorleria.linkeddesigner.callback.ResponseCallback;
import com.lorleria.linkeddesigner.util2.ScreenUtils;
import com.lorleria.linkeddesigner.model.Account;
import com.lorleria.linkeddesigner.model.ErrorResponse;
import com.lorleria.linkeddesigner.model.FileInfo;
import com.lorleria.linkeddesigner.model.ShopPermissionModel;
import com.lorleria.linkeddesigner.model.ShortShop;
import com.lorleria.linkeddesigner.util.AppPreferences;
import com.lorleria.linkeddesigner.util.DialogHelper;
import com.lorleria.linkeddesigner.util.ImageCompressor;
import com.lorleria.linkeddesigner.util.ImageLoader;
import com.lorleria.linkeddesigner.util.PermissionUtils;
import com.lorleria.linkeddesigner.util.ShopApi;
import com.lorleria.linkeddesigner.view.MyListView;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

public class MineActivity extends Activity implements View.OnClickListener {

    private View infoDataLayout;
    private View emptyLayout; //无信息时显示的空布局

    private SimpleDraweeView avatarView; //用户头像

    public ImageView saveButton;
    public ImageView editButton;

    private EditText accountEt; // 账号
    private EditText userNameEt; // 姓名
    private EditText companyNameEt; // 公司名称
    private MyListView permissionListView; // 权限列表
    private EditText telephoneEt; // 联系方式
    private EditText emailEt; // 邮箱
    private EditText descriptionEt; // 简介


    /**
     * Output file handed to the camera in openCamera; onActivityResult case 10 reads it back as
     * the crop input.
     */
    private File cameraFile;
    /**
     * Target file for the crop step, created in onActivityResult cases 10 and 11 and read back in
     * case 12.
     */
    private File cropFile;
    /**
     * Cropped image that has been chosen but not yet saved. Non-null counts as an unsaved change
     * and makes saveAccount upload before updating. It is cleared on a successful save or on
     * discard.
     */
    private File avatarFile;
    /**
     * Set only between a successful upload and the end of updateAccount. While avatarFile is set,
     * updateAccount proceeds only if this is non-null. It is cleared on success, on update failure
     * and on discard, so a retried save uploads again.
     */
    private FileInfo uploadedAvatar; //上传后的头像文件信息

    private int avatarSize; //头像像素尺寸

    private String saveNotice; //信息是否保存提示
    private String saveChangeNotice;
    private String confirmText; //确定
    private String cancelText; //取消
    private String setIconTitle; //设置用户头像
    private String takePhotoText; //拍照
    private String openGalleryText; //相册
    private String reviewPhotoText; //查看图片
    private String waitingText; //数据等待
    private String noSdcardText; //没有记忆卡提示
    private String sendFailedText; //信息发送失败提示
    private String iKnowText; //我知道啦

    private ProgressDialog progressDialog; //进度对话框

    private boolean isEditing = false; //是否处于编辑模式
    /**
     * Becomes true after a successful update and is never reset in this class; onBackPressed uses
     * it to report RESULT_OK.
     */
    private boolean accountUpdated = false; //用户信息是否已更新
    private boolean permissionEditable = false;//权限是否可编辑

    private Account currentAccount; //当前登录用户实体类

    /**
     * Rebuilt in showAccount according to the account type; for types other than supplier and
     * bypass it keeps its previous value.
     */
    private ArrayList<ShopPermissionModel> permissions; //权限实体类
    private ShopPermissionAdapter permissionAdapter; //权限适配器


    /**
     * 设置控件
     */

    private void initViews() {
        infoDataLayout = findViewById(R.id.mine_info_data_rl);
        emptyLayout = findViewById(R.id.mine_empty_rl);
        avatarView = (SimpleDraweeView)findViewById(R.id.mine_logo_iv);
        avatarView.setOnClickListener(this);
        editButton = (ImageView)findViewById(R.id.mine_edit_iv);
        editButton.setOnClickListener(this);
        saveButton = (ImageView)findViewById(R.id.mine_save_iv);
        saveButton.setOnClickListener(this);
        findViewById(R.id.mine_name_ll).requestFocus();
        accountEt = (EditText)findViewById(R.id.account_et);
        userNameEt = (EditText)findViewById(R.id.user_name_et);
        companyNameEt = (EditText)findViewById(R.id.company_name_et);
        permissionListView = (MyListView)findViewById(R.id.permission_list_view);
        telephoneEt = (EditText)findViewById(R.id.mine_connection_et);
        emailEt = (EditText)findViewById(R.id.email_et);
        descriptionEt= (EditText)findViewById(R.id.description_et);

        // The screen starts in view mode: only the edit button shows until enterEditMode reveals
        // save.
        saveButton.setVisibility(View.GONE);
        editButton.setVisibility(View.VISIBLE);
    }


    /**
     * 打开相机
     * 检查相机权限 存储权限 创建文件名  生成文件 创建动作 设置参数
     */

    private void openCamera(int requestCode) {
        // Checks run in order: camera permission, storage permission, then mounted external
        // storage. The first that fails shows its own dialog and nothing is launched.
        if (!PermissionUtils.hasCameraPermission(getApplicationContext())) {
            DialogHelper.createMessageDialog(this, "请开启应用拍照权限!", iKnowText, null).show();
        } else if (!PermissionUtils.hasStoragePermissions(getApplicationContext())) {
            DialogHelper.createMessageDialog(this, "请开启应用存储权限!", iKnowText, null).show();
        } else if (PermissionUtils.isExternalStorageMounted()) {
            try {
                // The path is kept in cameraFile because the camera writes the full image to
                // EXTRA_OUTPUT, and onActivityResult case 10 needs this path to start the crop.
                cameraFile = PermissionUtils.createImageFile();
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
                startActivityForResult(intent, requestCode);
            } catch (IOException e) {
                e.printStackTrace();
                DialogHelper.createMessageDialog(this, "生成存储文件失败!", iKnowText, null).show();
            }
        } else {
            DialogHelper.createMessageDialog(this, noSdcardText, iKnowText, null).show();
        }
    }


    /**
     * 预览裁剪过的图片
     */

    private void showCroppedAvatar(int requestCode, File file) {
        // Only request code 12 (crop) is acted on. The cropped file becomes avatarFile, which
        // hasUnsavedChanges treats as a change and saveAccount uploads.
        switch (requestCode) {
            case 12:
                ImageLoader.showImage(avatarView, Uri.fromFile(file), avatarSize, avatarSize);
                avatarFile = file;
                break;
        }
    }


    // 预览头像
    private void previewIdCard( Uri uri) {
        // Opens PreviewIdCardActivity with the image Uri as intent data; callers pass the view tag
        // cast to Uri.
        Intent intent = new Intent(this, PreviewIdCardActivity.class);
        intent.setData(uri);
        startActivity(intent);
    }


    /**
     * 开始裁剪
     * 设置参数
     */

    private void startCrop(Uri inputUri, Uri outputUri) {
        // Asks a system crop activity for a square (4:4) 512 by 512 JPEG written to outputUri.
        // With return-data false the bitmap is not put into the result intent, so case 12 reads
        // cropFile instead.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(inputUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 4);
        intent.putExtra("aspectY", 4);
        intent.putExtra("outputX", 512);
        intent.putExtra("outputY", 512);
        intent.putExtra("outputFormat", "JPEG");
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        startActivityForResult(intent, 12);
    }


    /**
     * 设置头像
     * 非编辑模式下预览头像，编辑模式下显示拍照、相册、查看图片选项
     * @param view
     * @param title
     */
    private void showAvatarOptions(final View view, String title) {
        // Outside edit mode a tap only previews, and only when the view carries a non-empty tag,
        // which is cast to Uri.
        if (!isEditing) {
            if (view.getTag() != null && !view.getTag().toString().equals("")) {
                previewIdCard((Uri) view.getTag());
            }
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(MineActivity.this);
            builder.setTitle(title).setIcon(R.drawable.logo);
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(MineActivity.this, android.R.layout.simple_list_item_1);
            // Item order fixes the which index in the listener below: 0 camera, 1 gallery, 2
            // preview. The preview item exists only when the tag is set.
            adapter.add(takePhotoText);
            adapter.add(openGalleryText);
            if (view.getTag() != null) {
                adapter.add(reviewPhotoText);
            }

            builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == 0) {
                        // Request codes 10 and 11 route the result to the camera and gallery
                        // branches of onActivityResult.
                        openCamera(10);
                    } else if (which == 1) {
                        openGallery(11);
                    } else if (which == 2) {
                        previewIdCard((Uri)view.getTag());
                    }
                }
            });

            builder.show();
        }
    }


    /**
     * 修改account信息，同步数据
     * @param accessToken
     */

    private synchronized void updateAccount( String accessToken) {
        String photoId = null;
        String name = null;
        String mobile = null;
        String email = null;
        String description = null;

        // Runs only when there is no pending avatar or it has already been uploaded. With
        // avatarFile set and uploadedAvatar null it sends nothing, so in that case it is reached
        // through saveAccount's upload callback.
        if (avatarFile == null || uploadedAvatar != null) {
            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("Content-Type", "application/json");
            headers.put("X-Auth-Token", accessToken);
            final Account account = new Account();
            // The avatar URL is the newly uploaded one, else the stored one, so a save without a
            // new picture keeps the current avatar. Empty text fields become null: for example, a
            // cleared email field sends null, not "".
            photoId = uploadedAvatar != null ? uploadedAvatar.getUrl() : currentAccount.getAvatarUrl();
            name = userNameEt.getText().toString().equals("") ? null : userNameEt.getText().toString();
            mobile = telephoneEt.getText().toString().equals("") ? null : telephoneEt.getText().toString();
            email = emailEt.getText().toString().equals("") ? null : emailEt.getText().toString();
            description = descriptionEt.getText().toString().equals("") ? null : descriptionEt.getText().toString();
            account.setAvatarUrl(photoId);
            account.setName(name);
            account.setTelephone(mobile);
            account.setEmail(email);
            account.setDescription(description);

            try {
                // Both callbacks dismiss progressDialog, so this relies on saveAccount having
                // shown it first.
                ShopApi.updateAccount(getApplicationContext(), headers, "UPDATE_TASK", currentAccount.getType(), account, new ResponseCallback<String>() {
                    @Override
                    public void onFailure(int code, Request response, Exception e) {
                        progressDialog.dismiss();
                        // Clearing uploadedAvatar while avatarFile stays set means the next save
                        // compresses and uploads the picture again.
                        uploadedAvatar = null;
                        ErrorResponse errorResponse = ShopApi.toErrorResponse(code, e);
                        DialogHelper.showError(MineActivity.this, code, errorResponse, sendFailedText);
                    }

                    @Override
                    public void onSuccess(int code, String body) {
                        // The sent values are copied into currentAccount and persisted only after
                        // the server accepts them, so a failed request leaves the stored account
                        // unchanged.
                        currentAccount.setAvatarUrl(account.getAvatarUrl());
                        currentAccount.setName(account.getName());
                        currentAccount.setTelephone(account.getTelephone());
                        currentAccount.setEmail(account.getEmail());
                        currentAccount.setDescription(account.getDescription());
                        try {
                            AppPreferences.saveAccount(getApplicationContext(), currentAccount);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                        // Avatar state is cleared before exitEditMode and showAccount, so
                        // hasUnsavedChanges turns false and the form is redrawn from the saved
                        // values.
                        avatarFile = null;
                        uploadedAvatar = null;
                        exitEditMode();
                        showAccount();
                        progressDialog.dismiss();
                        accountUpdated = true;
                    }
                });
            } catch (UnsupportedEncodingException el) {
                Log.e("updateAccount", el.getMessage());
                progressDialog.dismiss();
                uploadedAvatar = null;
            }
        }
    }


    /**
     * 加载信息提示
     */

    private void loadStrings() {
        // avatarSize is computed from 80.0f through ScreenUtils.dpToPx and is used as both width
        // and height whenever the avatar is loaded.
        avatarSize = ScreenUtils.dpToPx(getApplicationContext(), 80.0f);
        saveNotice = getResources().getString(R.string.save_notice);
        saveChangeNotice = getResources().getString(R.string.save_mine_change_notice);
        confirmText = getResources().getString(R.string.confirm);
        cancelText = getResources().getString(R.string.cancel);
        setIconTitle = getResources().getString(R.string.set_mine_icon);
        takePhotoText = getResources().getString(R.string.take_photo);
        openGalleryText = getResources().getString(R.string.open_gallery);
        reviewPhotoText = getResources().getString(R.string.review_photo);
        waitingText = getResources().getString(R.string.data_waiting);
        noSdcardText = getResources().getString(R.string.no_sdcard);
        sendFailedText = getResources().getString(R.string.send_failed);
        iKnowText = getResources().getString(R.string.i_know);
    }


    /**
     * 打开图库
     * @param requestCode
     */
    private void openGallery(int requestCode) {
        // ACTION_PICK on the external images collection; the chosen item's Uri comes back as data
        // in onActivityResult case 11.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, requestCode);
    }


    /**
     * 显示账信息
     */
    private void showAccount() {
        // With no stored account the data layout is hidden and the empty layout shown instead.
        if (currentAccount != null) {
            infoDataLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);

            ImageLoader.loadImage(getApplicationContext(), avatarView, currentAccount.getAvatarUrl(), avatarSize, avatarSize, 1, 1, false);
            accountEt.setText(currentAccount.getUsername());
            userNameEt.setText(currentAccount.getName());
            // The company name comes from a different field per type: supplier uses its own
            // company, bypass the owner company, and other types leave the field untouched.
            if (currentAccount.getType().equals("supplier")) {
                companyNameEt.setText(currentAccount.getCompanyName());
            } else if (currentAccount.getType().equals("bypass")) {
                companyNameEt.setText(currentAccount.getOwnerCompanyName());
            }

            // level stays -1 except for bypass accounts, whose own level is passed to the adapter.
            // Supplier accounts get one permission model per short shop, and an empty list when
            // there are none.
            int level = -1;
            if (currentAccount.getType().equals("supplier")) {
                permissions = new ArrayList<>();
                if (currentAccount.getShortShops() != null) {
                    ShopPermissionModel info;
                    for (ShortShop shop : currentAccount.getShortShops()) {
                        info = new ShopPermissionModel();
                        info.setShortShop(shop);
                        permissions.add(info);
                    }
                }
            } else if (currentAccount.getType().equals("bypass")) {
                permissions = currentAccount.getShopPermissions();
                level = currentAccount.getLevel();
            }

            // A new adapter is built on every call, so after a save or reload the list reflects
            // the current permissions; permissionEditable is passed as it stands.
            permissionAdapter = new ShopPermissionAdapter(getApplicationContext(), permissions, permissionEditable, level);
            permissionListView.setAdapter(permissionAdapter);
            telephoneEt.setText(currentAccount.getTelephone());
            emailEt.setText(currentAccount.getEmail());
            descriptionEt.setText(currentAccount.getDescription());
        } else {
            infoDataLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }


    /**
     * 切换编辑模式
     */

    private void toggleEditMode() {
        // The edit button doubles as cancel: in edit mode it asks whether to save or discard
        // instead of leaving directly.
        if (!isEditing) {
            enterEditMode();
        } else {
            confirmDiscardOrSave();
        }
    }

    // 进入编辑模式
    private void enterEditMode() {
        // Only name, phone, email and description become editable; the account and company name
        // fields are not enabled here.
        isEditing = true;
        editButton.setImageResource(R.drawable.cancel);
        saveButton.setVisibility(View.VISIBLE);
        userNameEt.setEnabled(true);
        telephoneEt.setEnabled(true);
        emailEt.setEnabled(true);
        descriptionEt.setEnabled(true);
    }

    // 退出编辑模式
    private void exitEditMode() {
        isEditing = false;
        editButton.setImageResource(R.drawable.edit);
        saveButton.setVisibility(View.GONE);
        userNameEt.setEnabled(false);
        descriptionEt.setEnabled(false);
        telephoneEt.setEnabled(false);
        emailEt.setEnabled(false);
    }

    // 有没有改变
    private boolean hasUnsavedChanges() {
        boolean hasUnsavedChanges = false;

        // A picked avatar counts as a change by itself, before any text is compared.
        if (avatarFile != null) { //相机或相册选取的图片
            hasUnsavedChanges = true;
        } else if (currentAccount != null) {
            String name = userNameEt.getText().toString();
            String description = descriptionEt.getText().toString();
            String mobile = telephoneEt.getText().toString();
            String email = emailEt.getText().toString();
            // Stored nulls are compared as "", so an untouched empty field is not a change: a null
            // name with the field at "" gives no change.
            String oldName = currentAccount.getName() == null ? "" : currentAccount.getName();
            String oldDescription = currentAccount.getDescription() == null ? "" : currentAccount.getDescription();
            String oldMobile = currentAccount.getTelephone() == null ? "" : currentAccount.getTelephone();
            String oldEmail = currentAccount.getEmail() == null ? "" : currentAccount.getEmail();

            // The nested conditionals amount to a logical OR: true as soon as any one of name,
            // description, phone or email differs.
            hasUnsavedChanges = !name.equals(oldName) ? true : (
                    !description.equals(oldDescription) ? true : (
                            !mobile.equals(oldMobile) ? true : (
                                    !email.equals(oldEmail)
                            )));
        }

        return hasUnsavedChanges;
    }

    // 确认放弃或者保存
    private void confirmDiscardOrSave() {
        // Confirm saves. Cancel restores the fields from currentAccount, leaves edit mode and
        // drops any picked or uploaded avatar.
        if (hasUnsavedChanges()) {
            DialogHelper.createConfirmDialog(this, saveNotice, saveChangeNotice, confirmText,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            saveAccount();
                        }
                    }, cancelText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            showAccount();
                            exitEditMode();
                            avatarFile = null;
                            uploadedAvatar = null;
                        }
                    }
            ).show();
        } else {
            exitEditMode();
        }
    }

    // 保存account
    private void saveAccount() {

        // Without a token nothing is sent and only a toast is shown. Otherwise a cancelable
        // progress dialog stays up until an upload or update callback dismisses it.
        final String accessToken = AppPreferences.getAccessToken(getApplicationContext());

        if (accessToken == null) {
            DialogHelper.showToast(MineActivity.this, "accessToken is null");
        } else {
            progressDialog = ProgressDialog.show(MineActivity.this, null, waitingText, true, true);
            // With a new avatar the chain is compress, then upload, then updateAccount from the
            // upload success callback. Without one the account update is sent at once.
            if (avatarFile != null) {
                ImageCompressor.compressImage(getApplicationContext(), avatarFile, new FileCallback() {
                    @Override
                    public void onSuccess(File file) {
                        HashMap<String, String> headers = new HashMap<String, String>();
                        headers.put("X-Auth-Token", accessToken);
                        ShopApi.uploadFile(getApplicationContext(), "MineLogo", headers, "FILE_TASK1", file, new ResponseCallback<String>() {
                            @Override
                            public void onFailure(int code, Request response, Exception e) {
                                progressDialog.dismiss();
                                ErrorResponse errorResponse = ShopApi.toErrorResponse(code, e);
                                DialogHelper.showError(MineActivity.this, code, errorResponse, sendFailedText);
                            }

                            @Override
                            public void onSuccess(int code, String body) {
                                // Parsing the response into uploadedAvatar is what lets
                                // updateAccount pass its guard and use the new file's URL.
                                uploadedAvatar = ShopApi.fromJson(body, FileInfo.class);
                                updateAccount(accessToken);
                            }
                        });
                    }

                    @Override
                    public void onFailure(String message) {
                        progressDialog.dismiss();
                        DialogHelper.showToast(MineActivity.this, sendFailedText);
                    }
                });
            } else {
                updateAccount( accessToken);
            }
        }
    }


    // 拍照或相册所选图片回调
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 1000 reloads the account from AppPreferences on success. Codes 10, 11 and 12 are
        // the camera, gallery and crop steps of the avatar flow.
        switch (requestCode) {
            case 1000:
                if (resultCode == Activity.RESULT_OK) {
                    currentAccount = AppPreferences.getAccount(getApplicationContext());
                    showAccount();
                }
                break;
            // 拍照后返回
            case 10:
                // Only a successful camera result continues. The image is read from cameraFile
                // rather than from data, and a new cropFile receives the crop.
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        cropFile = PermissionUtils.createImageFile();
                        startCrop(Uri.fromFile(cameraFile), Uri.fromFile(cropFile));
                    } catch (IOException e) {
                        e.printStackTrace();
                        DialogHelper.createMessageDialog(this, "生成存储文件失败!", iKnowText, null).show();
                    }
                }
                break;
            // 相册中选择图片后返回
            case 11:
                // Gallery results are checked only for a returned Intent, whose Uri becomes the
                // crop input.
                if (data != null) {
                    try {
                        cropFile = PermissionUtils.createImageFile();
                        startCrop(data.getData(), Uri.fromFile(cropFile));
                    } catch (IOException e) {
                        e.printStackTrace();
                        DialogHelper.createMessageDialog(this, "生成存储文件失败!", iKnowText, null).show();
                    }
                }
                break;
            // 图片裁剪后返回
            case 12:
                // The cropped image is taken from cropFile, the crop's EXTRA_OUTPUT; data is only
                // checked for non-null.
                if (data != null) {
                    showCroppedAvatar(requestCode, cropFile);
                }
                break;
        }
    }


    /**
     * 重写返回事件
     */
    @Override
    public void onBackPressed() {
        // After any successful save the caller gets RESULT_OK; otherwise back behaves normally.
        if (accountUpdated) {
            setResult(RESULT_OK);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    // 点击事件
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mine_logo_iv:
                showAvatarOptions(v, setIconTitle); //点击设置
                break;
            case R.id.mine_edit_iv:
                toggleEditMode(); //转换状态
                break;
            case R.id.mine_save_iv:
                // The save button saves only when something changed; otherwise it just leaves edit
                // mode.
                if (hasUnsavedChanges()) {
                    saveAccount();
                } else {
                    exitEditMode();
                }
                break;
        }
    }


    //1、设置布局  得到存储account
    //2、加载提示
    //3、设置控件
    //4、显示数据

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine);
        currentAccount = AppPreferences.getAccount(getApplicationContext());
        // loadStrings must come before showAccount because showAccount uses avatarSize. initViews
        // must also come first because showAccount fills the views it finds.
        loadStrings();
        initViews();
        showAccount();
    }



}
