/*
 * Shows one project fetched from the shop API: a header with client, price, period, item count and
 * status, and below it a timeline of state nodes. From this screen the user can add, edit, delete
 * or confirm nodes and can start, pause, resume, cancel or close the project. onCreate reads the
 * SHOP_ID, PROJECT_ID and FROM extras, and bindViews starts a pull-to-refresh that runs
 * refreshData. Each successful load replaces the shared project and stateNodes fields, and
 * updateViews then rebinds the header and builds a new TimelineAdapter. Node actions come back
 * through the NodeActionListener callbacks with list indexes. Most successful changes set
 * dataChanged and refresh again, and onBackPressed turns that flag into RESULT_OK for the caller.
 */
package com.lorleria.linkeddesigner.activities.projects;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import okhttp3.Request;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorleria.linkeddesigner.R;
import com.lorleria.linkeddesigner.callback.NodeActionListener;
import com.lorleria.linkeddesigner.activities.customer.CustomerActivity;
import com.lorleria.linkeddesigner.activities.projects.rework.NewBillListActivity;
import com.lorleria.linkeddesigner.adapters.TimelineAdapter;
import com.lorleria.linkeddesigner.callback.ResponseCallback;
import com.lorleria.linkeddesigner.util2.ScreenUtils;
import com.lorleria.linkeddesigner.library.PullToRefreshBase;
import com.lorleria.linkeddesigner.library.PullToRefreshScrollView;
import com.lorleria.linkeddesigner.model.ErrorResponse;
import com.lorleria.linkeddesigner.model.NewProjectModel;
import com.lorleria.linkeddesigner.model.NewProjectOrderItem;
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

public class NewProjectNodesActivity extends Activity implements NodeActionListener {
    /**
     * Fallback error text for the project state requests (cancel, close, pause, resume). It is
     * read from resources once in onCreate.
     */
    private String sendFailedText;
    /**
     * Progress dialog message for node requests, project start and overdue resume, read from
     * resources in onCreate.
     */
    private String loadingText;
    /**
     * Set to true after any successful change that keeps this screen open, and never set back to
     * false. onBackPressed reads it to decide whether to report RESULT_OK.
     */
    private boolean dataChanged;
    /**
     * Avatar edge in pixels: 30 dp converted by ScreenUtils. bindProjectInfo passes it as both
     * width and height.
     */
    private int avatarSize;
    /**
     * True only when the FROM extra equals "TIZI". In that case updateViews never makes the
     * project header visible, so the header keeps whatever visibility the layout gives it.
     */
    private boolean fromTizi;

    /**
     * Every reload goes through setRefreshing on this view, which reaches refreshData through the
     * listener set in bindViews.
     */
    private PullToRefreshScrollView refreshScrollView;
    /**
     * One dialog field shared by all requests. Each request overwrites it, and its callbacks
     * dismiss whatever dialog the field holds when the response arrives.
     */
    private ProgressDialog progressDialog;
    /**
     * Rebuilt on each showMoreMenu call. The row click handlers inside the popup dismiss it
     * through this field before acting.
     */
    private PopupWindow popupWindow;

    /**
     * Header views, looked up inside projectInfoView by bindViews and filled by bindProjectInfo
     * and updateStatus after every refresh.
     */
    private SimpleDraweeView avatarView;
    private TextView nameTv;
    private TextView statusTv;
    private TextView progressTv;
    private TextView projectNameTv;
    private TextView skuTv;
    private TextView priceTv;
    private TextView periodTv;
    private TextView typeTv;
    private TextView countTv;
    /**
     * Call row. bindProjectInfo colours it blue and makes it clickable only when the project has a
     * non-blank telephone number.
     */
    private View callLl;
    private ImageView callIv;
    private TextView callTv;
    /**
     * Tapping this row opens CustomerActivity for the current shop and project.
     */
    private View infoLl;
    private View projectInfoView;
    /**
     * Reason/review block. updateStatus decides whether it shows, whether its title row shows, and
     * what control1Tv says.
     */
    private View controlLl;
    private View controlTitleLl;
    private TextView controlTitleTv;
    private TextView control1Tv;

    /**
     * Found again on every setupNodeList call, which also replaces the adapter it holds.
     */
    private MyListView listView;
    /**
     * Built from the latest project on each refresh. It gets this activity as its
     * NodeActionListener, so its callbacks land in the on...Click methods below.
     */
    private TimelineAdapter adapter;

    /**
     * Both ids come from the launching intent. refreshData and pickExtraNodeDate use these fields,
     * while the action requests use the ids carried by the loaded project.
     */
    private String shopId;
    private String projectId;
    /**
     * Stays null until the first refresh succeeds, and is then replaced by a fresh object parsed
     * on each later refresh. showMoreMenu returns early while it is null.
     */
    private NewProjectModel project;
    /**
     * Text colours for the call row: gray when there is no phone number, blue when there is one.
     */
    private int grayColor;
    private int blueColor;

    /**
     * The same list object as project.getProjectStateNodes(). Index 0 is the first node and the
     * last index is the end node. Adapter callbacks pass indexes into this list.
     */
    private ArrayList<ProjectStateNode> stateNodes;

