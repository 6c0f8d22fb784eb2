/*
 * Shows one shop material item in a pull-to-refresh screen, with its counts, category names,
 * style, shop details and up to three downloadable attachments. onCreate reads the intent extras
 * and works out image sizes, then initViews wires the listeners and puts the scroll view into its
 * refreshing state. loadProduct is reached only through the refresh listener; on success it stores
 * the parsed item in material and calls bindData, which fills the views and copies the attachment
 * list that the click handler reads. Editing goes through request code 1000, and needsRefresh
 * makes a later back press return RESULT_OK to the caller.
 */
package com.lorleria.linkeddesigner.activities.warehouse;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import okhttp3.Request;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorleria.linkeddesigner.R;
import com.lorleria.linkeddesigner.callback.ResponseCallback;
import com.lorleria.linkeddesigner.activities.login.PreviewIdCardActivity;
import com.lorleria.linkeddesigner.util.AppPreferences;
import com.lorleria.linkeddesigner.util.DialogHelper;
import com.lorleria.linkeddesigner.util.FormatUtils;
import com.lorleria.linkeddesigner.util.ImageLoader;
import com.lorleria.linkeddesigner.util.PermissionUtils;
import com.lorleria.linkeddesigner.util.ShopApi;
import com.lorleria.linkeddesigner.util2.ScreenUtils;
import com.lorleria.linkeddesigner.library.PullToRefreshBase;
import com.lorleria.linkeddesigner.library.PullToRefreshScrollView;
import com.lorleria.linkeddesigner.model.ErrorResponse;
import com.lorleria.linkeddesigner.model.FileInfo;
import com.lorleria.linkeddesigner.model.ShopMaterialItem;

import java.util.ArrayList;
import java.util.HashMap;

public class KuXgtProductionActivity extends Activity implements View.OnClickListener{
    private String shopCategory;
    private String categoryId;
    /**
     * A null SHOP_ID extra hides the bound-album section, keeps the edit button hidden and skips
     * the shop logo, name and share row in bindData.
     */
    private String shopId;
    /**
     * Null until the first successful load; the edit and share clicks check for null, but
     * openPreview reads it directly.
     */
    private ShopMaterialItem material;
    private TextView viewCount;
    private TextView collectionCount;
    private TextView coolCount;
    private SimpleDraweeView productIcon;
    private TextView productName;
    private TextView sales;
    private TextView mainType;
    private TextView subType;
    private TextView orderAttributes;
    private TextView styleTv;
    private SimpleDraweeView shopLogo;
    private TextView shopName;
    /**
     * Side of the square shop logo in pixels, converted from 30dp in onCreate.
     */
    private int logoSize;
    private View referenceLayout1;
    private View referenceLayout2;
    private View referenceLayout3;
    private View shareLayout;
    /**
     * Replaced on each bindData; the three reference rows read indices 0 to 2, so only the first
     * three attachments can be downloaded.
     */
    private ArrayList<FileInfo> attachments;
    private String itemId;
    private HashMap<String, String> parameters;
    /**
     * Created anew for each download and dismissed in both the success and the failure callback.
     */
    private ProgressDialog progressDialog;
    /**
     * Set after a successful edit so that the back press reports RESULT_OK even though this screen
     * was not closed by the edit page.
     */
    private boolean needsRefresh;
    /**
     * Any non-null FROM extra hides the edit button, even when the viewer owns the shop.
     */
    private String fromPage;
    
    /**
     * Full screen width; imageHeight is derived from it at a 4:3 ratio in onCreate.
     */
    private int imageWidth;
    private int imageHeight;

    private PullToRefreshScrollView refreshScrollView;
    
