/*
 * Shows the current shop's wallet: the available balance, a total that also includes money still
 * in transit, and a line naming that in-transit amount. onCreate looks up the views and starts
 * loadWallet, which fetches a WalletModel through ShopApi and formats its amounts. The withdraw,
 * history and settings rows are started for a result. The wallet is fetched again when any of them
 * returns RESULT_OK, or when refresh is tapped.
 */
package com.lorleria.linkeddesigner.activities.wallet;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import okhttp3.Request;

import com.lorleria.linkeddesigner.R;
import com.lorleria.linkeddesigner.callback.ResponseCallback;
import com.lorleria.linkeddesigner.util.AppPreferences;
import com.lorleria.linkeddesigner.util.DialogHelper;
import com.lorleria.linkeddesigner.util.FormatUtils;
import com.lorleria.linkeddesigner.util.ShopApi;
import com.lorleria.linkeddesigner.model.ErrorResponse;
import com.lorleria.linkeddesigner.model.WalletModel;

import java.text.DecimalFormat;
import java.util.HashMap;

public class WalletInfoActivity extends Activity implements View.OnClickListener {

    private ProgressDialog progressDialog;
    private String waitingText;
    private TextView balanceTextView;
    private TextView totalMoneyTextView;
    private TextView onWayTextView;
    /**
     * The last wallet received. It is assigned only in loadWallet's success callback.
     */
    private WalletModel wallet;

    /**
     * Has to run before loadWallet, which uses waitingText and the three text views set here.
     */
    private void initViews() {

        waitingText = getResources().getString(R.string.data_waiting);

        balanceTextView = (TextView) findViewById(R.id.money_tv);
        totalMoneyTextView = (TextView) findViewById(R.id.total_money_tv);
        onWayTextView = (TextView) findViewById(R.id.on_way_tv);

        findViewById(R.id.tixian_ll).setOnClickListener(this);
        findViewById(R.id.jiaoyijilu_ll).setOnClickListener(this);
        findViewById(R.id.wallet_setting_ll).setOnClickListener(this);

        findViewById(R.id.refresh_rl).setOnClickListener(this);
    }

    private void loadWallet(){
        final String accessToken = AppPreferences.getAccessToken(getApplicationContext());
        // With no stored token only a message is shown, and the figures keep whatever text they
        // had before.
        if (accessToken == null){
            DialogHelper.showMessage(WalletInfoActivity.this, "accessToken is null");
            return;
        }

        // The dialog is cancelable, and both callbacks dismiss it before doing anything else.
        progressDialog = ProgressDialog.show(WalletInfoActivity.this, null, waitingText, true, true);
        HashMap<String, String> headers = new HashMap<>();
        headers.put("X-Auth-Token", accessToken);
        String userid = AppPreferences.getCurrentShop(getApplicationContext()).getId();
        ShopApi.getWallet(getApplicationContext(), headers, "GET_WALLET", userid, new ResponseCallback<String>() {
            @Override
            public void onFailure(int responseCode, Request response, Exception ex) {
                progressDialog.dismiss();
                ErrorResponse result = ShopApi.toErrorResponse(responseCode, ex);
                Log.e("getWallet", "" + responseCode);
                Log.e("getWallet", result.getMessage());
                DialogHelper.showError(WalletInfoActivity.this, responseCode, result, "获取数据失败!");
            }

            @Override
            public void onSuccess(int responseCode, String result) {
                progressDialog.dismiss();
                wallet = ShopApi.fromJson(result, WalletModel.class);

                // amounts arrive in hundredths and are shown with two decimals
                DecimalFormat df = new DecimalFormat("########0.00");
                // The amount is divided by 100 as a float, then formatted with at least one
                // integer digit and exactly two decimals. So 12345 becomes 123.45, and 5 becomes
                // 0.05.
                String balance = df.format(wallet.getBalance() / (float)100);
                balanceTextView.setText(balance);

                // The balance and the deposit in transit, both already converted, go to
                // FormatUtils.addFloats before the result is formatted the same way.
                String total = df.format(FormatUtils.addFloats(wallet.getBalance()/(float)100, wallet.getDepositInTransit()/(float)100));
                totalMoneyTextView.setText(total);

                String onWay = df.format(wallet.getDepositInTransit()/(float)100);
                onWayTextView.setText(String.format("进行中的项目已到账 %s 元, 暂不可提现.", onWay));
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001 && resultCode == RESULT_OK){
            loadWallet();
        }
    }

    @Override
    public void onClick(View view) {

        // Only the three navigation rows set an intent. Refresh reloads directly and leaves the
        // intent null, so no activity starts for it.
        Intent intent = null;
        switch (view.getId()){
            case R.id.tixian_ll:
                intent = new Intent(WalletInfoActivity.this, WithdrawActivity.class);
                break;
            case R.id.jiaoyijilu_ll:
                intent = new Intent(WalletInfoActivity.this, DealHistoryActivity.class);
                break;
            case R.id.wallet_setting_ll:
                intent = new Intent(WalletInfoActivity.this, BankAccountActivity.class);
                break;
            case R.id.refresh_rl:
                loadWallet();
                break;
        }

        if (intent != null){
            // Every row uses request code 1001, so onActivityResult reloads the wallet after any
            // of them returns RESULT_OK.
            startActivityForResult(intent, 1001);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_info);

        initViews();

        loadWallet();
    }

}
