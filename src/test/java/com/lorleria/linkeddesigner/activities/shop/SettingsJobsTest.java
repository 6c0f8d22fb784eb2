/*
 * Robolectric tests cover the mine tab's settings screens against the ServerRule fake server:
 * about page, password change, cache clearing, logout, profile editing and push settings. Tests
 * click views, answer dialogs through ShadowAlertDialog, read toasts and started intents from
 * shadows, and call idle to run posted work. They then check screen state, the server's stored
 * accounts and AppPreferences. submit fills the three password fields and presses next, and image
 * comes from RegisterJobsTest to write picture files.
 */
package com.lorleria.linkeddesigner.activities.shop;

import static com.lorleria.linkeddesigner.Screens.idle;
import static com.lorleria.linkeddesigner.activities.login.RegisterJobsTest.image;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.google.gson.JsonObject;
import com.lorleria.linkeddesigner.R;
import com.lorleria.linkeddesigner.ServerRule;
import com.lorleria.linkeddesigner.activities.login.LoginActivity;
import com.lorleria.linkeddesigner.model.Shop;
import com.lorleria.linkeddesigner.util.AppPreferences;
import com.lorleria.linkeddesigner.util.PermissionUtils;
import com.lorleria.linkeddesigner.util.ShopApi;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

/** The settings and profile screens of the mine tab, and the push settings. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
    @Rule
    public final ServerRule server = new ServerRule();

    /**
     * Shared application context for preferences and push topics.
     */
    final Context context = ServerRule.context();

    /**
     * The about screen must load its help page with JavaScript on. shouldOverrideUrlLoading
     * returns true and loads the link in the same WebView, so getLastLoadedUrl changes to the
     * link.
     */
    @Test
    public void settingsOpenPasswordChangeAndTheAboutPage() {
        MineSettingActivity settings = Robolectric.setupActivity(MineSettingActivity.class);
        settings.findViewById(R.id.change_password_ll).performClick();
        assertEquals(ChangeUserPasswordActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        settings.findViewById(R.id.about_ll).performClick();
        WebView page = Robolectric.buildActivity(AboutActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get().findViewById(R.id.web_view);
        assertEquals("https://app.example/helpcenter/appabout.html", shadowOf(page).getLastLoadedUrl());
        assertTrue(page.getSettings().getJavaScriptEnabled());
        // a link stays inside the page
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://app.example/helpcenter/faq.html"));
        assertEquals("https://app.example/helpcenter/faq.html", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void passwordChangesWithTheSmsCodeAfterTheFieldChecks() throws Exception {
        server.login("13800000001", "123456");
        // The controller is kept so the screen can be destroyed at the end of the test.
        ActivityController<ChangeUserPasswordActivity> controller = Robolectric.buildActivity(ChangeUserPasswordActivity.class).setup();
        ChangeUserPasswordActivity screen = controller.get();
        EditText pin = screen.findViewById(R.id.pinCode_et);
        // The hint shows the last four digits of the logged-in account's phone.
        assertEquals("接收手机尾号为0001", pin.getHint().toString());
        // Each row holds code, new password, repeat and the expected toast, and each row fails
        // exactly one check in order. "12" fails the code check, "65432" (5 characters) fails the
        // length check that "654321" passes, and "654320" fails only the match.
        String[][] checks = {{"", "", "", "请输入正确的验证码"}, {"12", "", "", "请输入正确的验证码"}, {"1234", "", "", "请输入新密码"},
                {"1234", "65432", "", "新密码长度不正确"}, {"1234", "654321", "", "请再次输入新密码"}, {"1234", "654321", "65432", "确认密码长度不正确"},
                {"1234", "654321", "654320", "两次输入的新密码不一致"}};
        for (String[] check : checks) {
            submit(screen, check[0], check[1], check[2]);
            assertEquals(check[3], ShadowToast.getTextOfLatestToast());
        }
        // no code was sent yet
        submit(screen, "1234", "654321", "654321");
        ServerRule.await(() -> "重置密码失败!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());

        // The code button is disabled as soon as it is tapped. The server records the code it sent
        // under resetPassword/<phone>, and submitting that code finishes the screen and stores the
        // new password on account a1.
        screen.findViewById(R.id.pinCode_btn).performClick();
        assertFalse(screen.findViewById(R.id.pinCode_btn).isEnabled());
        ServerRule.await(() -> server.server.pincodes.containsKey("resetPassword/13800000001"));
        submit(screen, server.server.pincodes.get("resetPassword/13800000001"), "654321", "654321");
        ServerRule.await(screen::isFinishing);
        assertEquals("654321", server.server.item("accounts", "a1").get("password").getAsString());
        controller.destroy();
    }

    /**
     * A file at the top of the app folder and one in a subfolder are created. Cancelling must keep
     * them, and confirming must remove the whole folder, subfolder included.
     */
    @Test
    public void clearingTheCacheDeletesTheAppFolderOnlyWhenConfirmed() throws Exception {
        File folder = PermissionUtils.getAppFolder(), photo = new File(folder, "photo.jpg"), nested = new File(folder, "thumbs/small.jpg");
        nested.getParentFile().mkdirs();
        new FileOutputStream(photo).close();
        new FileOutputStream(nested).close();
        MineSettingActivity settings = Robolectric.setupActivity(MineSettingActivity.class);
        settings.findViewById(R.id.clear_cache_ll).performClick();
        assertEquals("确定清除缓存?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(photo.exists());
        settings.findViewById(R.id.clear_cache_ll).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(folder.exists());
    }

    /**
     * Logout is run from settings opened for result by the main screen's team tab. After the
     * confirmation, settings must finish with RESULT_OK, with token and account cleared but the
     * host kept. Once the server's tokens are gone, feeding that result back must send the main
     * screen to LoginActivity and finish it.
     */
    @Test
    public void logoutClearsTheLoginKeepsTheHostAndGoesBackToLogin() throws Exception {
        server.login("13800000001", "123456");
        Intent main = new Intent(context, SupplierMainActivity.class).putExtra("SHOP_ID", "s1").putExtra("SHOP_CATEGORY", "xgt")
                .putExtra("SHOP_NAME", "星河效果图").putExtra("isFromApp", true);
        SupplierMainActivity home = Robolectric.buildActivity(SupplierMainActivity.class, main).setup().get();
        // The shop is saved to preferences asynchronously; the team tab is used only after it
        // exists.
        ServerRule.await(() -> AppPreferences.getShop(context) != null);
        home.findViewById(R.id.tab_team).performClick();
        idle();
        home.findViewById(R.id.setting_ll).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(home).getNextStartedActivityForResult();
        MineSettingActivity settings = Robolectric.buildActivity(MineSettingActivity.class, opened.intent).setup().get();
        settings.findViewById(R.id.logout_ll).performClick();
        assertEquals("确定退出应用?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertTrue(settings.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        assertNull(AppPreferences.getAccessToken(context));
        assertNull(AppPreferences.getAccount(context));
        // The server host survives logout, so the next login goes to the same server.
        assertEquals(server.server.host(), AppPreferences.getHost(context));
        ServerRule.await(() -> server.server.tokens.isEmpty());
        shadowOf(home).receiveResult(opened.intent, Activity.RESULT_OK, null);
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    /**
     * The profile opens read-only with the account's stored fields, and the edit icon enables
     * them. A new name, an emptied email and a cropped gallery avatar are then saved. The server
     * and AppPreferences must both show the name and the uploaded avatar URL.
     */
    @Test
    public void profileSavesEditedFieldsAndANewAvatar() throws Exception {
        server.login("13800000001", "123456");
        MineActivity mine = Robolectric.setupActivity(MineActivity.class);
        EditText name = mine.findViewById(R.id.user_name_et), email = mine.findViewById(R.id.email_et);
        assertEquals("13800000001", ((EditText) mine.findViewById(R.id.account_et)).getText().toString());
        assertEquals("星河设计有限公司", ((EditText) mine.findViewById(R.id.company_name_et)).getText().toString());
        assertEquals("021-55550001", ((EditText) mine.findViewById(R.id.mine_connection_et)).getText().toString());
        assertEquals("星河设计", name.getText().toString());
        assertFalse(name.isEnabled());

        mine.findViewById(R.id.mine_edit_iv).performClick();
        assertTrue(name.isEnabled());
        name.setText("星河设计工作室");
        email.setText("");
        // a picture from the gallery, cropped
        mine.findViewById(R.id.mine_logo_iv).performClick();
        // Item 1 of the avatar dialog is the gallery, which starts ACTION_PICK.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pick = shadowOf(mine).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(mine).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image(new File(context.getCacheDir(), "picked.png")))));
        Intent crop = shadowOf(mine).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // No crop app runs here, so the test writes an image at the EXTRA_OUTPUT path before
        // reporting the crop as done.
        image(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(mine).receiveResult(crop, Activity.RESULT_OK, new Intent());

        mine.findViewById(R.id.mine_save_iv).performClick();
        // The save icon hides once the save round trip has finished.
        ServerRule.await(() -> mine.findViewById(R.id.mine_save_iv).getVisibility() == View.GONE);
        JsonObject stored = server.server.item("accounts", "a1");
        assertEquals("星河设计工作室", stored.get("name").getAsString());
        // Clearing the field removes the email from the stored account instead of storing an empty
        // string.
        assertNull(ShopServer.str(stored, "email"));
        String avatar = stored.get("avatarUrl").getAsString();
        assertTrue(avatar.startsWith(server.server.host() + "/api/v1/files/"));
        assertEquals(avatar, AppPreferences.getAccount(context).getAvatarUrl());
        assertEquals("星河设计工作室", AppPreferences.getAccount(context).getName());
        mine.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(mine).getResultCode());
    }

    /**
     * A second tap on the edit icon with unsaved changes asks whether to save. Declining must
     * restore the loaded name, disable the field and leave the server's name unchanged.
     */
    @Test
    public void leavingAnEditedProfileAsksAndDiscardingRestoresIt() throws Exception {
        server.login("13800000001", "123456");
        MineActivity mine = Robolectric.setupActivity(MineActivity.class);
        EditText name = mine.findViewById(R.id.user_name_et);
        mine.findViewById(R.id.mine_edit_iv).performClick();
        name.setText("别的名字");
        mine.findViewById(R.id.mine_edit_iv).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("资料已修改，是否保存？", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("星河设计", name.getText().toString());
        assertFalse(name.isEnabled());
        assertEquals("星河设计", server.server.item("accounts", "a1").get("name").getAsString());
    }

    /**
     * The shop is saved and topics are reset, then the topics that login and opening the shop
     * subscribe are added by hand. Both toggles start on, and turning both off must leave only the
     * account and shop topics. A fresh screen must show both off, and turning system back on must
     * resubscribe both system topics and store the setting for a1.
     */
    @Test
    public void pushSettingsSwitchTheirTopicsAndAreRemembered() throws Exception {
        server.login("13800000001", "123456");
        Shop shop = ShopApi.fromJson(server.server.item("shops", "s1").toString(), Shop.class);
        AppPreferences.saveShop(context, shop);
        for (String topic : MiPushClient.getAllTopic(context)) {
            MiPushClient.unsubscribe(context, topic, null);
        }
        // what logging in and opening the shop subscribe
        ShopApi.setAccountPushTopics(context, "s1", true);
        ShopApi.subscribeShopPush(context, shop);
        MessageSettingActivity screen = Robolectric.setupActivity(MessageSettingActivity.class);
        ToggleButton excellent = screen.findViewById(R.id.excellent_toggle), system = screen.findViewById(R.id.system_push_toggle);
        assertTrue(excellent.isChecked() && system.isChecked());
        excellent.performClick();
        system.performClick();
        List<String> topics = MiPushClient.getAllTopic(context);
        // getAllTopic's own order is compared here, not a sorted set.
        assertEquals("[logged, account_a1, shop_s1]", topics.toString());

        screen = Robolectric.setupActivity(MessageSettingActivity.class);
        excellent = screen.findViewById(R.id.excellent_toggle);
        system = screen.findViewById(R.id.system_push_toggle);
        assertFalse(excellent.isChecked() || system.isChecked());
        system.performClick();
        assertTrue(MiPushClient.getAllTopic(context).containsAll(Arrays.asList("system", "system_上海市")));
        assertTrue(AppPreferences.getPlatformSetting(context, "a1"));
    }

    /**
     * Fills code, new password and repeat in that order, then presses next so the screen runs its
     * field checks.
     */
    static void submit(ChangeUserPasswordActivity screen, String pin, String password, String repeat) {
        ((EditText) screen.findViewById(R.id.pinCode_et)).setText(pin);
        ((EditText) screen.findViewById(R.id.password_et)).setText(password);
        ((EditText) screen.findViewById(R.id.password_et2)).setText(repeat);
        screen.findViewById(R.id.phone_next_btn).performClick();
    }
}
