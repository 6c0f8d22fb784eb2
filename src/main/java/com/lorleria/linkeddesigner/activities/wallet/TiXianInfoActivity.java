/*
 * Lists the current shop's withdrawal accounts. Depending on how the screen was opened, a tap
 * either opens a card's details or picks that account as primary. onCreate reads the isNormal
 * extra, wires the refresh and add-account rows and calls loadAccounts. loadAccounts fetches the
 * list and the primary id through ShopApi, then hands them to populateAccountList to rebuild the
 * rows. Card details and the bind-card screen are started for a result, and onActivityResult
 * reloads when either returns RESULT_OK. In pick mode, a successful setPrimaryAccount returns
 * RESULT_OK to the caller and closes the screen.
 */
package com.lorleria.linkeddesigner.activities.wallet;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import okhttp3.Request;

import com.lorleria.linkeddesigner.R;
import com.lorleria.linkeddesigner.callback.ResponseCallback;
import com.lorleria.linkeddesigner.util.AppPreferences;
import com.lorleria.linkeddesigner.util.DialogHelper;
import com.lorleria.linkeddesigner.util.ShopApi;
import com.lorleria.linkeddesigner.model.ErrorResponse;
import com.lorleria.linkeddesigner.model.WithdrawalAccountInfo;
import com.lorleria.linkeddesigner.model.WithdrawalAccountInfoContent;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

public class TiXianInfoActivity extends Activity implements View.OnClickListener {

    /**
     * Replaced as a whole by each successful loadAccounts. It stays empty until the first response
     * arrives.
     */
    private ArrayList<WithdrawalAccountInfo> accountList = new ArrayList<>();
    private LayoutInflater layoutInflater;
    private ProgressDialog progressDialog;
    private String waitingText;
    /**
     * Id of the primary account from the last response. It may be null, which the comparisons
     * below allow for.
     */
    private String primaryAccountId;
    private LinearLayout accountListContainer;
    /**
     * True unless the caller passed isNormal=false. It decides whether a tap on a row opens
     * details or marks that account primary.
     */
    private boolean isNormalMode;
    private LinearLayout addAccountLayout;

