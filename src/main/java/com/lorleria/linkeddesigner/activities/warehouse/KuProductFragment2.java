/*
 * Shows a pull-to-refresh list of material items for one category and type, fetched 50 at a time
 * through ShopApi.searchMaterialItems, and lets the user narrow it with four tab panels: business
 * type, attributes, type values and sort order. Each panel reports back through one of the
 * listener methods, which stores the choice in a field, resets the tab colours and calls loadItems
 * to fetch the first page again. loadItems reads every filter field on each call, so the filters
 * combine. pageIndex, items and hasMore are shared between the pull listeners and the network
 * callbacks, and initResources must run before bindViews because the adapter and the progress
 * dialog use what it loads.
 */
package com.lorleria.linkeddesigner.activities.warehouse;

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
import com.lorleria.linkeddesigner.adapters.ShopMaterialAdapter2;
import com.lorleria.linkeddesigner.callback.AttributeResultListener;
import com.lorleria.linkeddesigner.callback.AttributeSearchListener;
import com.lorleria.linkeddesigner.callback.BusinessTypeListener;
import com.lorleria.linkeddesigner.callback.FilterResultListener;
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

/**
 * Handles clicks on the four tab headers, and receives the panels' callbacks when they report a
 * choice or close.
 */
public class KuProductFragment2 extends Fragment implements android.view.View.OnClickListener, AttributeResultListener, BusinessTypeListener, AttributeSearchListener, FilterResultListener {

    /**
     * Sent as the only categoryIds entry and given to every panel; bindViews switches on it, so it
     * must be non-null by then, since a switch on a null String throws.
     */
    private String categoryId;
    /**
     * Text colour of the active tab label; normalColor is used for the other three labels and by
     * resetTabColors.
     */
    private int selectedColor;
    private int normalColor;

    private PullToRefreshListView refreshListView;
    private ProgressDialog progressDialog;
    /**
     * Message in the modal dialog that loadItems shows when called with showProgress true.
     */
    private String waitingText;

    private TextView businessTextView;
    private TextView sortTextView;

    /**
     * Screen width and half of it, both passed only to the adapter; they stay 0 until
     * initResources runs.
     */
    private int screenWidth;
    private int halfScreenWidth;

    /**
     * When true, bindViews hides the choose_ll2 row and its separator; single and editing are
     * handed to the adapter unchanged.
     */
    private boolean fromSearch;
    private boolean single;
    private boolean editing;

    /**
     * Backing list of the adapter; the same instance is passed to ShopMaterialAdapter2, so it is
     * cleared and appended in place and never replaced.
     */
    private ArrayList<ShopMaterialItem> items;
    private ShopMaterialAdapter2 adapter;
    /**
     * Page number sent as the offset of load-more requests: raised by one before a pull-up load,
     * lowered again if that load fails, and reset to 0 when a fresh load succeeds.
     */
    private int pageIndex;

    private View typeSearchView;
    private View attributesSearchView;
    private View orderSearchView;
    private View filterSearchView;

    /**
     * Panels built in bindViews over the four search views; each one calls back into this
     * fragment.
     */
    private BusinessTypePanel typeSearch;
    private AttributeFilterPanel attributesSearch;
    private OrderSortPopup orderSearch;
    private ResourceFormatPanel filterSearch;

    /**
     * Null means no business filter; set or cleared only by onSelected.
     */
    private String businessType;
    private String  subBusinessType;

    // true once the last page has been loaded; more pages are only requested while false
    private boolean hasMore = true;
    /**
     * Raw query text; loadItems trims it and sends it only when something is left.
     */
    private String searchText = "";

    /**
     * Sent as the single kuTypes entry of every request.
     */
    private String kuType;
    /**
     * Selected type values; it starts as the single entry "全部", which loadItems treats as no
     * selection, and stays null if no arguments were given.
     */
    private ArrayList<String> kuFilterList;

    private TextView filterTextView;
    private TextView orderTextView;

    /**
     * Null until the attribute panel reports; passed to the search as given.
     */
    private HashMap<String, ArrayList<String>> attributeFilters;

    /**
     * Sort field and direction sent with every request; the defaults match the "最新发布" choice in
     * onOrderSelected.
     */
    private String orderField2 = "updateTimestamp";
    private String orderDirection2 = "desc";

