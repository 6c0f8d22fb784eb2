/*
 * Shows a grid of five fixed warehouse tiles (types mx, sm, sc, cj, js) and fills in their counts
 * from the server. setupGrid builds the five placeholder models in a fixed order, attaches the
 * adapter and listeners, and puts the grid into its refreshing state. Each refresh calls
 * loadStock, which sends the stored access token to ShopApi.stocktakingMaterials and copies count
 * and categories into the slot matching each returned type. Tapping a tile passes its type to
 * openCategory, and only mx and js open another screen.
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
import com.lorleria.linkeddesigner.adapters.WareHouseAdapter;
import com.lorleria.linkeddesigner.callback.ResponseCallback;
import com.lorleria.linkeddesigner.util2.ScreenUtils;
import com.lorleria.linkeddesigner.library.PullToRefreshBase;
import com.lorleria.linkeddesigner.library.PullToRefreshStaggeredGridView;
import com.lorleria.linkeddesigner.library.StaggeredGridView;
import com.lorleria.linkeddesigner.model.CountModel;
import com.lorleria.linkeddesigner.model.ErrorResponse;
import com.lorleria.linkeddesigner.model.WareHouseModel;
import com.lorleria.linkeddesigner.util.AppPreferences;
import com.lorleria.linkeddesigner.util.DialogHelper;
import com.lorleria.linkeddesigner.util.ShopApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class KuMenuActivity extends Activity {
    /**
     * Half of the first value returned by ScreenUtils.getScreenSize. For example, 1080 gives 540.
     */
    private int columnWidth;
    private PullToRefreshStaggeredGridView gridView;
    /**
     * Always holds five entries: index 0 to 4 are mx, sm, sc, cj and js. loadStock and
     * openCategory address the slots by these fixed indexes.
     */
    private ArrayList<WareHouseModel> warehouseModels;
    private WareHouseAdapter adapter;

    private String shopId;
    private String shopCategory;

    /**
     * The mx tile opens KuActivity with the xgt count taken from slot 0. The js tile opens
     * KuFilterActivity fixed to category "xgt". Every other type falls through without starting
     * anything.
     */
    private void openCategory(String kuType) {
        Intent intent;
        switch (kuType) {
            case "mx":    // 模型库
                intent = new Intent(KuMenuActivity.this, KuActivity.class);
                intent.putExtra("SHOP_ID", shopId);
                intent.putExtra("SHOP_CATEGORY", shopCategory);
                intent.putExtra("KU_TYPE", kuType);
                intent.putExtra("TITLE", "模型库");
                intent.putExtra("IS_MINE", true);
                // Takes the count of the first category in slot 0 whose id is "xgt". It stays 0
                // when that slot has no categories or no match, for example before the first
                // successful load.
                int xgtCount = 0;
                if(warehouseModels.get(0).getCategories() != null && warehouseModels.get(0).getCategories().size() > 0) {
                    for(CountModel category : warehouseModels.get(0).getCategories()) {
                        if(category.getCategoryId().equals("xgt")) {
                            xgtCount = category.getCount();
                            break;
                        }
                    }
                }
                intent.putExtra("COUNT", xgtCount);
                startActivity(intent);
                break;
            case "sm":
                break;
            case "sc":
                break;
            case "cj":
                break;
            case "js":    // 鉴赏库
                intent = new Intent(KuMenuActivity.this, KuFilterActivity.class);
                intent.putExtra("CATEGORY_ID", "xgt");
                intent.putExtra("SHOP_ID", shopId);
                intent.putExtra("SHOP_CATEGORY", shopCategory);
                intent.putExtra("KU_TYPE", kuType);
                intent.putExtra("IS_MINE", true);
                startActivity(intent);
                break;
        }
    }

    /**
     * The token is read fresh on each refresh and sent as the X-Auth-Token header together with
     * the "REFRESH" argument and the shop id.
     */
    private void loadStock() {
        String token = AppPreferences.getAccessToken(getApplicationContext());
        HashMap<String, String> headers = new HashMap<>();
        headers.put("X-Auth-Token", token);

        ShopApi.stocktakingMaterials(getApplicationContext(), headers, "REFRESH", shopId,
                new ResponseCallback<String>() {
                    @Override
                    public void onFailure(int statusCode, Request response, Exception exception) {
                        // Both callbacks end the pull indicator first, so it stops whether the
                        // request fails or succeeds.
                        gridView.onRefreshComplete();

                        // The status and exception are turned into an ErrorResponse for the log
                        // and the error dialog. The tile data from earlier loads is left as it
                        // was.
                        ErrorResponse errorResponse = ShopApi.toErrorResponse(statusCode, exception);

                        Log.e("Materials Stock", statusCode + "");
                        Log.e("Materials Stock", errorResponse.getMessage());

                        DialogHelper.showError(KuMenuActivity.this, statusCode, errorResponse, "获取数据失败!");
                    }

                    @Override
                    public void onSuccess(int statusCode, String content) {
                        gridView.onRefreshComplete();

                        // The response is a JSON array parsed into models. Each entry is routed by
                        // its material type to the fixed slot of that type. An entry with an
                        // unknown type is ignored, and a slot with no entry keeps its old values.
                        // If a type appears twice, the later entry wins.
                        List<WareHouseModel> wareHouseModels = (List<WareHouseModel>) ShopApi.fromJsonType(content, new TypeToken<List<WareHouseModel>>(){}.getType());
                        for (WareHouseModel model : wareHouseModels) {
                            switch(model.getMaterialType()) {
                                case "mx":
                                    warehouseModels.get(0).setCount(model.getCount());
                                    warehouseModels.get(0).setCategories(model.getCategories());
                                    break;
                                case "sm":
                                    warehouseModels.get(1).setCount(model.getCount());
                                    warehouseModels.get(1).setCategories(model.getCategories());
                                    break;
                                case "sc":
                                    warehouseModels.get(2).setCount(model.getCount());
                                    warehouseModels.get(2).setCategories(model.getCategories());
                                    break;
                                case "cj":
                                    warehouseModels.get(3).setCount(model.getCount());
                                    warehouseModels.get(3).setCategories(model.getCategories());
                                    break;
                                case "js":
                                    warehouseModels.get(4).setCount(model.getCount());
                                    warehouseModels.get(4).setCategories(model.getCategories());
                                    break;
                            }
                        }
                        // The models were changed in place rather than replaced, so the adapter is
                        // told to redraw.
                        adapter.notifyDataSetChanged();
                    }
                });
    }

    protected void setupGrid() {
        columnWidth = (int)(ScreenUtils.getScreenSize(this)[0] / 2f);
        warehouseModels = new ArrayList<>();

        // Builds the five placeholders in the index order that loadStock and openCategory depend
        // on. Each one carries only its type until the first load fills in the counts.
        for(int i=0; i<5; i++) {
            String kuType = "";
            switch (i) {
                case 0:
                    kuType = "mx";
                    break;
                case 1:
                    kuType = "sm";
                    break;
                case 2:
                    kuType = "sc";
                    break;
                case 3:
                    kuType = "cj";
                    break;
                case 4:
                    kuType = "js";
                    break;
            }
            WareHouseModel warehouseModel = new WareHouseModel();
            warehouseModel.setMaterialType(kuType);
            warehouseModels.add(warehouseModel);
        }

        gridView = (PullToRefreshStaggeredGridView) findViewById(R.id.pull_refresh_gridView);
        adapter = new WareHouseAdapter(getApplicationContext(), warehouseModels, true, columnWidth);

        StaggeredGridView listView = gridView.getRefreshableView();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The clicked position is used directly as the index into warehouseModels.
                openCategory(warehouseModels.get(i).getMaterialType());
            }
        });
        gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<StaggeredGridView>() {
            @Override
            public void onRefresh(PullToRefreshBase<StaggeredGridView> refreshView) {
                loadStock();
            }
        });

        // Called after the refresh listener is registered. That listener is the only path to
        // loadStock in this class.
        gridView.setRefreshing();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ku_menu);

        // These extras must be set before setupGrid, because a refresh sends shopId and
        // openCategory forwards both values.
        shopId = getIntent().getStringExtra("SHOP_ID");
        shopCategory = getIntent().getStringExtra("SHOP_CATEGORY");

        setupGrid();
    }
}
