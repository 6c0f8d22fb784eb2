/*
 * Runs in one of two modes, chosen by the "TYPES" extra. Without it, onResume fetches the current
 * shop's notification overview, and a row tap starts this activity again with that row's type.
 * With it, onCreate fetches that type's notifications, shows them, and then asks the server to
 * mark that type read. Every request carries the access token from headers(), and each failure
 * shows an error dialog.
 */
package com.lorleria.linkeddesigner.messages;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.lorleria.linkeddesigner.R;
import com.lorleria.linkeddesigner.adapters.NotificationAdapter;
import com.lorleria.linkeddesigner.adapters.SystemMessageAdapter;
import com.lorleria.linkeddesigner.callback.ResponseCallback;
import com.lorleria.linkeddesigner.model.MessageInfoModel;
import com.lorleria.linkeddesigner.model.NotificationDataModel;
import com.lorleria.linkeddesigner.util.AppPreferences;
import com.lorleria.linkeddesigner.util.DialogHelper;
import com.lorleria.linkeddesigner.util.ShopApi;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Request;

/**
 * The message centre: the current shop's project activity and the system messages, each with its
 * unread count and latest message, from the notification overview. A tapped row opens this screen
 * again with its "TYPES", which lists those notifications and marks them read.
 */
public class MessageInfoActivity extends Activity {

    /**
     * Maps row position to type: row 0 opens "project" and row 1 opens "system", so the overview's
     * rows are expected in this order.
     */
    private static final String[] ROW_TYPES = {"project", "system"};

    private ListView listView;
    private String types;
    private String shopId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_info);
        listView = (ListView) findViewById(R.id.list_view);
        types = getIntent().getStringExtra("TYPES");
        shopId = AppPreferences.getCurrentShop(getApplicationContext()).getId();
        // Detail mode loads once here; list mode loads in onResume instead.
        if (types == null) {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    startActivity(new Intent(MessageInfoActivity.this, MessageInfoActivity.class).putExtra("TYPES", ROW_TYPES[position]));
                }
            });
        } else {
            loadNotifications();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on each return, so the counts of the rows read meanwhile drop.
        if (types == null) {
            ShopApi.getNotificationOverview(getApplicationContext(), headers(), "DOWNLOAD_OBJECT", "shop", shopId, new ResponseCallback<String>() {
                @Override
                public void onSuccess(int statusCode, String content) {
                    ArrayList<NotificationDataModel> items = ShopApi.fromJsonType(content,
                            new TypeToken<ArrayList<NotificationDataModel>>() {}.getType());
                    listView.setAdapter(new NotificationAdapter(MessageInfoActivity.this, items));
                }

                @Override
                public void onFailure(int statusCode, Request request, Exception e) {
                    showFailure(statusCode, e);
                }
            });
        }
    }

    private void loadNotifications() {
        ShopApi.getNotifications(getApplicationContext(), headers(), "DOWNLOAD_LIST", types, "20", 0, "shop", shopId, new ResponseCallback<String>() {
            @Override
            public void onSuccess(int statusCode, String content) {
                // The body is an object whose "content" member holds the array; that member is
                // turned back into text and parsed into the model list.
                ArrayList<MessageInfoModel> messages = ShopApi.fromJsonType(JsonParser.parseString(content).getAsJsonObject().get("content").toString(),
                        new TypeToken<ArrayList<MessageInfoModel>>() {}.getType());
                listView.setAdapter(new SystemMessageAdapter(MessageInfoActivity.this, messages));
                try {
                    // Marked read only after a successful load and with no callback, so the
                    // server's answer is not used; an encoding error is only printed.
                    ShopApi.markNotificationsRead(getApplicationContext(), headers(), "MARK_READ", types, null);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Request request, Exception e) {
                showFailure(statusCode, e);
            }
        });
    }

    private HashMap<String, String> headers() {
        // A new map is built for each request, and the token is read from preferences each time.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("X-Auth-Token", AppPreferences.getAccessToken(getApplicationContext()));
        return params;
    }

    private void showFailure(int statusCode, Exception e) {
        DialogHelper.showError(this, statusCode, ShopApi.toErrorResponse(statusCode, e), "获取数据失败!");
    }
}
