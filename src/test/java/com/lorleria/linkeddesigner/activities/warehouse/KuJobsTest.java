/*
 * Robolectric tests that drive the model and appreciation library screens, the resource add,
 * detail and edit screens, and the album pickers through their views, with ServerRule logging in
 * and holding the server data that each test reads and changes. Each test opens a screen with
 * WorksJobsTest.open, taps views, takes the next started intent from the activity's shadow and
 * opens the following screen with that intent, so screens are chained by the intents they really
 * send. Results go back through WorksJobsTest.answer, and loads that finish later are waited on
 * with await before any assertion. The private helpers read list rows past the refresh header and
 * join shown texts with single spaces, so that several values can be compared in one assertion.
 */
package com.lorleria.linkeddesigner.activities.warehouse;

import static com.lorleria.linkeddesigner.Screens.text;
import static com.lorleria.linkeddesigner.Screens.toast;
import static com.lorleria.linkeddesigner.Screens.type;
import static com.lorleria.linkeddesigner.ServerRule.await;
import static com.lorleria.linkeddesigner.activities.login.RegisterJobsTest.phoneWithCameraAndStorage;
import static com.lorleria.linkeddesigner.activities.login.RegisterJobsTest.takePhoto;
import static com.lorleria.linkeddesigner.activities.warehouse.WorksJobsTest.answer;
import static com.lorleria.linkeddesigner.activities.warehouse.WorksJobsTest.choose;
import static com.lorleria.linkeddesigner.activities.warehouse.WorksJobsTest.confirm;
import static com.lorleria.linkeddesigner.activities.warehouse.WorksJobsTest.fields;
import static com.lorleria.linkeddesigner.activities.warehouse.WorksJobsTest.grid;
import static com.lorleria.linkeddesigner.activities.warehouse.WorksJobsTest.open;
import static com.lorleria.linkeddesigner.activities.warehouse.WorksJobsTest.pickInDialog;
import static com.lorleria.linkeddesigner.activities.warehouse.WorksJobsTest.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.lorleria.linkeddesigner.R;
import com.lorleria.linkeddesigner.ServerRule;
import com.lorleria.linkeddesigner.activities.album.AddAlbumActivity;
import com.lorleria.linkeddesigner.activities.album.ItemsFilterActivity;
import com.lorleria.linkeddesigner.activities.album.KuItemsFilterActivity;
import com.lorleria.linkeddesigner.activities.album.KuItemsSearchActivity;
import com.lorleria.linkeddesigner.activities.shop.SupplierMainActivity;
import com.lorleria.linkeddesigner.library.PullToRefreshListView;
import com.lorleria.linkeddesigner.model.ShopMaterialItem;
import com.lorleria.linkeddesigner.model.ShopServiceItem;
import com.lorleria.linkeddesigner.util.PermissionUtils;

