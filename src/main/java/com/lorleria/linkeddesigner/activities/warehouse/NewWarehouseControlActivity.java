/*
 * Shows a shop's warehouse items for one main type in a pull-to-refresh staggered grid. The user
 * can narrow and order the items through five search tabs and bulk-delete them in an edit mode.
 * onCreate reads the shop id, category, title and main type from the launching intent, then
 * initViews builds the tab popups, edit controls and grid; the grid's adapter shares the items
 * list with the activity. Every filter or order callback updates the filter fields, resets the tab
 * colors and calls loadItems for page 0, which sends all current filters to ShopApi and replaces
 * or appends the list. Opening or adding an item starts a category-specific activity with request
 * code 1000, and a successful return or a delete sets dataChanged so back navigation reports
 * RESULT_OK to the caller.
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
import android.widget.Button;
import android.widget.TextView;

import okhttp3.Request;

import com.lorleria.linkeddesigner.R;
import com.lorleria.linkeddesigner.adapters.ShopServiceItemAdapter;
import com.lorleria.linkeddesigner.callback.AttributeResultListener;
import com.lorleria.linkeddesigner.callback.AttributeSearchListener;
import com.lorleria.linkeddesigner.callback.BusinessTypeSelectListener;
import com.lorleria.linkeddesigner.callback.FilterListener;
import com.lorleria.linkeddesigner.callback.ResponseCallback;
import com.lorleria.linkeddesigner.util2.ScreenUtils;
import com.lorleria.linkeddesigner.library.PullToRefreshBase;
import com.lorleria.linkeddesigner.library.PullToRefreshStaggeredGridView;
import com.lorleria.linkeddesigner.library.StaggeredGridView;
import com.lorleria.linkeddesigner.model.ErrorResponse;
import com.lorleria.linkeddesigner.model.ShopServiceItem;
import com.lorleria.linkeddesigner.model.ShopServiceItemContent;
import com.lorleria.linkeddesigner.util.AppPreferences;
import com.lorleria.linkeddesigner.util.AttributeFilterPanel2;
import com.lorleria.linkeddesigner.util.AttributeFilterPanel;
import com.lorleria.linkeddesigner.util.DialogHelper;
import com.lorleria.linkeddesigner.util.OrderSortPopup;
import com.lorleria.linkeddesigner.util.ShopApi;
import com.lorleria.linkeddesigner.util.SubBusinessTypePopup;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Implements the click listener for its own views plus four callback interfaces that the popups
 * use to report selections and closes. The activity itself is passed as the listener to each popup
 * in initViews.
 */
