package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Stand-in for Google Play services' FusedLocationProviderApi: the fused provider is not available
 * here; the last location is Android's own last known one from LocationManager, taken from the GPS,
 * then the network, then the passive provider.
 */
public class FusedLocationProviderApi {
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER,
            LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER};

    public Location getLastLocation(GoogleApiClient client) {
        LocationManager mgr = (LocationManager) client.getContext()
                .getSystemService(Context.LOCATION_SERVICE);
        for (String provider : PROVIDERS) {
            Location location = mgr.getLastKnownLocation(provider);
            if (location != null) return location;
        }
        return null;
    }
}
