package com.drasara.mybox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.drasara.mybox.database.DatabaseFunctions;
import com.drasara.mybox.sb_objects.Global;
import com.drasara.mybox.sb_objects.PreferenceData;
import com.drasara.mybox.sb_objects.PrivateContacts;
import com.drasara.mybox.utils.JSONParser2;
import com.drasara.mybox.utils.Utility;
import com.ma.amazonsync.AmazonSyncService;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;

/** Cloud backup of a signed-in premium user: space used, upload and download. */
@RunWith(RobolectricTestRunner.class)
public class CloudTest {
    private final AppDriver driver = new AppDriver();
    private final byte[] photo = "a hidden photo".getBytes();
    private String userId;
    private File cloudFolder;

    @Before
    public void signedInPremiumUser() throws Exception {
        ServerStandIn.start();
        IInAppBillingService.Stub.PURCHASES.add("subscription");
        String phone = "1650555" + (1000 + (int) (Math.random() * 8999));
        userId = String.valueOf(server("Login?type=signup&email=" + phone + "&password=1234").getInt("userId"));
        Utility.savePhoneNumber(driver.app, phone);
        Utility.savePassword(driver.app, "1234");
        Utility.setPassKey(driver.app, true);
        Utility.saveUserId(driver.app, Integer.parseInt(userId));
        PreferenceData.setStringPref("amazon_folder", driver.app, userId);
        cloudFolder = new File(System.getProperty("amazonsync.bucket.dir"), "secretbox1/" + userId);
    }

    private org.json.JSONObject server(String query) {
        return new JSONParser2(driver.app).getJSONFromUrl("https://api.example/secretbox/Apis/" + query, 1, null);
    }

    private File hiddenPhoto() throws Exception {
        File plain = new File(Global.SDCARD_PATH, "a.jpg");
        Files.write(plain.toPath(), photo);
        File hidden = new File(Global.SDCARD_PATH, "SecretBox/Images/SBE_a.jpg");
        hidden.getParentFile().mkdirs();
        Utility.encryptionFile(plain.getPath(), hidden.getPath(), driver.app);
        return hidden;
    }

    private void privateContact() {
        DatabaseFunctions.openDB(driver.app);
        PrivateContacts ivy = new PrivateContacts();
        ivy.setUserName("Ivy Chen");
        ivy.setNumber("+16505550199");
        ivy.setPhoneContactId("0");
        ivy.setImage("null");
        DatabaseFunctions.saveContact(ivy);
    }

    private Activity cloud() {
        Activity login = driver.launch(SBSplashScreenActivity.class);
        ((android.widget.EditText) login.findViewById(R.id.edittext_password)).setText("1234");
        login.findViewById(R.id.button_signin).performClick();
        driver.settle().findViewById(R.id.button_cloud_backup).performClick();
        return driver.settle();
    }

