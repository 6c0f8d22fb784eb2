/*
 * Checks the screen for a speed presale order and the quote editor it leads to, against the test
 * server. Each test starts from the logged-in bill screen for p12 opened in setup, then checks the
 * stored p12 JSON after the screen acts. The quote test walks the editor's field checks in order
 * and then fills the fields. It picks the end time and the materials list through screens whose
 * results are fed back by hand, and finally submits.
 */
package com.lorleria.linkeddesigner.activities.projects;

import static com.lorleria.linkeddesigner.Screens.enter;
import static com.lorleria.linkeddesigner.Screens.menu;
import static com.lorleria.linkeddesigner.Screens.next;
import static com.lorleria.linkeddesigner.Screens.settle;
import static com.lorleria.linkeddesigner.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.google.gson.JsonObject;
import com.lorleria.linkeddesigner.R;
import com.lorleria.linkeddesigner.ServerRule;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A speed presale order's screen, cancelling it, and quoting it. */
@RunWith(RobolectricTestRunner.class)
public class SpeedPresaleTest {
    @Rule
    public final ServerRule server = new ServerRule();
    /**
     * Rebuilt before every test, so each test starts from p12 freshly loaded.
     */
    private SpeedTiZiBillActivity bill;

    /** Opened as the speed 咨询 page opens a row. */
    @Before
    public void openPresaleOrder() throws Exception {
        server.login("13800000001", "123456");
        Intent intent = new Intent(ServerRule.context(), SpeedTiZiBillActivity.class).putExtra("PRESALE_ORDER_ID", "p12").putExtra("SHOP_ID", "s1");
        bill = Robolectric.buildActivity(SpeedTiZiBillActivity.class, intent).setup().get();
        settle();
    }

    @Test
    public void presaleOrderShowsAndIsCancelled() throws Exception {
        assertEquals("加急厨房效果图", text(bill, R.id.order_name_et));
        // An unquoted order shows 待报价 in the price field, and the main button offers to edit the
        // quote.
        assertEquals("待报价", text(bill, R.id.basicPriceEt));
        assertEquals("两张厨房效果图,三天内交付", text(bill, R.id.tizi_des_tv));
        // Two rows, matching the two items the material picker is later given in SELECTED_LIST.
        assertEquals(2, ((ViewGroup) bill.findViewById(R.id.speed_bill_data_cv)).getChildCount());
        assertEquals("编辑报价", text(bill, R.id.confirm_btn));

        // On this screen connect_shop_ll dials the customer, where on the timeline it pauses the
        // order.
        menu(bill, R.id.more_rl, R.id.connect_shop_ll);
        assertEquals("tel:13900000001", shadowOf(bill).getNextStartedActivity().getData().toString());
        menu(bill, R.id.more_rl, R.id.cancel_tizi_ll);
        enter("排期已满");
        assertTrue(bill.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(bill).getResultCode());
        JsonObject p12 = server.server.item("projects", "p12");
        // Cancelling stores state -8 together with the entered reason.
        assertEquals("-8 排期已满", p12.get("state") + " " + p12.get("confirmMessage").getAsString());
    }

