/* Stand-in for Play services' PaymentData: the transaction id a purchase result carries. */
package com.google.android.gms.wallet;

import android.content.Intent;

public class PaymentData {
    private final String mTransactionId;

    private PaymentData(String transactionId) {
        mTransactionId = transactionId;
    }

    public static PaymentData getFromIntent(Intent data) {
        return data == null ? null : new PaymentData(data.getStringExtra("googleTransactionId"));
    }

    public String getGoogleTransactionId() {
        return mTransactionId;
    }
}
