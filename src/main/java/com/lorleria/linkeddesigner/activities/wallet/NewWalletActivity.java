/*
 * Registers a wallet for the signed-in account. The user requests a pincode, then types it along
 * with a payment password entered twice, and the form is sent to ShopApi. onCreate loads the
 * strings and the stored account's mobile and username, then routes clicks from the pincode
 * button, the next button and the agreement row through onClick. sendPincode runs a 60-second
 * countdown on the button while it asks the server for a code, and submitWalletRegistration checks
 * the form locally before sending it. On success the new wallet id is written into the saved
 * account and the user moves on to WalletInfoActivity.
 */
package com.lorleria.linkeddesigner.activities.wallet;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import okhttp3.Request;

import com.lorleria.linkeddesigner.R;
import com.lorleria.linkeddesigner.callback.ResponseCallback;
import com.lorleria.linkeddesigner.activities.shop.WalletXieYiActivity;
import com.lorleria.linkeddesigner.util.AppPreferences;
import com.lorleria.linkeddesigner.util.DialogHelper;
import com.lorleria.linkeddesigner.util.KeyboardUtil;
import com.lorleria.linkeddesigner.util.ShopApi;
import com.lorleria.linkeddesigner.model.Account;
import com.lorleria.linkeddesigner.model.ApplyWalletModel;
import com.lorleria.linkeddesigner.model.ErrorResponse;
import com.lorleria.linkeddesigner.model.WalletModel;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class NewWalletActivity extends Activity implements View.OnClickListener {

    private EditText pinCodeEditText;
    private Button pinCodeButton;
    private ProgressDialog progressDialog;
    /**
     * countdownTimer and countdownSeconds are shared by the countdown ticks and onDestroy.
     * countdownSeconds goes back to 60 when a countdown ends, so the next request starts from a
     * full minute again.
     */
    private Timer countdownTimer;
    private int countdownSeconds = 60;

    private String payPasswordEmptyMsg;
    private String payPasswordLengthWrongMsg;
    private String confirmPasswordEmptyMsg;
    private String confirmPasswordLengthWrongMsg;
    private String passwordNotMatchMsg;
    private String clickGetText;
    private String secondsText;
    private String supplyFailedMsg;
    private String rightPincodeMsg;
    private String dataWaitingMsg;
    /**
     * Both come from the saved Account in loadResourceStrings. username goes with the pincode
     * request, and the last four characters of mobile go into the pincode field's hint.
     */
    private String mobile;
    private String username;

    /**
     * Has to run before the views are set up, because onCreate reads mobile right after it. Every
     * message is read here once, so validation and the callbacks need no resource lookups of their
     * own.
     */
    private void loadResourceStrings() {
        Account account = AppPreferences.getAccount(getApplicationContext());
        mobile = account.getMobile();
        username = account.getUsername();
        payPasswordEmptyMsg = getResources().getString(R.string.pay_password_empty);
        payPasswordLengthWrongMsg = getResources().getString(R.string.pay_password_length_wrong);
        confirmPasswordEmptyMsg = getResources().getString(R.string.confirm_pay_new_password_empty);
        confirmPasswordLengthWrongMsg = getResources().getString(R.string.confirm_pay_new_password_length_wrong);
        passwordNotMatchMsg = getResources().getString(R.string.pay_new_password_not_match);
        clickGetText = getResources().getString(R.string.click_get);
        secondsText = getResources().getString(R.string.seconds);
        supplyFailedMsg = getResources().getString(R.string.supply_failed);
        rightPincodeMsg = getResources().getString(R.string.right_pincode);
        dataWaitingMsg = getResources().getString(R.string.data_waiting);
    }

    private void sendPincode(){
        // Without a stored token nothing is sent and the countdown never starts, so the button
        // stays clickable.
        final String accessToken = AppPreferences.getAccessToken(getApplicationContext());
        if (accessToken == null) {
            DialogHelper.showMessage(this, "accessToken is null");
            return;
        }

        HashMap<String, String> headers = new HashMap<>();
        headers.put("X-Auth-Token", accessToken);

        // lock the button and count down once per second until a new pincode may be requested
        pinCodeButton.setEnabled(false);
        pinCodeButton.setText(countdownSeconds + secondsText);
        // Disabling the button blocks further clicks, so no second Timer can start while this one
        // runs. The Timer fires on its own background thread, so each tick hands its view updates
        // to runOnUiThread, and countdownSeconds is only changed on the UI thread.
        countdownTimer = new Timer();
        countdownTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // With a delay of 0 the first tick runs at once, so the label drops from
                        // 60 to 59 almost immediately. The 60th tick, about 59 seconds later,
                        // brings the count to 0. That tick cancels the timer, resets the count and
                        // enables the button again.
                        countdownSeconds--;
                        if (countdownSeconds == 0){
                            countdownTimer.cancel();
                            countdownSeconds = 60;
                            pinCodeButton.setText(clickGetText);
                            pinCodeButton.setEnabled(true);
                        }else{
                            pinCodeButton.setText(countdownSeconds+secondsText);
                        }
                    }
                });
            }
        }, 0, 1000);

        try {
            // The countdown starts before the request and runs whatever the outcome. A failure
            // only shows an error dialog with a fallback message, and a success just logs the
            // response code.
            ShopApi.activateWallet(getApplicationContext(), headers, "APPLY_PINCODE_TASK", username, new ResponseCallback<String>() {
                @Override
                public void onFailure(int responseCode, Request response, Exception ex) {
                    ErrorResponse errorResponse = ShopApi.toErrorResponse(responseCode, ex);
                    DialogHelper.showError(NewWalletActivity.this, responseCode, errorResponse, "获取失败!");
                }

                @Override
                public void onSuccess(int responseCode, String result) {
                    Log.e("pincode responseCode", "" + responseCode);
                }
            });
        } catch (UnsupportedEncodingException e) {
            // If building the request throws UnsupportedEncodingException, supplyFailedMsg appears
            // as a short toast. The countdown that has already started keeps running.
            Toast.makeText(this,supplyFailedMsg,Toast.LENGTH_SHORT).show();
        }
    }

    private void submitWalletRegistration(){
        final String accessToken = AppPreferences.getAccessToken(getApplicationContext());
        if (accessToken == null) {
            DialogHelper.showMessage(this, "accessToken is null");
            return;
        }

        // The checks run in order: pincode, payment password, confirmation, then equality. The
        // first one that fails shows its message and stops the rest.
        String pinCode = pinCodeEditText.getText().toString();
        // The pincode must be exactly four characters after trimming, and the empty case shows the
        // same message. For example, " 1234 " passes, while "123" fails.
        if (pinCode.trim().equals("") || pinCode.trim().length() != 4){
            DialogHelper.showMessage(NewWalletActivity.this, rightPincodeMsg);
        }else{
            EditText password_et = (EditText) findViewById(R.id.password_et);
            EditText password_et2 = (EditText) findViewById(R.id.password_et2);
            String password = password_et.getText().toString();
            String password2 = password_et2.getText().toString();
            // Both passwords must be six characters after trimming and must match once trimmed.
            // For example, "12345" stops at the length message, and the confirmation field is
            // never read.
            if (password.trim().equals("")){
                DialogHelper.showMessage(NewWalletActivity.this, payPasswordEmptyMsg);
            }else if (password.trim().length() != 6){
                DialogHelper.showMessage(NewWalletActivity.this, payPasswordLengthWrongMsg);
            }else if (password2.trim().equals("")){
                DialogHelper.showMessage(NewWalletActivity.this, confirmPasswordEmptyMsg);
            }else if (password2.trim().length() != 6){
                DialogHelper.showMessage(NewWalletActivity.this, confirmPasswordLengthWrongMsg);
            }else if (!password.trim().equals(password2.trim())){
                DialogHelper.showMessage(NewWalletActivity.this, passwordNotMatchMsg);
            }else{
                hideInputs();

                // The dialog is cancelable. It is dismissed on failure, on success, and when
                // building the request throws below.
                progressDialog = ProgressDialog.show(NewWalletActivity.this, null, dataWaitingMsg, true, true);
                ApplyWalletModel applyWalletModel = new ApplyWalletModel();
                applyWalletModel.setPincode(pinCode);
                applyWalletModel.setPaymentPassword(password);

                // Unlike the pincode request, this one declares JSON content, which is why it
                // carries the extra Content-Type header.
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                headers.put("X-Auth-Token", accessToken);
                try {
                    // The wallet is applied for under the current shop's id, not under the
                    // username used for the pincode.
                    String userid = AppPreferences.getCurrentShop(getApplicationContext()).getId();
                    ShopApi.applyWallet(getApplicationContext(), headers, "RESET_TASK", userid, applyWalletModel, new ResponseCallback<String>() {
                        @Override
                        public void onFailure(int responseCode, Request httpResponse, Exception e) {
                            progressDialog.dismiss();

                            ErrorResponse errorResponse = ShopApi.toErrorResponse(responseCode, e);
                            Log.e("registerWallet", "" + responseCode);
                            Log.e("registerWallet", errorResponse.getMessage());
                            DialogHelper.showError(NewWalletActivity.this, responseCode, errorResponse, "保存失败!");
                        }

                        @Override
                        public void onSuccess(int responseCode, String result) {
                            progressDialog.dismiss();
                            // The body is parsed as a WalletModel. Its id and an activated flag
                            // are then written into the stored Account.
                            WalletModel walletModel = ShopApi.fromJson(result, WalletModel.class);
                            Account account = AppPreferences.getAccount(getApplicationContext());
                            account.setWalletId(walletModel.getId());
                            account.setWalletActivated(true);
                            try {
                                AppPreferences.saveAccount(getApplicationContext(), account);

                                // Navigation happens only after the account is saved, and finish()
                                // takes this form off the back stack. If saving throws, the stack
                                // trace is printed and the user stays on this screen.
                                Intent intent = new Intent(NewWalletActivity.this, WalletInfoActivity.class);
                                startActivity(intent);
                                finish();
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (UnsupportedEncodingException e) {
                    Log.e("registerWallet", e.getMessage());
                    progressDialog.dismiss();
                }
            }
        }
    }

    /**
     * Hides the soft keyboard for the pincode field and both password fields once every check has
     * passed.
     */
    private void hideInputs() {
        KeyboardUtil.hideKeyboard(findViewById(R.id.pinCode_et));
        KeyboardUtil.hideKeyboard(findViewById(R.id.password_et));
        KeyboardUtil.hideKeyboard(findViewById(R.id.password_et2));
    }

    @Override
    public void onClick(View view) {
        // Handles the three views registered in onCreate. The agreement row only opens
        // WalletXieYiActivity and leaves the form untouched.
        switch (view.getId()){
            case R.id.pinCode_btn:
                sendPincode();
                break;
            case R.id.phone_next_btn:
                submitWalletRegistration();
                break;
            case R.id.agree_ll:
                Intent intent = new Intent(this, WalletXieYiActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_new_wallet);

        loadResourceStrings();

        pinCodeEditText = ((EditText)findViewById(R.id.pinCode_et));
        // The hint shows the last four characters of the stored mobile. This needs mobile to be
        // non-null and at least four characters long here.
        pinCodeEditText.setHint(String.format("接收手机尾号为%s", mobile.substring(mobile.length() - 4)));
        pinCodeButton = (Button)findViewById(R.id.pinCode_btn);
        pinCodeButton.setOnClickListener(this);
        findViewById(R.id.phone_next_btn).setOnClickListener(this);
        findViewById(R.id.agree_ll).setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any running countdown so no further ticks are scheduled after the activity is
        // gone.
        if (countdownTimer != null){
            countdownTimer.cancel();
        }
    }

}
