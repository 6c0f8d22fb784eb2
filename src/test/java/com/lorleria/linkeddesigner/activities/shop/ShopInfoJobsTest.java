/*
 * Robolectric tests that drive the shop-profile screens against the fake server held by
 * ServerRule. Each test logs an account in, opens a screen through ShopMainJobsTest.open, clicks
 * and types through the Screens helpers, and then checks the toasts, dialogs and started intents,
 * along with the records the server holds afterwards. The dialog helper reads Robolectric's latest
 * dialog, so press and every dialog check must come right after the click that showed that dialog.
 * The creation test walks the new-shop form's refusals in the order the screen applies them. It
 * then submits the form and follows the new shop into its main screen and into an app relaunch.
 */
package com.lorleria.linkeddesigner.activities.shop;

import static com.lorleria.linkeddesigner.Screens.settle;
import static com.lorleria.linkeddesigner.Screens.text;
import static com.lorleria.linkeddesigner.Screens.type;
import static com.lorleria.linkeddesigner.activities.login.LoginJobsTest.start;
import static com.lorleria.linkeddesigner.activities.login.RegisterJobsTest.image;
import static com.lorleria.linkeddesigner.activities.login.RegisterJobsTest.phoneWithCameraAndStorage;
import static com.lorleria.linkeddesigner.activities.login.RegisterJobsTest.pickPhoto;
import static com.lorleria.linkeddesigner.activities.shop.ShopMainJobsTest.click;
import static com.lorleria.linkeddesigner.activities.shop.ShopMainJobsTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.google.gson.JsonObject;
import com.lorleria.linkeddesigner.R;
import com.lorleria.linkeddesigner.ServerRule;
import com.lorleria.linkeddesigner.activities.addresses.NormalAddressActivity;
import com.lorleria.linkeddesigner.activities.warehouse.NewWarehouseMenuActivity;
import com.lorleria.linkeddesigner.util.AppPreferences;

import java.io.File;
import java.io.IOException;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Create the first shop; view, edit and share the shop profile. */
@RunWith(RobolectricTestRunner.class)
public class ShopInfoJobsTest {
    /**
     * JUnit builds a new test-class instance for each test method, so every test gets its own
     * rule; its login and server fields are how each test seeds and inspects data.
     */
    @Rule
    public final ServerRule server = new ServerRule();

    /**
     * Runs before every test, so the banner and logo picks in pickBannerAndLogo find the device
     * state that RegisterJobsTest's helper prepares.
     */
    @Before
    public void phone() {
        phoneWithCameraAndStorage();
    }

