/*
 * Drives ShopApi calls over HttpClientHelper against the local server that ServerRule runs. Each
 * call fills an Answer with code, data or error, and await waits for it. Tests that need a token
 * call server.login before tokenHeaders(). The TemporaryFolder rule gives each test a fresh folder
 * for upload sources and download targets.
 */
package com.lorleria.linkeddesigner.util;

import static com.lorleria.linkeddesigner.ServerRule.await;
import static com.lorleria.linkeddesigner.ServerRule.context;
import static com.lorleria.linkeddesigner.ServerRule.tokenHeaders;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lorleria.linkeddesigner.ServerRule;
import com.lorleria.linkeddesigner.ServerRule.Answer;
import com.lorleria.linkeddesigner.model.AccessTokenBean;
import com.lorleria.linkeddesigner.model.FileInfo;
import com.lorleria.linkeddesigner.model.NewProjectModel;
import com.lorleria.linkeddesigner.model.ProjectsContent;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** ShopApi over HttpClientHelper against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ShopApiTest {
    @Rule
    public final ServerRule server = new ServerRule();
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void authenticateAnswersTokenAndAccountOr401() throws Exception {
        AccessTokenBean token = server.login("13800000001", "123456");
        assertEquals("supplier", token.getAccount().getType());
        assertEquals(2, token.getAccount().getShortShops().size());

        // The right user name with a wrong password makes authenticate answer 401 with no data.
        // toErrorResponse turns that code and error into the message shown for bad credentials.
        HashMap<String, String> headers = new HashMap<>();
        headers.put("X-Auth-Username", "13800000001");
        headers.put("X-Auth-Password", "654321");
        Answer answer = new Answer();
        ShopApi.authenticate(context(), headers, "LOGIN_TASK", answer);
        await(answer);
        assertEquals(401, answer.code);
        assertNull(answer.data);
        assertEquals("用户名或密码错误!", ShopApi.toErrorResponse(answer.code, answer.error).getMessage());
    }

    @Test
    public void searchProjectsAnswersOnlyTheAskedStates() throws Exception {
        server.login("13800000001", "123456");
        Answer answer = new Answer();
        // Asks shop s1 for states 0 and 2 only, page size "20" as a string, page 0, newest
        // updateTimestamp first. The server holds six such projects, so they fit on one page and
        // isLast is true.
        ShopApi.searchProjects(context(), tokenHeaders(), "ITEMS_DOWNLOAD_TASK", "s1", new ArrayList<>(Arrays.asList(0, 2)),
                null, null, null, null, null, null, "20", 0, "updateTimestamp", "desc", answer);
        ProjectsContent page = ShopApi.fromJson(await(answer).data, ProjectsContent.class);
        assertEquals(6, page.getContent().size());
        for (NewProjectModel project : page.getContent()) {
            assertTrue(project.getState() == 0 || project.getState() == 2);
        }
        assertTrue(page.isLast());
    }

    @Test
    public void uploadFileAnswersFileInfoOfTheStoredFile() throws Exception {
        server.login("13800000001", "123456");
        File photo = folder.newFile("card.jpg");
        // The content begins with the JPEG start marker, ends with the end marker and has a zero
        // byte inside. Comparing the downloaded bytes therefore shows that binary content, zeros
        // included, passes unchanged.
        byte[] bytes = {(byte) 0xff, (byte) 0xd8, 1, 2, 3, 0, (byte) 0xff, (byte) 0xd9};
        Files.write(photo.toPath(), bytes);
        Answer upload = new Answer();
        ShopApi.uploadFile(context(), "idCardImage", tokenHeaders(), "UPLOAD_TASK", photo, upload);
        FileInfo info = ShopApi.fromJson(await(upload).data, FileInfo.class);
        assertEquals("card.jpg", info.getFileName());

        Answer download = new Answer();
        // The download goes under "back" in the temporary folder as card.jpg. answer.data is the
        // saved file's path, read back for the byte comparison.
        ShopApi.requestUrl(context(), info.getUrl(), tokenHeaders(), "DOWNLOAD_TASK", folder.getRoot().getPath() + "/back", "card.jpg", download);
        assertArrayEquals(bytes, Files.readAllBytes(new File(await(download).data).toPath()));
    }
}
