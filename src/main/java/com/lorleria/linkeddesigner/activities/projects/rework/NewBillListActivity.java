/*
 * Shows a read-only bill for one renovation project. onCreate reads the project id, shop id and
 * edit flag from the launching Intent, then initViews binds the widgets and starts a
 * pull-to-refresh whose listener calls loadBill. loadBill fetches the project through ShopApi
 * using the stored access token. On success it stores the parsed model in project, and refreshUi
 * fills the fields and hides the action controls. On failure it shows an error dialog. Both paths
 * stop the refresh spinner, and tapping the detail row opens TiZiDetailActivity with the loaded
 * model.
 */
package com.lorleria.linkeddesigner.activities.projects.rework;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import okhttp3.Request;

import com.lorleria.linkeddesigner.R;
import com.lorleria.linkeddesigner.adapters.ProjectStateAdapter;
import com.lorleria.linkeddesigner.callback.ResponseCallback;
import com.lorleria.linkeddesigner.library.PullToRefreshBase;
import com.lorleria.linkeddesigner.library.PullToRefreshScrollView;
import com.lorleria.linkeddesigner.model.ErrorResponse;
import com.lorleria.linkeddesigner.model.NewProjectModel;
import com.lorleria.linkeddesigner.model.ProjectStateNode;
import com.lorleria.linkeddesigner.util.AppPreferences;
import com.lorleria.linkeddesigner.util.DialogHelper;
import com.lorleria.linkeddesigner.util.FormatUtils;
import com.lorleria.linkeddesigner.util.ShopApi;
import com.lorleria.linkeddesigner.view.MyListView;

import java.util.ArrayList;
import java.util.HashMap;

public class NewBillListActivity extends Activity implements View.OnClickListener {

    private PullToRefreshScrollView refreshScrollView;

    private EditText orderNameEditText;
    private EditText companyNameEditText;
    private TextView workingDayText;
    private TextView startTimeText;
    private TextView endTimeText;
    private TextView totalText;
    private TextView unitText; //计量单位
    private EditText budgetEditText;
    private TextView shopBudgetText;

    // 已确认的额外工项
    private View extraItemsLayout;
    private MyListView extraItemsList;
    private ArrayList<ProjectStateNode> extraNodes;
    private ProjectStateAdapter extraItemsAdapter;

    //改造信息
    private TextView oldBudgetText;
    /**
     * Null until the first successful load. onClick can only reach it after fillBillInfo has
     * registered the detail row listener, so it is set by then.
     */
    private NewProjectModel project;

    /**
     * projectId and shopId select the project to fetch and come only from Intent extras, so they
     * are null if the caller omitted them.
     */
    private String projectId;
    // 是否有编辑权限
    private boolean editable;
    private String shopId;

