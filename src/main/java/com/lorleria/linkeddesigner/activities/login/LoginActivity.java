/*
 * Runs the seller sign-in screen: it checks the typed account and password, sends them as headers
 * through ShopApi.authenticate, and routes the result by account type and verifyState to the
 * profile, waiting, review-failed or home flows. The approved path goes through routeAfterLogin,
 * which stores the token, account and app version code and then picks a screen from the number of
 * shops on the account. On start, onCreate loads the message strings, wires the click listeners
 * and then calls autoLogin. autoLogin skips the form only when the stored version code is current
 * and a saved account exists. A config dialog also lets the user change the stored server host.
 */
package com.lorleria.linkeddesigner.activities.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import okhttp3.Request;

import com.lorleria.linkeddesigner.R;
import com.lorleria.linkeddesigner.activities.accounts.ShopListActivity;
import com.lorleria.linkeddesigner.callback.ResponseCallback;
import com.lorleria.linkeddesigner.model.AccessTokenBean;
import com.lorleria.linkeddesigner.model.Account;
import com.lorleria.linkeddesigner.model.ShortShop;
import com.lorleria.linkeddesigner.util.AppPreferences;
import com.lorleria.linkeddesigner.util.DialogHelper;
import com.lorleria.linkeddesigner.util.FormatUtils;
import com.lorleria.linkeddesigner.util.KeyboardUtil;
import com.lorleria.linkeddesigner.util.ShopApi;
import com.lorleria.linkeddesigner.util.ShopNavigator;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

public class LoginActivity extends Activity implements View.OnClickListener {
    /**
     * Both fields are set in initViews, which onCreate runs before any click handler can use them.
     */
    private EditText accountEditText;
    private EditText passwordEditText;
    /**
     * Created in login and dismissed on every callback path, and in the catch when authenticate
     * throws.
     */
    private ProgressDialog progressDialog;

    /**
     * These are filled from string resources in onCreate before initViews, so every toast that
     * uses them has text.
     */
    private String accountEmptyMessage;
    private String passwordEmptyMessage;
    private String passwordLengthMessage;
    private String loginWaitingMessage;
    private String loginFailedMessage;
    /**
     * Starts true to match the masked field in the layout; togglePasswordVisibility flips it each
     * time.
     */
    private boolean passwordHidden = true;

    private void initViews() {
        // Gives initial focus to the ll1 container rather than to either text field.
        findViewById(R.id.ll1).requestFocus();
        accountEditText = (EditText) findViewById(R.id.account_et);
        passwordEditText = (EditText) findViewById(R.id.password_et);
        findViewById(R.id.login_btn).setOnClickListener(this);
        findViewById(R.id.showHide_password_iv).setOnClickListener(this);
        findViewById(R.id.register_tv).setOnClickListener(this);
        findViewById(R.id.forget_tv).setOnClickListener(this);
        findViewById(R.id.config_iv).setOnClickListener(this);
    }

