/*
 * Shows one shop library item in read-only form and lets the owner publish, unpublish, delete,
 * edit or share it. Loading goes through the pull-to-refresh scroll view: its listener calls
 * refreshData, whose success callback fills the views from the returned ShopServiceItem, hides the
 * editing affordances, and then sets the action buttons from the item's enabled flag. Publish,
 * unpublish and delete each send one request carrying the item id and react in their callbacks.
 * Publish and unpublish flip the cached item's enabled flag in place instead of reloading. The
 * edit screen is started for result with request code 1000, and a successful return triggers a
 * fresh load; this activity reports RESULT_OK to its own caller after a delete or after a
 * publish-state change.
 */
package com.lorleria.linkeddesigner.activities.warehouse;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import okhttp3.Request;

import cn.lankton.flowlayout.FlowLayout;

import com.lorleria.linkeddesigner.R;
import com.lorleria.linkeddesigner.adapters.FragmentListPagerAdapter;
import com.lorleria.linkeddesigner.util2.ScreenUtils;
import com.lorleria.linkeddesigner.library.PullToRefreshBase;
import com.lorleria.linkeddesigner.library.PullToRefreshScrollView;
import com.lorleria.linkeddesigner.callback.ImageClickListener;
import com.lorleria.linkeddesigner.callback.ResponseCallback;
import com.lorleria.linkeddesigner.model.CityLocationWrapper;
import com.lorleria.linkeddesigner.model.ErrorResponse;
import com.lorleria.linkeddesigner.model.ShopServiceItem;
import com.lorleria.linkeddesigner.util.AppPreferences;
import com.lorleria.linkeddesigner.util.DialogHelper;
import com.lorleria.linkeddesigner.util.FormatUtils;
import com.lorleria.linkeddesigner.util.ImageLoader;
import com.lorleria.linkeddesigner.util.ShopApi;
import com.suke.widget.SwitchButton;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Acts as its own click listener for the action controls and as the image-click callback for the
 * preview fragments in the pager.
 */
public class NewShaPanProductionActivity extends FragmentActivity implements View.OnClickListener, ImageClickListener {

	private LayoutInflater inflater;

	private TextView editLabel;
	private ImageView dotIndicator0;
	private ImageView dotIndicator1;
	private ImageView dotIndicator2;
	private ImageView dotIndicator3;
	private ImageView dotIndicator4;
	private ImageView dotIndicator5;
	private PullToRefreshScrollView refreshScrollView;
	private TextView viewCountText;
	private TextView collectorCountText;
	private TextView thumbsUpCountText;
	private ViewPager viewPager;
	private EditText productNameEdit;
	private TextView mainTypeText;
	private TextView subTypeText;
	private TextView orderAttributesText;
	private TextView refLinkText;
	private TextView biliText;
	private TextView scaleText;
	private TextView sheetCountEdit;
	private TextView mainMaterialText;
	private FlowLayout mainMaterialLayout;
	private TextView lampText;
	private TextView effectText;
	private TextView projectLocText;
	private EditText workingDayEdit;
	private TextView productXingzhiText;
	private TextView priceText;
	private View downLayout;
	private View deleteLayout;
	private View commitLayout;
	private View shareLayout;
	/**
	 * Height of the image pager, set to three quarters of screenWidth so the pager keeps a 4:3
	 * shape.
	 */
	private int pagerHeight;
	private int screenWidth;
	private String deleteNoticeText;
	private String deleteConfirmText;
	private String cancelText;
	private String waitingText;
	private String confirmText;
	/**
	 * Shared by delete, publish and unpublish; each assigns a new dialog before its request, and
	 * its callbacks dismiss whichever dialog the field holds at that time.
	 */
	private ProgressDialog progressDialog;

	/**
	 * Read from the launching intent; shopId and itemId together identify the item in every
	 * request made here.
	 */
	private String shopId;
	private String shopCategory;
	private String itemId;
	/**
	 * Position passed in by the caller, -1 when the extra is absent, and handed back unchanged
	 * after a successful delete.
	 */
	private int selectedIndex;
	/**
	 * Set once a publish or unpublish succeeds; onBackPressed then returns RESULT_OK instead of
	 * running the default back behavior.
	 */
	private boolean statusChanged;
	/**
	 * Null until the first load succeeds; populateViews, updateButtons and the publish callbacks
	 * all read it.
	 */
	private ShopServiceItem item;
	/**
	 * Cover image URL followed by the gallery URLs, so index 0 is the cover; the whole list is
	 * also passed to the picture review screen.
	 */
	private ArrayList<String> imageUrls;
	private ArrayList<Fragment> pageFragments;
	private FragmentListPagerAdapter pagerAdapter;
	private String workType;
	private String purpose;
	/**
	 * Prices in hundredths, since updatePriceText divides both by 100; zero means that bound is
	 * not set.
	 */
	private long price;
	private long upperPrice;
	private int quantity;
	private CityLocationWrapper projectLocation;
	/**
	 * Free-form attributes keyed by fixed Chinese labels; each optional field is shown only when
	 * its key maps to a non-null value.
	 */
	private HashMap<String, String> parameters;
	/**
	 * Non-null whenever the launching intent carried a FROM extra, in which case updateButtons
	 * hides every action control.
	 */
	private String fromSource;

