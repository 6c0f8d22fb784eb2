/*
 * Drives the album screens under Robolectric against the fake server that ServerRule provides,
 * signed in as a supplier before every test. Each test opens an activity with an intent that
 * carries the shop id and category. It then acts on views through small helpers: clicking,
 * confirming the latest dialog, tapping adapter cells and faking a pull-up drag. Finally it checks
 * both the screen and the JSON documents the server stored. Results from child screens are fed
 * back with receiveResult, and background loads are waited on with ServerRule.await. Both shop
 * albums and personal albums are covered, along with a missing album, an expired login and an
 * empty list.
 */
package com.lorleria.linkeddesigner.activities.album;

import static com.lorleria.linkeddesigner.Screens.next;
import static com.lorleria.linkeddesigner.Screens.open;
import static com.lorleria.linkeddesigner.Screens.text;
import static com.lorleria.linkeddesigner.Screens.toastAfter;
import static com.lorleria.linkeddesigner.Screens.type;
import static com.lorleria.linkeddesigner.activities.login.RegisterJobsTest.image;
import static com.lorleria.linkeddesigner.activities.login.RegisterJobsTest.phoneWithCameraAndStorage;
import static com.lorleria.linkeddesigner.activities.login.RegisterJobsTest.pickPhoto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.lorleria.linkeddesigner.R;
import com.lorleria.linkeddesigner.ServerRule;
import com.lorleria.linkeddesigner.activities.warehouse.WarehouseMenuActivity;
import com.lorleria.linkeddesigner.activities.warehouse.XgtProductionNoEditActivity;
import com.lorleria.linkeddesigner.library.PullToRefreshListView;
import com.lorleria.linkeddesigner.model.PersonalizeAlbum;
import com.lorleria.linkeddesigner.model.ShopAlbum;
import com.lorleria.linkeddesigner.model.ShopMaterialItem;
import com.lorleria.linkeddesigner.model.ShopServiceItem;
import com.lorleria.linkeddesigner.util.ShopApi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.sharesdk.onekeyshare.OnekeyShare;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Albums as the supplier 13800000001 reaches them from shop s1 (xgt): shop albums al1 (published, w1 and w2), al2 (draft); personal album pa1. */
@RunWith(RobolectricTestRunner.class)
public class AlbumsJobsTest {
    /**
     * Reached as server.server for the stored collections, host() and tokens, and through login()
     * to sign in.
     */
    @Rule
    public final ServerRule server = new ServerRule();
    /**
     * Holds the image files picked as covers; JUnit deletes it after each test.
     */
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void login() throws Exception {
        // The phone set-up from RegisterJobsTest runs before the login, so every test begins
        // signed in.
        phoneWithCameraAndStorage();
        server.login("13800000001", "123456");
    }

    /** The screen as ShopControlFragment's album rows start it. */
    private static Intent fromShop(Class<? extends Activity> type) {
        // Both extras match the shop named in the class comment, so lists and saved albums resolve
        // to shop s1.
        return new Intent(ServerRule.context(), type).putExtra("SHOP_ID", "s1").putExtra("SHOP_CATEGORY", "xgt");
    }

    /** Presses the positive button of the latest dialog (its listener runs from the main looper). */
    private static void ok() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog's listener is posted to the main looper, so without idling its work would not
        // have run when the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks and confirms the dialog that opens. */
    private static void confirm(Activity a, int clicked) {
        // Relies on the click opening a dialog; otherwise ok() would press the button of whatever
        // dialog was shown last.
        a.findViewById(clicked).performClick();
        ok();
    }

    /** Taps the row of the list dialog that the click opened. */
    private static void choose(Activity a, int clicked, int row) {
        a.findViewById(clicked).performClick();
        // The row index counts from the top of the dialog's item list.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(row);
    }

    /** Taps a cell of the grid or list under the view. */
    private static void tapCell(View in, int grid, int position) {
        AdapterView<?> view = in.findViewById(grid);
        // No child view is passed and the id is the position, so this only drives listeners that
        // read the position or id.
        view.performItemClick(null, position, position);
    }