    /**
     * Rebuilds every row from scratch. Removing the old views first keeps a reload from stacking
     * duplicate rows.
     */
    private void populateAccountList(){
        accountListContainer.removeAllViews();
        // The add-account row is offered only below three accounts: with two it shows, with three
        // or more it is hidden.
        if (accountList.size() < 3){
            addAccountLayout.setVisibility(View.VISIBLE);
        }else{
            addAccountLayout.setVisibility(View.GONE);
        }
        for (int i=0; i<accountList.size(); i++){
            // accountInfo is final so that each row's click listener keeps its own account rather
            // than the loop's last one.
            final WithdrawalAccountInfo accountInfo = accountList.get(i);
            View bankCardItem = layoutInflater.inflate(R.layout.tixian_bank_item, null);
            TextView bank_name = (TextView)bankCardItem.findViewById(R.id.bank_name);
            TextView bank_card_id = (TextView)bankCardItem.findViewById(R.id.bank_card_id);
            String cardId = String.format("尾号 (%s)", accountInfo.getShortAccount());

            // The primary account's bank name gets an extra suffix. When primaryAccountId is null,
            // no row is marked.
            if (primaryAccountId != null && primaryAccountId.equals(accountInfo.getId())){
                bank_name.setText(ShopApi.getBankName(getApplicationContext(), accountInfo.getProviderName())+"(主账号)");
            }else{
                bank_name.setText(ShopApi.getBankName(getApplicationContext(), accountInfo.getProviderName()));
            }
            bank_card_id.setText(cardId);

            if (isNormalMode){
                bankCardItem.findViewById(R.id.right_arrow).setVisibility(View.VISIBLE);
                bankCardItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(TiXianInfoActivity.this, BankCardInfoActivity.class);
                        // Details open with the card and an isPrimary flag under request code
                        // 1000, which onActivityResult uses to decide on a reload.
                        intent.putExtra("card", accountInfo);
                        if (primaryAccountId != null && primaryAccountId.equals(accountInfo.getId())){
                            intent.putExtra("isPrimary", true);
                        }else{
                            intent.putExtra("isPrimary", false);
                        }
                        startActivityForResult(intent, 1000);
                    }
                });
            }else{
                // outside normal mode a tap marks the account as primary
                bankCardItem.findViewById(R.id.right_arrow).setVisibility(View.GONE);
                bankCardItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        setPrimaryAccount(accountInfo.getId());
                    }
                });
            }

            // Only the last row hides its sep11 view. With three accounts, rows 0 and 1 keep it
            // and row 2 hides it.
            if (i == accountList.size() - 1){
                bankCardItem.findViewById(R.id.sep11).setVisibility(View.GONE);
            }
            accountListContainer.addView(bankCardItem);
        }

        // An empty list adds no children, so the container is hidden completely.
        if (accountListContainer.getChildCount() == 0){
            accountListContainer.setVisibility(View.GONE);
        }else{
            accountListContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Marks cardId as primary for the current shop. On success the screen returns RESULT_OK and
     * closes instead of redrawing its rows.
     */
    private void setPrimaryAccount(String cardId){
        final String accessToken = AppPreferences.getAccessToken(getApplicationContext());
        if (accessToken == null){
            DialogHelper.showMessage(TiXianInfoActivity.this, "accessToken is null");
            return;
        }

        // The cancelable dialog is dismissed on failure, on success, and when building the request
        // throws.
        progressDialog = ProgressDialog.show(TiXianInfoActivity.this, null, waitingText, true, true);
        HashMap<String, String> headers = new HashMap<>();
        headers.put("X-Auth-Token", accessToken);
        try {
            String userid = AppPreferences.getCurrentShop(getApplicationContext()).getId();
            ShopApi.markWithdrawalAccountPrimary(getApplicationContext(), headers, "MARK", userid, cardId, new ResponseCallback<String>() {
                @Override
                public void onFailure(int responseCode, Request response, Exception ex) {
                    progressDialog.dismiss();
                    ErrorResponse result = ShopApi.toErrorResponse(responseCode, ex);
                    Log.e("Withdrawal ", "" + responseCode);
                    Log.e("Withdrawal ", result.getMessage());
                    DialogHelper.showError(TiXianInfoActivity.this, responseCode, result, "保存失败!");
                }

                @Override
                public void onSuccess(int responseCode, String result) {
                    progressDialog.dismiss();
                    setResult(RESULT_OK);
                    finish();
                }
            });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            progressDialog.dismiss();
        }
    }

    private void loadAccounts(){
        // With no stored token only a message is shown, and the rows already on screen stay as
        // they are.
        final String accessToken = AppPreferences.getAccessToken(getApplicationContext());
        if (accessToken == null){
            DialogHelper.showMessage(TiXianInfoActivity.this, "accessToken is null");
            return;
        }

        progressDialog = ProgressDialog.show(TiXianInfoActivity.this, null, waitingText, true, true);
        HashMap<String, String> headers = new HashMap<>();
        headers.put("X-Auth-Token", accessToken);
        String userid = AppPreferences.getCurrentShop(getApplicationContext()).getId();
        ShopApi.getWithdrawalAccountInfos(getApplicationContext(), headers, "GET_Withdrawal", userid, new ResponseCallback<String>() {
            @Override
            public void onFailure(int responseCode, Request response, Exception ex) {
                progressDialog.dismiss();
                ErrorResponse result = ShopApi.toErrorResponse(responseCode, ex);
                Log.e("Withdrawal ", "" + responseCode);
                Log.e("Withdrawal ", result.getMessage());
                DialogHelper.showError(TiXianInfoActivity.this, responseCode, result, "获取数据失败!");
            }

            @Override
            public void onSuccess(int responseCode, String result) {
                progressDialog.dismiss();
                // The primary id and the list from the same response replace both fields before
                // the rows are rebuilt, so populateAccountList works on a matching pair.
                WithdrawalAccountInfoContent container = ShopApi.fromJson(result, WithdrawalAccountInfoContent.class);
                primaryAccountId = container.getPrimary();
                accountList = container.getList();
                populateAccountList();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1000 comes back from card details and 1001 from binding a new card. Either one
        // with RESULT_OK reloads the list, while any other result leaves it as it is.
        if (requestCode == 1000 && resultCode == RESULT_OK){
            loadAccounts();
        }else if (requestCode == 1001 && resultCode == RESULT_OK){
            loadAccounts();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.refresh_rl:
                loadAccounts();
                break;
            case R.id.add_bank_account_ll:
                startActivityForResult(new Intent(TiXianInfoActivity.this, BindBankCardActivity.class), 1001);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ti_xian_info);

        // A missing extra defaults to normal mode, where tapping a row opens its details.
        isNormalMode = getIntent().getBooleanExtra("isNormal", true);
        waitingText = getResources().getString(R.string.data_waiting);
        layoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        accountListContainer = (LinearLayout)findViewById(R.id.middle_ll);
        addAccountLayout = (LinearLayout)findViewById(R.id.add_bank_account_ll);
        addAccountLayout.setOnClickListener(this);

        findViewById(R.id.refresh_rl).setOnClickListener(this);

        // The first load runs only after the container and add-account row have been found, since
        // populateAccountList uses both.
        loadAccounts();
    }

}
