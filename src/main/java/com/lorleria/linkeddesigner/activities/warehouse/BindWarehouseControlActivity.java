/*
 * Shows a shop's warehouse items in a two-column pull-to-refresh grid with every item selectable,
 * and returns the checked ones to the caller. Five tab headers each open one filter or sort panel;
 * the panel calls back into one of the listener methods, which updates the shared filter fields,
 * greys the tabs and reloads page 0 through loadItems. Pulling up loads the next page into the
 * same list, and tapping an item opens a category-specific production screen whose OK result
 * triggers a reload. The delete button returns between 1 and 100 checked items as the "ITEMS"
 * result.
 */
package com.lorleria.linkeddesigner.activities.warehouse;

import android.app.Activity;
import android.app.ProgressDialog;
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

public class BindWarehouseControlActivity extends Activity implements View.OnClickListener,
        BusinessTypeSelectListener, AttributeResultListener, AttributeSearchListener, FilterListener {

    // for search
    private String stateFilter;
    /**
     * Business sub-type label chosen in the type popup; null means no type constraint is sent.
     */
    private String typeFilter;
    private String subTypeFilter = "all";
    /**
     * Selected values per attribute key from the attribute panel; it stays null until that panel
     * first reports a result, and each result replaces it wholesale.
     */
    private HashMap<String, ArrayList<String>> attributeFilters;
    private String brandFilter;
    private String styleFilter;
    private String categoryFilter;
    private String regionFilter = "全国";
    private String priceFilter = "all";

    /**
     * Default ordering, newest update first, used until the order popup picks another field.
     */
    private String sortField = "updateTimestamp";
    private String sortOrder = "desc";

    private SubBusinessTypePopup typeSearch;
    private View typeSearchView;
    private OrderSortPopup stateSearch;
    private View stateSearchView;
    private OrderSortPopup orderSearch;
    private View orderSearchView;
    private AttributeFilterPanel attributeSearch;
    private View attributeSearchView;
    private View filterSearchView;
    private AttributeFilterPanel2 filterSearch;

    private TextView stateTv;
    private TextView businessTv;
    private TextView sortTv;
    private TextView orderTv;
    private TextView filterTv;

    // color code
    private int activeColor;
    private int grayColor;

    /**
     * A value of -1 means no size filter is sent to the search; any other value is wrapped in a
     * one-element list by loadItems.
     */
    private int pageSize = -1;

    private PullToRefreshStaggeredGridView pullRefreshGrid;
    private StaggeredGridView refreshableGridView;

    private ArrayList<ShopServiceItem> items;
    /**
     * Zero-based index of the last page requested; a pull-up increments it before loading, and a
     * failed append decrements it again.
     */
    private int pageNumber;
    private ShopServiceItemAdapter itemAdapter;
    private int columnWidth;

    /**
     * Set from the server's last-page flag on each successful load; a pull-up only fetches another
     * page while it is true.
     */
    private boolean hasMore = false;
    private ProgressDialog progressDialog;

    private String shopId;
    private String mainTypeName;
    private String mainTypeValue;
    private String shopCategory;

    private String chooseAllText;
    private String cancelChooseAllText;
    private TextView selectAllTv;

    private Button deleteBtn;
    /**
     * Becomes true once a production screen returns RESULT_OK, so that leaving with back still
     * reports RESULT_OK to the caller.
     */
    private boolean hasPickedResult;

    private String dataWaitingText;

    /**
     * Must run before initViews and before any load, since the tab colours and the progress text
     * are read from these fields.
     */
    private void loadResources() {
        activeColor = getResources().getColor(R.color.color_f2554c);
        grayColor = getResources().getColor(R.color.color_808080);

        chooseAllText = getResources().getString(R.string.choose_all);
        cancelChooseAllText = getResources().getString(R.string.cancel_choose_all);

        dataWaitingText = getResources().getString(R.string.data_waiting);
    }

    /**
     * Picks the production screen from shopCategory. "dmt" and "dh" share one screen, and any
     * other category leaves the intent null, so the tap does nothing. The category comes from the
     * launching intent and must be non-null for the String switch.
     */
    private void openProduction(int position) {
        Intent productionIntent = null;
        switch (shopCategory) {
            case "dmt":
            case "dh":
                productionIntent = new Intent(this, NewDmtDhProductionActivity.class);
                break;
            case "bim":
                productionIntent = new Intent(this, NewBimProductionActivity.class);
                break;
            case "sp":
                productionIntent = new Intent(this, NewShaPanProductionActivity.class);
                break;
            case "xgt":
                productionIntent = new Intent(this, XgtProductionActivity.class);
                break;
        }
        if (productionIntent != null) {
            productionIntent.putExtra("SHOP_ID", shopId);
            productionIntent.putExtra("SHOP_CATEGORY", shopCategory);
            productionIntent.putExtra("itemId", items.get(position).getId());
            // Request code 1000 is the one onActivityResult checks before reloading.
            startActivityForResult(productionIntent, 1000);
        }
    }

    private void returnSelectedItems(ArrayList<ShopServiceItem> items) {
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("ITEMS", items);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Fetches one page of items with all current filter and sort fields. With append false it
     * requests page 0 and the success handler replaces the list; with append true it requests
     * pageNumber and adds to the list. showProgress selects which indicator is closed afterwards:
     * the modal dialog it opens, or the grid's pull-to-refresh state.
     */
    private void loadItems(final boolean append, final boolean showProgress) {
        if (showProgress) {
            progressDialog = ProgressDialog.show(this, null, dataWaitingText, true, true);
        }
        int pageNo = 0;
        if (append) {
            pageNo = pageNumber;
        }
        // The access token goes in the X-Auth-Token header on every search request.
        String token = AppPreferences.getAccessToken(getApplicationContext());
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("X-Auth-Token", token);
        try {
            ArrayList<Integer> sizes = null;
            if (pageSize != -1) {
                sizes = new ArrayList<Integer>();
                sizes.add(pageSize);
            }
            ShopApi.searchUpDownItems(getApplicationContext(), headers, "ITEMS_DOWNLOAD_TASK", stateFilter, shopId,
                    null, null, mainTypeValue, typeFilter, attributeFilters, categoryFilter,
                    subTypeFilter, brandFilter, styleFilter, regionFilter, priceFilter, sizes, "50",
                    pageNo, sortField, sortOrder, new ResponseCallback<String>() {
                        @Override
                        public void onSuccess(int statusCode, String content) {
                            // The list is cleared only here, after the response arrives, so the
                            // old items stay visible while a reload is in flight.
                            ShopServiceItemContent resp = ShopApi.fromJson(content,
                                    ShopServiceItemContent.class);
                            hasMore = !resp.isLast();
                            if (!append) {
                                items.clear();
                                // Resets paging so the next pull-up asks for page 1.
                                pageNumber = 0;
                            }
                            ArrayList<ShopServiceItem> nextItems = resp.getContent();
                            items.addAll(nextItems);
                            itemAdapter.notifyDataSetChanged();
                            if (showProgress) {
                                progressDialog.dismiss();
                            } else {
                                pullRefreshGrid.onRefreshComplete();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Request errorResponse,
                                Exception error) {
                            ErrorResponse errResp = ShopApi.toErrorResponse(statusCode, error);
                            Log.e("getWareHose datas", statusCode + "");
                            Log.e("getWareHose datas", errResp.getMessage());
                            // Exactly one indicator is open for a given call, so the same
                            // showProgress branch as in onSuccess closes it.
                            if (showProgress) {
                                progressDialog.dismiss();
                            } else {
                                pullRefreshGrid.onRefreshComplete();
                            }
                            if (append) {
                                // Undoes the increment done in onPullUpToRefresh, so a retry asks
                                // for the same page again.
                                pageNumber--;
                            }
                            DialogHelper.showError(BindWarehouseControlActivity.this, statusCode,
                                    errResp, "获取数据失败!");
                        }
                    });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        stateSearchView = findViewById(R.id.state_search_view);
        stateSearch = new OrderSortPopup(getApplicationContext(), stateSearchView, true,
                "ITEM_STATE", this);

        typeSearchView = findViewById(R.id.type_search_view);
        typeSearch = new SubBusinessTypePopup(getApplicationContext(), typeSearchView, mainTypeValue, this);

        int screenWidth = ScreenUtils.getScreenSize(BindWarehouseControlActivity.this)[0];
        int margin = ScreenUtils.dpToPx(getApplicationContext(), 10f);
        // Each attribute cell is a third of the screen width less a 10dp margin; on a 1080px
        // screen at 3x density that is (1080 - 30) / 3 = 350px.
        int rowWidth = (int) ((screenWidth - margin) / 3f);
        attributeSearchView = findViewById(R.id.attributes_search_view);
        attributeSearch = new AttributeFilterPanel(getApplicationContext(), shopCategory, attributeSearchView, rowWidth, this);

        orderSearchView = findViewById(R.id.order_search_view);
        orderSearch = new OrderSortPopup(getApplicationContext(), orderSearchView, true,
                "ITEM_SUB_ORDER", this);

        int rightWidth = ScreenUtils.dpToPx(getApplicationContext(), 90f);
        int itemViewHeight = ScreenUtils.dpToPx(getApplicationContext(), 50f);
        filterSearchView = findViewById(R.id.filter_search_view);
        // Filter panel cells share the width left after a 90dp side area: (1080 - 270) / 3 = 270px
        // on the same screen.
        filterSearch = new AttributeFilterPanel2(this, "ITEM",
                shopCategory, filterSearchView, (int) ((screenWidth - rightWidth) / 3.0f),
                itemViewHeight, this);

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

        // For "bim", "dmt" and "dh" the attribute tab (sort_ll2) and its separator are hidden;
        // "xgt", "sp" and other categories keep it.
        switch (shopCategory) {
            case "xgt":
                break;
            case "bim":
            case "dmt":
            case "dh":
                findViewById(R.id.sort_ll2).setVisibility(View.GONE);
                findViewById(R.id.sort_sep).setVisibility(View.GONE);
                break;
            case "sp":
                break;
        }

        TextView titleTv = (TextView) findViewById(R.id.title_tv);
        titleTv.setText(mainTypeName);

        deleteBtn = (Button) findViewById(R.id.delete_btn);
        deleteBtn.setOnClickListener(this);

        selectAllTv = (TextView) findViewById(R.id.select_all_tv);
        selectAllTv.setOnClickListener(this);

        pullRefreshGrid = (PullToRefreshStaggeredGridView) findViewById(R.id.pull_refresh_gridView);
        pullRefreshGrid.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<StaggeredGridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<StaggeredGridView> refreshView) {
                loadItems(false, false);
            }

            // Pull-up either loads the next page or, on the last page, just closes the refresh
            // indicator so the grid does not stay in its loading state.
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<StaggeredGridView> refreshView) {
                if (hasMore) {
                    pageNumber++;
                    loadItems(true, false);
                } else {
                    pullRefreshGrid.onRefreshComplete();
                }
            }
        });
        // The list and adapter are created before the first refresh is started, since the load
        // callbacks write into items and notify itemAdapter.
        items = new ArrayList<ShopServiceItem>();
        itemAdapter = new ShopServiceItemAdapter(getApplicationContext(), items, columnWidth);
        refreshableGridView = pullRefreshGrid.getRefreshableView();
        refreshableGridView.setAdapter(itemAdapter);
        refreshableGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openProduction(position);
            }
        });
        pullRefreshGrid.setRefreshing();
        itemAdapter.enterSelectionMode();
    }

    /**
     * Each show method follows the same pattern: highlight its own tab, hide the other four
     * panels, then show its own.
     */
    private void showStateSearch() {
        stateTv.setTextColor(activeColor);
        orderTv.setTextColor(grayColor);
        businessTv.setTextColor(grayColor);
        filterTv.setTextColor(grayColor);
        sortTv.setTextColor(grayColor);
        typeSearchView.setVisibility(View.GONE);
        attributeSearchView.setVisibility(View.GONE);
        orderSearchView.setVisibility(View.GONE);
        filterSearchView.setVisibility(View.GONE);

        stateSearch.show();
    }

    private void showTypeSearch() {
        stateTv.setTextColor(grayColor);
        orderTv.setTextColor(grayColor);
        businessTv.setTextColor(activeColor);
        filterTv.setTextColor(grayColor);
        sortTv.setTextColor(grayColor);
        stateSearchView.setVisibility(View.GONE);
        attributeSearchView.setVisibility(View.GONE);
        orderSearchView.setVisibility(View.GONE);
        filterSearchView.setVisibility(View.GONE);

        typeSearch.show();
    }

    /**
     * The attribute panel belongs to the tab shown in sortTv (sort_ll2), not to the order tab.
     */
    private void showAttributeSearch() {
        stateTv.setTextColor(grayColor);
        orderTv.setTextColor(grayColor);
        businessTv.setTextColor(grayColor);
        filterTv.setTextColor(grayColor);
        sortTv.setTextColor(activeColor);
        stateSearchView.setVisibility(View.GONE);
        typeSearchView.setVisibility(View.GONE);
        orderSearchView.setVisibility(View.GONE);
        filterSearchView.setVisibility(View.GONE);

        attributeSearch.show();
    }

    private void showOrderSearch() {
        stateTv.setTextColor(grayColor);
        orderTv.setTextColor(activeColor);
        businessTv.setTextColor(grayColor);
        filterTv.setTextColor(grayColor);
        sortTv.setTextColor(grayColor);
        stateSearchView.setVisibility(View.GONE);
        typeSearchView.setVisibility(View.GONE);
        attributeSearchView.setVisibility(View.GONE);
        filterSearchView.setVisibility(View.GONE);

        orderSearch.show();
    }

    private void showFilterSearch() {
        stateTv.setTextColor(grayColor);
        orderTv.setTextColor(grayColor);
        businessTv.setTextColor(grayColor);
        filterTv.setTextColor(activeColor);
        sortTv.setTextColor(grayColor);
        stateSearchView.setVisibility(View.GONE);
        typeSearchView.setVisibility(View.GONE);
        orderSearchView.setVisibility(View.GONE);
        attributeSearchView.setVisibility(View.GONE);

        // show the panel with the current filter values
        filterSearch.show(subTypeFilter, brandFilter, regionFilter, priceFilter, pageSize);
    }

    /**
     * Collects checked items in grid order; the result is empty when nothing is checked.
     */
    private ArrayList<ShopServiceItem> getCheckedItems() {
        ArrayList<ShopServiceItem> checkedItems = new ArrayList<ShopServiceItem>();
        for (ShopServiceItem item:items) {
            if (item.isChecked()) {
                checkedItems.add(item);
            }
        }
        return checkedItems;
    }

    // filter control listeners
    @Override
    public void onOrderSelected(String key, String selected) {
        // Maps the chosen label to an index and then the index to filter values. An unknown label
        // leaves j at -1, so neither switch changes any field, but the list is still reloaded.
        int j = -1;
        if (key.equals("ITEM_STATE")) {
            switch (selected) {
                case "不限":
                    j = 0;
                    break;
                case "已上架":
                    j = 1;
                    break;
                case "未上架":
                    j = 2;
                    break;
            }
            switch (j) {
                case 0:
                    // A null state sends no state constraint; the other two labels map to "up" and
                    // "down".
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
        } else if (key.equals("ITEM_SUB_ORDER")) {
            switch (selected) {
                case "最新上传":
                    j = 0;
                    break;
                case "最新上架":
                    j = 1;
                    break;
                case "成交最多":
                    j = 2;
                    break;
                case "点赞最多":
                    j = 3;
                    break;
                case "价格由高到低":
                    j = 4;
                    break;
                case "价格由低到高":
                    j = 5;
                    break;
                case "查看最多":
                    j = 6;
                    break;
                case "收藏最多":
                    j = 7;
                    break;
            }
            switch (j) {
                case 0:
                    sortField = "createTimestamp";
                    sortOrder = "desc";
                    break;
                case 1:
                    sortField = "enabledTimestamp";
                    sortOrder = "desc";
                    break;
                case 2:
                    sortField = "sales";
                    sortOrder = "desc";
                    break;
                case 3:
                    sortField = "thumbsUperCount";
                    sortOrder = "desc";
                    break;
                // High-to-low price sorts descending on upperPrice, while low-to-high sorts
                // ascending on price, so the two orders use different fields.
                case 4:
                    sortField = "upperPrice";
                    sortOrder = "desc";
                    break;
                case 5:
                    sortField = "price";
                    sortOrder = "asc";
                    break;
                case 6:
                    sortField = "pageView";
                    sortOrder = "desc";
                    break;
                case 7:
                    sortField = "collectorCount";
                    sortOrder = "desc";
                    break;
            }
            resetTabColors();
            loadItems(false, true);
        }
    }

    @Override
    public void onBusinessTypeSelected(String key, String value, String text) {
        // The displayed text, not the value, becomes the type filter; "all", after trimming
        // spaces, clears it.
        if (text.trim().equals("all")) {
            typeFilter = null;
        } else {
            typeFilter = text;
        }
        resetTabColors();
        loadItems(false, true);
    }

    /**
     * Copies every value the filter panel reports and reloads from page 0; a size of -1 turns the
     * size constraint back off.
     */
    @Override
    public void finishLoadAttributes(String businessType, String subType, String brand, String style,
                                 String region, String price, int size) {
        categoryFilter = businessType;
        subTypeFilter = subType;
        brandFilter = brand;
        styleFilter = style;
        regionFilter = region;
        priceFilter = price;
        pageSize = size;
        resetTabColors();
        loadItems(false, true);
    }

    @Override
    public void onResult(HashMap<String, ArrayList<String>> selectedAttributes) {
        this.attributeFilters = selectedAttributes;
        resetTabColors();
        loadItems(false, true);
    }

    /**
     * Each of these close and cancel callbacks only clears the tab highlight, leaving all filters
     * unchanged.
     */
    @Override
    public void onTypeClosed() {
        resetTabColors();
    }

    @Override
    public void onCancel() {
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from a production screen, opened with request code 1000, reloads the
        // grid and marks that the caller must be told of a change.
        if (1000 == requestCode && resultCode == RESULT_OK) {
            loadItems(false, true);
            hasPickedResult = true;
        }
    }

    @Override
    public void onBackPressed() {
        // Reports RESULT_OK with no item list, so the caller can tell a changed warehouse from a
        // selection made with the delete button.
        if (hasPickedResult) {
            setResult(Activity.RESULT_OK);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    private void resetTabColors() {
        stateTv.setTextColor(grayColor);
        sortTv.setTextColor(grayColor);
        businessTv.setTextColor(grayColor);
        filterTv.setTextColor(grayColor);
        orderTv.setTextColor(grayColor);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.state_ll:
                showStateSearch();
                break;
            case R.id.business_ll2:
                showTypeSearch();
                break;
            case R.id.sort_ll2:
                showAttributeSearch();
                break;
            case R.id.order_ll:
                showOrderSearch();
                break;
            case R.id.filter_ll:
                showFilterSearch();
                break;
            case R.id.delete_btn:
                ArrayList<ShopServiceItem> checkedItems = getCheckedItems();
                // The selection must contain 1 to 100 items: 101 checked items, or none, only
                // shows a toast; any count in between is returned and the activity closes.
                if (checkedItems.size() > 100) {
                    DialogHelper.showToast(this, "专辑最多可包含100个作品!");
                } else if (checkedItems.size() == 0) {
                    DialogHelper.showToast(this, "请先选择作品!");
                }
                else {
                    returnSelectedItems(checkedItems);
                }
                break;
            case R.id.select_all_tv:
                // The label's current text holds the toggle state, so the label is swapped and the
                // adapter is told to select or deselect every item.
                if (selectAllTv.getText().equals(chooseAllText)) {
                    selectAllTv.setText(cancelChooseAllText);
                    itemAdapter.selectAll();
                } else {
                    selectAllTv.setText(chooseAllText);
                    itemAdapter.deselectAll();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_warehouse_control);
        // Grid columns are half the screen width less a 10dp margin, e.g. (1080 - 30) / 2 = 525px;
        // this must be set before initViews passes it to the adapter.
        int[] screenSize = ScreenUtils.getScreenSize(this);
        int margin = ScreenUtils.dpToPx(getApplicationContext(), 10f);
        columnWidth = (int) ((screenSize[0] - margin) / 2f);
        // These extras are read before initViews, which uses mainTypeValue, shopCategory and
        // mainTypeName to build the panels and the title.
        shopId = getIntent().getStringExtra("SHOP_ID");
        mainTypeName = getIntent().getStringExtra("mainTypeName");
        mainTypeValue = getIntent().getStringExtra("mainTypeValue");
        shopCategory = getIntent().getStringExtra("SHOP_CATEGORY");
        loadResources();
        initViews();
    }
}
