/*
 * Shows a shop's published items of one category in a pull-to-refresh list, and lets the user
 * narrow, sort, open, add and take items off sale. onCreate reads the shop id and category from
 * the launching intent, loads texts and colours, then builds four search panels and the list. Each
 * panel reports back through a listener method, which stores the choice in fields and fetches page
 * 0 again through loadItems. loadItems sends all these fields to ShopApi.searchUpDownItems and
 * either replaces or extends the shared items list that the adapter shows. Child screens use
 * request code 1000, and a RESULT_OK reply reloads the list.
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
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import okhttp3.Request;

import com.lorleria.linkeddesigner.R;
import com.lorleria.linkeddesigner.activities.warehouse.AddXgtProductionActivity;
import com.lorleria.linkeddesigner.activities.warehouse.NewAddBimProductionActivity;
import com.lorleria.linkeddesigner.activities.warehouse.NewAddDmtDhProductionActivity;
import com.lorleria.linkeddesigner.activities.warehouse.NewAddShaPanProductionActivity;
import com.lorleria.linkeddesigner.activities.warehouse.NewBimProductionActivity;
import com.lorleria.linkeddesigner.activities.warehouse.NewDmtDhProductionActivity;
import com.lorleria.linkeddesigner.activities.warehouse.NewShaPanProductionActivity;
import com.lorleria.linkeddesigner.activities.warehouse.XgtProductionActivity;
import com.lorleria.linkeddesigner.adapters.ShopServiceAdapter2;
import com.lorleria.linkeddesigner.callback.AttributeResultListener;
import com.lorleria.linkeddesigner.callback.AttributeSearchListener;
import com.lorleria.linkeddesigner.callback.BusinessTypeListener;
import com.lorleria.linkeddesigner.callback.FilterListener;
import com.lorleria.linkeddesigner.callback.ResponseCallback;
import com.lorleria.linkeddesigner.util2.ScreenUtils;
import com.lorleria.linkeddesigner.library.PullToRefreshBase;
import com.lorleria.linkeddesigner.library.PullToRefreshListView;
import com.lorleria.linkeddesigner.model.BusinessTypeModel;
import com.lorleria.linkeddesigner.model.ErrorResponse;
import com.lorleria.linkeddesigner.model.ShopServiceItem;
import com.lorleria.linkeddesigner.model.ShopServiceItemContent;
import com.lorleria.linkeddesigner.model.SubBusinessTypeModel;
import com.lorleria.linkeddesigner.util.AppPreferences;
import com.lorleria.linkeddesigner.util.AttributeFilterPanel2;
import com.lorleria.linkeddesigner.util.AttributeFilterPanel;
import com.lorleria.linkeddesigner.util.BusinessTypePanel;
import com.lorleria.linkeddesigner.util.DialogHelper;
import com.lorleria.linkeddesigner.util.OrderSortPopup;
import com.lorleria.linkeddesigner.util.ShopApi;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

public class ShopSellingActivity extends Activity implements
		View.OnClickListener, AttributeResultListener,
		BusinessTypeListener, AttributeSearchListener,
		FilterListener {

	/**
	 * Starts true, so a pull-up before the first page arrives just ends the refresh. Each
	 * successful load sets it from the response's last-page flag.
	 */
	private boolean isLastPage = true;
	private String chooseUnsaleFirstMsg;
	private String knowText;
	private String offlineNoticeText;
	private String offlineConfirmText;
	private String confirmText;
	private String cancelText;
	private String chooseAllText;
	private String cancelChooseAllText;
	private String loadingText;

	/**
	 * Tab text colours read in onCreate; the selected one marks the tab whose panel is open.
	 */
	private int selectedColor;
	private int normalColor;

	/**
	 * True while the list is in selection mode, toggled by the group_tv tab.
	 */
	private boolean manageMode;
	/**
	 * Index of the last page fetched. Pull-up increments it before an append load, a failed append
	 * decrements it again, and a successful fresh load resets it to 0.
	 */
	private int page;
	private String businessType;
	private String subBusinessType;
	/**
	 * Sort field and direction sent with each query; these defaults equal the last case in
	 * onOrderSelected.
	 */
	private String sortField = "enabledTimestamp";
	private String sortOrder = "desc";
	/**
	 * Attribute choices from the attribute panel; stays null until onResult delivers a map.
	 */
	private HashMap<String, ArrayList<String>> attributes;
	private String productType = "all";
	private String style;
	private String material;
	private String regionName = "全国";
	private String status = "all";
	/**
	 * Id of the chosen filter, where -1 means none, and loadItems then sends no filter list.
	 */
	private int filterId = -1;
	private String keyword;
	private String shopId;
	private String shopCategory;

	private TextView titleTv;
	private TextView groupTv;
	private TextView businessTv;
	private TextView sortTv;
	private TextView filterTv;
	private TextView orderTv;
	private TextView selectAllTv;

	private Button noSellBtn;
	private View addLl;
	private View typeSearchView;
	private View attributesSearchView;
	private View filterSearchView;
	private View orderSearchView;
	private PullToRefreshListView pullRefreshList;

	/**
	 * The adapter is built over this same list, so changes made here show after
	 * notifyDataSetChanged.
	 */
	private ArrayList<ShopServiceItem> items;
	private ShopServiceAdapter2 adapter;

	private AttributeFilterPanel attributesSearchPanel;
	private BusinessTypePanel typeSearchPanel;
	private OrderSortPopup orderSearchPanel;
	private AttributeFilterPanel2 filterSearchPanel;

    private ProgressDialog progressDialog;

	/**
	 * Opens the detail screen that matches the shop category, for the item at the given index of
	 * items. A category outside the four cases leaves the intent null and nothing happens, while a
	 * null shopCategory makes the string switch throw a NullPointerException. Request code 1000
	 * ties the reply to onActivityResult, which reloads on RESULT_OK.
	 */
	private void openItem(int position) {
		Intent intent = null;

		switch (shopCategory) {
			case "xgt":
				intent = new Intent(this, XgtProductionActivity.class);
				break;
			case "dmt":
			case "dh":
				intent = new Intent(this, NewDmtDhProductionActivity.class);
				break;
			case "bim":
				intent = new Intent(this, NewBimProductionActivity.class);
				break;
			case "sp":
				intent = new Intent(this, NewShaPanProductionActivity.class);
				break;
		}
		if (intent != null) {
			intent.putExtra("SHOP_ID", shopId);
			intent.putExtra("SHOP_CATEGORY", shopCategory);
			intent.putExtra("itemId", items.get(position).getId());
			startActivityForResult(intent, 1000);
		}
	}

    /**
     * Asks the server to unpublish the given item ids for this shop, with a cancelable progress
     * dialog shown while the call runs.
     */
    private void unpublishItems(ArrayList<String> itemIds) {
        String token = AppPreferences.getAccessToken(this);
        // Without a token, no request is sent and no dialog is opened.
        if (token == null) {
            DialogHelper.showToast(this, "accessToken is null");
            return;
        }
        progressDialog = ProgressDialog.show(this, null, loadingText, true, true);
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("X-Auth-Token", token);
        try {
            // The dialog is dismissed on both outcomes. On success, reloadItems opens a fresh
            // dialog and fetches page 0 again, so unpublished items drop out of the list.
            ShopApi.updateLibraryItemList(getApplicationContext(), headers, "ITEMS_DISABLE_TASK", shopId, "unPublish", itemIds, new ResponseCallback<String>() {
                @Override
                public void onFailure(int statusCode, Request headers, Exception e) {
                    progressDialog.dismiss();
                    ErrorResponse errorResponse = ShopApi.toErrorResponse(statusCode, e);
                    Log.e("disable Shop items", "" + statusCode);
                    Log.e("disable Shop items", errorResponse.getMessage());
                    DialogHelper.showError(ShopSellingActivity.this, statusCode, errorResponse, "下架失败!");
                }

                @Override
                public void onSuccess(int statusCode, String body) {
                    progressDialog.dismiss();
                    reloadItems();
                }
            });
        } catch (UnsupportedEncodingException e) {
            // If the request cannot be encoded, no callback will run, so the dialog is closed
            // here.
            Log.e("disable Shop items", e.getMessage());
            progressDialog.dismiss();
        }

    }


	/**
	 * Fetches one page of up to 100 items matching the current filter and sort fields. With append
	 * false it asks for page 0 and the result replaces items; with append true it asks for the
	 * page already stored in page and adds to the end. showDialog picks the loading indicator (a
	 * progress dialog for filter changes, or the pull-to-refresh spinner), and each callback
	 * closes the one that was used.
	 */
	private void loadItems(final boolean append, final boolean showDialog) {
        if (showDialog) {
            progressDialog = ProgressDialog.show(this, null, loadingText, true, true);
        }
		int curPage = 0;
		if (append) {
			curPage = page;
		}
		String token = AppPreferences
				.getAccessToken(getApplicationContext());
		HashMap<String, String> headers = new HashMap<>();
		headers.put("X-Auth-Token", token);

        // Example: filterId 7 sends a list holding only 7, while -1 sends null.
        ArrayList<Integer> filters = null;
        if (filterId != -1) {
            filters = new ArrayList<>();
            filters.add(filterId);
        }
        try {
            ShopApi.searchUpDownItems(getApplicationContext(), headers,
                    "ITEMS_DOWNLOAD_TASK", "up", shopId, null, null,
                    businessType, subBusinessType, attributes,
                    keyword, productType, style,
                    material, regionName, status,
                    filters, "100",
                    curPage, sortField, sortOrder, new ResponseCallback<String>() {
                        @Override
                        public void onFailure(int statusCode, Request headers, Exception e) {
                            ErrorResponse errorResponse = ShopApi.toErrorResponse(statusCode, e);
                            Log.e("getWareHose datas", "" + statusCode);
                            Log.e("getWareHose datas", errorResponse.getMessage());
                            if (showDialog) {
                                progressDialog.dismiss();
                            } else {
                                pullRefreshList.onRefreshComplete();
                            }
                            // Undoes the increment done in onPullUpToRefresh, so the next pull-up
                            // asks for the same page again.
                            if (append) {
                                page--;
                            }
                            DialogHelper.showError(ShopSellingActivity.this, statusCode, errorResponse, "获取数据失败!");
                        }

                        @Override
                        public void onSuccess(int statusCode, String body) {
                            ShopServiceItemContent wareHoseContent = ShopApi.fromJson(body, ShopServiceItemContent.class);
                            // The list and page are reset only here, after success, so a failed
                            // fresh load leaves the old rows shown.
                            isLastPage = wareHoseContent.isLast();
                            if (!append) {
                                items.clear();
                                page = 0;
                            }
                            ArrayList<ShopServiceItem> datas = wareHoseContent.getContent();
                            items.addAll(datas);
                            adapter.notifyDataSetChanged();
                            if (showDialog) {
                                progressDialog.dismiss();
                            } else {
                                pullRefreshList.onRefreshComplete();
                            }
                            // The title shows the server's total match count, not the number of
                            // rows loaded so far.
                            titleTv.setText("作品（" + wareHoseContent.getTotalElements() + "个）");
                        }
                    });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

	}

	/**
	 * Reads all dialog and label texts once. This must run before initViews and any load, since
	 * loadItems uses loadingText.
	 */
	private void loadStrings() {

		chooseUnsaleFirstMsg = getResources()
				.getString(R.string.choose_unsale_first);
		knowText = getResources().getString(R.string.i_know);
		offlineNoticeText = getResources().getString(R.string.offline_notice);
		offlineConfirmText = getResources().getString(
				R.string.offline_product_confirm);
		confirmText = getResources().getString(R.string.confirm);
		cancelText = getResources().getString(R.string.cancel);
		chooseAllText = getResources().getString(R.string.choose_all);
		cancelChooseAllText = getResources().getString(R.string.cancel_choose_all);
		loadingText = getResources().getString(R.string.data_waiting);

	}

	private void initViews() {
		titleTv = (TextView) findViewById(R.id.title_tv);
		groupTv = (TextView) findViewById(R.id.group_tv);
		groupTv.setOnClickListener(this);

		noSellBtn = (Button) findViewById(R.id.no_sell_btn);
		noSellBtn.setOnClickListener(this);

		addLl = findViewById(R.id.add_ll);
		addLl.setOnClickListener(this);

		selectAllTv = (TextView) findViewById(R.id.select_all_tv);
		selectAllTv.setOnClickListener(this);

		// Example: a 1080 px wide screen at density 3 gives 30 px of padding and a tab width of
		// (1080 - 30) / 3 = 350 px for the attribute panel.
		int screenWidth = ScreenUtils.getScreenSize(this)[0];
		int padding = ScreenUtils.dpToPx(getApplicationContext(), 10.0F);
		int tabWidth = (int) ((screenWidth - padding) / 3f);
		typeSearchView = findViewById(R.id.type_search_view);
		typeSearchPanel = new BusinessTypePanel(
				getApplicationContext(), shopCategory, typeSearchView, this);

		attributesSearchView = findViewById(R.id.attributes_search_view);
		attributesSearchPanel = new AttributeFilterPanel(getApplicationContext(), shopCategory, attributesSearchView, tabWidth, this);

		orderSearchView = findViewById(R.id.order_search_view);
		orderSearchPanel = new OrderSortPopup(getApplicationContext(), orderSearchView, true, "ITEM", this);


		// The filter panel uses a wider 90 dp margin: on the same screen that is (1080 - 270) / 3
		// = 270 px per column, with 50 dp (150 px) rows.
		padding = ScreenUtils.dpToPx(getApplicationContext(), 90.0F);
		int fourTabHeight = ScreenUtils.dpToPx(getApplicationContext(), 50.0F);
		filterSearchView = findViewById(R.id.filter_search_view);
		filterSearchPanel = new AttributeFilterPanel2(this, "ITEM", shopCategory,
                filterSearchView, (int) ((screenWidth - padding) / 3f), fourTabHeight, this);

		businessTv = (TextView) findViewById(R.id.business_tv2);
		sortTv = (TextView) findViewById(R.id.sort_tv2);
		filterTv = (TextView) findViewById(R.id.filter_tv);
		orderTv = (TextView) findViewById(R.id.order_tv);

		findViewById(R.id.business_ll2).setOnClickListener(this);
		findViewById(R.id.sort_ll2).setOnClickListener(this);
		findViewById(R.id.order_ll).setOnClickListener(this);
		findViewById(R.id.filter_ll).setOnClickListener(this);

		// The dmt, dh and bim categories lose the attribute sort tab and its separator; xgt and sp
		// keep it.
		switch (shopCategory) {
			case "dmt":
			case "dh":
			case "bim":
				findViewById(R.id.sort_ll2).setVisibility(View.GONE);
				findViewById(R.id.sort_sep).setVisibility(View.GONE);
				break;
		}

		pullRefreshList = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// Pull-down always reloads page 0. Pull-up appends the next page only while the last
		// response said more pages exist.
		pullRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadItems(false, false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (!isLastPage) {
					page++;
					loadItems(true, false);
				} else {
					pullRefreshList.onRefreshComplete();
				}
			}
		});

		// The list and adapter are set up before setRefreshing, so any load started by the refresh
		// has somewhere to put its rows.
		items = new ArrayList<>();
		adapter = new ShopServiceAdapter2(getApplicationContext(), items);
		ListView rcView = pullRefreshList.getRefreshableView();
		rcView.setAdapter(adapter);
		rcView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// the list's header row takes position 0
				openItem(position - 1);
			}
		});

		// Puts the list into its refreshing state; neither onCreate nor initViews calls loadItems
		// directly.
		pullRefreshList.setRefreshing();
	}
	/**
	 * Returns all four tabs to the normal colour. It is called when a panel closes or is
	 * cancelled, and after a selection starts a reload.
	 */
	private void resetTabColors() {
		sortTv.setTextColor(normalColor);
		businessTv.setTextColor(normalColor);
		filterTv.setTextColor(normalColor);
		orderTv.setTextColor(normalColor);
	}


	/**
	 * Each show method highlights its own tab, hides the other three panel views so only one is
	 * open, then opens its panel.
	 */
	private void showTypeSearch() {
		sortTv.setTextColor(normalColor);
		businessTv.setTextColor(selectedColor);
		filterTv.setTextColor(normalColor);
		orderTv.setTextColor(normalColor);
		attributesSearchView.setVisibility(View.GONE);
		orderSearchView.setVisibility(View.GONE);
		filterSearchView.setVisibility(View.GONE);
		typeSearchPanel.show();
	}

	private void showSortSearch() {
		sortTv.setTextColor(selectedColor);
		businessTv.setTextColor(normalColor);
		filterTv.setTextColor(normalColor);
		orderTv.setTextColor(normalColor);
		typeSearchView.setVisibility(View.GONE);
		orderSearchView.setVisibility(View.GONE);
		filterSearchView.setVisibility(View.GONE);
		attributesSearchPanel.show();
	}

	private void showFilterSearch() {
		sortTv.setTextColor(normalColor);
		businessTv.setTextColor(normalColor);
		filterTv.setTextColor(selectedColor);
		orderTv.setTextColor(normalColor);
		typeSearchView.setVisibility(View.GONE);
		orderSearchView.setVisibility(View.GONE);
		attributesSearchView.setVisibility(View.GONE);
		// Unlike the other panels, the filter panel is passed the values currently in force.
		filterSearchPanel.show(productType, style, regionName, status, filterId);
	}

	private void showOrderSearch() {
		sortTv.setTextColor(normalColor);
		businessTv.setTextColor(normalColor);
		filterTv.setTextColor(normalColor);
		orderTv.setTextColor(selectedColor);
		typeSearchView.setVisibility(View.GONE);
		attributesSearchView.setVisibility(View.GONE);
		filterSearchView.setVisibility(View.GONE);
        orderSearchPanel.show();
	}

	/**
	 * Opens the add screen for the shop category, with the same category cases and request code as
	 * openItem plus a FROM extra.
	 */
	private void openAddProduction() {
		Intent intent = null;
		switch (shopCategory) {
			case "xgt":
				intent = new Intent(this, AddXgtProductionActivity.class);
				break;
			case "dmt":
			case "dh":
				intent = new Intent(this, NewAddDmtDhProductionActivity.class);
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
			intent.putExtra("FROM", "LIST");
			startActivityForResult(intent, 1000);
		}
	}

	/**
	 * Collects the ids of checked items in list order; an empty result means nothing is selected.
	 */
	private ArrayList<String> getCheckedItemIds() {
		ArrayList<String> checkedItems = new ArrayList<>();
		for (ShopServiceItem item : items) {
			if (item.isChecked()) {
				checkedItems.add(item.getId());
			}
		}
		return checkedItems;
	}

	/**
	 * Full reload of page 0 behind a progress dialog.
	 */
	private void reloadItems() {
		loadItems(false, true);
	}

	@Override
	public void onAttributePanelClosed() {
		resetTabColors();
	}

	@Override
	public void onSelected(BusinessTypeModel bt, SubBusinessTypeModel sbt) {
		if (bt != null) {
			if (bt.getValue().equals("all")) {
				businessType = null;
				subBusinessType = null;
			} else {
				businessType = bt.getValue();
				if (sbt == null) {
					subBusinessType = null;
				} else if (sbt.getValue().equals("all")) {
					subBusinessType = null;
				} else {
					subBusinessType = sbt.getValue();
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
	public void onOrderSelected(String category, String c) {
		Log.e("searchorder", c);
		switch(c) {
			case "价格由高到低":
				sortField = "upperPrice";
				sortOrder = "desc";
				break;
			case "价格由低到高":
				sortField = "price";
				sortOrder = "asc";
				break;
			case "成交最多":
				sortField = "sales";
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
			case "查看最多":
				sortField = "pageView";
				sortOrder = "desc";
				break;
			case "最新上传":
				sortField = "createTimestamp";
				sortOrder = "desc";
				break;
			case "最新上架":
				sortField = "enabledTimestamp";
				sortOrder = "desc";
				break;
		}
		resetTabColors();
		loadItems(false, true);

	}

	@Override
	public void finishLoadAttributes(String keyword, String type, String style,
								String seriesName, String regionName, String status, int id) {
		this.keyword = keyword;
		this.productType = type;
		this.style = style;
		this.material = seriesName;
		this.regionName = regionName;
		this.status = status;
		this.filterId = id;
		resetTabColors();
		loadItems(false, true);

	}

	@Override
	public void onResult(HashMap<String, ArrayList<String>> attributes) {
		this.attributes = attributes;
		resetTabColors();
		loadItems(false, true);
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (1000 == requestCode && resultCode == RESULT_OK) {
			reloadItems();
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.business_ll2:
				showTypeSearch();
				break;
			case R.id.order_ll:
				showOrderSearch();
				break;
			case R.id.sort_ll2:
				showSortSearch();
				break;
			case R.id.filter_ll:
				showFilterSearch();
				break;
			case R.id.add_ll:
				openAddProduction();
				break;
			case R.id.group_tv:
				// Entering manage mode swaps the add button for the select-all and unpublish
				// controls and puts the adapter in selection mode. Leaving reverses this and
				// clears the selection.
				if (!manageMode) {
					manageMode = true;
					groupTv.setText("取消");
					selectAllTv.setVisibility(View.VISIBLE);
					noSellBtn.setVisibility(View.VISIBLE);
					addLl.setVisibility(View.GONE);
					adapter.enterSelectionMode();
				} else {
					manageMode = false;
					groupTv.setText("管理");
					selectAllTv.setVisibility(View.GONE);
					noSellBtn.setVisibility(View.GONE);
					addLl.setVisibility(View.VISIBLE);
					adapter.clearSelection();
				}
				break;
			case R.id.no_sell_btn:
				// The ids are captured when the button is pressed, so the confirm dialog
				// unpublishes exactly this set.
				final ArrayList<String> checkedIds = getCheckedItemIds();
				if (checkedIds.size() == 0) {
					DialogHelper
							.createMessageDialog(this,
									chooseUnsaleFirstMsg, knowText, null)
							.show();
				} else {
					DialogHelper
							.createConfirmDialog(
									this,
									offlineNoticeText,
									offlineConfirmText,
									confirmText,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											unpublishItems(checkedIds);
										}
									}, cancelText, null)
							.show();
				}
				break;
			case R.id.select_all_tv:
				// The label's current text doubles as the select-all state: while it shows
				// chooseAllText, the next click selects all and switches the label.
				if (selectAllTv.getText().equals(chooseAllText)) {
					selectAllTv.setText(cancelChooseAllText);
					adapter.selectAll();
				} else {
					selectAllTv.setText(chooseAllText);
					adapter.deselectAll();
				}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_selling);
		shopId = getIntent().getStringExtra("SHOP_ID");
		shopCategory = getIntent().getStringExtra("SHOP_CATEGORY");

		selectedColor = getResources().getColor(R.color.color_f2554c);
		normalColor = getResources().getColor(R.color.color_808080);

		loadStrings();
		initViews();
	}
}