    /**
     * Both saves must succeed; && short-circuits, so the account is not saved if the token save
     * fails. The shop count then picks the route: 0 (or null) checks authorization, 1 saves that
     * shop and opens it, and 3 opens the shop list.
     */
    private void routeAfterLogin(AccessTokenBean accessToken) {
        try {
            if (AppPreferences.saveAccessToken(getApplicationContext(), accessToken)
                    && AppPreferences.saveAccount(getApplicationContext(), accessToken.getAccount())
                    ) {
                // autoLogin compares this saved version code against the running one, so writing
                // it here is what lets the next launch of the same build skip the form.
                AppPreferences.saveVersionCode(getApplicationContext(), FormatUtils.getVersionCode(getApplicationContext()));
                ArrayList<ShortShop> shortShops = accessToken.getAccount().getShortShops();
                if (shortShops == null || shortShops.size() == 0) {
                    checkAccountAuthorization(accessToken.getAccount());
                } else if (shortShops != null && shortShops.size() == 1) {
                    try {
                        // A failure to store the current shop is only printed; the shop main
                        // screen opens anyway.
                        AppPreferences.saveCurrentShop(getApplicationContext(), shortShops.get(0));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    ShopNavigator.openShopMain(this, shortShops.get(0));
                } else if (shortShops != null && shortShops.size() > 1) {
                    openShopList();
                }
            } else {
                DialogHelper.showToast(this, loginFailedMessage);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            DialogHelper.showToast(this, loginFailedMessage);
        }
    }

    /**
     * The type match is case-insensitive here. A supplier goes to ReviewSuccessActivity and this
     * screen finishes. Any other type gets a toast and stays on the form.
     */
    private void checkAccountAuthorization(Account account) {
        if (account.getType().equalsIgnoreCase("supplier")) {
            startActivity(new Intent(this, ReviewSuccessActivity.class));
            finish();
        } else {
            DialogHelper.showToast(this, "你还未被授权管理店铺,如需帮助请联系管理员!");
        }
    }

    /**
     * Checks run in order: empty account, empty password, then trimmed password length. For
     * example, "  12345 " trims to 5 characters and shows the length message. The untrimmed text
     * is what gets sent.
     */
    private void login() {
        String accountText = accountEditText.getText().toString();
        String passwordText = passwordEditText.getText().toString();

        if (accountText.trim().equals("")) {
            DialogHelper.showToast(this, accountEmptyMessage);
        } else if (passwordText.trim().equals("")) {
            DialogHelper.showToast(this, passwordEmptyMessage);
        } else if (passwordText.trim().length() < 6) {
            DialogHelper.showToast(this, passwordLengthMessage);
        } else {
            hideKeyboard();

            // Passing true, true makes the dialog indeterminate and cancelable, so the user can
            // dismiss it while the request is still running.
            progressDialog = ProgressDialog.show(this, null, loginWaitingMessage,
                    true, true);

            // Credentials and client details travel as request headers rather than in a body;
            // DeviceInfo takes the device model.
            HashMap<String, String> map = new HashMap<>();
            map.put("X-Auth-Username", accountText);
            map.put("X-Auth-Password", passwordText);
            map.put("X-Auth-Client", "android");
            map.put("X-Auth-Port", "partyb");
            map.put("X-Auth-DeviceInfo", Build.MODEL);
            try {
                ShopApi.authenticate(getApplicationContext(), map, "LOGIN_TASK", new ResponseCallback<String>() {
                    @Override
                    public void onFailure(int responseCode, Request response, Exception e) {
                        progressDialog.dismiss();
                        Log.e("login onError", responseCode + "");
                        // A 401 shows the phone/password mismatch message; any other code shows
                        // the generic failure toast.
                        if (responseCode == 401) {
                            DialogHelper.showToast(LoginActivity.this, "手机号与密码不匹配!");
                        } else {
                            DialogHelper.showToast(LoginActivity.this, "登录失败!");
                        }
                    }

                    @Override
                    public void onSuccess(int responseCode, String responseObject) {
                        // Unlike checkAccountAuthorization, this supplier check is case-sensitive.
                        AccessTokenBean accessTokenBean = ShopApi.fromJson(responseObject, AccessTokenBean.class);
                        Account account = accessTokenBean.getAccount();
                        if(account.getType().equals("supplier")) {
                            // Only the token is saved here. The approved path saves it again,
                            // together with the account, inside routeAfterLogin.
                            if (AppPreferences.saveAccessToken(getApplicationContext(), accessTokenBean)) {
                                progressDialog.dismiss();
                                // The fields are cleared so the form is empty if the user comes
                                // back to this activity. It is not finished in these branches.
                                accountEditText.setText("");
                                passwordEditText.setText("");
                                // A verifyState outside -1 to 2, or a supplierType other than
                                // personal or company, starts nothing. The user stays on the
                                // cleared form.
                                switch (account.getVerifyState()){
                                    case -1:
                                        //跳转至完善资料页
                                        if(account.getSupplierType().equals("personal")){
                                            Intent startRegisterIntent = new Intent(LoginActivity.this, StudioRegisterActivity.class);
                                            startActivity(startRegisterIntent);
                                        }else if(account.getSupplierType().equals("company")){
                                            Intent startRegisterIntent = new Intent(LoginActivity.this, CompanyRegisterActivity.class);
                                            startActivity(startRegisterIntent);
                                        }
                                        break;
                                    case 0:
                                        //跳转至待审核页面
                                        if(account.getSupplierType().equals("personal")){
                                            Intent startPersonalWaitIntent = new Intent(LoginActivity.this, RegisterWaitingActivity.class);
                                            // USER_TYPE_KEY is 0 for personal and 1 for company;
                                            // RegisterWaitingActivity reads it to pick its
                                            // message.
                                            startPersonalWaitIntent.putExtra("USER_TYPE_KEY", 0);
                                            startActivity(startPersonalWaitIntent);
                                        }else if(account.getSupplierType().equals("company")){
                                            Intent startCompanyWaitIntent = new Intent(LoginActivity.this, RegisterWaitingActivity.class);
                                            startCompanyWaitIntent.putExtra("USER_TYPE_KEY", 1);
                                            startActivity(startCompanyWaitIntent);
                                        }
                                        break;
                                    case 1:
                                        //审核通过，跳转至主页面
                                        routeAfterLogin(accessTokenBean);
                                        break;
                                    case 2:
                                        //审核失败，跳转至审核失败页面
                                        if(account.getSupplierType().equals("personal")){
                                            Intent startLoseIntent = new Intent(LoginActivity.this, ReviewFailedActivity.class);
                                            startLoseIntent.putExtra("USER_TYPE_KEY", 0);
                                            startActivity(startLoseIntent);
                                        }else if(account.getSupplierType().equals("company")){
                                            Intent startLoseIntent = new Intent(LoginActivity.this, ReviewFailedActivity.class);
                                            startLoseIntent.putExtra("USER_TYPE_KEY", 1);
                                            startActivity(startLoseIntent);
                                        }
                                        break;
                                }
                            } else {
                                // The token could not be stored, so the login is treated as
                                // failed.
                                progressDialog.dismiss();
                                Toast.makeText(LoginActivity.this, loginFailedMessage, Toast.LENGTH_SHORT).show();
                            }
                        }else if(account.getType().equals("bypass")){
                            // A "bypass" account skips the verifyState check.
                            progressDialog.dismiss();
                            routeAfterLogin(accessTokenBean);
                        }else {
                            // Any type other than supplier or bypass is turned away with a toast.
                            progressDialog.dismiss();
                            Toast.makeText(LoginActivity.this, "请使用卖家账号登录!", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            } catch (UnsupportedEncodingException e) {
                Log.e("login", e.getMessage());
                progressDialog.dismiss();
            }
        }
    }

    private void hideKeyboard() {
        KeyboardUtil.hideKeyboard(findViewById(R.id.account_et));
        KeyboardUtil.hideKeyboard(findViewById(R.id.password_et));
    }

    /**
     * The visible state sets only the visible-password variation, while the hidden state sets text
     * class plus password variation. The selection is moved to the end because changing the input
     * type leaves the cursor elsewhere.
     */
    private void togglePasswordVisibility() {
        if (passwordHidden) {
            passwordEditText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            passwordHidden = false;
        } else {
            passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            passwordHidden = true;
        }
        passwordEditText.setSelection(passwordEditText.getText().length());
    }

    private void openRegister() {
        startActivity(new Intent(this, UserTypeActivity.class));
    }

    private void openForgetPassword() {
        startActivity(new Intent(this, ForgetActivity.class));
    }

    /**
     * Returns early when the version code is unknown (-1) or newer than the stored one. For
     * example, installed 12 against stored 11 returns and leaves the form shown. A missing stored
     * account also leaves the form. With shops, the stored current shop opens if present;
     * otherwise the shop list opens.
     */
    private void autoLogin() {
        int versionCode = FormatUtils.getVersionCode(getApplicationContext());
        if (versionCode == -1 ||
                versionCode > AppPreferences.getVersionCode(getApplicationContext())) {
            return;
        }

        Account account = AppPreferences.getAccount(getApplicationContext());
        if (account != null) {
            if (account.getShortShops() == null || account.getShortShops().size() <= 0) {
                checkAccountAuthorization(account);
            } else {
                ShortShop shop = AppPreferences.getCurrentShop(getApplicationContext());
                if (shop != null) {
                    ShopNavigator.openShopMain(this, shop);
                } else {
                    openShopList();
                }
            }
        }
    }

    /**
     * Finishes this activity so Back from the shop list does not return to the login form.
     */
    private void openShopList() {
        startActivity(new Intent(this, ShopListActivity.class));
        finish();
    }

    /**
     * The field is prefilled with the stored host and the cursor is placed at its end. A blank
     * entry after trimming is rejected with a toast; otherwise the trimmed value is saved. Cancel
     * has no listener and only closes the dialog.
     */
    private void showHostConfigDialog() {
        final EditText hostEditText = new EditText(this);
        hostEditText.setText(AppPreferences.getHost(getApplicationContext()));
        hostEditText.setSelection(AppPreferences.getHost(getApplicationContext()).length());
        DialogHelper.createInputDialog(this, null, "URL Setting",
                hostEditText, "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String hostText = hostEditText.getText().toString().trim();
                        if (hostText.equals("")) {
                            DialogHelper.showToast(LoginActivity.this, "HOST不能为空!");
                        } else {
                            AppPreferences.saveHost(getApplicationContext(), hostText);
                        }
                    }
                }, "取消", null).show();
    }

    @Override
    public void onClick(View v) {
        // Routes every listener set in initViews to its action; other view ids are ignored.
        switch (v.getId()) {
            case R.id.showHide_password_iv:
                togglePasswordVisibility();
                break;
            case R.id.login_btn:
                login();
                break;
            case R.id.register_tv:
                openRegister();
                break;
            case R.id.forget_tv:
                openForgetPassword();
                break;
            case R.id.config_iv:
                showHostConfigDialog();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        accountEmptyMessage = getResources().getString(R.string.account_empty);
        passwordEmptyMessage = getResources().getString(R.string.password_empty);
        passwordLengthMessage = getResources().getString(R.string.password_length_not_right);
        loginWaitingMessage = getResources().getString(R.string.login_waiting);
        loginFailedMessage = getResources().getString(R.string.login_failed);

        // Views must be bound before autoLogin, which may immediately start another activity.
        initViews();

        autoLogin();
    }
}