    /** Taps next and expects the check's toast. */
    private static void refused(Activity activity, String toast) throws Exception {
        // click settles the looper and returns any started intent, which is ignored here. Only the
        // latest toast is read, so the assertion proves the new check fired only because each
        // expected message differs from the refusal before it.
        click(activity, R.id.next_step_btn);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    private static AlertDialog dialog() {
        // The cast expects a platform AlertDialog; getLatestDialog returns the last dialog shown,
        // whichever screen showed it.
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private static void press(int button) {
        // getButton takes the DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE constant that
        // callers pass.
        dialog().getButton(button).performClick();
        // Idling the main looper runs whatever the button's click posted, so the next assertion
        // sees the dismissed dialog and the updated screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The gallery answers the content Uri of an image the test made; then the screen the pick started. */
    private static Intent pick(Activity activity, int view) throws IOException {
        pickPhoto(activity, view, image(File.createTempFile("picked", ".png")));
        // getNextStartedActivity removes the intent it returns, so each pick yields the screen
        // that this pick started and not an earlier one; it is null when the pick started nothing.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The banner from the gallery; the logo from the gallery through the crop screen, which writes where it was asked. */
    private static void pickBannerAndLogo(Activity activity) throws Exception {
        // The banner comes from the view named idCardFrontView; its started intent is not needed.
        pick(activity, R.id.idCardFrontView);
        Intent crop = pick(activity, R.id.shop_logo_iv);
        // The crop request must ask for a 512-pixel output width; 0 is returned if the extra is
        // missing, which fails the check.
        assertEquals(512, crop.getIntExtra("outputX", 0));
        // The crop target is the file path inside the EXTRA_OUTPUT Uri; the test writes an image
        // there itself and then returns RESULT_OK with an empty intent, so the screen can only
        // find the logo in the file it named.
        File cropped = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        image(cropped);
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent());
    }

    @Test
    public void createTheFirstShopAfterItsChecks() throws Exception {
        server.login("13800000008", "123456");
        // A bare intent with no extras opens the new-shop form empty.
        NewShopInfoActivity info = open(NewShopInfoActivity.class, new Intent(ServerRule.context(), NewShopInfoActivity.class));
        refused(info, "请输入店铺名称");
        // The name row opens a dialog whose view is an EditText; the text set there shows in
        // shop_name_tv only after the positive button.
        click(info, R.id.default_shop_name_ll);
        ((EditText) shadowOf(dialog()).getView()).setText("李明效果图");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("李明效果图", text(info, R.id.shop_name_tv));
        refused(info, "请选择店铺行业");
        click(info, R.id.shop_business_ll);
        shadowOf(dialog()).clickOnItem(0);
        assertEquals("效果图", text(info, R.id.shop_business_tv));
        refused(info, "请选择擅长业务");
        click(info, R.id.shop_main_business_ll);
        shadowOf(dialog()).clickOnItem(1);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("室内", text(info, R.id.shop_main_business_tv));
        refused(info, "请选择店铺所在城市");

        // The address picker is prefilled with a district before any address is chosen.
        Intent picker = click(info, R.id.shop_address_ll);
        assertEquals(NormalAddressActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals("杨浦区", picker.getStringExtra("district"));
        shadowOf(info).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra("province", "上海市").putExtra("city", "上海市").putExtra("district", "杨浦区"));
        info.findViewById(R.id.next_step_btn).performClick();
        assertEquals("未能获取店铺位置，请重新选择地址", ShadowToast.getTextOfLatestToast());
        settle();
        refused(info, "请输入详细地址");
        type(info, R.id.shop_detail_address_et, "国定路100号");
        refused(info, "请输入联系电话");
        type(info, R.id.shop_connection_et, "13800000002");
        refused(info, "请阅读并同意开店协议");
        // Agreeing to the terms means opening ShopConfirmActivity, pressing its confirm button and
        // passing the result code it set back to the form.
        Intent terms = click(info, R.id.confirm_ll);
        ShopConfirmActivity confirm = open(ShopConfirmActivity.class, terms);
        click(confirm, R.id.confirm_btn);
        shadowOf(info).receiveResult(terms, shadowOf(confirm).getResultCode(), null);
        // An address with no "@" or domain is refused before the photos are checked.
        type(info, R.id.email_et, "liming");
        refused(info, "请填写正确的邮箱地址!");
        type(info, R.id.email_et, "liming@example.com");
        pickBannerAndLogo(info);

        // The save finishes asynchronously, so the test polls ServerRule.await until the
        // main-screen intent is queued instead of settling once.
        info.findViewById(R.id.next_step_btn).performClick();
        ServerRule.await(() -> shadowOf(info).peekNextStartedActivity() != null);
        Intent main = shadowOf(info).getNextStartedActivity();
        assertEquals(SupplierMainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("xgt", main.getStringExtra("SHOP_CATEGORY"));
        assertEquals("李明效果图", main.getStringExtra("SHOP_NAME"));
        assertTrue(info.isFinishing());
        // The created shop is looked up on the server by the id the main screen was given.
        JsonObject shop = server.server.item("shops", main.getStringExtra("SHOP_ID"));
        // The owner must be the server id of the account that logged in at the start of this test.
        assertEquals("a8", shop.get("ownerId").getAsString());
        assertEquals("[\"shinei\"]", shop.get("specialities").toString());
        assertEquals("{\"lat\":31.2595,\"lon\":121.526}", shop.getAsJsonObject("address").get("location").toString());
        assertEquals("国定路100号", shop.getAsJsonObject("address").get("address").getAsString());
        assertTrue(shop.get("termsReviewed").getAsBoolean());
        // Both pictures were uploaded, so their stored URLs point at the fake server's host.
        assertTrue(shop.get("logoUrl").getAsString().startsWith(server.server.host()));
        assertTrue(shop.get("bannerUrl").getAsString().startsWith(server.server.host()));

        // The new shop is stored: its warehouse entry opens, and a relaunch opens its main screen.
        Intent warehouse = click(open(SupplierMainActivity.class, main), R.id.warehouse_ll);
        // Opening the warehouse menu from the new main screen checks that the stored shop serves
        // it.
        open(NewWarehouseMenuActivity.class, warehouse);
        // start() from LoginJobsTest relaunches the app; with a shop now stored, the relaunch goes
        // straight to its main screen with the same SHOP_ID.
        Intent relaunch = shadowOf(start()).getNextStartedActivity();
        assertEquals(SupplierMainActivity.class.getName(), relaunch.getComponent().getClassName());
        assertEquals(main.getStringExtra("SHOP_ID"), relaunch.getStringExtra("SHOP_ID"));
    }

    @Test
    public void backAsksToSaveFirst() throws Exception {
        server.login("13800000002", "123456");
        NewShopInfoActivity info = open(NewShopInfoActivity.class, new Intent(ServerRule.context(), NewShopInfoActivity.class));
        // Back on the unsaved form shows a dialog instead of leaving at once.
        info.onBackPressed();
        assertEquals("店铺信息如有修改,请先保存!", shadowOf(dialog()).getMessage());
        // The negative button leaves without saving.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(info.isFinishing());
    }

    @Test
    public void viewEditAndShareTheShopProfile() throws Exception {
        server.login("13800000001", "123456");
        Intent intent = new Intent(ServerRule.context(), NewShopDetailActivity.class).putExtra("SHOP_ID", "s1");
        NewShopDetailActivity detail = open(NewShopDetailActivity.class, intent);
        assertEquals("星河效果图", text(detail, R.id.shop_name_tv));
        assertEquals("效果图", text(detail, R.id.shop_business_tv));
        // Province, city and district are joined with single spaces.
        assertEquals("上海市 上海市 浦东新区", text(detail, R.id.shop_address_tv));
        assertEquals("世纪大道100号", text(detail, R.id.shop_detail_address_et));
        click(detail, R.id.share_ll);
        // OnekeyShare.shown holds the last share the screen built; its title and URL are read from
        // it.
        assertEquals("我的效果图店铺：星河效果图", OnekeyShare.shown.title);
        assertEquals(AppPreferences.buildShareUrl(ServerRule.context(), "shops", "s1"), OnekeyShare.shown.url);

        click(detail, R.id.edit_tv);
        assertEquals("取消", text(detail, R.id.edit_tv));
        // readOnly and refusals are parallel arrays, so index i pairs each locked row with its
        // dialog text.
        int[] readOnly = {R.id.shop_name_tv, R.id.shop_business_ll, R.id.shop_main_business_ll};
        String[] refusals = {"店铺名称不可编辑!", "店铺行业不可编辑!", "擅长业务不可编辑!"};
        for (int i = 0; i < readOnly.length; i++) {
            click(detail, readOnly[i]);
            assertEquals(refusals[i], shadowOf(dialog()).getMessage());
        }
        // In edit mode the profile refuses through dialogs, where the creation form used toasts.
        type(detail, R.id.shop_connection_et, "");
        click(detail, R.id.next_step_btn);
        assertEquals("请输入联系电话", shadowOf(dialog()).getMessage());
        type(detail, R.id.shop_connection_et, "021-55550009");
        type(detail, R.id.email_et, "xinghe");
        click(detail, R.id.next_step_btn);
        assertEquals("请填写正确的邮箱地址!", shadowOf(dialog()).getMessage());
        type(detail, R.id.email_et, "shop@example.com");
        type(detail, R.id.shop_des_et, "效果图与动画");
        click(detail, R.id.jiesongfuwuTv);
        pickBannerAndLogo(detail);

        detail.findViewById(R.id.next_step_btn).performClick();
        // Saving switches the edit label back to its idle text, so polling for that text waits out
        // the asynchronous save.
        ServerRule.await(() -> "编辑".equals(text(detail, R.id.edit_tv)));
        JsonObject shop = server.server.item("shops", "s1");
        assertEquals("021-55550009", shop.get("telephone").getAsString());
        assertEquals("shop@example.com", shop.get("email").getAsString());
        assertEquals("效果图与动画", shop.get("description").getAsString());
        assertEquals("星河效果图", shop.get("name").getAsString());
        // A delta of 0 requires the exact stored double.
        assertEquals(121.51, shop.getAsJsonObject("address").getAsJsonObject("location").get("lon").getAsDouble(), 0);
        assertTrue(shop.get("logoUrl").getAsString().startsWith(server.server.host()));
        assertTrue(shop.get("bannerUrl").getAsString().startsWith(server.server.host()));
        assertEquals("[\"提供客户接送服务\"]", shop.get("tags").toString());
        // The saved tag shows chosen when the profile is reopened.
        NewShopDetailActivity again = open(NewShopDetailActivity.class, intent);
        // tag is a view of the reopened screen, and the cancel step below checks the same view.
        TextView tag = (TextView) again.findViewById(R.id.jiesongfuwuTv);
        assertEquals(detail.getResources().getColor(R.color.color_f2554c), tag.getCurrentTextColor());
        // A tag taken off while editing is back once the edit is cancelled.
        click(again, R.id.edit_tv);
        click(again, R.id.jiesongfuwuTv);
        // Pressing the edit label again while editing asks, in a dialog, whether to drop the
        // changes.
        click(again, R.id.edit_tv);
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(detail.getResources().getColor(R.color.color_f2554c), tag.getCurrentTextColor());
    }

    @Test
    public void anExpiredLoginAsksToLogInAgain() throws Exception {
        server.login("13800000001", "123456");
        // Clearing the server's tokens invalidates the session issued by the login above, so the
        // profile load is refused.
        server.server.tokens.clear();
        open(NewShopDetailActivity.class, new Intent(ServerRule.context(), NewShopDetailActivity.class).putExtra("SHOP_ID", "s1"));
        assertEquals("登录已过期，请重新登录!", shadowOf(dialog()).getMessage());
    }
}
