package com.google.android.gms.maps;

/**
 * Stand-in for Google Maps' OnMapReadyCallback: the renderer is not available here; receives the
 * stand-in GoogleMap from SupportMapFragment.getMapAsync.
 */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
