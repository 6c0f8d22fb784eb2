/*
 * Shows a paged, pull-to-refresh list of shop items for one category and reloads it whenever the
 * user changes the business type, attribute filters, sort order or filter view. onCreate reads the
 * category, city, search text and display flags from the arguments. onCreateView loads sizes and
 * colours, builds the four filter panels and the list, then puts the list into its refreshing
 * state. Each filter callback stores its choice in fields and calls loadItems(false, true), which
 * sends all stored criteria to ShopApi.searchLibraryItems and replaces the list; a pull-up appends
 * the next page. Item taps open a detail activity chosen by category with request code 1000, and
 * an OK result reloads the list.
 */
package com.lorleria.linkeddesigner.activities.album;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import okhttp3.Request;

import com.lorleria.linkeddesigner.R;
import com.lorleria.linkeddesigner.activities.warehouse.BimProductionNoEditActivity;
import com.lorleria.linkeddesigner.activities.warehouse.DmtDhProductionNoEditActivity;
import com.lorleria.linkeddesigner.activities.warehouse.ShaPanProductionNoEditActivity;
import com.lorleria.linkeddesigner.activities.warehouse.XgtProductionNoEditActivity;
import com.lorleria.linkeddesigner.adapters.ProjectActionListener;
import com.lorleria.linkeddesigner.adapters.ShopServiceAdapter;
import com.lorleria.linkeddesigner.callback.AttributeResultListener;
import com.lorleria.linkeddesigner.callback.AttributeSelectListener;
import com.lorleria.linkeddesigner.callback.BusinessTypeListener;
import com.lorleria.linkeddesigner.callback.ResponseCallback;
import com.lorleria.linkeddesigner.callback.SortSelectListener;
import com.lorleria.linkeddesigner.util2.ScreenUtils;
import com.lorleria.linkeddesigner.library.PullToRefreshBase;
import com.lorleria.linkeddesigner.library.PullToRefreshListView;
import com.lorleria.linkeddesigner.model.BusinessTypeModel;
import com.lorleria.linkeddesigner.model.ErrorResponse;
import com.lorleria.linkeddesigner.model.ShopServiceItem;
import com.lorleria.linkeddesigner.model.ShopServiceItemContent;
import com.lorleria.linkeddesigner.model.SubBusinessTypeModel;
import com.lorleria.linkeddesigner.util.AppPreferences;
import com.lorleria.linkeddesigner.util.AttributeFilterPanel;
import com.lorleria.linkeddesigner.util.AttributeFilterView;
import com.lorleria.linkeddesigner.util.BusinessTypePanel;
import com.lorleria.linkeddesigner.util.DialogHelper;
import com.lorleria.linkeddesigner.util.FormatUtils;
import com.lorleria.linkeddesigner.util.ShopApi;
import com.lorleria.linkeddesigner.util.SortOrderPanel;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

public class ProductListFragment extends Fragment implements View.OnClickListener, AttributeResultListener, BusinessTypeListener, SortSelectListener, AttributeSelectListener {
    private View attributesSearchView, typeSearchView, orderSearchView, filterSearchView;
    private BusinessTypePanel typeSearchPopup;
    private TextView businessText, sortText, filterText, orderText;
    private PullToRefreshListView listView;
    private ShopServiceAdapter adapter;
    private ArrayList<ShopServiceItem> items;
    /**
     * Holds content.isLast() from the last successful load, so it is true once the final page is
     * in. Pull-up paging only proceeds while it is false.
     */
    private boolean hasMore = true;
    private AttributeFilterPanel attributesPopup;
    private SortOrderPanel orderPopup;
    private AttributeFilterView filterPopup;
    /**
     * pageNumber is the zero-based page last requested. Pull-up increments it before appending,
     * and a failed append decrements it back.
     */
    private int screenWidth, halfScreenWidth, pageNumber;
    private String searchText = "", categoryId, businessType, subBusinessType, sortField, sortOrder, loadingText;
    private ProgressDialog loadingDialog;
    private boolean fromSearch, isSingle, isEditing;
    private int selectedColor, unselectedColor, totalElements;
    /**
     * typeFilter, sizeFilter and priceFilter start as "all", and the other filters start null
     * until onAttributeSelect replaces every one of them.
     */
    private String regionType, city, categoryFilter, typeFilter = "all", materialFilter,
            colorFilter, shapeFilter, sizeFilter = "all", styleFilter,
            priceFilter = "all";
    private ArrayList<String> tagFilter = new ArrayList<>();
    private boolean filterEnabled;
    /**
     * Stays null until AttributeFilterPanel reports a result through onResult.
     */
    private HashMap<String, ArrayList<String>> attributeFilters;
    /**
     * minPrice and maxPrice start at 0 and are reset to 0 whenever a sort option is chosen.
     */
    private double minPrice, maxPrice;
    private String sendFailedText;