    private static void tapCell(Activity a, int grid, int position) {
        // Searching from the decor view covers the whole window, not only the content view.
        tapCell(a.getWindow().getDecorView(), grid, position);
    }

    /** Waits until the activity has finished and returns its result code. */
    private static int finished(Activity a) throws Exception {
        // Polls until finish() has been called; the result code is read only after that, so it is
        // the final one.
        ServerRule.await(a::isFinishing);
        return shadowOf(a).getResultCode();
    }

    private static ListView list(Activity a) {
        // The pull-to-refresh widget wraps the real ListView, whose adapter holds the rows.
        return ((PullToRefreshListView) a.findViewById(R.id.pull_refresh_list)).getRefreshableView();
    }

    /** The names of the list's rows (below its refresh header). */
    private static List<String> rows(Activity a) {
        ListAdapter adapter = list(a).getAdapter();
        List<String> names = new ArrayList<>();
        // The adapter of a ListView with headers counts those headers too, so the loop starts past
        // them; with one header and two albums the count is 3 and i runs 1 and 2.
        for (int i = list(a).getHeaderViewsCount(); i < adapter.getCount(); i++) {
            Object row = adapter.getItem(i);
            // Each row must be a ShopAlbum or a PersonalizeAlbum; any other item would fail the
            // cast.
            names.add(row instanceof ShopAlbum ? ((ShopAlbum) row).getName() : ((PersonalizeAlbum) row).getName());
        }
        return names;
    }

    private static List<String> awaitRows(Activity a, int count) throws Exception {
        // The progress-dialog check stops an early match, for example when awaiting 0 rows while
        // the list is still empty before its first load has finished.
        ServerRule.await(() -> rows(a).size() == count && !(ShadowAlertDialog.getLatestDialog() instanceof android.app.ProgressDialog
                && ShadowAlertDialog.getLatestDialog().isShowing()));
        return rows(a);
    }

