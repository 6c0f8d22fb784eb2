/*
 * Lists a shop's off-sale items in a pull-to-refresh list, lets the user narrow and sort them
 * through four filter panels, and in a management mode lets the user select items to delete or put
 * back on sale. onCreate reads the shop id and category from the launching intent, caches the
 * prompt strings, and then initViews builds the panels, the list and the adapter before putting
 * the list into its refreshing state. Every load goes through loadItems, which reads the shared
 * filter and sort fields. The panel callbacks overwrite those fields and reload from the first
 * page with a progress dialog. Delete, publish and a RESULT_OK from an item detail screen also end
 * in reload.
 */
package com.lorleria.linkeddesigner.activities.shop;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import okhttp3.Request;

import com.lorleria.linkeddesigner.R;
import com.lorleria.linkeddesigner.callback.AttributeResultListener;
import com.lorleria.linkeddesigner.callback.AttributeSearchListener;
import com.lorleria.linkeddesigner.callback.BusinessTypeListener;
import com.lorleria.linkeddesigner.callback.FilterListener;
import com.lorleria.linkeddesigner.callback.ResponseCallback;
import com.lorleria.linkeddesigner.activities.warehouse.NewBimProductionActivity;
import com.lorleria.linkeddesigner.activities.warehouse.NewDmtDhProductionActivity;
import com.lorleria.linkeddesigner.activities.warehouse.NewShaPanProductionActivity;
import com.lorleria.linkeddesigner.activities.warehouse.XgtProductionActivity;
import com.lorleria.linkeddesigner.adapters.ShopServiceAdapter2;
import com.lorleria.linkeddesigner.util.AppPreferences;
import com.lorleria.linkeddesigner.util.DialogHelper;
import com.lorleria.linkeddesigner.util.ShopApi;
import com.lorleria.linkeddesigner.util.AttributeFilterPanel;
import com.lorleria.linkeddesigner.util.OrderSortPopup;
import com.lorleria.linkeddesigner.util.BusinessTypePanel;
import com.lorleria.linkeddesigner.util.AttributeFilterPanel2;
import com.lorleria.linkeddesigner.util2.ScreenUtils;
import com.lorleria.linkeddesigner.library.PullToRefreshBase;
import com.lorleria.linkeddesigner.library.PullToRefreshListView;
import com.lorleria.linkeddesigner.model.BusinessTypeModel;
import com.lorleria.linkeddesigner.model.ErrorResponse;
import com.lorleria.linkeddesigner.model.ShopServiceItem;
import com.lorleria.linkeddesigner.model.ShopServiceItemContent;
import com.lorleria.linkeddesigner.model.SubBusinessTypeModel;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The activity is its own click handler and the callback target for all four filter panels, so the
 * filter state lives in its fields rather than in the panels.
 */
public class ShopUnSellingActivity extends Activity implements View.OnClickListener, AttributeResultListener, BusinessTypeListener, AttributeSearchListener, FilterListener {

    /*店铺Id*/
    private String shopId;
    /*服务库类型*/
    private String shopCategory;

    /**
     * The list view, the backing list and the adapter are wired once in initViews. The adapter is
     * built over this same items list, which loadItems changes in place, so the field must not be
     * reassigned after that.
     */
    private PullToRefreshListView refreshListView;
    private ArrayList<ShopServiceItem> items;
    private ShopServiceAdapter2 adapter;

    private View editContentLayout; // edit content layout
    /**
     * Decides whether a tap on the manage label enters or leaves selection mode. It also controls
     * whether the delete and on-sale bar and the select-all label are shown.
     */
    private boolean editing; // 是否正处于编辑状态

    private TextView manageText;

    /**
     * Its displayed text doubles as state: onClick compares it with chooseAllText to decide
     * whether the next tap selects or deselects everything.
     */
    private TextView selectAllText; // 全选/全不选

