/*
 * Lists the audio files kept in the SecretBox/Audios folder on external storage and lets the user
 * select some, then restore them through a decryption utility or delete them. processImageAnalysis
 * is the central refresh. It encrypts the folder's files, rebuilds the static mHideAudiosList, and
 * switches between the list and the empty view; it runs at creation, after returning from the scan
 * screen, and after a restore or delete. Edit mode lives in the static
 * Global.IS_HIDE_AUDIO_EDITING and is shown by swapping menu item 0 for items 1 and 2, hiding the
 * add menu and showing the select-all button. A cloud delete first starts a size check through the
 * sync service; a local broadcast receiver registered in onResume counts the completion replies
 * and then starts a multi-folder delete.
 */
package com.drasara.mybox;

import android.Manifest;
import android.app.AlertDialog;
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
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.github.clans.fab.FloatingActionMenu;
import com.ma.amazonsync.AmazonSyncService;
import com.drasara.mybox.amazon.Constants;
import com.drasara.mybox.interfaces.AdaptersListner;
import com.drasara.mybox.sb_adapters.HiddenAudioAdapter;
import com.drasara.mybox.sb_objects.Global;
import com.drasara.mybox.sb_objects.PreferenceData;
import com.drasara.mybox.sb_objects.SecretFile;
import com.drasara.mybox.utils.Logcat;
import com.drasara.mybox.utils.Utility;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Implements AdaptersListner so each HiddenAudioAdapter it creates can report selection changes
 * back through categoryItemClicked.
 */
public class AudiosTabActivity extends AppCompatActivity implements AdaptersListner {

