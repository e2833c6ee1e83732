/*
 * Builds the inner view of a marker's info bubble from a layout, filling a title, a snippet and an
 * optional image. Returning null from getInfoWindow keeps the map's default frame and makes the
 * map ask getInfoContents, which returns null, so no bubble, when the marker has no title. The
 * image passed to setDRImage is shown for every marker rendered after that until it is replaced.
 */
package gr.pelviren.apps.android.cydatix.cluster;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import gr.pelviren.apps.android.cydatix.R;

public class CustomInfoWindowAdapter  implements GoogleMap.InfoWindowAdapter {

    Context mContext;
    LayoutInflater vi;
    Drawable widgetImage;

    public CustomInfoWindowAdapter(Context context) {
        mContext = context;
        vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    public void setDRImage(Drawable logo){
        widgetImage = logo;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        if (marker.getTitle() != null)
            return render(marker);
        else
            return null;
    }
    
    /**
     * Empties and hides a text view; v must be a TextView or the cast throws.
     */
    public void clearText(View v){
        ((TextView) v).setText(null);
        v.setVisibility(View.GONE);
    }
    
    /**
     * Same as clearText, for an ImageView.
     */
    public void clearImage(View v){
        ((ImageView) v).setImageBitmap(null);
        v.setVisibility(View.GONE);
    }
    
    private View render(Marker marker) {
        View mymarkerview = vi.inflate(R.layout.balloon_overlay_view, null);
        TextView title = (TextView) mymarkerview.findViewById(R.id.balloon_item_title);
        TextView snippet = (TextView) mymarkerview.findViewById(R.id.balloon_item_snippet);
        ImageView image = (ImageView) mymarkerview.findViewById(R.id.balloon_item_image);
        if (widgetImage != null)
            image.setImageDrawable(widgetImage);
        else
            image.setVisibility(View.GONE);
        // Text fields are filled only for non-empty values; visibility is only ever set to VISIBLE
        // here, so an empty field keeps whatever visibility the layout gives it.
        if (marker.getTitle() != null && !marker.getTitle().equals("")) {
            title.setText(marker.getTitle());
            title.setVisibility(View.VISIBLE);
        }
        if (marker.getSnippet() != null && !marker.getSnippet().equals("")) {
            snippet.setText(marker.getSnippet());
            snippet.setVisibility(View.VISIBLE);
        }       
        
        return mymarkerview;
    }
}
