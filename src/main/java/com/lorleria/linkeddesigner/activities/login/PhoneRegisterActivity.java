/*
 * Signs up a new supplier by phone. requestPinCode checks for an 11-character phone, starts a
 * 60-second countdown on the code button on the UI thread, and asks the server to send a code.
 * register checks the phone, a 4-character code and a password of at least 6 characters, then
 * posts a SupplierRegisterModel. On success it stores the returned token and opens the studio or
 * company profile page chosen by userType. The timer is cancelled when the count ends or in
 * onDestroy.
 */
package com.lorleria.linkeddesigner.activities.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import okhttp3.Request;

import com.lorleria.linkeddesigner.R;
import com.lorleria.linkeddesigner.activities.shop.XieYiActivity;
import com.lorleria.linkeddesigner.callback.ResponseCallback;
import com.lorleria.linkeddesigner.model.AccessTokenBean;
import com.lorleria.linkeddesigner.model.ErrorResponse;
import com.lorleria.linkeddesigner.model.SupplierRegisterModel;
import com.lorleria.linkeddesigner.util.AppPreferences;
import com.lorleria.linkeddesigner.util.DialogHelper;
import com.lorleria.linkeddesigner.util.KeyboardUtil;
import com.lorleria.linkeddesigner.util.ShopApi;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class PhoneRegisterActivity extends Activity implements View.OnClickListener {
    /**
     * Shared by the timer ticks; it is reset to 60 when it reaches zero so the next request starts
     * a full countdown.
     */
    private int countdownSeconds = 60;
    /**
     * A new Timer is made per code request and cancelled at zero or in onDestroy.
     */
    private Timer countDownTimer;
    private Button pinCodeButton;
    private ProgressDialog progressDialog;
    /**
     * Read from USER_TYPE_KEY in onCreate, defaulting to 0. In register, any non-zero value counts
     * as company.
     */
    private int userType; //0：个人，1：企业

    private String clickGetText;
    private String secondsText;
    private String supplyFailedMessage;
    private String rightPhoneMessage;
    private String rightPinCodeMessage;
    private String rightPasswordMessage;
    private String registerWaitingMessage;
    private String rightPhoneForPinMessage;
    private String registerFailedMessage;

    private void requestPinCode() {
        EditText phoneEditText = (EditText) findViewById(R.id.phone_et);

        String phoneText = phoneEditText.getText().toString();

        // Length is checked after trimming. For example, "138 0000 0000" trims to 13 characters
        // and is rejected.
        if(phoneText.trim().equals("")||phoneText.trim().length()!=11){
            DialogHelper.showToast(this,rightPhoneForPinMessage);
            return;
        }

        // The button is disabled and shows 60 plus the seconds label at once, before the first
        // tick.
        pinCodeButton.setEnabled(false);
        pinCodeButton.setText(countdownSeconds + secondsText);
        countDownTimer = new Timer();
        // With delay 0 and period 1000 the first tick runs immediately, so the label drops to 59
        // right away. Each tick posts to the UI thread, so countdownSeconds and the button are
        // only touched there. After about 59 more seconds the count reaches 0, the timer is
        // cancelled, and the button is re-enabled.
        countDownTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        countdownSeconds--;
                        if (countdownSeconds == 0) {
                            countDownTimer.cancel();
                            countdownSeconds = 60;
                            pinCodeButton.setText(clickGetText);
                            pinCodeButton.setEnabled(true);
                        } else {
                            pinCodeButton.setText(countdownSeconds + secondsText);
                        }
                    }
                });
            }
        }, 0, 1000);

        // The countdown has already started whatever the outcome; a failed request does not
        // re-enable the button.
        try {
            ShopApi.registerPincode(getApplicationContext(),null, "APPLY_PINCODE_TASK",
                    phoneText, new ResponseCallback<String>() {
                @Override
                public void onFailure(int responseCode, Request response, Exception e) {
                    // Codes 1002 and 1003 are swallowed silently. Every other failure is converted
                    // by toErrorResponse and its message is shown.
                    if (responseCode != 1002 && responseCode != 1003) {
                        ErrorResponse errorResponse = ShopApi.toErrorResponse(responseCode, e);
                        Log.e("pinCode responseCode", errorResponse.getMessage());
                        Toast.makeText(PhoneRegisterActivity.this, errorResponse.getMessage(),
                                Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onSuccess(int responseCode, String responseObject) {
                    Log.e("pinCode responseCode", responseCode + "");
                }
            });
        } catch(UnsupportedEncodingException e) {
            Toast.makeText(this, supplyFailedMessage, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Validation runs in order and stops at the first problem: 11-character phone, then exactly
     * 4-character code, then a password of at least 6 characters, all measured after trimming.
     */
    private void register() {
        EditText phoneEditText = (EditText) findViewById(R.id.phone_et);
        EditText pinCodeEditText = (EditText) findViewById(R.id.pinCode_et);
        EditText passwordEditText = (EditText) findViewById(R.id.password_et);
        String phoneText = phoneEditText.getText().toString();
        String pinCodeText = pinCodeEditText.getText().toString();
        String passwordText = passwordEditText.getText().toString();

        if(phoneText.trim().equals("")||phoneText.trim().length()!=11){
            DialogHelper.showToast(this,rightPhoneMessage);
            return;
        }else if(pinCodeText.trim().equals("")||pinCodeText.trim().length()!=4){
            DialogHelper.showToast(this,rightPinCodeMessage);
            return;
        }else if(passwordText.trim().equals("")||passwordText.trim().length()<6){
            DialogHelper.showToast(this,rightPasswordMessage);
            return;
        }else{
            hideInputKeyboards();
            progressDialog = ProgressDialog.show(this, null, registerWaitingMessage, true, true);
            // The phone number doubles as the account name. The repeat password is copied from the
            // same field, and terms are marked reviewed without a separate check here.
            SupplierRegisterModel supplierRegisterModel = new SupplierRegisterModel();
            supplierRegisterModel.setMobile(phoneText);
            supplierRegisterModel.setName(phoneText);
            supplierRegisterModel.setPassword(passwordText);
            supplierRegisterModel.setPincode(pinCodeText);
            supplierRegisterModel.setRepeatPassword(passwordText);
            supplierRegisterModel.setTermsReviewed(true);
            supplierRegisterModel.setSupplierType(userType==0?"personal":"company");
            HashMap<String, String> map = new HashMap<>();
            // The model is sent as JSON along with the same client headers the login request uses.
            map.put("Content-Type", "application/json");
            map.put("X-Auth-Client" , "android");
            map.put("X-Auth-Port"   , "partyb");
            map.put("X-Auth-DeviceInfo"   , Build.MODEL);
            try {
                ShopApi.registerSupplier(getApplicationContext(),map, "REGISTER_TASK",
                        supplierRegisterModel, new ResponseCallback<String>() {
                    @Override
                    public void onFailure(int responseCode, Request response, Exception e) {
                        progressDialog.dismiss();
                        ErrorResponse errorResponse = ShopApi.toErrorResponse(responseCode, e);
                        Log.e("register onError", responseCode + "");
                        Log.e("register onError", errorResponse.getMessage());
                        DialogHelper.showToast(PhoneRegisterActivity.this, "注册失败!");
                    }

                    @Override
                    public void onSuccess(int responseCode, String responseObject) {
                        AccessTokenBean accessTokenBean = ShopApi.fromJson(responseObject, AccessTokenBean.class);
                        // This activity finishes once the profile page opens, so Back does not
                        // return to the sign-up form. If the token cannot be saved, a toast is
                        // shown and the user stays here.
                        if (AppPreferences.saveAccessToken(getApplicationContext(), accessTokenBean)) {
                            progressDialog.dismiss();
                            Intent startRegisterIntent = userType==0?new Intent(PhoneRegisterActivity.this,StudioRegisterActivity.class):new Intent(PhoneRegisterActivity.this,CompanyRegisterActivity.class);
                            startActivity(startRegisterIntent);
                            finish();
                        }else{
                            progressDialog.dismiss();
                            Toast.makeText(PhoneRegisterActivity.this, registerFailedMessage, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            } catch(UnsupportedEncodingException e) {
                Log.e("register", e.getMessage());
                progressDialog.dismiss();
            }
        }
    }

    //跳转至用户协议页面
    private void openTerms(){
        startActivity(new Intent(this, XieYiActivity.class));
    }

    /**
     * Hides the keyboard for each of the three input fields before the progress dialog appears.
     */
    private void hideInputKeyboards() {
        KeyboardUtil.hideKeyboard(findViewById(R.id.phone_et));
        KeyboardUtil.hideKeyboard(findViewById(R.id.pinCode_et));
        KeyboardUtil.hideKeyboard(findViewById(R.id.password_et));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pinCode_btn:
                requestPinCode();
                break;
            case R.id.phone_next_btn:
                register();
                break;
            case R.id.termTv:
                openTerms();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_register);

        clickGetText = getResources().getString(R.string.click_get);
        secondsText = getResources().getString(R.string.seconds);
        supplyFailedMessage = getResources().getString(R.string.supply_failed);
        rightPhoneMessage = getResources().getString(R.string.right_phone_number);
        rightPinCodeMessage = getResources().getString(R.string.right_pincode);
        rightPasswordMessage = getResources().getString(R.string.right_password);
        registerWaitingMessage = getResources().getString(R.string.register_waiting);
        rightPhoneForPinMessage = getResources().getString(R.string.right_phone_number_get_pincode);
        registerFailedMessage = getResources().getString(R.string.register_failed);

        // Chooses the supplierType sent in register and the profile page opened after success.
        userType=getIntent().getIntExtra("USER_TYPE_KEY",0);

        findViewById(R.id.phone_next_btn).setOnClickListener(this);

        findViewById(R.id.termTv).setOnClickListener(this);

        // Kept as a field because the countdown ticks update its text and enabled state.
        pinCodeButton = (Button) findViewById(R.id.pinCode_btn);

        pinCodeButton.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }
}
