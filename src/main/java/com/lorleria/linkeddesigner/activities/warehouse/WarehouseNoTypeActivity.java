/*
 * Shows a shop's library items of the "other" category in a two-column pull-to-refresh staggered
 * grid, lets the user select and delete them, and starts image picking for new uploads. onCreate
 * computes the column width and reads the shop from the intent. initViews then wires the grid,
 * whose refresh callbacks drive loadItems, which pages through results using the shared page and
 * isLastPage fields. Selection mode is toggled from the group button and shown through the
 * adapter; deleteItems removes the confirmed ids on the server and then from the local list. A
 * successful delete, upload or detail edit sets dataChanged, so back returns RESULT_OK to the
 * caller.
 */
package com.lorleria.linkeddesigner.activities.warehouse;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import okhttp3.Request;

import com.lorleria.linkeddesigner.R;
import com.lorleria.linkeddesigner.adapters.ShopServiceItemAdapter;
import com.lorleria.linkeddesigner.callback.ResponseCallback;
import com.lorleria.linkeddesigner.util2.ScreenUtils;
import com.lorleria.linkeddesigner.library.PullToRefreshBase;
import com.lorleria.linkeddesigner.library.PullToRefreshStaggeredGridView;
import com.lorleria.linkeddesigner.library.StaggeredGridView;
import com.lorleria.linkeddesigner.model.ErrorResponse;
import com.lorleria.linkeddesigner.model.ShopServiceItem;
import com.lorleria.linkeddesigner.model.ShopServiceItemContent;
import com.lorleria.linkeddesigner.util.AppPreferences;
import com.lorleria.linkeddesigner.util.DialogHelper;
import com.lorleria.linkeddesigner.util.PermissionUtils;
import com.lorleria.linkeddesigner.util.ShopApi;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

public class WarehouseNoTypeActivity extends Activity implements View.OnClickListener{

    /**
     * Request code shared by the detail screen and the upload screen; a RESULT_OK from either one
     * reloads the first page.
     */
    private static final int ACTIVITY_WAREHOUSE_REVIEW = 1000;
    private static final int MULTI_IMAGE_REQUEST_CODE = 123;

    private View groupView;
    private ImageView groupIcon;

    private TextView selectAllText;

    private PullToRefreshStaggeredGridView gridView;
    private StaggeredGridView listView;

    // 删除功能
    private View editContentLayout;

    /**
     * Backing list for the grid adapter; it is created once in initViews and afterwards only
     * cleared, appended to or pruned in place, each time followed by an adapter notification.
     */
    private ArrayList<ShopServiceItem> items;

    private ShopServiceItemAdapter adapter;

    // variable
    private boolean selectMode;
    /**
     * Pixel width of one grid column, computed in onCreate before initViews hands it to the
     * adapter.
     */
    private int columnWidth;
    /**
     * Page index sent as the offset: raised before a pull-up load, lowered again if that load
     * fails, and reset to zero when a pull-down load succeeds.
     */
    private int page = 0;
    /**
     * Starts true, so a pull-up before the first response only ends the refresh; each successful
     * load replaces it with the server's last-page flag.
     */
    private boolean isLastPage = true;
    /**
     * Set after a successful delete or an OK result from a child screen; onBackPressed then
     * reports RESULT_OK instead of doing a plain back.
     */
    private boolean dataChanged;

    private String shopId;
    private String shopCategory;

    // strings
    private String chooseDeleteHint;
    private String addSortHint;
    private String knowText;
    private String deleteNotice;
    private String deleteConfirmText;
    private String confirmText;
    private String cancelText;
    private String chooseAllText;
    private String cancelChooseAllText;
    private String waitingText;


    // dialog
    private ProgressDialog progressDialog;

