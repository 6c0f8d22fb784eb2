/*
 * Exercises order search end to end. A filter screen collects a search field, a keyword and time
 * limits, then hands them to a results screen through intent extras, and each result row opens
 * that order's own screen. Screens are started by hand from the intents the previous screen
 * recorded, and picker results are fed back with receiveResult, so each step mirrors what the
 * platform would deliver. tapDay and collect reach into the calendar's day views by class name and
 * reflection to tap one day. list and ids read the pull-to-refresh list that both result screens
 * use.
 */
package com.lorleria.linkeddesigner.activities.projects;

import static com.lorleria.linkeddesigner.Screens.menu;
import static com.lorleria.linkeddesigner.Screens.next;
import static com.lorleria.linkeddesigner.Screens.settle;
import static com.lorleria.linkeddesigner.Screens.text;
import static com.lorleria.linkeddesigner.activities.shop.ShopMainJobsTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.lorleria.linkeddesigner.R;
import com.lorleria.linkeddesigner.ServerRule;
import com.lorleria.linkeddesigner.activities.shop.SupplierMainActivity;
import com.lorleria.linkeddesigner.library.PullToRefreshListView;
import com.lorleria.linkeddesigner.model.NewProjectModel;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/** The search filters, the date range picker and the result lists, normal and speed. */
@RunWith(RobolectricTestRunner.class)
public class OrderSearchTest {
    @Rule
    public final ServerRule server = new ServerRule();

    @Before
    public void logIn() throws Exception {
        server.login("13800000001", "123456");
    }

    @Test
    public void searchByCustomerWithinACreationRangeThenByName() throws Exception {
        // These are the extras the shop list passes; the lookup below defaults IS_SPEED to true,
        // so the assertion passes only if the extra is present and false.
        Intent start = new Intent(ServerRule.context(), SupplierMainActivity.class)
                .putExtra("SHOP_ID", "s1").putExtra("SHOP_CATEGORY", "xgt").putExtra("SHOP_NAME", "星河效果图").putExtra("isFromApp", true);
        SupplierMainActivity main = Robolectric.buildActivity(SupplierMainActivity.class, start).setup().get();
        main.findViewById(R.id.tab_operation).performClick();
        settle();
        main.findViewById(R.id.search_rl).performClick();
        Intent filters = next(main, ProjectTempSearchActivity.class);
        assertFalse(filters.getBooleanExtra("IS_SPEED", true));
        ProjectTempSearchActivity temp = open(ProjectTempSearchActivity.class, filters);
        temp.findViewById(R.id.search_title_ll).performClick();
        // The field menu picks which field the keyword searches; the customer entry makes
        // SEARCH_KEY read 客户名称 below.
        menu().findViewById(R.id.search_customer_ll).performClick();
        ((EditText) temp.findViewById(R.id.search_et)).setText("周");

        temp.findViewById(R.id.project_time_ll).performClick();
        Intent range = next(temp, CalendarActivity.class);
        CalendarActivity calendar = open(CalendarActivity.class, range);
        // Date's deprecated constructor counts years from 1900 and months from zero. The first
        // pair puts the end day before the start day to draw the refusal toast, and the second
        // pair sets a valid range.
        tapDay(calendar, R.id.start_calendarView, new Date(124, 3, 30));
        calendar.findViewById(R.id.end_ll).performClick();
        tapDay(calendar, R.id.end_calendarView, new Date(124, 3, 1));
        calendar.findViewById(R.id.commit_tv).performClick();
        assertEquals("结束时间必须大于开始时间!", ShadowToast.getTextOfLatestToast());
        calendar.findViewById(R.id.start_ll).performClick();
        tapDay(calendar, R.id.start_calendarView, new Date(124, 3, 1));
        calendar.findViewById(R.id.end_ll).performClick();
        tapDay(calendar, R.id.end_calendarView, new Date(124, 3, 30));
        calendar.findViewById(R.id.commit_tv).performClick();
        // The calendar's result is handed back by hand under the same intent the filter screen
        // started, as the platform would do when the calendar finishes.
        shadowOf(temp).receiveResult(range, Activity.RESULT_OK, shadowOf(calendar).getResultIntent());
        assertEquals("2024年04月01日 2024年04月30日", text(temp, R.id.project_start_tv) + " " + text(temp, R.id.project_end_tv));

        temp.findViewById(R.id.search_btn).performClick();
        Intent search = next(temp, ProjectSearchActivity.class);
        assertEquals("客户名称 周", search.getStringExtra("SEARCH_KEY") + " " + search.getStringExtra("SEARCH_TEXT"));
        ProjectSearchActivity results = open(ProjectSearchActivity.class, search);
        // ids() skips position 0, so "[p11]" means exactly one matching order.
        assertEquals("[p11]", ids(results));
        // After reset_btn and a new keyword, the list is expected to hold only p8.
        results.findViewById(R.id.reset_btn).performClick();
        ((EditText) results.findViewById(R.id.search_et)).setText("书房");
        results.findViewById(R.id.search_btn).performClick();
        settle();
        assertEquals("[p8]", ids(results));
        // Item positions count the same skipped slot, so position 1 is the first id, p8; its row
        // opens the normal timeline with FROM set to NO_TIZI.
        list(results).performItemClick(null, 1, 0);
        Intent nodes = next(results, NewProjectNodesActivity.class);
        assertEquals("p8 NO_TIZI", nodes.getStringExtra("PROJECT_ID") + " " + nodes.getStringExtra("FROM"));
    }

