package com.drasara.mybox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.drasara.mybox.sb_objects.Global;
import com.drasara.mybox.utils.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;

/** The rules hiding rests on: SBE_ names, what is encrypted, and decryption's fallbacks. */
@RunWith(RobolectricTestRunner.class)
public class VaultRulesTest {
    private final AppDriver driver = new AppDriver();
    private final Context context = driver.app;

    @Test
    public void onlyPlainFilesAreEncryptedAndEachOnlyOnce() throws Exception {
        File images = new File(Global.SDCARD_PATH, "SecretBox/Images");
        Utility.createDirectories("/SecretBox/Images");
        Files.write(new File(images, "a.jpg").toPath(), new byte[]{1, 2});
        Utility.encryptFileFromGivenDirectory(images.getPath(), 1, context);
        byte[] once = Files.readAllBytes(new File(images, "SBE_a.jpg").toPath());
        Utility.encryptFileFromGivenDirectory(images.getPath(), 1, context);

        assertArrayEquals(once, Files.readAllBytes(new File(images, "SBE_a.jpg").toPath()));
        assertEquals(0, new File(images, ".nomedia").length());
        assertEquals(2, images.list().length);
    }

    @Test
    public void aHiddenFileThatIsNoCipherTextIsRestoredAsItIs() throws Exception {
        File hidden = new File(Global.SDCARD_PATH, "SecretBox/Audios/SBE_short.mp3");
        hidden.getParentFile().mkdirs();
        Files.write(hidden.toPath(), new byte[]{7, 7, 7});
        File restored = new File(Global.SDCARD_PATH, "Music/short.mp3");
        restored.getParentFile().mkdirs();

        Utility.cryptoDecryption(restored.getPath(), hidden.getPath(), context);

        assertTrue(restored.isFile());
        assertArrayEquals(new byte[]{7, 7, 7}, Files.readAllBytes(restored.toPath()));
        assertFalse(hidden.exists());
    }

    @Test
    public void aFileOver150MegabytesIsRestoredWhole() throws Exception {
        File plain = new File(Global.SDCARD_PATH, "big.mp4");
        try (RandomAccessFile file = new RandomAccessFile(plain, "rw")) {
            file.setLength(151L * 1024 * 1024);
            file.write(42);
        }
        File hidden = new File(Global.SDCARD_PATH, "SecretBox/Videos/SBE_big.mp4");
        hidden.getParentFile().mkdirs();
        Utility.cryptoEncryption(plain.getPath(), hidden.getPath(), context);
        assertFalse(plain.exists());

        Utility.cryptoDecryption(plain.getPath(), hidden.getPath(), context);

        assertEquals(151L * 1024 * 1024, plain.length());
        try (RandomAccessFile file = new RandomAccessFile(plain, "r")) {
            assertEquals(42, file.read());
        }
    }
}
