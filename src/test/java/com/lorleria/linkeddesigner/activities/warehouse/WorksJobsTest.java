/*
 * Robolectric tests for a shop's works library: the type menu with its counts, the per-type list
 * with its filters and manage mode, uncategorised images and their upload, and the add, detail and
 * edit screens of the rendering, video, BIM and sand-table kinds, as well as their read-only
 * views. Screens are chained by the intents they start: next() returns the intent started for the
 * expected screen, open() launches that screen with a Parcel copy of the intent, and answer()
 * returns a copied result to the requesting screen. The dialog and chooser helpers tap a row, fill
 * in or pick from what it shows, and confirm, idling the main looper so that listeners run before
 * the test asserts. Each change is checked against the server data reached through server.server.
 * KuJobsTest imports these static helpers, so both test classes share their behaviour.
 */
package com.lorleria.linkeddesigner.activities.warehouse;

import static com.lorleria.linkeddesigner.Screens.next;
import static com.lorleria.linkeddesigner.Screens.text;
import static com.lorleria.linkeddesigner.Screens.toast;
import static com.lorleria.linkeddesigner.Screens.type;
import static com.lorleria.linkeddesigner.ServerRule.await;
import static com.lorleria.linkeddesigner.ServerRule.context;
import static com.lorleria.linkeddesigner.activities.login.RegisterJobsTest.phoneWithCameraAndStorage;
import static com.lorleria.linkeddesigner.activities.login.RegisterJobsTest.takePhoto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.lorleria.linkeddesigner.R;
import com.lorleria.linkeddesigner.activities.login.RegisterJobsTest;
import com.lorleria.linkeddesigner.activities.players.MediaPlayerActivity;
import com.lorleria.linkeddesigner.activities.projects.MutiChooseBusinessParametersActivity;
import com.lorleria.linkeddesigner.ServerRule;
import com.lorleria.linkeddesigner.library.PullToRefreshStaggeredGridView;
import com.lorleria.linkeddesigner.library.StaggeredGridView;
import com.lorleria.linkeddesigner.model.ShopServiceItem;
import com.suke.widget.SwitchButton;

import cn.sharesdk.onekeyshare.OnekeyShare;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The works library, its lists and the add, detail and edit screens of each kind. */
@RunWith(RobolectricTestRunner.class)
public class WorksJobsTest {
    /**
     * JUnit builds a new test instance for each test method, so this rule and the folder are
     * created afresh for every test.
     */
    @Rule
    public final ServerRule server = new ServerRule();
    /**
     * Holds the image and video files the tests pick; newFile refuses a name that was already used
     * in the same test.
     */
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void typesShowTheirCountsAndOpenTheirWorks() throws Exception {
        // Logs in before the menu loads the counts of the current shop.
        server.login("13800000001", "123456");
        // ShopControlFragment's warehouse_ll passes no extras: the screen reads the current shop
        NewWarehouseMenuActivity menu = open(NewWarehouseMenuActivity.class, new Intent());
        // grid() unwraps the staggered grid inside the pull-to-refresh view; its children are the
        // type tiles in order.
        StaggeredGridView grid = grid(menu, R.id.pull_refresh_gridView);
        // the loaded counts (the category's type models are kept app-wide, only 未分类 is new)
        await(() -> text(grid.getChildAt(3), R.id.num_tv).equals("2"));
        // Child 3 is the uncategorised tile, placed after the category's types.
        assertEquals("未分类", text(grid.getChildAt(3), R.id.type_tv));
        // Type name and count of child 0 are joined into one string, so one assertion checks both.
        assertEquals("建筑 2", text(grid.getChildAt(0), R.id.type_tv) + " " + text(grid.getChildAt(0), R.id.num_tv));
        assertEquals("1", text(grid.getChildAt(1), R.id.num_tv));

        // Tapping a type starts the list screen with the shop, the category, and the type's name
        // and id; the intent is kept so it can be answered later.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent control = next(menu, NewWarehouseControlActivity.class);
        assertEquals("s1 xgt 建筑 jianzhu", extras(control, "SHOP_ID", "SHOP_CATEGORY", "mainTypeName", "mainTypeValue"));
        // The uncategorised tile starts its own screen with only the shop and the category.
        grid.performItemClick(grid.getChildAt(3), 3, 3);
        assertEquals("s1 xgt", extras(next(menu, WarehouseNoTypeActivity.class), "SHOP_ID", "SHOP_CATEGORY"));

        // a child that changed something reloads the counts
        server.server.list("libraryItems").remove(server.server.item("libraryItems", "w5"));
        // After w5 has been removed on the server, answering with RESULT_OK makes the menu reload,
        // and the first type drops from 2 to 1.
        answer(menu, control, Activity.RESULT_OK, null);
        await(() -> text(grid.getChildAt(0), R.id.num_tv).equals("1"));
    }

