/*
 * Loads one presale order by pull-to-refresh, shows its fields and, in the two open states, lets
 * the shop send a quote or a rejection. onCreate reads the ids and starts a refresh, and the
 * refresh listener runs loadPresaleOrder. When the load succeeds it stores the model in
 * presaleOrder, and showPresaleOrder fills the views and sets editable. The detail screen (1001)
 * may hand back an edited model, and the quote copies the name and company fields into it before
 * sending. The nodes screen (2002) and a rejection both end with RESULT_OK.
 */
package com.lorleria.linkeddesigner.activities.projects.rework;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import okhttp3.Request;

import com.lorleria.linkeddesigner.R;
import com.lorleria.linkeddesigner.activities.projects.NewProjectNodesActivity;
import com.lorleria.linkeddesigner.callback.ResponseCallback;
import com.lorleria.linkeddesigner.library.PullToRefreshBase;
import com.lorleria.linkeddesigner.library.PullToRefreshScrollView;
import com.lorleria.linkeddesigner.model.ErrorResponse;
import com.lorleria.linkeddesigner.model.NewProjectModel;
import com.lorleria.linkeddesigner.util.AppPreferences;
import com.lorleria.linkeddesigner.util.DialogHelper;
import com.lorleria.linkeddesigner.util.FormatUtils;
import com.lorleria.linkeddesigner.util.PhoneUtils;
import com.lorleria.linkeddesigner.util.ShopApi;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

/**
 * 提资单: a normal presale order, loaded by the shop and presale order ids from the launching
 * intent. While it waits for a quote (-100) or its quote was refused (-5), the shop edits its
 * requirement and work items (提资详情), its name and company, and then either quotes it, which
 * opens the timeline to set the nodes as SpeedTiZiActivity does for speed orders, or rejects it
 * with a reason (更多). Both return RESULT_OK so the caller reloads its list.
 */
public class NewTiZiBillActivity extends Activity implements View.OnClickListener {
    /**
     * Its refresh listener drives every load. onRefreshComplete must follow each answer, because
     * canPull stays false while refreshing and would block the next pull.
     */
    private PullToRefreshScrollView refreshScrollView;
    private EditText orderNameEdit;
    private EditText companyNameEdit;
    private ProgressDialog progressDialog;

    /**
     * Null until the first load succeeds. It is replaced by the detail screen's copy after a 1001
     * result and read by the quote, detail and call actions.
     */
    private NewProjectModel presaleOrder;
    /**
     * Both ids come from the launching intent and go unchanged into every request and into the
     * nodes screen.
     */
    private String presaleOrderId;
    private String shopId;
    /**
     * True only in states -100 and -5. It decides whether the fields, bottom bar and reject menu
     * are usable, and it is passed on to the detail screen as IS_EDITABLE.
     */
    private boolean editable;

    /**
     * Only the token header goes with this read; the JSON content type is added just for the
     * sending calls, through jsonHeaders.
     */
    private void loadPresaleOrder() {
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("X-Auth-Token", AppPreferences.getAccessToken(getApplicationContext()));
        ShopApi.getPresaleOrder(getApplicationContext(), headers, "DOWNLOAD_OBJECT", shopId, presaleOrderId, new ResponseCallback<String>() {
            @Override
            public void onFailure(int statusCode, Request error, Exception e) {
                // Ends the refresh on failure too, so the header hides and a new pull can retry.
                refreshScrollView.onRefreshComplete();
                ErrorResponse er = ShopApi.toErrorResponse(statusCode, e);
                DialogHelper.showError(NewTiZiBillActivity.this, statusCode, er, "获取数据失败!");
            }

            @Override
            public void onSuccess(int statusCode, String response) {
                // The parsed body replaces the whole model, so a reload drops any detail-screen
                // edits that were not yet quoted.
                presaleOrder = ShopApi.fromJson(response, NewProjectModel.class);
                showPresaleOrder();
                refreshScrollView.onRefreshComplete();
            }
        });
    }