	private ImageView mainTypeArrow;
	private ImageView subTypeArrow;
	private ImageView orderAttributesArrow;
	private ImageView biliArrow, scaleArrow;
	private ImageView mainMaterialArrow;
	private ImageView mainMaterialSep;
	private ImageView mainMaterialEmptySep;
	private ImageView projectLocArrow;
	private ImageView refLinkArrow;
	private ImageView lampArrow;
	private ImageView effectArrow;
	private ImageView productXingzhiArrow;
	private SwitchButton speedSwitch;

	private View productNameStar;
	private View mainTypeStar;
	private View subTypeStar;
	private View orderAttributesStar;
	private TextView speedStar;
	private View biliStar;
	private View scaleStar;
	private View sheetCountStar;
	private View mainMaterialStar;
	private View lampStar;
	private View effectStar;
	private View projectLocStar;
	private View workingDayStar;
	private View productXingzhiStar;
	private View priceStar;
	private View refLinkStar;

	/**
	 * Order matters: the screen size and intent extras must be read before bindViews, because
	 * bindViews sizes the pager from pagerHeight and ends by starting the refresh that uses shopId
	 * and itemId.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.lorleria.linkeddesigner.R.layout.new_sha_pan_production);

		inflater = LayoutInflater.from(this);
		loadStrings();
		screenWidth = ScreenUtils.getScreenSize(this)[0];
		// Example: a 1080-pixel-wide screen gives 1080 / 4.0 * 3 = 810 pixels.
		pagerHeight = (int) (screenWidth / 4.0f * 3);
		shopId = getIntent().getStringExtra("SHOP_ID");
		shopCategory = getIntent().getStringExtra("SHOP_CATEGORY");
		itemId = getIntent().getStringExtra("itemId");
		selectedIndex = getIntent().getIntExtra("SELECTED_INDEX", -1);
		fromSource = getIntent().getStringExtra("FROM");
		bindViews();
	}

	/**
	 * Replaces the contents of tagLayout with one inflated tag view per array entry, in array
	 * order. It then shows the tag area and its separator and hides the empty-state separator.
	 * Example: the value "wood,glass" split on commas yields two tags.
	 */
	private void fillTags(FlowLayout tagLayout, ImageView emptySep, ImageView sep, String[] tagArray) {
		// Clearing first keeps tags from an earlier load from piling up when the data is
		// refreshed.
		tagLayout.removeAllViews();

		for (String keyword : tagArray) {
			RelativeLayout tagView = (RelativeLayout) inflater.inflate(R.layout.tag_text_view, null);

			TextView keywordText = (TextView) tagView.findViewById(com.lorleria.linkeddesigner.R.id.tag_tv);
			keywordText.setText(keyword);

			tagLayout.addView(tagView);
		}
		emptySep.setVisibility(View.GONE);
		tagLayout.setVisibility(View.VISIBLE);
		sep.setVisibility(View.VISIBLE);
	}

	/**
	 * Resets all six dots to hidden and unselected, shows as many dots as there are images, then
	 * marks the dot at currentIndex as selected. Only image counts from two to six show dots; a
	 * single image, or more than six, leaves them all hidden. Example: three images at position 1
	 * show dots 0 to 2 with dot 1 highlighted.
	 */
	private void setPageIndicator(final int currentIndex) {

		dotIndicator0.setVisibility(View.GONE);
		dotIndicator0.setBackgroundResource(R.drawable.yuan);
		dotIndicator1.setVisibility(View.GONE);
		dotIndicator1.setBackgroundResource(R.drawable.yuan);
		dotIndicator2.setVisibility(View.GONE);
		dotIndicator2.setBackgroundResource(R.drawable.yuan);
		dotIndicator3.setVisibility(View.GONE);
		dotIndicator3.setBackgroundResource(R.drawable.yuan);
		dotIndicator4.setVisibility(View.GONE);
		dotIndicator4.setBackgroundResource(R.drawable.yuan);
		dotIndicator5.setVisibility(View.GONE);
		dotIndicator5.setBackgroundResource(R.drawable.yuan);

		switch (imageUrls.size()) {
		case 2:
			dotIndicator0.setVisibility(View.VISIBLE);
			dotIndicator1.setVisibility(View.VISIBLE);
			break;
		case 3:
			dotIndicator0.setVisibility(View.VISIBLE);
			dotIndicator1.setVisibility(View.VISIBLE);
			dotIndicator2.setVisibility(View.VISIBLE);
			break;
		case 4:
			dotIndicator0.setVisibility(View.VISIBLE);
			dotIndicator1.setVisibility(View.VISIBLE);
			dotIndicator2.setVisibility(View.VISIBLE);
			dotIndicator3.setVisibility(View.VISIBLE);
			break;
		case 5:
			dotIndicator0.setVisibility(View.VISIBLE);
			dotIndicator1.setVisibility(View.VISIBLE);
			dotIndicator2.setVisibility(View.VISIBLE);
			dotIndicator3.setVisibility(View.VISIBLE);
			dotIndicator4.setVisibility(View.VISIBLE);
			break;
		case 6:
			dotIndicator0.setVisibility(View.VISIBLE);
			dotIndicator1.setVisibility(View.VISIBLE);
			dotIndicator2.setVisibility(View.VISIBLE);
			dotIndicator3.setVisibility(View.VISIBLE);
			dotIndicator4.setVisibility(View.VISIBLE);
			dotIndicator5.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}

		// The highlight is applied even to a dot that stays hidden, which has no visible effect;
		// positions above 5 highlight nothing.
		switch (currentIndex) {
		case 0:
			dotIndicator0.setBackgroundResource(R.drawable.yuan2);
			break;
		case 1:
			dotIndicator1.setBackgroundResource(R.drawable.yuan2);
			break;
		case 2:
			dotIndicator2.setBackgroundResource(R.drawable.yuan2);
			break;
		case 3:
			dotIndicator3.setBackgroundResource(R.drawable.yuan2);
			break;
		case 4:
			dotIndicator4.setBackgroundResource(R.drawable.yuan2);
			break;
		case 5:
			dotIndicator5.setBackgroundResource(R.drawable.yuan2);
			break;
		default:
			break;
		}
	}

