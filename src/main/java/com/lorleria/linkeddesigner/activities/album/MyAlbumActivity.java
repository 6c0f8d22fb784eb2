/*
 * Shows a shop's albums in a pull-to-refresh list with state, category, sort and award filters,
 * loaded page by page through ShopApi.getShopAlbums. Every filter change stores its choice in a
 * field, returns the tab colours to grey and calls loadAlbums(false, true) to reload from the
 * first page under a progress dialog. Pulling down reloads the first page, and pulling up asks for
 * the next page only while the last response said more remain. The callbacks, the pull listener
 * and the filter handlers all share albums, pageOffset and isLastPage, which loadAlbums reads and
 * updates.
 */
package com.lorleria.linkeddesigner.activities.album;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import okhttp3.Request;

import com.lorleria.linkeddesigner.R;
import com.lorleria.linkeddesigner.adapters.ShopAlbumAdapter2;
import com.lorleria.linkeddesigner.callback.AttributeSearchListener;
import com.lorleria.linkeddesigner.callback.BusinessTypeSelectListener;
import com.lorleria.linkeddesigner.callback.ResponseCallback;
import com.lorleria.linkeddesigner.library.PullToRefreshBase;
import com.lorleria.linkeddesigner.library.PullToRefreshBase.OnRefreshListener2;
import com.lorleria.linkeddesigner.library.PullToRefreshListView;
import com.lorleria.linkeddesigner.model.ErrorResponse;
import com.lorleria.linkeddesigner.model.ShopAlbum;
import com.lorleria.linkeddesigner.model.ShopAlbumItemContent;
import com.lorleria.linkeddesigner.util2.ScreenUtils;
import com.lorleria.linkeddesigner.util.BusinessTypePopup;
import com.lorleria.linkeddesigner.util.DialogHelper;
import com.lorleria.linkeddesigner.util.OrderSortPopup;
import com.lorleria.linkeddesigner.util.AppPreferences;
import com.lorleria.linkeddesigner.util.ShopApi;

import java.util.ArrayList;
import java.util.HashMap;

