/*
 * Shows two toggles for the stored account's push preferences, one for promoted album content and
 * one for system notifications. Each starts from the value read from AppPreferences for the
 * account id. A click sends the toggle's new checked state through ShopApi. Listeners are attached
 * before setChecked, but setChecked does not fire a click listener, so the initial values are not
 * sent back.
 */
package com.lorleria.linkeddesigner.activities.shop;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ToggleButton;

import com.lorleria.linkeddesigner.R;
import com.lorleria.linkeddesigner.util.ShopApi;
import com.lorleria.linkeddesigner.util.AppPreferences;
import com.lorleria.linkeddesigner.model.Account;

public class MessageSettingActivity extends Activity {

    private Account account;
    private ToggleButton excellentToggle, systemPushToggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_message_setting);
        this.account = AppPreferences.getAccount(this.getApplicationContext());
        boolean promotedTopicSettings = AppPreferences.getAlbumSetting(getApplicationContext(), account.getId());
        boolean systemPushSettings = AppPreferences.getPlatformSetting(getApplicationContext(), account.getId());

        excellentToggle = (ToggleButton) findViewById(R.id.excellent_toggle);
        excellentToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isChecked already reflects the toggled state when the click listener runs, so
                // the value sent is the one the user just chose.
                ShopApi.setShopAlbumPromotedTopic(getApplicationContext(), account.getId(), excellentToggle.isChecked());
            }
        });
        excellentToggle.setChecked(promotedTopicSettings);

        systemPushToggle = (ToggleButton) this.findViewById(R.id.system_push_toggle);
        systemPushToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShopApi.updateShopNotifications(getApplicationContext(), account.getId(), systemPushToggle.isChecked());
            }
        });
        systemPushToggle.setChecked(systemPushSettings);
    }
}