import cn.sharesdk.onekeyshare.OnekeyShare;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The resource library and the pickers for shop albums, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class KuJobsTest {
    /**
     * JUnit builds a new test instance for each test method, so this rule and the folder below are
     * created afresh for every test.
     */
    @Rule
    public final ServerRule server = new ServerRule();
    /**
     * Holds the files that file() writes for attachment uploads; each name can be created once per
     * test.
     */
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void ownLibraryListsTheShopsModelsByFormatSortAndSearch() throws Exception {
        // Every test logs in before opening a screen, because the screens' server calls need the
        // session; otherShopsResourceIsReadOnlyAndErrorsShow clears the tokens to see what happens
        // without one.
        server.login("13800000001", "123456");
        // ShopControlFragment's ku_ll
        KuMenuActivity menu = open(KuMenuActivity.class, new Intent().putExtra("SHOP_ID", "s1").putExtra("SHOP_CATEGORY", "xgt"));
        // tiles() waits until the pull-to-refresh grid can be found before it unwraps the grid,
        // because a screen's views may appear only after its first load.
        AdapterView<?> tiles = tiles(menu);
        // The tap is part of the condition, so each evaluation taps the first tile again and reads
        // the intent that tap started; the condition holds once the menu has loaded its model
        // count and passes 2 as COUNT.
        await(() -> {
            tiles.performItemClick(null, 0, 0);
            return shadowOf(menu).getNextStartedActivity().getIntExtra("COUNT", 0) == 2;
        });
        // getNextStartedActivity removes the intent it returns, so the intent read inside await is
        // gone, and the tile is tapped once more to get an intent to open.
        tiles.performItemClick(null, 0, 0);
        KuActivity ku = open(KuActivity.class, shadowOf(menu).getNextStartedActivity());
        assertEquals("模型库", text(ku, R.id.info_title_tv));
        // The categories sit in a PullToRefreshListView; its refreshable view is the plain
        // ListView, whose adapter puts the refresh header at position 0.
        ListView categories = ((PullToRefreshListView) ku.findViewById(R.id.pull_refresh_listView)).getRefreshableView();
        // Position 1 is the first category after the header; its count_tv shows the same two
        // models that were counted on the menu.
        assertEquals("2个", text(categories.getAdapter().getView(1, null, categories), R.id.count_tv));

        // Tapping that same position starts the category's filter screen, which is opened with the
        // started intent.
        categories.performItemClick(null, 1, 1);
        KuFilterActivity filter = open(KuFilterActivity.class, shadowOf(ku).getNextStartedActivity());
        assertEquals("效果图", text(filter, R.id.title_tv));
        assertEquals(View.VISIBLE, filter.findViewById(R.id.add_iv).getVisibility());
        // names() joins the name of every row in list order, so this waits for the first page to
        // list both models of shop s1.
        await(() -> names(filter).equals("木地板贴图 北欧沙发模型"));

        // The format panel's view is looked up once; filter_ll opens it, an option is found by its
        // tag, and commit_tv applies the choice.
        View formats = filter.findViewById(R.id.filter_search_view);
        filter.findViewById(R.id.filter_ll).performClick();
        formats.findViewWithTag("MAX").performClick();
        formats.findViewById(R.id.commit_tv).performClick();
        // Only the sofa model has the MAX format, so it is the one row left.
        await(() -> names(filter).equals("北欧沙发模型"));
        // Clearing the attribute and committing removes the format filter before the sort is
        // tried.
        filter.findViewById(R.id.filter_ll).performClick();
        formats.findViewById(R.id.clear_attribute_tv).performClick();
        formats.findViewById(R.id.commit_tv).performClick();
        filter.findViewById(R.id.order_ll).performClick();
        ListView orders = (ListView) filter.findViewById(R.id.order_list);
        // Position 3 of order_list sorts by view count; both models come back, in the same order
        // as before.
        orders.performItemClick(null, 3, 3); // 查看最多
        await(() -> names(filter).equals("木地板贴图 北欧沙发模型"));
        // business_ll2 opens the two-level type panel: a pick in left_list chooses the main type
        // and a pick in right_list chooses its sub type.
        filter.findViewById(R.id.business_ll2).performClick();
        ((ListView) filter.findViewById(R.id.left_list)).performItemClick(null, 2, 2); // 室内
        ((ListView) filter.findViewById(R.id.right_list)).performItemClick(null, 1, 1); // 家装
        // Only the sofa model carries that main and sub type.
        await(() -> names(filter).equals("北欧沙发模型"));

        // The search screen opens from the filter screen and lists every model before any query is
        // sent.
        filter.findViewById(R.id.search_iv).performClick();
        KuSearchActivity search = open(KuSearchActivity.class, shadowOf(filter).getNextStartedActivity());
        await(() -> names(search).equals("木地板贴图 北欧沙发模型"));
        ((EditText) search.findViewById(R.id.search_et)).setText("沙发");
        ((EditText) search.findViewById(R.id.search_et)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Sending the IME search action with the query 沙发 narrows the list to the sofa model.
        await(() -> names(search).equals("北欧沙发模型"));
        // row() adds one for the header, so row 0 is the sofa model; tapping its content_rl starts
        // the detail screen.
        row(search, 0).findViewById(R.id.content_rl).performClick();
        Intent detail = shadowOf(search).getNextStartedActivity();
        assertEquals(KuXgtProductionActivity.class.getName(), detail.getComponent().getClassName());
        // The detail intent carries the item id m1 and the shop id that came in through the menu's
        // SHOP_ID extra.
        assertEquals("m1", detail.getStringExtra("itemId"));
        assertEquals("s1", detail.getStringExtra("SHOP_ID"));
    }

    @Test
    public void platformLibraryListsEveryShopsModels() throws Exception {
        server.login("13800000001", "123456");
        // The supplier main screen gets the shop id, category and name, and tapping its feature
        // tab shows the tile grid that tiles() reads.
        SupplierMainActivity main = open(SupplierMainActivity.class, new Intent()
                .putExtra("SHOP_ID", "s1").putExtra("SHOP_CATEGORY", "xgt").putExtra("SHOP_NAME", "星河效果图"));
        main.findViewById(R.id.tab_feature).performClick();
        AdapterView<?> tiles = tiles(main);
        // Tile 4 starts the appreciation library with KU_TYPE js and IS_MINE false.
        tiles.performItemClick(null, 4, 4);
        Intent appreciation = shadowOf(main).getNextStartedActivity();
        // getBooleanExtra is given true as its default, so reading false proves that the extra was
        // set.
        assertEquals("js false", appreciation.getStringExtra("KU_TYPE") + " " + appreciation.getBooleanExtra("IS_MINE", true));
        assertEquals("鉴赏库", text(open(KuFilterActivity.class, appreciation), R.id.title_tv));
        // As in the first test, each check taps tile 0 again; the platform library counts 3
        // models, one more than the shop's own library.
        await(() -> {
            tiles.performItemClick(null, 0, 0);
            return shadowOf(main).getNextStartedActivity().getIntExtra("COUNT", 0) == 3;
        });
        tiles.performItemClick(null, 0, 0);
        KuActivity ku = open(KuActivity.class, shadowOf(main).getNextStartedActivity());
        ListView categories = ((PullToRefreshListView) ku.findViewById(R.id.pull_refresh_listView)).getRefreshableView();
        categories.performItemClick(null, 1, 1);
        KuFilterActivity filter = open(KuFilterActivity.class, shadowOf(ku).getNextStartedActivity());
        // The category lists the appreciation item as well as both models of shop s1, in this
        // order.
        await(() -> names(filter).equals("江南园林鉴赏 木地板贴图 北欧沙发模型"));
    }

    @Test
    public void addResourceChecksItsFieldsInOrderAndUploadsCoverAndAttachment() throws Exception {
        server.login("13800000001", "123456");
        // The camera and storage setup must come before takePhoto and the attachment picker use
        // them.
        phoneWithCameraAndStorage();
        // ownModels() opens the shop's own model library, where the add button is shown.
        KuFilterActivity filter = open(KuFilterActivity.class, ownModels());
        filter.findViewById(R.id.add_iv).performClick();
        // The add request is kept, so that its result can be answered on the filter screen at the
        // end of the test.
        Intent adding = shadowOf(filter).getNextStartedActivity();
        AddKuXgtProductionActivity add = open(AddKuXgtProductionActivity.class, adding);
        // Each save() taps save and expects the toast of the first check that still fails, so
        // these lines follow the screen's order of checks: cover, name, name length, sub type,
        // parameters.
        save(add, R.id.save_btn, "请设置作品封面");
        takePhoto(add, R.id.productIconView);
        save(add, R.id.save_btn, "请输入作品名称");
        // Twenty-one characters, two runs of ten plus one, which is one more than the limit of 20
        // named in the toast.
        type(add, R.id.product_name_et, "一二三四五六七八九十一二三四五六七八九十一");
        save(add, R.id.save_btn, "资源名称不大于20个字符!");
        type(add, R.id.product_name_et, "现代吊灯模型");
        save(add, R.id.save_btn, "选择资源子类型");
        // Without a main type, tapping the sub-type row answers with a toast that asks for the
        // main type first.
        add.findViewById(R.id.sub_type_ll).performClick();
        assertEquals("选择资源主类型", toast());
        // Main type at index 1 and then sub type at index 0; the sub-type label then reads 家装.
        pickInDialog(add, R.id.main_type_ll, 1);
        pickInDialog(add, R.id.sub_type_ll, 0);
        assertEquals("家装", text(add, R.id.sub_type_tv));
        save(add, R.id.save_btn, "请设置作品参数");
        // choose() answers each chooser with a value, here a style and a format, which fill the
        // parameters that the previous save asked for.
        choose(add, R.id.fengge_ll, "现代");
        choose(add, R.id.order_attributes_ll, "MAX");

        // 5 × 1024 × 1024 + 1 = 5,242,881 bytes, one byte over the 5 MB limit, so the attachment
        // is refused with a toast.
        attach(add, file("大模型.zip", 5 * 1024 * 1024 + 1));
        assertEquals("附件必须小于等于5MB!!", toast());
        // A file of 1000 bytes is accepted, and the attachment row cankao_rl appears.
        attach(add, file("吊灯.max", 1000));
        assertEquals(View.VISIBLE, add.findViewById(R.id.cankao_rl).getVisibility());
        add.findViewById(R.id.save_btn).performClick();
        // Saving uploads the cover and the attachment before the screen finishes, so await waits
        // for isFinishing instead of checking at once.
        await(add::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        JsonObject item = server.server.find("materialItems", "name", "现代吊灯模型");
        // fields() joins the stored values: shop s1, material type mx, category xgt, the picked
        // main and sub types as the ids shinei and jiazhuang, and the format MAX.
        assertEquals("s1 mx xgt shinei jiazhuang MAX", fields(item, "shopId", "materialType", "categoryId", "businessId", "subBusinessId", "sourceFormat"));
        assertEquals("现代", item.getAsJsonObject("parameters").get("风格").getAsString());
        assertEquals("吊灯.max", item.getAsJsonArray("attachments").get(0).getAsJsonObject().get("fileName").getAsString());
        // The cover was uploaded, so its URL points at the server's files API.
        assertTrue(item.get("imageUrl").getAsString().startsWith(server.server.host() + "/api/v1/files/"));

        // Answering the kept add request with RESULT_OK makes the filter screen reload, and the
        // new model is listed first.
        answer(filter, adding, Activity.RESULT_OK, null);
        await(() -> names(filter).startsWith("现代吊灯模型 "));
    }

    @Test
    public void resourceShowsItsDetailsSharesEditsAndDownloadsItsAttachment() throws Exception {
        server.login("13800000001", "123456");
        phoneWithCameraAndStorage();
        // KuProductFragment's row
        KuXgtProductionActivity detail = open(KuXgtProductionActivity.class, new Intent().putExtra("SHOP_CATEGORY", "xgt")
                .putExtra("CATEGORY_ID", "xgt").putExtra("SHOP_ID", "s1").putExtra("IS_MINE", true).putExtra("KU_TYPE", "mx")
                .putExtra("IS_BIND", false).putExtra("itemId", "m1"));
        // The name appears once the item has loaded; the other fields checked next come from the
        // same load.
        await(() -> text(detail, R.id.product_name_tv).equals("北欧沙发模型"));
        // shown() joins the texts of the given views with spaces: shop name, main type, sub type,
        // style, format and a view count of 30.
        assertEquals("星河效果图 室内 家装 欧式 MAX 30", shown(detail, R.id.shop_name_tv, R.id.main_type_tv, R.id.sub_type_tv,
                R.id.fengge_tv, R.id.order_attributes_tv, R.id.view_tv));
        // Before any attachment is added to this item, cankao_ll is hidden.
        assertEquals(View.GONE, detail.findViewById(R.id.cankao_ll).getVisibility());
        // Tapping the cover starts a preview that gets the item name and the relative image URL
        // files/m1.jpg.
        detail.findViewById(R.id.productIconView).performClick();
        Intent preview = shadowOf(detail).getNextStartedActivity();
        assertEquals("北欧沙发模型", preview.getStringExtra("FILE_NAME"));
        assertEquals("files/m1.jpg", preview.getStringExtra("REAL_URL"));

        // The edit request is kept, so that the detail screen can be answered once the edit is
        // saved.
        detail.findViewById(R.id.edit_tv).performClick();
        Intent editing = shadowOf(detail).getNextStartedActivity();
        EditKuXgtProductionActivity edit = open(EditKuXgtProductionActivity.class, editing);
        assertEquals("北欧沙发模型", ((EditText) edit.findViewById(R.id.product_name_et)).getText().toString());
        // A name of a single space counts as empty, so saving stops at the name check again.
        type(edit, R.id.product_name_et, " ");
        save(edit, R.id.save_btn, "请输入作品名称");
        type(edit, R.id.product_name_et, "北欧布艺沙发模型");
        // Picking main type 0 leaves no sub type chosen, so saving stops at the sub-type check
        // until sub_type_ll picks index 1.
        pickInDialog(edit, R.id.main_type_ll, 0);
        save(edit, R.id.save_btn, "选择资源子类型");
        pickInDialog(edit, R.id.sub_type_ll, 1);
        choose(edit, R.id.fengge_ll, "中式");
        // 2000 bytes, under the 5 MB limit, becomes the new attachment.
        attach(edit, file("沙发.max", 2000));
        edit.findViewById(R.id.save_btn).performClick();
        await(edit::isFinishing);
        JsonObject item = server.server.item("materialItems", "m1");
        // The types are stored as the ids jianzhu and shangye, and pageView stays at the 30 that
        // was loaded.
        assertEquals("北欧布艺沙发模型 jianzhu shangye 30", fields(item, "name", "businessId", "subBusinessId", "pageView"));

        // The detail screen reloads and shows the new name only after the edit request has been
        // answered.
        answer(detail, editing, Activity.RESULT_OK, null);
        await(() -> text(detail, R.id.product_name_tv).equals("北欧布艺沙发模型"));
        assertEquals("建筑 商业 中式", shown(detail, R.id.main_type_tv, R.id.sub_type_tv, R.id.fengge_tv));
        // Now that an attachment is stored, the download row cankao_rl is visible.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.cankao_rl).getVisibility());
        detail.findViewById(R.id.cankao_rl).performClick();
        // Tapping the row asks, in an alert dialog, to confirm the download of the attachment by
        // its file name.
        AlertDialog download = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("下载附件: 沙发.max ?", shadowOf(download).getMessage());
        confirm(download);
        // confirm() clicks and idles the main looper, but the download itself finishes later, so
        // the toast is awaited.
        await(() -> "附件保存在:设计连连看_卖家文件夹下!".equals(toast()));
        // The file saved in the app folder has the 2000 bytes that were uploaded.
        assertEquals(2000, new File(PermissionUtils.getAppFolder(), "沙发.max").length());

        detail.findViewById(R.id.share_ll).performClick();
        // OnekeyShare.shown keeps the last share that was shown; its title is built from the shop
        // name.
        assertEquals("星河效果图又出新资源啦", OnekeyShare.shown.title);
        detail.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
    }

    @Test
    public void otherShopsResourceIsReadOnlyAndErrorsShow() throws Exception {
        server.login("13800000001", "123456");
        // m3 belongs to a shop other than s1, so the screen shows that shop's name and hides
        // edit_tv.
        KuXgtProductionActivity other = open(KuXgtProductionActivity.class, new Intent().putExtra("SHOP_ID", "s1").putExtra("itemId", "m3"));
        await(() -> text(other, R.id.shop_name_tv).equals("李明动画"));
        assertEquals(View.GONE, other.findViewById(R.id.edit_tv).getVisibility());

        // An id that the server does not have ends in a toast that carries the server's not-found
        // message.
        open(KuXgtProductionActivity.class, new Intent().putExtra("SHOP_ID", "s1").putExtra("itemId", "m9"));
        await(() -> "没有找到: materialItems/m9".equals(toast()));

        // Clearing the server's tokens drops the session, so the next load answers with the
        // expired-login dialog instead of a list.
        server.server.tokens.clear();
        open(KuFilterActivity.class, ownModels());
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("登录已过期，请重新登录!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void shopAlbumPicksTheWorksOfOneBusinessType() throws Exception {
        server.login("13800000001", "123456");
        // Both works are given the main type shinei, so that type's tile counts 2 in the menu.
        for (String id : new String[]{"w1", "w2"}) {
            server.server.item("libraryItems", id).addProperty("businessId", "shinei");
        }
        AddAlbumActivity album = open(AddAlbumActivity.class, new Intent().putExtra("SHOP_ID", "s1").putExtra("SHOP_CATEGORY", "xgt"));
        AdapterView<?> works = (AdapterView<?>) album.findViewById(R.id.mGridView);
        // Tile 0 of the album grid starts the work picker; the request is kept for the result.
        works.performItemClick(null, 0, 0);
        Intent picking = shadowOf(album).getNextStartedActivity();
        WarehouseMenuActivity menu = open(WarehouseMenuActivity.class, picking);
        AdapterView<?> types = tiles(menu);
        // The counts load later; tile 1 is the type that now holds w1 and w2.
        await(() -> text(types.getAdapter().getView(1, null, types), R.id.num_tv).equals("2"));
        // Tile 3 is the uncategorised type, which cannot be picked, so the tap only shows a toast.
        types.performItemClick(null, 3, 3);
        assertEquals("不可选择未分类作品!", toast());
        types.performItemClick(null, 1, 1);
        Intent binding = shadowOf(menu).getNextStartedActivity();
        // The bind screen receives the shop, the category, and the type's name and id.
        assertEquals("s1 xgt 室内 shinei", binding.getStringExtra("SHOP_ID") + " " + binding.getStringExtra("SHOP_CATEGORY") + " "
                + binding.getStringExtra("mainTypeName") + " " + binding.getStringExtra("mainTypeValue"));

        BindWarehouseControlActivity bind = open(BindWarehouseControlActivity.class, binding);
        AdapterView<?> grid = tiles(bind);
        // Both works of the type load; then position 1 of the state filter keeps only the one that
        // is on the shelf.
        await(() -> grid.getAdapter().getCount() == 2);
        bind.findViewById(R.id.state_ll).performClick();
        ((ListView) bind.findViewById(R.id.state_search_view).findViewById(R.id.order_list)).performItemClick(null, 1, 1); // 已上架
        await(() -> grid.getAdapter().getCount() == 1);
        // With nothing selected, delete_btn only toasts; after select-all flips its label, the
        // same button finishes the screen with the selection as its result.
        bind.findViewById(R.id.delete_btn).performClick();
        assertEquals("请先选择作品!", toast());
        bind.findViewById(R.id.select_all_tv).performClick();
        assertEquals("取消全选", text(bind, R.id.select_all_tv));
        bind.findViewById(R.id.delete_btn).performClick();
        assertTrue(bind.isFinishing());
        // Handing the bind result to the menu finishes the menu, with the picked works under
        // ITEMS, here only w1.
        answer(menu, binding, Activity.RESULT_OK, shadowOf(bind).getResultIntent());
        assertTrue(menu.isFinishing());
        ArrayList<ShopServiceItem> picked = shadowOf(menu).getResultIntent().getParcelableArrayListExtra("ITEMS");
        assertEquals("w1", picked.get(0).getId());
        // Passing the menu's result to the album adds the picked work to its grid.
        answer(album, picking, Activity.RESULT_OK, shadowOf(menu).getResultIntent());
        assertEquals(2, works.getAdapter().getCount());
    }

    @Test
    public void personalAlbumPicksResourcesBySelectAllOrSearch() throws Exception {
        server.login("13800000001", "123456");
        // AddPersonalAlbumActivity's 打开模型库
        KuItemsFilterActivity filter = open(KuItemsFilterActivity.class, new Intent().putExtra("CATEGORY_ID", "xgt")
                .putExtra("KU_TYPE", "mx").putExtra("isSingle", false));
        // The picker lists the models of every shop for category xgt and type mx: three items.
        await(() -> names(filter).equals("江南园林鉴赏 木地板贴图 北欧沙发模型"));
        // Saving with nothing checked only shows a toast.
        filter.findViewById(R.id.save_btn).performClick();
        assertEquals("至少选择一项内容！", toast());
        // Select-all checks every row, row 1 included; a second tap unchecks them all and resets
        // the label.
        filter.findViewById(R.id.select_all_tv).performClick();
        assertEquals("取消全选", text(filter, R.id.select_all_tv));
        assertTrue(((CheckBox) row(filter, 1).findViewById(R.id.check_bx)).isChecked());
        filter.findViewById(R.id.select_all_tv).performClick();
        assertEquals("全选", text(filter, R.id.select_all_tv));
        filter.findViewById(R.id.save_btn).performClick();
        assertEquals("至少选择一项内容！", toast());
        // Select-all followed by save returns all three items under SELECTED_LIST.
        filter.findViewById(R.id.select_all_tv).performClick();
        filter.findViewById(R.id.save_btn).performClick();
        assertEquals(3, shadowOf(filter).getResultIntent().getParcelableArrayListExtra("SELECTED_LIST").size());

        // A fresh picker, this time narrowed down through its search screen.
        KuItemsFilterActivity again = open(KuItemsFilterActivity.class, new Intent().putExtra("CATEGORY_ID", "xgt")
                .putExtra("KU_TYPE", "mx").putExtra("isSingle", false));
        again.findViewById(R.id.search_iv).performClick();
        Intent searching = shadowOf(again).getNextStartedActivity();
        KuItemsSearchActivity search = open(KuItemsSearchActivity.class, searching);
        // The search screen's first, unfiltered load answers before the query is sent.
        await(() -> names(search).equals("江南园林鉴赏 木地板贴图 北欧沙发模型"));
        ((EditText) search.findViewById(R.id.search_et)).setText("地板");
        ((EditText) search.findViewById(R.id.search_et)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The query 地板 leaves only m2, which select-all and save return to the picker.
        await(() -> names(search).equals("木地板贴图"));
        search.findViewById(R.id.select_all_tv).performClick();
        search.findViewById(R.id.save_btn).performClick();
        // The picker takes the search screen's result and finishes with it as its own result.
        answer(again, searching, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        assertTrue(again.isFinishing());
        ArrayList<ShopMaterialItem> picked = shadowOf(again).getResultIntent().getParcelableArrayListExtra("SELECTED_LIST");
        assertEquals("m2", picked.get(0).getId());
    }

    @Test
    public void personalAlbumCoverIsOneWorkOfAnyShop() throws Exception {
        server.login("13800000001", "123456");
        // AddPersonalAlbumActivity's 打开作品库 for the cover
        ItemsFilterActivity filter = open(ItemsFilterActivity.class, new Intent().putExtra("CATEGORY_ID", "xgt")
                .putExtra("isSingle", true).putExtra("city", "全国"));
        // With isSingle true, the save button is relabelled for picking an album cover.
        assertEquals("设置为专辑封面", text(filter, R.id.save_btn));
        // The adapter count includes the refresh header, so a count above 1 means the works have
        // loaded.
        await(() -> rows(filter).getAdapter().getCount() > 1);
        // the published works w1 and w5 only, not the unpublished or uncategorised w2, w6 and w7
        assertEquals(2, rows(filter).getAdapter().getCount() - 1);
        // Checking row 0 and saving returns exactly one work, of category xgt.
        row(filter, 0).findViewById(R.id.check_bx).performClick();
        filter.findViewById(R.id.save_btn).performClick();
        ArrayList<ShopServiceItem> picked = shadowOf(filter).getResultIntent().getParcelableArrayListExtra("SELECTED_LIST");
        assertEquals(1, picked.size());
        assertEquals("xgt", picked.get(0).getCategoryId());
    }

    // ---- helpers (beside those of WorksJobsTest)

    private static AdapterView<?> tiles(Activity activity) throws Exception {
        // await holds until the grid can be found; grid() then unwraps the
        // PullToRefreshStaggeredGridView.
        await(() -> activity.findViewById(R.id.pull_refresh_gridView) != null);
        return grid(activity, R.id.pull_refresh_gridView);
    }

    /** KuActivity's intent for the shop's own models. */
    private static Intent ownModels() {
        // The shop's own model library: IS_MINE true, shop s1, category xgt and KU_TYPE mx.
        return new Intent().putExtra("CATEGORY_ID", "xgt").putExtra("SHOP_ID", "s1").putExtra("SHOP_CATEGORY", "xgt")
                .putExtra("KU_TYPE", "mx").putExtra("IS_MINE", true);
    }

    /** Taps add_ll and the file picker answers with the file. */
    private static void attach(Activity activity, File file) {
        // add_ll starts a file picker; the test checks that it asks for content and answers with a
        // file URI, which answer() copies through a Parcel.
        activity.findViewById(R.id.add_ll).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        answer(activity, picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    private File file(String name, int size) throws Exception {
        // TemporaryFolder.newFile throws when the name already exists, so each file name can be
        // used only once per test.
        File file = folder.newFile(name);
        // The file holds size zero bytes; only its length matters to the size checks.
        Files.write(file.toPath(), new byte[size]);
        return file;
    }

    private static ListView rows(Activity activity) {
        // The list screens use the id pull_refresh_gridView for a PullToRefreshListView, so the
        // cast is to the list type.
        return ((PullToRefreshListView) activity.findViewById(R.id.pull_refresh_gridView)).getRefreshableView();
    }

    /** A list row by item position (the refresh header comes first). */
    private static View row(Activity activity, int position) {
        // The adapter position is the item position plus one; getView builds a fresh row because
        // no view is given to recycle.
        return rows(activity).getAdapter().getView(position + 1, null, rows(activity));
    }

    /** The names the list shows, in its order. */
    private static String names(Activity activity) {
        StringBuilder names = new StringBuilder();
        // The count includes the header, so count − 1 rows are read; for example, a count of 3
        // reads items 0 and 1, and a list with only the header gives an empty string.
        for (int i = 0; i < rows(activity).getAdapter().getCount() - 1; i++) {
            names.append(i == 0 ? "" : " ").append(text(row(activity, i), R.id.name_tv));
        }
        return names.toString();
    }

    private static String shown(Activity activity, int... ids) {
        StringBuilder values = new StringBuilder();
        for (int id : ids) {
            // Joins the view texts with single spaces and puts no space before the first one.
            values.append(values.length() == 0 ? "" : " ").append(text(activity, id));
        }
        return values.toString();
    }
}
