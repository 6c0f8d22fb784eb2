/*
 * Lists one shop's projects and lets the user filter them. The filters are a search field picked
 * from a popup (order name, order number or customer name), free text, an order-time range and a
 * work-time range. The order-time range comes either from a quick-period tag or from a calendar
 * screen. The filter values live in shared fields, and loadProjects reads them to build the
 * ShopApi.searchProjects query. That query fills the list that the adapter displays, a page at a
 * time. Row actions open other activities, and onActivityResult either updates a date filter or
 * reloads the list. onCreate must look up views and load resources before restoreFromIntent and
 * setupList run.
 */
package com.lorleria.linkeddesigner.activities.projects;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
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
import com.lorleria.linkeddesigner.activities.projects.rework.NewTiZiBillActivity;
import com.lorleria.linkeddesigner.adapters.NewProjectAdapter;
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

public class ProjectSearchActivity extends Activity implements View.OnClickListener {
    /**
     * Labels of the quick order-period tags, taken from FormatUtils.getOrderPeriodOptions each
     * time the tags are rebuilt.
     */
    private ArrayList<String> locations;
    private LinearLayout locationLayout;
    private TextView orderStartView, orderTimeSep, orderEndView, workStartView, workTimeSep, workEndView;
    /**
     * Null means that end of the range is open; loadProjects then leaves that side of the range
     * text empty.
     */
    private Date orderStartDate, orderEndDate, workStartDate, workEndDate;
    private String shopId, failedMessage, loadingMessage;
    /**
     * Used as a set of selected quick-period labels, with key equal to value. Tag clicks clear the
     * map before adding a label, so it holds at most one entry after a click, and applyQuickTime
     * acts only when it has exactly one.
     */
    private HashMap<String, String> quickTimeTags;
    private EditText searchEditText;
    private TextView searchTitleView;
    private View contentLayout, closeView;
    private PopupWindow popupWindow;
    /**
     * Zero-based page number of the last page requested. It is raised before a load-more request
     * and lowered again if that request fails.
     */
    private int pageIndex;
    private ArrayList<NewProjectModel> projects;
    private NewProjectAdapter adapter;
    private ProgressDialog progressDialog;
    /**
     * Starts true, so a pull-up before the first successful response only ends the refresh
     * animation and requests nothing.
     */
    private boolean isLastPage = true;
    private int tagWidth, tagHeight, selectedTextColor, unselectedTextColor;
    private Drawable selectedBackground, unselectedBackground;
    /**
     * The tag views currently shown, rebuilt by refreshLocationTags so click handlers can reset
     * every tag's look.
     */
    private ArrayList<View> tagViews;
    private LayoutInflater inflater;
    private ImageView clearButton, arrowImage;
    private PullToRefreshListView refreshList;
    /**
     * Shows the clear button only while the search box holds text. It runs on every edit,
     * including setText calls from restoreFromIntent and resetFilters.
     */
    private TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (searchEditText.getText().toString().equals("")) {
                clearButton.setVisibility(View.GONE);
            } else {
                clearButton.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Copies the starting filters out of the launching intent. A date field is overwritten only
     * when its extra is present, so missing extras leave the field as it was. The range separator
     * is shown only when both ends of that range are set.
     */
    private void restoreFromIntent() {
        searchTitleView.setText(getIntent().getStringExtra("SEARCH_KEY"));
        searchEditText.setText(getIntent().getStringExtra("SEARCH_TEXT"));

        if (getIntent().getSerializableExtra("START_TIME") != null) {
            orderStartDate = (Date) getIntent().getSerializableExtra("START_TIME");
        }

        if (getIntent().getSerializableExtra("END_TIME") != null) {
            orderEndDate = (Date) getIntent().getSerializableExtra("END_TIME");
        }

        orderStartView.setText(FormatUtils.formatChineseDate(orderStartDate));
        orderEndView.setText(FormatUtils.formatChineseDate(orderEndDate));

        if (orderStartDate != null && orderEndDate != null) {
            orderTimeSep.setVisibility(View.VISIBLE);
        } else {
            orderTimeSep.setVisibility(View.GONE);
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
            workTimeSep.setVisibility(View.VISIBLE);
        } else {
            workTimeSep.setVisibility(View.GONE);
        }

        // Marks the quick-period tag as selected without calling applyQuickTime. The order dates
        // therefore come only from START_TIME and END_TIME, and the tag rebuild below draws the
        // tag highlighted.
        String quickTime = getIntent().getStringExtra("QUICK_TIME");
        if (quickTime != null) {
            quickTimeTags.put(quickTime, quickTime);
        }

        refreshLocationTags();
    }

    /**
     * Shows the search-field chooser anchored below v. Each option closes the popup and writes its
     * label into searchTitleView, and loadProjects later maps that label to the request parameter
     * it fills.
     */
    private void showSearchPopup(View v) {
        LayoutInflater layoutInflater = LayoutInflater.from(ProjectSearchActivity.this);
        View view = layoutInflater.inflate(R.layout.search_pop_window, null);

        view.findViewById(R.id.search_name_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                searchTitleView.setText("订单名称");
            }
        });

