/*
 * Robolectric tests drive an order's bill and requirement screens against the fake server that
 * ServerRule provides, logging in before each test. Each test opens screens through the Screens
 * helpers (open, tap, click, enter, back) and uses await to wait for asynchronous loads. It then
 * checks view text and visibility, and the order records the server stored. presaleBill reaches a
 * presale bill the way the order list does, message reads the newest alert dialog, and file makes
 * attachments of an exact size. The tests depend on the server's seeded orders p30 and p31.
 */
package com.lorleria.linkeddesigner.activities.projects.rework;

import static com.lorleria.linkeddesigner.Screens.back;
import static com.lorleria.linkeddesigner.Screens.check;
import static com.lorleria.linkeddesigner.Screens.click;
import static com.lorleria.linkeddesigner.Screens.enter;
import static com.lorleria.linkeddesigner.Screens.open;
import static com.lorleria.linkeddesigner.Screens.tap;
import static com.lorleria.linkeddesigner.Screens.text;
import static com.lorleria.linkeddesigner.Screens.toast;
import static com.lorleria.linkeddesigner.ServerRule.await;
import static com.lorleria.linkeddesigner.ServerRule.context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lorleria.linkeddesigner.R;
import com.lorleria.linkeddesigner.ServerRule;
import com.lorleria.linkeddesigner.activities.projects.MutiChooseActivity;
import com.lorleria.linkeddesigner.activities.projects.NewProjectNodesActivity;
import com.lorleria.linkeddesigner.activities.projects.ProjectStateListFragment;
import com.lorleria.linkeddesigner.activities.projects.SingleChooseActivity;
import com.lorleria.linkeddesigner.activities.projects.XgtEditWorkInfoActivity;
import com.lorleria.linkeddesigner.library.PullToRefreshListView;
import com.lorleria.linkeddesigner.model.NewProjectModel;

import java.io.File;
import java.io.RandomAccessFile;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** An order's bill and requirement (p30), quoting or rejecting a presale order (p31). */
@RunWith(RobolectricTestRunner.class)
public class BillJobsTest {
    /**
     * As a JUnit rule the server wraps every test, and tests reach its stored items, tokens and
     * pincodes through server.server.
     */
    @Rule
    public final ServerRule server = new ServerRule();

    /**
     * Gives every test a valid session first; the rejection test clears the tokens and logs in
     * again partway through.
     */
    @Before
    public void login() throws Exception {
        server.login("13800000001", "123456");
    }

    /** The presale bill as the 咨询 page of the order list opens it from the order's row. */
    static NewTiZiBillActivity presaleBill(String id) throws InterruptedException {
        // The list page reads its shop from the arguments bundle, so SHOP_ID is set before the
        // fragment is attached.
        ProjectStateListFragment page = new ProjectStateListFragment();
        Bundle args = new Bundle();
        args.putString("SHOP_ID", "s1");
        page.setArguments(args);
        // A bare FragmentActivity hosts the page, and commitNow attaches it synchronously so
        // getView is non-null on the next line.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        ListView rows = ((PullToRefreshListView) page.getView().findViewById(R.id.pull_to_refresh_list)).getRefreshableView();
        // More than two rows means the list has loaded. The loop starts at position 1, skips null
        // items, and clicks each row whose id matches.
        await(() -> rows.getCount() > 2);
        for (int i = 1; i < rows.getCount(); i++) {
            NewProjectModel order = (NewProjectModel) rows.getItemAtPosition(i);
            if (order != null && id.equals(order.getId())) {
                rows.performItemClick(null, i, 0);
            }
        }
        // The row click started the bill from the host activity, so its pending intent is used to
        // build the bill screen. A filled order name shows the order has loaded.
        NewTiZiBillActivity bill = open(NewTiZiBillActivity.class, shadowOf(host).getNextStartedActivity());
        await(() -> text(bill, R.id.order_name_et).length() > 0);
        return bill;
    }