    /**
     * The buttons answer only once the order is loaded; only states -100 and -5 show the quote
     * button and the reject menu.
     */
    private void showPresaleOrder() {
        ((TextView) findViewById(R.id.sku_tv)).setText(presaleOrder.getSku());
        ((TextView) findViewById(R.id.create_time_tv)).setText(FormatUtils.formatChineseDate(presaleOrder.getCreateTimestamp()));
        // Each load overwrites whatever the user typed in the name and company fields.
        orderNameEdit.setText(presaleOrder.getName());
        companyNameEdit.setText(presaleOrder.getCompanyName());
        ((TextView) findViewById(R.id.start_time_tv)).setText(FormatUtils.formatChineseDate(presaleOrder.getStartDate()));
        ((TextView) findViewById(R.id.end_time_tv)).setText(FormatUtils.formatChineseDate(presaleOrder.getEndDate()));
        ((TextView) findViewById(R.id.total_et)).setText("" + presaleOrder.getTotalQuantity());
        FormatUtils.setUnitText(presaleOrder.getCategoryId(), (TextView) findViewById(R.id.unit_tv));
        ((TextView) findViewById(R.id.budget_et)).setText("" + presaleOrder.getBudget() / 100);

        // Recomputed on every load, so a reload after the order has left these states locks the
        // form.
        editable = presaleOrder.getState() == -100 || presaleOrder.getState() == -5;
        orderNameEdit.setEnabled(editable);
        companyNameEdit.setEnabled(editable);
        findViewById(R.id.buttom_bar).setVisibility(editable ? View.VISIBLE : View.GONE);
        findViewById(R.id.more_rl).setVisibility(editable ? View.VISIBLE : View.GONE);
        // Listeners are set here rather than in onCreate, so taps before the first load never
        // reach code that reads a null presaleOrder.
        findViewById(R.id.detail_info_ll).setOnClickListener(this);
        findViewById(R.id.more_rl).setOnClickListener(this);
        findViewById(R.id.call_rl).setOnClickListener(this);
        findViewById(R.id.confirm_btn).setOnClickListener(this);
    }

    /**
     * Headers for the two sending calls: the JSON content type plus the same token the read uses.
     */
    private HashMap<String, String> jsonHeaders() {
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json");
        headers.put("X-Auth-Token", AppPreferences.getAccessToken(getApplicationContext()));
        return headers;
    }

    /**
     * On success the timeline opens with request code 2002 so the shop sets the nodes and sends
     * the order.
     */
    private void quotePresaleOrder() {
        // The typed name and company are copied into the model first, over anything the detail
        // screen returned, because only presaleOrder is sent.
        presaleOrder.setName(orderNameEdit.getText().toString().trim());
        presaleOrder.setCompanyName(companyNameEdit.getText().toString().trim());
        // Indeterminate and cancelable; both callbacks and the encoding catch dismiss it.
        progressDialog = ProgressDialog.show(this, null, "发送中...", true, true);
        try {
            ShopApi.quotePresaleOrder(getApplicationContext(), jsonHeaders(), "SEND_TASK", presaleOrder, new ResponseCallback<String>() {
                @Override
                public void onFailure(int statusCode, Request error, Exception e) {
                    progressDialog.dismiss();
                    ErrorResponse er = ShopApi.toErrorResponse(statusCode, e);
                    DialogHelper.showError(NewTiZiBillActivity.this, statusCode, er, "发送失败!");
                }

                @Override
                public void onSuccess(int statusCode, String response) {
                    progressDialog.dismiss();
                    // This screen stays open and waits for the nodes screen's 2002 result. The
                    // presale id goes as PROJECT_ID and FROM as TIZI.
                    Intent intent = new Intent(NewTiZiBillActivity.this, NewProjectNodesActivity.class);
                    intent.putExtra("SHOP_ID", shopId);
                    intent.putExtra("PROJECT_ID", presaleOrderId);
                    intent.putExtra("FROM", "TIZI");
                    startActivityForResult(intent, 2002);
                }
            });
        } catch (UnsupportedEncodingException e) {
            // The dialog is dismissed here as well, so it does not stay up when the call throws.
            Log.e("quotePresaleOrder", e.getMessage());
            progressDialog.dismiss();
        }
    }

