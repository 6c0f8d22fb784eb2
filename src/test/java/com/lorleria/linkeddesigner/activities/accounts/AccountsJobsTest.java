/*
 * Drives the sub-account screens end to end under Robolectric against the shop server that
 * ServerRule runs. Each test logs a user in, stores that user's role permissions as the app would,
 * and opens the accounts list. From there it clicks through the search, detail, add, edit and
 * per-shop permission screens. Helpers click list rows and read the intent each click starts, and
 * open and back pass screens and their results along. Loads are awaited on a condition with await.
 * What the app saved is checked by reading the server's stored accounts through the rule's server
 * field.
 */
package com.lorleria.linkeddesigner.activities.accounts;

import static com.lorleria.linkeddesigner.Screens.back;
import static com.lorleria.linkeddesigner.Screens.open;
import static com.lorleria.linkeddesigner.Screens.text;
import static com.lorleria.linkeddesigner.Screens.type;
import static com.lorleria.linkeddesigner.ServerRule.await;
import static com.lorleria.linkeddesigner.ServerRule.context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lorleria.linkeddesigner.R;
import com.lorleria.linkeddesigner.ServerRule;
import com.lorleria.linkeddesigner.activities.projects.MutiChooseActivity;
import com.lorleria.linkeddesigner.library.PullToRefreshListView;
import com.lorleria.linkeddesigner.model.Account;
import com.lorleria.linkeddesigner.model.PermissionsAllModel;
import com.lorleria.linkeddesigner.model.ShopPermissionModel;
import com.lorleria.linkeddesigner.util.AppPreferences;
import com.lorleria.linkeddesigner.util.ShopApi;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Sub-accounts, from the accounts list as the mine tab starts it, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountsJobsTest {
    /**
     * JUnit builds a new test instance, and so a new rule, for each test; tests reach through its
     * server field to read stored records or clear tokens.
     */
    @Rule
    public final ServerRule server = new ServerRule();

    /**
     * The logged-in owner sees two sub-accounts at rows 1 and 2. The shop column joins the names
     * of all shops an account holds permissions on with ", ". Clicking a row starts the detail
     * screen with that Account as the CONTROL_ACCOUNT extra.
     */
    @Test
    public void listShowsSubAccountsByUsernameAndOpensOne() throws Exception {
        AccountsListActivity list = openList("13800000001");
        assertEquals(View.VISIBLE, list.findViewById(R.id.add_iv).getVisibility());
        assertEquals("lina", text(row(list, 1), R.id.accountNameTv));
        assertEquals("普通员工", text(row(list, 1), R.id.roleNameTv));
        assertEquals("zhangwei", text(row(list, 2), R.id.accountNameTv));
        assertEquals("星河效果图, 星河BIM", text(row(list, 2), R.id.shopNameTv));

        Intent detail = clickRow(list, 2);
        assertEquals(AccountDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("zhangwei", ((Account) detail.getParcelableExtra("CONTROL_ACCOUNT")).getUsername());
    }

    /**
     * The adapter count of 1 is the header row alone, so the refused request leaves the list empty
     * of accounts.
     */
    @Test
    public void listShowsTheServersRefusalAndTheExpiredLogin() throws Exception {
        // lina holds neither create_bypassAccount nor manage_bypassAccount
        login("lina");
        AccountsListActivity list = open(AccountsListActivity.class, new Intent(context(), AccountsListActivity.class));
        await(() -> "您没有该功能权限!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, list.findViewById(R.id.add_iv).getVisibility());
        assertEquals(1, rows(list).getAdapter().getCount());

        // Emptying the server's tokens makes the token saved at login unknown without logging out,
        // so the next load takes the expired-login path and shows a dialog instead of a toast.
        server.server.tokens.clear();
        open(AccountsListActivity.class, new Intent(context(), AccountsListActivity.class));
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("登录已过期，请重新登录!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void searchFindsByKeywordAndByShop() throws Exception {
        AccountsListActivity list = openList("13800000001");
        list.findViewById(R.id.search_iv).performClick();
        SearchAccountsActivity search = open(SearchAccountsActivity.class, shadowOf(list).getNextStartedActivity());
        // Counts include the header row, so 3 means two accounts are shown and 2 means one.
        await(() -> rows(search).getAdapter().getCount() == 3);

        ((EditText) search.findViewById(R.id.search_et)).setText("张");
        ((EditText) search.findViewById(R.id.search_et)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // onEditorAction with IME_ACTION_SEARCH runs the search as the keyboard's search key
        // would; setText alone does not change the list here.
        await(() -> rows(search).getAdapter().getCount() == 2);
        assertEquals("zhangwei", text(row(search, 1), R.id.accountNameTv));

        search.findViewById(R.id.clear_btn).performClick();
        await(() -> rows(search).getAdapter().getCount() == 3);
        search.findViewById(R.id.ks_ll).performClick();
        assertEquals(View.VISIBLE, search.findViewById(R.id.filterSv).getVisibility());
        // The filter option is found by its view tag "s1", the same shop id the address tests pass
        // as SHOP_ID. It is then confirmed with commit_tv, after which only the account on that
        // shop remains.
        search.findViewById(R.id.filterSv).findViewWithTag("s1").performClick();
        search.findViewById(R.id.commit_tv).performClick();
        await(() -> rows(search).getAdapter().getCount() == 2);
        assertEquals("zhangwei", text(row(search, 1), R.id.accountNameTv));
        assertEquals(AccountDetailActivity.class.getName(), clickRow(search, 1).getComponent().getClassName());
    }

    /**
     * The account field is filled but disabled, the role shows by name, and each permission row
     * names one shop and its permissions joined with ", ".
     */
    @Test
    public void detailShowsTheAccountItsRoleAndPermissions() throws Exception {
        AccountDetailActivity detail = open(AccountDetailActivity.class, clickRow(openList("13800000001"), 2));
        assertEquals("zhangwei", ((EditText) detail.findViewById(R.id.accountEt)).getText().toString());
        assertFalse(detail.findViewById(R.id.accountEt).isEnabled());
        assertEquals("13800000003", ((EditText) detail.findViewById(R.id.phoneEt)).getText().toString());
        assertEquals("经理", ((TextView) detail.findViewById(R.id.roleTv)).getText().toString());
        ListView permissions = (ListView) detail.findViewById(R.id.permission_list_view);
        assertEquals("星河效果图", text(permissionRow(permissions, 0), R.id.shopNameTv));
        assertEquals("创建子账号, 消息通知", text(permissionRow(permissions, 0), R.id.permissionTv));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.edit_tv).getVisibility());

        // The position is passed as the id too. Row 1 is the second shop's permission, which opens
        // read-only in PERMISSION_DETAIL mode with the bottom bar hidden.
        permissions.performItemClick(null, 1, 1);
        Intent started = shadowOf(detail).getNextStartedActivity();
        assertEquals("PERMISSION_DETAIL", started.getStringExtra("PERMISSION_TYPE"));
        PermissionDetailActivity permission = open(PermissionDetailActivity.class, started);
        assertEquals("星河BIM", ((TextView) permission.findViewById(R.id.shopTv)).getText().toString());
        assertEquals(View.GONE, permission.findViewById(R.id.buttom_bar).getVisibility());
    }

    @Test
    public void createAddsASubAccountWithAShopPermission() throws Exception {
        AccountsListActivity list = openList("13800000001");
        list.findViewById(R.id.add_iv).performClick();
        AddAccountActivity add = open(AddAccountActivity.class, shadowOf(list).getNextStartedActivity());
        type(add, R.id.accountEt, "wangwu");
        type(add, R.id.phoneEt, "13800000009");
        type(add, R.id.passwordEt, "abcdef");
        add.findViewById(R.id.roleLl).performClick();
        choose(0);
        assertEquals("经理", ((TextView) add.findViewById(R.id.roleTv)).getText().toString());

        // A new permission starts without a shop, so the first save is refused with the
        // shop-required toast before the shop dialog is even opened.
        PermissionDetailActivity permission = addPermission(add);
        permission.findViewById(R.id.save_btn).performClick();
        assertEquals("请选择归属店铺!", ShadowToast.getTextOfLatestToast());
        permission.findViewById(R.id.shopLl).performClick();
        // The shop dialog's adapter is read directly to check that item 1 is the second shop
        // before choosing it.
        ListAdapter shops = ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter();
        assertEquals("星河BIM", ((TextView) shops.getView(1, null, null)).getText().toString());
        choose(1);
        permission.findViewById(R.id.save_btn).performClick();
        back(add, permission);
        ListView permissions = (ListView) add.findViewById(R.id.permission_list_view);
        assertEquals("星河BIM", text(permissionRow(permissions, 0), R.id.shopNameTv));
        assertEquals("管理子账号, 消息通知", text(permissionRow(permissions, 0), R.id.permissionTv));

        add.findViewById(R.id.save_btn).performClick();
        await(add::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        // find looks the new record up by username; the owner id a1 is that of the logged-in main
        // account.
        JsonObject stored = server.server.find("accounts", "username", "wangwu");
        assertEquals("bypass", stored.get("type").getAsString());
        assertEquals("a1", stored.get("ownerId").getAsString());
        assertEquals("abcdef", stored.get("password").getAsString());
        // Role item 0 was chosen above and is stored as level 1; the edit test below chooses item
        // 1 and expects level 2.
        assertEquals(1, stored.get("level").getAsInt());
        // The regex cuts everything from the first ,"id":"<digits>"} onward, so the
        // server-assigned id and any later entries are ignored. For example,
        // [{"shopId":"s2","permissions":[...],"id":"17"}] becomes
        // [{"shopId":"s2","permissions":[...].
        assertEquals("[{\"shopId\":\"s2\",\"permissions\":[\"manage_bypassAccount\",\"message_notify\"]",
                stored.get("shopPermissions").toString().replaceAll(",\"id\":\"\\d+\"}.*", ""));

        back(list, add);
        // Four rows are the header plus three accounts; the new one appears at row 2.
        await(() -> rows(list).getAdapter().getCount() == 4);
        assertEquals("wangwu", text(row(list, 2), R.id.accountNameTv));
    }

    @Test
    public void createChecksItsFieldsInOrderAndShowsTheServersAnswer() throws Exception {
        login("13800000001");
        AddAccountActivity add = open(AddAccountActivity.class, new Intent(context(), AddAccountActivity.class));
        // Each step is account, phone, password and the expected toast. Each step repairs the
        // previous failure, so the next check in order is the one that fires. For example,
        // "1380000000" has ten digits and fails the phone check before the password is looked at.
        String[][] steps = {{"", "", "", "请输入账号名!"}, {"zhangwei", "1380000000", "", "请输入正确手机号!"},
                {"zhangwei", "13800000009", "", "请设置密码!"}, {"zhangwei", "13800000009", "12345", "密码必须大于等于6位!"},
                {"zhangwei", "13800000009", "123456", "请设置角色!"}};
        for (String[] step : steps) {
            type(add, R.id.accountEt, step[0]);
            type(add, R.id.phoneEt, step[1]);
            type(add, R.id.passwordEt, step[2]);
            add.findViewById(R.id.save_btn).performClick();
            assertEquals(step[3], ShadowToast.getTextOfLatestToast());
        }
        // Adding a permission is tried before any role is picked, so its own refusal is seen; once
        // role item 1 is chosen, saving is refused for the missing permission instead.
        add.findViewById(R.id.add_ll).performClick();
        assertEquals("请先设置角色!", ShadowToast.getTextOfLatestToast());
        add.findViewById(R.id.roleLl).performClick();
        choose(1);
        add.findViewById(R.id.save_btn).performClick();
        assertEquals("请设置店铺权限!", ShadowToast.getTextOfLatestToast());

        PermissionDetailActivity permission = addPermission(add);
        permission.findViewById(R.id.shopLl).performClick();
        choose(0);
        permission.findViewById(R.id.save_btn).performClick();
        back(add, permission);
        add.findViewById(R.id.save_btn).performClick();
        // The username typed already belongs to an existing sub-account. Every local check passes,
        // so the refusal comes from the server as a toast and the screen stays open.
        await(() -> "该账号已存在!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(add.isFinishing());
    }

    @Test
    public void bypassManagerCreatesOnItsOwnShopAndEditsWhereItManages() throws Exception {
        // zhangwei: create_bypassAccount on s1, manage_bypassAccount on s2
        AccountsListActivity list = openList("zhangwei");
        assertEquals(View.VISIBLE, list.findViewById(R.id.add_iv).getVisibility());
        list.findViewById(R.id.add_iv).performClick();
        AddAccountActivity add = open(AddAccountActivity.class, shadowOf(list).getNextStartedActivity());
        type(add, R.id.accountEt, "zhaoliu");
        type(add, R.id.phoneEt, "13800000010");
        type(add, R.id.passwordEt, "123456");
        add.findViewById(R.id.roleLl).performClick();
        choose(1);
        PermissionDetailActivity permission = addPermission(add);
        // The new permission is pre-filled with the one shop this user may create on, and the shop
        // picker only answers with a toast.
        assertEquals("星河效果图", ((TextView) permission.findViewById(R.id.shopTv)).getText().toString());
        permission.findViewById(R.id.shopLl).performClick();
        assertEquals("当前只有此店铺可选择!", ShadowToast.getTextOfLatestToast());
        permission.findViewById(R.id.save_btn).performClick();
        back(add, permission);
        // Once that only creatable shop has a permission, the add row is hidden.
        assertEquals(View.GONE, add.findViewById(R.id.add_ll).getVisibility());
        add.findViewById(R.id.save_btn).performClick();
        await(add::isFinishing);
        // The stored owner is the main account a1, not the sub-account that did the creating.
        assertEquals("a1", server.server.find("accounts", "username", "zhaoliu").get("ownerId").getAsString());

        back(list, add);
        await(() -> rows(list).getAdapter().getCount() == 4);
        // zhaoliu is on s1 only, where zhangwei may create but not manage; lina is on s2
        assertEquals(View.GONE, open(AccountDetailActivity.class, clickRow(list, 3)).findViewById(R.id.edit_tv).getVisibility());
        assertEquals(View.VISIBLE, open(AccountDetailActivity.class, clickRow(list, 1)).findViewById(R.id.edit_tv).getVisibility());
        // editing himself, the permission on s1 is read-only, the one on s2 editable
        EditAccountActivity edit = openEdit(clickRow(list, 2));
        // Index 0 is the permission on s1, index 1 the one on s2; whether the bottom bar shows
        // follows the manage right per shop.
        assertEquals(View.GONE, editPermission(edit, 0).findViewById(R.id.buttom_bar).getVisibility());
        assertEquals(View.VISIBLE, editPermission(edit, 1).findViewById(R.id.buttom_bar).getVisibility());
    }

    @Test
    public void editChangesPhoneAndRoleAndDeletesAPermission() throws Exception {
        AccountDetailActivity detail = open(AccountDetailActivity.class, clickRow(openList("13800000001"), 2));
        detail.findViewById(R.id.edit_tv).performClick();
        EditAccountActivity edit = open(EditAccountActivity.class, shadowOf(detail).getNextStartedActivity());
        assertEquals("13800000003", ((EditText) edit.findViewById(R.id.phoneEt)).getText().toString());
        assertFalse(edit.findViewById(R.id.accountEt).isEnabled());
        // The add row is hidden while the account already holds permissions on both shops; it
        // reappears after one is deleted.
        assertEquals(View.GONE, edit.findViewById(R.id.add_ll).getVisibility());

        type(edit, R.id.phoneEt, "1390000000");
        edit.findViewById(R.id.save_btn).performClick();
        assertEquals("请输入正确手机号!", ShadowToast.getTextOfLatestToast());
        type(edit, R.id.phoneEt, "13900000003");
        type(edit, R.id.passwordEt, "12345");
        edit.findViewById(R.id.save_btn).performClick();
        assertEquals("密码必须大于等于6位!", ShadowToast.getTextOfLatestToast());
        // A blank password passes the check and leaves the stored password as it was, which is why
        // 123456 is still expected below.
        type(edit, R.id.passwordEt, "");
        edit.findViewById(R.id.roleLl).performClick();
        choose(1);

        PermissionDetailActivity permission = editPermission(edit, 0);
        permission.findViewById(R.id.delete_btn).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定删除该权限?", shadowOf(confirm).getMessage());
        // Clicking the positive button runs the delete; idling the main looper lets posted work
        // finish before the permission screen's result is handed back.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        back(edit, permission);
        assertEquals(1, ((ListView) edit.findViewById(R.id.permission_list_view)).getAdapter().getCount());
        assertEquals(View.VISIBLE, edit.findViewById(R.id.add_ll).getVisibility());

        edit.findViewById(R.id.save_btn).performClick();
        await(edit::isFinishing);
        JsonObject stored = server.server.item("accounts", "a3");
        assertEquals("13900000003", stored.get("mobile").getAsString());
        // Role item 1 is stored as level 2, matching item 0 giving level 1 in the create test.
        assertEquals(2, stored.get("level").getAsInt());
        assertEquals("123456", stored.get("password").getAsString());
        assertEquals("s2", stored.getAsJsonArray("shopPermissions").get(0).getAsJsonObject().get("shopId").getAsString());
        assertEquals(1, stored.getAsJsonArray("shopPermissions").size());

        back(detail, edit);
        // A successful edit also finishes the detail screen with RESULT_OK.
        assertTrue(detail.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
    }

    @Test
    public void permissionEditChoosesTheRolesPermissions() throws Exception {
        EditAccountActivity edit = openEdit(clickRow(openList("13800000001"), 2));
        PermissionDetailActivity permission = editPermission(edit, 1);
        permission.findViewById(R.id.permission_ll).performClick();
        Intent started = shadowOf(permission).getNextStartedActivity();
        // The chooser is told the account's role level, and which options it lists depends on it;
        // here level 1 gives three options.
        assertEquals(1, started.getIntExtra("ROLE_LEVEL", -1));
        MutiChooseActivity choose = open(MutiChooseActivity.class, started);
        LinearLayout options = (LinearLayout) choose.findViewById(R.id.choose_ll);
        assertEquals(3, options.getChildCount());
        assertEquals("管理子账号", text(options.getChildAt(1), R.id.left_tv));
        assertTrue(((CheckBox) options.getChildAt(1).findViewById(R.id.check_bk)).isChecked());

        // Reset clears every check, so confirming returns an empty selection and the save is
        // refused with the choose-permissions toast.
        choose.findViewById(R.id.reset_btn).performClick();
        choose.findViewById(R.id.confirm_btn).performClick();
        back(permission, choose);
        permission.findViewById(R.id.save_btn).performClick();
        assertEquals("请选择权限!", ShadowToast.getTextOfLatestToast());

        // The same intent starts a new chooser, so select-all works from the options as first
        // given.
        choose = open(MutiChooseActivity.class, started);
        choose.findViewById(R.id.select_all_tv).performClick();
        choose.findViewById(R.id.confirm_btn).performClick();
        back(permission, choose);
        assertEquals(3, ((ViewGroup) permission.findViewById(R.id.permission_cv)).getChildCount());
        permission.findViewById(R.id.save_btn).performClick();
        // Saving returns result code 1003 with the model and its row index. Handing it back
        // replaces row 1 of the edit screen's permission list, as the last assertion shows.
        assertEquals(1003, shadowOf(permission).getResultCode());
        ShopPermissionModel saved = shadowOf(permission).getResultIntent().getParcelableExtra("SHOP_PERMISSION");
        assertEquals(Arrays.asList("create_bypassAccount", "manage_bypassAccount", "message_notify"), saved.getPermissions());
        assertEquals(1, shadowOf(permission).getResultIntent().getIntExtra("PERMISSION_INDEX", -1));

        back(edit, permission);
        ListView permissions = (ListView) edit.findViewById(R.id.permission_list_view);
        assertEquals("创建子账号, 管理子账号, 消息通知", text(permissionRow(permissions, 1), R.id.permissionTv));
    }

    /** Logs in and keeps the role permissions as SupplierMainActivity does. */
    private void login(String username) throws Exception {
        server.login(username, "123456");
        ServerRule.Answer answer = new ServerRule.Answer();
        // Answer collects the callback; await(answer) waits for it and returns it, and its data is
        // parsed into the model the screens read back from AppPreferences.
        ShopApi.getBypassPermissions(context(), ServerRule.tokenHeaders(), "APPLY_INFO_TASK", answer);
        AppPreferences.savePermissions(context(), ShopApi.fromJson(await(answer).data, PermissionsAllModel.class));
    }

    /** The accounts list as MineFragment starts it, after its first load. */
    private AccountsListActivity openList(String username) throws Exception {
        login(username);
        AccountsListActivity list = open(AccountsListActivity.class, new Intent(context(), AccountsListActivity.class));
        // More than one row means at least one account beyond the header has arrived, so the first
        // load is done.
        await(() -> rows(list).getAdapter().getCount() > 1);
        return list;
    }

    /**
     * The edit screen is reached through the detail screen's edit button, so it gets exactly the
     * extras that screen puts in its intent.
     */
    private EditAccountActivity openEdit(Intent detail) {
        AccountDetailActivity screen = open(AccountDetailActivity.class, detail);
        screen.findViewById(R.id.edit_tv).performClick();
        return open(EditAccountActivity.class, shadowOf(screen).getNextStartedActivity());
    }

    private PermissionDetailActivity addPermission(Activity account) {
        account.findViewById(R.id.add_ll).performClick();
        return open(PermissionDetailActivity.class, shadowOf(account).getNextStartedActivity());
    }

    private PermissionDetailActivity editPermission(EditAccountActivity edit, int index) {
        ((ListView) edit.findViewById(R.id.permission_list_view)).performItemClick(null, index, index);
        Intent started = shadowOf(edit).getNextStartedActivity();
        // Permission screens opened from the edit screen carry FROM=EDIT; the delete and save
        // steps in the tests run in that mode.
        assertEquals("EDIT", started.getStringExtra("FROM"));
        return open(PermissionDetailActivity.class, started);
    }

    /** Picks an item of the latest single-choice dialog and confirms it. */
    private static void choose(int index) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // clickOnItem only selects the item; the positive button confirms it, and idling runs what
        // the confirmation posts so the choice shows before the next assertion.
        shadowOf(dialog).clickOnItem(index);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ListView rows(Activity activity) {
        // Each list screen hosts a PullToRefreshListView; items, counts and clicks go to its inner
        // ListView.
        return ((PullToRefreshListView) activity.findViewById(R.id.pull_refresh_list)).getRefreshableView();
    }

    /** A list row; row 0 is the refresh header. */
    private static View row(Activity activity, int position) {
        // getView builds a fresh row from the adapter with no recycled view, so its texts come
        // from the adapter's data even if the row was never laid out.
        return rows(activity).getAdapter().getView(position, null, rows(activity));
    }

    private static View permissionRow(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static Intent clickRow(Activity activity, int position) {
        // The position is passed as the id too. getNextStartedActivity removes the intent from the
        // activity's queue, so each call returns the intent this click started.
        rows(activity).performItemClick(null, position, position);
        return shadowOf(activity).getNextStartedActivity();
    }
}