    /**
     * The detail activity is picked from the item's category id: "dmt" and "dh" share one screen,
     * and any other unknown id starts nothing.
     */
    private void openItemDetail(int position) {
        Intent intent = null;
        ShopServiceItem item = items.get(position);
        if (item != null) {
            switch (item.getCategoryId()) {
                case "sp":
                    intent = new Intent(getActivity(), ShaPanProductionNoEditActivity.class);
                    break;
                case "dmt":
                case "dh":
                    intent = new Intent(getActivity(), DmtDhProductionNoEditActivity.class);
                    break;
                case "xgt":
                    intent = new Intent(getActivity(), XgtProductionNoEditActivity.class);
                    break;
                case "bim":
                    intent = new Intent(getActivity(), BimProductionNoEditActivity.class);
                    break;
            }
            if (intent != null) {
                intent.putExtra("SHOP_CATEGORY", item.getCategoryId());
                intent.putExtra("itemId", item.getId());
                // Request code 1000 is matched in onActivityResult to reload the list after the
                // detail screen returns OK.
                startActivityForResult(intent, 1000);
            }
        }
    }

    private void initViews(View view) {
        // loadResources must run first, because setupViews sizes the panels and the adapter from
        // screenWidth and halfScreenWidth, which would still be 0 otherwise.
        loadResources();
        setupViews(view);
    }