    /**
     * Sends the shop and order ids with the reason. Success returns RESULT_OK at once, without
     * passing through the nodes screen.
     */
    private void rejectPresaleOrder(String reason) {
        progressDialog = ProgressDialog.show(this, null, "发送中...", true, true);
        try {
            ShopApi.rejectPresaleOrder(getApplicationContext(), jsonHeaders(), "TASK_CANCEL", shopId, presaleOrderId, reason, new ResponseCallback<String>() {
                @Override
                public void onFailure(int statusCode, Request error, Exception e) {
                    progressDialog.dismiss();
                    ErrorResponse er = ShopApi.toErrorResponse(statusCode, e);
                    DialogHelper.showError(NewTiZiBillActivity.this, statusCode, er, "发送失败!");
                }

                @Override
                public void onSuccess(int statusCode, String response) {
                    progressDialog.dismiss();
                    setResult(RESULT_OK);
                    finish();
                }
            });
        } catch (UnsupportedEncodingException e) {
            Log.e("rejectPresaleOrder", e.getMessage());
            progressDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.detail_info_ll:
                // The detail screen gets the whole order and the customer phone. It returns a
                // changed order under TIZI_ITEM for request 1001.
                Intent intent = new Intent(this, TiZiDetailActivity.class);
                intent.putExtra("IS_EDITABLE", editable);
                intent.putExtra("TIZI_ITEM", presaleOrder);
                intent.putExtra("PHONE", presaleOrder.getPartyAUserTelephone());
                startActivityForResult(intent, 1001);
                break;
            case R.id.call_rl:
                PhoneUtils.callPhone(this, presaleOrder.getPartyAUserTelephone());
                break;
            case R.id.more_rl:
                // A fresh EditText is made per tap and read only when the confirm button is
                // pressed. Cancel has a null listener and sends nothing.
                final EditText reasonEdit = new EditText(this);
                DialogHelper.createInputDialog(this, "拒绝理由", "请填写拒绝的理由", reasonEdit, "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        rejectPresaleOrder(reasonEdit.getText().toString().trim());
                    }
                }, "取消", null).show();
                break;
            case R.id.confirm_btn:
                quotePresaleOrder();
                break;
        }
    }

    /**
     * The edited requirement (1001) is kept until the quote sends it; a sent order (2002) closes
     * this screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The new model is not shown again, so the views keep the loaded values until the next
        // refresh.
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            presaleOrder = data.getParcelableExtra("TIZI_ITEM");
        } else if (requestCode == 2002 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_ti_zi_bill);
        // Both extras are read before the first load, which needs them.
        presaleOrderId = getIntent().getStringExtra("PRESALE_ORDER_ID");
        shopId = getIntent().getStringExtra("SHOP_ID");

        orderNameEdit = (EditText) findViewById(R.id.order_name_et);
        companyNameEdit = (EditText) findViewById(R.id.company_name_et);
        ((Button) findViewById(R.id.confirm_btn)).setText("报价");
        // Node rows stay hidden on this screen; nodes are set later in the timeline screen.
        findViewById(R.id.nodes_info_ll).setVisibility(View.GONE);
        findViewById(R.id.nodes_info_line).setVisibility(View.GONE);

        refreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
        refreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                loadPresaleOrder();
            }
        });
        // Shows the header and posts the listener call, so the first load runs right after
        // onCreate returns, using the listener set above.
        refreshScrollView.setRefreshing();
    }
}