    /**
     * Polled by await, so it is read again until the expected dialog text appears.
     */
    static String message() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * Order p30, opened from shop s2 with FROM set to NO_TIZI, must show read-only. The bottom bar
     * is hidden on the bill, the next button is hidden on the detail, and the same holds on the
     * work item screen.
     */
    @Test
    public void orderBillShowsItsRequirementAndWorkItemsReadOnly() throws Exception {
        NewProjectNodesActivity nodes = open(NewProjectNodesActivity.class, new Intent(context(), NewProjectNodesActivity.class)
                .putExtra("SHOP_ID", "s2").putExtra("PROJECT_ID", "p30").putExtra("FROM", "NO_TIZI"));
        await(() -> text(nodes, R.id.project_name_tv).length() > 0);
        NewBillListActivity bill = tap(nodes, R.id.project_info_ll, NewBillListActivity.class);
        await(() -> text(bill, R.id.order_name_et).length() > 0);
        assertEquals("售楼处效果图", text(bill, R.id.order_name_et));
        assertEquals("1700.00", text(bill, R.id.shop_budget_tv));
        assertEquals("原价 1500.00", text(bill, R.id.old_budget_tv));
        // Exactly one extra item row is expected from the seeded order.
        assertEquals(1, ((ListView) bill.findViewById(R.id.extra_items_list)).getAdapter().getCount());
        assertEquals(View.GONE, bill.findViewById(R.id.buttom_bar).getVisibility());

        // The detail screen is reached by tapping the bill's requirement row; tap returns the
        // screen of the given class that the click started.
        TiZiDetailActivity detail = tap(bill, R.id.detail_info_ll, TiZiDetailActivity.class);
        assertEquals(View.GONE, detail.findViewById(R.id.next_btn).getVisibility());
        assertEquals("(合计: 3张)", text(detail, R.id.total_tv));
        // the work item's row opens its kind's screen read-only
        ((ListView) detail.findViewById(R.id.work_items_list)).performItemClick(null, 0, 0);
        XgtEditWorkInfoActivity item = open(XgtEditWorkInfoActivity.class, shadowOf(detail).getNextStartedActivity());
        assertEquals(View.GONE, item.findViewById(R.id.buttom_bar).getVisibility());
        assertEquals("鸟瞰", text(item, R.id.jiaodu_tv));
        assertEquals("1500.00", text(item, R.id.total_price_tv));
    }

    /**
     * Quoting p31 prices its first work item at 300, saves it, and walks back through detail and
     * bill. After renaming the order, confirm sends the quote, and the server must then hold the
     * new name and totals.
     */
    @Test
    public void presaleOrderIsQuotedWithItsPricedWorkItemsAndGoesOnToItsNodes() throws Exception {
        NewTiZiBillActivity bill = presaleBill("p31");
        assertEquals("报价", text(bill, R.id.confirm_btn));
        assertEquals(View.VISIBLE, bill.findViewById(R.id.buttom_bar).getVisibility());
        TiZiDetailActivity detail = tap(bill, R.id.detail_info_ll, TiZiDetailActivity.class);
        ((ListView) detail.findViewById(R.id.work_items_list)).performItemClick(null, 0, 0);
        XgtEditWorkInfoActivity item = open(XgtEditWorkInfoActivity.class, shadowOf(detail).getNextStartedActivity());
        enter(item, R.id.unit_ll, "300");
        click(item, R.id.save_btn);
        // Each back returns from the child screen to the parent named first, in child-to-parent
        // order, so the edited item comes before the detail's next and the bill's confirm.
        back(detail, item);
        click(detail, R.id.next_btn);
        back(bill, detail);
        ((TextView) bill.findViewById(R.id.order_name_et)).setText("样板房效果图");
        click(bill, R.id.confirm_btn);
        // Confirm waits on a server round trip; the timeline intent only exists after it returns.
        await(() -> shadowOf(bill).peekNextStartedActivity() != null);

        Intent timeline = shadowOf(bill).getNextStartedActivity();
        assertEquals(NewProjectNodesActivity.class.getName(), timeline.getComponent().getClassName());
        assertEquals("p31", timeline.getStringExtra("PROJECT_ID"));
        assertEquals("TIZI", timeline.getStringExtra("FROM"));
        JsonObject order = server.server.item("projects", "p31");
        assertEquals("样板房效果图", order.get("name").getAsString());
        // Both totals come from the seeded p31 work items together with the 300 entered above.
        assertEquals(60000, order.get("totalPrice").getAsInt());
        assertEquals(2, order.get("totalQuantity").getAsInt());
        JsonArray nodes = order.getAsJsonArray("projectStateNodes");
        // The second node (index 1) is the payment node and must carry the same amount as the
        // order's totalPrice.
        assertEquals("endable", nodes.get(1).getAsJsonObject().get("type").getAsString());
        assertEquals(60000, nodes.get(1).getAsJsonObject().get("paymentAmount").getAsInt());
        // the order is sent from its timeline, which closes the bill for the list to reload
        shadowOf(bill).receiveResult(timeline, Activity.RESULT_OK, null);
        assertTrue(bill.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(bill).getResultCode());
    }

