/*
 * Exercises the address picker NormalAddressActivity as three screens open it: a shop detail in
 * edit mode, a new-shop form, and a production form that asks for province and city only. Helpers
 * read what each wheel shows by pairing WheelView's current index with the key order of the
 * location data from ShopApi.getLocation. They turn a wheel with a synthetic drag, and hand the
 * picker's result back to its caller with receiveResult. The tests then check the caller's address
 * text, and for the saved shop the address and point the server stored.
 */
package com.lorleria.linkeddesigner.activities.addresses;

import static com.lorleria.linkeddesigner.Screens.open;
import static com.lorleria.linkeddesigner.Screens.text;
import static com.lorleria.linkeddesigner.ServerRule.await;
import static com.lorleria.linkeddesigner.ServerRule.context;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.lorleria.linkeddesigner.R;
import com.lorleria.linkeddesigner.ServerRule;
import com.lorleria.linkeddesigner.activities.shop.NewShopDetailActivity;
import com.lorleria.linkeddesigner.activities.shop.NewShopInfoActivity;
import com.lorleria.linkeddesigner.activities.warehouse.NewAddShaPanProductionActivity;
import com.lorleria.linkeddesigner.model.LocModel;
import com.lorleria.linkeddesigner.model.Province;
import com.lorleria.linkeddesigner.util.ShopApi;
import com.lorleria.linkeddesigner.widgets.WheelView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The province, city and district picker and placing the picked address on the map. */
@RunWith(RobolectricTestRunner.class)
public class AddressJobsTest {
    @Rule
    public final ServerRule server = new ServerRule();
    /**
     * Positions 0, 1 and 2 are the province, city and district wheels; wheels, shown and turn use
     * that order as the level number.
     */
    static final int[] WHEELS = {R.id.id_province, R.id.id_city, R.id.id_district};

    /**
     * Idling runs what the click posted; the returned intent is the one the click started, or null
     * if it started none.
     */
    static Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Types into the field; the geocoder's answer to the new text arrives on the main looper. */
    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The picker's three wheels as they show: each wheel's items in the order the picker lists them. */
    static List<List<String>> wheels(Activity picker) {
        // All three indexes are read first because the city list depends on the chosen province
        // and the district list on the chosen city.
        int[] at = new int[3];
        for (int i = 0; i < 3; i++) {
            at[i] = ((WheelView) picker.findViewById(WHEELS[i])).getCurrentItem();
        }
        LocModel places = ShopApi.getLocation(picker);
        // The map's key order is taken as the wheel's order. For example, a province wheel at
        // index 2 names provinces.get(2), and that province's cities fill the second list.
        List<String> provinces = new ArrayList<>(places.getProvinces().keySet());
        Province province = places.getProvinces().get(provinces.get(at[0]));
        List<String> cities = new ArrayList<>(province.getCities().keySet());
        List<String> districts = new ArrayList<>(province.getCities().get(cities.get(at[1])).getDistricts().keySet());
        return Arrays.asList(provinces, cities, districts);
    }

