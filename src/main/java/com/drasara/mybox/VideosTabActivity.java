/*
 * Lists the app's hidden videos and lets the user add, restore and delete them. New videos come
 * from the camera or from VideoSelectorActivity; each gets a PNG thumbnail, then the video and
 * thumbnail are encrypted into the SecretBox Videos and Thumbnails folders under
 * Global.SDCARD_PATH. fillSBListView decrypts the thumbnails into a temp folder and rebuilds
 * mVideos on a background task, and restore and delete then edit mVideos in place. Edit mode is
 * held in Global.IS_HIDE_VIDEO_EDITING and in the visibility of options-menu items 0 to 2. Adding
 * and editing are refused while AmazonSyncService reports sync type 2, 3 or 4, and a cloud delete
 * first asks that service for a size check whose reply comes back through
 * mAmazonSyncServiceReceiver.
 */
package com.drasara.mybox;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.ma.amazonsync.AmazonSyncService;
import com.drasara.mybox.amazon.Constants;
import com.drasara.mybox.interfaces.AdaptersListner;
import com.drasara.mybox.sb_adapters.HiddenVideoAdapter;
import com.drasara.mybox.sb_objects.Global;
import com.drasara.mybox.sb_objects.PreferenceData;
import com.drasara.mybox.sb_objects.SecretFile;
import com.drasara.mybox.utils.Logcat;
import com.drasara.mybox.utils.Utility;
import com.photoselector.model.PhotoModel;
import com.photoselector.ui.VideoSelectorActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Also acts as the AdaptersListner for HiddenVideoAdapter, so selection changes in the rows reach
 * categoryItemClicked.
 */
public class VideosTabActivity extends AppCompatActivity implements AdaptersListner {

    private static final String TAG = "VideosTabActivity";

    /**
     * Request code for the system capture app, matched in onActivityResult to start encrypting the
     * recorded clip.
     */
    private static final int CAPTURE_VIDEO_REQUEST = 102;
    /**
     * Request code for VideoSelectorActivity, whose result carries the picked videos under the
     * "videos" extra.
     */
    private static final int VIDEO_PICKER_REQUEST = 202;
    private ListView listView;
    private FloatingActionMenu menuAdd;
    private FloatingActionButton floatingAddFromCamera, floatingAddFromGallery;
    /**
     * Backs the adapter. GetVideos replaces it on each load, while restore and delete clear and
     * refill it in place, so the existing adapter sees the change after notifyDataSetChanged.
     */
    private ArrayList<SecretFile> mVideos;
    private RelativeLayout relativeTabImages, relativeTabAudios, relativeEmpty;
    private Button buttonSelectAll;
    private HiddenVideoAdapter adapter;
    private ActionBar mActionBar;
    private Menu mMenu;
    /**
     * Sub-folder name that getOutputMediaFile creates under the public Pictures directory.
     */
    public static final String VIDEO_DIRECTORY_NAME = "SecretBoxVideo";

    /**
     * Type codes accepted by getOutputMediaFile; any other value makes it return null.
     */
    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;

    /**
     * Destination folders for the encrypted videos and thumbnails, set in onCreate and used by
     * both add paths.
     */
    private String hideVideoPath;
    private String hideVideoThumbnailPath;
    /**
     * Set just before the picker starts, so the next onResume reloads the list once and then
     * clears the flag.
     */
    private boolean isFromVideoActivity = false;
    /**
     * Single loading dialog reused by fillSBListView and dismissed by GetVideos.onPostExecute.
     */
    ProgressDialog dialog;
    /**
     * True means the next toggle() checks every video. False means it unchecks them.
     */
    private boolean selectAllToggle = true;

    /**
     * Holds this activity so each new HiddenVideoAdapter can call back into categoryItemClicked.
     */
    AdaptersListner adaptersListner;
    /**
     * Shown while the cloud size check runs in deleteSelectedFiles, and dismissed by the receiver
     * on completion or error.
     */
    ProgressDialog pd;
    /**
     * totalIntent counts size-check requests sent, and intentCalls counts ActionComplete
     * broadcasts received. When the two are equal, every reply has arrived.
     */
    private int totalIntent = 0;
    private int intentCalls = 0;
    Intent mainIntent;
    /**
     * Records which add flow asked for permissions (1 camera, 2 gallery), so
     * onRequestPermissionsResult can resume that flow.
     */
    int isCameraClick = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The locale is applied before setContentView so the layout inflates with the chosen
            // language's strings.
            setLocale();
            setContentView(R.layout.activity_videos_tabs);

            adaptersListner = this;
            isFromVideoActivity = false;
            // The flag is static and shared, so it is cleared here to stop an earlier edit session
            // from carrying over into this screen.
            Global.IS_HIDE_VIDEO_EDITING = false;
            hideVideoPath = Global.SDCARD_PATH + "/SecretBox/Videos";
            hideVideoThumbnailPath = Global.SDCARD_PATH + "/SecretBox/Thumbnails";
            // create temp path for videos
            Utility.createDirectories("/SecretBox/.temp/Videos");
            // create temp path for thumbnail
            Utility.createDirectories("/SecretBox/.temp/Thumbnails");