    /**
     * Reads the launch arguments; without a bundle, kuFilterList, categoryId and kuType stay null
     * and searchText keeps its empty default.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            kuFilterList = new ArrayList<>();
            kuFilterList.add("全部");
            // A bundle without "searchText" leaves this empty, so no text filter is applied.
            this.searchText = bundle.getString("searchText", "");
            this.categoryId = bundle.getString("CATEGORY_ID");
            this.kuType = bundle.getString("KU_TYPE");
            this.fromSearch = bundle.getBoolean("isFromSearch", false);
            this.single = bundle.getBoolean("isSingle", false);
            this.editing = bundle.getBoolean("isEditing", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ku_product_fragment, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        // Must come before bindViews: the adapter built there takes screenWidth and
        // halfScreenWidth, which are still 0 until this runs.
        initResources();
        bindViews(view);
    }

    /**
     * Fetches one page of up to 50 items with all current filters. With loadMore false it asks for
     * offset 0 and on success replaces the list; with loadMore true it asks for offset pageIndex
     * and appends. showProgress chooses the feedback: a cancelable modal dialog for filter
     * changes, or the pull-to-refresh indicator for pulls.
     */
    private void loadItems(final boolean loadMore, final boolean showProgress) {
        if (showProgress) {
            this.progressDialog = ProgressDialog.show(getActivity(), null, waitingText, true, true);
        }
        int offset = 0;
        if (loadMore == true) {
            offset = pageIndex;
        }
        HashMap<String, String> headers = new HashMap<>();
        // The token header is added only when a token is stored; without one the request goes out
        // with no auth header.
        String token = AppPreferences.getAccessToken(getActivity().getApplicationContext());
        if (token != null) {
            headers.put("X-Auth-Token", token);
        }

        String searchText = null;
        // A blank or whitespace-only query is sent as null; "  chair " is sent as "chair".
        if (!this.searchText.trim().equals("")) {
            searchText = this.searchText.trim();
        }

        ArrayList<String> kuTypes = new ArrayList<>();
        kuTypes.add(this.kuType);
        ArrayList<String> kuTypeValues = null;
        // kuTypeValues stays null, meaning no filter, when the list is null or holds only "全部"; a
        // list of two or more values, or one other value, is sent whole, even if it also contains
        // "全部".
        if(kuFilterList!=null && kuFilterList.size()>1){
            kuTypeValues=kuFilterList;
        }else if(kuFilterList!=null && kuFilterList.size()==1 && !kuFilterList.get(0).equals("全部")){
            kuTypeValues=kuFilterList;
        }

        ArrayList<String> categoryIds = new ArrayList<>();
        categoryIds.add(this.categoryId);

        // Unset business and sub-business filters go as empty lists, not null.
        ArrayList<String> businessTypes=new ArrayList<>();
        if(businessType!=null){
            businessTypes.add(businessType);
        }
        ArrayList<String> subBusinessTypes=new ArrayList<>();
        if(subBusinessType!=null){
            subBusinessTypes.add(subBusinessType);
        }

        ShopApi.searchMaterialItems(getActivity().getApplicationContext(), headers, "ITEMS_DOWNLOAD_TASK_2", null, kuTypes, kuTypeValues, categoryIds, businessTypes, subBusinessTypes, searchText, attributeFilters, "50", offset, orderField2, orderDirection2, new ResponseCallback<String>() {
            @Override
            public void onSuccess(int statusCode, String response) {
                MaterialItemContent content = ShopApi.fromJson(response, MaterialItemContent.class);
                // The response's isLast value goes straight into hasMore, the flag that
                // onPullUpToRefresh checks.
                hasMore = content.isLast();
                // A fresh load clears the old rows and resets the page counter only once the
                // response has arrived, so the old rows stay visible while waiting.
                if (loadMore == false) {
                    items.clear();
                    pageIndex = 0;
                }
                // This local shadows the field, which is why the next line qualifies the field as
                // KuProductFragment2.this.items.
                ArrayList<ShopMaterialItem> items = content.getContent();
                KuProductFragment2.this.items.addAll(items);
                adapter.notifyDataSetChanged();
                // The indicator that was started is the one stopped: the dialog when showProgress
                // is true, otherwise the pull-to-refresh state.
                if (showProgress) {
                    progressDialog.dismiss();
                } else {
                    refreshListView.onRefreshComplete();
                }
            }

            @Override
            public void onFailure(int statusCode, Request resp, Exception e) {
                final ErrorResponse error = ShopApi.toErrorResponse(statusCode, e);
                Log.e("MaterialItems", "" + statusCode);
                Log.e("MaterialItems", error.getMessage());
                if (showProgress) {
                    progressDialog.dismiss();
                } else {
                    refreshListView.onRefreshComplete();
                }
                // Undoes the ++pageIndex from onPullUpToRefresh, so the next pull-up asks for the
                // same page again.
                if (loadMore == true) {
                    --pageIndex;
                }
                // Failures end with an error dialog for the user after the indicator is closed.
                DialogHelper.showError(getActivity(), statusCode, error, "获取数据失败!");
            }
        });

    }