    /** Pulls the list up from its last row, as a finger would. */
    private static void pullUp(Activity a) {
        ListView rows = list(a);
        // Selecting the last row puts the list at its bottom, which a pull-up needs in order to
        // load the next page.
        rows.setSelection(rows.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        View pull = a.findViewById(R.id.pull_refresh_list);
        long now = SystemClock.uptimeMillis();
        // One touch sequence at x 100: down at y 400, moves to 300 and 0, then up, so the finger
        // drags 400 pixels upward.
        for (int[] move : new int[][]{{MotionEvent.ACTION_DOWN, 400}, {MotionEvent.ACTION_MOVE, 300}, {MotionEvent.ACTION_MOVE, 0}, {MotionEvent.ACTION_UP, 0}}) {
            pull.dispatchTouchEvent(MotionEvent.obtain(now, now, move[0], 100, move[1], 0));
        }
    }

    private JsonObject stored(String collection, String id) {
        // Returns null once the document has been deleted, which the delete tests rely on.
        return server.server.find(collection, "id", id);
    }

    private <T> ArrayList<T> picked(Class<T> type, String collection, String... ids) {
        ArrayList<T> items = new ArrayList<>();
        for (String id : ids) {
            // Round-trips the stored JSON through ShopApi so the test holds the same parcelable
            // models a picker screen would return.
            items.add(ShopApi.fromJson(stored(collection, id).toString(), type));
        }
        return items;
    }

    private static List<String> ids(JsonObject album, String field) {
        List<String> ids = new ArrayList<>();
        // Entries are either objects carrying an id, as in personal album items, or bare id
        // strings, as in itemIds; both become the same list of ids.
        album.getAsJsonArray(field).forEach(e -> ids.add(e.isJsonObject() ? e.getAsJsonObject().get("id").getAsString() : e.getAsString()));
        return ids;
    }

    @Test
    public void listTheShopsAlbumsByStateAndPage() throws Exception {
        // Fifty extra drafts give 52 albums for s1, more than the first page shows.
        for (int i = 0; i < 50; i++) {
            JsonObject album = new JsonObject();
            album.addProperty("shopId", "s1");
            album.addProperty("state", 0);
            album.addProperty("name", "旧专辑" + i);
            album.addProperty("updateTimestamp", "2023-01-01 10:00");
            server.server.list("shopAlbums").add(album);
        }
        MyAlbumActivity albums = open(MyAlbumActivity.class, fromShop(MyAlbumActivity.class));
        // The first page holds 50 rows, and the two seeded albums come first.
        assertEquals(Arrays.asList("别墅作品集", "客厅作品集"), awaitRows(albums, 50).subList(0, 2));
        pullUp(albums);
        // After the pull-up the second page adds the remaining 2, so rows 0 to 51 are present and
        // the last is the first added draft.
        assertEquals("旧专辑0", awaitRows(albums, 52).get(51));

        albums.findViewById(R.id.state_ll).performClick();
        // Row 1 of the state menu leaves only al1, the published album.
        tapCell(albums.findViewById(R.id.state_search_view), R.id.order_list, 1);
        assertEquals(Arrays.asList("客厅作品集"), awaitRows(albums, 1));

        // Position 1 is the first album, because position 0 is the refresh header.
        tapCell(albums, android.R.id.list, 1);
        Intent detail = next(albums, NewAlbumDetailActivity.class);
        assertEquals("al1", detail.getStringExtra("itemId"));
        assertEquals("s1", detail.getStringExtra("SHOP_ID"));
        albums.findViewById(R.id.add_rl).performClick();
        assertEquals("xgt", next(albums, AddAlbumActivity.class).getStringExtra("SHOP_CATEGORY"));
    }

    @Test
    public void createAndPublishAShopAlbumWithPickedWorks() throws Exception {
        MyAlbumActivity albums = open(MyAlbumActivity.class, fromShop(MyAlbumActivity.class));
        awaitRows(albums, 2);
        albums.findViewById(R.id.add_rl).performClick();
        Intent adding = next(albums, AddAlbumActivity.class);
        AddAlbumActivity add = open(AddAlbumActivity.class, adding);
        pickPhoto(add, R.id.productIconView, image(folder.newFile("cover.png")));
        type(add, R.id.product_name_et, "新中式客厅");
        type(add, R.id.description_et, "三套新中式方案");
        // Picking row 1 of the type list still needs the dialog's positive button before the
        // chosen type shows.
        choose(add, R.id.main_type_ll, 1);
        ok();
        assertEquals("室内", text(add, R.id.main_type_tv));
        // Cell 0 of the empty works grid opens the warehouse picker.
        tapCell(add, R.id.mGridView, 0);
        Intent picker = next(add, WarehouseMenuActivity.class);
        shadowOf(add).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("ITEMS", picked(ShopServiceItem.class, "libraryItems", "w1")));
        // One picked work leaves two cells in the grid.
        assertEquals(2, ((AdapterView<?>) add.findViewById(R.id.mGridView)).getCount());

        // This button publishes, so the stored album gets state 1; the save button would keep it a
        // draft.
        add.findViewById(R.id.shangjia_btn).performClick();
        assertEquals(Activity.RESULT_OK, finished(add));
        JsonObject album = server.server.find("shopAlbums", "name", "新中式客厅");
        assertEquals(1, album.get("state").getAsInt());
        // Checks the business id and its label in one comparison.
        assertEquals("shinei 室内", album.get("businessId").getAsString() + " " + album.get("business").getAsString());
        assertEquals("三套新中式方案", album.get("description").getAsString());
        assertEquals(Arrays.asList("w1"), ids(album, "itemIds"));
        // The local cover file was uploaded, so its URL points at the server's file endpoint.
        assertTrue(album.get("coverUrl").getAsString().startsWith(server.server.host() + "/api/v1/files/"));

        // Returning RESULT_OK to the list makes it reload, and the new album shows first.
        shadowOf(albums).receiveResult(adding, Activity.RESULT_OK, null);
        assertEquals("新中式客厅", awaitRows(albums, 3).get(0));
    }

