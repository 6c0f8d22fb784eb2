/*
 * Robolectric tests for the supplier main screen: the fragment each tab shows, the extras its menu
 * entries forward, the discover tiles' counts taken from server data, the account header and its
 * permission gate, shop switching with its push-topic changes, and the shops ShopNavigator lists
 * per account. The open, click, mainIntent and shown helpers are also imported by the other shop
 * tests, so any change to how they settle or consume started intents changes those tests too.
 * Before each test every push topic is dropped, so each test's topic assertions start from an
 * empty set.
 */
package com.lorleria.linkeddesigner.activities.shop;

import static com.lorleria.linkeddesigner.Screens.settle;
import static com.lorleria.linkeddesigner.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorleria.linkeddesigner.R;
import com.lorleria.linkeddesigner.ServerRule;
import com.lorleria.linkeddesigner.activities.accounts.AccountsListActivity;
import com.lorleria.linkeddesigner.activities.accounts.ChangeShopListActivity;
import com.lorleria.linkeddesigner.activities.album.MyAlbumActivity;
import com.lorleria.linkeddesigner.activities.album.PersonalAlbumActivity;
import com.lorleria.linkeddesigner.activities.login.LoginActivity;
import com.lorleria.linkeddesigner.activities.projects.OngoingProjectsFragment;
import com.lorleria.linkeddesigner.activities.projects.ProjectListFragment;
import com.lorleria.linkeddesigner.activities.projects.ProjectStateFragment;
import com.lorleria.linkeddesigner.activities.projects.ProjectTempSearchActivity;
import com.lorleria.linkeddesigner.activities.shop.fragments.MineFragment;
import com.lorleria.linkeddesigner.activities.shop.fragments.ProjectTabsFragment;
import com.lorleria.linkeddesigner.activities.wallet.WalletInfoActivity;
import com.lorleria.linkeddesigner.activities.warehouse.KuActivity;
import com.lorleria.linkeddesigner.activities.warehouse.KuFilterActivity;
import com.lorleria.linkeddesigner.activities.warehouse.KuMenuActivity;
import com.lorleria.linkeddesigner.activities.warehouse.KuMenuFragment;
import com.lorleria.linkeddesigner.activities.warehouse.NewWarehouseMenuActivity;
import com.lorleria.linkeddesigner.adapters.ViewPagerFixed;
import com.lorleria.linkeddesigner.library.PullToRefreshStaggeredGridView;
import com.lorleria.linkeddesigner.library.StaggeredGridView;
import com.lorleria.linkeddesigner.messages.MessageInfoActivity;
import com.lorleria.linkeddesigner.model.Account;
import com.lorleria.linkeddesigner.model.ShortShop;
import com.lorleria.linkeddesigner.util.AppPreferences;
import com.lorleria.linkeddesigner.util.ShopApi;
import com.lorleria.linkeddesigner.util.ShopNavigator;
import com.xiaomi.mipush.sdk.MiPushClient;

import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The shop's main screen and its tabs, the shops an account may manage. */
@RunWith(RobolectricTestRunner.class)
public class ShopMainJobsTest {
    @Rule
    public final ServerRule server = new ServerRule();
    /**
     * The application context shared by the push-topic and preference calls below.
     */
    private final Context context = ServerRule.context();

    @Before
    public void noTopics() {
        // Each topic still subscribed is removed before the test runs.
        for (String topic : MiPushClient.getAllTopic(context)) {
            MiPushClient.unsubscribe(context, topic, null);
        }
    }

    /** ShopNavigator.openShopMain's intent. */
    static Intent mainIntent(String shopId, String category, String name) {
        // isFromApp defaults to true here; the orders test overrides it to false.
        return new Intent(ServerRule.context(), SupplierMainActivity.class).putExtra("SHOP_ID", shopId)
                .putExtra("SHOP_CATEGORY", category).putExtra("SHOP_NAME", name).putExtra("isFromApp", true);
    }

    public static <T extends Activity> T open(Class<T> type, Intent intent) throws Exception {
        // setup() takes the activity through its creation lifecycle; settle() then lets the
        // screen's loading finish before the test reads anything.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    static Intent click(Activity activity, int id) throws Exception {
        // The click is followed by settle(), and the intent it started is taken off the queue; the
        // result is null when nothing started, which the permission test relies on.
        activity.findViewById(id).performClick();
        settle();
        return shadowOf(activity).getNextStartedActivity();
    }