    /**
     * Resolves the dialog and label strings once; the select-all toggle later compares the view's
     * text against chooseAllText, so both sides of that comparison come from here.
     */
    private void loadStrings() {
        this.chooseDeleteHint = getResources().getString(R.string.choose_delete_data_first);
        this.addSortHint = getResources().getString(R.string.add_sort_data_first);
        this.knowText = getResources().getString(R.string.i_know);
        this.deleteNotice = getResources().getString(R.string.delete_notice);
        this.deleteConfirmText = getResources().getString(R.string.delete_data_confirm);
        this.confirmText = getResources().getString(R.string.confirm);
        this.cancelText = getResources().getString(R.string.cancel);
        this.chooseAllText = getResources().getString(R.string.choose_all);
        this.cancelChooseAllText = getResources().getString(R.string.cancel_choose_all);
        this.waitingText = getResources().getString(R.string.data_waiting);
    }

    /**
     * Hands the whole loaded list and the tapped index to the review screen, so it can page across
     * the items starting at the tapped one.
     */
    private void openDetail(int position) {
        Intent intent = new Intent(this, WarehouseFilterReviewActivity.class);
        intent.putExtra("SHOP_ID", shopId);
        intent.putExtra("SHOP_CATEGORY", shopCategory);
        intent.putParcelableArrayListExtra("FILE_LIST", items);
        intent.putExtra("SELECTED_INDEX", position);
        this.startActivityForResult(intent, ACTIVITY_WAREHOUSE_REVIEW);
    }

