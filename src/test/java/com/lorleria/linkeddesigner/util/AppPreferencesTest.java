/*
 * Checks with Robolectric that AppPreferences keeps login, shop, host, album and platform settings
 * and permission labels in the application context. It also checks that clearLogin and clearShop
 * each remove only their own entries. logIn parses one access-token JSON with ShopApi.fromJson and
 * saves four things from it: the token, the account, the account's first short shop as the current
 * shop, and a full shop. Each test then reads these back.
 */
package com.lorleria.linkeddesigner.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.lorleria.linkeddesigner.model.AccessTokenBean;
import com.lorleria.linkeddesigner.model.PermissionsAllModel;
import com.lorleria.linkeddesigner.model.Shop;
import com.lorleria.linkeddesigner.model.ShortShop;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** AppPreferences keeps and clears login, shop and settings. */
@RunWith(RobolectricTestRunner.class)
public class AppPreferencesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private void logIn() throws Exception {
        // The account carries a birthday and one short shop with a categoryId, so the test can
        // confirm that nested fields and dates survive saving.
        AccessTokenBean bean = ShopApi.fromJson("{\"token\":\"t-1\",\"account\":{\"id\":\"a1\",\"type\":\"supplier\","
                + "\"birthday\":\"1990-05-06 07:08\",\"shortShops\":[{\"id\":\"s1\",\"name\":\"店一\",\"categoryId\":\"xgt\"}]}}",
                AccessTokenBean.class);
        AppPreferences.saveAccessToken(context, bean);
        AppPreferences.saveAccount(context, bean.getAccount());
        AppPreferences.saveCurrentShop(context, bean.getAccount().getShortShops().get(0));
        AppPreferences.saveShop(context, ShopApi.fromJson("{\"id\":\"s1\",\"name\":\"店一\"}", Shop.class));
    }

    @Test
    public void keepsLoginAndClearsItButNotHostOrSettings() throws Exception {
        logIn();
        AppPreferences.saveHost(context, "http://127.0.0.1:1");
        AppPreferences.saveAlbumSetting(context, "al1", false);

        assertEquals("t-1", AppPreferences.getAccessToken(context));
        assertEquals("a1", AppPreferences.getAccount(context).getId());
        // The expected Date is parsed from the same string with ShopApi.fromJson, so the check
        // holds whatever date format or time zone that parser uses.
        assertEquals(ShopApi.fromJson("\"1990-05-06 07:08\"", java.util.Date.class), AppPreferences.getAccount(context).getBirthday());
        ShortShop current = AppPreferences.getCurrentShop(context);
        assertEquals("s1", current.getId());
        assertEquals("xgt", current.getCategoryId());
        assertEquals("店一", AppPreferences.getShop(context).getName());
        // Kind "album" and id "x9" fill the path. The saved account's id a1 and type supplier
        // become shareUserId and shareUserType. The host saved just before does not appear in the
        // link.
        assertEquals("https://www.shareportal.example/album/x9/share.html?shareUserId=a1&shareUserType=supplier",
                AppPreferences.buildShareUrl(context, "album", "x9"));

        // After this, token, account, current shop and shop all read as null. The host and the
        // album setting saved earlier stay.
        AppPreferences.clearLogin(context);
        assertNull(AppPreferences.getAccessToken(context));
        assertNull(AppPreferences.getAccount(context));
        assertNull(AppPreferences.getCurrentShop(context));
        assertNull(AppPreferences.getShop(context));
        assertEquals("http://127.0.0.1:1", AppPreferences.getHost(context));
        assertEquals(false, AppPreferences.getAlbumSetting(context, "al1"));
        // A platform setting that was never saved reads as true.
        assertTrue(AppPreferences.getPlatformSetting(context, "never-saved"));
    }

    @Test
    public void clearShopKeepsLogin() throws Exception {
        logIn();
        // clearShop empties both the current short shop and the full shop but leaves the token.
        AppPreferences.clearShop(context);
        assertNull(AppPreferences.getCurrentShop(context));
        assertNull(AppPreferences.getShop(context));
        assertEquals("t-1", AppPreferences.getAccessToken(context));
    }

    @Test
    public void permissionLabelsByLevel() throws Exception {
        AppPreferences.savePermissions(context, ShopApi.fromJson("{\"level1\":[{\"label\":\"订单\",\"value\":\"order\"}],"
                + "\"level2\":[{\"label\":\"钱包\",\"value\":\"wallet\"}]}", PermissionsAllModel.class));
        assertEquals("订单", AppPreferences.getPermissionLabelMap(context, 1).get("order"));
        assertEquals("钱包", AppPreferences.getPermissionLabelMap(context, 2).get("wallet"));
        // The saved JSON has no level3 list, so level 3 gives an empty collection rather than
        // null.
        assertTrue(AppPreferences.getPermissionFieldValues(context, 3).isEmpty());
    }
}