    /**
     * Builds the "more" popup from its layout on every tap and wires its rows according to project
     * state. In pre-start states (-100, -5) the first row is hidden and the second cancels. In
     * state 0 the first row pauses, and the second either cancels or closes. In state 2 the first
     * row resumes and the second closes. updateStatus only shows the more button in these four
     * states.
     */
    private void showMoreMenu(View v) {
        if (project == null) return;

        View contentView = LayoutInflater.from(this).inflate(
                R.layout.work_info_pop_window, null);

        // Not started yet: the first row and its separator are hidden, leaving only the cancel
        // row.
        if (project.getState() == -100 || project.getState() == -5) {
            contentView.findViewById(R.id.connect_shop_ll).setVisibility(View.GONE);
            contentView.findViewById(R.id.sep_iv).setVisibility(View.GONE);

            ((TextView)contentView.findViewById(R.id.second_tv)).setText("取消订单");
            // Asks for a reason in an input dialog and passes the trimmed text to cancelProject.
            // An empty reason is sent as an empty string; nothing here blocks it.
            contentView.findViewById(R.id.cancel_tizi_ll).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();

                    final EditText input = new EditText(NewProjectNodesActivity.this);
                    DialogHelper.createInputDialog(NewProjectNodesActivity.this, "取消项目理由", "请填写取消项目理由", input, "确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            cancelProject(input.getText().toString().trim());
                        }
                    }, "取消", null).show();
                }
            });
        }
        else if (project.getState() == 0) {
            // A first node in state 1 switches the second row from cancel to close, and allows the
            // extra-node row when no extra node is pending.
            if (stateNodes.get(0).getState() == 1) {
                // extra nodes may only be added once every extra node is confirmed
                boolean noExtraPending = true;
                // Stops at the first extraAgreementable node whose state is not 1. For example,
                // types [normal, extraAgreementable state 1, extraAgreementable state 0] end with
                // noExtraPending false, so the extra row is hidden.
                for (ProjectStateNode node : stateNodes) {
                    if (node.getType().equals("extraAgreementable")) {
                        if (node.getState() != 1) {
                            noExtraPending = false;
                            break;
                        }
                    }
                }

                if (noExtraPending) {
                    contentView.findViewById(R.id.extra_ll).setVisibility(View.VISIBLE);
                    contentView.findViewById(R.id.extra_sep_iv).setVisibility(View.VISIBLE);
                    contentView.findViewById(R.id.extra_ll).setOnClickListener(null);
                    contentView.findViewById(R.id.extra_ll).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            popupWindow.dismiss();
                            // The extra-node editor gets the first and last nodes as its bounds.
                            // Request code 3002 makes onActivityResult refresh when the editor
                            // returns RESULT_OK.
                            Intent intent = new Intent(NewProjectNodesActivity.this,
                                    AddOrEditExtraNodeActivity.class);
                            intent.putExtra("PROJECT_ID", project.getId());
                            intent.putExtra("SHOP_ID", project.getShopId());
                            intent.putExtra("startStateNode", stateNodes.get(0));
                            intent.putExtra("endStateNode", stateNodes.get(stateNodes.size() - 1));
                            startActivityForResult(intent, 3002);
                        }
                    });
                }
                else {
                    contentView.findViewById(R.id.extra_ll).setVisibility(View.GONE);
                    contentView.findViewById(R.id.extra_sep_iv).setVisibility(View.GONE);
                }

                ((TextView)contentView.findViewById(R.id.second_tv)).setText("结束订单");
                ((ImageView)contentView.findViewById(R.id.second_icon)).setImageDrawable(getResources().getDrawable(R.drawable.jieshu));
                // Once the first node has state 1, this row sends a close request with a typed
                // reason instead of a cancel.
                contentView.findViewById(R.id.cancel_tizi_ll).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();

                        final EditText input = new EditText(NewProjectNodesActivity.this);
                        DialogHelper.createInputDialog(NewProjectNodesActivity.this, "结束理由", "请填写结束理由", input, "确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                closeProject(input.getText().toString().trim());
                            }
                        }, "取消", null).show();
                    }
                });
            }
            else {
                // The first node is not in state 1: no extra-node option, and the second row
                // cancels the project.
                contentView.findViewById(R.id.extra_ll).setVisibility(View.GONE);
                contentView.findViewById(R.id.extra_sep_iv).setVisibility(View.GONE);
                ((TextView) contentView.findViewById(R.id.second_tv)).setText("取消订单");
                contentView.findViewById(R.id.cancel_tizi_ll).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();

                        final EditText input = new EditText(NewProjectNodesActivity.this);
                        DialogHelper.createInputDialog(NewProjectNodesActivity.this, "取消项目理由", "请填写取消项目理由", input, "确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                cancelProject(input.getText().toString().trim());
                            }
                        }, "取消", null).show();
                    }
                });
            }

            ((TextView)contentView.findViewById(R.id.first_tv)).setText("暂停订单");
            ((ImageView)contentView.findViewById(R.id.first_icon)).setImageDrawable(getResources().getDrawable(R.drawable.zanting));
            // In state 0 the first row is relabelled and opens a reason dialog whose trimmed text
            // goes to requestPause.
            contentView.findViewById(R.id.connect_shop_ll).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();

                    final EditText input = new EditText(NewProjectNodesActivity.this);
                    DialogHelper.createInputDialog(NewProjectNodesActivity.this, "暂停理由", "请填写暂停理由", input, "确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            requestPause(input.getText().toString().trim());
                        }
                    }, "取消", null).show();
                }
            });
        }
        else if (project.getState() == 2) {
            ((TextView)contentView.findViewById(R.id.first_tv)).setText("开启订单");
            ((ImageView)contentView.findViewById(R.id.first_icon)).setImageDrawable(getResources().getDrawable(R.drawable.kaiqi));
            // Paused: the first row resumes. resumeProject may detour through picking a new end
            // date if the deadline has passed.
            contentView.findViewById(R.id.connect_shop_ll).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    resumeProject();
                }
            });

            ((TextView)contentView.findViewById(R.id.second_tv)).setText("结束订单");
            ((ImageView)contentView.findViewById(R.id.second_icon)).setImageDrawable(getResources().getDrawable(R.drawable.jieshu));
            // A paused project can be closed with a reason, through the same closeProject path
            // used in state 0.
            contentView.findViewById(R.id.cancel_tizi_ll).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();

                    final EditText input = new EditText(NewProjectNodesActivity.this);
                    DialogHelper.createInputDialog(NewProjectNodesActivity.this, "结束理由", "请填写结束理由", input, "确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            closeProject(input.getText().toString().trim());
                        }
                    }, "取消", null).show();
                }
            });
        }

        // Wrap-content size. The final true makes the popup focusable, so it takes input such as
        // the back key while it is showing.
        popupWindow = new PopupWindow(contentView,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, true);

        popupWindow.setTouchable(true);

        // This interceptor returns false for every event, so touches always continue to the
        // popup's normal handling.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                return false;
            }
        });

        Drawable popupBg = getResources().getDrawable(
                R.drawable.gengduo2);

        popupWindow.setBackgroundDrawable(popupBg);

        // A negative 10 dp offset, converted to pixels, lifts the dropdown so it slightly overlaps
        // the bottom edge of the anchor.
        int yOff = ScreenUtils.dpToPx(getApplicationContext(), -10.0f);

        popupWindow.showAsDropDown(v, 0, yOff);
    }

    /**
     * Sends a delete request for the node with the given id, using the stored access token. On
     * success it refreshes, so the timeline is rebuilt from server data rather than edited
     * locally. index and lastPayment arrive from onDeleteClick.
     */
    private void deleteNode(int index, String projectNodeId, int lastPayment) {
        String accessToken = AppPreferences.getAccessToken(this);
        // Without a stored token no request is made; the user only sees a toast.
        if (accessToken == null) {
            DialogHelper.showToast(this, "accessToken is null");
            return;
        }
        // Indeterminate and cancelable. Cancelling closes the dialog only; no cancel listener is
        // attached, so the request keeps running.
        progressDialog = ProgressDialog.show(this, null, loadingText, true, true);

        // Every request in this screen sends JSON content type plus the token in the X-Auth-Token
        // header.
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json");
        headers.put("X-Auth-Token", accessToken);

        try {
            // The leading string is passed through to ShopApi unchanged, together with the
            // project's own shop and project ids.
            ShopApi.deleteProjectStateNode(getApplicationContext(), headers,
                    "DELETE_NORMAL_NODE", project.getShopId(),
                    project.getId(), projectNodeId, new ResponseCallback<String>() {
                        @Override
                        public void onFailure(int statusCode, Request response, Exception ex) {
                            progressDialog.dismiss();
                            // The status code and exception become an ErrorResponse, which is
                            // logged and then shown with a delete-failed fallback message.
                            ErrorResponse errorResponse = ShopApi.toErrorResponse(
                                    statusCode, ex);
                            Log.e("deleteNode", "" + statusCode);
                            Log.e("deleteNode", errorResponse.getMessage());
                            DialogHelper.showError(NewProjectNodesActivity.this,
                                    statusCode, errorResponse, "删除失败!");
                        }

                        @Override
                        public void onSuccess(int statusCode, String response) {
                            progressDialog.dismiss();
                            // Marks the caller as needing a reload and refetches the project so
                            // the removed node disappears.
                            dataChanged = true;
                            refreshScrollView.setRefreshing();
                        }
                    });
        } catch (UnsupportedEncodingException e) {
            Log.e("deleteNode", e.getMessage());
            progressDialog.dismiss();
        }
    }

    /**
     * Confirms with the user first. The payment total is computed when the user confirms, so it
     * uses whatever stateNodes holds at that moment.
     */
    @Override
    public void onDeleteClick(final int index) {
        DialogHelper.createConfirmDialog(this, "删除提醒", "确定删除节点?", "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Adds the deleted node's payment to the last node's payment. For example, a last
                // node of 3000 and a deleted node of 1200 give 4200.
                int totalPayment = stateNodes.get(stateNodes.size()-1).getPaymentAmount() + stateNodes.get(index).getPaymentAmount();
                deleteNode(index, stateNodes.get(index).getId(), totalPayment);
            }
        }, "取消", null).show();
    }

    /**
     * Opens the extra-node editor on an existing node, passing the first and last nodes as bounds.
     * It shares request code 3002 with adding an extra node.
     */
    @Override
    public void onUpdateAddClick(int index) {
        Intent intent = new Intent(this, AddOrEditExtraNodeActivity.class);
        intent.putExtra("PROJECT_ID", project.getId());
        intent.putExtra("SHOP_ID", project.getShopId());
        intent.putExtra("startStateNode", stateNodes.get(0));
        intent.putExtra("currentStateNode", stateNodes.get(index));
        intent.putExtra("endStateNode", stateNodes.get(stateNodes.size() - 1));
        startActivityForResult(intent, 3002);
    }

    /**
     * Opens the normal-node editor in add mode. The date window depends on project state, and any
     * state other than -100, -5 or 0 opens nothing.
     */
    @Override
    public void onAddClick(int index, Date lastDay, Date nextDay) {
        Intent intent = null;
        // Pre-start: the window is the lastDay and nextDay the adapter computed around the tapped
        // slot.
        if (project.getState() == -100 || project.getState() == -5) {
            intent = new Intent(this, AddOrEditNormalNodeActivity.class);
            intent.putExtra("PROJECT_ID", project.getId());
            intent.putExtra("SHOP_ID", project.getShopId());
            intent.putExtra("endStateNode", stateNodes.get(stateNodes.size() - 1));
            intent.putExtra("lastDayLong", lastDay.getTime());
            intent.putExtra("nextDayLong", nextDay.getTime());
        }
        else if (project.getState() == 0) {
            // Running: the window runs from now until the end date of the last node, because
            // earlier dates are already under way. For example, with the last node ending in ten
            // days the new node must fall within those ten days.
            intent = new Intent(this, AddOrEditNormalNodeActivity.class);
            intent.putExtra("PROJECT_ID", project.getId());
            intent.putExtra("SHOP_ID", project.getShopId());
            intent.putExtra("endStateNode", stateNodes.get(stateNodes.size() - 1));
            // Dates travel as epoch milliseconds, because the extras are read as longs.
            intent.putExtra("lastDayLong", new Date().getTime());
            intent.putExtra("nextDayLong", stateNodes.get(stateNodes.size() - 1).getEndDate().getTime());
        }

        if (intent != null) {
            startActivityForResult(intent, 3000);
        }
    }

    /**
     * The edit counterpart of onAddClick. It adds currentStateNode and uses request code 3001, and
     * the date windows are chosen the same way per state.
     */
    @Override
    public void onUpdateClick(int index, Date lastDay, Date nextDay) {
        Intent intent = null;
        if (project.getState() == -100 || project.getState() == -5) {
            intent = new Intent(this, AddOrEditNormalNodeActivity.class);
            intent.putExtra("PROJECT_ID", project.getId());
            intent.putExtra("SHOP_ID", project.getShopId());
            // In pre-start states the edited node is bounded by the adapter's lastDay and nextDay
            // for that slot.
            intent.putExtra("currentStateNode", stateNodes.get(index));
            intent.putExtra("endStateNode", stateNodes.get(stateNodes.size() - 1));
            intent.putExtra("lastDayLong", lastDay.getTime());
            intent.putExtra("nextDayLong", nextDay.getTime());
        }
        else if (project.getState() == 0) {
            intent = new Intent(this, AddOrEditNormalNodeActivity.class);
            intent.putExtra("PROJECT_ID", project.getId());
            intent.putExtra("SHOP_ID", project.getShopId());
            intent.putExtra("currentStateNode", stateNodes.get(index));
            intent.putExtra("endStateNode", stateNodes.get(stateNodes.size() - 1));
            // Same date window as in onAddClick: from now until the last node's end date.
            intent.putExtra("lastDayLong", new Date().getTime());
            intent.putExtra("nextDayLong", stateNodes.get(stateNodes.size() - 1).getEndDate().getTime());
        }

        if (intent != null) {
            startActivityForResult(intent, 3001);
        }
    }

    /**
     * Deletes a node by id alone. onDeleteAddClick uses it for extra nodes. It sends the same
     * request and handles the response the same way as deleteNode.
     */
    private void deleteNodeById(String projectNodeId) {
        String accessToken = AppPreferences.getAccessToken(this);
        // Stops with a toast when no token is stored; no dialog is shown in that case.
        if (accessToken == null) {
            DialogHelper.showToast(this, "accessToken is null");
            return;
        }
        progressDialog = ProgressDialog.show(this, null, loadingText, true, true);

        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json");
        headers.put("X-Auth-Token", accessToken);

        try {
            ShopApi.deleteProjectStateNode(getApplicationContext(), headers,
                    "DELETE_NORMAL_NODE", project.getShopId(),
                    project.getId(), projectNodeId, new ResponseCallback<String>() {
                        @Override
                        public void onFailure(int statusCode, Request response, Exception ex) {
                            progressDialog.dismiss();
                            ErrorResponse errorResponse = ShopApi.toErrorResponse(
                                    statusCode, ex);
                            Log.e("deleteNode", "" + statusCode);
                            Log.e("deleteNode", errorResponse.getMessage());
                            DialogHelper.showError(NewProjectNodesActivity.this,
                                    statusCode, errorResponse, "删除失败!");
                        }

                        @Override
                        public void onSuccess(int statusCode, String response) {
                            // On success it marks the data changed and reloads the project, so the
                            // adapter is rebuilt without the node.
                            progressDialog.dismiss();
                            dataChanged = true;
                            refreshScrollView.setRefreshing();
                        }
                    });
        } catch (UnsupportedEncodingException e) {
            Log.e("deleteNode", e.getMessage());
            progressDialog.dismiss();
        }
    }

    /**
     * Asks for confirmation, then deletes by the node id found at the index when the user
     * confirms.
     */
    @Override
    public void onDeleteAddClick(final int index){
        DialogHelper.createConfirmDialog(this, "删除提醒", "确定删除节点?", "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteNodeById(stateNodes.get(index).getId());
            }
        }, "取消", null).show();
    }

    /**
     * Sends the confirm request for the node at the index right away; unlike the delete callbacks
     * there is no confirmation dialog.
     */
    @Override
    public void onConfirmClick(int index) {
        String accessToken = AppPreferences.getAccessToken(this);
        if (accessToken == null) {
            DialogHelper.showToast(this, "accessToken is null");
            return;
        }
        progressDialog = ProgressDialog.show(this, null, loadingText, true, true);

        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json");
        headers.put("X-Auth-Token", accessToken);

        try {
            // The node id is read from stateNodes when the tap happens, and the shop and project
            // ids come from the loaded project.
            ShopApi.requestStateNodeConfirm(getApplicationContext(), headers,
                    "CONFIRM", project.getShopId(), project.getId(), stateNodes.get(index).getId(), new ResponseCallback<String>() {
                        @Override
                        public void onFailure(int statusCode, Request response, Exception ex) {
                            progressDialog.dismiss();
                            ErrorResponse errorResponse = ShopApi.toErrorResponse(
                                    statusCode, ex);
                            Log.e("applyConfirm", "" + statusCode);
                            Log.e("applyConfirm", errorResponse.getMessage());
                            // Shows the server's error, with a send-failed fallback message.
                            DialogHelper.showError(NewProjectNodesActivity.this,
                                    statusCode, errorResponse, "发送失败!");
                        }

                        @Override
                        public void onSuccess(int statusCode, String response) {
                            progressDialog.dismiss();
                            // Confirmation changes node states, so the screen reloads and the
                            // adapter is rebuilt with the new states.
                            dataChanged = true;
                            refreshScrollView.setRefreshing();
                        }
                    });
        } catch (UnsupportedEncodingException e) {
            Log.e("applyConfirm", e.getMessage());
            progressDialog.dismiss();
        }
    }

    /**
     * Request codes 3000 (normal-node add), 3001 (normal-node edit), 3002 (extra node) and 1005
     * (review) only mark the data changed and reload when the result is RESULT_OK. Code 1001
     * carries the new end date picked for an overdue project. Any other code, or a result other
     * than RESULT_OK, is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 3000 && resultCode == RESULT_OK) {
            dataChanged = true;
            refreshScrollView.setRefreshing();
        }
        else if (requestCode == 3001 && resultCode == RESULT_OK) {
            dataChanged = true;
            refreshScrollView.setRefreshing();
        }
        else if (requestCode == 3002 && resultCode == RESULT_OK) {
            dataChanged = true;
            refreshScrollView.setRefreshing();
        }
        else if (requestCode == 1005 && resultCode == RESULT_OK) {
            dataChanged = true;
            refreshScrollView.setRefreshing();
        }
        else if (requestCode == 1001 && resultCode == RESULT_OK) {
            // The picked time arrives as epoch millis under "nodeTime". If that extra is missing,
            // the default of 0 becomes Date(0).
            Date nodeTime = new Date(data.getLongExtra("nodeTime", 0));
            requestResume(nodeTime);
        }
    }

    /**
     * Reports RESULT_OK to the caller only when something changed here. Otherwise the default back
     * handling finishes with whatever result is already set.
     */
    @Override
    public void onBackPressed() {
        if (dataChanged) {
            setResult(RESULT_OK);
            finish();
        }
        else {
            super.onBackPressed();
        }
    }

    /**
     * Colours, strings and the avatar size are resolved once. The extras are read, and bindViews
     * then starts the first load.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_project_nodes);
        grayColor = getResources().getColor(R.color.color_dfdfdf);
        blueColor = getResources().getColor(R.color.color_587bbd);
        sendFailedText = getResources().getString(R.string.send_failed);
        loadingText = getResources().getString(R.string.data_waiting);
        avatarSize = ScreenUtils.dpToPx(getApplicationContext(), 30.0f);

        shopId = getIntent().getStringExtra("SHOP_ID");
        projectId = getIntent().getStringExtra("PROJECT_ID");
        // The FROM extra is required because it is dereferenced directly. Only the exact value
        // "TIZI" sets fromTizi.
        fromTizi = getIntent().getStringExtra("FROM").equals("TIZI");
        bindViews();
    }

    /**
     * Looks up the header views inside projectInfoView. It then installs the refresh listener
     * before calling setRefreshing, so the first load goes through the same path as every later
     * reload.
     */
    private void bindViews() {
        projectInfoView = findViewById(R.id.project_info_view);
        avatarView = (SimpleDraweeView) projectInfoView.findViewById(R.id.img_view);
        nameTv = (TextView) projectInfoView.findViewById(R.id.name_tv);
        statusTv = (TextView) projectInfoView.findViewById(R.id.status_tv);
        progressTv = (TextView) projectInfoView.findViewById(R.id.project_progress_tv);
        projectNameTv = (TextView) projectInfoView.findViewById(R.id.project_name_tv);
        skuTv = (TextView) projectInfoView.findViewById(R.id.sku_tv);
        priceTv = (TextView) projectInfoView.findViewById(R.id.baojia_tv);
        periodTv = (TextView) projectInfoView.findViewById(R.id.zhou_qi_time_tv);
        typeTv = (TextView) projectInfoView.findViewById(R.id.leixing_tv);
        countTv = (TextView) projectInfoView.findViewById(R.id.count_tv);
        callLl = projectInfoView.findViewById(R.id.call_ll);
        callIv = (ImageView) projectInfoView.findViewById(R.id.call_iv);
        callTv = (TextView) projectInfoView.findViewById(R.id.call_tv);
        infoLl = projectInfoView.findViewById(R.id.info_ll);
        controlLl = projectInfoView.findViewById(R.id.control_ll);
        controlTitleLl = projectInfoView.findViewById(R.id.control_title_ll);
        controlTitleTv = (TextView) projectInfoView.findViewById(R.id.control_title_tv);
        control1Tv = (TextView) projectInfoView.findViewById(R.id.control1_tv);

        refreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
        // Every setRefreshing call in this screen reaches refreshData through this listener.
        refreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                refreshData();
            }
        });

        refreshScrollView.setRefreshing();
    }

    /**
     * Fetches the project with the stored token. There is no try/catch here, unlike the other
     * ShopApi calls. On failure the old project and views stay as they were and an error is shown.
     * On success the model is replaced and every view is rebuilt.
     */
    private void refreshData() {
        String accessToken = AppPreferences.getAccessToken(getApplicationContext());

        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json");
        headers.put("X-Auth-Token", accessToken);

        ShopApi.getProject(getApplicationContext(), headers, "REFRESH", shopId, projectId, new ResponseCallback<String>() {
            @Override
            public void onFailure(int statusCode, Request response, Exception ex) {
                // The refresh indicator is ended on both paths, so a failed load doesn't leave the
                // spinner running.
                refreshScrollView.onRefreshComplete();
                ErrorResponse errorResponse = ShopApi.toErrorResponse(
                        statusCode, ex);
                Log.e("refresh", "" + statusCode);
                Log.e("refresh", errorResponse.getMessage());
                DialogHelper.showError(NewProjectNodesActivity.this,
                        statusCode, errorResponse, "获取数据失败!");
            }

            @Override
            public void onSuccess(int statusCode, String response) {
                // project is replaced before updateViews runs, because the header, status and node
                // list all read this field.
                project = ShopApi.fromJson(response, NewProjectModel.class);
                refreshScrollView.onRefreshComplete();
                updateViews();
            }
        });
    }

    /**
     * Shows the header unless the screen was opened with FROM set to TIZI. The header is bound
     * before the node list, and the list then takes its nodes from the same project.
     */
    private void updateViews() {
        if (!fromTizi) {
            projectInfoView.setVisibility(View.VISIBLE);
        }

        bindProjectInfo();

        setupNodeList();
    }

    /**
     * A new adapter is built from the project's state, confirm state, confirm id and nodes on
     * every refresh. stateNodes is pointed at the same list so callback indexes match the rows.
     */
    private void setupNodeList() {
        stateNodes = project.getProjectStateNodes();
        adapter = new TimelineAdapter(getApplicationContext(), project.getState(), project.getConfirmState(), project.getConfirmId(), stateNodes, this);
        listView = (MyListView) findViewById(R.id.work_items_list);
        // Keeps the list from taking focus inside the scroll view.
        listView.setFocusable(false);
        listView.setAdapter(adapter);
    }

    /**
     * Adds up the quantities of the non-null order items and appends a unit chosen by category id.
     * For example, quantities 2 and 3 in category "dmt" give "5 分钟". A null or unknown category
     * gives an empty unit, leaving "5 " with a trailing space.
     */
    private void updateItemCount() {
        int count = 0;
        for (NewProjectOrderItem item : project.getItems()) {
            if (item != null) {
                count += item.getQuantity();
            }
        }

        String unit = "";
        // A null category is mapped to "" first, because switching on a null String throws
        // NullPointerException.
        switch (project.getCategoryId() == null ? "" : project.getCategoryId())
        {
            case "xgt":
                unit = "张";
                break;
            case "dmt":
                unit = "分钟";
                break;
            case "dh":
                unit = "秒";
                break;
            case "bim":
                unit = "㎡";
                break;
            case "sp":
                unit = "个";
                break;
        }

        // String.format with %s on an int prints its decimal value.
        String text = String.format("%s %s", count, unit);
        countTv.setText(text);
    }

    /**
     * Sets the status label, the more/send buttons and the reason/review block from the project
     * state and, for states 0 and 2, from a pending close request. It rebinds every click handler
     * on each refresh.
     */
    private void updateStatus() {
        // Both buttons are hidden first and shown again only in the states that allow them, so
        // visibility left over from a previous refresh is not carried into this one.
        findViewById(R.id.more_rl).setVisibility(View.GONE);
        findViewById(R.id.send_btn).setVisibility(View.GONE);


        String statusStr = "";
        switch (project.getState()) {
            // Not started: the send button starts the project, and the more menu offers cancel.
            case -100:
            case -5:
                statusStr = "待开始";
                findViewById(R.id.send_btn).setVisibility(View.VISIBLE);
                findViewById(R.id.more_rl).setVisibility(View.VISIBLE);
                controlLl.setVisibility(View.GONE);
                break;
            case 0:
                statusStr = "进行中";
                findViewById(R.id.more_rl).setVisibility(View.VISIBLE);
                controlLl.setVisibility(View.GONE);
                // A confirm id of "projectClosed" marks a close request. Its confirm state of -1,
                // 0 or 1 chooses the label. The more button is hidden while the request waits (-1)
                // or after it has been accepted (1).
                if ("projectClosed".equals(project.getConfirmId()))
                {
                    switch (project.getConfirmState())
                    {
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

                    // The reason block appears only for a non-blank confirm message. control1Tv is
                    // hidden, so only the title row can be tapped.
                    if (project.getConfirmMessage() != null && !project.getConfirmMessage().trim().equals("")) {
                        controlLl.setVisibility(View.VISIBLE);
                        controlTitleLl.setVisibility(View.VISIBLE);
                        controlTitleTv.setText("提前结束信息");
                        control1Tv.setVisibility(View.GONE);
                    } else {
                        controlLl.setVisibility(View.GONE);
                    }
                }
                break;
            // Completed: the block becomes a review button, with no title row, as long as no user
            // review is recorded.
            case 1:
                statusStr = "已完成";
                controlLl.setVisibility(View.GONE);
                if (project.getUserDealReview() == null) {
                    controlLl.setVisibility(View.VISIBLE);
                    controlTitleLl.setVisibility(View.GONE);
                    control1Tv.setVisibility(View.VISIBLE);
                    control1Tv.setText("评价");
                }
                break;
            case 2:
                statusStr = "暂停中";
                findViewById(R.id.more_rl).setVisibility(View.VISIBLE);

                // Paused with a close request pending is labelled like the running case. A paused
                // project without one shows its pause reason instead.
                if ("projectClosed".equals(project.getConfirmId()))
                {
                    switch (project.getConfirmState())
                    {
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

                    if (project.getConfirmMessage() != null && !project.getConfirmMessage().trim().equals("")) {
                        controlLl.setVisibility(View.VISIBLE);
                        controlTitleLl.setVisibility(View.VISIBLE);
                        controlTitleTv.setText("提前结束信息");
                        control1Tv.setVisibility(View.GONE);
                    } else {
                        controlLl.setVisibility(View.GONE);
                    }
                }
                else {
                    // The pause reason shows under its own title. control1Tv gets the resume label
                    // but stays hidden, so the more menu is the only way to resume.
                    if (project.getConfirmMessage() != null && !project.getConfirmMessage().trim().equals("")) {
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
            case 3:
                statusStr = "已取消";
                // Cancelled: only the cancel reason can be shown. The more and send buttons stay
                // hidden from the reset above.
                if (project.getConfirmMessage() != null && !project.getConfirmMessage().trim().equals("")) {
                    controlLl.setVisibility(View.VISIBLE);
                    controlTitleLl.setVisibility(View.VISIBLE);
                    controlTitleTv.setText("取消原因");
                    control1Tv.setVisibility(View.GONE);
                } else {
                    controlLl.setVisibility(View.GONE);
                }
                break;
            case 4:
                statusStr = "提前结束";


                // Ended early with no review yet: the review button always shows, and the reason
                // title row shows only when a non-blank message exists. Once reviewed, only the
                // reason can appear.
                if (project.getUserDealReview() == null) {
                    controlLl.setVisibility(View.VISIBLE);
                    if (project.getConfirmMessage() != null && !project.getConfirmMessage().trim().equals("")) {
                        controlTitleLl.setVisibility(View.VISIBLE);
                        controlTitleTv.setText("提前结束信息");
                    }
                    else {
                        controlTitleLl.setVisibility(View.GONE);
                    }
                    control1Tv.setVisibility(View.VISIBLE);
                    control1Tv.setText("评价");
                }
                else {
                    if (project.getConfirmMessage() != null && !project.getConfirmMessage().trim().equals("")) {
                        controlLl.setVisibility(View.VISIBLE);
                        controlTitleLl.setVisibility(View.VISIBLE);
                        controlTitleTv.setText("提前结束信息");
                        control1Tv.setVisibility(View.GONE);
                    } else {
                        controlLl.setVisibility(View.GONE);
                    }
                }
        }

        statusTv.setText(statusStr);

        // Handlers are replaced on each refresh. They read the project field when tapped, so they
        // always act on the latest loaded model.
        findViewById(R.id.more_rl).setOnClickListener(null);
        findViewById(R.id.more_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMoreMenu(v);
            }
        });

        findViewById(R.id.send_btn).setOnClickListener(null);
        findViewById(R.id.send_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startProject();
            }
        });

        controlTitleLl.setOnClickListener(null);
        controlTitleLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Prefers the confirm message over the request message. The title passed along is
                // whatever label updateStatus last put on the title row.
                if (project.getConfirmMessage() != null) {
                    showReason(controlTitleTv.getText().toString().trim(), project.getConfirmMessage().trim());
                }
                else if (project.getRequestMessage() != null) {
                    showReason(controlTitleTv.getText().toString().trim(), project.getRequestMessage().trim());
                }
            }
        });

        control1Tv.setOnClickListener(null);
        control1Tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // control1Tv acts only while its text is the review label "评价". Other labels set
                // on it, such as the resume label, do nothing when tapped.
                if (control1Tv.getText().toString().trim().equals("评价")) {
                    openComment();
                }
            }
        });
    }

    /**
     * Passes the whole project model to CommentActivity under request code 1005. A RESULT_OK
     * return refreshes, which can hide the review button once a review exists.
     */
    public void openComment() {
        Intent intent = new Intent(this, CommentActivity.class);
        intent.putExtra("PROJECT_MODEL", project);
        startActivityForResult(intent, 1005);
    }

    /**
     * Sends the start request for a project that hasn't begun. On success it closes the screen
     * with RESULT_OK instead of refreshing, so the caller reloads the list.
     */
    private void startProject() {
        String accessToken = AppPreferences.getAccessToken(this);
        if (accessToken == null) {
            DialogHelper.showToast(this, "accessToken is null");
            return;
        }
        progressDialog = ProgressDialog.show(this, null, loadingText, true, true);

        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json");
        headers.put("X-Auth-Token", accessToken);

        try {
            // Uses the project's own shop and project ids, not the ones read from the intent.
            ShopApi.sendPresaleOrder(getApplicationContext(), headers,
                    "START_PROJECT", project.getShopId(), project.getId(), new ResponseCallback<String>() {
                        @Override
                        public void onFailure(int statusCode, Request response, Exception ex) {
                            progressDialog.dismiss();
                            ErrorResponse errorResponse = ShopApi.toErrorResponse(
                                    statusCode, ex);
                            DialogHelper.showError(NewProjectNodesActivity.this,
                                    statusCode, errorResponse, "发送失败!");
                        }

                        @Override
                        public void onSuccess(int statusCode, String response) {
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

    /**
     * Fills the header from the loaded project and rebinds its click rows. It finishes with the
     * item count and status, so those parts are refreshed together with the rest.
     */
    private void bindProjectInfo() {
        ImageLoader.loadImage(getApplicationContext(), avatarView, project.getPartyAUserAvatarUrl(), avatarSize, avatarSize, 1, 1, false);
        nameTv.setText(project.getPartyAUserName());
        infoLl.setOnClickListener(null);
        infoLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NewProjectNodesActivity.this, CustomerActivity.class);
                intent.putExtra("SHOP_ID", project.getShopId());
                intent.putExtra("PROJECT_ID", project.getId());
                startActivity(intent);
            }
        });

        projectInfoView.findViewById(R.id.project_info_ll).setOnClickListener(null);
        projectInfoView.findViewById(R.id.project_info_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NewProjectNodesActivity.this, NewBillListActivity.class);
                intent.putExtra("PROJECT_ID", project.getId());
                intent.putExtra("SHOP_ID", project.getShopId());
                startActivity(intent);
            }
        });

        // Shows the confirmed node position as one-based out of the node count. For example,
        // confirmedNodeIndex 2 with 5 nodes gives "(3/5) ".
        String progress = String.format("(%s/%s) ", project.getConfirmedNodeIndex() + 1, project.getProjectStateNodes().size());
        progressTv.setText(progress);
        projectNameTv.setText(project.getName());
        skuTv.setText(project.getSku());
        // prices are stored in cents
        float totalPrice = (project.getAdjustedPrice() + project.getExtraAgreementPrice()) / 100.0f;
        priceTv.setText(FormatUtils.formatDecimal(totalPrice) + " 元");
        // The period ends at the extra agreement end date when one exists, and at the original end
        // date otherwise.
        String period = String.format("%s 至 %s", FormatUtils.formatChineseDate(project.getStartDate()), project.getExtraAgreementEndDate() == null? FormatUtils.formatChineseDate(project.getEndDate()) : FormatUtils.formatChineseDate(project.getExtraAgreementEndDate()));
        periodTv.setText(period);

        // Both names stay as the literal text "null" unless the category id and the business id
        // are both non-empty. The business name lookup needs both ids.
        String categoryName = "null";
        String businessName = "null";
        if (project.getCategoryId() != null && !project.getCategoryId().equals("") && project.getBusinessId() != null && !project.getBusinessId().equals("")) {
            categoryName = ShopApi.getCategoryName(getApplicationContext(), project.getCategoryId());
            businessName = ShopApi.getBusinessTypeName(getApplicationContext(), project.getCategoryId(), project.getBusinessId());
        }
        typeTv.setText(categoryName + " | " + businessName);

        // The old handler is cleared first, so a project that no longer has a phone number leaves
        // the call row without a click action.
        callLl.setOnClickListener(null);
        if (project.getPartyAUserTelephone() != null && !project.getPartyAUserTelephone().trim().equals("")) {
            callTv.setTextColor(blueColor);
            callIv.setBackgroundResource(R.drawable.phone4);
            callLl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The number is trimmed again when tapped, because the row only checked that
                    // it isn't blank after trimming.
                    PhoneUtils.callPhone(NewProjectNodesActivity.this, project.getPartyAUserTelephone().trim());
                }
            });
        } else {
            callTv.setTextColor(grayColor);
            callIv.setBackgroundResource(R.drawable.phone2);
        }

        updateItemCount();
        updateStatus();
    }

    /**
     * Opens ReasonActivity with the given title and reason text as extras.
     */
    private void showReason(String title, String reason) {
        Intent intent = new Intent(this, ReasonActivity.class);
        intent.putExtra("TITLE", title);
        intent.putExtra("REASON", reason);
        startActivity(intent);
    }

    /**
     * Sends a cancel state change with the typed reason. On success it closes the screen with
     * RESULT_OK, like startProject, instead of reloading.
     */
    private void cancelProject(String reason) {
        String accessToken = AppPreferences.getAccessToken(getApplicationContext());
        if (accessToken == null) {
            DialogHelper.showToast(this, "accessToken is null");
            return;
        }
        // The dialog is shown only after the token check passes.
        progressDialog = ProgressDialog.show(this, null, "发送中...", true, true);

        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json");
        headers.put("X-Auth-Token", accessToken);

        try {
            ShopApi.changeProjectState(getApplicationContext(), headers,
                    "CANCEL_TASK", project.getShopId(), project.getId(), "cancel", reason, new ResponseCallback<String>() {
                        @Override
                        public void onFailure(int statusCode, Request response, Exception ex) {
                            progressDialog.dismiss();
                            ErrorResponse errorResponse = ShopApi.toErrorResponse(
                                    statusCode, ex);
                            DialogHelper.showError(NewProjectNodesActivity.this,
                                    statusCode, errorResponse, sendFailedText);
                        }

                        @Override
                        public void onSuccess(int statusCode, String response) {
                            progressDialog.dismiss();
                            // The caller gets RESULT_OK and this screen finishes, so the cancelled
                            // project is not shown here again.
                            setResult(RESULT_OK);
                            finish();
                        }
                    });
        } catch (UnsupportedEncodingException e) {
            Log.e("cancelProject", e.getMessage());
            progressDialog.dismiss();
        }
    }

    /**
     * Requests closing the project with a reason. On success the screen stays open and reloads, so
     * updateStatus can show the close request state the server reports.
     */
    private void closeProject(String reason) {
        // The dialog is shown before the token is read, and the token goes into the headers as it
        // is.
        progressDialog = ProgressDialog.show(this, null, "发送中...", true, true);

        String accessToken = AppPreferences.getAccessToken(getApplicationContext());

        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json");
        headers.put("X-Auth-Token", accessToken);


        try {
            ShopApi.requestProjectClose(getApplicationContext(), headers, "TASK_CLOSE",
                    project.getShopId(), project.getId(), reason, new ResponseCallback<String>() {
                        @Override
                        public void onFailure(int statusCode, Request response, Exception ex) {
                            progressDialog.dismiss();
                            ErrorResponse errorResponse = ShopApi.toErrorResponse(
                                    statusCode, ex);
                            DialogHelper.showError(NewProjectNodesActivity.this,
                                    statusCode, errorResponse, sendFailedText);
                        }

                        @Override
                        public void onSuccess(int statusCode, String response) {
                            progressDialog.dismiss();
                            dataChanged = true;
                            refreshScrollView.setRefreshing();
                        }
                    });
        } catch (UnsupportedEncodingException e) {
            Log.e("closeProject", e.getMessage());
            progressDialog.dismiss();
        }
    }

    /**
     * Sends a pause request with the typed reason. On success it marks the data changed and
     * reloads, after which the project shows its paused state and its reason.
     */
    private void requestPause(String reason) {
        String accessToken = AppPreferences.getAccessToken(getApplicationContext());
        if (accessToken == null) {
            DialogHelper.showToast(this, "accessToken is null");
            return;
        }
        progressDialog = ProgressDialog.show(this, null, "发送中...", true, true);

        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json");
        headers.put("X-Auth-Token", accessToken);

        try {
            // Uses the project's shop and project ids. The reason is sent even when empty.
            ShopApi.pauseProject(getApplicationContext(), headers,
                    "REQUEST_PAUSE", project.getShopId(), project.getId(), reason, new ResponseCallback<String>() {
                        @Override
                        public void onFailure(int statusCode, Request response, Exception ex) {
                            progressDialog.dismiss();
                            ErrorResponse errorResponse = ShopApi.toErrorResponse(
                                    statusCode, ex);
                            DialogHelper.showError(NewProjectNodesActivity.this,
                                    statusCode, errorResponse, sendFailedText);
                        }

                        @Override
                        public void onSuccess(int statusCode, String response) {
                            progressDialog.dismiss();
                            dataChanged = true;
                            refreshScrollView.setRefreshing();
                        }
                    });
        } catch (UnsupportedEncodingException e) {
            Log.e("doRequestPause", e.getMessage());
            progressDialog.dismiss();
        }
    }

    /**
     * Resumes directly only while the deadline is still ahead. The deadline is the extra agreement
     * end date when set, otherwise the original end date. A missing or past deadline sends the
     * user to pick a new date, and the resume then continues through onActivityResult with request
     * code 1001.
     */
    private void resumeProject() {
        Date now = new Date();
        Date deadline = project.getEndDate();
        if (project.getExtraAgreementEndDate() != null) {
            deadline = project.getExtraAgreementEndDate();
        }

        // For example, with no extra agreement and an end date of yesterday, before(now) is true,
        // so the confirm dialog appears instead of a request.
        if (deadline == null || deadline.before(now)) {
            //已过期，需要再次设置结束日期
            DialogHelper.createConfirmDialog(this, "提醒", "项目已过期,设置新的结束日期?", "去设置", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    pickExtraNodeDate();
                }
            }, "放弃", null).show();
        }
        else {
            String accessToken = AppPreferences.getAccessToken(getApplicationContext());
            if (accessToken == null) {
                DialogHelper.showToast(this, "accessToken is null");
                return;
            }
            progressDialog = ProgressDialog.show(this, null, "发送中...", true, true);

            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("Content-Type", "application/json");
            headers.put("X-Auth-Token", accessToken);

            try {
                // The deadline still lies ahead, so a plain resume request is enough and no new
                // date is sent.
                ShopApi.resumeProject(getApplicationContext(), headers,
                        "REQUEST_RESUME", project.getShopId(), project.getId(), new ResponseCallback<String>() {
                            @Override
                            public void onFailure(int statusCode, Request response, Exception ex) {
                                progressDialog.dismiss();
                                ErrorResponse errorResponse = ShopApi.toErrorResponse(
                                        statusCode, ex);
                                DialogHelper.showError(NewProjectNodesActivity.this,
                                        statusCode, errorResponse, sendFailedText);
                            }

                            @Override
                            public void onSuccess(int statusCode, String response) {
                                progressDialog.dismiss();
                                dataChanged = true;
                                refreshScrollView.setRefreshing();
                            }
                        });
            } catch (UnsupportedEncodingException e) {
                Log.e("doRequestResume", e.getMessage());
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Opens the date picker with a minimum day that is the later of today and the first node's
     * start date. For example, a first node starting next week sets that start date as the
     * minimum. If the list holds null at index 0, the minimum is today.
     */
    private void pickExtraNodeDate() {
        Intent pickIntent = new Intent(this, ProjectExtraNodeDateActivity.class);
        if (project.getProjectStateNodes().get(0) == null) {
            pickIntent.putExtra("minDay", new Date());
        }
        else {
            if (project.getProjectStateNodes().get(0).getStartDate().before(new Date()))
            {
                pickIntent.putExtra("minDay", new Date());
            }
            else {
                pickIntent.putExtra("minDay", project.getProjectStateNodes().get(0).getStartDate());
            }
        }

        // These ids come from the launching intent fields rather than from the loaded project.
        pickIntent.putExtra("SHOP_ID", shopId);
        pickIntent.putExtra("PROJECT_ID", projectId);

        startActivityForResult(pickIntent, 1001);
    }

    /**
     * Sends the overdue resume request with the end time picked in ProjectExtraNodeDateActivity.
     * It reloads on success, like the plain resume path, and is reached only from onActivityResult
     * with request code 1001.
     */
    private void requestResume(Date nodeTime) {
        progressDialog = ProgressDialog.show(this, null, loadingText, true, true);
        String accessToken = AppPreferences.getAccessToken(getApplicationContext());

        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json");
        headers.put("X-Auth-Token", accessToken);

        try {
            // Uses the same "REQUEST_RESUME" tag as the plain resume, but also carries the picked
            // nodeTime.
            ShopApi.postOverdueResume(getApplicationContext(), headers,
                    "REQUEST_RESUME", project.getShopId(), project.getId(), nodeTime, new ResponseCallback<String>() {

                        @Override
                        public void onFailure(int statusCode, Request response,
                                            Exception exception) {
                            progressDialog.dismiss();
                            ErrorResponse error = ShopApi.toErrorResponse(statusCode,
                                    exception);
                            DialogHelper.showError(NewProjectNodesActivity.this, statusCode, error, sendFailedText);
                        }

                        @Override
                        public void onSuccess(int statusCode, String response) {
                            // Marks the data changed and reloads, so the resumed state and the new
                            // period replace the paused header.
                            progressDialog.dismiss();
                            dataChanged = true;
                            refreshScrollView.setRefreshing();
                        }
                    });
        } catch (UnsupportedEncodingException e) {
            Log.e("doRequestResume", e.getMessage());
            progressDialog.dismiss();
        }
    }
}
