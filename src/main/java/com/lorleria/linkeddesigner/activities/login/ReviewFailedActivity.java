/*
 * Shows why a supplier application was rejected and lets the user apply again. onCreate reads the
 * applicant type from the launching intent. It then fetches the current application with the saved
 * access token and writes its verify message into the error text view, parsing the reply as a
 * personal or a company model depending on that type. A progress dialog stays up until the request
 * calls back. Tapping the change button opens the matching registration screen, flagged as a
 * failed application, and closes this screen.
 */
package com.lorleria.linkeddesigner.activities.login;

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
import com.lorleria.linkeddesigner.model.CompanyApplyModel;
import com.lorleria.linkeddesigner.model.ErrorResponse;
import com.lorleria.linkeddesigner.model.PersonalApplyModel;
import com.lorleria.linkeddesigner.util.AppPreferences;
import com.lorleria.linkeddesigner.util.DialogHelper;
import com.lorleria.linkeddesigner.util.ShopApi;

import java.util.HashMap;

/**
 * 审核失败页面Activity
 */
public class ReviewFailedActivity extends Activity implements View.OnClickListener {
    /**
     * 0 selects the personal flow and 1 the company flow. Every branch tests only these two, so
     * any other value loads nothing and leaves the button with no action.
     */
    private int userType;
    private String loadingMessage;
    private TextView errorView;
    private ProgressDialog progressDialog;

    private void loadPersonalInfo() {
        String accessToken = AppPreferences.getAccessToken(getApplicationContext());
        if (accessToken != null) {
            // Assigned before the request starts so that both callbacks can dismiss it. The last
            // argument lets the user cancel it with the back key.
            progressDialog = ProgressDialog.show(this, null, loadingMessage,
                    true, true);
            HashMap<String, String> headers = new HashMap<>();
            headers.put("X-Auth-Token", accessToken);
            // Both user types use the same applications request; only the model class used to
            // parse the reply differs.
            ShopApi.getSupplierApplications(getApplicationContext(), headers, "APPLY_INFO_TASK", new ResponseCallback<String>() {
                @Override
                public void onFailure(int statusCode, Request response, Exception ex) {
                    progressDialog.dismiss();
                    ErrorResponse error = ShopApi.toErrorResponse(statusCode, ex);
                    Log.e("downloadInfo", "" + statusCode);
                    Log.e("downloadInfo", error.getMessage());
                    DialogHelper.showError(ReviewFailedActivity.this, statusCode, error, "获取数据失败!");
                }

                @Override
                public void onSuccess(int statusCode, String content) {
                    progressDialog.dismiss();
                    // The reply is parsed as a personal application, and its verify message
                    // replaces the error view text.
                    PersonalApplyModel model = ShopApi.fromJson(content, PersonalApplyModel.class);
                    errorView.setText(model.getVerifyMessage());
                }
            });
        } else {
            // Without a token, neither a request nor a dialog is made, so the error view keeps its
            // layout text.
            Log.e("downloadInfo", "accessToken is null");
        }
    }

    private void loadCompanyInfo() {
        String accessToken = AppPreferences.getAccessToken(getApplicationContext());
        if (accessToken != null) {
            progressDialog = ProgressDialog.show(this, null, loadingMessage,
                    true, true);
            HashMap<String, String> headers = new HashMap<>();
            headers.put("X-Auth-Token", accessToken);
            ShopApi.getSupplierApplications(getApplicationContext(), headers, "APPLY_INFO_TASK", new ResponseCallback<String>() {
                @Override
                public void onFailure(int statusCode, Request response, Exception ex) {
                    progressDialog.dismiss();
                    ErrorResponse error = ShopApi.toErrorResponse(statusCode, ex);
                    Log.e("downloadInfo", "" + statusCode);
                    Log.e("downloadInfo", error.getMessage());
                    DialogHelper.showError(ReviewFailedActivity.this, statusCode, error, "获取数据失败!");
                }

                @Override
                public void onSuccess(int statusCode, String content) {
                    progressDialog.dismiss();
                    // Same request as the personal flow, but the reply is parsed as a company
                    // application before its verify message is shown.
                    CompanyApplyModel model = ShopApi.fromJson(content, CompanyApplyModel.class);
                    errorView.setText(model.getVerifyMessage());
                }
            });
        } else {
            Log.e("downloadInfo", "accessToken is null");
        }
    }

    @Override
    public void onClick(View v) {
        // StudioRegisterActivity reads this flag to refill its form from the server. Finishing
        // removes this screen from the back stack.
        if (userType == 0) {
            Intent intent = new Intent(this, StudioRegisterActivity.class);
            intent.putExtra("PERSONAL_APPLY_FAILED", true);
            startActivity(intent);
            this.finish();
        } else if (userType == 1) {
            Intent intent = new Intent(this, CompanyRegisterActivity.class);
            intent.putExtra("COMPANY_APPLY_FAILED", true);
            startActivity(intent);
            this.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review_failed);
        loadingMessage = getResources().getString(R.string.data_download_waiting);
        // Defaults to 0, so a launch without the extra is treated as the personal flow.
        userType = this.getIntent().getIntExtra("USER_TYPE_KEY", 0);
        this.findViewById(R.id.change_btn).setOnClickListener(this);
        errorView = (TextView) this.findViewById(R.id.error_tv);
        if (userType == 0) {
            loadPersonalInfo();
        } else if (userType == 1) {
            loadCompanyInfo();
        }
    }
}
