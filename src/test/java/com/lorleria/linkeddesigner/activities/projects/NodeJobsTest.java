/*
 * Exercises the payment timeline of order p30 in shop s2 and the bill of speed order p5 against
 * ServerRule's server. timeline() opens the node list and waits for its adapter; tapRow, pickDate,
 * tap and back drive rows, date pickers and child screens. nodes() and node() read the order's
 * projectStateNodes straight from the server to check what each save wrote. Amounts typed in the
 * forms are stored multiplied by 100, so 800 becomes 80000, and the end node gives up or takes
 * back what a payment node gains or loses.
 */
package com.lorleria.linkeddesigner.activities.projects;

import static com.lorleria.linkeddesigner.Screens.back;
import static com.lorleria.linkeddesigner.Screens.click;
import static com.lorleria.linkeddesigner.Screens.confirm;
import static com.lorleria.linkeddesigner.Screens.enter;
import static com.lorleria.linkeddesigner.Screens.idle;
import static com.lorleria.linkeddesigner.Screens.open;
import static com.lorleria.linkeddesigner.Screens.row;
import static com.lorleria.linkeddesigner.Screens.tap;
import static com.lorleria.linkeddesigner.Screens.toast;
import static com.lorleria.linkeddesigner.ServerRule.await;
import static com.lorleria.linkeddesigner.ServerRule.context;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lorleria.linkeddesigner.R;
import com.lorleria.linkeddesigner.ServerRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The nodes of a normal order's timeline (p30 of shop s2: start confirmed, a payment node of 500, the end node with 1000), and a speed order's bill. */
@RunWith(RobolectricTestRunner.class)
public class NodeJobsTest {
    /**
     * server.server holds the projects whose nodes the tests read back.
     */
    @Rule
    public final ServerRule server = new ServerRule();

    /**
     * Every test runs logged in as the same account, which opens the timelines below.
     */
    @Before
    public void login() throws Exception {
        server.login("13800000001", "123456");
    }

    /** The timeline as an order list opens it. */
    static NewProjectNodesActivity timeline() throws InterruptedException {
        // Opens the timeline with the shop, order and FROM extras an order list gives it; the
        // nodes then load asynchronously.
        NewProjectNodesActivity nodes = open(NewProjectNodesActivity.class, new Intent(context(), NewProjectNodesActivity.class)
                .putExtra("SHOP_ID", "s2").putExtra("PROJECT_ID", "p30").putExtra("FROM", "NO_TIZI"));
        // The list gets its adapter only once the nodes have loaded.
        await(() -> ((ListView) nodes.findViewById(R.id.work_items_list)).getAdapter() != null);
        return nodes;
    }

    static void tapRow(Activity nodes, int position, int button) {
        // row() finds the view at that position; idle() then runs queued main-looper work, so the
        // click's dialog or started activity is in place before the caller checks.
        row(nodes, R.id.work_items_list, position).findViewById(button).performClick();
        idle();
    }

    /**
     * Sets the picker to the first day of the given year and month, with months counted from 0 as
     * in DatePicker (2 is the third month), then commits.
     */
    static void pickDate(Activity picker, int year, int month) {
        ((DatePicker) picker.findViewById(R.id.start_calendarView)).updateDate(year, month, 1);
        click(picker, R.id.commit_btn);
    }

    JsonArray nodes() {
        // Reads the server's copy, so assertions see what was saved rather than what the list
        // shows.
        return server.server.item("projects", "p30").getAsJsonArray("projectStateNodes");
    }

    JsonObject node(int i) {
        return nodes().get(i).getAsJsonObject();
    }

