/*
 * Shows a shop's transaction history in three tabbed, paged pull-to-refresh lists. Each tab is
 * requested with its own task name and filter argument: null, "income" or "outgoings". onCreate
 * wires the tab headers and builds each list with its own items, adapter, page counter and flags,
 * then selects the first tab. Selecting a tab highlights its header, shows only its list and, the
 * first time, calls setRefreshing on it. Pulling down fetches page 0 and replaces the items, while
 * pulling up appends the next page unless the last response marked the end; tapping a row opens
 * DealDetailActivity with that row's id.
 */
package com.lorleria.linkeddesigner.activities.wallet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import okhttp3.Request;

import com.lorleria.linkeddesigner.R;
import com.lorleria.linkeddesigner.adapters.TransactionHistoryAdapter;
import com.lorleria.linkeddesigner.callback.ResponseCallback;
import com.lorleria.linkeddesigner.library.PullToRefreshBase;
import com.lorleria.linkeddesigner.library.PullToRefreshListView;
import com.lorleria.linkeddesigner.model.ErrorResponse;
import com.lorleria.linkeddesigner.model.TransactionHistoryContent;
import com.lorleria.linkeddesigner.model.TransactionHistoryModel;
import com.lorleria.linkeddesigner.util.AppPreferences;
import com.lorleria.linkeddesigner.util.DialogHelper;
import com.lorleria.linkeddesigner.util.ShopApi;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Each of the three tabs owns a parallel set of fields: list view, items, adapter, page, loaded
 * flag and last flag. The load, init and tab code repeats once per tab, so a change to one tab's
 * handling has to be made in all three.
 */
public class DealHistoryActivity extends Activity implements View.OnClickListener {
    private PullToRefreshListView applyRefreshList;
    private PullToRefreshListView unstartRefreshList;
    private PullToRefreshListView ongoingRefreshList;
    private ArrayList<TransactionHistoryModel> applyItems;
    private ArrayList<TransactionHistoryModel> unstartItems;
    private ArrayList<TransactionHistoryModel> ongoingItems;
    private TransactionHistoryAdapter applyAdapter;
    private TransactionHistoryAdapter unstartAdapter;
    private TransactionHistoryAdapter ongoingAdapter;
    /**
     * Index of the last page appended to this tab. A successful pull-down resets it to 0; it is
     * incremented before a pull-up request and decremented again if that request fails.
     */
    private int applyPage;
    private int unstartPage;
    private int ongoingPage;
    // true until the tab's list has been refreshed for the first time
    private boolean applyLoaded = true;
    private boolean unstartLoaded = true;
    private boolean ongoingLoaded = true;
    /**
     * Copied from each response's isLast. Starting at true means a pull-up before any response
     * sends no request and only ends the refresh.
     */
    private boolean applyIsLast = true;
    private boolean unstartIsLast = true;
    private boolean ongoingIsLast = true;

    private int unselectedColor;
    private int selectedColor;

    /**
     * Must run before selectTab, which reads both colors. It also registers this activity as the
     * click listener for the three tab containers, whose ids onClick passes straight to selectTab.
     */
    private void initColors() {
        unselectedColor = getResources().getColor(R.color.color_808080);
        selectedColor = getResources().getColor(R.color.color_f2554c);

        findViewById(R.id.apply_ll).setOnClickListener(this);
        findViewById(R.id.unstart_ll).setOnClickListener(this);
        findViewById(R.id.ongoing_ll).setOnClickListener(this);
    }

