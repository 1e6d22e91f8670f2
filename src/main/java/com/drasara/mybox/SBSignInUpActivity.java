/*
 * Runs the sign-in and sign-up screen, which shows two tabs on one layout and switches between
 * them by swapping the visible body and the highlighted header colour. onCreate applies the saved
 * language, inflates the layout, wires every view and listener in initGlobal, then builds the
 * shared progress dialog and the action bar. When an identity field gets focus while empty on API
 * 23 or later, a credential hint picker opens, and its result returns through onActivityResult to
 * fill that field. The sign-in, sign-up and forgot-password actions each validate input, then
 * start an AsyncTask that builds a GET query string and fetches JSON off the main thread. On the
 * main thread, onPostExecute then updates preferences and moves to the next screen or shows an
 * alert. The "isBack" preference, mMessage, mErrorCode and the matching flag are shared between
 * these paths.
 */
package com.drasara.mybox;

import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialPickerConfig;
import com.google.android.gms.auth.api.credentials.HintRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.drasara.mybox.sb_objects.PreferenceData;
import com.drasara.mybox.utils.JSONParser2;
import com.drasara.mybox.utils.Logcat;
import com.drasara.mybox.utils.Utility;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the GoogleApiClient callback interfaces because setupHintNumber passes this activity
 * to addConnectionCallbacks and enableAutoManage as both the host and the failure listener.
 */