    @Test
    public void listsFiltersAndDeletesTheWorksOfAType() throws Exception {
        server.login("13800000001", "123456");
        // The list is opened as the menu would open it for type jianzhu of shop s1.
        NewWarehouseControlActivity list = open(NewWarehouseControlActivity.class, new Intent()
                .putExtra("SHOP_ID", "s1").putExtra("SHOP_CATEGORY", "xgt").putExtra("mainTypeName", "建筑").putExtra("mainTypeValue", "jianzhu"));
        StaggeredGridView grid = grid(list, R.id.pull_refresh_gridView);
        // The type holds two works; the title comes from mainTypeName.
        await(() -> grid.getChildCount() == 2);
        assertEquals("建筑", text(list, R.id.title_tv));
        // Child 0 is w5, and its detail screen gets the shop, the category and the item id.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertEquals("s1 xgt w5", extras(next(list, XgtProductionActivity.class), "SHOP_ID", "SHOP_CATEGORY", "itemId"));
        // The add button passes the type's id as mainType.
        list.findViewById(R.id.add_content_ll).performClick();
        assertEquals("s1 xgt jianzhu", extras(next(list, AddXgtProductionActivity.class), "SHOP_ID", "SHOP_CATEGORY", "mainType"));

        // the on/off-shelf tab
        list.findViewById(R.id.state_ll).performClick();
        // pick() finds the popup option by its text, not by its position.
        pick(list.findViewById(R.id.state_search_view), "未上架");
        // Off the shelf leaves only w2 and on the shelf only w5; each reload is awaited.
        await(() -> grid.getChildCount() == 1 && ((ShopServiceItem) grid.getAdapter().getItem(0)).getId().equals("w2"));
        list.findViewById(R.id.state_ll).performClick();
        pick(list.findViewById(R.id.state_search_view), "已上架");
        await(() -> grid.getChildCount() == 1 && ((ShopServiceItem) grid.getAdapter().getItem(0)).getId().equals("w5"));
        // the sub-type tab
        list.findViewById(R.id.business_ll2).performClick();
        // The sub types are in right_list of the type panel: position 2 empties the grid and
        // position 1 shows one work again.
        ListView subTypes = (ListView) list.findViewById(R.id.type_search_view).findViewById(R.id.right_list);
        subTypes.performItemClick(null, 2, 2);
        await(() -> grid.getChildCount() == 0);
        subTypes.performItemClick(null, 1, 1);
        await(() -> grid.getChildCount() == 1);
        // the filter panel: a price range (yuan) and a project city
        View filters = list.findViewById(R.id.filter_search_view);
        // Two passes with the same maximum of 1000 and the same city: from 700 nothing matches and
        // from 500 one work does, so both price bounds reach the query.
        for (String lowest : new String[]{"700", "500"}) {
            list.findViewById(R.id.filter_ll).performClick();
            ((EditText) filters.findViewById(R.id.min_et)).setText(lowest);
            ((EditText) filters.findViewById(R.id.max_et)).setText("1000");
            // The city option is found by its tag.
            filters.findViewWithTag("上海").performClick();
            filters.findViewById(R.id.commit_tv).performClick();
            await(() -> grid.getChildCount() == (lowest.equals("500") ? 1 : 0));
        }

        // manage mode: nothing checked only tells so, a checked work is deleted after the confirmation
        list.findViewById(R.id.group_tv).performClick();
        // Manage mode relabels group_tv as 取消; after a deletion it reads 管理 again.
        assertEquals("取消", text(list, R.id.group_tv));
        // Deleting with nothing checked shows only a message dialog.
        list.findViewById(R.id.delete_btn).performClick();
        assertEquals("请先选择要删除的数据", shadowOf(dialog()).getMessage());
        // Checking the remaining work and confirming the dialog deletes it on the server and
        // empties the grid.
        grid.getChildAt(0).findViewById(R.id.check_bx).performClick();
        list.findViewById(R.id.delete_btn).performClick();
        assertEquals("确定删除该数据吗？", shadowOf(dialog()).getMessage());
        confirm(dialog());
        await(() -> grid.getChildCount() == 0);
        assertNull(server.server.find("libraryItems", "id", "w5"));
        assertEquals("管理", text(list, R.id.group_tv));
        // Going back after a deletion ends the screen with RESULT_OK.
        list.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
    }

    @Test
    public void reviewsDeletesAndEditsUncategorisedImages() throws Exception {
        server.login("13800000001", "123456");
        // Shop s1 has two uncategorised works, w6 and w7.
        WarehouseNoTypeActivity list = open(WarehouseNoTypeActivity.class, new Intent().putExtra("SHOP_ID", "s1").putExtra("SHOP_CATEGORY", "xgt"));
        StaggeredGridView grid = grid(list, R.id.pull_refresh_gridView);
        await(() -> grid.getChildCount() == 2);
        // Tapping child 0 starts the full-screen review at index 0.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent reviewIntent = next(list, WarehouseFilterReviewActivity.class);
        assertEquals("s1 xgt 0", extras(reviewIntent, "SHOP_ID", "SHOP_CATEGORY", "SELECTED_INDEX"));

        // full screen: delete the shown image, then edit the other one in the category's detail screen
        WarehouseFilterReviewActivity review = open(WarehouseFilterReviewActivity.class, reviewIntent);
        ViewPager pager = (ViewPager) review.findViewById(R.id.viewPager);
        assertEquals(2, pager.getAdapter().getCount());
        // The image shown first is w7; deleting it and confirming leaves one page.
        review.findViewById(R.id.delete_ll).performClick();
        confirm(dialog());
        await(() -> pager.getAdapter().getCount() == 1);
        assertNull(server.server.find("libraryItems", "id", "w7"));
        // Edit starts the rendering detail screen for the remaining w6, together with its index.
        review.findViewById(R.id.edit_ll).performClick();
        Intent edit = next(review, XgtProductionActivity.class);
        assertEquals("s1 xgt w6 0", extras(edit, "SHOP_ID", "SHOP_CATEGORY", "itemId", "SELECTED_INDEX"));
        // When the detail screen answers with index 0, the review finishes with RESULT_OK and an
        // empty selector_results list.
        answer(review, edit, Activity.RESULT_OK, new Intent().putExtra("SELECTED_INDEX", 0));
        assertTrue(review.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(review).getResultCode());
        assertEquals(0, shadowOf(review).getResultIntent().getParcelableArrayListExtra("selector_results").size());

        // Passing that result to the list reloads it, and only w6 is left.
        answer(list, reviewIntent, Activity.RESULT_OK, shadowOf(review).getResultIntent());
        await(() -> grid.getChildCount() == 1);
        // select mode: select all and delete
        list.findViewById(R.id.group_rl).performClick();
        // In select mode, select-all and a confirmed delete leave no work with businessId other,
        // and the edit bar is hidden.
        list.findViewById(R.id.select_all_tv).performClick();
        list.findViewById(R.id.delete_btn).performClick();
        confirm(dialog());
        await(() -> grid.getChildCount() == 0);
        assertNull(server.server.find("libraryItems", "businessId", "other"));
        assertEquals(View.GONE, list.findViewById(R.id.edit_content_ll).getVisibility());
    }

