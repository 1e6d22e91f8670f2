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
 * OTPActivity, which verifies it.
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
            context.startActivity(new Intent(context, OTPActivity.class)
                    .putExtra("otp", matcher.group())
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