            AmazonSyncService.Clound_Sync_Title_Msg = getString(R.string.sb_cloud_sync);
            AmazonSyncService.Progressing_Msg = getString(R.string.processing);
            // These static fields are set on every start, so they hold the application context
            // and this activity's strings.
            AmazonSyncService.context = getApplicationContext();
            AmazonSyncService.BucketName = "YOUR_BUCKET_NAME";
            // Created once here because deleteSelectedFiles and the broadcast receiver both show
            // and dismiss this same instance.
            pd = new ProgressDialog(this);
            initViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the stored "language" preference, for example "fr", as the default locale and in the
     * base resources. When the preference is empty, it saves the device language instead, so later
     * starts take the first branch. All errors are ignored.
     */
    private void setLocale() {
        Logcat.e(TAG, "setLocale: ");
        try {
            String language = PreferenceData.getStringPref("language", this);
            Logcat.e(TAG, "setLocale: language: " + language);
            if (language != null && language.length() > 0) {
                Locale myLocale = new Locale(language);
                Locale.setDefault(myLocale);
                Configuration config = new Configuration();
                config.locale = myLocale;
                // Only the base context's resources are updated, and only resources loaded after
                // this call pick up the new locale.
                getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
            } else {
                Logcat.e(TAG, "setLocale: else: ");
                String deviceLanguage = Locale.getDefault().getLanguage();
                PreferenceData.setStringPref("language", this, deviceLanguage);
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
        try {
            // Removes the decrypted copies made while browsing, so only the encrypted files stay
            // on storage after the activity closes.
            Utility.deleteTempDirectory("/SecretBox/.temp/Videos");
            Utility.deleteTempDirectory("/SecretBox/.temp/Thumbnails");
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mAmazonSyncServiceReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {

        try {
            // The action string must match the one AmazonSyncService broadcasts through
            // LocalBroadcastManager. The receiver is removed in onDestroy, not onPause, so
            // broadcasts still arrive while the activity is in the background; a registration
            // from an earlier resume is dropped first.
            IntentFilter intentFilter = new IntentFilter("com.ma.amazonsync.AmazonSyncService");
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mAmazonSyncServiceReceiver);
            LocalBroadcastManager.getInstance(this).registerReceiver(mAmazonSyncServiceReceiver, intentFilter);

        } catch (Exception e) {
            e.printStackTrace();
            super.onResume();
            return;
        }

        try {
            // Reload only after returning from the picker. The flag is cleared first so that later
            // resumes do not reload again.
            if (isFromVideoActivity) {
                isFromVideoActivity = false;
                fillSBListView();
            }
        } catch (Exception e) {
        }
        super.onResume();
    }

    @Override

    public void onBackPressed() {
        // super.onBackPressed runs first. Then, if the add menu is open, the bar and first menu
        // item are restored and the activity restarts from its own intent; otherwise it finishes.
        // SBMenuActivity.isOpen is set on both paths.
        super.onBackPressed();
        try {
            if (menuAdd.isOpened()) {
                menuAdd.close(true);
                menuAdd.setMenuButtonColorNormalResId(R.color.blue_menu);
                modifyActionBar(R.string.multimedia_menu, R.drawable.ic_appbar_back, true);
                mMenu.getItem(0).setVisible(true);
                Intent intent = getIntent();
                finish();
                startActivity(intent);
            } else {
                finish();
            }
            SBMenuActivity.isOpen = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Makes sure the encrypted Videos folder exists, binds the views and listeners, and starts the
     * first list load. Any exception here is ignored, so a failed lookup leaves the screen only
     * partly wired.
     */
    private void initViews() {
        try {
            Utility.createDirectories("/SecretBox/Videos");
            mActionBar = getSupportActionBar();
            mActionBar.setElevation(0);
            modifyActionBar(R.string.multimedia_menu, R.drawable.ic_appbar_back, true);

            relativeTabImages = findViewById(R.id.relative_tab_photos);
            relativeTabAudios = findViewById(R.id.relative_tab_audios);
            listView = findViewById(R.id.listview_videos);
            relativeEmpty = findViewById(R.id.relative_empty);
            menuAdd = findViewById(R.id.menu_add);
            floatingAddFromCamera = findViewById(R.id.floating_add_from_camera);
            floatingAddFromGallery = findViewById(R.id.floating_add_from_gallery);
            buttonSelectAll = findViewById(R.id.button_select_all);
            // The empty view starts out visible, and GetVideos.onPostExecute swaps it for the list
            // once videos are found.
            relativeEmpty.setVisibility(View.VISIBLE);
            menuAdd.setClosedOnTouchOutside(true);
            menuAdd.showMenuButton(true);

            floatingAddFromCamera.setOnClickListener(clickListener);
            floatingAddFromGallery.setOnClickListener(clickListener);
            buttonSelectAll.setOnClickListener(clickListener);
            // init the add button view
            menuAdd.setOnMenuButtonClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View v) {
                    try {
                        // Toggles first and then reads isOpened, so the colour chosen matches the
                        // state the menu ends up in.
                        menuAdd.toggle(true);
                        if (menuAdd.isOpened()) {
                            menuAdd.setMenuButtonColorNormalResId(R.color.blue_menu);
                        } else {
                            menuAdd.setMenuButtonColorNormalResId(R.color.white_unpressed);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            menuAdd.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
                @Override
                public void onMenuToggle(boolean opened) {
                    // While the menu is open, the title, home button, first menu item and empty
                    // view are hidden. On close, the bar comes back, and the edit item and empty
                    // view depend on whether mVideos has entries.
                    try {
                        if (opened) {
                            menuAdd.setMenuButtonColorNormalResId(R.color.white_unpressed);
                            try {
                                mActionBar.setTitle("");
                                mActionBar.setHomeButtonEnabled(false);
                                mActionBar.setDisplayHomeAsUpEnabled(false);
                            } catch (Throwable th) {
                            }
                            // mMenu is only set once onCreateOptionsMenu has run. Any exception
                            // from this call is caught by the surrounding try.
                            mMenu.getItem(0).setVisible(false);
                            relativeEmpty.setVisibility(View.GONE);
                        } else {
                            menuAdd.setMenuButtonColorNormalResId(R.color.blue_menu);
                            modifyActionBar(R.string.multimedia_menu, R.drawable.ic_appbar_back, true);
                            if (mVideos != null && mVideos.size() > 0) {
                                mMenu.getItem(0).setVisible(true);
                                relativeEmpty.setVisibility(View.GONE);
                            } else {
                                mMenu.getItem(0).setVisible(false);
                                relativeEmpty.setVisibility(View.VISIBLE);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            relativeTabImages.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tab switches start the sibling tab without animation and finish this one, so
                    // the tabs replace each other instead of stacking.
                    Intent intent = new Intent(VideosTabActivity.this, PhotosTabActivity.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    finish();
                }
            });

            relativeTabAudios.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(VideosTabActivity.this, AudiosTabActivity.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    finish();
                }
            });

            // show the items
            fillSBListView();
        } catch (Exception e) {
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // One listener serves the select-all button and both add buttons, and it dispatches on
            // the clicked view's id.
            switch (view.getId()) {
                case R.id.button_select_all:
                    toggle();
                    break;
                case R.id.floating_add_from_camera:
                    // The camera add is gated in order: premium account, then Utility.isActiveUser
                    // (otherwise the recharge alert), then camera permission, then no sync of type
                    // 2, 3 or 4 running.
                    if (Utility.isUserPremium(VideosTabActivity.this)) {
                        if (Utility.isActiveUser) {
                            try {
                                // create Intent to take a video and return control to the calling application
                                isCameraClick = 1;
                                // isCameraClick is set before this check so that, if permission
                                // has to be requested, the result handler knows to resume the
                                // camera flow.
                                if (hasPermissionToCamera()) {
                                    int syncingType = AmazonSyncService.getRunningSync();
                                    Logcat.e(TAG, "checkUserStatus syncingType : " + syncingType);
                                    if (syncingType != 3 &&
                                            syncingType != 2 &&
                                            syncingType != 4) {
                                        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                                        // A quality extra of 1 asks the capture app for high
                                        // quality.
                                        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                                        menuAdd.close(true);
                                        startActivityForResult(intent, CAPTURE_VIDEO_REQUEST);
                                    } else {
                                        Toast.makeText(VideosTabActivity.this, R.string.backup_wait_msg, Toast.LENGTH_LONG).show();
                                    }
                                } else {
                                    requestToCamera();
                                }
                            } catch (Exception ex) {
                                // Any exception here, such as no activity being able to handle the
                                // capture intent, is reported as a missing camera app.
                                alert(getString(R.string.error), getString(R.string.no_camera_app_found));
                            }
                        } else {
                            Utility.alertRecharge(VideosTabActivity.this);
                        }
                    } else {
                        showPremiumDialog();
                    }
                    break;

                case R.id.floating_add_from_gallery:
                    // Unlike the camera path, the gallery add has no premium or active-user check.
                    // It only needs storage permission and no conflicting sync.
                    isCameraClick = 2;
                    if (hasPermissionToReadExternalStorage()) {
                        int syncingType = AmazonSyncService.getRunningSync();
                        Logcat.e(TAG, "checkUserStatus syncingType : " + syncingType);
                        if (syncingType != 3 &&
                                syncingType != 2 &&
                                syncingType != 4) {
                            isFromVideoActivity = true;
                            Intent intent = new Intent(VideosTabActivity.this, VideoSelectorActivity.class);
                            // key_max is passed to the selector as 100.
                            intent.putExtra("key_max", 100);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            menuAdd.close(true);
                            startActivityForResult(intent, VIDEO_PICKER_REQUEST);
                        } else {
                            Toast.makeText(VideosTabActivity.this, R.string.backup_wait_msg, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        requestToReadExternalStorage();
                    }
                    break;
            }
        }
    };

    /**
     * Shows a non-cancelable message with a single OK button that only closes the dialog.
     */
    void alertRecharge(String msg) {
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setCancelable(false);
        adb.setMessage(msg);
        adb.setNeutralButton(getString(R.string.ok), null);

        Logcat.d(TAG, "Showing alert dialog: " + msg);
        adb.create().show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            getMenuInflater().inflate(R.menu.multimedia_menu, menu);
            mMenu = menu;
            // Item 0 stays hidden until there is at least one video, so edit mode cannot start on
            // an empty list.
            if (mVideos != null && mVideos.size() > 0) {
                mMenu.getItem(0).setVisible(true);
            } else {
                mMenu.getItem(0).setVisible(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {

            // In edit mode the home button acts as close and leaves edit mode. Otherwise it
            // finishes this screen and marks SBMenuActivity as open.
            if (Global.IS_HIDE_VIDEO_EDITING) {
                actionBarCloseClick();
            } else {
                SBMenuActivity.isOpen = true;
                finish();
            }
        }

        if (item.getItemId() == R.id.action_restore) {
            actionBarRestoreClick();
        }
        if (item.getItemId() == R.id.action_delete) {
            actionbarDeleteClick();
        }
        if (item.getItemId() == R.id.action_edit) {

            // Edit mode is refused without any message while a sync of type 2, 3 or 4 is running.
            int syncingType = AmazonSyncService.getRunningSync();
            Logcat.e(TAG, "checkUserStatus syncingType : " + syncingType);
            if (syncingType != 3 &&
                    syncingType != 2 &&
                    syncingType != 4) {

                // Entering edit mode hides item 0, shows items 1 and 2, hides the add menu and
                // shows the select-all button.
                Global.IS_HIDE_VIDEO_EDITING = true;
                try {
                    mMenu.getItem(0).setVisible(false);
                    mMenu.getItem(1).setVisible(true);
                    mMenu.getItem(2).setVisible(true);
                    menuAdd.showMenuButton(false);
                    menuAdd.setVisibility(View.GONE);
                    buttonSelectAll.setVisibility(View.VISIBLE);
                    modifyActionBar(R.string.select_videos, R.drawable.ic_appbar_close, true);
                    buttonSelectAll.setText(getString(R.string.select_all));
                } catch (Exception e) {
                    Logcat.e(TAG, "Hide Action bar item: " + e.toString());
                }
                try {
                    // Redraws the rows after the global edit flag changes.
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    Logcat.e(TAG, "onOptionsItemSelected Edit" + e.toString());
                }
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Throwables are swallowed, so callers can call this even if the support action bar is
     * missing.
     */
    private void modifyActionBar(int title, int icon, boolean isHomeButtonEnabled) {
        try {
            mActionBar.setTitle(title);
            mActionBar.setHomeAsUpIndicator(icon);
            mActionBar.setHomeButtonEnabled(isHomeButtonEnabled);
            mActionBar.setDisplayHomeAsUpEnabled(isHomeButtonEnabled);
        } catch (Throwable th) {

        }
    }

    /**
     * Applies the current selectAllToggle to every entry and then flips it. For example, with the
     * flag true, every video is checked, the button reads "deselect all", and the next call
     * unchecks them all.
     */
    private void toggle() {
        try {
            if (mVideos != null) {
                for (int i = 0; i < mVideos.size(); i++) {
                    mVideos.get(i).setChecked(selectAllToggle);
                }
            }
            if (selectAllToggle) {
                selectAllToggle = false;
                buttonSelectAll.setText(getString(R.string.deselect_all));
                try {
                    mActionBar.setTitle(R.string.all_selected);
                } catch (Throwable th) {
                }

            } else {
                selectAllToggle = true;
                buttonSelectAll.setText(getString(R.string.select_all));
                try {
                    mActionBar.setTitle(R.string.select_videos);
                } catch (Throwable th) {
                }
            }
            if (adapter != null)
                adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Encrypts each picked video into the hidden folder, off the UI thread, while a non-cancelable
     * dialog is shown. When done, it reloads the list and refreshes the gallery.
     */
    private void hideVideos(final List<PhotoModel> videos) {
        new AsyncTask<Void, Void, Boolean>() {
            ProgressDialog pd;
            String oldName;
            String newName;
            String oldPath;

            @Override
            protected void onPreExecute() {
                pd = new ProgressDialog(VideosTabActivity.this);
                pd.setCancelable(false);
                pd.setMessage(getString(R.string.please_wait));
                pd.show();
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    // Each video is handled in turn. An exception outside the inner try, such as
                    // from thumbnail creation, reaches the outer catch and skips any videos still
                    // left in the list.
                    for (PhotoModel videoPath : videos) {

                        oldPath = videoPath.getOriginalPath();
                        Logcat.e(TAG, "Video path: " + oldPath);
                        String tempName = Utility.getFileNameFromPath(oldPath);
                        Logcat.e(TAG, "file name: " + tempName);

                        oldName = tempName;
                        // Example: "clip.mp4" becomes "SBE_clip.mp4" with the thumbnail
                        // "SBE_clip.png". A name without a dot makes lastIndexOf return -1, so
                        // substring throws and the outer catch handles it.
                        newName = "SBE_" + tempName;
                        String newThumbnailName = newName.substring(0, newName.lastIndexOf('.')) + ".png";


                        // The thumbnail is first written unencrypted to the temp folder, and that
                        // temp copy is the source for the encrypted thumbnail written below.
                        Utility.SaveThumbnailFromVideo(oldPath, Global.SDCARD_PATH + "/SecretBox/.temp/Thumbnails/" + newThumbnailName);

                        try {
                            Utility.cryptoEncryption(oldPath, hideVideoPath + "/" + newName, VideosTabActivity.this);
                            Utility.cryptoEncryption(Global.SDCARD_PATH + "/SecretBox/.temp/Thumbnails/" + newThumbnailName, hideVideoThumbnailPath + "/" + newThumbnailName, VideosTabActivity.this);
                            // The source is removed from the media scanner only after both
                            // encryptions have returned without an exception.
                            Utility.removeVideoFromMediaScanner(VideosTabActivity.this,oldPath);


                        } catch (Exception ex) {
                            Logcat.e(TAG, "hideVideos cryptoEncryption Exception: " + ex.toString());
                        }


                    }

                } catch (Exception ex) {

                    Logcat.e(TAG, "error: " + ex.toString());
                }
                // The result is always null; onPostExecute ignores it.
                return null;
            }

            @Override
            protected void onPostExecute(Boolean s) {
                super.onPostExecute(s);
                try {
                    if (pd != null) {
                        if (pd.isShowing()) {
                            pd.dismiss();
                        }
                    }

                    fillSBListView();
                    Utility.GalleryRefresh(VideosTabActivity.this);

                } catch (Exception e) {
                }
            }
        }.execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        try {
            // A cancelled picker returns no intent, so nothing happens. Otherwise the serializable
            // "videos" list goes straight to hideVideos.
            if (requestCode == VIDEO_PICKER_REQUEST && imageReturnedIntent != null) {
                Bundle bundle = imageReturnedIntent.getExtras();
                if (bundle != null) {
                    // Unchecked cast: the picker is expected to put a List of PhotoModel under
                    // this key.
                    List<PhotoModel> photos = (List<PhotoModel>) bundle.getSerializable("videos");
                    hideVideos(photos);
                }
            }

            if (requestCode == CAPTURE_VIDEO_REQUEST) {

                // Check if the video was captured
                if (resultCode == RESULT_OK) {

                    Uri imageFileUri = null;
                    try {
                        // Extract the data URI from the intent
                        imageFileUri = imageReturnedIntent.getData();
                        // Converts the content URI from the capture app into a file path that
                        // SecretFile and the encrypt calls can read.
                        String videoPath = getRealPathFromURI(imageFileUri); //get the path of the recorded video
                        Logcat.e("Camera Video", "Path : " + videoPath);
                        SecretFile media = SecretFile.getGalleryVideoFromPath(this, videoPath);
                        String oldName = media.getFilename();
                        String originalPath = media.getFullUrl();
                        String newName = "SBE_" + oldName;
                        // Same naming as hideVideos: an SBE_ prefix on the video name, and the
                        // same base name with .png for its thumbnail.
                        String newThumbnailName = newName.substring(0, newName.lastIndexOf('.')) + ".png";
                        Utility.SaveThumbnailFromVideo(originalPath, Global.SDCARD_PATH + "/SecretBox/.temp/Thumbnails/" + newThumbnailName);
                        // remove the recorded video from the media store
                        removeTempImage(videoPath);

                        Logcat.e(TAG, "Camera Video File saved to app");
                        Logcat.e(TAG, "Camera Video videoPath: " + videoPath);
                        // encrypt the recorded video and save into app location, off the UI thread
                        new AsyncTask<Void, Void, Void>() {
                            @Override
                            protected Void doInBackground(Void... params) {
                                try {
                                    Utility.cryptoEncryption(originalPath, hideVideoPath + "/" + newName, VideosTabActivity.this);
                                    Utility.cryptoEncryption(Global.SDCARD_PATH + "/SecretBox/.temp/Thumbnails/" + newThumbnailName, hideVideoThumbnailPath + "/" + newThumbnailName, VideosTabActivity.this);
                                } catch (Exception ex) {
                                    Logcat.e(TAG, "onActivityResult cryptoEncryption Exception: " + ex.toString());
                                }
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void result) {
                                fillSBListView();
                            }
                        }.execute();
                    } catch (Exception e) {
                        // On failure, the capture's media store row is removed when the URI is
                        // known, and the exception text is appended to the error message.
                        try {
                            if (imageFileUri != null)
                                removeTempImage(getRealPathFromURI(imageFileUri));

                            alert(getString(R.string.error), getString(R.string.unable_to_save_video) + e.toString());
                        } catch (Exception ex) {

                        }
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Deletes rows in the external video store whose DATA column equals the given path, then
     * refreshes the gallery. Errors are ignored.
     */
    private void removeTempImage(String originalPath) {
        try {
            String where = MediaStore.Video.Media.DATA + "=?";
            getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, where, new String[]{originalPath});
            Utility.GalleryRefresh(this);

        } catch (Exception ex) {

        }
    }

    /**
     * Reads the DATA column of the first row for the URI. Any exception, for example a null cursor
     * or an empty result, falls back to the URI's own path, and the cursor is closed on every
     * path.
     */
    private String getRealPathFromURI(Uri contentUri) {
        String result = "";
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Video.Media.DATA};
            cursor = getContentResolver().query(contentUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
            cursor.moveToFirst();
            result = cursor.getString(column_index);
        } catch (Exception e) {
            result = contentUri.getPath();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Shows the shared loading dialog if it is not already up, then starts GetVideos after a short
     * delay.
     */
    private void fillSBListView() {
        if (dialog == null) {
            dialog = new ProgressDialog(VideosTabActivity.this);
            dialog.setMessage(getString(R.string.decrypting_your_videos));
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } else if (!dialog.isShowing()) {
            dialog.setMessage(getString(R.string.decrypting_your_videos));
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
        try {
            new Thread() {
                public void run() {
                    int wait = 0;
                    try {
                        // short delay before loading the videos
                        while (wait <= 450) {
                            sleep(100);
                            wait += 100;
                        }
                    } catch (InterruptedException e) {

                    } finally {
                        // Runs in finally, so the load still starts if the sleep is interrupted.
                        // It is posted to the UI thread because the AsyncTask is started from
                        // there.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                GetVideos t = new GetVideos();
                                // The thread pool executor lets the load run alongside tasks
                                // started with execute(), which share the serial executor.
                                t.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }
                        });
                    }
                }
            }.start();


        } catch (Exception e) {
            Logcat.e(TAG, "onCreate Exception: " + e.toString());
            Utility.removeDialog(dialog);
        }
    }

    /**
     * Leaves edit mode: it restores the menu items, add menu, title and global flag, and unchecks
     * every video. Any exception is ignored.
     */
    private void actionBarCloseClick() {
        try {
            buttonSelectAll.setVisibility(View.GONE);
            mMenu.getItem(0).setVisible(true);
            mMenu.getItem(1).setVisible(false);
            mMenu.getItem(2).setVisible(false);
            menuAdd.showMenuButton(true);
            menuAdd.setVisibility(View.VISIBLE);
            Global.IS_HIDE_VIDEO_EDITING = false;
            modifyActionBar(R.string.multimedia_menu, R.drawable.ic_appbar_back, true);
            setVideoUnSelected();
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
        }
    }

    private void setVideoUnSelected() {
        if (mVideos != null) {
            for (int i = 0; i < mVideos.size(); i++) {
                mVideos.get(i).setChecked(false);
            }
        }
    }

    /**
     * Opens the restore confirmation only when at least one video is checked. The scan stops at
     * the first checked entry.
     */
    private void actionBarRestoreClick() {
        try {
            Logcat.e(TAG, "actionBarRestoreClick ");
            if (mVideos != null && mVideos.size() > 0) {
                boolean anySelected = false;
                for (int j = 0; j < mVideos.size(); j++) {
                    if (mVideos.get(j).isChecked()) {
                        anySelected = true;
                        break;
                    }
                }
                Logcat.e(TAG, "anySelected: " + anySelected);
                if (anySelected) {
                    openRestoreDialog();
                } else {
                    Toast.makeText(this, getString(R.string.please_select_video_to_restore), Toast.LENGTH_LONG).show();
                }
            } else {
                Logcat.e(TAG, "mVideos: null ");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Yes closes the dialog and restores the checked videos. Cancel has an empty handler, so the
     * dialog simply closes.
     */
    private void openRestoreDialog() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.restore_videos_dialog_title));
        builder.setMessage(getResources().getString(R.string.restore_videos_dialog_confirmation_message));
        builder.setNegativeButton(getString(R.string.cancel_dialog),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        builder.setPositiveButton(getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            dialog.dismiss();
                            restoreSelectedFiles();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
        android.app.AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Restores the checked videos on a background task, then on the UI thread leaves edit mode and
     * keeps in mVideos only the entries that were not restored.
     */
    private void restoreSelectedFiles() {
        new AsyncTask<Void, Void, Boolean>() {
            ProgressDialog pd;
            ArrayList<SecretFile> updatedVideosAfterRestore;
            int count = 0;

            @Override
            protected void onPreExecute() {
                pd = new ProgressDialog(VideosTabActivity.this);
                pd.setCancelable(false);
                pd.setMessage(getString(R.string.restoring));
                pd.show();
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    if (mVideos != null && mVideos.size() > 0) {
                        updatedVideosAfterRestore = new ArrayList<>();
                        for (int i = 0; i < mVideos.size(); i++) {
                            if (mVideos.get(i).isChecked()) {
                                // count is used as a flag: 1 as soon as any checked entry is seen,
                                // whether or not its restore succeeds.
                                count = 1;
                                String savePathBeforeFixing = mVideos.get(i).getFullUrl();


                                Logcat.e(TAG, "savePathBeforeFixing: " + savePathBeforeFixing);
                                // Example: "/storage/DCIM/SBE_clip.mp4" gives the folder
                                // "/storage/DCIM/" and the file "clip.mp4", so the restore path is
                                // "/storage/DCIM/clip.mp4".
                                String urlWithoutFileName = savePathBeforeFixing.substring(0, savePathBeforeFixing.lastIndexOf('/') + 1);
                                Logcat.e(TAG, "urlWithoutFileName: " + urlWithoutFileName);
                                String file = savePathBeforeFixing.substring(savePathBeforeFixing.lastIndexOf('/') + 1);
                                Logcat.e(TAG, "fileName: " + file);
                                if (file.startsWith("SBE_")) {
                                    file = file.substring(4);
                                }
                                Logcat.e(TAG, "new file name: " + file);
                                String savePathAfterFixing = urlWithoutFileName + file;

                                // The encrypted file and its thumbnail are located by the entry's
                                // new file name inside the SecretBox Videos and Thumbnails
                                // folders.
                                String oldVideoFileName = mVideos.get(i).getNewFilename();
                                String oldThumbnailName = oldVideoFileName.substring(0, oldVideoFileName.lastIndexOf('.')) + ".png";
                                String newVideoFilePath = Global.SDCARD_PATH + "/SecretBox/Videos/" + oldVideoFileName;
                                String oldVideoThumbnailName = Global.SDCARD_PATH + "/SecretBox/Thumbnails/" + oldThumbnailName;

                                Logcat.e(TAG, "savePath: " + savePathAfterFixing);
                                try {
                                    // The encrypted thumbnail is deleted only when decryption does
                                    // not throw. On an exception the entry stays in the list so it
                                    // remains hidden.
                                    Utility.cryptoDecryption(savePathAfterFixing, newVideoFilePath, VideosTabActivity.this);
                                    File file1 = new File(oldVideoThumbnailName);
                                    file1.delete();

                                } catch (Exception ex) {
                                    updatedVideosAfterRestore.add(mVideos.get(i));
                                    Logcat.e(TAG, "Utility.decryptionFile Exception: " + ex.toString());
                                }
                                // The scan and gallery refresh run for every checked entry, so the
                                // gallery picks up any file now at the restore path.
                                MediaScannerConnection.scanFile(VideosTabActivity.this, new String[]{savePathAfterFixing},
                                        null,
                                        null);
                                Utility.GalleryRefresh(VideosTabActivity.this);
                            } else {
                                updatedVideosAfterRestore.add(mVideos.get(i));
                            }
                        }
                    }
                } catch (Exception ex) {
                }
                return null;
            }

            @Override
            protected void onPostExecute(Boolean s) {
                try {
                    pd.dismiss();
                    // With nothing checked, edit mode is left as it is and the user is asked to
                    // select videos.
                    if (count > 0) {
                        try {
                            buttonSelectAll.setVisibility(View.GONE);
                            mMenu.getItem(0).setVisible(true);
                            mMenu.getItem(1).setVisible(false);
                            mMenu.getItem(2).setVisible(false);
                            menuAdd.showMenuButton(true);
                            menuAdd.setVisibility(View.VISIBLE);
                            Global.IS_HIDE_VIDEO_EDITING = false;
                            modifyActionBar(R.string.multimedia_menu, R.drawable.ic_appbar_back, true);
                            // mVideos is refilled in place instead of reassigned, because the
                            // adapter still holds this same list.
                            mVideos.clear();
                            mVideos.addAll(updatedVideosAfterRestore);
                            adapter.notifyDataSetChanged();
                            if (mVideos.size() == 0) {
                                listView.setVisibility(View.GONE);
                                relativeEmpty.setVisibility(View.VISIBLE);
                                if (mMenu != null && mMenu.getItem(0) != null) {
                                    mMenu.getItem(0).setVisible(false);
                                }
                            }
                        } catch (Exception ex) {
                            Logcat.e(TAG, "onPostExecute count>0 exception: " + ex.toString());
                        }
                    } else {
                        Logcat.e(TAG, "onPostExecute count = 0");
                        Toast.makeText(VideosTabActivity.this, getString(R.string.please_select_video_to_restore), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception ex) {
                    Logcat.e(TAG, "onPostExecute Exception: " + ex.toString());
                }
                super.onPostExecute(s);

            }
        }.execute();

    }

    /**
     * Same selection check as restore. With at least one video checked, it opens the local-delete
     * confirmation.
     */
    private void actionbarDeleteClick() {
        try {
            Logcat.e(TAG, "actionbarDeleteClick ");
            if (mVideos != null && mVideos.size() > 0) {
                boolean anySelected = false;
                for (int j = 0; j < mVideos.size(); j++) {
                    if (mVideos.get(j).isChecked()) {
                        anySelected = true;
                        break;
                    }
                }
                Logcat.e(TAG, "anySelected: " + anySelected);
                if (anySelected) {
                    deleteConfirmation();
                } else {
                    Toast.makeText(this, getString(R.string.please_select_video_to_delete), Toast.LENGTH_LONG).show();
                }
            } else {
                Logcat.e(TAG, "mVideos: null ");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * With isAlsoFromCloud set and a sync already running, only a toast is shown for types 3
     * (download), 2 (upload) and 4 (delete). Otherwise the checked videos are deleted locally, and
     * for a cloud delete a size check is sent for each deleted file.
     */
    private void deleteSelectedFiles(boolean isAlsoFromCloud) {
        try {
            int syncingType = AmazonSyncService.getRunningSync();
            if (isAlsoFromCloud && syncingType != 0) {
                Logcat.e(TAG, "Cloud sync already running");
                if (syncingType == 3) {
                    Toast.makeText(this, getResources().getString(R.string.download_is_already_running) + ". " + getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                } else if (syncingType == 2) {
                    Toast.makeText(this, getResources().getString(R.string.upload_is_already_running) + ". " + getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                } else if (syncingType == 4) {
                    Toast.makeText(this, getResources().getString(R.string.delete_is_already_running) + ". " + getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            } else {
                try {
                    ArrayList<SecretFile> videosAfterDeletion = new ArrayList<>();
                    if (mVideos != null && mVideos.size() > 0) {
                        boolean anyDeleted = false;
                        for (int i = 0; i < mVideos.size(); i++) {
                            if (mVideos.get(i).isChecked()) {
                                anyDeleted = true;
                                String oldVideoFileName = mVideos.get(i).getNewFilename();
                                String newVideoFilePath = Global.SDCARD_PATH + "/SecretBox/Videos/" + oldVideoFileName;
                                String oldThumbnailName = oldVideoFileName.substring(0, oldVideoFileName.lastIndexOf('.')) + ".png";
                                String oldVideoThumbnailName = Global.SDCARD_PATH + "/SecretBox/Thumbnails/" + oldThumbnailName;
                                String newVideoThumbnailName = Global.SDCARD_PATH + "/SecretBox/.temp/Thumbnails/" + oldThumbnailName;

                                // The thumbnails are removed only after the encrypted video is
                                // gone. If the video delete fails, the entry stays in the list.
                                boolean isSuccessful = Utility.deleteFile(newVideoFilePath);
                                if (isSuccessful) {
                                    Utility.deleteFile(oldVideoThumbnailName);
                                    Utility.deleteFile(newVideoThumbnailName);

                                    if (isAlsoFromCloud) {
                                        pd.setMessage(getString(R.string.calculating_delete_size));
                                        pd.setCancelable(false);
                                        pd.show();
                                        // The counters are reset just before each request, so
                                        // checkVideosSizeToDelete leaves totalIntent at 1 and the
                                        // receiver acts on the next completion broadcast.
                                        intentCalls = 0;
                                        totalIntent = 0;
                                        checkVideosSizeToDelete();
                                    }
                                } else {
                                    videosAfterDeletion.add(mVideos.get(i));
                                }
                            } else {
                                videosAfterDeletion.add(mVideos.get(i));
                            }
                        }
                        // The global edit flag is cleared even when nothing was deleted, but the
                        // menu and list are only reset when something was.
                        Global.IS_HIDE_VIDEO_EDITING = false;
                        if (anyDeleted) {
                            buttonSelectAll.setVisibility(View.GONE);
                            mMenu.getItem(0).setVisible(true);
                            mMenu.getItem(1).setVisible(false);
                            mMenu.getItem(2).setVisible(false);
                            menuAdd.showMenuButton(true);
                            menuAdd.setVisibility(View.VISIBLE);
                            Global.IS_HIDE_VIDEO_EDITING = false;
                            modifyActionBar(R.string.multimedia_menu, R.drawable.ic_appbar_back, true);
                            mVideos.clear();
                            mVideos.addAll(videosAfterDeletion);
                            adapter.notifyDataSetChanged();
                            if (mVideos.size() == 0) {
                                listView.setVisibility(View.GONE);
                                relativeEmpty.setVisibility(View.VISIBLE);
                                if (mMenu != null && mMenu.getItem(0) != null) {
                                    mMenu.getItem(0).setVisible(false);
                                }
                            }
                        } else {
                            Toast.makeText(this, getString(R.string.please_select_video_to_delete), Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (Exception ex) {
                }
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts AmazonSyncService with sync type 11 and the remote video folder. The service's
     * ActionComplete reply, with size_to_process, is handled in mAmazonSyncServiceReceiver.
     */
    private void checkVideosSizeToDelete() {
        try {
            totalIntent++;

            String localFolder = Global.SDCARD_PATH + "/SecretBox/Videos";
            mainIntent = new Intent(this, AmazonSyncService.class);
            String deleteFileLocationCloud = Constants.getAmazonFolder(this) + Utility.getMediaFolder(2);
            mainIntent.putExtra("remote_folder_path", deleteFileLocationCloud);
            mainIntent.putExtra("notification_title", getString(R.string.checking_videos_size));
            mainIntent.putExtra("local_folder_path", localFolder);
            mainIntent.putExtra("AmazonSyncType", 11);
            startService(mainIntent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Starts AmazonSyncService with sync type 4, the type that deleteSelectedFiles reports as a
     * delete. It passes parallel lists that give, for each folder, its title, progress text and
     * completion text.
     */
    private void deleteMultiple(ArrayList<String> folderList, ArrayList<String> notificationTitles,
                                ArrayList<String> notificationProgressList, ArrayList<String> notificationCompleteList) {
        try {
            Intent intent = new Intent(this, AmazonSyncService.class);
            String deleteFileLocationCloud = Constants.getAmazonFolder(this);
            String localFolder = Global.SDCARD_PATH + "/SecretBox/";
            String notificationTitle = getString(R.string.deleting_videos_from_cloud);
            intent.putExtra("remote_folder_path", deleteFileLocationCloud);
            intent.putExtra("notification_title", notificationTitle);
            intent.putExtra("local_folder_path", localFolder);
            // The notification id is fixed at 1051, and the extra keys are spelled exactly as
            // written here, so they must match what the service reads.
            intent.putExtra("notification_id", 1051);
            intent.putExtra("folder_list", folderList);
            intent.putExtra("notificaiton_title_list", notificationTitles);
            intent.putExtra("notification_progress_list", notificationProgressList);
            intent.putExtra("notification_complete_list", notificationCompleteList);
            intent.putExtra("AmazonSyncType", 4);
            startService(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Its fields persist across broadcasts for as long as the activity holds this receiver. They
     * collect the folders with data to delete and their notification texts until every size check
     * has answered.
     */
    BroadcastReceiver mAmazonSyncServiceReceiver = new BroadcastReceiver() {

        long totalSizeToProcess = 0;
        ArrayList<String> folderList = new ArrayList<>();
        ArrayList<String> notificationTitles = new ArrayList<>();
        ArrayList<String> notificationProgressList = new ArrayList<>();
        ArrayList<String> notificationCompleteList = new ArrayList<>();

        @Override
        public void onReceive(Context context, Intent data) {
            try {
                // Progress and file-count extras are only logged.
                if (data.hasExtra("ActionProgress")) {
                    String progress = data.getIntExtra("ActionProgress", 0) + "";
                    Logcat.e(TAG, "Progress : " + progress);
                }
                if (data.hasExtra("ActionFiles")) {
                    String files = data.getIntExtra("ActionFiles", 0) + "";
                    Logcat.e(TAG, "Files : " + files);
                }
                // Each completion counts toward intentCalls. Example: one request was sent
                // (totalIntent 1), and the reply reports a Videos path with size 5000. "Videos" is
                // added, the counts match, the dialog closes and deleteMultiple starts.
                if (data.hasExtra("ActionComplete")) {
                    intentCalls = intentCalls + 1;

                    long sizeToBeProcess = data.getLongExtra("size_to_process", 0);
                    String path = data.getStringExtra("remote_folder_path");

                    int SyncType = data.getIntExtra("AmazonSyncType", 0);
                    if (SyncType == 11) {
                        // A null remote_folder_path throws here, and the outer catch only prints
                        // the stack trace.
                        if (path.contains("Videos")) {
                            if (sizeToBeProcess > 0) {
                                Logcat.e("Result", "delete" + data.getStringExtra("remote_folder_path"));
                                folderList.add("Videos");
                                notificationTitles.add(getString(R.string.deleting_videos_from_cloud));
                                notificationProgressList.add("Processing");
                                notificationCompleteList.add(getString(R.string.deleted_videos_successfully));
                                totalSizeToProcess += sizeToBeProcess;
                            } else {
                                Logcat.e("Result", "all Videos are already synced deleted");
                            }
                        }

                        // Once every reply has arrived, an empty folder list means the cloud has
                        // nothing to delete, so the user is told and the dialog closes.
                        if (intentCalls == totalIntent && folderList.size() == 0) {
                            intentCalls = 0;
                            Toast.makeText(VideosTabActivity.this, getString(R.string.no_videos_to_delete), Toast.LENGTH_LONG).show();
                            Logcat.e("Nothing to delete", "Nothing to delete from cloud");
                            pd.dismiss();
                        } else if (intentCalls == totalIntent && folderList.size() > 0) {
                            intentCalls = 0;
                            pd.dismiss();
                            deleteMultiple(folderList, notificationTitles, notificationProgressList, notificationCompleteList);
                        }
                    }
                    Logcat.e(TAG, "Completed : " + data.getIntExtra("AmazonSyncType", 0));
                    Logcat.e(TAG, "Completed : " + data.getStringExtra("remote_folder_path"));
                    Logcat.e(TAG, "size to process in main: " + data.getLongExtra("size_to_process", 0));
                }
                // Any error reply closes the size-check dialog, leaving the counters unchanged.
                if (data.hasExtra("ActionError")) {
                    Logcat.e(TAG, "Error : " + data.getStringExtra("ActionError"));
                    pd.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private void deleteConfirmation() {
        openDeleteLocally();
    }

    /**
     * Confirms a local delete; Yes calls deleteSelectedFiles without the cloud step.
     */
    private void openDeleteLocally() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.delete_videos_dialog_title));
        builder.setMessage(getResources().getString(R.string.delete_videos_dialog_confirmation_message));
        builder.setNegativeButton(getString(R.string.no),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        builder.setPositiveButton(getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteSelectedFiles(false);
                    }
                });
        android.app.AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Lets the user choose between a local delete and one that also removes the cloud copy through
     * the size check.
     */
    private void openDeleteDialog() {

        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.delete_backup_confirmation));

        builder.setNegativeButton(getString(R.string.locally),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteSelectedFiles(false);
                    }
                });
        builder.setPositiveButton(getString(R.string.Completely),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteSelectedFiles(true);
                    }
                });
        android.app.AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }


    /**
     * Upgrade opens either the external browser or PremiumActivity, depending on
     * Utility.isOpenPageFlow.
     */
    private void showPremiumDialog() {
        try {
            android.app.AlertDialog.Builder adb = new android.app.AlertDialog.Builder(this);
            adb.setMessage(getString(R.string.this_feature_is_for_permium_user));
            adb.setNegativeButton(getString(R.string.cancel_dialog), null);
            adb.setPositiveButton(getString(R.string.upgrade_now), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (Utility.isOpenPageFlow(VideosTabActivity.this))
                        Utility.OpenInExternalBrowser(VideosTabActivity.this);
                    else {
                        Intent premiumIntent = new Intent(VideosTabActivity.this, PremiumActivity.class);
                        startActivity(premiumIntent);
                    }
                }
            });
            adb.show();
        } catch (Exception e) {

        }
    }

    private void alert(String title, String msg) {

        android.app.AlertDialog.Builder adb = new android.app.AlertDialog.Builder(this);
        adb.setTitle(title);
        // Concatenating with "" turns a null message into the text "null" instead of failing.
        adb.setMessage("" + msg);
        adb.setNeutralButton("OK", null);
        android.app.AlertDialog ad = adb.create();
        ad.show();
    }


    /**
     * When getOutputMediaFile returns null, that null is passed straight to Uri.fromFile.
     */
    public Uri getOutputMediaFileUri(int type) {
        return Uri.fromFile(getOutputMediaFile(type));
    }

    /*
    * Returning the File where an image or video should be stored.
    */
    private static File getOutputMediaFile(int type) {
        // Creates the sub-folder under the public Pictures directory when needed, then names the
        // file by the current time, such as "VID_<millis>.mp4". It returns null if the folder
        // cannot be made, for an unknown type, or on any exception.
        try {
            File mediaFile;
            File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), VIDEO_DIRECTORY_NAME);
            // Create the storage directory if it does not exist
            if (!mediaStorageDir.exists()) {
                if (!mediaStorageDir.mkdirs()) {
                    Logcat.d(TAG, "Oops! Failed create " + VIDEO_DIRECTORY_NAME + " directory");
                    return null;
                }
            }

            if (type == MEDIA_TYPE_IMAGE) {
                mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + System.currentTimeMillis() + ".jpg");
            } else if (type == MEDIA_TYPE_VIDEO) {
                mediaFile = new File(mediaStorageDir.getPath() + File.separator + "VID_" + System.currentTimeMillis() + ".mp4");
            } else {
                return null;
            }
            return mediaFile;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Called by the adapter. true runs toggle(), which checks every entry and switches the button
     * to deselect. false only puts the button and title back into the select-all state, without
     * changing any checks.
     */
    @Override
    public void categoryItemClicked(Context context, int position, boolean selectAll) {
        this.selectAllToggle = selectAll;
        if (selectAllToggle) {
            toggle();
        } else {
            selectAllToggle = true;
            buttonSelectAll.setText(getString(R.string.select_all));
            try {
                mActionBar.setTitle(R.string.select_videos);
            } catch (Throwable th) {
            }
        }
    }

    /**
     * doInBackground returns true without touching any file, so onPostExecute reaches the success
     * toast.
     */
    private class DeleteFile extends AsyncTask<String, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                return true;
            } catch (Exception e) {
                Logcat.e(TAG, "delete error: " + e.toString());
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean deleted) {
            if (deleted) {
                Toast.makeText(VideosTabActivity.this, getString(R.string.delete_sucessfull), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(VideosTabActivity.this, getString(R.string.delete_unsucessfull), Toast.LENGTH_LONG).show();
            }
            Logcat.e(TAG, "delete process completed");
            super.onPostExecute(deleted);
        }
    }

    /**
     * Loads the hidden video list in the background and binds it on the UI thread; a null result
     * is treated as an empty list.
     */
    class GetVideos extends AsyncTask<String, Void, ArrayList<SecretFile>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ArrayList<SecretFile> doInBackground(String... strings) {
            try {
                // Thumbnails are decrypted into the temp folder before listing, so the rows can
                // show them.
                Utility.decryptFileFromGivenDirectory(Global.SDCARD_PATH + "/SecretBox/Thumbnails", "/SecretBox/.temp/Thumbnails", 0, VideosTabActivity.this);
                // The list is built from the encrypted Videos folder with type 2, and decrypted
                // copies go to the temp Videos folder.
                mVideos = Utility.listArrayFileFromGivenDirectory_Video(Global.SDCARD_PATH + "/SecretBox/Videos", 2, VideosTabActivity.this, "/SecretBox/.temp/Videos", "/SecretBox/Videos");
                mVideos = SecretFile.getSortedList(mVideos);
                return mVideos;
            } catch (Exception e) {
                Logcat.e(TAG, "GetVideos Error doInBackground: " + e.toString());
                return null;
            }
        }

        @Override
        protected void onPostExecute(ArrayList<SecretFile> m) {
            // The dialog is removed first, so the loading dialog closes whatever the result.
            Utility.removeDialog(dialog);
            try {
                if (m != null && m.size() > 0) {
                    Utility.removeDialog(dialog);
                    listView.setVisibility(View.VISIBLE);
                    relativeEmpty.setVisibility(View.GONE);
                    // A new adapter is built on each load because doInBackground replaced mVideos
                    // with a new list.
                    adapter = new HiddenVideoAdapter(VideosTabActivity.this, mVideos, adaptersListner);
                    listView.setAdapter(adapter);
                    if (mMenu != null && mMenu.getItem(0) != null) {
                        mMenu.getItem(0).setVisible(true);
                    }
                } else {
                    relativeEmpty.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                    // mMenu is still null if the options menu has not been created yet, and the
                    // catch below then logs the error.
                    mMenu.getItem(0).setVisible(false);
                }
            } catch (Exception e) {
                Logcat.e(TAG, "GetVideos Error : " + e.toString());
            }
            super.onPostExecute(m);
        }
    }

    /**
     * Only READ_EXTERNAL_STORAGE is checked, even though the request below also asks for write
     * access.
     */
    private boolean hasPermissionToReadExternalStorage() {
        return ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    private void requestToReadExternalStorage() {
        try {
            // Shares request code 1 with the camera request. isCameraClick tells the two apart in
            // onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this,
                    new String[]{
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    },
                    1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean hasPermissionToCamera() {
        return ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Read storage comes first in this request, so grantResults[0] in the handler refers to it,
     * not to the camera.
     */
    private void requestToCamera() {
        try {
            ActivityCompat.requestPermissions(this,
                    new String[]{
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA
                    },
                    1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[],
                                           @NonNull int[] grantResults) {
        Logcat.e(TAG, "onRequestPermissionsResult");
        switch (requestCode) {
            case 1: {
                try {
                    // Both flows share request code 1, and only the first result is checked, which
                    // is READ_EXTERNAL_STORAGE in both requests. For the camera flow the camera
                    // grant is checked again below and requested once more if missing, unless
                    // this reply is the one that refused it.
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        // Repeats the capture start from the click handler, but without the
                        // premium and active-user checks.
                        if (isCameraClick == 1) {
                            try {
                                // create Intent to take a video and return control to the calling application
                                isCameraClick = 1;
                                if (hasPermissionToCamera()) {
                                    int syncingType = AmazonSyncService.getRunningSync();
                                    Logcat.e(TAG, "checkUserStatus syncingType : " + syncingType);
                                    if (syncingType != 3 &&
                                            syncingType != 2 &&
                                            syncingType != 4) {
                                        try {
                                            Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                                            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                                            menuAdd.close(true);
                                            startActivityForResult(intent, CAPTURE_VIDEO_REQUEST);
                                        } catch (Exception e) {
                                            alert(getString(R.string.error), getString(R.string.no_camera_app_found));
                                        }

                                    } else {
                                        Toast.makeText(VideosTabActivity.this, R.string.backup_wait_msg, Toast.LENGTH_LONG).show();
                                    }
                                } else if (!Arrays.asList(permissions).contains(Manifest.permission.CAMERA)) {
                                    requestToCamera();
                                }
                            } catch (Exception ex) {
                                alert(getString(R.string.error), getString(R.string.no_camera_app_found));
                            }
                        } else if (isCameraClick == 2) {
                            try {
                                int syncingType = AmazonSyncService.getRunningSync();
                                Logcat.e(TAG, "checkUserStatus syncingType : " + syncingType);
                                if (syncingType != 3 &&
                                        syncingType != 2 &&
                                        syncingType != 4) {
                                    isFromVideoActivity = true;
                                    Intent intent = new Intent(VideosTabActivity.this, VideoSelectorActivity.class);
                                    intent.putExtra("key_max", 100);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                    menuAdd.close(true);
                                    startActivityForResult(intent, VIDEO_PICKER_REQUEST);
                                } else {
                                    Toast.makeText(VideosTabActivity.this, R.string.backup_wait_msg, Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    } else {
                        // A refused storage grant leads to an explanation dialog instead of a
                        // silent failure.
                        showDialogPermission();
                    }
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * OK requests the storage permissions again; isCameraClick is unchanged, so the result resumes
     * the same flow. Close only dismisses the dialog.
     */
    private void showDialogPermission() {
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setCancelable(false);
        adb.setMessage(R.string.read_external_storage_permission);
        adb.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                requestToReadExternalStorage();
            }
        });

        adb.setNegativeButton(getString(R.string.close), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        adb.create().show();
    }
}