    @Test
    public void uploadsPickedImagesAsUncategorisedWorks() throws Exception {
        server.login("13800000001", "123456");
        WarehouseNoTypeActivity list = open(WarehouseNoTypeActivity.class, new Intent().putExtra("SHOP_ID", "s1").putExtra("SHOP_CATEGORY", "xgt"));
        // Before storage permission is set up, add_rl only shows a dialog that asks for it.
        list.findViewById(R.id.add_rl).performClick();
        assertEquals("请开启应用存储权限!", shadowOf(dialog()).getMessage());
        phoneWithCameraAndStorage();
        list.findViewById(R.id.add_rl).performClick();
        // With the permissions in place, the selector is started for at most 6 images in count
        // mode 1.
        Intent picker = next(list, MultiImageSelectorActivity.class);
        assertEquals("6 1", extras(picker, "max_select_count", "select_count_mode"));
        ArrayList<String> picked = new ArrayList<>(Arrays.asList(image("a.png"), image("b.png")));
        // The picked paths come back under select_result, and the list starts the upload screen
        // with them as FILE_LIST.
        answer(list, picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", picked));
        Intent uploadIntent = next(list, WarehouseUploadNoTypeActivity.class);
        // extras() prints a list extra as [a, b], so it compares equal to the concatenated
        // ArrayList.
        assertEquals("s1 " + picked, extras(uploadIntent, "SHOP_ID", "FILE_LIST"));

        WarehouseUploadNoTypeActivity upload = open(WarehouseUploadNoTypeActivity.class, uploadIntent);
        StaggeredGridView grid = grid(upload, R.id.noScrollgridview);
        // For the two picked images, the upload grid shows three children.
        assertEquals(3, grid.getChildCount());
        // the review drops an image from the picked ones
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        Intent reviewIntent = next(upload, WarehouseUploadReviewActivity.class);
        WarehouseUploadReviewActivity review = open(WarehouseUploadReviewActivity.class, reviewIntent);
        review.findViewById(R.id.delete_ll).performClick();
        review.onBackPressed();
        answer(upload, reviewIntent, Activity.RESULT_OK, shadowOf(review).getResultIntent());
        assertEquals(2, grid.getChildCount());

        // Sending uploads what is left, only a.png, as a work with businessId other, enabled false
        // and an uploaded image URL.
        upload.findViewById(R.id.activity_selectimg_send).performClick();
        await(upload::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(upload).getResultCode());
        JsonObject work = server.server.find("libraryItems", "name", "a.png");
        assertEquals("s1 other false", work.get("shopId").getAsString() + " " + work.get("businessId").getAsString() + " " + work.get("enabled"));
        assertTrue(work.get("imageUrl").getAsString().startsWith(server.server.host() + "/api/v1/files/"));
        assertNull(server.server.find("libraryItems", "name", "b.png"));

        // nothing left to upload
        upload = open(WarehouseUploadNoTypeActivity.class, new Intent().putExtra("SHOP_ID", "s1").putStringArrayListExtra("FILE_LIST", new ArrayList<String>()));
        // With an empty FILE_LIST, sending only shows a toast.
        upload.findViewById(R.id.activity_selectimg_send).performClick();
        assertEquals("请先选择要上传的作品!", toast());
    }

    @Test
    public void addsARenderingWorkAfterItsChecks() throws Exception {
        server.login("13800000001", "123456");
        phoneWithCameraAndStorage();
        AddXgtProductionActivity add = open(AddXgtProductionActivity.class, new Intent()
                .putExtra("SHOP_ID", "s1").putExtra("SHOP_CATEGORY", "xgt").putExtra("mainType", "jianzhu"));
        // The mainType id jianzhu is shown by its name.
        assertEquals("建筑", text(add, R.id.main_type_tv));
        // Each save names the first check that still fails, in order: cover, name, name length,
        // sub type, season, style, angle and days.
        save(add, R.id.save_btn, "请设置作品封面");
        takePhoto(add, R.id.productIconView);
        save(add, R.id.save_btn, "请输入作品名称");
        // Twenty-one characters, one more than the limit of 20.
        type(add, R.id.product_name_et, "一二三四五六七八九十一二三四五六七八九十一");
        save(add, R.id.save_btn, "作品名称不大于20个字符!");
        type(add, R.id.product_name_et, "滨江公寓夜景");
        save(add, R.id.save_btn, "选择子类型");
        pickInDialog(add, R.id.sub_type_ll, 0);
        save(add, R.id.save_btn, "请设置作品参数");
        choose(add, R.id.jijie_ll, "夏");
        save(add, R.id.save_btn, "请设置作品风格!");
        choose(add, R.id.fengge_ll, "现代");
        save(add, R.id.save_btn, "请设置作品角度!");
        choose(add, R.id.jiaodu_ll, "人视");
        save(add, R.id.save_btn, "请设置工期");
        type(add, R.id.working_day_et, "5");
        // A highest price below the lowest is refused with a toast.
        price(add, "900", "600");
        assertEquals("最高价不得小于最低价!", toast());
        price(add, "600", "900");
        // 600 and 900 are shown with two decimals as a price range per image.
        assertEquals("600.00 至 900.00 元/张", text(add, R.id.price_tv));
        // speed() turns the speed-order switch on before the work is published.
        speed(add);
        // shangjia_btn saves and publishes, so enabled is stored as true.
        add.findViewById(R.id.shangjia_btn).performClick();
        await(add::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        JsonObject work = server.server.find("libraryItems", "name", "滨江公寓夜景");
        // Prices are stored in hundredths: 600.00 becomes 60000 and 900.00 becomes 90000, and the
        // 5 days are stored as typed.
        assertEquals("s1 xgt jianzhu zhuzhai 建筑 住宅 true 1 5 60000 90000", fields(work, "shopId", "categoryId", "businessId", "subBusinessId", "business", "subBusiness", "enabled", "orderType", "days", "price", "upperPrice"));
        assertEquals("夏 现代 人视", fields(work.getAsJsonObject("parameters"), "季节", "风格", "角度"));
        assertTrue(work.get("imageUrl").getAsString().startsWith(server.server.host() + "/api/v1/files/"));
    }

    @Test
    public void sharesTakesDownEditsAndDeletesARenderingWork() throws Exception {
        server.login("13800000001", "123456");
        // SELECTED_INDEX 3 is passed in and comes back unchanged in the result once the edit is
        // saved.
        XgtProductionActivity detail = open(XgtProductionActivity.class, new Intent()
                .putExtra("SHOP_ID", "s1").putExtra("SHOP_CATEGORY", "xgt").putExtra("itemId", "w5").putExtra("SELECTED_INDEX", 3));
        await(() -> text(detail, R.id.product_name_et).equals("滨江住宅鸟瞰"));
        // A work on the shelf opens read-only: the name field is disabled and edit_tv is hidden.
        assertFalse(detail.findViewById(R.id.product_name_et).isEnabled());
        assertEquals(View.GONE, detail.findViewById(R.id.edit_tv).getVisibility());
        detail.findViewById(R.id.share_ll).performClick();
        // The share title is built from the shop name, and the URL carries the item id and the
        // sharing user.
        assertEquals("星河效果图又出佳作啦 https://www.shareportal.example/items/w5/share.html?shareUserId=a1&shareUserType=supplier",
                OnekeyShare.shown.title + " " + OnekeyShare.shown.url);

        // Taking the work down stores enabled false, hides sharing and shows delete.
        detail.findViewById(R.id.xiajia_btn).performClick();
        await(() -> "下架成功!".equals(toast()));
        assertEquals("false", fields(server.server.item("libraryItems", "w5"), "enabled"));
        assertEquals(View.GONE, detail.findViewById(R.id.share_ll).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.delete_ll).getVisibility());

        // After the take-down, edit_tv enables the fields on this same screen.
        detail.findViewById(R.id.edit_tv).performClick();
        assertTrue(detail.findViewById(R.id.product_name_et).isEnabled());
        type(detail, R.id.product_name_et, "滨江住宅夜景鸟瞰");
        // An empty highest price shows a single price, which is stored as 80000 with upperPrice 0.
        price(detail, "800", "");
        assertEquals("800.00 元/张", text(detail, R.id.price_tv));
        // shangjia_btn saves, publishes again and finishes with the index it was given.
        detail.findViewById(R.id.shangjia_btn).performClick();
        await(detail::isFinishing);
        assertEquals(3, shadowOf(detail).getResultIntent().getIntExtra("SELECTED_INDEX", -1));
        // the days went unchanged and the counters stay the server's
        assertEquals("滨江住宅夜景鸟瞰 true 80000 0 7 5", fields(server.server.item("libraryItems", "w5"), "name", "enabled", "price", "upperPrice", "days", "sales"));

        // w2 is off the shelf, so its delete button can be used at once.
        XgtProductionActivity offShelf = open(XgtProductionActivity.class, new Intent()
                .putExtra("SHOP_ID", "s1").putExtra("SHOP_CATEGORY", "xgt").putExtra("itemId", "w2"));
        await(() -> text(offShelf, R.id.product_name_et).equals("欧式别墅外观"));
        offShelf.findViewById(R.id.delete_btn).performClick();
        confirm(dialog());
        await(offShelf::isFinishing);
        assertNull(server.server.find("libraryItems", "id", "w2"));
    }

    @Test
    public void addsAVideoWorkWithImagesAndAnMp4() throws Exception {
        // Logs in as the owner of shop s3, the video shop.
        server.login("13800000002", "123456");
        phoneWithCameraAndStorage();
        NewAddDmtDhProductionActivity add = open(NewAddDmtDhProductionActivity.class, new Intent()
                .putExtra("SHOP_ID", "s3").putExtra("SHOP_CATEGORY", "dmt").putExtra("mainType", "xuanchuanpian"));
        assertEquals("宣传片", text(add, R.id.main_type_tv));
        save(add, R.id.save_btn, "请设置作品封面");
        // Two picked images give three entries in the image grid.
        pickImages(add, image("a.png"), image("b.png"));
        assertEquals(3, ((GridView) add.findViewById(R.id.mGridView)).getAdapter().getCount());
        save(add, R.id.save_btn, "请输入作品名称");
        type(add, R.id.product_name_et, "城市宣传片");
        save(add, R.id.save_btn, "选择子类型");
        pickInDialog(add, R.id.sub_type_ll, 1);
        save(add, R.id.save_btn, "请设置工期");
        type(add, R.id.working_day_et, "10");
        // the video: only MP4, of more than 0 and at most 50 MB
        video(add, file("walk.avi", 10));
        // walk.avi is refused for its format before its size is looked at.
        assertEquals("附件必须为MP4格式!", toast());
        // An empty mp4 fails the size check, which requires more than 0 bytes.
        video(add, file("empty.mp4", 0));
        assertEquals("附件必须小于等于50MB!", toast());
        // 1024 bytes are accepted; the video row shows and the add row hides, so a work holds one
        // video.
        video(add, file("walk.mp4", 1024));
        assertEquals(View.VISIBLE, add.findViewById(R.id.cankao_rl).getVisibility());
        assertEquals(View.GONE, add.findViewById(R.id.add_ll).getVisibility());
        add.findViewById(R.id.shangjia_btn).performClick();
        await(add::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        JsonObject work = server.server.find("libraryItems", "name", "城市宣传片");
        assertEquals("s3 dmt xuanchuanpian chengshi true 10", fields(work, "shopId", "categoryId", "businessId", "subBusinessId", "enabled", "days"));
        // Of the two picked images, one is stored in imageUrls.
        assertEquals(1, work.getAsJsonArray("imageUrls").size());
        assertTrue(work.getAsJsonObject("video").get("url").getAsString().startsWith(server.server.host() + "/api/v1/files/"));
    }

    @Test
    public void showsPublishesSharesEditsAndDeletesAVideoWork() throws Exception {
        server.login("13800000002", "123456");
        phoneWithCameraAndStorage();
        // w4 is given a stored cover, so the icon review has an image to list.
        server.server.item("libraryItems", "w4").addProperty("imageUrl", server.server.host() + "/api/v1/files/w4.jpg");
        NewDmtDhProductionActivity detail = open(NewDmtDhProductionActivity.class, new Intent()
                .putExtra("SHOP_ID", "s3").putExtra("SHOP_CATEGORY", "dmt").putExtra("itemId", "w4"));
        await(() -> text(detail, R.id.product_name_et).equals("小区漫游动画"));
        // With no video stored, tapping the icon reviews the image list from index 0.
        detail.findViewById(R.id.iconView).performClick();
        assertEquals("[" + server.server.host() + "/api/v1/files/w4.jpg] 0", extras(next(detail, DmtDhPicReviewActivity.class), "FILE_LIST", "SELECTED_INDEX"));
        detail.findViewById(R.id.share_ll).performClick();
        assertEquals("李明动画又出佳作啦", OnekeyShare.shown.title);

        // Down, up and down again, with each toast awaited; enabled is true after the work is put
        // back up.
        detail.findViewById(R.id.xiajia_btn).performClick();
        await(() -> "下架成功!".equals(toast()));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.delete_ll).getVisibility());
        detail.findViewById(R.id.shangjia2_btn).performClick();
        await(() -> "上架成功!".equals(toast()));
        assertEquals("true", fields(server.server.item("libraryItems", "w4"), "enabled"));
        detail.findViewById(R.id.xiajia_btn).performClick();
        await(() -> "下架成功!".equals(toast()));

        // the edit screen keeps the stored images and adds a video
        detail.findViewById(R.id.edit_tv).performClick();
        // Editing a video work opens a separate screen, while the rendering kind edits in place.
        Intent editIntent = next(detail, DmtDhEditProductionActivity.class);
        DmtDhEditProductionActivity edit = open(DmtDhEditProductionActivity.class, editIntent);
        type(edit, R.id.product_name_et, "小区夜间漫游");
        // After the rename, save stops at the sub type, so the main type and the sub type are
        // picked.
        save(edit, R.id.save_btn, "选择子类型");
        pickInDialog(edit, R.id.main_type_ll, 0);
        pickInDialog(edit, R.id.sub_type_ll, 0);
        video(edit, file("night.mp4", 2048));
        edit.findViewById(R.id.save_btn).performClick();
        await(edit::isFinishing);
        JsonObject work = server.server.item("libraryItems", "w4");
        // The stored cover URL is kept, and the work stays off the shelf.
        assertEquals("小区夜间漫游 xuanchuanpian loupan 宣传片 楼盘 false " + server.server.host() + "/api/v1/files/w4.jpg",
                fields(work, "name", "businessId", "subBusinessId", "business", "subBusiness", "enabled", "imageUrl"));
        answer(detail, editIntent, Activity.RESULT_OK, null);
        await(() -> text(detail, R.id.product_name_et).equals("小区夜间漫游"));
        // Now that a video is stored, the icon starts the player with the video URL instead of the
        // image review.
        detail.findViewById(R.id.iconView).performClick();
        assertEquals(work.getAsJsonObject("video").get("url").getAsString(), next(detail, MediaPlayerActivity.class).getStringExtra("DATA"));

        detail.findViewById(R.id.delete_btn).performClick();
        confirm(dialog());
        await(detail::isFinishing);
        assertNull(server.server.find("libraryItems", "id", "w4"));
    }

