/*
 * Robolectric tests drive the order tab of the supplier main screen against the fake server held
 * by ServerRule. They check which project ids each page fragment lists, which activity and extras
 * a row tap starts, pull-to-refresh paging, the expired-login dialog and resuming paused orders.
 * The @Before method logs in, builds SupplierMainActivity and opens the tab. The helpers page, row
 * and ids first let pending loads finish through settle, then find the fragment by class and read
 * the ListView inside its PullToRefreshListView. Adapter position 0 is never read as a project, so
 * the first project row is position 1.
 */
package com.lorleria.linkeddesigner.activities.projects;

import static com.lorleria.linkeddesigner.Screens.confirm;
import static com.lorleria.linkeddesigner.Screens.dialogMessage;
import static com.lorleria.linkeddesigner.Screens.drag;
import static com.lorleria.linkeddesigner.Screens.next;
import static com.lorleria.linkeddesigner.Screens.settle;
import static com.lorleria.linkeddesigner.ServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;

import com.google.gson.JsonObject;

import com.lorleria.linkeddesigner.R;
import com.lorleria.linkeddesigner.ServerRule;
import com.lorleria.linkeddesigner.activities.customer.CustomerActivity;
import com.lorleria.linkeddesigner.activities.projects.rework.NewTiZiBillActivity;
import com.lorleria.linkeddesigner.activities.shop.SupplierMainActivity;
import com.lorleria.linkeddesigner.library.PullToRefreshListView;
import com.lorleria.linkeddesigner.model.NewProjectModel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The order tab's five pages, normal and speed, as the main screen shows them. */
@RunWith(RobolectricTestRunner.class)
public class OrderListsTest {
    /**
     * A new rule per test, so each test starts with the fake server's stock data. server.server is
     * that backend: records, tokens and per-route handlers.
     */
    @Rule
    public final ServerRule server = new ServerRule();
    private ActivityController<SupplierMainActivity> screen;
    private SupplierMainActivity main;

    @Before
    public void openOrderTab() throws Exception {
        // Logs in before the activity is built, so the main screen's first loads go out with a
        // valid token.
        server.login("13800000001", "123456");
        Intent intent = new Intent(ServerRule.context(), SupplierMainActivity.class)
                .putExtra("SHOP_ID", "s1").putExtra("SHOP_CATEGORY", "xgt").putExtra("SHOP_NAME", "星河效果图").putExtra("isFromApp", true);
        // setup() takes the activity through create, start and resume, so its views exist for the
        // click below.
        screen = Robolectric.buildActivity(SupplierMainActivity.class, intent).setup();
        main = screen.get();
        // Tapping this tab brings up the order pages, whose fragments then start their own list
        // loads.
        main.findViewById(R.id.tab_operation).performClick();
    }

