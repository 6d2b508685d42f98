// Stand-in for Google Play services' ConnectionResult, which is not served from a registry:
// only the status code that MainActivity compares against.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