    @Test
    public void addsABimWorkWithItsArea() throws Exception {
        server.login("13800000001", "123456");
        phoneWithCameraAndStorage();
        NewAddBimProductionActivity add = open(NewAddBimProductionActivity.class, new Intent()
                .putExtra("SHOP_ID", "s2").putExtra("SHOP_CATEGORY", "bim").putExtra("mainType", "jianmo"));
        save(add, R.id.save_btn, "请设置作品封面");
        pickImages(add, image("a.png"));
        type(add, R.id.product_name_et, "写字楼机电模型");
        pickInDialog(add, R.id.sub_type_ll, 1);
        save(add, R.id.save_btn, "请设置作品参数");
        choose(add, R.id.mo_xing_jin_du_ll, "LOD300");
        save(add, R.id.save_btn, "请设置工期");
        type(add, R.id.working_day_et, "20");
        // A negative area is refused with a toast; 1500.7 is cut to the whole number 1500.
        area(add, "-5");
        assertEquals("不可为负值!", toast());
        area(add, "1500.7");
        assertEquals("1500", text(add, R.id.zhangshu_et));
        // save_btn stores the work without publishing it, so enabled is false.
        add.findViewById(R.id.save_btn).performClick();
        await(add::isFinishing);
        JsonObject work = server.server.find("libraryItems", "name", "写字楼机电模型");
        assertEquals("s2 bim jianmo jidian false 1500 20 LOD300", fields(work, "shopId", "categoryId", "businessId", "subBusinessId", "enabled", "quantity", "days")
                + " " + fields(work.getAsJsonObject("parameters"), "模型精度"));
    }

