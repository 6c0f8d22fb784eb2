/*
 * Shows one quick project with its timeline of state nodes and lets the shop side act on it. The
 * shop and project ids from the launching intent drive loadProject, which fetches the project
 * through ShopApi, stores it in project and rebinds the header, status controls and node list.
 * Pull-to-refresh and most successful actions return through that same path by calling
 * setRefreshing. Node edits arrive as NodeActionListener callbacks from TimelineAdapter. A send
 * button starts the project, and the more menu offers cancel, pause, resume, end and extra-node
 * actions that depend on the project state. Editor screens report back through onActivityResult
 * request codes, and dataChanged decides whether going back returns RESULT_OK.
 */
package com.lorleria.linkeddesigner.activities.projects;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import okhttp3.Request;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorleria.linkeddesigner.R;
import com.lorleria.linkeddesigner.activities.customer.CustomerActivity;
import com.lorleria.linkeddesigner.adapters.TimelineAdapter;
import com.lorleria.linkeddesigner.callback.NodeActionListener;
import com.lorleria.linkeddesigner.callback.ResponseCallback;
import com.lorleria.linkeddesigner.util2.ScreenUtils;
import com.lorleria.linkeddesigner.library.PullToRefreshBase;
import com.lorleria.linkeddesigner.library.PullToRefreshScrollView;
import com.lorleria.linkeddesigner.model.ErrorResponse;
import com.lorleria.linkeddesigner.model.NewProjectModel;
import com.lorleria.linkeddesigner.model.ProjectStateNode;
import com.lorleria.linkeddesigner.util.AppPreferences;
import com.lorleria.linkeddesigner.util.DialogHelper;
import com.lorleria.linkeddesigner.util.FormatUtils;
import com.lorleria.linkeddesigner.util.ImageLoader;
import com.lorleria.linkeddesigner.util.PhoneUtils;
import com.lorleria.linkeddesigner.util.ShopApi;
import com.lorleria.linkeddesigner.view.MyListView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * 极速项目节点页面.
 */
public class SpeedProjectNodesActivity extends Activity implements NodeActionListener {

    /**
     * Shared by the request methods other than loadProject: each assigns a new indeterminate,
     * cancelable dialog here before sending, and its callbacks dismiss whichever dialog the field
     * holds at that moment.
     */
    private ProgressDialog progressDialog;
    /**
     * Null until the first successful load; each load replaces it with a freshly parsed model, and
     * the click handlers read it when tapped rather than when bound.
     */
    private NewProjectModel project;

    private MyListView workItemsList;
    /**
     * Rebuilt by setupNodeList on every load, so node rows always reflect the latest project state
     * and confirmation fields.
     */
    private TimelineAdapter nodesAdapter;

    /**
     * Resolved once in onCreate; the call row text uses the enabled color when the party A
     * telephone is non-blank and the disabled color otherwise.
     */
    private int disabledTextColor;
    private int enabledTextColor;

    /**
     * Set after a server change or editor result that triggers a reload; onBackPressed then
     * returns RESULT_OK so the caller knows to refresh.
     */
    private boolean dataChanged;
    /**
     * Resource strings read in onCreate: loadingMessage is the progress text for several requests,
     * and failedMessage is the fallback text for their error dialogs.
     */
    private String loadingMessage;
    private String failedMessage;

    private View projectInfoView;
    private SimpleDraweeView avatarView;
    private TextView partyANameTv;
    private TextView statusTv;
    private TextView progressTv;
    private TextView projectNameTv;
    private TextView skuTv;
    private TextView priceTv;
    private TextView endTimeTv;
    private TextView typeTv;
    private TextView countTv;

    /**
     * Call row in the header; its listener is cleared and rebound on every bind, so a project
     * without a telephone keeps no listener from an earlier load.
     */
    private View callLl;
    private ImageView callIcon;
    private TextView callTv;
    private View infoLl;

    /**
     * Control row under the header: controlTitleLl opens the confirm or request message in
     * ReasonActivity, and control1Tv acts as the review button only while its text is 评价.
     */
    private View controlLl;
    private View controlTitleLl;
    private TextView controlTitleTv;
    private TextView control1Tv;

    /**
     * Ids read from the launching intent; loadProject and openExtraDatePicker use these, while the
     * action requests use the ids on the loaded project.
     */
    private String shopId;
    private String projectId;

    private PullToRefreshScrollView pullRefreshScrollView;
    /**
     * Avatar width and height in pixels, converted from 30 dp once in onCreate and passed to
     * ImageLoader on each bind.
     */
    private int avatarSize;

    /**
     * Rebuilt each time showMorePopup runs; the menu item handlers dismiss it through this field
     * before opening their dialogs or screens.
     */
    private PopupWindow morePopupWindow;

    /**
     * Same list object as the loaded project's nodes, so adapter positions index straight into it;
     * it is replaced only when setupNodeList runs after a load.
     */
    private ArrayList<ProjectStateNode> stateNodes;

