package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

/**
 * Stand-in for android-maps-utils' ClusterItem: the clustering library needs the real map
 * renderer; an item a ClusterManager places on the map.
 */
public interface ClusterItem {
    LatLng getPosition();
}
