/*
 * Backs up and restores the app's media and contacts to a per-account cloud folder through
 * AmazonSyncService. A button press passes permission, plan and passkey checks, and then a
 * multi-choice dialog fills mSelectedMediaTypes. Contacts are sent at once through UploadContacts
 * or DownloadContacts, while each chosen media folder gets a size-check request to the service.
 * mAmazonSyncServiceReceiver counts the replies against totalIntent and, once all have arrived,
 * either starts one multi-folder upload or download or reports that nothing needs syncing. Uploads
 * first fetch the used size in CheckAmazonFolderSize and are refused when used plus pending bytes
 * exceed the plan limit. Counters, the parallel notification lists and the shared service Intent
 * are activity fields, so only one check round can be tracked at a time.
 */
package com.drasara.mybox;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ma.amazonsync.AmazonSyncService;
import com.drasara.mybox.amazon.Constants;
import com.drasara.mybox.backup.DownloadContacts;
import com.drasara.mybox.backup.UploadContacts;
import com.drasara.mybox.database.DatabaseFunctions;
import com.drasara.mybox.sb_objects.Global;
import com.drasara.mybox.sb_objects.PreferenceData;
import com.drasara.mybox.sb_objects.PrivateContacts;
import com.drasara.mybox.utils.JSONParser2;
import com.drasara.mybox.utils.Logcat;
import com.drasara.mybox.utils.Utility;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

public class SBCloudBackupActivity extends AppCompatActivity {
    private final String TAG = "SBCloudBackupActivity";
    private TextView mTextviewUpgrade;
    private Button buttonGetMoreSpace;

    private LinearLayout mLayoutUpgrade;
    private LinearLayout layoutSync;
    private RelativeLayout mLayoutContent;
    private Button buttonSignUp;
    private LinearLayout linearLogin;
    private RelativeLayout relativeCloudInvite;
    private TextView accountName;
    private ProgressBar progressLimit;
    private TextView textLimit;
    /**
     * Bytes currently used in the account folder. It is taken from the stored preference in
     * updateSBUI or from the size reply in CheckAmazonFolderSize, and both setSizeAndProgress and
     * the upload limit check read it.
     */
    private long amazonFolderSize;
    private Button mButtonUpgrade;
    ProgressDialog pd;
    private ActionBar mActionBar;
    /**
     * Request codes for the two flows. showOptionSelectionDialogue hands one of them to
     * moveToSignIn, and onActivityResult compares incoming request codes against the same values.
     */
    private final int SA_UPLOAD = 123;
    private final int SA_DOWNLOAD = 124;
    /**
     * Byte cap for one upload round: 1000000000000 for premium and 1073741824 for free accounts.
     * The receiver sets it only when a size-check round finds something to upload.
     */
    private long limitUpload;
    /**
     * Suffix appended to the formatted size in textLimit. updateSBUI replaces this default with a
     * plan-specific string whenever a passkey is set.
     */
    private String limitUploadText = " of 1 GB used";
    /**
     * Per-type upload flags, set from mSelectedMediaTypes in uploadFilesNew. processSyncUpload
     * clears each one right after starting its size check, so the next round begins with all four
     * false.
     */
    private boolean syncImagesUpload = false;
    private boolean syncVideosUpload = false;
    private boolean syncAudiosUpload = false;
    private boolean syncDocumentsUpload = false;
    /**
     * Download counterparts of the upload flags. downloadFilesNew sets them and
     * processSyncDownload clears them as it starts each check.
     */
    private boolean syncImagesDownload = false;
    private boolean syncVideosDownload = false;
    private boolean syncAudiosDownload = false;
    private boolean syncDocumentsDownload = false;
    /**
     * Number of size-check requests sent in the current round. Each check method adds one before
     * calling startService, and choosing videos adds two because a thumbnail check follows.
     */
    private int totalIntent = 0;
    /**
     * Completion broadcasts received since the last reset. When this equals totalIntent, the
     * receiver decides the round. It is zeroed at the start of a round and after each decision.
     */
    private int intentCalls = 0;
    /**
     * Bytes pending upload, summed from size-check replies excluding thumbnails. It is compared
     * against limitUpload.
     */
    private long totalSizeToProcess = 0L;
    /**
     * folderList and the three notification lists below are parallel. The receiver appends to all
     * four together, so index i in each describes the same folder, and they travel as a group to
     * uploadMultiple or downloadMultiple.
     */
    private ArrayList<String> folderList = new ArrayList<>();
    private ArrayList<String> notificationTitles = new ArrayList<>();
    private ArrayList<String> notificationProgressList = new ArrayList<>();
    private ArrayList<String> notificationCompleteList = new ArrayList<>();
    /**
     * Holds the dialog from showAlertDialogForPremium so its cancel button can dismiss it. Each
     * call replaces it.
     */
    AlertDialog alertDialog;

    PendingIntent contentIntent;
    /**
     * Static handles that setNotification replaces on every call.
     */
    public static NotificationManager mNotifyManager;
    public static NotificationCompat.Builder mBuilder;
    /**
     * Notification ids passed to setNotification. Media results use 1012 and contact results use
     * 1017, so a new message of one kind replaces the earlier one of the same kind.
     */
    public static final int NOTIFICATION_ID_MEDIA = 1012;
    public static final int NOTIFICATION_ID_CONTACTS = 1017;
    public static final int NOTIFICATION_ID_LOGS = 1018;
    /**
     * Service Intent reused by every size-check method. processSyncUpload or processSyncDownload
     * creates it on first use, and each check overwrites its four extras before starting the
     * service.
     */
    Intent mainIntent;
    /**
     * 0 until a button is pressed, then 1 for upload or 2 for download. onRequestPermissionsResult
     * reads it to resume the matching flow once storage permission is granted.
     */
    int isUpload = 0;
    /**
     * Keeps the nothing-to-sync alert from showing more than once per round. uploadFilesNew clears
     * it at its start; on the download side, only the OK button in alertForMediaDownload clears
     * it.
     */
    boolean isDialogOpen = false;
    boolean isLoginOpen = false;
    /**
     * Raw static list of Integer row indexes picked in the media dialog: 0 select-all, 1 images, 2
     * videos, 3 audios, 4 documents, 5 contacts. It is recreated each time the dialog opens.
     */
    public static ArrayList mSelectedMediaTypes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The database is opened first; the contact upload path later reads contacts through
            // DatabaseFunctions.
            DatabaseFunctions.openDB(SBCloudBackupActivity.this);

            // The locale is applied before setContentView, so the inflated layout and the strings
            // fetched below use the stored language.
            setLocale();

            setContentView(R.layout.activity_cloud_backup);

            // These static fields on AmazonSyncService must be set before any startService call in
            // this class. The application context is stored, not the activity.
            AmazonSyncService.Clound_Sync_Title_Msg = getString(R.string.sb_cloud_sync);
            AmazonSyncService.Progressing_Msg = getString(R.string.processing);
            AmazonSyncService.context = getApplicationContext();
            AmazonSyncService.BucketName = Constants.BUCKET_NAME;

            // One progress dialog is shared by both size-check flows, the receiver and
            // CheckAmazonFolderSize. Each path dismisses it only when it is showing.
            pd = new ProgressDialog(SBCloudBackupActivity.this);

            initViews();
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Applies the language stored under "language". On a first run with nothing stored, it saves
     * the device's current language instead, so later runs take the first branch. For example, a
     * stored "fr" becomes the default Locale and updates the base context's resources. Failures
     * are swallowed.
     */
    private void setLocale(){
        Logcat.e(TAG, "setLocale: ");
        try {
            String mLanguage =
                    PreferenceData.getStringPref("language", SBCloudBackupActivity.this);
            Logcat.e(TAG, "setLocale: language: "+mLanguage);
            if (mLanguage != null && mLanguage.length() > 0) {
                Locale locale = new Locale(mLanguage);
                Locale.setDefault(locale);
                Configuration config = new Configuration();
                config.locale = locale;
                getBaseContext().getResources().updateConfiguration(config,
                        getBaseContext().getResources().getDisplayMetrics());
            } else {
                Logcat.e(TAG, "setLocale: else: ");
                PreferenceData.setStringPref("language",
                        SBCloudBackupActivity.this, Locale.getDefault().getLanguage());
            }
        } catch (Exception e){}
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onResume. Nothing unregisters on pause or stop, so
        // replies from the service still reach this screen while it is in the background.
        LocalBroadcastManager.getInstance(SBCloudBackupActivity.this).unregisterReceiver(mAmazonSyncServiceReceiver);
    }