    static Fragment shown(SupplierMainActivity main) {
        // container_fl hosts the fragment of the current tab.
        return main.getSupportFragmentManager().findFragmentById(R.id.container_fl);
    }

    @Test
    public void mainScreenLoadsShopPermissionsAndTabs() throws Exception {
        server.login("13800000001", "123456");
        SupplierMainActivity main = open(SupplierMainActivity.class, mainIntent("s1", "xgt", "星河效果图"));
        // Opening the main screen stores the shop, so preferences return its name.
        assertEquals("星河效果图", AppPreferences.getShop(context).getName());
        assertTrue(!AppPreferences.getPermissionFieldValues(context, 1).isEmpty());
        // Opening subscribes exactly "system" and "system_" followed by the shop's city, in that
        // order.
        assertEquals(Arrays.asList("system", "system_上海市"), MiPushClient.getAllTopic(context));
        assertEquals("当前店铺：星河效果图", text(main, R.id.shopNameTv));
        assertEquals(View.VISIBLE, main.findViewById(R.id.change_shop_rl).getVisibility());
        assertEquals(ChangeShopListActivity.class.getName(), click(main, R.id.change_shop_rl).getComponent().getClassName());

        click(main, R.id.tab_operation);
        assertTrue(shown(main) instanceof ProjectTabsFragment);
        assertEquals(View.GONE, main.findViewById(R.id.change_shop_rl).getVisibility());
        Intent search = click(main, R.id.search_rl);
        assertEquals(ProjectTempSearchActivity.class.getName(), search.getComponent().getClassName());
        // The search screen receives the current shop id.
        assertEquals("s1", search.getStringExtra("SHOP_ID"));
        click(main, R.id.tab_feature);
        assertTrue(shown(main) instanceof KuMenuFragment);
        assertEquals("资源库", text(main, R.id.info_title_tv));
        click(main, R.id.tab_team);
        assertTrue(shown(main) instanceof MineFragment);

        // The first back press shows the toast and keeps the screen; a second press finishes it.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertTrue(!main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
    }

    @Test
    public void shopMenuOpensEachScreenWithItsExtras() throws Exception {
        server.login("13800000001", "123456");
        SupplierMainActivity main = open(SupplierMainActivity.class, mainIntent("s1", "xgt", "星河效果图"));
        // Each row pairs a menu view id with the screen class its click must start.
        Object[][] entries = {{R.id.shop_info_ll, NewShopDetailActivity.class}, {R.id.selling_product_ll, ShopSellingActivity.class},
                {R.id.no_selling_product_ll, ShopUnSellingActivity.class}, {R.id.selling_album_ll, MyAlbumActivity.class},
                {R.id.ku_ll, KuMenuActivity.class}, {R.id.ku_album_ll, PersonalAlbumActivity.class}};
        for (Object[] entry : entries) {
            Intent opened = click(main, (Integer) entry[0]);
            assertEquals(((Class<?>) entry[1]).getName(), opened.getComponent().getClassName());
            assertEquals("s1", opened.getStringExtra("SHOP_ID"));
            // Every entry forwards the category "xgt" except the profile screen, which gets none.
            assertEquals(entry[1] == NewShopDetailActivity.class ? null : "xgt", opened.getStringExtra("SHOP_CATEGORY"));
        }
        // The warehouse entry is checked apart from the others because it gets no extras
        // assertions.
        Intent warehouse = click(main, R.id.warehouse_ll);
        assertEquals(NewWarehouseMenuActivity.class.getName(), warehouse.getComponent().getClassName());
    }

