/*
 * Collects a new shop album and submits it to the server: a cover image from the camera or
 * gallery, a name, a business type, a description and a set of shop items. The items list backs
 * the grid and ends with an empty placeholder cell that opens the warehouse picker, so code
 * reading real items stops at size() - 1. Picked images and items return through onActivityResult
 * under request codes 1 (camera), 2 (gallery) and 1000 (item picker). saveAlbum validates the
 * form, compresses and uploads the cover, and only then calls postAlbum, which finishes with
 * RESULT_OK on success.
 */
package com.lorleria.linkeddesigner.activities.album;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import okhttp3.Request;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.lorleria.linkeddesigner.R;
import com.lorleria.linkeddesigner.callback.FileCallback;
import com.lorleria.linkeddesigner.callback.ImageRemoveListener;
import com.lorleria.linkeddesigner.callback.ResponseCallback;
import com.lorleria.linkeddesigner.activities.login.PreviewIdCardActivity;
import com.lorleria.linkeddesigner.activities.warehouse.NewBimProductionActivity;
import com.lorleria.linkeddesigner.activities.warehouse.NewDmtDhProductionActivity;
import com.lorleria.linkeddesigner.activities.warehouse.NewShaPanProductionActivity;
import com.lorleria.linkeddesigner.activities.warehouse.WarehouseMenuActivity;
import com.lorleria.linkeddesigner.activities.warehouse.XgtProductionActivity;
import com.lorleria.linkeddesigner.adapters.AlbumPhotoAdapter;
import com.lorleria.linkeddesigner.util2.ScreenUtils;
import com.lorleria.linkeddesigner.model.BusinessTypeModel;
import com.lorleria.linkeddesigner.model.ErrorResponse;
import com.lorleria.linkeddesigner.model.FileInfo;
import com.lorleria.linkeddesigner.model.ShopServiceItem;
import com.lorleria.linkeddesigner.model.TempAlbumModel;
import com.lorleria.linkeddesigner.util.AppPreferences;
import com.lorleria.linkeddesigner.util.DialogHelper;
import com.lorleria.linkeddesigner.util.ImageCompressor;
import com.lorleria.linkeddesigner.util.PermissionUtils;
import com.lorleria.linkeddesigner.util.ShopApi;
import com.lorleria.linkeddesigner.view.MyGridView;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AddAlbumActivity extends Activity implements View.OnClickListener, ImageRemoveListener {
    /**
     * Read from the "state" extra, -1 when absent; the value 1 hides the save button and its
     * separator in initViews.
     */
    private int state;
    private String shopId;
    /**
     * Chooses which editor openProduction starts and which business types showTypeDialog loads.
     */
    private String shopCategory;
    private ArrayList<ShopServiceItem> items;
    /**
     * Index into the list shown by showTypeDialog, -1 for none; it is recomputed from businessId
     * each time the dialog opens.
     */
    private int selectedType = -1;
    /**
     * Value of the confirmed business type, sent with the album; it stays null until a type is
     * confirmed.
     */
    private String businessId;
    private int screenWidth;
    /**
     * Grid cell width is a third of the screen width after 40dp of padding, and coverHeight is
     * half the screen width. Example: a 1080px screen at density 3 gives padding 120, itemWidth
     * 320 and coverHeight 540.
     */
    private int itemWidth;
    private String iconTitle;
    private String cancelText;
    private String noticeTitle;
    private String saveHint;
    private String exitText;
    private String setIconHint;
    private String setNameHint;
    private String setDescHint;
    private String confirmText;
    private String takePhotoText;
    private String galleryText;
    private String reviewText;
    private String waitingText;
    private String noSdcardText;
    private String sendFailedText;
    private String knowText;
    private int coverHeight;
    private ProgressDialog progressDialog;


    private ScrollView scrollView;
    private MyGridView gridView;

    private SimpleDraweeView iconView;
    private EditText nameEdit;
    private TextView typeText;
    private EditText descEdit;

    /**
     * Target the camera writes to. Its path is saved in onSaveInstanceState and restored in
     * onCreate, so the result still finds the file if the activity was recreated while the camera
     * was open.
     */
    private File cameraFile;
    /**
     * The chosen cover image; saveAlbum refuses to submit while it is null.
     */
    private File coverFile;

    private AlbumPhotoAdapter itemAdapter;

    private void loadStrings() {
        iconTitle = getResources().getString(R.string.album_icon);
        cancelText = getResources().getString(R.string.cancel);
        noticeTitle = getResources().getString(R.string.notice);
        saveHint = getResources().getString(R.string.album_info_need_save);
        exitText = getResources().getString(R.string.exit_goods);
        setIconHint = getResources().getString(R.string.set_album_icon);
        setNameHint = getResources().getString(R.string.set_product_name);
        setDescHint = getResources().getString(R.string.set_album_des);
        takePhotoText = getResources().getString(R.string.take_photo);
        galleryText = getResources().getString(R.string.open_gallery);
        reviewText = getResources().getString(R.string.review_photo);
        waitingText = getResources().getString(R.string.data_waiting);
        noSdcardText = getResources().getString(R.string.no_sdcard);
        sendFailedText = getResources().getString(R.string.send_failed);
        knowText = getResources().getString(R.string.i_know);
        confirmText = getResources().getString(R.string.confirm);
    }

    /**
     * Codes 1 (camera) and 2 (gallery) both set the cover and show it in iconView; any other code
     * is ignored.
     */
    private void onImagePicked(int requestCode, File file) {
        switch (requestCode) {
            case 1:
            case 2:
                coverFile = file;
                loadImage(iconView, Uri.fromFile(file));
                break;
            default:
                break;
        }
    }

    private void previewImage(Uri uri) {
        Intent intent = new Intent(this, PreviewIdCardActivity.class);
        intent.setData(uri);
        startActivity(intent);
    }

    /**
     * The third, preview entry appears only after loadImage has tagged the anchor with a Uri. The
     * first two choices use request codes 1 and 2, so onActivityResult can tell camera from
     * gallery; only type 0 is acted on.
     */
    private void showPhotoMenu(final View anchor, String menuTitle, final int type) {
        AlertDialog.Builder builder = new AlertDialog.Builder(AddAlbumActivity.this);
        builder.setTitle(menuTitle).setIcon(R.drawable.logo);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        adapter.add(takePhotoText);
        adapter.add(galleryText);
        if (anchor.getTag() != null) {
            adapter.add(reviewText);
        }
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (type == 0) {
                    if (which == 0) {
                        takePhoto(1);
                    } else if (which == 1) {
                        pickFromGallery(2);
                    } else if (which == 2) {
                        previewImage((Uri) anchor.getTag());
                    }
                }
            }
        });
        builder.show();
    }

    /**
     * Decodes at screenWidth by coverHeight to bound the bitmap size and reuses the view's old
     * controller. It stores the Uri as the view's tag, which showPhotoMenu reads to offer a
     * preview.
     */
    private void loadImage(SimpleDraweeView view, Uri uri) {
        ImageRequest req = ImageRequestBuilder.newBuilderWithSource(uri)
                .setResizeOptions(new ResizeOptions(screenWidth, coverHeight))
                .setProgressiveRenderingEnabled(true)
                .build();
        view.setController(Fresco.newDraweeControllerBuilder().setImageRequest(req).setOldController(view.getController()).setAutoPlayAnimations(true).build());
        view.setTag(uri);
    }

    /**
     * Sends the album as JSON with the auth token, taking the cover URL from the upload response
     * when info is given. Item ids skip the last entry, the placeholder, and are attached only
     * when at least one real item exists; for example, [A, B, placeholder] sends the ids of A and
     * B. Each outcome dismisses progressDialog, so saveAlbum must have shown it.
     */
    private void postAlbum(final String token, final FileInfo info, final int albumState) {
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json");
        headers.put("X-Auth-Token", token);
        TempAlbumModel albumModel = new TempAlbumModel();
        albumModel.setName(nameEdit.getText().toString().trim());
        if (info != null) {
            albumModel.setCoverUrl(info.getUrl());
        }
        albumModel.setBusinessId(businessId);
        albumModel.setDescription(descEdit.getText().toString().trim());
        if (items.size() > 1) {
            ArrayList<String> itemIds = new ArrayList<>();
            for (int i = 0; i < items.size() - 1; i++) {
                itemIds.add(items.get(i).getId());
            }
            albumModel.setItemIds(itemIds);
        }
        albumModel.setState(albumState);
        try {
            ShopApi.postShopEntity(getApplicationContext(), headers, "PRODUCT_TASK", shopId, "shopAlbums", albumModel, new ResponseCallback<String>() {
                @Override
                public void onFailure(int statusCode, Request response, Exception error) {
                    progressDialog.dismiss();
                    ErrorResponse errorResponse = ShopApi.toErrorResponse(statusCode, error);
                    Log.e("post album", Integer.toString(statusCode));
                    Log.e("post album", errorResponse.getMessage());
                    DialogHelper.showError(AddAlbumActivity.this, statusCode, errorResponse, sendFailedText);
                }

                @Override
                public void onSuccess(int statusCode, String response) {
                    progressDialog.dismiss();
                    setResult(RESULT_OK);
                    finish();
                }
            });
        } catch (UnsupportedEncodingException e) {
            // An encoding error is only logged and the dialog closed; the form stays open with no
            // message to the user.
            Log.e("post album", e.getMessage());
            progressDialog.dismiss();
        }
    }

    /**
     * items is created here with the placeholder as its only entry, so initViews must run before
     * anything reads items.
     */
    private void initViews() {
        scrollView = (ScrollView) findViewById(R.id.pull_refresh_scrollview);
        gridView = (MyGridView) findViewById(R.id.mGridView);
        items = new ArrayList<>();
        // the last cell is the placeholder that opens the item picker
        ShopServiceItem item = new ShopServiceItem();
        items.add(item);
        itemAdapter = new AlbumPhotoAdapter(getApplicationContext(), items, itemWidth, this);
        gridView.setAdapter(itemAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Position size() - 1 is the placeholder cell; any other position opens that
                // item's editor.
                if (arg2 == items.size() - 1) {
                    openItemPicker();
                } else {
                    openProduction(arg2);
                }
            }
        });

        iconView = (SimpleDraweeView) findViewById(R.id.productIconView);
        iconView.setOnClickListener(this);
        nameEdit = (EditText) findViewById(R.id.product_name_et);
        typeText = (TextView) findViewById(R.id.main_type_tv);
        descEdit = (EditText) findViewById(R.id.description_et);
        findViewById(R.id.main_type_ll).setOnClickListener(this);
        findViewById(R.id.save_btn).setOnClickListener(this);
        findViewById(R.id.shangjia_btn).setOnClickListener(this);
        if (state == 1) {
            findViewById(R.id.save_btn).setVisibility(View.GONE);
            findViewById(R.id.commit_sep).setVisibility(View.GONE);
        }
    }

    /**
     * Picks the editor by shopCategory, with "dh" and "dmt" sharing one; an unlisted category
     * starts nothing. The editor receives the shop, the item id and FROM "ALBUM".
     */
    private void openProduction(int i) {
        Intent intent = null;
        switch (shopCategory) {
            case "sp":
                intent = new Intent(AddAlbumActivity.this, NewShaPanProductionActivity.class);
                break;
            case "bim":
                intent = new Intent(AddAlbumActivity.this, NewBimProductionActivity.class);
                break;
            case "dh":
            case "dmt":
                intent = new Intent(AddAlbumActivity.this, NewDmtDhProductionActivity.class);
                break;
            case "xgt":
                intent = new Intent(AddAlbumActivity.this, XgtProductionActivity.class);
                break;
        }
        if (intent != null) {
            intent.putExtra("SHOP_ID", shopId);
            intent.putExtra("SHOP_CATEGORY", shopCategory);
            intent.putExtra("itemId", items.get(i).getId());
            intent.putExtra("FROM", "ALBUM");
            startActivity(intent);
        }
    }

    /**
     * Preselects the entry whose value equals businessId. Tapping an entry only updates
     * selectedType. The choice reaches typeText and businessId only when confirm is pressed, and
     * cancel leaves both unchanged.
     */
    private void showTypeDialog() {
        final ArrayList<BusinessTypeModel> types = ShopApi.getBusinessTypes(getApplicationContext(), shopCategory);
        final BusinessTypeModel[] modelArray = new BusinessTypeModel[types.size()];
        types.toArray(modelArray);

        selectedType = -1;
        if (businessId != null) {
            for (int i = 0; i < modelArray.length; i++) {
                if (businessId.equals(modelArray[i].getValue())) {
                    selectedType = i;
                    break;
                }
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(AddAlbumActivity.this);
        builder.setTitle("请选择专辑类型");
        final ArrayAdapter<BusinessTypeModel> adapter = new ArrayAdapter<BusinessTypeModel>(this, android.R.layout.simple_list_item_single_choice, types);
        builder.setSingleChoiceItems(adapter, selectedType, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        selectedType = which;
                    }
                }
        );
        builder.setPositiveButton(confirmText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (selectedType != -1) {
                    BusinessTypeModel type = types.get(selectedType);
                    typeText.setText(type.getName());
                    businessId = type.getValue();
                }
            }
        });

        builder.setNegativeButton(cancelText,
                null);
        builder.show();
    }

    private void pickFromGallery(int requestCode) {
        Intent i = new Intent(Intent.ACTION_PICK);
        i.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(i, requestCode);
    }

    /**
     * Checks run in order (camera permission, storage permission, mounted storage), and each
     * failure shows a dialog and stops. The camera writes the full image to cameraFile through
     * EXTRA_OUTPUT, and onActivityResult reads that file rather than the result intent.
     */
    private void takePhoto(int requestCode) {
        if (!PermissionUtils.hasCameraPermission(getApplicationContext())) {
            DialogHelper.createMessageDialog(AddAlbumActivity.this, "请开启应用拍照权限!", knowText, null).show();
            return;
        }
        if (!PermissionUtils.hasStoragePermissions(getApplicationContext())) {
            DialogHelper.createMessageDialog(AddAlbumActivity.this, "请开启应用存储权限!", knowText, null).show();
            return;
        }
        if (PermissionUtils.isExternalStorageMounted()) {
            try {
                cameraFile = PermissionUtils.createImageFile();
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
                startActivityForResult(cameraIntent, requestCode);
            } catch (IOException ex) {
                ex.printStackTrace();
                DialogHelper.createMessageDialog(AddAlbumActivity.this, "生成存储文件失败!", knowText, null).show();
            }
        } else {
            DialogHelper.createMessageDialog(this, noSdcardText, knowText, null).show();
        }
    }

    @Override
    public void onBackPressed() {
        // Asks before leaving when any field holds data; confirming finishes without saving
        // anything.
        if (hasUnsavedChanges()) {
            DialogHelper.createConfirmDialog(this, noticeTitle, saveHint, exitText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            }, cancelText, null).show();
        } else {
            super.onBackPressed();
        }
    }

    private boolean hasUnsavedChanges() {
        // items.size() > 1 means at least one real item beside the placeholder.
        return coverFile != null ||
                !nameEdit.getText().toString().trim().equals("") ||
                businessId != null ||
                !descEdit.getText().toString().trim().equals("") ||
                items.size() > 1;
    }

    private void openItemPicker() {
        Intent intent = new Intent(this, WarehouseMenuActivity.class);
        startActivityForResult(intent, 1000);
    }

    /**
     * Checks stop at the first failure with a toast, in this order: cover, empty name, name over
     * 30 characters, empty description, description over 1000 characters, and for state 1 at least
     * one item. State 0 may have no items. The cancelable progress dialog stays until postAlbum or
     * a failure callback dismisses it.
     */
    private void saveAlbum(final int state) {
        if (coverFile == null) {
            DialogHelper.showToast(this, "请设置专辑封面!");
            return;
        }
        if (nameEdit.getText().toString().trim().equals("")) {
            DialogHelper.showToast(this, "请设置专辑名称!");
            return;
        }
        if (nameEdit.getText().toString().trim().length() > 30) {
            DialogHelper.showToast(this, "专辑名称应小于30个字!");
            return;
        }
        if (descEdit.getText().toString().trim().equals("")) {
            DialogHelper.showToast(this, "请设置专辑描述!");
            return;
        }
        if (descEdit.getText().toString().trim().length() > 1000) {
            DialogHelper.showToast(this, "专辑描述应小于1000个字!");
            return;
        }
        if (state == 1 && items.size() == 1) {
            DialogHelper.showToast(this, "请设置专辑作品!");
            return;
        }
        progressDialog = ProgressDialog.show(AddAlbumActivity.this, null,
                waitingText, true, true);
        // The cover is compressed and uploaded as albumCoverImage, and the returned FileInfo is
        // passed to postAlbum. A failure at either step dismisses the dialog and reports it.
        final String token = AppPreferences.getAccessToken(getApplicationContext());
        if (coverFile != null) {
            ImageCompressor.compressImage(getApplicationContext(), coverFile, new FileCallback() {
                @Override
                public void onSuccess(File file) {
                    HashMap<String, String> headers = new HashMap<>();
                    headers.put("X-Auth-Token", token);
                    ShopApi.uploadFile(getApplicationContext(), "albumCoverImage", headers, "FILE_TASK", file, new ResponseCallback<String>() {
                        @Override
                        public void onFailure(int statusCode, Request response, Exception error) {
                            progressDialog.dismiss();
                            ErrorResponse errorResponse = ShopApi.toErrorResponse(statusCode, error);
                            DialogHelper.showError(AddAlbumActivity.this, statusCode, errorResponse, sendFailedText);
                        }

                        @Override
                        public void onSuccess(int statusCode, String response) {
                            FileInfo info = ShopApi.fromJson(response, FileInfo.class);
                            postAlbum(token, info, state);
                        }
                    });
                }

                @Override
                public void onFailure(String message) {
                    progressDialog.dismiss();
                    DialogHelper.showToast(AddAlbumActivity.this, sendFailedText);
                }
            });
        } else {
            postAlbum(token, null, state);
        }
    }

    @Override
    public void onRemove(int index) {
        items.remove(index);
        itemAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the path is saved; onCreate rebuilds cameraFile from it.
        if (cameraFile != null) {
            outState.putString("cameraFile", cameraFile.getAbsolutePath());
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The gallery branch needs a non-null data intent but does not check resultCode.
        if (requestCode == 2 && data != null) {
            Uri selectedImage = data.getData();
            String[] filePathColumn = {MediaStore.MediaColumns.DATA};

            // Resolves the content Uri to a file path through the DATA column. A null cursor, an
            // empty cursor or a null path is ignored.
            Cursor c = managedQuery(selectedImage, filePathColumn, null, null, null);
            if (c != null) {
                int columnIndex = c.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
                if (c.moveToFirst()) {
                    String path = c.getString(columnIndex);
                    if (path != null) {
                        onImagePicked(requestCode, new File(path));
                    }
                }
                // Before API 14 the cursor is closed here; later versions leave it to the
                // activity's managed-cursor handling.
                if (Integer.parseInt(Build.VERSION.SDK) < 14) {
                    c.close();
                }
            }
        } else if (requestCode == 1 && resultCode == RESULT_OK && cameraFile != null) {
            // The photo is read from cameraFile, which takePhoto set or onCreate restored.
            onImagePicked(requestCode, cameraFile);
        } else if (requestCode == 1000 && resultCode == RESULT_OK) {
            // Picked items are compared by id against the real items only, and new ones are
            // inserted before the placeholder so it stays last. Example: items [A, B, placeholder]
            // and picked [B, C] give [A, B, C, placeholder].
            List<ShopServiceItem> array = data.<ShopServiceItem>getParcelableArrayListExtra("ITEMS");
            ArrayList<ShopServiceItem> toAdd = new ArrayList<>();
            for (ShopServiceItem item : array) {
                boolean exists = false;
                for (int i = 0; i < items.size() - 1; i++) {
                    ShopServiceItem oldItem = items.get(i);
                    if (item.getId().equals(oldItem.getId())) {
                        exists = true;
                        break;
                    }
                }
                if (!exists) {
                    toAdd.add(item);
                }
            }
            items.addAll(items.size() - 1, toAdd);
            itemAdapter.notifyDataSetChanged();
            // The scroll is posted so it runs after the grid has grown with the new items.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                }
            });
        }
    }

    /**
     * save_btn saves with state 0 and shangjia_btn with state 1. The same value goes to the server
     * and decides whether items are required.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.productIconView:
                showPhotoMenu(v, iconTitle, 0);
                break;
            case R.id.main_type_ll:
                showTypeDialog();
                break;
            case R.id.save_btn:
                saveAlbum(0);
                break;
            case R.id.shangjia_btn:
                saveAlbum(1);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_album);
        // Restores the camera target before any result is delivered to this instance.
        if (savedInstanceState != null && savedInstanceState.getString("cameraFile") != null) {
            cameraFile = new File(savedInstanceState.getString("cameraFile"));
        }
        loadStrings();
        // state and the size fields are set before initViews, which reads state to hide buttons
        // and passes itemWidth to the grid adapter.
        state = getIntent().getIntExtra("state", -1);
        shopId = getIntent().getStringExtra("SHOP_ID");
        shopCategory = getIntent().getStringExtra("SHOP_CATEGORY");
        screenWidth = ScreenUtils.getScreenSize(this)[0];
        coverHeight = (int) (screenWidth / 2.0f);
        int padding = ScreenUtils.dpToPx(getApplicationContext(), 40.0f);
        itemWidth = (int) ((screenWidth - padding) / 3f);
        initViews();
    }
}
