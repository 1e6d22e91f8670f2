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
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.drasara.mybox.sb_objects.Global;
import com.drasara.mybox.utils.Utility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** Photos: hide from the device, view in the grid and slideshow, restore and delete. */
@RunWith(RobolectricTestRunner.class)
public class PhotosTest {
    private final AppDriver driver = new AppDriver();
    private final byte[] photo = jpeg();
    private File original;

    /** A real 40 x 30 JPEG, as a camera or a gallery holds. */
    private static byte[] jpeg() {
        try {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", out);
            return out.toByteArray();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Before
    public void devicePicture() throws Exception {
        Robolectric.setupContentProvider(FakeProvider.class, MediaStore.AUTHORITY);
        File dcim = new File(Global.SDCARD_PATH, "DCIM");
        dcim.mkdirs();
        original = new File(dcim, "cat.jpg");
        Files.write(original.toPath(), photo);
        ContentValues row = new ContentValues();
        row.put(MediaStore.MediaColumns.DATA, original.getPath());
        driver.app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).mkdirs();
    }

    private Activity hideThePicture() {
        Activity menu = driver.launch(SBSplashScreenActivity.class);
        menu.findViewById(R.id.button_multimedia).performClick();
        Activity photos = driver.settle();
        photos.findViewById(R.id.floating_add_from_gallery).performClick();
        driver.settle();
        assertEquals(photos, driver.pickTheOnlyItem());
        return photos;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes the photo as a device does
    public void pickedPhotoIsHiddenShownAndRestored() throws Exception {
        Activity photos = hideThePicture();

        File hidden = new File(Global.SDCARD_PATH, "SecretBox/Images/SBE_cat.jpg");
        assertTrue(hidden.exists());
        assertFalse(original.exists());
        assertEquals(0, driver.app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.MediaColumns.DATA}, null, null, null).getCount());
        GridView grid = photos.findViewById(R.id.gridview_images);
        assertEquals(1, grid.getCount());
        assertArrayEquals(photo, Files.readAllBytes(new File(Global.SDCARD_PATH, "Android/data/com.drasara.mybox/cache/Images/SBE_cat.jpg").toPath()));

        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Activity slides = driver.settle();
        assertEquals(ImagesSlideShowActivity.class, slides.getClass());
        assertEquals("1 of 1", ((TextView) slides.findViewById(R.id.text_number)).getText().toString());
        android.view.ViewGroup pager = slides.findViewById(R.id.view_pager);
        android.graphics.drawable.Drawable page = ((android.widget.ImageView) pager.getChildAt(0)).getDrawable();
        assertEquals(40, ((android.graphics.drawable.BitmapDrawable) page).getBitmap().getWidth());
        slides.findViewById(R.id.imageviewPlay).performClick();
        slides.findViewById(R.id.imageviewPlay).performClick();
        assertEquals(photos, driver.back());

        shadowOf(photos).clickMenuItem(R.id.action_edit);
        shadowOf(photos).clickMenuItem(R.id.action_restore);
        assertEquals(photos.getString(R.string.please_select_image_to_restore), ShadowToast.getTextOfLatestToast());
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        shadowOf(photos).clickMenuItem(R.id.action_restore);
        ((android.app.AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        driver.settle();

        File restored = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "cat.jpg");
        assertArrayEquals(photo, Files.readAllBytes(restored.toPath()));
        assertFalse(hidden.exists());
        assertEquals(0, grid.getAdapter().getCount());
    }

    @Test
    public void selectAllThenDeleteEmptiesTheGrid() throws Exception {
        Activity photos = hideThePicture();
        shadowOf(photos).clickMenuItem(R.id.action_edit);
        shadowOf(photos).clickMenuItem(R.id.action_delete);
        assertEquals(photos.getString(R.string.please_select_image_to_delete), ShadowToast.getTextOfLatestToast());

        android.widget.Button selectAll = photos.findViewById(R.id.button_select_all);
        selectAll.performClick();
        assertEquals(photos.getString(R.string.deselect_all), selectAll.getText().toString());
        shadowOf(photos).clickMenuItem(R.id.action_delete);
        ((android.app.AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        driver.settle();

        assertFalse(new File(Global.SDCARD_PATH, "SecretBox/Images/SBE_cat.jpg").exists());
        assertEquals(android.view.View.VISIBLE, photos.findViewById(R.id.relative_empty).getVisibility());
    }

    @Test
    public void cameraIsForPremiumUsers() {
        for (int tab : new int[]{0, R.id.relative_tab_videos}) {
            Activity screen = driver.launch(PhotosTabActivity.class);
            if (tab != 0) {
                screen.findViewById(tab).performClick();
                screen = driver.settle();
            }
            screen.findViewById(R.id.floating_add_from_camera).performClick();
            android.app.Dialog dialog = ShadowDialog.getLatestDialog();
            dialog.findViewById(android.R.id.button1).performClick();
            assertEquals(PremiumActivity.class, driver.settle().getClass());
            assertTrue(driver.startedElsewhere.isEmpty());
        }
    }

    @Test
    public void paidCameraPhotoIsHidden() throws Exception {
        IInAppBillingService.Stub.PURCHASES.add("subscription");
        Utility.saveUserId(driver.app, 7); // signed in
        Activity photos = driver.launch(SBSplashScreenActivity.class);
        photos.findViewById(R.id.button_multimedia).performClick();
        photos = driver.settle();
        photos.findViewById(R.id.floating_add_from_camera).performClick();
        driver.settle();
        Intent capture = driver.startedElsewhere.get(driver.startedElsewhere.size() - 1);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        try (java.io.OutputStream out = driver.app.getContentResolver().openOutputStream(
                (android.net.Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(photo);
        }
        photos = driver.recreate(); // while the camera app was in front
        shadowOf(photos).receiveResult(capture, Activity.RESULT_OK, null);
        driver.settle();

        assertEquals(1, ((GridView) photos.findViewById(R.id.gridview_images)).getAdapter().getCount());
        String name = "SBE_" + ((android.net.Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment();
        assertTrue(new File(Global.SDCARD_PATH, "SecretBox/Images/" + name).exists());
        assertArrayEquals(photo, Files.readAllBytes(new File(Global.SDCARD_PATH, "Android/data/com.drasara.mybox/cache/Images/" + name).toPath()));
    }

    @Test
    public void refusedStoragePermissionShowsItsDialog() {
        shadowOf(driver.app).denyPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity photos = driver.launch(PhotosTabActivity.class);
        photos.onRequestPermissionsResult(1, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{android.content.pm.PackageManager.PERMISSION_DENIED});
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(photos.getString(R.string.read_external_storage_permission),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }
}
