/*
 * Verifies a phone number with a one-time code, then signs the user up or updates an existing
 * account with that number. The phone field is filled from the Google phone-number hint picker,
 * from the stored number, or by hand. GetOTP requests a code and switches to the verify layout,
 * with a 30-second countdown that gates the resend button. VerifyOTP checks the entered code, then
 * starts UpdateLogin when a stored folder id exists, or Login with type "signup" when it does not.
 * On success, both save the phone, password, pass-key flag, folder size and folder id to
 * preferences and close the activity.
 */
package com.drasara.mybox;

import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialPickerConfig;
import com.google.android.gms.auth.api.credentials.HintRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.drasara.mybox.sb_objects.Global;
import com.drasara.mybox.sb_objects.PreferenceData;
import com.drasara.mybox.utils.JSONParser2;
import com.drasara.mybox.utils.Logcat;
import com.drasara.mybox.utils.Utility;

import java.util.Locale;

import org.json.JSONObject;

/**
 * Implements the GoogleApiClient callbacks because setupHintNumber registers this activity as the
 * client's connection and failure listener.
 */
public class OTPActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    /**
     * Delay in milliseconds that showKeyboard waits before it requests focus and shows the soft
     * keyboard.
     */
    final static int POST_DELAY = 250; // msec
    /**
     * Set in onCreate and cleared in onDestroy only while it still points to the instance being
     * destroyed. A newer instance that has already replaced it is therefore not cleared by an
     * older one.
     */
    public static OTPActivity sOTPActivity;
    /**
     * Request code that showHintPhone passes to startIntentSenderForResult and onActivityResult
     * matches to recognise the hint picker's result.
     */
    private static final int RC_HINT_PHONE = 11;
    private String tag = "OTPActivity";
    private EditText mEditTextPhoneNumber;
    private EditText mEditTextCode;
    private Button mButtonVerify;
    private Button mButtonSend;
    private Button mButtonReSend;
    private LinearLayout mLayoutSendVerification;
    private LinearLayout mLayoutVerify;
    private TextView mTimeCounter;
    private TextView mTextViewEnterVerificationText;
    /**
     * Parsed from the "userId" string extra in initGlobal; stays 0 when the extra is absent.
     */
    private int mUserId = 0;
    /**
     * Stored from the "viewType" extra in onCreate; initGlobal parses the same extra again for its
     * own decision.
     */
    private int viewtype;
    private TextView mTextViewWrongNumber;
    private GoogleApiClient mGoogleApiClient;
    private InputMethodManager manager;
    private Handler handler;
    private Context mContext;
    /**
     * Taken from the "tab_type" int extra, default 0, and forwarded by the wrong-number link when
     * the activity restarts itself.
     */
    public int mReturn = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setLocale();
            setContentView(R.layout.activity_otp);
            sOTPActivity = OTPActivity.this;
            mContext = OTPActivity.this;
            setupActionbar();
            setupHintNumber();
            initGlobal();
            // An "otp" extra starts verification at once with the stored phone number and the
            // supplied code, skipping manual entry.
            if (getIntent().hasExtra("otp")) {
                new VerifyOTP().execute(Utility.getPhoneNumber(mContext), getIntent().getExtras().getString("otp"));
            }
            if (getIntent().hasExtra("viewType")) {
                // A missing or non-numeric extra makes parseInt throw NumberFormatException. That
                // is caught below and also skips reading "tab_type".
                viewtype = Integer.parseInt(getIntent().getStringExtra("viewType"));
            }
            if (getIntent().hasExtra("tab_type")) {
                mReturn = getIntent().getIntExtra("tab_type", 0);

            }
        } catch (NumberFormatException e) {
            e.printStackTrace();

        }

    }

    /**
     * A non-empty "language" preference becomes the default Locale and is applied to the base
     * context's resources. Otherwise the device's current language is saved, so the later requests
     * that append the language preference have a value. Any exception is swallowed and the layout
     * keeps its current language.
     */
    private void setLocale() {
        Logcat.e(tag, "setLocale: ");
        try {
            String lang = PreferenceData.getStringPref("language", OTPActivity.this);
            Logcat.e(tag, "setLocale: language: " + lang);

            if (lang != null && lang.length() > 0) {
                Locale locale = new Locale(lang);
                Locale.setDefault(locale);
                Configuration config = new Configuration();
                config.locale = locale;
                getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources()
                        .getDisplayMetrics());
            } else {
                Logcat.e(tag, "setLocale: else: ");
                PreferenceData.setStringPref("language", OTPActivity.this, Locale.getDefault().getLanguage());
            }
        } catch (Exception e) {
        }
    }

    /**
     * Disables the action-bar home/up affordance.
     */
    public void setupActionbar() {
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }

    /**
     * Returns the live instance, or null once it has been destroyed or before onCreate has run.
     */
    public static OTPActivity getInstance() {
        return sOTPActivity;
    }

    /**
     * enableAutoManage ties the client's connect and disconnect to this activity's lifecycle. The
     * Credentials API is added for the phone-number hint picker. The handler is created here on
     * the main thread and, with the input manager, serves showKeyboard and hideKeyboard.
     */
    public void setupHintNumber() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .enableAutoManage(this, this)
                .addApi(Auth.CREDENTIALS_API)
                .build();

        handler = new Handler();
        manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (sOTPActivity == this) {
            sOTPActivity = null;
        }
        super.onDestroy();
    }

    /**
     * Binds the views, picks the starting layout from the "viewType" extra, and wires the send,
     * resend, verify and wrong-number actions. It opens the hint picker when no number is
     * prefilled.
     */
    private void initGlobal() {
        mEditTextPhoneNumber = findViewById(R.id.edittext_phoneNo);
        mEditTextCode = findViewById(R.id.edittext_code);
        mButtonVerify = findViewById(R.id.button_verify);
        mButtonSend = findViewById(R.id.button_ok);
        mButtonReSend = findViewById(R.id.button_resend);
        mLayoutSendVerification = findViewById(R.id.layout_sendVerification);
        mLayoutVerify = findViewById(R.id.layout_onVerification);
        mTimeCounter = findViewById(R.id.time_counter);
        mTextViewEnterVerificationText = findViewById(R.id.text_enter_verification);
        mTextViewWrongNumber = findViewById(R.id.text_wrong_number);
        if (getIntent().hasExtra("userId")) {
            // A non-numeric "userId" throws NumberFormatException, which reaches onCreate's catch
            // and skips the rest of this method.
            mUserId = Integer.parseInt(getIntent().getStringExtra("userId"));
        }

        if (getIntent().hasExtra("viewType")) {
            try {
                int viewType = Integer.parseInt(getIntent().getStringExtra("viewType"));
                // View type 1 means a code should go to the stored number immediately: the field
                // is filled, GetOTP starts, and the verify layout shows with the countdown. Any
                // other value shows the send layout.
                if (viewType == 1) {
                    try {
                        mEditTextPhoneNumber.setText(Utility.getPhoneNumber(mContext));
                        new GetOTP().execute(mEditTextPhoneNumber.getText().toString().trim());
                    } catch (Exception e) {
                    }
                    mLayoutSendVerification.setVisibility(View.GONE);
                    mLayoutVerify.setVisibility(View.VISIBLE);
                    mTextViewEnterVerificationText.setText(getString(R.string.verification_sent_description) + " "
                            + mEditTextPhoneNumber.getText().toString() + " .");
                    // Counts 30 seconds in 1-second ticks. onTick turns remaining milliseconds
                    // into whole seconds by integer division and pads single digits. For example,
                    // 25400 ms gives 25 and "00:25", and 7900 ms gives 7 and "00:07". Resend stays
                    // disabled until onFinish clears the label and enables it.
                    CountDownTimer waitTimer = new CountDownTimer(30000, 1000) {

                        public void onTick(long millisUntilFinished) {
                            long sec = millisUntilFinished / 1000;
                            if (sec < 10) {
                                mTimeCounter.setText("00:0" + sec);
                            } else {
                                mTimeCounter.setText("00:" + sec);
                            }
                            mButtonReSend.setEnabled(false);
                        }

                        public void onFinish() {
                            mTimeCounter.setText("");
                            mButtonReSend.setEnabled(true);

                        }
                    };

                    waitTimer.start();
                } else {
                    mLayoutSendVerification.setVisibility(View.VISIBLE);
                    mLayoutVerify.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                mLayoutSendVerification.setVisibility(View.VISIBLE);
                mLayoutVerify.setVisibility(View.GONE);
            }

        } else {
            mLayoutSendVerification.setVisibility(View.VISIBLE);
            mLayoutVerify.setVisibility(View.GONE);
        }
        // Needs a connection and a non-empty trimmed number. The layout switches to verify only
        // later, when GetOTP's response has Error 0. An empty field shows its own hint text as the
        // error message.
        mButtonSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (Utility.isOnline(OTPActivity.this)) {

                    if (mEditTextPhoneNumber.getText().toString().trim().length() > 0) {
                        new GetOTP().execute(mEditTextPhoneNumber.getText().toString().trim());
                        // The countdown starts as soon as the request is sent, whatever the
                        // request's outcome, so resend is disabled for 30 seconds even if the send
                        // fails.
                        CountDownTimer waitTimer = new CountDownTimer(30000, 1000) {

                            public void onTick(long millisUntilFinished) {
                                long sec = millisUntilFinished / 1000;
                                if (sec < 10) {
                                    mTimeCounter.setText("00:0" + sec);
                                } else {
                                    mTimeCounter.setText("00:" + sec);
                                }
                                mButtonReSend.setEnabled(false);
                            }

                            public void onFinish() {
                                mTimeCounter.setText("");
                                mButtonReSend.setEnabled(true);

                            }
                        };

                        waitTimer.start();
                    } else {
                        mEditTextPhoneNumber.setError(mEditTextPhoneNumber.getHint().toString());
                    }
                } else {

                    Toast.makeText(OTPActivity.this, getString(R.string.no_internet_cnx_found),Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Same flow as the send button: resends to the number currently in the phone field and
        // restarts the 30-second countdown.
        mButtonReSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utility.isOnline(OTPActivity.this)) {
                    if (mEditTextPhoneNumber.getText().toString().trim().length() > 0) {
                        new GetOTP().execute(mEditTextPhoneNumber.getText().toString().trim());
                        CountDownTimer waitTimer = new CountDownTimer(30000, 1000) {

                            public void onTick(long millisUntilFinished) {
                                long sec = millisUntilFinished / 1000;
                                if (sec < 10) {
                                    mTimeCounter.setText("00:0" + sec);
                                } else {
                                    mTimeCounter.setText("00:" + sec);
                                }
                                mButtonReSend.setEnabled(false);
                            }

                            public void onFinish() {
                                mTimeCounter.setText("");
                                mButtonReSend.setEnabled(true);

                            }
                        };

                        waitTimer.start();
                    } else {
                        mEditTextPhoneNumber.setError(mEditTextPhoneNumber.getHint().toString());
                    }
                } else {
                    Toast.makeText(OTPActivity.this, getResources().getString(R.string.no_internet_cnx_found), Toast.LENGTH_LONG).show();
                }
            }
        });

        // Needs a connection and a non-empty code. It sends the phone field's trimmed text and the
        // code to VerifyOTP.
        mButtonVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utility.isOnline(OTPActivity.this)) {


                    if (mEditTextCode.getText().toString().trim().length() > 0) {
                        new VerifyOTP().execute(mEditTextPhoneNumber.getText().toString().trim(), mEditTextCode.getText().toString().trim());
                    } else {
                        mEditTextCode.setError(mEditTextCode.getHint().toString());
                    }
                } else {
                    Toast.makeText(OTPActivity.this, getResources().getString(R.string.no_internet_cnx_found), Toast.LENGTH_LONG).show();
                }
            }
        });
        // The hint picker opens only when the field is still empty, which means view type 1 did
        // not prefill the stored number.
        mEditTextPhoneNumber.setEnabled(true);
        mEditTextPhoneNumber.requestFocus();
        if (TextUtils.isEmpty(mEditTextPhoneNumber.getText().toString())) {
            showHintPhone();
        }

        // Restarts this activity without a "viewType" extra, so the new instance opens on the send
        // layout, keeps the same tab_type, and replaces this one.
        mTextViewWrongNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OTPActivity.this, OTPActivity.class);
                intent.putExtra("flag", 1);
                intent.putExtra("tab_type", mReturn);
                startActivity(intent);
                finish();
            }
        });

    }

    /**
     * Handles the hint picker result. Plus signs, spaces and hyphens are removed from the chosen
     * number, so "+1 234-567" becomes "1234567". A missing id or a cancelled picker brings up the
     * keyboard for manual entry instead. Other request codes pass straight to super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RC_HINT_PHONE) {
            if (resultCode == RESULT_OK) {
                Credential credential = data.getParcelableExtra(Credential.EXTRA_KEY);
                if (credential.getId() != null) {
                    String phnnumber = credential.getId();
                    if (phnnumber.contains("+")) {
                        phnnumber = phnnumber.replace("+", "");
                    }
                    if (phnnumber.contains(" ")) {
                        phnnumber = phnnumber.replace(" ", "");
                    }
                    if (phnnumber.contains("-")) {
                        phnnumber = phnnumber.replace("-", "");
                    }
                    mEditTextPhoneNumber.setText(phnnumber);

                } else {
                    showKeyboard(mEditTextPhoneNumber);
                }
            } else {
                showKeyboard(mEditTextPhoneNumber);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Left empty; the hint picker is launched through the client without waiting for this
     * callback.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * Hides the keyboard, then launches the picker for phone-number hints with a cancel button.
     * The chosen credential comes back through onActivityResult with RC_HINT_PHONE. If the launch
     * throws, the exception is ignored and the field stays open for typing.
     */
    private void showHintPhone() {
        hideKeyboard(mEditTextPhoneNumber);
        HintRequest hintRequest = new HintRequest.Builder()
                .setHintPickerConfig(new CredentialPickerConfig.Builder()
                        .setShowCancelButton(true)
                        .build())
                .setPhoneNumberIdentifierSupported(true)
                .build();

        PendingIntent intent = Auth.CredentialsApi.getHintPickerIntent(
                mGoogleApiClient, hintRequest);
        try {
            startIntentSenderForResult(intent.getIntentSender(),
                    RC_HINT_PHONE, null, 0, 0, 0);
        } catch (Exception e) {

        }
    }

    /**
     * Posts through the main-thread handler so focus and the soft keyboard are requested
     * POST_DELAY milliseconds later, not immediately.
     */
    public void showKeyboard(final EditText view) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.requestFocus();
                manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            }
        }, POST_DELAY);
    }

    /**
     * Hides the keyboard only when the given view is the one that currently holds focus.
     */
    public void hideKeyboard(EditText view) {
        View currentView = getCurrentFocus();
        if (currentView.equals(view)) {
            manager.hideSoftInputFromWindow(
                    currentView.getWindowToken(),
                    0
            );
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The home item goes through the back handling and then finishes the activity; any other item
     * is passed to super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                finish();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }


    /**
     * Asks the server to send a code to the given number. params[0] is the trimmed phone number. A
     * non-cancelable progress dialog covers the request, which runs through JSONParser2 off the
     * main thread.
     */
    public class GetOTP extends AsyncTask<String, Integer, JSONObject> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                pd = new ProgressDialog(mContext);
                pd.setMessage(getString(R.string.please_wait));
                pd.setIndeterminate(false);
                pd.setCancelable(false);
                pd.show();
            } catch (Exception e) {
            }
        }

        @Override
        protected JSONObject doInBackground(String... params) {


            JSONParser2 parser = new JSONParser2(OTPActivity.this);
            String lang = PreferenceData.getStringPref("language", OTPActivity.this);

            // Action=OTP requests a code for the MSISDN. The language preference and the account
            // flags from Utility are appended as query values.
            String cmd = "https://appsapi.vendor.example/secretbox/Apis/InAppPhoneNumberVerification?apisource=0&packageid=com.drasara.mybox&platformId=0&MSISDN=" + params[0] + "&Action=OTP&language=" + lang +
                    "&version=2&isPremium=" + Utility.isUserPremium(OTPActivity.this) + "&isOrganic=" + Utility.isOrganic(OTPActivity.this) + "&isUnlocked=" + Utility.getPremimSDK(OTPActivity.this) +
                    "&isMobSDKPremium=" + Utility.isMobSDKPremium(OTPActivity.this);
            Logcat.e("GetOTP", "url : " + cmd);
            return parser.getJSONFromUrl(cmd, 1, null);
        }


        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
            try {
                if (result != null) {


                    // The response uses capitalised keys: "Error" 0 is success, and any other
                    // value shows the server's "Result" text. A null result, a missing "Error" key
                    // or a JSON failure shows the generic try-later message.
                    if (result.has("Error")) {
                        int error = result.getInt("Error");
                        if (error == 0) {
                            // Marks a code as pending, then shows the verify layout with the
                            // number the code was sent to.
                            Global.isWaiting = true;
                            mLayoutSendVerification.setVisibility(View.GONE);
                            mLayoutVerify.setVisibility(View.VISIBLE);
                            mTextViewEnterVerificationText.setText(getString(R.string.verification_sent_description) + " " + mEditTextPhoneNumber.getText().toString() + " .");


                        } else {
                            Utility.alert(mContext, "", result.getString("Result"));
                        }
                    } else {
                        Utility.alert(mContext, "", mContext.getString(R.string.something_went_wrong_please_try_later));
                    }
                } else {

                    Utility.alert(mContext, "", mContext.getString(R.string.something_went_wrong_please_try_later));
                }
            } catch (Exception e) {
                Utility.alert(mContext, "", mContext.getString(R.string.something_went_wrong_please_try_later));
            }

        }

    }

    /**
     * Checks the code: params[0] is the phone number and params[1] is the code. The number is kept
     * in a field during doInBackground so onPostExecute, which runs after it, can pass it on to
     * the login step.
     */
    public class VerifyOTP extends AsyncTask<String, Integer, JSONObject> {
        ProgressDialog pd;
        String phoneNumber = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                pd = new ProgressDialog(mContext);
                pd.setMessage(getString(R.string.please_wait));
                pd.setIndeterminate(false);
                pd.setCancelable(false);
                pd.show();
            } catch (Exception e) {
            }
        }

        @Override
        protected JSONObject doInBackground(String... params) {

            phoneNumber = params[0];
            JSONParser2 parser = new JSONParser2(OTPActivity.this);
            String lang = PreferenceData.getStringPref("language", OTPActivity.this);


            // Same endpoint as GetOTP, but Action=VCODE and the entered code goes in the pincode
            // parameter.
            String cmd = "https://appsapi.vendor.example/secretbox/Apis/InAppPhoneNumberVerification?apisource=0&packageid=com.drasara.mybox&platformId=0&MSISDN=" + params[0] + "&Action=VCODE&pincode=" + params[1] + "&language=" + lang +
                    "&version=2&isPremium=" + Utility.isUserPremium(OTPActivity.this) + "&isOrganic=" + Utility.isOrganic(OTPActivity.this) + "&isUnlocked=" + Utility.getPremimSDK(OTPActivity.this) +
                    "&isMobSDKPremium=" + Utility.isMobSDKPremium(OTPActivity.this);
            Logcat.e("Verification", "url : " + cmd);

            return parser.getJSONFromUrl(cmd, 1, null);
        }


        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
            try {
                if (result != null) {


                    if (result.has("Error")) {
                        int error = result.getInt("Error");
                        if (error == 0) {
                            Logcat.e(tag, "amazon folder :" + PreferenceData.getStringPref("amazon_folder", mContext));
                            // An existing folder means the account is already known: update it, otherwise sign up
                            if (PreferenceData.getStringPref("amazon_folder", mContext) != null && PreferenceData.getStringPref("amazon_folder", mContext).length() > 0 && !PreferenceData.getStringPref("amazon_folder", mContext).equals("0")) {
                                // The stored folder id and stored password go in as task
                                // parameters; the verified number goes in through the constructor.
                                // A stored value of "0" does not count as an existing folder and
                                // leads to signup.
                                new UpdateLogin(phoneNumber).execute(PreferenceData.getStringPref("amazon_folder", mContext), Utility.getPassword(mContext));
                            } else {
                                Logcat.e(tag, "phone :" + Utility.getPhoneNumber(mContext));
                                String pass = Utility.getPassword(mContext);
                                String lang = PreferenceData.getStringPref("language", mContext);
                                // Signs up with the verified number as the login id, plus the
                                // stored password and language, type "signup" and status "1".
                                new Login().execute(phoneNumber, pass, lang, "signup", "1");
                            }

                        } else {
                            Utility.alert(mContext, "", result.getString("Result"));
                        }
                    } else {
                        Utility.alert(mContext, "", mContext.getString(R.string.something_went_wrong_please_try_later));
                    }
                } else {
                    Utility.alert(mContext, "", mContext.getString(R.string.something_went_wrong_please_try_later));
                }
            } catch (Exception e) {
                Utility.alert(mContext, "", mContext.getString(R.string.something_went_wrong_please_try_later));
            }

        }

    }

    /**
     * Attaches the verified phone number to an existing account. The number comes in through the
     * constructor, params[0] is the folder id and params[1] is the password. The password is not
     * sent in the request; it is kept only to be saved on success.
     */
    public class UpdateLogin extends AsyncTask<String, Integer, JSONObject> {
        ProgressDialog pd;
        String phoneNo;
        String password;

        public UpdateLogin(String phone) {
            phoneNo = phone;
        }

        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(mContext);
            pd.setMessage(getString(R.string.please_wait));
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();

            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            String lang = PreferenceData.getStringPref("language", OTPActivity.this);

            password = params[1];
            String cmd = "https://appsapi.vendor.example/secretbox/Apis/UpdateSignin?apisource=0&packageid=com.drasara.mybox&platformId=0&&id=" + params[0] + "&PhoneNumber=" + phoneNo + "&language=" + lang +
                    "&version=2&isPremium=" + Utility.isUserPremium(OTPActivity.this) + "&isOrganic=" + Utility.isOrganic(OTPActivity.this) + "&isUnlocked=" + Utility.getPremimSDK(OTPActivity.this) +
                    "&isMobSDKPremium=" + Utility.isMobSDKPremium(OTPActivity.this);
            Logcat.e(tag, "UpdateLogin : " + cmd);
            JSONParser2 parser = new JSONParser2(OTPActivity.this);
            return parser.getJSONFromUrl(cmd, 1, null);

        }

        /**
         * Unlike the code requests, this reads lowercase keys. "result" overrides
         * "errordescription" as the message. A missing "error" key leaves error at 1 and replaces
         * the message with the no-connection text. On 0 it saves the credentials, folder size and
         * folder id, then finishes; any JSON failure shows the wrong-credentials alert.
         */
        protected void onPostExecute(JSONObject result) {
            try {
                Logcat.e(tag, "UpdateLogin result: " + result);

                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
                if (result != null) {
                    try {
                        // Defaults to failure, so only an explicit error value of 0 counts as
                        // success.
                        int error = 1;
                        String errordesc = "";
                        if (result.has("errordescription")) {
                            errordesc = result.getString("errordescription");
                        }
                        if (result.has("result")) {
                            errordesc = result.getString("result");
                        }
                        if (result.has("error")) {
                            error = result.getInt("error");
                        } else {
                            errordesc = getString(R.string.no_internet_cnx_found);
                        }
                        if (error == 0) {
                            Utility.savePhoneNumber(OTPActivity.this, phoneNo);
                            Utility.savePassword(OTPActivity.this, password);
                            Utility.setPassKey(mContext, true);
                            if (result.has("foldersize")) {
                                String folderSize = result.getString("foldersize");
                                Logcat.d(tag, "folderSize: " + folderSize);
                                PreferenceData.setStringPref("uploaded_files_size", OTPActivity.this, folderSize);
                            }
                            if (result.has("userId")) {
                                String foldername = result.getString("userId");
                                Logcat.e(tag, "foldername: " + foldername);
                                PreferenceData.setStringPref("amazon_folder", OTPActivity.this, foldername);
                            }
                            finish();
                        } else {
                            Utility.alert(mContext, getString(R.string.error), errordesc);
                            Logcat.e(tag, "Login error message:  " + errordesc);
                        }
                    } catch (Exception e) {
                        Utility.alert(mContext, getString(R.string.error), getString(R.string.username_pass_wrong));
                    }


                } else {
                    Utility.alert(mContext, getString(R.string.error), getString(R.string.error_retrieving_user));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Signs in or signs up. params are: login id (the phone number, sent as "email"), password,
     * language, type and status. Only the id and the password are URL-encoded.
     */
    public class Login extends AsyncTask<String, Integer, JSONObject> {

        ProgressDialog pd;
        String phoneNumber = "";
        String passcode = "";
        String lang = "";
        String type = "";

        @Override
        protected void onPreExecute() {
            try {
                pd = new ProgressDialog(mContext);
                pd.setMessage(getString(R.string.please_wait));
                pd.setCancelable(false);
                pd.setCanceledOnTouchOutside(false);
                pd.show();
            } catch (Exception e) {
            }
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            type = params[3];
            passcode = params[1];
            lang = params[2];

            String cmd = "https://appsapi.vendor.example/secretbox/Apis/Login?apisource=0&packageid=com.drasara.mybox&platformId=0&type=" + type + "&email="
                    + Uri.encode(params[0]) + "&password="
                    + Uri.encode(params[1]) + "&language=" + params[2] +
                    "&isPremium=" + Utility.isUserPremium(OTPActivity.this) + "&isOrganic=" + Utility.isOrganic(OTPActivity.this) + "&status=" + params[4] + "&version=2&isUnlocked=" + Utility.getPremimSDK(OTPActivity.this) +
                    "&isMobSDKPremium=" + Utility.isMobSDKPremium(OTPActivity.this);
            this.phoneNumber = params[0];
            JSONParser2 parser = new JSONParser2(OTPActivity.this);
            // The logged URL masks the password by replacing the encoded "&password=...&" segment
            // with "***". This matches because a parameter always follows the password.
            Logcat.e(tag, "url : " + cmd.replace("&password=" + Uri.encode(params[1]) + "&", "&password=***&"));
            return parser.getJSONFromUrl(cmd, 1, null);
        }


        /**
         * Parses the response like UpdateLogin and also saves the numeric user id. A non-numeric
         * "userId" throws in parseInt after the phone and password are saved but before the folder
         * id is stored. The catch then shows the wrong-credentials alert and the activity stays
         * open.
         */
        @SuppressWarnings("deprecation")
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            try {
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
            } catch (Exception e) {
            }
            // A null result means no usable response came back, so the retrieval-error alert is
            // shown.
            if (result == null) {
                Utility.alert(mContext, getString(R.string.error), getString(R.string.error_retrieving_user));
            } else {
                try {
                    int error = 1;
                    String errordesc = "";
                    if (result.has("errordescription")) {
                        errordesc = result.getString("errordescription");
                    }
                    if (result.has("result")) {
                        errordesc = result.getString("result");
                    }
                    if (result.has("error")) {
                        error = result.getInt("error");
                    } else {
                        errordesc = getString(R.string.no_internet_cnx_found);
                    }
                    if (error == 0) {
                        Utility.savePhoneNumber(OTPActivity.this, phoneNumber);
                        Utility.savePassword(OTPActivity.this, passcode);
                        Utility.setPassKey(mContext, true);

                        // Stores the server-reported folder size under the "uploaded_files_size"
                        // preference when the response includes it.
                        if (result.has("foldersize")) {
                            String folderSize = result.getString("foldersize");
                            Logcat.d(tag, "folderSize: " + folderSize);
                            PreferenceData.setStringPref("uploaded_files_size", OTPActivity.this, folderSize);
                        }
                        if (result.has("userId")) {
                            String foldername = result.getString("userId");
                            Logcat.e(tag, "foldername: " + foldername);
                            Utility.saveUserId(mContext, Integer.parseInt(foldername));

                            PreferenceData.setStringPref("amazon_folder", OTPActivity.this, foldername);
                        }
                        finish();
                    } else {
                        Utility.alert(mContext, getString(R.string.error), errordesc);

                    }
                } catch (Exception e) {
                    Utility.alert(mContext, getString(R.string.error), getString(R.string.username_pass_wrong));
                }

            }


        }

    }
}
