/*
 * Lets the logged-in account switch to another of its shops. onCreate copies the account's shops,
 * except the one stored as current, into shops and shows them in a list; a tap opens that shop's
 * main screen in a new task.
 */
package com.lorleria.linkeddesigner.activities.accounts;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lorleria.linkeddesigner.R;
import com.lorleria.linkeddesigner.adapters.ShortShopAdapter;
import com.lorleria.linkeddesigner.util.ShopNavigator;
import com.lorleria.linkeddesigner.util.AppPreferences;
import com.lorleria.linkeddesigner.model.Account;
import com.lorleria.linkeddesigner.model.ShortShop;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class ChangeShopListActivity extends Activity {

    private ArrayList<ShortShop> shops;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_list);

        shops = new ArrayList<ShortShop>();

        Account account = AppPreferences.getAccount(getApplicationContext());
        ArrayList<ShortShop> loginAccountShortShops = account.getShortShops();
        String currentShopId = AppPreferences.getCurrentShop(getApplicationContext()).getId();

        for (ShortShop loginAccountShortShop : loginAccountShortShops) {
            // Shops are compared by id, so only the current shop is left out; an account with a
            // single shop gets an empty list.
            if (!currentShopId.equals(loginAccountShortShop.getId())) {
                shops.add(loginAccountShortShop);
            }
        }

        ListView shopListView = (ListView) findViewById(R.id.listView);
        // The adapter and the click handler read the same shops list, so a tapped position indexes
        // the shop shown in that row.
        shopListView.setAdapter(new ShortShopAdapter(getApplicationContext(), shops));
        shopListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ShortShop shop = shops.get(position);

                // An encoding failure is only printed, so the tap then has no visible effect.
                try {
                    ShopNavigator.openShopMainNewTask(ChangeShopListActivity.this,
                            shop);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
