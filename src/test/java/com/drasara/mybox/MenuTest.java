package com.drasara.mybox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.drasara.mybox.sb_objects.PreferenceData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The main menu: each entry opens its screen and back returns; hiding the icon is premium. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    private final AppDriver driver = new AppDriver();

    @Test
    public void eachEntryOpensItsScreenAndBackReturns() {
        Activity menu = driver.launch(SBSplashScreenActivity.class);
        Object[][] entries = {
                {R.id.button_multimedia, PhotosTabActivity.class},
                {R.id.button_contacts_groups, ContactsTabActivity.class},
                {R.id.button_cloud_backup, SBCloudBackupActivity.class},
                {R.id.button_change_password, SBResetPasswordActivity.class},
                {R.id.button_premium, PremiumActivity.class},
        };
        for (Object[] entry : entries) {
            menu.findViewById((Integer) entry[0]).performClick();
            Activity screen = driver.settle();
            assertEquals(entry[1], screen.getClass());
            assertEquals(menu, driver.back());
        }
    }

    @Test
    public void tabsReachTheOtherScreens() {
        driver.launch(PhotosTabActivity.class).findViewById(R.id.relative_tab_videos).performClick();
        Activity videos = driver.settle();
        assertEquals(VideosTabActivity.class, videos.getClass());
        videos.findViewById(R.id.relative_tab_audios).performClick();
        assertEquals(AudiosTabActivity.class, driver.settle().getClass());

        driver.launch(ContactsTabActivity.class).findViewById(R.id.relative_tab_groups).performClick();
        assertEquals(GroupsTabActivity.class, driver.settle().getClass());
    }

    @Test
    public void hidingTheIconUnpaidLeadsToTheUpgrade() {
        Activity menu = driver.launch(SBSplashScreenActivity.class);
        menu.findViewById(R.id.button_hide_icon).performClick();
        assertFalse(PreferenceData.getBooleanPref(PreferenceData.HIDE_ICON, menu));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(PremiumActivity.class, driver.settle().getClass());
    }
}
