package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' Api: names a service a GoogleApiClient is built for
 * (LocationServices.API).
 */
public final class Api {
}
