package com.drasara.mybox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import com.android.vending.billing.IInAppBillingService;
import com.drasara.mybox.sb_objects.PreferenceData;
import com.drasara.mybox.utils.JSONParser2;
import com.drasara.mybox.utils.Utility;
import com.google.android.gms.auth.api.phone.SmsRetriever;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Accounts against the server stand-in: sign up with an SMS code, sign in, pins. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
    private static final String API = "https://appsapi.example/secretbox/Apis/";
    private final AppDriver driver = new AppDriver();

    @Before
    public void server() throws Exception {
        ServerStandIn.start();
    }

    private JSONObject call(String query) {
        return new JSONParser2(driver.app).getJSONFromUrl(API + query, 1, null);
    }

    private static EditText editTextIn(android.view.View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                EditText found = editTextIn(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private Activity signUpScreen() {
        IInAppBillingService.Stub.PURCHASES.add("subscription");
        driver.launch(SBSplashScreenActivity.class).findViewById(R.id.button_cloud_backup).performClick();
        Activity signUp = driver.settle();
        assertEquals(SBSignInUpActivity.class, signUp.getClass());
        signUp.findViewById(R.id.layout_signup_header).performClick();
        return signUp;
    }

    private Activity signInScreen() {
        driver.launch(SBSplashScreenActivity.class).findViewById(R.id.button_cloud_backup).performClick();
        driver.settle().findViewById(R.id.linear_log_in).performClick();
        return driver.settle();
    }

    private void assertSignedIn(String phone, String pin) {
        assertEquals(pin, Utility.getPassword(driver.app));
        assertEquals(phone, Utility.getPhoneNumber(driver.app));
        assertTrue(Utility.isPasskeySet(driver.app));
        assertEquals(String.valueOf(Utility.getUserId(driver.app)), PreferenceData.getStringPref("amazon_folder", driver.app));
        assertNotEquals(0, Utility.getUserId(driver.app));
    }

    private void fillSignUp(Activity signUp, String phone, String pin, String again) {
        type(signUp, R.id.edittext_email_signup, phone);
        type(signUp, R.id.edittext_password_signup, pin);
        type(signUp, R.id.edittext_repassword, again);
        signUp.findViewById(R.id.button_signup).performClick();
    }

    @Test
    public void signUpWithTheCodeSentBySms() throws Exception {
        fillSignUp(signUpScreen(), "+1 650-555-0188", "4321", "4321");
        Activity otp = driver.settle();
        assertEquals(OTPActivity.class, otp.getClass());

        type(otp, R.id.edittext_code, "0000");
        otp.findViewById(R.id.button_verify).performClick();
        assertEquals("Wrong verification code", AppDriver.dialogMessage());

        type(otp, R.id.edittext_code, ServerStandIn.lastSmsNumber("16505550188"));
        otp.findViewById(R.id.button_verify).performClick();
        assertEquals(SBCloudBackupActivity.class, driver.settle().getClass());
        assertSignedIn("16505550188", "4321");
    }

    @Test
    public void aNumberCorrectedOnTheCodeScreenIsTheOneSignedUp() throws Exception {
        fillSignUp(signUpScreen(), "16505550111", "4321", "4321");
        driver.settle().findViewById(R.id.text_wrong_number).performClick();
        Activity otp = driver.settle();
        type(otp, R.id.edittext_phoneNo, "16505550112");
        otp.findViewById(R.id.button_ok).performClick();
        type(otp, R.id.edittext_code, ServerStandIn.lastSmsNumber("16505550112"));
        otp.findViewById(R.id.button_verify).performClick();
        assertEquals(SBCloudBackupActivity.class, driver.settle().getClass());
        assertSignedIn("16505550112", "4321");
    }

    @Test
    public void signUpFormRefusesBadInput() {
        Activity signUp = signUpScreen();
        signUp.findViewById(R.id.button_signup).performClick();
        assertEquals(signUp.getString(R.string.phone_number_signup), ShadowToast.getTextOfLatestToast());
        fillSignUp(signUp, "16505550177", "12", "12");
        assertEquals(signUp.getString(R.string.please_enter_minimum_three_digit), ShadowToast.getTextOfLatestToast());
        fillSignUp(signUp, "16505550177", "1234", "1235");
        assertEquals(signUp.getString(R.string.access_code_didnot_match), ShadowToast.getTextOfLatestToast());
        assertEquals(signUp, driver.settle());
    }

    @Test
    public void theRetrievedSmsVerifiesTheAwaitedCode() throws Exception {
        fillSignUp(signUpScreen(), "16505550166", "999", "999");
        assertEquals(OTPActivity.class, driver.settle().getClass());

        driver.app.sendBroadcast(new Intent(SmsRetriever.SMS_RETRIEVED_ACTION).setPackage(driver.app.getPackageName())
                .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, "<#> Your MyBox code is " + ServerStandIn.lastSmsNumber("16505550166")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SBCloudBackupActivity.class, driver.settle().getClass());
        assertSignedIn("16505550166", "999");
    }

    @Test
    public void signInWithPhoneOrEmailAndTheServersAnswerToAWrongPin() {
        call("Login?type=signup&email=16505550155&password=2468");
        Activity signIn = signInScreen();
        type(signIn, R.id.edittext_login, "16505550155");
        type(signIn, R.id.edittext_password, "1111");
        signIn.findViewById(R.id.button_signin).performClick();
        assertEquals("Wrong user name or pin", AppDriver.dialogMessage());

        type(signIn, R.id.edittext_password, "2468");
        signIn.findViewById(R.id.button_signin).performClick();
        assertEquals(signIn.getString(R.string.successfull_login), AppDriver.dialogMessage());
        AppDriver.answer(DialogInterface.BUTTON_NEUTRAL);
        driver.settle();
        assertTrue(signIn.isFinishing());
        assertSignedIn("16505550155", "2468");

        // An e-mail with a plus and a pin with an ampersand reach the server as typed.
        call("Login?type=signup&email=ann%2Bbox%40example.com&password=p%26ss%2B1");
        signIn = signInScreen();
        type(signIn, R.id.edittext_login, "ann+box@example.com");
        type(signIn, R.id.edittext_password, "p&ss+1");
        signIn.findViewById(R.id.button_signin).performClick();
        assertEquals(signIn.getString(R.string.successfull_login), AppDriver.dialogMessage());
    }

    @Test
    public void forgottenPinIsSentBySms() throws Exception {
        call("Login?type=signup&email=16505550144&password=3579");
        Activity signIn = signInScreen();
        signIn.findViewById(R.id.textview_forgot_password).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        EditText input = editTextIn(ask.getWindow().getDecorView());
        input.setText("16505550144");
        AppDriver.answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Your pin was sent by SMS", AppDriver.dialogMessage());
        assertEquals("3579", ServerStandIn.lastSmsNumber("16505550144"));
    }

    @Test
    public void changePasswordChecksTheCurrentPin() {
        call("Login?type=signup&email=16505550133&password=1357");
        Utility.savePhoneNumber(driver.app, "16505550133");
        Utility.savePassword(driver.app, "1357");
        Utility.setPassKey(driver.app, true);
        driver.launch(SBSplashScreenActivity.class).findViewById(R.id.button_change_password).performClick();
        Activity change = driver.settle();
        type(change, R.id.edittext_current_password, "9999");
        type(change, R.id.edittext_new_password, "8642");
        type(change, R.id.edittext_confirm_password, "8642");
        change.findViewById(R.id.button_save).performClick();
        assertEquals(change.getString(R.string.current_pwd_not_match), ShadowToast.getTextOfLatestToast());

        type(change, R.id.edittext_current_password, "1357");
        change.findViewById(R.id.button_save).performClick();
        assertEquals(change.getString(R.string.password_reset_sucessfully), AppDriver.dialogMessage());
        assertEquals("8642", Utility.getPassword(driver.app));
        assertEquals(0, call("Login?type=signin&email=16505550133&password=8642").optInt("error", 1));
        assertEquals(1, call("Login?type=signin&email=16505550133&password=1357").optInt("error", 0));
    }

    @Test
    public void premiumPagesTurnAndTheUpgradeIsRefused() throws Exception {
        driver.launch(SBSplashScreenActivity.class).findViewById(R.id.button_premium).performClick();
        Activity premium = driver.settle();
        ViewPager pages = premium.findViewById(R.id.view_pager);
        Thread.sleep(3700);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pages.getCurrentItem());
        Thread timer = null;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("Timer-") && (timer == null || thread.getId() > timer.getId())) {
                timer = thread;
            }
        }

        premium.findViewById(R.id.button_purchase).performClick();
        driver.settle();
        assertTrue(driver.startedElsewhere.isEmpty());
        assertFalse(Utility.isUserPremium(premium));
        driver.back();
        timer.join(2000);
        assertFalse("the page timer ends with its screen", timer.isAlive());
    }

    @Test
    public void withoutTheServerTheCodesOwnErrorShows() throws Exception {
        ServerStandIn.stop();
        Activity signIn = signInScreen();
        type(signIn, R.id.edittext_login, "16505550122");
        type(signIn, R.id.edittext_password, "1234");
        signIn.findViewById(R.id.button_signin).performClick();
        assertEquals(signIn.getString(R.string.error_retrieving_user), AppDriver.dialogMessage());
    }
}
