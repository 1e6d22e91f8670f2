package com.drasara.mybox.brodcastreceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.drasara.mybox.OTPActivity;
import com.drasara.mybox.sb_objects.Global;
import com.drasara.mybox.utils.Logcat;
import com.google.android.gms.auth.api.phone.SmsRetriever;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Receives the SMS Retriever's message: while a code is awaited, the code in its text goes to
 * OTPActivity, which verifies it in place of the code screen that waits.
 */
public class MessageReceiver extends BroadcastReceiver {
    private static final String TAG = "MessageReceiver";
    private static final Pattern CODE = Pattern.compile("\\d{4,8}");

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
            return;
        }
        String message = intent.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE);
        Logcat.e(TAG, "onReceive: " + message);
        if (message == null || !Global.isWaiting) {
            return;
        }
        Matcher matcher = CODE.matcher(message);
        if (matcher.find()) {
            Global.isWaiting = false;
            // The code screen that waits makes way for the one that verifies, as its "wrong
            // number" link does: with its tab_type, and without asking for another code.
            Intent verify = new Intent(context, OTPActivity.class);
            OTPActivity waiting = OTPActivity.getInstance();
            if (waiting != null) {
                verify.putExtra("tab_type", waiting.mReturn);
                waiting.finish();
            }
            context.startActivity(verify
                    .putExtra("otp", matcher.group())
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