    @Test
    public void speedSearchByNumberWithinAQuickTime() throws Exception {
        // A deep copy of p13 is stored as a new order, so exactly one order was just created; its
        // generated id is read from the returned JSON.
        String fresh = server.server.create("projects", server.server.item("projects", "p13").deepCopy()).get("id").getAsString();
        Intent filters = new Intent(ServerRule.context(), ProjectTempSearchActivity.class).putExtra("IS_SPEED", true).putExtra("SHOP_ID", "s1");
        ProjectTempSearchActivity temp = open(ProjectTempSearchActivity.class, filters);
        temp.findViewById(R.id.search_title_ll).performClick();
        menu().findViewById(R.id.search_sku_ll).performClick();
        ((EditText) temp.findViewById(R.id.search_et)).setText("S2024");
        // Quick-time options are found by their tag text inside loc_ll, not by id.
        temp.findViewById(R.id.loc_ll).findViewWithTag("三天内订单").performClick();
        temp.findViewById(R.id.search_btn).performClick();
        Intent search = next(temp, SpeedProjectSearchActivity.class);
        assertEquals("订单编号 三天内订单", search.getStringExtra("SEARCH_KEY") + " " + search.getStringExtra("QUICK_TIME"));

        SpeedProjectSearchActivity results = open(SpeedProjectSearchActivity.class, search);
        // Under the three-day limit only the new copy is expected.
        assertEquals("[" + fresh + "]", ids(results));
        // Tapping the same tag again and searching is expected to lift that limit, since the list
        // widens from one id to four.
        results.findViewById(R.id.loc_ll).findViewWithTag("三天内订单").performClick();
        results.findViewById(R.id.search_btn).performClick();
        settle();
        assertEquals("[" + fresh + ", p13, p12, p5]", ids(results));
        // With position 0 skipped, position 3 is the third id, p12, which opens the presale bill
        // screen, while position 2 is p13, which opens the speed timeline; the row decides which
        // screen opens.
        list(results).performItemClick(null, 3, 0);
        assertEquals("p12", next(results, SpeedTiZiBillActivity.class).getStringExtra("PRESALE_ORDER_ID"));
        list(results).performItemClick(null, 2, 0);
        assertEquals("p13", next(results, SpeedProjectNodesActivity.class).getStringExtra("PROJECT_ID"));
    }

    /** Turns the calendar to the day's month and taps the day. */
    private static void tapDay(Activity screen, int calendarId, Date day) throws Exception {
        MaterialCalendarView calendar = (MaterialCalendarView) screen.findViewById(calendarId);
        // The calendar changes pages on the main looper, so the looper is idled 100 ms to let the
        // target month's day views exist before they are gathered.
        calendar.setCurrentDate(day);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        List<View> days = new ArrayList<>();
        collect(calendar, days);
        for (View view : days) {
            // getDate is called by reflection because the day view type is matched only by name;
            // setAccessible lets invoke work whatever the declaring class's access.
            Method date = view.getClass().getMethod("getDate");
            date.setAccessible(true);
            // Only a view that is shown gets clicked, so a matching view that is not displayed is
            // passed over.
            if (view.isShown() && CalendarDay.from(day).equals(date.invoke(view))) {
                view.performClick();
                return;
            }
        }
        // Reaching this point means no shown view held that day, and the test fails.
        throw new AssertionError("no day " + day);
    }

    private static void collect(View view, List<View> days) {
        // Matching on the simple class name avoids depending on the library's day view type; the
        // walk is depth-first and does not descend below a match.
        if (view.getClass().getSimpleName().equals("DayView")) {
            days.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), days);
            }
        }
    }

    private static ListView list(Activity results) {
        // Both result screens hold their rows in a PullToRefreshListView, whose inner ListView
        // carries the adapter and takes the item clicks.
        return ((PullToRefreshListView) results.findViewById(R.id.pull_to_refresh_list)).getRefreshableView();
    }

    private static String ids(Activity results) {
        List<String> ids = new ArrayList<>();
        // Counting starts at 1, skipping adapter position 0; each remaining item is cast to
        // NewProjectModel for its id, and the list prints in the form "[p13, p12]".
        for (int i = 1; i < list(results).getAdapter().getCount(); i++) {
            ids.add(((NewProjectModel) list(results).getAdapter().getItem(i)).getId());
        }
        return ids.toString();
    }
}
