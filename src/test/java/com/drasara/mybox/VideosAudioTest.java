package com.drasara.mybox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.vending.billing.IInAppBillingService;
import com.drasara.mybox.sb_adapters.HiddenDocumentAdapter;
import com.drasara.mybox.sb_objects.Global;
import com.drasara.mybox.sb_objects.SecretFile;
import com.drasara.mybox.utils.Utility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

/** Videos and audio: hide from the device, list, play, restore and delete. */
@RunWith(RobolectricTestRunner.class)
public class VideosAudioTest {
    private final AppDriver driver = new AppDriver();
    private FakeProvider mediaStore;

    @Before
    public void mediaStore() {
        mediaStore = Robolectric.setupContentProvider(FakeProvider.class, MediaStore.AUTHORITY);
    }

    private void assertMediaStoreCursorsClosed() {
        for (android.database.Cursor cursor : mediaStore.cursors) {
            assertTrue("a media store cursor left open", cursor.isClosed());
        }
    }

    private File deviceFile(String folder, String name, byte[] bytes, android.net.Uri table) throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(folder);
        dir.mkdirs();
        File file = new File(dir, name);
        Files.write(file.toPath(), bytes);
        ContentValues row = new ContentValues();
        row.put(MediaStore.MediaColumns.DATA, file.getPath());
        row.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        row.put(MediaStore.MediaColumns.SIZE, bytes.length);
        row.put(MediaStore.Audio.AudioColumns.DURATION, 61000);
        row.put(MediaStore.MediaColumns.DATE_ADDED, 1);
        driver.app.getContentResolver().insert(table, row);
        return file;
    }

    private Activity tab(int tabId) {
        Activity menu = driver.launch(SBSplashScreenActivity.class);
        menu.findViewById(R.id.button_multimedia).performClick();
        driver.settle().findViewById(tabId).performClick();
        return driver.settle();
    }

    private void confirm() {
        ((android.app.AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        driver.settle();
    }

    private static void clickRow(ListView list, int position) {
        list.getAdapter().getView(position, null, list).performClick();
    }

    @Test
    public void pickedVideoIsHiddenPlayedAndRestored() throws Exception {
        byte[] clip = "the bytes of a video".getBytes();
        File original = deviceFile(Environment.DIRECTORY_DCIM, "clip.mp4", clip, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        String path = original.getPath();
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "96");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "96");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        ShadowMediaMetadataRetriever.addFrame(path, 1000000, Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888));
        Activity videos = tab(R.id.relative_tab_videos);
        assertEquals(VideosTabActivity.class, videos.getClass());

        videos.findViewById(R.id.floating_add_from_gallery).performClick();
        driver.settle();
        assertEquals(videos, driver.pickTheOnlyItem());

        File hidden = new File(Global.SDCARD_PATH, "SecretBox/Videos/SBE_clip.mp4");
        assertTrue(hidden.exists());
        assertFalse(original.exists());
        File thumbnail = new File(Global.SDCARD_PATH, "SecretBox/Thumbnails/SBE_clip.png");
        File shown = new File(Global.SDCARD_PATH, "thumb.png");
        Utility.decryptionFile(shown.getPath(), thumbnail.getPath(), videos, false);
        assertTrue(shown.length() > 0);
        ListView list = videos.findViewById(R.id.listview_videos);
        assertEquals(1, list.getAdapter().getCount());

        clickRow(list, 0);
        driver.settle();
        Intent play = driver.startedElsewhere.get(0);
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("content://com.drasara.mybox.provider/external_files/SecretBox/.temp/Videos/SBE_clip.mp4",
                play.getData().toString());
        assertArrayEquals(clip, Files.readAllBytes(new File(Global.SDCARD_PATH, "SecretBox/.temp/Videos/SBE_clip.mp4").toPath()));

        shadowOf(videos).clickMenuItem(R.id.action_edit);
        clickRow(list, 0);
        shadowOf(videos).clickMenuItem(R.id.action_restore);
        confirm();
        assertArrayEquals(clip, Files.readAllBytes(new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_MOVIES), "clip.mp4").toPath()));
        assertFalse(hidden.exists());
    }

    @Test
    public void recordedVideoIsHiddenAndLeavesTheMediaStore() throws Exception {
        IInAppBillingService.Stub.PURCHASES.add("subscription");
        Utility.saveUserId(driver.app, 7); // signed in
        Activity videos = tab(R.id.relative_tab_videos);
        videos.findViewById(R.id.floating_add_from_camera).performClick();
        driver.settle();
        Intent capture = driver.startedElsewhere.get(0);
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.getAction());
        // The camera app records into DCIM and the media store, and answers with the row.
        File recording = deviceFile(Environment.DIRECTORY_DCIM, "VID_1.mp4", new byte[]{7, 8, 9}, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        ShadowMediaMetadataRetriever.addFrame(recording.getPath(), 1000000, Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888));
        Intent recorded = new Intent().setData(android.content.ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 1));
        shadowOf(videos).receiveResult(capture, Activity.RESULT_OK, recorded);
        driver.settle();
        assertMediaStoreCursorsClosed();

        assertTrue(new File(Global.SDCARD_PATH, "SecretBox/Videos/SBE_VID_1.mp4").exists());
        assertEquals(0, driver.app.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.MediaColumns.DATA}, null, null, null).getCount());
        assertEquals(1, ((ListView) videos.findViewById(R.id.listview_videos)).getAdapter().getCount());
    }

    @Test
    public void aCameraRefusedForGoodIsNotAskedForAgain() {
        IInAppBillingService.Stub.PURCHASES.add("subscription");
        Utility.saveUserId(driver.app, 7); // signed in
        shadowOf(driver.app).denyPermissions(android.Manifest.permission.CAMERA);
        Activity videos = tab(R.id.relative_tab_videos);
        videos.findViewById(R.id.floating_add_from_camera).performClick();
        driver.settle();
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(videos).getLastRequestedPermission();
        assertTrue(java.util.Arrays.asList(asked.requestedPermissions).contains(android.Manifest.permission.CAMERA));
        videos.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{
                android.content.pm.PackageManager.PERMISSION_GRANTED, android.content.pm.PackageManager.PERMISSION_DENIED});
        assertTrue(asked == shadowOf(videos).getLastRequestedPermission());
    }

    @Test
    public void scannedAudioIsHiddenPlayedAndDeleted() throws Exception {
        byte[] song = "the bytes of a song".getBytes();
        File original = deviceFile(Environment.DIRECTORY_MUSIC, "song.mp3", song, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
        Activity audios = tab(R.id.relative_tab_audios);
        assertEquals(AudiosTabActivity.class, audios.getClass());

        AppDriver.tapMenuButton(audios, R.id.menu_add);
        Activity scanned = driver.settle();
        assertEquals(ScannedAudioActivity.class, scanned.getClass());
        ListView found = scanned.findViewById(R.id.listview_audio);
        assertEquals(1, found.getAdapter().getCount());
        clickRow(found, 0);
        assertEquals(scanned.getString(R.string.hide) + " (1)", ScannedAudioActivity.tv.getText().toString());
        ScannedAudioActivity.tv.performClick();
        assertEquals(audios, driver.settle());
        assertMediaStoreCursorsClosed();

        File hidden = new File(Global.SDCARD_PATH, "SecretBox/Audios/SBE_song.mp3");
        assertTrue(hidden.exists());
        assertFalse(original.exists());
        ListView list = audios.findViewById(R.id.listview_audio);
        assertEquals(1, list.getAdapter().getCount());

        clickRow(list, 0);
        driver.settle();
        Intent play = driver.startedElsewhere.get(0);
        assertEquals(Intent.ACTION_VIEW, play.getAction());

        shadowOf(audios).clickMenuItem(R.id.action_edit);
        clickRow(list, 0);
        shadowOf(audios).clickMenuItem(R.id.action_delete);
        confirm();
        assertFalse(hidden.exists());
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, audios.findViewById(R.id.relative_empty).getVisibility());
    }

    @Test
    public void hiddenDocumentRowShowsItsIconAndOpens() throws Exception {
        Activity host = driver.launch(SBSplashScreenActivity.class);
        byte[] text = "the bytes of a document".getBytes();
        File plain = new File(Global.SDCARD_PATH, "notes.pdf");
        Files.write(plain.toPath(), text);
        Utility.encryptionFile(plain.getPath(), Global.SDCARD_PATH + "/SecretBox/Documents/SBE_notes.pdf", host);
        SecretFile document = new SecretFile();
        document.setFilename("notes.pdf");
        document.setNewFilename("SBE_notes.pdf");
        ArrayList<SecretFile> documents = new ArrayList<>();
        documents.add(document);
        ListView list = new ListView(host);
        list.setAdapter(new HiddenDocumentAdapter(host, documents, null));

        View row = list.getAdapter().getView(0, null, list);
        ImageView icon = row.findViewById(R.id.image_thumb);
        assertEquals(R.drawable.document, shadowOf(icon.getDrawable()).getCreatedFromResId());
        row.performClick();
        driver.settle();

        Intent open = driver.startedElsewhere.get(0);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("application/*", open.getType());
        File[] opened = new File(Global.SDCARD_PATH, "SecretBox/.temp/Documents").listFiles((dir, name) -> name.endsWith("_SBE_notes.pdf"));
        assertArrayEquals(text, Files.readAllBytes(opened[0].toPath()));
    }
}