    @Test
    public void shopAlbumChecksInOrderThenADraftNeedsNoWorks() throws Exception {
        AddAlbumActivity add = open(AddAlbumActivity.class, fromShop(AddAlbumActivity.class));
        // Each tap reports only the first missing or invalid field, in this order: cover, name,
        // name length, description, description length, works.
        assertEquals("请设置专辑封面!", toastAfter(add, R.id.save_btn));
        pickPhoto(add, R.id.productIconView, image(folder.newFile("cover.png")));
        assertEquals("请设置专辑名称!", toastAfter(add, R.id.save_btn));
        // 31 characters, one over the limit.
        type(add, R.id.product_name_et, "一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一");
        assertEquals("专辑名称应小于30个字!", toastAfter(add, R.id.save_btn));
        type(add, R.id.product_name_et, "草稿专辑");
        assertEquals("请设置专辑描述!", toastAfter(add, R.id.save_btn));
        // 1001 copies of one character, built by replacing the NUL characters of a new array.
        type(add, R.id.description_et, new String(new char[1001]).replace('\0', '字'));
        assertEquals("专辑描述应小于1000个字!", toastAfter(add, R.id.save_btn));
        type(add, R.id.description_et, "以后再加作品");
        // Works are checked only when publishing; the save below keeps a draft with none.
        assertEquals("请设置专辑作品!", toastAfter(add, R.id.shangjia_btn));

        add.findViewById(R.id.save_btn).performClick();
        assertEquals(Activity.RESULT_OK, finished(add));
        JsonObject draft = server.server.find("shopAlbums", "name", "草稿专辑");
        assertEquals(0, draft.get("state").getAsInt());
        // A draft saved without works stores itemCount 0.
        assertEquals(0, draft.get("itemCount").getAsInt());
    }

    @Test
    public void aPublishedAlbumIsSharedUnpublishedAndDeleted() throws Exception {
        Intent open = fromShop(NewAlbumDetailActivity.class).putExtra("itemId", "al1");
        NewAlbumDetailActivity detail = open(NewAlbumDetailActivity.class, open);
        // The unpublish row shows only once al1 has loaded as published; editing and deleting stay
        // hidden while it is published.
        ServerRule.await(() -> detail.findViewById(R.id.down_ll).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, detail.findViewById(R.id.edit_tv).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.delete_ll).getVisibility());
        assertEquals("客厅作品集", text(detail, R.id.product_name_et));
        assertEquals("室内", text(detail, R.id.main_type_tv));
        assertEquals(3, ((AdapterView<?>) detail.findViewById(R.id.mGridView)).getCount());

        detail.findViewById(R.id.share_ll).performClick();
        // The share dialog recorded by OnekeyShare carries a title built from the shop name and
        // album name, and a link naming the album and the sharing account.
        assertEquals("星河效果图又出新专辑啦：客厅作品集", OnekeyShare.shown.title);
        assertEquals("https://www.shareportal.example/albums/al1/share.html?shareUserId=a1&shareUserType=supplier", OnekeyShare.shown.url);

