/*
 * Shows one personalized album received in the intent extra "DATA" and lets the user switch
 * between a read-only view with sharing and an edit mode for name, business type, description,
 * cover and item list. The grid's backing list `items` always holds the album's items followed by
 * one empty placeholder entry that acts as the add button, so every loop and count over it skips
 * the last index. Library screens are started for a result. Request code 1001 returns a new cover,
 * 1000 returns service items and 1003 returns material items, all handled in onActivityResult.
 * Saving builds a fresh PersonalizeAlbum from the edited fields, and deleting sends the album id,
 * both through ShopApi. hasChanges compares the edited state against the album loaded at start.
 */
package com.lorleria.linkeddesigner.activities.album;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import okhttp3.Request;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorleria.linkeddesigner.R;
import com.lorleria.linkeddesigner.callback.ImageRemoveListener;
import com.lorleria.linkeddesigner.callback.ResponseCallback;
import com.lorleria.linkeddesigner.activities.login.PreviewIdCardActivity;
import com.lorleria.linkeddesigner.activities.warehouse.BimProductionNoEditActivity;
import com.lorleria.linkeddesigner.activities.warehouse.DmtDhProductionNoEditActivity;
import com.lorleria.linkeddesigner.activities.warehouse.KuXgtProductionActivity;
import com.lorleria.linkeddesigner.activities.warehouse.ShaPanProductionNoEditActivity;
import com.lorleria.linkeddesigner.activities.warehouse.XgtProductionNoEditActivity;
import com.lorleria.linkeddesigner.util.FormatUtils;
import com.lorleria.linkeddesigner.util.DialogHelper;
import com.lorleria.linkeddesigner.util.ImageLoader;
import com.lorleria.linkeddesigner.util.AppPreferences;
import com.lorleria.linkeddesigner.util2.ScreenUtils;
import com.lorleria.linkeddesigner.model.BusinessTypeModel;
import com.lorleria.linkeddesigner.model.ErrorResponse;
import com.lorleria.linkeddesigner.model.PersonalizeAlbum;
import com.lorleria.linkeddesigner.model.PersonalizeAlbumItem;
import com.lorleria.linkeddesigner.model.ShopMaterialItem;
import com.lorleria.linkeddesigner.model.ShopServiceItem;
import com.lorleria.linkeddesigner.view.MyGridView;
import com.lorleria.linkeddesigner.util.ShopApi;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Routes every button click through onClick, and acts as the adapter's ImageRemoveListener so that
 * delete taps on grid cells come back through onRemove.
 */
public class PersonalAlbumDetailActivity extends Activity implements View.OnClickListener, ImageRemoveListener {

    /**
     * Assigned only in loadAlbum and not modified afterwards, so it is the baseline that
     * hasChanges, itemsChanged and reloadContent compare against or restore from.
     */
    private PersonalizeAlbum album;
    /**
     * Set only by enterEditMode and exitEditMode. It decides whether the cover click opens the
     * library menu and whether the type row opens its dialog.
     */
    private boolean editing; //标记是否在编辑模式里
    /**
     * A newly chosen cover image URL, or null when none has been picked since the last bind. Any
     * non-null value counts as a change, and the value is sent as-is in the update request.
     */
    private String coverUrl;
    /**
     * Pending business type value. It is copied from the album in bindAlbum and replaced only when
     * the type dialog is confirmed with a selection.
     */
    private String businessId;
    /**
     * Index of the checked row in the type dialog, with -1 meaning no row is checked.
     */
    private int selectedTypeIndex = -1;
    private int thumbnailSize;
    private int itemWidth;
    private int screenWidth;

    //***************ui 元素****************
    private ScrollView scrollView;
    private MyGridView gridView;
    /**
     * Invariant: the last element is always the placeholder add entry, and real items occupy
     * indices 0 to size-2.
     */
    private ArrayList<PersonalizeAlbumItem> items;
    private AlbumGridAdapter adapter;
    private TextView typeText;
    private ImageView typeArrow;
    private TextView editButton;
    private SimpleDraweeView coverView;
    private EditText nameEdit;
    private EditText descriptionEdit;

