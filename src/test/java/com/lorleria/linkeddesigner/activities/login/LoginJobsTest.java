/*
 * Drives the login screen under Robolectric against ServerRule's fake server. It covers how
 * startup routes from what AppPreferences stored, how the form is checked, and where each kind of
 * account and review state lands after a login. It also covers the host setting dialog, the
 * approved-without-shop screen and the shop list. start() builds the launcher through its full
 * lifecycle. login() first clears the stored login so the form is always used, then waits for the
 * progress dialog and returns the screen that was opened. Assertions read both AppPreferences and
 * the server's token map.
 */
package com.lorleria.linkeddesigner.activities.login;

import static com.lorleria.linkeddesigner.Screens.click;
import static com.lorleria.linkeddesigner.Screens.open;
import static com.lorleria.linkeddesigner.Screens.toast;
import static com.lorleria.linkeddesigner.Screens.type;
import static com.lorleria.linkeddesigner.ServerRule.await;
import static com.lorleria.linkeddesigner.ServerRule.context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.lorleria.linkeddesigner.R;
import com.lorleria.linkeddesigner.ServerRule;
import com.lorleria.linkeddesigner.activities.accounts.ShopListActivity;
import com.lorleria.linkeddesigner.activities.shop.NewShopInfoActivity;
import com.lorleria.linkeddesigner.activities.shop.SupplierMainActivity;
import com.lorleria.linkeddesigner.model.Account;
import com.lorleria.linkeddesigner.util.AppPreferences;
import com.lorleria.linkeddesigner.util.ShopApi;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Starting, logging in and routing, the host setting, picking a shop. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
    @Rule
    public final ServerRule server = new ServerRule();

    /** The launcher, as the app starts. */
    public static LoginActivity start() {
        // setup() runs create, start and resume, so any routing from stored data has already
        // happened when this returns.
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /** After a logout, types the credentials on the login screen and taps login; the screen it opens, or null. */
    static Intent login(String username, String password) throws InterruptedException {
        // Without clearing, start() could route from the stored account and the form would never
        // be used.
        AppPreferences.clearLogin(context());
        LoginActivity activity = start();
        type(activity, R.id.account_et, username);
        type(activity, R.id.password_et, password);
        click(activity, R.id.login_btn);
        // Waits for the progress dialog opened by the login click to close, which happens once the
        // request has been answered.
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void startLogsInAgainFromTheStoredAccount() throws Exception {
        // With nothing stored, startup stays on the login screen.
        assertNull(shadowOf(start()).getNextStartedActivity());
        server.login("13800000001", "123456");
        Intent main = shadowOf(start()).getNextStartedActivity();
        assertEquals(SupplierMainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("s1", main.getStringExtra("SHOP_ID"));
        assertEquals("xgt", main.getStringExtra("SHOP_CATEGORY"));
        assertEquals("星河效果图", main.getStringExtra("SHOP_NAME"));
        assertTrue(main.getBooleanExtra("isFromApp", false));

        // An account still stored without a current shop is routed to the shop list.
        AppPreferences.clearShop(context());
        open(ShopListActivity.class, shadowOf(start()).getNextStartedActivity());
        server.login("13800000008", "123456");
        open(ReviewSuccessActivity.class, shadowOf(start()).getNextStartedActivity());
        // An account with no shop permissions is stopped with a toast and opens nothing.
        AppPreferences.saveAccount(context(), ShopApi.fromJson("{\"type\":\"bypass\",\"shopPermissions\":[]}", Account.class));
        assertNull(shadowOf(start()).getNextStartedActivity());
        assertEquals("你还未被授权管理店铺,如需帮助请联系管理员!", toast());

        // An update (installed version newer than the one stored at login) asks for a fresh login.
        assertNotNull(login("13800000002", "123456"));
        // Bumping the version code reported by the package manager makes the one stored at login
        // older than the installed one.
        shadowOf(context().getPackageManager()).getInternalMutablePackageInfo(context().getPackageName()).versionCode++;
        assertNull(shadowOf(start()).getNextStartedActivity());
    }

    @Test
    public void loginChecksTheFormAndRoutesByAccountAndReview() throws Exception {
        LoginActivity activity = start();
        // The form checks run in order: account empty, password empty, then password length, with
        // five characters being too few.
        click(activity, R.id.login_btn);
        assertEquals("请输入账号", toast());
        type(activity, R.id.account_et, "13800000002");
        click(activity, R.id.login_btn);
        assertEquals(activity.getString(R.string.password_empty), toast());
        type(activity, R.id.password_et, "12345");
        click(activity, R.id.login_btn);
        assertEquals(activity.getString(R.string.password_length_not_right), toast());

        // An account with one shop goes straight to the main screen and stores that shop, the
        // account and a token the server knows.
        Intent main = login("13800000002", "123456");
        assertEquals(SupplierMainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("s3", main.getStringExtra("SHOP_ID"));
        assertEquals("s3", AppPreferences.getCurrentShop(context()).getId());
        assertEquals("a2", AppPreferences.getAccount(context()).getId());
        assertTrue(server.server.tokens.containsKey(AppPreferences.getAccessToken(context())));

        // Accounts with more than one shop are sent to the shop list.
        assertEquals(ShopListActivity.class.getName(), login("13800000001", "123456").getComponent().getClassName());
        assertEquals(ShopListActivity.class.getName(), login("zhangwei", "123456").getComponent().getClassName());
        // The other accounts land on the screen for their registration or review state.
        assertEquals(ReviewSuccessActivity.class.getName(), login("13800000008", "123456").getComponent().getClassName());
        assertEquals(StudioRegisterActivity.class.getName(), login("13800000009", "123456").getComponent().getClassName());
        assertEquals(CompanyRegisterActivity.class.getName(), login("13800000010", "123456").getComponent().getClassName());
        Intent waiting = login("13800000004", "123456");
        assertEquals(RegisterWaitingActivity.class.getName(), waiting.getComponent().getClassName());
        // The waiting and failed screens get the account kind as USER_TYPE_KEY, 0 for one account
        // and 1 for the other.
        assertEquals(0, waiting.getIntExtra("USER_TYPE_KEY", -1));
        Intent failed = login("13800000005", "123456");
        assertEquals(ReviewFailedActivity.class.getName(), failed.getComponent().getClassName());
        assertEquals(1, failed.getIntExtra("USER_TYPE_KEY", -1));

        // A buyer account and a wrong password are both refused with a toast, and no screen opens.
        assertNull(login("13800000007", "123456"));
        assertEquals("请使用卖家账号登录!", toast());
        assertNull(login("13800000002", "654321"));
        assertEquals("手机号与密码不匹配!", toast());
    }

    @Test
    public void hostSettingRefusesABlankEntry() throws Exception {
        LoginActivity activity = start();
        click(activity, R.id.config_iv);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's only view is the text field, filled with the current host.
        EditText host = (EditText) shadowOf(dialog).getView();
        assertEquals(server.server.host(), host.getText().toString());
        // Input made only of spaces counts as blank; the toast shows and the stored host stays
        // unchanged.
        host.setText("  ");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("HOST不能为空!", toast());
        assertEquals(server.server.host(), AppPreferences.getHost(context()));

        click(activity, R.id.config_iv);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(" http://127.0.0.1:1 ");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://127.0.0.1:1", AppPreferences.getHost(context()));
        // The login now goes to that host, where nothing answers.
        assertNull(login("13800000002", "123456"));
        assertEquals("登录失败!", toast());
    }

    @Test
    public void approvedSupplierWithoutShopGoesOnToOpenOne() throws Exception {
        ReviewSuccessActivity activity = open(ReviewSuccessActivity.class, login("13800000008", "123456"));
        // Opening a shop starts the new-shop screen and closes this one.
        click(activity, R.id.open_shop_btn);
        assertEquals(NewShopInfoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pickTheShopToManage() throws Exception {
        ShopListActivity activity = open(ShopListActivity.class, login("13800000001", "123456"));
        ListView list = (ListView) activity.findViewById(R.id.listView);
        // The account has two shops, one row each.
        assertEquals(2, list.getAdapter().getCount());
        // populateItems creates the child views, so the row's text can be read.
        shadowOf(list).populateItems();
        assertEquals("星河BIM", ((android.widget.TextView) list.getChildAt(1)).getText().toString());
        // Picking row 1 stores s2 as the current shop, opens the main screen with its category and
        // closes the list.
        shadowOf(list).performItemClick(1);
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(SupplierMainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("s2", main.getStringExtra("SHOP_ID"));
        assertEquals("bim", main.getStringExtra("SHOP_CATEGORY"));
        assertEquals("s2", AppPreferences.getCurrentShop(context()).getId());
        assertTrue(activity.isFinishing());
    }
}
