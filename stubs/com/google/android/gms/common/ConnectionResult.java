/* Stand-in for Play services' connection result (the GoogleApiClient stand-in never fails). */
package com.google.android.gms.common;

public class ConnectionResult {
}