    @Test
    public void paymentNodeIsAddedAndEditedWithinTheEndNodesAmount() throws Exception {
        NewProjectNodesActivity nodes = timeline();
        // Add on row 1 opens the form for a new payment node inserted there.
        tapRow(nodes, 1, R.id.add_tv);
        AddOrEditNormalNodeActivity form = open(AddOrEditNormalNodeActivity.class, shadowOf(nodes).getNextStartedActivity());
        ((TextView) form.findViewById(R.id.node_name_et)).setText("二稿");
        // Non-numeric input is refused with a toast.
        enter(form, R.id.node_price_ll, "abc");
        assertEquals("请输入数字!", toast());
        // 1000.01 exceeds the end node's 1000, the most a new node can take.
        enter(form, R.id.node_price_ll, "1000.01");
        assertEquals("费用已超过最大限额!", toast());
        // A name alone is not enough: the date is still empty.
        click(form, R.id.save_tv);
        assertEquals("名称或时间不能为空!", toast());

        // the node date lies strictly between now and the end node's date
        ProjecNodeDateActivity picker = tap(form, R.id.node_end_time_ll, ProjecNodeDateActivity.class);
        // A month already past is refused with a dialog; the second pick, still before the end
        // node's date, is accepted.
        pickDate(picker, 2020, 0);
        assertEquals("请设置正确的时间!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        pickDate(picker, 2030, 2);
        back(form, picker);
        // The chosen date is shown as year, month and day, with month index 2 displayed as 03.
        assertEquals("2030年03月01日", ((TextView) form.findViewById(R.id.node_end_time_tv)).getText().toString());
        click(form, R.id.save_tv);
        await(form::isFinishing);
        // The timeline now has four nodes: start, the new node, the earlier payment node and the
        // end node. The new node's amount is 0 because no valid price was entered.
        assertEquals(4, nodes().size());
        assertEquals("二稿", node(1).get("name").getAsString());
        assertEquals(0, node(1).get("paymentAmount").getAsInt());
        back(nodes, form);
        // After returning, the list reloads to the four nodes.
        await(() -> ((ListView) nodes.findViewById(R.id.work_items_list)).getAdapter().getCount() == 4);

        // editing gives the node up to its own amount and what the end node holds
        tapRow(nodes, 2, R.id.update_tv);
        // Row 2 is the earlier payment node of 500.
        form = open(AddOrEditNormalNodeActivity.class, shadowOf(nodes).getNextStartedActivity());
        assertEquals("初稿", ((TextView) form.findViewById(R.id.node_name_et)).getText().toString());
        // Editing allows the node's own 500 plus the end node's 1000, which is 1500, so 1500.01 is
        // refused.
        enter(form, R.id.node_price_ll, "1500.01");
        assertEquals("费用已超过最大限额!", toast());
        enter(form, R.id.node_price_ll, "800");
        click(form, R.id.save_tv);
        await(form::isFinishing);
        // 800 is stored as 80000; the extra 300 comes from the end node, which drops from 100000
        // to 70000.
        assertEquals(80000, node(2).get("paymentAmount").getAsInt());
        assertEquals(70000, node(3).get("paymentAmount").getAsInt());
    }

    @Test
    public void changeIsAddedFromTheMenuWithAnAmountDownToMinusTheEndNode() throws Exception {
        NewProjectNodesActivity nodes = timeline();
        click(nodes, R.id.more_rl);
        // The more button opens a popup window, and its extra_ll item starts the change form.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.extra_ll).performClick();
        AddOrEditExtraNodeActivity form = open(AddOrEditExtraNodeActivity.class, shadowOf(nodes).getNextStartedActivity());
        ((TextView) form.findViewById(R.id.extra_agreement_name_et)).setText("减一张");
        // The lower limit is minus the end node's 1000, so -1000.01 is refused and -200 is
        // allowed.
        enter(form, R.id.extra_agreement_price_ll, "-1000.01");
        assertEquals("费用不可小于最小限定!", toast());
        enter(form, R.id.extra_agreement_price_ll, "-200");
        click(form, R.id.save_tv);
        // With name and amount set, the save still needs the change's description.
        assertEquals("变更内容不能为空!", toast());

        // the changed end date must be later than today
        ProjectExtraNodeDateActivity picker = tap(form, R.id.extra_agreement_days_ll, ProjectExtraNodeDateActivity.class);
        // Committing the picker without choosing a date is refused.
        click(picker, R.id.commit_btn);
        assertEquals("必须大于最小时间!", toast());
        // A later month passes the check, and back() returns it to the form.
        pickDate(picker, 2031, 0);
        back(form, picker);
        ((TextView) form.findViewById(R.id.description_et)).setText("去掉夜景");
        click(form, R.id.save_tv);
        await(form::isFinishing);
        // Saving sets RESULT_OK for the timeline.
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        // The change lands at index 2 of the server's node list.
        JsonObject change = node(2);
        assertEquals("extraAgreementable", change.get("type").getAsString());
        // -200 is stored as -20000.
        assertEquals(-20000, change.get("extraPrice").getAsInt());
        assertEquals("去掉夜景", change.get("extraAgreementDetails").getAsString());
        // Only the date part of the stored end date is compared.
        assertEquals("2031-01-01", change.get("extraAgreementEndDate").getAsString().substring(0, 10));
    }

    @Test
    public void nodeIsDeletedAndItsAmountGoesBackToTheEndNode() throws Exception {
        NewProjectNodesActivity nodes = timeline();
        // Delete on row 1 asks for confirmation first.
        tapRow(nodes, 1, R.id.delete_tv);
        assertEquals("确定删除节点?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // confirm() accepts that dialog.
        confirm();
        await(() -> ((ListView) nodes.findViewById(R.id.work_items_list)).getAdapter().getCount() == 2);
        // Deleting the 500 node returns its amount to the end node: 1000 + 500 is stored as
        // 150000, and the end node is now at index 1 of two nodes.
        assertEquals(150000, node(1).get("paymentAmount").getAsInt());
        nodes.onBackPressed();
        // After the delete, Back leaves the timeline with RESULT_OK for the screen that opened it.
        assertEquals(Activity.RESULT_OK, shadowOf(nodes).getResultCode());
    }

    @Test
    public void nodeIsSentToTheCustomerToConfirm() throws Exception {
        NewProjectNodesActivity nodes = timeline();
        // Confirm on row 1 sets the node's state to 0 on the server.
        tapRow(nodes, 1, R.id.confirm_tv);
        await(() -> node(1).get("state").getAsInt() == 0);
        // Once confirmed, the row shows the finished status and hides its delete button.
        await(() -> ((TextView) row(nodes, R.id.work_items_list, 1).findViewById(R.id.status_tv)).getText().toString().equals("已完成"));
        assertEquals(View.GONE, row(nodes, R.id.work_items_list, 1).findViewById(R.id.delete_tv).getVisibility());
    }

    @Test
    public void speedOrderBillOpensFromItsTimeline() throws Exception {
        // The speed order's timeline gets only the shop and order extras.
        SpeedProjectNodesActivity nodes = open(SpeedProjectNodesActivity.class, new Intent(context(), SpeedProjectNodesActivity.class)
                .putExtra("SHOP_ID", "s1").putExtra("PROJECT_ID", "p5"));
        // The project name turns non-empty once the order has loaded.
        await(() -> ((TextView) nodes.findViewById(R.id.project_name_tv)).length() > 0);
        // Tapping the project info row opens the order's bill.
        SpeedBillListActivity bill = tap(nodes, R.id.project_info_ll, SpeedBillListActivity.class);
        await(() -> ((TextView) bill.findViewById(R.id.order_name_et)).length() > 0);
        assertEquals("加急卧室效果图", ((TextView) bill.findViewById(R.id.order_name_et)).getText().toString());
        assertEquals("效果图", ((TextView) bill.findViewById(R.id.order_category_tv)).getText().toString());
        assertEquals("待报价", ((TextView) bill.findViewById(R.id.basicPriceEt)).getText().toString());
        // This order's bill shows no extra items list.
        assertEquals(View.GONE, bill.findViewById(R.id.extra_items_list).getVisibility());
    }
}
