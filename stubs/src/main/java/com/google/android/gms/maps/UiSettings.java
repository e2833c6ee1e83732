package com.google.android.gms.maps;

/**
 * Stand-in for Google Maps' UiSettings: the renderer is not available here; keeps which map
 * controls and gestures are switched on.
 */
public final class UiSettings {
    private boolean zoomControls, compass = true, gestures = true, mapToolbar = true;

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compass = enabled;
    }

    public void setAllGesturesEnabled(boolean enabled) {
        gestures = enabled;
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbar = enabled;
    }

    public boolean isZoomControlsEnabled() {
        return zoomControls;
    }

    public boolean isCompassEnabled() {
        return compass;
    }

    public boolean isAllGesturesEnabled() {
        return gestures;
    }

    public boolean isMapToolbarEnabled() {
        return mapToolbar;
    }
}
