/*
 * Runs the app's launch sequence. onCreate applies the saved language and binds the Play billing
 * service, whose connection callback records whether a subscription is active. onStart opens a
 * Branch session, and its callback stores deep-link data and then calls startHomeActivity. From
 * there navigateToHome picks a route, sometimes posting a lookup request whose JSON reply sets
 * Utility's premium flags. The in-app routes lead to navigateNext, which prepares folders and
 * crypto, migrates media if needed and ends in checkForLoginOrMenu. State is shared through
 * Utility's static flags, stored preferences such as "lookupcalls" and the static splashScreen
 * field.
 */
package com.drasara.mybox;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.ma.amazonsync.AmazonSyncService;
import com.drasara.mybox.Compatibility.MediaMigrator;
import com.drasara.mybox.brodcastreceivers.MessageReceiver;
import com.drasara.mybox.interfaces.VerificationLogin;
import com.drasara.mybox.sb_objects.Global;
import com.drasara.mybox.sb_objects.PreferenceData;
import com.drasara.mybox.utils.AppSignatureHelper;
import com.drasara.mybox.utils.HttpPostClient;
import com.drasara.mybox.utils.Logcat;
import com.drasara.mybox.utils.Utility;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SBSplashScreenActivity extends AppCompatActivity implements
        VerificationLogin {
    private static final String TAG = "SBSplashScreenActivity";
    /**
     * Billing interface obtained in onServiceConnected and reset to null in onServiceDisconnected;
     * it is only non-null while the connection is live.
     */
    IInAppBillingService mService;
    /**
     * Holds the result of bindService, so onDestroy calls unbindService only when the bind was
     * accepted.
     */
    private boolean mBound;
    private TextView mTextViewVersion;
    /**
     * Static handle to the running splash instance, set in onCreate and cleared just before the
     * login screen is opened; getInstance returns it and may therefore return null.
     */
    public static SBSplashScreenActivity splashScreen;
    /**
     * Receiver for SMS retriever broadcasts; startSmsRetriever replaces it on each call and
     * onDestroy unregisters whichever one is current.
     */
    MessageReceiver messageReceiver;
    private SmsRetrieverClient smsRetrieverClient;
    /**
     * Connection callback for the billing bind started in callServiceGoogle; it runs on the main
     * thread once the Play Store service is connected.
     */
    ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name,
                                       IBinder service) {


            mService = IInAppBillingService.Stub.asInterface(service);

            try {
                // Queries purchases with billing API version 3 and item type "subs". The returned
                // bundle lists owned product IDs under INAPP_PURCHASE_ITEM_LIST, so a non-empty
                // list is treated as an active subscription.
                Bundle activeSubs = mService.getPurchases(3,
                        getPackageName(), "subs", null);
                ArrayList<String> dataList = activeSubs
                        .getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                if (dataList != null && dataList.size() > 0) {
                    // The flags are only written when the stored subscribed flag is still false,
                    // so an already-recorded subscription leaves isActiveUser and the open-page
                    // flow setting untouched.
                    if (!Utility
                            .isGoogleWalletSubscribed(SBSplashScreenActivity.this)) {
                        Utility.setGoogleWalletSubscibe(
                                SBSplashScreenActivity.this, true);
                        Utility.isActiveUser = true;
                        Utility.saveIsOpenPageFlow(SBSplashScreenActivity.this, false);
                    }
                } else {
                    // A null or empty list clears the stored subscribed flag, so a lapsed
                    // subscription is recorded as such on the next launch.
                    Utility.setGoogleWalletSubscibe(SBSplashScreenActivity.this,
                            false);
                }
            } catch (Exception e) {
                Logcat.e(TAG,"onServiceConnected error while query subscription");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logcat.e(TAG, "onCreate: ");
        try {
            // The locale is applied before setContentView so the layout is inflated with the
            // chosen language's resources.
            setLocale();
            setContentView(R.layout.activity_sb_splashscreen);
            splashScreen = this;
            // Both static flags are reset at each launch; isOpenBaseLogin later guards
            // checkForLoginOrMenu against starting the login screen twice.
            SBMenuActivity.isOpen = false;
            SBBase_LoginActivity.isOpenBaseLogin = false;
            Log.e(TAG, "Hash Key :" + new AppSignatureHelper(this).getAppSignatures(this));
            try {
                mTextViewVersion = findViewById(R.id.textview_version);
                mTextViewVersion.setText("V 2.9");
            } catch (Exception e) {

            }
            // CHECK FOR SUBSCRIPTION
            callServiceGoogle();

        } catch (Exception e) {
            Logcat.e(TAG, "onCreate Exception: "+e.toString());
        }
    }

    /**
     * Binds the Play Store's in-app billing service by explicit package, with BIND_AUTO_CREATE so
     * the service is started if it is not already running.
     */
    private void callServiceGoogle() {
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        mBound = bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Every case, online or offline, ends in navigateNext; the running sync type is only read and
     * logged.
     */
    private void checkUserStatus() {
        Logcat.e(TAG, "checkUserStatus");
        try {
            if (Utility.isOnline(this)) {
                int syncingType = AmazonSyncService
                        .getRunningSync();
                Logcat.e(TAG, "checkUserStatus syncingType : " + syncingType);
                switch (syncingType) {
                    case 3:
                    case 2:
                    case 4:
                        navigateNext();
                        break;
                    default:
                        navigateNext();
                        break;
                }
            } else {
                navigateNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Prepares the storage folders, loads the keys and initialises crypto before any file work,
     * because both the migration and the encryption pass in checkForLoginOrMenu depend on them.
     */
    private void navigateNext() {
        try {
            Logcat.e(TAG, "navigateNext");
            Utility.createDirectories("/SecretBox/Images");
            Utility.createDirectories("/SecretBox/Videos");
            Utility.createDirectories("/SecretBox/Thumbnails");
            Utility.createDirectories("/SecretBox/Audios");
            Utility.createDirectories("/SecretBox/.temp/Audios");
            Utility.createDirectories("/SecretBox/Documents");
            Utility.getsKey(this);
            Utility.getiVKey(this);
            Utility.initializeCrypto(this);
            // A failure to start the SMS retriever is swallowed so that it cannot stop navigation.
            try {
                startSmsRetriever();
            }catch (Exception e){}

            // Either branch ends in checkForLoginOrMenu. The migration path gets there through
            // MigrationProcess and then RecoverFile, each of which shows a blocking dialog.
            if (MediaMigrator.isMigrationNeeded()) {
                Logcat.e(TAG, "navigateNext MigrationProcess");
                new MigrationProcess().execute();
            } else {
                Logcat.e(TAG, "navigateNext NormalExecution");
                checkForLoginOrMenu();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs encryptFileFromGivenDirectory over the four media folders, passing 1 for Images, 2 for
     * Videos, 3 for Audios and 4 for Documents. A failure in one folder skips the folders after
     * it, since all four calls share one try block.
     */
    public void makeSureFilesAreEncrypted() {

        try {
            Utility.encryptFileFromGivenDirectory(Global.SDCARD_PATH
                    + "/SecretBox/Images", 1, this);
            Utility.encryptFileFromGivenDirectory(Global.SDCARD_PATH
                    + "/SecretBox/Videos", 2, this);
            Utility.encryptFileFromGivenDirectory(Global.SDCARD_PATH
                    + "/SecretBox/Audios", 3, this);

            Utility.encryptFileFromGivenDirectory(Global.SDCARD_PATH
                    + "/SecretBox/Documents", 4, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when a passkey is set and the user is premium. Any exception returns
     * false, which sends the user to the menu rather than the login screen.
     */
    private boolean checkLoginDataExist() {

        try {
            if (Utility.isPasskeySet(this) && Utility.isUserPremium(this)) {
                return true;
            }
        } catch (Exception e) {
            Logcat.e(TAG, "Check Login data Exist : " + e.toString());
            return false;
        }
        return false;
    }

    /**
     * Called from the Branch session callback. If no advertising ID is stored yet, it fetches one
     * off the main thread before navigating; otherwise it navigates at once.
     */
    private void startHomeActivity() {
        try {
            Logcat.e(TAG, "startHomeActivity start");
            if (Utility.getAdvertisingID(this) == null
                    || Utility.getAdvertisingID(this).equals("")) {
                // getPlayAdId runs in doInBackground because reading the Play advertising ID is
                // not allowed on the main thread. navigateToHome is then called from onPostExecute
                // back on the UI thread.
                AsyncTask<Context, Void, String> asyncTask = new AsyncTask<Context, Void, String>() {
                    @Override
                    protected String doInBackground(Context... param) {
                        Context context = param[0];
                        String gpsAdid = Utility.getPlayAdId(context);
                        Logcat.e("info", "GoogleAdId read " + gpsAdid);
                        Utility.setAdvertisingID(context, gpsAdid);
                        return gpsAdid;
                    }

                    @Override
                    protected void onPostExecute(String gpsadid) {
                        Logcat.e("gpsadid", "id->" + gpsadid);
                        Utility.setAdvertisingID(SBSplashScreenActivity.this, gpsadid);
                        navigateToHome();
                    }
                };
                asyncTask.execute(this);
            } else {
                Logcat.e(TAG, "navigateToHome start");
                navigateToHome();
            }
        } catch (Exception e) {
            Logcat.e(TAG, "startHomeActivity error: "+e.toString());
        }
    }

    /**
     * Chooses the next step from stored state. A pending unlock ("lookupcalls", set by
     * processDeepLinkParams) goes straight to checkUserStatus; a premium SDK user triggers a
     * server lookup; other users may be sent to the browser or the premium screen.
     */
    public void navigateToHome() {


        Logcat.e(TAG, "navigateToHome lookup:" + PreferenceData.getBooleanPref("lookupcalls", this));
        if (PreferenceData.getBooleanPref("lookupcalls", this)) {
            // The flag is cleared before use, so an unlock deep link bypasses the lookup only
            // once.
            PreferenceData.setBooleanPref("lookupcalls", this, false);
            checkUserStatus();
        } else if (Utility.getPremimSDK(this)) {
            // The lookup needs both a connection and a stored endpoint; without either, navigation
            // continues locally with the premium state as stored.
            if (Utility.isOnline(this) && !Utility.getEndp(this).equals("")) {
                // From API 11 the task runs on the thread-pool executor rather than the default
                // serial executor; older versions only have execute().
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    new CallLookup().executeOnExecutor(
                            AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    new CallLookup().execute();
                }
            } else {
                navigateNext();
            }
        } else {

            startSmsRetriever();
            Logcat.e(TAG, "premium :" + Utility.isUserPremium(this));
            Logcat.e(TAG, "InAppPurchase :" + Utility.getInAppPurchase(this));
            Logcat.e(TAG, "isOpenPageFlow :" + Utility.isOpenPageFlow(this));
            // A stored open-page flow takes precedence for non-premium users and opens the
            // external browser. The in-app purchase screen is shown only when that flow is off.
            if (Utility.isOpenPageFlow(this) && !Utility.isUserPremium(this)) {
                Utility.OpenInExternalBrowser(this);
            } else {
                if (Utility.getInAppPurchase(this) && !Utility.isUserPremium(this)) {
                    Intent intent = new Intent(this, PremiumActivity.class);
                    intent.putExtra("from", 1);
                    startActivity(intent);
                } else {
                    checkUserStatus();
                }
            }
        }
    }

    /**
     * Runs after MigrationProcess. Its background step does no work, so it shows a non-cancelable
     * dialog, then removes the old directories and continues to checkForLoginOrMenu.
     */
    private class RecoverFile extends AsyncTask<Void, Integer, Integer> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(SBSplashScreenActivity.this);
            pd.setTitle(getString(R.string.please_wait));
            pd.setMessage(getString(R.string.recovering));
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Integer result) {
            try {
                if (pd != null && pd.isShowing())
                    pd.dismiss();
                try {
                    // Removing the old directories has its own try block, so a failure there still
                    // lets the activity proceed to the login or menu screen.
                    MediaMigrator.removeOldDirectories();
                } catch (Exception e) {
                    Logcat.e(TAG,"error: "+e.toString());
                }
                checkForLoginOrMenu();
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onPostExecute(result);
        }

        @Override
        protected Integer doInBackground(Void... args) {
            return null;
        }
    }

    /**
     * Applies the stored language code to the base context's resources. If none is stored, the
     * first two characters of the default locale are saved instead, so "en_US" stores "en"; an
     * exception falls back to saving Locale.getLanguage().
     */
    private void setLocale() {
        Logcat.e(TAG, "setLocale: ");
        try {
            String language = PreferenceData.getStringPref("language", this);
            Logcat.e(TAG, "setLocale: language: " + language);
            if (language != null && language.length() > 0) {
                Locale locale = new Locale(language);
                Locale.setDefault(locale);
                Configuration config = new Configuration();
                config.locale = locale;
                getBaseContext().getResources().updateConfiguration(config,
                        getBaseContext().getResources().getDisplayMetrics());
            } else {
                Logcat.e(TAG, "setLocale: else: ");
                PreferenceData.setStringPref("language", this, Locale.getDefault().toString().substring(0, 2));
            }
        } catch (Exception e) {
            PreferenceData.setStringPref("language", this, Locale.getDefault().getLanguage());
        }
    }

    /**
     * Posts device, install and referral details to the stored endpoint and passes the JSON reply
     * to readJsonObjectForLookup on the UI thread, behind a non-cancelable progress dialog.
     */
    public class CallLookup extends AsyncTask<String, Integer, JSONObject> {

        ProgressDialog pd;

        protected void onPreExecute() {
            Logcat.e(TAG, "onPreExecute");
            pd = new ProgressDialog(SBSplashScreenActivity.this);
            pd.setMessage(SBSplashScreenActivity.this
                    .getString(R.string.please_wait));
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            Logcat.e(TAG, "doInBackground");
            JSONObject mAdditionalParams = new JSONObject();
            String url = "";
            try {
                String subUrl = "/API/InAppWAP/Lookup/default.aspx";

                // The URL is the stored endpoint followed by the lookup path, with the stored flow
                // name appended as the flowName query parameter.
                url =
                        Utility.getEndp(SBSplashScreenActivity.this)
                                + subUrl
                                + "?flowName="
                                + Utility
                                .getFlowName(SBSplashScreenActivity.this);

                // Both referring links are stored URL-encoded and are decoded as UTF-8 here, so
                // for example "%3D" is sent as "=".
                mAdditionalParams.put(
                        "referringLink",
                        URLDecoder.decode(Utility.getReferringLink(
                                SBSplashScreenActivity.this), "UTF-8"));
                mAdditionalParams.put(
                        "unlockedReferringLink",
                        URLDecoder.decode(Utility.getUnlockedReferringLink(
                                SBSplashScreenActivity.this), "UTF-8"));
                mAdditionalParams.put("bChannelId", "-1");
                mAdditionalParams.put("MSISDN", "");
                mAdditionalParams.put("deviceId",
                        Utility.getDeviceID(SBSplashScreenActivity.this));
                mAdditionalParams.put("installId",
                        Utility.getIdInstall(SBSplashScreenActivity.this));
                mAdditionalParams.put("OTPParams", "");
                mAdditionalParams.put("VCODEParams", "");
                mAdditionalParams.put("lang", Locale.getDefault()
                        .getLanguage());
                mAdditionalParams.put("packageName",
                        Utility.getPackageName(SBSplashScreenActivity.this));
                mAdditionalParams.put("osVersion", Utility.getOsVersion());
                mAdditionalParams.put("appVersionCode",
                        Utility.getAppVersionCode());
                mAdditionalParams.put("typeOfBuild",
                        Utility.getTypeOfBuild());
                mAdditionalParams.put("model", Utility.getModel());
                mAdditionalParams.put("gpsAdid",
                        Utility.getAdvertisingID(SBSplashScreenActivity.this));
                mAdditionalParams.put("pin",
                        Utility.getPassword(SBSplashScreenActivity.this));
                mAdditionalParams.put("platformId", 1);
                Logcat.e(TAG, "url :" + url);
                // The pin is left out of the logged copy
                JSONObject loggedParams = new JSONObject(mAdditionalParams.toString());
                loggedParams.remove("pin");
                Logcat.e(TAG, "LookupJson: " + loggedParams.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The post is sent even if building the parameters threw part way, using whatever had
            // been filled in by then.
            return HttpPostClient.sendHttpPost(url, mAdditionalParams);
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            Logcat.e(TAG, "onPostExecute");
            try {
                Logcat.e(TAG, "UpdateLogin result: " + result);
                if (pd != null && pd.isShowing())
                    pd.dismiss();

                // A null reply only dismisses the dialog; readJsonObjectForLookup is not called,
                // so no further navigation starts from this task.
                if (result != null)
                    readJsonObjectForLookup(result);
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Turns the lookup reply into premium flags and the next step. A missing or non-zero "Error"
     * and an unlisted Status value all count as premium and active. Status 1 is premium but
     * inactive. Status 0 is premium and active.
     */
    private void readJsonObjectForLookup(JSONObject lookup) {
        if (lookup != null) {

            try {
                // An absent or null "Error" key is handled the same way as a server error: the
                // user is kept premium and active.
                if (lookup.has("Error") && !lookup.isNull("Error")) {

                    if (lookup.getInt("Error") == 0) {

                        // The client parameters are stored as a raw string before the status is
                        // checked, so they are saved even when "Status" is missing.
                        if (lookup.has("clientAdditionalParams")
                                && !lookup.isNull("clientAdditionalParams")) {
                            Utility.setLookupParams(this, lookup.getString("clientAdditionalParams"));
                        }

                        if (lookup.has("Status") && !lookup.isNull("Status")) {
                            JSONObject status = lookup.getJSONObject("Status");
                            if (status.has("value")
                                    && !status.isNull("value")) {
                                int value = status.getInt("value");

                                if (value == 0) {
                                    Utility.savePremiumSDK(this, true);
                                    Utility.isPremiumUser = true;
                                    Utility.isActiveUser = true;
                                    checkUserStatus();
                                } else if (value == 1) {
                                    Utility.savePremiumSDK(this, true);
                                    Utility.isPremiumUser = true;
                                    Utility.isActiveUser = false;
                                    checkUserStatus();
                                } else if (value == 2 || value == 3) {
                                    int syncingType = AmazonSyncService
                                            .getRunningSync();
                                    switch (syncingType) {
                                        case 3:
                                        case 2:
                                        case 4:
                                            Utility.savePremiumSDK(this, true);
                                            Utility.isPremiumUser = true;
                                            Utility.isActiveUser = true;
                                            checkUserStatus();
                                            break;
                                        default:
                                            Utility.savePremiumSDK(this, false);
                                            Utility.isPremiumUser = false;
                                            Utility.isActiveUser = false;
                                            startSmsRetriever();
                                            Utility.OpenInExternalBrowser(this);
                                            break;
                                    }
                                } else {
                                    Utility.savePremiumSDK(this, true);
                                    Utility.isPremiumUser = true;
                                    Utility.isActiveUser = true;
                                    checkUserStatus();
                                }
                            }
                        }
                    } else {
                        Utility.savePremiumSDK(this, true);
                        Utility.isPremiumUser = true;
                        Utility.isActiveUser = true;
                        checkUserStatus();
                    }

                } else {
                    Utility.savePremiumSDK(this, true);
                    Utility.isPremiumUser = true;
                    Utility.isActiveUser = true;
                    checkUserStatus();
                }

            } catch (JSONException e) {
            }

        }
    }

    /**
     * Runs the media migration behind a blocking dialog, then chains into RecoverFile. The context
     * is captured in onPreExecute on the UI thread for use in doInBackground.
     */
    public class MigrationProcess extends AsyncTask<Void, Integer, Void> {
        ProgressDialog pd;
        Context mContext;

        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(SBSplashScreenActivity.this);
            pd.setTitle(getString(R.string.processing_msg));
            pd.setCancelable(false);

            pd.show();
            mContext = SBSplashScreenActivity.this;
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            // The SecretBox folder under the storage root is deleted before MediaMigrator.Move
            // runs, and both steps run on the background thread.
            Utility.deleteDirectory(new File(Global.SDCARD_PATH + "/SecretBox"));
            MediaMigrator.Move(mContext);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                if (pd != null && pd.isShowing())
                    pd.dismiss();
                new RecoverFile().execute();

            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Encrypts the media folders first and then leaves the splash screen. If login data exists the
     * user is sent to the login screen; otherwise to the menu. If the login screen is already
     * flagged as open, nothing is started and this activity stays.
     */
    public void checkForLoginOrMenu() {

        makeSureFilesAreEncrypted();
        if (checkLoginDataExist()) {
            if (!SBBase_LoginActivity.isOpenBaseLogin) {
                // The static reference is cleared before leaving, so getInstance returns null once
                // the login screen takes over.
                splashScreen = null;
                // OPEN LOGIN PAGE
                Intent base_loginIntent = new Intent(
                        SBSplashScreenActivity.this,
                        SBBase_LoginActivity.class);
                // The flag is set before startActivity, so a second call, for example from
                // isVerificationSuccess, does not open another login screen.
                SBBase_LoginActivity.isOpenBaseLogin = true;
                startActivity(base_loginIntent);
                finish();
            }
        } else {
            Intent i = new Intent(SBSplashScreenActivity.this,
                    SBMenuActivity.class);
            startActivity(i);
            finish();
        }
    }

    /**
     * Returns the instance set in onCreate, or null after it has been cleared on the way to the
     * login screen.
     */
    public static SBSplashScreenActivity getInstance() {
        return splashScreen;
    }

    /**
     * Callback of VerificationLogin. Only a successful verification continues to
     * checkForLoginOrMenu; a false result does nothing.
     */
    @Override
    public void isVerificationSuccess(boolean isVerified) {
        Logcat.e(TAG, "isVerificationSuccess : " + isVerified);
        if (isVerified) {
            checkForLoginOrMenu();
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        Logcat.e("onStart", "onStart");
        Branch.isAutoDeepLinkLaunch(this);
        Branch branch = Branch.getInstance();
        branch.initSession(new Branch.BranchReferralInitListener() {
            @Override
            public void onInitFinished(JSONObject referringParams, BranchError error) {
                try {
                    // Deep-link data is processed only when the session succeeded, but
                    // startHomeActivity runs after either outcome.
                    if (error == null) {
                        Logcat.e("BRANCH SDK", referringParams.toString());
                        JSONObject data = Branch.getInstance().getLatestReferringParams();
                        Logcat.e("sessions params :", data.toString());
                        JSONObject installData = Branch.getInstance().getFirstReferringParams();
                        Logcat.e("install params :", installData.toString());

                        processDeepLinkParams(data);

                    } else {
                        Logcat.e("BRANCH SDK", error.getMessage());
                    }
                    startHomeActivity();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, getIntent().getData(), this);
    }

    /**
     * Replaces the stored intent so that the next onStart passes the new link's data to the Branch
     * session.
     */
    @Override
    public void onNewIntent(Intent intent) {
        this.setIntent(intent);
    }


    /**
     * Stores deep-link data for non-premium users only. Each step has its own try block, so a
     * failure in one does not skip the others. An "unlock" key sets the "lookupcalls" flag that
     * navigateToHome checks next.
     */
    public void processDeepLinkParams(JSONObject data) {
        if (!Utility.isUserPremium(this)) {
            try {
                Utility.getGPSADID(this);
            } catch (Exception e) {
            }
            try {

                // The link is stored when it has "OpenPage" or a "source" equal to "ma" (case
                // ignored). Backslashes are stripped from its JSON text before saving.
                if (data != null
                        && (data.has("OpenPage") || (data.has("source") && data.get("source").toString().equalsIgnoreCase("ma")))) {

                    Utility.setDeeplinkObject(this, data.toString().replace("\\", ""));

                    if (data != null
                            && data.has("endp")
                            && !data.isNull("endp")) {

                        Utility.saveEndp(this,
                                data.get("endp").toString());
                    }
                    // The install call needs a connection and a non-empty endpoint, which may have
                    // just been saved from the link's "endp" value.
                    if (Utility.isOnline(this)
                            && !Utility.getEndp(this).equals("")) {
                        new Utility.CallInstallApi(
                                this).execute();
                    }
                }
            } catch (Exception e) {
            }

            try {
                if (data != null && data.has("OpenPage")) {
                    Utility.saveOpenPageFlow(data, this);
                }
            } catch (Exception e) {
            }

            try {
                if (data != null && data.has("unlock")) {
                    Logcat.e(TAG,"unlock flow");
                    PreferenceData.setBooleanPref("lookupcalls", this, true);
                    Utility.setIsPremiumFromSDK(data, this);
                }
            } catch (Exception e) {
            }

            // Log output is switched on or off from the link data on each processed session.
            Logcat.SB_ALLOW_LOG = Utility.getShowLogs(data);
        }

    }


    /**
     * Unbinds billing only if the bind was accepted, and unregisters the current SMS receiver so
     * it does not outlive the activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logcat.e(TAG, "onDestroy");
        if (mBound) {
            unbindService(mServiceConn);
        }
        if (messageReceiver != null) {
            unregisterReceiver(messageReceiver);
        }
    }

    /**
     * Starts the Play services SMS retriever and registers a fresh MessageReceiver for
     * SMS_RETRIEVED_ACTION. Any exception is swallowed, so callers continue even if the retriever
     * cannot start.
     */
    public void startSmsRetriever() {
        try {
            // Drop a receiver registered by an earlier call so only one stays registered
            if (messageReceiver != null) {
                try {
                    unregisterReceiver(messageReceiver);
                } catch (Exception e) {
                }
                messageReceiver = null;
            }
            // A new receiver is created on every call because the previous one, if any, has just
            // been unregistered and dropped.
            messageReceiver = new MessageReceiver();
            smsRetrieverClient = SmsRetriever.getClient(this /* context */);

            // Starts SmsRetriever; a matching SMS message will be sent via a Broadcast Intent
            // with action SmsRetriever#SMS_RETRIEVED_ACTION.
            Task<Void> task = smsRetrieverClient.startSmsRetriever();


            task.addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    // Successfully started retriever, expect broadcast intent
                    Log.e(TAG, "SmsRetrievalResult status: Success");
                }
            });

            task.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    // Failed to start retriever, inspect Exception for more details
                    Log.e(TAG, "SmsRetrievalResult start failed.", e);
                }
            });
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(SmsRetriever.SMS_RETRIEVED_ACTION);
            // The receiver is registered even if the retriever task later fails; the result
            // listeners only log the outcome.
            registerReceiver(messageReceiver, intentFilter);
        } catch (Exception e) {
        }
    }

}
