/*
 * Previews up to six chosen image paths in a grid, lets the user add, remove or review them, and
 * uploads them as library items of the "other" category. initViews builds a display list with an
 * "ADD_ONE" placeholder in front while fewer than six images are chosen. Taps open either the
 * picker or the review screen, and both return through onActivityResult under one request code.
 * uploadAll compresses and uploads each file separately; each success records its source path and
 * file info under the activity lock. onFileUploaded sends a single save request once as many files
 * are recorded as were selected, and a successful save finishes with RESULT_OK.
 */
package com.lorleria.linkeddesigner.activities.warehouse;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import okhttp3.Request;

import com.lorleria.linkeddesigner.R;
import com.lorleria.linkeddesigner.adapters.ImagePathAdapter;
import com.lorleria.linkeddesigner.callback.FileCallback;
import com.lorleria.linkeddesigner.callback.ResponseCallback;
import com.lorleria.linkeddesigner.util2.ScreenUtils;
import com.lorleria.linkeddesigner.library.PullToRefreshStaggeredGridView;
import com.lorleria.linkeddesigner.library.StaggeredGridView;
import com.lorleria.linkeddesigner.model.ErrorResponse;
import com.lorleria.linkeddesigner.model.FileInfo;
import com.lorleria.linkeddesigner.model.ShopServiceItem;
import com.lorleria.linkeddesigner.util.AppPreferences;
import com.lorleria.linkeddesigner.util.DialogHelper;
import com.lorleria.linkeddesigner.util.ImageCompressor;
import com.lorleria.linkeddesigner.util.PermissionUtils;
import com.lorleria.linkeddesigner.util.ShopApi;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

public class WarehouseUploadNoTypeActivity extends Activity {


    /**
     * Request code used for both the review screen and the picker; onActivityResult tells them
     * apart by the name of the result extra.
     */
    private static final int ACTIVITY_REVIEW_IMAGES = 123;

    /**
     * Pixel width of one of four grid columns, set in onCreate before initViews runs.
     */
    private int columnWidth;
    /**
     * Real image paths in selection order, used for upload, for review and for picker
     * preselection.
     */
    private ArrayList<String> selectedPaths;
    /**
     * What the grid shows: selectedPaths, preceded by the "ADD_ONE" placeholder while fewer than
     * six are chosen.
     */
    private ArrayList<String> displayPaths;

    private PullToRefreshStaggeredGridView gridView;
    private ImagePathAdapter imageAdapter;
    private StaggeredGridView listView;

    // strings
    private String waitingText;
    private String sendFailedText;

    private String shopId;

    // dialog
    private ProgressDialog progressDialog;

    /**
     * Upload results in completion order, guarded by the activity lock together with
     * uploadedPaths.
     */
    private ArrayList<FileInfo> uploadedFiles = new ArrayList<>();

    /**
     * Source path of each entry in uploadedFiles, at the same index.
     */
    private ArrayList<String> uploadedPaths = new ArrayList<>();

    private void openReview(int position) {
        Intent intent = new Intent(this, WarehouseUploadReviewActivity.class);
        intent.putExtra("FILE_LIST", selectedPaths);
        intent.putExtra("SELECTED_INDEX", position);
        startActivityForResult(intent, ACTIVITY_REVIEW_IMAGES);
    }

    /**
     * Called once per uploaded file while holding the activity lock. Items are built and saved in
     * one request only when the count equals the number of selected paths; a failed file leaves
     * the count short, so no save is sent for that round.
     */
    private synchronized void onFileUploaded(String accessToken, FileInfo fileInfo) {
        uploadedFiles.add(fileInfo);
        if (uploadedFiles.size() == selectedPaths.size()) {
            ArrayList<ShopServiceItem> items = new ArrayList<>();
            // Example: if a, b and c finish as b, a, c, both lists read [b, a, c], so item 0 takes
            // b's name and b's URL.
            for (int i = 0; i < selectedPaths.size(); i++) {
                ShopServiceItem item = new ShopServiceItem();
                item.setName(new File(uploadedPaths.get(i)).getName());
                // Pairs names and URLs by index; both lists are filled in upload finish order.
                item.setImageUrl(uploadedFiles.get(i).getUrl());
                items.add(item);
            }
            try {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                headers.put("X-Auth-Token", accessToken);
                ShopApi.updateLibraryServiceItems(getApplicationContext(), headers, "PRODUCT_TASK", shopId, "other", items, new ResponseCallback<String>() {
                    @Override
                    public void onFailure(int statusCode, Request response, Exception exception) {
                        progressDialog.dismiss();
                        ErrorResponse result = ShopApi.toErrorResponse(statusCode, exception);
                        Log.e("postData", statusCode + "");
                        Log.e("postData", result.getMessage());
                        DialogHelper.showError(WarehouseUploadNoTypeActivity.this, statusCode, result, "保存失败!");
                    }

                    @Override
                    public void onSuccess(int statusCode, String response) {
                        progressDialog.dismiss();
                        // The opener launched this screen under its review request code, so
                        // RESULT_OK makes it reload its list.
                        setResult(RESULT_OK);
                        finish();
                    }
                });
            } catch (UnsupportedEncodingException e) {
                Log.e("postData", e.getMessage());
                progressDialog.dismiss();
            }
        }
    }

    private void openPicker() {
        if (!PermissionUtils.hasStoragePermissions(getApplicationContext())) {
            DialogHelper.createMessageDialog(this, "请开启应用存储权限!", "知道了", null).show();
        } else {
            Intent intent = new Intent(this, MultiImageSelectorActivity.class);
            // 是否显示调用相机拍照
            intent.putExtra("show_camera", PermissionUtils.hasCameraPermission(getApplicationContext()));
            // 最大图片选择数量
            intent.putExtra("max_select_count", 6);
            // 设置模式
            intent.putExtra("select_count_mode", 1);
            // 默认选择
            intent.putStringArrayListExtra("default_list", selectedPaths);
            startActivityForResult(intent, ACTIVITY_REVIEW_IMAGES);
        }
    }

