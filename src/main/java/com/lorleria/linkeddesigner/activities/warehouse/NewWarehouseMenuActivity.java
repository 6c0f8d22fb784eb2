/*
 * Shows the current shop's business types as a two-column pull-to-refresh grid, each tile carrying
 * a stocktaking count loaded from the server. An extra "other" tile is appended for records
 * outside the standard types. Pulling the grid calls loadStocktakingCounts, which resets every
 * count and then fills them from the response. Tapping a tile opens a detail screen under request
 * code 1000, and a RESULT_OK return from it puts the grid back into its refreshing state.
 */
package com.lorleria.linkeddesigner.activities.warehouse;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import okhttp3.Request;

import com.google.gson.reflect.TypeToken;
import com.lorleria.linkeddesigner.R;
import com.lorleria.linkeddesigner.callback.ResponseCallback;
import com.lorleria.linkeddesigner.adapters.BusinessTypeAdapter;
import com.lorleria.linkeddesigner.util2.ScreenUtils;
import com.lorleria.linkeddesigner.library.PullToRefreshBase;
import com.lorleria.linkeddesigner.library.PullToRefreshStaggeredGridView;
import com.lorleria.linkeddesigner.library.StaggeredGridView;
import com.lorleria.linkeddesigner.model.BusinessTypeModel;
import com.lorleria.linkeddesigner.model.ErrorResponse;
import com.lorleria.linkeddesigner.model.ShortShop;
import com.lorleria.linkeddesigner.model.StocktakingModel;
import com.lorleria.linkeddesigner.util.AppPreferences;
import com.lorleria.linkeddesigner.util.DialogHelper;
import com.lorleria.linkeddesigner.util.ShopApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NewWarehouseMenuActivity extends Activity {

    /**
     * Tile width in pixels: half of the screen width after a 10dp margin. For example, a 1080px
     * screen at density 3 gives (1080 - 30) / 2 = 525.
     */
    private int itemWidth;
    private BusinessTypeAdapter adapter;
    /**
     * One list is shared by the adapter, the click handler and the success callback, so counts set
     * in the callback appear once the adapter is notified.
     */
    private ArrayList<BusinessTypeModel> businessTypes;
    private PullToRefreshStaggeredGridView refreshGridView;

    // 刷新各业务类别的盘点数量
    private void loadStocktakingCounts() {
        String accessToken = AppPreferences.getAccessToken(this);

        // Without a token only a toast is shown and no request is sent.
        if(accessToken == null)
            DialogHelper.showToast(this, "accessToken is null");
        else {
            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("Content-Type", "application/json");
            headers.put("X-Auth-Token", accessToken);

            ShortShop shop = AppPreferences.getCurrentShop(getApplicationContext());

            // Passes the current shop's id, so a shop must already be stored in preferences.
            ShopApi.stocktakingLibraries(getApplicationContext(), headers, "REFRESH", shop.getId(),
                    new ResponseCallback<String>() {
                        @Override
                        public void onFailure(int statusCode, Request response, Exception e) {
                            // Ends the pull animation first, so the grid leaves its refreshing
                            // state before the error is logged and shown.
                            refreshGridView.onRefreshComplete();

                            ErrorResponse errorResponse =
                                    ShopApi.toErrorResponse(statusCode, e);

                            Log.e("refresh", "" + statusCode);
                            Log.e("refresh", errorResponse.getMessage());

                            DialogHelper.showError(NewWarehouseMenuActivity.this, statusCode, errorResponse, "获取数据失败!");
                        }

                        @Override
                        public void onSuccess(int statusCode, String responseBody) {
                            List<StocktakingModel> stocktakingModels =
                                    ShopApi.fromJsonType(responseBody, new TypeToken<List<StocktakingModel>>(){}.getType());

                            // Counts are zeroed first so that a type missing from this response
                            // shows 0 rather than a value from an earlier load.
                            for (BusinessTypeModel businessType: businessTypes) {
                                businessType.setCount(0);
                            }

                            // Each record is matched to a tile by comparing its business id with
                            // the tile's value. If several records share an id, the last one wins.
                            // The "other" tile gets a count only when a record's id is "other".
                            for (StocktakingModel stocktaking: stocktakingModels) {
                                for (BusinessTypeModel model: businessTypes) {
                                    if (stocktaking.getBusinessId().equals(model.getValue())) {
                                        model.setCount(stocktaking.getCount());
                                    }
                                }
                            }

                            // Redraws the tiles with the new counts, then closes the refresh
                            // indicator.
                            adapter.notifyDataSetChanged();
                            refreshGridView.onRefreshComplete();
                        }
                    });
        }
    }

    /**
     * Hands the shop id, shop category and the chosen type's name and value to the detail screen.
     */
    private void openControlActivity(String bigTypeName, String bigTypeValue) {
        ShortShop shop = AppPreferences.getCurrentShop(getApplicationContext());

        Intent i = new Intent(this, NewWarehouseControlActivity.class);
        i.putExtra("SHOP_ID", shop.getId());
        i.putExtra("SHOP_CATEGORY", shop.getCategoryId());
        i.putExtra("mainTypeName", bigTypeName);
        i.putExtra("mainTypeValue", bigTypeValue);
        // Uses the same request code 1000 as the "other" screen, so returning from either screen
        // is handled by onActivityResult.
        startActivityForResult(i, 1000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Reloads counts only when a child screen reports RESULT_OK; a cancelled child leaves them
        // unchanged.
        if(requestCode == 1000 && resultCode == RESULT_OK) {
            this.refreshGridView.setRefreshing();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_warehouse_menu);

        int screenSizes[] = ScreenUtils.getScreenSize(this);

        int marginLR = ScreenUtils.dpToPx(getApplicationContext(), 10.0f);
        this.itemWidth = (int)((screenSizes[0] - marginLR) / 2.0f);

        // The returned list is appended to below, so it has to accept add.
        this.businessTypes = ShopApi.getSortedBusinessTypes(this.getApplicationContext());

        //非标准的大类 归类到其他
        BusinessTypeModel bigTypeOther = new BusinessTypeModel();
        bigTypeOther.setName("未分类");
        bigTypeOther.setValue("other");
        // Added after the sorted types, so the "other" tile is always the last one in the grid.
        this.businessTypes.add(bigTypeOther);

        this.refreshGridView = (PullToRefreshStaggeredGridView)findViewById(R.id.pull_refresh_gridView);

        this.adapter = new BusinessTypeAdapter(getApplicationContext(), businessTypes, this.itemWidth);
        StaggeredGridView gridView = this.refreshGridView.getRefreshableView();
        gridView.setAdapter(this.adapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Looks the tapped tile up by its position in the shared list.
                BusinessTypeModel model = businessTypes.get(position);

                String bigTypeName = model.getName();
                String bigTypeValue = model.getValue();

                // The "other" value routes to the screen for non-standard types, which receives
                // only the shop id and category.
                if(bigTypeValue.equals("other")) {
                    // 打开非标准分类
                    ShortShop shop = AppPreferences.getCurrentShop(getApplicationContext());

                    Intent i = new Intent(NewWarehouseMenuActivity.this, WarehouseNoTypeActivity.class);
                    i.putExtra("SHOP_ID", shop.getId());
                    i.putExtra("SHOP_CATEGORY", shop.getCategoryId());
                    startActivityForResult(i, 1000);
                } else {
                    // 打开大类明细
                    openControlActivity(bigTypeName, bigTypeValue);
                }
            }
        });

        // The listener has to be registered before the initial setRefreshing call below so that a
        // refresh can reach loadStocktakingCounts.
        this.refreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<StaggeredGridView>() {
            @Override
            public void onRefresh(PullToRefreshBase<StaggeredGridView> pullToRefreshBase) {
                loadStocktakingCounts();
            }
        });

        // Starts in the refreshing state so the counts are requested as soon as the screen opens.
        this.refreshGridView.setRefreshing();
    }
}