    /**
     * One shared reference is used by loadItems (when toast is true), publishItems and
     * deleteItems. Each callback dismisses whatever dialog the field holds at that moment.
     */
    private ProgressDialog progressDialog;
    /**
     * Starts true, so a pull-up before any response only ends the refresh animation. After that it
     * is set from the server's last-page flag.
     */
    private boolean lastPage = true;
    /**
     * A zero-based page index. A pull-up increments it before requesting, a failed load-more
     * decrements it again, and a successful fresh load resets it to 0.
     */
    private int page; // 当前加载的页

    // 操作提示字符串
    private String chooseDeleteFirstText;
    private String iKnowText;
    private String deleteNoticeText;
    private String deleteConfirmText;
    private String confirmText;
    private String cancelText;
    private String chooseSaleFirstText;
    private String saleNoticeText;
    private String saleConfirmText;
    private String chooseAllText;
    private String cancelChooseAllText;
    private String waitingText;

    private TextView titleText;

    /*行业筛选*/
    private View typeSearchView;
    /*属性搜索*/
    private View attributesSearchView;
    /*排序*/
    private View orderSearchView;
    /*自定义筛选*/
    private View filterSearchView;

    /*行业筛选*/
    private BusinessTypePanel businessTypePopup;
    /*属性搜索*/
    private AttributeFilterPanel attributePopup;
    /*排序*/
    private OrderSortPopup orderSortPopup;
    /*自定义筛选*/
    private AttributeFilterPanel2 filterPanel;

    /*行业筛选*/
    private TextView businessTab;
    /*属性搜索*/
    private TextView sortTab;
    /*排序*/
    private TextView orderTab;
    /*自定义筛选*/
    private TextView filterTab;

    /*大行业*/
    private String businessType;
    /*小行业*/
    private String subBusinessType;

    /*属性字段*/
    private HashMap<String, ArrayList<String>> attributeMap;

    /*排序字段*/
    private String sortField = "createTimestamp";
    /*排序规则*/
    private String sortOrder = "desc";

    /*价格区间*/
    private String priceRange;
    /**
     * Default advanced-filter values, overwritten as a group by finishLoadAttributes and passed
     * back to filterPanel.show so the panel opens with the current choices.
     */
    private String typeTag = "all";
    private String commercialTag;
    private String copyrightTag;
    /*地区*/
    private String areaTag = "全国";
    private String style = "all";
    /**
     * -1 means no speed filter. loadItems then sends null instead of a one-element list.
     */
    private int speed = -1;

    /*点中的颜色*/
    private int selectedTabColor;
    /*未点中的颜色*/
    private int normalTabColor;

