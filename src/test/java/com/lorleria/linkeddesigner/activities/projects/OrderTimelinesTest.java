/*
 * Drives the order timeline screens, normal and speed, through the state changes their more menu
 * offers. After each step it checks both the status text on screen and the state field the server
 * stored. open starts a screen with the shop and order extras and waits for the load, status reads
 * the status label, and state reads the stored value. Each test walks one order through pause,
 * resume and close or cancel in sequence, so each step depends on the state the step before left.
 */
package com.lorleria.linkeddesigner.activities.projects;

import static com.lorleria.linkeddesigner.Screens.confirm;
import static com.lorleria.linkeddesigner.Screens.dialogMessage;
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
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.lorleria.linkeddesigner.R;
import com.lorleria.linkeddesigner.ServerRule;
import com.lorleria.linkeddesigner.model.ProjectStateNode;

import java.util.Date;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** An order's timeline screen and the order actions its menu offers by state. */
@RunWith(RobolectricTestRunner.class)
public class OrderTimelinesTest {
    @Rule
    public final ServerRule server = new ServerRule();

    @Before
    public void logIn() throws Exception {
        server.login("13800000001", "123456");
    }

    @Test
    public void startedOrderPausesResumesAndAsksToClose() throws Exception {
        // FROM is NO_TIZI here, as the search results pass it for a normal order.
        NewProjectNodesActivity nodes = open(NewProjectNodesActivity.class, "p7", "NO_TIZI");
        assertEquals("进行中", status(nodes));
        assertEquals(3, ((ListView) nodes.findViewById(R.id.work_items_list)).getAdapter().getCount());
        nodes.findViewById(R.id.more_rl).performClick();
        // For a started order the menu's second entry reads 结束订单, not 取消订单.
        assertEquals("结束订单", text(menu(), R.id.second_tv));
        menu().findViewById(R.id.extra_ll).performClick();
        // The change-node screen receives a start and an end state node as parcelable extras.
        Intent change = next(nodes, AddOrEditExtraNodeActivity.class);
        assertEquals("n71 n72", ((ProjectStateNode) change.getParcelableExtra("startStateNode")).getId() + " "
                + ((ProjectStateNode) change.getParcelableExtra("endStateNode")).getId());

        // The same menu entry pauses a running order and resumes a paused one; pausing asks for a
        // reason, which is typed through enter().
        menu(nodes, R.id.more_rl, R.id.connect_shop_ll);
        enter("客户出差");
        assertEquals("暂停中", status(nodes));
        // The 暂停中 on screen must agree with the stored state, which reads 2 after the pause.
        assertEquals(2, state("p7"));
        // The control title opens the reason screen and passes the pause reason with its title.
        nodes.findViewById(R.id.control_title_ll).performClick();
        Intent reason = next(nodes, ReasonActivity.class);
        assertEquals("暂停订单原因: 客户出差", reason.getStringExtra("TITLE") + ": " + reason.getStringExtra("REASON"));

        menu(nodes, R.id.more_rl, R.id.connect_shop_ll);
        // Resuming asks for no reason, so settle() alone waits for the reply.
        settle();
        assertEquals("进行中", status(nodes));
        menu(nodes, R.id.more_rl, R.id.cancel_tizi_ll);
        enter("提前交付");
        // After the close request the more button is hidden, so no further actions are offered;
        // backing out then reports RESULT_OK to the caller.
        assertEquals("待结束确认", status(nodes));
        assertEquals(View.GONE, nodes.findViewById(R.id.more_rl).getVisibility());
        nodes.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(nodes).getResultCode());
    }

    @Test
    public void orderToStartIsSentAndOneNotStartedIsCancelled() throws Exception {
        // An unknown order id produces the server's not-found message as a toast.
        open(NewProjectNodesActivity.class, "p99", "NO_TIZI");
        assertEquals("没有找到: projects/p99", ShadowToast.getTextOfLatestToast());

        // When opened from TIZI, the info panel is hidden and no pause entry is offered; send_btn
        // sends the order and closes the screen, and the stored state becomes -4.
        NewProjectNodesActivity quoted = open(NewProjectNodesActivity.class, "p11", "TIZI");
        assertEquals(View.GONE, quoted.findViewById(R.id.project_info_view).getVisibility());
        quoted.findViewById(R.id.more_rl).performClick();
        assertEquals(View.GONE, menu().findViewById(R.id.connect_shop_ll).getVisibility());
        assertEquals("取消订单", text(menu(), R.id.second_tv));
        quoted.findViewById(R.id.send_btn).performClick();
        settle();
        assertTrue(quoted.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(quoted).getResultCode());
        assertEquals(-4, state("p11"));

        // p1 has not started, so the change-node entry is hidden; cancelling takes a reason and
        // closes the screen, and the server stores that reason in confirmMessage with state 3.
        NewProjectNodesActivity notStarted = open(NewProjectNodesActivity.class, "p1", "NO_TIZI");
        notStarted.findViewById(R.id.more_rl).performClick();
        assertEquals(View.GONE, menu().findViewById(R.id.extra_ll).getVisibility());
        menu().findViewById(R.id.cancel_tizi_ll).performClick();
        enter("客户取消");
        assertTrue(notStarted.isFinishing());
        JsonObject p1 = server.server.item("projects", "p1");
        assertEquals("3 客户取消", p1.get("state") + " " + p1.get("confirmMessage").getAsString());
    }

    @Test
    public void speedOrderPausesResumesPastItsEndWithANewDateAndAsksToClose() throws Exception {
        SpeedProjectNodesActivity speed = open(SpeedProjectNodesActivity.class, "p5", null);
        assertEquals("进行中", status(speed));
        speed.findViewById(R.id.project_info_ll).performClick();
        assertEquals("p5", next(speed, SpeedBillListActivity.class).getStringExtra("PROJECT_ID"));

        menu(speed, R.id.more_rl, R.id.connect_shop_ll);
        enter("等素材");
        assertEquals("暂停中", status(speed));
        // The second tap would resume the order, but its end has passed, so a dialog first asks
        // for a new end date; confirming opens the date picker.
        menu(speed, R.id.more_rl, R.id.connect_shop_ll);
        assertEquals("项目已过期,设置新的结束日期?", dialogMessage());
        confirm();
        Intent pick = next(speed, ProjectExtraNodeDateActivity.class);
        Date newEnd = new Date(131, 0, 10, 18, 0);
        // The picker's result is fed back by hand as epoch milliseconds under nodeTime; after the
        // reply, the info view shows that day as the period's end.
        shadowOf(speed).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("nodeTime", newEnd.getTime()));
        settle();
        assertEquals("进行中", status(speed));
        assertEquals("2031年01月10日", text(speed.findViewById(R.id.project_info_view), R.id.zhou_qi_time_tv));

        menu(speed, R.id.more_rl, R.id.cancel_tizi_ll);
        enter("提前交付");
        assertEquals("待结束确认", status(speed));
    }

    private <T extends Activity> T open(Class<T> screen, String project, String from) throws Exception {
        Intent intent = new Intent(ServerRule.context(), screen).putExtra("SHOP_ID", "s1").putExtra("PROJECT_ID", project);
        // FROM is put only when given, so the speed screen sees the extra as absent.
        if (from != null) {
            intent.putExtra("FROM", from);
        }
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        settle();
        return activity;
    }

    private static String status(Activity screen) {
        // The status label sits inside project_info_view, so it is looked up there and not on the
        // whole screen.
        return text(screen.findViewById(R.id.project_info_view), R.id.status_tv);
    }

    private int state(String project) {
        // Reads the stored JSON directly, so it checks what the server recorded rather than what
        // the screen shows.
        return server.server.item("projects", project).get("state").getAsInt();
    }
}
