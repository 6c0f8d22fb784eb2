/*
 * Drives a project search screen. A collapsible filter panel collects a search field (picked from
 * a three-item popup), free text, an order date range, a work date range and quick period tags. A
 * pull-to-refresh list shows the matching projects page by page. onCreate wires the views,
 * applyIntentExtras seeds the filters from the launching Intent, and setupProjectList builds the
 * list last. loadProjects turns the current filters into ShopApi.searchProjects arguments and
 * fills the projects list the adapter shows, tracking page and lastPage for paging. Other screens
 * are opened with request codes, and onActivityResult updates the date filters, reloads the list
 * or posts a new end date when they return RESULT_OK.
 */
package com.lorleria.linkeddesigner.activities.projects;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import okhttp3.Request;

import cn.lankton.flowlayout.FlowLayout;

import com.lorleria.linkeddesigner.R;
import com.lorleria.linkeddesigner.activities.customer.CustomerActivity;
import com.lorleria.linkeddesigner.adapters.ProjectAdapter;
import com.lorleria.linkeddesigner.callback.ProjectActionListener;
import com.lorleria.linkeddesigner.callback.ResponseCallback;
import com.lorleria.linkeddesigner.util2.ScreenUtils;
import com.lorleria.linkeddesigner.library.PullToRefreshBase;
import com.lorleria.linkeddesigner.library.PullToRefreshListView;
import com.lorleria.linkeddesigner.model.ErrorResponse;
import com.lorleria.linkeddesigner.model.NewProjectModel;
import com.lorleria.linkeddesigner.model.ProjectsContent;
import com.lorleria.linkeddesigner.util.AppPreferences;
import com.lorleria.linkeddesigner.util.DialogHelper;
import com.lorleria.linkeddesigner.util.FormatUtils;
import com.lorleria.linkeddesigner.util.KeyboardUtil;
import com.lorleria.linkeddesigner.util.PhoneUtils;
import com.lorleria.linkeddesigner.util.ShopApi;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Registered in onCreate as the click listener for the filter-panel views, so onClick dispatches
 * on the view id of every tappable filter control.
 */
