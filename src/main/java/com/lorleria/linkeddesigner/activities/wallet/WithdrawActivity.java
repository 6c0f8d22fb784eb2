/*
 * Loads the current shop's wallet, shows its primary withdrawal account and balance, and lets the
 * user request a withdrawal. onCreate wires the views and calls loadWallet, which stores the
 * parsed wallet and calls showWalletInfo. The confirm button runs confirmWithdraw, which checks
 * the entered amount against the wallet and opens a six-digit password dialog. Once six digits are
 * entered, submitWithdrawal sends the request with the amount converted to cents. The wallet,
 * progressDialog and passwordDialog fields are shared across these steps and their callbacks.
 */
package com.lorleria.linkeddesigner.activities.wallet;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import okhttp3.Request;

import com.jungly.gridpasswordview.GridPasswordView;
import com.lorleria.linkeddesigner.R;
import com.lorleria.linkeddesigner.callback.ResponseCallback;
import com.lorleria.linkeddesigner.util.AppPreferences;
import com.lorleria.linkeddesigner.util.DialogHelper;
import com.lorleria.linkeddesigner.util.FormatUtils;
import com.lorleria.linkeddesigner.util.ShopApi;
import com.lorleria.linkeddesigner.model.ErrorResponse;
import com.lorleria.linkeddesigner.model.WalletModel;
import com.lorleria.linkeddesigner.model.WithdrawalApplicationModel;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.HashMap;

public class WithdrawActivity extends Activity implements View.OnClickListener {

    /**
     * Shared by loadWallet and submitWithdrawal; each network callback dismisses whichever dialog
     * was assigned most recently.
     */
    private ProgressDialog progressDialog;
    private AlertDialog passwordDialog;
    private String loadingMessage;
    private TextView leftMoneyTv;
    private EditText editText;
    private TextView tixianWayTv;

    /**
     * Null until loadWallet succeeds; confirmWithdraw and the account-row click check for null
     * before using it.
     */
    private WalletModel wallet;

    /**
     * The account label is only rewritten when a primary account exists, so otherwise the layout's
     * text stays. The balance is in cents and is divided by 100f: 123456 shows as "1234.56", and 5
     * shows as "0.05" because the pattern keeps one integer digit and two decimals.
     */
    private void showWalletInfo() {
        if (wallet.getPrimaryWithdrawalAccountInfo() != null) {
            String s = String.format("%s (%s)",
                    ShopApi.getBankName(getApplicationContext(), wallet.getPrimaryWithdrawalAccountInfo().getProviderName()),
                    wallet.getPrimaryWithdrawalAccountInfo().getShortAccount());
            tixianWayTv.setText(s);
        }

        DecimalFormat df = new DecimalFormat("########0.00");
        leftMoneyTv.setText(df.format(wallet.getBalance() / 100f));
    }