    /**
     * A rejection is first tried with an expired session and must show the login-expired dialog
     * and leave the bill open. After logging in again, the same steps succeed. The order then
     * stores state -8 with the reason and reopens read-only.
     */
    @Test
    public void presaleOrderIsRejectedWithAReasonAndThenOnlyShown() throws Exception {
        NewTiZiBillActivity bill = presaleBill("p31");
        // Emptying the server's token store invalidates the token the app still holds.
        server.server.tokens.clear();
        click(bill, R.id.more_rl);
        // The one-argument enter types the reason into the dialog opened by more_rl.
        enter("价格不合适");
        await(() -> message().equals("登录已过期，请重新登录!"));
        assertFalse(bill.isFinishing());

        server.login("13800000001", "123456");
        click(bill, R.id.more_rl);
        enter("价格不合适");
        await(bill::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(bill).getResultCode());
        JsonObject order = server.server.item("projects", "p31");
        assertEquals(-8, order.get("state").getAsInt());
        assertEquals("价格不合适", order.get("confirmMessage").getAsString());
        // Reopening with the bill's own intent reloads the rejected order: bar and more button
        // hidden, name field disabled.
        NewTiZiBillActivity again = open(NewTiZiBillActivity.class, bill.getIntent());
        await(() -> text(again, R.id.order_name_et).length() > 0);
        assertEquals(View.GONE, again.findViewById(R.id.buttom_bar).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.more_rl).getVisibility());
        assertFalse(again.findViewById(R.id.order_name_et).isEnabled());
    }

    /**
     * Creates a temporary .pdf of exactly the given length; only its size matters to the
     * attachment check.
     */
    static Uri file(int bytes) throws Exception {
        File file = File.createTempFile("attachment", ".pdf");
        try (RandomAccessFile content = new RandomAccessFile(file, "rw")) {
            content.setLength(bytes);
        }
        return Uri.fromFile(file);
    }

    /**
     * Walks every kind of requirement input on p31: single choice, free text, multiple choice,
     * notes and attachment. Each length or size limit is tried with a value just past it before a
     * valid one, and the final next must return the edited order.
     */
    @Test
    public void requirementIsEditedThroughItsPickersChecksAndAttachments() throws Exception {
        TiZiDetailActivity detail = tap(presaleBill("p31"), R.id.detail_info_ll, TiZiDetailActivity.class);
        // single choice among the presale order values of systemTags.json
        SingleChooseActivity chooser = tap(detail, R.id.order_attributes_ll, SingleChooseActivity.class);
        // Two children are expected, one per presale order value.
        assertEquals(2, ((ViewGroup) chooser.findViewById(R.id.choose_ll)).getChildCount());
        check(chooser, 1, true);
        click(chooser, R.id.confirm_btn);
        back(detail, chooser);
        assertEquals("shigong", text(detail, R.id.order_attributes_tv));
        chooser = tap(detail, R.id.data_prepare_ll, SingleChooseActivity.class);
        ((TextView) chooser.findViewById(R.id.other_et)).setText("甲方只提供了部分手绘草图和一份旧的CAD底图");
        click(chooser, R.id.confirm_btn);
        back(detail, chooser);
        click(detail, R.id.next_btn);
        assertEquals("资料准备情况字数应少于20!", toast());
        chooser = tap(detail, R.id.data_prepare_ll, SingleChooseActivity.class);
        // Choosing option 0 replaces the free text; that choice later shows as
        // materialPreparationState "ready".
        check(chooser, 0, true);
        click(chooser, R.id.confirm_btn);
        back(detail, chooser);
        // multiple choice
        MutiChooseActivity multi = tap(detail, R.id.data_prepare_detail_ll, MutiChooseActivity.class);
        check(multi, 0, true);
        check(multi, 1, true);
        click(multi, R.id.confirm_btn);
        back(detail, multi);
        assertEquals(2, ((ViewGroup) detail.findViewById(R.id.data_prepare_detail_cv)).getChildCount());

        ((TextView) detail.findViewById(R.id.tizi_des_et)).setText(new String(new char[501]).replace('\0', '字'));
        click(detail, R.id.next_btn);
        assertEquals("备注字数应少于500!", toast());
        ((TextView) detail.findViewById(R.id.tizi_des_et)).setText("尽快");
        // add_ll opens the system picker with ACTION_GET_CONTENT; both results below are delivered
        // against that same intent.
        click(detail, R.id.add_ll);
        Intent pick = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // 6 * 1024 * 1024 = 6291456 bytes exceeds 5 MB and is refused. The 1024-byte file that
        // follows is accepted, and once its upload ends the attachment row becomes visible.
        shadowOf(detail).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(file(6 * 1024 * 1024)));
        assertEquals("附件必须小于等于5MB!!", toast());
        shadowOf(detail).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(file(1024)));
        await(() -> detail.findViewById(R.id.cankao_rl).getVisibility() == View.VISIBLE);

        // next finishes with the edited order as the TIZI_ITEM parcelable in the result intent.
        click(detail, R.id.next_btn);
        NewProjectModel edited = shadowOf(detail).getResultIntent().getParcelableExtra("TIZI_ITEM");
        assertEquals("shigong", edited.getPurpose());
        assertEquals("ready", edited.getMaterialPreparationState());
        assertEquals(2, edited.getMaterialProvidedTypes().size());
        assertEquals(1, edited.getAttachmentIds().size());
        assertEquals("尽快", edited.getNotes());
    }
}
