package com.google.maps.android.clustering.view;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Stand-in for android-maps-utils' DefaultClusterRenderer: the clustering library needs the real
 * map renderer; gives each item its own marker, set up through onBeforeClusterItemRendered and
 * reported through onClusterItemRendered, keeping the markers of items already placed.
 */
public class DefaultClusterRenderer<T extends ClusterItem> {
    private final GoogleMap map;
    private final Map<T, Marker> markers = new HashMap<T, Marker>();

    public DefaultClusterRenderer(Context context, GoogleMap map, ClusterManager<T> clusterManager) {
        this.map = map;
    }

    protected void onBeforeClusterItemRendered(T item, MarkerOptions markerOptions) {
    }

    protected void onClusterItemRendered(T clusterItem, Marker marker) {
    }

    /** Called by ClusterManager.cluster() with the manager's items. */
    public void renderItems(Collection<T> items) {
        for (Iterator<Map.Entry<T, Marker>> it = markers.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<T, Marker> e = it.next();
            if (!items.contains(e.getKey()) || !map.getMarkers().contains(e.getValue())) {
                e.getValue().remove();
                it.remove();
            }
        }
        for (T item : items) {
            if (markers.containsKey(item)) continue;
            MarkerOptions options = new MarkerOptions().position(item.getPosition());
            onBeforeClusterItemRendered(item, options);
            Marker marker = map.addMarker(options);
            markers.put(item, marker);
            onClusterItemRendered(item, marker);
        }
    }
}
