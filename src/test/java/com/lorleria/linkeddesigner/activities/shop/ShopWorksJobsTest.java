/*
 * Robolectric tests for the two shelf screens of shop s1. The selling list is filtered, sorted,
 * opened, and emptied in bulk; the off-shelf list is deleted from and put on sale. Before each
 * test, s1's library items are replaced with four known works, two enabled and two disabled, so
 * titles, counts and row orders are fixed; then an account logs in. The rows and message helpers
 * read the list and the latest alert dialog that the bulk actions report through.
 */
package com.lorleria.linkeddesigner.activities.shop;

import static com.lorleria.linkeddesigner.Screens.confirm;
import static com.lorleria.linkeddesigner.Screens.settle;
import static com.lorleria.linkeddesigner.Screens.text;
import static com.lorleria.linkeddesigner.activities.shop.ShopMainJobsTest.click;
import static com.lorleria.linkeddesigner.activities.shop.ShopMainJobsTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorleria.linkeddesigner.R;
import com.lorleria.linkeddesigner.ServerRule;
import com.lorleria.linkeddesigner.activities.warehouse.AddXgtProductionActivity;
import com.lorleria.linkeddesigner.activities.warehouse.XgtProductionActivity;
import com.lorleria.linkeddesigner.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import shopserver.ShopServer;

/** The shop's works on the shelf and off it. */
@RunWith(RobolectricTestRunner.class)
public class ShopWorksJobsTest {
    @Rule
    public final ServerRule server = new ServerRule();

    /** Shop s1 holds on the shelf 建筑 ¥500 and 室内 ¥100, off it 草图一 and 草图二. */
    @Before
    public void works() throws Exception {
        // Removing every s1 item from other fixtures keeps the counts below at exactly the four
        // seeded works.
        server.server.list("libraryItems").removeIf(item -> "s1".equals(ShopServer.str(item, "shopId")));
        // Prices are stored in hundredths: 50000 shows as ¥500 and 10000 as ¥100.
        for (String work : new String[]{"{name:'建筑',enabled:true,businessId:'jianzhu',price:50000}", "{name:'室内',enabled:true,businessId:'shinei',price:10000}",
                "{name:'草图一',enabled:false,businessId:'jianzhu',price:0}", "{name:'草图二',enabled:false,businessId:'shinei',price:0}"}) {
            JsonObject item = JsonParser.parseString(work).getAsJsonObject();
            // All four works belong to s1 and category "xgt", the extras both screens are opened
            // with.
            item.addProperty("shopId", "s1");
            item.addProperty("categoryId", "xgt");
            server.server.create("libraryItems", item);
        }
        // Logging in after seeding lets the screens' first load see the four works.
        server.login("13800000001", "123456");
    }

    private static Intent intent(Class<?> screen) {
        return new Intent(ServerRule.context(), screen).putExtra("SHOP_ID", "s1").putExtra("SHOP_CATEGORY", "xgt");
    }

    private static ListView list(Activity activity) {
        // The pull-to-refresh wrapper holds the ListView whose adapter includes the header row.
        return ((PullToRefreshListView) activity.findViewById(R.id.pull_refresh_list)).getRefreshableView();
    }

    /** The names in the list's rows (the refresh header is row 0). */
    private static List<String> rows(Activity activity) {
        ListView list = list(activity);
        List<String> names = new ArrayList<>();
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            // getView with a null convertView builds a fresh row for each position, so names has
            // one entry fewer than the adapter count.
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.name_tv)).getText().toString());
        }
        return names;
    }

    private static String message() {
        // Bulk-action refusals arrive as alert dialogs, and the latest one is read.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void filterTheShelfAndTakeWorksOff() throws Exception {
        ShopSellingActivity selling = open(ShopSellingActivity.class, intent(ShopSellingActivity.class));
        // Only the two enabled works are counted.
        assertEquals("作品（2个）", text(selling, R.id.title_tv));
        click(selling, R.id.order_ll);
        ListView orders = (ListView) selling.findViewById(R.id.order_list);
        // Order option 4 lists the ¥100 work before the ¥500 one.
        orders.performItemClick(null, 4, 4);
        settle();
        assertEquals(Arrays.asList("室内", "建筑"), rows(selling));
        click(selling, R.id.business_ll2);
        ((ListView) selling.findViewById(R.id.left_list)).performItemClick(null, 1, 1);
        ((ListView) selling.findViewById(R.id.right_list)).performItemClick(null, 0, 0);
        settle();
        assertEquals(Arrays.asList("建筑"), rows(selling));

        // Position 1 is the first work row, after the header.
        list(selling).performItemClick(null, 1, 1);
        Intent detail = shadowOf(selling).getNextStartedActivity();
        assertEquals(XgtProductionActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen receives the server id of the clicked work.
        assertEquals(server.server.find("libraryItems", "name", "建筑").get("id").getAsString(), detail.getStringExtra("itemId"));
        Intent add = click(selling, R.id.add_ll);
        assertEquals(AddXgtProductionActivity.class.getName(), add.getComponent().getClassName());
        assertEquals("LIST", add.getStringExtra("FROM"));

        click(selling, R.id.group_tv);
        // The take-off action with nothing selected is refused with an alert and changes nothing.
        click(selling, R.id.no_sell_btn);
        assertEquals("请先选择要下架的作品", message());
        click(selling, R.id.select_all_tv);
        click(selling, R.id.no_sell_btn);
        confirm();
        // The title counts the visible list after the take-off: 0, even though the ¥100 work is
        // still enabled on the server.
        assertEquals("作品（0个）", text(selling, R.id.title_tv));
        assertTrue(!server.server.find("libraryItems", "name", "建筑").get("enabled").getAsBoolean());
        assertTrue(server.server.find("libraryItems", "name", "室内").get("enabled").getAsBoolean());
    }

    @Test
    public void putWorksOnTheShelfOrDeleteThem() throws Exception {
        ShopUnSellingActivity unselling = open(ShopUnSellingActivity.class, intent(ShopUnSellingActivity.class));
        // Only the two disabled works are counted.
        assertEquals("作品（2个）", text(unselling, R.id.title_tv));
        list(unselling).performItemClick(null, 1, 1);
        assertEquals(XgtProductionActivity.class.getName(), shadowOf(unselling).getNextStartedActivity().getComponent().getClassName());

        click(unselling, R.id.group_tv);
        click(unselling, R.id.on_sell_btn);
        assertEquals("请先选择要上架的作品", message());
        click(unselling, R.id.delete_btn);
        assertEquals("请先选择要删除的作品", message());
        ListView list = list(unselling);
        ((CheckBox) list.getAdapter().getView(1, null, list).findViewById(R.id.check_bx)).setChecked(true);
        // The first row's name is recorded because the test does not assume which draft comes
        // first.
        String first = rows(unselling).get(0);
        click(unselling, R.id.delete_btn);
        confirm();
        // Deleting removes the work from the server, so find returns null.
        assertEquals(null, server.server.find("libraryItems", "name", first));
        assertEquals(1, rows(unselling).size());

        String second = rows(unselling).get(0);
        click(unselling, R.id.select_all_tv);
        // Select-all covers the one remaining work, which the server then holds as enabled.
        click(unselling, R.id.on_sell_btn);
        confirm();
        assertEquals("作品（0个）", text(unselling, R.id.title_tv));
        assertTrue(server.server.find("libraryItems", "name", second).get("enabled").getAsBoolean());
    }
}
