/*
 * Drives the sign-up, supplier application, review and password-reset screens under Robolectric
 * against the server that ServerRule runs, then checks toasts, started intents and the records the
 * server ends up holding. Before each test, phoneWithCameraAndStorage grants permissions, mounts
 * storage and registers MediaStoreProvider under the MediaStore authority. takePhoto and pickPhoto
 * then answer the photo chooser's camera or gallery intent through that provider's static file:
 * call() and pickPhoto set it, and query() reads it back. Tests read the stored application with
 * application(), keyed by the owner's account id.
 */
package com.lorleria.linkeddesigner.activities.login;

import static com.lorleria.linkeddesigner.Screens.click;
import static com.lorleria.linkeddesigner.Screens.open;
import static com.lorleria.linkeddesigner.Screens.toast;
import static com.lorleria.linkeddesigner.Screens.type;
import static com.lorleria.linkeddesigner.ServerRule.await;
import static com.lorleria.linkeddesigner.ServerRule.context;
import static com.lorleria.linkeddesigner.activities.login.LoginJobsTest.login;
import static com.lorleria.linkeddesigner.activities.login.LoginJobsTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lorleria.linkeddesigner.R;
import com.lorleria.linkeddesigner.ServerRule;
import com.lorleria.linkeddesigner.activities.addresses.NormalAddressActivity;
import com.lorleria.linkeddesigner.activities.shop.XieYiActivity;
import com.lorleria.linkeddesigner.model.FileInfo;
import com.lorleria.linkeddesigner.util.AppPreferences;
import com.lorleria.linkeddesigner.util.ShopApi;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;

import okio.Okio;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import shopserver.ShopServer;

/** Signing up, applying as a supplier with photos, review, resetting the password. */
@RunWith(RobolectricTestRunner.class)
public class RegisterJobsTest {
    /**
     * server.server is the running server: tests read and edit its collections, pincodes and
     * tokens directly to check what the app sent.
     */
    @Rule
    public final ServerRule server = new ServerRule();
    /**
     * Holds the image files the gallery hands back; JUnit deletes the folder after each test.
     */
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    /**
     * Runs before every test, so each flow starts with the permissions granted and the provider
     * registered.
     */
    @Before
    public void phone() {
        phoneWithCameraAndStorage();
    }

