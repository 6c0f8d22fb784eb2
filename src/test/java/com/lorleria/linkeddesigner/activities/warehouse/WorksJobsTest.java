package com.lorleria.linkeddesigner.activities.warehouse;

import static com.lorleria.linkeddesigner.ServerRule.await;
import static com.lorleria.linkeddesigner.ServerRule.context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Parcel;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lorleria.linkeddesigner.R;
import com.lorleria.linkeddesigner.ServerRule;
import com.lorleria.linkeddesigner.library.PullToRefreshStaggeredGridView;
import com.lorleria.linkeddesigner.library.StaggeredGridView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** W1–W13: the works library, its lists and the add, detail and edit screens of each kind. */
@RunWith(RobolectricTestRunner.class)
public class WorksJobsTest {
    @Rule
    public final ServerRule server = new ServerRule();
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void w1TypesShowTheirCountsAndOpenTheirWorks() throws Exception {
        server.login("13800000001", "123456");
        // ShopControlFragment's warehouse_ll passes no extras: the screen reads the current shop
        NewWarehouseMenuActivity menu = open(NewWarehouseMenuActivity.class, new Intent());
        StaggeredGridView grid = grid(menu, R.id.pull_refresh_gridView);
        await(() -> text(grid.getChildAt(0), R.id.num_tv).equals("1"));
        assertEquals("建筑", text(grid.getChildAt(0), R.id.type_tv));
        assertEquals("0", text(grid.getChildAt(1), R.id.num_tv));
        assertEquals("未分类", text(grid.getChildAt(2), R.id.type_tv));
        assertEquals("2", text(grid.getChildAt(2), R.id.num_tv));

        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent control = next(menu, NewWarehouseControlActivity.class);
        assertEquals("s1 xgt 建筑 jianzhu", extras(control, "SHOP_ID", "SHOP_CATEGORY", "mainTypeName", "mainTypeValue"));
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        assertEquals("s1 xgt", extras(next(menu, WarehouseNoTypeActivity.class), "SHOP_ID", "SHOP_CATEGORY"));

        // a child that changed something reloads the counts
        server.server.list("libraryItems").remove(server.server.item("libraryItems", "w5"));
        answer(menu, control, Activity.RESULT_OK, null);
        await(() -> text(grid.getChildAt(0), R.id.num_tv).equals("0"));
    }