    /**
     * Deletes the given ids on the server and, only on success, removes the matching items from
     * the local list; on failure the grid is left untouched.
     */
    private void deleteItems(final ArrayList<String> itemIds) {
        String accessToken = AppPreferences.getAccessToken(this);
        if (accessToken == null) {
            DialogHelper.showToast(this, "accessToken is null");
            return;
        }

        // Cancelable progress dialog; the failure callback, the success callback and the encoding
        // catch below each dismiss it.
        progressDialog = ProgressDialog.show(this, null, this.waitingText, true, true);

        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("X-Auth-Token", accessToken);
        try {
            ShopApi.updateLibraryItems(getApplicationContext(), headers, "ITEMS_DELETE_TASK", shopId, itemIds, new ResponseCallback<String>() {
                @Override
                public void onFailure(int statusCode, Request response, Exception exception) {
                    progressDialog.dismiss();
                    ErrorResponse result = ShopApi.toErrorResponse(statusCode, exception);
                    DialogHelper.showError(WarehouseNoTypeActivity.this, statusCode, result, "删除失败!");
                }

                @Override
                public void onSuccess(int statusCode, String response) {
                    // Removes every item carrying each deleted id, so duplicate entries are
                    // dropped too; with m ids and n items this scans the list m times.
                    for (String id : itemIds) {
                        Iterator<ShopServiceItem> iter = items.iterator();
                        while (iter.hasNext()) {
                            ShopServiceItem item = iter.next();
                            if (item.getId().equals(id)) {
                                iter.remove();
                            }
                        }
                    }
                    // An empty list leaves nothing to select, so selection mode is exited exactly
                    // as the group button's off branch does; otherwise the grid is only redrawn.
                    if (items.size() == 0) {
                        selectMode = false;
                        groupIcon.setImageResource(R.drawable.menu);
                        editContentLayout.setVisibility(View.GONE);
                        selectAllText.setVisibility(View.GONE);
                        adapter.clearSelection();
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                    // 表明底层数据已经被修改
                    dataChanged = true;
                    progressDialog.dismiss();
                }
            });
        } catch (UnsupportedEncodingException e) {
            Log.e("delete items", e.getMessage());
            progressDialog.dismiss();
        }
    }

    /**
     * load_more appends the next page at offset page; otherwise the list is replaced from offset
     * 0. is_first_time chooses the feedback: a progress dialog, or else the grid's refresh
     * indicator, which is closed the same way on success and on failure.
     */
    private void loadItems(final boolean load_more, final boolean is_first_time) {
        if (is_first_time)
            progressDialog = ProgressDialog.show(this, null, this.waitingText, true, true);

        // Example: after two successful pull-ups page is 2, so the request asks for offset 2; a
        // pull-down always sends 0.
        int offset = 0;
        if (load_more) {
            offset = page;
        }

        String accessToken = AppPreferences.getAccessToken(getApplicationContext());
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("X-Auth-Token", accessToken);

        ShopApi.searchShopLibraryItems(getApplicationContext(), headers,
                "ITEMS_DOWNLOAD_TASK", null, shopId,
                null, null, "other", null, null, "300",
                offset, "updateTimestamp", "desc", new ResponseCallback<String>() {
                    @Override
                    public void onSuccess(int statusCode, String response) {
                        ShopServiceItemContent content = ShopApi.fromJson(response, ShopServiceItemContent.class);
                        // Recorded before the list changes, so the next pull-up decides from this
                        // response.
                        isLastPage = content.isLast();
                        // Clearing waits for the response, so the old items stay visible while a
                        // refresh is in flight.
                        if (!load_more) {
                            items.clear();
                            page = 0;
                        }
                        ArrayList<ShopServiceItem> pageItems = content.getContent();
                        items.addAll(pageItems);
                        adapter.notifyDataSetChanged();

                        if (is_first_time)
                            progressDialog.dismiss();
                        else
                            gridView.onRefreshComplete();
                    }

                    @Override
                    public void onFailure(int statusCode, Request response, Exception exception) {
                        ErrorResponse result = ShopApi.toErrorResponse(statusCode, exception);
                        Log.e("getWareHose datas", statusCode + "");
                        Log.e("getWareHose datas", result.getMessage());
                        if (is_first_time)
                            progressDialog.dismiss();
                        else
                            gridView.onRefreshComplete();
                        // Undoes the increment made in onPullUpToRefresh, so a retry asks for the
                        // same page again.
                        if (load_more)
                            page -= 1;
                        DialogHelper.showError(WarehouseNoTypeActivity.this, statusCode, result, "获取数据失败!");
                    }
                });
    }

    private void initViews() {
        editContentLayout = findViewById(R.id.edit_content_ll);
        groupView = findViewById(R.id.group_rl);
        groupIcon = (ImageView) findViewById(R.id.group_iv);
        groupView.setOnClickListener(this);

        View deleteView = findViewById(R.id.delete_btn);
        deleteView.setOnClickListener(this);

        View menuView = findViewById(R.id.add_rl);
        menuView.setOnClickListener(this);

        selectAllText = (TextView) findViewById(R.id.select_all_tv);
        selectAllText.setOnClickListener(this);

        gridView = (PullToRefreshStaggeredGridView) findViewById(R.id.pull_refresh_gridView);
        // Pull-down reloads from the start; pull-up fetches the next page only when the last
        // response said more exist, and otherwise just closes the indicator.
        gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<StaggeredGridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<StaggeredGridView> refreshView) {
                loadItems(false, false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<StaggeredGridView> refreshView) {
                if (!isLastPage) {
                    page += 1;
                    loadItems(true, false);
                } else {
                    gridView.onRefreshComplete();
                }
            }
        });

        items = new ArrayList<>();
        adapter = new ShopServiceItemAdapter(getApplicationContext(), items, this.columnWidth);

