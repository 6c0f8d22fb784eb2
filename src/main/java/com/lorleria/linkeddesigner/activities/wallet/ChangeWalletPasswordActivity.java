/*
 * Resets the wallet payment password in two steps. First, requestPinCode asks the server to send a
 * pin code for the stored username and starts a 60-second countdown that keeps the pin button
 * disabled. Then resetPassword checks a 4-character pin and two matching 6-character passwords and
 * posts them for the current shop. loadStrings must run first in onCreate, because both steps read
 * its messages and the stored mobile number and username. onDestroy stops the countdown timer.
 */
package com.lorleria.linkeddesigner.activities.wallet;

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
import com.lorleria.linkeddesigner.model.Account;
import com.lorleria.linkeddesigner.model.ErrorResponse;
import com.lorleria.linkeddesigner.model.ResetPaymentPasswordModel;
import com.lorleria.linkeddesigner.util.AppPreferences;
import com.lorleria.linkeddesigner.util.DialogHelper;
import com.lorleria.linkeddesigner.util.KeyboardUtil;
import com.lorleria.linkeddesigner.util.ShopApi;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 重置支付密码界面
 * */
public class ChangeWalletPasswordActivity extends Activity implements View.OnClickListener{
	private EditText pinCodeEt;
    /**
     * Seconds left before the pin button becomes active again; it is set back to 60 when the
     * countdown ends.
     */
    private int countdownSeconds = 60;
	/**
	 * Runs on a background thread, so each tick posts its work to the UI thread. countdownSeconds
	 * and the button are therefore only touched on the main thread.
	 */
	private Timer countdownTimer;
	private Button pinCodeButton;
	private ProgressDialog progressDialog;
	private String mobile;
	private String username; 
	private String payPasswordEmptyMsg;
	private String payPasswordLengthWrongMsg;
	private String confirmPasswordEmptyMsg;
	private String confirmPasswordLengthWrongMsg;
	private String passwordNotMatchMsg;
	private String clickGetText;
	private String secondsText;
	private String supplyFailedMsg;
	private String rightPincodeMsg;
	private String waitingMsg;
	
