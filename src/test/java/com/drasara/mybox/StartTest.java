package com.drasara.mybox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.android.vending.billing.IInAppBillingService;
import com.drasara.mybox.sb_objects.Global;
import com.drasara.mybox.utils.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/** The start: from the launcher through the splash to the main menu, or to the pass-key login. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private final AppDriver driver = new AppDriver();

    @Test
    public void freshInstallReachesMenuAndEncryptsStrayFiles() throws Exception {
        File images = new File(Global.SDCARD_PATH, "SecretBox/Images");
        images.mkdirs();
        byte[] photo = "a photo's bytes".getBytes("UTF-8");
        Files.write(new File(images, "cat.jpg").toPath(), photo);

        Activity screen = driver.launch(SBSplashScreenActivity.class);

        assertTrue(screen instanceof SBMenuActivity);
        assertTrue(AppDriver.visibleTexts(screen).contains(screen.getString(R.string.cloud_backup_menu)));
        for (String folder : new String[]{"Images", "Videos", "Thumbnails", "Audios", "Documents", ".temp/Audios"}) {
            assertTrue(folder, new File(Global.SDCARD_PATH, "SecretBox/" + folder).isDirectory());
        }
        File hidden = new File(images, "SBE_cat.jpg");
        assertFalse(new File(images, "cat.jpg").exists());
        assertFalse(Arrays.equals(photo, Files.readAllBytes(hidden.toPath())));
        File out = new File(Global.SDCARD_PATH, "cat.jpg");
        Utility.decryptionFile(out.getPath(), hidden.getPath(), screen, false);
        assertArrayEquals(photo, Files.readAllBytes(out.toPath()));
    }

    @Test
    public void oldHiddenLayoutIsMovedIntoSecretBox() throws Exception {
        File old = new File(Global.SDCARD_PATH, "Android/.a/.b/.c/.d/.e/.f/.g/.h/.i/.j/.k/.Video");
        old.mkdirs();
        Files.write(new File(old, "clip.mp4").toPath(), new byte[]{1, 2, 3});

        Activity screen = driver.launch(SBSplashScreenActivity.class);

        assertTrue(screen instanceof SBMenuActivity);
        assertFalse(new File(Global.SDCARD_PATH, "Android/.a").exists());
        File moved = new File(Global.SDCARD_PATH, "SecretBox/Videos/SBE_clip.mp4");
        File out = new File(Global.SDCARD_PATH, "clip.mp4");
        Utility.decryptionFile(out.getPath(), moved.getPath(), screen, false);
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(out.toPath()));
    }

    @Test
    public void passKeyLoginIsForPremiumAndChecksThePin() {
        IInAppBillingService.Stub.PURCHASES.add("{\"productId\":\"" + Utility.GOOGLE_WALLET_SUBSCIPTION_ID + "\"}");
        Utility.savePassword(driver.app, "1234");
        Utility.setPassKey(driver.app, true);

        Activity screen = driver.launch(SBSplashScreenActivity.class);
        assertTrue(screen instanceof SBBase_LoginActivity);

        ((EditText) screen.findViewById(R.id.edittext_password)).setText("9999");
        screen.findViewById(R.id.button_signin).performClick();
        assertEquals(screen, driver.settle());

        ((EditText) screen.findViewById(R.id.edittext_password)).setText("1234");
        screen.findViewById(R.id.button_signin).performClick();
        assertTrue(driver.settle() instanceof SBMenuActivity);
    }
}