public class SBSignInUpActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    private static final String tag = "SBSignInUpActivity";
    /**
     * Each header layout acts as a tab button, and its matching BG layout carries the colour that
     * marks which tab is active.
     */
    private RelativeLayout mLayoutLoginHeader, mLayoutSignUpHeader, mLayoutLoginBG, mLayoutSignUpBG;
    private LinearLayout mLayoutLogin, mLayoutSignUpMain;
    private Button mButtonSignIn, mButtonSignUp;
    private TextView mTextViewForgotPassword;
    /**
     * Login has one identity field and one password field, while sign-up has an identity field
     * plus password and confirm fields that are compared as the user types.
     */
    private EditText mEditTextEmailLogin, mEditTextEmailSignUp, mEditTextPassword, mEditTextConfirmPassword,
            mEditTextPasswordLogin;

    /**
     * Shared dialog used by SignInTask through showProgressDialog and dismissProgressDialog;
     * GetPassCodeTask and CheckUser create their own ProgressDialog instead.
     */
    private ProgressDialog mProgressDialog;

    private Context mContext;

    /**
     * Written by readJSONData and readJSONDataSignIn and read right after in onPostExecute; keys
     * missing from a response leave the value from an earlier call in place.
     */
    private String mMessage;
    private int mErrorCode;

    /**
     * True while the confirm field shows the active check icon; both password text watchers read
     * and reset it so the icon follows the latest edit.
     */
    private boolean matching = false;
    /**
     * Identity last submitted from either tab; on sign-up it holds the text with "+", spaces and
     * "-" removed.
     */
    private String mphone;
    int flag = 0;
    /**
     * Sent as the int extra "tab_type" to OTPActivity when CheckUser succeeds.
     */
    int mReturn = 1;
    /**
     * Set by the mere presence of the "isFree" extra, whatever its value; it picks the login hint
     * and input type when sign-up is disabled, and whether a successful sign-in restarts the
     * splash screen.
     */
    private boolean isFree = false;

    /**
     * Filled once in onCreate; the values "ar" or "fa" put the check icons on the left and
     * right-align the text fields.
     */
    String mLanguage = "";

    /**
     * Taken from the "disableSignup" boolean extra; when true the sign-up tab is hidden and only
     * login is offered.
     */
    private boolean disableSignup = false;
    /**
     * The two request codes let onActivityResult tell the login picker (phone or email) from the
     * sign-up picker (phone only) and write the hint into the right field.
     */
    private static final int RC_HINT_PHONE_EMAIL = 22;
    private static final int RC_HINT_PHONE = 11;

    /**
     * Built only by setupHintNumber, which initGlobal calls only when no phone number is saved and
     * the device runs API 23 or later.
     */
    private GoogleApiClient mGoogleApiClient;

    /**
     * Handler used to show the soft keyboard with a short delay
     * after the hint picker returns.
     */
    private Handler handler;
    /**
     * Delay in milliseconds that showKeyboard waits before asking for the soft keyboard.
     */
    static final int POST_DELAY = 250;
    /**
     * Assigned in setupHintNumber together with handler, so both are set on the same path.
     */
    private InputMethodManager manager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The locale is applied before setContentView so that the strings inflated from the
            // layout use the chosen language.
            setLocale();
            setContentView(R.layout.activity_signin_up);
            Logcat.e(tag, "Signin onCreate");

            try {
                // Read after setLocale, which stores the device language when the preference is
                // empty, so on a first run mLanguage gets the device language instead of an empty
                // value.
                mLanguage = PreferenceData.getStringPref("language", SBSignInUpActivity.this);
            } catch (Exception e) {
                Logcat.e(tag, "create exception :" + e.toString());
            }

            mContext = this;


            // Order matters: initGlobal needs the inflated views, and setupActionbar reads the
            // "isBack" preference that initGlobal may have just written from the "isAlreadyUser"
            // extra.
            initGlobal();
            initializeDialog();
            setupActionbar();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

    }

    /**
     * If a language code is saved, it becomes the default Locale and the base context's resources
     * are updated with it; for example, a saved "fa" becomes new Locale("fa"). If nothing is
     * saved, the current default language is written to the preference instead, and any exception
     * is ignored.
     */
    private void setLocale() {
        Logcat.e(tag, "setLocale: ");
        try {
            String lang = PreferenceData.getStringPref("language", SBSignInUpActivity.this);
            Logcat.e(tag, "setLocale: language: " + lang);
            if (lang != null && lang.length() > 0) {
                Locale myLocale = new Locale(lang);
                Locale.setDefault(myLocale);
                Configuration config = new Configuration();
                config.locale = myLocale;
                getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
            } else {
                Logcat.e(tag, "setLocale: else: ");
                PreferenceData.setStringPref("language", SBSignInUpActivity.this, Locale.getDefault().getLanguage());
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Call setUpHintNumber method to instantiate the GoogleApiClient, Auth API, Handler
     * and inputMethodManager Objects
     */
    public void setupHintNumber() {
        try {
            // enableAutoManage ties the client's connect and disconnect to this activity's
            // lifecycle, so no explicit connect call is made anywhere here.
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .enableAutoManage(this, this)
                    .addApi(Auth.CREDENTIALS_API)
                    .build();

            // Created on the main thread, so the runnable that showKeyboard posts runs on the UI
            // thread where views may be touched.
            handler = new Handler();
            manager = (InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the shared dialog as non-cancelable, both by back press and by touching outside it,
     * so the user cannot dismiss it while a request runs.
     */
    public void initializeDialog() {
        try {

            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage(getString(R.string.please_wait));
            mProgressDialog.setCancelable(false);
            mProgressDialog.setCanceledOnTouchOutside(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the shared dialog, rebuilding it first if it is null; any exception is swallowed.
     */
    public void showProgressDialog() {
        try {
            Logcat.e(tag, "show progress dialod finish");
            if (mProgressDialog != null) {
                mProgressDialog.show();
            } else {
                initializeDialog();
                if (mProgressDialog != null) {
                    mProgressDialog.show();
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Safe to call when the dialog is null or already dismissed, because exceptions are ignored.
     */
    public void dismissProgressDialog() {
        try {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Looks up every view, picks the starting tab from the intent, applies the extras that control
     * back navigation and sign-up, and attaches all listeners. It then prefills the identity
     * fields from the saved phone number or prepares the hint picker.
     */
    protected void initGlobal() {
        Logcat.e(tag, "initGlobe");
        try {
            mLayoutLoginHeader = findViewById(R.id.layout_login_header);
            mLayoutSignUpHeader = findViewById(R.id.layout_signup_header);
            mLayoutLoginBG = findViewById(R.id.layout_login_bg);
            mLayoutSignUpBG = findViewById(R.id.layout_signup_bg);

            mLayoutLogin = findViewById(R.id.layout_login);
            mLayoutSignUpMain = findViewById(R.id.layout_signup_main);
            mButtonSignIn = findViewById(R.id.button_signin);
            mTextViewForgotPassword = findViewById(R.id.textview_forgot_password);
            mEditTextEmailLogin = findViewById(R.id.edittext_login);
            mEditTextPasswordLogin = findViewById(R.id.edittext_password);

            mButtonSignUp = findViewById(R.id.button_signup);
            mEditTextEmailSignUp = findViewById(R.id.edittext_email_signup);
            mEditTextPassword = findViewById(R.id.edittext_password_signup);
            mEditTextConfirmPassword = findViewById(R.id.edittext_repassword);

            // "tab_type" is read as a String and parsed: "1" opens sign-up, any other integer
            // opens login, and text that does not parse (including a null extra) falls into the
            // catch and also opens login. An intent with no such extra at all opens sign-up.
            if (getIntent().hasExtra("tab_type")) {
                try {
                    Logcat.e(tag, "tab_type :" + Integer.parseInt(getIntent().getStringExtra("tab_type")));
                    if (Integer.parseInt(getIntent().getStringExtra("tab_type")) == 1) {
                        Logcat.e(tag, "tabtype 1");
                        signUpViewSetup();

                    } else {
                        Logcat.e(tag, "tabtype 0");
                        loginViewSetup();
                        setSignInPhoneNumberLoginView();
                    }


                } catch (Exception e) {
                    Logcat.e(tag, "tab_type Exception:" + e.toString());
                    loginViewSetup();
                    setSignInPhoneNumberLoginView();
                }
            } else {
                signUpViewSetup();
            }


            // Copies the caller's "isAlreadyUser" flag into the "isBack" preference, which later
            // decides whether back and the up arrow close this screen.
            if (getIntent().hasExtra("isAlreadyUser")) {
                Logcat.e(tag, "isAlreadyUser :" + getIntent().getExtras().getBoolean("isAlreadyUser"));

                PreferenceData.setBooleanPref("isBack", SBSignInUpActivity.this, getIntent().getExtras().getBoolean("isAlreadyUser"));
            }

            if (getIntent().hasExtra("isFree")) {
                isFree = true;
            }

            if (getIntent().hasExtra("disableSignup")) {
                Logcat.e(tag, "disableSignup");
                disableSignup = getIntent().getExtras().getBoolean("disableSignup");
            }

            Logcat.e(tag, "disableSignup :" + disableSignup);
            // With sign-up disabled, the login field accepts only phone input unless isFree is
            // set, in which case it takes free text for an email or phone.
            if (disableSignup) {
                mLayoutSignUpHeader.setVisibility(View.GONE);
                mLayoutSignUpMain.setVisibility(View.GONE);

                if (!isFree) {
                    mEditTextEmailLogin.setHint(getString(R.string.phone_number_signup));
                    mEditTextEmailLogin.setInputType(InputType.TYPE_CLASS_PHONE);
                } else {
                    mEditTextEmailLogin.setHint(getString(R.string.email_or_phone_number));
                    mEditTextEmailLogin.setInputType(InputType.TYPE_CLASS_TEXT);
                }

            } else {
                mEditTextEmailLogin.setHint(getString(R.string.email_or_phone_number));
                mEditTextEmailLogin.setInputType(InputType.TYPE_CLASS_TEXT);
            }

            /*
             * On click the field takes the focus
             */
            mEditTextEmailLogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setupFocusView(mEditTextEmailLogin);
                }
            });

            /*
             * On click the field takes the focus
             */
            mEditTextEmailSignUp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setupFocusView(mEditTextEmailSignUp);
                }
            });


            // Header taps switch tabs; each setup method also focuses its identity field and may
            // open the hint picker.
            mLayoutLoginHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loginViewSetup();
                }
            });

            mLayoutSignUpHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    signUpViewSetup();
                }
            });

            // For the "ar" and "fa" languages, the check drawable goes in the left slot and text
            // aligns right; otherwise it goes in the right slot with left alignment. The text
            // watchers repeat this same choice.
            if (mLanguage.equalsIgnoreCase("ar") || mLanguage.equalsIgnoreCase("fa")) {
                mEditTextPassword.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check, 0, 0, 0);
                mEditTextConfirmPassword.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check, 0, 0, 0);
                mEditTextPassword.setGravity(Gravity.RIGHT);
                mEditTextConfirmPassword.setGravity(Gravity.RIGHT);
                mEditTextPasswordLogin.setGravity(Gravity.RIGHT);
                mEditTextEmailSignUp.setGravity(Gravity.RIGHT);
                mEditTextEmailLogin.setGravity(Gravity.RIGHT);
            } else {
                mEditTextPassword.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.check, 0);
                mEditTextConfirmPassword.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.check, 0);
                mEditTextPassword.setGravity(Gravity.LEFT);
                mEditTextConfirmPassword.setGravity(Gravity.LEFT);
                mEditTextPasswordLogin.setGravity(Gravity.LEFT);
                mEditTextEmailSignUp.setGravity(Gravity.LEFT);
                mEditTextEmailLogin.setGravity(Gravity.LEFT);
            }
            /*
             * [Call Sign UP Api here on button click]
             */
            mButtonSignUp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {

                        // Validation runs in a fixed order: fields present and identity at least 6
                        // characters, then password length, then password equality. Each failing
                        // check shows its own toast, so the branches here only log.
                        if (checkTextForNotNullSignUp()) {
                            if (checkPasswordLengthSignUp()) {
                                if (checkPasswordMatchSignUp()) {
                                    mphone = mEditTextEmailSignUp.getText().toString().trim();

                                    String passcode = mEditTextPassword.getText().toString().trim();

                                    String locale = PreferenceData.getStringPref("language", SBSignInUpActivity.this);
                                    if (Utility.isOnline(SBSignInUpActivity.this)) {

                                        // Formatting characters are stripped before sending; for
                                        // example, "+1 555-0100" becomes "15550100".
                                        if (mphone.contains("+"))
                                            mphone = mphone.replace("+", "");
                                        if (mphone.contains(" "))
                                            mphone = mphone.replace(" ", "");
                                        if (mphone.contains("-"))
                                            mphone = mphone.replace("-", "");

                                        // The password and cleaned phone number are stored before
                                        // the server answers, so they stay saved even if CheckUser
                                        // then reports an error.
                                        PreferenceData.setStringPref("password", SBSignInUpActivity.this, mEditTextPassword.getText().toString().trim());
                                        Utility.savePhoneNumber(SBSignInUpActivity.this, mphone);
                                        // CheckUser reads the identity, password and language from
                                        // positions 0 to 2 of this argument list.
                                        new CheckUser().execute(mphone, passcode, locale, "signup");

                                    } else {
                                        Toast.makeText(SBSignInUpActivity.this, R.string.No_Internet_Connection, Toast.LENGTH_LONG).show();
                                    }


                                } else {
                                    Logcat.d(tag, "onButtonSingUpClick checkPasswordMatch");
                                }
                            } else {
                                Logcat.d(tag, "onButtonSingUpClick checkPasswordLength");
                            }
                        } else {
                            Logcat.d(tag, "onButtonSingUpClick checkTextForNotNull");
                        }
                    } catch (Exception e) {
                        Logcat.e(tag, "Exception: " + e.toString());
                    }
                }
            });
            /*
             *
             * On click signIn Button
             * [Call Sign IN api Here]
             *
             */
            mButtonSignIn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {


                        // Utility.isOnline is checked before validation, so an offline user sees
                        // only the connection toast and no field errors.
                        if (Utility.isOnline(SBSignInUpActivity.this)) {
                            try {
                                // The login identity must match either the phone or the email
                                // pattern; unlike sign-up, it is only trimmed and not stripped of
                                // "+", spaces or "-".
                                if (checkTextForNotNull()) {
                                    if (checkTextForNotNullPassword()) {
                                        if (checkPasswordLength()) {
                                            mphone = mEditTextEmailLogin.getText().toString().trim();
                                            String passcode = mEditTextPasswordLogin.getText().toString().trim();
                                            String locale = PreferenceData.getStringPref("language", SBSignInUpActivity.this);
                                            if (Utility.isOnline(SBSignInUpActivity.this)) {
                                                // The fourth argument becomes the "status" query
                                                // parameter in SignInTask.
                                                new SignInTask().execute(mphone, passcode, locale, "0");
                                            } else {
                                                Toast.makeText(SBSignInUpActivity.this, R.string.No_Internet_Connection, Toast.LENGTH_LONG).show();
                                            }
                                        } else {
                                            Logcat.e(tag, "checkPasswordLength");
                                        }
                                    }
                                } else {
                                    Logcat.e(tag, "checkTextForNotNull");
                                }
                            } catch (Exception e) {
                                Logcat.e(tag, "Exception: " + e.toString());
                            }
                        } else {
                            Toast.makeText(SBSignInUpActivity.this, getResources().getString(R.string.No_Internet_Connection), Toast.LENGTH_LONG).show();
                        }
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    }
                }

            });
            /*
             * Forgot password: ask for an email or phone number
             * and request the pin code.
             */
            mTextViewForgotPassword.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The language is read from preferences at click time, not taken from
                        // mLanguage, and is passed through to the passcode request.
                        final String lang = PreferenceData.getStringPref("language", SBSignInUpActivity.this);
                        showEmailDialogue(lang);
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    }
                }
            });


            // From 3 characters up, the password gets the active check. If the confirm field was
            // marked as matching, any edit resets it, because the old match no longer holds;
            // otherwise an equal confirm value is marked as matching. For example, with both
            // fields at "abc", typing "d" clears the confirm mark. Under 3 characters, both icons
            // reset.
            mEditTextPassword.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    try {

                        if (mEditTextPassword.getText().toString().trim().length() >= 3)
                        {
                            if (mLanguage.equalsIgnoreCase("ar") || mLanguage.equalsIgnoreCase("fa")) {
                                mEditTextPassword.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_active, 0, 0, 0);
                            } else {
                                mEditTextPassword.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.check_active, 0);
                            }

                            if (matching) {

                                if (mLanguage.equalsIgnoreCase("ar") || mLanguage.equalsIgnoreCase("fa")) {
                                    mEditTextConfirmPassword.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check, 0, 0, 0);
                                } else {
                                    mEditTextConfirmPassword.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.check, 0);
                                }

                                matching = false;
                            } else if (mEditTextPassword.getText().toString().trim().equals(mEditTextConfirmPassword.getText().toString().trim())) {

                                if (mLanguage.equalsIgnoreCase("ar") || mLanguage.equalsIgnoreCase("fa")) {
                                    mEditTextConfirmPassword.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_active, 0, 0, 0);
                                } else {
                                    mEditTextConfirmPassword.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.check_active, 0);
                                }

                                matching = true;
                            }
                        } else {
                            //image update code
                            if (mLanguage.equalsIgnoreCase("ar") || mLanguage.equalsIgnoreCase("fa")) {
                                mEditTextPassword.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check, 0, 0, 0);
                                mEditTextConfirmPassword.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check, 0, 0, 0);
                            } else {
                                mEditTextPassword.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.check, 0);
                                mEditTextConfirmPassword.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.check, 0);
                            }
                            matching = false;
                        }
                    } catch (Exception p) {
                        p.printStackTrace();
                    }

                }
            });

            // Always resets the confirm icon first, then marks it active only when both fields are
            // at least 3 characters and equal after trimming, so the icon never stays stale after
            // an edit.
            mEditTextConfirmPassword.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    try {

                        if (mLanguage.equalsIgnoreCase("ar") || mLanguage.equalsIgnoreCase("fa")) {
                            mEditTextConfirmPassword.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check, 0, 0, 0);
                        } else {
                            mEditTextConfirmPassword.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.check, 0);
                        }

                        matching = false;
                        if (mEditTextPassword.getText().toString().trim().length() >= 3 && mEditTextConfirmPassword.getText().toString().trim().length() >= 3)
                        {
                            if (mEditTextPassword.getText().toString().trim().equals(mEditTextConfirmPassword.getText().toString().trim())) {
                                if (mLanguage.equalsIgnoreCase("ar") || mLanguage.equalsIgnoreCase("fa")) {
                                    mEditTextConfirmPassword.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_active, 0, 0, 0);
                                } else {
                                    mEditTextConfirmPassword.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.check_active, 0);
                                }
                                matching = true;
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            // Any exception while wiring views returns early and skips the phone prefill step
            // below.
            Logcat.e(tag, "init exception :" + e.toString());
            return;
        }
        try {
            // With no saved phone number, the hint client is prepared so that empty fields can
            // offer the picker. With a saved number, both identity fields are prefilled, so
            // setupFocusView finds them non-empty and does not open the picker.
            if (Utility.getPhoneNumber(this).equals("")) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    setupHintNumber();
                }
            } else {
                Logcat.e(tag, "phoneNumber :" + Utility.getPhoneNumber(this));

                mEditTextEmailLogin.setText(Utility.getPhoneNumber(this));
                mEditTextEmailSignUp.setText(Utility.getPhoneNumber(this));


                mEditTextEmailLogin.setFocusable(true);
                mEditTextEmailLogin.setFocusableInTouchMode(true);
                mEditTextEmailLogin.setClickable(true);

                mEditTextEmailSignUp.setFocusable(true);
                mEditTextEmailSignUp.setFocusableInTouchMode(true);
                mEditTextEmailSignUp.setClickable(true);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Shows the up arrow only when the "isBack" preference is true; onOptionsItemSelected and
     * onBackPressed check the same preference.
     */
    public void setupActionbar() {
        Logcat.e(tag, "setupActionbar");
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(getString(R.string.app_name));
        if (!PreferenceData.getBooleanPref("isBack", this)) {
            Logcat.e(tag, "setupActionbar false");
            actionBar.setHomeButtonEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
        } else {
            Logcat.e(tag, "setupActionbar true");
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Delegates with isMobile true, which accepts either a phone number or an email; any exception
     * counts as invalid.
     */
    protected boolean checkTextForNotNull() {
        boolean flag;
        try {

            flag = editTextHaveMobileNumberOrEmail(mEditTextEmailLogin, true);
        } catch (Exception e) {
            Logcat.e(tag, "Check Text For Null: " + e.toString());
            return false;
        }
        return flag;
    }

    /**
     * Trims before checking, so a password made only of spaces is treated as empty. A missing
     * string resource is logged, and the check then passes.
     */
    protected boolean checkTextForNotNullPassword() {
        try {
            if (mEditTextPasswordLogin.getText().toString().trim().length() == 0) {
                Toast.makeText(SBSignInUpActivity.this, getResources().getString(R.string.please_enter_password), Toast.LENGTH_LONG).show();
                return false;
            }
        } catch (Resources.NotFoundException ex) {
            ex.printStackTrace();
        }
        return true;

    }


    /**
     * An empty or whitespace-only field gets the "required" error. Otherwise the raw text is
     * tested against Patterns.PHONE, and a match clears the error. On a mismatch the
     * invalid-mobile error is set; text that parses as an int stays rejected, while other text is
     * tested against Patterns.EMAIL_ADDRESS. A valid email clears the error, and an invalid one
     * replaces it with the email message.
     */
    public boolean editTextHaveMobileNumberOrEmail(EditText mMobileNumber, boolean isMobile) {

        if (mMobileNumber.getText() != null && mMobileNumber.getText().toString().trim().length() > 0) {
            if (!isMobile) return false;

            try {
                if (!isValidMobileNumber(mMobileNumber.getText().toString())) {

                    mMobileNumber.setError(getString(R.string.invalid_mobile));

                    try {
                        int num = Integer.parseInt(mMobileNumber.getText().toString());
                        Logcat.i(tag, num + " is a number");
                        return false;

                    } catch (NumberFormatException nfe) {
                        Logcat.i(tag, mMobileNumber.getText().toString() + " is not a number");
                        if (!isValidEmail(mMobileNumber.getText().toString())) {
                            mMobileNumber.setError(getString(R.string.please_enter_valid_email));
                            return false;
                        } else {
                            mMobileNumber.setError(null);
                            return true;
                        }
                    }

                } else {

                    mMobileNumber.setError(null);
                    return true;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            mMobileNumber.setError(getString(R.string.this_field_is_required));
            return false;
        }
        // Reached only when an exception is caught during the pattern checks.
        return false;
    }


    /**
     * Follows the same decision path as editTextHaveMobileNumberOrEmail, but returns "Done" on
     * success and the error text otherwise, which the caller shows as a toast. Its emptiness test
     * uses the untrimmed length, so a field of only spaces goes on to the pattern checks.
     */
    public String editTextHaveMobileNumberOrEmailMsg(EditText mMobileNumber, boolean isMobile) {

        String msg = "";
        if (mMobileNumber.getText() != null && mMobileNumber.getText().length() > 0) {
            if (!isMobile) return msg;

            try {
                if (!isValidMobileNumber(mMobileNumber.getText().toString())) {

                    mMobileNumber.setError(getString(R.string.invalid_mobile));
                    msg = getString(R.string.invalid_mobile);
                    try {
                        int num = Integer.parseInt(mMobileNumber.getText().toString());
                        Logcat.i(tag, num + " is a number");
                        return msg;

                    } catch (NumberFormatException nfe) {
                        Logcat.i(tag, mMobileNumber.getText().toString() + " is not a number");
                        if (!isValidEmail(mMobileNumber.getText().toString())) {
                            mMobileNumber.setError(getString(R.string.please_enter_valid_email));
                            return getString(R.string.please_enter_valid_email);
                        } else {
                            mMobileNumber.setError(null);
                            return "Done";
                        }
                    }

                } else {

                    mMobileNumber.setError(null);
                    return "Done";
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            mMobileNumber.setError(getString(R.string.this_field_is_required));
            return getString(R.string.this_field_is_required);
        }
        return msg;
    }

    /**
     * An empty string counts as valid here, but both callers only pass text already known to be
     * non-empty.
     */
    private static boolean isValidMobileNumber(String string) {
        if (string.length() > 0) {
            return !TextUtils.isEmpty(string) && Patterns.PHONE.matcher(string).matches();

        } else {
            return true;
        }
    }

    /**
     * Requires at least 3 characters after trimming, the same threshold the sign-up text watchers
     * use.
     */
    protected boolean checkPasswordLength() {
        try {
            if (mEditTextPasswordLogin.getText().toString().trim().length() >= 3) {
                return true;
            }

            Toast.makeText(SBSignInUpActivity.this, getResources().getString(R.string.please_enter_minimum_three_digit), Toast.LENGTH_LONG).show();
            return false;
        } catch (Exception e) {
            Logcat.e(tag, "checkPasswordLength: " + e.toString());
            return false;
        }
    }

    /**
     * Builds a non-cancelable dialog with a bare EditText. OK validates the input as a phone
     * number or email and, on "Done", starts GetPassCodeTask with the untrimmed text and the
     * language; otherwise it shows the error text as a toast.
     */
    protected void showEmailDialogue(final String lang) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(getString(R.string.enteremail));
        final EditText input = new EditText(this);
        alert.setView(input);
        alert.setCancelable(false);
        alert.setPositiveButton(getString(R.string.ok_dialog), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                try {
                    String email = input.getText().toString();
                    if (Utility.isOnline(SBSignInUpActivity.this)) {
                        String msg = editTextHaveMobileNumberOrEmailMsg(input, true);
                        if (msg.equalsIgnoreCase("Done")) {
                            dialog.dismiss();
                            new GetPassCodeTask().execute(email, lang);
                        } else {
                            Toast.makeText(SBSignInUpActivity.this, msg, Toast.LENGTH_LONG).show();

                        }
                    } else {
                        Toast.makeText(SBSignInUpActivity.this, R.string.No_Internet_Connection, Toast.LENGTH_LONG).show();
                    }
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
        alert.setNegativeButton(getString(R.string.cancel_dialog), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        alert.show();
    }

    /**
     * Reset Login view
     * like [background colour]
     */
    protected void loginViewSetup() {
        Logcat.e(tag, "loginviewsetup");
        try {
            mLayoutLoginBG.setBackgroundColor(getResources().getColor(R.color.primary700));
            mLayoutSignUpBG.setBackgroundColor(getResources().getColor(R.color.white));
            mLayoutLogin.setVisibility(View.VISIBLE);
            mLayoutSignUpMain.setVisibility(View.GONE);
            setSignInPhoneNumberLoginView();
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * Mirror of loginViewSetup: highlights the sign-up tab, hides the login body, and focuses the
     * sign-up identity field, which may open the phone-only picker.
     */
    protected void signUpViewSetup() {

        try {
            Logcat.e(tag, "signUpViewSetup ");

            mLayoutLoginBG.setBackgroundColor(getResources().getColor(R.color.white));
            mLayoutSignUpBG.setBackgroundColor(getResources().getColor(R.color.primary700));
            mLayoutLogin.setVisibility(View.GONE);
            mLayoutSignUpMain.setVisibility(View.VISIBLE);
            setSignUpPhoneNumberView();
        } catch (Resources.NotFoundException e) {
            Logcat.e(tag, "signUpViewSetup e :" + e.toString());
        }


    }

    /**
     * Makes the sign-up identity field focusable and clickable before focusing it, so
     * setupFocusView can take focus even if the layout or an earlier step had turned these off.
     */
    public void setSignUpPhoneNumberView() {
        try {
            mEditTextEmailSignUp.setFocusable(true);
            mEditTextEmailSignUp.setFocusableInTouchMode(true);
            mEditTextEmailSignUp.setClickable(true);

            setupFocusView(mEditTextEmailSignUp);
        } catch (Exception ignored) {
        }
    }

    /**
     * Same as setSignUpPhoneNumberView, applied to the login identity field.
     */
    public void setSignInPhoneNumberLoginView() {
        try {
            mEditTextEmailLogin.setFocusable(true);
            mEditTextEmailLogin.setFocusableInTouchMode(true);
            mEditTextEmailLogin.setClickable(true);

            setupFocusView(mEditTextEmailLogin);
        } catch (Exception ignored) {
        }
    }

    /**
     * Enables and focuses the field. Only when it is empty on API 23 or later does it open a
     * picker: the sign-up field, matched by its id, gets the phone-only picker, and any other
     * field gets the phone-or-email picker.
     */
    public void setupFocusView(EditText edittext) {

        try {
            edittext.setEnabled(true);
            edittext.requestFocus();
            if (TextUtils.isEmpty(edittext.getText().toString())) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (edittext.getId() == R.id.edittext_email_signup) {
                        showHintPhone(edittext);
                    } else {
                        showHintPhoneEmail();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the keyboard so it does not cover the picker, then asks the credentials API for a
     * phone-only hint picker with a cancel button. If building the intent throws, the method
     * returns without starting anything, and the result arrives in onActivityResult under
     * RC_HINT_PHONE.
     */
    private void showHintPhone(EditText edittext) {
        PendingIntent intent;
        try {
            hideKeyboard(edittext);
            HintRequest hintRequest = new HintRequest.Builder()
                    .setHintPickerConfig(new CredentialPickerConfig.Builder()
                            .setShowCancelButton(true)
                            .build())
                    .setPhoneNumberIdentifierSupported(true)
                    .build();

            intent = Auth.CredentialsApi.getHintPickerIntent(
                    mGoogleApiClient, hintRequest);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        try {
            startIntentSenderForResult(intent.getIntentSender(),
                    RC_HINT_PHONE, null, 0, 0, 0);
        } catch (Exception ignored) {
        }
    }

    /**
     * Like showHintPhone, but the request also allows email addresses, always targets the login
     * field, and uses RC_HINT_PHONE_EMAIL.
     */
    private void showHintPhoneEmail() {
        PendingIntent intent;
        try {
            hideKeyboard(mEditTextEmailLogin);
            HintRequest hintRequest = new HintRequest.Builder()
                    .setHintPickerConfig(new CredentialPickerConfig.Builder()
                            .setShowCancelButton(true)
                            .build())
                    .setPhoneNumberIdentifierSupported(true)
                    .setEmailAddressIdentifierSupported(true)
                    .build();

            intent = Auth.CredentialsApi.getHintPickerIntent(
                    mGoogleApiClient, hintRequest);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        try {
            startIntentSenderForResult(intent.getIntentSender(),
                    RC_HINT_PHONE_EMAIL, null, 0, 0, 0);
        } catch (Exception ignored) {
        }
    }


    /**
     * Left empty: the three connection callbacks exist only to satisfy the interfaces this
     * activity passes to the client builder.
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
     * Waits POST_DELAY ms before focusing and asking for the keyboard, which gives the window time
     * to regain focus after the picker closes. SHOW_IMPLICIT marks the request as not made by the
     * user.
     */
    public void showKeyboard(final EditText mEditText) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    mEditText.requestFocus();
                    manager.showSoftInput(mEditText, InputMethodManager.SHOW_IMPLICIT);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, POST_DELAY);
    }

    /**
     * Hides the soft keyboard only when the given field is the one that currently has focus.
     */
    public void hideKeyboard(EditText mEditText) {
        View view = this.getCurrentFocus();
        if (view.equals(mEditText)) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            Logcat.e(tag, "onActivityResult");

            // Obtain the phone number from the result

            if (requestCode == RC_HINT_PHONE) {
                if (resultCode == RESULT_OK) {
                    //Fetch the phone number from the hint object
                    Credential cred = data.getParcelableExtra(Credential.EXTRA_KEY);    //Get the hint selected by the user as a credential

                    if (cred.getId() != null) {
                        //Retrieve the phone number
                        String tempStr = cred.getId();
                        //If the tempStr contains a + symbol
                        if (tempStr.contains("+")) {
                            tempStr = tempStr.replace("+", "");
                        }
                        if (tempStr.contains(" ")) {
                            tempStr = tempStr.replace(" ", "");
                        }
                        if (tempStr.contains("-")) {
                            tempStr = tempStr.replace("-", "");
                        }
                        mEditTextEmailSignUp.setText(tempStr);
                    } else {
                        showKeyboard(mEditTextEmailSignUp);

                    }
                } else {
                    /*
                     * The picker was cancelled, show the keyboard
                     * so the user can type the value in manually.
                     */
                    showKeyboard(mEditTextEmailSignUp);
                }
            }
            // An id containing "@" is taken as an email and kept unchanged; any other id is
            // cleaned like a phone number before filling the login field.
            if (requestCode == RC_HINT_PHONE_EMAIL) {
                if (resultCode == RESULT_OK) {
                    //Fetch the phone number or email from the hint object
                    Credential cred = data.getParcelableExtra(Credential.EXTRA_KEY);    //Get the hint selected by the user as a credential

                    if (cred.getId() != null) {
                        String tempStr = cred.getId();
                        //Only clean up phone numbers, not email addresses
                        if (!tempStr.contains("@")) {

                            if (tempStr.contains("+")) {
                                tempStr = tempStr.replace("+", "");
                            }
                            if (tempStr.contains(" ")) {
                                tempStr = tempStr.replace(" ", "");
                            }
                            if (tempStr.contains("-")) {
                                tempStr = tempStr.replace("-", "");
                            }
                        }
                        mEditTextEmailLogin.setText(tempStr);

                    } else {
                        showKeyboard(mEditTextEmailLogin);

                    }
                } else {
                    /*
                     * The picker was cancelled, show the keyboard
                     * so the user can type the value in manually.
                     */
                    showKeyboard(mEditTextEmailLogin);
                }
            }

            // The parent is called after both request codes are handled, so other result handling
            // still gets the event.
            super.onActivityResult(requestCode, resultCode, data);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The up arrow closes the screen only when "isBack" is true. The home case returns true either
     * way, so when "isBack" is false the tap is consumed and nothing happens.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {


            case android.R.id.home:
                if (PreferenceData.getBooleanPref("isBack", this)) {
                    onBackPressed();
                    finish();
                }
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back is ignored unless "isBack" is true, which keeps the user on this screen until they
        // are allowed to leave.
        if (PreferenceData.getBooleanPref("isBack", SBSignInUpActivity.this))
            finish();
    }

    /**
     * Requests a passcode reset. params[0] is the email or phone and params[1] is the language;
     * the task shows its own progress dialog instead of the shared one.
     */
    public class GetPassCodeTask extends AsyncTask<String, Integer, JSONObject> {
        ProgressDialog pd;


        @Override
        protected void onPreExecute() {
            try {
                pd = new ProgressDialog(SBSignInUpActivity.this);
                pd.setMessage(getString(R.string.processing_msg));
                pd.setCancelable(false);
                pd.setCanceledOnTouchOutside(false);
                pd.show();
            } catch (Exception e) {
                Logcat.e(tag, "Exception: " + e.toString());
            }

            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params) {

            try {

                JSONParser2 parser = new JSONParser2(SBSignInUpActivity.this);
                // Only the identity is URI-encoded; the language is inserted as-is, and the
                // Utility flags are appended as their string values.
                String link = "https://appsapi.example/secretbox/Apis/restorepincode?apisource=0&packageid=com.drasara.mybox&platformId=0&email="
                        + Uri.encode(params[0]) + "&language=" + params[1]
                        + "&isPremium="
                        + Utility.isUserPremium(SBSignInUpActivity.this)
                        + "&isOrganic=" + Utility.isOrganic(SBSignInUpActivity.this)
                        + "&version=2"
                        + "&isUnlocked=" + Utility.getPremimSDK(SBSignInUpActivity.this)
                        + "&isMobSDKPremium="
                        + Utility.isMobSDKPremium(SBSignInUpActivity.this);
                Logcat.e(tag, "Verify PincodeURL: " + link);

                // Any exception while building the URL or fetching makes the task return null,
                // which onPostExecute turns into a connection-error toast.
                return parser.getJSONFromUrl(link, 1, null);
            } catch (Exception e) {
                Logcat.e(tag, "Exception: " + e.toString());
            }

            return null;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            try {

                // The dialog is dismissed before any branch, so both success and failure leave no
                // spinner on screen.
                pd.dismiss();

                if (result != null) {
                    // The alert shows whatever readJSONData left in mMessage; a response without a
                    // result key shows the message from an earlier request.
                    readJSONData(result);
                    alert(mMessage);
                } else {
                    Toast.makeText(SBSignInUpActivity.this, getString(R.string.api_connection_error_msg), Toast.LENGTH_LONG).show();
                }
            } catch (Exception es) {
                es.printStackTrace();
            }

            super.onPostExecute(result);
        }

    }

    /**
     * Lowercase keys are checked second, so they win over capitalised ones; for example,
     * {"Result":"a","result":"b"} leaves mMessage as "b". A non-int error value throws, which is
     * caught, and any field already set keeps its new value.
     */
    public void readJSONData(JSONObject jObject) {
        try {
            if (jObject.has("Result")) {
                mMessage = jObject.getString("Result");
            }
            if (jObject.has("result")) {
                mMessage = jObject.getString("result");
            }

            if (jObject.has("Error")) {
                mErrorCode = jObject.getInt("Error");
            }
            if (jObject.has("error")) {
                mErrorCode = jObject.getInt("error");
            }
        } catch (Exception e) {
            Logcat.e(tag, "Exception: " + e.getMessage());
        }
    }

    /**
     * The neutral button has no listener, so tapping it just closes the dialog.
     */
    void alert(String message) {
        try {
            AlertDialog.Builder bld = new AlertDialog.Builder(this);
            bld.setMessage(message);
            bld.setNeutralButton(getString(R.string.ok), null);
            bld.create().show();

        } catch (Exception e) {
            Logcat.e(tag, "Exception: " + e.getMessage());
        }

    }

    /**
     * "result" overrides "errordescription" when both exist. A response without "error" is forced
     * to mErrorCode 1 with the no-connection message; for example, {"result":"ok"} alone becomes a
     * failure.
     */
    public void readJSONDataSignIn(JSONObject jObject) {
        try {
            if (jObject.has("errordescription")) {
                mMessage = jObject.getString("errordescription");
            }
            if (jObject.has("result")) {
                mMessage = jObject.getString("result");
            }
            if (jObject.has("error")) {
                mErrorCode = jObject.getInt("error");
            } else {
                mErrorCode = 1;
                mMessage = getString(R.string.no_internet_cnx_found);
            }

        } catch (Exception e) {
            Logcat.e(tag, "Exception: " + e.getMessage());
        }
    }

    /**
     * Expects params as identity, password, language and status. The identity and password are
     * copied into fields so that the success dialog's click handler, which runs later, can save
     * them.
     */
    public class SignInTask extends AsyncTask<String, Integer, JSONObject> {
        String email = "";
        String phoneNumb = "";
        String passcode = "";
        String lang = "";
        String type = "";


        @Override
        protected void onPreExecute() {
            Logcat.e(tag, "signInTask onPreExecute");
            showProgressDialog();
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            Logcat.d(tag, "signUpTask doInBackground");
            passcode = params[1];
            phoneNumb = params[0];
            lang = params[2];
            type = "signin";


            String link_string = "https://appsapi.example/secretbox/Apis/Login?apisource=0&packageid=com.drasara.mybox&platformId=0&type=signin&email="
                    + Uri.encode(params[0]) + "&password=" + Uri.encode(params[1])
                    + "&language="
                    + params[2] + "&isPremium="
                    + Utility.isUserPremium(SBSignInUpActivity.this)
                    + "&isOrganic=" + Utility.isOrganic(SBSignInUpActivity.this)
                    + "&status="
                    + params[3]
                    + "&version=2"
                    + "&isUnlocked=" + Utility.getPremimSDK(SBSignInUpActivity.this)
                    + "&isMobSDKPremium="
                    + Utility.isMobSDKPremium(SBSignInUpActivity.this);
            // the password is masked before the url is logged
            Logcat.e(tag, "signInTask url: " + link_string.replace("&password=" + Uri.encode(params[1]), "&password=***"));
            // Kept alongside phoneNumb; both hold the same identity string.
            email = params[0];

            JSONParser2 parser = new JSONParser2(SBSignInUpActivity.this);
            // The fetch runs on the background thread; its JSON, or null, goes to onPostExecute.
            return parser.getJSONFromUrl(link_string, 1, null);
        }

        @Override
        protected void onPostExecute(final JSONObject result) {

            try {
                Logcat.e(tag, "signInTask: onPostExecute, result: " + result);
                // The shared dialog is closed only if it is showing, because showProgressDialog
                // may have failed to show it.
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    Logcat.e(tag, "onPostExecute not null");
                    mProgressDialog.dismiss();
                }
                if (result != null) {
                    try {

                        readJSONDataSignIn(result);
                        // Saving happens only when the user taps OK on the success dialog. At that
                        // point the password, phone, pass key and user id are stored, "isBack"
                        // becomes true and "sign_out" false. The user id is also written as a
                        // string to the folder preference and stays 0 if it cannot be read as an
                        // int.
                        if (mErrorCode == 0) {
                            android.app.AlertDialog.Builder bld = new android.app.AlertDialog.Builder(SBSignInUpActivity.this);
                            bld.setMessage(getString(R.string.successfull_login));
                            bld.setNeutralButton(getString(R.string.ok),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            Utility.savePassword(mContext, passcode);
                                            Utility.savePhoneNumber(mContext, phoneNumb);
                                            Utility.setPassKey(SBSignInUpActivity.this, true);
                                            PreferenceData.setBooleanPref("isBack", SBSignInUpActivity.this, true);
                                            PreferenceData.setBooleanPref("sign_out", SBSignInUpActivity.this, false);
                                            int userId = 0;
                                            if (result.has("userId")) {
                                                try {
                                                    userId = result.getInt("userId");
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                                Logcat.e(tag, "user Id: " + userId);
                                                Utility.saveUserId(mContext, userId);
                                                PreferenceData.setStringPref("amazon_folder", SBSignInUpActivity.this, "" + userId);
                                            }

                                            if (result.has("foldersize")) {
                                                String folderSize=null;
                                                try {
                                                    folderSize = result.getString("foldersize");
                                                } catch (JSONException ignored) {
                                                }
                                                Logcat.d(tag,"folderSize: "+folderSize);
                                                // Stores the reported folder size as given, or null
                                                // when reading it as a string fails.
                                                PreferenceData.setStringPref("uploaded_files_size", SBSignInUpActivity.this, folderSize);
                                            }

                                            // If a splash instance exists, it is told that
                                            // verification succeeded and this screen closes.
                                            // Otherwise a non-free session starts the splash
                                            // screen with FLAG_ACTIVITY_CLEAR_TOP, which removes
                                            // activities above an existing splash in the task, and
                                            // a free session just finishes.
                                            if (SBSplashScreenActivity.getInstance() != null) {
                                                Logcat.e(tag, "Splash instance");
                                                SBSplashScreenActivity.getInstance().isVerificationSuccess(true);
                                                finish();
                                            } else {

                                                if (!isFree) {
                                                    Intent in = new Intent(getApplicationContext(), SBSplashScreenActivity.class);
                                                    in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                    startActivity(in);
                                                    finish();
                                                } else {
                                                    finish();
                                                }


                                            }


                                        }
                                    });
                            bld.create().show();
                        } else {
                            // On failure with a saved phone number, "isBack" is set false, so back
                            // and up stop closing this screen. A response lacking "result" throws
                            // here and falls to the catch, which shows the wrong-credentials
                            // alert.
                            if (Utility.getPhoneNumber(SBSignInUpActivity.this) != null && !Utility.getPhoneNumber(SBSignInUpActivity.this).equals(""))
                                PreferenceData.setBooleanPref("isBack", SBSignInUpActivity.this, false);
                            Utility.alert(mContext, getString(R.string.error), result.getString("result"));
                            Logcat.e(tag, "Login error message:  " + result.getString("result"));
                        }
                    } catch (Exception e) {

                        dismissProgressDialog();
                        Logcat.d(tag, e.getLocalizedMessage());
                        Utility.alert(SBSignInUpActivity.this, getString(R.string.error), getString(R.string.username_pass_wrong));
                    }
                } else {
                    // A null result means the fetch failed, so the dialog is dismissed again in
                    // case it was reopened and a retrieval-error alert is shown.
                    dismissProgressDialog();
                    Utility.alert(SBSignInUpActivity.this, getString(R.string.error), getString(R.string.error_retrieving_user));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onPostExecute(result);
        }
    }

    /**
     * [Check text field for empty]
     *
     * @return boolean
     */
    private boolean checkTextForNotNullSignUp() {

        try {

            if (mEditTextEmailSignUp.getText().toString().trim().length() == 0) {
                Toast.makeText(SBSignInUpActivity.this, mEditTextEmailSignUp.getHint().toString(), Toast.LENGTH_LONG).show();
                return false;
            } else if (mEditTextEmailSignUp.getText().toString().trim().length() > 0 && mEditTextEmailSignUp.getText().toString().trim().length() < 6) {

                Toast.makeText(SBSignInUpActivity.this, getString(R.string.invalid_mobile), Toast.LENGTH_LONG).show();
                return false;
            } else if (mEditTextPassword.getText().toString().trim().length() == 0) {
                Toast.makeText(SBSignInUpActivity.this, getResources().getString(R.string.please_enter_password), Toast.LENGTH_LONG).show();
                return false;
            } else if (mEditTextConfirmPassword.getText().toString().trim().length() == 0) {
                Toast.makeText(SBSignInUpActivity.this, getResources().getString(R.string.please_enter_confirm_password), Toast.LENGTH_LONG).show();
                return false;
            }
        } catch (Exception e) {
            Logcat.e(tag, "Exception: " + e.toString());
            return false;
        }
        return true;
    }

    /**
     * Validate password length for sign up form
     *
     * @return true if it's validate false otherwise
     */
    private boolean checkPasswordLengthSignUp() {
        // Passes if either field has at least 3 characters. checkPasswordMatchSignUp runs next and
        // needs equal trimmed values, so any pair that passes both checks has a password of at
        // least 3 characters.
        try {
            if (mEditTextPassword.getText().toString().trim().length() >= 3)
            {
                return true;
            } else if (mEditTextConfirmPassword.getText().toString().trim().length() >= 3) {
                return true;
            }
            Toast.makeText(SBSignInUpActivity.this, getResources().getString(R.string.please_enter_minimum_three_digit), Toast.LENGTH_LONG).show();
            return false;

        } catch (Exception e) {
            Logcat.d(tag, "checkPasswordLength: " + e.toString());
            return false;

        }


    }

    private boolean checkPasswordMatchSignUp() {
        try {
            // Comparison is case-sensitive and made after trimming both fields.
            if (mEditTextPassword.getText().toString().trim().equals(mEditTextConfirmPassword.getText().toString().trim())) // double-check password.
            {
                return true;
            } else {
                Toast.makeText(SBSignInUpActivity.this, getResources().getString(R.string.access_code_didnot_match), Toast.LENGTH_LONG).show();
                return false;
            }

        } catch (Exception e) {
            Logcat.d(tag, "Check password Match: " + e.toString());
            return false;
        }

    }

    /**
     * Null is rejected before matching, since the Patterns matcher needs a non-null input.
     */
    private boolean isValidEmail(CharSequence target) {
        if (target == null) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }


    /**
     * Checks a sign-up identity before OTP verification. params are identity, password and
     * language; the progress dialog is built on mContext, the activity itself.
     */
    public class CheckUser extends AsyncTask<String, Integer, JSONObject> {

        ProgressDialog pd;
        String email_PhoneNb = "";
        String passcode = "";
        String lang = "";

        @Override
        protected void onPreExecute() {

            pd = new ProgressDialog(mContext);
            pd.setMessage(getString(R.string.please_wait));
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
            super.onPreExecute();
            Logcat.e(tag, "Login onPreExecute");
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            Logcat.e(tag, "Check User doInBackground");
            // The identity is sent as "username" here, whereas the sign-in request sends it as
            // "email".
            String link_string = "https://appsapi.example/secretbox/Apis/CheckUser?apisource=0&packageid=com.drasara.mybox&platformId=0&username="
                    + Uri.encode(params[0])
                    + "&password="
                    + Uri.encode(params[1])
                    + "&language="
                    + params[2]
                    + "&version=2"
                    + "&isPremium="
                    + Utility.isUserPremium(SBSignInUpActivity.this)
                    + "&isOrganic=" + Utility.isOrganic(SBSignInUpActivity.this)
                    + "&isUnlocked="
                    + Utility.getPremimSDK(SBSignInUpActivity.this)
                    + "&isMobSDKPremium="
                    + Utility.isMobSDKPremium(SBSignInUpActivity.this);
            // the password is masked before the url is logged
            String logLink = link_string.replace("&password=" + Uri.encode(params[1]), "&password=***");
            Logcat.e(tag, "Login url: " + logLink);

            JSONParser2 parser = new JSONParser2(SBSignInUpActivity.this);
            Logcat.e(tag, "url : " + logLink);

            return parser.getJSONFromUrl(link_string, 1, null);
        }

        @Override
        protected void onPostExecute(final JSONObject result) {
            try {
                Logcat.e(tag, "Login result: " + result);

                // The dialog is dismissed first so that no later alert or navigation appears
                // behind the spinner.
                if (pd != null && pd.isShowing())
                    pd.dismiss();

                if (result != null) {
                    try {

                        // getInt throws when "error" is missing or not an int, and the inner catch
                        // then shows the wrong-credentials alert.
                        if (result.getInt("error") == 0) {

                            // The user id is stored as a string in the folder preference here;
                            // sign-in also saves it through Utility.saveUserId.
                            if (result.has("userId")) {


                                final String folderName = result.getString("userId");
                                Logcat.e(tag, "foldername: " + folderName);

                                PreferenceData.setStringPref("amazon_folder", SBSignInUpActivity.this, folderName);
                            }
                            // The OTP screen gets viewType "1" and tab_type mReturn. This screen
                            // finishes so that back does not return to the sign-up form.
                            Intent in = new Intent(SBSignInUpActivity.this, OTPActivity.class);
                            in.putExtra("viewType", "1");
                            in.putExtra("tab_type", mReturn);
                            startActivity(in);
                            finish();
                        } else {
                            // A non-zero error shows the server's "result" text; if that key is
                            // missing, getString throws and the catch shows the wrong-credentials
                            // alert instead.
                            Utility.alert(mContext, getString(R.string.alert), result.getString("result"));
                            Logcat.e(tag, "Login error message:  " + result.getString("result"));
                        }
                    } catch (Exception e) {

                        Utility.alert(mContext, getString(R.string.error), getString(R.string.username_pass_wrong));
                    }

                } else {
                    Utility.alert(mContext, getString(R.string.error), getString(R.string.error_retrieving_user));
                }
                // The parent call sits inside the outer try, so an exception in the handling above
                // skips it.
                super.onPostExecute(result);
            } catch (Exception ex) {

                ex.printStackTrace();
            }
        }
    }
}
