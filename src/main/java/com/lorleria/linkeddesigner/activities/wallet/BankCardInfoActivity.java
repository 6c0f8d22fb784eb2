/*
 * Shows one saved withdrawal bank card and lets the user delete it after a confirmation. onCreate
 * reads the card and its primary flag from the launching intent and fills the labels. The delete
 * row opens a confirm dialog whose positive button calls deleteAccount, which sends the delete
 * request for the current shop and this card's id. On success the screen returns RESULT_OK to its
 * caller and closes; on failure it stays open and shows the error.
 */
package com.lorleria.linkeddesigner.activities.wallet;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import okhttp3.Request;

import com.lorleria.linkeddesigner.R;
import com.lorleria.linkeddesigner.callback.ResponseCallback;
import com.lorleria.linkeddesigner.model.ErrorResponse;
import com.lorleria.linkeddesigner.model.WithdrawalAccountInfo;
import com.lorleria.linkeddesigner.util.AppPreferences;
import com.lorleria.linkeddesigner.util.DialogHelper;
import com.lorleria.linkeddesigner.util.ShopApi;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

public class BankCardInfoActivity extends Activity {
    private String loadingText;
    private ProgressDialog progressDialog;
    /**
     * Card passed in under the extra "card"; onCreate dereferences it, so the launching intent
     * must supply it.
     */
    private WithdrawalAccountInfo accountInfo;
    /**
     * From the "isPrimary" extra, false when absent; it picks the notice visibility and the
     * confirm dialog wording.
     */
    private boolean isPrimary;

    /**
     * Needs a stored access token, which is sent as the X-Auth-Token header. The progress dialog
     * shown here is closed on every outcome: the failure callback, the success callback, or an
     * encoding exception thrown while the request is built.
     */
    private void deleteAccount() {
        String accessToken = AppPreferences.getAccessToken(getApplicationContext());
        if (accessToken == null) {
            DialogHelper.showToast(BankCardInfoActivity.this, "accessToken is null");
        } else {
            // The final true makes the dialog cancelable, so the user can dismiss it while the
            // request is still running.
            progressDialog = ProgressDialog.show(BankCardInfoActivity.this, null, loadingText, true, true);
            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("X-Auth-Token", accessToken);
            try {
                String shopId = AppPreferences.getCurrentShop(getApplicationContext()).getId();
                ShopApi.deleteWithdrawalAccount(getApplicationContext(), headers, "ITEMS_DELETE_TASK", shopId, accountInfo.getId(), new ResponseCallback<String>() {

					@Override
					public void onFailure(int responseCode, Request response,
							Exception e) {
						progressDialog.dismiss();
						ErrorResponse errorResponse = ShopApi.toErrorResponse(
								responseCode, e);
						Log.e("deleteWithdrawal", responseCode+"");
						Log.e("deleteWithdrawal", errorResponse.getMessage());
						DialogHelper.showError(BankCardInfoActivity.this, responseCode,
								errorResponse, "删除失败!");
					}

					@Override
					public void onSuccess(int responseCode, String rawData) {
						progressDialog.dismiss();
						Intent intent = new Intent();
						// RESULT_OK with an empty intent only tells the caller that a card was
						// deleted; no data is returned.
						BankCardInfoActivity.this.setResult(Activity.RESULT_OK, intent);
						BankCardInfoActivity.this.finish();
					}
                });
            } catch (UnsupportedEncodingException e) {
                // The request was never sent here, so the dialog must be closed by hand or it
                // would stay on screen.
                Log.e("deleteWithdrawal", e.getMessage());
                progressDialog.dismiss();
            }
        }
    }
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_card_info);
        loadingText = getResources().getString(R.string.data_waiting);
        accountInfo = getIntent().getParcelableExtra("card");
        isPrimary = getIntent().getBooleanExtra("isPrimary", false);
        // The notice view is only shown for the primary account.
        if(isPrimary){
            findViewById(R.id.notice_tv).setVisibility(View.VISIBLE);
        }else {
            findViewById(R.id.notice_tv).setVisibility(View.GONE);
        }
        final TextView holderNameTv = (TextView) findViewById(R.id.holderNameTv);
        final TextView bankCardIdTv = (TextView) findViewById(R.id.bank_card_id);
        // Joins the bank's display name, looked up from the provider name, with the short account.
        // For example, name X and short account 1234 give "X (1234)".
        String cardInfo = String.format("%s (%s)", ShopApi.getBankName(getApplicationContext(), accountInfo.getProviderName()), accountInfo.getShortAccount());

        holderNameTv.setText(accountInfo.getAccountName());
        bankCardIdTv.setText(cardInfo);
        findViewById(R.id.delete_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The primary account gets a stronger warning that deletion also removes its
                // binding.
                String pastText = isPrimary ? "解除绑定并删除提现主账号?" : "删除当前提现账号?";
                DialogHelper.createConfirmDialog(BankCardInfoActivity.this, "提醒", pastText, "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteAccount();
                    }
                }, "取消", null).show();
            }
        });
    }
}