public class NewWarehouseControlActivity extends Activity implements
        View.OnClickListener, BusinessTypeSelectListener, AttributeResultListener,
        AttributeSearchListener, FilterListener {

    /**
     * Shop id from the launching intent; it is sent with every search and delete and forwarded to
     * the item and add activities.
     */
    private String shopId;
    // holds the server's isLast flag: true once the last page has been loaded
    private boolean hasMore = true;
    /**
     * Zero-based page most recently requested. It is incremented before a load-more request, reset
     * to 0 when a refresh succeeds, and stepped back when a load-more fails.
     */
    private int pageIndex;
    private StaggeredGridView gridView;
    private ShopServiceItemAdapter adapter;
    /**
     * The same list instance is handed to the adapter, so it is cleared and filled in place rather
     * than reassigned. The checked flags on these items drive collectCheckedIds.
     */
    private ArrayList<ShopServiceItem> items;
    /**
     * True while the grid is in selection mode. It is toggled by the manage label and forced false
     * when a delete empties the list.
     */
    private boolean editing;
    private Button deleteBtn;
    private View editContentLayout;
    private View addContentLayout;
    private String title;
    private TextView selectAllTv;
    private TextView manageTv;
    private PullToRefreshStaggeredGridView pullRefreshGrid;
    private String mainTypeValue;
    private String shopCategory;
    private ProgressDialog progressDialog;
    /**
     * Set after a delete or after a successful return from an item or add screen; it makes
     * onBackPressed report RESULT_OK.
     */
    private boolean dataChanged;
    private String chooseFirstMessage;
    private String knowText;
    private String deleteNotice;
    private String deleteConfirm;
    private String confirmText;
    private String cancelText;
    private String selectAllText;
    private String cancelSelectAllText;
    private String waitingText;
    private String allText;

    // search tabs
    private TextView stateTv;
    private TextView businessTv;
    private TextView sortTv;
    private TextView orderTv;
    private TextView filterTv;

    private OrderSortPopup stateSortPopup;
    private SubBusinessTypePopup typeSearchPopup;
    private AttributeFilterPanel attributesPopup;
    private OrderSortPopup orderSortPopup;
    private AttributeFilterPanel2 filterPopup;
    private View stateSearchView;
    private View typeSearchView;
    private View attributesSearchView;
    private View orderSearchView;
    private View filterSearchView;

    // search filters
    private HashMap<String, ArrayList<String>> attributeFilters;
    /**
     * Null means no state filter; otherwise it holds up or down, chosen on the state tab.
     */
    private String stateFilter;
    /**
     * Null sends no business sub type; it is set from the business tab.
     */
    private String businessType;
    /**
     * These defaults match the first order option, so the initial load sorts by update time,
     * newest first.
     */
    private String orderField = "updateTimestamp";
    private String orderDirection = "desc";
    private String filterCategory;
    /**
     * Style, area and texture start with fixed defaults that are sent on the first search and
     * passed to the filter panel when it opens. Category, material and color start null.
     */
    private String filterStyle = "all";
    private String filterMaterial;
    private String filterColor;
    private String filterArea = "全国";
    private String filterTexture = "all";

    private int normalColor;
    private int selectedColor;

    /**
     * Pixel width of each of the two grid columns. It is computed in onCreate before the adapter
     * that receives it is created.
     */
    private int columnWidth;
    /**
     * -1 means no level filter; any other value is sent to the search as a one-element levels
     * list.
     */
    private int filterIndex = -1;

    /**
     * Caches colors and dialog texts from resources once. It runs before any tab can be shown or
     * any dialog opened, since those read these fields.
     */
    private void loadStrings() {
        selectedColor = getResources().getColor(R.color.color_f2554c);
        normalColor = getResources().getColor(R.color.color_808080);
        chooseFirstMessage = getResources().getString(
                R.string.choose_delete_data_first);
        knowText = getResources().getString(R.string.i_know);
        deleteNotice = getResources().getString(R.string.delete_notice);
        deleteConfirm = getResources()
                .getString(R.string.delete_data_confirm);
        confirmText = getResources().getString(R.string.confirm);
        cancelText = getResources().getString(R.string.cancel);
        selectAllText = getResources().getString(R.string.choose_all);
        cancelSelectAllText = getResources().getString(
                R.string.cancel_choose_all);
        waitingText = getResources().getString(R.string.data_waiting);
        allText = getResources().getString(R.string.all);
    }

    /**
     * Opens the detail screen that matches the shop category for the tapped item. An unlisted
     * category leaves intent null so nothing starts, and a null category throws from the string
     * switch. Request code 1000 is shared with openAddItem, so onActivityResult reloads after
     * either screen.
     */
    private void openItem(int position) {
        Intent intent = null;
        switch (shopCategory) {
            case "dmt":
            case "dh":
                intent = new Intent(this, NewDmtDhProductionActivity.class);
                break;
            case "xgt":
                intent = new Intent(this, XgtProductionActivity.class);
                break;
            case "bim":
                intent = new Intent(this, NewBimProductionActivity.class);
                break;
            case "sp":
                intent = new Intent(this, NewShaPanProductionActivity.class);
                break;
        }

        if (null != intent) {
            intent.putExtra("SHOP_ID", this.shopId);
            intent.putExtra("SHOP_CATEGORY", shopCategory);
            // position indexes the shared items list, which lines up with the adapter's positions
            // because the adapter wraps the same list.
            intent.putExtra("itemId",
                    items.get(position).getId());
            startActivityForResult(intent, 1000);
        }
    }

    /**
     * Sends the ids to the delete task and removes the matching list entries only after the server
     * confirms, so a failure leaves the grid unchanged. Without a token no request is made and
     * only a toast is shown.
     */
    private void deleteItems(final ArrayList<String> ids) {
        String accessToken = AppPreferences.getAccessToken(this);
        if (accessToken != null) {
            // Cancelable, indeterminate dialog; it is dismissed in both callbacks and in the
            // encoding catch.
            progressDialog = ProgressDialog.show(this, null, waitingText,
                    true, true);

            HashMap<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            headers.put("X-Auth-Token", accessToken);
            try {
                ShopApi.updateLibraryItems(getApplicationContext(), headers, "ITEMS_DELETE_TASK", shopId, ids,
                        new ResponseCallback<String>() {

                            @Override
                            public void onFailure(int code, Request response,
                                                  Exception ex) {
                                progressDialog.dismiss();
                                ErrorResponse error = ShopApi.toErrorResponse(code, ex);
                                Log.e("delete items", code + "");
                                Log.e("delete items", error.getMessage());
                                DialogHelper.showError(NewWarehouseControlActivity.this, code, error, "删除失败!");
                            }

                            @Override
                            public void onSuccess(int code, String content) {
                                // Each id is checked against every item through an iterator, so
                                // removal during the walk is allowed and every entry with that id
                                // is removed. For example, deleting ids a and c from a, b, c
                                // leaves b.
                                for (String id : ids) {
                                    Iterator<ShopServiceItem> iterator = items.iterator();
                                    while (iterator.hasNext()) {
                                        ShopServiceItem item = iterator.next();
                                        if (item.getId().equals(id)) {
                                            iterator.remove();
                                        }
                                    }
                                }

                                // When nothing is left, edit mode is ended the same way the manage
                                // toggle ends it, so the add control reappears instead of an empty
                                // selection view.
                                if (items.size() == 0) {
                                    editing = false;
                                    manageTv.setText("管理");
                                    editContentLayout.setVisibility(View.GONE);
                                    selectAllTv.setVisibility(View.GONE);
                                    addContentLayout.setVisibility(View.VISIBLE);
                                    adapter.clearSelection();
                                } else {
                                    adapter.notifyDataSetChanged();
                                }
                                dataChanged = true;
                                progressDialog.dismiss();
                            }
                        });
            } catch (UnsupportedEncodingException e) {
                Log.e("delete items", e.getMessage());
                progressDialog.dismiss();
            }
        } else {
            DialogHelper.showToast(this, "accessToken is null");
        }
    }

    /**
     * Requests one page of up to 50 items with all current filters. With loadMore the page at
     * pageIndex is appended; otherwise page 0 replaces the list. showProgress chooses between a
     * blocking dialog that is dismissed later and completing the pull-to-refresh spinner, so the
     * grid's listeners pass false and the tab and result handlers pass true.
     */
    private void loadItems(final boolean loadMore, final boolean showProgress) {

        if (showProgress) {
            progressDialog = ProgressDialog.show(this, null, waitingText,
                    true, true);
        }

        int currentPage = loadMore ? pageIndex : 0;
        String accessToken = AppPreferences.getAccessToken(getApplicationContext());
        HashMap<String, String> headers = new HashMap<>();
        headers.put("X-Auth-Token", accessToken);
        try {
            // Null levels means the search is not limited by level; a set filterIndex becomes the
            // single entry.
            ArrayList<Integer> levels = null;
            if (filterIndex != -1) {
                levels = new ArrayList<>();
                levels.add(filterIndex);
            }

            ShopApi.searchUpDownItems(getApplicationContext(), headers, "ITEMS_DOWNLOAD_TASK",
                    stateFilter, shopId, null, null,
                    mainTypeValue, businessType, attributeFilters,
                    filterCategory, filterStyle, filterMaterial,
                    filterColor, filterArea, filterTexture,
                    levels, "50", currentPage, orderField, orderDirection,
                    new ResponseCallback<String>() {
                        @Override
                        public void onSuccess(int status, String content) {
                            ShopServiceItemContent cs = ShopApi.fromJson(content,
                                    ShopServiceItemContent.class);
                            // Stores the server's last-page flag; onPullUpToRefresh requests
                            // another page only while it is false.
                            hasMore = cs.isLast();
                            // The list is cleared only on success, so a failed refresh keeps the
                            // old items visible.
                            if (!loadMore) {
                                items.clear();
                                pageIndex = 0;
                            }
                            ArrayList<ShopServiceItem> results = cs.getContent();
                            items.addAll(results);
                            adapter.notifyDataSetChanged();

                            if (showProgress) {
                                progressDialog.dismiss();
                            } else {
                                pullRefreshGrid.onRefreshComplete();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode,
                                              Request response, Exception ex) {
                            ErrorResponse error = ShopApi.toErrorResponse(statusCode, ex);
                            Log.e("getWareHose datas", statusCode + "");
                            Log.e("getWareHose datas", error.getMessage());
                            if (showProgress) {
                                progressDialog.dismiss();
                            } else {
                                pullRefreshGrid.onRefreshComplete();
                            }

                            // Undoes the increment made in onPullUpToRefresh so the next pull
                            // retries the same page. For example, after page 0 a pull requests
                            // page 1; a failure sets pageIndex back to 0, and the next pull asks
                            // for page 1 again.
                            if (loadMore) {
                                --pageIndex;
                            }
                            DialogHelper.showError(NewWarehouseControlActivity.this,
                                    statusCode, error, "获取数据失败!");
                        }
                    });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the five tab popups, wires every clickable control to onClick, hides the sort tab for
     * some categories and sets up the grid. It depends on shopCategory, mainTypeValue, title and
     * columnWidth already being set by onCreate.
     */
    private void initViews() {
        stateSearchView = findViewById(R.id.state_search_view);
        stateSortPopup = new OrderSortPopup(getApplicationContext(), stateSearchView,
                true, "ITEM_STATE", this);

        typeSearchView = findViewById(R.id.type_search_view);
        typeSearchPopup = new SubBusinessTypePopup(getApplicationContext(), typeSearchView,
                mainTypeValue, this);

        int screenWidth = ScreenUtils.getScreenSize(this)[0];
        // Each attribute column gets a third of the screen width minus 10dp. For example, with
        // 1080 pixels and a 30-pixel margin: (1080 - 30) / 3 = 350.
        int popupWidth = (int) ((screenWidth - ScreenUtils.dpToPx(getApplicationContext(), 10.0f)) / 3.0f);
        attributesSearchView = findViewById(R.id.attributes_search_view);
        attributesPopup = new AttributeFilterPanel(getApplicationContext(), shopCategory,
                attributesSearchView, popupWidth, this);

        orderSearchView = findViewById(R.id.order_search_view);
        orderSortPopup = new OrderSortPopup(getApplicationContext(), orderSearchView, true,
                "ITEM_SUB_ORDER", this);

        int panelWidth = ScreenUtils.dpToPx(getApplicationContext(), 90.0f);
        int panelHeight = ScreenUtils.dpToPx(getApplicationContext(), 50.0f);
        filterSearchView = findViewById(R.id.filter_search_view);
        // Each filter column gets a third of what is left after the 90dp panel. With 1080 pixels
        // and 270 pixels for the panel, that is (1080 - 270) / 3 = 270.
        filterPopup = new AttributeFilterPanel2(this, "ITEM", shopCategory,
                filterSearchView, (int) ((screenWidth - panelWidth) / 3.f),
                panelHeight, this);

        stateTv = (TextView) findViewById(R.id.state_tv);
        findViewById(R.id.state_ll).setOnClickListener(this);

        businessTv = (TextView) findViewById(R.id.business_tv2);
        findViewById(R.id.business_ll2).setOnClickListener(this);

        sortTv = (TextView) findViewById(R.id.sort_tv2);
        findViewById(R.id.sort_ll2).setOnClickListener(this);

        orderTv = (TextView) findViewById(R.id.order_tv);
        findViewById(R.id.order_ll).setOnClickListener(this);

        filterTv = (TextView) findViewById(R.id.filter_tv);
        findViewById(R.id.filter_ll).setOnClickListener(this);

        // For these three categories the sort tab and its separator are hidden. Every other
        // category, including unlisted ones, keeps the sort tab.
        switch (shopCategory) {
            case "dmt":
            case "dh":
            case "bim":
                findViewById(R.id.sort_ll2).setVisibility(View.GONE);
                findViewById(R.id.sort_sep).setVisibility(View.GONE);
                break;
        }

        ((TextView) findViewById(R.id.title_tv)).setText(title);

        // edit mode controls
        editContentLayout = findViewById(R.id.edit_content_ll);
        addContentLayout = findViewById(R.id.add_content_ll);

        manageTv = (TextView) findViewById(R.id.group_tv);
        manageTv.setOnClickListener(this);

        deleteBtn = (Button) findViewById(R.id.delete_btn);
        deleteBtn.setOnClickListener(this);

        addContentLayout.setOnClickListener(this);

        selectAllTv = (TextView) findViewById(R.id.select_all_tv);
        selectAllTv.setOnClickListener(this);

        // list
        pullRefreshGrid = (PullToRefreshStaggeredGridView) findViewById(R.id.pull_refresh_gridView);
        pullRefreshGrid
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<StaggeredGridView>() {

                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<StaggeredGridView> refreshView) {
                        loadItems(false, false);
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<StaggeredGridView> refreshView) {
                        // Loads only while the last-page flag is false; otherwise the spinner is
                        // stopped at once so it does not keep spinning with nothing to fetch.
                        // pageIndex is advanced before the call so loadItems requests the next
                        // page.
                        if (!hasMore) {
                            ++pageIndex;
                            loadItems(true, false);
                        } else {
                            pullRefreshGrid.onRefreshComplete();
                        }
                    }
                });
        // The list and adapter are created before setRefreshing, so any refresh callback that
        // calls loadItems finds them ready.
        items = new ArrayList<>();
        adapter = new ShopServiceItemAdapter(getApplicationContext(), items,
                columnWidth);
        gridView = pullRefreshGrid.getRefreshableView();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    int position, long id) {
                openItem(position);
            }
        });

        // Called last, after the listener and adapter are attached, to put the grid into its
        // refreshing state.
        pullRefreshGrid.setRefreshing();
    }

    /**
     * Uses the same category dispatch as openItem but opens the add screens, passing the main type
     * instead of an item id. Request code 1000 makes a successful add reload the list.
     */
    private void openAddItem() {
        Intent intent = null;
        switch (shopCategory) {
            case "dmt":
            case "dh":
                intent = new Intent(this, NewAddDmtDhProductionActivity.class);
                break;
            case "xgt":
                intent = new Intent(this, AddXgtProductionActivity.class);
                break;
            case "bim":
                intent = new Intent(this, NewAddBimProductionActivity.class);
                break;
            case "sp":
                intent = new Intent(this, NewAddShaPanProductionActivity.class);
                break;
        }

        if (intent != null) {
            intent.putExtra("SHOP_ID", shopId);
            intent.putExtra("SHOP_CATEGORY", shopCategory);
            intent.putExtra("mainType",
                    mainTypeValue);
            startActivityForResult(intent, 1000);
        }
    }

    /**
     * Each show method highlights its own tab and resets the other four labels. It then hides the
     * other four panel views, so only one panel is open, and shows its own popup.
     */
    private void showStateTab() {
        stateTv.setTextColor(selectedColor);
        sortTv.setTextColor(normalColor);
        businessTv.setTextColor(normalColor);
        filterTv.setTextColor(normalColor);
        orderTv.setTextColor(normalColor);

        typeSearchView.setVisibility(View.GONE);
        attributesSearchView.setVisibility(View.GONE);
        orderSearchView.setVisibility(View.GONE);
        filterSearchView.setVisibility(View.GONE);

        stateSortPopup.show();
    }

    private void showBusinessTab() {
        stateTv.setTextColor(normalColor);
        sortTv.setTextColor(normalColor);
        businessTv.setTextColor(selectedColor);
        filterTv.setTextColor(normalColor);
        orderTv.setTextColor(normalColor);

        stateSearchView.setVisibility(View.GONE);
        attributesSearchView.setVisibility(View.GONE);
        orderSearchView.setVisibility(View.GONE);
        filterSearchView.setVisibility(View.GONE);

        typeSearchPopup.show();
    }

    private void showSortTab() {
        stateTv.setTextColor(normalColor);
        sortTv.setTextColor(selectedColor);
        businessTv.setTextColor(normalColor);
        filterTv.setTextColor(normalColor);
        orderTv.setTextColor(normalColor);

        stateSearchView.setVisibility(View.GONE);
        typeSearchView.setVisibility(View.GONE);
        orderSearchView.setVisibility(View.GONE);
        filterSearchView.setVisibility(View.GONE);

        // The sort tab opens the attribute panel, whose selection arrives through onResult.
        attributesPopup.show();
    }

    private void showOrderTab() {
        stateTv.setTextColor(normalColor);
        sortTv.setTextColor(normalColor);
        businessTv.setTextColor(normalColor);
        filterTv.setTextColor(normalColor);
        orderTv.setTextColor(selectedColor);

        stateSearchView.setVisibility(View.GONE);
        typeSearchView.setVisibility(View.GONE);
        attributesSearchView.setVisibility(View.GONE);
        filterSearchView.setVisibility(View.GONE);

        orderSortPopup.show();
    }

    private void showFilterTab() {
        stateTv.setTextColor(normalColor);
        sortTv.setTextColor(normalColor);
        businessTv.setTextColor(normalColor);
        filterTv.setTextColor(selectedColor);
        orderTv.setTextColor(normalColor);

        stateSearchView.setVisibility(View.GONE);
        typeSearchView.setVisibility(View.GONE);
        orderSearchView.setVisibility(View.GONE);
        attributesSearchView.setVisibility(View.GONE);

        // The filter panel opens with the current filter values, so it reflects the active
        // selection.
        filterPopup
                .show(filterStyle, filterMaterial, filterArea, filterTexture, filterIndex);
    }

    /**
     * Reads the checked flag on each item. It returns an empty list when nothing is selected,
     * which onClick treats as a prompt to choose items first.
     */
    private ArrayList<String> collectCheckedIds() {
        ArrayList<String> checked = new ArrayList<>();
        for (ShopServiceItem item : items) {
            if (item.isChecked()) {
                checked.add(item.getId());
            }
        }
        return checked;
    }

    /**
     * Returns all five tab labels to the normal color. It is called whenever a panel reports a
     * choice or a close, so no tab stays highlighted.
     */
    private void resetTabColors() {
        stateTv.setTextColor(normalColor);
        sortTv.setTextColor(normalColor);
        businessTv.setTextColor(normalColor);
        filterTv.setTextColor(normalColor);
        orderTv.setTextColor(normalColor);
    }

    /**
     * Serves both OrderSortPopup instances, which are told apart by the command id each was built
     * with in initViews.
     */
    @Override
    public void onOrderSelected(String commandId, String targetId) {
        if (commandId.equals("ITEM_STATE")) {
            // The popup reports its label text, which is mapped first to an index and then to a
            // filter value. The first label clears the filter to null. An unlisted label leaves
            // index at -1, so stateFilter keeps its previous value but the list still reloads.
            int index = -1;
            switch (targetId) {
                case "\u4e0d\u9650":
                    index = 0;
                    break;
                case "\u5df2\u4e0a\u67b6":
                    index = 1;
                    break;
                case "\u672a\u4e0a\u67b6":
                    index = 2;
                    break;
            }

            switch (index) {
                case 0:
                    stateFilter = null;
                    break;
                case 1:
                    stateFilter = "up";
                    break;
                case 2:
                    stateFilter = "down";
                    break;
            }

            resetTabColors();

            loadItems(false, true);
        } else if (commandId.equals("ITEM_SUB_ORDER")) {
            // Each of the eight listed labels gives an index from 0 to 7, which sets a server sort
            // field and direction. All are descending except index 5, which sorts by price
            // ascending. An unlisted label keeps the current order but still reloads.
            int index = -1;
            switch (targetId) {
                case "\u6700\u65b0\u4e0a\u4f20":
                    index = 0;
                    break;
                case "\u6700\u65b0\u4e0a\u67b6":
                    index = 1;
                    break;
                case "\u6210\u4ea4\u6700\u591a":
                    index = 2;
                    break;
                case "\u70b9\u8d5e\u6700\u591a":
                    index = 3;
                    break;
                case "\u4ef7\u683c\u7531\u9ad8\u5230\u4f4e":
                    index = 4;
                    break;
                case "\u4ef7\u683c\u7531\u4f4e\u5230\u9ad8":
                    index = 5;
                    break;
                case "\u67e5\u770b\u6700\u591a":
                    index = 6;
                    break;
                case "\u6536\u85cf\u6700\u591a":
                    index = 7;
                    break;
            }

            switch (index) {
                case 0:
                    orderField = "updateTimestamp";
                    orderDirection = "desc";
                    break;
                case 1:
                    orderField = "enabledTimestamp";
                    orderDirection = "desc";
                    break;
                case 2:
                    orderField = "sales";
                    orderDirection = "desc";
                    break;
                case 3:
                    orderField = "thumbsUperCount";
                    orderDirection = "desc";
                    break;
                case 4:
                    orderField = "upperPrice";
                    orderDirection = "desc";
                    break;
                case 5:
                    orderField = "price";
                    orderDirection = "asc";
                    break;
                case 6:
                    orderField = "pageView";
                    orderDirection = "desc";
                    break;
                case 7:
                    orderField = "collectorCount";
                    orderDirection = "desc";
                    break;
            }
            resetTabColors();

            loadItems(false, true);
        }
    }

    /**
     * The all value, after trimming spaces, clears the business filter; any other sub id becomes
     * the filter. A null subId would throw from trim.
     */
    @Override
    public void onBusinessTypeSelected(String businessTypeName,
                                   String businessTypeId, String subId) {
        if (subId.trim().equals("all")) {
            businessType = null;
        } else {
            businessType = subId;
        }

        resetTabColors();

        loadItems(false, true);
    }

    /**
     * Stores every value the filter panel returns, including the level index that loadItems turns
     * into the levels list, then reloads page 0 with a progress dialog.
     */
    @Override
    public void finishLoadAttributes(String category, String style,
                                  String material, String color, String area, String texture, int index) {
        filterCategory = category;
        filterStyle = style;
        filterMaterial = material;
        filterColor = color;
        filterArea = area;
        filterTexture = texture;
        filterIndex = index;

        resetTabColors();

        loadItems(false, true);
    }

    /**
     * Replaces the attribute map from the sort tab's panel as a whole and reloads page 0; the map
     * is passed to the search as given.
     */
    @Override
    public void onResult(
            HashMap<String, ArrayList<String>> values) {
        attributeFilters = values;

        resetTabColors();

        loadItems(false, true);
    }

    /**
     * Cancelling or closing a panel changes no filter, so this handler and the three close
     * handlers below only clear the highlight and do not reload.
     */
    @Override
    public void onCancel() {
        resetTabColors();
    }

    @Override
    public void onTypeClosed() {
        resetTabColors();
    }

    @Override
    public void onOrderClosed() {
        resetTabColors();
    }

    @Override
    public void onAttributePanelClosed() {
        resetTabColors();
    }

    /**
     * The item and add screens both use request code 1000. Only RESULT_OK reloads from page 0 and
     * marks the data as changed for the caller.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (1000 == requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                loadItems(false, true);

                dataChanged = true;
            }
        }
    }

    /**
     * When anything changed, RESULT_OK is set before finishing so the launching screen can
     * refresh; otherwise the default back handling runs.
     */
    @Override
    public void onBackPressed() {
        if (dataChanged) {
            setResult(Activity.RESULT_OK);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        // The confirm listener captures this list, so the ids deleted are those checked when the
        // delete button was pressed.
        final ArrayList<String> checked;
        switch (view.getId()) {
            case R.id.delete_btn:
                checked = collectCheckedIds();
                if (checked.size() == 0) {
                    DialogHelper.createMessageDialog(
                            NewWarehouseControlActivity.this,
                            chooseFirstMessage, knowText, null).show();
                } else {
                    DialogHelper.createConfirmDialog(
                            NewWarehouseControlActivity.this,
                            deleteNotice, deleteConfirm, confirmText,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    deleteItems(checked);
                                }
                            }, cancelText, null).show();
                }
                break;
            // The manage label toggles edit mode. Entering shows the delete controls and
            // select-all; leaving restores the add control and clears the adapter selection, as
            // the deleteItems success path also does.
            case R.id.group_tv:
                if (!editing) {
                    editing = true;
                    manageTv.setText("取消");
                    addContentLayout.setVisibility(View.GONE);
                    editContentLayout.setVisibility(View.VISIBLE);
                    selectAllTv.setVisibility(View.VISIBLE);
                    selectAllTv.setText(selectAllText);
                    adapter.enterSelectionMode();
                } else {
                    editing = false;
                    manageTv.setText("管理");
                    editContentLayout.setVisibility(View.GONE);
                    selectAllTv.setVisibility(View.GONE);
                    addContentLayout.setVisibility(View.VISIBLE);
                    adapter.clearSelection();
                }

                break;
            case R.id.add_content_ll:
                openAddItem();
                break;
            case R.id.state_ll:
                showStateTab();
                break;
            case R.id.business_ll2:
                showBusinessTab();

                break;
            case R.id.sort_ll2:
                showSortTab();
                break;
            case R.id.order_ll:
                showOrderTab();
                break;
            case R.id.filter_ll:
                showFilterTab();
                break;
            // The label's current text doubles as the toggle state. If it shows the select-all
            // text, every item is selected and the label switches to the cancel text; otherwise
            // every item is deselected and the label switches back.
            case R.id.select_all_tv:
                if (selectAllTv.getText().equals(selectAllText)) {
                    selectAllTv.setText(cancelSelectAllText);
                    adapter.selectAll();
                } else {
                    selectAllTv.setText(selectAllText);
                    adapter.deselectAll();
                }
                break;
            default:
                break;
        }
    }

    /**
     * The intent extras are read and the column width computed before loadStrings and initViews
     * run. The adapter takes columnWidth, and initViews switches on shopCategory, which throws if
     * that extra is missing.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_warehouse_control);

        int[] screenSize = ScreenUtils.getScreenSize(this);

        int margin = ScreenUtils.dpToPx(getApplicationContext(),
                10.0f);
        // The two columns share the screen width minus 10dp. For example, if 10dp is 30 pixels on
        // a 1080-pixel screen: (1080 - 30) / 2 = 525 per column.
        columnWidth = (int) ((screenSize[0] - margin) / 2.0f);

        shopId = getIntent().getStringExtra("SHOP_ID");
        title = getIntent().getStringExtra("mainTypeName");
        mainTypeValue = getIntent().getStringExtra(
                "mainTypeValue");
        shopCategory = getIntent().getStringExtra("SHOP_CATEGORY");

        loadStrings();
        initViews();
    }
}
