/*
 * Loads one wallet transaction from the shop API and fills a detail screen with it. onCreate reads
 * the transaction id from the launching intent and calls loadDetail. loadDetail sends the request
 * with the stored access token and current shop id while a progress dialog is shown. The success
 * callback parses the body and hands the model to showDetail, which writes each field into the
 * layout. A refresh control repeats the same request, and the destroyed flag set in onDestroy
 * makes late callbacks return without touching the dialog or views.
 */
package com.lorleria.linkeddesigner.activities.wallet;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import okhttp3.Request;

import com.lorleria.linkeddesigner.R;
import com.lorleria.linkeddesigner.callback.ResponseCallback;
import com.lorleria.linkeddesigner.model.ErrorResponse;
import com.lorleria.linkeddesigner.model.TransactionHistoryModel;
import com.lorleria.linkeddesigner.util.AppPreferences;
import com.lorleria.linkeddesigner.util.DialogHelper;
import com.lorleria.linkeddesigner.util.FormatUtils;
import com.lorleria.linkeddesigner.util.ShopApi;

import java.text.DecimalFormat;
import java.util.HashMap;

public class DealDetailActivity extends Activity {
    /**
     * Replaced by each loadDetail call that passes the token check, then dismissed by whichever
     * callback arrives first or by onDestroy.
     */
    private ProgressDialog loadingDialog;
    /**
     * Read from the "id" intent extra in onCreate and sent unchanged with every request, including
     * refreshes.
     */
    private String dealId;
    /**
     * Resolved once in onCreate and used for amounts of zero or more; negative amounts are drawn
     * in black.
     */
    private int positiveColor;
    /**
     * Set only in onDestroy, and both network callbacks check it first, so a response arriving
     * after the screen is gone does nothing.
     */
    private boolean destroyed;

    private void loadDetail() {
        String accessToken = AppPreferences.getAccessToken(getApplicationContext());
        // Without a token no request is sent and no dialog appears; the toast is the only
        // feedback.
        if (accessToken == null) {
            DialogHelper.showToast(DealDetailActivity.this, "accessToken is null");
            return;
        }
        // The last two arguments make the dialog indeterminate and cancelable, so the user can
        // close it before the response arrives.
        this.loadingDialog = ProgressDialog.show(DealDetailActivity.this, null, "数据处理中...", true, true);
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("X-Auth-Token", accessToken);
        String shopId = AppPreferences.getCurrentShop(getApplicationContext()).getId();
        ShopApi.getTransactionHistory(getApplicationContext(), headers, shopId, dealId, "APPLY_INFO_TASK", new ResponseCallback<String>() {
            @Override
            public void onFailure(int statusCode, Request response, Exception error) {
                if (destroyed) {
                    return;
                }
                DealDetailActivity.this.loadingDialog.dismiss();
                // The error is converted and logged, then shown with the fixed fallback text
                // passed to showError.
                ErrorResponse errorResponse = ShopApi.toErrorResponse(statusCode, error);
                Log.e("refresh", statusCode + "");
                Log.e("refresh", errorResponse.getMessage());
                DialogHelper.showError(DealDetailActivity.this, statusCode, errorResponse, "获取数据失败!");
            }

            @Override
            public void onSuccess(int statusCode, String body) {
                if (destroyed) {
                    return;
                }
                DealDetailActivity.this.loadingDialog.dismiss();
                // The dialog is dismissed before parsing, so it is already gone when the views are
                // filled.
                TransactionHistoryModel transactionHistoryModel = ShopApi.fromJson(body, TransactionHistoryModel.class);
                showDetail(transactionHistoryModel);
            }
        });
    }

