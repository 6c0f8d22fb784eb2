/*
 * Shows a two-column grid of five fixed warehouse menu slots and fills their figures from the
 * stocktaking endpoint. initView builds the slot models in the order mx, sm, sc, cj, js, wires the
 * adapter and the click and refresh listeners, then puts the grid into its refreshing state. Each
 * refresh runs loadMaterialCounts, which matches response entries to slots by material type and
 * redraws the grid. Tapping a slot passes its type to openKuPage, which opens a screen only for
 * the mx and js types. Shop id and category come from the fragment arguments read in onCreate,
 * before the view is built.
 */
package com.lorleria.linkeddesigner.activities.warehouse;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class KuMenuFragment extends Fragment {

    /**
     * Pull-to-refresh wrapper around the staggered grid; its refresh listener is the only caller
     * of loadMaterialCounts here.
     */
    private PullToRefreshStaggeredGridView gridView;
    /**
     * Half the screen width in pixels, handed to the adapter; a 1080px-wide screen gives 540.
     */
    private int columnWidth;

    private WareHouseAdapter adapter;
    /**
     * Five slot models in fixed order, where indexes 0 to 4 stand for mx, sm, sc, cj and js.
     * loadMaterialCounts and openKuPage index into it by that order, so reordering initView breaks
     * both.
     */
    private ArrayList<WareHouseModel> menuItems;
    private String shopId;
    private String shopCategory;

    /**
     * Requests stock figures with the stored access token in the X-Auth-Token header, then copies
     * count, categories and page views onto the matching slots.
     */
    private void loadMaterialCounts() {

        String accessToken = AppPreferences.getAccessToken(getActivity().getApplicationContext());

        HashMap<String, String> headers = new HashMap<String, String>();

        headers.put("X-Auth-Token", accessToken);

        ShopApi.stocktakingShops(getActivity().getApplicationContext(), headers, "REFRESH", new ResponseCallback<String>() {
            @Override
            public void onSuccess(int statusCode, String response) {

                // Ends the pull animation before parsing, so it stops even when the response holds
                // no known types.
                gridView.onRefreshComplete();
                Type type = new TypeToken<List<WareHouseModel>>() {
                }.getType();

                List<WareHouseModel> list = ShopApi.fromJsonType(response, type);

                // Entries are matched by material type code. Unknown codes are skipped, and a slot
                // with no entry keeps its earlier values. A repeated code writes the slot again,
                // so the last entry wins.
                for (WareHouseModel item : list) {
                    switch (item.getMaterialType()) {
                        case "mx":
                            menuItems.get(0).setCount(item.getCount());
                            menuItems.get(0).setCategories(item.getCategories());
                            menuItems.get(0).setPageView(item.getPageView());
                            break;
                        case "sm":
                            menuItems.get(1).setCount(item.getCount());
                            menuItems.get(1).setCategories(item.getCategories());
                            menuItems.get(1).setPageView(item.getPageView());
                            break;
                        case "sc":
                            menuItems.get(2).setCount(item.getCount());
                            menuItems.get(2).setCategories(item.getCategories());
                            menuItems.get(2).setPageView(item.getPageView());
                            break;
                        case "cj":
                            menuItems.get(3).setCount(item.getCount());
                            menuItems.get(3).setCategories(item.getCategories());
                            menuItems.get(3).setPageView(item.getPageView());
                            break;
                        case "js":
                            menuItems.get(4).setCount(item.getCount());
                            menuItems.get(4).setCategories(item.getCategories());
                            menuItems.get(4).setPageView(item.getPageView());
                            break;
                    }
                }

                // Redraws the grid after the slot models were changed in place.
                adapter.notifyDataSetChanged();

            }

            @Override
            public void onFailure(int statusCode, Request response, Exception e) {
                // On failure the slots keep their earlier values; the animation is stopped, the
                // status and message are logged and an error dialog is shown.
                gridView.onRefreshComplete();
                ErrorResponse errorResponse = ShopApi.toErrorResponse(statusCode, e);
                Log.e("Materials Stock", "" + statusCode);
                Log.e("Materials Stock", errorResponse.getMessage());
                DialogHelper.showError(getActivity(), statusCode, errorResponse, "获取数据失败!");
            }
        });

    }

    /**
     * Opens the screen for a tapped slot. Only mx and js start an activity; taps on sm, sc and cj
     * do nothing.
     */
    private void openKuPage(String kuType) {

        // Stays 0 when slot 0 has no categories or none with id xgt.
        int count = 0;

        switch (kuType) {
            case "mx":
                Intent productIntent = new Intent(getActivity(), KuActivity.class);
                productIntent.putExtra("SHOP_ID", shopId);
                productIntent.putExtra("SHOP_CATEGORY", shopCategory);
                productIntent.putExtra("KU_TYPE", kuType);
                productIntent.putExtra("TITLE", "模型库");

                // Takes the count of the first xgt category on the mx slot; e.g. categories
                // [{xgt,12},{sp,3}] give COUNT 12.
                if (menuItems.get(0).getCategories() != null && menuItems.get(0).getCategories().size() > 0)
                    for (CountModel item : menuItems.get(0).getCategories()) {
                        if (item.getCategoryId().equals("xgt")) {
                            count = item.getCount();
                            break;
                        }
                    }

                productIntent.putExtra("COUNT", count);

                startActivity(productIntent);
                break;
            case "sm":
                break;
            case "sc":
                break;
            case "cj":
                break;
            case "js":
                // The js slot opens the filter screen fixed to category xgt, with IS_MINE false so
                // it is not limited to the shop's own items.
                Intent intent = new Intent(getActivity(), KuFilterActivity.class);
                intent.putExtra("CATEGORY_ID", "xgt");
                intent.putExtra("SHOP_ID", shopId);
                intent.putExtra("SHOP_CATEGORY", shopCategory);
                intent.putExtra("KU_TYPE", kuType);
                intent.putExtra("IS_MINE", false);

                startActivity(intent);
                break;
        }
    }

    protected void initView(View view) {

        columnWidth = (int) (ScreenUtils.getScreenSize(getActivity())[0] / 2.0f);
        menuItems = new ArrayList<>();

        String type = "";
        WareHouseModel item;

        // Fixed menu slots in the order mx, sm, sc, cj, js
        for (int i = 0; i < 5; i++) {
            switch (i) {
                case 0:
                    type = "mx";
                    break;
                case 1:
                    type = "sm";
                    break;
                case 2:
                    type = "sc";
                    break;
                case 3:
                    type = "cj";
                    break;
                case 4:
                    type = "js";
                    break;

            }

            item = new WareHouseModel();
            item.setMaterialType(type);

            menuItems.add(item);
        }

        gridView = (PullToRefreshStaggeredGridView) view
                .findViewById(R.id.pull_refresh_gridView);

        adapter = new WareHouseAdapter(getActivity().getApplicationContext(), menuItems, false, columnWidth);
        StaggeredGridView refreshableView = gridView
                .getRefreshableView();

        refreshableView.setAdapter(this.adapter);

        refreshableView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent,
                                            View view, int position, long id) {
                        // Looks up the tapped slot by grid position and dispatches on its type
                        // code.
                        WareHouseModel item = menuItems.get(position);

                        openKuPage(item.getMaterialType());
                    }
                });

        gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<StaggeredGridView>() {

            @Override
            public void onRefresh(PullToRefreshBase<StaggeredGridView> refreshView) {
                loadMaterialCounts();
            }
        });
        // Puts the grid into its refreshing state as soon as the view exists; the listener
        // registered above is what loads the figures.
        gridView.setRefreshing();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, shopId and shopCategory stay null and are passed on as null extras.
        Bundle args = getArguments();
        if (args != null) {
            shopId = args.getString("SHOP_ID");
            shopCategory = args.getString("SHOP_CATEGORY");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_ku_menu, container,
                false);
        // Builds the slots and starts the first refresh before the view is returned.
        initView(root);
        return root;
    }

}
