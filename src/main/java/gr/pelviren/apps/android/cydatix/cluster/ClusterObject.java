/*
 * Holds one point for the clustering library: a fixed position read through getPosition, plus
 * public marker fields that CRenderer copies into marker options, where -1 in icon marks an unset
 * resource.
 */
package gr.pelviren.apps.android.cydatix.cluster;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

import java.io.File;

/**
 *     
 * Every <code>ClusterObject</code> is represented in a <code>ClusterManager</code>
 * 
 */
public class ClusterObject implements ClusterItem {
    private LatLng mPosition;
    public int icon = -1, mapRes = -1;
    public String title, snippet;
    public File MapImage;

    public ClusterObject(LatLng pos, String title, String snippet, int icon, File MapImage, int mapRes) {
        // The position has no setter, so it stays as given here.
        this.mPosition = pos;
        this.title = title;
        this.icon = icon;
        this.snippet = snippet;
        this.MapImage = MapImage;
        this.mapRes = mapRes;
    }

    @Override
    public LatLng getPosition() {
        return mPosition;
    }
}