    @Test
    public void sharesTakesDownEditsPublishesAndDeletesABimWork() throws Exception {
        server.login("13800000001", "123456");
        // w3 is given a stored cover before the detail screen loads.
        server.server.item("libraryItems", "w3").addProperty("imageUrl", server.server.host() + "/api/v1/files/w3.jpg");
        NewBimProductionActivity detail = open(NewBimProductionActivity.class, new Intent()
                .putExtra("SHOP_ID", "s2").putExtra("SHOP_CATEGORY", "bim").putExtra("itemId", "w3"));
        await(() -> text(detail, R.id.product_name_et).equals("写字楼BIM模型"));
        detail.findViewById(R.id.share_ll).performClick();
        assertEquals("星河BIM又出佳作啦", OnekeyShare.shown.title);
        // The work is taken down before it is edited.
        detail.findViewById(R.id.xiajia_btn).performClick();
        await(() -> "下架成功!".equals(toast()));

        detail.findViewById(R.id.edit_tv).performClick();
        Intent editIntent = next(detail, NewBimEditProductionActivity.class);
        NewBimEditProductionActivity edit = open(NewBimEditProductionActivity.class, editIntent);
        pickInDialog(edit, R.id.main_type_ll, 0);
        pickInDialog(edit, R.id.sub_type_ll, 0);
        choose(edit, R.id.mo_xing_jin_du_ll, "LOD200");
        type(edit, R.id.working_day_et, "45");
        edit.findViewById(R.id.save_btn).performClick();
        await(edit::isFinishing);
        // The edit stores the new types, 45 days and LOD200, and leaves the work off the shelf.
        assertEquals("jianmo jianzhu 45 false LOD200", fields(server.server.item("libraryItems", "w3"), "businessId", "subBusinessId", "days", "enabled")
                + " " + fields(server.server.item("libraryItems", "w3").getAsJsonObject("parameters"), "模型精度"));
        answer(detail, editIntent, Activity.RESULT_OK, null);
        // The detail screen reloads after the answer and shows the new days.
        await(() -> text(detail, R.id.working_day_et).equals("45"));

        detail.findViewById(R.id.shangjia2_btn).performClick();
        await(() -> "上架成功!".equals(toast()));
        assertEquals("true", fields(server.server.item("libraryItems", "w3"), "enabled"));
        detail.findViewById(R.id.xiajia_btn).performClick();
        await(() -> "下架成功!".equals(toast()));
        detail.findViewById(R.id.delete_btn).performClick();
        confirm(dialog());
        await(detail::isFinishing);
        assertNull(server.server.find("libraryItems", "id", "w3"));
    }

