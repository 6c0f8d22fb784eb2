/*
 * Shows one image full-screen in a zoomable Fresco view, loaded from the intent's data URI and
 * sized to the screen. http(s) URLs are rewritten to their large variant. When DISPLAY_DOWNLOAD is
 * true, a download bar saves REAL_URL into the app folder as FILE_NAME plus the URL's extension.
 * Before asking for confirmation, it checks storage permission, a stored access token, the URL and
 * the name, in that order.
 */
package com.lorleria.linkeddesigner.activities.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import okhttp3.Request;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ProgressBarDrawable;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.lorleria.linkeddesigner.R;
import com.lorleria.linkeddesigner.callback.ResponseCallback;
import com.lorleria.linkeddesigner.util2.ScreenUtils;
import com.lorleria.linkeddesigner.library.zoomable.ZoomableDraweeView;
import com.lorleria.linkeddesigner.model.ErrorResponse;
import com.lorleria.linkeddesigner.util.AppPreferences;
import com.lorleria.linkeddesigner.util.DialogHelper;
import com.lorleria.linkeddesigner.util.PermissionUtils;
import com.lorleria.linkeddesigner.util.ShopApi;

import java.util.HashMap;

public class PreviewIdCardActivity extends Activity {
    private ZoomableDraweeView imageView;
    /**
     * Filled from the screen size in onCreate and passed as resize options, so the decoded bitmap
     * is no larger than the screen.
     */
    private int imageWidth;
    private int imageHeight;

    private boolean displayDownload;
    private String fileName;
    private String realUrl;

    private ProgressDialog progressDialog;

    /**
     * Non-http data is used unchanged, and no data at all gives an empty Uri. The old controller
     * is handed back for reuse, and tap-to-retry lets the user reload after a failure.
     */
    private DraweeController buildImageController() {
        final Uri uri;
        // For example, "…/a.jpg@!small" becomes "…/a.jpg@!large"; a URL with no '@' is kept whole.
        if (getIntent().getData() != null && getIntent().getData().toString().startsWith("http")) {
            // Replace the size suffix after the last '@' with the large variant
            String url = getIntent().getData().toString();
            uri = Uri.parse((url.contains("@") ? url.substring(0, url.lastIndexOf("@")) : url) + "@!large");
        } else if (getIntent().getData() != null) {
            uri = getIntent().getData();
        } else {
            uri = Uri.parse("");
        }
        Log.e("getData", uri.toString());
        ImageRequest request = ImageRequestBuilder
                .newBuilderWithSource(uri)
                .setResizeOptions(new ResizeOptions(imageWidth, imageHeight))
                .setProgressiveRenderingEnabled(true)
                .build();
        return Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(imageView.getController())
                .setAutoPlayAnimations(true).setTapToRetryEnabled(true)
                .build();
    }

    /**
     * "@!large" is appended to the URL as given, without stripping an existing suffix. For
     * example, "…/a.png" is fetched as "…/a.png@!large". The token goes in the X-Auth-Token
     * header, and the file is written to the app folder under saveName.
     */
    private void downloadFile(String accessToken, String downloadUrl, String saveName, String taskTag) {
        progressDialog = ProgressDialog.show(this, null, "文件下载中...", true, true);
        HashMap<String, String> map = new HashMap<>();
        map.put("X-Auth-Token", accessToken);
        ShopApi.requestUrl(getApplicationContext(), downloadUrl + "@!large", map, taskTag,
                PermissionUtils.getAppFolder().getAbsolutePath(), saveName, new ResponseCallback<String>() {
            @Override
            public void onFailure(int responseCode, Request response, Exception e) {
                progressDialog.dismiss();
                ErrorResponse errorResponse = ShopApi.toErrorResponse(responseCode, e);
                DialogHelper.showError(PreviewIdCardActivity.this, responseCode, errorResponse, "文件下载失败!");
            }

            @Override
            public void onSuccess(int responseCode, String responseObject) {
                progressDialog.dismiss();
                DialogHelper.showToast(PreviewIdCardActivity.this, "文件保存在:设计连连看_卖家文件夹下!");
            }
        });
    }

    /**
     * Each check shows its own message and returns, so the dialog appears only when all four pass.
     * A missing token opens the password-expired dialog.
     */
    private void confirmDownload() {
        if (!PermissionUtils.hasStoragePermissions(getApplicationContext())) {
            DialogHelper.createMessageDialog(this, "请开启应用存储权限!", "知道了", null).show();
            return;
        }

        final String accessToken = AppPreferences.getAccessToken(getApplicationContext());
        if (accessToken == null) {
            DialogHelper.showPasswordExpiredDialog(this);
            return;
        }

        if (realUrl == null) {
            DialogHelper.showToast(this, "文件不存在!");
            return;
        }

        if (fileName == null) {
            DialogHelper.showToast(this, "文件名不存在!");
            return;
        }

        // The extension is taken from the last '.' in realUrl. For example, FILE_NAME "card" with
        // ".../x/a.jpg" gives "card.jpg".
        final String downloadName = fileName + realUrl.substring(realUrl.lastIndexOf("."));

        DialogHelper.createConfirmDialog(this, "提醒", "下载文件: " + downloadName + " ?", "确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        downloadFile(accessToken, realUrl, downloadName, "downloadFile");
                    }
                }, "取消", null).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_id_card);
        // All three extras are optional: the flag defaults to false, and the name and URL are null
        // when absent.
        displayDownload = getIntent().getBooleanExtra("DISPLAY_DOWNLOAD", false);
        fileName = getIntent().getStringExtra("FILE_NAME");
        realUrl = getIntent().getStringExtra("REAL_URL");
        int[] imageSize = ScreenUtils.getScreenSize(this);
        imageWidth = imageSize[0];
        imageHeight = imageSize[1];

        // FIT_CENTER shows the whole image within the view, and the progress bar drawable appears
        // while it loads.
        GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(getResources())
                .setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER)
                .setProgressBarImage(new ProgressBarDrawable())
                .build();
        imageView = (ZoomableDraweeView) findViewById(R.id.zoomable);
        imageView.setHierarchy(hierarchy);
        imageView.setController(buildImageController());

        // Without the flag the download bar keeps its layout visibility and gets no click
        // listener.
        if (displayDownload) {
            findViewById(R.id.download_ll).setVisibility(View.VISIBLE);
            findViewById(R.id.download_ll).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    confirmDownload();
                }
            });
        }
    }
}
