/*
 * Drives three order screens under Robolectric against the test server held by ServerRule, which
 * each test logs into first. Each screen is built from the extras a calling screen would pass.
 * After each click the test either inspects the intent Robolectric recorded, waits in settle() for
 * server replies, or reads the server's stored JSON to confirm what was written. The customer and
 * rating tests change server state as they go, so their steps must run in the order written.
 */
package com.lorleria.linkeddesigner.activities.projects;

import static com.lorleria.linkeddesigner.Screens.dialogMessage;
import static com.lorleria.linkeddesigner.Screens.next;
import static com.lorleria.linkeddesigner.Screens.settle;
import static com.lorleria.linkeddesigner.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.lorleria.linkeddesigner.R;
import com.lorleria.linkeddesigner.ServerRule;
import com.lorleria.linkeddesigner.activities.customer.CustomerActivity;
import com.lorleria.linkeddesigner.activities.login.PreviewIdCardActivity;
import com.lorleria.linkeddesigner.model.NewProjectModel;
import com.lorleria.linkeddesigner.util.ShopApi;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The customer of an order, rating the customer, and a state's reason. */
@RunWith(RobolectricTestRunner.class)
public class OrderPartiesTest {
    @Rule
    public final ServerRule server = new ServerRule();

    @Before
    public void logIn() throws Exception {
        server.login("13800000001", "123456");
    }

    @Test
    public void customerShowsWithContactsAndReloads() throws Exception {
        // p1's customer has a photo and an email, which the clicks below rely on; p2, opened
        // later, has no email.
        CustomerActivity customer = customer("p1");
        // The four fields are joined with spaces so one assertion checks name, company, region and
        // street together.
        assertEquals("陈先生 滨江置业 上海市 上海市 杨浦区 国定路200号", text(customer, R.id.user_name_et) + " " + text(customer, R.id.company_name_et)
                + " " + text(customer, R.id.mine_address_tv) + " " + text(customer, R.id.mine_detail_address_et));
        customer.findViewById(R.id.mine_logo_iv).performClick();
        assertTrue(next(customer, PreviewIdCardActivity.class).getData().toString().contains("files/u1.jpg"));
        customer.findViewById(R.id.mine_connection_ll).performClick();
        assertEquals("tel:13900000001", shadowOf(customer).getNextStartedActivity().getData().toString());
        customer.findViewById(R.id.email_ll).performClick();
        // The started intent wraps the mail intent under EXTRA_INTENT, as a chooser does, so the
        // address is read from that inner intent.
        Intent mail = shadowOf(customer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("chen@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        // Editing the stored user directly shows that the refresh button fetches the data again
        // rather than reusing what was loaded at start.
        server.server.item("users", "u1").addProperty("companyName", "滨江地产");
        customer.findViewById(R.id.refresh_ll).performClick();
        settle();
        assertEquals("滨江地产", text(customer, R.id.company_name_et));

        CustomerActivity noMail = customer("p2");
        noMail.findViewById(R.id.email_ll).performClick();
        // p2's customer has no email, so the tap starts nothing and the next started intent is
        // null.
        assertNull(shadowOf(noMail).getNextStartedActivity());

        // Clearing the server's tokens voids the login from logIn(); this must come last, since
        // any later call in this test would meet the same expired-session dialog.
        server.server.tokens.clear();
        customer("p1");
        assertEquals("登录已过期，请重新登录!", dialogMessage());
    }

    /** Rating the customer, as a finished page's 评价 opens it; a second review of the order is refused. */
    @Test
    public void ratingIsSentOnce() throws Exception {
        CommentActivity comment = comment();
        // star3 is tapped twice and star4 last; the stored score of 4.0 shows that the last tap
        // sets the rating and the taps do not add up.
        for (int star : new int[]{R.id.star3, R.id.star3, R.id.star4}) {
            comment.findViewById(star).performClick();
        }
        ((EditText) comment.findViewById(R.id.description_et)).setText("沟通顺畅");
        comment.findViewById(R.id.send_tv).performClick();
        settle();
        assertTrue(comment.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(comment).getResultCode());
        // The review is read back from p9's stored JSON under userDealReview, so this checks what
        // reached the server, not just the screen.
        JsonObject review = server.server.item("projects", "p9").getAsJsonObject("userDealReview");
        assertEquals("4.0 沟通顺畅", review.get("score") + " " + review.get("comment").getAsString());

        // comment() reads p9 from the server again, so this second screen starts from an order
        // that already carries the review; its send is refused with a toast and the screen stays
        // open.
        CommentActivity again = comment();
        again.findViewById(R.id.send_tv).performClick();
        settle();
        assertEquals("已评价!", ShadowToast.getTextOfLatestToast());
        assertFalse(again.isFinishing());
    }

    @Test
    public void reasonShowsItsTitleAndText() {
        Intent intent = new Intent(ServerRule.context(), ReasonActivity.class).putExtra("TITLE", "取消原因").putExtra("REASON", "客户另有安排");
        ReasonActivity reason = Robolectric.buildActivity(ReasonActivity.class, intent).setup().get();
        assertEquals("取消原因 客户另有安排", text(reason, R.id.title_tv) + " " + text(reason, R.id.reason_tv));
    }

    /** As a list row or timeline opens it. */
    private CustomerActivity customer(String project) throws Exception {
        // settle() waits for the customer to load, so callers can read the fields at once.
        Intent intent = new Intent(ServerRule.context(), CustomerActivity.class).putExtra("SHOP_ID", "s1").putExtra("PROJECT_ID", project);
        CustomerActivity customer = Robolectric.buildActivity(CustomerActivity.class, intent).setup().get();
        settle();
        return customer;
    }

    private CommentActivity comment() {
        // The model is parsed from the server's current p9 JSON on every call, so it includes any
        // review stored by an earlier send.
        NewProjectModel p9 = ShopApi.fromJson(server.server.item("projects", "p9").toString(), NewProjectModel.class);
        Intent intent = new Intent(ServerRule.context(), CommentActivity.class).putExtra("PROJECT_MODEL", p9);
        return Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
    }
}
