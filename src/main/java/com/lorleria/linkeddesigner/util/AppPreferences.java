/*
 * Stores and reads app state in one private SharedPreferences file named "DATA_MAPS", using static
 * methods that each take a Context. The file handle is opened on first use and cached in a static
 * field, so every later call reuses it. Objects such as the account, shop, current shop and
 * permission tree are kept as JSON text made by ShopApi.toJson and rebuilt by ShopApi.fromJson.
 * Plain values (token, host, version code, per-id boolean flags) are stored directly. Every writer
 * calls commit() and returns its success flag.
 */
package com.lorleria.linkeddesigner.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorleria.linkeddesigner.model.AccessTokenBean;
import com.lorleria.linkeddesigner.model.Account;
import com.lorleria.linkeddesigner.model.FieldValueModel;
import com.lorleria.linkeddesigner.model.PermissionsAllModel;
import com.lorleria.linkeddesigner.model.Shop;
import com.lorleria.linkeddesigner.model.ShortShop;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 保存App的各项设置
 *
 */
public class AppPreferences {
    /**
     * Cached handle set by initPreferences; once set, it is reused whatever Context later callers
     * pass.
     */
    private static SharedPreferences preferences;

    private static synchronized void initPreferences(Context context) {
        preferences = context.getSharedPreferences("DATA_MAPS", Context.MODE_PRIVATE);
    }

    /**
     * Lazily opens the preferences file the first time any accessor runs, so callers never need a
     * separate setup call.
     */
    private static SharedPreferences getPreferences(Context context) {
        if (preferences == null) {
            initPreferences(context);
        }
        return preferences;
    }

    /**
     * Writes synchronously via commit(); getVersionCode returns 0 until this has been called once.
     */
    public static boolean saveVersionCode(Context context, int versionCode) {
        SharedPreferences preferences = getPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("VERSION_CODE", versionCode);
        return editor.commit();
    }

    public static int getVersionCode(Context context) {
        return getPreferences(context).getInt("VERSION_CODE", 0);
    }

    public static String getAccessToken(Context context) {
        return getPreferences(context).getString("access_token", null);
    }

    /**
     * Only the token string from the bean is kept under "access_token"; clearLogin removes it
     * again.
     */
    public static boolean saveAccessToken(Context context, AccessTokenBean accessTokenBean) {
        String accessToken = accessTokenBean.getToken();
        SharedPreferences preferences = getPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("access_token", accessToken);
        return editor.commit();
    }

    /**
     * Returns null when no account JSON has been saved or after clearLogin removed it; otherwise
     * the stored JSON is parsed back into an Account.
     */
    public static Account getAccount(Context context) {
        String accountStr = getPreferences(context).getString("account", null);
        if (accountStr != null) {
            return ShopApi.fromJson(accountStr, Account.class);
        }
        return null;
    }

    /**
     * Replaces any previous account JSON; getAccount and buildShareUrl read it back.
     */
    public static boolean saveAccount(Context context, Account account) throws UnsupportedEncodingException {
        SharedPreferences preferences = getPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("account", ShopApi.toJson(account));
        return editor.commit();
    }

    public static boolean savePermissions(Context context, PermissionsAllModel model) throws UnsupportedEncodingException {
        SharedPreferences preferences = getPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("PERMISSIONS", ShopApi.toJson(model));
        return editor.commit();
    }

    /**
     * "SHOP" and "CURRENT_SHOP" are separate keys for a full Shop and a ShortShop; both are
     * removed by clearLogin and clearShop.
     */
    public static boolean saveShop(Context context, Shop shop) throws UnsupportedEncodingException {
        SharedPreferences preferences = getPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("SHOP", ShopApi.toJson(shop));
        return editor.commit();
    }

    public static boolean saveCurrentShop(Context context, ShortShop shop) throws UnsupportedEncodingException {
        SharedPreferences preferences = getPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("CURRENT_SHOP", ShopApi.toJson(shop));
        return editor.commit();
    }

    /**
     * Returns null until savePermissions has stored a model; getPermissionFieldValues turns that
     * null into an empty list.
     */
    public static PermissionsAllModel getPermissions(Context context) {
        String modelStr = getPreferences(context).getString("PERMISSIONS", null);
        if (modelStr != null) {
            return ShopApi.fromJson(modelStr, PermissionsAllModel.class);
        }
        return null;
    }

