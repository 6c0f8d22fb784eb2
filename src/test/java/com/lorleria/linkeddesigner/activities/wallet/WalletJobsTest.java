/*
 * Robolectric tests walk the wallet screens against ServerRule's fake server: opening the wallet
 * or its activation from the main screen, activating with an SMS code, balance, withdrawals and
 * their checks, withdrawal accounts, card binding, password reset, transaction history and
 * recharge. Most tests start with login(), which stores the account's short shop list; per the
 * class comment, index 0 is the shop with a wallet and index 1 the one without. start builds an
 * activity through setup. follow waits for the next started intent, checks its class and builds
 * that screen from it, which lets a test move from screen to screen. dialogAfter and toastAfter
 * pair a click with the message it produced, and wallet reads the server's stored wallet for a
 * shop.
 */
package com.lorleria.linkeddesigner.activities.wallet;

import static com.lorleria.linkeddesigner.Screens.settle;
import static com.lorleria.linkeddesigner.Screens.text;
import static com.lorleria.linkeddesigner.Screens.toastAfter;
import static com.lorleria.linkeddesigner.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lorleria.linkeddesigner.R;
import com.lorleria.linkeddesigner.ServerRule;
import com.lorleria.linkeddesigner.activities.shop.SupplierMainActivity;
import com.lorleria.linkeddesigner.library.PullToRefreshListView;
import com.lorleria.linkeddesigner.model.ShortShop;
import com.lorleria.linkeddesigner.util.AppPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Wallet jobs, as the supplier 13800000001 reaches them (shop s1 has wallet wl1, s2 has none). */
@RunWith(RobolectricTestRunner.class)
public class WalletJobsTest {
    @Rule
    public final ServerRule server = new ServerRule();

    /**
     * Filled by login(). Tests that switch to index 1 via AppPreferences.saveCurrentShop act on
     * the shop without a wallet.
     */
    private List<ShortShop> shops;