    @Test
    public void addsASandTableWorkWithItsMaterials() throws Exception {
        server.login("13800000011", "123456");
        phoneWithCameraAndStorage();
        NewAddShaPanProductionActivity add = open(NewAddShaPanProductionActivity.class, new Intent()
                .putExtra("SHOP_ID", "s4").putExtra("SHOP_CATEGORY", "sp").putExtra("mainType", "jianzhushapan"));
        // On this screen the save checks run on shangjia_btn.
        save(add, R.id.shangjia_btn, "请设置作品封面");
        pickImages(add, image("a.png"), image("b.png"));
        type(add, R.id.product_name_et, "规划展览馆沙盘");
        pickInDialog(add, R.id.sub_type_ll, 1);
        save(add, R.id.shangjia_btn, "请设置作品参数");
        // zhucai_ll starts the multiple-choice parameter screen; its answer names the list through
        // TITLE.
        add.findViewById(R.id.zhucai_ll).performClick();
        Intent materials = next(add, MutiChooseBusinessParametersActivity.class);
        answer(add, materials, Activity.RESULT_OK, new Intent().putExtra("TITLE", "选择主材")
                .putStringArrayListExtra("SELECTED_LIST", new ArrayList<>(Arrays.asList("亚克力", "金属"))));
        choose(add, R.id.bili_ll, "1:500");
        area(add, "800");
        type(add, R.id.working_day_et, "30");
        add.findViewById(R.id.shangjia_btn).performClick();
        await(add::isFinishing);
        JsonObject work = server.server.find("libraryItems", "name", "规划展览馆沙盘");
        // The chosen materials are stored joined by a comma, next to the scale and the area.
        assertEquals("s4 sp jianzhushapan guihua true 800 亚克力,金属 1:500", fields(work, "shopId", "categoryId", "businessId", "subBusinessId", "enabled", "quantity")
                + " " + fields(work.getAsJsonObject("parameters"), "主材", "比例"));
        assertEquals(1, work.getAsJsonArray("imageUrls").size());
    }