    /** Opens upload or download and ticks the media types (1 images ... 5 contacts), then OK. */
    private void choose(Activity cloud, int action, int... items) {
        AppDriver.click(cloud, cloud.getString(action));
        ListView list = ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int item : items) {
            list.performItemClick(null, item, item);
        }
        AppDriver.answer(DialogInterface.BUTTON_POSITIVE);
        driver.settle();
    }

    private long used() {
        return Long.parseLong(server("gets3size?bucketname=secretbox1&foldername=" + userId).optString("folder_size"));
    }

    @Test
    public void uploadSendsHiddenFilesAndContactsAndTheSpaceUsedGrows() throws Exception {
        File hidden = hiddenPhoto();
        File video = new File(Global.SDCARD_PATH, "SecretBox/Videos/SBE_v.mp4");
        File thumbnail = new File(Global.SDCARD_PATH, "SecretBox/Thumbnails/SBE_v.png");
        video.getParentFile().mkdirs();
        thumbnail.getParentFile().mkdirs();
        Files.write(video.toPath(), new byte[]{1, 2, 3});
        Files.write(thumbnail.toPath(), new byte[]{4, 5});
        privateContact();
        Activity cloud = cloud();
        assertEquals(Utility.getPhoneNumber(cloud), ((TextView) cloud.findViewById(R.id.text_account_name)).getText().toString());
        assertEquals(0, used());
        driver.launch(new android.content.Intent(cloud, PremiumActivity.class));
        assertEquals(cloud, driver.back());
        // The images and videos just fit in the 1 TB left, once each.
        long old = 1000000000000L - hidden.length() - 3;
        cloudFolder.mkdirs();
        try (RandomAccessFile backup = new RandomAccessFile(new File(cloudFolder, "old-backup"), "rw")) {
            backup.setLength(old);
        }

        choose(cloud, R.string.upload, 1, 2, 5);

        assertArrayEquals(Files.readAllBytes(hidden.toPath()), Files.readAllBytes(new File(cloudFolder, "Images/SBE_a.jpg").toPath()));
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(cloudFolder, "Videos/SBE_v.mp4").toPath()));
        assertArrayEquals(new byte[]{4, 5}, Files.readAllBytes(new File(cloudFolder, "Thumbnails/SBE_v.png").toPath()));
        assertEquals(old + hidden.length() + 5, used());
        JSONArray saved = new JSONParser2(driver.app).getJSONArrayFromUrl(
                "https://api.example/secretbox/Apis/GetContacts?userid=" + userId, 1, null);
        assertEquals("Ivy Chen", saved.getJSONObject(0).getString("UserName"));
        assertFalse(DatabaseFunctions.areContactsNotUploaded());
        assertEquals(Utility.getFileSize(old + hidden.length() + 5) + " of 1 TB used", ((TextView) cloud.findViewById(R.id.text_limit)).getText().toString());

        choose(cloud, R.string.upload, 1);
        assertEquals(cloud.getString(R.string.no_media_to_upload), AppDriver.dialogMessage());
    }

    @Test
    public void downloadBringsBackWhatTheDeviceLacksWithoutDuplicates() throws Exception {
        File hidden = hiddenPhoto();
        privateContact();
        Activity cloud = cloud();
        choose(cloud, R.string.upload, 1, 5);
        byte[] encrypted = Files.readAllBytes(hidden.toPath());
        hidden.delete();
        DatabaseFunctions.deleteContact(DatabaseFunctions.getContactByNumber("+16505550199").getId());

        choose(cloud, R.string.download, 1, 5);

        assertArrayEquals(encrypted, Files.readAllBytes(hidden.toPath()));
        assertEquals("Ivy Chen", DatabaseFunctions.getContactByNumber("+16505550199").getUserName());
        choose(cloud, R.string.download, 1, 5);
        assertEquals(1, DatabaseFunctions.getContacts().size());
        assertEquals(cloud.getString(R.string.no_media_to_download), AppDriver.dialogMessage());

        driver.back();
        driver.current().findViewById(R.id.button_multimedia).performClick();
        GridView grid = driver.settle().findViewById(R.id.gridview_images);
        assertEquals(1, grid.getAdapter().getCount());
    }

    @Test
    public void tickingEveryTypeOneByOneSendsTheContactsOnce() throws Exception {
        privateContact();
        Activity cloud = cloud();
        int before = ShadowDialog.getShownDialogs().size();
        choose(cloud, R.string.upload, 1, 2, 3, 4, 5);
        assertEquals(1, contactAlertsSince(before));
    }

    private int contactAlertsSince(int before) {
        int contactAlerts = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs().subList(before, ShadowDialog.getShownDialogs().size())) {
            if (dialog instanceof android.app.AlertDialog && driver.app.getString(R.string.uploading_contacts)
                    .contentEquals(org.robolectric.Shadows.shadowOf((android.app.AlertDialog) dialog).getTitle())) {
                contactAlerts++;
            }
        }
        return contactAlerts;
    }

    @Test
    public void theCodesOwnMessagesForWhatCannotBeDone() throws Exception {
        hiddenPhoto();
        Activity cloud = cloud();
        choose(cloud, R.string.upload);
        assertEquals(cloud.getString(R.string.please_select_option), ShadowToast.getTextOfLatestToast());

        ReflectionHelpers.setStaticField(AmazonSyncService.class, "runningSync", 3);
        AppDriver.click(cloud, cloud.getString(R.string.upload));
        assertEquals(cloud.getString(R.string.backup_wait_msg), ShadowToast.getTextOfLatestToast());
        ReflectionHelpers.setStaticField(AmazonSyncService.class, "runningSync", 0);

        cloudFolder.mkdirs();
        try (RandomAccessFile huge = new RandomAccessFile(new File(cloudFolder, "old-backup"), "rw")) {
            huge.setLength(1000000000000L);
        }
        choose(cloud, R.string.upload, 1);
        assertEquals(cloud.getString(R.string.total_size_limit_crossed) + "\n" + cloud.getString(R.string.deselect_type_to_upload),
                ShadowToast.getTextOfLatestToast());
        assertFalse(new File(cloudFolder, "Images/SBE_a.jpg").exists());

        Utility.setPassKey(cloud, false);
        AppDriver.click(cloud, cloud.getString(R.string.download));
        assertEquals(cloud.getString(R.string.set_passkey_alert), AppDriver.dialogMessage());
    }

    @Test
    public void withoutAnAccountFolderSignInOpensAndNoUploadStarts() throws Exception {
        hiddenPhoto();
        privateContact();
        Activity cloud = cloud();
        PreferenceData.setStringPref("amazon_folder", cloud, "");
        int before = ShadowDialog.getShownDialogs().size();
        choose(cloud, R.string.upload, 1, 5);
        assertEquals(SBSignInUpActivity.class, driver.current().getClass());
        assertEquals(0, contactAlertsSince(before));
        for (Dialog dialog : ShadowDialog.getShownDialogs().subList(before, ShadowDialog.getShownDialogs().size())) {
            assertFalse(dialog instanceof android.app.ProgressDialog);
        }
    }

    @Test
    public void uploadIsForPremiumUsers() {
        IInAppBillingService.Stub.PURCHASES.clear();
        driver.launch(SBSplashScreenActivity.class).findViewById(R.id.button_cloud_backup).performClick();
        Activity cloud = driver.settle();
        AppDriver.click(cloud, cloud.getString(R.string.upload));
        assertEquals(PremiumActivity.class, driver.settle().getClass());
    }
}
