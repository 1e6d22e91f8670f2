/*
 * Stand-in for Play services' SMS Retriever: the names of its broadcast. The system (here, a run
 * or a test) sends SMS_RETRIEVED_ACTION with the message under EXTRA_SMS_MESSAGE.
 */
package com.google.android.gms.auth.api.phone;

import android.content.Context;

public class SmsRetriever {
    public static final String SMS_RETRIEVED_ACTION = "com.google.android.gms.auth.api.phone.SMS_RETRIEVED";
    public static final String EXTRA_STATUS = "com.google.android.gms.auth.api.phone.EXTRA_STATUS";
    public static final String EXTRA_SMS_MESSAGE = "com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE";

    public static SmsRetrieverClient getClient(Context context) {
        return new SmsRetrieverClient();
    }
}
