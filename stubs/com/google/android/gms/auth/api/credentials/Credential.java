/* Stand-in for Play services' Credential (the hint picker result; the stand-ins never give one). */
package com.google.android.gms.auth.api.credentials;

import android.os.Parcelable;

public abstract class Credential implements Parcelable {
    public static final String EXTRA_KEY = "com.google.android.gms.credentials.Credential";

    public abstract String getId();
}