    private View shareLayout; //分享按钮
    private View commitLayout; //提交按钮
    private ProgressDialog progressDialog; //提交时候显示的等待框

    private String deleteNotice;
    private String deleteConfirm;
    private String albumIconText;

    private String cancelText;
    private String confirmText;
    private String noticeTitle;
    private String saveHint;
    private String exitText;
    private String waitingText;
    private String sendFailedText;

    //初始化所有字符串内容
    private void initStrings() {
        // Resolved once in onCreate before any view or dialog needs them.
        deleteNotice = getResources().getString(R.string.delete_notice);
        deleteConfirm = getResources().getString(R.string.delete_album_confirm);
        albumIconText = getResources().getString(R.string.album_icon);
        cancelText = getResources().getString(R.string.cancel);
        noticeTitle = getResources().getString(R.string.notice);
        saveHint = getResources().getString(R.string.album_info_need_save);
        exitText = getResources().getString(R.string.exit_goods);
        waitingText = getResources().getString(R.string.data_waiting);
        sendFailedText = getResources().getString(R.string.send_failed);
        confirmText = getResources().getString(R.string.confirm);
    }

    //打开图片预览界面
    private void openPreview(Uri uri) {
        // The preview screen receives the image only as the intent's data URI.
        Intent intent = new Intent(PersonalAlbumDetailActivity.this, PreviewIdCardActivity.class);
        intent.setData(uri);
        startActivity(intent);
    }