    @Test
    public void quoteChecksItsFieldsInOrderThenOpensTheTimeline() throws Exception {
        bill.findViewById(R.id.confirm_btn).performClick();
        Intent edit = next(bill, SpeedTiZiActivity.class);
        SpeedTiZiActivity quote = Robolectric.buildActivity(SpeedTiZiActivity.class, edit).setup().get();
        // Each row holds name, quantity, base price, multiplier and the expected toast, and each
        // row fixes the field the row before failed, so the rows follow the order of the checks.
        // The long name has 51 characters (ten copies of the five-character 厨房效果图 plus one), over
        // the 50 limit. 厨房 has 2, under the 3 minimum, and a lone "." counts as no price.
        String[][] steps = {
                {"", "4", "0", "0", "请设置项目名称!"},
                {"厨房效果图厨房效果图厨房效果图厨房效果图厨房效果图厨房效果图厨房效果图厨房效果图厨房效果图厨房效果图厨", "4", "0", "0", "项目名称应小于50个字符!"},
                {"厨房", "4", "0", "0", "项目名称必须超过3个字符!"},
                {"加急厨房效果图", "0", "0", "0", "请设置制作数量!"},
                {"加急厨房效果图", "2", "0", "0", "请设置基础价格!"},
                {"加急厨房效果图", "2", ".", "0", "请设置基础价格!"},
                {"加急厨房效果图", "2", "150", "0", "请设置极速倍数!"}};
        for (String[] step : steps) {
            fill(quote, step);
            quote.findViewById(R.id.confirm_btn).performClick();
            assertEquals(step[4], ShadowToast.getTextOfLatestToast());
        }
        // With all fields valid, 2 × 150 × 1.5 gives the shown total of 450.00.
        fill(quote, new String[]{"加急厨房效果图", "2", "150", "1.5"});
        assertEquals("450.00", text(quote, R.id.priceTotalTv));

        quote.findViewById(R.id.end_time_ll).performClick();
        Intent pickTime = next(quote, SpeedTiZiDateActivity.class);
        SpeedTiZiDateActivity date = Robolectric.buildActivity(SpeedTiZiDateActivity.class, pickTime).setup().get();
        ((DatePicker) date.findViewById(R.id.start_calendarView)).updateDate(2031, 1, 1);
        ((NumberPicker) date.findViewById(R.id.np_hour)).setValue(10);
        ((NumberPicker) date.findViewById(R.id.np_minute)).setValue(30);
        date.findViewById(R.id.commit_btn).performClick();
        shadowOf(quote).receiveResult(pickTime, Activity.RESULT_OK, shadowOf(date).getResultIntent());
        assertEquals("2031年02月01日", text(quote, R.id.end_time_tv));
        quote.findViewById(R.id.speed_bill_data_ll).performClick();
        Intent pickItems = next(quote, MutiChooseActivity.class);
        assertEquals("提资清单 [户型图, 橱柜尺寸]", pickItems.getStringExtra("TITLE") + " " + pickItems.getStringArrayListExtra("SELECTED_LIST"));
        // The picker result keeps only one of the two items, so the stored list shrinks to that
        // one.
        shadowOf(quote).receiveResult(pickItems, Activity.RESULT_OK, new Intent().putExtra("TITLE", "提资清单")
                .putStringArrayListExtra("SELECTED_LIST", new ArrayList<>(Arrays.asList("户型图"))));

        quote.findViewById(R.id.confirm_btn).performClick();
        settle();
        Intent nodes = next(quote, NewProjectNodesActivity.class);
        assertEquals("p12 TIZI", nodes.getStringExtra("PROJECT_ID") + " " + nodes.getStringExtra("FROM"));
        JsonObject p12 = server.server.item("projects", "p12");
        // Prices are stored in hundredths, so 150 becomes 15000 and the 450 total becomes 45000,
        // while the multiplier stays 1.5. The end time joins the picked day with 10:30, and two
        // state nodes are created.
        assertEquals("2 15000 1.5 45000 2031-02-01 10:30 [\"户型图\"] 2", p12.get("totalQuantity") + " " + p12.get("unitPrice") + " "
                + p12.get("priceRatio") + " " + p12.get("totalPrice") + " " + p12.get("endDate").getAsString() + " "
                + p12.get("stringItems") + " " + p12.getAsJsonArray("projectStateNodes").size());
        // An OK result from the timeline also closes the quote editor with RESULT_OK.
        shadowOf(quote).receiveResult(nodes, Activity.RESULT_OK, null);
        assertTrue(quote.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(quote).getResultCode());
    }

    /** Name, quantity, base price and multiplier. */
    private static void fill(Activity quote, String[] values) {
        // The field order matches the first four columns of each step row; a fifth column, if
        // present, is ignored here.
        int[] fields = {R.id.order_name_et, R.id.workNumEt, R.id.basicPriceEt, R.id.priceTimesEt};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) quote.findViewById(fields[i])).setText(values[i]);
        }
    }
}