    @Override
    protected void onResume() {
        Logcat.e(TAG, "onResume");
        super.onResume();
        try {
            // A subscribed user with user id 0 who has not explicitly signed out is sent to
            // sign-in with signup enabled. Someone who signed out stays on this screen.
            if(Utility.isGoogleWalletSubscribed(SBCloudBackupActivity.this)){
                if(Utility.getUserId(SBCloudBackupActivity.this) == 0) {
                    if(!PreferenceData.getBooleanPref("sign_out", SBCloudBackupActivity.this)) {
                        Intent intent = new Intent(SBCloudBackupActivity.this, SBSignInUpActivity.class);
                        intent.putExtra("isFree", true);
                        intent.putExtra("isAlreadyUser", false);
                        intent.putExtra("tab_type", "0");
                        intent.putExtra("disableSignup", false);
                        startActivity(intent);
                    }
                }
            }
            // Only broadcasts carrying this action reach mAmazonSyncServiceReceiver.
            // Registered once: a registration from an earlier resume is dropped first.
            IntentFilter iFilter = new IntentFilter("com.ma.amazonsync.AmazonSyncService");
            LocalBroadcastManager.getInstance(SBCloudBackupActivity.this).unregisterReceiver(mAmazonSyncServiceReceiver);
            LocalBroadcastManager.getInstance(SBCloudBackupActivity.this).registerReceiver(mAmazonSyncServiceReceiver, iFilter);
            // Runs on every resume, so coming back from sign-in or purchase screens shows the
            // current account state.
            updateSBUI();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Looks up the views that updateSBUI and the click handlers rely on. The action bar is set up
     * in its own try, so a missing bar does not stop the view lookups that follow.
     */
    private void initViews() {
        try {
            mActionBar = getSupportActionBar();
            mActionBar.setTitle(R.string.cloud_backup_menu);
            mActionBar.setDisplayHomeAsUpEnabled(true);
        } catch (Throwable ignored) {
        }

        try {
            mTextviewUpgrade = findViewById(R.id.textviewUpgradeMessage);

            buttonGetMoreSpace = findViewById(R.id.button_get_more_space);
            buttonSignUp = findViewById(R.id.button_sign_up);
            linearLogin = findViewById(R.id.linear_log_in);
            layoutSync = findViewById(R.id.layout_sync);
            relativeCloudInvite = findViewById(R.id.relative_cloud_invite);
            accountName = findViewById(R.id.text_account_name);
            progressLimit = findViewById(R.id.progress_limit);
            textLimit = findViewById(R.id.text_limit);
            mLayoutContent = findViewById(R.id.layout_contain);
            mLayoutUpgrade = findViewById(R.id.layout_upgrade);
            mButtonUpgrade = findViewById(R.id.button_premium_features);
            // Opens sign-in for an existing user, with the login check on and the signup tab
            // disabled.
            linearLogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    {
                        Intent intent = new Intent(SBCloudBackupActivity.this, SBSignInUpActivity.class);
                        intent.putExtra("isFree", true);
                        intent.putExtra("isAlreadyUser", true);
                        intent.putExtra("tab_type", "0");
                        intent.putExtra("checkLogin", true);
                        intent.putExtra("disableSignup", true);
                        startActivity(intent);
                    }
                }
            });

            mButtonUpgrade.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // isOpenPageFlow chooses between an external browser page and the in-app
                        // PremiumActivity. The same choice is made in onClickGetMoreSpace,
                        // showAlertDialogForPremium and showPremiumDialog.
                        if(Utility.isOpenPageFlow(SBCloudBackupActivity.this))
                            Utility.OpenInExternalBrowser(SBCloudBackupActivity.this);
                        else {
                            Intent mIntent = new Intent(SBCloudBackupActivity.this, PremiumActivity.class);
                            startActivity(mIntent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Switches the screen between the sync view and the invite view, keyed on whether a passkey is
     * set. With a passkey, it shows the phone number, picks the plan suffix for limitUploadText,
     * reads the last stored used size and draws it. Without one, it shows the sign-up and login
     * choices. No network call happens here.
     */
    private void updateSBUI(){
        Logcat.e(TAG, "updateSBUI :"+Utility.isPasskeySet(SBCloudBackupActivity.this));
        try {
            if (Utility.isPasskeySet(SBCloudBackupActivity.this)) {
                relativeCloudInvite.setVisibility(View.GONE);
                layoutSync.setVisibility(View.VISIBLE);
                buttonSignUp.setVisibility(View.GONE);
                linearLogin.setVisibility(View.GONE);
                accountName.setText(Utility.getPhoneNumber(SBCloudBackupActivity.this));
                // The suffix is set before setSizeAndProgress runs below, because that method
                // appends it to the size text.
                if (Utility.isUserPremium(SBCloudBackupActivity.this)) {
                        buttonGetMoreSpace.setVisibility(View.GONE);
                        limitUploadText = " " + getString(R.string.tb_cloud_storage);
                } else {
                    buttonGetMoreSpace.setVisibility(View.VISIBLE);
                    limitUploadText = " " + getString(R.string.gb_cloud_storage);
                }

                // "uploaded_files_size" is written by CheckAmazonFolderSize and set to "" when the
                // account folder is missing. An empty string makes parseLong throw. The catch
                // below absorbs it, so setSizeAndProgress is skipped and the size text stays as it
                // was.
                String size = PreferenceData.getStringPref("uploaded_files_size", SBCloudBackupActivity.this);
                if (size != null)
                    amazonFolderSize = Long.parseLong(size);
                else
                    amazonFolderSize = 0L;
                setSizeAndProgress();
            } else {
                relativeCloudInvite.setVisibility(View.VISIBLE);
                layoutSync.setVisibility(View.GONE);

                // A premium user who signed out sees only the login row; everyone else sees both
                // sign-up and login.
                if (PreferenceData.getBooleanPref("sign_out", SBCloudBackupActivity.this) &&
                        Utility.isUserPremium(SBCloudBackupActivity.this)) {
                    buttonSignUp.setVisibility(View.GONE);
                    linearLogin.setVisibility(View.VISIBLE);
                } else {
                    buttonSignUp.setVisibility(View.VISIBLE);
                    linearLogin.setVisibility(View.VISIBLE);
                }
            }
        } catch (NumberFormatException e){
            e.printStackTrace();
        }
    }
    /**
     * Formats amazonFolderSize and sets the bar to a whole percentage of plan capacity, truncated
     * by integer division. For example, a free account using 536870912 bytes gets 536870912 * 100
     * / 1073741824 = 50, and a premium account using 250000000000 bytes gets 25. At zero, the bar
     * is left as it was and the text reads "0 B" plus the suffix.
     */
    private void setSizeAndProgress(){
        try {
            String mSize = Utility.getFileSize(amazonFolderSize);
            if (amazonFolderSize != 0L) {
                int progress = 0;
                // Premium accounts have 1 TB of storage, free accounts 1 GB
                if(Utility.isUserPremium(SBCloudBackupActivity.this))
                    progress = (int) (amazonFolderSize * 100L / 1000000000000L);
                else
                    progress = (int) (amazonFolderSize * 100L / 1073741824L);
                textLimit.setText(mSize + limitUploadText);
                progressLimit.setProgress(progress);
            } else {
                textLimit.setText("0 B" + limitUploadText);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up in the action bar sets the static SBMenuActivity.isOpen flag and closes the screen,
        // as onBackPressed does.
        if (item.getItemId() == android.R.id.home) {
            SBMenuActivity.isOpen = true;
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens the upgrade path and ignores any error. onUploadClick falls back to this for users who
     * are not premium.
     */
    public void onClickGetMoreSpace(View view) {
        try {
            if(Utility.isOpenPageFlow(SBCloudBackupActivity.this))
                Utility.OpenInExternalBrowser(SBCloudBackupActivity.this);
            else {
                Intent mIntent = new Intent(SBCloudBackupActivity.this, PremiumActivity.class);
                startActivity(mIntent);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Premium and active users get sign-in on tab "1" with signup enabled. Premium but inactive
     * users get the recharge alert. Everyone else gets the premium prompt.
     */
    public void onSignUp(View view) {
        try {
            if (Utility.isUserPremium(SBCloudBackupActivity.this)) {
                if (Utility.isActiveUser) {
                    Intent intent = new Intent(SBCloudBackupActivity.this, SBSignInUpActivity.class);
                    intent.putExtra("isFree", true);
                    intent.putExtra("isAlreadyUser", true);
                    intent.putExtra("tab_type", "1");

                    intent.putExtra("disableSignup", false);
                    startActivity(intent);
                } else {
                    Utility.alertRecharge(SBCloudBackupActivity.this);
                }
            } else {
                showAlertDialogForPremium();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Upgrade prompt whose positive button follows the isOpenPageFlow choice. The dialog is stored
     * in the alertDialog field so the negative button can close it.
     */
    public void showAlertDialogForPremium() {
        AlertDialog.Builder builder = new AlertDialog.Builder(SBCloudBackupActivity.this);
        // Setting Dialog Message
        builder.setMessage(getResources().getString(R.string.premium_msg));

        // Setting upgrade button
        builder.setPositiveButton(getResources().getString(R.string.upgrade_now), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try {
                    if(Utility.isOpenPageFlow(SBCloudBackupActivity.this))
                        Utility.OpenInExternalBrowser(SBCloudBackupActivity.this);
                    else{
                        Intent mIntent = new Intent(SBCloudBackupActivity.this, PremiumActivity.class);
                        startActivity(mIntent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // on pressing cancel button
        builder.setNegativeButton(getResources().getString(R.string.cancel_dialog), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Refers to the field assigned at the end of this method; it is set before the
                // dialog is shown, so it is in place when this runs.
                alertDialog.dismiss();
            }
        });


        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Upload entry point. The gates run in this order: premium plan, active status, storage
     * permission, no upload, download or delete already running, then passkey. Only when all pass
     * does the media dialog open with SA_UPLOAD. isUpload is set first so a permission grant can
     * resume this flow.
     */
    public void onUploadClick(View view){
        isUpload = 1;
        Logcat.e(TAG, "premium :"+Utility.isUserPremium(SBCloudBackupActivity.this));
        Logcat.e(TAG, "active :"+Utility.isActiveUser);
        if (Utility.isUserPremium(SBCloudBackupActivity.this)) {
            if (Utility.isActiveUser) {
                if (hasPermissionToReadExternalStorage()) {
                    try {
                        // getRunningSync values 2, 3 and 4 match the upload, download and delete
                        // messages in uploadFilesNew; any of them blocks a new request here.
                        int syncingType = AmazonSyncService.getRunningSync();
                        Logcat.e(TAG, "checkUserStatus syncingType : "+syncingType);
                        if (syncingType == 3
                                || syncingType == 2
                                || syncingType == 4) {
                            Toast.makeText(SBCloudBackupActivity.this,
                                    R.string.backup_wait_msg,Toast.LENGTH_LONG).show();
                        } else {
                            if (checkForPassKey()) {
                                showOptionSelectionDialogue(SA_UPLOAD);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    requestToReadExternalStorage();
                }
            }  else {
                Utility.alertRecharge(SBCloudBackupActivity.this);
            }
        }  else {
            onClickGetMoreSpace(view);
        }
    }

    /**
     * Uses the same gates as onUploadClick without the plan and status checks, so any user with
     * storage permission and a passkey can reach the download dialog.
     */
    public void onDownloadClick(View view){
        isUpload = 2;
        if (hasPermissionToReadExternalStorage()) {
            int syncingType = AmazonSyncService.getRunningSync();
            Logcat.e(TAG, "checkUserStatus syncingType : "+syncingType);
            if (syncingType == 3
                    || syncingType == 2
                    || syncingType == 4) {
                Toast.makeText(SBCloudBackupActivity.this,
                        R.string.backup_wait_msg, Toast.LENGTH_LONG).show();
            } else {
                try {
                    if (checkForPassKey()) {
                        showOptionSelectionDialogue(SA_DOWNLOAD);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }else {
            requestToReadExternalStorage();
        }
    }

    /**
     * Returns false and shows the set-passkey alert when no passkey is set. If the check itself
     * throws, it returns true.
     */
    private boolean checkForPassKey() {
        boolean isForPasskey = true;
        try {
            if (!Utility.isPasskeySet(SBCloudBackupActivity.this)) {
                isForPasskey = false;
                alertForSetPassKey(getString(R.string.set_passkey_alert));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isForPasskey;
    }

    /**
     * The OK button routes by plan. Premium active users go to sign-in, with signup disabled if
     * they signed out earlier. Premium inactive users get the recharge alert, and everyone else
     * gets the premium prompt.
     */
    void alertForSetPassKey(String alertMessage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Setting Dialog Message
        builder.setMessage(alertMessage);
        builder.setNeutralButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    if (Utility.isUserPremium(SBCloudBackupActivity.this)) {
                        if (Utility.isActiveUser) {
                            if (PreferenceData.getBooleanPref("sign_out", SBCloudBackupActivity.this)) {
                                Intent signInIntent = new Intent(SBCloudBackupActivity.this, SBSignInUpActivity.class);
                                signInIntent.putExtra("isFree", true);
                                signInIntent.putExtra("isAlreadyUser", true);
                                signInIntent.putExtra("tab_type", "0");
                                signInIntent.putExtra("disableSignup", true);
                                startActivity(signInIntent);
                            } else {
                                Intent signInIntent = new Intent(SBCloudBackupActivity.this, SBSignInUpActivity.class);
                                signInIntent.putExtra("isFree", true);
                                signInIntent.putExtra("isAlreadyUser", true);
                                signInIntent.putExtra("tab_type", "0");
                                signInIntent.putExtra("disableSignup", false);
                                startActivity(signInIntent);
                            }
                        } else {
                            Utility.alertRecharge(SBCloudBackupActivity.this);
                        }
                    } else {
                        showAlertDialogForPremium();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Showing Alert Message
        Logcat.d(TAG, "Showing alert dialog: " + alertMessage);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Fetches the account folder's used size from a web API and acts on it on the UI thread. With
     * uploadingFiles true, it gates the pending upload against limitUpload; with false, it only
     * redraws the size display. It reads and writes the outer fields amazonFolderSize, pd,
     * totalSizeToProcess and the folder lists.
     */
    public class CheckAmazonFolderSize extends AsyncTask<String, Integer, JSONObject> {
        /**
         * Raw size string from the reply, kept so it can be stored unchanged in preferences.
         */
        String folderSize = "";
        boolean uploadingFiles;

        public CheckAmazonFolderSize(boolean uploadingFiles) {
            this.uploadingFiles = uploadingFiles;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Logcat.e(TAG, "checkAmazonFolderSize onPreExecute");
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            Logcat.e(TAG, "checkAmazonFolderSize doInBackground");
            String mLanguage =
                    PreferenceData.getStringPref("language", SBCloudBackupActivity.this);

            String url = "https://api.example/secretbox/Apis/" +
                    "gets3size?apisource=0&packageid=" + "com.drasara.mybox" +
                    "&platformId=0&bucketname=secretbox1&foldername=" + Constants.getAmazonFolder(SBCloudBackupActivity.this) +
                    "&language=" + mLanguage + "&version=2"  + "&isPremium=" +
                    Utility.isUserPremium(SBCloudBackupActivity.this) + "&isOrganic=" +
                    Utility.isOrganic(SBCloudBackupActivity.this) + "&isUnlocked=" +
                    Utility.getPremimSDK(SBCloudBackupActivity.this) + "&isMobSDKPremium=" +
                    Utility.isMobSDKPremium(SBCloudBackupActivity.this);
            JSONParser2 jsonParser2 = new JSONParser2(SBCloudBackupActivity.this);
            return jsonParser2.getJSONFromUrl(url, 1, null);
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            try {
                Logcat.e(TAG, "checkAmazonFolderSize result: " + result);
                if (result != null) {
                    try {
                        // The reply may omit folder_size. Then amazonFolderSize keeps its earlier
                        // value and the stored preference is untouched. A non-numeric value throws
                        // here and lands in the inner catch.
                        if (result.has("folder_size")) {
                            folderSize = result.getString("folder_size");
                            amazonFolderSize = Long.parseLong(folderSize);
                            Logcat.e(TAG, "folderSize: " + folderSize);
                            // Stored as the raw string, so updateSBUI can show it on the next
                            // resume without a network call.
                            PreferenceData.setStringPref("uploaded_files_size", SBCloudBackupActivity.this, folderSize);
                        }

                        // The progress dialog is dismissed before branching, so it never stays up
                        // behind the alert or the started upload.
                        if (null != pd && pd.isShowing()) {
                            pd.dismiss();
                        }

                        if (uploadingFiles) {
                            // The server-reported used size plus the bytes still to upload must
                            // fit within limitUpload. The receiver sets that limit just before
                            // this task starts.
                            if ((totalSizeToProcess + amazonFolderSize) > limitUpload) {
                                Logcat.e("size reached","size limit reached");
                                alertNotEnoughSpace();
                            } else {
                                Utility.alert(SBCloudBackupActivity.this, "", getString(R.string.uploading) + "\n"
                                        + getString(R.string.check_in_notification_bar) + "\n\n"+ getString(R.string.upload_download_note));

                                // Passes the parallel lists that the receiver built during the
                                // size-check round.
                                uploadMultiple(folderList, notificationTitles, notificationProgressList, notificationCompleteList);
                            }
                        } else {
                            // After a finished upload, this redraws the bar with the freshly
                            // fetched size.
                            setSizeAndProgress();
                        }
                    } catch (Exception e) {
                        if (null != pd && pd.isShowing()) {
                            pd.dismiss();
                        }
                        Logcat.e(TAG, "exception:  "+e.getMessage());
                    }

                } else {
                    if (null != pd && pd.isShowing()) {
                        pd.dismiss();
                    }
                    // A null result is reported as no internet connection, whatever its cause.
                    Utility.alert(SBCloudBackupActivity.this, getString(R.string.error),
                            getString(R.string.no_internet_cnx_found));
                }
                super.onPostExecute(result);
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    }

    /**
     * Multi-choice dialog over R.array.mediatypes, where row 0 acts as select-all. The click
     * handler keeps mSelectedMediaTypes and the checked rows in step. OK passes sctype on to
     * moveToSignIn only when at least one row is chosen.
     */
    private void showOptionSelectionDialogue(final int sctype) {
        // Reset every time, so choices from an earlier dialog never carry over. The dialog starts
        // with no row checked.
        mSelectedMediaTypes = new ArrayList();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.multiselection_dialog_title)
                .setMultiChoiceItems(R.array.mediatypes, null,
                        new DialogInterface.OnMultiChoiceClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichItem, boolean isChecked) {
                                try {
                                    // If the user checked the item, add it to the selected items
                                    if (isChecked) {
                                        // Item 0 selects every media type
                                        if (whichItem == 0) {
                                            // Selecting row 0 puts 1 to 5 in the list without 0
                                            // itself. OK still proceeds because the list is
                                            // non-empty, and the sync loops skip any value outside
                                            // 1 to 5.
                                            mSelectedMediaTypes = new ArrayList<>();
                                            mSelectedMediaTypes.add(1);
                                            mSelectedMediaTypes.add(2);
                                            mSelectedMediaTypes.add(3);
                                            mSelectedMediaTypes.add(4);
                                            mSelectedMediaTypes.add(5);
                                            ((AlertDialog) dialog).getListView().setItemChecked(1, true);
                                            ((AlertDialog) dialog).getListView().setItemChecked(2, true);
                                            ((AlertDialog) dialog).getListView().setItemChecked(3, true);
                                            ((AlertDialog) dialog).getListView().setItemChecked(4, true);
                                            ((AlertDialog) dialog).getListView().setItemChecked(5, true);
                                        } else if (mSelectedMediaTypes.size() != 5) {
                                            // Checking rows one at a time: once 1 to 5 are all
                                            // present the list reaches five, so 0 is added and the
                                            // select-all row is checked. For example, checking 1,
                                            // 2, 3, 4 and then 5 gives [1,2,3,4,5] and then
                                            // [1,2,3,4,5,0].
                                            mSelectedMediaTypes.add(whichItem);

                                            if (mSelectedMediaTypes.size() == 5) {
                                                mSelectedMediaTypes.add(0);
                                                ((AlertDialog) dialog).getListView().setItemChecked(0, true);
                                            }
                                        } else {
                                            // When the list already holds five entries, any check
                                            // rebuilds the full set 0 to 5 and checks every row.
                                            mSelectedMediaTypes = new ArrayList<>();
                                            mSelectedMediaTypes.add(0);
                                            mSelectedMediaTypes.add(1);
                                            mSelectedMediaTypes.add(2);
                                            mSelectedMediaTypes.add(3);
                                            mSelectedMediaTypes.add(4);
                                            mSelectedMediaTypes.add(5);

                                            ((AlertDialog) dialog).getListView().setItemChecked(0, true);
                                            ((AlertDialog) dialog).getListView().setItemChecked(1, true);
                                            ((AlertDialog) dialog).getListView().setItemChecked(2, true);
                                            ((AlertDialog) dialog).getListView().setItemChecked(3, true);
                                            ((AlertDialog) dialog).getListView().setItemChecked(4, true);
                                            ((AlertDialog) dialog).getListView().setItemChecked(5, true);
                                        }
                                    } else {
                                        // Else, if the item is already in the array, remove it
                                        if (whichItem == 0) {
                                            // Unchecking select-all clears every choice and every
                                            // row.
                                            mSelectedMediaTypes = new ArrayList<>();

                                            ((AlertDialog) dialog).getListView().setItemChecked(0, false);
                                            ((AlertDialog) dialog).getListView().setItemChecked(1, false);
                                            ((AlertDialog) dialog).getListView().setItemChecked(2, false);
                                            ((AlertDialog) dialog).getListView().setItemChecked(3, false);
                                            ((AlertDialog) dialog).getListView().setItemChecked(4, false);
                                            ((AlertDialog) dialog).getListView().setItemChecked(5, false);
                                        } else {
                                            // With everything chosen the list holds 0 as well, so
                                            // 0 is dropped together with the unchecked row, and
                                            // the select-all row is cleared. The Integer casts
                                            // make remove match by value, since remove(int) would
                                            // drop by position. For example, [1,2,3,4,5,0] with
                                            // row 2 unchecked becomes [1,3,4,5].
                                            if(mSelectedMediaTypes.size() >= 5) {
                                                mSelectedMediaTypes.remove((Integer) 0);
                                            }
                                            mSelectedMediaTypes.remove((Integer) whichItem);

                                            ((AlertDialog) dialog).getListView().setItemChecked(0, false);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        })
                // Set the action buttons
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // An empty choice only shows a toast. The dialog still closes, as a
                        // standard button dismisses it.
                        if(mSelectedMediaTypes.size() == 0) {
                            Toast.makeText(SBCloudBackupActivity.this, R.string.please_select_option, Toast.LENGTH_SHORT).show();
                        } else {
                            moveToSignIn(sctype);
                        }

                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        builder.create();
        builder.show();
    }

    /**
     * Dispatches SA_UPLOAD to uploadFilesNew and SA_DOWNLOAD to downloadFilesNew. Any other value
     * does nothing, and errors are only printed.
     */
    private void moveToSignIn(int type) {
        try {
            if (type == SA_UPLOAD) {
                Logcat.e(TAG, "moveToSignIn upload");
                uploadFilesNew();
            } else if (type == SA_DOWNLOAD) {
                Logcat.e(TAG, "moveToSignIn download");
                downloadFilesNew();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * A result for SA_UPLOAD or SA_DOWNLOAD with RESULT_OK continues into the matching sync
     * method. Every other result is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SA_UPLOAD) {
            if (resultCode != Activity.RESULT_OK) {
                return;
            } else {
                try {
                    uploadFilesNew();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            try {
                if (requestCode == SA_DOWNLOAD && resultCode == Activity.RESULT_OK) {
                    downloadFilesNew();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        isLoginOpen = false;
    }

    // **************Upload files to amazon***************
    public void uploadFilesNew() {
        try {
            // Cleared so the nothing-to-upload alert can appear again in this new round.
            isDialogOpen = false;
            if (Utility.isOnline(SBCloudBackupActivity.this)) {
                int syncingType = AmazonSyncService.getRunningSync();
                if (syncingType == 0) {
                    String userId = Constants.getAmazonFolder(SBCloudBackupActivity.this);
                    // Without an account folder, the stored password, passkey flag, phone number,
                    // folder name and used size are cleared. The user is then sent to sign-in, to
                    // recharge, or to the premium prompt, depending on plan and status, and nothing
                    // is uploaded.
                    if (userId != null && !userId.isEmpty()) {
                        userId.trim();
                    } else {
                        PreferenceData.setStringPref("password", SBCloudBackupActivity.this, "");
                        Utility.setPassKey(SBCloudBackupActivity.this, false);
                        Utility.savePhoneNumber(SBCloudBackupActivity.this, "");
                        PreferenceData.setStringPref("amazon_folder", SBCloudBackupActivity.this, "");
                        PreferenceData.setStringPref("uploaded_files_size", SBCloudBackupActivity.this, "");
                        if (Utility.isUserPremium(SBCloudBackupActivity.this)) {
                            if (Utility.isActiveUser) {
                                if (PreferenceData.getBooleanPref("sign_out", SBCloudBackupActivity.this)) {
                                    Intent signInIntent = new Intent(SBCloudBackupActivity.this, SBSignInUpActivity.class);
                                    signInIntent.putExtra("isFree", true);
                                    signInIntent.putExtra("isAlreadyUser", true);
                                    signInIntent.putExtra("tab_type", "0");
                                    signInIntent.putExtra("disableSignup", true);
                                    startActivity(signInIntent);
                                } else {
                                    Intent signInIntent = new Intent(SBCloudBackupActivity.this, SBSignInUpActivity.class);
                                    signInIntent.putExtra("isFree", true);
                                    signInIntent.putExtra("isAlreadyUser", true);
                                    signInIntent.putExtra("tab_type", "0");
                                    signInIntent.putExtra("disableSignup", false);
                                    startActivity(signInIntent);
                                }
                            } else {
                                Utility.alertRecharge(SBCloudBackupActivity.this);
                            }
                        } else {
                            showAlertDialogForPremium();
                        }
                        return;
                    }

                    // Entries are Integer row indexes from the dialog. equals(1) boxes the
                    // literal, so matching is by value, and index 0 matches none of these tests.
                    for (Object selectedMediaType : mSelectedMediaTypes) {
                        if(selectedMediaType.equals(1)) {
                            syncImagesUpload = true;
                        }

                        if(selectedMediaType.equals(2)) {
                            syncVideosUpload = true;
                        }

                        if(selectedMediaType.equals(3)) {
                            syncAudiosUpload = true;
                        }

                        if(selectedMediaType.equals(4)) {
                            syncDocumentsUpload = true;
                        }

                        if(selectedMediaType.equals(5)) {
                            // Contacts bypass the service. With no stored contacts, or with all of
                            // them already uploaded, the user gets only a notification and an
                            // alert.
                            ArrayList<PrivateContacts> contactList = DatabaseFunctions.getContacts();
                            if (contactList != null && contactList.size() > 0) {
                                // upload contact
                                boolean isContactsToUpload = DatabaseFunctions.areContactsNotUploaded();
                                if (isContactsToUpload) {
                                    setNotification(NOTIFICATION_ID_CONTACTS,
                                            getString(R.string.uploading_contacts),
                                            getString(R.string.uploading));

                                    Utility.alert(SBCloudBackupActivity.this, getString(R.string.uploading_contacts),
                                            getString(R.string.uploading) + "\n"
                                                    + getString(R.string.check_in_notification_bar));

                                    // UploadContacts receives the account folder name as its
                                    // argument.
                                    new UploadContacts(SBCloudBackupActivity.this).execute(userId);
                                } else {
                                    setNotification(NOTIFICATION_ID_CONTACTS, getString(R.string.uploading_contacts),
                                            getString(R.string.contacts_already_uploaded));
                                    Utility.alert(SBCloudBackupActivity.this, getString(R.string.uploading_contacts),
                                            getString(R.string.contacts_already_uploaded));
                                }
                            } else {
                                setNotification(NOTIFICATION_ID_CONTACTS, getString(R.string.uploading_contacts),
                                        getString(R.string.no_contacts_to_upload));
                                Utility.alert(SBCloudBackupActivity.this, getString(R.string.uploading_contacts),
                                        getString(R.string.no_contacts_to_upload));
                            }
                        }
                    }

                    // Only media types go through the size check, so a contacts-only choice ends
                    // here.
                    if (syncImagesUpload ||syncVideosUpload || syncAudiosUpload || syncDocumentsUpload) {
                        processSyncUpload();
                    }
                } else if (syncingType == 3) {
                    Toast.makeText(SBCloudBackupActivity.this,
                            getResources().getString(R.string.download_is_already_running) + ". "
                                    + getResources().getString(R.string.try_again),
                            Toast.LENGTH_LONG).show();
                } else if (syncingType == 2) {
                    Toast.makeText(SBCloudBackupActivity.this,
                            getResources().getString(R.string.upload_is_already_running) + ". "
                                    + getResources().getString(R.string.try_again),
                            Toast.LENGTH_LONG).show();
                } else if (syncingType == 4) {
                    Toast.makeText(SBCloudBackupActivity.this,
                            getResources().getString(R.string.delete_is_already_running) + ". "
                                    + getResources().getString(R.string.try_again),
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(SBCloudBackupActivity.this,
                        getResources().getString(R.string.No_Internet_Connection), Toast.LENGTH_LONG).show();
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts one upload size-check round. It shows the blocking dialog, zeroes the counters and
     * the pending total, replaces the four lists, then sends a type 7 request for each flagged
     * media type. Replies arrive in mAmazonSyncServiceReceiver, which decides once intentCalls
     * equals totalIntent. For example, choosing images and videos sends three requests (images,
     * videos, thumbnails), so totalIntent ends at 3.
     */
    private void processSyncUpload() {

        try {
            pd.setMessage(getString(R.string.calculating_upload_size));
            pd.setCancelable(false);
            if (null != pd) {
                pd.show();
            }
            intentCalls = 0;
            totalIntent = 0;
            // Start every size check from a clean state
            totalSizeToProcess = 0L;
            folderList = new ArrayList<>();
            notificationTitles = new ArrayList<>();
            notificationProgressList = new ArrayList<>();
            notificationCompleteList = new ArrayList<>();
            if (mainIntent == null) {
                mainIntent = new Intent(SBCloudBackupActivity.this, AmazonSyncService.class);
            }
            // Requests go out in the order images, videos with thumbnails, audios, documents. The
            // receiver identifies each reply by its path, not by arrival order.
            if(syncImagesUpload){
                checkImagesSizeToUpload();
                syncImagesUpload = false;
            }
            if(syncVideosUpload){
                checkVideosSizeToUpload();
                syncVideosUpload = false;
            }
            if(syncAudiosUpload){
                checkAudiosSizeToUpload();
                syncAudiosUpload = false;
            }
            if(syncDocumentsUpload){
                checkDocsSizeToUpload();
                syncDocumentsUpload = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * totalIntent is raised before startService, so the count is in place before any reply can be
     * handled on this thread. The remote path is the account folder plus media folder 1, and type
     * 7 marks a pre-upload size check.
     */
    private void checkImagesSizeToUpload() {
        try {
            totalIntent++;
            String localFolderPath = Global.SDCARD_PATH + "/SecretBox/Images";
            mainIntent.putExtra("remote_folder_path", Constants.getAmazonFolder(SBCloudBackupActivity.this) + Utility.getMediaFolder(1));
            mainIntent.putExtra("notification_title", getString(R.string.checking_images_size));
            mainIntent.putExtra("local_folder_path", localFolderPath);
            mainIntent.putExtra("AmazonSyncType", 7);
            startService(mainIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Also queues the thumbnail check, so choosing videos adds two to totalIntent.
     */
    private void checkVideosSizeToUpload() {
        try {
            totalIntent++;
            String localFolderPath = Global.SDCARD_PATH + "/SecretBox/Videos";
            mainIntent.putExtra("remote_folder_path", Constants.getAmazonFolder(SBCloudBackupActivity.this) + Utility.getMediaFolder(2));
            mainIntent.putExtra("notification_title", getString(R.string.checking_videos_size));
            mainIntent.putExtra("local_folder_path", localFolderPath);
            mainIntent.putExtra("AmazonSyncType", 7);
            startService(mainIntent);
            checkThumbnailsSizeToUpload();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reached only through checkVideosSizeToUpload. Media folder index 0 pairs with the Thumbnails
     * local folder.
     */
    private void checkThumbnailsSizeToUpload() {
        try {
            totalIntent++;
            String localFolderPath = Global.SDCARD_PATH + "/SecretBox/Thumbnails";
            mainIntent.putExtra("remote_folder_path", Constants.getAmazonFolder(SBCloudBackupActivity.this) + Utility.getMediaFolder(0));
            mainIntent.putExtra("notification_title", getString(R.string.checking_thumbnails_size));
            mainIntent.putExtra("local_folder_path", localFolderPath);
            mainIntent.putExtra("AmazonSyncType", 7);
            startService(mainIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same pattern as the image check, with media folder 3 and the Audios local folder.
     */
    private void checkAudiosSizeToUpload() {
        try {
            totalIntent++;
            String localFolderPath = Global.SDCARD_PATH + "/SecretBox/Audios";
            mainIntent.putExtra("remote_folder_path", Constants.getAmazonFolder(SBCloudBackupActivity.this) + Utility.getMediaFolder(3));
            mainIntent.putExtra("notification_title", getString(R.string.checking_audios_size));
            mainIntent.putExtra("local_folder_path", localFolderPath);
            mainIntent.putExtra("AmazonSyncType", 7);
            startService(mainIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same pattern as the image check, with media folder 4 and the Documents local folder.
     */
    private void checkDocsSizeToUpload() {
        try {
            totalIntent++;
            String localFolderPath = Global.SDCARD_PATH + "/SecretBox/Documents";

            mainIntent.putExtra("remote_folder_path", Constants.getAmazonFolder(SBCloudBackupActivity.this) + Utility.getMediaFolder(4));
            mainIntent.putExtra("notification_title", getString(R.string.checking_docs_size));
            mainIntent.putExtra("local_folder_path", localFolderPath);
            mainIntent.putExtra("AmazonSyncType", 7);
            startService(mainIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles every broadcast from AmazonSyncService while it is registered. Progress and file
     * counts are only logged. An ActionComplete reply is counted and then routed by
     * AmazonSyncType: 7 and 9 collect size-check results into the parallel lists, 2 refreshes the
     * used size, and 3 encrypts the local media folders.
     */
    BroadcastReceiver mAmazonSyncServiceReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent)  {
            try {
                Logcat.e(TAG, "onReceive: ");
                if (intent.hasExtra("ActionProgress")) {
                    Logcat.e(TAG, "Progress : " + intent.getIntExtra("ActionProgress", 0));
                }

                if (intent.hasExtra("ActionFiles")) {
                    Logcat.e(TAG, "Files : " + intent.getIntExtra("ActionFiles", 0));
                }
                if (intent.hasExtra("ActionComplete")) {
                    // Counted before the type is examined, so type 2 and 3 completions also raise
                    // intentCalls. processSyncUpload and processSyncDownload zero it before the
                    // next round.
                    intentCalls++;
                    // size_to_process defaults to 0 when absent, which the branches below treat as
                    // already synced.
                    long totalSize = intent.getLongExtra("size_to_process", 0L);
                    String remotePath = intent.getStringExtra("remote_folder_path");
                    // 7: size check before upload
                    if (intent.getIntExtra("AmazonSyncType", 0) == 7) {
                        // A reply is matched by a substring of its remote path, tested in the
                        // order Images, Videos, Thumbnails, Audios, Documents; the first match
                        // wins.
                        if (remotePath.contains("Images")) {
                            if (totalSize > 0L) {
                                Logcat.e("Result", "upload" + intent.getStringExtra("remote_folder_path"));
                                folderList.add("Images");
                                notificationTitles.add(getString(R.string.uploading_images));
                                notificationProgressList.add(getString(R.string.processing));
                                notificationCompleteList.add(getString(R.string.uploaded_images_successfully));
                                totalSizeToProcess = totalSizeToProcess + totalSize;
                            } else {
                                Logcat.e("Result", "all Images are already synced uploaded");
                            }
                        } else if (remotePath.contains("Videos")) {
                            if (totalSize > 0L) {
                                Logcat.e("Result", "upload" + intent.getStringExtra("remote_folder_path"));
                                folderList.add("Videos");
                                notificationTitles.add(getString(R.string.uploading_videos));
                                notificationProgressList.add(getString(R.string.processing));
                                notificationCompleteList.add(getString(R.string.uploaded_videos_successfully));
                                totalSizeToProcess = totalSizeToProcess + totalSize;
                            } else {
                                Logcat.e("Result", "all Videos are already synced uploaded");
                            }
                        } else if (remotePath.contains("Thumbnails")) {
                            // Thumbnails with bytes are queued for upload like the other folders,
                            // but this branch leaves totalSizeToProcess unchanged.
                            if (totalSize > 0L) {
                                Logcat.e("Result", "upload" + intent.getStringExtra("remote_folder_path"));
                                folderList.add("Thumbnails");
                                notificationTitles.add(getString(R.string.uploading_thumbnails));
                                notificationProgressList.add(getString(R.string.processing));
                                notificationCompleteList.add(getString(R.string.uploaded_thumbnails_successfully));
                            } else {
                                Logcat.e("Result", "all Thumbnails are already synced uploaded");
                            }
                        } else if (remotePath.contains("Audios")) {
                            if (totalSize > 0L) {
                                Logcat.e("Result", "upload" + intent.getStringExtra("remote_folder_path"));
                                folderList.add("Audios");
                                notificationTitles.add(getString(R.string.uploading_audios));
                                notificationProgressList.add(getString(R.string.processing));
                                notificationCompleteList.add(getString(R.string.uploaded_audios_successfully));
                                totalSizeToProcess = totalSizeToProcess + totalSize;
                            } else {
                                Logcat.e("Result", "all audios are already synced uploaded");
                            }
                        } else if (remotePath.contains("Documents")) {
                            if (totalSize > 0L) {
                                Logcat.e("Result", "upload" + intent.getStringExtra("remote_folder_path"));
                                folderList.add("Documents");
                                notificationTitles.add(getString(R.string.uploading_docs));
                                notificationProgressList.add(getString(R.string.processing));
                                notificationCompleteList.add(getString(R.string.uploaded_docs_successfully));
                                totalSizeToProcess = totalSizeToProcess + totalSize;
                            } else {
                                Logcat.e("Result", "all Documents are already synced uploaded");
                            }
                        }

                        // The round is decided only once every request sent has replied. For
                        // example, with three requests and replies of 0, 500 and 0 bytes from
                        // images, videos and thumbnails, intentCalls goes 1, 2, 3. At 3,
                        // folderList holds only Videos, so the second branch runs.
                        if ((intentCalls == totalIntent) && folderList.size() == 0) {
                            intentCalls = 0;
                            Logcat.e("Nothing to upload", "Nothing to upload");
                            if (null != pd && pd.isShowing()) {
                                pd.dismiss();
                            }
                            if (!isDialogOpen) {
                                Logcat.e("Nothing to upload", "isDialogOpen");
                                isDialogOpen = true;
                                // Shown once per round because of isDialogOpen. The notification
                                // below is still posted each time this branch runs.
                                Utility.alert(SBCloudBackupActivity.this, "", getString(R.string.no_media_to_upload));
                            }
                            setNotification(NOTIFICATION_ID_MEDIA, getString(R.string.no_media_to_upload), "");
                        } else if ((intentCalls == totalIntent) && (folderList.size() > 0)) {
                            intentCalls = 0;
                            // limitUpload must be set before CheckAmazonFolderSize runs, because
                            // its onPostExecute compares pending plus used bytes against it.
                            // Example on a free account: 900 MiB used plus 200 MiB pending is 1100
                            // MiB, which exceeds the 1024 MiB limit, so the upload is refused.
                            if(Utility.isUserPremium(SBCloudBackupActivity.this)) {
                                limitUpload = 1000000000000L;
                            } else {
                                limitUpload = 1073741824L;
                            }
                            // Offline at this point, the dialog is closed and nothing starts.
                            // Online, CheckAmazonFolderSize makes the final space decision.
                            if(Utility.isOnline(SBCloudBackupActivity.this)) {
                                new CheckAmazonFolderSize(true).execute();
                            } else {
                                if (null != pd && pd.isShowing()) {
                                    pd.dismiss();
                                }
                                Toast.makeText(SBCloudBackupActivity.this,
                                        R.string.No_Internet_Connection, Toast.LENGTH_LONG).show();
                            }
                        }
                    // 9: size check before download
                    } else if (intent.getIntExtra("AmazonSyncType", 0) == 9) {
                        // Download checks mirror the upload branch, but they sum no sizes and no
                        // space limit applies before downloading.
                        if (remotePath.contains("Images")) {
                            if (totalSize > 0L) {
                                Logcat.e("Result", "Download" + intent.getStringExtra("remote_folder_path"));
                                folderList.add("Images");
                                notificationTitles.add(getString(R.string.downloading_images));
                                notificationProgressList.add(getString(R.string.processing));
                                notificationCompleteList.add(getString(R.string.download_images_successfully));

                            } else {
                                Logcat.e("Result", "all Images are already synced Download");
                            }
                        } else if (remotePath.contains("Videos")) {
                            if (totalSize > 0L) {
                                Logcat.e("Result", "Download" + intent.getStringExtra("remote_folder_path"));
                                folderList.add("Videos");
                                notificationTitles.add(getString(R.string.downloading_videos));
                                notificationProgressList.add(getString(R.string.processing));
                                notificationCompleteList.add(getString(R.string.download_videos_successfully));

                            } else {
                                Logcat.e("Result", "all Videos are already synced Download");
                            }
                        } else if (remotePath.contains("Thumbnails")) {
                            if (totalSize > 0L) {
                                folderList.add("Thumbnails");
                                notificationTitles.add(getString(R.string.downloading_thumbnails));
                                notificationProgressList.add(getString(R.string.processing));
                                notificationCompleteList.add(getString(R.string.downloaded_thumbnails_successfully));

                            } else {
                                Logcat.e("Result", "all Thumbnails are already synced Download");
                            }
                        } else if (remotePath.contains("Audios")) {
                            if (totalSize > 0L) {
                                Logcat.e("Result", "download" + intent.getStringExtra("remote_folder_path"));
                                folderList.add("Audios");
                                notificationTitles.add(getString(R.string.downloading_audios));
                                notificationProgressList.add(getString(R.string.processing));
                                notificationCompleteList.add(getString(R.string.download_audios_successfully));

                            } else {
                                Logcat.e("Result", "all Audios are already synced Download");
                            }
                        } else if (remotePath.contains("Documents")) {
                            if (totalSize > 0L) {
                                Logcat.e("Result", "Download" + intent.getStringExtra("remote_folder_path"));
                                folderList.add("Documents");
                                notificationTitles.add(getString(R.string.downloading_docs));
                                notificationProgressList.add(getString(R.string.processing));
                                notificationCompleteList.add(getString(R.string.download_docs_successfully));

                            } else {
                                Logcat.e("Result", "all Documents are already synced Download");
                            }
                        }
                        // Nothing to download: the alert uses the framework dialog from
                        // alertForMediaDownload, whose OK button clears isDialogOpen again.
                        if ((intentCalls == totalIntent) && (folderList.size() == 0)) {
                            Logcat.e("Nothing to upload", "isDialogOpen again :" + isDialogOpen);
                            if (!isDialogOpen) {
                                isDialogOpen = true;
                                alertForMediaDownload("", getString(R.string.no_media_to_download));
                            }
                            setNotification(NOTIFICATION_ID_MEDIA, getString(R.string.no_media_to_download), "");
                            Logcat.e("Nothing to download", "Nothing to download");
                            if ((null != pd) && (pd.isShowing())) {
                                pd.dismiss();
                            }
                            intentCalls = 0;
                        } else if ((intentCalls == totalIntent) && (folderList.size() > 0)) {
                            intentCalls = 0;
                            if ((null != pd) && (pd.isShowing())) {
                                pd.dismiss();
                            }

                            // Unlike the upload path, the download starts as soon as every reply
                            // is in, with no server size check.
                            Utility.alert(SBCloudBackupActivity.this, "", getString(R.string.downloading) + "\n"
                                    + getString(R.string.check_in_notification_bar));
                            downloadMultiple(folderList, notificationTitles, notificationProgressList, notificationCompleteList);
                        }
                    // 2: upload finished, refresh the used size
                    }else if(intent.getIntExtra("AmazonSyncType", 0) == 2){
                        folderList = new ArrayList<>();
                        notificationTitles = new ArrayList<>();
                        notificationProgressList = new ArrayList<>();
                        notificationCompleteList = new ArrayList<>();
                        if(Utility.isOnline(SBCloudBackupActivity.this)) {
                            new CheckAmazonFolderSize(false).execute();
                        }
                    // 3: download finished, encrypt the downloaded files
                    } else if(intent.getIntExtra("AmazonSyncType", 0) == 3){
                        folderList = new ArrayList<>();
                        notificationTitles = new ArrayList<>();
                        notificationProgressList = new ArrayList<>();
                        notificationCompleteList = new ArrayList<>();

                        Utility.encryptFileFromGivenDirectory(Global.SDCARD_PATH + "/SecretBox/Images",
                                1, SBCloudBackupActivity.this);
                        Utility.encryptFileFromGivenDirectory(Global.SDCARD_PATH + "/SecretBox/Videos",
                                2, SBCloudBackupActivity.this);
                        Utility.encryptFileFromGivenDirectory(Global.SDCARD_PATH + "/SecretBox/Audios",
                                3, SBCloudBackupActivity.this);
                        Utility.encryptFileFromGivenDirectory(Global.SDCARD_PATH + "/SecretBox/Documents",
                                4, SBCloudBackupActivity.this);
                    }

                    Logcat.e(TAG, "Completed : " + intent.getIntExtra("AmazonSyncType", 0));
                    Logcat.e(TAG, "Completed : " + intent.getStringExtra("remote_folder_path"));
                    Logcat.e(TAG, "size to process in main: " + intent.getLongExtra("size_to_process", 0L));
                }
                // A reply that carries only an error dismisses the dialog, but it is not counted
                // toward intentCalls.
                if (intent.hasExtra("ActionError")) {
                    Logcat.e(TAG, "Error : " + intent.getStringExtra("ActionError"));
                    if (null != pd && pd.isShowing()) {
                        pd.dismiss();
                    }
                }
            }catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Non-cancelable message with an OK button that only closes it.
     */
    void alert(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(SBCloudBackupActivity.this);
        builder.setCancelable(false);
        builder.setMessage(msg);

        builder.setNeutralButton(getString(R.string.ok),
                null);

        Logcat.d(TAG, "Showing alert dialog: " + msg);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Uses the framework AlertDialog rather than the support one. Its OK button is the only place
     * on the download side that clears isDialogOpen.
     */
    private void alertForMediaDownload(String title, String msg) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(SBCloudBackupActivity.this);
        builder.setTitle(title);
        builder.setMessage("" + msg);

        builder.setNeutralButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                isDialogOpen = false;
            }
        });
        android.app.AlertDialog mAlertDialog = builder.create();
        if (mAlertDialog != null && !mAlertDialog.isShowing()) {
            mAlertDialog.show();
        }
    }

    /**
     * Starts one type 2 service job for all listed folders. The remote and local roots are the
     * account folder and the SecretBox directory, and the four parallel lists tell the service
     * which subfolders to process and what to show in notification 1051. The title list goes under
     * the key notificaiton_title_list exactly as spelled, which the service must read with the
     * same key.
     */
    private void uploadMultiple(ArrayList<String> folderList,  ArrayList<String> notificationTitles,
                                ArrayList<String> notificationProgressList, ArrayList<String> notificationCompleteList) {
        try {
            // A fresh Intent is built instead of reusing mainIntent, so no leftover size-check
            // extras travel with it.
            Intent mainIntent = new Intent(SBCloudBackupActivity.this, AmazonSyncService.class);
            mainIntent.putExtra("remote_folder_path", Constants.getAmazonFolder(SBCloudBackupActivity.this));
            mainIntent.putExtra("notification_title", getString(R.string.uploading));
            mainIntent.putExtra("local_folder_path", Global.SDCARD_PATH + "/SecretBox/");
            mainIntent.putExtra("notification_id", 1051);
            mainIntent.putExtra("folder_list", folderList);
            mainIntent.putExtra("notificaiton_title_list", notificationTitles);
            mainIntent.putExtra("notification_progress_list", notificationProgressList);
            mainIntent.putExtra("notification_complete_list", notificationCompleteList);
            mainIntent.putExtra("AmazonSyncType", 2);
            startService(mainIntent);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Same as uploadMultiple, but with type 3, which the receiver later handles by encrypting the
     * local media folders.
     */
    private void downloadMultiple(ArrayList<String> folderList,  ArrayList<String> notificationTitles,
                                ArrayList<String> notificationProgressList, ArrayList<String> notificationCompleteList) {
        try {
            Intent mainIntent = new Intent(SBCloudBackupActivity.this, AmazonSyncService.class);
            mainIntent.putExtra("remote_folder_path", Constants.getAmazonFolder(SBCloudBackupActivity.this));
            mainIntent.putExtra("notification_title", getString(R.string.downloading));
            mainIntent.putExtra("local_folder_path", Global.SDCARD_PATH + "/SecretBox/");
            mainIntent.putExtra("notification_id", 1051);
            mainIntent.putExtra("folder_list", folderList);
            mainIntent.putExtra("notification_progress_list", notificationProgressList);
            mainIntent.putExtra("notification_complete_list", notificationCompleteList);
            mainIntent.putExtra("notificaiton_title_list", notificationTitles);
            mainIntent.putExtra("AmazonSyncType", 3);
            startService(mainIntent);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Tells the user the upload would exceed the plan limit. Premium active users get a toast
     * asking them to deselect types, premium inactive users get the recharge alert, and free users
     * get an upgrade dialog. Nothing is uploaded in any branch.
     */
    private void alertNotEnoughSpace() {
        try {
            if (Utility.isUserPremium(SBCloudBackupActivity.this)) {
                if (Utility.isActiveUser) {
                    Toast.makeText(this, getString(R.string.total_size_limit_crossed) + "\n" + getString(R.string.deselect_type_to_upload), Toast.LENGTH_LONG).show();
                } else {
                    Utility.alertRecharge(SBCloudBackupActivity.this);
                }
            } else {
                showPremiumDialog(getString(R.string.total_size_limit_crossed)+"\n"+getString(R.string.upgrade_account));
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Cancel has no listener and only closes the dialog. Upgrade follows the isOpenPageFlow
     * choice, and any error while building the dialog is swallowed.
     */
    private void showPremiumDialog(String message){
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(SBCloudBackupActivity.this);

            builder.setMessage(message);

            builder.setNegativeButton(getString(R.string.cancel_dialog), null);

            builder.setPositiveButton(getString(R.string.upgrade_now), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if(Utility.isOpenPageFlow(SBCloudBackupActivity.this))
                        Utility.OpenInExternalBrowser(SBCloudBackupActivity.this);
                    else {
                        Intent mIntent = new Intent(SBCloudBackupActivity.this, PremiumActivity.class);
                        startActivity(mIntent);
                    }
                }
            });
            builder.show();
        } catch (Exception ignored){
        }
    }

    //**************Download files from amazon***************
    public void downloadFilesNew() {
        try {
            if (Utility.isOnline(SBCloudBackupActivity.this)) {
                int syncingType = AmazonSyncService.getRunningSync();
                if (syncingType == 0) {
                    // A missing account folder resets the same stored account data as the upload
                    // path and routes the user by plan and status before returning.
                    String userId = Constants.getAmazonFolder(SBCloudBackupActivity.this);
                    Logcat.e(TAG,"downloadFilesNew userId :"+userId);
                    if (userId != null && !userId.isEmpty()) {
                        userId.trim();
                    } else {
                        PreferenceData.setStringPref("password", SBCloudBackupActivity.this, "");
                        Utility.setPassKey(SBCloudBackupActivity.this, false);
                        Utility.savePhoneNumber(SBCloudBackupActivity.this, "");
                        PreferenceData.setStringPref("amazon_folder", SBCloudBackupActivity.this, "");
                        PreferenceData.setStringPref("uploaded_files_size", SBCloudBackupActivity.this, "");
                        if (Utility.isUserPremium(SBCloudBackupActivity.this)) {
                            if (Utility.isActiveUser) {
                                if (PreferenceData.getBooleanPref("sign_out", SBCloudBackupActivity.this)) {
                                    Intent signInIntent = new Intent(SBCloudBackupActivity.this, SBSignInUpActivity.class);
                                    signInIntent.putExtra("isFree", true);
                                    signInIntent.putExtra("isAlreadyUser", true);
                                    signInIntent.putExtra("tab_type", "0");
                                    signInIntent.putExtra("disableSignup", true);
                                    startActivity(signInIntent);
                                } else {
                                    Intent signInIntent = new Intent(SBCloudBackupActivity.this, SBSignInUpActivity.class);
                                    signInIntent.putExtra("isFree", true);
                                    signInIntent.putExtra("isAlreadyUser", true);
                                    signInIntent.putExtra("tab_type", "0");
                                    signInIntent.putExtra("disableSignup", false);
                                    startActivity(signInIntent);
                                }
                            } else {
                                Utility.alertRecharge(SBCloudBackupActivity.this);
                            }
                        } else {
                            showAlertDialogForPremium();
                        }
                        return;
                    }

                    for (Object selectedMediaType : mSelectedMediaTypes) {
                        if (selectedMediaType.equals(1)) {
                            syncImagesDownload = true;
                        }

                        if (selectedMediaType.equals(2)) {
                            syncVideosDownload = true;
                        }

                        if (selectedMediaType.equals(3)) {
                            syncAudiosDownload = true;
                        }

                        if (selectedMediaType.equals(4)) {
                            syncDocumentsDownload = true;
                        }

                        if (selectedMediaType.equals(5)) {
                            // download contacts
                            setNotification(NOTIFICATION_ID_CONTACTS, getString(R.string.downloading_contacts),
                                    getString(R.string.downloading));
                            Utility.alert(SBCloudBackupActivity.this, getString(R.string.downloading_contacts),
                                    getString(R.string.downloading) + "\n"
                                            + getString(R.string.check_in_notification_bar));
                            // DownloadContacts gets the account folder name, as UploadContacts
                            // does on the upload side.
                            new DownloadContacts(SBCloudBackupActivity.this).execute(userId);
                        }
                    }

                    if(syncImagesDownload ||syncVideosDownload || syncAudiosDownload || syncDocumentsDownload) {
                        processSyncDownload();
                    }
                } else if (syncingType == 3) {
                    Toast.makeText(SBCloudBackupActivity.this,
                            getResources().getString(R.string.download_is_already_running) + ". "
                                    + getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                } else if (syncingType == 2) {
                    Toast.makeText(SBCloudBackupActivity.this, getResources().getString(R.string.upload_is_already_running) + ". "
                            + getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }else if (syncingType == 4) {
                    Toast.makeText(SBCloudBackupActivity.this, getResources().getString(R.string.delete_is_already_running) + ". "
                            + getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }else {
                Toast.makeText(SBCloudBackupActivity.this,
                        getResources().getString(R.string.No_Internet_Connection), Toast.LENGTH_LONG).show();
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts a type 9 size-check round. It resets counters and lists as the upload round does but
     * leaves totalSizeToProcess alone, because download replies never add to it.
     */
    private void processSyncDownload() {
        Logcat.e(TAG, "processSyncDownload");
        try{
            pd.setMessage(getString(R.string.calculating_download_size));
            pd.setCancelable(false);
            pd.show();

            totalIntent = 0;
            intentCalls = 0;
            // Start every size check from a clean state
            folderList = new ArrayList<>();
            notificationTitles = new ArrayList<>();
            notificationProgressList = new ArrayList<>();
            notificationCompleteList = new ArrayList<>();
            if(mainIntent == null){
                mainIntent = new Intent(SBCloudBackupActivity.this, AmazonSyncService.class);
            }
            if(syncImagesDownload){
                checkImagesSizeToDownload();
                syncImagesDownload = false;
            }
            if(syncVideosDownload){
                checkVideosSizeToDownload();
                syncVideosDownload = false;
            }
            if(syncAudiosDownload){
                checkAudiosSizeToDownload();
                syncAudiosDownload = false;
            }
            if(syncDocumentsDownload){
                checkDocsSizeToDownload();
                syncDocumentsDownload = false;
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    //check downloading file size
    private void checkImagesSizeToDownload(){
        // Uses the same remote and local paths as the upload check, but type 9 routes the reply to
        // the download branch of the receiver.
        try {
            totalIntent++;
            String localFolderPath = Global.SDCARD_PATH + "/SecretBox/Images";
            Logcat.e(TAG, "imagesPath : " + localFolderPath);
            mainIntent.putExtra("remote_folder_path", Constants.getAmazonFolder(SBCloudBackupActivity.this) + Utility.getMediaFolder(1));
            Logcat.e(TAG, "REMOTE_FOLDER_PATH : " + Constants.getAmazonFolder(SBCloudBackupActivity.this) + Utility.getMediaFolder(1));
            mainIntent.putExtra("notification_title", getString(R.string.checking_images_size));
            Logcat.e(TAG, "NOTIFICATION_TITLE : " + getString(R.string.checking_images_size));
            mainIntent.putExtra("local_folder_path", localFolderPath);
            Logcat.e(TAG, "LOCAL_FOLDER_PATH : " + localFolderPath);
            mainIntent.putExtra("AmazonSyncType", 9);
            Logcat.e(TAG, "KEY_AMAZON_SYNC_TYPE : 9");
            startService(mainIntent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void checkVideosSizeToDownload(){
        try {
            totalIntent++;
            String localFolderPath = Global.SDCARD_PATH + "/SecretBox/Videos";
            mainIntent.putExtra("remote_folder_path", Constants.getAmazonFolder(SBCloudBackupActivity.this) + Utility.getMediaFolder(2));
            mainIntent.putExtra("notification_title", getString(R.string.checking_videos_size));
            mainIntent.putExtra("local_folder_path", localFolderPath);
            mainIntent.putExtra("AmazonSyncType", 9);
            startService(mainIntent);
            // As with uploads, a videos check brings a thumbnails check, adding two to
            // totalIntent.
            checkThumbnailsSizeToDownload();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Media folder index 0 pairs with the Thumbnails local folder, as on the upload side.
     */
    private void checkThumbnailsSizeToDownload(){
        try {
            totalIntent++;
            String localFolderPath = Global.SDCARD_PATH + "/SecretBox/Thumbnails";
            mainIntent.putExtra("remote_folder_path", Constants.getAmazonFolder(SBCloudBackupActivity.this) + Utility.getMediaFolder(0));
            mainIntent.putExtra("notification_title", getString(R.string.checking_thumbnails_size));
            mainIntent.putExtra("local_folder_path", localFolderPath);
            mainIntent.putExtra("AmazonSyncType", 9);
            startService(mainIntent);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Same pattern as the image download check, with media folder 3 and the Audios local folder.
     */
    private void checkAudiosSizeToDownload(){
        try {
            totalIntent++;
            String localFolderPath = Global.SDCARD_PATH + "/SecretBox/Audios";
            mainIntent.putExtra("remote_folder_path", Constants.getAmazonFolder(SBCloudBackupActivity.this) + Utility.getMediaFolder(3));
            mainIntent.putExtra("notification_title", getString(R.string.checking_audios_size));
            mainIntent.putExtra("local_folder_path", localFolderPath);
            mainIntent.putExtra("AmazonSyncType", 9);
            startService(mainIntent);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Same pattern as the image download check, with media folder 4 and the Documents local
     * folder.
     */
    private void checkDocsSizeToDownload(){
        try{
            totalIntent++;
            String localFolderPath = Global.SDCARD_PATH + "/SecretBox/Documents";

            mainIntent.putExtra("remote_folder_path", Constants.getAmazonFolder(SBCloudBackupActivity.this) + Utility.getMediaFolder(4));
            mainIntent.putExtra("notification_title", getString(R.string.checking_docs_size));
            mainIntent.putExtra("local_folder_path", localFolderPath);
            mainIntent.putExtra("AmazonSyncType", 9);
            startService(mainIntent);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    //method to push notification to notification bar
    public void setNotification(int notificationId, String title, String text){
        try {
            contentIntent = PendingIntent.getActivity(SBCloudBackupActivity.this, 0, new Intent(),
                    PendingIntent.FLAG_ONE_SHOT);
            mNotifyManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            mBuilder = new NotificationCompat.Builder(SBCloudBackupActivity.this);

            mBuilder.setContentTitle(title)
                    .setContentText(text)
                    .setContentIntent(contentIntent)
                    .setSmallIcon(R.drawable.ic_launcher);
            String channelId = "" + 10001 + "_" + notificationId;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel mChannel = new NotificationChannel(channelId, "NOTIFICATION_CHANNEL_NAME", NotificationManager.IMPORTANCE_HIGH);
                mBuilder.setChannelId(channelId);
                mNotifyManager.createNotificationChannel(mChannel);
            }
            mNotifyManager.notify(notificationId, mBuilder.build());
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns true for any state other than denied, which in practice means granted.
     */
    private boolean hasPermissionToReadExternalStorage() {
        // Verify that the read external storage permission has not been denied.
        return ActivityCompat.checkSelfPermission(SBCloudBackupActivity.this,
                Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_DENIED;
    }

    /**
     * onRequestPermissionsResult listens for request code 1.
     */
    private void requestToReadExternalStorage() {
        try {
            ActivityCompat.requestPermissions(SBCloudBackupActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * On a grant, resumes whichever flow isUpload recorded, repeating the passkey check before
     * opening the media dialog. On a denial or an empty result, it explains why the permission is
     * needed and offers to ask again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        Logcat.e(TAG, "onRequestPermissionsResult");
        switch (requestCode){
            case 1: {
                try {
                    if (grantResults.length > 0
                            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                        if (isUpload == 1) {
                            isUpload = 1;
                            try {
                                if (checkForPassKey()) {
                                    showOptionSelectionDialogue(SA_UPLOAD);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (isUpload == 2) {
                            isUpload = 2;
                            try {
                                if (checkForPassKey()) {
                                    showOptionSelectionDialogue(SA_DOWNLOAD);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    } else {
                        showDialogPermission();
                    }
                }catch (Resources.NotFoundException e){
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Non-cancelable, so the user must choose: OK asks for the permission again, and Close leaves
     * it denied.
     */
    private void showDialogPermission(){
        AlertDialog.Builder builder = new AlertDialog.Builder(SBCloudBackupActivity.this);
        builder.setCancelable(false);
        builder.setMessage(R.string.read_external_storage_permission);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener(){

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                requestToReadExternalStorage();
            }
        });
        builder.setNegativeButton(getString(R.string.close), new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Sets the static SBMenuActivity.isOpen flag after the default back handling, matching the Up
     * button in onOptionsItemSelected.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        SBMenuActivity.isOpen = true;
    }
}