    /**
     * Dispatches by view id: the manage toggle, select-all, the two bulk actions and the four
     * filter tabs.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.group_tv:
                // Entering management mode shows the action bar and select-all label and switches
                // the adapter into selection mode. Leaving it hides them and clears every
                // selection.
                if (!editing) {
                    editing = true;
                    manageText.setText("取消");

                    editContentLayout.setVisibility(View.VISIBLE);
                    selectAllText.setVisibility(View.VISIBLE);

                    adapter.enterSelectionMode();

                } else {
                    editing = false;
                    manageText.setText("管理");

                    editContentLayout.setVisibility(View.GONE);
                    selectAllText.setVisibility(View.GONE);

                    adapter.clearSelection();
                }
                break;
            case R.id.select_all_tv:
                // The label text picks the action. If the text differs from chooseAllText (for
                // example, before it has ever been set here), the first tap deselects all and sets
                // the label to chooseAllText.
                if (selectAllText.getText().equals(chooseAllText)) {
                    selectAllText.setText(cancelChooseAllText);
                    adapter.selectAll();
                } else {
                    selectAllText.setText(chooseAllText);
                    adapter.deselectAll();
                }
                break;
            case R.id.delete_btn:
                // The ids are collected when the button is tapped and captured by the dialog
                // listener. Checks changed while the confirm dialog is open are not sent.
                final ArrayList<String> ids = getCheckedItemIds();
                // With nothing checked, only an informational dialog appears and no request is
                // made.
                if (ids.size() == 0) {
                    DialogHelper.createMessageDialog(ShopUnSellingActivity.this, chooseDeleteFirstText, iKnowText, null).show();
                } else {
                    DialogHelper.createConfirmDialog(ShopUnSellingActivity.this, deleteNoticeText, deleteConfirmText, confirmText,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                   deleteItems(ids);
                                }
                            }, cancelText, null).show();

                }
                break;
            case R.id.on_sell_btn:
                // Same pattern as delete: collect the checked ids now, confirm, then publish
                // exactly that snapshot.
                final ArrayList<String> uids = getCheckedItemIds();
                if (uids.size() == 0) {
                    DialogHelper.createMessageDialog(ShopUnSellingActivity.this, chooseSaleFirstText, iKnowText, null).show();
                } else {
                    DialogHelper.createConfirmDialog(ShopUnSellingActivity.this, saleNoticeText, saleConfirmText, confirmText,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    publishItems(uids);
                                }
                            }, cancelText, null).show();
                }
                break;

            case R.id.business_ll2:
                showBusinessTab();

                break;
            case R.id.sort_ll2:
                showSortTab();
                break;
            case R.id.filter_ll:
                showFilterTab();
                break;
            case R.id.order_ll:
                showOrderTab();
                break;

            default:
                break;
        }
    }

    /**
     * Caches the dialog and label strings once. onCreate calls it before initViews, so waitingText
     * and the select-all labels exist before any load or click can use them.
     */
    private void loadStrings() {
        chooseDeleteFirstText = getResources().getString(R.string.choose_delete_first);
        iKnowText = getResources().getString(R.string.i_know);
        deleteNoticeText = getResources().getString(R.string.delete_notice);
        deleteConfirmText = getResources().getString(R.string.delete_product_confirm);
        confirmText = getResources().getString(R.string.confirm);
        cancelText = getResources().getString(R.string.cancel);
        chooseSaleFirstText = getResources().getString(R.string.choose_sale_first);
        saleNoticeText = getResources().getString(R.string.sale_notice);
        saleConfirmText = getResources().getString(R.string.sale_product_confirm);
        chooseAllText = getResources().getString(R.string.choose_all);
        cancelChooseAllText = getResources().getString(R.string.cancel_choose_all);
        waitingText = getResources().getString(R.string.data_waiting);
    }