    //显示封面菜单
    private void showCoverMenu(final View view, String title) {
        // In edit mode this offers library choices. Category "xgt" gets three library entries and
        // the others get one, plus a preview entry when the view carries a tag. Outside edit mode
        // the click only previews, and only when a tag is present; otherwise nothing happens.
        if (editing) {
            // 添加选择按钮及其事件
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(title).setIcon(R.drawable.logo);
            // 列表
            final ArrayAdapter options = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
            options.add("打开作品库");
            if (album.getCategoryId().equals("xgt")) {
                options.add("打开模型库");
                options.add("打开鉴赏库");
            }
            if (view.getTag() != null) {
                options.add("预览图片");
            }

            // Skips the dialog when there is just one choice. Example: category "dmt" with no tag
            // gives count 1, so the library opens directly; "xgt" with a tag gives four entries
            // and a dialog.
            if (options.getCount() == 1) {
                openLibrary("打开作品库");
            }
            else {
                builder.setAdapter(options, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String option = (String) options.getItem(which);
                        if (option.equals("预览图片")) {
                            // The view's tag is cast to Uri, so whatever sets the cover's tag must
                            // store a Uri there.
                            openPreview((Uri) view.getTag());
                        } else {
                            openLibrary(option);
                        }
                    }
                });
                // 显示
                builder.show();
            }
        } else {
            if (view.getTag() != null) {
                openPreview((Uri) view.getTag());
            }
        }
    }

    //初始化界面
    private void initViews() {
        //页面滚动
        scrollView = (ScrollView) findViewById(R.id.pull_refresh_scrollview);

        //网格内容
        gridView = (MyGridView) findViewById(R.id.mGridView);
        // The list starts with just the placeholder. Real items are filled in later by bindAlbum.
        items = new ArrayList<>();
        items.add(new PersonalizeAlbumItem()); //末尾的添加按钮条目
        // itemWidth must already be computed, which onCreate does before calling initViews.
        // Passing this lets the adapter call onRemove.
        adapter = new AlbumGridAdapter(getApplicationContext(), items, itemWidth, this);
        adapter.setDeleteModeSilently(false);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The last grid position is always the placeholder, so it opens the add menu.
                // Every other position opens that item's detail screen.
                if (position == items.size() - 1) {
                    showAddItemMenu(); //显示作品库
                } else {
                    openItemDetail(position);
                }
            }
        });

        //专辑名称
        nameEdit = (EditText) findViewById(R.id.product_name_et);

        //专辑分类
        typeText = (TextView) findViewById(R.id.main_type_tv);
        typeArrow = (ImageView) findViewById(R.id.main_type_arrow);
        // The whole type row is clickable, but onClick ignores it unless editing is true.
        findViewById(R.id.main_type_ll).setOnClickListener(this);

        //专辑描述
        descriptionEdit = (EditText) findViewById(R.id.description_et);

        //编辑按钮和专辑头像
        editButton = (TextView) findViewById(R.id.edit_tv);
        editButton.setOnClickListener(this);
        coverView = (SimpleDraweeView) findViewById(R.id.productIconView);
        coverView.setOnClickListener(this);

        //提交按钮
        findViewById(R.id.delete_btn).setOnClickListener(this);
        // Holds the delete and save buttons. It is shown only in edit mode.
        commitLayout = findViewById(R.id.commit_ll);
        findViewById(R.id.save_btn).setOnClickListener(this);

        //分享按钮
        shareLayout = findViewById(R.id.share_ll);
        shareLayout.setOnClickListener(this);
    }

    //打开信息内容
    private void openItemDetail(int position) {
        // Picks the detail screen from the album category. Within "xgt" the choice also depends on
        // the item type: "item" goes to one screen and "material" to another. An unknown category,
        // or an "xgt" item of another type, leaves the intent null and the tap does nothing.
        PersonalizeAlbumItem item = items.get(position);
        Intent intent = null;
        switch (album.getCategoryId()) {
            case "xgt":
                if (item.getType().equals("item")) {
                    intent = new Intent(PersonalAlbumDetailActivity.this, XgtProductionNoEditActivity.class);
                } else if (item.getType().equals("material")){
                    intent = new Intent(PersonalAlbumDetailActivity.this, KuXgtProductionActivity.class);
                }
                break;
            case "dmt":
            case "dh":
                intent = new Intent(PersonalAlbumDetailActivity.this, DmtDhProductionNoEditActivity.class);
                break;
            case "bim":
                intent = new Intent(PersonalAlbumDetailActivity.this, BimProductionNoEditActivity.class);
                break;
            case "sp":
                intent = new Intent(PersonalAlbumDetailActivity.this, ShaPanProductionNoEditActivity.class);
                break;
        }
        if (intent != null) {
            intent.putExtra("itemId", item.getId());
            startActivity(intent);
        }
    }

    //重新加载界面内容
    private void reloadContent() {
        // Rebinding from the unchanged album discards every pending edit, because bindAlbum resets
        // coverUrl, businessId, the texts and the item list.
        bindAlbum();
    }

    //校验输入后保存
    private void validateAndSave(int tag) {
        // Checks run in order, and the first failure shows a toast and stops. Lengths are measured
        // after trimming, so a 31-character name fails the second check. With tag 1 the album also
        // needs at least one real item: size 1 means only the placeholder remains.
        if (nameEdit.getText().toString().trim().equals("")) {
            DialogHelper.showToast(PersonalAlbumDetailActivity.this, "请设置专辑名称!");
        } else if (nameEdit.getText().toString().trim().length() > 30) {
            DialogHelper.showToast(PersonalAlbumDetailActivity.this, "专辑名称应小于30个字!");
        } else if (descriptionEdit.getText().toString().trim().equals("")) {
            DialogHelper.showToast(PersonalAlbumDetailActivity.this, "请设置专辑描述!");
        } else if (descriptionEdit.getText().toString().trim().length() > 1000) {
            DialogHelper.showToast(PersonalAlbumDetailActivity.this, "专辑描述应小于1000个字!");
        } else if (tag == 1 && items.size() == 1) {
            DialogHelper.showToast(PersonalAlbumDetailActivity.this, "请设置专辑作品!");
        } else {
            updateAlbum();
        }
    }

    //从外部获取专辑内容并加载
    private void loadAlbum() {
        // The album must arrive as a Parcelable extra under "DATA". Binding happens first and
        // exitEditMode runs after it, so the screen starts read-only with the edit button shown.
        album = getIntent().getParcelableExtra("DATA");
        bindAlbum();
        exitEditMode();
        editButton.setVisibility(View.VISIBLE);
        commitLayout.setVisibility(View.GONE);
    }

    //展示专辑信息
    private void bindAlbum() {
        // Clearing coverUrl drops any cover chosen earlier, and the stored cover is reloaded into
        // the image view.
        coverUrl = null;
        ImageLoader.loadImage(getApplicationContext(), coverView, album.getCoverUrl(), screenWidth, thumbnailSize, 2, 1, false);

        nameEdit.setText(album.getName());

        // Restoring businessId from the album lets the type dialog preselect the stored type
        // again.
        businessId = album.getBusinessId();
        typeText.setText(ShopApi.getBusinessTypeName(getApplicationContext(), album.getCategoryId(), album.getBusinessId()));

        descriptionEdit.setText(album.getDescription());

        // The list is rebuilt from the album and the placeholder is appended last again. Without
        // it the grid would lose its add cell, and the size-1 loops elsewhere would drop a real
        // item.
        items.clear();
        items.addAll(album.getItems());
        items.add(new PersonalizeAlbumItem());
        adapter.notifyDataSetChanged();

        // Share is restored here rather than in exitEditMode, which is why cancelling calls
        // exitEditMode and then reloadContent.
        shareLayout.setVisibility(View.VISIBLE);
    }

    //编辑分类界面
    private void showBusinessTypeDialog() {
        // Types are fetched for the album's category each time the dialog opens. The array is used
        // only to find the preselected row.
        final ArrayList<BusinessTypeModel> types = ShopApi.getBusinessTypes(getApplicationContext(), album.getCategoryId());
        final BusinessTypeModel[] names = types.toArray(new BusinessTypeModel[types.size()]);
        // Reset on every open so that a tap left over from a cancelled dialog is not reused.
        // Example: businessId "b2" with type values [b1, b2, b3] preselects index 1.
        selectedTypeIndex = -1;
        if (businessId != null) {
            for (int index = 0; index < names.length; index++) {
                if (businessId.equals(names[index].getValue())) {
                    selectedTypeIndex = index;
                    break;
                }
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("请选择专辑类型");
        // This local adapter shadows the grid adapter field. ArrayAdapter shows each
        // BusinessTypeModel through its toString().
        ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_list_item_single_choice, types);
        builder.setSingleChoiceItems(adapter, selectedTypeIndex, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // A tap only records the index. Nothing changes until the positive button is
                // pressed, and cancel leaves the text and businessId untouched.
                selectedTypeIndex = which;
            }
        });
        builder.setPositiveButton(confirmText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // With no stored type and no tap, the index stays -1 and confirming changes
                // nothing.
                if (selectedTypeIndex != -1) {
                    BusinessTypeModel type = types.get(selectedTypeIndex);
                    typeText.setText(type.getName());
                    businessId = type.getValue();
                }
            }
        });
        builder.setNegativeButton(cancelText, null);
        builder.show();
    }

    //进入编辑模式
    private void enterEditMode() {
        nameEdit.setEnabled(true);

        typeText.setHint("请选择");
        typeArrow.setVisibility(View.VISIBLE);

        descriptionEdit.setEnabled(true);

        // Switches the grid cells into a state that offers removal, which reports back through
        // onRemove.
        adapter.setDeleteMode(true);

        // onClick tells the mode apart by comparing this label with "编辑", so the label and the
        // mode must change together.
        editButton.setText("取消");

        shareLayout.setVisibility(View.GONE);
        // Share is hidden while editing, and the save and delete row is shown.
        commitLayout.setVisibility(View.VISIBLE);

        editing = true;
    }

    //退出编辑模式
    private void exitEditMode() {
        nameEdit.setEnabled(false);

        typeText.setHint("未设置");
        typeArrow.setVisibility(View.GONE);

        descriptionEdit.setEnabled(false);

        // Turns the grid cells' removal state off again.
        adapter.setDeleteMode(false);

        editButton.setText("编辑");

        // Share visibility is left alone here. bindAlbum turns it back on.
        commitLayout.setVisibility(View.GONE);

        editing = false;
    }

    //关闭本界面
    private void closeActivity() {
        // Finishes without calling setResult, so the caller gets RESULT_CANCELED, unlike a
        // successful save or delete.
        finish();
    }

    //查看是否有内容变更
    private boolean hasChanges() {
        // Items are compared by count and by id in order. The placeholder is subtracted so the
        // count matches album.getItems().
        return coverUrl != null || !nameEdit.getText().toString().trim().equals(album.getName()) ||
                (businessId != null && !businessId.equals(album.getBusinessId())) ||
                !descriptionEdit.getText().toString().trim().equals(album.getDescription()) ||
                itemsChanged();
    }

    //查看作品列表是否变更
    private boolean itemsChanged() {
        // Compares against the album without the placeholder. Example: album [a,b,c] and grid
        // [a,b,c,P] gives 3 == 3, so the ids are compared next.
        if (items.size() - 1 != album.getItems().size()) {
            return true;
        }
        // Order matters. Removing a and adding it back yields [b,c,a,P], index 0 holds b against
        // a, and the method returns true. TextUtils.equals treats two null ids as equal.
        for (int index = 0; index < items.size() - 1; index++) {
            if (!TextUtils.equals(items.get(index).getId(), album.getItems().get(index).getId())) {
                return true;
            }
        }
        return false;
    }

    //提交专辑修改
    private void updateAlbum() {
        // The dialog is indeterminate and cancelable. It is dismissed in every callback path.
        progressDialog = ProgressDialog.show(this, null, waitingText, true, true);
        // The stored access token goes into the X-Auth-Token header of the JSON request.
        String key = AppPreferences.getAccessToken(getApplicationContext());
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("X-Auth-Token", key);
        //设置作品
        PersonalizeAlbum newAlbum = new PersonalizeAlbum();
        newAlbum.setId(album.getId());
        newAlbum.setCategoryId(album.getCategoryId());
        newAlbum.setBusinessId(businessId);
        newAlbum.setCoverUrl(coverUrl);
        newAlbum.setDescription(descriptionEdit.getText().toString().trim());
        newAlbum.setName(nameEdit.getText().toString().trim());
        newAlbum.setShopId(album.getShopId());
        // Copies every entry except the trailing placeholder. When only the placeholder exists,
        // setItems is not called.
        if (items.size() > 1) {
            ArrayList<PersonalizeAlbumItem> newItems = new ArrayList<>();
            for (int index = 0; index < items.size() - 1; index++) {
                newItems.add(items.get(index));
            }
            newAlbum.setItems(newItems);
        }

        try {
            // "UPDATE_TASK" is passed through to ShopApi as a tag. On failure the error is logged
            // and shown with sendFailedText. On success RESULT_OK is set before finish so the
            // caller receives it.
            ShopApi.updatePersonalizeAlbum(getApplicationContext(), headers, "UPDATE_TASK", album.getId(), newAlbum, new ResponseCallback<String>() {

                @Override
                public void onFailure(int statusCode, Request response, Exception e) {
                    progressDialog.dismiss();
                    ErrorResponse error = ShopApi.toErrorResponse(statusCode, e);
                    Log.e("update album", statusCode + "");
                    Log.e("update album", error.getMessage());
                    DialogHelper.showError(PersonalAlbumDetailActivity.this, statusCode, error, sendFailedText);
                }

                @Override
                public void onSuccess(int statusCode, String result) {
                    progressDialog.dismiss();
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            });
        } catch (UnsupportedEncodingException e) {
            // Raised while encoding the request. It is only logged and the dialog is closed, so
            // the user sees no message.
            Log.e("update album", e.getMessage());
            progressDialog.dismiss();
        }
    }

    //删除专辑
    private void deleteAlbum() {
        // Runs only after the confirmation dialog in onClick. The request body is a one-element id
        // list.
        progressDialog = ProgressDialog.show(this, null, waitingText, true, true);

        String key = AppPreferences.getAccessToken(getApplicationContext());
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("X-Auth-Token", key);
        ArrayList<String> ids = new ArrayList<>();
        ids.add(album.getId());
        try {
            // Success finishes with RESULT_OK, just like a successful save. Failure shows its own
            // fixed message.
            ShopApi.deletePersonalizeAlbums(getApplicationContext(), headers, "ITEMS_DELETE_TASK", ids, new ResponseCallback<String>() {

                @Override
                public void onFailure(int statusCode, Request response, Exception e) {
                    progressDialog.dismiss();
                    ErrorResponse error = ShopApi.toErrorResponse(statusCode, e);
                    Log.e("delete album", statusCode + "");
                    Log.e("delete album", error.getMessage());
                    DialogHelper.showError(PersonalAlbumDetailActivity.this, statusCode, error, "删除专辑失败!");
                }

                @Override
                public void onSuccess(int statusCode, String result) {
                    progressDialog.dismiss();
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            });
        } catch (UnsupportedEncodingException e) {
            Log.e("delete album", e.getMessage());
            progressDialog.dismiss();
        }
    }

    //点击添加作品时候显示的菜单
    private void showAddItemMenu() {
        // Works like the cover menu but without a preview entry, and it opens libraries in
        // multi-select mode. A non-"xgt" album skips the dialog and opens the single library
        // directly.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("专辑作品").setIcon(R.drawable.logo);
        // 列表
        final ArrayAdapter options = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        options.add("打开作品库");
        if (album.getCategoryId().equals("xgt")) {
            options.add("打开模型库");
            options.add("打开鉴赏库");
        }

        if (options.getCount() == 1) {
            openLibraryForSelection("打开作品库");
        }
        else {
            builder.setAdapter(options, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    String option = (String) options.getItem(which);
                    openLibraryForSelection(option);
                }
            });
            // 显示
            builder.show();
        }
    }

    //监听移除单独的单元
    @Override
    public void onRemove(int position) {
        // position indexes straight into items, and later entries shift down by one. Only the
        // adapter knows which cells can report a removal.
        items.remove(position);
        adapter.notifyDataSetChanged();
    }

    /**
     * Single-select picking for the cover, with every result returning under request code 1001.
     * The two KuItemsFilterActivity entries differ only in KU_TYPE. An unrecognised name starts
     * nothing.
     */
    public void openLibrary(String libraryName) {
        Intent intent = null;
        if (libraryName.equals("打开模型库")) {
            intent = new Intent(PersonalAlbumDetailActivity.this, KuItemsFilterActivity.class);
            intent.putExtra("CATEGORY_ID", album.getCategoryId());
            intent.putExtra("KU_TYPE", "mx");
            intent.putExtra("isSingle", true);
        } else if (libraryName.equals("打开作品库")) {
            intent = new Intent(PersonalAlbumDetailActivity.this, ItemsFilterActivity.class);
            intent.putExtra("CATEGORY_ID", album.getCategoryId());
            intent.putExtra("isSingle", true);
            intent.putExtra("city", "全国");
        } else if (libraryName.equals("打开鉴赏库")) {
            intent = new Intent(PersonalAlbumDetailActivity.this, KuItemsFilterActivity.class);
            intent.putExtra("CATEGORY_ID", album.getCategoryId());
            intent.putExtra("KU_TYPE", "js");
            intent.putExtra("isSingle", true);
        }
        if (intent != null) {
            startActivityForResult(intent, 1001);
        }
    }

    /**
     * Multi-select picking of album items. The works library returns under 1000 as service items,
     * and both KuItemsFilterActivity entries return under 1003 as material items, which is how
     * onActivityResult knows which class to cast to.
     */
    public void openLibraryForSelection(String libraryName) {
        Intent intent = null;
        if (libraryName.equals("打开模型库")) {
            intent = new Intent(PersonalAlbumDetailActivity.this, KuItemsFilterActivity.class);
            intent.putExtra("CATEGORY_ID", album.getCategoryId());
            intent.putExtra("KU_TYPE", "mx");
            intent.putExtra("isSingle", false);
            startActivityForResult(intent, 1003);
        } else if (libraryName.equals("打开作品库")) {
            intent = new Intent(PersonalAlbumDetailActivity.this, ItemsFilterActivity.class);
            intent.putExtra("CATEGORY_ID", album.getCategoryId());
            intent.putExtra("isSingle", false);
            intent.putExtra("city", "全国");
            startActivityForResult(intent, 1000);
        } else if (libraryName.equals("打开鉴赏库")) {
            intent = new Intent(PersonalAlbumDetailActivity.this, KuItemsFilterActivity.class);
            intent.putExtra("CATEGORY_ID", album.getCategoryId());
            intent.putExtra("KU_TYPE", "js");
            intent.putExtra("isSingle", false);
            startActivityForResult(intent, 1003);
        }
    }

    //处理从库中选择返回的结果
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK, including a back press in the library, change nothing.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            // Only the first selected element is used. It must be a ShopServiceItem or a
            // ShopMaterialItem; any other type leaves coverUrl as it was. The local list shadows
            // the items field.
            ArrayList<Parcelable> items = data.getParcelableArrayListExtra("SELECTED_LIST");
            Parcelable item = items.get(0);
            if (item instanceof ShopServiceItem) {
                coverUrl = ((ShopServiceItem) item).getImageUrl();
            }
            else if (item instanceof ShopMaterialItem) {
                coverUrl = ((ShopMaterialItem) item).getImageUrl();
            }

            // Shows the new cover right away. It is only sent when the album is saved.
            ImageLoader.loadImage(getApplicationContext(), coverView, coverUrl, screenWidth, thumbnailSize, 2, 1, false);
        } else if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            ArrayList<Parcelable> items = data.getParcelableArrayListExtra("SELECTED_LIST");
            ArrayList<PersonalizeAlbumItem> newItems = new ArrayList<>();
            // Each result is cast to ShopServiceItem, and ids already present among the real grid
            // items are skipped. New entries get type "item", which openItemDetail maps for "xgt"
            // albums.
            for (Parcelable parcelable : items) {
                ShopServiceItem item = (ShopServiceItem) parcelable;
                boolean sameItem = false;
                for (int index = 0; index < this.items.size() - 1; index++) {
                    if (item.getId().equals(this.items.get(index).getId())) {
                        sameItem = true;
                        break;
                    }
                }
                if (!sameItem) {
                    PersonalizeAlbumItem newItem = new PersonalizeAlbumItem();
                    newItem.setId(item.getId());
                    newItem.setImageUrl(item.getImageUrl());
                    newItem.setName(item.getName());
                    newItem.setType("item");
                    newItems.add(newItem);
                }
            }
            // Inserts before the placeholder. Example: [a,b,P] has size 3, so the insert happens
            // at 2 and gives [a,b,x,y,P].
            this.items.addAll(this.items.size() - 1, newItems);
            adapter.notifyDataSetChanged();

            // Posting defers the scroll to a later main-thread turn, after the data change has
            // been handled, so it reaches the new bottom.
            Handler handler = new Handler();
            handler.post(new Runnable() {
                public void run() {
                    scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                }
            });
        } else if (requestCode == 1003 && resultCode == Activity.RESULT_OK) {
            ArrayList<Parcelable> items = data.getParcelableArrayListExtra("SELECTED_LIST");
            ArrayList<PersonalizeAlbumItem> newItems = new ArrayList<>();
            // The same merge as for request 1000, but the entries are cast to ShopMaterialItem and
            // tagged "material".
            for (Parcelable parcelable : items) {
                ShopMaterialItem item = (ShopMaterialItem) parcelable;
                boolean sameItem = false;
                for (int index = 0; index < this.items.size() - 1; index++) {
                    if (item.getId().equals(this.items.get(index).getId())) {
                        sameItem = true;
                        break;
                    }
                }
                if (!sameItem) {
                    PersonalizeAlbumItem newItem = new PersonalizeAlbumItem();
                    newItem.setId(item.getId());
                    newItem.setImageUrl(item.getImageUrl());
                    newItem.setName(item.getName());
                    newItem.setType("material");
                    newItems.add(newItem);
                }
            }
            this.items.addAll(this.items.size() - 1, newItems);
            adapter.notifyDataSetChanged();

            Handler handler = new Handler();
            handler.post(new Runnable() {
                public void run() {
                    scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        //首先检测内容是否更改,
        if (hasChanges()) {
            //如果内容发生改变,则对话框提醒是否退出
            DialogHelper.createConfirmDialog(this, noticeTitle, saveHint, exitText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Confirming leaves without saving, and the cancel button keeps the screen
                    // open.
                    closeActivity();
                }
            }, cancelText, null).show();
        } else {
            closeActivity();
        }
    }

    //监听点击
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.edit_tv:
                // The label is "编辑" only outside edit mode, so it selects between entering and
                // leaving.
                if (editButton.getText().toString().equals("编辑")) {
                    enterEditMode();
                } else {
                    if (hasChanges()) {
                        // Saving runs validation, and a failed check keeps the user in edit mode.
                        // Cancelling calls exitEditMode and then reloadContent, which discards the
                        // edits and shows share again.
                        DialogHelper.createConfirmDialog(this, "提示", "专辑有修改,请先保存!", "保存", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                validateAndSave(0);
                            }
                        }, "取消", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                exitEditMode();
                                reloadContent();
                            }
                        }).show();
                    } else {
                        exitEditMode();
                        reloadContent();
                    }
                }
                break;
            case R.id.productIconView:
                // albumIconText becomes the menu title.
                showCoverMenu(view, albumIconText);
                break;
            case R.id.main_type_ll:
                if (editing) {
                    showBusinessTypeDialog();
                }
                break;
            case R.id.save_btn:
                validateAndSave(0);
                break;
            case R.id.delete_btn:
                // Deletion needs this confirmation, and cancel does nothing.
                DialogHelper.createConfirmDialog(this, deleteNotice, deleteConfirm, confirmText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteAlbum();
                    }
                }, cancelText, null).show();
                break;
            case R.id.share_ll:
                if (album != null) {
                    // The shared image is built from the stored cover, not from a newly picked
                    // one.
                    String imageUrl = ImageLoader.getImageUrl(getApplicationContext(),
                        album.getCoverUrl(), 1, 1, false);
                    // Without an access token the title omits the shop name prefix.
                    String shareTitle = AppPreferences.getAccessToken(getApplicationContext()) == null ?
                        "又出新个性专辑啦：" + album.getName() :
                        album.getShopName() + "又出新个性专辑啦：" + album.getName();
                    // The link is built from the "personalizeAlbums" path segment and the album
                    // id.
                    String link = AppPreferences.buildShareUrl(getApplicationContext(), "personalizeAlbums", album.getId());
                    FormatUtils.showShareDialog(this, true, shareTitle, link,
                        "靠谱的建筑设计外包平台，就在筑梦云，省心 省时 省事!",
                        imageUrl);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters. Strings come first, sizes must exist before initViews builds the
        // adapter, and the views must exist before loadAlbum binds data to them.
        setContentView(R.layout.activity_album_materil_detail_new);

        //初始化本地字符串
        initStrings();

        //获得尺寸
        screenWidth = ScreenUtils.getScreenSize(this)[0];
        // The thumbnail is half the screen width: 1080 px gives 540.
        thumbnailSize = (int) (screenWidth / 2F);
        int margin = ScreenUtils.dpToPx(getApplicationContext(), 40F);
        // Three grid columns share the width left after a 40 dp margin. Example: 1080 px minus 120
        // px (40 dp at density 3) is 960, and 960 / 3 = 320 px per item.
        itemWidth = (int) ((screenWidth - margin) / 3F);

        //初始化界面
        initViews();
        //加载数据
        loadAlbum();
    }
}