        view.findViewById(R.id.search_sku_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                searchTitleView.setText("订单编号");
            }
        });

        view.findViewById(R.id.search_customer_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                searchTitleView.setText("客户名称");
            }
        });

        // The final true makes the popup focusable. The touch interceptor returns false, so
        // touches are never consumed here and reach the popup's own views.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.gengduo2));
        // The same negative dp offset is applied on both axes, pulling the popup left of and up
        // over the anchor.
        int height = ScreenUtils.dpToPx(getApplicationContext(), -5f);
        int width = ScreenUtils.dpToPx(getApplicationContext(), -5f);
        popupWindow.showAsDropDown(v, width, height);
    }

    private void openReason(String title, String reason) {
        Intent intent = new Intent(ProjectSearchActivity.this, ReasonActivity.class);
        intent.putExtra("TITLE", title);
        intent.putExtra("REASON", reason);
        startActivity(intent);
    }

    /**
     * Sends a resume request that carries the new end date chosen in the date-setting screen. On
     * success it reloads page 0 with a progress dialog, and on failure it shows an error using the
     * generic send-failed text.
     */
    private void requestResumeWithDate(String shopId, String id, Date newEndDate) {
        progressDialog = ProgressDialog.show(ProjectSearchActivity.this, null, "处理中,请等待......", true, true);
        String xAuthToken = AppPreferences.getAccessToken(getApplicationContext());

        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json");
        headers.put("X-Auth-Token", xAuthToken);

        try {
            ShopApi.postOverdueResume(getApplicationContext(), headers, "REQUEST_RESUME", shopId, id, newEndDate, new ResponseCallback<String>() {
                @Override
                public void onFailure(int statusCode, Request response, Exception exception) {
                    progressDialog.dismiss();
                    ErrorResponse errorResponse = ShopApi.toErrorResponse(statusCode, exception);
                    DialogHelper.showError(ProjectSearchActivity.this, statusCode, errorResponse, failedMessage);
                }

                @Override
                public void onSuccess(int statusCode, String rawJson) {
                    progressDialog.dismiss();
                    loadProjects(false, true);
                }
            });
        } catch (UnsupportedEncodingException e) {
            Log.e("doRequestResume", e.getMessage());
            progressDialog.dismiss();
        }
    }

    /**
     * Builds the query from the current filter fields and loads one page of projects. isLoadMore
     * chooses between page pageIndex and page 0. isSearch chooses between a progress dialog and
     * the pull-to-refresh indicator as the busy display, and the callbacks close whichever one was
     * used.
     */
    private void loadProjects(boolean isLoadMore, boolean isSearch) {
        if (isSearch) {
            progressDialog = ProgressDialog.show(ProjectSearchActivity.this, null, loadingMessage, true, true);
        }

        final boolean finalIsLoadMore = isLoadMore;
        final boolean finalIsSearch = isSearch;

        int pageNo = finalIsLoadMore ? pageIndex : 0;
        String xAuthToken = AppPreferences.getAccessToken(getApplicationContext());

        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json");
        headers.put("X-Auth-Token", xAuthToken);

        String searchMethod = searchTitleView.getText().toString().trim();
        // Blank or whitespace-only text becomes null, so no name, number or customer filter is
        // sent.
        String searchText = searchEditText.getText().toString().trim().equals("") ? null : searchEditText.getText().toString().trim();
        String projectName = null, customerName = null, orderNo = null;

        // Only the field whose label is in the title view gets the text. If the label matches none
        // of the three cases, all three stay null.
        switch (searchMethod) {
            case "订单名称":
                projectName = searchText;
                break;
            case "订单编号":
                orderNo = searchText;
                break;
            case "客户名称":
                customerName = searchText;
                break;
        }

        String orderStartTimeText = null;
        if (orderStartDate != null) {
            orderStartTimeText = FormatUtils.formatCompactDate(orderStartDate);
            Log.e("orderStartDate", orderStartTimeText);
        }

        String orderEndTimeText = null;
        if (orderEndDate != null) {
            orderEndTimeText = FormatUtils.formatCompactDate(orderEndDate);
            Log.e("orderEndDate", orderEndTimeText);
        }

        // Encodes the range as start-end, start- or -end, and stays null when both ends are null.
        // For example, with only orderEndDate set, the result is a leading hyphen followed by its
        // compact date text.
        String orderTime = null;
        if (orderStartTimeText != null && orderEndTimeText != null) {
            orderTime = orderStartTimeText + "-" + orderEndTimeText;
        } else if (orderStartTimeText != null && orderEndTimeText == null) {
            orderTime = orderStartTimeText + "-";
        } else if (orderStartTimeText == null && orderEndTimeText != null) {
            orderTime = "-" + orderEndTimeText;
        }

        String workStartTimeText = null;
        if (workStartDate != null) {
            workStartTimeText = FormatUtils.formatCompactDate(workStartDate);
            Log.e("workStartDate", workStartTimeText);
        }

        String workEndTimeText = null;
        if (workEndDate != null) {
            workEndTimeText = FormatUtils.formatCompactDate(workEndDate);
            Log.e("workEndDate", workEndTimeText);
        }

        String workTime = null;
        if (workStartTimeText != null && workEndTimeText != null) {
            workTime = workStartTimeText + "-" + workEndTimeText;
        } else if (workStartTimeText != null && workEndTimeText == null) {
            workTime = workStartTimeText + "-";
        } else if (workStartTimeText == null && workEndTimeText != null) {
            workTime = "-" + workEndTimeText;
        }

        // The request always filters on state 0 and asks for 20 items per page, sorted by
        // updateTimestamp, newest first.
        ArrayList<Integer> newStateList = new ArrayList<>();
        newStateList.add(0);

        ShopApi.searchProjects(getApplicationContext(), headers, "ITEMS_DOWNLOAD_TASK", shopId, null, projectName, orderNo, customerName, workTime, orderTime, newStateList, "20", pageNo, "updateTimestamp", "desc", new ResponseCallback<String>() {
            @Override
            public void onSuccess(int statusCode, String rawJson) {
                ProjectsContent projectsContent = ShopApi.fromJson(rawJson, ProjectsContent.class);
                isLastPage = projectsContent.isLast();

                // A fresh load replaces the list and restarts paging at 0, while a load-more
                // appends to the current list. isLastPage is updated either way, which decides
                // whether the next pull-up requests another page.
                if (!finalIsLoadMore) {
                    projects.clear();
                    pageIndex = 0;
                }

                projects.addAll(projectsContent.getContent());
                adapter.notifyDataSetChanged();

                if (finalIsSearch) {
                    progressDialog.dismiss();
                } else {
                    refreshList.onRefreshComplete();
                }
            }

            @Override
            public void onFailure(int statusCode, Request response, Exception exception) {
                ErrorResponse errorResponse = ShopApi.toErrorResponse(statusCode, exception);
                Log.e("getProjects", statusCode + "");
                Log.e("getProjects", errorResponse.getMessage());

                if (finalIsSearch) {
                    progressDialog.dismiss();
                } else {
                    refreshList.onRefreshComplete();
                }

                // Undoes the increment made in onPullUpToRefresh, so the next pull-up asks for the
                // same page again.
                if (finalIsLoadMore) {
                    pageIndex--;
                }

                DialogHelper.showError(ProjectSearchActivity.this, statusCode, errorResponse, "获取数据失败!");
            }
        });
    }

    private void hideSearchContent() {
        contentLayout.setVisibility(View.GONE);
        closeView.setVisibility(View.GONE);
        arrowImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.xia));
    }

    /**
     * Decides whether a project can be resumed directly. When an extra agreement end date exists,
     * only that date counts. Otherwise a missing project end date also counts as expired. For
     * example, if the extra agreement date is tomorrow and the project end date was last week, the
     * project is not expired and the resume request goes out at once.
     */
    private void checkAndResume(final NewProjectModel projectModel) {
        Date todayDate = new Date();
        Date projectEndDate = projectModel.getEndDate();
        Date extraEndDate = projectModel.getExtraAgreementEndDate();

        // The extra agreement end date, when present, takes precedence over the project end date
        boolean expired = extraEndDate != null ? extraEndDate.before(todayDate) : (projectEndDate == null || projectEndDate.before(todayDate));
        if (expired) {
            DialogHelper.createConfirmDialog(ProjectSearchActivity.this, "提醒", "项目已过期,设置新的结束日期?", "去设置", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    openDateSetting(projectModel);
                }
            }, "放弃", null).show();
        } else {
            requestResume(projectModel);
        }
    }

    private void showSearchContent() {
        contentLayout.setVisibility(View.VISIBLE);
        closeView.setVisibility(View.VISIBLE);
        arrowImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.shang));
    }

    /**
     * Sends a plain resume request for the project. Without a stored access token it only shows a
     * toast and sends nothing. On success it asks the list to refresh itself rather than calling
     * loadProjects directly.
     */
    private void requestResume(final NewProjectModel projectModel) {
        String xAuthToken = AppPreferences.getAccessToken(getApplicationContext());

        if (xAuthToken == null) {
            DialogHelper.showToast(this, "accessToken is null");
        } else {
            progressDialog = ProgressDialog.show(this, null, "发送中...", true, true);

            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("Content-Type", "application/json");
            headers.put("X-Auth-Token", xAuthToken);

            try {
                ShopApi.resumeProject(getApplicationContext(), headers, "REQUEST_RESUME", projectModel.getShopId(), projectModel.getId(), new ResponseCallback<String>() {
                    @Override
                    public void onFailure(int statusCode, Request response, Exception exception) {
                        progressDialog.dismiss();
                        ErrorResponse errorResponse = ShopApi.toErrorResponse(statusCode, exception);
                        DialogHelper.showError(ProjectSearchActivity.this, statusCode, errorResponse, failedMessage);
                    }

                    @Override
                    public void onSuccess(int statusCode, String rawJson) {
                        progressDialog.dismiss();
                        refreshList.setRefreshing();
                    }
                });
            } catch (UnsupportedEncodingException e) {
                Log.e("doRequestResume", e.getMessage());
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Opens the end-date picker, which returns through request code 1006. minDay is the later of
     * now and the project start date, and now is used when the start date is null.
     */
    private void openDateSetting(NewProjectModel projectModel) {
        Intent intent = new Intent(ProjectSearchActivity.this, ProjectExtraNodeDateActivity.class);
        if (projectModel.getStartDate() == null) {
            intent.putExtra("minDay", new Date());
        } else if (projectModel.getStartDate().before(new Date())) {
            intent.putExtra("minDay", new Date());
        } else {
            intent.putExtra("minDay", projectModel.getStartDate());
        }

        intent.putExtra("SHOP_ID", projectModel.getShopId());
        intent.putExtra("PROJECT_ID", projectModel.getId());
        startActivityForResult(intent, 1006);
    }

    /**
     * Returns every filter to its initial state: the order-name field, empty text, no quick tag,
     * and both date ranges cleared. It does not reload the list; the next search uses these
     * values.
     */
    private void resetFilters() {
        searchTitleView.setText("订单名称");
        searchEditText.setText(null);
        clearButton.setVisibility(View.GONE);

        quickTimeTags.clear();
        refreshLocationTags();

        orderStartDate = null;
        orderEndDate = null;
        orderStartView.setText(null);
        orderEndView.setText(null);
        orderTimeSep.setVisibility(View.GONE);

        workStartDate = null;
        workEndDate = null;
        workStartView.setText(null);
        workEndView.setText(null);
        workTimeSep.setVisibility(View.GONE);
    }

    private void openProjectNodes(NewProjectModel model) {
        Intent intent = new Intent(this, NewProjectNodesActivity.class);
        intent.putExtra("SHOP_ID", model.getShopId());
        intent.putExtra("PROJECT_ID", model.getId());
        intent.putExtra("FROM", "NO_TIZI");
        startActivityForResult(intent, 1009);
    }

    /**
     * Rebuilds the quick-period tag block from scratch inside loc_ll, so it can be called again
     * after quickTimeTags changes. Every tag gets the computed tagWidth by tagHeight size and
     * stores its label as its view tag for the click handler.
     */
    private void refreshLocationTags() {
        locationLayout = (LinearLayout) findViewById(R.id.loc_ll);
        locationLayout.removeAllViews();

        tagViews = new ArrayList<View>();
        locations = FormatUtils.getOrderPeriodOptions();

        View blockView = inflater.inflate(R.layout.sort_block_no_title_view, null);
        FlowLayout layout2 = (FlowLayout) blockView.findViewById(R.id.attribute_type_cv);

        layout2.relayoutToCompress();

        RelativeLayout tagView;
        TextView tagTitleView;
        for (String locationItem : locations) {
            tagView = (RelativeLayout) inflater.inflate(R.layout.tag_equal_text_view3, null);
            tagTitleView = (TextView) tagView.findViewById(R.id.tag_tv);
            tagTitleView.setText(locationItem);

            tagView.setTag(locationItem);

            layout2.addView(tagView, new ViewGroup.LayoutParams(tagWidth, tagHeight));
            tagViews.add(tagView);

            tagView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every tag is first drawn unselected; the code below then either leaves them
                    // all unselected or highlights the clicked one.
                    for (View menuItem : tagViews) {
                        menuItem.findViewById(R.id.tag_tv).setBackgroundDrawable(unselectedBackground);
                        ((TextView) menuItem.findViewById(R.id.tag_tv)).setTextColor(unselectedTextColor);
                    }

                    // Clicking the selected tag again deselects it and clears both order dates.
                    // Clicking another tag makes it the only selection and derives the order range
                    // from it.
                    if (quickTimeTags.containsKey(v.getTag().toString())) {
                        quickTimeTags.remove(v.getTag().toString());

                        orderStartDate = null;
                        orderEndDate = null;
                        orderStartView.setText(FormatUtils.formatChineseDate(orderStartDate));
                        orderEndView.setText(FormatUtils.formatChineseDate(orderEndDate));
                        orderTimeSep.setVisibility(View.GONE);
                    } else {
                        v.findViewById(R.id.tag_tv).setBackgroundDrawable(selectedBackground);
                        ((TextView) v.findViewById(R.id.tag_tv)).setTextColor(selectedTextColor);
                        quickTimeTags.clear();
                        quickTimeTags.put(v.getTag().toString(), v.getTag().toString());

                        applyQuickTime();

                        orderStartView.setText(FormatUtils.formatChineseDate(orderStartDate));
                        orderEndView.setText(FormatUtils.formatChineseDate(orderEndDate));
                        orderTimeSep.setVisibility(View.VISIBLE);
                    }
                }
            });

            // Redraws a tag as selected when quickTimeTags already holds its label, such as one
            // restored from the intent.
            if (quickTimeTags.containsKey(locationItem)) {
                tagView.findViewById(R.id.tag_tv).setBackgroundDrawable(selectedBackground);
                ((TextView) tagView.findViewById(R.id.tag_tv)).setTextColor(selectedTextColor);
            }
        }

        locationLayout.addView(blockView);
    }

    private void openTiZiBill(NewProjectModel model) {
        Intent intent = new Intent(this, NewTiZiBillActivity.class);
        intent.putExtra("PRESALE_ORDER_ID", model.getId());
        intent.putExtra("SHOP_ID", model.getShopId());
        startActivityForResult(intent, 1010);
    }

    /**
     * Wires the clear button and the keyboard's search action. The search action hides the
     * keyboard and runs the same search as the search button; other editor actions are reported as
     * not handled.
     */
    private void setupSearchInput() {
        clearButton = (ImageView) findViewById(R.id.clear_btn);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEditText.setText(null);
            }
        });

        searchEditText.addTextChangedListener(searchTextWatcher);
        searchEditText.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    KeyboardUtil.hideKeyboard(searchEditText);
                    search();
                    handled = true;
                }
                return handled;
            }
        });
    }

    /**
     * Sets up paging, the adapter and row clicks, then starts the first refresh. Pull-down reloads
     * page 0. Pull-up raises pageIndex and loads more only while isLastPage is false; otherwise it
     * just ends the refresh animation.
     */
    private void setupList() {
        refreshList = (PullToRefreshListView) findViewById(R.id.pull_to_refresh_list);
        refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadProjects(false, false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (!isLastPage) {
                    pageIndex++;
                    loadProjects(true, false);
                } else {
                    refreshList.onRefreshComplete();
                }
            }
        });

        projects = new ArrayList<>();
        // The adapter holds the same projects list that loadProjects fills, so
        // notifyDataSetChanged in the callbacks is enough to update the rows. Index-based
        // callbacks read from that list.
        adapter = new NewProjectAdapter(getApplicationContext(), projects, new ProjectActionListener() {
            @Override
            public void reviewProject(int index) {
                openComment(projects.get(index));
            }

            @Override
            public void callPhone(String number) {
                PhoneUtils.callPhone(ProjectSearchActivity.this, number);
            }

            @Override
            public void openProjectDetail(String shopId, String id) {
                Intent intent = new Intent(ProjectSearchActivity.this, CustomerActivity.class);
                intent.putExtra("SHOP_ID", shopId);
                intent.putExtra("PROJECT_ID", id);
                startActivity(intent);
            }

            @Override
            public void reopenProject(int index) {
                checkAndResume(projects.get(index));
            }

            @Override
            public void showMessage(String reason, String extra) {
                openReason(reason, extra);
            }
        });

        ListView listView = refreshList.getRefreshableView();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list position is offset by one from the projects index, so position 1 maps
                // to projects.get(0). Rows with a negative state open the bill screen, and all
                // other rows open the nodes screen.
                if (projects.get(position - 1).getState() < 0) {
                    openTiZiBill(projects.get(position - 1));
                } else {
                    openProjectNodes(projects.get(position - 1));
                }
            }
        });

        refreshList.setRefreshing();
    }

    /**
     * Turns the single selected quick-period label into an order range. The end is today's local
     * midnight, and the start is that midnight minus N whole days of milliseconds. For example,
     * the near-week label gives 7 × 86,400,000 = 604,800,000 ms earlier. A label that matches no
     * case leaves the dates unchanged.
     */
    private void applyQuickTime() {
        if (quickTimeTags.size() == 1) {
            ArrayList<String> keys = new ArrayList<>();
            keys.addAll(quickTimeTags.keySet());

            Date todayDate = new Date();

            switch (keys.get(0)) {
                case "三天内订单":
                    orderEndDate = new Date(todayDate.getYear(), todayDate.getMonth(), todayDate.getDate());
                    orderStartDate = new Date(orderEndDate.getTime() - 3L * 24 * 60 * 60 * 1000);
                    break;
                case "近一周订单":
                    orderEndDate = new Date(todayDate.getYear(), todayDate.getMonth(), todayDate.getDate());
                    orderStartDate = new Date(orderEndDate.getTime() - 7L * 24 * 60 * 60 * 1000);
                    break;
                case "半个月内订单":
                    orderEndDate = new Date(todayDate.getYear(), todayDate.getMonth(), todayDate.getDate());
                    orderStartDate = new Date(orderEndDate.getTime() - 15L * 24 * 60 * 60 * 1000);
                    break;
                case "一个月内订单":
                    orderEndDate = new Date(todayDate.getYear(), todayDate.getMonth(), todayDate.getDate());
                    orderStartDate = new Date(orderEndDate.getTime() - 30L * 24 * 60 * 60 * 1000);
                    break;
                case "三个月内订单":
                    orderEndDate = new Date(todayDate.getYear(), todayDate.getMonth(), todayDate.getDate());
                    orderStartDate = new Date(orderEndDate.getTime() - 90L * 24 * 60 * 60 * 1000);
                    break;
                case "半年内订单":
                    orderEndDate = new Date(todayDate.getYear(), todayDate.getMonth(), todayDate.getDate());
                    orderStartDate = new Date(orderEndDate.getTime() - 180L * 24 * 60 * 60 * 1000);
                    break;
                case "一年内订单":
                    orderEndDate = new Date(todayDate.getYear(), todayDate.getMonth(), todayDate.getDate());
                    orderStartDate = new Date(orderEndDate.getTime() - 365L * 24 * 60 * 60 * 1000);
                    break;

            }
        }
    }

    /**
     * Collapses the filter panel before loading, so the results are visible under the progress
     * dialog.
     */
    private void search() {
        hideSearchContent();
        loadProjects(false, true);
    }

    public void openComment(NewProjectModel model) {
        Intent intent = new Intent(ProjectSearchActivity.this, CommentActivity.class);
        intent.putExtra("PROJECT_MODEL", model);
        startActivityForResult(intent, 1005);
    }

    /**
     * Dispatches on request code, and ignores any result that is not RESULT_OK. Codes 1000 and
     * 1001 set the order and work ranges from the calendar screen. Codes 1005, 1009 and 1010
     * reload page 0. Code 1006 sends a resume request with the chosen date.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            orderStartDate = (Date) intent.getSerializableExtra("START_TIME");
            orderEndDate = (Date) intent.getSerializableExtra("END_TIME");

            // A range picked on the calendar replaces any quick-period choice, so the tags are
            // cleared and redrawn unselected.
            quickTimeTags.clear();
            refreshLocationTags();

            orderStartView.setText(FormatUtils.formatChineseDate(orderStartDate));
            orderEndView.setText(FormatUtils.formatChineseDate(orderEndDate));

            if (orderStartDate != null && orderEndDate != null) {
                orderTimeSep.setVisibility(View.VISIBLE);
            } else {
                orderTimeSep.setVisibility(View.GONE);
            }
        } else if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            workStartDate = (Date) intent.getSerializableExtra("START_TIME");
            workEndDate = (Date) intent.getSerializableExtra("END_TIME");

            workStartView.setText(FormatUtils.formatChineseDate(workStartDate));
            workEndView.setText(FormatUtils.formatChineseDate(workEndDate));

            if (workStartDate != null && workEndDate != null) {
                workTimeSep.setVisibility(View.VISIBLE);
            } else {
                workTimeSep.setVisibility(View.GONE);
            }
        } else if (requestCode == 1009 && resultCode == Activity.RESULT_OK) {
            loadProjects(false, true);
        } else if (requestCode == 1005 && resultCode == Activity.RESULT_OK) {
            loadProjects(false, true);
        } else if (requestCode == 1006 && resultCode == Activity.RESULT_OK) {
            // The new date arrives as epoch milliseconds; if nodeTime is missing it falls back to
            // 0.
            Date newEndDate = new Date(intent.getLongExtra("nodeTime", 0));
            requestResumeWithDate(intent.getStringExtra("SHOP_ID"), intent.getStringExtra("PROJECT_ID"), newEndDate);
        } else if (requestCode == 1010 && resultCode == Activity.RESULT_OK) {
            loadProjects(false, true);
        }
    }

    /**
     * Central click handler for the views registered in onCreate. The ks_ll view toggles the
     * filter panel, and the two time rows open the calendar with the current range so it can show
     * that range first.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ks_ll:
                if (contentLayout.getVisibility() == View.VISIBLE) {
                    hideSearchContent();
                } else {
                    showSearchContent();
                }

                break;
            case R.id.cancel_tv:
                finish();
                break;
            case R.id.reset_btn:
                resetFilters();
                break;
            case R.id.search_title_ll:
                showSearchPopup(v);
                break;
            case R.id.project_time_ll:
                Intent orderIntent = new Intent(ProjectSearchActivity.this, CalendarActivity.class);
                orderIntent.putExtra("START_TIME", orderStartDate);
                orderIntent.putExtra("END_TIME", orderEndDate);
                startActivityForResult(orderIntent, 1000);
                break;
            case R.id.presale_time_ll:
                Intent workIntent = new Intent(ProjectSearchActivity.this, CalendarActivity.class);
                workIntent.putExtra("START_TIME", workStartDate);
                workIntent.putExtra("END_TIME", workEndDate);
                startActivityForResult(workIntent, 1001);
                break;
            case R.id.search_btn:
                search();
                break;
            case R.id.close_view:
                hideSearchContent();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_project_search);

        shopId = getIntent().getStringExtra("SHOP_ID");

        quickTimeTags = new HashMap<>();
        failedMessage = getResources().getString(R.string.send_failed);
        loadingMessage = getResources().getString(R.string.data_waiting);
        selectedTextColor = getApplicationContext().getResources().getColor(R.color.color_white);
        unselectedTextColor = getApplicationContext().getResources().getColor(R.color.color_9b9b9b);

        selectedBackground = getApplicationContext().getResources().getDrawable(R.drawable.red_solid_border);
        unselectedBackground = getApplicationContext().getResources().getDrawable(R.drawable.white_gary_border);

        // Fits three tags across the screen after a 10 dp margin. For example, if getScreenSize's
        // first value is 1080 and dpToPx returns 30, each tag is (1080 − 30) / 3 = 350 pixels
        // wide.
        tagWidth = (int) ((ScreenUtils.getScreenSize(ProjectSearchActivity.this)[0] - ScreenUtils.dpToPx(getApplicationContext(), 10.0F)) / 3.0F);
        tagHeight = ScreenUtils.dpToPx(getApplicationContext(), 34.0F);

        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        arrowImage = (ImageView) findViewById(R.id.arrow_iv);
        contentLayout = findViewById(R.id.content_ll);
        closeView = findViewById(R.id.close_view);
        searchTitleView = (TextView) findViewById(R.id.search_title_tv);
        searchEditText = (EditText) findViewById(R.id.search_et);
        orderStartView = (TextView) findViewById(R.id.project_start_tv);
        orderTimeSep = (TextView) findViewById(R.id.project_time_sep);
        orderEndView = (TextView) findViewById(R.id.project_end_tv);
        findViewById(R.id.project_time_ll).setOnClickListener(this);

        workStartView = (TextView) findViewById(R.id.presale_start_tv);
        workTimeSep = (TextView) findViewById(R.id.presale_time_sep);
        workEndView = (TextView) findViewById(R.id.presale_end_tv);
        findViewById(R.id.presale_time_ll).setOnClickListener(this);

        findViewById(R.id.search_title_ll).setOnClickListener(this);
        findViewById(R.id.search_btn).setOnClickListener(this);
        findViewById(R.id.cancel_tv).setOnClickListener(this);
        findViewById(R.id.reset_btn).setOnClickListener(this);
        findViewById(R.id.ks_ll).setOnClickListener(this);
        closeView.setOnClickListener(this);

        // setupSearchInput runs before restoreFromIntent, so the watcher sees the restored text
        // and shows the clear button. restoreFromIntent needs the inflater, colors, tag size and
        // quickTimeTags set above, and setupList comes last so the first load uses the restored
        // filters.
        setupSearchInput();
        restoreFromIntent();
        setupList();
    }
}
