/*
 * Manages the photos tab: GetImages decrypts the SecretBox/Images folder into the temp images
 * folder, lists it, and fills the static mHideImageArray, which HideImageAdapter shows in a grid.
 * New photos come from the camera, saved to a public Pictures file and then encrypted with an
 * "SBE_" prefix, or from PhotoSelectorActivity through hidePhotos; each path then runs GetImages
 * again. An edit mode, flagged in Global.IS_HIDE_IMAGE_EDITING, swaps menu item 0 for items 1 and
 * 2 so that checked entries can be restored or deleted. shouldDeleteTemp decides whether onStop
 * wipes the decrypted copies; launching the camera, picker or slideshow clears it, and onResume
 * sets it again. A local broadcast receiver, registered in onResume, collects AmazonSyncService
 * results for the cloud delete path.
 */
package com.drasara.mybox;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.ma.amazonsync.AmazonSyncService;
import com.drasara.mybox.amazon.Constants;
import com.drasara.mybox.sb_adapters.HideImageAdapter;
import com.drasara.mybox.sb_objects.Global;
import com.drasara.mybox.sb_objects.PreferenceData;
import com.drasara.mybox.sb_objects.SecretFile;
import com.drasara.mybox.utils.Logcat;
import com.drasara.mybox.utils.Utility;
import com.photoselector.model.PhotoModel;
import com.photoselector.ui.PhotoSelectorActivity;
import com.photoselector.util.CommonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Photos tab. Images are stored encrypted under Global.SDCARD_PATH/SecretBox/Images with an "SBE_"
 * prefix on the file name. For display they are decrypted into the app's own cache folder and listed
 * from there. The tab can hide new photos taken with the camera or picked from the gallery, and
 * can restore or delete the photos the user selects.
 */
public class PhotosTabActivity extends AppCompatActivity{

    private final static String TAG="PhotosTabActivity";

    /**
     * Request codes for startActivityForResult. onActivityResult handles the picker code first,
     * then returns early for anything that is not the camera code.
     */
    private static final int CAPTURE_IMAGE_REQUEST = 101;
    private static final int PHOTO_PICKER_REQUEST = 102;

    /**
     * Type codes for getOutputMediaFile: 1 yields an IMG_<millis>.jpg file, 2 a VID_<millis>.mp4
     * file, and any other value yields null.
     */
    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2 ;
    /**
     * Sub-folder of the public Pictures directory where the camera writes its capture before the
     * capture is encrypted into SecretBox/Images.
     */
    public static final String IMAGE_DIRECTORY_NAME = "SecretBoxImage";

    private RelativeLayout relativeTabVideos,relativeTabAudios,relativeEmpty;
    private GridView gridView;
    private FloatingActionMenu menuAdd;
    private FloatingActionButton floatingAddFromCamera,floatingAddFromGallery;
    private Button buttonSelectAll;
    private ActionBar mActionBar;

    /**
     * mCustomPath is set in onCreate to the encrypted images folder under Global.SDCARD_PATH;
     * hidePhotos writes its "SBE_" files there.
     */
    private Context mContext;
    private String mCustomPath;
    /**
     * Read from dimension resources in onCreate; loadGridList divides the screen width by their
     * sum to pick the column count.
     */
    private int mImageThumbSize;
    private int mImageThumbSpacing;
    /**
     * Set in onCreateOptionsMenu. Code elsewhere uses items 0 to 2 by index, so calls made before
     * the menu exists throw, and the surrounding catch blocks absorb the error.
     */
    private Menu mMenu;