	/**
	 * Cached once at creation so the confirm dialog in onClick and the progress dialogs in the
	 * request methods can reuse them.
	 */
	private void loadStrings() {
		deleteNoticeText = getResources().getString(R.string.delete_notice);
		deleteConfirmText = getResources().getString(R.string.delete_data_confirm);
		cancelText = getResources().getString(R.string.cancel);
		waitingText = getResources().getString(R.string.data_waiting);
		confirmText = getResources().getString(R.string.confirm);
	}

	/**
	 * Looks up every view once, wires the click targets handled in onClick, and sizes the pager
	 * before any page is added.
	 */
	private void bindViews() {
		dotIndicator0 = (ImageView) findViewById(com.lorleria.linkeddesigner.R.id.iv0);
		dotIndicator1 = (ImageView) findViewById(com.lorleria.linkeddesigner.R.id.iv1);
		dotIndicator2 = (ImageView) findViewById(com.lorleria.linkeddesigner.R.id.iv2);
		dotIndicator3 = (ImageView) findViewById(com.lorleria.linkeddesigner.R.id.iv3);
		dotIndicator4 = (ImageView) findViewById(com.lorleria.linkeddesigner.R.id.iv4);
		dotIndicator5 = (ImageView) findViewById(com.lorleria.linkeddesigner.R.id.iv5);
		refreshScrollView = (PullToRefreshScrollView) findViewById(com.lorleria.linkeddesigner.R.id.pull_refresh_scrollview);
		// Every load goes through this listener; refreshData is called from nowhere else in this
		// class.
		refreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				refreshData();
			}
		});

		viewCountText = (TextView) findViewById(com.lorleria.linkeddesigner.R.id.view_tv);
		collectorCountText = (TextView) findViewById(com.lorleria.linkeddesigner.R.id.collection_tv);
		thumbsUpCountText = (TextView) findViewById(com.lorleria.linkeddesigner.R.id.cool_tv);

		editLabel = (TextView) findViewById(com.lorleria.linkeddesigner.R.id.edit_tv);
		editLabel.setOnClickListener(this);

		// pictures
		viewPager = (ViewPager) findViewById(com.lorleria.linkeddesigner.R.id.viewPager);
		// The cast requires the pager's parent to be a RelativeLayout; the width becomes the full
		// screen width and the height the 4:3 value from onCreate.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
		layoutParams.width = screenWidth;
		layoutParams.height = pagerHeight;
		viewPager.setLayoutParams(layoutParams);

		// product name
		productNameStar = findViewById(com.lorleria.linkeddesigner.R.id.product_name_star);
		productNameEdit = (EditText) findViewById(com.lorleria.linkeddesigner.R.id.product_name_et);

		// main type
		mainTypeStar = findViewById(com.lorleria.linkeddesigner.R.id.main_type_star);
		mainTypeText = (TextView) findViewById(com.lorleria.linkeddesigner.R.id.main_type_tv);
		mainTypeArrow = (ImageView) findViewById(com.lorleria.linkeddesigner.R.id.main_type_arrow);

		// sub type
		subTypeStar = findViewById(com.lorleria.linkeddesigner.R.id.sub_type_star);
		subTypeText = (TextView) findViewById(com.lorleria.linkeddesigner.R.id.sub_type_tv);
		subTypeArrow = (ImageView) findViewById(com.lorleria.linkeddesigner.R.id.sub_type_arrow);

		// order attributes
		orderAttributesStar = findViewById(com.lorleria.linkeddesigner.R.id.order_attributes_star);
		orderAttributesText = (TextView) findViewById(com.lorleria.linkeddesigner.R.id.order_attributes_tv);
		orderAttributesArrow = (ImageView) findViewById(com.lorleria.linkeddesigner.R.id.order_attributes_arrow);

		// ref link
		refLinkStar = findViewById(com.lorleria.linkeddesigner.R.id.ref_link_star);
		refLinkText = (TextView) findViewById(com.lorleria.linkeddesigner.R.id.ref_link_tv);
		refLinkArrow = (ImageView) findViewById(com.lorleria.linkeddesigner.R.id.ref_link_arrow);

		// bi li
		biliStar = findViewById(com.lorleria.linkeddesigner.R.id.bili_star);
		biliText = (TextView) findViewById(com.lorleria.linkeddesigner.R.id.bili_tv);
		biliArrow = (ImageView) findViewById(com.lorleria.linkeddesigner.R.id.bili_arrow);
		findViewById(com.lorleria.linkeddesigner.R.id.bili_ll).setOnClickListener(this);

		// gui mo
		scaleStar = findViewById(com.lorleria.linkeddesigner.R.id.guimo_star);
		scaleText = (TextView) findViewById(com.lorleria.linkeddesigner.R.id.guimo_tv);
		scaleArrow = (ImageView) findViewById(com.lorleria.linkeddesigner.R.id.guimo_arrow);
		findViewById(com.lorleria.linkeddesigner.R.id.guimo_ll).setOnClickListener(this);

		// zhang shu
		sheetCountStar = findViewById(com.lorleria.linkeddesigner.R.id.zhangshu_star);
		sheetCountEdit = (TextView) findViewById(com.lorleria.linkeddesigner.R.id.zhangshu_et);
		findViewById(com.lorleria.linkeddesigner.R.id.zhangshu_ll).setOnClickListener(this);

		// zhu cai
		mainMaterialStar = findViewById(com.lorleria.linkeddesigner.R.id.zhucai_star);
		mainMaterialText = (TextView) findViewById(com.lorleria.linkeddesigner.R.id.zhucai_tv);
		mainMaterialArrow = (ImageView) findViewById(com.lorleria.linkeddesigner.R.id.zhucai_arrow);
		mainMaterialLayout = (FlowLayout) findViewById(com.lorleria.linkeddesigner.R.id.zhucai_cv);
		mainMaterialSep = (ImageView) findViewById(com.lorleria.linkeddesigner.R.id.zhucai_sep);
		mainMaterialEmptySep = (ImageView) findViewById(com.lorleria.linkeddesigner.R.id.zhucai_empty_sep);
		findViewById(com.lorleria.linkeddesigner.R.id.zhucai_ll).setOnClickListener(this);

		// deng guang
		lampStar = findViewById(com.lorleria.linkeddesigner.R.id.dengguan_star);
		lampText = (TextView) findViewById(com.lorleria.linkeddesigner.R.id.dengguan_tv);
		lampArrow = (ImageView) findViewById(com.lorleria.linkeddesigner.R.id.dengguan_arrow);
		findViewById(com.lorleria.linkeddesigner.R.id.dengguan_ll).setOnClickListener(this);

		// xiao guo
		effectStar = findViewById(com.lorleria.linkeddesigner.R.id.xiaoguo_star);
		effectText = (TextView) findViewById(com.lorleria.linkeddesigner.R.id.xiaoguo_tv);
		effectArrow = (ImageView) findViewById(com.lorleria.linkeddesigner.R.id.xiaoguo_arrow);
		findViewById(com.lorleria.linkeddesigner.R.id.xiaoguo_ll).setOnClickListener(this);

		// project location
		projectLocStar = findViewById(com.lorleria.linkeddesigner.R.id.project_loc_star);
		projectLocText = (TextView) findViewById(com.lorleria.linkeddesigner.R.id.project_loc_tv);
		projectLocArrow = (ImageView) findViewById(com.lorleria.linkeddesigner.R.id.project_loc_arrow);

		// working days
		workingDayStar = findViewById(com.lorleria.linkeddesigner.R.id.working_day_star);
		workingDayEdit = (EditText) findViewById(com.lorleria.linkeddesigner.R.id.working_day_et);

		// work type
		productXingzhiStar = findViewById(com.lorleria.linkeddesigner.R.id.product_xingzhi_star);
		productXingzhiText = (TextView) findViewById(com.lorleria.linkeddesigner.R.id.product_xingzhi_tv);
		productXingzhiArrow = (ImageView) findViewById(com.lorleria.linkeddesigner.R.id.product_xingzhi_arrow);

		// price
		priceStar = findViewById(com.lorleria.linkeddesigner.R.id.price_star);
		priceText = (TextView) findViewById(com.lorleria.linkeddesigner.R.id.price_tv);

		// down layout
		downLayout = findViewById(com.lorleria.linkeddesigner.R.id.down_ll);
		findViewById(com.lorleria.linkeddesigner.R.id.xiajia_btn).setOnClickListener(this);

		deleteLayout = findViewById(com.lorleria.linkeddesigner.R.id.delete_ll);
		findViewById(com.lorleria.linkeddesigner.R.id.delete_btn).setOnClickListener(this);

		commitLayout = findViewById(com.lorleria.linkeddesigner.R.id.commit_ll);
		findViewById(com.lorleria.linkeddesigner.R.id.shangjia_btn).setOnClickListener(this);
		findViewById(com.lorleria.linkeddesigner.R.id.shangjia2_btn).setOnClickListener(this);

		shareLayout = findViewById(com.lorleria.linkeddesigner.R.id.share_ll);
		shareLayout.setOnClickListener(this);

		speedStar = (TextView) findViewById(com.lorleria.linkeddesigner.R.id.speed_star);
		speedSwitch = (SwitchButton) findViewById(com.lorleria.linkeddesigner.R.id.speed_sb);

		// Starts the first refresh, which reaches refreshData through the listener registered
		// above, so the item loads without user action.
		refreshScrollView.setRefreshing();
	}

	/**
	 * Fetches the item with the stored access token and, on success, runs populateViews,
	 * setReadOnlyState and updateButtons in that order before ending the refresh animation.
	 * setReadOnlyState reads the purpose, parameters, workType, price and location fields that
	 * populateViews sets. updateButtons must run last so it overrides the delete and commit
	 * visibility that setReadOnlyState forces. Without a stored token only a toast is shown and no
	 * request is sent.
	 */
	private void refreshData() {
		final String accessToken = AppPreferences.getAccessToken(this);
		if (accessToken == null) {
			DialogHelper.showToast(this, "accessToken is null");
			return;
		}

		try {
			// keeps the UnsupportedEncodingException handler below valid
			if (false) {
				throw (UnsupportedEncodingException) null;
			}

			// The same two headers are built for every request in this class; X-Auth-Token carries
			// the session token.
			HashMap<String, String> headerData = new HashMap<String, String>();
			headerData.put("Content-Type", "application/json");
			headerData.put("X-Auth-Token", accessToken);

			ShopApi.getShopLibraryItem(getApplicationContext(), headerData, "REFRESH", shopId, itemId,
					new ResponseCallback<String>() {

						@Override
						public void onSuccess(int statusCode, String responseString) {

							item = ShopApi.fromJson(responseString, ShopServiceItem.class);
							populateViews();
							setReadOnlyState();
							updateButtons();
							refreshScrollView.onRefreshComplete();
						}

						@Override
						public void onFailure(int statusCode, Request response, Exception exception) {
							// The indicator is stopped on both outcomes so that another pull can
							// start a new load.
							refreshScrollView.onRefreshComplete();

							ErrorResponse errorResponse = ShopApi.toErrorResponse(statusCode, exception);
							Log.e("refresh product", "" + statusCode);
							Log.e("refresh product", errorResponse.getMessage());
							DialogHelper.showError(NewShaPanProductionActivity.this, statusCode, errorResponse,
									"获取数据失败!");
						}
					});
		} catch (UnsupportedEncodingException exception) {
			Log.e("refresh product", exception.getMessage());
			refreshScrollView.onRefreshComplete();
		}
	}

	/**
	 * Copies every displayed value from item into the views and into the fields that
	 * setReadOnlyState and updatePriceText read afterwards. The pager is rebuilt from scratch on
	 * each load, with one preview fragment per image URL and the cover URL first.
	 */
	private void populateViews() {
		imageUrls = new ArrayList<String>();
		imageUrls.add(item.getImageUrl());
		imageUrls.addAll(item.getImageUrls());

		pageFragments = new ArrayList<Fragment>();
		for (int i = 0; i < imageUrls.size(); i++) {
			ImagePreviewFragment previewFragment = new ImagePreviewFragment();
			Bundle bundle = new Bundle();
			bundle.putString("REAL_URL", imageUrls.get(i));
			bundle.putInt("CURRENT_INDEX", i);
			// Only the first page carries a video path, and only when the item has a video with a
			// non-empty URL; onImageClick applies the same test, so a tap on page 0 plays that
			// video.
			if (i == 0 && item.getVideo() != null && item.getVideo().getUrl() != null
					&& !item.getVideo().getUrl().equals(""))
				bundle.putString("VIDEO_PATH", item.getVideo().getUrl());
			previewFragment.setArguments(bundle);
			previewFragment.setCallback(this);
			pageFragments.add(previewFragment);
		}

		pagerAdapter = new FragmentListPagerAdapter(getSupportFragmentManager(), pageFragments);
		viewPager.setAdapter(pagerAdapter);
		// Keeps the dots in step with swipes; the explicit call below sets them for the first
		// page, because setting the adapter does not fire onPageSelected.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				setPageIndicator(position);
			}
		});
		setPageIndicator(0);

		// Concatenating with an empty string turns the counts into text.
		viewCountText.setText("" + item.getPageView());
		collectorCountText.setText("" + item.getCollectorCount());
		thumbsUpCountText.setText("" + item.getThumbsUperCount());

		productNameEdit.setText(item.getName());
		mainTypeText.setText(item.getBusiness());
		subTypeText.setText(item.getSubBusiness());
		purpose = item.getPurpose();
		orderAttributesText.setText(purpose);
		parameters = item.getParameters();
		refLinkText.setText(item.getRefUrl());
		// Each optional parameter is written only when present; otherwise the text is left
		// untouched, and setReadOnlyState gives the empty case a hint.
		if (parameters.containsKey("比例") && parameters.get("比例") != null)
			biliText.setText(parameters.get("比例"));
		if (parameters.containsKey("规模") && parameters.get("规模") != null)
			scaleText.setText(parameters.get("规模"));

		quantity = item.getQuantity();
		sheetCountEdit.setText("" + quantity);

		// The main material value is a comma-separated list shown as tags; without it the
		// empty-state separator takes the place of the tag area and its separator.
		if (parameters.containsKey("主材") && parameters.get("主材") != null) {
			fillTags(mainMaterialLayout, mainMaterialEmptySep, mainMaterialSep, parameters.get("主材").split(","));
		} else {
			mainMaterialEmptySep.setVisibility(View.VISIBLE);
			mainMaterialLayout.setVisibility(View.GONE);
			mainMaterialSep.setVisibility(View.GONE);
		}
		if (parameters.containsKey("灯光") && parameters.get("灯光") != null)
			lampText.setText(parameters.get("灯光"));
		if (parameters.containsKey("效果") && parameters.get("效果") != null)
			effectText.setText(parameters.get("效果"));

		workType = item.getWorkType();
		productXingzhiText.setText(workType);
		projectLocation = item.getProjectLocation();
		// The location is shown as country, province and city separated by single spaces.
		if (projectLocation != null)
			projectLocText.setText(projectLocation.getCountry() + " " + projectLocation.getProvince() + " "
					+ projectLocation.getCity());

		workingDayEdit.setText("" + item.getDays());
		price = item.getPrice();
		upperPrice = item.getUpperPrice();
		updatePriceText();

		// Sharing is offered only while the item is enabled; publish and unpublish toggle this
		// same layout on success.
		if (item.isEnabled()) {
			shareLayout.setVisibility(View.VISIBLE);
		} else {
			shareLayout.setVisibility(View.GONE);
		}

		// setReadOnlyState, which runs next, disables the switch again; it is checked only when
		// the order type equals 1.
		speedSwitch.setEnabled(true);
		speedSwitch.setChecked(item.getOrderType() == 1 ? true : false);
	}

	/**
	 * Chooses the action controls from the enabled flag: an enabled item shows only the unpublish
	 * area, and a disabled one shows the edit label and the delete area. When the screen was
	 * opened with a FROM extra, all four are hidden whatever the state. The commit area is hidden
	 * in every case.
	 */
	private void updateButtons() {
		if (item.isEnabled()) {
			editLabel.setVisibility(View.GONE);
			downLayout.setVisibility(View.VISIBLE);
			deleteLayout.setVisibility(View.GONE);
			commitLayout.setVisibility(View.GONE);
		} else {
			editLabel.setVisibility(View.VISIBLE);
			downLayout.setVisibility(View.GONE);
			deleteLayout.setVisibility(View.VISIBLE);
			commitLayout.setVisibility(View.GONE);
		}
		if (fromSource != null) {
			editLabel.setVisibility(View.GONE);
			commitLayout.setVisibility(View.GONE);
			deleteLayout.setVisibility(View.GONE);
			downLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds the price label from price and upperPrice, each divided by 100 before formatting.
	 * With both set it shows one value if they are equal or a range if not; with only one set it
	 * shows that one. With neither set the text becomes null, so the hint from setReadOnlyState
	 * shows. Example: price 150000 and upperPrice 300000 format 1500.0 and 3000.0 into a range,
	 * and the per-unit suffix is appended.
	 */
	private void updatePriceText() {
		String priceStr = null;
		if (price != 0 && upperPrice != 0) {
			if (price == upperPrice)
				priceStr = FormatUtils.formatDecimal(upperPrice / 100.0f) + " 元";
			else
				priceStr = String.format("%s 至 %s 元", FormatUtils.formatDecimal((float) price / 100),
						FormatUtils.formatDecimal((float) upperPrice / 100));
		} else {
			if (price == 0 && upperPrice != 0)
				priceStr = FormatUtils.formatDecimal((float) upperPrice / 100) + " 元";
			else if (price != 0 && upperPrice == 0)
				priceStr = FormatUtils.formatDecimal((float) price / 100) + " 元";
		}
		if (priceStr != null)
			priceStr += "/个";
		priceText.setText(priceStr);
	}

	/**
	 * Puts the form into display mode. It disables the two text inputs and the speed switch, hides
	 * the selection arrows and required-field stars listed below, and gives each empty field a
	 * not-set hint. Pull-to-refresh is limited to pulling from the top. The button visibility set
	 * at the end is provisional, because refreshData calls updateButtons straight after this
	 * method.
	 */
	private void setReadOnlyState() {
		refreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

		editLabel.setText("编辑");

		productNameEdit.setEnabled(false);

		mainTypeArrow.setVisibility(View.GONE);
		subTypeArrow.setVisibility(View.GONE);
		biliArrow.setVisibility(View.GONE);
		scaleArrow.setVisibility(View.GONE);
		mainMaterialArrow.setVisibility(View.GONE);
		lampArrow.setVisibility(View.GONE);
		effectArrow.setVisibility(View.GONE);
		projectLocArrow.setVisibility(View.GONE);
		workingDayEdit.setEnabled(false);

		productNameStar.setVisibility(View.GONE);
		mainTypeStar.setVisibility(View.GONE);
		subTypeStar.setVisibility(View.GONE);
		mainMaterialStar.setVisibility(View.GONE);
		lampStar.setVisibility(View.GONE);
		effectStar.setVisibility(View.GONE);
		orderAttributesStar.setVisibility(View.GONE);
		refLinkText.setHint("未设置链接地址");
		speedStar.setVisibility(View.GONE);
		speedSwitch.setEnabled(false);

		// These hint tests mirror the presence checks in populateViews, so a field gets a hint
		// when populateViews left its value unset.
		if (purpose == null)
			orderAttributesText.setHint("未设置");
		if (!parameters.containsKey("比例") || parameters.get("比例") == null)
			biliText.setHint("未设置");
		if (!parameters.containsKey("规模") || parameters.get("规模") == null)
			scaleText.setHint("未设置");
		// Main material is shown as tags rather than in this text view, so its hint is cleared
		// when tags exist.
		if (parameters.containsKey("主材") && parameters.get("主材") != null)
			mainMaterialText.setHint(null);
		else
			mainMaterialText.setHint("未设置");
		if (!parameters.containsKey("灯光") || parameters.get("灯光") == null)
			lampText.setHint("未设置");
		if (!parameters.containsKey("效果") || parameters.get("效果") == null)
			effectText.setHint("未设置");
		if (projectLocation == null)
			projectLocText.setHint("未设置");
		if (workType == null)
			productXingzhiText.setHint("未设置");
		if (price == 0 && upperPrice == 0)
			priceText.setHint("未设置价格");

		orderAttributesArrow.setVisibility(View.GONE);
		biliStar.setVisibility(View.GONE);
		scaleStar.setVisibility(View.GONE);
		sheetCountStar.setVisibility(View.GONE);
		projectLocStar.setVisibility(View.GONE);
		workingDayStar.setVisibility(View.GONE);
		productXingzhiStar.setVisibility(View.GONE);
		productXingzhiArrow.setVisibility(View.GONE);
		priceStar.setVisibility(View.GONE);

		downLayout.setVisibility(View.GONE);
		deleteLayout.setVisibility(View.VISIBLE);
		commitLayout.setVisibility(View.GONE);
	}

	/**
	 * Sends a delete for this single item id. On success the activity finishes with RESULT_OK and
	 * the SELECTED_INDEX it was opened with, or -1 if none was given. The progress dialog is shown
	 * as cancelable before the request, and each outcome dismisses it.
	 */
	private void deleteItems() {
		final String accessToken = AppPreferences.getAccessToken(this);
		if (accessToken == null) {
			DialogHelper.showToast(this, "accessToken is null");
			return;
		}

		progressDialog = ProgressDialog.show(this, null, waitingText, true, true);

		try {
			HashMap<String, String> headerData = new HashMap<String, String>();
			headerData.put("Content-Type", "application/json");
			headerData.put("X-Auth-Token", accessToken);

			// The API takes a list, but only the current item is sent.
			ArrayList<String> items = new ArrayList<String>();
			items.add(itemId);

			ShopApi.updateLibraryItems(getApplicationContext(), headerData, "ITEMS_DELETE_TASK", shopId,
					items, new ResponseCallback<String>() {

						@Override
						public void onSuccess(int statusCode, String responseString) {
							progressDialog.dismiss();

							Intent intent = new Intent();
							intent.putExtra("SELECTED_INDEX", selectedIndex);
							setResult(RESULT_OK, intent);
							finish();
						}

						@Override
						public void onFailure(int statusCode, Request response, Exception exception) {
							progressDialog.dismiss();

							ErrorResponse errorResponse = ShopApi.toErrorResponse(statusCode, exception);
							Log.e("delete items", "" + statusCode);
							Log.e("delete items", errorResponse.getMessage());
							DialogHelper.showError(NewShaPanProductionActivity.this, statusCode, errorResponse, "删除失败!");
						}
					});
		} catch (UnsupportedEncodingException exception) {
			Log.e("delete items", exception.getMessage());
			progressDialog.dismiss();
		}
	}

	/**
	 * Asks the server to publish this item. On success it marks the cached item enabled, shows the
	 * share area and recomputes the buttons without reloading. statusChanged is set so that
	 * leaving with back reports RESULT_OK to the caller.
	 */
	private void publishItem() {
		final String accessToken = AppPreferences.getAccessToken(getApplicationContext());
		if (accessToken == null) {
			DialogHelper.showToast(this, "accessToken is null");
			return;
		}

		progressDialog = ProgressDialog.show(this, null, waitingText, true, true);

		try {
			HashMap<String, String> headerData = new HashMap<String, String>();
			headerData.put("Content-Type", "application/json");
			headerData.put("X-Auth-Token", accessToken);

			ArrayList<String> items = new ArrayList<String>();
			items.add(itemId);

			// The action string passed here selects publishing; unpublishItem sends the same
			// request with a different action.
			ShopApi.updateLibraryItemList(getApplicationContext(), headerData, "ITEMS_DELETE_TASK", shopId,
					"publish", items, new ResponseCallback<String>() {

						@Override
						public void onSuccess(int statusCode, String responseString) {
							statusChanged = true;
							progressDialog.dismiss();

							item.setEnabled(true);
							shareLayout.setVisibility(View.VISIBLE);
							updateButtons();

							DialogHelper.showToast(NewShaPanProductionActivity.this, "上架成功!");
						}

						@Override
						public void onFailure(int statusCode, Request response, Exception exception) {
							progressDialog.dismiss();

							ErrorResponse errorResponse = ShopApi.toErrorResponse(statusCode, exception);
							Log.e("PublishProduct", "" + statusCode);
							Log.e("PublishProduct", errorResponse.getMessage());
							DialogHelper.showError(NewShaPanProductionActivity.this, statusCode, errorResponse, "上架失败!");
						}
					});
		} catch (UnsupportedEncodingException exception) {
			Log.e("PublishProduct", exception.getMessage());
			progressDialog.dismiss();
		}
	}

	/**
	 * Mirrors publishItem: the same list request with the unpublish action. On success it marks
	 * the cached item disabled and hides the share area.
	 */
	private void unpublishItem() {
		final String accessToken = AppPreferences.getAccessToken(this);
		if (accessToken == null) {
			DialogHelper.showToast(this, "accessToken is null");
			return;
		}

		progressDialog = ProgressDialog.show(this, null, waitingText, true, true);

		try {
			HashMap<String, String> headerData = new HashMap<String, String>();
			headerData.put("Content-Type", "application/json");
			headerData.put("X-Auth-Token", accessToken);

			ArrayList<String> items = new ArrayList<String>();
			items.add(itemId);

			ShopApi.updateLibraryItemList(getApplicationContext(), headerData, "ITEMS_DELETE_TASK", shopId,
					"unPublish", items, new ResponseCallback<String>() {

						@Override
						public void onSuccess(int statusCode, String responseString) {
							statusChanged = true;
							progressDialog.dismiss();

							item.setEnabled(false);
							shareLayout.setVisibility(View.GONE);
							updateButtons();

							DialogHelper.showToast(NewShaPanProductionActivity.this, "下架成功!");
						}

						@Override
						public void onFailure(int statusCode, Request response, Exception exception) {
							progressDialog.dismiss();

							ErrorResponse errorResponse = ShopApi.toErrorResponse(statusCode, exception);
							Log.e("unPublishProduct", "" + statusCode);
							Log.e("unPublishProduct", errorResponse.getMessage());
							DialogHelper.showError(NewShaPanProductionActivity.this, statusCode, errorResponse, "下架失败!");
						}
					});
		} catch (UnsupportedEncodingException exception) {
			Log.e("unPublishProduct", exception.getMessage());
			progressDialog.dismiss();
		}

	}

	/**
	 * Called by a preview fragment with its page index. Page 0 plays the item's video when one
	 * with a non-empty URL exists, matching the VIDEO_PATH set in populateViews. Any other tap
	 * opens the picture review screen with the full URL list and the tapped index.
	 */
	@Override
	public void onImageClick(int index) {
		if (index == 0 && item.getVideo() != null && item.getVideo().getUrl() != null
				&& !item.getVideo().getUrl().equals("")) {
			FormatUtils.openMediaPlayer(this, item.getVideo().getUrl());
		} else {
			Intent intent = new Intent(NewShaPanProductionActivity.this, DmtDhPicReviewActivity.class);
			intent.putExtra("FILE_LIST", imageUrls);
			intent.putExtra("SELECTED_INDEX", index);
			startActivity(intent);
		}
	}

	/**
	 * Request code 1000 is the edit screen started from onClick; when it returns RESULT_OK the
	 * item is reloaded through the refresh listener.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 1000 && resultCode == RESULT_OK)
			refreshScrollView.setRefreshing();
	}

	/**
	 * Any publish or unpublish during this visit makes back return RESULT_OK; otherwise the
	 * default back behavior runs.
	 */
	@Override
	public void onBackPressed() {
		if (statusChanged) {
			setResult(RESULT_OK);
			finish();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Dispatches the action controls registered in bindViews by view id; the two publish buttons
	 * both run publishItem.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.lorleria.linkeddesigner.R.id.edit_tv:
			// The whole item is passed to the edit screen, whose successful result triggers a
			// reload in onActivityResult.
			Intent intent = new Intent(this, NewShaPanEditProductionActivity.class);
			intent.putExtra("PRODUCT_ITEM", item);
			startActivityForResult(intent, 1000);
			break;
		case com.lorleria.linkeddesigner.R.id.share_ll:
			// Sharing needs a loaded item. With no stored token the share title omits the shop
			// name; otherwise the title is prefixed with item.getShopName().
			if (item != null) {
				String imageUrlShare = ImageLoader.getImageUrl(getApplicationContext(), item.getImageUrl(), 1, 1,
						false);
				// check if login
				String accessToken = AppPreferences.getAccessToken(getApplicationContext());
				if (accessToken == null)
					FormatUtils.showShareDialog(
							this,
							true,
							"又出佳作啦",
							AppPreferences.buildShareUrl(getApplicationContext(), "items", item.getId()),
							"靠谱的建筑设计外包平台，就在设计连连看，省心 省时 省事!", imageUrlShare);
				else
					FormatUtils.showShareDialog(
							this,
							true,
							item.getShopName() + "又出佳作啦",
							AppPreferences.buildShareUrl(getApplicationContext(), "items", item.getId()),
							"靠谱的建筑设计外包平台，就在设计连连看，省心 省时 省事!", imageUrlShare);
			}
			break;
		case com.lorleria.linkeddesigner.R.id.shangjia_btn:
			publishItem();
			break;
		case com.lorleria.linkeddesigner.R.id.delete_btn: {
			// Deletion runs only after the user confirms in this dialog.
			DialogHelper.createConfirmDialog(this, deleteNoticeText, deleteConfirmText, confirmText,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							deleteItems();
						}
					}, cancelText, null).show();
		}
			break;
		case com.lorleria.linkeddesigner.R.id.xiajia_btn:
			unpublishItem();
			break;
		case com.lorleria.linkeddesigner.R.id.shangjia2_btn:
			publishItem();
			break;
		}
	}
}