    private void login() throws Exception {
        shops = server.login("13800000001", "123456").getAccount().getShortShops();
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The screen the activity started next, opened with the intent it built. */
    private static <T extends Activity> T follow(Activity from, Class<T> type) throws Exception {
        // Waits because screens usually start the next activity only after a server answer comes
        // back.
        ServerRule.await(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails here if the click led to a different screen than expected.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    private static AlertDialog dialogAfter(Activity a, int clicked) throws Exception {
        // Remembers the dialog shown before the click, so an older dialog is not mistaken for the
        // new one.
        Dialog before = ShadowAlertDialog.getLatestDialog();
        a.findViewById(clicked).performClick();
        // ProgressDialog extends AlertDialog, so loading dialogs are skipped and the wait lasts
        // until a message dialog appears.
        ServerRule.await(() -> ShadowAlertDialog.getLatestAlertDialog() != before
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Presses the dialog's positive button (its listener runs from the main looper). */
    private static void ok(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    /**
     * Looks up the wallet record by shopId. The result is null when the shop has none, as checked
     * for s2 after a failed activation.
     */
    private JsonObject wallet(String shopId) {
        return server.server.find("wallets", "shopId", shopId);
    }

    @Test
    public void mineTabOpensTheWalletOrItsActivation() throws Exception {
        login();
        Intent main = new Intent(ServerRule.context(), SupplierMainActivity.class);
        main.putExtra("SHOP_ID", shops.get(0).getId());
        main.putExtra("SHOP_CATEGORY", shops.get(0).getCategoryId());
        main.putExtra("SHOP_NAME", shops.get(0).getName());
        main.putExtra("isFromApp", true);
        ActivityController<SupplierMainActivity> screen = Robolectric.buildActivity(SupplierMainActivity.class, main).setup();
        SupplierMainActivity activity = screen.get();
        // Opens the main screen's mine tab. The wait below covers its wallet entry appearing only
        // after the tab's content loads.
        activity.findViewById(R.id.tab_team).performClick();
        ServerRule.await(() -> activity.findViewById(R.id.wallet_ll) != null);

        activity.findViewById(R.id.wallet_ll).performClick();
        follow(activity, WalletInfoActivity.class);

        // Switches the current shop to the one without a wallet, so the same entry now leads to
        // activation.
        AppPreferences.saveCurrentShop(ServerRule.context(), shops.get(1));
        activity.findViewById(R.id.wallet_ll).performClick();
        follow(activity, NewWalletActivity.class);

        // With every token gone, the wallet request fails and the expired-login message comes up.
        server.server.tokens.clear();
        assertEquals("登录已过期，请重新登录!", message(dialogAfter(activity, R.id.wallet_ll)));

        // The wait cancelled and the screen left before the wallet comes: its answer opens nothing.
        login();
        CountDownLatch answer = new CountDownLatch(1);
        // The wallet route blocks on the latch until the screen has been destroyed, and its late
        // answer must start no activity.
        server.server.on("GET /shops/{shopId}/wallet", r -> {
            answer.await();
            return new JsonObject();
        });
        activity.findViewById(R.id.wallet_ll).performClick();
        ShadowAlertDialog.getLatestDialog().cancel();
        screen.pause().stop().destroy();
        answer.countDown();
        settle();
        assertNull(shadowOf(activity).peekNextStartedActivity());
    }

    @Test
    public void activateTheWalletWithTheSmsCode() throws Exception {
        login();
        AppPreferences.saveCurrentShop(ServerRule.context(), shops.get(1));
        NewWalletActivity activity = start(NewWalletActivity.class, new Intent());
        activity.findViewById(R.id.pinCode_btn).performClick();
        // The code button turns disabled right after the click.
        assertFalse(activity.findViewById(R.id.pinCode_btn).isEnabled());
        // The fake server stores each issued code under purpose/phone. The test waits for it, then
        // types the exact code.
        ServerRule.await(() -> server.server.pincodes.containsKey("activateWallet/13800000001"));

        type(activity, R.id.pinCode_et, server.server.pincodes.get("activateWallet/13800000001"));
        type(activity, R.id.password_et, "246810");
        type(activity, R.id.password_et2, "246810");
        activity.findViewById(R.id.phone_next_btn).performClick();
        follow(activity, WalletInfoActivity.class);

        // Activation moves on to the wallet screen and finishes itself.
        assertTrue(activity.isFinishing());
        assertEquals("246810", wallet("s2").get("paymentPassword").getAsString());
        // The locally saved account is updated too: it is marked activated and carries the new
        // wallet's server id.
        assertTrue(AppPreferences.getAccount(ServerRule.context()).isWalletActivated());
        assertEquals(wallet("s2").get("id").getAsString(), AppPreferences.getAccount(ServerRule.context()).getWalletId());
    }

    @Test
    public void activationChecksTheFieldsInOrderAndTheCode() throws Exception {
        login();
        AppPreferences.saveCurrentShop(ServerRule.context(), shops.get(1));
        NewWalletActivity activity = start(NewWalletActivity.class, new Intent());
        // Each row holds code, password, confirmation and the expected dialog. The order shows the
        // checks run top to bottom: a 3-character code fails and a 4-character one passes, then
        // each password field is checked for presence and six digits, and finally the two must
        // match.
        String[][] cases = {
                {"123", "", "", "请输入正确的验证码"},
                {"1234", "", "", "请输入支付密码"},
                {"1234", "12345", "", "支付密码须为6位数字"},
                {"1234", "123456", "", "请再次输入支付密码"},
                {"1234", "123456", "1234567", "确认支付密码须为6位数字"},
                {"1234", "123456", "654321", "两次输入的支付密码不一致"}};
        for (String[] c : cases) {
            type(activity, R.id.pinCode_et, c[0]);
            type(activity, R.id.password_et, c[1]);
            type(activity, R.id.password_et2, c[2]);
            assertEquals(c[3], message(dialogAfter(activity, R.id.phone_next_btn)));
        }
        // All fields are now valid, but no code was requested for this shop, so the server rejects
        // 1234 and no wallet is created.
        type(activity, R.id.password_et2, "123456");
        assertEquals("验证码错误!", toastAfter(activity, R.id.phone_next_btn));
        assertNull(wallet("s2"));
    }

    @Test
    public void walletShowsBalanceAndMoneyInTransit() throws Exception {
        login();
        WalletInfoActivity activity = start(WalletInfoActivity.class, new Intent());
        // The balance shows 80.00 and 12.00 is in transit, so the total is 80 + 12 = 92.00.
        ServerRule.await(() -> text(activity, R.id.money_tv).equals("80.00"));
        assertEquals("92.00", text(activity, R.id.total_money_tv));
        assertEquals("进行中的项目已到账 12.00 元, 暂不可提现.", text(activity, R.id.on_way_tv));

        activity.findViewById(R.id.wallet_setting_ll).performClick();
        BankAccountActivity settings = follow(activity, BankAccountActivity.class);
        settings.findViewById(R.id.tixianzhanghao_ll).performClick();
        follow(settings, TiXianInfoActivity.class);
        settings.findViewById(R.id.xiugaizhifu_ll).performClick();
        follow(settings, ChangeWalletPasswordActivity.class);
    }

    @Test
    public void withdrawWithThePaymentPassword() throws Exception {
        login();
        WalletInfoActivity info = start(WalletInfoActivity.class, new Intent());
        info.findViewById(R.id.tixian_ll).performClick();
        WithdrawActivity activity = follow(info, WithdrawActivity.class);
        ServerRule.await(() -> text(activity, R.id.left_money_tv).equals("80.00"));
        assertEquals("中国工商银行 (0001)", text(activity, R.id.account_tv));

        // Asks to withdraw 30 of the 80.00 balance.
        type(activity, R.id.money_et, "30");
        AlertDialog password = dialogAfter(activity, R.id.confirm_btn);
        ((EditText) password.findViewById(R.id.pswView)).setText("135790");
        ServerRule.await(() -> "提现申请成功!".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        ok(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        // Server amounts are in cents: 8000 − 3000 = 5000, shown as 50.00. The third history
        // record is the withdrawal, with type 2 and amount −3000.
        assertEquals(5000, wallet("s1").get("balance").getAsInt());
        JsonObject history = server.server.list("transactionHistories").get(2);
        assertEquals(2, history.get("type").getAsInt());
        assertEquals(-3000, history.get("amount").getAsInt());

        // Hands WalletInfoActivity the OK result for the withdrawal screen it started, which makes
        // it reload and show 50.00.
        shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        ServerRule.await(() -> text(info, R.id.money_tv).equals("50.00"));
    }

    @Test
    public void withdrawalChecksAmountPasswordAndAccount() throws Exception {
        login();
        WithdrawActivity activity = start(WithdrawActivity.class, new Intent());
        ServerRule.await(() -> text(activity, R.id.left_money_tv).equals("80.00"));
        // Rows run in check order. 5000.01 also exceeds the 80.00 available, yet gets the
        // daily-limit message, so the daily limit is checked before the balance.
        String[][] cases = {
                {"", "请输入金额!"}, {"1a", "金额必须为数字!"}, {"0", "金额必须为正数!"},
                {"5000.01", "已超出当日提现额度!"}, {"80.01", "已超出可提现金额!"}};
        for (String[] c : cases) {
            type(activity, R.id.money_et, c[0]);
            assertEquals(c[1], toastAfter(activity, R.id.confirm_btn));
        }

        type(activity, R.id.money_et, "80");
        AlertDialog password = dialogAfter(activity, R.id.confirm_btn);
        // "Forget" in the password dialog opens the password reset screen. The test then opens a
        // fresh dialog.
        password.findViewById(R.id.forget_tv).performClick();
        follow(activity, ChangeWalletPasswordActivity.class);
        AlertDialog again = dialogAfter(activity, R.id.confirm_btn);
        // Counts toasts first, because the wrong-password toast arrives asynchronously and only a
        // new one should end the wait.
        int shown = ShadowToast.shownToastCount();
        ((EditText) again.findViewById(R.id.pswView)).setText("111111");
        ServerRule.await(() -> ShadowToast.shownToastCount() > shown);
        assertEquals("支付密码错误!", ShadowToast.getTextOfLatestToast());
        // The rejected password leaves the balance at 8000 cents.
        assertEquals(8000, wallet("s1").get("balance").getAsInt());

        activity.findViewById(R.id.account_ll).performClick();
        // The default of true means this assertion passes only if the account screen was opened
        // with isNormal set to false (pick mode).
        assertFalse(follow(activity, TiXianInfoActivity.class).getIntent().getBooleanExtra("isNormal", true));

        // With every account removed on the server, the refresh leaves the screen without a card.
        // The wait lasts until its loading dialog closes.
        server.server.list("withdrawalAccountInfos").clear();
        activity.findViewById(R.id.refresh_rl).performClick();
        Dialog loading = ShadowAlertDialog.getLatestDialog();
        ServerRule.await(() -> !loading.isShowing());
        assertEquals("您尚未添加银行卡!", toastAfter(activity, R.id.confirm_btn));
    }

    @Test
    public void addPickAndDeleteWithdrawalAccounts() throws Exception {
        login();
        TiXianInfoActivity list = start(TiXianInfoActivity.class, new Intent());
        // Starts with one withdrawal account, the primary one.
        ServerRule.await(() -> ((ViewGroup) list.findViewById(R.id.middle_ll)).getChildCount() == 1);
        assertEquals("中国工商银行(主账号)", text(list, R.id.bank_name));

        list.findViewById(R.id.add_bank_account_ll).performClick();
        BindBankCardActivity bind = follow(list, BindBankCardActivity.class);
        // Card number ending 0002. The server keeps its last four digits as shortAccount, which
        // the lookups below use.
        type(bind, R.id.bank_card_id_et, "6217000000000002");
        bind.findViewById(R.id.choose_bank_ll).performClick();
        AlertDialog banks = ShadowAlertDialog.getLatestAlertDialog();
        // Picks the item at index 3 of the bank list and confirms it with the positive button.
        shadowOf(banks).clickOnItem(3);
        ok(banks);
        assertEquals("中国建设银行", text(bind, R.id.bank_name_tv));
        type(bind, R.id.depositBank_et, "五角场支行");
        // The holder name is not typed here, yet the record below gets an accountName. A new
        // account is added as non-primary.
        bind.findViewById(R.id.confirm_btn).performClick();
        ServerRule.await(bind::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
        JsonObject added = server.server.find("withdrawalAccountInfos", "shortAccount", "0002");
        assertEquals("CCB", added.get("providerName").getAsString());
        assertEquals("星河设计", added.get("accountName").getAsString());
        assertFalse(added.get("primary").getAsBoolean());

        // isNormal false opens the list in pick mode, where tapping an account makes it primary
        // and closes the screen.
        Intent pick = new Intent(ServerRule.context(), TiXianInfoActivity.class).putExtra("isNormal", false);
        TiXianInfoActivity picker = start(TiXianInfoActivity.class, pick);
        ServerRule.await(() -> ((ViewGroup) picker.findViewById(R.id.middle_ll)).getChildCount() == 2);
        ((ViewGroup) picker.findViewById(R.id.middle_ll)).getChildAt(1).performClick();
        ServerRule.await(picker::isFinishing);
        // The second account becomes primary and wa1 stops being primary.
        assertTrue(added.get("primary").getAsBoolean());
        assertFalse(server.server.item("withdrawalAccountInfos", "wa1").get("primary").getAsBoolean());

        // Returns OK to the first list screen so it reloads and shows both accounts.
        shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        ServerRule.await(() -> ((ViewGroup) list.findViewById(R.id.middle_ll)).getChildCount() == 2);
        ((ViewGroup) list.findViewById(R.id.middle_ll)).getChildAt(1).performClick();
        BankCardInfoActivity card = follow(list, BankCardInfoActivity.class);
        assertEquals("中国建设银行 (0002)", text(card, R.id.bank_card_id));
        // Deleting asks for confirmation first. The record is gone from the server once the
        // positive button is pressed.
        assertEquals("解除绑定并删除提现主账号?", message(dialogAfter(card, R.id.delete_ll)));
        ok(ShadowAlertDialog.getLatestAlertDialog());
        ServerRule.await(card::isFinishing);
        assertNull(server.server.find("withdrawalAccountInfos", "shortAccount", "0002"));
    }

    @Test
    public void bindCardChecksTheFieldsInOrder() throws Exception {
        login();
        BindBankCardActivity activity = start(BindBankCardActivity.class, new Intent());
        // Card numbers are checked in order: present, digits only, then length. A 17-digit number
        // fails and a 19-digit one passes on to the bank check.
        String[][] cases = {
                {"", "", "请输入持卡人姓名!"}, {"张三", "", "请输入卡号!"}, {"张三", "6217x", "卡号必须为数字!"},
                {"张三", "62170000000000021", "请输入16位或19位卡号!"}, {"张三", "6217000000000000002", "请选择开户银行!"}};
        for (String[] c : cases) {
            type(activity, R.id.holderNameEt, c[0]);
            type(activity, R.id.bank_card_id_et, c[1]);
            assertEquals(c[2], toastAfter(activity, R.id.confirm_btn));
        }
        activity.findViewById(R.id.choose_bank_ll).performClick();
        // Confirms the bank dialog without choosing an item. That clears the bank check, so the
        // branch check is reached next.
        ok(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("请输入开户支行!", toastAfter(activity, R.id.confirm_btn));
    }

    @Test
    public void resetThePaymentPasswordWithTheSmsCode() throws Exception {
        login();
        ChangeWalletPasswordActivity activity = start(ChangeWalletPasswordActivity.class, new Intent());
        // A 2-character code is refused before any password check.
        type(activity, R.id.pinCode_et, "12");
        assertEquals("请输入正确的验证码", toastAfter(activity, R.id.phone_next_btn));
        type(activity, R.id.pinCode_et, "1234");
        type(activity, R.id.password_et, "246810");
        type(activity, R.id.password_et2, "246811");
        assertEquals("两次输入的支付密码不一致", toastAfter(activity, R.id.phone_next_btn));
        type(activity, R.id.password_et2, "246810");
        // The form is valid now, but no code has been issued yet, so the server refuses 1234.
        assertEquals("验证码错误!", toastAfter(activity, R.id.phone_next_btn));

        activity.findViewById(R.id.pinCode_btn).performClick();
        ServerRule.await(() -> server.server.pincodes.containsKey("resetPaymentPassword/13800000001"));
        type(activity, R.id.pinCode_et, server.server.pincodes.get("resetPaymentPassword/13800000001"));
        // Both password fields still hold 246810. With the issued code typed in, the reset
        // succeeds and the screen closes.
        activity.findViewById(R.id.phone_next_btn).performClick();
        ServerRule.await(activity::isFinishing);
        assertEquals("246810", wallet("s1").get("paymentPassword").getAsString());
    }

    @Test
    public void historyByTypeAndOneTransaction() throws Exception {
        login();
        WalletInfoActivity info = start(WalletInfoActivity.class, new Intent());
        info.findViewById(R.id.jiaoyijilu_ll).performClick();
        DealHistoryActivity activity = follow(info, DealHistoryActivity.class);
        // The first tab lists both kinds. The other two tabs below each filter to one type.
        assertEquals("[提现, 项目收入]", rows(activity, R.id.apply_pull_refresh_list).toString());
        activity.findViewById(R.id.unstart_ll).performClick();
        assertEquals("[项目收入]", rows(activity, R.id.unstart_pull_refresh_list).toString());
        activity.findViewById(R.id.ongoing_ll).performClick();
        assertEquals("[提现]", rows(activity, R.id.ongoing_pull_refresh_list).toString());

        ListView income = listOf(activity, R.id.unstart_pull_refresh_list);
        // Position 1 is the first row of the income list, whose detail shows 10.00.
        income.performItemClick(null, 1, 1);
        DealDetailActivity detail = follow(activity, DealDetailActivity.class);
        ServerRule.await(() -> text(detail, R.id.number_tv).equals("10.00 元"));
        assertEquals("项目收入", text(detail, R.id.type_tv));
        assertEquals("成功", text(detail, R.id.status_tv));
        assertEquals("入账时间", text(detail, R.id.change_tv));
        assertEquals("T2024030501", text(detail, R.id.deal_number_tv));
    }

    private static ListView listOf(Activity a, int id) {
        return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
    }

    /** The type column of the list's rows, once its first page came in. */
    private static List<String> rows(Activity a, int id) throws Exception {
        ListView list = listOf(a, id);
        // Waits until there is a position beyond 0, meaning at least one row has arrived.
        ServerRule.await(() -> list.getAdapter().getCount() > 1);
        List<String> types = new ArrayList<>();
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            // Inflates each row fresh and reads its type label, starting from position 1.
            types.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.type_tv)).getText().toString());
        }
        return types;
    }

    @Test
    public void rechargeChecksTheAmountAndSendsNothing() throws Exception {
        // an orphan: no screen of the first commit starts it, no handler or view id implies a caller
        ChongzhiActivity activity = start(ChongzhiActivity.class, new Intent());
        // Each amount is checked in order: empty, not a number, not positive.
        String[][] cases = {{"", "请输入金额!"}, {"abc", "金额必须为数字!"}, {"0", "金额必须为正数!"}};
        for (String[] c : cases) {
            type(activity, R.id.number_et, c[0]);
            assertEquals(c[1], toastAfter(activity, R.id.confirm_btn));
        }
        // A valid amount of 50 raises no toast and starts no screen: the count stays the same and
        // nothing is queued.
        int shown = ShadowToast.shownToastCount();
        type(activity, R.id.number_et, "50");
        activity.findViewById(R.id.confirm_btn).performClick();
        assertEquals(shown, ShadowToast.shownToastCount());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
