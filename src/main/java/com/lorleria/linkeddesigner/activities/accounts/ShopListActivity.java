/*
 * Lists the shops of the stored account; tapping one saves it as the current shop and opens that
 * shop's main screen.
 */
package com.lorleria.linkeddesigner.activities.accounts;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lorleria.linkeddesigner.R;
import com.lorleria.linkeddesigner.adapters.ShortShopAdapter;
import com.lorleria.linkeddesigner.model.Account;
import com.lorleria.linkeddesigner.model.ShortShop;
import com.lorleria.linkeddesigner.util.AppPreferences;
import com.lorleria.linkeddesigner.util.ShopNavigator;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class ShopListActivity extends Activity
{
    private ArrayList<ShortShop> shops;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_shop_list);

        Account account = AppPreferences.getAccount(this.getApplicationContext());
        // The same list backs the adapter and the click handler, so a tapped row's position
        // indexes it directly with no offset.
        shops = account.getShortShops();

        ListView listView = (ListView) this.findViewById(R.id.listView);
        ShortShopAdapter adapter = new ShortShopAdapter(this.getApplicationContext(), shops);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ShortShop shop = shops.get(position);
                try {
                    // If saving throws UnsupportedEncodingException the stack trace is printed and
                    // the shop is opened anyway, so the stored current shop may differ from the
                    // one shown.
                    AppPreferences.saveCurrentShop(getApplicationContext(),shop);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                ShopNavigator.openShopMain(ShopListActivity.this, shop);
            }
        });
    }
}