    private void initViews() {
        titleText = (TextView) findViewById(R.id.title_tv);

        editContentLayout = findViewById(R.id.edit_content_ll);

        manageText = (TextView) findViewById(R.id.group_tv);
        manageText.setOnClickListener(this);
        findViewById(R.id.delete_btn).setOnClickListener(this);
        findViewById(R.id.on_sell_btn).setOnClickListener(this);

        selectAllText = (TextView) findViewById(R.id.select_all_tv);
        selectAllText.setOnClickListener(this);


        int width = ScreenUtils.getScreenSize(this)[0];

        // The attribute panel splits the screen width minus a 10 dp margin into three columns. For
        // example, with a 1080 px screen and the 10 dp value coming to 30 px, each item is (1080 -
        // 30) / 3 = 350 px.
        int itemWidth = (int) ((width - ScreenUtils.dpToPx(getApplicationContext(), 10.0F)) / 3f);

        /*行业*/
        typeSearchView = findViewById(R.id.type_search_view);
        // Every panel gets shopCategory, which therefore must already be read from the intent.
        // filterPanel is the only one built with the activity itself rather than the application
        // context.
        businessTypePopup = new BusinessTypePanel(getApplicationContext(), shopCategory, typeSearchView, this);

        /*属性搜索*/
        attributesSearchView = findViewById(R.id.attributes_search_view);
        attributePopup = new AttributeFilterPanel(getApplicationContext(), shopCategory, attributesSearchView, itemWidth, this);

        /*排序*/
        orderSearchView = findViewById(R.id.order_search_view);
        orderSortPopup = new OrderSortPopup(getApplicationContext(), orderSearchView, false, "ITEM", this);

        /*高级筛选*/
        int left = ScreenUtils.dpToPx(getApplicationContext(), 90.0F);
        // The advanced filter uses three columns after a 90 dp left offset, with a 50 dp row
        // height. For example, 1080 px minus 270 px gives 270 px per column.
        int height = ScreenUtils.dpToPx(getApplicationContext(), 50.0F);
        filterSearchView = findViewById(R.id.filter_search_view);
        filterPanel = new AttributeFilterPanel2(ShopUnSellingActivity.this, "ITEM", shopCategory, filterSearchView,
                (int) ((width - left) / 3f), height, this);
        businessTab = (TextView) findViewById(R.id.business_tv2);
        sortTab = (TextView) findViewById(R.id.sort_tv2);
        filterTab = (TextView) findViewById(R.id.filter_tv);
        orderTab = (TextView) findViewById(R.id.order_tv);

        findViewById(R.id.business_ll2).setOnClickListener(this);
        findViewById(R.id.sort_ll2).setOnClickListener(this);
        findViewById(R.id.order_ll).setOnClickListener(this);
        findViewById(R.id.filter_ll).setOnClickListener(this);


        // For the dmt, dh and bim categories, the attribute tab and its separator are hidden.
        // shopCategory must be non-null, because a switch on a null String throws
        // NullPointerException.
        switch (shopCategory) {
            case "dmt":
            case "dh":
            case "bim":
                findViewById(R.id.sort_ll2).setVisibility(View.GONE);
                findViewById(R.id.sort_sep).setVisibility(View.GONE);
                break;

            default:

                break;
        }

        refreshListView = (PullToRefreshListView) this.findViewById(R.id.pull_refresh_list);
        // Pull-down always reloads page 0 without a dialog. Pull-up requests the next page only
        // while lastPage is false; otherwise it just stops the refresh indicator.
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadItems(false, false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (!lastPage) {
                    page++;
                    loadItems(true, false);
                } else {
                    refreshListView.onRefreshComplete();
                }
            }
        });
        // The list and adapter are created after the panels but before setRefreshing, so a load
        // started by the refreshing state has its target list ready.
        items = new ArrayList<>();
        adapter = new ShopServiceAdapter2(getApplicationContext(), items);

        ListView refreshableView = refreshListView.getRefreshableView();
        refreshableView.setAdapter(adapter);

        refreshableView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position is shifted down by one before indexing items. For example,
                // position 1 opens items.get(0).
                openProductionActivity(position - 1);
            }
        });

        // Puts the list into its refreshing state as the screen opens. The pull-down listener
        // above is what calls loadItems(false, false).
        refreshListView.setRefreshing();
    }

    /**
     * 作品列表数据加载
     *
     * @param loadMore 是否为分页加载
     * @param toast    是否显示进度框
     */
    private void loadItems(final boolean loadMore, final boolean toast) {
        // With toast set, a cancelable progress dialog is shown; otherwise the pull-to-refresh
        // indicator is the only feedback, and the callbacks end whichever one was started.
        if (toast) {
            progressDialog = ProgressDialog.show(this, null, waitingText, true, true);
        }

        // A fresh load always asks for page 0. A load-more uses page, which the pull-up handler
        // has already incremented.
        int requestPage = 0;
        if (loadMore) {
            requestPage = page;
        }

        String token = AppPreferences.getAccessToken(getApplicationContext());
        HashMap<String, String> headers = new HashMap<>();
        headers.put("X-Auth-Token", token);
        ArrayList<Integer> lis = null;
        try {
            // The single speed value is wrapped in a one-element list, or left null when speed is
            // -1, meaning no speed filter.
            if (speed != -1) {
                lis = new ArrayList<>();
                lis.add(speed);
            }
            // Asks for items in the "down" state for this shop, 100 per page, with every current
            // filter and sort field. Null filter fields are passed through as they are.
            ShopApi.searchUpDownItems(getApplicationContext(), headers, "ITEMS_DOWNLOAD_TASK", "down", shopId, null, null, businessType,
                    subBusinessType, attributeMap, priceRange, typeTag, commercialTag, copyrightTag, areaTag, style, lis, "100", requestPage, sortField, sortOrder, new ResponseCallback<String>() {
                        @Override
                        public void onFailure(int statusCode, Request response, Exception error) {
                            ErrorResponse errorResponse = ShopApi.toErrorResponse(statusCode, error);
                            Log.e("getWareHose datas", "" + statusCode);
                            Log.e("getWareHose datas", errorResponse.getMessage());

                            if (toast) {
                                progressDialog.dismiss();
                            } else {
                                refreshListView.onRefreshComplete();
                            }
                            // Rolls back the pull-up increment so the next pull-up retries the
                            // same page. For example, if page 2 fails, page returns to 1 and the
                            // next pull-up requests 2 again.
                            if (loadMore) {
                                page--;
                            }
                            DialogHelper.showError(ShopUnSellingActivity.this, statusCode, errorResponse, "获取数据失败!");
                        }

                        @Override
                        public void onSuccess(int statusCode, String content) {
                            ShopServiceItemContent siic = ShopApi.fromJson(content, ShopServiceItemContent.class);
                            // The server's last-page flag is stored before the list is touched; it
                            // gates all later pull-ups.
                            lastPage = siic.isLast();
                            // A fresh load replaces the list and resets page, while a load-more
                            // appends. page is reset only on success, so a failed fresh load keeps
                            // the old page value.
                            if (!loadMore) {
                                items.clear();
                                page = 0;
                            }

                            ArrayList<ShopServiceItem> srvItems = siic.getContent();
                            items.addAll(srvItems);

                            adapter.notifyDataSetChanged();

                            if (toast) {
                                progressDialog.dismiss();
                            } else {
                                refreshListView.onRefreshComplete();
                            }

                            // The title shows the server's total count, not items.size(). For
                            // example, after one 100-item page of 250 total, it shows 250.
                            titleText.setText("作品（" + siic.getTotalElements() + "个）");
                        }
                    });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses the detail screen by shop category. Unknown categories open nothing. The item id,
     * shop id and category travel as extras, and request code 1002 is matched in onActivityResult.
     */
    private void openProductionActivity(int position) {
        Intent intent = null;
        switch (shopCategory) {
            case "xgt":
                intent = new Intent(ShopUnSellingActivity.this, XgtProductionActivity.class);
                break;
            case "sp":
                intent = new Intent(ShopUnSellingActivity.this, NewShaPanProductionActivity.class);
                break;
            case "bim":
                intent = new Intent(ShopUnSellingActivity.this, NewBimProductionActivity.class);
                break;
            case "dmt":
            case "dh":
                intent = new Intent(ShopUnSellingActivity.this, NewDmtDhProductionActivity.class);
                break;
            default:

                break;
        }
        if (intent != null) {
            intent.putExtra("SHOP_ID", shopId);
            intent.putExtra("SHOP_CATEGORY", shopCategory);
            intent.putExtra("itemId", items.get(position).getId());
            startActivityForResult(intent, 1002);
        }

    }

    /**
     * 上架
     *
     * @param ids
     */
    private void publishItems(final ArrayList<String> ids) {
        // Without a token, a toast appears and the method returns before any dialog is shown, so
        // nothing needs dismissing.
        String token = AppPreferences.getAccessToken(ShopUnSellingActivity.this);
        if (token == null) {
            DialogHelper.showToast(this, "accessToken is null");
            return;
        }
        progressDialog = ProgressDialog.show(this, null, waitingText, true, true);
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("X-Auth-Token", token);
        try {
            // Sends the whole id list in one request with the "publish" action. On success, reload
            // refetches page 0 with a dialog, so the published items drop out of this off-sale
            // list only through that reload.
            ShopApi.updateLibraryItemList(getApplicationContext(), headers, "ITEMS_ENABLE_TASK", shopId, "publish", ids, new ResponseCallback<String>() {
                @Override
                public void onFailure(int statusCode, Request response, Exception error) {
                    progressDialog.dismiss();
                    ErrorResponse errorResponse = ShopApi.toErrorResponse(statusCode, error);
                    Log.e("enable Shop items", "" + statusCode);
                    Log.e("enable Shop items", errorResponse.getMessage());
                    DialogHelper.showError(ShopUnSellingActivity.this, statusCode, errorResponse, "上架失败!");
                }

                @Override
                public void onSuccess(int statusCode, String content) {
                    progressDialog.dismiss();
                    reload();
                }
            });
        } catch (UnsupportedEncodingException e) {
            Log.e("enable Shop items", e.getMessage());
            progressDialog.dismiss();
        }
    }

    /**
     * 获取选中项
     *
     * @return 选中项的id集合
     */
    private ArrayList<String> getCheckedItemIds() {
        // Scans every loaded item, including those appended by earlier load-more pages, and keeps
        // list order. It returns an empty list, never null, when nothing is checked.
        ArrayList<String> ids = new ArrayList<>();
        for (ShopServiceItem item : items) {
            if (item.isChecked()) {
                ids.add(item.getId());
            }
        }
        return ids;
    }

    /**
     * 删除Item
     *
     * @param itemIds
     */
    private void deleteItems(final ArrayList<String> itemIds) {
        // The dialog is shown before the request starts, and each path below, including the
        // encoding exception, dismisses it.
        progressDialog = ProgressDialog.show(this, null, waitingText, true, true);
        String token = AppPreferences.getAccessToken(ShopUnSellingActivity.this);

        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("X-Auth-Token", token);
        try {
            // Deletes all selected ids in one request. As with publish, the list refreshes only
            // through reload on success.
            ShopApi.updateLibraryItems(getApplicationContext(), headers, "ITEMS_DELETE_TASK", shopId, itemIds, new ResponseCallback<String>() {
                @Override
                public void onFailure(int statusCode, Request response, Exception error) {
                    progressDialog.dismiss();
                    ErrorResponse errorResponse = ShopApi.toErrorResponse(statusCode, error);
                    Log.e("delete items", "" + statusCode);
                    Log.e("delete items", errorResponse.getMessage());
                    DialogHelper.showError(ShopUnSellingActivity.this, statusCode, errorResponse, "删除失败!");
                }

                @Override
                public void onSuccess(int statusCode, String content) {
                    progressDialog.dismiss();
                    reload();
                }
            });
        } catch (UnsupportedEncodingException e) {
            Log.e("delete items", e.getMessage());
            progressDialog.dismiss();
        }
    }

    /**
     * 重载数据
     */
    private void reload() {
        loadItems(false, true);
    }

    /**
     * 重置tab的颜色
     */
    private void resetTabColors() {
        sortTab.setTextColor(normalTabColor);
        businessTab.setTextColor(normalTabColor);
        filterTab.setTextColor(normalTabColor);
        orderTab.setTextColor(normalTabColor);
    }

    /*行业筛选显示*/
    private void showBusinessTab() {
        sortTab.setTextColor(normalTabColor);
        businessTab.setTextColor(selectedTabColor);
        filterTab.setTextColor(normalTabColor);
        orderTab.setTextColor(normalTabColor);

        attributesSearchView.setVisibility(View.GONE);
        orderSearchView.setVisibility(View.GONE);
        filterSearchView.setVisibility(View.GONE);

        businessTypePopup.show();

    }

    /*属性筛选显示*/
    private void showSortTab() {
        sortTab.setTextColor(selectedTabColor);
        businessTab.setTextColor(normalTabColor);
        filterTab.setTextColor(normalTabColor);
        orderTab.setTextColor(normalTabColor);

        typeSearchView.setVisibility(View.GONE);
        orderSearchView.setVisibility(View.GONE);
        filterSearchView.setVisibility(View.GONE);

        attributePopup.show();
    }

    /*高级筛选显示*/
    private void showFilterTab() {
        sortTab.setTextColor(normalTabColor);
        businessTab.setTextColor(normalTabColor);
        filterTab.setTextColor(selectedTabColor);
        orderTab.setTextColor(normalTabColor);

        typeSearchView.setVisibility(View.GONE);
        orderSearchView.setVisibility(View.GONE);
        attributesSearchView.setVisibility(View.GONE);

        // The current advanced-filter values are handed to the panel so it opens with what is
        // already applied.
        filterPanel.show(typeTag, commercialTag, areaTag, style, speed);


    }

    /*排序显示*/
    private void showOrderTab() {

        sortTab.setTextColor(normalTabColor);
        businessTab.setTextColor(normalTabColor);
        filterTab.setTextColor(normalTabColor);
        orderTab.setTextColor(selectedTabColor);

        typeSearchView.setVisibility(View.GONE);
        attributesSearchView.setVisibility(View.GONE);
        filterSearchView.setVisibility(View.GONE);

        orderSortPopup.show();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_shop_unselling);
        shopId = getIntent().getStringExtra("SHOP_ID");
        shopCategory = getIntent().getStringExtra("SHOP_CATEGORY");

        selectedTabColor = getResources().getColor(R.color.color_f2554c);
        normalTabColor = getResources().getColor(R.color.color_808080);

        loadStrings();

        initViews();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only when the detail screen reported RESULT_OK for request 1002. Any other
        // result keeps the current list and page.
        if (1002 == requestCode) {
            if (resultCode == RESULT_OK) {
                reload();
            }
        }
    }

    @Override
    public void onCancel() {
        resetTabColors();

    }

    @Override
    public void onSelected(BusinessTypeModel typeModel, SubBusinessTypeModel subTypeModel) {
        if (typeModel != null) {
            if (typeModel.getValue().equals("all")) {
                businessType = null;
                subBusinessType = null;

            } else {
                businessType = typeModel.getValue();

                if (subTypeModel == null) {
                    subBusinessType = null;
                } else if (subTypeModel.getValue().equals("all")) {
                    subBusinessType = null;
                } else {
                    subBusinessType = subTypeModel.getValue();
                }
            }
        } else {
            businessType = null;
            subBusinessType = null;
        }
        resetTabColors();
        loadItems(false, true);

    }

    @Override
    public void onAttributePanelClosed() {
        resetTabColors();
    }

    @Override
    public void onOrderSelected(String name, String value) {
        Log.e("searchorder", value);
        switch (value) {
            case "最新上传":
                sortField = "createTimestamp";
                sortOrder = "desc";
                break;
            case "最新上架":
                sortField = "enabledTimestamp";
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
            case "价格由高到低":
                sortField = "upperPrice";
                sortOrder = "desc";
                break;
            case "价格由低到高":
                sortField = "price";
                sortOrder = "asc";
                break;
            case "查看最多":
                sortField = "pageView";
                sortOrder = "desc";
                break;
            case "收藏最多":
                sortField = "collectorCount";
                sortOrder = "desc";
                break;
            default:
                break;
        }
        resetTabColors();

        loadItems(false, true);
    }

    @Override
    public void onOrderClosed() {
        resetTabColors();
    }

    @Override
    public void finishLoadAttributes(String priceRange, String typeTag, String commercialTag, String copyrightTag, String areaTag, String style, int speed) {
        this.priceRange = priceRange;
        this.typeTag = typeTag;
        this.commercialTag = commercialTag;
        this.copyrightTag = copyrightTag;
        this.areaTag = areaTag;
        this.style = style;
        this.speed = speed;

        resetTabColors();

        loadItems(false, true);
    }

    /*属性筛选响应*/
    @Override
    public void onResult(HashMap<String, ArrayList<String>> attributeMap) {
        // Replaces the whole attribute map with the one the panel returns, which loadItems then
        // passes to the search request unchanged.
        this.attributeMap = attributeMap;

        resetTabColors();

        loadItems(false, true);
    }
}