    /**
     * append=false fetches page 0 and replaces the list, while append=true fetches the current
     * pageNumber and adds to the list. showLoading=true shows a modal dialog; false means the call
     * came from a pull gesture, whose refresh animation is ended instead.
     */
    private void loadItems(final boolean append, final boolean showLoading) {
        if (showLoading) {
            loadingDialog = ProgressDialog.show(getActivity(),
                    null, loadingText, true, true);
        }

        int emptyPage = append ? pageNumber : 0;
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");

        String authToken = AppPreferences.getAccessToken(getActivity().getApplicationContext());
        // The auth header is only sent when a token is stored.
        if (authToken != null) {
            headers.put("X-Auth-Token", authToken);
        }

        // Blank or whitespace-only search text is sent as null rather than as an empty keyword.
        String searchQuery = searchText.trim().equals("") ? null : searchText.trim();

        try {
            // Every stored filter, the sort field and order, and a fixed page size of "20" are
            // sent on every load, so any choice made earlier stays in effect until it is changed.
            ShopApi.searchLibraryItems(getActivity().getApplicationContext(), headers,
                    "ITEMS_DOWNLOAD_TASK_2", searchQuery, null, null,
                    categoryId, businessType, subBusinessType, attributeFilters, minPrice,
                    maxPrice, regionType, city, categoryFilter, typeFilter, materialFilter,
                    colorFilter, shapeFilter, sizeFilter, styleFilter, priceFilter, tagFilter,
                    filterEnabled, null, "20", emptyPage, sortField, sortOrder,
                    new ResponseCallback<String>() {
                        @Override
                        public void onSuccess(int statusCode, String responseBody) {
                            ShopServiceItemContent content = ShopApi.fromJson(responseBody, ShopServiceItemContent.class);
                            totalElements = content.getTotalElements();
                            // true once the last page has been loaded
                            hasMore = content.isLast();
                            // A fresh load clears the old rows and resets paging to page 0 before
                            // the new page is added.
                            if (!append) {
                                items.clear();
                                pageNumber = 0;
                            }
                            ArrayList<ShopServiceItem> newItems = content.getContent();
                            items.addAll(newItems);
                            adapter.notifyDataSetChanged();
                            // Exactly one of the two progress indicators was started for this
                            // load, and this branch ends the matching one.
                            if (showLoading) {
                                loadingDialog.dismiss();
                            } else {
                                listView.onRefreshComplete();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Request response, Exception error) {
                            ErrorResponse errorResponse = ShopApi.toErrorResponse(statusCode, error);
                            Log.e("get items", statusCode + "");
                            Log.e("get items", errorResponse.getMessage());
                            if (showLoading) {
                                loadingDialog.dismiss();
                            } else {
                                listView.onRefreshComplete();
                            }
                            // This rolls back the increment made by onPullUpToRefresh. For
                            // example, going from page 1 to page 2 that fails leaves pageNumber at
                            // 1, so the next pull-up requests page 2 again.
                            if (append) {
                                pageNumber--;
                            }

                            DialogHelper.showError(getActivity(), statusCode, errorResponse,
                                    "获取数据失败!");
                        }
                    });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private void setupViews(View view) {
        typeSearchView = view.findViewById(R.id.type_search_view);
        typeSearchPopup = new BusinessTypePanel(getActivity().getApplicationContext(), categoryId, typeSearchView, this);

        // One attribute cell is a third of the screen width minus 10dp. For example, on a 1080px
        // screen at density 3: (1080 − 30) / 3 = 350px.
        int cellWidth = (int) ((ScreenUtils.getScreenSize(getActivity())[0] - ScreenUtils.dpToPx(getActivity().getApplicationContext(), 10f)) / 3f);
        attributesSearchView = view.findViewById(R.id.attributes_search_view);
        attributesPopup = new AttributeFilterPanel(getActivity().getApplicationContext(), categoryId, attributesSearchView, cellWidth, this);

        orderSearchView = view.findViewById(R.id.order_search_view);
        orderPopup = new SortOrderPanel(getActivity().getApplicationContext(), orderSearchView, "ITEM", this);

        int sumWidth = ScreenUtils.dpToPx(getActivity().getApplicationContext(), 90f);
        int sumHeight = ScreenUtils.dpToPx(getActivity().getApplicationContext(), 50f);

        filterSearchView = view.findViewById(R.id.filter_search_view);
        // Filter cells are a third of the width left after 90dp. For example, on a 1080px screen
        // at density 3: (1080 − 270) / 3 = 270px, each 50dp tall.
        filterPopup = new AttributeFilterView(getActivity(), "ITEM", categoryId, filterSearchView,
                city, (int) ((screenWidth - sumWidth) / 3f), sumHeight, this);

        businessText = (TextView) view.findViewById(R.id.business_tv2);
        sortText = (TextView) view.findViewById(R.id.sort_tv2);
        filterText = (TextView) view.findViewById(R.id.filter_tv);
        orderText = (TextView) view.findViewById(R.id.order_tv);

        view.findViewById(R.id.business_ll2).setOnClickListener(this);
        view.findViewById(R.id.sort_ll2).setOnClickListener(this);
        view.findViewById(R.id.order_ll).setOnClickListener(this);
        view.findViewById(R.id.filter_ll).setOnClickListener(this);

        // The "dmt", "dh" and "bim" categories have no sort tab, so that tab and its separator are
        // hidden.
        switch (categoryId) {
            case "dmt":
            case "dh":
            case "bim":
                view.findViewById(R.id.sort_ll2).setVisibility(View.GONE);
                view.findViewById(R.id.sort_sep).setVisibility(View.GONE);
                break;
        }

        listView = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_gridView);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadItems(false, false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pages onward only when the previous result was not the last page; otherwise it
                // just stops the pull animation.
                if (!hasMore) {
                    pageNumber++;
                    loadItems(true, false);
                } else {
                    listView.onRefreshComplete();
                }
            }
        });

        items = new ArrayList<>();
        adapter = new ShopServiceAdapter(getActivity().getApplicationContext(),
                false, isSingle, isEditing, items, screenWidth, halfScreenWidth,
                new ProjectActionListener() {
                    @Override
                    public void onNoteSubmitted(String what) {
                        FormatUtils.openMediaPlayer(getActivity(), what);
                    }

                    @Override
                    public void onStatusChanged(String itemUid, int newStatus) {

                    }

                    @Override
                    public void onReasonSubmitted(String itemUid, int status) {

                    }
                });
        ListView refreshableView = listView.getRefreshableView();
        refreshableView.setAdapter(adapter);
        refreshableView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // offset for the list header
                openItemDetail(position - 1);
            }
        });
        // Neither onCreate nor updateSearch calls loadItems directly, so the first load and each
        // search reload depend on this refreshing state reaching the pull-down handler.
        listView.setRefreshing();

        // Opened from search, the choose row and its separator are hidden; otherwise they are
        // shown.
        if (fromSearch) {
            view.findViewById(R.id.choose_ll2).setVisibility(View.GONE);
            view.findViewById(R.id.sep3).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.choose_ll2).setVisibility(View.VISIBLE);
            view.findViewById(R.id.sep3).setVisibility(View.VISIBLE);
        }
    }

    private void loadResources() {
        sendFailedText = getResources().getString(R.string.send_failed);
        selectedColor = getResources().getColor(R.color.color_f2554c);
        unselectedColor = getResources().getColor(R.color.color_9b9b9b);
        loadingText = getResources().getString(R.string.data_waiting);

        int[] widths = ScreenUtils.getScreenSize(getActivity());
        screenWidth = widths[0];
        halfScreenWidth = screenWidth / 2;
    }

    /**
     * Each show…Panel method highlights its own tab, hides the other three panels' views, and then
     * opens its own panel.
     */
    private void showBusinessPanel() {
        businessText.setTextColor(selectedColor);
        sortText.setTextColor(unselectedColor);
        filterText.setTextColor(unselectedColor);
        orderText.setTextColor(unselectedColor);

        attributesSearchView.setVisibility(View.GONE);
        orderSearchView.setVisibility(View.GONE);
        filterSearchView.setVisibility(View.GONE);

        typeSearchPopup.show();
    }

    private void showSortPanel() {
        sortText.setTextColor(selectedColor);
        businessText.setTextColor(unselectedColor);
        filterText.setTextColor(unselectedColor);
        orderText.setTextColor(unselectedColor);

        typeSearchView.setVisibility(View.GONE);
        orderSearchView.setVisibility(View.GONE);
        filterSearchView.setVisibility(View.GONE);

        attributesPopup.show();
    }

    private void showFilterPanel() {
        sortText.setTextColor(unselectedColor);
        businessText.setTextColor(unselectedColor);
        filterText.setTextColor(selectedColor);
        orderText.setTextColor(unselectedColor);

        typeSearchView.setVisibility(View.GONE);
        orderSearchView.setVisibility(View.GONE);
        attributesSearchView.setVisibility(View.GONE);

        // The current filter state is passed in, so the panel opens with the choices made earlier.
        filterPopup.applyFilter(city, typeFilter, materialFilter, shapeFilter, sizeFilter,
                priceFilter, tagFilter, false, filterEnabled);
    }

    private void showOrderPanel() {
        sortText.setTextColor(unselectedColor);
        businessText.setTextColor(unselectedColor);
        filterText.setTextColor(unselectedColor);
        orderText.setTextColor(selectedColor);

        typeSearchView.setVisibility(View.GONE);
        attributesSearchView.setVisibility(View.GONE);
        filterSearchView.setVisibility(View.GONE);

        orderPopup.show();
    }

    private void resetTabColors() {
        sortText.setTextColor(unselectedColor);
        businessText.setTextColor(unselectedColor);
        filterText.setTextColor(unselectedColor);
        orderText.setTextColor(unselectedColor);
    }

    public void refreshAdapter() {
        adapter.selectAll();
    }

    @Override
    public void onSelected(BusinessTypeModel type, SubBusinessTypeModel subType) {
        // "all" at the top level clears both the type and the subtype. "all" at the subtype level
        // clears only the subtype, and real values are trimmed before sending.
        if (type.getValue().equals("all")) {
            businessType = null;
            subBusinessType = null;

        } else {
            businessType = type.getValue().trim();
            if (subType.getValue().equals("all")) {
                subBusinessType = null;
            } else {
                subBusinessType = subType.getValue().trim();
            }
        }
        resetTabColors();
        loadItems(false, true);
    }

    @Override
    public void onSelected(String sortValue) {
        // Choosing any sort clears the price range. A label matched by no case leaves the previous
        // sort field and order in place.
        minPrice = 0;
        maxPrice = 0;
        switch (sortValue) {
            case "综合排序":
                sortField = null;
                sortOrder = null;
                break;
            case "查看最多":
                sortField = "pageView";
                sortOrder = "desc";
                break;
            case "成交最多":
                sortField = "sales";
                sortOrder = "desc";
                break;
            case "点赞最多":
                sortField = "thumbsUperCount";
                sortOrder = "desc";
                break;
            case "收藏最多":
                sortField = "collectorCount";
                sortOrder = "desc";
                break;
            case "最新发布":
                sortField = "enabledTimestamp";
                sortOrder = "desc";
                break;
            case "价格由低到高":
                sortField = "price";
                sortOrder = "asc";
                break;
            // Sorting low to high uses "price", but sorting high to low uses "upperPrice".
            case "价格由高到低":
                sortField = "upperPrice";
                sortOrder = "desc";
                break;
        }

        resetTabColors();
        loadItems(false, true);
    }

    /**
     * Only the category and keyword change here; the panels keep the category they were given in
     * setupViews.
     */
    public void updateSearch(String cateId, String keyword) {
        categoryId = cateId;
        searchText = keyword;
        listView.setRefreshing();
    }

    @Override
    public void onAttributeSelect(String region, String city, String category, String type, String
            material, String color, String shape, String size, String style, String priceType,
                                ArrayList<String> tags, boolean isAppFilter, boolean isFilterEnabled) {
        this.regionType = region;
        this.city = city;
        this.categoryFilter = category;
        this.typeFilter = type;
        this.materialFilter = material;
        this.colorFilter = color;
        this.shapeFilter = shape;
        this.sizeFilter = size;
        this.styleFilter = style;
        this.priceFilter = priceType;
        // The caller's tags list is stored by reference, not copied.
        this.tagFilter = tags;
        this.filterEnabled = isFilterEnabled;

        resetTabColors();
        loadItems(false, true);
    }

    @Override
    public void onResult(HashMap<String, ArrayList<String>> attrs) {
        attributeFilters = attrs;
        resetTabColors();
        loadItems(false, true);
    }

    public void resetAdapter() {
        adapter.clearSelection();
    }

    /**
     * Returns a new list of the checked rows in display order, which is empty when nothing is
     * checked.
     */
    public ArrayList<ShopServiceItem> getCheckedItems() {
        ArrayList<ShopServiceItem> checkedItems = new ArrayList<>();
        for (ShopServiceItem item : items) {
            if (item.isChecked()) {
                checkedItems.add(item);
            }
        }
        return checkedItems;
    }

    @Override
    public void onAttributeClose() {
        resetTabColors();
    }

    @Override
    public void onCancel() {
        resetTabColors();
    }

    public void onSortCleared() {
        resetTabColors();
    }

    public void onBusinessCleared() {
        resetTabColors();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            loadItems(false, true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.business_ll2:
                showBusinessPanel();
                break;
            case R.id.sort_ll2:
                showSortPanel();
                break;
            case R.id.filter_ll:
                showFilterPanel();
                break;
            case R.id.order_ll:
                showOrderPanel();
                break;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            searchText = arguments.getString("searchText");
            categoryId = arguments.getString("categoryId");
            city = arguments.getString("city");
            fromSearch = arguments.getBoolean("isFromSearch", false);
            isSingle = arguments.getBoolean("isSingle", false);
            isEditing = arguments.getBoolean("isEditing", false);
            // "全国" (nationwide) sends no region type, the four named regions send "area", and any
            // other value is treated as a city name.
            switch (city) {
                case "全国":
                    regionType = null;
                    break;
                case "华北东北":
                    regionType = "area";
                    break;
                case "华东":
                    regionType = "area";
                    break;
                case "中部西部":
                    regionType = "area";
                    break;
                case "华南":
                    regionType = "area";
                    break;
                default:
                    regionType = "city";
                    break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated against the container without attaching, so the container supplies the layout
        // params while the fragment manager adds the view.
        View view = inflater.inflate(R.layout.product_fragment, container, false);
        initViews(view);
        return view;
    }
}
