/*
 * Lets the signed-in user set a new password by requesting an SMS pin code and submitting it with
 * the new password twice. onCreate loads the stored account and message strings, then wires both
 * buttons to onClick. The pin button starts a 60-second countdown that disables it, and in
 * parallel asks the server for a code. The submit button checks the pin and both passwords
 * locally, then shows a progress dialog, sends a reset request and closes the screen on success.
 * The countdown counter and timer are shared between the timer task, the pin request and
 * onDestroy.
 */
package com.lorleria.linkeddesigner.activities.shop;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import okhttp3.Request;

import com.lorleria.linkeddesigner.R;
import com.lorleria.linkeddesigner.callback.ResponseCallback;
import com.lorleria.linkeddesigner.util.ShopApi;
import com.lorleria.linkeddesigner.util.DialogHelper;
import com.lorleria.linkeddesigner.util.KeyboardUtil;
import com.lorleria.linkeddesigner.util.AppPreferences;
import com.lorleria.linkeddesigner.model.Account;
import com.lorleria.linkeddesigner.model.ErrorResponse;
import com.lorleria.linkeddesigner.model.ResetPasswordModel;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class ChangeUserPasswordActivity extends Activity implements View.OnClickListener{

    private String newPasswordEmptyMsg, newPasswordLengthMsg, confirmPasswordEmptyMsg, confirmPasswordLengthMsg, passwordMismatchMsg, getCodeText, secondsText, supplyFailedMsg, rightPincodeMsg, dataWaitingMsg;
    private String mobile;
    private String username;
    private Button pinCodeButton;
    private EditText pinCodeEditText;
    private Timer countdownTimer;
    /**
     * Seconds left before the pin button can be pressed again; reset to 60 each time the countdown
     * reaches zero.
     */
    private int countdownSeconds = 60;
    private ProgressDialog progressDialog;

    private void loadStrings() {
        // Assumes an account is stored; mobile and username from it are used by the hint and by
        // both requests.
        final Account currentAccount = AppPreferences.getAccount(getApplicationContext());
        mobile = currentAccount.getMobile();

        username = currentAccount.getUsername();
        newPasswordEmptyMsg = getResources().getString(R.string.new_password_empty);
        newPasswordLengthMsg = getResources().getString(R.string.new_password_length_wrong);
        confirmPasswordEmptyMsg = getResources().getString(R.string.confirm_new_password_empty);
        confirmPasswordLengthMsg = getResources().getString(R.string.confirm_new_password_length_wrong);
        passwordMismatchMsg = getResources().getString(R.string.new_password_not_match);
        getCodeText = getResources().getString(R.string.click_get);
        secondsText = getResources().getString(R.string.seconds);
        supplyFailedMsg = getResources().getString(R.string.supply_failed);
        rightPincodeMsg = getResources().getString(R.string.right_pincode);
        dataWaitingMsg = getResources().getString(R.string.data_waiting);
    }

    private void requestPinCode() {
        pinCodeButton.setEnabled(false);
        // The button is disabled before the request is sent, so repeated taps cannot start a
        // second timer while the countdown runs.
        pinCodeButton.setText(countdownSeconds + secondsText);
        countdownTimer = new Timer();
        countdownTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on a background thread; posting to the UI thread means the
                // counter and button are only touched there.
                ChangeUserPasswordActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        --countdownSeconds;
                        // With a period of 1000 ms and no initial delay, the first tick runs
                        // immediately: 60 shows briefly, then 59, and the sixtieth tick reaches
                        // zero, stops the timer and re-enables the button.
                        if (countdownSeconds == 0) {
                            countdownTimer.cancel();
                            countdownSeconds = 60;
                            pinCodeButton.setText(getCodeText);
                            pinCodeButton.setEnabled(true);
                        } else {
                            pinCodeButton.setText(countdownSeconds + secondsText);
                        }
                    }
                });
            }
        }, 0, 1000);
        // The countdown runs whether or not this request succeeds; a failure only shows a toast.
        try {
            ShopApi.resetPincodePassword(getApplicationContext(), null, "APPLY_PINCODE_TASK", username, new ResponseCallback<String>() {
                @Override
                public void onFailure(int statusCode, Request response, Exception error) {
                    // Failures with status 1002 or 1003 are dropped silently; every other status
                    // is converted and its message shown as a toast.
                    if (statusCode != 1002 && statusCode != 1003) {
                        ErrorResponse errorResponse = ShopApi.toErrorResponse(statusCode, error);
                        Log.e("pinCode responseCode", "" + errorResponse.getStatus());
                        Toast.makeText(ChangeUserPasswordActivity.this, errorResponse.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onSuccess(int statusCode, String responseBody) {
                    Log.e("pincode responseCode", "" + statusCode);
                }
            });
        } catch (UnsupportedEncodingException e) {
            Toast.makeText(ChangeUserPasswordActivity.this, supplyFailedMsg, Toast.LENGTH_SHORT).show();
        }
    }

    private void resetPassword() {
        String pinCode = pinCodeEditText.getText().toString();
        // The trimmed pin must be exactly four characters, so "12345" or "  " both show the pin
        // message and stop here.
        if (pinCode.trim().equals("") || pinCode.trim().length() != 4) {
            DialogHelper.showToast(this, rightPincodeMsg);
        } else {
            EditText passwordEditText = (EditText) this.findViewById(R.id.password_et);
            EditText passwordEt2 = (EditText) this.findViewById(R.id.password_et2);
            String newPassword = passwordEditText.getText().toString();
            String confirmPassword = passwordEt2.getText().toString();
            // Checks run in order and stop at the first failure: new password empty, shorter than
            // six, confirmation empty, shorter than six, then a mismatch after trimming both.
            if (newPassword.trim().equals("")) {
                DialogHelper.showToast(this, newPasswordEmptyMsg);
            } else if (newPassword.trim().length() < 6) {
                DialogHelper.showToast(this, newPasswordLengthMsg);
            } else if (confirmPassword.trim().equals("")) {
                DialogHelper.showToast(this, confirmPasswordEmptyMsg);
            } else if (confirmPassword.trim().length() < 6) {
                DialogHelper.showToast(this, confirmPasswordLengthMsg);
            } else if (!newPassword.trim().equals(confirmPassword.trim())) {
                DialogHelper.showToast(this, passwordMismatchMsg);
            } else {
                this.hideInputs();
                // The dialog is cancelable, and it is dismissed in each callback and in the
                // encoding failure branch so it does not stay on screen.
                this.progressDialog = ProgressDialog.show(this, null, dataWaitingMsg, true, true);
                ResetPasswordModel resetPasswordModel = new ResetPasswordModel();
                resetPasswordModel.setUsername(username);
                resetPasswordModel.setPincode(pinCode);
                resetPasswordModel.setPassword(newPassword);
                resetPasswordModel.setRepeatPassword(confirmPassword);
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                try {
                    ShopApi.resetPassword(getApplicationContext(), headers, "RESET_TASK", resetPasswordModel, new ResponseCallback<String>() {
                        @Override
                        public void onFailure(int statusCode, Request response, Exception error) {
                            progressDialog.dismiss();
                            ErrorResponse errorResponse = ShopApi.toErrorResponse(statusCode, error);
                            Log.e("reset onError", "" + statusCode);
                            Log.e("reset onError", errorResponse.getMessage());
                            DialogHelper.showToast(ChangeUserPasswordActivity.this, "重置密码失败!");
                        }

                        @Override
                        public void onSuccess(int statusCode, String responseBody) {
                            progressDialog.dismiss();
                            // On success the screen closes; failures keep it open with a toast so
                            // the user can retry.
                            ChangeUserPasswordActivity.this.finish();
                        }
                    });
                } catch (UnsupportedEncodingException e) {
                    Log.e("reset", e.getMessage());
                    progressDialog.dismiss();
                }
            }
        }
    }

    private void hideInputs() {
        // Each of the three input fields is passed to the helper so the keyboard is dismissed
        // whichever one has focus.
        KeyboardUtil.hideKeyboard(this.findViewById(R.id.pinCode_et));
        KeyboardUtil.hideKeyboard(this.findViewById(R.id.password_et));
        KeyboardUtil.hideKeyboard(this.findViewById(R.id.password_et2));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.pinCode_btn:
                requestPinCode();
                break;
            case R.id.phone_next_btn:
                resetPassword();
                break;
            // Clicks from any other view are ignored.
            default:
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_change_user_password);
        loadStrings();

        pinCodeEditText = (EditText) this.findViewById(R.id.pinCode_et);
        // The hint shows the last four characters of the stored mobile number; a number shorter
        // than four characters would make substring throw.
        pinCodeEditText.setHint(String.format("接收手机尾号为%s", this.mobile.substring(mobile.length() - 4)));
        pinCodeButton = (Button) this.findViewById(R.id.pinCode_btn);
        pinCodeButton.setOnClickListener(this);
        this.findViewById(R.id.phone_next_btn).setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling here stops ticks posting updates to a destroyed screen; the timer is null if
        // the pin button was never pressed.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
    }
}