    /**
     * All three headers are reset to the unselected look before one is highlighted, so at most one
     * header is marked. An id outside the three cases leaves all headers unselected and the lists'
     * visibility unchanged.
     */
    private void selectTab(int id) {
        ((TextView) findViewById(R.id.apply_tv)).setTextColor(unselectedColor);
        ((TextView) findViewById(R.id.unstart_tv)).setTextColor(unselectedColor);
        ((TextView) findViewById(R.id.ongoing_tv)).setTextColor(unselectedColor);

        findViewById(R.id.apply_iv).setVisibility(View.INVISIBLE);
        findViewById(R.id.unstart_iv).setVisibility(View.INVISIBLE);
        findViewById(R.id.ongoing_iv).setVisibility(View.INVISIBLE);

        switch (id) {
            case R.id.apply_ll:
                ((TextView) findViewById(R.id.apply_tv)).setTextColor(selectedColor);
                findViewById(R.id.apply_iv).setVisibility(View.VISIBLE);
                applyRefreshList.setVisibility(View.VISIBLE);
                unstartRefreshList.setVisibility(View.GONE);
                ongoingRefreshList.setVisibility(View.GONE);
                // The flag is cleared before setRefreshing, so later visits to this tab keep the
                // current items. loadApplyItems(false) also clears it, so a list already pulled
                // down is not refreshed again on selection.
                if (applyLoaded) {
                    applyLoaded = false;
                    applyRefreshList.setRefreshing();
                }
                break;
            case R.id.unstart_ll:
                ((TextView) findViewById(R.id.unstart_tv)).setTextColor(selectedColor);
                findViewById(R.id.unstart_iv).setVisibility(View.VISIBLE);
                applyRefreshList.setVisibility(View.GONE);
                unstartRefreshList.setVisibility(View.VISIBLE);
                ongoingRefreshList.setVisibility(View.GONE);
                if (unstartLoaded) {
                    unstartLoaded = false;
                    unstartRefreshList.setRefreshing();
                }
                break;
            case R.id.ongoing_ll:
                ((TextView) findViewById(R.id.ongoing_tv)).setTextColor(selectedColor);
                findViewById(R.id.ongoing_iv).setVisibility(View.VISIBLE);
                applyRefreshList.setVisibility(View.GONE);
                unstartRefreshList.setVisibility(View.GONE);
                ongoingRefreshList.setVisibility(View.VISIBLE);
                if (ongoingLoaded) {
                    ongoingLoaded = false;
                    ongoingRefreshList.setRefreshing();
                }
                break;
        }
    }

    /**
     * With reload true, the page stored in applyPage is fetched and appended; with false, page 0
     * is fetched to replace the list. Changes to the page, isLast and items happen only in the
     * callbacks.
     */
    private void loadApplyItems(final boolean reload) {
        int page = 0;
        if (reload) {
            page = applyPage;
        } else {
            applyLoaded = false;
        }
        String accessToken = AppPreferences.getAccessToken(getApplicationContext());
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("X-Auth-Token", accessToken);
        String shopId = AppPreferences.getCurrentShop(getApplicationContext()).getId();
        // All three tabs send the same request except for the task name and the filter argument;
        // this tab passes null.
        ShopApi.getTransactionHistories(getApplicationContext(), headers, "ITEMS_DOWNLOAD_TASK", shopId, null, "1000", page, new ResponseCallback<String>() {
            @Override
            public void onFailure(int statusCode, Request response, Exception error) {
                ErrorResponse errorResponse = ShopApi.toErrorResponse(statusCode, error);
                Log.e("getTransactionHistories", statusCode + "");
                Log.e("getTransactionHistories", errorResponse.getMessage());

                // The refresh animation ends before the error dialog appears. For a pull-up the
                // page is rolled back so the next pull-up asks for the same page: applyPage 2
                // fails, drops back to 1, and the retry raises it to 2 again.
                applyRefreshList.onRefreshComplete();
                if (reload) {
                    applyPage--;
                }
                DialogHelper.showError(DealHistoryActivity.this, statusCode, errorResponse, "获取数据失败!");
            }

            @Override
            public void onSuccess(int statusCode, String body) {
                TransactionHistoryContent transactionHistoryContent = ShopApi.fromJson(body, TransactionHistoryContent.class);

                // Taken from every response, including a pull-down, so a list refreshed from page
                // 0 can be paged again.
                applyIsLast = transactionHistoryContent.isLast();
                // A pull-down replaces the items and restarts paging at page 0; a pull-up keeps
                // them and appends.
                if (!reload) {
                    applyItems.clear();
                    applyPage = 0;
                }
                applyItems.addAll(transactionHistoryContent.getContent());
                // applyItems is changed in place, and the adapter was built from it, so this call
                // is what brings the rows up to date.
                applyAdapter.notifyDataSetChanged();
                applyRefreshList.onRefreshComplete();
            }
        });
    }