    public static Shop getShop(Context context) {
        String shopStr = getPreferences(context).getString("SHOP", null);
        if (shopStr != null) {
            return ShopApi.fromJson(shopStr, Shop.class);
        }
        return null;
    }

    public static ShortShop getCurrentShop(Context context) {
        String currentShopStr = getPreferences(context).getString("CURRENT_SHOP", null);
        if (currentShopStr != null) {
            return ShopApi.fromJson(currentShopStr, ShortShop.class);
        }
        return null;
    }

    public static boolean saveHost(Context context, String host) {
        SharedPreferences preferences = getPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("HOST", host);
        return editor.commit();
    }

    /**
     * Falls back to a built-in default address when saveHost has never stored one.
     */
    public static String getHost(Context context) {
        return getPreferences(context).getString("HOST", "https://api.shareportal.example");
    }

    /**
     * Ends a session by removing the token, account, shop and current shop, while PERMISSIONS,
     * HOST, VERSION_CODE and the album and platform flags stay in place.
     */
    public static boolean clearLogin(Context context) {
        SharedPreferences preferences = getPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        // On an Android editor, putString with null removes the key, so the getters above return
        // their null defaults afterwards.
        editor.putString("access_token", null);
        editor.putString("account", null);
        editor.putString("CURRENT_SHOP", null);
        editor.putString("SHOP", null);
        return editor.commit();
    }

    /**
     * Drops only the two shop entries and keeps the login token and account.
     */
    public static boolean clearShop(Context context) {
        SharedPreferences preferences = getPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("CURRENT_SHOP", null);
        editor.putString("SHOP", null);
        return editor.commit();
    }

    /**
     * Maps each permission value to its label for the given level; if two entries share a value,
     * the later label overwrites the earlier one in the map. An unknown level or missing
     * permissions gives an empty map.
     */
    public static HashMap<String, String> getPermissionLabelMap(Context context, int level) {
        HashMap<String, String> permissionLabels = new HashMap<>();
        ArrayList<FieldValueModel> permissionFieldValues = getPermissionFieldValues(context, level);
        for (FieldValueModel permissionFieldValue : permissionFieldValues) {
            permissionLabels.put(permissionFieldValue.getValue(), permissionFieldValue.getLabel());
        }
        return permissionLabels;
    }

    /**
     * Level 1 and 2 return the stored model's own lists; any other level, or no saved permissions,
     * yields a fresh empty list.
     */
    public static ArrayList<FieldValueModel> getPermissionFieldValues(Context context, int level) {
        PermissionsAllModel model = getPermissions(context);
        if (model != null) {
            if (level == 1) {
                return model.getLevel1();
            } else if (level == 2) {
                return model.getLevel2();
            } else {
                return new ArrayList<>();
            }
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Builds the share link from type and id plus the saved account's id and type, so an account
     * must have been stored by saveAccount first.
     */
    public static String buildShareUrl(Context context, String type, String id) {
        Account account = AppPreferences.getAccount(context);
        return String.format("https://www.shareportal.example/%s/%s/share.html?shareUserId=%s&shareUserType=%s",
                type, id, account.getId(), account.getType());
    }

    /**
     * The key is the prefix joined with the id, e.g. id "42" becomes "ALBUM_SETTING42", so each
     * album has its own flag.
     */
    public static boolean saveAlbumSetting(Context context, String id, boolean ads) {
        SharedPreferences preferences = getPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("ALBUM_SETTING" + id, ads);
        return editor.commit();
    }

    public static boolean getAlbumSetting(Context context, String id) {
        // An album whose flag was never saved reads as true.
        return getPreferences(context).getBoolean("ALBUM_SETTING" + id, true);
    }

    /**
     * Same per-key scheme as the album flags, using "PLATFORM_SETTING" plus result as the key; an
     * unsaved key reads as true.
     */
    public static boolean savePlatformSetting(Context context, String result, boolean ads) {
        SharedPreferences preferences = getPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("PLATFORM_SETTING" + result, ads);
        return editor.commit();
    }

    public static boolean getPlatformSetting(Context context, String result) {
        return getPreferences(context).getBoolean("PLATFORM_SETTING" + result, true);
    }
}