        listView = gridView.getRefreshableView();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openDetail(position);
            }
        });

        // Puts the grid into its refreshing state once the adapter and listeners are attached.
        gridView.setRefreshing();
    }

    /**
     * Collects the ids of checked items in list order; an empty result makes the delete button
     * show a hint instead of the confirm dialog.
     */
    private ArrayList<String> getCheckedIds() {
        ArrayList<String> ids = new ArrayList<>();
        for (ShopServiceItem item: items) {
            if (item.isChecked())
                ids.add(item.getId());
        }
        return ids;
    }


    /**
     * Without storage permission only a message dialog appears; otherwise the picker opens,
     * showing the camera only when camera permission is granted and allowing at most six images.
     */
    private void pickImages() {
        if (!PermissionUtils.hasStoragePermissions(getApplicationContext())) {
            DialogHelper.createMessageDialog(this, "请开启应用存储权限!", knowText, null).show();
        } else {
            Intent intent = new Intent(this, MultiImageSelectorActivity.class);
            // 是否显示调用相机拍照
            intent.putExtra("show_camera", PermissionUtils.hasCameraPermission(getApplicationContext()));
            // 最大图片选择数量
            intent.putExtra("max_select_count", 6);
            // 设置模式
            intent.putExtra("select_count_mode", 1);
            startActivityForResult(intent, MULTI_IMAGE_REQUEST_CODE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A child screen returned OK: reload page one behind a progress dialog and remember that
        // the data changed.
        if (ACTIVITY_WAREHOUSE_REVIEW == requestCode && resultCode == RESULT_OK) {
            loadItems(false, true);
            dataChanged = true;
        }

        // Picked paths go straight to the upload screen under the review request code, so a
        // finished upload also lands in the branch above.
        if (MULTI_IMAGE_REQUEST_CODE == requestCode && resultCode == RESULT_OK) {
            //Get image path list
            ArrayList<String> paths = data.getStringArrayListExtra("select_result");
            if (paths != null && paths.size() > 0) {
                Intent intent = new Intent(this, WarehouseUploadNoTypeActivity.class);
                intent.putStringArrayListExtra("FILE_LIST", paths);
                intent.putExtra("SHOP_ID", shopId);
                startActivityForResult(intent, ACTIVITY_WAREHOUSE_REVIEW);
            } else {
                Log.e("paths", "No choose");
            }
        }
    }

    @Override
    public void onBackPressed() {
        // When anything changed, finish with RESULT_OK so the caller can refresh; otherwise use
        // the default back handling.
        if (dataChanged) {
            setResult(RESULT_OK);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_rl:
                pickImages();
                break;
            // Toggles selection mode; entering it resets the select-all label to chooseAllText, so
            // the first tap on that label selects everything.
            case R.id.group_rl:
                if (!selectMode) {
                    selectMode = true;
                    groupIcon.setImageResource(R.drawable.cancel);
                    editContentLayout.setVisibility(View.VISIBLE);
                    selectAllText.setVisibility(View.VISIBLE);
                    selectAllText.setText(chooseAllText);
                    adapter.enterSelectionMode();
                } else {
                    selectMode = false;
                    groupIcon.setImageResource(R.drawable.menu);
                    editContentLayout.setVisibility(View.GONE);
                    selectAllText.setVisibility(View.GONE);
                    adapter.clearSelection();
                }
                break;
            case R.id.delete_btn:
                // The ids are captured now, so the confirm dialog deletes exactly the items that
                // were checked when the button was pressed.
                final ArrayList<String> ids = getCheckedIds();
                if (ids.size() == 0) {
                    DialogHelper
                            .createMessageDialog(this, this.chooseDeleteHint, knowText, null)
                            .show();
                } else {
                    DialogHelper
                            .createConfirmDialog(
                                    this, deleteNotice, deleteConfirmText,
                                    confirmText, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            deleteItems(ids);
                                        }
                                    }, cancelText, null)
                            .show();
                }
                break;
            case R.id.select_all_tv:
                // The label doubles as the toggle state: while it shows chooseAllText, the next
                // tap selects all.
                if (selectAllText.getText().equals(this.chooseAllText)) {
                    selectAllText.setText(this.cancelChooseAllText);
                    adapter.selectAll();
                } else {
                    selectAllText.setText(this.chooseAllText);
                    adapter.deselectAll();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_warehouse_no_type);

        int[] screens = ScreenUtils.getScreenSize(this);
        int space = ScreenUtils.dpToPx(getApplicationContext(), 10);
        // Two columns with 10dp of spacing removed; for example, a 1080-pixel-wide screen with
        // space of 30 pixels gives (1080 - 30) / 2 = 525.
        this.columnWidth = (int) ((screens[0] - space) / 2.0f);

        // Both values are forwarded to the child screens, and shopId also scopes every server
        // request made here.
        shopId = getIntent().getStringExtra("SHOP_ID");
        shopCategory = getIntent().getStringExtra("SHOP_CATEGORY");

        loadStrings();
        // initViews reads columnWidth, so it must run after the width is computed above.
        initViews();
    }
}