public class SpeedProjectSearchActivity extends Activity
        implements View.OnClickListener {
    /**
     * Arrow beside the filter toggle; expandFilters and collapseFilters swap its background so it
     * mirrors whether the panel is open.
     */
    private ImageView arrowImage;
    /**
     * Filter panel whose visibility is the only state onClick reads to decide whether the toggle
     * opens or closes it.
     */
    private View contentLayout;
    /**
     * Overlay shown together with the panel; tapping it collapses the filters.
     */
    private View closeView;
    private TextView searchTitleView;
    private EditText searchEdit;
    private ImageView clearButton;
    private TextView startDateView;
    private TextView dateSeparator;
    private TextView endDateView;
    private TextView workStartView;
    private TextView workDateSeparator;
    private TextView workEndView;
    /**
     * Order date range filter. Either end may be null, and loadProjects then builds an open-ended
     * range from whichever end is set. It is set from Intent extras, the calendar result for
     * request 1000, or a quick tag.
     */
    private Date orderStartDate;
    private Date orderEndDate;
    /**
     * Work date range filter, set from Intent extras or the calendar result for request 1001;
     * quick tags never change it.
     */
    private Date workStartDate;
    private Date workEndDate;
    /**
     * A new popup is built on every showSearchPopup call, and its item listeners dismiss whatever
     * instance this field holds at that moment.
     */
    private PopupWindow filterPopup;
    /**
     * Period labels from FormatUtils.getOrderPeriodOptions; refreshQuickTags builds one tag view
     * per label.
     */
    private ArrayList<String> quickTagLabels;
    private LinearLayout locContainer;
    /**
     * Tag views built by the latest refreshQuickTags; a tag click restyles each of them as
     * unselected before styling the tapped one.
     */
    private ArrayList<View> tagViews;
    private Drawable selectedBackground;
    private Drawable unselectedBackground;
    private int selectedTextColor;
    private int unselectedTextColor;
    private int tagWidth;
    private int tagHeight;
    private LayoutInflater inflater;
    private String sendFailedMessage;
    private String loadingMessage;
    /**
     * Shared by every request that shows a dialog: each such request overwrites it, and its
     * callback dismisses whichever dialog the field holds then.
     */
    private ProgressDialog progressDialog;
    /**
     * Adapter over the projects list; loadProjects mutates that list in place and then calls
     * notifyDataSetChanged.
     */
    private ProjectAdapter projectAdapter;
    private PullToRefreshListView refreshListView;
    /**
     * Starts true, so a pull-up before any successful load only ends the refresh indicator and
     * sends no request.
     */
    private boolean lastPage = true;
    /**
     * Zero-based index of the page last requested. Pull-up increments it before appending, a
     * failed append decrements it again, and a replacing load resets it to 0 on success.
     */
    private int page;
    private ArrayList<NewProjectModel> projects;
    private String shopId;

    /**
     * Used as a set of selected quick-tag labels, with each key equal to its value. Tag clicks
     * leave at most one entry, and applyQuickDateRange acts only when it holds exactly one.
     */
    private HashMap<String, String> quickTimeTags = new HashMap<>();

    /**
     * Seeds the filters from the launching Intent. Date extras overwrite a field only when
     * present, so absent extras leave it null. Each separator is visible only when both ends of
     * its range are set. A QUICK_TIME label is only marked selected here; the order dates
     * themselves come from START_TIME and END_TIME.
     */
    private void applyIntentExtras() {
        searchTitleView.setText(getIntent().getStringExtra("SEARCH_KEY"));
        // setupSearchBox has already attached searchWatcher, so this setText also sets the clear
        // button's visibility to match the seeded text.
        searchEdit.setText(getIntent().getStringExtra("SEARCH_TEXT"));

        if (getIntent().getSerializableExtra("START_TIME") != null) {
            orderStartDate = (Date) getIntent().getSerializableExtra("START_TIME");
        }
        if (getIntent().getSerializableExtra("END_TIME") != null) {
            orderEndDate = (Date) getIntent().getSerializableExtra("END_TIME");
        }
        startDateView.setText(FormatUtils.formatChineseDate(orderStartDate));
        endDateView.setText(FormatUtils.formatChineseDate(orderEndDate));

        if (orderStartDate != null && orderEndDate != null) {
            dateSeparator.setVisibility(View.VISIBLE);
        } else {
            dateSeparator.setVisibility(View.GONE);
        }
        if (getIntent().getSerializableExtra("WORK_START_TIME") != null) {
            workStartDate = (Date) getIntent().getSerializableExtra("WORK_START_TIME");
        }
        if (getIntent().getSerializableExtra("WORK_END_TIME") != null) {
            workEndDate = (Date) getIntent().getSerializableExtra("WORK_END_TIME");
        }
        workStartView.setText(FormatUtils.formatChineseDate(workStartDate));
        workEndView.setText(FormatUtils.formatChineseDate(workEndDate));

        if (workStartDate != null && workEndDate != null) {
            workDateSeparator.setVisibility(View.VISIBLE);
        } else {
            workDateSeparator.setVisibility(View.GONE);
        }

        String quickTagLabel = getIntent().getStringExtra("QUICK_TIME");
        if (quickTagLabel != null) {
            this.quickTimeTags.put(quickTagLabel, quickTagLabel);
        }

        // Needs the inflater and tag size prepared earlier in onCreate.
        refreshQuickTags();
    }

    /**
     * Keeps the clear button visible only while the search text is non-empty. afterTextChanged
     * also runs on programmatic setText, so emptying the field from the clear button or
     * resetFilters hides it as well.
     */
    private TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (SpeedProjectSearchActivity.this.searchEdit.getText().toString().equals("")) {
                SpeedProjectSearchActivity.this.clearButton.setVisibility(View.GONE);
            } else {
                SpeedProjectSearchActivity.this.clearButton.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Each of the three items dismisses the popup and writes its label into searchTitleView.
     * loadProjects later switches on that exact text to decide which query argument receives the
     * search text, so the labels here must stay identical to its case strings.
     */
    private void showSearchPopup(View parentView) {
        View popupLayout = LayoutInflater.from(this).inflate(R.layout.search_pop_window, null);
        popupLayout.findViewById(R.id.search_name_ll)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SpeedProjectSearchActivity.this.filterPopup.dismiss();
                        SpeedProjectSearchActivity.this.searchTitleView.setText("订单名称");
                    }
                });
        popupLayout.findViewById(R.id.search_sku_ll)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SpeedProjectSearchActivity.this.filterPopup.dismiss();
                        SpeedProjectSearchActivity.this.searchTitleView.setText("订单编号");
                    }
                });
        popupLayout.findViewById(R.id.search_customer_ll)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SpeedProjectSearchActivity.this.filterPopup.dismiss();
                        SpeedProjectSearchActivity.this.searchTitleView.setText("客户名称");
                    }
                });
        // -2 is ViewGroup.LayoutParams.WRAP_CONTENT for both width and height; the last argument
        // makes the popup focusable.
        this.filterPopup = new PopupWindow(popupLayout, -2, -2, true);
        this.filterPopup.setTouchable(true);
        // Returning false lets every touch reach the popup's own handling unchanged.
        this.filterPopup.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        this.filterPopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.gengduo2));

        // Both offsets are -5dp, shifting the popup up and left from the anchor's lower-left
        // corner. For example, at density 3 each offset is -15px.
        int yOffset = ScreenUtils.dpToPx(getApplicationContext(), -5.0F);
        int xOffset = ScreenUtils.dpToPx(getApplicationContext(), -5.0F);
        this.filterPopup.showAsDropDown(parentView, xOffset, yOffset);
    }

    /**
     * Opens ReasonActivity with a title and text; the adapter's showMessage callback uses it.
     */
    private void showReason(String reasonTitle, String reason) {
        Intent screenIntent = new Intent(this, ReasonActivity.class);
        screenIntent.putExtra("TITLE", reasonTitle);
        screenIntent.putExtra("REASON", reason);
        startActivity(screenIntent);
    }

    /**
     * Posts a new end date for a project. The date comes from the screen opened by
     * openExtraNodeDate and arrives through onActivityResult request 1006. On success the first
     * page is reloaded with a dialog; on failure the error is shown with the send-failed message.
     */
    private void requestResume(String shopId, String projectId, Date endDate) {
        // Indeterminate and cancelable. Both callbacks and the encoding-failure path dismiss it.
        this.progressDialog = ProgressDialog.show(this, null, "处理中,请等待......", true, true);

        String accessKey = AppPreferences.getAccessToken(getApplicationContext());
        HashMap<String, String> headers = new HashMap();
        headers.put("Content-Type", "application/json");
        headers.put("X-Auth-Token", accessKey);
        try {
            ShopApi.postOverdueResume(getApplicationContext(), headers, "REQUEST_RESUME", shopId, projectId, endDate, new ResponseCallback<String>() {
                @Override
                public void onSuccess(int statusCode, String responseString) {
                    SpeedProjectSearchActivity.this.progressDialog.dismiss();
                    SpeedProjectSearchActivity.this.loadProjects(false, true);
                }

                @Override
                public void onFailure(int statusCode, Request headers, Exception ex) {
                    SpeedProjectSearchActivity.this.progressDialog.dismiss();
                    ErrorResponse error = ShopApi.toErrorResponse(statusCode, ex);
                    DialogHelper.showError(SpeedProjectSearchActivity.this, statusCode, error, sendFailedMessage);
                }
            });
        } catch (UnsupportedEncodingException e) {
            // If building the request fails with an encoding error, it is only logged and the
            // dialog is closed, so no callback runs.
            Log.e("doRequestResume", e.getMessage());
            this.progressDialog.dismiss();
        }
    }

    /**
     * With append true, fetches page index page and adds it to the list; with append false,
     * fetches page 0 and replaces the list. With progress true, feedback is a blocking dialog;
     * otherwise it is the pull-to-refresh indicator. The callback ends that feedback on both
     * success and failure. Each call reads the current widgets and date fields, so filter changes
     * apply on the next load.
     */
    private void loadProjects(final boolean append, final boolean progress) {
        if (progress) {
            this.progressDialog = ProgressDialog.show(this, null, this.loadingMessage, true, true);
        }
        // Callers that append have already advanced page, so this is the next page to fetch.
        int currentPage = append ? this.page : 0;
        String accessKey = AppPreferences.getAccessToken(getApplicationContext());
        HashMap<String, String> headers = new HashMap();
        headers.put("Content-Type", "application/json");
        headers.put("X-Auth-Token", accessKey);

        String searchTitle = this.searchTitleView.getText().toString().trim();
        String searchKey = null;
        // Blank or whitespace-only text sends no text filter at all, rather than an empty string.
        if (!this.searchEdit.getText().toString().trim().equals("")) {
            searchKey = this.searchEdit.getText().toString().trim();
        }
        String orderNumber = null;
        String customerName = null;
        String orderName = null;
        // Only the argument matching the label receives the search text; the other two stay null.
        // A label matching no case, such as an unexpected SEARCH_KEY extra, drops the text from
        // the query.
        switch (searchTitle) {
            case "订单名称":

                orderName = searchKey;
                break;
            case "订单编号":

                orderNumber = searchKey;
                break;
            case "客户名称":

                customerName = searchKey;
        }

        // Range format: both ends give start + "-" + end; only a start gives start + "-"; only an
        // end gives "-" + end; neither gives null, which means no order-date filter.
        String orderTimeFilter = null;
        String orderFromTime = null;
        if (this.orderStartDate != null) {
            orderFromTime = FormatUtils.formatCompactDate(this.orderStartDate);
            Log.e("orderStartDate", orderFromTime);
        }
        String orderToTime = null;
        if (this.orderEndDate != null) {
            orderToTime = FormatUtils.formatCompactDate(this.orderEndDate);
            Log.e("orderEndDate", orderToTime);
        }
        // Example: if only orderEndDate is set, orderFromTime stays null and the filter becomes
        // "-" followed by the compact end date.
        if ((orderFromTime != null) && (orderToTime != null)) {
            orderTimeFilter = orderFromTime + "-" + orderToTime;
        } else if ((orderFromTime != null) && (orderToTime == null)) {
            orderTimeFilter = orderFromTime + "-";
        } else if ((orderFromTime == null) && (orderToTime != null)) {
            orderTimeFilter = "-" + orderToTime;
        }

        // Same open-ended range format as the order filter, built from the work dates.
        String workTimeFilter = null;
        String workFromTime = null;
        if (this.workStartDate != null) {
            workFromTime = FormatUtils.formatCompactDate(this.workStartDate);
            Log.e("workStartDate", workFromTime);
        }
        String workToTime = null;
        if (this.workEndDate != null) {
            workToTime = FormatUtils.formatCompactDate(this.workEndDate);
            Log.e("workEndDate", workToTime);
        }
        if ((workFromTime != null) && (workToTime != null)) {
            workTimeFilter = workFromTime + "-" + workToTime;
        } else if ((workFromTime != null) && (workToTime == null)) {
            workTimeFilter = workFromTime + "-";
        } else if ((workFromTime == null) && (workToTime != null)) {
            workTimeFilter = "-" + workToTime;
        }

        // A fixed one-element state list holding 1 is sent on every search.
        ArrayList<Integer> stateIds = new ArrayList<>();
        stateIds.add(Integer.valueOf(1));
        // Results are sorted by updateTimestamp descending. In the argument list the work-date
        // filter comes before the order-date filter, so swapping them would filter the wrong
        // dates.
        ShopApi.searchProjects(getApplicationContext(), headers, "ITEMS_DOWNLOAD_TASK", this.shopId, null, orderName, orderNumber, customerName, workTimeFilter, orderTimeFilter, stateIds, "20", currentPage, "updateTimestamp", "desc", new ResponseCallback<String>() {
            @Override
            public void onSuccess(int statusCode, String responseString) {
                ProjectsContent content = ShopApi.fromJson(responseString, ProjectsContent.class);
                // Recorded before the list is touched; onPullUpToRefresh reads it to decide
                // whether another page exists.
                SpeedProjectSearchActivity.this.lastPage = content.isLast();
                // A replacing load empties the list and resets paging only once the new data has
                // arrived, so a failed refresh keeps the old rows.
                if (!append) {
                    SpeedProjectSearchActivity.this.projects.clear();
                    SpeedProjectSearchActivity.this.page = 0;
                }
                SpeedProjectSearchActivity.this.projects.addAll(content.getContent());
                SpeedProjectSearchActivity.this.projectAdapter.notifyDataSetChanged();
                // Ends only the kind of feedback this call started; dismissing a dialog that was
                // never shown is avoided.
                if (progress) {
                    SpeedProjectSearchActivity.this.progressDialog.dismiss();
                } else {
                    SpeedProjectSearchActivity.this.refreshListView.onRefreshComplete();
                }
            }

            @Override
            public void onFailure(int statusCode, Request headers, Exception ex) {
                ErrorResponse error = ShopApi.toErrorResponse(statusCode, ex);
                Log.e("getProjects", "" + statusCode);
                Log.e("getProjects", error.getMessage());
                if (progress) {
                    SpeedProjectSearchActivity.this.progressDialog.dismiss();
                } else {
                    SpeedProjectSearchActivity.this.refreshListView.onRefreshComplete();
                }
                // Undoes the increment made in onPullUpToRefresh, so the next pull-up retries the
                // same page.
                if (append) {
                    SpeedProjectSearchActivity.this.page -= 1;
                }
                DialogHelper.showError(SpeedProjectSearchActivity.this, statusCode, error, "获取数据失败!");
            }
        });
    }

    /**
     * Hides the panel and overlay and points the arrow down; performSearch also calls it before
     * searching.
     */
    private void collapseFilters() {
        this.contentLayout.setVisibility(View.GONE);
        this.closeView.setVisibility(View.GONE);
        this.arrowImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.xia));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ks_ll:
                // The panel's visibility alone decides the toggle direction.
                if (this.contentLayout.getVisibility() == View.VISIBLE) {
                    collapseFilters();
                } else {
                    expandFilters();
                }
                break;
            case R.id.cancel_tv:
                finish();
                break;
            case R.id.reset_btn:
                resetFilters();
                break;
            case R.id.search_title_ll:
                showSearchPopup(view);
                break;
            case R.id.project_time_ll:
                // Request code 1000 routes the calendar result to the order range, and 1001 to the
                // work range. The current range is passed so the calendar receives the existing
                // dates.
                Intent orderIntent = new Intent(this, CalendarActivity.class);
                orderIntent.putExtra("START_TIME", this.orderStartDate);
                orderIntent.putExtra("END_TIME", this.orderEndDate);
                startActivityForResult(orderIntent, 1000);
                break;
            case R.id.presale_time_ll:
                Intent workIntent = new Intent(this, CalendarActivity.class);
                workIntent.putExtra("START_TIME", this.workStartDate);
                workIntent.putExtra("END_TIME", this.workEndDate);
                startActivityForResult(workIntent, 1001);
                break;
            case R.id.search_btn:
                performSearch();
                break;
            case R.id.close_view:
                collapseFilters();
                break;
        }
    }

    /**
     * Shows the panel and overlay and points the arrow up.
     */
    private void expandFilters() {
        this.contentLayout.setVisibility(View.VISIBLE);
        this.closeView.setVisibility(View.VISIBLE);
        this.arrowImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.shang));
    }

    /**
     * Sets minDay to the later of now and the project start date. A null or past start date gives
     * now; for example, a start date next week is passed as is. The result for request 1006 is
     * handed to requestResume.
     */
    private void openExtraNodeDate(NewProjectModel project) {
        Intent projectNodeIntent = new Intent(this, ProjectExtraNodeDateActivity.class);
        if (project.getStartDate() == null) {
            projectNodeIntent.putExtra("minDay", new Date());
        } else if (project.getStartDate().before(new Date())) {
            projectNodeIntent.putExtra("minDay", new Date());
        } else {
            projectNodeIntent.putExtra("minDay", project.getStartDate());
        }
        projectNodeIntent.putExtra("SHOP_ID", project.getShopId());
        projectNodeIntent.putExtra("PROJECT_ID", project.getId());

        startActivityForResult(projectNodeIntent, 1006);
    }

    /**
     * Restores the default filters without reloading; the next search or pull-down applies them.
     * The default search field is the first popup label.
     */
    private void resetFilters() {
        this.searchTitleView.setText("订单名称");
        this.searchEdit.setText(null);
        this.clearButton.setVisibility(View.GONE);
        // Cleared before refreshQuickTags so every tag is redrawn unselected.
        this.quickTimeTags.clear();
        refreshQuickTags();

        // Only the order range was ever set by quick tags, but both ranges are cleared here along
        // with their labels and separators.
        this.orderStartDate = null;
        this.orderEndDate = null;
        this.startDateView.setText(null);
        this.endDateView.setText(null);
        this.dateSeparator.setVisibility(View.GONE);
        this.workStartDate = null;
        this.workEndDate = null;
        this.workStartView.setText(null);
        this.workEndView.setText(null);
        this.workDateSeparator.setVisibility(View.GONE);
    }

    /**
     * Result 1009 with RESULT_OK reloads the list.
     */
    private void openProjectNodes(NewProjectModel project) {
        Intent projectNodesIntent = new Intent(this, SpeedProjectNodesActivity.class);
        projectNodesIntent.putExtra("SHOP_ID", project.getShopId());
        projectNodesIntent.putExtra("PROJECT_ID", project.getId());
        startActivityForResult(projectNodesIntent, 1009);
    }

    /**
     * Rebuilds the quick-tag row from scratch. It empties loc_ll, inflates a new FlowLayout group,
     * adds one fixed-size tag per period label, and styles as selected the labels present in
     * quickTimeTags. Callers reflect a change to quickTimeTags by calling this. tagViews is
     * replaced, so click handlers only restyle the current views.
     */
    private void refreshQuickTags() {
        this.locContainer = (LinearLayout) findViewById(R.id.loc_ll);
        this.locContainer.removeAllViews();
        this.tagViews = new ArrayList();
        this.quickTagLabels = FormatUtils.getOrderPeriodOptions();

        View tagGroupView = this.inflater.inflate(R.layout.sort_block_no_title_view, null);
        final FlowLayout tagLayout = (FlowLayout) tagGroupView.findViewById(R.id.attribute_type_cv);

        tagLayout.relayoutToCompress();
        for (String labelText : this.quickTagLabels) {
            RelativeLayout tagView = (RelativeLayout) this.inflater.inflate(R.layout.tag_equal_text_view3, null);
            TextView tagTextView = ((TextView) tagView.findViewById(R.id.tag_tv));
            tagTextView.setText(labelText);
            // The label is stored as the view tag, and the click handler reads it back as the
            // quickTimeTags key.
            tagView.setTag(labelText);

            // Every tag is tagWidth by tagHeight, so three tags fill a row of the screen width
            // minus 10dp.
            tagLayout.addView(tagView, new ViewGroup.LayoutParams(this.tagWidth, this.tagHeight));
            this.tagViews.add(tagView);
            tagView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View tag) {
                    // Every tag is drawn unselected first, so at most the tapped tag ends up
                    // highlighted.
                    for (View tagView : SpeedProjectSearchActivity.this.tagViews) {
                        tagView.findViewById(R.id.tag_tv).setBackgroundDrawable(SpeedProjectSearchActivity.this.unselectedBackground);
                        ((TextView) tagView.findViewById(R.id.tag_tv)).setTextColor(SpeedProjectSearchActivity.this.unselectedTextColor);
                    }
                    // Tapping the selected tag deselects it. It leaves all tags unselected and
                    // clears both ends of the order range.
                    if (SpeedProjectSearchActivity.this.quickTimeTags.containsKey(tag.getTag().toString())) {
                        SpeedProjectSearchActivity.this.quickTimeTags.remove(tag.getTag().toString());
                        SpeedProjectSearchActivity.this.orderStartDate = null;
                        SpeedProjectSearchActivity.this.orderEndDate = null;
                        SpeedProjectSearchActivity.this.startDateView.setText(FormatUtils.formatChineseDate(SpeedProjectSearchActivity.this.orderStartDate));
                        SpeedProjectSearchActivity.this.endDateView.setText(FormatUtils.formatChineseDate(SpeedProjectSearchActivity.this.orderEndDate));
                        SpeedProjectSearchActivity.this.dateSeparator.setVisibility(View.GONE);
                    } else {
                        tag.findViewById(R.id.tag_tv).setBackgroundDrawable(SpeedProjectSearchActivity.this.selectedBackground);
                        ((TextView) tag.findViewById(R.id.tag_tv)).setTextColor(SpeedProjectSearchActivity.this.selectedTextColor);

                        // Clearing before the put keeps exactly one selected label, which
                        // applyQuickDateRange requires.
                        SpeedProjectSearchActivity.this.quickTimeTags.clear();
                        SpeedProjectSearchActivity.this.quickTimeTags.put(tag.getTag().toString(), tag.getTag().toString());
                        SpeedProjectSearchActivity.this.applyQuickDateRange();
                        SpeedProjectSearchActivity.this.startDateView.setText(FormatUtils.formatChineseDate(SpeedProjectSearchActivity.this.orderStartDate));
                        SpeedProjectSearchActivity.this.endDateView.setText(FormatUtils.formatChineseDate(SpeedProjectSearchActivity.this.orderEndDate));
                        // The separator is shown because applyQuickDateRange sets both ends for
                        // each label in its switch.
                        SpeedProjectSearchActivity.this.dateSeparator.setVisibility(View.VISIBLE);
                    }
                }
            });
            // Initial styling for labels already selected, for example the QUICK_TIME extra or a
            // tag kept across a rebuild.
            if (this.quickTimeTags.containsKey(labelText)) {
                tagView.findViewById(R.id.tag_tv).setBackgroundDrawable(this.selectedBackground);
                ((TextView) tagView.findViewById(R.id.tag_tv)).setTextColor(this.selectedTextColor);
            }
        }
        // The whole group is attached only after all tags are built.
        this.locContainer.addView(tagGroupView);
    }

    /**
     * Used for rows whose state is below zero; result 1010 with RESULT_OK reloads the list.
     */
    private void openTiZiBill(NewProjectModel project) {
        Intent tiziBillIntent = new Intent(this, SpeedTiZiBillActivity.class);
        tiziBillIntent.putExtra("PRESALE_ORDER_ID", project.getId());
        tiziBillIntent.putExtra("SHOP_ID", project.getShopId());

        startActivityForResult(tiziBillIntent, 1010);
    }

    /**
     * The clear button empties the text, and searchWatcher then hides the button. The keyboard
     * search action hides the keyboard and runs the same search as the search button. It returns
     * true only for that action, so other editor actions keep their default handling.
     */
    private void setupSearchBox() {
        this.clearButton = (ImageView) findViewById(R.id.clear_btn);
        this.clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SpeedProjectSearchActivity.this.searchEdit.setText(null);
            }
        });

        this.searchEdit.addTextChangedListener(this.searchWatcher);
        this.searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    KeyboardUtil.hideKeyboard(SpeedProjectSearchActivity.this.searchEdit);
                    SpeedProjectSearchActivity.this.performSearch();
                    handled = true;
                }
                return handled;
            }
        });
    }

    /**
     * Pull-down reloads page 0 without a dialog. Pull-up loads the next page only while lastPage
     * is false; otherwise it ends the indicator at once. The list is created before the adapter
     * and shared with it. Adapter callbacks index projects directly by position, while row clicks
     * subtract one for the header.
     */
    private void setupProjectList() {
        this.refreshListView = (PullToRefreshListView) findViewById(R.id.pull_to_refresh_list);
        this.refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                SpeedProjectSearchActivity.this.loadProjects(false, false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (!SpeedProjectSearchActivity.this.lastPage) {
                    // Incremented before the request; loadProjects takes it back if the append
                    // fails.
                    SpeedProjectSearchActivity.this.page += 1;
                    SpeedProjectSearchActivity.this.loadProjects(true, false);
                } else {
                    SpeedProjectSearchActivity.this.refreshListView.onRefreshComplete();
                }
            }
        });
        this.projects = new ArrayList();
        // Each callback forwards to a method of this screen; reviewProject and reopenProject look
        // the project up by the given position.
        this.projectAdapter = new ProjectAdapter(getApplicationContext(), this.projects, new ProjectActionListener() {
            @Override
            public void callPhone(String originValue) {
                PhoneUtils.callPhone(SpeedProjectSearchActivity.this, originValue);
            }

            @Override
            public void reviewProject(int position) {
                SpeedProjectSearchActivity.this.openComment(SpeedProjectSearchActivity.this.projects.get(position));
            }

            @Override
            public void openProjectDetail(String shopId, String customerId) {
                Intent customerIntent = new Intent(SpeedProjectSearchActivity.this, CustomerActivity.class);
                customerIntent.putExtra("SHOP_ID", shopId);
                customerIntent.putExtra("PROJECT_ID", customerId);
                SpeedProjectSearchActivity.this.startActivity(customerIntent);
            }

            @Override
            public void reopenProject(int position) {
                SpeedProjectSearchActivity.this.resumeProject(SpeedProjectSearchActivity.this.projects.get(position));
            }

            @Override
            public void showMessage(String reasonTitle, String reason) {
                SpeedProjectSearchActivity.this.showReason(reasonTitle, reason);
            }
        });
        ListView actualListView = this.refreshListView.getRefreshableView();
        actualListView.setAdapter(this.projectAdapter);
        // Rows with a negative state open the TiZi bill screen; all others open the project nodes
        // screen.
        actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // positions are shifted by one because of the list header
                if (SpeedProjectSearchActivity.this.projects.get(position - 1).getState() < 0) {
                    SpeedProjectSearchActivity.this.openTiZiBill(SpeedProjectSearchActivity.this.projects.get(position - 1));
                } else {
                    SpeedProjectSearchActivity.this.openProjectNodes(SpeedProjectSearchActivity.this.projects.get(position - 1));
                }
            }
        });
        // Runs last in setupProjectList, after applyIntentExtras has seeded the filters;
        // resumeProject makes the same call after a successful resume.
        this.refreshListView.setRefreshing();
    }

    /**
     * Reopens a project. An expired project first asks for a new end date, and that path later
     * ends in requestResume via request 1006. Otherwise the project is resumed directly. Requires
     * a stored access token; without one only a toast is shown.
     */
    private void resumeProject(final NewProjectModel project) {
        Date currentTimestamp = new Date();
        Date endDate = project.getEndDate();
        Date extraEndDate = project.getExtraAgreementEndDate();
        // The extra agreement end date takes precedence over the project end date when it is set;
        // if both are null a new end date is requested.
        boolean shouldRequestDate = extraEndDate != null ? extraEndDate.before(currentTimestamp) : (endDate == null || endDate.before(currentTimestamp));

        // Example: an extra agreement end date of yesterday with an end date next month still
        // counts as expired, because the extra date wins. No extra date with an end date next
        // month resumes directly.
        if (shouldRequestDate) {
            // Confirming opens the date picker for this project; the negative choice passes no
            // listener.
            DialogHelper.createConfirmDialog(this, "提醒", "项目已过期,设置新的结束日期?", "去设置", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    SpeedProjectSearchActivity.this.openExtraNodeDate(project);
                }
            }, "放弃", null).show();
        } else {
            String accessKey = AppPreferences.getAccessToken(getApplicationContext());
            if (accessKey == null) {

                DialogHelper.showToast(this, "accessToken is null");
            } else {
                // Cancelable dialog, dismissed by both callbacks and by the encoding-failure path.
                this.progressDialog = ProgressDialog.show(this, null, "发送中...", true, true);

                HashMap<String, String> headers = new HashMap();
                headers.put("Content-Type", "application/json");
                headers.put("X-Auth-Token", accessKey);
                try {
                    ShopApi.resumeProject(getApplicationContext(), headers, "REQUEST_RESUME", project.getShopId(), project.getId(), new ResponseCallback<String>() {
                        @Override
                        public void onSuccess(int statusCode, String responseString) {
                            SpeedProjectSearchActivity.this.progressDialog.dismiss();
                            // After a successful resume, the list is put back into its refreshing
                            // state instead of calling loadProjects directly.
                            refreshListView.setRefreshing();
                        }

                        @Override
                        public void onFailure(int statusCode, Request headers, Exception ex) {
                            SpeedProjectSearchActivity.this.progressDialog.dismiss();
                            ErrorResponse error = ShopApi.toErrorResponse(statusCode, ex);
                            DialogHelper.showError(SpeedProjectSearchActivity.this, statusCode, error, sendFailedMessage);
                        }
                    });
                } catch (UnsupportedEncodingException e) {
                    Log.e("doRequestResume", e.getMessage());
                    this.progressDialog.dismiss();
                }
            }
        }
    }

    /**
     * Turns the single selected quick tag into an order range that ends at today's local midnight
     * and starts a fixed number of milliseconds earlier. Does nothing unless exactly one tag is
     * selected. A label not listed in the switch leaves both dates unchanged.
     */
    private void applyQuickDateRange() {
        if (this.quickTimeTags.size() == 1) {
            // The keys are copied into a list only to read the single selected label.
            ArrayList selectedKeys = new ArrayList();
            selectedKeys.addAll(this.quickTimeTags.keySet());
            Date current = new Date();
            switch ((String) selectedKeys.get(0)) {
                case "三天内订单":
                    // The deprecated Date(year, month, day) constructor gives midnight local time
                    // today, dropping the current time of day.
                    this.orderEndDate = new Date(current.getYear(), current.getMonth(), current.getDate());
                    // 259200000 ms = 3 × 86,400,000 ms, so the start is three days before today's
                    // midnight.
                    this.orderStartDate = new Date(this.orderEndDate.getTime() - 259200000L);
                    break;
                case "近一周订单":
                    this.orderEndDate = new Date(current.getYear(), current.getMonth(), current.getDate());
                    // 604800000 ms = 7 days.
                    this.orderStartDate = new Date(this.orderEndDate.getTime() - 604800000L);
                    break;
                case "半个月内订单":
                    this.orderEndDate = new Date(current.getYear(), current.getMonth(), current.getDate());
                    // 1296000000 ms = 15 days.
                    this.orderStartDate = new Date(this.orderEndDate.getTime() - 1296000000L);
                    break;
                case "一个月内订单":
                    this.orderEndDate = new Date(current.getYear(), current.getMonth(), current.getDate());
                    // 2592000000 ms = 30 days.
                    this.orderStartDate = new Date(this.orderEndDate.getTime() - 2592000000L);
                    break;
                case "三个月内订单":
                    this.orderEndDate = new Date(current.getYear(), current.getMonth(), current.getDate());
                    // 7776000000 ms = 90 days.
                    this.orderStartDate = new Date(this.orderEndDate.getTime() - 7776000000L);
                    break;
                case "半年内订单":
                    this.orderEndDate = new Date(current.getYear(), current.getMonth(), current.getDate());
                    // 15552000000 ms = 180 days.
                    this.orderStartDate = new Date(this.orderEndDate.getTime() - 15552000000L);
                    break;
                case "一年内订单":
                    this.orderEndDate = new Date(current.getYear(), current.getMonth(), current.getDate());
                    // 31536000000 ms = 365 days.
                    this.orderStartDate = new Date(this.orderEndDate.getTime() - 31536000000L);
                    break;
            }
        }
    }

    /**
     * Shared by the search button and the keyboard search action. It collapses the panel, then
     * loads page 0 with a blocking dialog.
     */
    private void performSearch() {
        collapseFilters();
        loadProjects(false, true);
    }

    /**
     * Result 1005 with RESULT_OK reloads the list.
     */
    public void openComment(NewProjectModel project) {
        Intent commentIntent = new Intent(this, CommentActivity.class);
        commentIntent.putExtra("PROJECT_MODEL", project);
        startActivityForResult(commentIntent, 1005);
    }

    /**
     * Every branch requires RESULT_OK, so a cancelled child screen changes nothing here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode == 1000) && (resultCode == RESULT_OK)) {
            // The calendar result replaces both ends, and either may be null. Quick tags are
            // cleared and redrawn because the range no longer comes from a tag.
            this.orderStartDate = ((Date) data.getSerializableExtra("START_TIME"));
            this.orderEndDate = ((Date) data.getSerializableExtra("END_TIME"));
            this.quickTimeTags.clear();
            refreshQuickTags();
            this.startDateView.setText(FormatUtils.formatChineseDate(this.orderStartDate));
            this.endDateView.setText(FormatUtils.formatChineseDate(this.orderEndDate));

            if ((this.orderStartDate != null) && (this.orderEndDate != null)) {
                this.dateSeparator.setVisibility(View.VISIBLE);
            } else {
                this.dateSeparator.setVisibility(View.GONE);
            }
        } else if ((requestCode == 1001) && (resultCode == RESULT_OK)) {
            this.workStartDate = ((Date) data.getSerializableExtra("START_TIME"));
            this.workEndDate = ((Date) data.getSerializableExtra("END_TIME"));
            this.workStartView.setText(FormatUtils.formatChineseDate(this.workStartDate));
            this.workEndView.setText(FormatUtils.formatChineseDate(this.workEndDate));

            if ((this.workStartDate != null) && (this.workEndDate != null)) {
                this.workDateSeparator.setVisibility(View.VISIBLE);
            } else {
                this.workDateSeparator.setVisibility(View.GONE);
            }
        } else if ((requestCode == 1009) && (resultCode == RESULT_OK)) {
            // The nodes, comment and bill screens (1009, 1005, 1010) all lead to a replacing
            // reload with a dialog.
            loadProjects(false, true);
        } else if ((requestCode == 1005) && (resultCode == RESULT_OK)) {
            loadProjects(false, true);
        } else if ((requestCode == 1006) && (resultCode == RESULT_OK)) {
            // A missing nodeTime extra yields the default 0L, which is the epoch.
            Date endDate = new Date(data.getLongExtra("nodeTime", 0L));
            requestResume(data.getStringExtra("SHOP_ID"), data.getStringExtra("PROJECT_ID"), endDate);
        } else if ((requestCode == 1010) && (resultCode == RESULT_OK)) {
            loadProjects(false, true);
        }
    }

    /**
     * Setup order matters. Colors, drawables, tag size and the inflater must exist before
     * applyIntentExtras calls refreshQuickTags. setupSearchBox runs before applyIntentExtras so
     * the watcher sees the seeded text. setupProjectList runs last so the list starts only after
     * the filters are seeded.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_project_search);

        this.shopId = getIntent().getStringExtra("SHOP_ID");
        this.sendFailedMessage = getResources().getString(R.string.send_failed);
        this.loadingMessage = getResources().getString(R.string.data_waiting);
        this.selectedTextColor = getApplicationContext().getResources().getColor(R.color.color_white);
        this.unselectedTextColor = getApplicationContext().getResources().getColor(R.color.color_9b9b9b);
        this.selectedBackground = getApplicationContext().getResources().getDrawable(R.drawable.red_solid_border);
        this.unselectedBackground = getApplicationContext().getResources().getDrawable(R.drawable.white_gary_border);
        // Example: if the first value of getScreenSize is 1080 and 10dp converts to 30px, each tag
        // is (1080 - 30) / 3 = 350px wide.
        this.tagWidth = ((int) ((ScreenUtils.getScreenSize(this)[0] - ScreenUtils.dpToPx(getApplicationContext(), 10.0F)) / 3.0F));
        this.tagHeight = ScreenUtils.dpToPx(getApplicationContext(), 34.0F);
        // "layout_inflater" is the value of Context.LAYOUT_INFLATER_SERVICE.
        this.inflater = ((LayoutInflater) getSystemService("layout_inflater"));

        this.arrowImage = ((ImageView) findViewById(R.id.arrow_iv));
        this.contentLayout = findViewById(R.id.content_ll);
        this.closeView = findViewById(R.id.close_view);

        this.searchTitleView = ((TextView) findViewById(R.id.search_title_tv));
        this.searchEdit = ((EditText) findViewById(R.id.search_et));

        this.startDateView = ((TextView) findViewById(R.id.project_start_tv));
        this.dateSeparator = ((TextView) findViewById(R.id.project_time_sep));
        this.endDateView = ((TextView) findViewById(R.id.project_end_tv));
        findViewById(R.id.project_time_ll).setOnClickListener(this);

        this.workStartView = ((TextView) findViewById(R.id.presale_start_tv));
        this.workDateSeparator = ((TextView) findViewById(R.id.presale_time_sep));
        this.workEndView = ((TextView) findViewById(R.id.presale_end_tv));
        findViewById(R.id.presale_time_ll).setOnClickListener(this);

        findViewById(R.id.search_title_ll).setOnClickListener(this);
        findViewById(R.id.search_btn).setOnClickListener(this);
        findViewById(R.id.cancel_tv).setOnClickListener(this);
        findViewById(R.id.reset_btn).setOnClickListener(this);
        findViewById(R.id.ks_ll).setOnClickListener(this);
        this.closeView.setOnClickListener(this);

        setupSearchBox();
        applyIntentExtras();
        setupProjectList();
    }
}