    /**
     * The order of steps matters here. The amount's sign picks the color and the wording for the
     * accounting-time row, and the timestamps decide whether that row shows. The state switch then
     * may hide the row again.
     */
    private void showDetail(TransactionHistoryModel transactionHistoryModel) {
        TextView numberTV = (TextView) findViewById(R.id.number_tv);
        TextView typeTV = (TextView) findViewById(R.id.type_tv);
        EditText payNameTV = (EditText) findViewById(R.id.pay_name_tv);
        TextView timeTV = (TextView) findViewById(R.id.time_tv);
        TextView statusTV = (TextView) findViewById(R.id.status_tv);
        TextView payTypeTV = (TextView) findViewById(R.id.pay_type_tv);
        TextView dealNumberTV = (TextView) findViewById(R.id.deal_number_tv);
        TextView detailTV = (TextView) findViewById(R.id.detail_tv);

        String changeTitle;
        String changeEstimateTitle;
        View changeLL = findViewById(R.id.change_ll);
        TextView changeTV = (TextView) findViewById(R.id.change_tv);
        TextView changeTimeTV = (TextView) findViewById(R.id.change_time_tv);

        // Zero counts as incoming. For example, an amount of -1250 gives black text, the outgoing
        // titles and "-12.50 元". An amount of 5 gives the positive color and "0.05 元", because the
        // pattern keeps at least one integer digit and two decimals.
        if (transactionHistoryModel.getAmount() >= 0) {
            numberTV.setTextColor(positiveColor);
            changeTitle = "入账时间";
            changeEstimateTitle = "预计入账时间";
        } else {
            numberTV.setTextColor(Color.BLACK);
            changeTitle = "出账时间";
            changeEstimateTitle = "预计出账时间";
        }
        // amount is in hundredths of a yuan
        numberTV.setText(String.format("%s 元", new DecimalFormat("########0.00").format(transactionHistoryModel.getAmount() / 100f)));

        // Only the six listed type codes set a label; any other code leaves the text view as the
        // layout defines it.
        switch (transactionHistoryModel.getType()) {
            case 1:
                typeTV.setText("充值");
                break;
            case 2:
                typeTV.setText("提现");
                break;
            case 30:
                typeTV.setText("退款支出");
                break;
            case 31:
                typeTV.setText("退款收入");
                break;
            case 40:
                typeTV.setText("项目支出");
                break;
            case 41:
                typeTV.setText("项目收入");
                break;
        }

        payNameTV.setText(transactionHistoryModel.getItem());
        timeTV.setText(FormatUtils.formatDateTime(transactionHistoryModel.getCreateTimestamp()));
        // The actual accounting time wins over the estimated one, and the estimated title is used
        // only when the actual timestamp is null. The row is hidden when both are null.
        if (transactionHistoryModel.getAccountingTimestamp() != null) {
            changeLL.setVisibility(View.VISIBLE);
            changeTV.setText(changeTitle);
            changeTimeTV.setText(FormatUtils.formatDateTime(transactionHistoryModel.getAccountingTimestamp()));
        } else if (transactionHistoryModel.getEstimatedAccountingTimestamp() != null) {
            changeLL.setVisibility(View.VISIBLE);
            changeTV.setText(changeEstimateTitle);
            changeTimeTV.setText(FormatUtils.formatDateTime(transactionHistoryModel.getEstimatedAccountingTimestamp()));
        } else {
            changeLL.setVisibility(View.GONE);
        }

        // States 0, 3, 4, 5 and 6 hide the accounting-time row even if a timestamp made it visible
        // above. States 1 and 2 keep the earlier choice, and an unlisted state changes neither the
        // status text nor the row.
        switch (transactionHistoryModel.getState()) {
            case 0:
                statusTV.setText("失败");
                changeLL.setVisibility(View.GONE);
                break;
            case 1:
                statusTV.setText("成功");
                break;
            case 2:
                statusTV.setText("进行中");
                break;
            case 3:
                statusTV.setText("取消");
                changeLL.setVisibility(View.GONE);
                break;
            case 4:
                statusTV.setText("过期");
                changeLL.setVisibility(View.GONE);
                break;
            case 5:
                statusTV.setText("未付款");
                changeLL.setVisibility(View.GONE);
                break;
            case 6:
                statusTV.setText("交易异常");
                changeLL.setVisibility(View.GONE);
                break;
        }
        payTypeTV.setText(transactionHistoryModel.getPaymentProviderDetails());
        dealNumberTV.setText(transactionHistoryModel.getSerialNumber());
        detailTV.setText(transactionHistoryModel.getDetails());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deal_detail);
        Intent intent = getIntent();
        dealId = intent.getStringExtra("id");

        positiveColor = getResources().getColor(R.color.color_f2554c);

        // Each tap sends a new request for the same dealId and shows a new dialog.
        findViewById(R.id.refresh_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadDetail();
            }
        });

        loadDetail();
    }

    @Override
    protected void onDestroy() {
        // Set before the dismiss, so any callback still pending finds the flag and skips its own
        // dismiss and view updates.
        destroyed = true;
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }
}
