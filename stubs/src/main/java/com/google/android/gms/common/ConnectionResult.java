package com.google.android.gms.common;

/**
 * Stand-in for Google Play services' ConnectionResult: the device's services are not available
 * here; carries the result code of a services check or connection.
 */
public class ConnectionResult {
    public static final int SUCCESS = 0;
}