    @Test
    public void normalPagesListTheirStatesAndOpenRows() throws Exception {
        // The first page holds the union of the four state pages below: 3 + 2 + 2 + 3 = 10 ids,
        // each listed once.
        assertEquals("[p31, p11, p8, p7, p4, p2, p1, p10, p9, p3]", ids(page(ProjectStateFragment.class)));
        assertEquals("[p31, p11, p4]", ids(page(ProjectStateListFragment.class)));
        assertEquals("[p7, p1]", ids(page(OngoingProjectsFragment.class)));
        assertEquals("[p8, p2]", ids(page(SuspendedProjectsFragment.class)));
        assertEquals("[p10, p9, p3]", ids(page(ProjectStateCommentFragment.class)));

        // Position 1 is the first project row, so on the ongoing page [p7, p1] this opens p7.
        page(OngoingProjectsFragment.class).performItemClick(null, 1, 0);
        Intent nodes = next(main, NewProjectNodesActivity.class);
        // The three extras are joined so one assertion checks shop, project and origin together.
        assertEquals("s1 p7 NO_TIZI", nodes.getStringExtra("SHOP_ID") + " " + nodes.getStringExtra("PROJECT_ID") + " " + nodes.getStringExtra("FROM"));
        // Position 3 is the third row of [p31, p11, p4], so the bill screen gets p4.
        page(ProjectStateListFragment.class).performItemClick(null, 3, 0);
        assertEquals("p4", next(main, NewTiZiBillActivity.class).getStringExtra("PRESALE_ORDER_ID"));

        // row() inflates a fresh view for the first paused project (p8), so its click listeners
        // act on that model.
        View paused = row(page(SuspendedProjectsFragment.class), 0);
        paused.findViewById(R.id.info_ll).performClick();
        assertEquals("p8", next(main, CustomerActivity.class).getStringExtra("PROJECT_ID"));
        paused.findViewById(R.id.call_ll).performClick();
        // The dial intent names no target class, so it is taken straight from the shadow's queue
        // of started activities.
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL + " tel:13900000001", dial.getAction() + " " + dial.getData());
        paused.findViewById(R.id.control_title_ll).performClick();
        Intent reason = next(main, ReasonActivity.class);
        assertEquals("暂停订单原因: 等客户确认户型图", reason.getStringExtra("TITLE") + ": " + reason.getStringExtra("REASON"));
        // Row index 1 on the comment page [p10, p9, p3] is p9, which is passed on whole as a
        // parcelable.
        row(page(ProjectStateCommentFragment.class), 1).findViewById(R.id.control1_tv).performClick();
        assertEquals("p9", ((NewProjectModel) next(main, CommentActivity.class).getParcelableExtra("PROJECT_MODEL")).getId());
    }

    @Test
    @Config(qualifiers = "h2000dp")
    public void pullDownReloadsPullUpAddsTheNextPageAnExpiredLoginAsksToLogIn() throws Exception {
        ListView ongoing = page(OngoingProjectsFragment.class);
        // Adds 20 copies of p1, so the ongoing page now has 2 + 20 = 22 projects on the server.
        for (int i = 0; i < 20; i++) {
            JsonObject copy = server.server.item("projects", "p1").deepCopy();
            server.server.create("projects", copy);
        }
        // A downward drag reloads the first page. Its count of 21 is 20 rows plus position 0, so
        // one page holds 20 projects.
        drag((View) ongoing.getParent(), 300);
        assertEquals(21, ongoing.getAdapter().getCount());
        ongoing.setSelection(20);
        await(() -> true);
        // After scrolling to the end, an upward drag fetches page two. That adds the last 2
        // projects for 23 positions, and position 22 is the original p1.
        drag((View) ongoing.getParent(), -300);
        assertEquals(23, ongoing.getAdapter().getCount());
        assertEquals("p1", ((NewProjectModel) ongoing.getAdapter().getItem(22)).getId());

        // Dropping every token makes the next request unauthorised, and the reload of the paused
        // page must answer with the login dialog.
        server.server.tokens.clear();
        drag((View) page(SuspendedProjectsFragment.class).getParent(), 300);
        assertEquals("登录已过期，请重新登录!", dialogMessage());
    }

    @Test
    public void speedPagesListTheirStatesAndOpenRows() throws Exception {
        // Switches the tab to its speed pages. The first of these lists the union of abnormal
        // [p12] and in-progress [p13, p5].
        main.findViewById(R.id.speed_project_ll).performClick();
        assertEquals("[p13, p12, p5]", ids(page(ProjectListFragment.class)));
        assertEquals("[p12]", ids(page(AbnormalProjectsFragment.class)));
        assertEquals("[p13, p5]", ids(page(InProgressProjectsFragment.class)));
        assertEquals("[]", ids(page(ExpiredProjectsFragment.class)));
        assertEquals("[]", ids(page(OngoingProjectsFragment2.class)));

        // Row 0 of the speed list is p13, whose info and call views open the customer screen and
        // the dialer.
        View running = row(page(ProjectListFragment.class), 0);
        running.findViewById(R.id.jin_xing_info_ll).performClick();
        assertEquals("p13", next(main, CustomerActivity.class).getStringExtra("PROJECT_ID"));
        running.findViewById(R.id.jin_xing_call_ll).performClick();
        assertEquals("tel:13900000002", shadowOf(main).getNextStartedActivity().getData().toString());
        page(AbnormalProjectsFragment.class).performItemClick(null, 1, 0);
        Intent bill = next(main, SpeedTiZiBillActivity.class);
        assertEquals("s1 p12", bill.getStringExtra("SHOP_ID") + " " + bill.getStringExtra("PRESALE_ORDER_ID"));
        // Position 2 of in-progress [p13, p5] is p5.
        page(InProgressProjectsFragment.class).performItemClick(null, 2, 0);
        assertEquals("p5", next(main, SpeedProjectNodesActivity.class).getStringExtra("PROJECT_ID"));
    }

    /** Resuming from the paused page: an order within its end date resumes; one past it first gets a new end date. */
    @Test
    public void pausedRowsResume() throws Exception {
        // p8 is within its end date and resumes directly: the server sets state 0 and the page
        // drops it, leaving [p2].
        ListView paused = page(SuspendedProjectsFragment.class);
        row(paused, 0).findViewById(R.id.control1_tv).performClick();
        settle();
        assertEquals(0, server.server.item("projects", "p8").get("state").getAsInt());
        assertEquals("[p2]", ids(paused));

        // p2 is now row 0 and is past its end date, so resuming asks for a new end date first.
        row(paused, 0).findViewById(R.id.control1_tv).performClick();
        assertEquals("项目已过期,设置新的结束日期?", dialogMessage());
        confirm();
        Intent pick = next(main, ProjectExtraNodeDateActivity.class);
        ProjectExtraNodeDateActivity picker = Robolectric.buildActivity(ProjectExtraNodeDateActivity.class, pick).setup().get();
        // Committing with the picker's initial date is refused with the minimum-date toast.
        picker.findViewById(R.id.commit_btn).performClick();
        assertEquals("必须大于最小时间!", ShadowToast.getTextOfLatestToast());
        ((DatePicker) picker.findViewById(R.id.start_calendarView)).updateDate(2031, 0, 10);
        // DatePicker months are 0-based, so the updateDate call above sets 10 January 2031.
        picker.findViewById(R.id.commit_btn).performClick();
        // The picker was built apart from main, so its result intent is handed to main by hand, as
        // the picker's own answer would be.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        settle();
        JsonObject p2 = server.server.item("projects", "p2");
        assertEquals(0, p2.get("state").getAsInt());
        // Only the date prefix is compared, so a stored time part cannot fail the check.
        assertTrue(p2.get("extraAgreementEndDate").getAsString().startsWith("2031-01-10"));
        assertEquals("[]", ids(paused));
    }

    /** A resume whose wait was cancelled, answered after the main screen has gone, is dropped (it reloaded a list with no screen). */
    @Test
    public void resumeAnsweredAfterTheScreenIsLeft() throws Exception {
        // The resume handler blocks on this latch, which keeps the request outstanding while the
        // wait dialog is cancelled and the activity destroyed.
        CountDownLatch answer = new CountDownLatch(1);
        server.server.on("POST /shops/{shopId}/projects/{id}/resume", r -> {
            answer.await();
            return new JsonObject();
        });
        row(page(SuspendedProjectsFragment.class), 0).findViewById(R.id.control1_tv).performClick();
        ShadowDialog.getLatestDialog().cancel();
        screen.pause().stop().destroy();
        // Releases the answer only after destroy, so it arrives with no screen. Afterwards no
        // activity may have been started.
        answer.countDown();
        settle();
        assertNull(shadowOf(main).peekNextStartedActivity());
    }

    /** The page's list once its loads have come back. */
    private ListView page(Class<? extends Fragment> type) throws Exception {
        // Lets queued loads and their UI updates finish before any list is read.
        settle();
        Fragment page = null;
        // If several fragments match the class, the last one in the manager's list wins.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            page = type.isInstance(f) ? f : page;
        }
        return ((PullToRefreshListView) page.getView().findViewById(R.id.pull_to_refresh_list)).getRefreshableView();
    }

    private static View row(ListView list, int index) {
        // Shifts by one past adapter position 0, so index 0 is the first project row.
        return list.getAdapter().getView(index + 1, null, list);
    }

    private static String ids(ListView list) {
        List<String> ids = new ArrayList<>();
        // Starts at 1 to skip position 0. A list whose adapter holds only that position yields
        // "[]".
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            ids.add(((NewProjectModel) list.getAdapter().getItem(i)).getId());
        }
        return ids.toString();
    }
}
