/*
 * Lets a user reset a forgotten password with a pin code. The pin-code button checks that a
 * username was typed, disables itself for a 60-second countdown run by a Timer, and asks ShopApi
 * to send a pin. The next button checks the username, a 4-character pin and two matching passwords
 * of at least 6 characters. It then hides the keyboard and posts a ResetPasswordModel as JSON; on
 * success a dialog closes the activity. countdownSeconds and countdownTimer are shared by the
 * timer task, requestPinCode and onDestroy, which cancels the timer.
 */
package com.lorleria.linkeddesigner.activities.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import okhttp3.Request;

import com.lorleria.linkeddesigner.R;
import com.lorleria.linkeddesigner.callback.ResponseCallback;
import com.lorleria.linkeddesigner.model.ErrorResponse;
import com.lorleria.linkeddesigner.model.ResetPasswordModel;
import com.lorleria.linkeddesigner.util.DialogHelper;
import com.lorleria.linkeddesigner.util.KeyboardUtil;
import com.lorleria.linkeddesigner.util.ShopApi;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class ForgetActivity extends Activity implements View.OnClickListener{

    private Button pinCodeButton;

    /**
     * Seconds left before the pin-code button is enabled again; the timer task lowers it and sets
     * it back to 60 when it reaches 0.
     */
    private int countdownSeconds = 60;

    private Timer countdownTimer;

    private String newPasswordEmptyMsg;

    private String newPasswordLengthMsg;

    private String confirmPasswordEmptyMsg;

    private String confirmPasswordLengthMsg;

    private String passwordNotMatchMsg;

    private String resetSuccessMsg;

    private String knowMsg;

    private String clickGetMsg;

    private String secondsText;

    private String supplyFailedMsg;

    private String rightPincodeMsg;

    private String waitingMsg;

    private ProgressDialog progressDialog;

    /**
     * Loads every message up front, so the validation branches and callbacks only read fields.
     */
    private void loadStrings(){
        newPasswordEmptyMsg = getResources().getString(R.string.new_password_empty);
        newPasswordLengthMsg = getResources().getString(R.string.new_password_length_wrong);
        confirmPasswordEmptyMsg = getResources().getString(R.string.confirm_new_password_empty);
        confirmPasswordLengthMsg = getResources().getString(R.string.confirm_new_password_length_wrong);
        passwordNotMatchMsg = getResources().getString(R.string.new_password_not_match);
        resetSuccessMsg = getResources().getString(R.string.password_reset_success);
        knowMsg = getResources().getString(R.string.i_know);
        clickGetMsg = getResources().getString(R.string.click_get);
        secondsText = getResources().getString(R.string.seconds);
        supplyFailedMsg = getResources().getString(R.string.supply_failed);
        rightPincodeMsg = getResources().getString(R.string.right_pincode);
        waitingMsg = getResources().getString(R.string.data_waiting);
    }

    private void requestPinCode(){

        EditText t = (EditText) findViewById(R.id.phone_et);
        String username = t.getText().toString();
        // A blank or whitespace-only username stops here, before the button is disabled or a
        // request is sent.
        if (username.trim().equals("")){
            DialogHelper.showToast(ForgetActivity.this,"请输入用户名!");
            return;
        }

        // The countdown starts before the pin request is sent and runs no matter how that request
        // ends.
        pinCodeButton.setEnabled(false);
        pinCodeButton.setText(countdownSeconds + secondsText);
        countdownTimer = new Timer();
        // Count down once per second, then re-enable the button
        countdownTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the Timer's own thread, so the counter change and button
                // updates are posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        countdownSeconds--;
                        // Trace: the label first shows 60; the first tick fires at once and gives
                        // 59; 59 more ticks, one second apart, reach 0, which stops the timer and
                        // enables the button again.
                        if (countdownSeconds == 0){
                            countdownTimer.cancel();
                            countdownSeconds = 60;
                            pinCodeButton.setText(clickGetMsg);
                            pinCodeButton.setEnabled(true);
                        }else{
                            pinCodeButton.setText(countdownSeconds + secondsText);
                        }
                    }
                });
            }
        },0,1000);

        try {
            // No headers are sent; only the username and the APPLY_PINCODE_TASK tag go with the
            // request.
            ShopApi.resetPincodePassword(getApplicationContext(), null,"APPLY_PINCODE_TASK", username, new ResponseCallback<String>() {
                @Override
                public void onSuccess(int responseCode, String obj) {
                    Log.e("pincode responseCode", "" + responseCode);
                }

                @Override
                public void onFailure(final int responseCode, final Request e, final Exception error) {
                    // Failures with response code 1002 or 1003 end without a toast; any other code
                    // shows the server message.
                    if (responseCode == 1002 || responseCode == 1003) return;
                    ErrorResponse errorResponse = ShopApi.toErrorResponse(responseCode,error);
                    Log.e("pinCode responseCode",""+errorResponse.getStatus());
                    Toast.makeText(ForgetActivity.this,errorResponse.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        } catch (UnsupportedEncodingException e) {
            // If the call throws here, the countdown already started keeps running.
            Toast.makeText(this, supplyFailedMsg, Toast.LENGTH_SHORT).show();
        }
    }

    private void resetPassword(){

        EditText usernameEt = (EditText) findViewById(R.id.phone_et);
        EditText pinCodeEt = (EditText) findViewById(R.id.pinCode_et);
        String username = usernameEt.getText().toString();
        String pinCode = pinCodeEt.getText().toString();
        if (username.trim().equals("")){
            DialogHelper.showToast(ForgetActivity.this,"请输入用户名!");
        }
        else if (pinCode.trim().equals("") || pinCode.trim().length() != 4){
            DialogHelper.showToast(ForgetActivity.this,rightPincodeMsg);
        }
        else{

            EditText passwordEt = (EditText) findViewById(R.id.password_et);
            EditText passwordRepeatEt = (EditText) findViewById(R.id.password_et2);
            String password = passwordEt.getText().toString();
            String passwordRepeat = passwordRepeatEt.getText().toString();

            // The checks run in order, and only the message of the first failing one is shown.
            if (password.trim().equals("")){
                DialogHelper.showToast(ForgetActivity.this,newPasswordEmptyMsg);
            }
            else if (password.trim().length() < 6) {
                DialogHelper.showToast(ForgetActivity.this,this.newPasswordLengthMsg);
            }
            else if (passwordRepeat.trim().equals("")){
                DialogHelper.showToast(ForgetActivity.this,confirmPasswordEmptyMsg);
            }
            else if (passwordRepeat.trim().length() < 6){
                DialogHelper.showToast(ForgetActivity.this,confirmPasswordLengthMsg);
            }
            else if (!password.trim().equals(passwordRepeat.trim())){
                DialogHelper.showToast(ForgetActivity.this,passwordNotMatchMsg);
            }
            else{

                clearInputFocus();

                // The dialog is dismissed in both callbacks and in the exception handler below.
                progressDialog = ProgressDialog.show(ForgetActivity.this,null,waitingMsg,true,true);

                ResetPasswordModel model = new ResetPasswordModel();
                model.setUsername(username);
                model.setPincode(pinCode);
                model.setPassword(password);
                model.setRepeatPassword(passwordRepeat);
                HashMap<String, String> headers = new HashMap<>();
                // The model is posted as a JSON body.
                headers.put("Content-Type", "application/json");
                try {
                    ShopApi.resetPassword(getApplicationContext(), headers, "RESET_TASK", model, new ResponseCallback<String>() {
                        @Override
                        public void onSuccess(int responseCode, String obj) {
                            progressDialog.dismiss();
                            // The activity closes only when the user presses the knowMsg button in
                            // the success dialog.
                            DialogHelper.createMessageDialog(ForgetActivity.this, resetSuccessMsg, knowMsg, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ForgetActivity.this.finish();
                                }
                            }).show();
                        }

                        @Override
                        public void onFailure(int responseCode, Request e, Exception error) {
                            progressDialog.dismiss();
                            ErrorResponse errorResponse = ShopApi.toErrorResponse(responseCode, error);
                            Log.e("reset onError", "" + responseCode);
                            Log.e("reset onError", errorResponse.getMessage());
                            // The server message is only logged; the user sees a fixed failure
                            // toast.
                            DialogHelper.showToast(ForgetActivity.this, "重置密码失败!");
                        }

                    });

                } catch (UnsupportedEncodingException e) {
                    Log.e("reset", e.getMessage());
                    // Dismissing here keeps the dialog from staying open when the request could
                    // not be built.
                    progressDialog.dismiss();
                }
            }
        }
    }

    /**
     * Called before the reset request so the keyboard is not left over the progress dialog.
     */
    private void clearInputFocus(){
        KeyboardUtil.hideKeyboard(findViewById(R.id.phone_et));
        KeyboardUtil.hideKeyboard(findViewById(R.id.pinCode_et));
        KeyboardUtil.hideKeyboard(findViewById(R.id.password_et));
        KeyboardUtil.hideKeyboard(findViewById(R.id.password_et2));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.pinCode_btn:
                requestPinCode();
                break;
            case R.id.phone_next_btn:
                resetPassword();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget);

        loadStrings();

        // Kept in a field because the countdown changes its text and enabled state.
        pinCodeButton = (Button) findViewById(R.id.pinCode_btn);
        pinCodeButton.setOnClickListener(this);
        findViewById(R.id.phone_next_btn).setOnClickListener(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops further ticks, which would otherwise keep posting updates to this
        // destroyed activity.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
    }
}