    private HideImageAdapter adapter;
    /**
     * Public and static, so the list outlives any one activity instance. GetImages replaces it
     * with a fresh reversed list, while restore and delete edit it in place with clear and addAll
     * before calling notifyDataSetChanged.
     */
    public static ArrayList<SecretFile> mHideImageArray;
    /**
     * Set just before PhotoSelectorActivity is launched. onResume reads it once, resets it, and
     * reloads the grid.
     */
    private boolean isFromImageActivity=false;
    /**
     * Camera output URI, kept in the saved instance state so it survives recreation while the
     * camera app is in front.
     */
    private Uri fileUri;
    /**
     * When true, onStop deletes the decrypted temp folder. It is cleared before the camera, picker
     * or slideshow starts, so those trips keep the decrypted files, and onResume sets it back to
     * true.
     */
    private boolean shouldDeleteTemp=true;
    /**
     * True means the next select-all press checks every entry; toggle() flips it after each press.
     */
    private boolean selectAllToggle=true;
    public static NotificationCompat.Builder mBuilder;
    public static NotificationManager mNotifyManager;
    /**
     * totalIntent counts size-check requests sent to AmazonSyncService and intentCalls counts
     * completion broadcasts. When the receiver sees the two counts equal, every answer has
     * arrived.
     */
    private int totalIntent=0;
    private int intentCalls=0;
    /**
     * 1 after a camera press, 2 after a gallery press. Both permission requests use request code
     * 1, so onRequestPermissionsResult reads this value to resume the right action.
     */
    int isCameraClick=0;
    Intent mainIntent;
    /**
     * Shared progress dialog for the cloud size check. deleteSelectedFiles shows it and
     * mAmazonSyncServiceReceiver dismisses it.
     */
    ProgressDialog pd;
    /**
     * Absolute path of the pending camera file. getOutputMediaFileUri sets it, onActivityResult
     * reads it, and it is saved in the instance state like fileUri.
     */
    String strCameraImagePath="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logcat.e(TAG, "onCreate");
        try
        {
            setContentView(R.layout.activity_sb_photos);
            mContext=this;
            // Encrypted photos live here. The same path is also built inline in several methods
            // below, so all of them must change together.
            mCustomPath=Global.SDCARD_PATH+"/SecretBox/Images";

            isFromImageActivity=false;
            // The edit flag is global, so it is reset here in case an earlier instance left it
            // true.
            Global.IS_HIDE_IMAGE_EDITING=false;

            mImageThumbSize = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);
            mImageThumbSpacing = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_spacing);

            // These AmazonSyncService statics are set before any service intent is started from
            // this screen; the application context is used, so the service holds no reference to
            // the activity.
            AmazonSyncService.Clound_Sync_Title_Msg=getString(R.string.sb_cloud_sync);
            AmazonSyncService.Progressing_Msg=getString(R.string.processing);
            AmazonSyncService.context=getApplicationContext();
            AmazonSyncService.BucketName = Constants.BUCKET_NAME;

            pd = new ProgressDialog(PhotosTabActivity.this);

            // Creates the temp folder before initViews, because initViews may start GetImages at
            // once, and GetImages decrypts into this folder.
            Utility.createDirectories(Utility.getTempImagesDir(PhotosTabActivity.this));
            initViews();
        } catch (Resources.NotFoundException e)
        {
            e.printStackTrace();
        }

    }


    /**
     * Applies the stored language to the base context resources. When no language is stored, it
     * saves the device's current language instead, so the next call takes the first branch.
     */
    private void setLocale()
    {
        Logcat.e(TAG, "setLocale: ");
        try {
            String language = PreferenceData.getStringPref("language", PhotosTabActivity.this);
            Logcat.e(TAG, "setLocale: language: "+language);
            // A null or empty preference falls to the else branch, which records
            // Locale.getDefault() rather than changing the configuration.
            if (language != null && language.length() > 0)
            {

                Locale locale = new Locale(language);
                Locale.setDefault(locale);
                Configuration config = new Configuration();
                config.locale = locale;
                // updateConfiguration changes only resources read after this point; views inflated
                // earlier keep their strings.
                getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
            }
            else {
                Logcat.e(TAG, "setLocale: else: ");
                PreferenceData.setStringPref("language", PhotosTabActivity.this, Locale.getDefault().getLanguage());
            }
        }
        catch (Exception e)
        {}

    }

    @Override
    public void onBackPressed()
    {
        // super.onBackPressed runs before the branch below, so finish() has already been requested
        // when the open-menu path restarts the activity with its own intent.
        super.onBackPressed();
        try
        {
            // With the floating add menu open, the menu is closed, its colour and the action bar
            // are reset, and the activity is relaunched with the same intent. The temp folder is
            // then recreated so the new instance has somewhere to decrypt.
            if (menuAdd.isOpened())
            {
                menuAdd.close(true);
                menuAdd.setMenuButtonColorNormalResId(R.color.blue_menu);
                modifyActionBar(R.string.multimedia_menu, R.drawable.ic_appbar_back, true);


                mMenu.getItem(0).setVisible(true);

                final Intent intent = getIntent();
                finish();
                startActivity(intent);
                Utility.createDirectories(Utility.getTempImagesDir(PhotosTabActivity.this));

            }
            else
            {
                finish();
            }

            // Set on both paths, so the menu screen is told this tab was left.
            SBMenuActivity.isOpen=true;

        }
        catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onStop()
    {
        super.onStop();
        try {
            Logcat.e(TAG, "onStop");
            // Decrypted copies are removed whenever the activity stops, unless a trip into the
            // camera, picker or slideshow has cleared shouldDeleteTemp.
            if (shouldDeleteTemp)
            {
                Utility.deleteTempDirectory(Utility.getTempImagesDir(PhotosTabActivity.this));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    protected void onStart()
    {
        super.onStart();
        Logcat.e(TAG, "onStart");

    }
    @Override
    public void onPause()
    {
        try
        {
            Logcat.e(TAG, "onPause");
            // If another app's task is now on top, the flag is forced back to true so onStop wipes
            // the decrypted copies even after an in-app launch cleared it.
            if (isApplicationSentToBackground(PhotosTabActivity.this))
            {
                Logcat.e(TAG, "isApplicationSentToBackground");
                shouldDeleteTemp=true;
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        super.onPause();

    }

    /**
     * Returns true only when the top running task belongs to a different package. An empty task
     * list or a SecurityException returns false, which leaves shouldDeleteTemp unchanged in
     * onPause.
     */
    public boolean isApplicationSentToBackground(final Context context) {
        try
        {
            final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
            if (!tasks.isEmpty()) {
                ComponentName topActivity = tasks.get(0).topActivity;
                if (!topActivity.getPackageName().equals(context.getPackageName())) {
                    return true;
                }
            }
        }
        catch (SecurityException e)
        {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    protected void onResume()
    {
        try
        {
            Logcat.e(TAG, "onResume :"+Global.IS_HIDE_IMAGE_EDITING);
            // A subscribed user with no stored user id who has not signed out is sent to
            // SBSignInUpActivity; this screen keeps loading underneath.
            if(Utility.isGoogleWalletSubscribed(PhotosTabActivity.this) && Utility.getUserId(PhotosTabActivity.this)==0 && !PreferenceData.getBooleanPref("sign_out",PhotosTabActivity.this))
            {
                Intent in=new Intent(PhotosTabActivity.this,SBSignInUpActivity.class);
                in.putExtra("isFree",true);
                in.putExtra("isAlreadyUser",false);
                in.putExtra("tab_type","0");
                in.putExtra("disableSignup",false);
                startActivity(in);
            }




            IntentFilter mStatusIntentFilter = new IntentFilter(
                    "com.ma.amazonsync.AmazonSyncService");
            // Unregistering first keeps repeated onResume calls from stacking registrations of the
            // same receiver. The receiver stays registered while paused and is only removed in
            // onDestroy.
            LocalBroadcastManager.getInstance(PhotosTabActivity.this).unregisterReceiver(mAmazonSyncServiceReceiver);
            LocalBroadcastManager.getInstance(PhotosTabActivity.this).registerReceiver(
                    mAmazonSyncServiceReceiver, mStatusIntentFilter);


            try {

                // The grid reloads after the picker, or when the temp folder may have been wiped.
                // After a camera or slideshow trip, shouldDeleteTemp is false, so the existing
                // list is kept; the camera path reloads from onActivityResult instead.
                if (isFromImageActivity) {
                    isFromImageActivity = false;
                    Logcat.e(TAG, "isFromImageActivity true");
                    processImageAnalysis();
                } else if (shouldDeleteTemp) {
                    Logcat.e(TAG, "shouldDeleteTemp true");
                    processImageAnalysis();
                }
                // Re-arms deletion so the next onStop clears the temp folder unless another in-app
                // launch clears the flag first.
                shouldDeleteTemp=true;

            } catch (Exception e) {
            }

            // Leaving the activity while in edit mode does not keep the selection: on return, edit
            // mode is closed and every entry is unchecked.
            if (Global.IS_HIDE_IMAGE_EDITING)
            {
                actionBarCloseClick();
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        super.onResume();
    }

    @Override
    protected void onDestroy()
    {
        try
        {
            Logcat.e(TAG, "onDestroy");
            // Unlike onStop, this deletes the temp folder regardless of shouldDeleteTemp and
            // removes the sync receiver.
            Utility.deleteTempDirectory(Utility.getTempImagesDir(PhotosTabActivity.this));
            LocalBroadcastManager.getInstance(PhotosTabActivity.this).unregisterReceiver(mAmazonSyncServiceReceiver);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();

    }


    private void initViews() {
        try
        {
            Utility.createDirectories("/SecretBox/Images");
            try {
                // getSupportActionBar can return null; any Throwable is absorbed, and
                // modifyActionBar tolerates a null mActionBar the same way.
                mActionBar= getSupportActionBar();
                mActionBar.setElevation(0);
            } catch (Throwable e) {
            }

            modifyActionBar(R.string.multimedia_menu,R.drawable.ic_appbar_back,true);

            relativeTabVideos=(RelativeLayout)findViewById(R.id.relative_tab_videos);
            relativeTabAudios=(RelativeLayout)findViewById(R.id.relative_tab_audios);
            gridView=(GridView)findViewById(R.id.gridview_images);
            relativeEmpty=(RelativeLayout)findViewById(R.id.relative_empty);
            menuAdd=(FloatingActionMenu)findViewById(R.id.menu_add_photos);
            floatingAddFromCamera=(FloatingActionButton)findViewById(R.id.floating_add_from_camera);
            floatingAddFromGallery=(FloatingActionButton)findViewById(R.id.floating_add_from_gallery);
            buttonSelectAll=(Button)findViewById(R.id.button_select_all);

            // The empty view shows until GetImages returns at least one image and loadGridList
            // swaps it for the grid.
            gridView.setVisibility(View.GONE);
            relativeEmpty.setVisibility(View.VISIBLE);
            menuAdd.setClosedOnTouchOutside(true);
            menuAdd.showMenuButton(true);


            /** Setting OnClick Listener**/
            floatingAddFromCamera.setOnClickListener(clickListener);
            floatingAddFromGallery.setOnClickListener(clickListener);
            buttonSelectAll.setOnClickListener(clickListener);

            // Toggles the add menu, then tints the button by the state it ends in; the toggle
            // listener below sets the colour again on the same change.
            menuAdd.setOnMenuButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    try {
                        menuAdd.toggle(true);
                        if(menuAdd.isOpened()) {
                            menuAdd.setMenuButtonColorNormalResId(R.color.blue_menu);
                        }else {
                            menuAdd.setMenuButtonColorNormalResId(R.color.white_unpressed);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }
            });
            // Opening the menu clears the title and home button and hides menu item 0. Closing
            // restores them, but item 0 and the hidden empty view depend on whether any images are
            // listed.
            menuAdd.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
                @Override
                public void onMenuToggle(boolean opened)
                {
                    try {
                        if(opened)
                        {
                            menuAdd.setMenuButtonColorNormalResId(R.color.white_unpressed);
                            try
                            {
                                mActionBar.setTitle("");
                                mActionBar.setHomeButtonEnabled(false);
                                mActionBar.setDisplayHomeAsUpEnabled(false);
                            }
                            catch (Throwable e){}
                            mMenu.getItem(0).setVisible(false);
                            relativeEmpty.setVisibility(View.GONE);


                        } else
                        {
                            menuAdd.setMenuButtonColorNormalResId(R.color.blue_menu);
                            modifyActionBar(R.string.multimedia_menu,R.drawable.ic_appbar_back,true);

                            if (mHideImageArray!=null && mHideImageArray.size()>0)
                            {
                                mMenu.getItem(0).setVisible(true);
                                relativeEmpty.setVisibility(View.GONE);
                            } else {
                                mMenu.getItem(0).setVisible(false);
                                relativeEmpty.setVisibility(View.VISIBLE);
                            }

                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }
            });

            // Switches to the videos tab without animation and finishes this one, so tab switches
            // do not pile up activities on the back stack.
            relativeTabVideos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try
                    {
                        Intent in=new Intent(PhotosTabActivity.this,VideosTabActivity.class);
                        startActivity(in);
                        overridePendingTransition(0, 0);
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Same pattern for the audios tab: start it, suppress the transition, finish this
            // activity.
            relativeTabAudios.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try
                    {
                        Intent in=new Intent(PhotosTabActivity.this,AudiosTabActivity.class);
                        startActivity(in);
                        overridePendingTransition(0, 0);
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Images load only when both storage permissions are held. Otherwise the request
            // dialog appears; onRequestPermissionsResult does nothing while isCameraClick is 0,
            // and the list then comes from the reload in onResume, which runs because
            // shouldDeleteTemp starts out true.
            if(hasPermissionToReadExternalStorage()) {
                processImageAnalysis();

            } else {
                requestToReadExternalStorage();
            }

        } catch (Exception e) {
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try
        {
            // Inflate the menu; this adds items to the action bar if it is present.
            getMenuInflater().inflate(R.menu.multimedia_menu, menu);
            // Kept for the index-based visibility changes elsewhere. GetImages can finish before
            // or after the menu exists, so both places set item 0's visibility.
            mMenu=menu;

            // Item 0 is shown only when at least one image is listed.
            if (mHideImageArray!=null && mHideImageArray.size()>0)
            {
                mMenu.getItem(0).setVisible(true);
            } else {
                mMenu.getItem(0).setVisible(false);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return super.onCreateOptionsMenu(menu);
    }





    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        try
        {
            // Home either leaves edit mode, or ends the tab and flags SBMenuActivity as open.
            if(item.getItemId()== android.R.id.home)
            {
                if (Global.IS_HIDE_IMAGE_EDITING)
                {
                    actionBarCloseClick();
                }
                else
                {
                    SBMenuActivity.isOpen=true;
                    finish();
                }
            }
            if(item.getItemId()==R.id.action_restore)
            {
                actionBarRestoreClick();
            }
            if(item.getItemId()==R.id.action_delete)
            {
                actionbarDeleteClick();
            }
            if(item.getItemId()==R.id.action_edit)
            {
                try
                {
                    // getRunningSync is checked first; while an upload, download or delete sync
                    // runs, edit mode is refused with a toast.
                    int syncingType = AmazonSyncService.getRunningSync();
                    Logcat.e(TAG, "checkUserStatus syncingType : " + syncingType);
                    // 2, 3 and 4: an upload, download or delete sync is running
                    if (syncingType == 2 || syncingType == 3 || syncingType == 4)
                    {
                        // Show Toast

                        Toast.makeText(PhotosTabActivity.this, R.string.backup_wait_msg, Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        // Edit mode starts only with at least one image. A null list throws here
                        // and the catch below absorbs it, so nothing changes.
                        if (mHideImageArray.size() != 0) {

                            // Entering edit mode hides item 0, shows items 1 and 2, removes the
                            // floating add menu, and shows the select-all button with its label
                            // reset. actionBarCloseClick reverses these same steps.
                            Global.IS_HIDE_IMAGE_EDITING = true;
                            try {
                                mMenu.getItem(0).setVisible(false);
                                mMenu.getItem(1).setVisible(true);
                                mMenu.getItem(2).setVisible(true);
                                menuAdd.showMenuButton(false);
                                menuAdd.setVisibility(View.GONE);
                                buttonSelectAll.setVisibility(View.VISIBLE);
                                modifyActionBar(R.string.select_photos, R.drawable.ic_appbar_close, true);
                                buttonSelectAll.setText(getString(R.string.select_all));

                            } catch (Exception e) {
                                Logcat.e(TAG, "Hide Action bar item: " + e.toString());
                            }
                            try {
                                // Redraws every cell so the adapter can reflect the new edit flag;
                                // adapter is null until the first non-empty load.
                                adapter.notifyDataSetChanged();
                            } catch (Exception e) {
                                Logcat.e(TAG, "onOptionsItemSelected Edit" + e.toString());
                            }

                        }
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Sets the title, the home indicator icon, and whether home is enabled. A Throwable, such as a
     * null action bar, is ignored.
     */
    private void modifyActionBar(int titleResourceId,int resourceId,boolean b)
    {
        try
        {
            mActionBar.setTitle(titleResourceId);
            mActionBar.setHomeAsUpIndicator(resourceId);
            mActionBar.setHomeButtonEnabled(b);
            mActionBar.setDisplayHomeAsUpEnabled(b);
        }
        catch (Throwable e){}
    }

    /**
     * Applies the current selectAllToggle value to every entry, then flips it. For example, with
     * three images the first press checks all three and relabels the button "deselect all"; the
     * second press unchecks all three and restores "select all".
     */
    private void toggle() {
        try
        {
            if (mHideImageArray!=null)
            {
                for (int i = 0; i < mHideImageArray.size(); i++)
                {
                    mHideImageArray.get(i).setChecked(selectAllToggle);
                }
            }

            if(selectAllToggle)
            {
                selectAllToggle=false;
                buttonSelectAll.setText(getString(R.string.deselect_all));
                try {

                    mActionBar.setTitle(R.string.all_selected);
                }catch (Throwable e){}
            }
            else {
                selectAllToggle=true;
                buttonSelectAll.setText(getString(R.string.select_all));
                try {

                    mActionBar.setTitle(R.string.select_photos);
                } catch (Throwable e){}
            }
            if(adapter!=null)
                adapter.notifyDataSetChanged();

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * One listener serves the select-all button and both floating add buttons, dispatching on the
     * view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                switch (v.getId()) {
                    case R.id.button_select_all:
                        toggle();
                        break;
                    case R.id.floating_add_from_camera:
                        try
                        {
                            // Camera capture needs a premium user, then an active one (otherwise
                            // alertRecharge); after that it needs no running upload, download or
                            // delete sync.
                            if (Utility.isUserPremium(PhotosTabActivity.this))
                            {
                                if(Utility.isActiveUser)
                                {
                                    int syncingType = AmazonSyncService.getRunningSync();
                                    Logcat.e(TAG, "checkUserStatus syncingType : " + syncingType);
                                    if (syncingType == 2 || syncingType == 3 || syncingType == 4) {
                                        // Show Toast
                                        Toast.makeText(PhotosTabActivity.this, R.string.backup_wait_msg, Toast.LENGTH_LONG).show();
                                    } else {
                                        try
                                        {
                                            // Recorded before the permission check, so a later
                                            // permission result knows to resume the camera.
                                            isCameraClick=1;
                                            if(hasPermissionToCamera()) {
                                                // Clears deletion so onStop, which runs while the
                                                // camera app is in front, keeps the decrypted files.
                                                shouldDeleteTemp=false;
                                                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                                // Also sets strCameraImagePath, which
                                                // onActivityResult later uses to find and encrypt
                                                // the capture.
                                                fileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
                                                intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                                                menuAdd.close(true);
                                                startActivityForResult(intent, CAPTURE_IMAGE_REQUEST);
                                            } else {
                                                requestToCamera();
                                            }

                                        } catch (Exception e) {
                                            Logcat.e(TAG, "Error" + e.getMessage());
                                            alert(getString(R.string.error), getString(R.string.no_camera_app_found));
                                        }
                                    }
                                }
                                else {
                                    Utility.alertRecharge(PhotosTabActivity.this);
                                }

                            } else {
                                showPremiumDialog();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case R.id.floating_add_from_gallery:
                        try
                        {
                            // Unlike the camera, the gallery path has no premium check; it needs
                            // storage permission and no running upload, download or delete sync.
                            isCameraClick=2;
                            if(hasPermissionToReadExternalStorage()) {
                                int syncingType = AmazonSyncService.getRunningSync();
                                Logcat.e(TAG, "checkUserStatus syncingType : " + syncingType);
                                if (syncingType == 2 || syncingType == 3 || syncingType == 4) {
                                    // Show Toast
                                    Toast.makeText(PhotosTabActivity.this, R.string.backup_wait_msg, Toast.LENGTH_LONG).show();
                                } else {
                                    // Makes onResume reload on return, and keeps the decrypted
                                    // files while the picker is in front.
                                    isFromImageActivity = true;
                                    shouldDeleteTemp=false;
                                    Intent in = new Intent(PhotosTabActivity.this, PhotoSelectorActivity.class);
                                    // The selector receives "key_max" set to 100; its selections
                                    // come back under the "photos" extra in onActivityResult.
                                    in.putExtra("key_max", 100);
                                    in.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                    menuAdd.close(true);
                                    startActivityForResult(in, PHOTO_PICKER_REQUEST);

                                }
                            } else {
                                requestToReadExternalStorage();
                            }


                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        break;
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

        }
    };


    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // The URI is stored under a key taken from a string resource; onRestoreInstanceState reads
        // it back with the same key.
        outState.putParcelable(getString(R.string.file_uri), fileUri);
        outState.putString("strCameraImagePath", strCameraImagePath);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        fileUri = savedInstanceState.getParcelable(getString(R.string.file_uri));
        // A missing entry becomes an empty path, and File("") then refers to no capture.
        strCameraImagePath = savedInstanceState.getString("strCameraImagePath", "");

    }

    /**
     * Runs off the UI thread. For each picked photo it encrypts the original file into mCustomPath
     * as "SBE_"+name, then calls removeImagesFromMediaScanner for the original path. For example,
     * a photo ending in /IMG_1.jpg becomes mCustomPath/SBE_IMG_1.jpg.
     */
    private void hidePhotos(final List<PhotoModel> photoModelList)
    {

        new AsyncTask<Void, Void, Boolean>() {
            String oldPath,oldName,newName;
            // This dialog is local to the task and separate from the activity's pd field.
            ProgressDialog pd;

            @Override
            protected void onPreExecute()
            {
                pd = new ProgressDialog(PhotosTabActivity.this);
                pd.setCancelable(false);
                pd.setMessage(getString(R.string.please_wait));
                pd.show();
            }

            @Override
            protected Boolean doInBackground(Void... params) {

                try
                {
                    // A null list throws here and is logged by the outer catch. A failure on one
                    // photo is logged by the inner catch and the loop moves on to the next.
                    for (PhotoModel cf : photoModelList)
                    {
                        Logcat.e(TAG,"photo path"+cf.getOriginalPath());
                        String fileName=Utility.getFileNameFromPath(cf.getOriginalPath());
                        Logcat.e(TAG,"file name"+fileName);

                        oldName = fileName;
                        newName = "SBE_" + oldName;
                        oldPath = cf.getOriginalPath();
                        try {
                            Utility.cryptoEncryption(oldPath, mCustomPath + "/" + newName,PhotosTabActivity.this);

                            // Runs only when cryptoEncryption returned without throwing, so an
                            // original whose encryption fails stays in the media index.
                            Utility.removeImagesFromMediaScanner(mContext ,cf.getOriginalPath());
                        } catch (Exception e) {
                            Logcat.e(TAG, "method E Exception: " + e.toString());
                        }
                    }
                }
                catch (Exception e)
                {
                    Logcat.e(TAG, e.toString());
                }



                // The result is always null; onPostExecute ignores it and reloads the grid from
                // disk.
                return null;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean)
            {
                super.onPostExecute(aBoolean);
                try
                {
                    if(pd != null && pd.isShowing())
                    {
                        pd.dismiss();
                    }
                    // The grid is rebuilt from the encrypted folder, so it shows whichever photos
                    // were written, whether or not every photo succeeded.
                    processImageAnalysis();
                    Utility.GalleryRefresh(PhotosTabActivity.this);


                } catch (Exception e) {
                }
            }
        }.execute();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        try
        {
            // A picker result with extras goes to hidePhotos. The next check then returns, because
            // the picker code is not the camera code.
            if (requestCode == PHOTO_PICKER_REQUEST && data != null && data.getExtras()!=null)
            {
                // The "photos" extra is cast unchecked to a list of PhotoModel.
                hidePhotos((List<PhotoModel>) data.getExtras().getSerializable("photos"));
            }
            if (requestCode != CAPTURE_IMAGE_REQUEST) {
                return;
            }
            // The capture path comes from the field, restored from the instance state if the
            // activity was recreated while the camera ran.
            String imageSavedPath = strCameraImagePath;
            File imageFile = new File(imageSavedPath);
            Logcat.e(TAG, "Camera Image Path : " + imageSavedPath);
            // Any result but RESULT_OK, such as a cancel, deletes the partly written capture and
            // its media entry.
            if (resultCode != RESULT_OK)
            {
                removeTempImage(strCameraImagePath);
            } else
            {
                try
                {
                    String filename = imageFile.getName();
                    SecretFile.getCalculatedSize(imageFile.length() + "");
                    // Encrypted files get the "SBE_" prefix on the capture's name, for example
                    // IMG_1700.jpg becomes SBE_IMG_1700.jpg in the same SecretBox/Images folder as
                    // mCustomPath.
                    filename = "SBE_" + filename;
                    Logcat.e(TAG, "Camera Image: File saved to app");
                    try {
                        Utility.cryptoEncryption(imageSavedPath, Global.SDCARD_PATH + "/SecretBox/Images" + "/" + filename, PhotosTabActivity.this);
                        // Runs only after encryption returned without throwing.
                        Utility.removeImagesFromMediaScanner(mContext ,imageSavedPath);
                    } catch (Exception e) {
                        Logcat.e(TAG, "method E Exception: " + e.toString());
                    }

                    // Reloads even if encryption failed; the inner catch has already logged that
                    // failure.
                    processImageAnalysis();

                }
                catch (Exception e)
                {
                    // Reached only for errors outside the inner encryption try; the capture is
                    // removed and the error text is shown to the user.
                    removeTempImage(strCameraImagePath);
                    alert(getString(R.string.error),getString(R.string.unable_to_save_photo)+e.toString());
                }
            }
        }
        catch (Exception e)
        {
        }

    }

    /**
     * Deletes the file if present, then deletes any MediaStore image row whose DATA column equals
     * the same path, then refreshes the gallery. A missing file still gets the row delete, and
     * every exception is ignored.
     */
    private void removeTempImage(String path) {
        try
        {
            File fdelete = new File(path);
            if (fdelete.exists())
            {
                fdelete.delete();
            }
            getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.ImageColumns.DATA + "=?", new String[]{fdelete.getPath()});
            Utility.GalleryRefresh(PhotosTabActivity.this);
        }
        catch (Exception e){}

    }

    /**
     * Builds a new HideImageAdapter over mHideImageArray sized to the screen, and attaches the
     * item click handling for both modes.
     */
    private void loadGridList()
    {
        try
        {
            gridView.setVisibility(View.VISIBLE);
            relativeEmpty.setVisibility(View.GONE);

            // Integer division already rounds the column count down. For example, a width of 1080
            // with thumb size 200 and spacing 10 gives 1080/210 = 5 columns.
            int numColumns = (int) Math.floor(CommonUtils.getWidthPixels(PhotosTabActivity.this) / (mImageThumbSize + mImageThumbSpacing));
            int columnWidth=100;
            // With 5 columns the width is 1080/5 - 10 = 206. If the screen is narrower than one
            // cell, numColumns is 0 and columnWidth keeps its value of 100.
            if (numColumns > 0)
            {
                int width = CommonUtils.getWidthPixels(PhotosTabActivity.this) / numColumns - mImageThumbSpacing;
                columnWidth=width;
            }
            adapter = new HideImageAdapter(PhotosTabActivity.this, mHideImageArray, numColumns, columnWidth);
            gridView.setAdapter(adapter);


            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Logcat.e(TAG, "onClick");

                    try
                    {
                        RelativeLayout relativeImageSelect = view.findViewById(R.id.relatvie_selectimage);
                        // In edit mode a tap flips the entry's checked flag and swaps the cell's
                        // overlay views directly, without redrawing the whole grid.
                        if (Global.IS_HIDE_IMAGE_EDITING)
                        {
                            ImageView uncheck = view.findViewById(R.id.uncheck);
                            if (mHideImageArray.get(position).isChecked())
                            {
                                mHideImageArray.get(position).setChecked(false);
                                relativeImageSelect.setVisibility(View.INVISIBLE);
                                uncheck.setVisibility(View.VISIBLE);

                            }
                            else
                            {
                                mHideImageArray.get(position).setChecked(true);
                                uncheck.setVisibility(View.GONE);
                                relativeImageSelect.setVisibility(View.VISIBLE);

                            }
                            // Counts checked entries. When all are checked, toggle() runs with
                            // selectAllToggle still true; it rechecks everything, which changes
                            // nothing, and switches the button to "deselect all". For example,
                            // with 3 images and 2 checked, a tap on the third gives a count of 3
                            // and triggers it.
                            int isAllChecked=0;
                            if (mHideImageArray!=null)
                            {
                                for (int i = 0; i < mHideImageArray.size(); i++)
                                {
                                    if (mHideImageArray.get(i).isChecked()) {
                                        isAllChecked++;
                                    }
                                }
                                if (isAllChecked == mHideImageArray.size())
                                {
                                    toggle();

                                }
                                else
                                {
                                    // Any unchecked entry resets the button and title to the
                                    // select-all state, so the next select-all press checks
                                    // everything again.
                                    selectAllToggle=true;
                                    buttonSelectAll.setText(getString(R.string.select_all));
                                    try {

                                        mActionBar.setTitle(R.string.select_photos);
                                    } catch (Throwable e) {
                                    }
                                }
                            }


                        }
                        else
                        {
                            Logcat.e(TAG, "onClick else");
                            // Clears deletion so opening the slideshow keeps the decrypted files;
                            // position indexes mHideImageArray in its reversed display order.
                            shouldDeleteTemp=false;
                            Intent intentGridToSlide=new Intent(PhotosTabActivity.this,ImagesSlideShowActivity.class);
                            intentGridToSlide.putExtra("position",position);
                            startActivity(intentGridToSlide);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        catch (Exception e)
        {
            Logcat.e(TAG, "Load Grid List : " + e.toString());
        }
    }

    /**
     * Leaves edit mode by reversing what the edit menu action set up, unchecks every entry, and
     * resets selectAllToggle. Any exception, for example a null adapter, stops the steps at that
     * point silently.
     */
    private void actionBarCloseClick()
    {
        try
        {
            buttonSelectAll.setVisibility(View.GONE);
            mMenu.getItem(0).setVisible(true);
            mMenu.getItem(1).setVisible(false);
            mMenu.getItem(2).setVisible(false);

            menuAdd.showMenuButton(true);
            menuAdd.setVisibility(View.VISIBLE);
            Global.IS_HIDE_IMAGE_EDITING = false;
            modifyActionBar(R.string.multimedia_menu, R.drawable.ic_appbar_back, true);
            setImageUnSelected();
            selectAllToggle=true;
            buttonSelectAll.setText(getString(R.string.select_all));
            adapter.notifyDataSetChanged();
        }
        catch (Exception e) {}
    }

    /**
     * Clears the checked flag on every entry; a null or empty list is left alone.
     */
    private void setImageUnSelected()
    {
        try
        {
            if (mHideImageArray!=null && mHideImageArray.size()>0)
            {
                for (int i = 0; i < mHideImageArray.size(); i++)
                {
                    if (mHideImageArray.get(i).isChecked())
                    {
                        mHideImageArray.get(i).setChecked(false);
                    }
                }
            }
        }
        catch (Exception e) {}
    }

    /**
     * Opens the confirm dialog only if at least one entry is checked; the scan stops at the first
     * checked entry.
     */
    private void actionBarRestoreClick()
    {
        try
        {
            Logcat.e(TAG, "actionBarRestoreClick ");
            if (mHideImageArray !=null && mHideImageArray.size()>0)
            {
                boolean anySelected=false;
                for (int i = 0; i < mHideImageArray.size(); i++)
                {
                    if (mHideImageArray.get(i).isChecked()) {
                        anySelected=true;
                        break;
                    }
                }
                Logcat.e(TAG, "anySelected: " + anySelected);
                if (anySelected)
                {
                    openRestoreDialog();
                } else
                {
                    Toast.makeText(PhotosTabActivity.this,getString(R.string.please_select_image_to_restore), Toast.LENGTH_LONG).show();
                }

            } else {
                Logcat.e(TAG, "mHideImageArray: null ");
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Cancel does nothing; Yes starts restoreSelectedFiles.
     */
    private void openRestoreDialog()
    {

        AlertDialog.Builder dialog = new AlertDialog.Builder(PhotosTabActivity.this);
        dialog.setTitle(getResources().getString(R.string.restore_photos_dialog_title));
        dialog.setMessage(getResources().getString(R.string.restore_photos_dialog_confirmation_message));
        dialog.setNegativeButton(getString(R.string.cancel_dialog), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {

            }
        });
        dialog.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                restoreSelectedFiles();
            }
        });
        dialog.create().show();

    }

    /**
     * In the background, each checked entry is decrypted back to its original location and kept in
     * the list only if decryption throws; unchecked entries are always kept. In onPostExecute, if
     * anything was checked, edit mode ends and the list contents are replaced by the kept entries.
     */
    private void restoreSelectedFiles()
    {
        new AsyncTask<Void, Void, Boolean>() {
            // Used as a flag: set to 1 by any checked entry, and onPostExecute only tests count>0.
            int count=0;
            ArrayList<SecretFile> updatedImagesAfterRestore;
            ProgressDialog pd;
            @Override
            protected void onPreExecute()
            {
                pd = new ProgressDialog(PhotosTabActivity.this);
                pd.setCancelable(false);
                pd.setMessage(getString(R.string.restoring));
                pd.show();
            }

            @Override
            protected Boolean doInBackground(Void... params)
            {
                try
                {
                    if (mHideImageArray !=null && mHideImageArray.size()>0)
                    {
                        updatedImagesAfterRestore = new ArrayList<>();
                        for (int i = 0; i < mHideImageArray.size(); i++) {
                            if (mHideImageArray.get(i).isChecked())
                            {
                                count=1;
                                String savePathBeforeFixing = mHideImageArray.get(i).getFullUrl();
                                Logcat.e(TAG, "savePathBeforeFixing: " + savePathBeforeFixing);

                                // the restore path keeps the folder and drops the "SBE_" prefix from the file name
                                String path=savePathBeforeFixing;
                                String savePath;

                                // The restore target keeps the folder of getFullUrl and drops a
                                // leading "SBE_". For example, "/x/SBE_a.jpg" gives path "/x/",
                                // name "a.jpg" and savePath "/x/a.jpg"; a name without the prefix
                                // is kept as it is.
                                int indexLastSlash = path.lastIndexOf('/');
                                path=path.substring(0,indexLastSlash+1);
                                Logcat.e(TAG, "urlWithoutFileName: " + path);
                                String  saveEncryptName=savePathBeforeFixing.substring(savePathBeforeFixing.lastIndexOf('/')+1);
                                Logcat.e(TAG, "fileName: " + saveEncryptName);
                                if (saveEncryptName.startsWith("SBE_"))
                                {
                                    saveEncryptName=saveEncryptName.substring(4);
                                }
                                Logcat.e(TAG, "new file name: " + saveEncryptName);
                                savePath=path+saveEncryptName;
                                String newEncryptName=mHideImageArray.get(i).getNewFilename();

                                // The encrypted source is found by the entry's getNewFilename
                                // inside SecretBox/Images.
                                String filePath = Global.SDCARD_PATH + "/SecretBox/Images" + "/" + newEncryptName;

                                Logcat.e(TAG, "savePath: " + savePath);
                                Logcat.e(TAG, "filePath: " + filePath);
                                try {

                                    // A throw keeps the entry in the list so it stays visible
                                    // after the refresh.
                                    Utility.cryptoDecryption(savePath, filePath,PhotosTabActivity.this);
                                } catch (Exception e) {
                                    updatedImagesAfterRestore.add(mHideImageArray.get(i));
                                    Logcat.e(TAG, "Utility.decryptionFile Exception: " + e.toString());
                                }

                                // Each entry's restored path is submitted to
                                // MediaScannerConnection without a callback, after every attempt
                                // whether decryption threw or not.
                                MediaScannerConnection.scanFile(PhotosTabActivity.this,
                                        new String[]{savePath}, null,
                                        null);
                                Utility.GalleryRefresh(PhotosTabActivity.this);
                            } else {
                                updatedImagesAfterRestore.add(mHideImageArray.get(i));
                            }
                        }
                    }
                }
                catch (Exception e)
                {
                }


                return null;
            }
            @Override
            protected void onPostExecute(Boolean aBoolean)
            {

                try {
                    pd.dismiss();
                    // count stays 0 only if no entry was checked, in which case edit mode stays on
                    // and a toast asks for a selection.
                    if (count>0)
                    {
                        buttonSelectAll.setVisibility(View.GONE);
                        mMenu.getItem(0).setVisible(true);
                        mMenu.getItem(1).setVisible(false);
                        mMenu.getItem(2).setVisible(false);
                        menuAdd.showMenuButton(true);
                        menuAdd.setVisibility(View.VISIBLE);
                        Global.IS_HIDE_IMAGE_EDITING = false;
                        modifyActionBar(R.string.multimedia_menu, R.drawable.ic_appbar_back, true);

                        // Clearing and refilling the same list object keeps the adapter's
                        // reference valid before notifyDataSetChanged. With every entry restored
                        // the list ends up empty and the empty view returns.
                        mHideImageArray.clear();

                        mHideImageArray.addAll(updatedImagesAfterRestore);
                        adapter.notifyDataSetChanged();
                        if (mHideImageArray.size()==0)
                        {
                            gridView.setVisibility(View.GONE);
                            relativeEmpty.setVisibility(View.VISIBLE);
                            if (mMenu!=null && mMenu.getItem(0)!=null)
                            {
                                mMenu.getItem(0).setVisible(false);
                            }
                        }
                    }
                    else
                    {
                        Toast.makeText(PhotosTabActivity.this,getString(R.string.please_select_image_to_restore), Toast.LENGTH_LONG).show();
                    }

                } catch (Exception e) {

                }
                super.onPostExecute(aBoolean);
            }
        }.execute();
    }

    /**
     * Mirrors actionBarRestoreClick: requires at least one checked entry, then opens the delete
     * confirmation.
     */
    private void actionbarDeleteClick()
    {
        try
        {
            Logcat.e(TAG, "actionbarDeleteClick ");
            if (mHideImageArray !=null && mHideImageArray.size()>0)
            {
                boolean anySelected=false;
                for (int i = 0; i < mHideImageArray.size(); i++) {
                    if (mHideImageArray.get(i).isChecked()) {
                        anySelected=true;
                        break;
                    }
                }
                Logcat.e(TAG, "anySelected: " + anySelected);
                if (anySelected) {
                    deleteConfirmation();
                } else {
                    Toast.makeText(PhotosTabActivity.this,getString(R.string.please_select_image_to_delete), Toast.LENGTH_LONG).show();
                }

            } else {
                Logcat.e(TAG, "mHideImageArray: null ");
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Deletes checked entries locally and, when isDeleteFromCloud is true, starts a cloud size
     * check. A cloud request is refused while any sync type other than 0 is running; only types 2,
     * 3 and 4 get a specific toast.
     */
    private void deleteSelectedFiles(boolean isDeleteFromCloud)
    {

        try
        {
            int syncingType = AmazonSyncService.getRunningSync();
            if (isDeleteFromCloud && syncingType != 0) {
                Logcat.e(TAG, "Cloud sync already running");
                if (syncingType == 3) {
                    Toast.makeText(PhotosTabActivity.this, getResources().getString(R.string.download_is_already_running) + ". " + getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                } else if (syncingType == 2) {
                    Toast.makeText(PhotosTabActivity.this, getResources().getString(R.string.upload_is_already_running) + ". " + getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }  else if (syncingType == 4) {
                        Toast.makeText(PhotosTabActivity.this, getResources().getString(R.string.delete_is_already_running) + ". " + getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }


            } else {

                try {
                    // Despite its name, this list holds the entries that stay after the delete:
                    // unchecked ones and those whose files could not be removed.
                    ArrayList<SecretFile> updatedImagesAfterRestore = new ArrayList<>();
                    if (mHideImageArray != null && mHideImageArray.size() > 0) {
                        boolean anyImageDeleted = false;
                        for (int i = 0; i < mHideImageArray.size(); i++) {
                            if (mHideImageArray.get(i).isChecked()) {
                                String encryptedPath = Global.SDCARD_PATH + "/SecretBox/Images/" + mHideImageArray.get(i).getNewFilename();
                                // The decrypted copy is addressed the same way GetImages lists it,
                                // Global.SDCARD_PATH plus the temp images folder plus
                                // getNewFilename.
                                String decryptedPath = Global.SDCARD_PATH + Utility.getTempImagesDir(PhotosTabActivity.this) + "/" + mHideImageArray.get(i).getNewFilename();

                                // The && short-circuits, so the decrypted copy is removed only
                                // after the encrypted file was deleted. Either failure keeps the
                                // entry and shows a toast.
                                if (Utility.deleteFile(encryptedPath) && Utility.deleteFile(decryptedPath)) {
                                    if (isDeleteFromCloud) {
                                        /* calculate each image size to process*/
                                        pd.setMessage(getString(R.string.calculating_delete_size));
                                        pd.setCancelable(false);
                                        pd.show();
                                        // Each deleted image resets both counters and then starts
                                        // one size check, which raises totalIntent to 1.
                                        intentCalls = 0;
                                        totalIntent = 0;
                                        checkImagesSizeToDelete();
                                    }
                                } else {
                                    updatedImagesAfterRestore.add(mHideImageArray.get(i));
                                    Toast.makeText(PhotosTabActivity.this, getString(R.string.image_not_deleted), Toast.LENGTH_SHORT).show();
                                }
                                // Set for every checked entry, whether or not its delete
                                // succeeded, so edit mode always ends once something was checked.
                                anyImageDeleted = true;

                            } else {
                                updatedImagesAfterRestore.add(mHideImageArray.get(i));
                            }
                        }
                        if (anyImageDeleted) {
                            buttonSelectAll.setVisibility(View.GONE);
                            mMenu.getItem(0).setVisible(true);
                            mMenu.getItem(1).setVisible(false);
                            mMenu.getItem(2).setVisible(false);

                            menuAdd.showMenuButton(true);
                            menuAdd.setVisibility(View.VISIBLE);
                            Global.IS_HIDE_IMAGE_EDITING = false;
                            modifyActionBar(R.string.multimedia_menu, R.drawable.ic_appbar_back, true);

                            // Same in-place replacement as the restore path; if nothing is left,
                            // the grid is hidden and item 0 is turned off.
                            mHideImageArray.clear();

                            mHideImageArray.addAll(updatedImagesAfterRestore);
                            adapter.notifyDataSetChanged();
                            if (mHideImageArray.size() == 0) {
                                gridView.setVisibility(View.GONE);
                                relativeEmpty.setVisibility(View.VISIBLE);
                                if (mMenu != null && mMenu.getItem(0) != null) {
                                    mMenu.getItem(0).setVisible(false);
                                }
                            }
                        } else {

                            Toast.makeText(PhotosTabActivity.this, getString(R.string.please_select_image_to_delete), Toast.LENGTH_LONG).show();

                        }

                    }
                } catch (Exception e) {
                }
            }
        }
        catch (Resources.NotFoundException e)
        {
            e.printStackTrace();
        }

    }


    /**
     * Asks AmazonSyncService for a size check (AmazonSyncType 11) on the remote images folder
     * against the local one. The answer arrives as an ActionComplete broadcast to
     * mAmazonSyncServiceReceiver, which matches it against totalIntent.
     */
    private void checkImagesSizeToDelete() {
        try {

            totalIntent++;
            String localFolderPath = Global.SDCARD_PATH + "/SecretBox/Images";
            mainIntent = new Intent(PhotosTabActivity.this, AmazonSyncService.class);
            mainIntent.putExtra("remote_folder_path", Constants.getAmazonFolder(PhotosTabActivity.this) + Utility.getMediaFolder(1));
            mainIntent.putExtra("notification_title", getString(R.string.checking_images_size));
            mainIntent.putExtra("local_folder_path", localFolderPath);
            mainIntent.putExtra("AmazonSyncType", 11);
            startService(mainIntent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the delete sync (AmazonSyncType 4, one of the types the running-sync checks refuse
     * work for), rooted at the account folder and the local SecretBox folder. Index i of each
     * notification list describes folderList entry i.
     */
    private void deleteMultiple(ArrayList<String> folderList, ArrayList<String> notificationTitles, ArrayList<String> notificationProgressList, ArrayList<String> notificationCompleteList) {

        try {
            Intent mainIntent = new Intent(PhotosTabActivity.this, AmazonSyncService.class);
            mainIntent.putExtra("remote_folder_path", Constants.getAmazonFolder(PhotosTabActivity.this));
            mainIntent.putExtra("notification_title", getString(R.string.deleting_images_from_cloud));

            mainIntent.putExtra("local_folder_path", Global.SDCARD_PATH + "/SecretBox/");
            mainIntent.putExtra("notification_id", 1051);
            mainIntent.putExtra("folder_list", folderList);
            mainIntent.putExtra("notificaiton_title_list", notificationTitles);
            mainIntent.putExtra("notification_progress_list", notificationProgressList);
            mainIntent.putExtra("notification_complete_list", notificationCompleteList);
            mainIntent.putExtra("AmazonSyncType", 4);
            startService(mainIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Opens the local delete dialog only; no path here asks about the cloud.
     */
    private void deleteConfirmation(){
        try
        {

            openDeleteLocally();

        }
        catch (Exception e)
        {
            e.printStackTrace();

        }
    }
    /**
     * Yes calls deleteSelectedFiles(false), so only the files on the device are removed; No does
     * nothing.
     */
    private void openDeleteLocally()
    {

        AlertDialog.Builder dialog = new AlertDialog.Builder(PhotosTabActivity.this);
        dialog.setTitle(getResources().getString(R.string.delete_photos_dialog_title));
        dialog.setMessage(getResources().getString(R.string.delete_photos_dialog_confirmation_message));
        dialog.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {

            }
        });
        dialog.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                deleteSelectedFiles(false);
            }
        });
        dialog.create().show();

    }

    /**
     * Runs GetImages on the thread pool, not on the serial executor that execute() uses for the
     * hide and restore tasks, so a reload does not queue behind them.
     */
    private void processImageAnalysis()
    {
        try
        {
            new GetImages().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }


    /**
     * The upgrade choice either opens the external browser or PremiumActivity, depending on
     * Utility.isOpenPageFlow; cancel simply closes the dialog.
     */
    private void showPremiumDialog()
    {

        try
        {
            AlertDialog.Builder builder=new AlertDialog.Builder(PhotosTabActivity.this);
            builder.setMessage(getString(R.string.this_feature_is_for_permium_user));
            builder.setNegativeButton(getString(R.string.cancel_dialog),null);
            builder.setPositiveButton(getString(R.string.upgrade_now), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    if(Utility.isOpenPageFlow(PhotosTabActivity.this)) {
                        Utility.OpenInExternalBrowser(PhotosTabActivity.this);
                    }else {
                        Intent intentPremium = new Intent(PhotosTabActivity.this, PremiumActivity.class);
                        startActivity(intentPremium);
                    }


                }
            });
            builder.show();

        } catch (Exception e) {

        }
    }
    /**
     * Shows a title and message with one neutral OK button that just closes the dialog.
     */
    private void alert(String title,String message)
    {
        AlertDialog.Builder ab = new AlertDialog.Builder(PhotosTabActivity.this);
        ab.setTitle(title);
        ab.setMessage(message);
        ab.setNeutralButton(getString(R.string.ok),null);
        ab.create().show();
    }

    public Uri getOutputMediaFileUri(int type)
    {
        Uri fileUri;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            File file = getOutputMediaFile(type);

            strCameraImagePath=file.getAbsolutePath();
            // wrap File object into a content provider.
            // required for API >= 24
            fileUri=FileProvider.getUriForFile(this,  "com.drasara.mybox.provider", file);

        }
        else
        {
            fileUri = Uri.fromFile(getOutputMediaFile(type));
            strCameraImagePath = fileUri.getPath();
        }
        return fileUri;
    }

    /**
     * Creates Pictures/SecretBoxImage if needed and names the file from the current time in
     * milliseconds. A failed mkdirs, an unknown type, or any exception returns null.
     */
    private static File getOutputMediaFile(int type)
    {
        try {
            File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES), IMAGE_DIRECTORY_NAME);

            if (!mediaStorageDir.exists()) {
                if (!mediaStorageDir.mkdirs()) {
                    Logcat.d(TAG, "Oops! Failed create "+ IMAGE_DIRECTORY_NAME + " directory");
                    return null;
                }
            }

            File mediaFile = null;
            if (type == MEDIA_TYPE_IMAGE)
            {
                try {

                    mediaFile = new File(mediaStorageDir.getAbsolutePath() + File.separator + "IMG_" + System.currentTimeMillis() + ".jpg");

                } catch (Exception e) {
                    Logcat.e("PhotosTabActivityError : ", "getOutputMediaFile : " + e.getMessage());
                    e.printStackTrace();
                }

            } else if (type == MEDIA_TYPE_VIDEO) {
                mediaFile = new File(mediaStorageDir.getPath() + File.separator + "VID_" + System.currentTimeMillis() + ".mp4");
            } else {
                return null;
            }

            return mediaFile;
        } catch (Exception e) {
            Logcat.e(TAG, " Error : getOutputMediaFile : " + e.getMessage());
            return null;
        }
    }

    /**
     * Handles AmazonSyncService broadcasts. The list fields live as long as the receiver and grow
     * with each positive size result, and they are handed to deleteMultiple once every pending
     * size check has answered.
     */
    BroadcastReceiver mAmazonSyncServiceReceiver = new BroadcastReceiver()
    {

        long totalSizeToProcess=0;
        ArrayList<String> folderList = new ArrayList<>();
        ArrayList<String> notificationTitles=new ArrayList<>();
        ArrayList<String> notificationProgressList=new ArrayList<>();
        ArrayList<String> notificationCompleteList=new ArrayList<>();
        @Override
        public void onReceive(Context context, Intent intent)
        {

            try
            {
                // Progress and file-count extras are only logged.
                if(intent.hasExtra("ActionProgress"))
                {
                    Logcat.e(TAG, "Progress : " + intent.getIntExtra("ActionProgress", 0));
                }
                if(intent.hasExtra("ActionFiles"))
                {
                    Logcat.e(TAG, "Files : " + intent.getIntExtra("ActionFiles", 0));
                }
                if(intent.hasExtra("ActionComplete"))
                {
                    // Every completion broadcast is counted, but only type 11 results are compared
                    // against totalIntent below.
                    intentCalls++;
                    long sizeToProcess = intent.getLongExtra("size_to_process", 0);
                    String remoteFolderPath = intent.getStringExtra("remote_folder_path");
                    int syncType = intent.getIntExtra("AmazonSyncType", 0);
                    // 11: result of the size check started in checkImagesSizeToDelete()
                    if (syncType == 11) {
                        // Only results whose remote path contains "Images" can add a folder. A
                        // size above zero queues the Images folder with its notification strings
                        // and adds to totalSizeToProcess.
                        if (remoteFolderPath.contains("Images")) {
                            if (sizeToProcess > 0) {
                                Logcat.e(TAG + " Result", "delete" + intent.getStringExtra("remote_folder_path"));
                                folderList.add("Images");
                                notificationTitles.add(getString(R.string.deleting_images_from_cloud));
                                notificationProgressList.add("Processing");
                                notificationCompleteList.add(getString(R.string.deleted_images_successfully));
                                totalSizeToProcess += sizeToProcess;
                            } else {
                                Logcat.e(TAG + " Result", "all Images are already synced deleted");
                            }
                        }


                        // For example, after one size check (totalIntent 1), a reply with size
                        // 5000 makes intentCalls 1 with one folder queued, so deleteMultiple
                        // starts. A reply with size 0 leaves folderList empty and shows the
                        // nothing-to-delete toast instead.
                        if (intentCalls == totalIntent && folderList.size() == 0) {
                            intentCalls = 0;
                            Toast.makeText(PhotosTabActivity.this, getString(R.string.no_images_to_delete), Toast.LENGTH_LONG).show();

                            Logcat.e(TAG, "Nothing to deleteNothing to delete from cloud");
                            pd.dismiss();
                        } else if (intentCalls == totalIntent && folderList.size() > 0) {
                            intentCalls = 0;
                            pd.dismiss();

                            deleteMultiple(folderList, notificationTitles, notificationProgressList, notificationCompleteList);

                        }
                    }
                    Logcat.e(TAG, "Completed : " + intent.getIntExtra("AmazonSyncType", 0));
                    Logcat.e(TAG, "Completed : " + intent.getStringExtra("remote_folder_path"));
                    Logcat.e(TAG, "size to process in main: " + intent.getLongExtra("size_to_process",0));
                }
                if(intent.hasExtra("ActionError"))
                {
                    // An error broadcast dismisses the shared progress dialog, so a failed size
                    // check does not leave it on screen.
                    Logcat.e(TAG, "Error : " + intent.getStringExtra("ActionError"));
                    pd.dismiss();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    };
    /**
     * Both read and write storage must be granted; holding only one counts as no permission.
     */
    private boolean hasPermissionToReadExternalStorage()
    {
        return
                (ActivityCompat.checkSelfPermission(PhotosTabActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)== PackageManager.PERMISSION_GRANTED)
                        &&
                        (ActivityCompat.checkSelfPermission(PhotosTabActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)== PackageManager.PERMISSION_GRANTED);
    }

    /**
     * True only when CAMERA is granted.
     */
    private boolean hasPermissionToCamera(){
        if (ActivityCompat.checkSelfPermission(PhotosTabActivity.this,android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){
            return false;
        }
        return true;
    }

    /**
     * Uses request code 1, the same code as the camera request; isCameraClick tells the two apart
     * when the result comes in.
     */
    private void requestToReadExternalStorage()
    {

        try
        {
            ActivityCompat.requestPermissions(PhotosTabActivity.this, new
                    String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void requestToCamera(){
        try
        {
            ActivityCompat.requestPermissions(PhotosTabActivity.this, new
                    String[]{android.Manifest.permission.CAMERA}, 1);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only request code 1 is handled, and only the first grant result is tested. On a grant the
     * pending camera or gallery action is repeated; a denial shows showDialogPermission.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        Logcat.e(TAG,"onRequestPermissionsResult");
        switch (requestCode)
        {
            case 1:
            {
                try
                {
                    if (grantResults.length > 0 && grantResults[0]== PackageManager.PERMISSION_GRANTED &&  grantResults[0]== PackageManager.PERMISSION_GRANTED)
                    {

                        // A storage grant can also arrive here while isCameraClick is 1, so the
                        // camera permission is checked again before capturing and requested again
                        // if still missing.
                        if(isCameraClick==1) {
                            try
                            {
                                isCameraClick = 1;
                                if (hasPermissionToCamera()) {
                                    int syncingType = AmazonSyncService.getRunningSync();
                                    Logcat.e(TAG, "checkUserStatus syncingType : " + syncingType);
                                    if (syncingType == 2 || syncingType == 3 || syncingType == 4) {
                                        // Show Toast
                                        Toast.makeText(PhotosTabActivity.this, R.string.backup_wait_msg, Toast.LENGTH_LONG).show();
                                    } else {
                                        try
                                        {
                                            shouldDeleteTemp = false;
                                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                            fileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
                                            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                                            menuAdd.close(true);
                                            startActivityForResult(intent, CAPTURE_IMAGE_REQUEST);
                                        } catch (Exception e) {
                                            Logcat.e(TAG + "Error", e.getMessage());
                                            alert(getString(R.string.error), getString(R.string.no_camera_app_found));
                                        }
                                    }
                                }
                                else {
                                    requestToCamera();
                                }

                            } catch (Exception e) {
                                Logcat.e(TAG + "Error", e.getMessage());
                                alert(getString(R.string.error), getString(R.string.no_camera_app_found));
                            }
                        }
                        else if(isCameraClick==2){
                            try {
                                int syncingType = AmazonSyncService.getRunningSync();
                                Logcat.e(TAG, "checkUserStatus syncingType : " + syncingType);
                                if (syncingType == 2 || syncingType == 3 || syncingType == 4) {
                                    // Show Toast
                                    Toast.makeText(PhotosTabActivity.this, R.string.backup_wait_msg, Toast.LENGTH_LONG).show();
                                } else {
                                    isFromImageActivity = true;
                                    shouldDeleteTemp = false;
                                    Intent in = new Intent(PhotosTabActivity.this, PhotoSelectorActivity.class);
                                    in.putExtra("key_max", 100);
                                    in.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                    menuAdd.close(true);
                                    startActivityForResult(in, PHOTO_PICKER_REQUEST);

                                }
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                        }

                    }
                    else
                    {

                        showDialogPermission();
                    }
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
                return;
            }

        }

    }

    /**
     * The dialog cannot be cancelled by tapping outside. OK asks again for both storage
     * permissions; Close only dismisses.
     */
    private void showDialogPermission() {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setMessage(R.string.read_external_storage_permission);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                requestToReadExternalStorage();
                return;
            }
        });
        builder.setNegativeButton(getString(R.string.close), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Shows a blocking dialog while it decrypts the encrypted folder into the temp folder, lists
     * the results, and sorts them. onPostExecute then reverses the order into a new
     * mHideImageArray and rebuilds the grid.
     */
    class GetImages extends AsyncTask<String, Void, ArrayList<SecretFile>>
    {
        ProgressDialog dialog;
        /**
         * Starts as an empty list but is replaced by the listing result in doInBackground.
         */
        ArrayList<SecretFile> decryptedImages=new ArrayList<>();

        protected void onPreExecute()
        {
            dialog=new ProgressDialog(PhotosTabActivity.this);
            dialog.setMessage(getString(R.string.decrypting_your_images));
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            super.onPreExecute();
        }

        @Override
        protected ArrayList<SecretFile> doInBackground(String... params)
        {
            try
            {
                Utility.decryptFileFromGivenDirectory(Global.SDCARD_PATH+"/SecretBox/Images",Utility.getTempImagesDir(PhotosTabActivity.this),1,PhotosTabActivity.this);
                // Lists from Global.SDCARD_PATH plus the temp folder, the same location
                // deleteSelectedFiles uses for the decrypted copy.
                decryptedImages=Utility.listArrayFileFromGivenDirectory(Global.SDCARD_PATH+Utility.getTempImagesDir(PhotosTabActivity.this),1);
                decryptedImages=SecretFile.getSortedList(decryptedImages);
                return decryptedImages;
            }
            catch (Exception e)
            {
                Logcat.e(TAG,"GetImages Error doInBackground: " + e.toString() );
                // Any failure returns null, which onPostExecute treats like an empty folder and
                // shows the empty view.
                return null;
            }
        }

        @Override
        protected void onPostExecute(ArrayList<SecretFile> result)
        {
            try {
                Utility.removeDialog(dialog);
                Logcat.e(TAG,"onPostExecute");
                if (result!=null && result.size()>0)
                {
                    Logcat.e(TAG, "onPostExecute :" + result.size());
                    // reverse the sorted list for display
                    mHideImageArray=new ArrayList<>();
                    for (int i = result.size(); i > 0; i--)
                    {
                        mHideImageArray.add(result.get(i - 1));
                    }

                    loadGridList();
                    relativeEmpty.setVisibility(View.GONE);
                    if (mMenu != null && mMenu.getItem(0) != null)
                    {
                        mMenu.getItem(0).setVisible(true);
                    }


                }
                else
                {
                    // No images, or a failed load, hides the grid, shows the empty view, and hides
                    // menu item 0 if the menu already exists.
                    gridView.setVisibility(View.GONE);
                    relativeEmpty.setVisibility(View.VISIBLE);
                    if (mMenu != null && mMenu.getItem(0) != null)
                    {
                        mMenu.getItem(0).setVisible(false);
                    }
                }
            } catch (Exception e)
            {
                Logcat.e(TAG, "GetImages Error : " + e.toString());
            }
            super.onPostExecute(result) ;
        }
    }
}