    private void initViews() {
        shareLayout = findViewById(R.id.share_ll);
        shareLayout.setOnClickListener(this);
        
        refreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
        // Every pull reloads the whole item from the server and rebinds all views.
        refreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                loadProduct();
            }
        });
        
        viewCount = (TextView)findViewById(R.id.view_tv);
        collectionCount = (TextView)findViewById(R.id.collection_tv);
        coolCount = (TextView)findViewById(R.id.cool_tv);
		
        productIcon = (SimpleDraweeView)findViewById(R.id.productIconView);
        productIcon.setOnClickListener(this);
        
        productName = (TextView)findViewById(R.id.product_name_tv);
        
        sales = (TextView)findViewById(R.id.sales_tv);
        
        mainType = (TextView)findViewById(R.id.main_type_tv);
        
        subType = (TextView)findViewById(R.id.sub_type_tv);
        
        orderAttributes = (TextView)findViewById(R.id.order_attributes_tv);
        
        styleTv = (TextView)findViewById(R.id.fengge_tv);
        
        shopLogo = (SimpleDraweeView)findViewById(R.id.shop_logo_iv);
        
        shopName = (TextView)findViewById(R.id.shop_name_tv);
        
        referenceLayout1 = findViewById(R.id.cankao_rl);
        referenceLayout2 = findViewById(R.id.cankao_rl2);
        referenceLayout3 = findViewById(R.id.cankao_rl3);
        referenceLayout1.setOnClickListener(this);
        referenceLayout2.setOnClickListener(this);
        referenceLayout3.setOnClickListener(this);
        
        if(shopId == null) {
            findViewById(R.id.bind_album_ll).setVisibility(View.GONE);
        }
        
        // Puts the list into its refreshing state at startup, the same call onActivityResult uses
        // after an edit.
        refreshScrollView.setRefreshing();
    }
   
    /**
     * Sends the image URI together with the item's name and its image URL to the preview screen,
     * which is told to offer a download; material must already be loaded.
     */
    private void openPreview(Uri uri) {
        Intent intent = new Intent(this, PreviewIdCardActivity.class);
        intent.setData(uri);
        intent.putExtra("DISPLAY_DOWNLOAD", true);
        intent.putExtra("FILE_NAME", material.getName());
        intent.putExtra("REAL_URL", material.getImageUrl());
        startActivity(intent);
    }

    private void openPreviewFromTag(View view) {
        // A view with no tag does nothing; a set tag must hold a Uri or the cast fails.
        if (view.getTag() != null) {
            Uri uri = (Uri) view.getTag();
            openPreview(uri);
        }
    }
    
    /**
     * Checks run in order: a null URL means the attachment was removed, missing storage permission
     * only shows a notice, and only after the user confirms does the download start.
     */
    private void confirmDownload(final String url, final String fileName, final String fieldName) {
        if(url == null) {
            DialogHelper.showToast(KuXgtProductionActivity.this, "附件已经被删除!");
        } else {
            if(!PermissionUtils.hasStoragePermissions(getApplicationContext())) {
                DialogHelper.createMessageDialog(KuXgtProductionActivity.this, "请开启应用存储权限!", "知道了", null)
                        .show();
            } else {
                DialogHelper.createConfirmDialog(KuXgtProductionActivity.this, "提醒", "下载附件: " + fileName + " ?", "确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        downloadAttachment(url, fileName, fieldName);
                    }
                    
                }, "取消", null).show();
            }
        }
    }
    
    
    /**
     * Sends the saved access token as the X-Auth-Token header and requests the item by itemId;
     * with no token it only shows a toast and makes no request.
     */
    private void loadProduct() {
        String accessToken = AppPreferences.getAccessToken(getApplicationContext());
        if (accessToken == null) {
            DialogHelper.showToast(KuXgtProductionActivity.this, "accessToken is null");
        }else{
            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("X-Auth-Token", accessToken);

            ShopApi.getMaterialItem(getApplicationContext(), headers,"REFRESH", itemId, new ResponseCallback<String>() {

                @Override
                public void onFailure(int statusCode, Request response, Exception error) {
                    // The refresh spinner is closed before the error dialog so the list does not
                    // stay in its loading state after a failure.
                    refreshScrollView.onRefreshComplete();
                    ErrorResponse errorResponse = ShopApi.toErrorResponse(statusCode, error);
                    Log.e("refresh product",""+statusCode);
                    Log.e("refresh product",errorResponse.getMessage());
                    DialogHelper.showError(KuXgtProductionActivity.this, statusCode, errorResponse, "获取数据失败!");
                }

                @Override
                public void onSuccess(int statusCode, String content) {
                    // Binds before closing the spinner, so the new values are already in place
                    // when the list settles.
                    material = ShopApi.fromJson(content, ShopMaterialItem.class);
                    bindData();
                    refreshScrollView.onRefreshComplete();
                }

            });
       }
    }

    private void downloadAttachment(final String url, final String fileName, final String fieldName) {
        // Indeterminate and cancelable, so the user can dismiss it while the request keeps
        // running.
        progressDialog = ProgressDialog.show(KuXgtProductionActivity.this, null, "附件下载中...", true, true);
        String accessToken = AppPreferences.getAccessToken(getApplicationContext());

        // This local map shadows the field of the same name and carries only the auth header for
        // the file request.
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("X-Auth-Token", accessToken);
        
        // Files go into the app folder; the success toast tells the user where that folder is.
        String saveDirectory = PermissionUtils.getAppFolder().getAbsolutePath();
        //将【文件名】连同【路径】一起传下去
        ShopApi.requestUrl(getApplicationContext(), url, parameters, fieldName, saveDirectory, fileName, new ResponseCallback<String>() {

            @Override
            public void onFailure(int statusCode, Request response, Exception error) {
                progressDialog.dismiss();
                ErrorResponse errorResponse = ShopApi.toErrorResponse(statusCode, error);
                DialogHelper.showError(KuXgtProductionActivity.this, statusCode, errorResponse, "附件下载失败!");   
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                progressDialog.dismiss();
                DialogHelper.showToast(KuXgtProductionActivity.this, "附件保存在:设计连连看_卖家文件夹下!");
            }
             
        });
    }

    private void bindData() {
        TextView editTv = (TextView)findViewById(R.id.edit_tv);
        // Clears any earlier listener so a rebind for a non-owner cannot leave a working edit
        // button behind.
        editTv.setOnClickListener(null);

        if(shopId != null) {
            // Editing is offered only when the item belongs to the given shop and the screen was
            // not opened from another page.
            if(shopId.equals(material.getShopId()) && (fromPage == null)) {
                editTv.setVisibility(View.VISIBLE);
                editTv.setOnClickListener(this);
            } else {
                editTv.setVisibility(View.GONE);
            }
        } else {
            editTv.setVisibility(View.GONE);
        } 
        
        // The 4 and 3 arguments match the 4:3 size from onCreate, so the image fills the screen
        // width.
        ImageLoader.loadImage(getApplicationContext(), productIcon, material.getImageUrl(), imageWidth, imageHeight, 4, 3, false);
        
        // Shop logo, name and share row are filled in only when a shop id was passed in.
        if(shopId != null) {
            ImageLoader.loadImage(getApplicationContext(), shopLogo, material.getShopLogoUrl(), logoSize, logoSize, 1, 1, false);
            shopName.setText(material.getShopName());
            
            shareLayout.setVisibility(View.VISIBLE);
        }
        
        // Numeric values are turned into text by joining them to an empty string, since setText
        // with an int would be read as a resource id.
        viewCount.setText("" + material.getPageView());
        collectionCount.setText("" + material.getCollectorCount());
        coolCount.setText("" + material.getThumbsUperCount());
        
        productName.setText(material.getName());
        sales.setText("" + material.getSales());
        
        // Both type names are looked up from ids: the main type by category and business id, the
        // sub type by business and sub-business id.
        String mainTypeStr = ShopApi.getBusinessTypeName(getApplicationContext(), material.getCategoryId(), material.getBusinessId());
        String subTypeStr = ShopApi.getSubBusinessTypeName(getApplicationContext(), material.getBusinessId(), material.getSubBusinessId());
        mainType.setText(mainTypeStr);
        subType.setText(subTypeStr);
        
		orderAttributes.setText(material.getSourceFormat());
		
		// 风格
        parameters = material.getParameters();
        // The style text is set only when the key exists with a non-null value; otherwise the view
        // keeps its earlier text.
        if(parameters.containsKey("风格") && (parameters.get("风格") != null)) {
            styleTv.setText(parameters.get("风格"));
        }
        
        attachments = material.getAttachments();
        // The reference section shows for any non-empty list; a null or empty list hides it.
        if(attachments != null && attachments.size() != 0) {
            findViewById(R.id.cankao_ll).setVisibility(View.VISIBLE);
            updateReferenceVisibility();

        } else {
            findViewById(R.id.cankao_ll).setVisibility(View.GONE);
        }
    }

    /**
     * Shows one row per attachment for one to three attachments. Counts above three show all
     * three rows.
     */
    private void updateReferenceVisibility() {
        switch(attachments.size()) {
            case 0: {
                referenceLayout1.setVisibility(View.GONE);
                referenceLayout2.setVisibility(View.GONE);
                referenceLayout3.setVisibility(View.GONE);
                break;
            }
            case 1: {
                referenceLayout1.setVisibility(View.VISIBLE);
                referenceLayout2.setVisibility(View.GONE);
                referenceLayout3.setVisibility(View.GONE);
                break;
            }
            case 2: {
                referenceLayout1.setVisibility(View.VISIBLE);
                referenceLayout2.setVisibility(View.VISIBLE);
                referenceLayout3.setVisibility(View.GONE);
                break;
            }
            default: {
                referenceLayout1.setVisibility(View.VISIBLE);
                referenceLayout2.setVisibility(View.VISIBLE);
                referenceLayout3.setVisibility(View.VISIBLE);
                break;
            }
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1000 is the edit screen; on RESULT_OK the item is reloaded and the back
        // press will report the change.
        if(requestCode == 1000 && resultCode == RESULT_OK) {
            refreshScrollView.setRefreshing();
            needsRefresh = true;
        } else if(requestCode == 1000 && resultCode == -999) {
            setResult(RESULT_OK);
            finish();
        }
    }
    
    @Override
    public void onBackPressed() {
        // After an edit, leaving goes through setResult so the caller can refresh its own list.
        if(needsRefresh) {
            setResult(RESULT_OK);
            finish();
        } else {
            super.onBackPressed();
        }
    }
    
    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.edit_tv:
                // Sends the loaded item to the edit screen under code 1000, which onActivityResult
                // handles.
                if(material != null) {
                    Intent intent = new Intent(KuXgtProductionActivity.this, EditKuXgtProductionActivity.class);
                    intent.putExtra("MATERIAL_MODEL", material);
                    startActivityForResult(intent, 1000);
                }
                break;
            case R.id.share_ll:
                if(material != null) {
                    // The share icon is requested at a 1:1 ratio, and the title names the shop
                    // only when the user is logged in.
                    String iconUrl = ImageLoader.getImageUrl(getApplicationContext(), material.getImageUrl(), 1, 1, false);
                    String shareTitle = null;
                    if(AppPreferences.getAccessToken(getApplicationContext()) == null) {
                        shareTitle = "又出新资源啦";
                    } else {
                        shareTitle = material.getShopName() + "又出新资源啦";
                    }
                    FormatUtils.showShareDialog(this, true, shareTitle, AppPreferences.buildShareUrl(getApplicationContext(), "materials", material.getId()), 
                            "靠谱的建筑设计外包平台，就在设计连连看，省心 省时 省事!", iconUrl);
                }
                break;
            case R.id.productIconView:
                openPreviewFromTag(v);
                break;
            // Each row maps to one list index and field name, row 1 to index 0 and FILE0; rows are
            // only visible when that index exists, per updateReferenceVisibility.
            case R.id.cankao_rl:
                confirmDownload(attachments.get(0).getUrl(), attachments.get(0).getFileName(), "FILE0");
                break;
            case R.id.cankao_rl2:
                confirmDownload(attachments.get(1).getUrl(), attachments.get(1).getFileName(), "FILE1");
                break;
            case R.id.cankao_rl3:
                confirmDownload(attachments.get(2).getUrl(), attachments.get(2).getFileName(), "FILE2");
                break;
            default:
                break;
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ku_xgt_production);
        
        // A 30dp logo becomes 90 pixels on a screen with density 3.
        logoSize = ScreenUtils.dpToPx(getApplicationContext(), 30.0f);

        int[] size = ScreenUtils.getScreenSize(KuXgtProductionActivity.this);
        imageWidth = size[0];
        // Height is three quarters of the width, e.g. 1080 / 4.0 * 3 = 810 pixels.
        imageHeight = (int)((imageWidth / 4.0f) * 3);
        
        shopCategory = getIntent().getStringExtra("SHOP_CATEGORY");
        categoryId = getIntent().getStringExtra("CATEGORY_ID");
        shopId = getIntent().getStringExtra("SHOP_ID");
        itemId = getIntent().getStringExtra("itemId");
        fromPage = getIntent().getStringExtra("FROM");
        
        // Runs after the extras are read because initViews checks shopId to decide whether to hide
        // the album section.
        initViews();
    }    
}
