package com.drasara.mybox;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.drasara.mybox.sb_objects.PreferenceData;
import com.drasara.mybox.utils.Utility;

/**
 * The main menu the splash opens: multimedia, contacts and groups, cloud backup, change
 * password, premium, and hiding the app icon (premium only; dialling #pin opens the app again).
 */
public class SBMenuActivity extends AppCompatActivity implements View.OnClickListener {
    // Set by every inner screen when it goes back to the menu; cleared by the splash.
    public static boolean isOpen = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);
        int[] entries = {R.id.button_multimedia, R.id.button_contacts_groups, R.id.button_cloud_backup,
                R.id.button_change_password, R.id.button_premium, R.id.button_hide_icon};
        for (int id : entries) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_multimedia:
                startActivity(new Intent(this, PhotosTabActivity.class));
                break;
            case R.id.button_contacts_groups:
                startActivity(new Intent(this, ContactsTabActivity.class));
                break;
            case R.id.button_cloud_backup:
                startActivity(new Intent(this, SBCloudBackupActivity.class));
                break;
            case R.id.button_change_password:
                startActivity(new Intent(this, SBResetPasswordActivity.class));
                break;
            case R.id.button_premium:
                startActivity(new Intent(this, PremiumActivity.class));
                break;
            case R.id.button_hide_icon:
                hideIcon();
                break;
        }
    }

    private void hideIcon() {
        if (!Utility.isUserPremium(this)) {
            new AlertDialog.Builder(this)
                    .setMessage(R.string.this_feature_is_for_permium_user)
                    .setPositiveButton(R.string.upgrade_now, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startActivity(new Intent(SBMenuActivity.this, PremiumActivity.class));
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .show();
            return;
        }
        boolean hide = !PreferenceData.getBooleanPref(PreferenceData.HIDE_ICON, this);
        PreferenceData.setBooleanPref(PreferenceData.HIDE_ICON, this, hide);
        getPackageManager().setComponentEnabledSetting(new ComponentName(this, SBSplashScreenActivity.class),
                hide ? PackageManager.COMPONENT_ENABLED_STATE_DISABLED : PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
        Toast.makeText(this, hide ? R.string.icon_hidden : R.string.icon_shown, Toast.LENGTH_LONG).show();
    }
}