    private void initApplyList() {
        applyRefreshList = (PullToRefreshListView) findViewById(R.id.apply_pull_refresh_list);
        // OnRefreshListener2 gives separate pull-down and pull-up callbacks, which map to
        // loadApplyItems(false) and loadApplyItems(true).
        applyRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadApplyItems(false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // On the last page no request is sent; onRefreshComplete() is called instead.
                if (!applyIsLast) {
                    // Incremented before the request, because loadApplyItems(true) reads applyPage
                    // as the page to fetch; onFailure undoes it.
                    applyPage++;
                    loadApplyItems(true);
                } else {
                    applyRefreshList.onRefreshComplete();
                }
            }
        });
        // The list is created here and handed to the adapter, and the load callbacks clear and
        // fill this same list.
        applyItems = new ArrayList<TransactionHistoryModel>();
        applyAdapter = new TransactionHistoryAdapter(getApplicationContext(), applyItems);
        ListView lv = applyRefreshList.getRefreshableView();
        lv.setAdapter(applyAdapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(DealHistoryActivity.this, DealDetailActivity.class);
                // The clicked position is reduced by one before indexing, so position 1 opens the
                // first item. The item's id becomes the "id" extra that DealDetailActivity reads.
                intent.putExtra("id", applyItems.get(position - 1).getId());
                startActivity(intent);
            }
        });
    }

    /**
     * Works like loadApplyItems but with the unstart tab's fields, passing "income" as the filter
     * argument.
     */
    private void loadUnstartItems(final boolean reload) {
        int page = 0;
        if (reload) {
            page = unstartPage;
        } else {
            unstartLoaded = false;
        }
        String accessToken = AppPreferences.getAccessToken(getApplicationContext());
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("X-Auth-Token", accessToken);
        String shopId = AppPreferences.getCurrentShop(getApplicationContext()).getId();
        ShopApi.getTransactionHistories(getApplicationContext(), headers, "UNSTART_ITEMS_DOWNLOAD_TASK", shopId, "income", "1000", page, new ResponseCallback<String>() {
            @Override
            public void onFailure(int statusCode, Request response, Exception error) {
                ErrorResponse errorResponse = ShopApi.toErrorResponse(statusCode, error);
                Log.e("getTransactionHistories", statusCode + "");
                Log.e("getTransactionHistories", errorResponse.getMessage());

                unstartRefreshList.onRefreshComplete();
                // A failed pull-up rolls unstartPage back, so the next pull-up retries the same
                // page.
                if (reload) {
                    unstartPage--;
                }
                DialogHelper.showError(DealHistoryActivity.this, statusCode, errorResponse, "获取数据失败!");
            }

            @Override
            public void onSuccess(int statusCode, String body) {
                TransactionHistoryContent transactionHistoryContent = ShopApi.fromJson(body, TransactionHistoryContent.class);

                // The unstart tab's end flag is refreshed from each response, pull-down or
                // pull-up.
                unstartIsLast = transactionHistoryContent.isLast();
                if (!reload) {
                    unstartItems.clear();
                    unstartPage = 0;
                }
                unstartItems.addAll(transactionHistoryContent.getContent());
                unstartAdapter.notifyDataSetChanged();
                unstartRefreshList.onRefreshComplete();
            }
        });
    }

    /**
     * Same wiring as initApplyList, using the unstart tab's list view, items, adapter, page and
     * flags.
     */
    private void initUnstartList() {
        unstartRefreshList = (PullToRefreshListView) findViewById(R.id.unstart_pull_refresh_list);
        unstartRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadUnstartItems(false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (!unstartIsLast) {
                    unstartPage++;
                    loadUnstartItems(true);
                } else {
                    unstartRefreshList.onRefreshComplete();
                }
            }
        });
        unstartItems = new ArrayList<TransactionHistoryModel>();
        unstartAdapter = new TransactionHistoryAdapter(getApplicationContext(), unstartItems);
        ListView lv = unstartRefreshList.getRefreshableView();
        lv.setAdapter(unstartAdapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(DealHistoryActivity.this, DealDetailActivity.class);
                // The same one-off offset as the apply tab: position 1 maps to unstartItems index
                // 0.
                intent.putExtra("id", unstartItems.get(position - 1).getId());
                startActivity(intent);
            }
        });
    }

    /**
     * Works like loadApplyItems but with the ongoing tab's fields, passing "outgoings" as the
     * filter argument.
     */
    private void loadOngoingItems(final boolean reload) {
        int page = 0;
        if (reload) {
            page = ongoingPage;
        } else {
            ongoingLoaded = false;
        }
        String accessToken = AppPreferences.getAccessToken(getApplicationContext());
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("X-Auth-Token", accessToken);
        String shopId = AppPreferences.getCurrentShop(getApplicationContext()).getId();
        ShopApi.getTransactionHistories(getApplicationContext(), headers, "ONGOING_ITEMS_DOWNLOAD_TASK", shopId, "outgoings", "1000", page, new ResponseCallback<String>() {
            @Override
            public void onFailure(int statusCode, Request response, Exception error) {
                ErrorResponse errorResponse = ShopApi.toErrorResponse(statusCode, error);
                Log.e("getTransactionHistories", statusCode + "");
                Log.e("getTransactionHistories", errorResponse.getMessage());

                ongoingRefreshList.onRefreshComplete();
                // A failed pull-up rolls ongoingPage back, so the next pull-up retries the same
                // page.
                if (reload) {
                    ongoingPage--;
                }
                DialogHelper.showError(DealHistoryActivity.this, statusCode, errorResponse, "获取数据失败!");
            }

            @Override
            public void onSuccess(int statusCode, String body) {
                TransactionHistoryContent transactionHistoryContent = ShopApi.fromJson(body, TransactionHistoryContent.class);

                ongoingIsLast = transactionHistoryContent.isLast();
                // A pull-down clears the ongoing items and resets paging to 0 before the new page
                // is added.
                if (!reload) {
                    ongoingItems.clear();
                    ongoingPage = 0;
                }
                ongoingItems.addAll(transactionHistoryContent.getContent());
                ongoingAdapter.notifyDataSetChanged();
                ongoingRefreshList.onRefreshComplete();
            }
        });
    }

    /**
     * Same wiring as initApplyList for the ongoing tab.
     */
    private void initOngoingList() {
        ongoingRefreshList = (PullToRefreshListView) findViewById(R.id.ongoing_pull_refresh_list);
        ongoingRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadOngoingItems(false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (!ongoingIsLast) {
                    ongoingPage++;
                    loadOngoingItems(true);
                } else {
                    ongoingRefreshList.onRefreshComplete();
                }
            }
        });
        ongoingItems = new ArrayList<TransactionHistoryModel>();
        ongoingAdapter = new TransactionHistoryAdapter(getApplicationContext(), ongoingItems);
        ListView lv = ongoingRefreshList.getRefreshableView();
        lv.setAdapter(ongoingAdapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(DealHistoryActivity.this, DealDetailActivity.class);
                // Position 1 maps to ongoingItems index 0, and that item's id is passed on as the
                // "id" extra.
                intent.putExtra("id", ongoingItems.get(position - 1).getId());
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the three tab containers register this listener, so v.getId() is one of the ids
        // selectTab handles.
        selectTab(v.getId());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deal_history);

        // The order matters: selectTab needs the colors and all three list fields, so every init
        // must run first. Otherwise showing or hiding the lists would dereference null fields.
        initColors();
        initApplyList();
        initUnstartList();
        initOngoingList();
        // Opens on the apply tab and, because applyLoaded starts true, calls setRefreshing on its
        // list.
        selectTab(R.id.apply_ll);
    }
}
