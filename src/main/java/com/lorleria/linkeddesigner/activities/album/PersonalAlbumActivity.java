/*
 * Lists personalized albums for a shop category in a pull-to-refresh list, paging through
 * ShopApi.searchPersonalizeAlbums. The layout, tabs, pull gestures and popups work the same way as
 * in the shop album screen: each filter choice updates a field, greys the tabs and reloads from
 * the first page under a progress dialog. Pulling up appends the next page while isLastPage is
 * false. The album list, pageOffset and isLastPage are shared by the pull listener, the filter
 * handlers and the network callbacks.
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
import com.lorleria.linkeddesigner.adapters.ShopAlbumAdapter;
import com.lorleria.linkeddesigner.callback.AttributeSearchListener;
import com.lorleria.linkeddesigner.callback.BusinessTypeSelectListener;
import com.lorleria.linkeddesigner.callback.ResponseCallback;
import com.lorleria.linkeddesigner.library.PullToRefreshBase;
import com.lorleria.linkeddesigner.library.PullToRefreshBase.OnRefreshListener2;
import com.lorleria.linkeddesigner.library.PullToRefreshListView;
import com.lorleria.linkeddesigner.model.ErrorResponse;
import com.lorleria.linkeddesigner.model.PersonalAlbumItemContent;
import com.lorleria.linkeddesigner.model.PersonalizeAlbum;
import com.lorleria.linkeddesigner.util2.ScreenUtils;
import com.lorleria.linkeddesigner.util.BusinessTypePopup;
import com.lorleria.linkeddesigner.util.DialogHelper;
import com.lorleria.linkeddesigner.util.OrderSortPopup;
import com.lorleria.linkeddesigner.util.AppPreferences;
import com.lorleria.linkeddesigner.util.ShopApi;

import java.util.ArrayList;
import java.util.HashMap;

public class PersonalAlbumActivity extends Activity implements
		OnClickListener, BusinessTypeSelectListener, AttributeSearchListener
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
	private ShopAlbumAdapter albumAdapter;
	private ArrayList<PersonalizeAlbum> albums;
	private ProgressDialog progressDialog;

	/**
	 * True until a response says otherwise, so an early pull-up only stops the spinner.
	 */
	private boolean isLastPage = true;
	/**
	 * Page index for pull-up loads. It is raised before a request, lowered again if the request
	 * fails, and zeroed when the list is replaced.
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
	 * Set by the state popup, but not among the arguments loadAlbums sends in this class.
	 */
	private int stateFilter = -1;
	private String sortField = "updateTimestamp";
	private String sortOrder = "desc";

	/**
	 * refresh true appends the page at pageOffset; refresh false asks for offset 0 and replaces
	 * the list on success. showDialog chooses whether the response closes the progress dialog or
	 * the pull-to-refresh spinner.
	 */
	private void loadAlbums(final boolean refresh, final boolean showDialog)
	{
		if (showDialog)
			progressDialog = ProgressDialog.show(PersonalAlbumActivity.this,
					null, loadingText, true, true);

		int offset = 0;
		if (refresh)
			offset = pageOffset;

		String token = AppPreferences.getAccessToken(getApplicationContext());
		HashMap<String, String> httpHeaders = new HashMap<String, String>();
		httpHeaders.put("Content-Type", "application/json");
		httpHeaders.put("X-Auth-Token", token);

		// The query uses shopCategory, categoryFilter, a page size of 50, the offset and the sort
		// field and order.
		ShopApi.searchPersonalizeAlbums(
				getApplicationContext(),
				httpHeaders,
				"ITEMS_DOWNLOAD_TASK",
				shopCategory,
				categoryFilter,
				null,
				"50",
				offset,
				sortField,
				sortOrder,
				new ResponseCallback<String>()
				{
					@Override
					public void onSuccess(int statusCode,
							String responseContent)
					{
						PersonalAlbumItemContent shopAlbumItemContent = ShopApi
								.fromJson(
										responseContent,
										PersonalAlbumItemContent.class);
						isLastPage = shopAlbumItemContent.isLast();
						// Clearing happens only after a successful reply, so a failed reload keeps
						// the current albums.
						if (!refresh)
						{
							albums.clear();
							pageOffset = 0;
						}

						ArrayList<PersonalizeAlbum> newAlbums = shopAlbumItemContent
								.getContent();
						albums.addAll(newAlbums);
						albumAdapter.notifyDataSetChanged();

						if (showDialog)
							progressDialog.dismiss();
						else
							pullRefreshList.onRefreshComplete();

					}

					@Override
					public void onFailure(int statusCode,
							Request response, Exception ex)
					{
						ErrorResponse errorResponse = ShopApi
								.toErrorResponse(
										statusCode, ex);
						Log.e("get albums", ""
								+ statusCode);
						Log.e("get albums",
								errorResponse
										.getMessage());

						if (showDialog)
							progressDialog.dismiss();
						else
							pullRefreshList.onRefreshComplete();

						// Balances the pageOffset++ in onPullUpToRefresh, so a failed page 3
						// leaves the offset at 2 and the next pull-up retries page 3.
						if (refresh)
							pageOffset--;

						// Shows the server error, with a Chinese message meaning "failed to get
						// data" as the fallback.
						DialogHelper
								.showError(
										PersonalAlbumActivity.this,
										statusCode,
										errorResponse,
										"获取数据失败!");
					}
				});
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Uses the material album layout, but the view ids looked up below are the same ones the
		// shop album screen uses.
		setContentView(R.layout.activity_my_material_album);

		shopId = getIntent().getStringExtra(
				"SHOP_ID");
		shopCategory = getIntent().getStringExtra(
				"SHOP_CATEGORY");

		initResources();
		initViews();
	}

	private void initResources()
	{
		loadingText = getResources().getString(
				R.string.data_waiting);

		highlightColor = getResources().getColor(
				R.color.color_f2554c);
		grayColor = getResources().getColor(
				R.color.color_808080);

		int[] screenSize = ScreenUtils.getScreenSize(this);
		screenWidth = screenSize[0];
		halfScreenWidth = screenWidth / 2;
	}

	private void initViews()
	{
		stateSearchView = findViewById(R.id.state_search_view);
		stateSearchPanel = new OrderSortPopup(getApplicationContext(),
				stateSearchView, true, "ALBUM_STATE",
				PersonalAlbumActivity.this);

		typeSearchView = findViewById(R.id.type_search_view);
		typeSearchPanel = new BusinessTypePopup(getApplicationContext(),
				typeSearchView, shopCategory, this);

		orderSearchView = findViewById(R.id.order_search_view);
		// "ALBUM_KU_TYPE" is the action name onOrderSelected matches to apply a sort choice.
		orderSearchPanel = new OrderSortPopup(getApplicationContext(),
				orderSearchView, true, "ALBUM_KU_TYPE", this);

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
						// Pull-down reloads page zero without a dialog.
						loadAlbums(false, false);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView)
					{
						// When the last page is already shown, no request is sent and the spinner
						// is simply stopped.
						if (!isLastPage)
						{
							pageOffset++;
							loadAlbums(true, false);
						}
						else
							pullRefreshList.onRefreshComplete();
					}
				});

		// Shared with the adapter; loadAlbums changes this list in place and then notifies the
		// adapter.
		albums = new ArrayList<PersonalizeAlbum>();
		albumAdapter = new ShopAlbumAdapter(
				getApplicationContext(), albums, screenWidth,
				halfScreenWidth);
		ListView actualListView = pullRefreshList
				.getRefreshableView();
		actualListView.setAdapter(albumAdapter);
		actualListView.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(
					AdapterView<?> parent, View view,
					int position, long id)
			{
				// Positions are offset by one from album indexes: position 1 is albums[0].
				PersonalizeAlbum album = albums
						.get(position - 1);

				Intent intent = new Intent(
						PersonalAlbumActivity.this,
						PersonalAlbumDetailActivity.class);
				// The whole album object goes to the detail screen under "DATA", instead of an id.
				intent.putExtra("DATA", album);
				startActivityForResult(intent, 1000);
			}
		});

		pullRefreshList.setRefreshing();
	}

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
	 * Hides every panel and flips awardSelected and its tab colour before reloading, although
	 * loadAlbums does not send this flag here.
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
	 * The award tab is not reset, because its colour follows awardSelected.
	 */
	private void resetTabColors()
	{
		businessTextView.setTextColor(grayColor);
		stateTextView.setTextColor(grayColor);
		orderTextView.setTextColor(grayColor);
	}

	public void openAddAlbum()
	{
		Intent intent = new Intent(
				PersonalAlbumActivity.this,
				AddPersonalAlbumActivity.class);
		intent.putExtra("SHOP_ID", shopId);
		intent.putExtra("SHOP_CATEGORY",
				shopCategory);
		startActivityForResult(intent, 1000);

	}

	@Override
	public void onOrderSelected(String actionName, String itemName)
	{
		// Unpublished maps to 0, published to 1 and unlimited to -1. Unmatched labels keep the old
		// value; either way the list reloads.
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
		else if (actionName
				.equals("ALBUM_KU_TYPE"))
		{
			Log.e("searchorder", itemName);
			// Offers latest uploaded, most liked, most viewed and most collected, all descending.
			// There is no latest-published option here.
			switch (itemName)
			{
			case "最新上传":
				sortField = "updateTimestamp";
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
		// A trimmed value of "all" removes the category filter; other values filter by that
		// category.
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
	public void onActivityResult(final int requestCode,
			int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode,
				data);
		// Code 1000 is used by both the add and detail launches, so returning RESULT_OK from
		// either reloads the first page.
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