    /** Grants the camera and storage, mounts the storage and puts the media store stand-in in place. */
    public static void phoneWithCameraAndStorage() {
        // Grants the camera and both storage permissions on the shadowed application, so the photo
        // flows start with all three already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // setupContentProvider creates the provider and registers it under MediaStore.AUTHORITY,
        // so the app's resolver calls on media store Uris reach MediaStoreProvider in this
        // process.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    /** An image file as a camera or the gallery leaves it. */
    public static File image(File file) throws IOException {
        // A new BufferedImage is zero-filled, so this writes a 64×48 all-black RGB PNG over the
        // file; returning the same file lets calls nest, as in image(folder.newFile(...)).
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    /** Taps the photo slot, chooses the camera, and the camera writes its picture to the file behind the Uri it was given. */
    public static void takePhoto(Activity activity, int slot) throws IOException {
        // The click opens a chooser dialog whose item 0 is the camera; pickPhoto uses item 1 for
        // the gallery.
        activity.findViewById(slot).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // getNextStartedActivity pops the intent the choice started; since EXTRA_OUTPUT must equal
        // IMAGE, the app must have got its output Uri from the provider's call().
        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        assertEquals(MediaStoreProvider.IMAGE, camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // Writes to the path last passed to call(). It must run before receiveResult so the
        // activity finds a real image when it handles the result; if call() never ran, file is
        // null and the write fails.
        image(MediaStoreProvider.file);
        // Delivers RESULT_OK with no data intent, as a camera does after writing to EXTRA_OUTPUT.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
    }

    /** Taps the photo slot, chooses the gallery, and the gallery answers the picked image's content Uri. */
    public static void pickPhoto(Activity activity, int slot, File picked) {
        activity.findViewById(slot).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        // Must be set before the result is delivered, because the activity resolves IMAGE through
        // query(), which reads this field.
        MediaStoreProvider.file = picked;
        // The gallery's answer carries IMAGE as its data Uri, so both photo paths end in the same
        // provider lookup.
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(MediaStoreProvider.IMAGE));
    }

    /** The phone's media store, holding one image: a scanned file (a camera's output file) or the picked one. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Every call() and query() answers this one Uri, the external images content Uri with a
         * fixed id segment appended.
         */
        public static final Uri IMAGE = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7");
        public static File file;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // method and extras are ignored: arg is taken as the file path, and IMAGE is returned
            // under EXTRA_STREAM.
            file = new File(arg);
            Bundle scanned = new Bundle();
            scanned.putParcelable(Intent.EXTRA_STREAM, IMAGE);
            return scanned;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The row holds one value, so the projection must have exactly one column
            // (MatrixCursor rejects a row of another length); the queried uri is ignored.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{file.getPath()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // The same type is reported for any Uri.
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // insert, delete and update write nothing and report null or zero rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /**
     * Looks up, in the server's supplierApplications collection, the record whose ownerId is the
     * given account id.
     */
    static JsonObject application(ShopServer server, String accountId) {
        return server.find("supplierApplications", "ownerId", accountId);
    }

    @Test
    public void registerAPhoneNumberWithTheSmsCode() throws Exception {
        LoginActivity login = start();
        click(login, R.id.register_tv);
        UserTypeActivity userType = open(UserTypeActivity.class, shadowOf(login).getNextStartedActivity());
        click(userType, R.id.company_btn);
        Intent register = shadowOf(userType).getNextStartedActivity();
        // The company button asks for user type 1 and finishes the chooser, so Back cannot return
        // to it.
        assertEquals(1, register.getIntExtra("USER_TYPE_KEY", -1));
        assertTrue(userType.isFinishing());
        // Kept as a controller rather than opened through Screens, so the test can destroy the
        // activity at its end.
        ActivityController<PhoneRegisterActivity> controller = Robolectric.buildActivity(PhoneRegisterActivity.class, register).setup();
        PhoneRegisterActivity activity = controller.get();
        click(activity, R.id.termTv);
        assertEquals(XieYiActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // A ten-digit number is refused both for requesting a code and for going on.
        type(activity, R.id.phone_et, "1390000000");
        click(activity, R.id.pinCode_btn);
        assertEquals(activity.getString(R.string.right_phone_number_get_pincode), toast());
        click(activity, R.id.phone_next_btn);
        assertEquals(activity.getString(R.string.right_phone_number), toast());
        // Eleven digits pass the phone check, so the next refusal is the empty code.
        type(activity, R.id.phone_et, "13900000001");
        click(activity, R.id.phone_next_btn);
        assertEquals(activity.getString(R.string.right_pincode), toast());
        type(activity, R.id.pinCode_et, "0000");
        // Five characters are refused as a password; the six typed next pass.
        type(activity, R.id.password_et, "abc12");
        click(activity, R.id.phone_next_btn);
        assertEquals(activity.getString(R.string.right_password), toast());
        type(activity, R.id.password_et, "abc123");
        click(activity, R.id.phone_next_btn);
        // Every field passes the local checks, so this request reaches the server, which refuses
        // it.
        await(() -> "注册失败!".equals(toast()));   // no code was sent

        click(activity, R.id.pinCode_btn);
        // The code button is disabled right after the tap, before the server answers.
        assertFalse(activity.findViewById(R.id.pinCode_btn).isEnabled());
        // The server keeps each code under "register/" plus the phone number; the test reads it
        // there instead of receiving an SMS.
        await(() -> server.server.pincodes.containsKey("register/13900000001"));
        type(activity, R.id.pinCode_et, server.server.pincodes.get("register/13900000001"));
        click(activity, R.id.phone_next_btn);
        // Success finishes the phone screen and starts the company form, matching the user type 1
        // chosen earlier.
        await(activity::isFinishing);
        open(CompanyRegisterActivity.class, shadowOf(activity).getNextStartedActivity());
        JsonObject account = server.server.find("accounts", "username", "13900000001");
        assertEquals("company", ShopServer.str(account, "supplierType"));
        // A new account starts at verifyState -1; the application tests below see 0 after
        // submitting.
        assertEquals(-1, account.get("verifyState").getAsInt());
        assertEquals("abc123", ShopServer.str(account, "password"));
        // The access token saved in preferences maps on the server to the new account's id, so the
        // app is already logged in as that account.
        assertEquals(ShopServer.str(account, "id"), server.server.tokens.get(AppPreferences.getAccessToken(context())));
        controller.destroy();
    }

    @Test
    public void applyAsAPersonalSupplierWithIdPhotos() throws Exception {
        // login returns the intent the login screen started; for this account that intent opens
        // the personal application form.
        StudioRegisterActivity activity = open(StudioRegisterActivity.class, login("13800000009", "123456"));
        // Each commit shows only the first failed check, so the fields are filled in the order
        // they are checked: name, ID number, then the three photos.
        click(activity, R.id.commit_btn);
        assertEquals(activity.getString(R.string.real_name_empty), toast());
        type(activity, R.id.user_name_et, "李华");
        click(activity, R.id.commit_btn);
        assertEquals(activity.getString(R.string.idcard_not_empty), toast());
        // Seventeen characters are refused as a wrong number; the eighteen typed next pass.
        type(activity, R.id.idCard_et, "31011019900101123");
        click(activity, R.id.commit_btn);
        assertEquals(activity.getString(R.string.idcard_number_wrong), toast());
        type(activity, R.id.idCard_et, "310110199001011234");
        click(activity, R.id.commit_btn);
        assertEquals(activity.getString(R.string.front_id_card_empty), toast());
        takePhoto(activity, R.id.idCardFrontView);
        click(activity, R.id.commit_btn);
        assertEquals(activity.getString(R.string.back_id_card_empty), toast());
        File picked = image(folder.newFile("back.png"));
        pickPhoto(activity, R.id.idCardBackView, picked);
        click(activity, R.id.commit_btn);
        assertEquals(activity.getString(R.string.all_id_card_empty), toast());
        takePhoto(activity, R.id.idCardAllView);
        // The slot's tag is non-null once it holds a photo.
        assertNotNull(activity.findViewById(R.id.idCardAllView).getTag());

        click(activity, R.id.commit_btn);
        // The last commit uploads the photos and the application, then finishes the form.
        await(activity::isFinishing);
        Intent waiting = shadowOf(activity).getNextStartedActivity();
        // The waiting screen gets user type 0 for a personal applicant.
        assertEquals(0, waiting.getIntExtra("USER_TYPE_KEY", -1));
        JsonObject application = application(server.server, "a9");
        assertEquals("李华", ShopServer.str(application, "name"));
        assertEquals("310110199001011234", ShopServer.str(application, "idCardNo"));
        for (String photo : new String[]{"idCardImage1Url", "idCardImage2Url", "idCardImage3Url"}) {
            // Each photo URL points at the server's file endpoint, so all three photos were
            // uploaded.
            assertTrue(ShopServer.str(application, photo).startsWith(server.server.host() + "/api/v1/files/"));
        }
        // Submitting sets the account's verifyState to 0.
        assertEquals(0, server.server.item("accounts", "a9").get("verifyState").getAsInt());
        // The picked photo went up compressed, not as it was picked.
        byte[] uploaded = Okio.buffer(Okio.source(new URL(ShopServer.str(application, "idCardImage2Url")).openStream())).readByteArray();
        // Downloads the back photo through its URL and requires its bytes to differ from the
        // picked file's.
        assertFalse(Arrays.equals(Files.readAllBytes(picked.toPath()), uploaded));
    }

    @Test
    public void applyAsACompanySupplierWithAddressAndLicence() throws Exception {
        CompanyRegisterActivity activity = open(CompanyRegisterActivity.class, login("13800000010", "123456"));
        type(activity, R.id.user_name_et, "周明");
        type(activity, R.id.idCard_et, "310110198501011234");
        type(activity, R.id.company_name_et, "明远设计有限公司");
        // Thirteen digits are refused with the message asking for 15 or 18; the 15 digits typed
        // next pass.
        type(activity, R.id.company_id_et, "3101100000123");
        click(activity, R.id.commit_btn);
        assertEquals("请输入15或18位公司注册号!", toast());
        type(activity, R.id.company_id_et, "310110000012345");
        click(activity, R.id.commit_btn);
        // With the registration number accepted, the next missing field is the registered address.
        assertEquals(activity.getString(R.string.zhu_ce_address), toast());

        click(activity, R.id.company_owner_address_ll);
        // Tapping the address row starts the picker with a district already filled in.
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals("杨浦区", pick.getStringExtra("district"));
        NormalAddressActivity picker = open(NormalAddressActivity.class, pick);
        click(picker, R.id.save_btn);
        Intent address = shadowOf(picker).getResultIntent();
        // Robolectric does not route results between activities, so the picker's result code and
        // intent are handed to the form by hand.
        shadowOf(activity).receiveResult(pick, shadowOf(picker).getResultCode(), address);
        // The expected label is province, city and district joined by single spaces.
        String place = address.getStringExtra("province") + " " + address.getStringExtra("city") + " " + address.getStringExtra("district");
        assertEquals(place, ((TextView) activity.findViewById(R.id.company_owner_address_tv)).getText().toString());
        click(activity, R.id.commit_btn);
        assertEquals(activity.getString(R.string.connection_method_empty), toast());
        type(activity, R.id.connection_et, "02155550009");
        click(activity, R.id.commit_btn);
        assertEquals(activity.getString(R.string.front_id_card_empty), toast());
        takePhoto(activity, R.id.idCardFrontView);
        // The front photo comes from the camera and the back one from the gallery, so both photo
        // paths are used in one form.
        pickPhoto(activity, R.id.idCardBackView, image(folder.newFile("back.png")));
        click(activity, R.id.commit_btn);
        assertEquals(activity.getString(R.string.yingyezhizhao_empty), toast());
        // The licence photo is the last check; once it is taken, the next commit submits.
        takePhoto(activity, R.id.businessCardView);

        click(activity, R.id.commit_btn);
        await(activity::isFinishing);
        // The company form's waiting screen gets user type 1.
        assertEquals(1, shadowOf(activity).getNextStartedActivity().getIntExtra("USER_TYPE_KEY", -1));
        JsonObject application = application(server.server, "a10");
        // The stored place of incorporation is exactly the label shown on screen.
        assertEquals(place, ShopServer.str(application, "placeOfIncorporation"));
        assertEquals("310110000012345", ShopServer.str(application, "registrationNo"));
        assertNotNull(ShopServer.str(application, "businessLicencesImageUrl"));
        // No organisation-code photo was taken, so that URL stays unset.
        assertNull(ShopServer.str(application, "organizationCodeImageUrl"));
        assertEquals(0, server.server.item("accounts", "a10").get("verifyState").getAsInt());
    }

    @Test
    public void waitForReview() throws Exception {
        // This account's login lands on the waiting screen, which shows the personal thanks text.
        RegisterWaitingActivity activity = open(RegisterWaitingActivity.class, login("13800000004", "123456"));
        assertEquals(activity.getString(R.string.thanks_personal), ((TextView) activity.findViewById(R.id.waiting_tv)).getText().toString());
    }

    @Test
    public void seeWhyRejectedAndReapplyWithTheLastForm() throws Exception {
        // Logging in first gives tokenHeaders a token for the direct upload below.
        Intent failed = login("13800000005", "123456");
        // The last application's front ID photo is on the server.
        ServerRule.Answer upload = new ServerRule.Answer();
        // Uploads through ShopApi outside any screen; Answer collects the callback and await
        // blocks until it arrives.
        ShopApi.uploadFile(context(), "legalPersonIdCardImage", ServerRule.tokenHeaders(), "FILE_TASK", image(folder.newFile("front.png")), upload);
        String front = ShopApi.fromJson(await(upload).data, FileInfo.class).getUrl();
        // Writes the URL into the stored application of a5, so the reapply form has a front photo
        // to load.
        application(server.server, "a5").addProperty("legalPersonIdCardImage1Url", front);

        ReviewFailedActivity review = open(ReviewFailedActivity.class, failed);
        TextView reason = (TextView) review.findViewById(R.id.error_tv);
        // The rejection reason loads asynchronously; the test waits until the text view is
        // non-empty.
        await(() -> reason.getText().length() > 0);
        assertEquals("营业执照照片不清晰,请重新上传!", reason.getText().toString());
        click(review, R.id.change_btn);
        Intent reapply = shadowOf(review).getNextStartedActivity();
        // The extra tells the company form to reload the last application, and the review screen
        // finishes.
        assertTrue(reapply.getBooleanExtra("COMPANY_APPLY_FAILED", false));
        assertTrue(review.isFinishing());

        CompanyRegisterActivity activity = open(CompanyRegisterActivity.class, reapply);
        // Waits until the front slot holds the loaded photo before changing anything.
        await(() -> activity.findViewById(R.id.idCardFrontView).getTag() != null);
        assertEquals("强盛设计有限公司", ((TextView) activity.findViewById(R.id.company_name_et)).getText().toString());
        assertEquals("上海市 上海市 杨浦区", ((TextView) activity.findViewById(R.id.company_owner_address_tv)).getText().toString());
        // Only the licence is replaced; the other fields and photos are kept from the last form.
        pickPhoto(activity, R.id.businessCardView, image(folder.newFile("licence.png")));
        click(activity, R.id.commit_btn);
        await(activity::isFinishing);
        assertEquals(1, shadowOf(activity).getNextStartedActivity().getIntExtra("USER_TYPE_KEY", -1));
        JsonObject application = application(server.server, "a5");
        // The front URL is unchanged, so the form resubmits the earlier URL instead of uploading
        // that photo again.
        assertEquals(front, ShopServer.str(application, "legalPersonIdCardImage1Url"));
        assertTrue(ShopServer.str(application, "businessLicencesImageUrl").startsWith(server.server.host()));
        // Reapplying removes the rejection message and sets verifyState back to 0.
        assertNull(application.get("verifyMessage"));
        assertEquals(0, server.server.item("accounts", "a5").get("verifyState").getAsInt());
    }

    @Test
    public void resetAForgottenPasswordWithTheSmsCode() throws Exception {
        LoginActivity login = start();
        click(login, R.id.forget_tv);
        ActivityController<ForgetActivity> controller = Robolectric.buildActivity(ForgetActivity.class, shadowOf(login).getNextStartedActivity()).setup();
        ForgetActivity activity = controller.get();
        // Requesting a code with an empty user name is refused at once.
        click(activity, R.id.pinCode_btn);
        assertEquals("请输入用户名!", toast());
        type(activity, R.id.phone_et, "13800000002");
        // A two-digit code is refused; four digits pass.
        type(activity, R.id.pinCode_et, "12");
        click(activity, R.id.phone_next_btn);
        assertEquals(activity.getString(R.string.right_pincode), toast());
        type(activity, R.id.pinCode_et, "0000");
        click(activity, R.id.phone_next_btn);
        assertEquals(activity.getString(R.string.new_password_empty), toast());
        // The new password is checked for empty, then length (five characters fail, six pass); the
        // confirmation goes through the same two checks and then must equal it.
        type(activity, R.id.password_et, "65432");
        click(activity, R.id.phone_next_btn);
        assertEquals(activity.getString(R.string.new_password_length_wrong), toast());
        type(activity, R.id.password_et, "654321");
        click(activity, R.id.phone_next_btn);
        assertEquals(activity.getString(R.string.confirm_new_password_empty), toast());
        type(activity, R.id.password_et2, "65432");
        click(activity, R.id.phone_next_btn);
        assertEquals(activity.getString(R.string.confirm_new_password_length_wrong), toast());
        type(activity, R.id.password_et2, "654320");
        click(activity, R.id.phone_next_btn);
        assertEquals(activity.getString(R.string.new_password_not_match), toast());
        type(activity, R.id.password_et2, "654321");
        click(activity, R.id.phone_next_btn);
        // Every field passes the local checks, so the request reaches the server, which refuses
        // it.
        await(() -> "重置密码失败!".equals(toast()));   // no code was sent

        click(activity, R.id.pinCode_btn);
        // Reset codes are kept under "resetPassword/" plus the phone number.
        await(() -> server.server.pincodes.containsKey("resetPassword/13800000002"));
        type(activity, R.id.pinCode_et, server.server.pincodes.get("resetPassword/13800000002"));
        click(activity, R.id.phone_next_btn);
        String done = activity.getString(R.string.password_reset_success);
        // Success is reported in an alert dialog, not a toast, so the test waits for the dialog's
        // message.
        await(() -> done.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        // Pressing the positive button finishes the reset screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(activity::isFinishing);
        // Logging in with the new password shows the server stored it.
        server.login("13800000002", "654321");
        controller.destroy();
    }
}