    /**
     * Rebuilt by loadGridList on every refresh that finds files, so it stays null if the folder
     * has never had any; toggle checks for that, and the other callers rely on their catch blocks.
     */
    private HiddenAudioAdapter adapter;
    private ActionBar mActionBar;
    private RelativeLayout relativeTabImages, relativeTabVideos,relativeEmpty;
    private ListView listView;
    /**
     * Static and handed to the adapter. Each item's checked flag is the selection that restore and
     * delete read. processImageAnalysis assigns a new list, but restoreSelectedFiles clears and
     * refills the current one in place.
     */
    public static ArrayList<SecretFile> mHideAudiosList;
    public static NotificationManager mNotifyManager;
    public static NotificationCompat.Builder mBuilder;
    /**
     * Set to true just before the scan screen is opened, so the next onResume runs one refresh and
     * clears it again.
     */
    private boolean isFromAudioActivity = false;
    private static final String TAG = "AudiosTabActivity";
    /**
     * True means the next select-all press checks every item; false means it unchecks them.
     */
    private boolean selectAllToggle = true;
    private FloatingActionMenu menuAdd;
    private Button buttonSelectAll;
    /**
     * Holds this activity; it is passed to every new adapter so callbacks reach
     * categoryItemClicked.
     */
    AdaptersListner adaptersListner;
    public static final int NOTIFICATION_ID_DELETE_AUDIOS = 1022;
    PendingIntent contentIntent;
    /**
     * Reused by each size-check request; deleteMultiple builds its own local intent instead.
     */
    Intent mainIntent;
    /**
     * Progress dialog shown only while cloud sizes are calculated; the receiver dismisses it on
     * completion or error.
     */
    ProgressDialog pd;
    /**
     * Captured in onCreateOptionsMenu and null before that. Items 0, 1 and 2 are shown and hidden
     * by index to switch between normal and edit mode.
     */
    private Menu mMenu;
    /**
     * totalIntent counts size-check requests sent and intentCalls counts completion broadcasts
     * received. When the two are equal, every reply is in; both are zeroed before a new check.
     */
    private int totalIntent = 0;
    private int intentCalls = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try{
            // Runs before setContentView so the inflated layout already uses resources for the
            // chosen language.
            setLocale ();
            setContentView(R.layout.activity_sb_audios_tabs);
            // Resets edit state, because Global is static and could still hold true from an
            // earlier instance of this screen.
            adaptersListner = this;
            isFromAudioActivity = false;
            Global.IS_HIDE_AUDIO_EDITING = false;
            // This temp folder is passed to the listing call in processImageAnalysis and removed
            // again in onDestroy.
            Utility.createDirectories("/SecretBox/.temp/Audios");
            // These static fields on AmazonSyncService are set before this activity starts the
            // service. context holds the application, not this activity.
            AmazonSyncService.Clound_Sync_Title_Msg = getString(R.string.sb_cloud_sync);
            AmazonSyncService.Progressing_Msg = getString(R.string.processing);
            AmazonSyncService.context = getApplicationContext();
            AmazonSyncService.BucketName = "example-bucket";
            // Created once here and reused by deleteSelectedFiles for each cloud-size check.
            pd = new ProgressDialog(this);
            // Binds views and runs the first refresh. Every step is inside one try, so a failure
            // only prints a stack trace.
            initGlobal();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Applies the saved language to the default locale and to the base context's resources. If
     * nothing is saved, it stores the device language instead, so the next call takes the first
     * branch. For example, a stored "fr" becomes new Locale("fr"). Any exception is dropped
     * silently.
     */
    private void setLocale (){
        Logcat.e(TAG, "setLocale: " );
        try {
            String language = PreferenceData.getStringPref("language", this);
            Logcat.e(TAG, "setLocale: language: " + language);
            if ((language != null) && (language.length() > 0)) {

                Locale locale = new Locale(language);
                Locale.setDefault(locale);
                Configuration config = new Configuration();
                config.locale = locale;
                getBaseContext().getResources().updateConfiguration(config,
                        getBaseContext().getResources().getDisplayMetrics());
            }
            else
            {
                // Default Language
                Logcat.e(TAG, "setLocale: else: " );
                PreferenceData.setStringPref("language", this, Locale.getDefault().getLanguage());

            }
        }catch (Exception e){

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        try {
            // Removes the temp folder created in onCreate before the receiver is unregistered.
            Utility.deleteTempDirectory("/SecretBox/.temp/Audios");
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mAmazonSyncServiceReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Sets the static flag on SBMenuActivity before leaving, the same way the home button does
        // outside edit mode.
        SBMenuActivity.isOpen = true;
        finish();
    }

    @Override
    protected void onResume() {
        try {
            // The receiver accepts only local broadcasts with this action. It is unregistered in
            // onDestroy, and a registration from an earlier resume is dropped first.
            IntentFilter intentFilter = new IntentFilter("com.ma.amazonsync.AmazonSyncService");
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mAmazonSyncServiceReceiver);
            LocalBroadcastManager.getInstance(this).registerReceiver(mAmazonSyncServiceReceiver, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
            // Android requires super.onResume to be called, so it is still called here before
            // returning early and skipping the refresh.
            super.onResume();
            return;
        }
        try {

            // The refresh happens only on a return from the scan screen, so that new hidden files
            // appear; ordinary resumes keep the current list.
            if (isFromAudioActivity) {

                isFromAudioActivity = false;
                processImageAnalysis();

            }
        } catch (Exception e) {

        }
        super.onResume();
    }

    private void initGlobal(){
        try{
            // One try covers the whole method, so if any step fails, every later binding and
            // listener is skipped.
            mActionBar = getSupportActionBar();
            mActionBar.setElevation(0);
            modifyActionBar(R.string.multimedia_menu, R.drawable.ic_appbar_back , true);
            relativeTabImages = findViewById(R.id.relative_tab_photos);
            relativeTabVideos = findViewById(R.id.relative_tab_videos);
            listView = findViewById(R.id.listview_audio);
            relativeEmpty = findViewById(R.id.relative_empty);
            // Starts with the empty view showing; processImageAnalysis at the end switches to the
            // list if files are found.
            listView.setVisibility(View.GONE);
            relativeEmpty.setVisibility(View.VISIBLE);
            menuAdd = findViewById(R.id.menu_add);
            buttonSelectAll = findViewById(R.id.button_select_all);
            menuAdd.setClosedOnTouchOutside(true);
            menuAdd.showMenuButton(true);

            buttonSelectAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggle();
                }
            });

            menuAdd.setOnMenuButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without read permission the request dialog is shown, and
                    // onRequestPermissionsResult finishes the launch if access is granted.
                    if (!hasPermissionToReadExternalStorage()) {
                        requestToReadExternalStorage();
                    }else {
                        int syncingType = AmazonSyncService.getRunningSync();
                        Logcat.e(TAG, "checkUserStatus syncingType : " + syncingType);

                        // Sync states 2, 3 and 4 are the ones deleteSelectedFiles reports as
                        // already running. While one is active, the scan screen is not opened.
                        if (syncingType == 2 || syncingType == 3 || syncingType == 4)
                        {
                            Toast.makeText(AudiosTabActivity.this, R.string.backup_wait_msg, Toast.LENGTH_LONG).show();
                        }
                        else {
                            isFromAudioActivity = true;
                            Intent intent = new Intent(AudiosTabActivity.this,ScannedAudioActivity.class);
                            startActivity(intent);
                        }
                    }


                }
            });

            relativeTabImages.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Each tab starts its sibling activity and finishes this one with no
                    // animation, so tab screens replace each other instead of stacking.
                    Intent intent = new Intent(AudiosTabActivity.this,PhotosTabActivity.class);
                    AudiosTabActivity.this.startActivity(intent);
                    AudiosTabActivity.this.overridePendingTransition(0, 0);
                    AudiosTabActivity.this.finish();


                }
            });
            relativeTabVideos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(AudiosTabActivity.this,VideosTabActivity.class);
                    AudiosTabActivity.this.startActivity(intent);
                    AudiosTabActivity.this.overridePendingTransition(0, 0);
                    AudiosTabActivity.this.finish();
                }
            });

            // Runs before the options menu exists. onCreateOptionsMenu then sets item 0 itself
            // from the list it finds.
            processImageAnalysis();

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.multimedia_menu, menu);
        mMenu = menu;

        // Item 0 appears only when there are hidden audios; with an empty or null list it is
        // hidden.
        if(mHideAudiosList != null && mHideAudiosList.size()>0){
            mMenu.getItem(0).setVisible(true);
        }else{
            mMenu.getItem(0).setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        try {
            // Handle item selection
            if(item.getItemId() == android.R.id.home){
                // In edit mode, home leaves edit mode instead of closing the screen.
                if (Global.IS_HIDE_AUDIO_EDITING)
                    actionBarCloseClick();
                else
                {
                    SBMenuActivity.isOpen = true;
                    finish();
                }

            }

            if(item.getItemId() == R.id.action_restore){
                actionBarRestoreClick();
            }
            if(item.getItemId() == R.id.action_delete){
                actionbarDeleteClick();
            }

            if(item.getItemId() == R.id.action_edit){
                int syncingType = AmazonSyncService.getRunningSync();
                Logcat.e(TAG, "checkUserStatus syncingType : " + syncingType);

                // Edit mode can be entered only when no sync in states 2, 3 or 4 is running;
                // otherwise the tap does nothing.
                if (syncingType != 3 && syncingType != 2 && syncingType != 4)
                {
                    // Entering edit mode hides item 0, shows items 1 and 2, hides the add menu and
                    // shows select-all. actionBarCloseClick reverses each of these steps.
                    Global.IS_HIDE_AUDIO_EDITING  = true;
                    try{
                        mMenu.getItem(0).setVisible(false);
                        mMenu.getItem(1).setVisible(true);
                        mMenu.getItem(2).setVisible(true);
                        menuAdd.showMenuButton(false);
                        menuAdd.setVisibility(View.GONE);
                        buttonSelectAll.setVisibility(View.VISIBLE);

                        modifyActionBar(R.string.select_audios, R.drawable.ic_appbar_close , true);
                        buttonSelectAll.setText(getString(R.string.select_all));
                    }catch (Exception e){
                        Logcat.e(TAG, "Hide Action bar item: " + e.toString());
                    }
                    try {
                        // Redraws the rows for the edit state. The adapter is null when no files
                        // were ever listed, and the catch absorbs that case.
                        adapter.notifyDataSetChanged();
                    }catch (Exception e){
                        Logcat.e(TAG,"onOptionsItemSelected Edit"+ e.toString());
                    }
                }

            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return super.onOptionsItemSelected(item);
    }
    /**
     * Unchecks every item so that leaving edit mode does not carry a selection into the next one.
     */
    private void setAudioUnSelected(){
        if(mHideAudiosList != null){
            for(int i = 0; i < mHideAudiosList.size(); i++){
                mHideAudiosList.get(i).setChecked(false);
            }
        }
    }
    /**
     * Normal mode passes the back icon and edit mode passes the close icon; the same home item is
     * routed by Global.IS_HIDE_AUDIO_EDITING in onOptionsItemSelected.
     */
    private void modifyActionBar(int title, int drawable, boolean isBackBtn){
        mActionBar.setTitle(title);
        mActionBar.setHomeAsUpIndicator(drawable);
        mActionBar.setHomeButtonEnabled(isBackBtn);
        mActionBar.setDisplayHomeAsUpEnabled(isBackBtn);
    }

    /**
     * Applies the current flag to every item, then flips it and updates the labels. Starting from
     * true, all items become checked, the button reads deselect all, and the flag becomes false.
     */
    private void toggle() {
        try {
            if (mHideAudiosList != null) {
                for (int i = 0; i < mHideAudiosList.size(); i++) {
                    mHideAudiosList.get(i).setChecked(selectAllToggle);
                }
            }

            if (selectAllToggle) {
                selectAllToggle = false;
                buttonSelectAll.setText(getString(R.string.deselect_all));
                mActionBar.setTitle(R.string.all_selected);

            } else {
                selectAllToggle = true;
                buttonSelectAll.setText(getString(R.string.select_all));
                mActionBar.setTitle(R.string.select_audios);

            }

            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Leaves edit mode. Checks are cleared before notifyDataSetChanged so the redrawn rows show
     * nothing selected.
     */
    private void actionBarCloseClick(){
        try{

            buttonSelectAll.setVisibility(View.GONE);
            mMenu.getItem(0).setVisible(true);
            mMenu.getItem(1).setVisible(false);
            mMenu.getItem(2).setVisible(false);
            menuAdd.showMenuButton(true);
            menuAdd.setVisibility(View.VISIBLE);
            Global.IS_HIDE_AUDIO_EDITING = false;
            modifyActionBar(R.string.multimedia_menu, R.drawable.ic_appbar_back , true);
            setAudioUnSelected();
            adapter.notifyDataSetChanged();
        }catch (Exception e){

        }
    }
    /**
     * Opens the confirmation dialog only if at least one item is checked; otherwise a toast asks
     * for a selection. With an empty or null list it only logs.
     */
    private void actionBarRestoreClick() {

        try{
            Logcat.e(TAG, "actionBarRestoreClick " );


            if(mHideAudiosList != null && mHideAudiosList.size() > 0){
                boolean anySelected = false;

                for(int i=0;i<mHideAudiosList.size();i++){

                    if (mHideAudiosList.get(i).isChecked()) {
                        anySelected = true;
                        break;
                    }
                }
                Logcat.e(TAG, "anySelected: " + anySelected);


                if (anySelected) {
                    openRestoreDialog();
                } else {
                    Toast.makeText(this, getString(R.string.please_select_audio_to_restore), Toast.LENGTH_LONG).show();
                }
            }else {
                Logcat.e(TAG, "mHideAudiosList: null " );
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * A new adapter is built each time because processImageAnalysis replaces the list object, so
     * an old adapter would still point at the previous list.
     */
    private void loadGridList(){
        try {
            listView.setVisibility(View.VISIBLE);
            relativeEmpty.setVisibility(View.GONE);
            adapter = new HiddenAudioAdapter(this,mHideAudiosList,adaptersListner);
            listView.setAdapter(adapter);
        }catch (Exception e){
            Logcat.e(TAG,"Load Grid List : "+ e.toString());
        }

    }
    /**
     * Cancel does nothing; Yes starts the background restore.
     */
    private void openRestoreDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(getResources().getString(R.string.restore_audios_dialog_title));
        alertDialog.setMessage(getResources().getString(R.string.restore_audios_dialog_confirmation_message));
        alertDialog.setNegativeButton(getString(R.string.cancel_dialog),

                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        alertDialog.setPositiveButton(getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        restoreSelectedFiles();
                    }
                });

        AlertDialog alert = alertDialog.create();
        alert.show();
    }
    private void restoreSelectedFiles() {

        // pd here is a separate dialog from the activity field. updatedVideosAfterRestore collects
        // the items that stay hidden: unchecked ones and those whose decryption threw.
        new AsyncTask<Void, Void, Boolean>() {
            ProgressDialog pd;
            ArrayList<SecretFile> updatedVideosAfterRestore;
            int count = 0;

            @Override
            protected void onPreExecute() {
                pd = new ProgressDialog(AudiosTabActivity.this);
                pd.setCancelable(false);
                pd.setMessage(getString(R.string.restoring));
                pd.show();
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    if (mHideAudiosList != null && mHideAudiosList.size() > 0) {

                        updatedVideosAfterRestore = new ArrayList<>();

                        for (int index = 0; index < mHideAudiosList.size(); index++) {
                            if (mHideAudiosList.get(index).isChecked()) {

                                // Any checked item sets count to 1, and onPostExecute uses that to
                                // choose between resetting the screen and showing a toast.
                                count = 1;

                                String savePathBeforeFixing = mHideAudiosList.get(index).getFullUrl();
                                Logcat.e(TAG, "savePathBeforeFixing: " + savePathBeforeFixing);


                                // Splits the stored path at its last slash. "/x/Audios/SBE_a.mp3"
                                // gives the directory "/x/Audios/" and the name "SBE_a.mp3", which
                                // becomes "a.mp3" and so the path "/x/Audios/a.mp3". With no
                                // slash, lastIndexOf returns -1, the directory is empty and the
                                // name is the whole string.
                                String urlWithoutFileName = savePathBeforeFixing
                                        .substring(0,
                                                savePathBeforeFixing.lastIndexOf('/') + 1);

                                Logcat.e(TAG, "urlWithoutFileName: " + urlWithoutFileName);

                                String filename = savePathBeforeFixing.substring(savePathBeforeFixing.lastIndexOf('/') + 1);
                                Logcat.e(TAG, "fileName: " + filename);

                                // Strip the "SBE_" prefix from the hidden file name
                                if (filename.startsWith("SBE_")) {
                                    filename = filename.substring(4);
                                }
                                Logcat.e(TAG, "new file name: " + filename);


                                String savePath = urlWithoutFileName + filename;
                                Logcat.e(TAG, "savePath: " + savePath);

                                // Built from the item's new file name under SecretBox/Audios, the
                                // same path deleteSelectedFiles removes.
                                String sdcardPath = Global.SDCARD_PATH
                                        + "/SecretBox/Audios/"
                                        + mHideAudiosList.get(index).getNewFilename();

                                try {
                                    Utility.cryptoDecryption(savePath, sdcardPath, AudiosTabActivity.this);
                                } catch (Exception e) {
                                    // If decryption fails, the item stays in the kept list, so it
                                    // is still shown after the restore.
                                    updatedVideosAfterRestore.add(mHideAudiosList.get(index));
                                    Logcat.e(TAG, "decryptionFile Exception: " + e.toString());
                                }

                                // Asks the media scanner to index the restored path. This runs
                                // even when decryption threw.
                                MediaScannerConnection.scanFile(AudiosTabActivity.this, new String[]{savePath}, null, null);
                            } else {
                                updatedVideosAfterRestore.add(mHideAudiosList.get(index));
                            }
                        }
                    }
                } catch (Exception e) {

                }

                // onPostExecute branches on count, not on this return value.
                return null;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {

                try {
                    // The dialog is dismissed first so it closes even if a later step throws into
                    // the silent catch.
                    pd.dismiss();
                    Utility.GalleryRefresh(AudiosTabActivity.this);
                    // Leaves edit mode, refills the shared list in place with the kept items, then
                    // rescans the folder with processImageAnalysis.
                    if((count>0)){
                        buttonSelectAll.setVisibility(View.GONE);
                        mMenu.getItem(0).setVisible(true);
                        mMenu.getItem(1).setVisible(false);
                        mMenu.getItem(2).setVisible(false);
                        menuAdd.showMenuButton(true);
                        menuAdd.setVisibility(View.VISIBLE);
                        Global.IS_HIDE_AUDIO_EDITING = false;
                        modifyActionBar(R.string.multimedia_menu, R.drawable.ic_appbar_back , true);
                        mHideAudiosList.clear();
                        mHideAudiosList.addAll(updatedVideosAfterRestore);
                        adapter.notifyDataSetChanged();
                        processImageAnalysis();
                    }else{
                        Toast.makeText(AudiosTabActivity.this, getString(R.string.please_select_audio_to_restore), Toast.LENGTH_LONG).show();
                    }
                }catch (Exception e){

                }
                super.onPostExecute(aBoolean);
            }
        }.execute();
    }
    /**
     * Uses the same any-checked test as actionBarRestoreClick before asking for confirmation.
     */
    private void actionbarDeleteClick() {

        try{
            Logcat.e(TAG, "actionbarDeleteClick " );

            if(mHideAudiosList != null && mHideAudiosList.size() > 0){
                boolean anySelected = false;

                for(int i=0;i<mHideAudiosList.size();i++){

                    if (mHideAudiosList.get(i).isChecked()) {
                        anySelected = true;
                        break;
                    }
                }
                Logcat.e(TAG, "anySelected: " + anySelected);


                if (anySelected) {
                    deleteConfirmation();
                } else {
                    Toast.makeText(this, getString(R.string.please_select_audio_to_delete), Toast.LENGTH_LONG).show();
                }
            }else {
                Logcat.e(TAG, "mHideAudiosList: null " );
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * When syncDelete is true and any sync is active, nothing is deleted; states 2, 3 and 4 each
     * get their own toast, and other nonzero states get none. Otherwise each checked file is
     * deleted under SecretBox/Audios. When cloud deletion is requested, each local success also
     * shows the progress dialog and starts a size check.
     */
    private void deleteSelectedFiles(boolean syncDelete) {
        try {
            int syncingType = AmazonSyncService.getRunningSync();
            if (syncDelete && syncingType != 0) {
                Logcat.e(TAG, "Cloud sync already running");

                if (syncingType == 3) {
                    Toast.makeText(AudiosTabActivity.this,
                            getResources().getString(R.string.download_is_already_running) + ". " + getResources().getString(R.string.try_again),
                            Toast.LENGTH_LONG).show();
                } else if (syncingType == 2) {
                    Toast.makeText(AudiosTabActivity.this,
                            getResources().getString(R.string.upload_is_already_running) + ". " + getResources().getString(R.string.try_again),
                            Toast.LENGTH_LONG).show();
                } else if (syncingType == 4) {
                    Toast.makeText(AudiosTabActivity.this,
                            getResources().getString(R.string.delete_is_already_running) + ". " + getResources().getString(R.string.try_again),
                            Toast.LENGTH_LONG).show();
                }

            } else {
                try {
                    if (mHideAudiosList != null && mHideAudiosList.size() > 0) {
                        boolean atleastOneSelected = false;

                        for (int index = 0; index < mHideAudiosList.size(); index++) {
                            if (mHideAudiosList.get(index).isChecked()) {
                                String filePath = Global.SDCARD_PATH + "/SecretBox/Audios/" + mHideAudiosList.get(index).getNewFilename();
                                boolean isSuccess = Utility.deleteFile(filePath);
                                if (isSuccess) {
                                    if (syncDelete) {
                                        pd.setMessage(getString(R.string.calculating_delete_size));
                                        pd.setCancelable(false);
                                        pd.show();
                                        // The counters are zeroed before checkAudiosSizeToDelete
                                        // increments totalIntent, so the receiver compares against
                                        // a fresh count.
                                        intentCalls = 0;
                                        totalIntent = 0;
                                        checkAudiosSizeToDelete();
                                    }
                                } else {
                                    // A failed deletion only shows a toast; the item still counts
                                    // as selected, so the screen still leaves edit mode.
                                    Toast.makeText(this, getString(R.string.audio_not_deleted), Toast.LENGTH_SHORT).show();
                                }

                                atleastOneSelected = true;
                            }
                        }

                        // Leaves edit mode and rescans, so deleted files drop out of the list.
                        if (atleastOneSelected) {
                            try {

                                buttonSelectAll.setVisibility(View.GONE);
                                mMenu.getItem(0).setVisible(true);
                                mMenu.getItem(1).setVisible(false);
                                mMenu.getItem(2).setVisible(false);
                                menuAdd.showMenuButton(true);
                                menuAdd.setVisibility(View.VISIBLE);
                                Global.IS_HIDE_AUDIO_EDITING = false;
                                modifyActionBar(R.string.multimedia_menu, R.drawable.ic_appbar_back , true);
                                processImageAnalysis();
                            } catch (Exception e) {
                                Logcat.e(TAG, "DeleteAudios Error : " + e.toString());
                            }
                        } else {
                            Toast.makeText(this, getString(R.string.please_select_audio_to_delete),
                                    Toast.LENGTH_LONG).show();
                        }

                    }
                } catch (Exception e) {

                }
            }
        } catch (Resources.NotFoundException e) {
            // Only resource lookup failures are caught at this level; the deletion branch has its
            // own catch-all.
            e.printStackTrace();
        }
    }
    private void checkAudiosSizeToDelete() {
        try{

            // Incremented before the service starts, so the receiver knows how many completion
            // replies to wait for.
            totalIntent ++;
            String localFolderPath = Global.SDCARD_PATH + "/SecretBox/Audios";
            mainIntent = new Intent(this, AmazonSyncService.class);
            mainIntent.putExtra("remote_folder_path", Constants.getAmazonFolder(this) + Utility.getMediaFolder(3));
            mainIntent.putExtra("notification_title", getString(R.string.checking_audios_size));
            mainIntent.putExtra("local_folder_path", localFolderPath);
            // Type 11 is the value the receiver matches to collect folders for deletion. The
            // remote path uses the same media code, 3, that processImageAnalysis uses for the
            // local scan.
            mainIntent.putExtra("AmazonSyncType", 11);
            startService(mainIntent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * The four lists run in parallel: index i in each one describes the same folder. The service
     * is started with type 4 and notification id 1051.
     */
    private void deleteMultiple(ArrayList<String> folderList,ArrayList<String> notificationTitles,ArrayList<String> notificationProgressList,ArrayList<String> notificationCompleteList) {
        try{
            Intent mainIntent;
            mainIntent = new Intent(this, AmazonSyncService.class);
            mainIntent.putExtra("remote_folder_path", Constants.getAmazonFolder(this));
            mainIntent.putExtra("notification_title", getString(R.string.deleting_audios_from_cloud));
            mainIntent.putExtra("local_folder_path", Global.SDCARD_PATH + "/SecretBox/");
            mainIntent.putExtra("notification_id", 1051);
            mainIntent.putExtra("folder_list", folderList);
            mainIntent.putExtra("notificaiton_title_list", notificationTitles);
            mainIntent.putExtra("notification_progress_list", notificationProgressList);
            mainIntent.putExtra("notification_complete_list", notificationCompleteList);
            mainIntent.putExtra("AmazonSyncType", 4);
            startService(mainIntent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Goes straight to the local-only dialog, so this path never deletes from the cloud.
     */
    private void deleteConfirmation()
    {
        openDeleteLocally();
    }
    /**
     * No does nothing; Yes deletes the selected files from local storage only.
     */
    private void openDeleteLocally() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(getResources().getString(R.string.delete_audios_dialog_title));
        alertDialog.setMessage(getResources().getString(R.string.delete_audios_dialog_confirmation_message));
        alertDialog.setNegativeButton(getString(R.string.no),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        alertDialog.setPositiveButton(getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        deleteSelectedFiles(false);
                    }
                });
        AlertDialog alert = alertDialog.create();
        alert.show();
    }
    /**
     * Locally deletes only on the device; Completely passes true, which first checks the cloud
     * sync state and then starts the size check.
     */
    private void openDeleteDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setMessage(getResources().getString(R.string.delete_backup_confirmation));
        alertDialog.setNegativeButton(getString(R.string.locally),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        deleteSelectedFiles(false);
                    }
                });
        alertDialog.setPositiveButton(getString(R.string.Completely),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        deleteSelectedFiles(true);
                    }
                });
        AlertDialog alert = alertDialog.create();
        alert.show();
    }

    /**
     * Encrypts the folder's files before listing them, so newly added files are listed in their
     * hidden form. The result is then sorted. A non-empty list gets a new adapter and shows menu
     * item 0 if the menu exists; an empty one shows the empty view and hides item 0. Exceptions
     * are dropped, so a failed refresh leaves the previous screen as it was.
     */
    private void processImageAnalysis() {
        try{
            Utility.encryptFileFromGivenDirectory(Global.SDCARD_PATH+"/SecretBox/Audios",3,this);
            mHideAudiosList = Utility.listArrayFileFromGivenDirectory_Video(Global.SDCARD_PATH+"/SecretBox/Audios",3,this,"/SecretBox/.temp/Audios","/SecretBox/Audios");
            mHideAudiosList = SecretFile.getSortedList(mHideAudiosList);
            if (mHideAudiosList != null && mHideAudiosList.size()>0){
                loadGridList();
                relativeEmpty.setVisibility(View.GONE);
                if(mMenu!=null && mMenu.getItem(0)!=null){
                    mMenu.getItem(0).setVisible(true);
                }

            }else{
                listView.setVisibility(View.GONE);
                relativeEmpty.setVisibility(View.VISIBLE);
                mMenu.getItem(0).setVisible(false);
            }
        }catch (Exception e){

        }

    }

    @Override
    public void categoryItemClicked(Context context, int position, boolean selectAll) {
        // When selectAll is true, this checks every item and switches to the "deselect all" state.
        // When it is false, only the button label and title return to the select-all state, and
        // item checks stay as they are.
        selectAllToggle = selectAll;
        if (selectAll) {
            toggle();
        } else {
            selectAllToggle = true;
            buttonSelectAll.setText(getString(R.string.select_all));
            try {
                // A failure to set the title is ignored so it cannot break the adapter callback.
                mActionBar.setTitle(R.string.select_audios);
            } catch (Throwable throwable) {

            }
        }


    }

    /**
     * Only PERMISSION_DENIED returns false; any other result is treated as granted.
     */
    private boolean hasPermissionToReadExternalStorage(){
        int result = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (result == PackageManager.PERMISSION_DENIED) {
            return false;
        }
        return true;
    }

    private void requestToReadExternalStorage() {
        try {
            // Request code 1 is the only case that onRequestPermissionsResult handles.
            ActivityCompat.requestPermissions(AudiosTabActivity.this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,@NonNull String[] permissions,@NonNull int[] grantResults){
        Logcat.e(TAG, "onRequestPermissionsResult" );
        switch (requestCode) {
            case 1: {
                try{
                    // Once access is granted, this repeats the add button's sync check and launch.
                    // An empty result array, as when the request is interrupted, leads to the
                    // explanation dialog.
                    if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)){

                        try {
                            int syncingType = AmazonSyncService.getRunningSync();
                            Logcat.e(TAG, "checkUserStatus syncingType : " + syncingType);

                            if (syncingType == 2 || syncingType == 3 || syncingType == 4)
                            {
                                Toast.makeText(AudiosTabActivity.this, R.string.backup_wait_msg, Toast.LENGTH_LONG).show();
                            }
                            else {

                                isFromAudioActivity = true;
                                Intent intent = new Intent(AudiosTabActivity.this, ScannedAudioActivity.class);
                                startActivity(intent);

                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    } else {
                        showDialogPermission();
                    }
                } catch ( Resources.NotFoundException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * The dialog cannot be dismissed by tapping outside it. OK asks for the permission again, and
     * Close just dismisses it.
     */
    private void showDialogPermission() {
        android.support.v7.app.AlertDialog.Builder alertDialog = new android.support.v7.app.AlertDialog.Builder(this);
        alertDialog.setCancelable(false);
        alertDialog.setMessage(R.string.read_external_storage_permission);
        alertDialog.setPositiveButton(getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        requestToReadExternalStorage();

                    }
                });
        alertDialog.setNegativeButton(getString(R.string.close),

                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        android.support.v7.app.AlertDialog alert = alertDialog.create();
        alert.show();
    }

    /**
     * The fields persist across broadcasts for the life of this activity instance. Each size reply
     * with a positive size for a remote path containing "Audios" adds one entry to each of the
     * four lists, and totalSizeToProcess sums those sizes.
     */
    BroadcastReceiver mAmazonSyncServiceReceiver = new BroadcastReceiver() {
        long totalSizeToProcess = 0;
        ArrayList<String> folderList = new ArrayList<>();
        ArrayList<String> notificationTitles = new ArrayList<>();
        ArrayList<String> notificationProgressList = new ArrayList<>();
        ArrayList<String> notificationCompleteList = new ArrayList<>();
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Progress and file-count extras are only logged.
                if (intent.hasExtra("ActionProgress"))
                    Logcat.e(TAG, "Progress : " + intent.getIntExtra("ActionProgress",0));
                if (intent.hasExtra("ActionFiles"))
                    Logcat.e(TAG, "Files : " + intent.getIntExtra("ActionFiles",0));
                if (intent.hasExtra("ActionComplete")) {
                    // Every completion reply counts toward totalIntent, whatever its sync type.
                    intentCalls++;
                    long localSize = intent.getLongExtra("size_to_process",0);
                    String remoteFolder = intent.getStringExtra("remote_folder_path");

                    // Only size-check replies of type 11 can end in a delete request; other
                    // completions are only logged.
                    if (intent.getIntExtra("AmazonSyncType",0) == 11){
                        if (remoteFolder.contains("Audios")) {
                            if(localSize>0){
                                Logcat.e("Result", "delete"+intent.getStringExtra("remote_folder_path"));
                                folderList.add("Audios");
                                notificationTitles.add(getString(R.string.deleting_audios_from_cloud));
                                notificationProgressList.add("Processing");
                                notificationCompleteList.add(getString(R.string.deleted_audios_successfully));
                                totalSizeToProcess = totalSizeToProcess+localSize;
                            }else{
                                Logcat.e("Result", "all Audios are already synced deleted");
                            }

                        }

                        // Once every reply is in, an empty folder list shows a toast; otherwise
                        // the collected lists go to deleteMultiple. Either way the progress dialog
                        // is dismissed.
                        if(intentCalls == totalIntent && folderList.size() == 0){
                            intentCalls = 0;
                            Toast.makeText(AudiosTabActivity.this, getString(R.string.no_audios_to_delete), Toast.LENGTH_LONG).show();
                            Logcat.e("Nothing to delete", "Nothing to delete from cloud");
                            pd.dismiss();
                        }else if(intentCalls == totalIntent && folderList.size() > 0){
                            intentCalls = 0;
                            pd.dismiss();
                            deleteMultiple(folderList,notificationTitles,notificationProgressList,notificationCompleteList);

                        }
                    }
                    Logcat.e(TAG, "Completed : " + intent.getIntExtra("AmazonSyncType",0));
                    Logcat.e(TAG, "Completed : " + intent.getStringExtra("remote_folder_path"));
                    Logcat.e(TAG, "size to process in main: " + intent.getLongExtra("size_to_process",0));
                }
                // An error reply dismisses the progress dialog so the screen is not left blocked.
                if (intent.hasExtra("ActionError")) {
                    Logcat.e(TAG, "Error : " + intent.getStringExtra("ActionError"));
                    pd.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };



    /**
     * doInBackground does no work and returns true, and onPostExecute picks the success or failure
     * toast from that result.
     */
    private class DeleteFile extends AsyncTask<String, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {
            try{
                return true;
            }
            catch(Exception e)
            {
                Logcat.e("delete error", e.toString());
                return false;
            }


        }

        @Override
        protected void onPostExecute(Boolean result) {

            if(result){
                Toast.makeText(AudiosTabActivity.this, getString(R.string.delete_sucessfull), Toast.LENGTH_LONG).show();
            }else{
                Toast.makeText(AudiosTabActivity.this, getString(R.string.delete_unsucessfull), Toast.LENGTH_LONG).show();
            }
            Logcat.e("delete ", "process completed");
            super.onPostExecute(result);
        }
    }
}
