/*
 * Extends the clustering library's default renderer so that each single ClusterObject marker takes
 * its icon, title and snippet from the object before it is drawn, while grouped clusters keep the
 * library's default look.
 */
package gr.pelviren.apps.android.cydatix.cluster;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

/**
 *     
 * Every <code>ClusterObject</code> added to a <code>ClusterManager</code> uses a
 * <code>Renderer</code> to draw to a <code>GoogleMap</code>. The default
 * implementation uses <code>MarkerOptions</code>. <br/>
 * 
 */
public class CRenderer extends DefaultClusterRenderer<ClusterObject> {
    Context mContext;

    public CRenderer(Context context, GoogleMap map, ClusterManager<ClusterObject> clusterManager) {
        super(context, map, clusterManager);
        mContext = context;
    }

    @Override
    protected void onBeforeClusterItemRendered(ClusterObject item, MarkerOptions markerOptions) {
        super.onBeforeClusterItemRendered(item, markerOptions);
        // An icon of -1 means no resource was given, so the library's default marker image stays.
        if (item.icon != -1)
                markerOptions.icon(BitmapDescriptorFactory.fromResource(item.icon));
        // A null title or snippet leaves the option unset; CustomInfoWindowAdapter only builds a
        // bubble for markers whose title is non-null, so a title-less item shows no info window.
        if (item.title != null)
                markerOptions.title(item.title);
        if (item.snippet != null)
                markerOptions.snippet(item.snippet);
    }

    @Override
    protected void onClusterItemRendered(ClusterObject clusterItem, Marker marker) {
        super.onClusterItemRendered(clusterItem, marker);
    }
}
