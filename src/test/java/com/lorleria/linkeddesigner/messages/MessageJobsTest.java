package com.lorleria.linkeddesigner.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorleria.linkeddesigner.R;
import com.lorleria.linkeddesigner.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The message centre MineFragment's message_ll opens. */
@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest {
    @Rule
    public final ServerRule server = new ServerRule();

    @Test
    public void messageCentreShowsTheOverviewAndARowsMessagesWhichTurnRead() throws Exception {
        server.login("13800000001", "123456");
        ActivityController<MessageInfoActivity> centre = Robolectric.buildActivity(MessageInfoActivity.class,
                new Intent(ServerRule.context(), MessageInfoActivity.class)).setup();
        ListView rows = centre.get().findViewById(R.id.list_view);
        ServerRule.await(() -> rows.getAdapter() != null);
        // shop s1's project notifications (n3 is s2's), then the system ones
        assertEquals("项目动态", text(rows, 0, R.id.name_tv));
        assertEquals("别墅外立面效果图已暂停", text(rows, 0, R.id.des_tv));
        assertEquals("2", text(rows, 0, R.id.unread_count_tv));
        assertEquals("系统信息", text(rows, 1, R.id.name_tv));
        assertEquals("1", text(rows, 1, R.id.unread_count_tv));

        shadowOf(rows).performItemClick(0);
        Intent open = shadowOf(centre.get()).getNextStartedActivity();
        assertEquals("project", open.getStringExtra("TYPES"));
        ListView messages = Robolectric.buildActivity(MessageInfoActivity.class, open).setup().get().findViewById(R.id.list_view);
        ServerRule.await(() -> messages.getAdapter() != null);
        assertEquals(2, messages.getAdapter().getCount());
        assertEquals("订单暂停", text(messages, 1, R.id.name_tv));
        assertEquals("别墅外立面效果图已暂停", text(messages, 1, R.id.message_tv));
        // Opening the list marks its messages read on the server in the background; wait for that
        // before resuming the centre, or the reload may still count n2 as unread.
        ServerRule.await(() -> server.server.item("notifications", "n2").get("read").getAsBoolean());

        ListAdapter before = rows.getAdapter();
        centre.pause().resume();
        // Resuming reloads the overview and installs a new adapter, so wait for the adapter to
        // change identity; checking right away would read the old counts.
        ServerRule.await(() -> rows.getAdapter() != before);
        assertEquals(View.GONE, row(rows, 0).findViewById(R.id.unread_count_tv).getVisibility());
        assertEquals("1", text(rows, 1, R.id.unread_count_tv));
    }

    @Test
    public void messageCentreWithAnExpiredLoginOffersToLogInAgain() throws Exception {
        server.login("13800000001", "123456");
        // Dropping the server's tokens leaves the app holding a token the server no longer
        // accepts, which is how an expired login looks.
        server.server.tokens.clear();
        Robolectric.setupActivity(MessageInfoActivity.class);
        ServerRule.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("登录已过期"));
    }

    static View row(ListView list, int position) {
        // A null convertView makes the adapter build a fresh row, so each call reads a newly built
        // row rather than a recycled one.
        return list.getAdapter().getView(position, null, list);
    }

    static String text(ListView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }
}