public class MyAlbumActivity extends Activity implements OnClickListener,
		BusinessTypeSelectListener, AttributeSearchListener
{

	private TextView stateTextView;
	private TextView businessTextView;
	private TextView orderTextView;
	private TextView awardTextView;

	private View typeSearchView;
	private View orderSearchView;
	private View stateSearchView;

	private BusinessTypePopup typeSearchPanel;
	private OrderSortPopup orderSearchPanel;
	private OrderSortPopup stateSearchPanel;

	private String shopId;
	private String shopCategory;
	private PullToRefreshListView pullRefreshList;
	private ShopAlbumAdapter2 albumAdapter;
	private ArrayList<ShopAlbum> albums;
	private ProgressDialog progressDialog;

	/**
	 * Starts true so a pull-up before any response arrives asks for nothing; each successful
	 * response overwrites it with the server's isLast flag.
	 */
	private boolean isLastPage = true;
	/**
	 * Index of the last page requested. It is incremented before a pull-up load and reset to 0
	 * whenever the list is replaced.
	 */
	private int pageOffset;
	private int grayColor;
	private int highlightColor;
	private int screenWidth;
	private int halfScreenWidth;
	private String loadingText;
	private String categoryFilter;
	private boolean awardSelected;

	/**
	 * -1 sends no state filter; onOrderSelected sets 0 for unpublished and 1 for published.
	 */
	private int stateFilter = -1;
	private String sortField = "updateTimestamp";
	private String sortOrder = "desc";

	/**
	 * With refresh true, appends the page at pageOffset; with refresh false, requests offset 0
	 * and, on success, replaces the list. showDialog picks the progress UI to close when the
	 * response arrives: the dialog for filter changes, or the pull-to-refresh spinner for
	 * gestures.
	 */
	private void loadAlbums(final boolean refresh, final boolean showDialog)
	{
		// The last two arguments make the dialog indeterminate and cancelable.
		if (showDialog)
			progressDialog = ProgressDialog.show(MyAlbumActivity.this, null,
					loadingText, true, true);

		int offset = 0;
		if (refresh)
			offset = pageOffset;

		String token = AppPreferences.getAccessToken(getApplicationContext());
		HashMap<String, String> httpHeaders = new HashMap<String, String>();
		httpHeaders.put("Content-Type", "application/json");
		httpHeaders.put("X-Auth-Token", token);

		// Asks for 50 albums per page, filtered by category, award, state and sort.
		ShopApi.getShopAlbums(getApplicationContext(), httpHeaders,
				"ITEMS_DOWNLOAD_TASK", shopId, "shopAlbums",
				categoryFilter, awardSelected, "50", offset, stateFilter,
				null, sortField, sortOrder, new ResponseCallback<String>()
				{
					@Override
					public void onSuccess(int statusCode, String responseContent)
					{
						ShopAlbumItemContent shopAlbumItemContent = ShopApi
								.fromJson(responseContent,
										ShopAlbumItemContent.class);
						isLastPage = shopAlbumItemContent.isLast();
						// The list is cleared only inside the success callback, so a failed reload
						// leaves the old albums on screen.
						if (!refresh)
						{
							albums.clear();
							pageOffset = 0;
						}

						ArrayList<ShopAlbum> newAlbums = shopAlbumItemContent
								.getContent();

						albums.addAll(newAlbums);
						albumAdapter.notifyDataSetChanged();

						if (showDialog)
							progressDialog.dismiss();
						else
							pullRefreshList.onRefreshComplete();

					}

					@Override
					public void onFailure(int statusCode, Request response,
							Exception ex)
					{
						ErrorResponse errorResponse = ShopApi
								.toErrorResponse(statusCode, ex);
						Log.e("get albums", "" + statusCode);
						Log.e("get albums", errorResponse.getMessage());

						if (showDialog)
							progressDialog.dismiss();
						else
							pullRefreshList.onRefreshComplete();

						// Undoes the increment made in onPullUpToRefresh, so the next pull-up asks
						// for the same page again. For example, offset 2 fails, goes back to 1,
						// and the retry asks for 2.
						if (refresh)
							pageOffset--;

						// Shows the parsed error, with a Chinese message meaning "failed to get
						// data" as the fallback text.
						DialogHelper.showError(MyAlbumActivity.this,
								statusCode, errorResponse, "获取数据失败!");
					}
				});
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_album);

		// Both extras are passed on to the detail and add screens, and the category also seeds the
		// category popup.
		shopId = getIntent().getStringExtra("SHOP_ID");
		shopCategory = getIntent().getStringExtra("SHOP_CATEGORY");

		initResources();
		initViews();
	}

	private void initResources()
	{
		loadingText = getResources().getString(R.string.data_waiting);

		highlightColor = getResources().getColor(R.color.color_f2554c);
		grayColor = getResources().getColor(R.color.color_808080);

		int[] screenSize = ScreenUtils.getScreenSize(this);
		screenWidth = screenSize[0];
		halfScreenWidth = screenWidth / 2;
	}

	private void initViews()
	{
		// The two OrderSortPopup instances report through onOrderSelected with different action
		// names, "ALBUM_STATE" and "ALBUM_TYPE", which is how that method tells them apart.
		stateSearchView = findViewById(R.id.state_search_view);
		stateSearchPanel = new OrderSortPopup(getApplicationContext(),
				stateSearchView, true, "ALBUM_STATE",
				MyAlbumActivity.this);

		typeSearchView = findViewById(R.id.type_search_view);
		typeSearchPanel = new BusinessTypePopup(getApplicationContext(),
				typeSearchView, shopCategory, this);

		orderSearchView = findViewById(R.id.order_search_view);
		orderSearchPanel = new OrderSortPopup(getApplicationContext(),
				orderSearchView, true, "ALBUM_TYPE", this);

		stateTextView = (TextView) findViewById(R.id.state_tv);
		businessTextView = (TextView) findViewById(R.id.business_tv2);
		orderTextView = (TextView) findViewById(R.id.order_tv);
		awardTextView = (TextView) findViewById(R.id.award_tv);

		findViewById(R.id.state_ll).setOnClickListener(this);
		findViewById(R.id.business_ll2).setOnClickListener(this);
		findViewById(R.id.order_ll).setOnClickListener(this);
		findViewById(R.id.award_ll).setOnClickListener(this);
		findViewById(R.id.add_rl).setOnClickListener(this);

		pullRefreshList = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		pullRefreshList
				.setOnRefreshListener(new OnRefreshListener2<ListView>()
				{
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView)
					{
						// Pull-down always reloads from the first page without the dialog.
						loadAlbums(false, false);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView)
					{
						// On the last page no request is made, but the spinner still has to be
						// stopped.
						if (!isLastPage)
						{
							pageOffset++;
							loadAlbums(true, false);
						}
						else
							pullRefreshList.onRefreshComplete();
					}
				});

		// The adapter holds this same list, so loadAlbums changes it in place and then notifies
		// the adapter.
		albums = new ArrayList<ShopAlbum>();
		albumAdapter = new ShopAlbumAdapter2(getApplicationContext(), albums,
				screenWidth, halfScreenWidth);
		ListView actualListView = pullRefreshList.getRefreshableView();
		actualListView.setAdapter(albumAdapter);
		actualListView.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				// List positions are one ahead of album indexes, so position 1 opens albums[0].
				ShopAlbum album = albums.get(position - 1);

				Intent intent = new Intent(MyAlbumActivity.this,
						NewAlbumDetailActivity.class);
				intent.putExtra("SHOP_ID", shopId);
				intent.putExtra("SHOP_CATEGORY", shopCategory);
				intent.putExtra("itemId", album.getId());
				// Request code 1000 makes onActivityResult reload the list when the detail screen
				// returns RESULT_OK.
				startActivityForResult(intent, 1000);
			}
		});

		// No direct loadAlbums call is made during creation; this call puts the list into its
		// refreshing state.
		pullRefreshList.setRefreshing();
	}

	/**
	 * Each showXFilter method highlights its own tab, hides the other two filter panels and opens
	 * its own, so only one panel is visible at a time.
	 */
	private void showTypeFilter()
	{

		businessTextView.setTextColor(highlightColor);
		stateTextView.setTextColor(grayColor);
		orderTextView.setTextColor(grayColor);

		orderSearchView.setVisibility(View.GONE);
		stateSearchView.setVisibility(View.GONE);

		typeSearchPanel.show();
	}

	private void showOrderFilter()
	{

		businessTextView.setTextColor(grayColor);
		stateTextView.setTextColor(grayColor);
		orderTextView.setTextColor(highlightColor);

		typeSearchView.setVisibility(View.GONE);
		stateSearchView.setVisibility(View.GONE);

		orderSearchPanel.show();
	}

	private void showStateFilter()
	{

		businessTextView.setTextColor(grayColor);
		stateTextView.setTextColor(highlightColor);
		orderTextView.setTextColor(grayColor);

		typeSearchView.setVisibility(View.GONE);
		orderSearchView.setVisibility(View.GONE);

		stateSearchPanel.show();
	}

	/**
	 * Hides all three panels, flips the award filter and its tab colour, then reloads the list
	 * under the dialog.
	 */
	private void toggleAward()
	{

		stateSearchView.setVisibility(View.GONE);
		typeSearchView.setVisibility(View.GONE);
		orderSearchView.setVisibility(View.GONE);

		if (awardSelected)
		{
			awardSelected = false;
			awardTextView.setTextColor(grayColor);
		}
		else
		{
			awardSelected = true;
			awardTextView.setTextColor(highlightColor);
		}
		resetTabColors();
		loadAlbums(false, true);
	}

	/**
	 * Leaves the award tab alone, because its colour shows awardSelected rather than which panel
	 * is open.
	 */
	private void resetTabColors()
	{
		businessTextView.setTextColor(grayColor);
		stateTextView.setTextColor(grayColor);
		orderTextView.setTextColor(grayColor);
	}

	public void openAddAlbum()
	{
		Intent intent = new Intent(MyAlbumActivity.this, AddAlbumActivity.class);
		intent.putExtra("SHOP_ID", shopId);
		intent.putExtra("SHOP_CATEGORY", shopCategory);
		startActivityForResult(intent, 1000);

	}

	@Override
	public void onOrderSelected(String actionName, String itemName)
	{
		// Labels mean unpublished (0), published (1) and unlimited (-1). An unknown label keeps
		// the current filter but still reloads.
		if (actionName.equals("ALBUM_STATE"))
		{
			switch (itemName)
			{
			case "未发布":
				stateFilter = 0;
				break;
			case "已发布":
				stateFilter = 1;
				break;
			case "不限":
				stateFilter = -1;
				break;
			default:
				break;
			}
			resetTabColors();
			loadAlbums(false, true);
		}
		else if (actionName.equals("ALBUM_TYPE"))
		{
			Log.e("searchorder", itemName);
			// Labels mean latest uploaded, latest published, most liked, most viewed and most
			// collected; each sorts descending on the matching field.
			switch (itemName)
			{
			case "最新上传":
				sortField = "updateTimestamp";
				sortOrder = "desc";
				break;
			case "最新发布":
				sortField = "publishedTimestamp";
				sortOrder = "desc";
				break;
			case "点赞最多":
				sortField = "thumbsUpers";
				sortOrder = "desc";
				break;
			case "查看最多":
				sortField = "pageView";
				sortOrder = "desc";
				break;
			case "收藏最多":
				sortField = "collectors";
				sortOrder = "desc";
				break;
			}
			resetTabColors();
			loadAlbums(false, true);
		}
	}

	@Override
	public void onBusinessTypeSelected(String katyce1, String key, String value)
	{
		// The value "all", after trimming, clears the category filter; any other value is sent as
		// the category.
		if (value.trim().equals("all"))
			this.categoryFilter = null;
		else
			this.categoryFilter = value;

		resetTabColors();
		loadAlbums(false, true);
	}

	@Override
	public void onOrderClosed()
	{
		resetTabColors();

	}

	@Override
	public void onTypeClosed()
	{
		resetTabColors();

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads for both the add and the detail screens, since both use request code 1000.
		if (1000 == requestCode
				&& resultCode == Activity.RESULT_OK)
		{
			loadAlbums(false, true);
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.state_ll:
			showStateFilter();
			break;
		case R.id.business_ll2:
			showTypeFilter();
			break;
		case R.id.order_ll:
			showOrderFilter();
			break;
		case R.id.award_ll:
			toggleAward();
			break;
		case R.id.add_rl:
			openAddAlbum();
			break;
		}
	}

}