    @Test
    public void publishesSharesEditsTakesDownAndDeletesASandTableWork() throws Exception {
        server.login("13800000011", "123456");
        server.server.item("libraryItems", "w8").addProperty("imageUrl", server.server.host() + "/api/v1/files/w8.jpg");
        NewShaPanProductionActivity detail = open(NewShaPanProductionActivity.class, new Intent()
                .putExtra("SHOP_ID", "s4").putExtra("SHOP_CATEGORY", "sp").putExtra("itemId", "w8"));
        await(() -> text(detail, R.id.product_name_et).equals("售楼处沙盘"));
        // w8 starts off the shelf, so sharing stays hidden until the work is published.
        assertEquals(View.GONE, detail.findViewById(R.id.share_ll).getVisibility());
        detail.findViewById(R.id.shangjia2_btn).performClick();
        await(() -> "上架成功!".equals(toast()));
        detail.findViewById(R.id.share_ll).performClick();
        assertEquals("孙磊沙盘又出佳作啦", OnekeyShare.shown.title);
        detail.findViewById(R.id.xiajia_btn).performClick();
        await(() -> "下架成功!".equals(toast()));
        assertEquals("false", fields(server.server.item("libraryItems", "w8"), "enabled"));

        detail.findViewById(R.id.edit_tv).performClick();
        Intent editIntent = next(detail, NewShaPanEditProductionActivity.class);
        NewShaPanEditProductionActivity edit = open(NewShaPanEditProductionActivity.class, editIntent);
        type(edit, R.id.product_name_et, "售楼处沙盘(精品)");
        choose(edit, R.id.xiaoguo_ll, "精品");
        edit.findViewById(R.id.save_btn).performClick();
        await(edit::isFinishing);
        JsonObject work = server.server.item("libraryItems", "w8");
        // The untouched fields, 30 days and scale 1:100, keep their stored values.
        assertEquals("售楼处沙盘(精品) 30 1:100 精品", fields(work, "name", "days") + " " + fields(work.getAsJsonObject("parameters"), "比例", "效果"));
        answer(detail, editIntent, Activity.RESULT_OK, null);
        await(() -> text(detail, R.id.product_name_et).equals("售楼处沙盘(精品)"));

        detail.findViewById(R.id.delete_btn).performClick();
        confirm(dialog());
        await(detail::isFinishing);
        assertNull(server.server.find("libraryItems", "id", "w8"));
    }

    @Test
    public void showsEveryKindOfWorkReadOnly() throws Exception {
        server.login("13800000001", "123456");
        // w4 is given a video, so the video kind's icon has something to play.
        JsonObject video = new JsonObject();
        video.addProperty("url", server.server.host() + "/api/v1/files/v1");
        server.server.item("libraryItems", "w4").add("video", video);
        // Each row holds a read-only screen class, its category, the item id and the expected
        // name.
        Object[][] works = {{XgtProductionNoEditActivity.class, "xgt", "w5", "滨江住宅鸟瞰"}, {DmtDhProductionNoEditActivity.class, "dmt", "w4", "小区漫游动画"},
                {BimProductionNoEditActivity.class, "bim", "w3", "写字楼BIM模型"}, {ShaPanProductionNoEditActivity.class, "sp", "w8", "售楼处沙盘"}};
        for (Object[] work : works) {
            Activity view = open(((Class<?>) work[0]).asSubclass(Activity.class), new Intent().putExtra("SHOP_CATEGORY", (String) work[1]).putExtra("itemId", (String) work[2]));
            await(() -> text(view, R.id.product_name_et).equals(work[3]));
            assertFalse(view.findViewById(R.id.product_name_et).isEnabled());
            // The edit, commit, delete and download controls are all hidden.
            for (int control : new int[]{R.id.edit_tv, R.id.commit_ll, R.id.delete_ll, R.id.down_ll}) {
                assertEquals(View.GONE, view.findViewById(control).getVisibility());
            }
            if (view instanceof DmtDhProductionNoEditActivity) {
                view.findViewById(R.id.iconView).performClick();
                assertEquals(video.get("url").getAsString(), next(view, MediaPlayerActivity.class).getStringExtra("DATA"));
            }
        }
    }

    @Test
    public void failedCallsShowTheExpiredLoginOrTheServersMessage() throws Exception {
        server.login("13800000001", "123456");
        open(XgtProductionActivity.class, new Intent()
                .putExtra("SHOP_ID", "s1").putExtra("SHOP_CATEGORY", "xgt").putExtra("itemId", "w9"));
        // An unknown item ends in a toast with the server's not-found message.
        await(() -> "没有找到: libraryItems/w9".equals(toast()));
        // Without tokens, the menu's load answers with the expired-login dialog.
        server.server.tokens.clear();
        open(NewWarehouseMenuActivity.class, new Intent());
        await(() -> dialog() != null && "登录已过期，请重新登录!".equals(shadowOf(dialog()).getMessage()));
    }

    // ---- helpers