    /**
     * Reads colors, messages and avatar size once, takes the shop and project ids from the intent,
     * then builds the views; the first data load starts at the end of initViews.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speed_project_nodes);

        disabledTextColor = getResources().getColor(R.color.color_dfdfdf);
        enabledTextColor = getResources().getColor(R.color.color_587bbd);

        failedMessage = getResources().getString(R.string.send_failed);
        loadingMessage = getResources().getString(R.string.data_waiting);
        avatarSize = ScreenUtils.dpToPx(getApplicationContext(), 30.0F);

        // Either id is null when the launcher omitted that extra; both are passed on unchanged to
        // getProject.
        shopId = getIntent().getStringExtra("SHOP_ID");
        projectId = getIntent().getStringExtra("PROJECT_ID");

        initViews();
    }

    /**
     * 初始化组件
     */
    private void initViews() {
        projectInfoView = findViewById(R.id.project_info_view);
        // All header views are looked up inside projectInfoView, so the search covers only that
        // subtree of the content view.
        avatarView = (SimpleDraweeView) projectInfoView.findViewById(R.id.img_view);
        partyANameTv = (TextView) projectInfoView.findViewById(R.id.name_tv);
        statusTv = (TextView) projectInfoView.findViewById(R.id.status_tv);
        progressTv = (TextView) projectInfoView.findViewById(R.id.project_progress_tv);
        projectNameTv = (TextView) projectInfoView.findViewById(R.id.project_name_tv);
        skuTv = (TextView) projectInfoView.findViewById(R.id.sku_tv);
        priceTv = (TextView) projectInfoView.findViewById(R.id.baojia_tv);
        endTimeTv = (TextView) projectInfoView.findViewById(R.id.zhou_qi_time_tv);
        typeTv = (TextView) projectInfoView.findViewById(R.id.leixing_tv);
        countTv = (TextView) projectInfoView.findViewById(R.id.count_tv);

        callLl = projectInfoView.findViewById(R.id.call_ll);
        callIcon = (ImageView) projectInfoView.findViewById(R.id.call_iv);
        callTv = (TextView) projectInfoView.findViewById(R.id.call_tv);
        infoLl = projectInfoView.findViewById(R.id.info_ll);

        controlLl = projectInfoView.findViewById(R.id.control_ll);
        controlTitleLl = projectInfoView.findViewById(R.id.control_title_ll);
        controlTitleTv = (TextView) projectInfoView.findViewById(R.id.control_title_tv);
        control1Tv = (TextView) projectInfoView.findViewById(R.id.control1_tv);

        pullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
        // Each refresh, whether pulled by the user or started by setRefreshing, reloads the whole
        // project through loadProject.
        pullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                loadProject();
            }
        });
        // Entering the refreshing state right away is what starts the first load, so the screen
        // fills without the user pulling.
        pullRefreshScrollView.setRefreshing();
    }

    /**
     * 显示详情
     */
    private void showProjectData() {
        // Binds the header and status controls before the node list; both read the same project
        // that loadProject just stored.
        projectInfoView.setVisibility(View.VISIBLE);
        bindProjectInfo();
        setupNodeList();
    }

    /**
     * 设置列表
     */
    private void setupNodeList() {
        // Keeps a direct reference to the project's node list; the more menu and the listener
        // callbacks index into it with adapter positions.
        stateNodes = project.getProjectStateNodes();
        // The adapter receives the project state and close-confirmation fields to decide what each
        // node row offers, and this activity as the listener for the node buttons.
        nodesAdapter = new TimelineAdapter(
                getApplicationContext(),
                project.getState(), project.getConfirmState(),
                project.getConfirmId(),
                stateNodes,
                this);
        workItemsList = (MyListView) findViewById(R.id.work_items_list);
        // Keeps the list from taking focus inside the pull-to-refresh scroll view.
        workItemsList.setFocusable(false);
        workItemsList.setAdapter(nodesAdapter);
    }

    /**
     * Fills the header from the current project: avatar, names, click targets, progress, price,
     * end date, category and call row, then quantity and status controls.
     */
    private void bindProjectInfo() {
        //甲方头像
        ImageLoader.loadImage(
                getApplicationContext(),
                avatarView,
                project.getPartyAUserAvatarUrl(),
                avatarSize, avatarSize, 1, 1, false);
        //甲方名字
        partyANameTv.setText(project.getPartyAUserName());
        //甲方信息
        infoLl.setOnClickListener(null);
        // Opens the customer screen for this project's party A user, passing the project's own
        // shop and project ids rather than the intent ones.
        infoLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(
                        SpeedProjectNodesActivity.this, CustomerActivity.class);
                intent.putExtra("SHOP_ID", project.getShopId());
                intent.putExtra("PROJECT_ID", project.getId());
                startActivity(intent);
            }
        });
        //项目信息
        projectInfoView.findViewById(R.id.project_info_ll).setOnClickListener(null);
        // Tapping the project block opens the bill list for this project.
        projectInfoView.findViewById(R.id.project_info_ll).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(
                                SpeedProjectNodesActivity.this, SpeedBillListActivity.class);
                        intent.putExtra("PROJECT_ID", project.getId());
                        intent.putExtra("SHOP_ID", project.getShopId());
                        startActivity(intent);
                    }
                });
        //进度
        String progressStr = String.format("(%s/%s) ",
                project.getConfirmedNodeIndex() + 1,
                project.getProjectStateNodes().size());
        // Shows the confirmed node index plus one over the node count: a confirmed index of 2 with
        // 5 nodes gives (3/5), and an index of -1 gives (0/5).
        progressTv.setText(progressStr);

        projectNameTv.setText(project.getName());
        skuTv.setText(project.getSku());
        // Amounts are kept in hundredths of the displayed unit, and the extra agreement price is
        // added to the adjusted price before dividing: 12000 plus 550 gives 125.5 before
        // formatting.
        float price = (project.getAdjustedPrice() + project.getExtraAgreementPrice()) / 100F;
        priceTv.setText(FormatUtils.formatDecimal(price) + " 元");

        // An extra agreement end date, when present, takes the place of the plan end date in the
        // header.
        String endDateStr;
        if(project.getExtraAgreementEndDate() == null) {
            endDateStr = FormatUtils.formatChineseDate(project.getEndDate());
        } else {
            endDateStr = FormatUtils.formatChineseDate(project.getExtraAgreementEndDate());
        }
        endTimeTv.setText(endDateStr);

        // The category name is looked up only for a non-empty category id; otherwise the type text
        // is set to empty so no value from an earlier load remains.
        String tyepStr = "";
        if (project.getCategoryId() != null && !project.getCategoryId().equals("")) {
            tyepStr = ShopApi.getCategoryName(getApplicationContext(), project.getCategoryId());
        }
        typeTv.setText(tyepStr);

        // Dropping the old listener first matters because the blank-number branch sets none, so a
        // project reloaded without a telephone must not keep the previous handler.
        callLl.setOnClickListener(null);
        if (project.getPartyAUserTelephone() != null &&
                !project.getPartyAUserTelephone().trim().equals("")) {
            callTv.setTextColor(enabledTextColor);
            callIcon.setBackgroundResource(R.drawable.phone4);
            callLl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The number is read from project and trimmed at click time, so it matches the
                    // model that was bound last.
                    PhoneUtils.callPhone(SpeedProjectNodesActivity.this,
                            project.getPartyAUserTelephone().trim());
                }
            });
        } else {
            callTv.setTextColor(disabledTextColor);
            callIcon.setBackgroundResource(R.drawable.phone2);
        }

        // Quantity and the state-dependent controls are bound after the base fields above.
        bindQuantity();
        updateStateButtons();
    }

    /**
     * 绑定物品数量
     */
    private void bindQuantity() {
        // Joins the total quantity and the unit label for the category with one space, so a
        // quantity of 12 with label L reads 12 L.
        String countStr = String.format("%s %s",
                project.getTotalQuantity(),
                FormatUtils.getUnitLabel(project.getCategoryId()));
        countTv.setText(countStr);
    }

    /**
     * 绑定状态和操作按钮
     */
    private void updateStateButtons() {
        // Both the send and more buttons start hidden on every bind; only states -100 and -5 show
        // the send button, and only -100, -5, 0 and 2 can show the more button.
        findViewById(R.id.more_rl).setVisibility(View.GONE);
        findViewById(R.id.send_btn).setVisibility(View.GONE);

        String statusStr = "";
        // A state outside the listed cases leaves the status text empty and the control row as the
        // previous bind left it.
        switch (project.getState()) {
            // Both not-started codes share one branch: status 待开始, send and more buttons visible,
            // control row hidden.
            case -100:
            case -5:
                statusStr = "待开始";
                findViewById(R.id.send_btn).setVisibility(View.VISIBLE);
                findViewById(R.id.more_rl).setVisibility(View.VISIBLE);
                controlLl.setVisibility(View.GONE);
                break;

            // In progress: the more button shows and the control row hides unless the close
            // request handling below brings it back.
            case 0:
                statusStr = "进行中";
                findViewById(R.id.more_rl).setVisibility(View.VISIBLE);
                controlLl.setVisibility(View.GONE);
                // While in progress or paused, the confirm id "projectClosed" marks a pending or
                // answered request to end the project; a null confirm id means no request. A
                // confirm state of -1 means waiting, 0 refused and 1 confirmed. The more menu is
                // hidden while a close is waiting or has been confirmed.
                if ("projectClosed".equals(project.getConfirmId())) {
                    switch (project.getConfirmState()) {
                        case -1:
                            statusStr = "待结束确认";
                            findViewById(R.id.more_rl).setVisibility(View.GONE);
                            break;

                        case 0:
                            statusStr = "已拒绝结束";
                            break;

                        case 1:
                            statusStr = "已确认结束";
                            findViewById(R.id.more_rl).setVisibility(View.GONE);
                            break;
                    }
                    // The control row appears only for a non-blank confirm message, titled 提前结束信息,
                    // with the review button hidden; tapping the title opens the message.
                    if (project.getConfirmMessage() != null &&
                            !project.getConfirmMessage().trim().equals("")) {
                        controlLl.setVisibility(View.VISIBLE);
                        controlTitleLl.setVisibility(View.VISIBLE);
                        controlTitleTv.setText("提前结束信息");
                        control1Tv.setVisibility(View.GONE);
                    } else {
                        controlLl.setVisibility(View.GONE);
                    }
                }
                break;

            // Paused: the more button starts visible, but the control row is not reset here, so
            // every sub-branch below sets its visibility explicitly.
            case 2:
                statusStr = "暂停中";
                findViewById(R.id.more_rl).setVisibility(View.VISIBLE);
                // Close-request handling mirrors the in-progress case, including the status texts
                // and hiding the more button for a waiting or confirmed close.
                if ("projectClosed".equals(project.getConfirmId())) {
                    switch (project.getConfirmState()) {
                        case -1:
                            statusStr = "待结束确认";
                            findViewById(R.id.more_rl).setVisibility(View.GONE);
                            break;

                        case 0:
                            statusStr = "已拒绝结束";
                            break;

                        case 1:
                            statusStr = "已确认结束";
                            findViewById(R.id.more_rl).setVisibility(View.GONE);
                            break;
                    }
                    if (project.getConfirmMessage() != null &&
                            !project.getConfirmMessage().trim().equals("")) {
                        controlLl.setVisibility(View.VISIBLE);
                        controlTitleLl.setVisibility(View.VISIBLE);
                        controlTitleTv.setText("提前结束信息");
                        control1Tv.setVisibility(View.GONE);
                    } else {
                        controlLl.setVisibility(View.GONE);
                    }
                } else {
                    // Without a close request, a non-blank confirm message is shown as the pause
                    // reason under the title 暂停订单原因.
                    if (project.getConfirmMessage() != null &&
                            !project.getConfirmMessage().trim().equals("")) {
                        controlLl.setVisibility(View.VISIBLE);
                        controlTitleLl.setVisibility(View.VISIBLE);
                        controlTitleTv.setText("暂停订单原因");
                        control1Tv.setText("开启订单");
                        control1Tv.setVisibility(View.GONE);
                    } else {
                        controlLl.setVisibility(View.GONE);
                    }
                }
                break;
            // Completed: the control row stays hidden once a review exists.
            case 1:
                statusStr = "已完成";

                controlLl.setVisibility(View.GONE);
                // With no review yet, the row shows only the review button, with the title row
                // hidden, so a tap leads to openComment.
                if (project.getUserDealReview() == null) {
                    controlLl.setVisibility(View.VISIBLE);
                    controlTitleLl.setVisibility(View.GONE);
                    control1Tv.setVisibility(View.VISIBLE);
                    control1Tv.setText("评价");
                }
                break;
            // Cancelled: the control row with the 取消原因 title appears only when the confirm message
            // is non-blank.
            case 3:
                statusStr = "已取消";

                if (project.getConfirmMessage() != null && !project.getConfirmMessage().trim().equals("")) {
                    controlLl.setVisibility(View.VISIBLE);
                    controlTitleLl.setVisibility(View.VISIBLE);
                    controlTitleTv.setText("取消原因");
                    control1Tv.setVisibility(View.GONE);
                } else {
                    controlLl.setVisibility(View.GONE);
                }
                break;

            // Ended early: while no review exists the control row carries the review button, plus
            // the end-info title when a non-blank message exists.
            case 4:
                statusStr = "提前结束";
                if (project.getUserDealReview() == null) {
                    controlLl.setVisibility(View.VISIBLE);
                    if (project.getConfirmMessage() != null &&
                            !project.getConfirmMessage().trim().equals("")) {
                        controlTitleLl.setVisibility(View.VISIBLE);
                        controlTitleTv.setText("提前结束信息");
                    } else {
                        // A missing or blank message hides just the title row, leaving the review
                        // button alone in the row.
                        controlTitleLl.setVisibility(View.GONE);
                    }
                    control1Tv.setVisibility(View.VISIBLE);
                    control1Tv.setText("评价");
                } else {
                    // After a review only the end-info title can remain, and the whole row hides
                    // when the message is blank.
                    if (project.getConfirmMessage() != null &&
                            !project.getConfirmMessage().trim().equals("")) {
                        controlLl.setVisibility(View.VISIBLE);
                        controlTitleLl.setVisibility(View.VISIBLE);
                        controlTitleTv.setText("提前结束信息");
                        control1Tv.setVisibility(View.GONE);
                    } else {
                        controlLl.setVisibility(View.GONE);
                    }
                }
                break;
        }
        // The status text is set once after the switch, so the sub-cases may overwrite it freely
        // before this line.
        statusTv.setText(statusStr);

        //更多按钮
        findViewById(R.id.more_rl).setOnClickListener(null);
        // The more button opens a menu built anew from the current project each time it is tapped.
        findViewById(R.id.more_rl).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showMorePopup(v);
                    }
                });
        findViewById(R.id.send_btn).setOnClickListener(null);
        // The send button, visible only before start, calls startProject.
        findViewById(R.id.send_btn).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startProject();
                    }
                });

        //查看信息
        controlTitleLl.setOnClickListener(null);
        // Opens the reason page titled with the current title text; the confirm message takes
        // priority, the request message is the fallback, and with both null the tap does nothing.
        controlTitleLl.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (project.getConfirmMessage() != null) {
                            openReasonPage(controlTitleTv.getText().toString().trim(),
                                    project.getConfirmMessage().trim());
                        } else if (project.getRequestMessage() != null) {
                            openReasonPage(controlTitleTv.getText().toString().trim(),
                                    project.getRequestMessage().trim());
                        }
                    }
                });
        //评价
        control1Tv.setOnClickListener(null);
        // control1Tv reacts only while its text is the review label, so in other states a tap on
        // it does nothing.
        control1Tv.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (control1Tv.getText().toString().trim().equals("评价")) {
                            openComment();
                        }
                    }
                });
    }

    /**
     * 显示更多菜单
     */
    private void showMorePopup(View parent) {
        // Does nothing before the first load, since the menu depends on the project state and its
        // nodes.
        if (project != null) {
            // The menu layout is inflated anew on each call, so visibility and texts set below
            // never carry over between openings.
            View popView = LayoutInflater.from(this).inflate(R.layout.work_info_pop_window, null);

            // Before start the first item and its separator are hidden and the second item becomes
            // a cancel action.
            if (project.getState() == -100 ||
                    project.getState() == -5) {
                popView.findViewById(R.id.connect_shop_ll).setVisibility(View.GONE);
                popView.findViewById(R.id.sep_iv).setVisibility(View.GONE);
                ((TextView) popView.findViewById(R.id.second_tv)).setText("取消订单");
                popView.findViewById(R.id.cancel_tizi_ll).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        morePopupWindow.dismiss();
                        final EditText goToEdit = new EditText(SpeedProjectNodesActivity.this);
                        DialogHelper.createInputDialog(SpeedProjectNodesActivity.this,
                                        "取消项目理由", "请填写取消项目理由", goToEdit, "确定",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // The reason is trimmed and sent even when it is
                                                // empty.
                                                cancelProject(goToEdit.getText().toString().trim());
                                            }
                                        }, "取消", null)
                                .show();
                    }
                });
            } else {
                // In progress: the first item becomes pause, and the second item depends on
                // whether the first node has state 1.
                if (project.getState() == 0) {
                    // Requires at least one node, since get(0) on an empty list throws; with state
                    // 1 on the first node the second item ends the order, otherwise it cancels.
                    if (stateNodes.get(0).getState() == 1) {

                        // Extra nodes are offered only when every node typed extraAgreementable
                        // has state 1: two such nodes with states 1 and 0 give false, and a list
                        // with no such node gives true.
                        boolean canAddExtraFlag = true;
                        for (ProjectStateNode node : stateNodes) {
                            if (node.getType().equals("extraAgreementable")) {
                                if (node.getState() != 1) {
                                    canAddExtraFlag = false;
                                    break;
                                }
                            }
                        }

                        if (canAddExtraFlag) {
                            // The item and its separator are toggled together so the divider never
                            // shows without its item.
                            popView.findViewById(R.id.extra_ll).setVisibility(View.VISIBLE);
                            popView.findViewById(R.id.extra_sep_iv).setVisibility(View.VISIBLE);
                            popView.findViewById(R.id.extra_ll).setOnClickListener(null);
                            // Opens the extra node editor with the first and last nodes as bounds;
                            // request code 3002 triggers a reload on success.
                            popView.findViewById(R.id.extra_ll).setOnClickListener(
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            morePopupWindow.dismiss();
                                            Intent intent = new Intent(
                                                    SpeedProjectNodesActivity.this,
                                                    AddOrEditExtraNodeActivity.class);
                                            intent.putExtra("PROJECT_ID", project.getId());
                                            intent.putExtra("SHOP_ID", project.getShopId());
                                            intent.putExtra("startStateNode", stateNodes.get(0));
                                            intent.putExtra(
                                                    "endStateNode",
                                                    stateNodes.get(stateNodes.size() - 1));
                                            startActivityForResult(intent, 3002);
                                        }
                                    });
                        } else {
                            popView.findViewById(R.id.extra_ll).setVisibility(View.GONE);
                            popView.findViewById(R.id.extra_sep_iv).setVisibility(View.GONE);
                        }
                        ((TextView) popView.findViewById(R.id.second_tv)).setText("结束订单");
                        ((ImageView) popView.findViewById(R.id.second_icon)).setImageDrawable(
                                getResources().getDrawable(R.drawable.jieshu));

                        // Ending asks for a reason and then calls closeProject, which reloads on
                        // success instead of leaving the screen.
                        popView.findViewById(R.id.cancel_tizi_ll).setOnClickListener(
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        morePopupWindow.dismiss();
                                        final EditText etDate = new EditText(SpeedProjectNodesActivity.this);
                                        DialogHelper.createInputDialog(SpeedProjectNodesActivity.this,
                                                        "结束理由", "请填写结束理由", etDate,
                                                        "确定",
                                                        new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                closeProject(etDate.getText().toString().trim());
                                                            }
                                                        }, "取消", null)
                                                .show();
                                    }
                                });
                    } else {
                        // Before the first node reaches state 1 no extra option is shown and the
                        // second item cancels the project.
                        popView.findViewById(R.id.extra_ll).setVisibility(View.GONE);
                        popView.findViewById(R.id.extra_sep_iv).setVisibility(View.GONE);

                        ((TextView) popView.findViewById(R.id.second_tv)).setText("取消订单");
                        popView.findViewById(R.id.cancel_tizi_ll).setOnClickListener(
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        morePopupWindow.dismiss();
                                        final EditText goToEdit = new EditText(SpeedProjectNodesActivity.this);
                                        DialogHelper.createInputDialog(
                                                SpeedProjectNodesActivity.this,
                                                "取消项目理由", "请填写取消项目理由",
                                                goToEdit, "确定",
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        cancelProject(goToEdit.getText().toString().trim());
                                                    }
                                                }, "取消", null)
                                                .show();
                                    }
                                });
                    }

                    ((TextView) popView.findViewById(R.id.first_tv)).setText("暂停订单");
                    ((ImageView) popView.findViewById(R.id.first_icon)).setImageDrawable(
                            getResources().getDrawable(R.drawable.zanting));
                    // Pausing asks for a reason and hands it to requestPause.
                    popView.findViewById(R.id.connect_shop_ll).setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    morePopupWindow.dismiss();
                                    final EditText goToEdit = new EditText(SpeedProjectNodesActivity.this);
                                    DialogHelper.createInputDialog(SpeedProjectNodesActivity.this,
                                                    "暂停理由", "请填写暂停理由", goToEdit, "确定",
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            requestPause(goToEdit.getText().toString().trim());
                                                        }
                                                    }, "取消", null)
                                            .show();
                                }
                            });
                } else if (project.getState() == 2) {
                    ((TextView) popView.findViewById(R.id.first_tv)).setText("开启订单");
                    ((ImageView) popView.findViewById(R.id.first_icon)).setImageDrawable(
                            getResources().getDrawable(R.drawable.kaiqi));
                    // Resuming goes through requestResumeWithDate, which first checks whether the
                    // project has expired.
                    popView.findViewById(R.id.connect_shop_ll).setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    morePopupWindow.dismiss();
                                    requestResumeWithDate();
                                }
                            });

                    ((TextView) popView.findViewById(R.id.second_tv)).setText("结束订单");
                    ((ImageView) popView.findViewById(R.id.second_icon)).setImageDrawable(
                            getResources().getDrawable(R.drawable.jieshu));
                    // A paused project can also be ended with a reason through closeProject.
                    popView.findViewById(R.id.cancel_tizi_ll).setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    morePopupWindow.dismiss();
                                    final EditText etDate = new EditText(SpeedProjectNodesActivity.this);
                                    DialogHelper.createInputDialog(SpeedProjectNodesActivity.this,
                                                    "结束理由", "请填写结束理由", etDate, "确定",
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            closeProject(etDate.getText().toString().trim());
                                                        }
                                                    }, "取消", null)
                                            .show();
                                }
                            });
                }
            }

            // The last constructor argument makes the popup focusable, so it takes key and touch
            // focus while open.
            morePopupWindow = new PopupWindow(popView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
            morePopupWindow.setTouchable(true);
            // Returning false lets every touch reach the popup's own handling unchanged.
            morePopupWindow.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            });

            morePopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.gengduo2));
            int offsetX = 0;
            // Shifts the popup up by 10 dp so it sits closer to the more button.
            int offsetY = ScreenUtils.dpToPx(getApplicationContext(), -10.0F);
            morePopupWindow.showAsDropDown(parent, offsetX, offsetY);
        }
    }

    /**
     * 跳转到文本详情页面
     */
    private void openReasonPage(String title, String content) {
        // Shows a title and the full message text on ReasonActivity; both come from the control
        // row.
        Intent intent = new Intent(SpeedProjectNodesActivity.this, ReasonActivity.class);
        intent.putExtra("TITLE", title);
        intent.putExtra("REASON", content);
        startActivity(intent);
    }

    /**
     * 跳转评价页面
     */
    public void openComment() {
        // Passes the whole project model to the comment screen; request code 1005 reloads when it
        // returns RESULT_OK.
        Intent intent = new Intent(this, CommentActivity.class);
        intent.putExtra("PROJECT_MODEL", project);
        startActivityForResult(intent, 1005);
    }

    /**
     * 执行结束项目
     */
    private void closeProject(String reason) {
        // Sends an end request with the reason behind a progress dialog; success marks data
        // changed and reloads, failure shows an error with failedMessage.
        progressDialog = ProgressDialog.show(this, null, "发送中...", true, true);
        String token = AppPreferences.getAccessToken(getApplicationContext());

        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("X-Auth-Token", token);

        try {
            ShopApi.requestProjectClose(
                    getApplicationContext(),
                    headers,
                    "TASK_CLOSE",
                    project.getShopId(),
                    project.getId(),
                    reason,
                    new ResponseCallback<String>() {
                        @Override
                        public void onFailure(int statusCode, Request response, Exception e) {
                            // The dialog is dismissed before ShopApi turns the status code and
                            // exception into an ErrorResponse for display.
                            progressDialog.dismiss();
                            ErrorResponse errorResponse = ShopApi.toErrorResponse(statusCode, e);
                            DialogHelper.showError(SpeedProjectNodesActivity.this,
                                    statusCode, errorResponse, failedMessage);
                        }

                        @Override
                        public void onSuccess(int statusCode, String responseBody) {
                            progressDialog.dismiss();
                            dataChanged = true;
                            // Reloads instead of finishing, so the user stays on the refreshed
                            // project.
                            pullRefreshScrollView.setRefreshing();
                        }
                    });
        } catch (UnsupportedEncodingException e) {
            // An encoding error while building the request is logged and the dialog dismissed; no
            // error dialog is shown.
            Log.e("closeProject", e.getMessage());
            progressDialog.dismiss();
        }
    }

    /**
     * 执行取消项目
     */
    private void cancelProject(String reason) {
        // Without a token only a toast appears and no request is sent.
        String token = AppPreferences.getAccessToken(getApplicationContext());
        if (token == null) {
            DialogHelper.showToast(this, "accessToken is null");
        } else {
            progressDialog = ProgressDialog.show(
                    this, null, "发送中...", true, true);
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            headers.put("X-Auth-Token", token);

            try {
                // Sends the cancel action with the reason through the general state-change call.
                ShopApi.changeProjectState(
                        getApplicationContext(),
                        headers,
                        "CANCEL_TASK",
                        project.getShopId(),
                        project.getId(),
                        "cancel",
                        reason,
                        new ResponseCallback<String>() {
                            @Override
                            public void onFailure(int statusCode, Request response, Exception e) {
                                progressDialog.dismiss();
                                ErrorResponse errorResponse = ShopApi.toErrorResponse(statusCode, e);
                                DialogHelper.showError(SpeedProjectNodesActivity.this,
                                        statusCode, errorResponse, failedMessage);
                            }

                            @Override
                            public void onSuccess(int statusCode, String responseBody) {
                                progressDialog.dismiss();
                                // A cancelled project leaves this screen: RESULT_OK goes back to
                                // the caller instead of a reload.
                                setResult(RESULT_OK);
                                finish();
                            }
                        });
            } catch (UnsupportedEncodingException e) {
                Log.e("cancelProject", e.getMessage());
                progressDialog.dismiss();
            }
        }
    }

    /**
     * 执行暂停
     */
    private void requestPause(String reason) {
        // Requests a pause with the given reason; success marks data changed and reloads the
        // project.
        String token = AppPreferences.getAccessToken(getApplicationContext());
        if (token == null) {
            DialogHelper.showToast(this, "accessToken is null");
        } else {
            progressDialog = ProgressDialog.show(this, null, "发送中...", true, true);

            HashMap<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            headers.put("X-Auth-Token", token);

            try {
                ShopApi.pauseProject(
                        getApplicationContext(),
                        headers,
                        "REQUEST_PAUSE",
                        project.getShopId(),
                        project.getId(),
                        reason,
                        new ResponseCallback<String>() {
                            @Override
                            public void onFailure(int statusCode, Request response, Exception e) {
                                progressDialog.dismiss();
                                ErrorResponse errorResponse = ShopApi.toErrorResponse(statusCode, e);
                                DialogHelper.showError(SpeedProjectNodesActivity.this,
                                        statusCode, errorResponse, failedMessage);
                            }

                            @Override
                            public void onSuccess(int statusCode, String responseBody) {
                                progressDialog.dismiss();
                                dataChanged = true;
                                pullRefreshScrollView.setRefreshing();
                            }
                        });
            } catch (UnsupportedEncodingException e) {
                Log.e("doRequestPause", e.getMessage());
                progressDialog.dismiss();
            }
        }
    }

    /**
     * 以新的结束日期恢复项目
     */
    private void requestResume(Date endDate) {
        // Called only from onActivityResult after the date picker returns, sending the chosen end
        // date with the resume request.
        progressDialog = ProgressDialog.show(this, null, loadingMessage, true, true);
        String token = AppPreferences.getAccessToken(getApplicationContext());

        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("X-Auth-Token", token);

        try {
            // Unlike resumeProject, this call carries the new end date.
            ShopApi.postOverdueResume(
                    getApplicationContext(),
                    headers,
                    "REQUEST_RESUME",
                    project.getShopId(),
                    project.getId(),
                    endDate,
                    new ResponseCallback<String>() {
                        @Override
                        public void onFailure(int statusCode, Request response, Exception e) {
                            progressDialog.dismiss();
                            ErrorResponse errorResponse = ShopApi.toErrorResponse(statusCode, e);
                            DialogHelper.showError(SpeedProjectNodesActivity.this,
                                    statusCode, errorResponse, failedMessage);
                        }

                        @Override
                        public void onSuccess(int statusCode, String responseBody) {
                            progressDialog.dismiss();
                            dataChanged = true;
                            pullRefreshScrollView.setRefreshing();
                        }
                    });
        } catch (UnsupportedEncodingException e) {
            Log.e("doRequestResume", e.getMessage());
            progressDialog.dismiss();
        }
    }

    /**
     * 恢复项目,已过期时先设置新的结束日期
     */
    private void requestResumeWithDate() {
        // Example: with an extra agreement end date of yesterday the project counts as expired
        // even if the plan end date is next month, so the date picker path is taken.
        Date now = new Date();
        Date endDate = project.getEndDate();
        Date projectExtraEndDate = project.getExtraAgreementEndDate();
        // Expiry is judged on the extra agreement end date when one exists, otherwise on the plan
        // end date; if both are null a new end date is requested. An expired project is sent to
        // pick a new end date first, and then resumes through requestResume from onActivityResult.
        if (projectExtraEndDate != null ? projectExtraEndDate.before(now) : (endDate == null || endDate.before(now))) {
            // Confirming opens the date picker; declining does nothing.
            DialogHelper.createConfirmDialog(this,
                    "提醒",
                    "项目已过期,设置新的结束日期?",
                    "去设置",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            openExtraDatePicker();
                        }
                    },
                    "放弃",
                    null).show();
        } else {
            //执行原计划开始
            String token = AppPreferences.getAccessToken(getApplicationContext());
            if (token == null) {
                DialogHelper.showToast(this, "accessToken is null");
            } else {
                // Not expired: resumes on the existing schedule without sending a date.
                progressDialog = ProgressDialog.show(this, null, "发送中...", true, true);

                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                headers.put("X-Auth-Token", token);
                try {
                    ShopApi.resumeProject(getApplicationContext(),
                            headers, "REQUEST_RESUME",
                            project.getShopId(),
                            project.getId(),
                            new ResponseCallback<String>() {
                                @Override
                                public void onFailure(int statusCode, Request response, Exception e) {
                                    progressDialog.dismiss();
                                    ErrorResponse errorResponse = ShopApi.toErrorResponse(statusCode, e);
                                    DialogHelper.showError(SpeedProjectNodesActivity.this,
                                            statusCode, errorResponse, failedMessage);
                                }

                                @Override
                                public void onSuccess(int statusCode, String responseBody) {
                                    progressDialog.dismiss();
                                    dataChanged = true;
                                    pullRefreshScrollView.setRefreshing();
                                }
                            });
                } catch (UnsupportedEncodingException e) {
                    Log.e("doRequestResume", e.getMessage());
                    progressDialog.dismiss();
                }
            }
        }
    }

    /**
     * Opens the end date picker with a lower bound of today or the first node's start date,
     * whichever is later, plus the ids from the launching intent.
     */
    private void openExtraDatePicker() {
        Intent intent = new Intent(this, ProjectExtraNodeDateActivity.class);
        // A null first node falls back to today; otherwise its start date must be non-null. A
        // first node starting in three days sets minDay to that day, one that started last week
        // sets today.
        if (project.getProjectStateNodes().get(0) == null) {
            intent.putExtra("minDay", new Date());
        } else if (project.getProjectStateNodes().get(0).getStartDate().before(new Date())) {
            intent.putExtra("minDay", new Date());
        } else {
            intent.putExtra("minDay", project.getProjectStateNodes().get(0).getStartDate());
        }
        intent.putExtra("SHOP_ID", shopId);
        intent.putExtra("PROJECT_ID", projectId);
        // Request code 1001 leads to requestResume with the chosen date.
        startActivityForResult(intent, 1001);
    }

    /**
     * 开始项目
     */
    private void startProject() {
        // Starts a not-yet-started project; on success the screen finishes with RESULT_OK rather
        // than reloading.
        String token = AppPreferences.getAccessToken(this);
        if (token == null) {
            DialogHelper.showToast(this, "accessToken is null");
        } else {
            progressDialog = ProgressDialog.show(this, null, loadingMessage, true, true);

            HashMap<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            headers.put("X-Auth-Token", token);
            try {
                ShopApi.sendPresaleOrder(
                        getApplicationContext(),
                        headers,
                        "START_PROJECT",
                        project.getShopId(),
                        project.getId(),
                        new ResponseCallback<String>() {
                            @Override
                            public void onFailure(int statusCode, Request response, Exception e) {
                                progressDialog.dismiss();
                                ErrorResponse errorResponse = ShopApi.toErrorResponse(statusCode, e);
                                DialogHelper.showError(SpeedProjectNodesActivity.this,
                                        statusCode, errorResponse, "发送失败!");
                            }

                            @Override
                            public void onSuccess(int statusCode, String responseBody) {
                                progressDialog.dismiss();
                                setResult(RESULT_OK);
                                finish();
                            }
                        });
            } catch (UnsupportedEncodingException e) {
                Log.e("startProject", e.getMessage());
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Fetches the project with the intent ids; unlike the action requests it shows no progress
     * dialog, since the pull-to-refresh indicator is already running.
     */
    private void loadProject() {
        String token = AppPreferences.getAccessToken(getApplicationContext());

        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("X-Auth-Token", token);
        ShopApi.getProject(
                getApplicationContext(),
                headers,
                "REFRESH",
                shopId,
                projectId,
                new ResponseCallback<String>() {
                    @Override
                    public void onFailure(int statusCode, Request response, Exception e) {
                        // The refresh indicator stops on failure too, so the user can pull again;
                        // the last loaded data stays on screen.
                        pullRefreshScrollView.onRefreshComplete();
                        ErrorResponse errorResponse = ShopApi.toErrorResponse(statusCode, e);
                        Log.e("refresh", statusCode + "");
                        Log.e("refresh", errorResponse.getMessage());
                        DialogHelper.showError(SpeedProjectNodesActivity.this,
                                statusCode, errorResponse, "获取数据失败!");
                    }

                    @Override
                    public void onSuccess(int statusCode, String responseBody) {
                        // The parsed model replaces project before the indicator stops and the
                        // views rebind.
                        project = ShopApi.fromJson(responseBody, NewProjectModel.class);
                        pullRefreshScrollView.onRefreshComplete();
                        showProjectData();
                    }
                });
    }

    /**
     * 删除节点
     */
    @Override
    public void onDeleteClick(final int position) {
        // Asks for confirmation before deleting the node at the adapter position.
        DialogHelper.createConfirmDialog(this,
                "删除提醒",
                "确定删除节点?",
                "确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int lastNodePrice = stateNodes.get(stateNodes.size() - 1).getPaymentAmount();
                        int selectNodePrice = stateNodes.get(position).getPaymentAmount();
                        int totalAmount = lastNodePrice + selectNodePrice;
                        // The id comes from stateNodes at confirm time, which matches the adapter
                        // rows because both hold the project's list.
                        deleteNode(position, stateNodes.get(position).getId(), totalAmount);
                    }
                },
                "取消",
                null)
                .show();
    }

    /**
     * 通过ID删除
     */
    @Override
    public void onDeleteAddClick(final int position) {
        // Same confirmation as onDeleteClick, but deletes straight by the node id through
        // deleteNodeById.
        DialogHelper.createConfirmDialog(this,
                "删除提醒",
                "确定删除节点?",
                "确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteNodeById(stateNodes.get(position).getId());
                    }
                },
                "取消",
                null)
                .show();
    }

    /**
     * 申请确认节点
     */
    @Override
    public void onConfirmClick(int position) {
        // Asks the server to confirm the node at the given position; success marks data changed
        // and reloads to show its new state.
        String token = AppPreferences.getAccessToken(this);
        if (token == null) {
            DialogHelper.showToast(this, "accessToken is null");
        } else {
            progressDialog = ProgressDialog.show(this, null, loadingMessage, true, true);
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            headers.put("X-Auth-Token", token);
            try {
                ShopApi.requestStateNodeConfirm(getApplicationContext(),
                        headers,
                        "CONFIRM",
                        project.getShopId(),
                        project.getId(),
                        stateNodes.get(position).getId(),
                        new ResponseCallback<String>() {
                            @Override
                            public void onFailure(int statusCode, Request response, Exception e) {
                                progressDialog.dismiss();
                                ErrorResponse errorResponse = ShopApi.toErrorResponse(statusCode, e);
                                Log.e("applyConfirm", statusCode + "");
                                Log.e("applyConfirm", errorResponse.getMessage());
                                DialogHelper.showError(SpeedProjectNodesActivity.this, statusCode, errorResponse, "发送失败!");
                            }

                            @Override
                            public void onSuccess(int statusCode, String responseBody) {
                                progressDialog.dismiss();
                                dataChanged = true;
                                pullRefreshScrollView.setRefreshing();
                            }
                        });
            } catch (UnsupportedEncodingException e) {
                Log.e("applyConfirm", e.getMessage());
                progressDialog.dismiss();
            }
        }
    }

    /**
     * 添加附加节点
     */
    @Override
    public void onUpdateAddClick(int position) {
        // Opens the extra node editor for the node at position, with the first and last nodes as
        // bounds; request code 3002 reloads on success.
        Intent intent = new Intent(this, AddOrEditExtraNodeActivity.class);
        intent.putExtra("PROJECT_ID", project.getId());
        intent.putExtra("SHOP_ID", project.getShopId());
        intent.putExtra("startStateNode", stateNodes.get(0));
        intent.putExtra("currentStateNode", stateNodes.get(position));
        intent.putExtra("endStateNode", stateNodes.get(stateNodes.size() - 1));
        startActivityForResult(intent, 3002);
    }

    /**
     * 添加普通节点
     */
    @Override
    public void onAddClick(int position, Date lastNodeEndTime, Date currentNodeBeforeEndTime) {
        // Opens the normal node editor with a date range; the intent stays null in states other
        // than -100, -5 and 0.
        Intent intent = null;
        // Before start, the range comes from the adapter: the previous node's end and the end
        // before the current node.
        if (project.getState() == -100 ||
                project.getState() == -5) {
            intent = new Intent(this, AddOrEditNormalNodeActivity.class);
            intent.putExtra("PROJECT_ID", project.getId());
            intent.putExtra("SHOP_ID", project.getShopId());
            intent.putExtra("endStateNode", stateNodes.get(stateNodes.size() - 1));
            intent.putExtra("lastDayLong", lastNodeEndTime.getTime());
            intent.putExtra("nextDayLong", currentNodeBeforeEndTime.getTime());
        } else if (project.getState() == 0) {
            // In progress, the range runs from now to the last node's end date, whatever position
            // was tapped.
            intent = new Intent(this, AddOrEditNormalNodeActivity.class);
            intent.putExtra("PROJECT_ID", project.getId());
            intent.putExtra("SHOP_ID", project.getShopId());
            intent.putExtra("endStateNode", stateNodes.get(stateNodes.size() - 1));
            intent.putExtra("lastDayLong", new Date().getTime());
            intent.putExtra("nextDayLong", stateNodes.get(stateNodes.size() - 1).getEndDate().getTime());
        }
        // In other states the tap opens nothing.
        if (intent != null) {
            startActivityForResult(intent, 3000);
        }
    }

    /**
     * 添加普通节点
     */
    @Override
    public void onUpdateClick(int position, Date lastNodeEndTime, Date currentNodeBeforeEndTime) {
        // Edits the node at position with the same date ranges as onAddClick, adding the node
        // itself and using request code 3001.
        Intent intent = null;
        if (project.getState() == -100 ||
                project.getState() == -5) {
            intent = new Intent(this, AddOrEditNormalNodeActivity.class);
            intent.putExtra("PROJECT_ID", project.getId());
            intent.putExtra("SHOP_ID", project.getShopId());
            intent.putExtra("currentStateNode", stateNodes.get(position));
            intent.putExtra("endStateNode", stateNodes.get(stateNodes.size() - 1));
            intent.putExtra("lastDayLong", lastNodeEndTime.getTime());
            intent.putExtra("nextDayLong", currentNodeBeforeEndTime.getTime());
        } else if (project.getState() == 0) {
            intent = new Intent(this, AddOrEditNormalNodeActivity.class);
            intent.putExtra("PROJECT_ID", project.getId());
            intent.putExtra("SHOP_ID", project.getShopId());
            intent.putExtra("currentStateNode", stateNodes.get(position));
            intent.putExtra("endStateNode", stateNodes.get(stateNodes.size() - 1));
            intent.putExtra("lastDayLong", new Date().getTime());
            intent.putExtra("nextDayLong", stateNodes.get(stateNodes.size() - 1).getEndDate().getTime());
        }
        if (intent != null) {
            startActivityForResult(intent, 3001);
        }
    }

    /**
     * 发送删除节点请求
     *
     * @param nodeID 需要删除的节点ID
     */
    private void deleteNodeById(String nodeID) {
        // Deletes a node by id; success marks data changed and reloads, failure shows a delete
        // error.
        String token = AppPreferences.getAccessToken(this);
        if (token == null) {
            DialogHelper.showToast(this, "accessToken is null");
        } else {
            progressDialog = ProgressDialog.show(this, null, loadingMessage, true, true);
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            headers.put("X-Auth-Token", token);
            try {
                ShopApi.deleteProjectStateNode(getApplicationContext(),
                        headers,
                        "DELETE_NORMAL_NODE",
                        project.getShopId(),
                        project.getId(),
                        nodeID,
                        new ResponseCallback<String>() {
                            @Override
                            public void onFailure(int statusCode, Request response, Exception e) {
                                progressDialog.dismiss();
                                ErrorResponse errorResponse = ShopApi.toErrorResponse(statusCode, e);
                                Log.e("deleteNode", statusCode + "");
                                Log.e("deleteNode", errorResponse.getMessage());
                                DialogHelper.showError(SpeedProjectNodesActivity.this,
                                        statusCode, errorResponse, "删除失败!");
                            }

                            @Override
                            public void onSuccess(int statusCode, String responseBody) {
                                progressDialog.dismiss();
                                dataChanged = true;
                                pullRefreshScrollView.setRefreshing();
                            }
                        });
            } catch (UnsupportedEncodingException e) {
                Log.e("deleteNode", e.getMessage());
                progressDialog.dismiss();
            }
        }
    }

    /**
     * 删除节点
     */
    private void deleteNode(int position, String deleteNodeID, int amount) {
        // Deletes the node with the given id through the same call and callbacks as
        // deleteNodeById.
        String token = AppPreferences.getAccessToken(this);
        if (token == null) {
            DialogHelper.showToast(this, "accessToken is null");
        } else {
            progressDialog = ProgressDialog.show(this, null, loadingMessage, true, true);
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            headers.put("X-Auth-Token", token);
            try {
                ShopApi.deleteProjectStateNode(getApplicationContext(),
                        headers,
                        "DELETE_NORMAL_NODE",
                        project.getShopId(),
                        project.getId(),
                        deleteNodeID,
                        new ResponseCallback<String>() {
                            @Override
                            public void onFailure(int statusCode, Request response, Exception e) {
                                progressDialog.dismiss();
                                ErrorResponse errorResponse = ShopApi.toErrorResponse(statusCode, e);
                                Log.e("deleteNode", statusCode + "");
                                Log.e("deleteNode", errorResponse.getMessage());
                                DialogHelper.showError(SpeedProjectNodesActivity.this,
                                        statusCode, errorResponse, "删除失败!");
                            }

                            @Override
                            public void onSuccess(int statusCode, String responseBody) {
                                progressDialog.dismiss();
                                dataChanged = true;
                                pullRefreshScrollView.setRefreshing();
                            }
                        });
            } catch (UnsupportedEncodingException e) {
                Log.e("deleteNode", e.getMessage());
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Codes 3000, 3001, 3002 and 1005 with RESULT_OK mark data changed and reload; 1001 with
     * RESULT_OK resumes with the picked date; other results are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 3000 && resultCode == RESULT_OK) {
            dataChanged = true;
            pullRefreshScrollView.setRefreshing();
        } else if (requestCode == 3001 && resultCode == RESULT_OK) {
            dataChanged = true;
            pullRefreshScrollView.setRefreshing();
        } else if (requestCode == 3002 && resultCode == RESULT_OK) {
            dataChanged = true;
            pullRefreshScrollView.setRefreshing();
        } else if (requestCode == 1005 && resultCode == RESULT_OK) {
            dataChanged = true;
            pullRefreshScrollView.setRefreshing();
        } else if (requestCode == 1001 && resultCode == RESULT_OK) {
            // The picked time arrives as milliseconds in nodeTime; a missing extra yields 0, which
            // is the epoch.
            requestResume(new Date(data.getLongExtra("nodeTime", 0L)));
        }
    }

    /**
     * Returns RESULT_OK when anything changed during the visit so the caller can refresh;
     * otherwise the default back behavior applies.
     */
    @Override
    public void onBackPressed() {
        if (dataChanged) {
            setResult(RESULT_OK);
            finish();
        } else {
            super.onBackPressed();
        }
    }
}