        // Unpublishing sets state 0 on the server at once, and the screen switches to its draft
        // controls: edit shown, share hidden.
        assertEquals("取消发布成功!", toastAfter(detail, R.id.xiajia_btn));
        assertEquals(0, stored("shopAlbums", "al1").get("state").getAsInt());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.edit_tv).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.share_ll).getVisibility());
        detail.onBackPressed();
        // Back after a change returns RESULT_OK so the list can reload.
        assertEquals(Activity.RESULT_OK, finished(detail));

        // Reopening the same intent now loads al1 as a draft, which shows the delete row.
        NewAlbumDetailActivity draft = open(NewAlbumDetailActivity.class, open);
        ServerRule.await(() -> draft.findViewById(R.id.delete_ll).getVisibility() == View.VISIBLE);
        confirm(draft, R.id.delete_btn);
        assertEquals(Activity.RESULT_OK, finished(draft));
        assertNull(stored("shopAlbums", "al1"));
    }

    @Test
    public void aDraftIsEditedAndPublished() throws Exception {
        // al2 is a draft, so delete shows and share stays hidden.
        NewAlbumDetailActivity detail = open(NewAlbumDetailActivity.class, fromShop(NewAlbumDetailActivity.class).putExtra("itemId", "al2"));
        ServerRule.await(() -> detail.findViewById(R.id.delete_ll).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, detail.findViewById(R.id.share_ll).getVisibility());
        detail.findViewById(R.id.edit_tv).performClick();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.commit_ll).getVisibility());
        type(detail, R.id.product_name_et, "别墅外观集");
        AdapterView<?> grid = detail.findViewById(R.id.mGridView);
        // The delete icon comes from a freshly inflated cell, so the removal works through the
        // adapter's data and not through the cell's place on screen.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.delete_iv).performClick();
        // With the old work removed, cell 0 opens the picker for its replacement.
        tapCell(detail, R.id.mGridView, 0);
        shadowOf(detail).receiveResult(next(detail, WarehouseMenuActivity.class), Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("ITEMS", picked(ShopServiceItem.class, "libraryItems", "w1")));

        detail.findViewById(R.id.shangjia_btn).performClick();
        assertEquals(Activity.RESULT_OK, finished(detail));
        JsonObject album = stored("shopAlbums", "al2");
        assertEquals("别墅外观集", album.get("name").getAsString());
        assertEquals(1, album.get("state").getAsInt());
        assertEquals(Arrays.asList("w1"), ids(album, "itemIds"));
        // itemCount follows the stored list, so it stays consistent with itemIds.
        assertEquals(1, album.get("itemCount").getAsInt());
    }

    @Test
    public void reviewAnAlbumsWorksFullScreenAndRemoveOne() throws Exception {
        // SELECTED_INDEX is zero-based, while the page label counts from 1, so index 1 of two
        // works reads 2/2.
        Intent review = new Intent(ServerRule.context(), AlbumItemReviewActivity.class).putExtra("SHOP_ID", "s1")
                .putExtra("ALBUM_ID", "al1").putExtra("SELECTED_INDEX", 1)
                .putParcelableArrayListExtra("FILE_LIST", picked(ShopServiceItem.class, "libraryItems", "w1", "w2"));
        AlbumItemReviewActivity pager = open(AlbumItemReviewActivity.class, review);
        assertEquals("2/2", text(pager, R.id.page_index_tv));
        // Confirming removes the shown work, w2, from the album on the server as well as from the
        // pager.
        confirm(pager, R.id.delete_ll);
        ServerRule.await(() -> text(pager, R.id.page_index_tv).equals("1/1"));
        assertEquals(Arrays.asList("w1"), ids(stored("shopAlbums", "al1"), "itemIds"));

        pager.onBackPressed();
        assertEquals(Activity.RESULT_OK, finished(pager));
        // On back the remaining works come back under selector_results.
        ArrayList<ShopServiceItem> left = shadowOf(pager).getResultIntent().getParcelableArrayListExtra("selector_results");
        assertEquals(1, left.size());
        assertEquals("w1", left.get(0).getId());
    }

    @Test
    public void listPersonalAlbumsByTypeAndOpenThem() throws Exception {
        PersonalAlbumActivity albums = open(PersonalAlbumActivity.class, fromShop(PersonalAlbumActivity.class));
        assertEquals(Arrays.asList("客户提案"), awaitRows(albums, 1));
        // Opens the type filter; row 1 leaves no personal albums and row 2 brings pa1 back.
        albums.findViewById(R.id.business_ll2).performClick();
        tapCell(albums.findViewById(R.id.type_search_view), R.id.right_list, 1);
        awaitRows(albums, 0);
        tapCell(albums.findViewById(R.id.type_search_view), R.id.right_list, 2);
        awaitRows(albums, 1);

        // Position 1 skips the refresh header; the detail screen gets the whole album as a
        // parcelable under DATA.
        tapCell(albums, android.R.id.list, 1);
        PersonalizeAlbum album = next(albums, PersonalAlbumDetailActivity.class).getParcelableExtra("DATA");
        assertEquals("pa1", album.getId());
        albums.findViewById(R.id.add_rl).performClick();
        assertEquals("s1", next(albums, AddPersonalAlbumActivity.class).getStringExtra("SHOP_ID"));
    }

    /** Taps the grid's cell and the row of the library menu it opens; answers the library's picks. */
    private static void pickFromLibrary(Activity a, int cell, int row, Class<?> library, ArrayList<? extends Parcelable> picks) {
        tapCell(a, R.id.mGridView, cell);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(row);
        Intent intent = next(a, library);
        // Only multi-select is accepted here; the cover picker uses single-select.
        assertEquals(false, intent.getBooleanExtra("isSingle", true));
        shadowOf(a).receiveResult(intent, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("SELECTED_LIST", picks));
    }

    @Test
    public void createAPersonalAlbumFromLibraryWorks() throws Exception {
        AddPersonalAlbumActivity add = open(AddPersonalAlbumActivity.class, fromShop(AddPersonalAlbumActivity.class));
        // Row 0 of the cover menu opens the library picker in single-select mode instead of the
        // camera or gallery.
        choose(add, R.id.productIconView, 0);
        Intent cover = next(add, ItemsFilterActivity.class);
        assertTrue(cover.getBooleanExtra("isSingle", false));
        shadowOf(add).receiveResult(cover, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("SELECTED_LIST", picked(ShopServiceItem.class, "libraryItems", "w3")));
        type(add, R.id.product_name_et, "给王总的方案");
        type(add, R.id.description_et, "客厅与外观");
        choose(add, R.id.main_type_ll, 1);
        ok();
        // A personal album cannot be saved without works, even as a first save.
        assertEquals("请设置专辑作品!", toastAfter(add, R.id.save_btn));

        // w1 and w4 fill cells 0 and 1, so cell 2 is the next empty one, where the material
        // library adds m1.
        pickFromLibrary(add, 0, 0, ItemsFilterActivity.class, picked(ShopServiceItem.class, "libraryItems", "w1", "w4"));
        pickFromLibrary(add, 2, 1, KuItemsFilterActivity.class, picked(ShopMaterialItem.class, "materialItems", "m1"));
        add.findViewById(R.id.save_btn).performClick();
        assertEquals(Activity.RESULT_OK, finished(add));
        JsonObject album = server.server.find("personalizeAlbums", "name", "给王总的方案");
        // Owner, category, shop name and business come from the signed-in account, the intent and
        // the chosen type, not from typed fields.
        assertEquals("a1", album.get("ownerId").getAsString());
        assertEquals("xgt", album.get("categoryId").getAsString());
        assertEquals("shinei", album.get("businessId").getAsString());
        assertEquals("星河效果图", album.get("shopName").getAsString());
        // A cover picked from the library keeps the work's stored file path instead of uploading a
        // new file.
        assertEquals("files/w3.jpg", album.get("coverUrl").getAsString());
        assertEquals(Arrays.asList("w1", "w4", "m1"), ids(album, "items"));
        // Material picks are stored with type material, so they can be told apart from works.
        assertEquals("material", album.getAsJsonArray("items").get(2).getAsJsonObject().get("type").getAsString());
        assertEquals(3, album.get("itemCount").getAsInt());
    }

    @Test
    public void aPersonalAlbumIsSharedEditedAndDeleted() throws Exception {
        // The detail screen takes the album as a parcelable instead of loading it by id.
        Intent open = new Intent(ServerRule.context(), PersonalAlbumDetailActivity.class)
                .putExtra("DATA", picked(PersonalizeAlbum.class, "personalizeAlbums", "pa1").get(0));
        PersonalAlbumDetailActivity detail = open(PersonalAlbumDetailActivity.class, open);
        assertEquals("客户提案", text(detail, R.id.product_name_et));
        assertEquals("室内", text(detail, R.id.main_type_tv));
        // Tapping a work opens its read-only detail, passing the work's id.
        tapCell(detail, R.id.mGridView, 0);
        assertEquals("w1", next(detail, XgtProductionNoEditActivity.class).getStringExtra("itemId"));
        detail.findViewById(R.id.share_ll).performClick();
        assertEquals("星河效果图又出新个性专辑啦：客户提案", OnekeyShare.shown.title);
        assertEquals("https://www.shareportal.example/personalizeAlbums/pa1/share.html?shareUserId=a1&shareUserType=supplier", OnekeyShare.shown.url);

        detail.findViewById(R.id.edit_tv).performClick();
        type(detail, R.id.description_et, "给陈先生的第二版方案");
        // Cell 1 follows the album's single work, w1, so the pick appends w4.
        pickFromLibrary(detail, 1, 0, ItemsFilterActivity.class, picked(ShopServiceItem.class, "libraryItems", "w4"));
        detail.findViewById(R.id.save_btn).performClick();
        assertEquals(Activity.RESULT_OK, finished(detail));
        JsonObject album = stored("personalizeAlbums", "pa1");
        assertEquals("给陈先生的第二版方案", album.get("description").getAsString());
        assertEquals(Arrays.asList("w1", "w4"), ids(album, "items"));
        assertEquals(2, album.get("itemCount").getAsInt());

        // Reopens with the original DATA, the album as first loaded.
        PersonalAlbumDetailActivity again = open(PersonalAlbumDetailActivity.class, open);
        // Taking a work out and putting another in its place is a change that back asks about.
        again.findViewById(R.id.edit_tv).performClick();
        GridView grid = again.findViewById(R.id.mGridView);
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.delete_iv).performClick();
        pickFromLibrary(again, 0, 0, ItemsFilterActivity.class, picked(ShopServiceItem.class, "libraryItems", "w3"));
        again.onBackPressed();
        // Back with unsaved changes shows a prompt and keeps the screen open.
        assertEquals(again.getString(R.string.album_info_need_save), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(again.isFinishing());
        confirm(again, R.id.delete_btn);
        assertEquals(Activity.RESULT_OK, finished(again));
        assertNull(stored("personalizeAlbums", "pa1"));
    }

    @Test
    public void listsAndDetailsShowAnExpiredLoginAMissingAlbumAndNoAlbums() throws Exception {
        // al9 does not exist, so the detail's load fails with a toast that names the collection
        // and id.
        open(NewAlbumDetailActivity.class, fromShop(NewAlbumDetailActivity.class).putExtra("itemId", "al9"));
        ServerRule.await(() -> ShadowToast.shownToastCount() > 0);
        assertEquals("没有找到: shopAlbums/al9", ShadowToast.getTextOfLatestToast());
        // Dropping every server token makes the next request fail as an expired login.
        server.server.tokens.clear();
        open(MyAlbumActivity.class, fromShop(MyAlbumActivity.class));
        ServerRule.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("登录已过期，请重新登录!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // A second supplier account whose shop, s3, has no personal albums, so the list stays
        // empty after loading.
        server.login("13800000002", "123456");
        PersonalAlbumActivity personal = open(PersonalAlbumActivity.class, new Intent(ServerRule.context(), PersonalAlbumActivity.class)
                .putExtra("SHOP_ID", "s3").putExtra("SHOP_CATEGORY", "dmt"));
        assertTrue(awaitRows(personal, 0).isEmpty());
    }
}
