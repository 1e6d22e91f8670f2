/*
 * Shows the images from PhotosTabActivity.mHideImageArray in a swipeable pager, starting at the
 * position passed in the intent, with a play button that advances one page every 4000 ms. The
 * runnable, the play flag and the position field together drive the automatic advance. The play
 * button starts or stops it, onPause removes the pending runnable, and onResume posts it again
 * while playing. Page selection updates position, so a swipe changes where playback continues. The
 * screen is kept on from onCreate until the activity stops.
 */
package com.drasara.mybox;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.drasara.mybox.database.DatabaseFunctions;
import com.drasara.mybox.sb_adapters.ImageSlideShowAdapter;
import com.drasara.mybox.sb_objects.Global;
import com.drasara.mybox.sb_objects.PreferenceData;
import com.drasara.mybox.sb_objects.SecretFile;
import com.drasara.mybox.utils.Logcat;

import java.util.ArrayList;
import java.util.Locale;

public class ImagesSlideShowActivity extends AppCompatActivity {

    private static final String TAG = "ImagesSlideShowActivity";
    private ViewPager viewPager;
    private ImageView mImageViewPlay, mImageViewBack;
    /**
     * Static so that the static setTextNumber can reach it; it and the list below hold the views
     * and list of the most recently created instance.
     */
    private static TextView textviewNumber;
    private static ArrayList<SecretFile> mImageList;
    /**
     * Play state, read by the runnable on each tick and by onResume.
     */
    private boolean isSlidShowStarted = false;
    /**
     * Index the slide show moves on from; 0 is treated as not set and replaced by the pager's
     * current page.
     */
    private int position;
    private Handler handler = new Handler();
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (isSlidShowStarted) {
                    // Example: with position 0 and the pager on page 3, position takes 3 and then
                    // steps to 4.
                    if (position == 0) {
                        position = viewPager.getCurrentItem();
                    }
                    // Once position has gone past the last index (size - 1), it wraps to 0;
                    // otherwise it moves forward by one, so with 3 images position 1 becomes 2.
                    if (position > mImageList.size() - 1) {
                        position = 0;
                    } else if (position < mImageList.size()) {
                        position = position + 1;
                    }
                    try {
                        viewPager.setCurrentItem(position, true);
                    } catch (Exception e) {
                        Logcat.e(TAG, "Error : " + e.getMessage());
                    }
                }
                // Posted even when not playing, so after the first start the loop keeps ticking
                // until onPause removes it.
                handler.postDelayed(runnable, 4000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display on while the slides are shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        try {
            setLocale();
            setContentView(R.layout.activity_imageslidshow);
            initGlobal();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void setLocale() {
        Logcat.e(TAG, "setLocale: ");
        try {
            String lang = PreferenceData.getStringPref("language", ImagesSlideShowActivity.this);
            Logcat.e(TAG, "setLocale: language: " + lang);
            if (lang != null && lang.length() > 0) {
                Locale myLocale = new Locale(lang);
                Locale.setDefault(myLocale);
                Configuration config = new Configuration();
                config.locale = myLocale;
                getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
            } else {
                Logcat.e(TAG, "setLocale: else: ");
                PreferenceData.setStringPref("language", ImagesSlideShowActivity.this, Locale.getDefault().getLanguage());
            }
        } catch (Exception e) {

        }

    }

    private void initGlobal() {
        try {
            DatabaseFunctions.openDB(ImagesSlideShowActivity.this);

            // Takes the same list object held by PhotosTabActivity; the pager, the counter and the
            // runnable all read this list.
            mImageList = PhotosTabActivity.mHideImageArray;

            viewPager = findViewById(R.id.view_pager);
            mImageViewPlay = findViewById(R.id.imageviewPlay);
            mImageViewBack = findViewById(R.id.imageviewBack);
            textviewNumber = findViewById(R.id.text_number);

            // The start position must be read from the intent before loadSlideShow, which uses
            // Global.IMAGE_CURRENT_POSITION to pick the first page.
            getImageIntent();
            loadSlideShow();


            mImageViewBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            mImageViewPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (isSlidShowStarted) {
                            // Stopping only clears the flag and swaps the icon; the posted
                            // runnable keeps running and just skips the page change.
                            isSlidShowStarted = false;
                            mImageViewPlay.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_photo_gallery_play));
                        } else {
                            isSlidShowStarted = true;
                            // The runnable reschedules itself, so drop any pending one before starting again
                            handler.removeCallbacks(runnable);
                            handler.postDelayed(runnable, 4000);
                            mImageViewPlay.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_photo_gallery_stop));
                        }
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {

        }


    }

    /**
     * Static, so it can be called without an activity reference. It shows i as given, while the
     * page listener adds 1 to the zero-based page index.
     */
    public static void setTextNumber(int i) {
        textviewNumber.setText(i + " of " + mImageList.size());
    }

    private void getImageIntent() {
        try {
            Intent intent = getIntent();
            // Without a position extra, Global.IMAGE_CURRENT_POSITION keeps whatever value it held
            // before, and the show opens at that page.
            if (intent.hasExtra("position")) {
                Global.IMAGE_CURRENT_POSITION = intent.getIntExtra("position", 0);
                Logcat.e(TAG, "current position :" + Global.IMAGE_CURRENT_POSITION);
            }
        } catch (Exception e) {

        }
    }

    private void loadSlideShow() {
        try {
            ImageSlideShowAdapter mSlideShowAdapter = new ImageSlideShowAdapter(this, mImageList);
            viewPager.setAdapter(mSlideShowAdapter);

            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Pages are zero-based and the counter is one-based, so page 0 of 5 images
                    // shows "1 of 5".
                    textviewNumber.setText(position + 1 + " of " + mImageList.size());
                    // A page the user swiped to is where the playing slide show goes on from.
                    ImagesSlideShowActivity.this.position = position;
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            // The counter is set directly because the page listener does not fire when the pager
            // is already on the start page, for example page 0.
            textviewNumber.setText(Global.IMAGE_CURRENT_POSITION + 1 + " of " + mImageList.size());
            viewPager.setCurrentItem(Global.IMAGE_CURRENT_POSITION);


        } catch (Exception e) {

        }

    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Removes the pending runnable so no page change runs while the activity is paused;
            // the play flag stays, and onResume starts a playing slide show again.
            if (handler != null)
                handler.removeCallbacks(runnable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            if (isSlidShowStarted) {
                // Only the playing case reposts, so a stopped show stays idle after returning
                // until play is pressed.
                handler.postDelayed(runnable, 4000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The keep-on flag added in onCreate is not added again by onResume, so after returning
        // from the background the screen can sleep.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
