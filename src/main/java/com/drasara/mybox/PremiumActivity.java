/*
 * Shows a four-page feature carousel that advances by itself, with dot indicators and an upgrade
 * button that starts a subscription purchase through the Play in-app billing service. onCreate
 * binds to the billing service, and once the connection arrives it queries existing subscriptions
 * and updates the stored subscribed flag, closing the screen when a subscription is newly found.
 * The upgrade button leads to launchingGoogleWallet, which asks the bound service for a buy intent
 * and starts it. onActivityResult then records success or cancellation, logs a Branch event and
 * may route users without an id to sign-in. onDestroy releases both the billing binding and the
 * swipe timer.
 */
package com.drasara.mybox;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.wallet.PaymentData;
import com.drasara.mybox.sb_objects.PreferenceData;
import com.drasara.mybox.utils.Logcat;
import com.drasara.mybox.utils.Utility;

import io.branch.referral.util.BranchEvent;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class PremiumActivity extends AppCompatActivity {

    private static final String tag = "PremiumActivity";
    private LinearLayout mLayoutDots;
    /**
     * Rebuilt by addBottomDots on every page change; each index matches a pager position.
     */
    private TextView[] dots;
    /**
     * Layout ids, one per page; its length is the page count the adapter reports.
     */
    private int[] layouts;
    private ViewPager mViewPager;
    private MyViewPagerAdapter mViewPagerAdapter;
    private Button buttonUpgrade;
    /**
     * Billing binder proxy; it is null until onServiceConnected runs and again after a disconnect,
     * and the purchase path checks it before use.
     */
    IInAppBillingService mService;
    /**
     * Result of bindService; onDestroy unbinds only when it is true, because unbinding a
     * connection that was never bound throws.
     */
    private boolean mBound;
    /**
     * Request code that lets onActivityResult recognise the result of the purchase flow.
     */
    private final int GOOGLE_BILLING_CODE = 1001;
    /**
     * These three fields are overwritten by each instantiateItem call, so they point at the most
     * recently inflated page rather than the visible one.
     */
    private ImageView mImageTitle;
    private TextView mTextTitle;
    private TextView mTextViewDescription;
    /**
     * Next page the auto-swipe shows; it is incremented after each move and wrapped from 4 back to
     * 0.
     */
    int currentPage = 0;
    /**
     * Cancelled in onDestroy so no further ticks post to the handler after the activity ends.
     */
    private Timer swipeTimer;
    /**
     * Launch extra "from"; 1 makes back go to the home screen; it stays 0 when the extra is
     * absent.
     */
    private int from;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Runs before setContentView so the inflated layouts and strings already use the
            // chosen language.
            setLocale();
            setContentView(R.layout.premium_feature_dialog);
            // The package is set explicitly because bindService rejects implicit intents on
            // Android 5.0 and later.
            Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
            serviceIntent.setPackage("com.android.vending");
            // Binding is asynchronous, so mService stays null until the connection callback runs,
            // and the upgrade button can be pressed before then.
            mBound = bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
            // Must follow setContentView because it looks up views; addBottomDots follows it
            // because it needs mLayoutDots.
            initGlobals();
            addBottomDots(0);
            if(getIntent().hasExtra("from")){
                from = getIntent().getExtras().getInt("from");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Logcat.e(tag, "onServiceConnected: ");
            mService = IInAppBillingService.Stub.asInterface(service);
            try {
                // API version 3, item type "subs" and a null continuation token request the first
                // page of owned subscriptions.
                Bundle ownedItems = mService.getPurchases(3, getPackageName(), "subs", null);
                ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                // Any owned subscription counts; the flag is set and the screen finished only when
                // the stored flag was false, so an already-known subscriber keeps the screen open.
                // A missing or empty list clears the flag.
                if (purchaseDataList != null && purchaseDataList.size() > 0) {
                    if(!Utility.isGoogleWalletSubscribed(PremiumActivity.this)) {
                        Utility.setGoogleWalletSubscibe(PremiumActivity.this,true);
                        Utility.isActiveUser = true;
                        finish();
                    }
                }
                else{
                    Utility.setGoogleWalletSubscibe(PremiumActivity.this,false);
                }
            }catch(Exception e){
                // A failed query leaves the stored flag unchanged.
                Logcat.e(tag, "onServiceConnected error while query subscription");
            }
        }
    };

    @Override
    public void onDestroy() {
        // Null when onCreate threw before initGlobals created the timer.
        if (swipeTimer != null) {
            swipeTimer.cancel();
        }
        if (mBound) {
            unbindService(mServiceConn);
        }
        super.onDestroy();
    }

    private void setLocale() {
        Logcat.e(tag, "setLocale: ");
        try {
            String language = PreferenceData.getStringPref("language", this);
            Logcat.e(tag, "setLocale: language: " + language);
            // A saved language is applied as the process default and to the base resources; on
            // first run, with nothing saved, the device language is stored for later launches.
            if (language != null && language.length() > 0) {
                Locale locale = new Locale(language);
                Locale.setDefault(locale);

                Configuration config = new Configuration();
                config.locale = locale;
                getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
            } else {
                Logcat.e(tag, "setLocale: else: ");
                PreferenceData.setStringPref("language", this, Locale.getDefault().getLanguage());
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed has already finished the activity; with from equal to 1 the home
        // screen is also launched as a new task, and otherwise finish is called.
        if(from == 1){
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.addCategory(Intent.CATEGORY_HOME);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        }else {
            finish();
        }
    }

    /**
     * Initialising all views variables
     */
    private void initGlobals() {
        buttonUpgrade = findViewById(R.id.button_purchase);
        mLayoutDots = findViewById(R.id.layout_dots);
        mViewPager = findViewById(R.id.view_pager);
        // The button is shown only to non-premium users; onResume repeats this check.
        if (!Utility.isUserPremium(this)) {
            buttonUpgrade.setVisibility(View.VISIBLE);
        } else {
            buttonUpgrade.setVisibility(View.GONE);
        }
        // All four entries use the same layout; instantiateItem fills in the content for each
        // position.
        layouts = new int[]{
                R.layout.layout_pager,
                R.layout.layout_pager,
                R.layout.layout_pager,
                R.layout.layout_pager
        };
        mViewPagerAdapter = new MyViewPagerAdapter(this);
        mViewPager.setAdapter(mViewPagerAdapter);
        mViewPager.addOnPageChangeListener(viewPagerPageChangeListener);
        final Handler handler = new Handler();
        final Runnable update = new Runnable() {
            // Runs on the main thread via the handler. Trace: a currentPage of 0 shows page 0 and
            // becomes 1. After page 3 is shown it is 4, so the next tick resets it and shows page
            // 0, giving 0,1,2,3,0 and so on.
            public void run() {
                if (currentPage == 4) {
                    currentPage = 0;
                }
                mViewPager.setCurrentItem(currentPage++, true);
            }
        };
        swipeTimer = new Timer();
        // First tick after 500 ms, then every 3000 ms; TimerTask runs on a background thread, so
        // it posts to a handler made on the main thread, where view calls must happen.
        swipeTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(update);
            }
        }, 500, 3000);
        buttonUpgrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    launchingGoogleWallet();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Add dots to the bottom of pager view
     * @param currentPage index of the dot to highlight
     */
    private void addBottomDots(int currentPage){
        // Always four dots, matching the four layouts; removeAllViews drops the previous set
        // before the new one is added.
        dots = new TextView[4];
        mLayoutDots.removeAllViews();
        for(int i = 0; i < dots.length; i++){
            dots[i] = new TextView(this);
            dots[i].setText(Html.fromHtml("&#8226;"));
            dots[i].setTextSize(35);
            dots[i].setTextColor(getResources().getColor(R.color.feature_detail));
            mLayoutDots.addView(dots[i]);
        }
        // The dot at currentPage turns white while the rest keep the feature_detail colour; the
        // index must lie between 0 and 3.
        if(dots.length > 0)
            dots[currentPage].setTextColor( getResources().getColor(R.color.white));
    }

    /**
     * Show/Hide upgrade button according to premium user
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Checked again on every resume, so the button hides if premium status changed while the
        // screen was paused.
        if (!Utility.isUserPremium(this)) {
            buttonUpgrade.setVisibility(View.VISIBLE);
        } else {
            buttonUpgrade.setVisibility(View.GONE);
        }
    }

    /**
     * Launching Google Wallet purchase screen, retrying once after a delay if billing is not connected yet
     */
    private void launchingGoogleWallet(){
        try {
            Logcat.e(tag, "launchingGoogleWallet: ");
            // If binding has not finished, the call is retried once after 1000 ms; if mService is
            // still null then, showGoogleWallet logs and returns, so the click does nothing.
            if(mService != null) {
                Logcat.e(tag, "showGoogleWallet: ");
                showGoogleWallet();
            }else {
                // The handler is created on the main thread, where the click listener runs, so the
                // retry also runs there.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showGoogleWallet();
                    }
                }, 1000L);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Show Google wallet 1st Screen
     */
    private void showGoogleWallet() {
        if (mService == null) {
            Logcat.e(tag, "showGoogleWallet: billing service not connected");
            return;
        }
        Bundle buyIntentBundle = null;
        try {
            // API version 3, the subscription id from Utility, item type "subs" and a null
            // developer payload.
            buyIntentBundle =mService.getBuyIntent(3, getPackageName(),
                    Utility.GOOGLE_WALLET_SUBSCIPTION_ID, "subs" , null);
        } catch (RemoteException e) {
            Logcat.e(tag, "showGoogleWallet: error :"+e.toString());
            e.printStackTrace();
        }
        try {
            // If getBuyIntent threw, the bundle is still null and reading it throws into the outer
            // catch, so nothing is launched.
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            int response = buyIntentBundle.getInt("RESPONSE_CODE");
            // A response code of 0 means the billing call succeeded; any other code skips the
            // launch without a message.
            if (response == 0) {
                try {
                    // The three zeros mean no fill-in flags, no flag mask and no extra flags; the
                    // outcome comes back to onActivityResult under GOOGLE_BILLING_CODE.
                    startIntentSenderForResult(pendingIntent.getIntentSender(),
                            GOOGLE_BILLING_CODE, new Intent(), Integer.valueOf(0),
                            Integer.valueOf(0), Integer.valueOf(0));
                } catch (IntentSender.SendIntentException e) {
                    Logcat.e(tag, "SendIntentException: error :"+e.toString());
                    e.printStackTrace();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == GOOGLE_BILLING_CODE){
            String link = "";
            try {
                // The referring link goes into both the success and the failure event; it stays ""
                // when none is stored.
                if (Utility.getReferringLink(PremiumActivity.this) != null) {
                    link = Utility.getReferringLink(PremiumActivity.this);
                    Logcat.e(tag, "link :" + link);
                }
                if (resultCode == Activity.RESULT_OK) {
                    // The subscription is recorded before event logging, so a failure while
                    // logging cannot undo it.
                    Utility.setGoogleWalletSubscibe(PremiumActivity.this,true);
                    Utility.isActiveUser = true;
                    try {
                        // The inner try means a failure reading payment data or logging only skips
                        // the event; the subscription flag stays set.
                        PaymentData paymentData = PaymentData.getFromIntent(data);
                        Logcat.e(tag, "transactionId: "+paymentData.getGoogleTransactionId());
                        new BranchEvent("google_wallet_purchase_success")
                                .addCustomDataProperty("referringLink", link)
                                .addCustomDataProperty("transactionId", paymentData.getGoogleTransactionId())
                                .addCustomDataProperty("isDeeplink", "" + Utility.getInAppPurchase(this))
                                .logEvent(this);
                    }catch (Exception e){
                        Logcat.e(tag, "Exception :"+e.toString());
                    }
                    // A user id of 0 counts as not signed in, so the sign-in screen opens with
                    // these extras before this screen finishes.
                    if(Utility.getUserId(PremiumActivity.this) == 0) {
                        PreferenceData.setBooleanPref("sign_out", PremiumActivity.this, false);
                        Intent intent = new Intent(PremiumActivity.this, SBSignInUpActivity.class);
                        intent.putExtra("isFree",true);
                        intent.putExtra("isAlreadyUser",false);
                        intent.putExtra("tab_type", "1");
                        intent.putExtra("disableSignup",false);
                        startActivity(intent);
                    }
                    finish();
                }
                // Only RESULT_CANCELED goes on to clear the flag and log a failure; RESULT_OK
                // returns here after finishing, and any other code returns with nothing changed.
                if (resultCode != Activity.RESULT_CANCELED) {
                    return;
                }
                Logcat.e(tag, "Result: Payment Unsuccessful");
                Utility.setGoogleWalletSubscibe(PremiumActivity.this,false);
                Utility.isActiveUser = false;
            }catch (Exception e){
                e.printStackTrace();
                // An exception here returns before the failure event is logged.
                return;
            }
            try {
                // Reached only on cancellation; a failure while logging is ignored.
                new BranchEvent("google_wallet_purchase_failed").addCustomDataProperty("referringLink", link)
                        .addCustomDataProperty("error", "Payment unsuccessful")
                        .addCustomDataProperty("isDeeplink", "" + Utility.getInAppPurchase(this))
                        .logEvent(this);
            }catch (Exception e){

            }

        }

    }

    /**
     * An inner class so it can read layouts and write the activity's title and description fields.
     */
    public class MyViewPagerAdapter extends PagerAdapter {
        private LayoutInflater layoutInflater;
        private Context mContext;

        public MyViewPagerAdapter(Context context) {
            this.mContext = context;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            // attachToRoot is false and the view is added by hand, because ViewPager needs the
            // returned view as the page key that isViewFromObject compares.
            View view = layoutInflater.inflate(layouts[position], container, false);
            container.addView(view);
            mTextViewDescription = view.findViewById(R.id.text_description);
            mTextTitle = view.findViewById(R.id.text_title);
            mImageTitle = view.findViewById(R.id.image_title);
            // The position picks the image and strings; a position above 3 would keep the layout's
            // default content.
            if (position == 0) {
                mImageTitle.setImageDrawable(getResources().getDrawable(R.drawable.hide_app_icon));
                mTextViewDescription.setText(getString(R.string.hide_icon_detail));
                mTextTitle.setText(getString(R.string.hide_icon));
            }else if(position == 1){
                mImageTitle.setImageDrawable(getResources().getDrawable(R.drawable.browser));
                mTextViewDescription.setText(getString(R.string.unlimited_storage_detail));
                mTextTitle.setText(getString(R.string.unlimited_storage));
            }else if(position == 2){
                mImageTitle.setImageDrawable(getResources().getDrawable(R.drawable.multimedia));
                mTextViewDescription.setText(getString(R.string.capture_camera_detail));
                mTextTitle.setText(getString(R.string.capture_camera));
            }else if(position == 3){
                mImageTitle.setImageDrawable(getResources().getDrawable(R.drawable.cloud));
                mTextViewDescription.setText(getString(R.string.cloud_backup_detail));
                mTextTitle.setText(getString(R.string.cloud_backup));
            }
          return view;
        }

        @Override
        public int getCount() {
            return layouts.length;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object is the view that instantiateItem returned for this position.
            View view = (View) object;
            container.removeView(view);
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            // Each page's view serves as its own key.
            return view == obj;
        }
    }

    ViewPager.OnPageChangeListener viewPagerPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            // Selection by a swipe or by the timer redraws the dots with the new page highlighted.
            addBottomDots(position);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };
}