    private void bindViews(View view) {

        this.typeSearchView = view.findViewById(R.id.type_search_view);
        this.typeSearch = new BusinessTypePanel(getActivity().getApplicationContext(), this.categoryId, this.typeSearchView, this);

        // Attribute cells split the screen width, less 10 dp, into thirds: on a 1080 px screen
        // where 10 dp converts to 30 px, each cell is (1080 - 30) / 3 = 350 px.
        int width = ScreenUtils.getScreenSize(getActivity())[0];
        int attributesWidth = (int) ((width - ScreenUtils.dpToPx(getActivity().getApplicationContext(), 10.0f)) / 3.0f);
        this.attributesSearchView = view.findViewById(R.id.attributes_search_view);
        this.attributesSearch = new AttributeFilterPanel(getActivity().getApplicationContext(), this.categoryId, this.attributesSearchView, attributesWidth, this);

        this.orderSearchView = view.findViewById(R.id.order_search_view);
        this.orderSearch = new OrderSortPopup(getActivity().getApplicationContext(), this.orderSearchView, true, "KU", this);

        // Format cells use the width less 90 dp: if 90 dp converts to 270 px, (1080 - 270) / 3 =
        // 270 px wide, with a fixed height of 50 dp.
        int gap = ScreenUtils.dpToPx(getActivity().getApplicationContext(), 90.0f);
        int filterWidth = (int) ((width - gap) / 3.0f);
        int filterHeight = ScreenUtils.dpToPx(getActivity().getApplicationContext(), 50.0f);
        this.filterSearchView = view.findViewById(R.id.filter_search_view);
        this.filterSearch = new ResourceFormatPanel(getActivity(), this.categoryId, this.filterSearchView, filterWidth, filterHeight, this);

        this.businessTextView = (TextView) view.findViewById(R.id.business_tv2);
        this.sortTextView = (TextView) view.findViewById(R.id.sort_tv2);
        this.filterTextView = (TextView) view.findViewById(R.id.filter_tv);
        this.orderTextView = (TextView) view.findViewById(R.id.order_tv);

        view.findViewById(R.id.business_ll2).setOnClickListener(this);
        view.findViewById(R.id.sort_ll2).setOnClickListener(this);
        view.findViewById(R.id.order_ll).setOnClickListener(this);
        view.findViewById(R.id.filter_ll).setOnClickListener(this);

        // Categories "dmt", "dh" and "bim" hide the attribute tab and its separator; any other
        // value keeps both visible.
        switch (this.categoryId) {
            case "dmt": {
                view.findViewById(R.id.sort_ll2).setVisibility(View.GONE);
                view.findViewById(R.id.sort_sep).setVisibility(View.GONE);
                break;
            }
            case "dh": {
                view.findViewById(R.id.sort_ll2).setVisibility(View.GONE);
                view.findViewById(R.id.sort_sep).setVisibility(View.GONE);
                break;
            }
            case "bim": {
                view.findViewById(R.id.sort_ll2).setVisibility(View.GONE);
                view.findViewById(R.id.sort_sep).setVisibility(View.GONE);
                break;
            }
        }

        refreshListView = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_gridView);
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-down reloads from offset 0 and replaces the list, with no dialog.
                KuProductFragment2.this.loadItems(false, false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // pageIndex is raised before the call, so after a first load (pageIndex 0) a
                // pull-up sends offset 1. When the flag is true, no request is made and the
                // indicator is closed at once.
                if (!hasMore) {
                    ++pageIndex;
                    KuProductFragment2.this.loadItems(true, false);
                } else {
                    refreshListView.onRefreshComplete();
                }
            }
        });

        // items and adapter are created only here, so loadItems, getCheckedItems and the selection
        // methods depend on onCreateView having run.
        this.items = new ArrayList<>();
        this.adapter = new ShopMaterialAdapter2(getActivity().getApplicationContext(), true,single,editing, this.items, this.screenWidth, this.halfScreenWidth);
        ListView listView = refreshListView.getRefreshableView();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //商品详情
                Intent intent =new Intent(getActivity(),KuXgtProductionActivity.class);
                // The position is shifted down by one before indexing items, so list position 1
                // opens items[0]; the item's id is passed to KuXgtProductionActivity as "itemId".
                intent.putExtra("itemId",items.get(position-1).getId());
                startActivity(intent);
            }
        });
        // Nothing else in this class calls loadItems before the user acts, so the first page
        // depends on this refresh reaching the pull-down listener.
        refreshListView.setRefreshing();

        if(fromSearch){
            view.findViewById(R.id.choose_ll2).setVisibility(View.GONE);
            view.findViewById(R.id.sep3).setVisibility(View.GONE);
        }else{
            view.findViewById(R.id.choose_ll2).setVisibility(View.VISIBLE);
            view.findViewById(R.id.sep3).setVisibility(View.VISIBLE);
        }

    }

    /**
     * Caches the two tab colours, the dialog text and the screen width, with halfScreenWidth as
     * its integer half, so 1080 gives 540.
     */
    private void initResources() {
        this.selectedColor = getResources().getColor(R.color.color_f2554c);
        this.normalColor = getResources().getColor(R.color.color_808080);
        this.waitingText = getResources().getString(R.string.data_waiting);
        this.screenWidth = ScreenUtils.getScreenSize(getActivity())[0];
        this.halfScreenWidth = this.screenWidth / 2;
    }

    /**
     * Each of the four select methods highlights its own label, hides the other three panels'
     * views and shows its own panel; that panel later reports through one of the listener methods.
     */
    private void selectBusinessTab() {
        this.sortTextView.setTextColor(this.normalColor);
        this.businessTextView.setTextColor(this.selectedColor);
        this.filterTextView.setTextColor(this.normalColor);
        this.orderTextView.setTextColor(this.normalColor);
        this.attributesSearchView.setVisibility(View.GONE);
        this.orderSearchView.setVisibility(View.GONE);
        this.filterSearchView.setVisibility(View.GONE);
        this.typeSearch.show();
    }

    private void selectSortTab() {
        this.sortTextView.setTextColor(this.selectedColor);
        this.businessTextView.setTextColor(this.normalColor);
        this.filterTextView.setTextColor(this.normalColor);
        this.orderTextView.setTextColor(this.normalColor);
        this.typeSearchView.setVisibility(View.GONE);
        this.orderSearchView.setVisibility(View.GONE);
        this.filterSearchView.setVisibility(View.GONE);
        this.attributesSearch.show();
    }

    private void selectFilterTab() {
        this.sortTextView.setTextColor(this.normalColor);
        this.businessTextView.setTextColor(this.normalColor);
        this.filterTextView.setTextColor(this.selectedColor);
        this.orderTextView.setTextColor(this.normalColor);
        this.typeSearchView.setVisibility(View.GONE);
        this.orderSearchView.setVisibility(View.GONE);
        this.attributesSearchView.setVisibility(View.GONE);
        // The current kuFilterList is passed in so the panel can show what is already selected.
        this.filterSearch.show(kuFilterList);
    }

    private void selectOrderTab() {
        this.sortTextView.setTextColor(this.normalColor);
        this.businessTextView.setTextColor(this.normalColor);
        this.filterTextView.setTextColor(this.normalColor);
        this.orderTextView.setTextColor(this.selectedColor);
        this.typeSearchView.setVisibility(View.GONE);
        this.attributesSearchView.setVisibility(View.GONE);
        this.filterSearchView.setVisibility(View.GONE);
        this.orderSearch.show();
    }

    /**
     * Called after any panel reports or closes, leaving no label highlighted.
     */
    private void resetTabColors() {
        this.sortTextView.setTextColor(this.normalColor);
        this.businessTextView.setTextColor(this.normalColor);
        this.filterTextView.setTextColor(this.normalColor);
        this.orderTextView.setTextColor(this.normalColor);
    }

    @Override
    public void onSelected(BusinessTypeModel businessTypeModel, SubBusinessTypeModel subBusinessTypeModel) {
        // A business value of "all" clears both filters whatever the sub-type is. Otherwise
        // subBusinessTypeModel must be non-null, and its "all" clears only the sub-type. Kept
        // values are trimmed.
        if(businessTypeModel.getValue().equals("all")){
            businessType=null;
            subBusinessType=null;
        }else{
            businessType=businessTypeModel.getValue().trim();
            if(subBusinessTypeModel.getValue().equals("all")){
                subBusinessType=null;
            }else{
                subBusinessType=subBusinessTypeModel.getValue().trim();
            }
        }
        resetTabColors();
        loadItems(false, true);
    }

    /**
     * Reloads only when the text actually changes, through the pull-to-refresh state rather than
     * the dialog. It uses refreshListView, so it must not be called before onCreateView.
     */
    public void setSearchText(String searchText2) {
        if (!this.searchText.equals(searchText2)) {
            this.searchText = searchText2;
            this.refreshListView.setRefreshing();
        }
    }

    @Override
    public void onOrderSelected(String orderType, String orderValue) {
        Log.e("searchorder", orderValue);
        // Maps the shown label to a sort field, always descending. An unmatched label keeps the
        // previous order but still reloads, and orderType is not read.
        switch (orderValue) {
            case "最新发布": {
                orderField2 = "updateTimestamp";
                orderDirection2 = "desc";
                break;
            }
            case "成交最多": {
                orderField2 = "sales";
                orderDirection2 = "desc";
                break;
            }
            case "点赞最多": {
                orderField2 = "thumbsUperCount";
                orderDirection2 = "desc";
                break;
            }
            case "查看最多": {
                orderField2 = "pageView";
                orderDirection2 = "desc";
                break;
            }
            case "收藏最多": {
                orderField2 = "collectorCount";
                orderDirection2 = "desc";
                break;
            }
        }
        resetTabColors();
        loadItems(false, true);
    }

    @Override
    public void onResult(ArrayList<String> selectedSystems) {
        // Replaces the type-value list as given; loadItems then applies the "全部" rule to decide
        // whether it becomes a filter.
        this.kuFilterList = selectedSystems;
        resetTabColors();
        loadItems(false, true);
    }

    @Override
    public void onResult(HashMap<String, ArrayList<String>> attributes) {
        // Stored as given, null included, and sent unchanged with the reload.
        this.attributeFilters = attributes;
        resetTabColors();
        loadItems(false, true);
    }

    /**
     * Closing a panel without a choice only resets the colours; no reload happens, and onCancel
     * behaves the same way.
     */
    @Override
    public void onOrderClosed() {
        resetTabColors();
    }

    @Override
    public void onCancel() {
        resetTabColors();
    }

    /**
     * Scans items in list order and keeps those whose isChecked is true. Since the adapter holds
     * this same list, it sees check state set on these item objects; the result is empty when none
     * are checked.
     */
    public ArrayList<ShopMaterialItem> getCheckedItems(){
        ArrayList<ShopMaterialItem> list=new ArrayList<>();
        for(ShopMaterialItem item:items){
            if(item.isChecked()){
                list.add(item);
            }
        }
        return list;
    }

    /**
     * Selection changes go through the adapter, which holds the same item list that
     * getCheckedItems scans.
     */
    public void selectAll(){
        adapter.selectAll();
    }

    public void clearSelection(){
        adapter.clearSelection();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.business_ll2: {
                selectBusinessTab();
                break;
            }
            case R.id.sort_ll2: {
                selectSortTab();
                break;
            }
            case R.id.filter_ll: {
                selectFilterTab();
                break;
            }
            case R.id.order_ll: {
                selectOrderTab();
                break;
            }
            default:
                break;
        }
    }

}