    /**
     * Validates the selection and the token, shows a progress dialog, then starts one
     * compress-and-upload chain per path; the chains run independently and meet only in
     * onFileUploaded.
     */
    private void uploadAll() {
        if (selectedPaths == null || selectedPaths.size() == 0) {
            DialogHelper.showToast(this, "请先选择要上传的作品!");
            return;
        }

        final String accessToken = AppPreferences.getAccessToken(this);
        if (accessToken == null) {
            DialogHelper.showToast(this, "accessToken is null");
            return;
        }

        progressDialog = ProgressDialog.show(this, null, this.waitingText, true, true);

        // Clears the results of any earlier attempt, so counting starts from zero for this round.
        synchronized (this) {
            uploadedFiles.clear();
            uploadedPaths.clear();
        }

        final HashMap<String, String> headers = new HashMap<>();
        headers.put("X-Auth-Token", accessToken);

        for (final String path: selectedPaths) {
            ImageCompressor.compressImage(getApplicationContext(), new File(path), new FileCallback() {
                @Override
                public void onSuccess(File file) {
                    ShopApi.uploadFile(getApplicationContext(), "libraryImage", headers, "FILE_TASK", file, new ResponseCallback<String>() {
                        @Override
                        public void onFailure(int statusCode, Request response, Exception exception) {
                            progressDialog.dismiss();
                            ErrorResponse error = ShopApi.toErrorResponse(statusCode, exception);
                            DialogHelper.showError(WarehouseUploadNoTypeActivity.this, statusCode, error, sendFailedText);
                        }

                        @Override
                        public void onSuccess(int statusCode, String response) {
                            FileInfo fileInfo = ShopApi.fromJson(response, FileInfo.class);
                            // Adding the path and recording the file under one lock keeps both
                            // lists at the same index even when uploads finish concurrently.
                            synchronized (WarehouseUploadNoTypeActivity.this) {
                                uploadedPaths.add(path);
                                onFileUploaded(accessToken, fileInfo);
                            }
                        }
                    });
                }

                @Override
                public void onFailure(String path) {
                    progressDialog.dismiss();
                    DialogHelper.showToast(WarehouseUploadNoTypeActivity.this, sendFailedText);
                }
            });
        }

    }

    public void initViews() {
        selectedPaths = getIntent().getStringArrayListExtra("FILE_LIST");

        // add one
        displayPaths = new ArrayList<>();
        displayPaths.addAll(selectedPaths);
        // The placeholder goes first, so while it is present display positions are shifted by one
        // from selectedPaths.
        if (selectedPaths.size() < 6)
            displayPaths.add(0, "ADD_ONE");

        gridView = (PullToRefreshStaggeredGridView)findViewById(R.id.noScrollgridview);

        imageAdapter = new ImagePathAdapter(getApplicationContext(), displayPaths, this.columnWidth);
        listView = gridView.getRefreshableView();
        listView.setAdapter(imageAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Maps the tapped display entry back to its index in selectedPaths by path; for
                // example, with [ADD_ONE, a, b] showing, position 2 is b, index 1. With duplicate
                // paths the first match wins.
                String path = displayPaths.get(position);
                if (path.equals("ADD_ONE")) {
                    openPicker();
                } else {
                    if (selectedPaths != null) {
                        for (int i = 0; i < selectedPaths.size(); i++) {
                            if (path.equals(selectedPaths.get(i))) {
                                openReview(i);
                                break;
                            }
                        }
                    }
                }
            }
        });

        findViewById(R.id.activity_selectimg_send).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        uploadAll();
                    }
                }
        );
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (ACTIVITY_REVIEW_IMAGES == requestCode && resultCode == RESULT_OK) {
            ArrayList<String> paths = null;
            if (data.getStringArrayListExtra("selector_results") != null) {
                paths = data.getStringArrayListExtra("selector_results");
            }
            // If both extras are present, the picker's select_result replaces the review screen's
            // selector_results.
            if (data.getStringArrayListExtra("select_result") != null) {
                //Get image path list
                paths = data.getStringArrayListExtra("select_result");
            }
            if (paths != null) {
                // Earlier upload results are dropped because the selection they belong to has
                // changed.
                uploadedFiles.clear();
                uploadedPaths.clear();
                selectedPaths.clear();
                displayPaths.clear();

                // displayPaths keeps the instance the adapter was built with and is refilled,
                // while selectedPaths is replaced by the returned list.
                selectedPaths = paths;
                displayPaths.addAll(selectedPaths);
                if (selectedPaths.size() < 6)
                    displayPaths.add(0, "ADD_ONE");

                imageAdapter.notifyDataSetChanged();
            } else {
                Log.e("paths", "No choose");
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selectimg);

        this.shopId = getIntent().getStringExtra("SHOP_ID");

        this.waitingText = getResources().getString(R.string.data_waiting);
        this.sendFailedText = getResources().getString(R.string.send_failed);

        int[] screens = ScreenUtils.getScreenSize(this);
        int space = ScreenUtils.dpToPx(getApplicationContext(), 50);
        // Four columns with 50dp removed; for example, 1080 pixels wide with space of 150 pixels
        // gives 930 / 4 = 232.5, truncated to 232.
        this.columnWidth = (int) ((screens[0] - space) / 4.0f);

        initViews();
    }


}
