package com.lorleria.linkeddesigner.messages;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.lorleria.linkeddesigner.R;
import com.lorleria.linkeddesigner.adapters.NotificationAdapter;
import com.lorleria.linkeddesigner.callback.ResponseCallback;
import com.lorleria.linkeddesigner.model.NotificationDataModel;
import com.lorleria.linkeddesigner.util.AppPreferences;
import com.lorleria.linkeddesigner.util.DialogHelper;
import com.lorleria.linkeddesigner.util.ShopApi;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Request;

/**
 * The message centre: the current shop's project activity and the system messages, each with its
 * unread count and latest message, from the notification overview.
 */
public class MessageInfoActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_info);
        final ListView listView = (ListView) findViewById(R.id.list_view);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("X-Auth-Token", AppPreferences.getAccessToken(getApplicationContext()));
        ShopApi.getNotificationOverview(getApplicationContext(), params, "DOWNLOAD_OBJECT", "shop",
                AppPreferences.getCurrentShop(getApplicationContext()).getId(), new ResponseCallback<String>() {
            @Override
            public void onSuccess(int statusCode, String content) {
                ArrayList<NotificationDataModel> items = ShopApi.fromJsonType(content,
                        new TypeToken<ArrayList<NotificationDataModel>>() {}.getType());
                listView.setAdapter(new NotificationAdapter(MessageInfoActivity.this, items));
            }

            @Override
            public void onFailure(int statusCode, Request request, Exception e) {
                DialogHelper.showError(MessageInfoActivity.this, statusCode,
                        ShopApi.toErrorResponse(statusCode, e), "获取数据失败!");
            }
        });
    }
}
