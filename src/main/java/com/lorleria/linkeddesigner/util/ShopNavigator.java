/*
 * Picks the shops an account may act on and opens the supplier main screen for one of them,
 * updating push topic subscriptions on the way. openShopMain finishes the caller.
 * openShopMainNewTask also swaps the saved current shop and replaces the whole task.
 */
package com.lorleria.linkeddesigner.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lorleria.linkeddesigner.activities.shop.SupplierMainActivity;
import com.lorleria.linkeddesigner.model.Account;
import com.lorleria.linkeddesigner.model.ShortShop;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class ShopNavigator {

    /**
     * Suppliers get all their shops. "bypass" accounts get the list stored under a permission
     * chosen by create; levels 1 and 2 pick the same name and other levels use the empty string.
     * Any other type gets an empty list.
     */
    public static ArrayList<ShortShop> loadShopsForAccount(Context context, boolean create) {
        Account account = AppPreferences.getAccount(context);
        ArrayList<ShortShop> shortShops;
        if (account.getType().equals("supplier")) {
            shortShops = account.getShortShops();
        } else if (account.getType().equals("bypass")) {
            String permission = "";
            if (create) {
                if (account.getLevel() == 1) {
                    permission = "create_bypassAccount";
                } else if (account.getLevel() == 2) {
                    permission = "create_bypassAccount";
                }
            } else {
                if (account.getLevel() == 1) {
                    permission = "manage_bypassAccount";
                } else if (account.getLevel() == 2) {
                    permission = "manage_bypassAccount";
                }
            }
            shortShops = (ArrayList) account.getShortShopsWithPermission(permission, "").get(permission);
        } else {
            shortShops = new ArrayList<>();
        }
        return shortShops;
    }

    public static void openShopMain(Activity c, ShortShop shop) {
        ShopApi.setAccountPushTopics(c.getApplicationContext(), shop.getId(), true);
        Intent i = new Intent(c, SupplierMainActivity.class);
        i.putExtra("SHOP_ID", shop.getId());
        i.putExtra("SHOP_CATEGORY", shop.getCategoryId());
        i.putExtra("SHOP_NAME", shop.getName());
        i.putExtra("isFromApp", true);
        c.startActivity(i);
        c.finish();
    }

    /**
     * The old topics are dropped and the stored shop cleared before the new shop is saved and its
     * topics set, so clearing cannot remove the shop being saved. CLEAR_TASK removes the caller's
     * activities, so no finish call is made here.
     */
    public static void openShopMainNewTask(Activity c, ShortShop shop) throws UnsupportedEncodingException {
        ShopApi.updatePushTopics(c.getApplicationContext(), false);
        AppPreferences.clearShop(c.getApplicationContext());
        AppPreferences.saveCurrentShop(c.getApplicationContext(), shop);
        ShopApi.setAccountPushTopics(c.getApplicationContext(), shop.getId(), false);
        Intent i = new Intent(c, SupplierMainActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        i.putExtra("SHOP_ID", shop.getId());
        i.putExtra("SHOP_CATEGORY", shop.getCategoryId());
        i.putExtra("SHOP_NAME", shop.getName());
        i.putExtra("isFromApp", true);
        c.startActivity(i);
    }
}