    /** Taps the add tile of the image grid and answers the image selector with the files. */
    static void pickImages(Activity activity, String... paths) {
        ((GridView) activity.findViewById(R.id.mGridView)).performItemClick(null, 0, 0);
        // The selector is started by that tap; the paths go back under select_result as a new
        // list.
        Intent picker = next(activity, MultiImageSelectorActivity.class);
        answer(activity, picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Arrays.asList(paths))));
    }

    /** Taps the area row and enters the value in the dialog it shows. */
    static void area(Activity activity, String value) {
        // The dialog's content view is the EditText itself.
        activity.findViewById(R.id.zhangshu_ll).performClick();
        ((EditText) shadowOf(dialog()).getView()).setText(value);
        confirm(dialog());
    }

    /** Taps the video row and answers the file chooser with the file. */
    static void video(Activity activity, File file) {
        activity.findViewById(R.id.add_ll).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The chooser must ask for content of type video/mp4.
        assertEquals(Intent.ACTION_GET_CONTENT + " video/mp4", chooser.getAction() + " " + chooser.getType());
        answer(activity, chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /**
     * An instance method, unlike most helpers here, because it uses the folder rule.
     */
    File file(String name, int size) throws Exception {
        File file = folder.newFile(name);
        Files.write(file.toPath(), new byte[size]);
        return file;
    }

    /** Taps the row and answers the chooser it opens with the value picked there. */
    static void choose(Activity activity, int row, String value) {
        activity.findViewById(row).performClick();
        // The answer repeats the request's TITLE next to the chosen value in DATA.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        answer(activity, chooser, Activity.RESULT_OK, new Intent().putExtra("TITLE", chooser.getStringExtra("TITLE")).putExtra("DATA", value));
    }

    /** Taps the row and confirms the option at the index in the dialog it shows. */
    static void pickInDialog(Activity activity, int row, int index) {
        activity.findViewById(row).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // clickOnItem selects the option, and the positive button then confirms it.
        shadowOf(dialog).clickOnItem(index);
        confirm(dialog);
    }

    static void price(Activity activity, String lowest, String highest) {
        activity.findViewById(R.id.price_ll).performClick();
        // The dialog's view is a ViewGroup whose children 0 and 1 are the lowest and the highest
        // price inputs.
        ViewGroup inputs = (ViewGroup) shadowOf(dialog()).getView();
        ((EditText) inputs.getChildAt(0)).setText(lowest);
        ((EditText) inputs.getChildAt(1)).setText(highest);
        confirm(dialog());
    }

    /** Turns on taking speed orders (the switch flips when its animation ends). */
    static void speed(Activity activity) {
        ((SwitchButton) activity.findViewById(R.id.speed_sb)).setChecked(true);
        // Advancing the main looper by one second lets the switch animation end, so the new state
        // is applied.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Taps the save button, which must answer the toast. */
    static void save(Activity activity, int button, String toast) {
        activity.findViewById(button).performClick();
        // toast() reads the latest toast shown.
        assertEquals(toast, toast());
    }

    static String fields(JsonObject item, String... names) {
        StringBuilder values = new StringBuilder();
        for (String name : names) {
            // JsonObject.get returns null for a missing name, so a missing field throws here;
            // numbers come out through getAsString, for example 60000.
            values.append(values.length() == 0 ? "" : " ").append(item.get(name).getAsString());
        }
        return values.toString();
    }

    /** A small image file the test made, as a gallery or camera would leave it. */
    String image(String name) throws Exception {
        // RegisterJobsTest.image writes an image into the new file; the path string is what the
        // pickers return.
        return RegisterJobsTest.image(folder.newFile(name)).getPath();
    }

    /** Starts the screen with a copy of the intent, as the system hands one screen's extras to another. */
    static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setClass points the copy at the screen, and setup drives the activity through create,
        // start and resume, so its views exist when it is returned.
        return Robolectric.buildActivity(type, copy(intent).setClass(context(), type)).setup().get();
    }

    /** Answers the screen's request with a copy of the result, as the system passes it back. */
    static void answer(Activity activity, Intent request, int resultCode, Intent result) {
        // A null result stays null; any other result is copied, so later changes to the test's
        // intent do not reach the screen.
        shadowOf(activity).receiveResult(request, resultCode, result == null ? null : copy(result));
    }

    static Intent copy(Intent intent) {
        // Writing the intent to a Parcel and reading it back gives a new Intent with re-created
        // extras, so parcelable extras must survive the round trip.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // Reading must start from position 0, where the write began.
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        // recycle returns the parcel to its pool once the copy has been built.
        parcel.recycle();
        return copy;
    }

    static StaggeredGridView grid(Activity activity, int id) {
        return ((PullToRefreshStaggeredGridView) activity.findViewById(id)).getRefreshableView();
    }

    static String extras(Intent intent, String... keys) {
        StringBuilder values = new StringBuilder();
        for (String key : keys) {
            // A missing key appends null, and a list extra prints as [a, b].
            values.append(values.length() == 0 ? "" : " ").append(intent.getExtras().get(key));
        }
        return values.toString();
    }

    /** Picks the option of an OrderSortPopup shown in the view. */
    static void pick(View popup, String option) {
        ListView options = (ListView) popup.findViewById(R.id.order_list);
        for (int i = 0; i < options.getAdapter().getCount(); i++) {
            // The adapter's items are compared to the text with equals, so they must be the option
            // strings.
            if (option.equals(options.getAdapter().getItem(i))) {
                options.performItemClick(null, i, i);
                return;
            }
        }
        // When no option matches, the test fails and names the option.
        throw new AssertionError("no option " + option);
    }

    /** Taps the dialog's positive button (its click comes through the main looper). */
    static void confirm(AlertDialog dialog) {
        // The click's listener runs only when the main looper is idled, so idle is called before
        // returning.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static AlertDialog dialog() {
        // Returns the latest dialog of any kind, or null before any dialog was shown, which the
        // expired-login test checks for.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }
}
