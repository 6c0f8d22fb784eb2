/*
 * Settings screen with four rows: change password and about open their activities, while clear
 * cache and log out ask for confirmation first. Clearing deletes the folder returned by
 * PermissionUtils.getAppFolder and everything under it. Logging out sends a logout request,
 * updates push topics, clears the stored login and finishes with RESULT_OK without waiting for the
 * server's reply.
 */
package com.lorleria.linkeddesigner.activities.shop;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import okhttp3.Request;

import com.lorleria.linkeddesigner.R;
import com.lorleria.linkeddesigner.callback.ResponseCallback;
import com.lorleria.linkeddesigner.util.AppPreferences;
import com.lorleria.linkeddesigner.util.DialogHelper;
import com.lorleria.linkeddesigner.util.PermissionUtils;
import com.lorleria.linkeddesigner.util.ShopApi;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

public class MineSettingActivity extends Activity implements View.OnClickListener {

    private ProgressDialog progressDialog;

    private void clearCache() {
        // The check skips a new clear while a dialog from a previous one is still showing.
        // Deletion runs on the calling thread between show and dismiss.
        if ((progressDialog == null) || !progressDialog.isShowing()) {
            progressDialog = ProgressDialog.show(MineSettingActivity.this, null, "清除中...", true, true);

            File directory = PermissionUtils.getAppFolder();

            deleteRecursively(directory);

            progressDialog.dismiss();
        }
    }

    private void deleteRecursively(File dir) {
        // Deletion is depth-first: children are deleted before their directory, because
        // File.delete fails on a non-empty directory. A missing path is ignored, a null listing is
        // handled like an empty directory, and the starting folder itself is deleted too.
        if (dir.exists()) {
            if (dir.isFile()) {
                dir.delete();
            } else if (dir.isDirectory()) {
                File[] files = new File(dir.getAbsolutePath() + File.separator).listFiles();

                if (files == null || files.length == 0) {
                    dir.delete();
                } else {
                    for (File file : files) {
                        deleteRecursively(file);
                    }
                    dir.delete();
                }
            }
        }
    }

    private void logout() {
        // The server's answer is only logged. Local logout goes ahead right away whatever it
        // returns, even if building the request throws.
        String access_token = AppPreferences.getAccessToken(getApplicationContext());

        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("X-Auth-Token", access_token);
        try {
            ShopApi.logout(getApplicationContext(), headers, "LOGOUT_TASK", new ResponseCallback<String>() {
                @Override
                public void onFailure(int code, Request response, Exception e) {
                    Log.e("doLogOut", code + "");
                }

                @Override
                public void onSuccess(int code, String data) {
                    Log.e("doLogOut", code + "");

                }
            });
        } catch (UnsupportedEncodingException e) {
            Log.e("doLogOut", e.getMessage());
        }

        ShopApi.updatePushTopics(getApplicationContext(), true);

        AppPreferences.clearLogin(getApplicationContext());

        // RESULT_OK goes back to the activity that started this screen.
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public void onClick(View v) {

        // Only the two navigation rows set intent; the confirm rows leave it null, so nothing is
        // started for them.
        Intent intent = null;

        switch (v.getId()) {
            case R.id.change_password_ll:
                intent = new Intent(MineSettingActivity.this, ChangeUserPasswordActivity.class);
                break;
            case R.id.about_ll:
                intent = new Intent(MineSettingActivity.this, AboutActivity.class);
                break;
            case R.id.clear_cache_ll:
                DialogHelper.createConfirmDialog(this, "提醒", "确定清除缓存?", "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        clearCache();
                    }
                }, "取消", null).show();
                break;
            case R.id.logout_ll:
                DialogHelper.createConfirmDialog(this, "提醒", "确定退出应用?", "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        logout();
                    }
                }, "取消", null).show();
                break;
        }

        if (intent != null) {
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        //设置布局  设置点击事件监听器
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_setting);
        findViewById(R.id.change_password_ll).setOnClickListener(this);
        findViewById(R.id.about_ll).setOnClickListener(this);
        findViewById(R.id.clear_cache_ll).setOnClickListener(this);
        findViewById(R.id.logout_ll).setOnClickListener(this);
    }
}
