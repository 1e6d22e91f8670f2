package com.drasara.mybox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.CallLog;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.drasara.mybox.database.DatabaseFunctions;
import com.drasara.mybox.sb_objects.PrivateContacts;
import com.drasara.mybox.sb_objects.Template;
import com.drasara.mybox.utils.Utility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

/** The manifest's CallReceiver: a private contact's call follows its action (mute, auto-reply); #pin opens the app. */
@RunWith(RobolectricTestRunner.class)
public class CallsTest {
    private final AppDriver driver = new AppDriver();
    private final Context context = driver.app;
    private final AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    private final TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

    @Before
    public void privateContact() {
        Robolectric.setupContentProvider(FakeProvider.class, CallLog.AUTHORITY);
        DatabaseFunctions.openDB(context);
        PrivateContacts henry = new PrivateContacts();
        henry.setUserName("Henry");
        henry.setNumber("+16505550111");
        henry.setPhoneContactId("0");
        henry.setImage("null");
        henry.setBlockTypeId(1);
        DatabaseFunctions.saveContact(henry);
    }

    private void phoneState(int state, String number) {
        // Set as a device has it: listeners get the ringing number, else "" (Robolectric's
        // setCallState would give them null).
        ReflectionHelpers.setField(shadowOf(telephony), "callState", state);
        ReflectionHelpers.setField(shadowOf(telephony), "incomingPhoneNumber",
                state == TelephonyManager.CALL_STATE_RINGING ? number : "");
        Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
        context.sendOrderedBroadcast(intent, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void mutedContactRingsSilentlyAndItsCallMovesIntoTheVault() {
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        phoneState(TelephonyManager.CALL_STATE_RINGING, "+16505550111");
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());

        ContentValues call = new ContentValues();
        call.put(CallLog.Calls.NUMBER, "+16505550111");
        call.put(CallLog.Calls.DATE, "5000");
        call.put(CallLog.Calls.DURATION, "0");
        call.put(CallLog.Calls.TYPE, CallLog.Calls.MISSED_TYPE);
        context.getContentResolver().insert(CallLog.Calls.CONTENT_URI, call);
        phoneState(TelephonyManager.CALL_STATE_IDLE, "+16505550111");

        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        int id = DatabaseFunctions.getContactByNumber("+16505550111").getId();
        assertEquals(1, DatabaseFunctions.getCallLog(id).size());
        try (Cursor left = context.getContentResolver().query(CallLog.Calls.CONTENT_URI,
                new String[]{"_id"}, null, null, null)) {
            assertEquals(0, left.getCount());
        }
    }

    @Test
    public void autoReplyContactGetsItsTemplateBySms() {
        DatabaseFunctions.saveTemplate("I am in a meeting, please send me a message.", true);
        ArrayList<Template> templates = DatabaseFunctions.getTemplates();
        PrivateContacts ida = new PrivateContacts();
        ida.setUserName("Ida");
        ida.setNumber("+16505550122");
        ida.setPhoneContactId("0");
        ida.setImage("null");
        ida.setBlockTypeId(2);
        ida.setTempletId(templates.get(templates.size() - 1).getId());
        DatabaseFunctions.saveContact(ida);

        phoneState(TelephonyManager.CALL_STATE_RINGING, "+16505550122");
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("+16505550122", sms.getDestinationAddress());
        assertEquals("I am in a meeting, please send me a message.", sms.getText());
    }

    @Test
    public void dialingHashPinOpensTheApp() {
        Utility.savePassword(context, "1234");
        Intent dial = new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "#1234");
        context.sendOrderedBroadcast(dial, null);
        assertEquals(SBMenuActivity.class, driver.settle().getClass());
    }

    @Test
    public void aCallerIsMatchedByItsNationalNumberNotByAShorterTail() {
        assertEquals("Henry", DatabaseFunctions.getContactByNumber("6505550111").getUserName());
        assertEquals(null, DatabaseFunctions.getContactByNumber("5550111"));
    }
}