    @Test
    public void w2ListsFiltersAndDeletesTheWorksOfAType() throws Exception {
        server.login("13800000001", "123456");
        NewWarehouseControlActivity list = open(NewWarehouseControlActivity.class, new Intent()
                .putExtra("SHOP_ID", "s1").putExtra("SHOP_CATEGORY", "xgt").putExtra("mainTypeName", "建筑").putExtra("mainTypeValue", "jianzhu"));
        StaggeredGridView grid = grid(list, R.id.pull_refresh_gridView);
        await(() -> grid.getChildCount() == 1);
        assertEquals("建筑", text(list.findViewById(android.R.id.content), R.id.title_tv));
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertEquals("s1 xgt w5", extras(next(list, XgtProductionActivity.class), "SHOP_ID", "SHOP_CATEGORY", "itemId"));
        list.findViewById(R.id.add_content_ll).performClick();
        assertEquals("s1 xgt jianzhu", extras(next(list, AddXgtProductionActivity.class), "SHOP_ID", "SHOP_CATEGORY", "mainType"));

        // the on/off-shelf tab
        list.findViewById(R.id.state_ll).performClick();
        pick(list.findViewById(R.id.state_search_view), "未上架");
        await(() -> grid.getChildCount() == 0);
        list.findViewById(R.id.state_ll).performClick();
        pick(list.findViewById(R.id.state_search_view), "已上架");
        await(() -> grid.getChildCount() == 1);

        // manage mode: nothing checked only tells so, a checked work is deleted after the confirmation
        list.findViewById(R.id.group_tv).performClick();
        assertEquals("取消", text(list.findViewById(android.R.id.content), R.id.group_tv));
        list.findViewById(R.id.delete_btn).performClick();
        assertEquals("请先选择要删除的数据", shadowOf(dialog()).getMessage());
        grid.getChildAt(0).findViewById(R.id.check_bx).performClick();
        list.findViewById(R.id.delete_btn).performClick();
        assertEquals("确定删除该数据吗？", shadowOf(dialog()).getMessage());
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> grid.getChildCount() == 0);
        assertNull(server.server.find("libraryItems", "id", "w5"));
        assertEquals("管理", text(list.findViewById(android.R.id.content), R.id.group_tv));
        list.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
    }

    @Test
    public void w3ReviewsDeletesAndEditsUncategorisedImages() throws Exception {
        server.login("13800000001", "123456");
        WarehouseNoTypeActivity list = open(WarehouseNoTypeActivity.class, new Intent().putExtra("SHOP_ID", "s1").putExtra("SHOP_CATEGORY", "xgt"));
        StaggeredGridView grid = grid(list, R.id.pull_refresh_gridView);
        await(() -> grid.getChildCount() == 2);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent reviewIntent = next(list, WarehouseFilterReviewActivity.class);
        assertEquals("s1 xgt 0", extras(reviewIntent, "SHOP_ID", "SHOP_CATEGORY", "SELECTED_INDEX"));

        // full screen: delete the shown image, then edit the other one in the category's detail screen
        WarehouseFilterReviewActivity review = open(WarehouseFilterReviewActivity.class, reviewIntent);
        ViewPager pager = (ViewPager) review.findViewById(R.id.viewPager);
        assertEquals(2, pager.getAdapter().getCount());
        review.findViewById(R.id.delete_ll).performClick();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> pager.getAdapter().getCount() == 1);
        assertNull(server.server.find("libraryItems", "id", "w7"));
        review.findViewById(R.id.edit_ll).performClick();
        Intent edit = next(review, XgtProductionActivity.class);
        assertEquals("s1 xgt w6 0", extras(edit, "SHOP_ID", "SHOP_CATEGORY", "itemId", "SELECTED_INDEX"));
        answer(review, edit, Activity.RESULT_OK, new Intent().putExtra("SELECTED_INDEX", 0));
        assertTrue(review.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(review).getResultCode());
        assertEquals(0, shadowOf(review).getResultIntent().getParcelableArrayListExtra("selector_results").size());

        answer(list, reviewIntent, Activity.RESULT_OK, shadowOf(review).getResultIntent());
        await(() -> grid.getChildCount() == 1);
        // select mode: select all and delete
        list.findViewById(R.id.group_rl).performClick();
        list.findViewById(R.id.select_all_tv).performClick();
        list.findViewById(R.id.delete_btn).performClick();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> grid.getChildCount() == 0);
        assertNull(server.server.find("libraryItems", "businessId", "other"));
        assertEquals(View.GONE, list.findViewById(R.id.edit_content_ll).getVisibility());
    }

    @Test
    public void w4UploadsPickedImagesAsUncategorisedWorks() throws Exception {
        server.login("13800000001", "123456");
        WarehouseNoTypeActivity list = open(WarehouseNoTypeActivity.class, new Intent().putExtra("SHOP_ID", "s1").putExtra("SHOP_CATEGORY", "xgt"));
        list.findViewById(R.id.add_rl).performClick();
        assertEquals("请开启应用存储权限!", shadowOf(dialog()).getMessage());
        grantStorage();
        list.findViewById(R.id.add_rl).performClick();
        Intent picker = next(list, MultiImageSelectorActivity.class);
        assertEquals("6 1", extras(picker, "max_select_count", "select_count_mode"));
        ArrayList<String> picked = new ArrayList<>(Arrays.asList(image("a.png"), image("b.png")));
        answer(list, picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", picked));
        Intent uploadIntent = next(list, WarehouseUploadNoTypeActivity.class);
        assertEquals("s1 " + picked, extras(uploadIntent, "SHOP_ID", "FILE_LIST"));

        WarehouseUploadNoTypeActivity upload = open(WarehouseUploadNoTypeActivity.class, uploadIntent);
        StaggeredGridView grid = grid(upload, R.id.noScrollgridview);
        assertEquals(3, grid.getChildCount());
        // the review drops an image from the picked ones
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        Intent reviewIntent = next(upload, WarehouseUploadReviewActivity.class);
        WarehouseUploadReviewActivity review = open(WarehouseUploadReviewActivity.class, reviewIntent);
        review.findViewById(R.id.delete_ll).performClick();
        review.onBackPressed();
        answer(upload, reviewIntent, Activity.RESULT_OK, shadowOf(review).getResultIntent());
        assertEquals(2, grid.getChildCount());

        upload.findViewById(R.id.activity_selectimg_send).performClick();
        await(upload::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(upload).getResultCode());
        JsonObject work = server.server.find("libraryItems", "name", "a.png");
        assertEquals("s1 other false", work.get("shopId").getAsString() + " " + work.get("businessId").getAsString() + " " + work.get("enabled"));
        assertTrue(work.get("imageUrl").getAsString().startsWith(server.server.host() + "/api/v1/files/"));
        assertNull(server.server.find("libraryItems", "name", "b.png"));

        // nothing left to upload
        upload = open(WarehouseUploadNoTypeActivity.class, new Intent().putExtra("SHOP_ID", "s1").putStringArrayListExtra("FILE_LIST", new ArrayList<String>()));
        upload.findViewById(R.id.activity_selectimg_send).performClick();
        assertEquals("请先选择要上传的作品!", toast());
    }

    // ---- helpers

    static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    /** A small image file the test made, as a gallery or camera would leave it. */
    String image(String name) throws Exception {
        File file = folder.newFile(name);
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", file);
        return file.getPath();
    }

    /** Starts the screen with a copy of the intent, as the system hands one screen's extras to another. */
    static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, copy(intent).setClass(context(), type)).setup().get();
    }

    /** Answers the screen's request with a copy of the result, as the system passes it back. */
    static void answer(Activity activity, Intent request, int resultCode, Intent result) {
        shadowOf(activity).receiveResult(request, resultCode, result == null ? null : copy(result));
    }

    static Intent copy(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    static StaggeredGridView grid(Activity activity, int id) {
        return ((PullToRefreshStaggeredGridView) activity.findViewById(id)).getRefreshableView();
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The next screen the activity started, which must be of the type. */
    static Intent next(Activity activity, Class<?> type) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static String extras(Intent intent, String... keys) {
        StringBuilder values = new StringBuilder();
        for (String key : keys) {
            values.append(values.length() == 0 ? "" : " ").append(intent.getExtras().get(key));
        }
        return values.toString();
    }

    /** Picks the option of an OrderSortPopup shown in the view. */
    static void pick(View popup, String option) {
        ListView options = (ListView) popup.findViewById(R.id.order_list);
        for (int i = 0; i < options.getAdapter().getCount(); i++) {
            if (option.equals(options.getAdapter().getItem(i))) {
                options.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no option " + option);
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
