package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps' BitmapDescriptor: the maps SDK is not available here; keeps the
 * drawable resource a marker is drawn with.
 */
public final class BitmapDescriptor {
    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }
}