    @Test
    public void ordersTabHasFivePagesAndTheSpeedSwitch() throws Exception {
        server.login("13800000001", "123456");
        // With isFromApp false, the orders pager is present as soon as the screen opens, with no
        // tab click.
        SupplierMainActivity main = open(SupplierMainActivity.class, mainIntent("s1", "xgt", "星河效果图").putExtra("isFromApp", false));
        ViewPagerFixed pager = (ViewPagerFixed) main.findViewById(R.id.viewPager);
        List<String> titles = new ArrayList<>();
        // Titles are read from the pager's adapter in page order.
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            titles.add(pager.getAdapter().getPageTitle(i).toString());
        }
        assertEquals(Arrays.asList("全部", "咨询", "进行", "暂停", "完成"), titles);
        assertTrue(main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof ProjectStateFragment));
        assertTrue(main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof OngoingProjectsFragment));

        click(main, R.id.speed_project_ll);
        assertEquals(View.VISIBLE, main.findViewById(R.id.speed_project_iv).getVisibility());
        assertTrue(main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof ProjectListFragment));
        assertTrue(click(main, R.id.search_rl).getBooleanExtra("IS_SPEED", false));
        click(main, R.id.normal_project_ll);
        assertTrue(!click(main, R.id.search_rl).getBooleanExtra("IS_SPEED", true));
    }

    @Test
    public void discoverTabShowsTheLibraryTilesWithCounts() throws Exception {
        server.login("13800000001", "123456");
        // Emptying the list first leaves only the four items below to count.
        server.server.list("materialItems").clear();
        for (String item : new String[]{"{materialType:'mx',categoryId:'xgt',pageView:5}", "{materialType:'mx',categoryId:'xgt',pageView:7}",
                "{materialType:'mx',categoryId:'bim',pageView:1}", "{materialType:'js',categoryId:'xgt',pageView:3}"}) {
            server.server.create("materialItems", JsonParser.parseString(item).getAsJsonObject());
        }
        SupplierMainActivity main = open(SupplierMainActivity.class, mainIntent("s1", "xgt", "星河效果图"));
        click(main, R.id.tab_feature);
        // The pull-to-refresh wrapper holds the grid the tiles are drawn in.
        StaggeredGridView grid = ((PullToRefreshStaggeredGridView) main.findViewById(R.id.pull_refresh_gridView)).getRefreshableView();
        // Tile 0 sums pageView over every "mx" item in any category: 5 + 7 + 1 = 13; tile 4 shows
        // the single "js" item's 3.
        assertEquals("13人使用", tile(grid, 0));
        assertEquals("尚未开放", tile(grid, 1));
        assertEquals("3人使用", tile(grid, 4));

        grid.performItemClick(null, 0, 0);
        Intent ku = shadowOf(main).getNextStartedActivity();
        assertEquals(KuActivity.class.getName(), ku.getComponent().getClassName());
        // COUNT counts only the "mx" items in category "xgt", which is 2 of the three, whereas the
        // tile's figure summed all three.
        assertEquals(2, ku.getIntExtra("COUNT", 0));
        assertEquals("mx", ku.getStringExtra("KU_TYPE"));
        grid.performItemClick(null, 1, 1);
        // Tile 1 is a placeholder and starts nothing.
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        grid.performItemClick(null, 4, 4);
        Intent js = shadowOf(main).getNextStartedActivity();
        assertEquals(KuFilterActivity.class.getName(), js.getComponent().getClassName());
        assertEquals("xgt", js.getStringExtra("CATEGORY_ID"));
        // The true default makes a missing IS_MINE extra fail the check.
        assertTrue(!js.getBooleanExtra("IS_MINE", true));
    }

    private static String tile(StaggeredGridView grid, int position) {
        // getView with a null convertView builds a fresh row for that position; its desTv carries
        // the tile's figure.
        return ((TextView) grid.getAdapter().getView(position, null, grid).findViewById(R.id.desTv)).getText().toString();
    }

    @Test
    public void mineTabHeaderAndEntries() throws Exception {
        server.login("13800000001", "123456");
        SupplierMainActivity main = open(SupplierMainActivity.class, mainIntent("s1", "xgt", "星河效果图"));
        click(main, R.id.tab_team);
        // The header shows the account's name and "company | role".
        assertEquals("星河设计", text(main, R.id.user_name_tv));
        assertEquals("星河设计有限公司 | 总裁", text(main, R.id.shopAndRoleTv));
        assertEquals(WalletInfoActivity.class.getName(), click(main, R.id.wallet_ll).getComponent().getClassName());
        assertEquals(MessageInfoActivity.class.getName(), click(main, R.id.message_ll).getComponent().getClassName());
        assertEquals(AccountsListActivity.class.getName(), click(main, R.id.account_ll).getComponent().getClassName());

        // the profile screen's RESULT_OK redraws the header from the stored account
        Intent detail = click(main, R.id.user_detail_ll);
        assertEquals(MineActivity.class.getName(), detail.getComponent().getClassName());
        Account account = AppPreferences.getAccount(context);
        // The stored account is renamed before the profile screen's result arrives, so the redraw
        // on RESULT_OK becomes visible as the new name.
        account.setName("星河");
        AppPreferences.saveAccount(context, account);
        shadowOf(main).receiveResult(detail, Activity.RESULT_OK, null);
        assertEquals("星河", text(main, R.id.user_name_tv));
        // settings' RESULT_OK (logged out) goes back to login
        Intent settings = click(main, R.id.setting_ll);
        assertEquals(MineSettingActivity.class.getName(), settings.getComponent().getClassName());
        // RESULT_OK from settings sends the user to login and finishes the main screen.
        shadowOf(main).receiveResult(settings, Activity.RESULT_OK, null);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void accountsNeedAPermissionForBypassAccounts() throws Exception {
        // This account is given, for shop s1, only the message_notify permission, which lacks the
        // right to open the accounts list.
        server.server.merge(server.server.item("accounts", "a3"), JsonParser.parseString("{shopPermissions:[{id:'sp1',shopId:'s1',permissions:['message_notify']}]}").getAsJsonObject());
        server.login("zhangwei", "123456");
        SupplierMainActivity main = open(SupplierMainActivity.class, mainIntent("s1", "xgt", "星河效果图"));
        click(main, R.id.tab_team);
        // The header's role part follows the second account's role in the shop.
        assertEquals("星河设计有限公司 | 经理", text(main, R.id.shopAndRoleTv));
        // The accounts entry starts nothing and shows a refusal toast instead.
        assertEquals(null, click(main, R.id.account_ll));
        assertEquals("您没有该功能权限!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void switchShopMovesPushTopicsAndRestartsTheMainScreen() throws Exception {
        server.login("13800000001", "123456");
        // Subscribes the account and shop s1 topics that the switch must move.
        ShopApi.setAccountPushTopics(context, "s1", true);
        SupplierMainActivity main = open(SupplierMainActivity.class, mainIntent("s1", "xgt", "星河效果图"));
        ChangeShopListActivity list = open(ChangeShopListActivity.class, click(main, R.id.change_shop_rl));
        ListView shops = (ListView) list.findViewById(R.id.listView);
        // The list holds one row: s2, the account's other shop, as the restart intent shows.
        assertEquals(1, shops.getAdapter().getCount());
        shops.performItemClick(null, 0, 0);

        Intent restart = shadowOf(list).getNextStartedActivity();
        assertEquals(SupplierMainActivity.class.getName(), restart.getComponent().getClassName());
        // Exactly NEW_TASK and CLEAR_TASK are set, so the old task's main screen is cleared.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());
        assertEquals("s2", restart.getStringExtra("SHOP_ID"));
        assertEquals("bim", restart.getStringExtra("SHOP_CATEGORY"));
        // The current shop is stored before the new main screen opens.
        assertEquals("s2", AppPreferences.getCurrentShop(context).getId());
        assertEquals(Arrays.asList("logged", "account_a1", "system", "shop_s2", "shop_s2_album_promoted_excellent"), MiPushClient.getAllTopic(context));
        open(SupplierMainActivity.class, restart);
        assertEquals("星河BIM", AppPreferences.getShop(context).getName());
        assertTrue(MiPushClient.getAllTopic(context).contains("system_上海市"));
    }

    @Test
    public void shopsAnAccountMayManage() throws Exception {
        server.login("13800000001", "123456");
        // The first account gets s1 and s2 with true, while the second account gets s1 with true
        // and s2 with false.
        assertEquals(Arrays.asList("s1", "s2"), ids(ShopNavigator.loadShopsForAccount(context, true)));
        server.login("zhangwei", "123456");
        assertEquals(Arrays.asList("s1"), ids(ShopNavigator.loadShopsForAccount(context, true)));
        assertEquals(Arrays.asList("s2"), ids(ShopNavigator.loadShopsForAccount(context, false)));
    }

    private static List<String> ids(List<ShortShop> shops) {
        // Keeps the server's order, so the lists above are compared in order.
        List<String> ids = new ArrayList<>();
        for (ShortShop shop : shops) {
            ids.add(shop.getId());
        }
        return ids;
    }
}
