/*
 * Tests of the app's MiPush handling: topic subscriptions across login, shop switch and logout,
 * screen routing for tapped notifications, and logging of command results. push delivers a message
 * the way the push SDK would, as a broadcast to the app's own package carrying key_message. It
 * then idles the main looper so the receiver has run before the assertions. topics sorts the
 * subscribed topics for stable comparison, and last returns the newest log line for a tag.
 */
package com.lorleria.linkeddesigner.activities.receivers;

import static com.lorleria.linkeddesigner.Screens.open;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.lorleria.linkeddesigner.R;
import com.lorleria.linkeddesigner.ServerRule;
import com.lorleria.linkeddesigner.activities.accounts.ChangeShopListActivity;
import com.lorleria.linkeddesigner.activities.accounts.ShopListActivity;
import com.lorleria.linkeddesigner.activities.login.LoginActivity;
import com.lorleria.linkeddesigner.activities.projects.NewProjectNodesActivity;
import com.lorleria.linkeddesigner.activities.projects.SpeedProjectNodesActivity;
import com.lorleria.linkeddesigner.activities.projects.SpeedTiZiBillActivity;
import com.lorleria.linkeddesigner.activities.projects.rework.NewTiZiBillActivity;
import com.lorleria.linkeddesigner.activities.shop.MineSettingActivity;
import com.lorleria.linkeddesigner.activities.shop.SupplierMainActivity;
import com.lorleria.linkeddesigner.util.AppPreferences;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** Push topics follow login, shop switch and logout; a tapped push opens its order; command results are recorded. */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {
    @Rule
    public final ServerRule server = new ServerRule();

    /**
     * Shared application context used for broadcasts, MiPushClient calls and preferences.
     */
    final Context context = ServerRule.context();

    /**
     * Topics left from earlier runs are removed first, so each assertion sees only what this flow
     * subscribed.
     */
    @Test
    public void pushTopicsFollowLoginShopSwitchAndLogout() throws Exception {
        for (String topic : MiPushClient.getAllTopic(context)) {
            MiPushClient.unsubscribe(context, topic, null);
        }
        // zhangwei may be notified for s1 only
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) login.findViewById(R.id.account_et)).setText("zhangwei");
        ((EditText) login.findViewById(R.id.password_et)).setText("123456");
        login.findViewById(R.id.login_btn).performClick();
        ServerRule.await(login::isFinishing);
        Activity shops = open(ShopListActivity.class, shadowOf(login).getNextStartedActivity());
        shadowOf((ListView) shops.findViewById(R.id.listView)).performItemClick(0);
        open(SupplierMainActivity.class, shadowOf(shops).getNextStartedActivity());
        // The city topic is awaited because subscriptions finish after the shop screen loads; the
        // sorted set is then compared whole.
        ServerRule.await(() -> topics().contains("system_上海市"));
        assertEquals("[account_a3, logged, shop_s1, shop_s1_album_promoted_excellent, system, system_上海市]", topics().toString());

        // Picking the first row of the shop switcher targets s2. The old shop's topics are already
        // gone before the new main screen opens.
        Activity change = open(ChangeShopListActivity.class, new Intent(context, ChangeShopListActivity.class));
        shadowOf((ListView) change.findViewById(R.id.listView)).performItemClick(0);
        Intent s2 = shadowOf(change).getNextStartedActivity();
        assertEquals("s2", s2.getStringExtra("SHOP_ID"));
        assertEquals("[account_a3, logged, system]", topics().toString());
        open(SupplierMainActivity.class, s2);
        // Waiting for the stored shop ensures the switch has settled before logout.
        ServerRule.await(() -> AppPreferences.getShop(context) != null);

        Activity settings = open(MineSettingActivity.class, new Intent(context, MineSettingActivity.class));
        settings.findViewById(R.id.logout_ll).performClick();
        // Confirming logout, then idling the looper, runs the posted unsubscribes, which must
        // leave no topic.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[]", topics().toString());
    }

    /**
     * Each row holds orderType, the id key in the payload, the id, the expected screen and the
     * extra that must carry the id. Type 0 with projectId, for example, must open
     * NewProjectNodesActivity with PROJECT_ID p1 and FROM NO_TIZI. Every screen is started from
     * the application context, so FLAG_ACTIVITY_NEW_TASK must be set.
     */
    @Test
    public void aTappedPushOpensTheOrderScreenOfItsOrderTypeAndKind() {
        Object[][] cases = {{"0", "projectId", "p1", NewProjectNodesActivity.class, "PROJECT_ID"},
                {"0", "presaleOrderId", "p4", NewTiZiBillActivity.class, "PRESALE_ORDER_ID"},
                {"1", "projectId", "p5", SpeedProjectNodesActivity.class, "PROJECT_ID"},
                {"1", "presaleOrderId", "p5", SpeedTiZiBillActivity.class, "PRESALE_ORDER_ID"}};
        for (Object[] c : cases) {
            MiPushMessage message = new MiPushMessage();
            // setNotified(true) marks the message as a tapped notification rather than a silent
            // one.
            message.setNotified(true);
            // orderType is inserted unquoted as a JSON number, and the id key and value come from
            // the row; for the first row the object is
            // {"shopId":"s1","orderType":0,"projectId":"p1"}.
            message.setContent("{\"target\":\"project\",\"action\":\"update\",\"object\":{\"shopId\":\"s1\",\"orderType\":" + c[0] + ",\"" + c[1] + "\":\"" + c[2] + "\"}}");
            push("com.xiaomi.mipush.RECEIVE_MESSAGE", message);
            Intent opened = shadowOf((Application) context).getNextStartedActivity();
            assertEquals(((Class<?>) c[3]).getName(), opened.getComponent().getClassName());
            assertEquals(c[2], opened.getStringExtra((String) c[4]));
            assertEquals("s1", opened.getStringExtra("SHOP_ID"));
            assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
            assertEquals(c[3] == NewProjectNodesActivity.class ? "NO_TIZI" : null, opened.getStringExtra("FROM"));
        }
    }

    /**
     * Each command is delivered with result code 0, except set-alias, which carries code 22022 and
     * a reason. The log must show that reason instead of success. accept-time joins its two
     * arguments with "--".
     */
    @Test
    public void pushCommandResultsAreRecorded() {
        push("com.xiaomi.mipush.RECEIVE_MESSAGE", new MiPushCommandMessage("register", Arrays.asList("reg-7"), 0, null));
        assertEquals("register_success mRegId:reg-7", last("register res"));
        assertEquals("onCommandResult register_success", last("onCommandResult"));
        push("com.xiaomi.mipush.RECEIVE_MESSAGE", new MiPushCommandMessage("subscribe-topic", Arrays.asList("shop_s1"), 0, null));
        assertEquals("onCommandResult SUBSCRIBE_TOPIC shop_s1", last("onCommandResult"));
        push("com.xiaomi.mipush.RECEIVE_MESSAGE", new MiPushCommandMessage("unsubscibe-topic", Arrays.asList("shop_s2"), 0, null));
        assertEquals("onCommandResult UNSUBSCRIBE_TOPIC shop_s2", last("onCommandResult"));
        push("com.xiaomi.mipush.RECEIVE_MESSAGE", new MiPushCommandMessage("set-alias", Arrays.asList("a1"), 22022, "网络不可用"));
        assertEquals("onCommandResult set Alias 网络不可用", last("onCommandResult"));
        push("com.xiaomi.mipush.RECEIVE_MESSAGE", new MiPushCommandMessage("accept-time", Arrays.asList("08:00", "22:00"), 0, null));
        assertEquals("onCommandResult COMMAND_SET_ACCEPT_TIME 08:00--22:00", last("onCommandResult"));
    }

    /**
     * Setting the package keeps the broadcast inside the app; idling the main looper runs
     * onReceive before returning.
     */
    void push(String action, Serializable message) {
        context.sendBroadcast(new Intent(action).setPackage(context.getPackageName()).putExtra("key_message", message));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads the newest entry for the tag; with no entry logged, logs.get(-1) throws
     * IndexOutOfBoundsException.
     */
    static String last(String tag) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
        return logs.get(logs.size() - 1).msg;
    }

    /**
     * A TreeSet sorts and removes duplicates, so toString does not depend on subscription order.
     */
    TreeSet<String> topics() {
        return new TreeSet<>(MiPushClient.getAllTopic(context));
    }
}