	private void loadStrings(){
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
		waitingMsg = getResources().getString(R.string.data_waiting);
	}
	private void requestPinCode() {
		String accessToken = AppPreferences.getAccessToken(getApplicationContext());
		if(accessToken == null){
			DialogHelper.showToast(ChangeWalletPasswordActivity.this, "accessToken is null");
		}else {
			HashMap<String, String> headers = new HashMap<String, String>();
			headers.put("X-Auth-Token", accessToken);
			// Disabling the button stops repeated taps from starting a second timer while one is
			// running.
			pinCodeButton.setEnabled(false);
			pinCodeButton.setText(countdownSeconds + secondsText);
			countdownTimer = new Timer();
			// With delay 0 and period 1000 ms, the first tick runs at once. The label shows 60 and
			// then quickly 59, and reaches 0 on the 60th tick, about 59 seconds after the tap.
			countdownTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Decrements before checking, so the stop case is reached with exactly
							// 0 and the label never shows 0.
							countdownSeconds--;
							if (countdownSeconds == 0) {
								countdownTimer.cancel();
								// Resetting to 60 lets the next request start a full countdown
								// again.
								countdownSeconds = 60;
								pinCodeButton.setText(clickGetText);
								pinCodeButton.setEnabled(true);
							} else {
								pinCodeButton.setText(countdownSeconds
										+ secondsText);
							}
						}
					});
				}
			}, 0, 1000);
			// The countdown has already started before the request is sent, so it keeps running
			// even if the request fails.
			try {
				ShopApi.resetPaymentPincode(getApplicationContext(), headers, "APPLY_PINCODE_TASK", username, new ResponseCallback<String>() {
					
					@Override
					public void onFailure(int responseCode, Request response, Exception e) {
				    	ErrorResponse errorResponse = ShopApi.toErrorResponse(responseCode, e);
				    	DialogHelper.showError(ChangeWalletPasswordActivity.this, responseCode, errorResponse, "获取Pin码失败!");
					}
					@Override
					public void onSuccess(int responseCode, String rawData) {
						Log.e("pincode responseCode", responseCode+"");
					}
				});
			} catch (UnsupportedEncodingException e1) {
				Toast.makeText(this, supplyFailedMsg, Toast.LENGTH_SHORT).show();
			}  
		}
	}
	
	private void resetPassword(){
		String accessToken = AppPreferences.getAccessToken(getApplicationContext());
		if(accessToken == null){
			DialogHelper.showToast(ChangeWalletPasswordActivity.this, "accessToken is null");
		}else {
			String pinCode = pinCodeEt.getText().toString();
			// The pin must be exactly 4 characters after trimming; an empty pin also fails the
			// length test.
			if (pinCode.trim().equals("") || pinCode.trim().length() != 4) {
				DialogHelper.showToast(this, rightPincodeMsg);
			} else {
				EditText passwordEt = (EditText) findViewById(R.id.password_et);
				EditText confirmPasswordEt = (EditText) findViewById(R.id.password_et2);
				String user_payPwd = passwordEt.getText().toString();
				String user_confirm_payPwd = confirmPasswordEt.getText().toString();
				if (user_payPwd.trim().equals("")) {
					DialogHelper.showToast(ChangeWalletPasswordActivity.this, payPasswordEmptyMsg);
				} else if (user_payPwd.trim().length() != 6) {
					DialogHelper.showToast(ChangeWalletPasswordActivity.this, payPasswordLengthWrongMsg);
				} else if (user_confirm_payPwd.trim().equals("")) {
					DialogHelper.showToast(ChangeWalletPasswordActivity.this, confirmPasswordEmptyMsg);
				} else if (user_confirm_payPwd.trim().length() != 6) {
					DialogHelper.showToast(ChangeWalletPasswordActivity.this, confirmPasswordLengthWrongMsg);
				} else if (!user_payPwd.trim().equals(
						user_confirm_payPwd.trim())) {
					DialogHelper.showToast(ChangeWalletPasswordActivity.this, passwordNotMatchMsg);
				} else {
					// Hides the keyboard before the blocking dialog appears, so it does not stay
					// over the screen.
					hideKeyboard();
					// The dialog is cancelable and is dismissed in both callbacks and when the
					// encoding exception is caught.
					progressDialog = ProgressDialog.show(ChangeWalletPasswordActivity.this, null, waitingMsg, true, true);
					ResetPaymentPasswordModel reset = new ResetPaymentPasswordModel();
					reset.setPincode(pinCode);
					reset.setPaymentPassword(user_payPwd.trim());
					reset.setRepeatPaymentPassword(user_confirm_payPwd.trim());
					HashMap<String, String> headers = new HashMap<String, String>();
					headers.put("X-Auth-Token", accessToken);
					headers.put("Content-Type", "application/json");
					try {
						String shopId = AppPreferences.getCurrentShop(getApplicationContext()).getId();
						ShopApi.resetPaymentPassword(getApplicationContext(), headers, "RESET_TASK", shopId, reset, new ResponseCallback<String>() {
							
							@Override
							public void onFailure(int responseCode, Request response, Exception e) {
								progressDialog.dismiss();
								ErrorResponse errorResponse = ShopApi
										.toErrorResponse(responseCode, e);
								Log.e("reset onError", responseCode+"");
								Log.e("reset onError", errorResponse.getMessage());
								DialogHelper.showError(ChangeWalletPasswordActivity.this, responseCode,errorResponse, "重置密码失败!");
							}

							@Override
							public void onSuccess(int responseCode, String rawData) {
								progressDialog.dismiss();
								// The screen closes on success without setting a result.
								finish();		
							}
						});
					} catch (UnsupportedEncodingException e1) {
						Log.e("reset", e1.getMessage());
						progressDialog.dismiss();
					}
				}
			}	
		}
	}
	private void hideKeyboard() {
		KeyboardUtil.hideKeyboard(findViewById(R.id.pinCode_et));
		KeyboardUtil.hideKeyboard(findViewById(R.id.password_et));
		KeyboardUtil.hideKeyboard(findViewById(R.id.password_et2));
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.pinCode_btn://获取PIN码
				requestPinCode();
				break;
			case R.id.phone_next_btn:
				resetPassword();
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_wallet_password);
		
		loadStrings();
		pinCodeEt = (EditText) findViewById(R.id.pinCode_et);
		// Shows the last four characters of the stored mobile number as the hint. The number must
		// have at least four characters, or substring throws during onCreate.
		pinCodeEt.setHint(String.format("接收手机尾号为%s",mobile.substring(mobile.length()-4)));
		pinCodeButton = (Button) findViewById(R.id.pinCode_btn);
		pinCodeButton.setOnClickListener(this);
		findViewById(R.id.phone_next_btn).setOnClickListener(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The timer is only created after a pin request, so it may still be null here.
		if (countdownTimer != null) {
			countdownTimer.cancel();
		}
	}
}
