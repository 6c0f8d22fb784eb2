/*
 * Checks that a work's uploaded video reaches MediaPlayerActivity and that a resource image opens
 * in PreviewIdCardActivity and downloads into the app folder. upload() sends a file through
 * ShopApi with the logged-in token and returns the server's JSON answer. The tests write that
 * answer into a server item, open the item's screen, wait for it to load, then tap through and
 * check the activity it starts. Downloading is tried without storage permission, with it, and
 * after the server stops.
 */
package com.lorleria.linkeddesigner.activities.players;

import static com.lorleria.linkeddesigner.Screens.open;
import static com.lorleria.linkeddesigner.ServerRule.await;
import static com.lorleria.linkeddesigner.ServerRule.context;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorleria.linkeddesigner.R;
import com.lorleria.linkeddesigner.ServerRule;
import com.lorleria.linkeddesigner.activities.login.PreviewIdCardActivity;
import com.lorleria.linkeddesigner.activities.warehouse.DmtDhProductionNoEditActivity;
import com.lorleria.linkeddesigner.activities.warehouse.KuXgtProductionActivity;
import com.lorleria.linkeddesigner.util.FormatUtils;
import com.lorleria.linkeddesigner.util.PermissionUtils;
import com.lorleria.linkeddesigner.util.ShopApi;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

/** A work's video plays from its URL; an image shows full-screen and downloads to the app folder. */
@RunWith(RobolectricTestRunner.class)
public class MediaJobsTest {
    /**
     * server.server is the running server whose items the tests edit before opening a screen.
     */
    @Rule
    public final ServerRule server = new ServerRule();
    /**
     * Holds the video and image files that are uploaded.
     */
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    /** Uploads the file as the add-work screens do; its FileInfo. */
    static JsonObject upload(File file) throws Exception {
        // Answer receives the upload callback; await blocks until it arrives and returns it.
        ServerRule.Answer answer = new ServerRule.Answer();
        ShopApi.uploadFile(context(), "file", ServerRule.tokenHeaders(), "UPLOAD_TASK", file, answer);
        // The answer's data is parsed as a JSON object; tests read its url, or store the whole
        // object as a work's video.
        return JsonParser.parseString(await(answer).data).getAsJsonObject();
    }

    @Test
    public void playsAWorksVideoFromItsUrl() throws Exception {
        // Logging in first gives tokenHeaders a token for the upload.
        server.login("13800000002", "123456");
        File clip = folder.newFile("walk.mp4");
        // The clip is 2048 zero bytes; only its URL is handed to the player, so the content is
        // never played.
        Files.write(clip.toPath(), new byte[2048]);
        JsonObject video = upload(clip);
        // Adds the uploaded object as the video of library item w4 on the server, so the work
        // screen has a video to offer.
        server.server.item("libraryItems", "w4").add("video", video);
        // an album's work, read-only
        DmtDhProductionNoEditActivity work = open(DmtDhProductionNoEditActivity.class,
                new Intent(context(), DmtDhProductionNoEditActivity.class).putExtra("itemId", "w4"));
        // The play icon becomes visible only after the item loads with its video; the null check
        // covers the time before the view exists.
        await(() -> work.findViewById(R.id.playIv) != null && work.findViewById(R.id.playIv).getVisibility() == View.VISIBLE);
        work.findViewById(R.id.iconView).performClick();
        // Tapping the work's icon starts the player with the video's URL.
        MediaPlayerActivity player = open(MediaPlayerActivity.class, shadowOf(work).getNextStartedActivity());
        ShadowVideoView screen = shadowOf((VideoView) player.findViewById(R.id.video_view));
        // The video view gets the uploaded URL unchanged and is started.
        assertEquals(video.get("url").getAsString(), screen.getVideoURIString());
        assertEquals(ShadowVideoView.START, screen.getCurrentVideoState());

        // only http:, https: and file: links open the player
        FormatUtils.openMediaPlayer(work, "files/walk.mp4");
        // A relative link only shows the toast; no activity is started.
        assertEquals("无法打开错误的链接地址!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(work).getNextStartedActivity());
    }

    @Test
    public void previewsAResourcesImageAndDownloadsIt() throws Exception {
        // Logging in first gives tokenHeaders a token for the upload.
        server.login("13800000001", "123456");
        File picture = folder.newFile("sofa.png");
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", picture);
        // An upload answers an absolute URL on the test server.
        String url = upload(picture).get("url").getAsString();
        PreviewIdCardActivity preview = null;
        // An upload answers an absolute URL, a seeded resource has a relative one: the preview shows both.
        for (String imageUrl : new String[] {url, "files/m1.jpg"}) {
            // Rewrites the image URL of item m1 on the server before each open, so each pass loads
            // a different URL form.
            server.server.item("materialItems", "m1").addProperty("imageUrl", imageUrl);
            // a resource found by search (KuProductFragment2)
            KuXgtProductionActivity resource = open(KuXgtProductionActivity.class,
                    new Intent(context(), KuXgtProductionActivity.class).putExtra("itemId", "m1"));
            // The name field turns non-empty once the item has loaded.
            await(() -> ((TextView) resource.findViewById(R.id.product_name_tv)).getText().length() > 0);
            resource.findViewById(R.id.productIconView).performClick();
            // preview keeps the screen from the last pass, so the download below uses the relative
            // URL.
            preview = open(PreviewIdCardActivity.class, shadowOf(resource).getNextStartedActivity());
            ImageView image = (ImageView) preview.findViewById(R.id.zoomable);
            // A non-null drawable shows the image loaded from that URL form.
            await(() -> image.getDrawable() != null);
        }

        View download = preview.findViewById(R.id.download_ll);
        // Storage is not granted in this class at first, so the first tap only shows the
        // permission dialog.
        download.performClick();
        assertEquals("请开启应用存储权限!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With storage granted, the tap asks for confirmation and names the file it will save.
        download.performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("下载文件: 北欧沙发模型.jpg ?", shadowOf(confirm).getMessage());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> "文件保存在:设计连连看_卖家文件夹下!".equals(ShadowToast.getTextOfLatestToast()));
        // The file saved in the app folder matches byte for byte the server's file behind the
        // relative URL files/m1.jpg.
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/shopserver/files/m1.jpg").toPath()),
                Files.readAllBytes(new File(PermissionUtils.getAppFolder(), "北欧沙发模型.jpg").toPath()));

        // With the server stopped, the confirmed download fails and shows the network toast.
        server.server.stop();
        download.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> "请检查您的网络!".equals(ShadowToast.getTextOfLatestToast()));
    }
}
