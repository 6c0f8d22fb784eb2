/*
 * Lists material items for one category in a pull-to-refresh list, with four tabs (business type,
 * attribute, order, format) that each open a filter panel. onCreate reads category, shop, type and
 * flags from the arguments. onCreateView loads colors and sizes, then builds the panels, tab
 * listeners, refresh listener and adapter. The panels call back through the listener interfaces;
 * each callback stores its choice in a field, clears the tab highlight and reloads the first page
 * with a progress dialog. loadItems turns all stored fields into one search request, picking the
 * shop-scoped or general endpoint by isMine, and either replaces or appends the items list,
 * tracking paging in page.
 */
package com.lorleria.linkeddesigner.activities.warehouse;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import okhttp3.Request;

import com.lorleria.linkeddesigner.R;
import com.lorleria.linkeddesigner.adapters.ShopMaterialAdapter;
import com.lorleria.linkeddesigner.callback.AttributeResultListener;
import com.lorleria.linkeddesigner.callback.AttributeSearchListener;
import com.lorleria.linkeddesigner.callback.BusinessTypeListener;
import com.lorleria.linkeddesigner.callback.FilterResultListener;
import com.lorleria.linkeddesigner.callback.ItemClickListener;
import com.lorleria.linkeddesigner.callback.ResponseCallback;
import com.lorleria.linkeddesigner.util2.ScreenUtils;
import com.lorleria.linkeddesigner.library.PullToRefreshBase;
import com.lorleria.linkeddesigner.library.PullToRefreshListView;
import com.lorleria.linkeddesigner.model.BusinessTypeModel;
import com.lorleria.linkeddesigner.model.ErrorResponse;
import com.lorleria.linkeddesigner.model.MaterialItemContent;
import com.lorleria.linkeddesigner.model.ShopMaterialItem;
import com.lorleria.linkeddesigner.model.SubBusinessTypeModel;
import com.lorleria.linkeddesigner.util.AppPreferences;
import com.lorleria.linkeddesigner.util.AttributeFilterPanel;
import com.lorleria.linkeddesigner.util.BusinessTypePanel;
import com.lorleria.linkeddesigner.util.DialogHelper;
import com.lorleria.linkeddesigner.util.OrderSortPopup;
import com.lorleria.linkeddesigner.util.ResourceFormatPanel;
import com.lorleria.linkeddesigner.util.ShopApi;

import java.util.ArrayList;
import java.util.HashMap;