    static String shown(Activity picker) {
        List<List<String>> wheels = wheels(picker);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < 3; i++) {
            // Each wheel's index picks its name from the matching list, and the names are joined
            // with single spaces, as in "上海市 上海市 浦东新区".
            int at = ((WheelView) picker.findViewById(WHEELS[i])).getCurrentItem();
            shown.append(i == 0 ? "" : " ").append(wheels.get(i).get(at));
        }
        return shown.toString();
    }

    /** Drags the wheel by as many rows as bring the name to its middle. */
    static void turn(Activity picker, int wheel, String name) {
        // Any id other than the province or city wheel counts as the district, level 2.
        int level = wheel == R.id.id_province ? 0 : wheel == R.id.id_city ? 1 : 2;
        // Rows to move is the target's index minus the current one. For example, a target at 5
        // with the wheel at 2 gives 3, and a negative result drags the other way.
        int rows = wheels(picker).get(level).indexOf(name) - ((WheelView) picker.findViewById(wheel)).getCurrentItem();
        // A row is taken as 40 dp; at density 1.5 that is 60 px, so three rows make a 180 px drag.
        float row = 40 * picker.getResources().getDisplayMetrics().density;
        View view = picker.findViewById(wheel);
        // A down at y 0 and one move to -rows * row pixels make the drag; no ACTION_UP is sent,
        // and the wheel shows the new item right after the move.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, -rows * row, 0));
    }

    /** Opens the picker the caller started, lets it do what is given, and hands its result back to the caller. */
    static Intent answer(Activity caller, Intent pick, Activity picker) {
        // The result code and data the picker set are delivered to the caller as the answer to the
        // pick intent. Idling then lets the caller update its screen before the data is returned.
        Intent result = shadowOf(picker).getResultIntent();
        shadowOf(caller).receiveResult(pick, shadowOf(picker).getResultCode(), result);
        shadowOf(Looper.getMainLooper()).idle();
        return result;
    }

    @Test
    public void pickTheShopsRegionAndPlaceItOnTheMap() throws Exception {
        server.login("13800000001", "123456");
        NewShopDetailActivity detail = open(NewShopDetailActivity.class,
                new Intent(context(), NewShopDetailActivity.class).putExtra("SHOP_ID", "s1"));
        // Waiting for the loaded street makes sure the shop came back from the server before edit
        // mode and the picker are used.
        await(() -> text(detail, R.id.shop_detail_address_et).equals("世纪大道100号"));
        // The edit button puts the screen in edit mode; only then does the address row start the
        // picker. After saving, the button's text returns to the label awaited below.
        click(detail, R.id.edit_tv);
        Intent pick = click(detail, R.id.shop_address_ll);
        NormalAddressActivity picker = open(NormalAddressActivity.class, pick);
        assertEquals("上海市 上海市 浦东新区", shown(picker));
        turn(picker, R.id.id_province, "广东省");
        assertEquals("广东省 深圳市 南山区", shown(picker));   // its first city and that city's first district
        turn(picker, R.id.id_city, "广州市");
        assertEquals("广东省 广州市 越秀区", shown(picker));
        click(picker, R.id.save_btn);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        answer(detail, pick, picker);
        assertEquals(shown(picker), text(detail, R.id.shop_address_tv));

        // the district's point stays when the typed street is unknown to the geocoder
        type(detail, R.id.shop_detail_address_et, "中山五路1号");
        click(detail, R.id.next_step_btn);
        await(() -> text(detail, R.id.edit_tv).equals("编辑"));
        JsonObject address = server.server.item("shops", "s1").getAsJsonObject("address");
        // The location is compared as Gson prints the stored object, so its field order and number
        // format are part of the expected text.
        assertEquals("广东省 广州市 越秀区 中山五路1号 {\"lat\":23.129,\"lon\":113.2668}", address.get("province").getAsString()
                + " " + address.get("city").getAsString() + " " + address.get("district").getAsString() + " "
                + address.get("address").getAsString() + " " + address.get("location"));
    }

    @Test
    public void aFailedLookupLeavesTheNewShopWithoutAPlace() throws Exception {
        server.login("13800000008", "123456");
        NewShopInfoActivity info = open(NewShopInfoActivity.class, new Intent(context(), NewShopInfoActivity.class));
        click(info, R.id.default_shop_name_ll);
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("王五效果图");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        click(info, R.id.shop_business_ll);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        click(info, R.id.shop_main_business_ll);
        AlertDialog types = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(types).clickOnItem(0);
        types.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        ConnectivityManager network = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        // The active network info is kept so it can be restored later; setting null makes the app
        // see no connection, so the lookup after picking fails with the network-error toast.
        shadowOf(network).setActiveNetworkInfo(null);
        Intent pick = click(info, R.id.shop_address_ll);
        NormalAddressActivity picker = open(NormalAddressActivity.class, pick);
        assertEquals("上海市 上海市 杨浦区", shown(picker));
        click(picker, R.id.save_btn);
        answer(info, pick, picker);
        assertEquals("上海市 上海市 杨浦区", text(info, R.id.shop_address_tv));
        assertEquals(info.getString(R.string.error_network), ShadowToast.getTextOfLatestToast());
        click(info, R.id.next_step_btn);
        // With no point found, the next step is refused with the location-empty toast even though
        // the region text is shown.
        assertEquals(info.getString(R.string.shop_loc_empty), ShadowToast.getTextOfLatestToast());

        // online again, a street in the district finds the district's point
        shadowOf(network).setActiveNetworkInfo(online);
        type(info, R.id.shop_detail_address_et, "国定路100号");
        click(info, R.id.next_step_btn);
        // A street without its district still finds no point; prefixed with the district it does,
        // and the next step moves on to the following check's toast.
        assertEquals(info.getString(R.string.shop_loc_empty), ShadowToast.getTextOfLatestToast());
        type(info, R.id.shop_detail_address_et, "杨浦区国定路100号");
        click(info, R.id.next_step_btn);
        assertEquals(info.getString(R.string.shop_connection_empty), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void provinceAndCityOnlyOrCancel() throws Exception {
        server.login("13800000001", "123456");
        NewAddShaPanProductionActivity work = open(NewAddShaPanProductionActivity.class, new Intent(context(),
                NewAddShaPanProductionActivity.class).putExtra("SHOP_ID", "s1").putExtra("SHOP_CATEGORY", "sp")
                .putExtra("mainType", "jianzhushapan"));
        Intent pick = click(work, R.id.project_loc_ll);
        NormalAddressActivity picker = open(NormalAddressActivity.class, pick);
        // The district wheel is hidden on this screen, yet shown still names a district from the
        // hidden wheel.
        assertEquals(View.GONE, picker.findViewById(R.id.id_district).getVisibility());
        turn(picker, R.id.id_province, "江苏省");
        click(picker, R.id.save_btn);
        answer(work, pick, picker);
        // The caller shows the country, the picked province and the first city that province's
        // wheel fell to.
        assertEquals("中国 江苏省 南京市", text(work, R.id.project_loc_tv));

        pick = click(work, R.id.project_loc_ll);
        picker = open(NormalAddressActivity.class, pick);
        // The first 7 characters are the province, a space and the city (3 + 1 + 3), leaving out
        // the hidden district; the picker reopens at the last saved choice.
        assertEquals("江苏省 南京市", shown(picker).substring(0, 7));
        turn(picker, R.id.id_province, "北京市");
        // Leaving through the bar's back arrow sets RESULT_CANCELED, and the caller keeps its
        // previous text though a new province was turned to.
        click(picker, R.id.bar_item_arrow_rl);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
        answer(work, pick, picker);
        assertEquals("中国 江苏省 南京市", text(work, R.id.project_loc_tv));
    }
}