    /**
     * pennyValue arrives already multiplied by 100 by confirmWithdraw. Without an access token, it
     * returns before showing a progress dialog or sending anything.
     */
    private void submitWithdrawal(final float pennyValue, String passwordText, String accountId) {
        String accessToken = AppPreferences.getAccessToken(getApplicationContext());
        if (accessToken == null) {
            DialogHelper.showToast(this, "accessToken is null");
            return;
        }

        progressDialog = ProgressDialog.show(this, null,
                loadingMessage, true, true);

        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("X-Auth-Token", accessToken);

        WithdrawalApplicationModel model = new WithdrawalApplicationModel();
        model.setAmount(pennyValue);
        model.setPaymentPassword(passwordText);
        model.setWithdrawalAccountInfoId(accountId);

        // If UnsupportedEncodingException is thrown, no callback will run, so the catch dismisses
        // the progress dialog itself.
        try {
            String shopId = AppPreferences.getCurrentShop(getApplicationContext()).getId();
            ShopApi.applyWithdrawal(getApplicationContext(), headers, "WITH_DRAW", shopId, model, new ResponseCallback<String>() {

                @Override
                public void onFailure(int statusCode, Request response, Exception e) {
                    progressDialog.dismiss();

                    ErrorResponse error = ShopApi.toErrorResponse(statusCode, e);
                    Log.e("withDraw", statusCode + "");
                    Log.e("withDraw", error.getMessage());
                    DialogHelper.showError(WithdrawActivity.this, statusCode, error, "申请失败!");
                }

                @Override
                public void onSuccess(int statusCode, String content) {
                    progressDialog.dismiss();

                    // Both the button and cancelling the dialog (back key or touching outside) set
                    // RESULT_OK and finish. The calling screen therefore sees success either way.
                    new AlertDialog.Builder(WithdrawActivity.this).setTitle("提醒")
                            .setMessage("提现申请成功!")
                            .setPositiveButton("知道了", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    setResult(RESULT_OK);
                                    finish();
                                }
                            }).setOnCancelListener(new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            setResult(RESULT_OK);
                            finish();
                        }
                    }).create()
                            .show();
                }
            });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            progressDialog.dismiss();
        }
    }

    /**
     * The checks run in order and stop at the first failure: account present, non-empty, numeric,
     * positive, at most 5000, then within the balance. For example, "12.5" passes the limit checks
     * and is compared as 1250 cents, so a balance of 1000 rejects it.
     */
    private void confirmWithdraw() {

        if (wallet == null || wallet.getPrimaryWithdrawalAccountInfo() == null) {
            DialogHelper.showToast(this, "您尚未添加银行卡!");
            return;
        }

        if (editText.getText().toString().trim().equals("")) {
            DialogHelper.showToast(this, "请输入金额!");
            return;
        }

        if (!FormatUtils.isNumeric(editText.getText().toString())) {
            DialogHelper.showToast(this, "金额必须为数字!");
            return;
        }

        final float pennyValue = Float.parseFloat(editText.getText().toString());
        if (pennyValue <= 0) {
            DialogHelper.showToast(this, "金额必须为正数!");
            return;
        }

        // This limit is applied to the value as typed, before conversion to cents.
        if (pennyValue > 5000) {
            DialogHelper.showToast(this, "已超出当日提现额度!");
            return;
        }

        // The balance is kept in cents
        if (pennyValue * 100 > wallet.getBalance()) {
            DialogHelper.showToast(this, "已超出可提现金额!");
            return;
        }

        // A new dialog and password view are built on each confirm, and passwordDialog is
        // overwritten to point at the newest one.
        View view = LayoutInflater.from(this).inflate(R.layout.tixian_password_layout, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        passwordDialog = builder.create();
        passwordDialog.show();
        GridPasswordView pwdView = (GridPasswordView) view.findViewById(R.id.pswView);
        pwdView.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {

            @Override
            public void onTextChanged(String text) {
                // Submission fires as soon as the sixth character arrives, because onInputFinish
                // is left empty. The dialog and keyboard are closed first. Then the amount goes
                // out in cents, for example 12.5 becomes 1250.
                if (text.length() == 6) {
                    hidePasswordDialog();
                    String accountId = wallet.getPrimaryWithdrawalAccountInfo().getId();
                    submitWithdrawal(pennyValue * 100, text, accountId);
                }
            }

            @Override
            public void onInputFinish(String psw) {
            }
        });
        // The change-password screen is started without a result, so nothing on this screen is
        // refreshed when it returns.
        view.findViewById(R.id.forget_tv).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hidePasswordDialog();

                Intent intent = new Intent(WithdrawActivity.this, ChangeWalletPasswordActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * toggleSoftInput with HIDE_NOT_ALWAYS flips the keyboard state rather than forcing it hidden,
     * and then the current password dialog is dismissed.
     */
    private void hidePasswordDialog() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        passwordDialog.dismiss();
    }

    /**
     * Sends only the token header. On success, the parsed wallet replaces any earlier one before
     * the views are refreshed.
     */
    private void loadWallet() {
        String accessToken = AppPreferences.getAccessToken(getApplicationContext());
        if (accessToken == null) {
            DialogHelper.showToast(this, "accessToken is null");
            return;
        }

        progressDialog = ProgressDialog.show(this, null,
                loadingMessage, true, true);

        HashMap<String, String> headers = new HashMap<>();
        headers.put("X-Auth-Token", accessToken);
        String shopId = AppPreferences.getCurrentShop(getApplicationContext()).getId();
        ShopApi.getWallet(getApplicationContext(), headers, "GET_WALLET", shopId, new ResponseCallback<String>() {

            @Override
            public void onFailure(int statusCode, Request response, Exception e) {
                progressDialog.dismiss();

                ErrorResponse error = ShopApi.toErrorResponse(statusCode, e);
                Log.e("getWallet", statusCode + "");
                Log.e("getWallet", error.getMessage());

                DialogHelper.showError(WithdrawActivity.this, statusCode, error, "获取数据失败!");
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                progressDialog.dismiss();

                wallet = ShopApi.fromJson(content, WalletModel.class);
                showWalletInfo();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1001 is the request code used when opening the account screen from onClick, so a
        // confirmed account change triggers a reload to show the new primary account.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            loadWallet();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.account_ll:
                // The account screen opens only after a wallet has loaded; before that, tapping
                // the row does nothing.
                if (wallet != null) {
                    Intent i = new Intent(WithdrawActivity.this, TiXianInfoActivity.class);
                    i.putExtra("isNormal", false);
                    startActivityForResult(i, 1001);
                }
                break;

            case R.id.confirm_btn:
                confirmWithdraw();
                break;

            case R.id.refresh_rl:
                loadWallet();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw);
        loadingMessage = getResources().getString(R.string.data_waiting);

        tixianWayTv = (TextView) findViewById(R.id.account_tv);
        editText = (EditText) findViewById(R.id.money_et);
        // The phone input class brings up a numeric keypad, but the text can still contain
        // non-digits, which is why confirmWithdraw checks the format.
        editText.setInputType(InputType.TYPE_CLASS_PHONE);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keep at most two digits after the decimal point
                String temp = s.toString();
                int posDot = temp.indexOf(".");
                // This removes the character right after the second decimal. For "12.345", posDot
                // is 2 and 6-2-1 = 3 decimals, so index 5 is deleted, giving "12.34". The edit
                // re-enters afterTextChanged, which then finds two decimals and stops. posDot > 0
                // means text starting with a dot is not trimmed.
                if (posDot > 0 && temp.length() - posDot - 1 > 2) {
                    s.delete(posDot + 3, posDot + 4);
                }
            }
        });
        leftMoneyTv = (TextView) findViewById(R.id.left_money_tv);

        findViewById(R.id.account_ll).setOnClickListener(this);
        findViewById(R.id.confirm_btn).setOnClickListener(this);
        findViewById(R.id.refresh_rl).setOnClickListener(this);

        // The wallet is fetched on every creation, and the refresh row repeats this call on
        // demand.
        loadWallet();
    }
}