public class KuProductFragment extends Fragment implements AttributeResultListener,
        BusinessTypeListener, View.OnClickListener,
        AttributeSearchListener, FilterResultListener {

    private TextView businessTypeText;
    private TextView sortText;
    private TextView filterText;
    private TextView orderText;

    private PullToRefreshListView refreshListView;
    /**
     * Tab label colors: selectedColor marks the open tab, normalColor the rest.
     */
    private int selectedColor;
    private int normalColor;

    private int screenWidth;
    /**
     * Half of screenWidth, passed to the adapter; 1080 gives 540.
     */
    private int halfWidth;

    private String categoryId;
    private String shopId;
    private String shopCategory;
    private String kuType;
    /**
     * isMine picks the shop-scoped search endpoint in loadItems. isBind shows adapter checkboxes
     * and is forwarded to the detail screen.
     */
    private boolean isMine;
    private boolean isBind;

    /**
     * Null means no business-type filter; loadItems then sends an empty list.
     */
    private String businessType;
    private String subBusinessType;

    /**
     * Server field and direction for sorting. onOrderSelected sets both, and every choice it knows
     * sorts descending.
     */
    private String sortField;
    private String sortOrder;

    /**
     * When true, the choose_ll2 tab and its separator are hidden.
     */
    private boolean fromSearch;

    private String searchText;
    private ProgressDialog loadingDialog;
    private String loadingText;

    /**
     * Assigned from the response's last-page flag; pull-up loads another page only while it is
     * false.
     */
    private boolean hasMore = true;
    /**
     * Page index sent as the offset of load-more requests. Each fresh load resets it to 0, and a
     * failed append rolls it back.
     */
    private int page;

    /**
     * Rows shown by the adapter; cleared on a fresh load and appended to on load-more.
     */
    private ArrayList<ShopMaterialItem> items;
    private ShopMaterialAdapter adapter;

    private BusinessTypePanel typeSearch;
    private AttributeFilterPanel attributeSearch;
    private OrderSortPopup orderSearch;
    private ResourceFormatPanel filterSearch;

    private View typeSearchView;
    private View attributeSearchView;
    private View orderSearchView;
    private View filterSearchView;

    /**
     * Format choices from ResourceFormatPanel, also passed back to that panel when its tab opens;
     * seeded in onCreate.
     */
    private ArrayList<String> selectedFilters;

    /**
     * Map from attribute name to chosen values from AttributeFilterPanel, sent as is to both
     * search endpoints; null until the first attribute result.
     */
    private HashMap<String, ArrayList<String>> attributeFilters;

    /**
     * The defaults give newest-first order and an empty search text, so the first load sends no
     * query.
     */
    public KuProductFragment() {
        sortField = "updateTimestamp";
        sortOrder = "desc";

        searchText = "";

    }

    private void initViews(View view) {

        // Order matters: bindViews uses the screen sizes set by initResources, and the tab methods
        // use its colors.
        initResources();
        bindViews(view);
    }

    /**
     * Only the xgt category maps to a detail screen; for other categories the intent stays null
     * and the tap is ignored.
     */
    private void openItemDetail(ShopMaterialItem item) {
        Intent intent = null;

        switch (categoryId) {
            case "xgt":
                intent = new Intent(getActivity(), KuXgtProductionActivity.class);
                break;
            case "sp":
                break;
            case "bim":
                break;
            case "dh":
                break;
            case "dmt":
                break;
        }

        if (intent != null) {
            intent.putExtra("SHOP_CATEGORY", shopCategory);
            intent.putExtra("CATEGORY_ID", categoryId);
            intent.putExtra("SHOP_ID", shopId);
            intent.putExtra("IS_MINE", isMine);
            intent.putExtra("KU_TYPE", kuType);
            intent.putExtra("IS_BIND", isBind);
            intent.putExtra("itemId", item.getId());

            // Request code 1010 is checked in onActivityResult, which reloads the list when the
            // detail screen returns RESULT_OK.
            startActivityForResult(intent, 1010);
        }

    }

    // findViewById and set onClick, etc.
    private void bindViews(View view) {

        // submenu views
        typeSearchView = view.findViewById(R.id.type_search_view);

        typeSearch = new BusinessTypePanel(getActivity().getApplicationContext(),
                this.categoryId, this.typeSearchView, this);

        int screenWidth = ScreenUtils.getScreenSize(getActivity())[0];

        // Attribute cell width is a third of the screen less 10dp; at 1080px and 3px per dp that
        // is (1080-30)/3 = 350.
        int itemWidth = (int) ((screenWidth - ScreenUtils.dpToPx(getActivity()
                .getApplicationContext(), 10)) / 3.0f);

        attributeSearchView = view.findViewById(R.id.attributes_search_view);

        attributeSearch = new AttributeFilterPanel(getActivity().getApplicationContext(),
                categoryId, this.attributeSearchView, itemWidth, this);

        orderSearchView = view.findViewById(R.id.order_search_view);
        orderSearch = new OrderSortPopup(getActivity().getApplicationContext(),
                orderSearchView, true, "KU", this);

        // Format cells are 50dp tall and a third of the screen less 90dp wide; at 1080px and 3px
        // per dp the width is (1080-270)/3 = 270.
        int widthOffset = ScreenUtils.dpToPx(getActivity().getApplicationContext(), 90);
        int height = ScreenUtils.dpToPx(getActivity().getApplicationContext(), 50);

        int width = (int) ((screenWidth - widthOffset) / 3.0f);
        filterSearchView = view.findViewById(R.id.filter_search_view);
        filterSearch = new ResourceFormatPanel(getActivity(), categoryId,
                filterSearchView, width, height, this);

        businessTypeText = (TextView) view.findViewById(R.id.business_tv2);
        sortText = (TextView) view.findViewById(R.id.sort_tv2);
        filterText = (TextView) view.findViewById(R.id.filter_tv);
        orderText = (TextView) view.findViewById(R.id.order_tv);
        // All four tab rows route to onClick, which switches on the view id.
        view.findViewById(R.id.business_ll2).setOnClickListener(this);
        view.findViewById(R.id.sort_ll2).setOnClickListener(this);
        view.findViewById(R.id.order_ll).setOnClickListener(this);
        view.findViewById(R.id.filter_ll).setOnClickListener(this);

        // The sort_ll2 tab and its separator are hidden for bim, dh and dmt; xgt, sp and any other
        // category keep them.
        switch (categoryId) {
            case "xgt":
                break;
            case "sp":
                break;
            case "bim":
                view.findViewById(R.id.sort_ll2).setVisibility(View.GONE);
                view.findViewById(R.id.sort_sep).setVisibility(View.GONE);
                break;
            case "dh":
                view.findViewById(R.id.sort_ll2).setVisibility(View.GONE);
                view.findViewById(R.id.sort_sep).setVisibility(View.GONE);
                break;
            case "dmt":
                view.findViewById(R.id.sort_ll2).setVisibility(View.GONE);
                view.findViewById(R.id.sort_sep).setVisibility(View.GONE);
                break;
        }

        refreshListView = (PullToRefreshListView) view
                .findViewById(R.id.pull_refresh_gridView);

        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            // Pull-down reloads from the first page without the progress dialog, so loadItems ends
            // the pull animation instead.
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadItems(false, false);
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {

                // While the last-page flag is false, the page advances and the next batch is
                // appended; otherwise only the animation is ended.
                if (!hasMore) {
                    page += 1;
                    loadItems(true, false);
                } else {
                    refreshListView.onRefreshComplete();
                }

            }
        });

        // Created before the adapter, so the click handler and loadItems use the same list the
        // adapter was given.
        items = new ArrayList<ShopMaterialItem>();

        adapter = new ShopMaterialAdapter(getActivity().getApplicationContext(),
                true, items, screenWidth, halfWidth, new ItemClickListener() {

            @Override
            public void onItemClick(int position) {
                // Position indexes items directly, so the list must stay in the order the adapter
                // shows it.
                ShopMaterialItem item = items.get(position);
                openItemDetail(item);
            }

        });

        ListView refreshableView = refreshListView.getRefreshableView();

        refreshableView.setAdapter(this.adapter);

        // Starts the refreshing state on open; the listener above is what loads the items.
        refreshListView.setRefreshing();

        // Screens opened from search hide the choose_ll2 tab and its separator.
        if (fromSearch) {
            view.findViewById(R.id.choose_ll2).setVisibility(View.GONE);
            view.findViewById(R.id.sep3).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.choose_ll2).setVisibility(View.VISIBLE);
            view.findViewById(R.id.sep3).setVisibility(View.VISIBLE);
        }

        // Bind mode shows checkboxes so that getCheckedItems can collect the picks.
        if (isBind) {
            adapter.showCheckboxes();
        }
    }

    private void initResources() {
        selectedColor = getResources().getColor(R.color.color_f2554c);
        normalColor = getResources().getColor(R.color.color_808080);

        loadingText = getResources().getString(R.string.data_waiting);

        screenWidth = ScreenUtils.getScreenSize(getActivity())[0];
        halfWidth = (screenWidth / 2);

    }

    /**
     * Each show*Tab method highlights its own label, hides the other three panel views and shows
     * its own panel. The panel then reports back through a listener callback.
     */
    private void showBusinessTypeTab() {
        sortText.setTextColor(normalColor);
        businessTypeText.setTextColor(selectedColor);
        filterText.setTextColor(normalColor);
        orderText.setTextColor(normalColor);

        attributeSearchView.setVisibility(View.GONE);
        orderSearchView.setVisibility(View.GONE);
        filterSearchView.setVisibility(View.GONE);

        typeSearch.show();
    }

    private void showSortTab() {
        sortText.setTextColor(selectedColor);
        businessTypeText.setTextColor(normalColor);
        filterText.setTextColor(normalColor);
        orderText.setTextColor(normalColor);

        typeSearchView.setVisibility(View.GONE);
        orderSearchView.setVisibility(View.GONE);
        filterSearchView.setVisibility(View.GONE);

        // The sort_ll2 tab opens the attribute panel, not the order popup.
        attributeSearch.show();
    }

    /**
     * Called after every panel result, close or cancel, so that no tab stays highlighted.
     */
    private void resetTabColors() {
        sortText.setTextColor(normalColor);
        businessTypeText.setTextColor(normalColor);
        filterText.setTextColor(normalColor);
        orderText.setTextColor(normalColor);
    }

    private void showFilterTab() {
        sortText.setTextColor(normalColor);
        businessTypeText.setTextColor(normalColor);
        filterText.setTextColor(selectedColor);
        orderText.setTextColor(normalColor);

        typeSearchView.setVisibility(View.GONE);
        orderSearchView.setVisibility(View.GONE);
        attributeSearchView.setVisibility(View.GONE);

        // The format panel receives the stored selection, which is null only when the fragment had
        // no arguments.
        filterSearch.show(this.selectedFilters);

    }

    private void showOrderTab() {
        sortText.setTextColor(normalColor);
        businessTypeText.setTextColor(normalColor);
        filterText.setTextColor(normalColor);
        orderText.setTextColor(selectedColor);

        typeSearchView.setVisibility(View.GONE);
        attributeSearchView.setVisibility(View.GONE);
        filterSearchView.setVisibility(View.GONE);

        orderSearch.show();
    }

    @Override
    public void onSelected(BusinessTypeModel btType,
                                      SubBusinessTypeModel sbType) {

        // A top-level all clears both levels. Otherwise the trimmed top value is kept, and the sub
        // value is cleared or kept the same way; e.g. (kitchen, all) filters on kitchen alone.
        if (btType.getValue().equals("all")) {
            businessType = null;
            subBusinessType = null;
        } else {
            businessType = btType.getValue().trim();

            if (sbType.getValue().equals("all")) {
                subBusinessType = null;
            } else {
                subBusinessType = sbType.getValue().trim();
            }
        }

        resetTabColors();

        // Reloads from the first page with a progress dialog.
        this.loadItems(false, true);

    }

    /**
     * Does nothing when the text is unchanged; otherwise it stores the text and starts a refresh,
     * which reloads from page 0.
     */
    public void setSearchText(String text) {
        if (!this.searchText.equals(text)) {
            this.searchText = text;

            refreshListView.setRefreshing();
        }
    }

    @Override
    public void onOrderSelected(String text, String name) {
        Log.e("searchorder", name);
        // Each known label maps to a server sort field, all descending. An unknown label leaves
        // the previous sort in place but still reloads.
        switch (name) {
            case "查看最多":
                sortField = "pageView";
                sortOrder = "desc";
                break;
            case "收藏最多":
                sortField = "collectorCount";
                sortOrder = "desc";
                break;
            case "点赞最多":
                sortField = "thumbsUperCount";
                sortOrder = "desc";
                break;
            case "最新发布":
                sortField = "updateTimestamp";
                sortOrder = "desc";
                break;
            case "成交最多":
                sortField = "sales";
                sortOrder = "desc";
                break;
        }

        resetTabColors();

        loadItems(false, true);
    }

    @Override
    public void onResult(ArrayList<String> filters) {
        // Result of the format panel; stored for loadItems and for the next time the panel opens.
        selectedFilters = filters;
        resetTabColors();
        loadItems(false, true);
    }

    @Override
    public void onResult(HashMap<String, ArrayList<String>> filters) {
        // Result of the attribute panel; the map is kept and sent with every later search.
        attributeFilters = filters;

        resetTabColors();
        this.loadItems(false, true);
    }

    /**
     * isLoadMore appends the batch at offset page instead of replacing the list. showBusy shows a
     * cancelable progress dialog that the callbacks dismiss; otherwise they end the pull
     * animation.
     */
    public void loadItems(boolean isLoadMore, boolean showBusy) {

        if (showBusy) {
            this.loadingDialog = ProgressDialog.show(getActivity(), null, loadingText, true, true);
        }

        // Offset is 0 for a fresh load. For load-more it is the page already advanced by the
        // pull-up handler, so the first pull-up sends 1 and the second sends 2.
        int offset = 0;

        if (isLoadMore) {
            offset = this.page;
        }

        String accessToken = AppPreferences.getAccessToken(getActivity().getApplicationContext());

        HashMap<String, String> headers = new HashMap<String, String>();

        headers.put("X-Auth-Token", accessToken);

        // Blank or whitespace-only search text sends null, so no text filter applies.
        String query = null;

        if (!this.searchText.trim().equals(""))
            query = this.searchText.trim();

        // Type, category and business filters are sent as lists, each holding at most one value
        // here; the business lists are empty when no type is chosen.
        ArrayList<String> kuTypes = new ArrayList<String>();

        kuTypes.add(kuType);

        ArrayList<String> filters = null;

        // A lone "全部" (all) entry means no format filter
        if (selectedFilters != null && selectedFilters.size() > 1) {
            // For example, [a, b] and [a] are sent as is, while [全部] or null leaves filters null.
            filters = selectedFilters;
        } else if (selectedFilters != null && (selectedFilters.size() == 1 && !selectedFilters.get(0).equals("全部"))) {
            filters = selectedFilters;
        }

        ArrayList<String> categories = new ArrayList<String>();
        categories.add(categoryId);

        ArrayList<String> businessTypes = new ArrayList<String>();

        if (businessType != null)
            businessTypes.add(businessType);

        ArrayList<String> subBusinessTypes = new ArrayList<String>();

        if (subBusinessType != null)
            subBusinessTypes.add(subBusinessType);

        // isMine searches within shopId; otherwise the general search runs with a null shop id.
        // Both request 50 items per page with the same filters and sort.
        if (isMine) {

            ShopApi.searchShopMaterialItems(getActivity().getApplicationContext(), headers,
                    "ITEMS_DOWNLOAD_TASK_2", shopId, kuTypes, filters, categories,
                    businessTypes, subBusinessTypes, query, attributeFilters,
                    "50", offset, sortField, sortOrder, new ResponseCallback<String>() {
                        @Override
                        public void onSuccess(int statusCode, String response) {

                            MaterialItemContent result = ShopApi.fromJson(
                                    response, MaterialItemContent.class);

                            // Keeps the response's last-page flag for the pull-up handler.
                            hasMore = result.isLast();

                            // A fresh load replaces the list and restarts paging at page 0;
                            // load-more keeps the existing rows.
                            if (!isLoadMore) {
                                items.clear();
                                page = 0;
                            }

                            ArrayList<ShopMaterialItem> newItems = result
                                    .getContent();

                            items.addAll(newItems);

                            adapter.notifyDataSetChanged();

                            // Ends whichever busy indicator this call started.
                            if (showBusy) {
                                loadingDialog.dismiss();
                            } else {
                                refreshListView.onRefreshComplete();
                            }

                        }

                        @Override
                        public void onFailure(int statusCode, Request response,
                                              Exception e) {
                            ErrorResponse errorResponse = ShopApi
                                    .toErrorResponse(statusCode, e);
                            Log.e("MaterialItems", "" + statusCode);
                            Log.e("MaterialItems", errorResponse.getMessage());
                            if (showBusy) {
                                loadingDialog.dismiss();
                            } else {
                                refreshListView.onRefreshComplete();
                            }

                            // Undoes the pull-up's page increment so the next pull-up asks for the
                            // same page again; e.g. page 2 became 3, failed, and goes back to 2.
                            if (isLoadMore) {
                                page -= 1;
                            }
                            DialogHelper.showError(getActivity(), statusCode, errorResponse,
                                    "获取数据失败!");
                        }
                    });
        } else {
            // Same handling as the shop-scoped branch, including the page rollback on a failed
            // append.
            ShopApi.searchMaterialItems(getActivity().getApplicationContext(), headers,
                    "ITEMS_DOWNLOAD_TASK_2", null, kuTypes, filters, categories,
                    businessTypes, subBusinessTypes, query, attributeFilters, "50", offset,
                    sortField, sortOrder, new ResponseCallback<String>() {
                        @Override
                        public void onSuccess(int statusCode, String response) {

                            MaterialItemContent result = ShopApi.fromJson(
                                    response, MaterialItemContent.class);

                            hasMore = result.isLast();

                            if (!isLoadMore) {
                                items.clear();
                                page = 0;
                            }

                            ArrayList<ShopMaterialItem> newItems = result
                                    .getContent();

                            items.addAll(newItems);

                            adapter.notifyDataSetChanged();

                            if (showBusy) {
                                loadingDialog.dismiss();
                            } else {
                                refreshListView.onRefreshComplete();
                            }

                        }

                        @Override
                        public void onFailure(int statusCode, Request response,
                                              Exception e) {
                            ErrorResponse errorResponse = ShopApi
                                    .toErrorResponse(statusCode, e);
                            Log.e("MaterialItems", "" + statusCode);
                            Log.e("MaterialItems", errorResponse.getMessage());

                            if (showBusy) {
                                loadingDialog.dismiss();
                            } else {
                                refreshListView.onRefreshComplete();
                            }

                            if (isLoadMore) {
                                page -= 1;
                            }
                            DialogHelper.showError(getActivity(), statusCode, errorResponse,
                                    "获取数据失败!");
                        }
                    });
        }

    }

    /**
     * The order popup closed without a choice; only the tab highlight is cleared, and nothing
     * reloads.
     */
    @Override
    public void onOrderClosed() {
        resetTabColors();
    }

    /**
     * A panel was cancelled; the highlight is cleared without a reload.
     */
    @Override
    public void onCancel() {
        resetTabColors();
    }

    /**
     * Collects checked rows in list order into a new list; the result is empty when nothing is
     * checked.
     */
    public ArrayList<ShopMaterialItem> getCheckedItems() {
        ArrayList<ShopMaterialItem> checkedItems = new ArrayList<ShopMaterialItem>();

        for (ShopMaterialItem item : items) {
            if (item.isChecked()) {
                checkedItems.add(item);
            }
        }

        return checkedItems;
    }

    public void showCheckBoxes() {
        // Delegates to the adapter's selectAll; the checkboxes are made visible by showCheckboxes
        // in bindViews.
        adapter.selectAll();
    }

    public void hideCheckBoxes() {
        // Delegates to the adapter's deselectAll.
        adapter.deselectAll();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the detail screen started with code 1010 and returning RESULT_OK triggers a busy
        // reload from page 0; other results are ignored.
        if (requestCode == 1010) {
            if (resultCode == Activity.RESULT_OK) {
                this.loadItems(false, true);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches a tab row click by view id to its tab method.
        switch (v.getId()) {
            case R.id.business_ll2:
                showBusinessTypeTab();
                break;
            case R.id.filter_ll:
                showFilterTab();
                break;
            case R.id.sort_ll2:
                showSortTab();
                break;
            case R.id.order_ll:
                showOrderTab();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, every field keeps its default, including selectedFilters at null and
        // searchText at empty.
        Bundle args = getArguments();

        if (args != null) {
            // The format selection starts as the lone 全部 entry, which loadItems treats as no
            // filter.
            selectedFilters = new ArrayList<String>();

            selectedFilters.add("全部");

            this.searchText = args.getString("searchText");
            categoryId = args.getString("CATEGORY_ID");
            shopId = args.getString("SHOP_ID");
            shopCategory = args.getString("SHOP_CATEGORY");
            kuType = args.getString("KU_TYPE");
            isMine = args.getBoolean("IS_MINE", false);
            fromSearch = args.getBoolean("isFromSearch", false);
            isBind = args.getBoolean("IS_BIND", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.ku_product_fragment, container,
                false);
        // Builds the whole view and starts the first refresh before the view is returned.
        initViews(root);
        return root;
    }

}