    private void initViews() {
        bindViews();

        findViewById(R.id.more_rl).setOnClickListener(this);
        findViewById(R.id.call_rl).setOnClickListener(this);
        findViewById(R.id.confirm_btn).setOnClickListener(this);

        // 设置下拉刷新事件
        refreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
        // The listener is the only caller of loadBill here, so both the initial automatic refresh
        // and each manual pull reload the whole bill.
        refreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                loadBill();
            }
        });
        // 自动刷新
        refreshScrollView.setRefreshing();
    }

    /**
     * Sends the token as an X-Auth-Token header. The response arrives in a callback, so the fields
     * are filled only after it returns.
     */
    private void loadBill() {
        String access_token = AppPreferences.getAccessToken(getApplicationContext());
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("Content-Type", "application/json");
        params.put("X-Auth-Token", access_token);
        ShopApi.getProject(getApplicationContext(), params, "DOWNLOAD_OBJECT", shopId, projectId, new ResponseCallback<String>() {
            @Override
            public void onFailure(int statusCode, Request errorResponse, Exception e) {
                // The spinner is stopped before the dialog so a failed load does not leave it
                // running.
                refreshScrollView.onRefreshComplete();
                ErrorResponse error = ShopApi.toErrorResponse(statusCode, e);
                DialogHelper.showError(NewBillListActivity.this, statusCode, error,
                        "获取数据失败!");
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                // Each load replaces the whole model. The UI is redrawn before the spinner is
                // dismissed.
                project = ShopApi.fromJson(content, NewProjectModel.class);
                refreshUi();
                refreshScrollView.onRefreshComplete();
            }
        });
    }

    private void bindViews() {
        orderNameEditText = (EditText) findViewById(R.id.order_name_et);
        companyNameEditText = (EditText) findViewById(R.id.company_name_et);
        workingDayText = (TextView) findViewById(R.id.working_day_tv);
        startTimeText = (TextView) findViewById(R.id.start_time_tv);
        endTimeText = (TextView) findViewById(R.id.end_time_tv);
        totalText = (TextView) findViewById(R.id.total_et);
        unitText = (TextView) findViewById(R.id.unit_tv);
        budgetEditText = (EditText) findViewById(R.id.budget_et);

        extraItemsLayout = findViewById(R.id.extra_items_ll);
        extraItemsList = (MyListView) findViewById(R.id.extra_items_list);
        oldBudgetText = (TextView) findViewById(R.id.old_budget_tv);
        shopBudgetText = (TextView) findViewById(R.id.shop_budget_tv);
    }

    /**
     * The fields are filled first, then the bottom bar and the more and call buttons are hidden,
     * so the screen is view-only whatever the edit flag says.
     */
    private void refreshUi() {
        fillBillInfo();
        hideActionViews();
    }

    private void fillBillInfo() {
        orderNameEditText.setText(project.getName());
        companyNameEditText.setText(project.getCompanyName());
        if (project.getEndDate() != null && project.getStartDate() != null) {
            // Casting before dividing keeps fractions. Start and end 36 hours apart give 129600000
            // ms, then 129600 s, then 36 h, which shows as 1.5 days.
            float days = (float) (project.getEndDate().getTime() - project
                    .getStartDate().getTime()) / 1000 / 3600 / 24;
            workingDayText.setText("" + days);
        }
        if (project.getStartDate() != null) {
            startTimeText.setText(FormatUtils.formatChineseDate(project.getStartDate()));
        }
        if (project.getEndDate() != null) {
            endTimeText.setText(FormatUtils.formatChineseDate(project.getEndDate()));
        }
        totalText.setText("" + project.getTotalQuantity());
        FormatUtils.setUnitText(project.getCategoryId(), unitText);
        // Money values are kept in hundredths and divided by 100 for display, like the prices
        // below.
        budgetEditText.setText("" + project.getBudget() / 100);

        // The detail row becomes clickable only here, once project holds loaded data.
        findViewById(R.id.detail_info_ll).setOnClickListener(null);
        findViewById(R.id.detail_info_ll).setOnClickListener(this);
        findViewById(R.id.nodes_info_ll).setVisibility(View.GONE);
        findViewById(R.id.nodes_info_line).setVisibility(View.GONE);
        // An empty list hides both the header and the list. Otherwise each refresh builds a fresh
        // adapter over the new nodes.
        extraNodes = project.getConfirmedExtraAgreementableNodes();
        if (extraNodes.size() == 0) {
            extraItemsLayout.setVisibility(View.GONE);
            extraItemsList.setVisibility(View.GONE);
        } else {
            extraItemsAdapter = new ProjectStateAdapter(
                    getApplicationContext(), extraNodes);
            extraItemsList.setAdapter(extraItemsAdapter);
            extraItemsLayout.setVisibility(View.VISIBLE);
            extraItemsList.setVisibility(View.VISIBLE);
        }

        //设置工程改造信息
        oldBudgetText.setText("原价 "
                + FormatUtils
                .formatDecimal(project.getAdjustedPrice() / 100f));
        // Shows the adjusted price as a struck-through original price.
        oldBudgetText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        float shopPrice;
        // A negative state shows totalPrice. Any other state shows the adjusted price plus the
        // extra agreement price. For example, 50000 + 12000 hundredths gives 620.
        if (project.getState() < 0) {
            shopPrice = project.getTotalPrice() / 100f;
        } else {
            shopPrice = (project.getAdjustedPrice() + project
                    .getExtraAgreementPrice()) / 100f;
        }
        shopBudgetText.setText(FormatUtils.formatDecimal(shopPrice));

        // With no extra agreement price, a non-negative state's shop price equals the adjusted
        // price, so the struck-through row is hidden.
        if (project.getExtraAgreementPrice() == 0) {
            findViewById(R.id.old_budget_ll).setVisibility(View.GONE);
        } else {
            findViewById(R.id.old_budget_ll).setVisibility(View.VISIBLE);
        }
        ((TextView) findViewById(R.id.sku_tv)).setText(project.getSku());
        ((TextView) findViewById(R.id.create_time_tv)).setText(FormatUtils.formatChineseDate(project
                .getCreateTimestamp()));
    }

    /**
     * 隐藏底部操作栏及更多、电话按钮
     */
    private void hideActionViews() {
        findViewById(R.id.buttom_bar).setVisibility(View.GONE);
        findViewById(R.id.more_rl).setVisibility(View.GONE);
        findViewById(R.id.call_rl).setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Only the detail row is handled. Clicks with any other id fall through and do nothing.
        switch (v.getId()) {
            case R.id.detail_info_ll:
                Intent detail_intent = new Intent(this, TiZiDetailActivity.class);
                detail_intent.putExtra("IS_EDITABLE", editable);
                // Passes the loaded model and the caller's edit flag, so the detail screen decides
                // what may be changed.
                detail_intent.putExtra("TIZI_ITEM", project);
                detail_intent.putExtra("PHONE", project.getPartyAUserTelephone());//电话
                startActivityForResult(detail_intent, 1001);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_ti_zi_bill);
        // Defaults to false when the extra is absent. It is only forwarded to the detail screen.
        editable = getIntent().getBooleanExtra("IS_EDITABLE", false);
        projectId = getIntent().getStringExtra("PROJECT_ID");
        shopId = getIntent().getStringExtra("SHOP_ID");
        initViews();
    }
}
