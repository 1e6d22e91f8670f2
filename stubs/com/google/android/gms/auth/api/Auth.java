/*
 * Stand-in for Play services' Auth: with no Play services there is no hint picker, so
 * getHintPickerIntent gives none (null) and the callers' catch blocks skip the picker.
 */
package com.google.android.gms.auth.api;

import android.app.PendingIntent;

import com.google.android.gms.auth.api.credentials.HintRequest;
import com.google.android.gms.common.api.GoogleApiClient;

public class Auth {
    public static final Object CREDENTIALS_API = new Object();
    public static final CredentialsApi CredentialsApi = new CredentialsApi();

    public static class CredentialsApi {
        public PendingIntent getHintPickerIntent(GoogleApiClient client, HintRequest request) {
            return null;
        }
    }
}
