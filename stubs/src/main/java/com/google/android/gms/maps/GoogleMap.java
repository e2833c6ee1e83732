/*
 * Keeps map state in memory and draws only pins over a flat colour instead of the SDK's map tiles,
 * with zoom always held to the fixed range 2 to 21.
 */
package com.google.android.gms.maps;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Maps' GoogleMap: the renderer is not available here; keeps markers, camera
 * and listeners so the app's pins and clicks can be seen and driven (getMarkers, clickMarker,
 * clickInfoWindow, the listener getters), and draws the pins where the camera puts them (Web
 * Mercator, 256 dp tiles) on its fragment's view and in snapshots.
 */
public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    private static final float MIN_ZOOM = 2, MAX_ZOOM = 21;

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap snapshot);
    }

    private final SupportMapFragment fragment;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<Marker>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM);
    private LatLngBounds cameraBounds;
    private int mapType = MAP_TYPE_NORMAL;
    private boolean trafficEnabled;
    private OnCameraChangeListener cameraChangeListener;
    private OnMarkerClickListener markerClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private InfoWindowAdapter infoWindowAdapter;
    private Marker infoWindowMarker;
    private View infoWindowView;

    GoogleMap(SupportMapFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Stored only: drawing ignores the type, whereas the SDK changes the tiles it shows.
     */
    public void setMapType(int type) {
        mapType = type;
    }

    public int getMapType() {
        return mapType;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * Stored only: no traffic layer is drawn.
     */
    public void setTrafficEnabled(boolean enabled) {
        trafficEnabled = enabled;
    }

    public boolean isTrafficEnabled() {
        return trafficEnabled;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        redraw();
        return marker;
    }

    public void clear() {
        markers.clear();
        showInfoWindow(null);
    }

    /** The markers on the map, in the order they were added. */
    public List<Marker> getMarkers() {
        return new ArrayList<Marker>(markers);
    }

    public void removeMarker(Marker marker) {
        markers.remove(marker);
        if (marker == infoWindowMarker) showInfoWindow(null);
        redraw();
    }

    public void moveCamera(CameraUpdate update) {
        LatLng target = camera.target;
        float zoom = camera.zoom;
        if (update.bounds != null) {
            cameraBounds = update.bounds;
            target = update.bounds.getCenter();
            // Before the view is laid out this fits the bounds to the screen size, whereas the SDK
            // throws for a bounds update on a map that has no size yet.
            zoom = fitZoom(update.bounds, update.padding);
        } else {
            if (update.target != null) target = update.target;
            if (update.zoom != null) zoom = update.zoom;
        }
        camera = new CameraPosition(target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom)));
        redraw();
        if (cameraChangeListener != null) cameraChangeListener.onCameraChange(camera);
    }

    /** Lands at once: there is no animation to watch here. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    /** The bounds of the last newLatLngBounds move, or null. */
    public LatLngBounds getCameraBounds() {
        return cameraBounds;
    }

    /**
     * Fixed at 21, whereas the SDK's maximum depends on the map type and location.
     */
    public float getMaxZoomLevel() {
        return MAX_ZOOM;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public OnCameraChangeListener getOnCameraChangeListener() {
        return cameraChangeListener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public OnMarkerClickListener getOnMarkerClickListener() {
        return markerClickListener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public OnInfoWindowClickListener getOnInfoWindowClickListener() {
        return infoWindowClickListener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public InfoWindowAdapter getInfoWindowAdapter() {
        return infoWindowAdapter;
    }

    /** The map draws at once, so it reports loaded on the next turn of the main looper. */
    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        post(new Runnable() {
            @Override
            public void run() {
                callback.onMapLoaded();
            }
        });
    }

    /**
     * The bitmap holds only the pins on the flat background, not the rendered map the SDK would
     * capture.
     */
    public void snapshot(final SnapshotReadyCallback callback) {
        int w = width(), h = height();
        final Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap), w, h);
        post(new Runnable() {
            @Override
            public void run() {
                callback.onSnapshotReady(bitmap);
            }
        });
    }

    /** A tap on the pin: the click listener first; unless it consumes the tap, the info window
     * opens and the camera centres on the pin. */
    public void clickMarker(Marker marker) {
        if (markerClickListener != null && markerClickListener.onMarkerClick(marker)) return;
        marker.showInfoWindow();
        animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
    }

    /** A tap on the open info window. */
    public void clickInfoWindow() {
        if (infoWindowMarker != null && infoWindowClickListener != null)
            infoWindowClickListener.onInfoWindowClick(infoWindowMarker);
    }

    /** Opens the marker's info window (null closes it), built by the adapter or, when it gives
     * none, from the title and snippet; a marker without a title gets no default window. */
    public void showInfoWindow(Marker marker) {
        View view = null;
        if (marker != null && infoWindowAdapter != null) {
            view = infoWindowAdapter.getInfoWindow(marker);
            if (view == null) view = infoWindowAdapter.getInfoContents(marker);
        }
        if (view == null && marker != null && marker.getTitle() != null && fragment.getContext() != null) {
            TextView text = new TextView(fragment.getContext());
            text.setText(marker.getSnippet() == null ? marker.getTitle() : marker.getTitle() + "\n" + marker.getSnippet());
            view = text;
        }
        infoWindowMarker = view == null ? null : marker;
        infoWindowView = view;
        redraw();
    }

    public Marker getInfoWindowMarker() {
        return infoWindowMarker;
    }

    public View getInfoWindowView() {
        return infoWindowView;
    }

    void draw(Canvas canvas, int w, int h) {
        canvas.drawColor(Color.rgb(170, 211, 223));
        Resources res = resources();
        double world = 256 * res.getDisplayMetrics().density * Math.pow(2, camera.zoom);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.rgb(200, 30, 30));
        for (Marker marker : markers) {
            float x = (float) (w / 2.0 + (mercatorX(marker.getPosition().longitude) - mercatorX(camera.target.longitude)) * world);
            float y = (float) (h / 2.0 + (mercatorY(marker.getPosition().latitude) - mercatorY(camera.target.latitude)) * world);
            Bitmap icon = null;
            // A marker with no icon, or whose resource fails to decode, gets a red dot rather than
            // the SDK's default pin.
            if (marker.getIcon() != null && marker.getIcon().getResourceId() != 0) {
                try {
                    icon = BitmapFactory.decodeResource(res, marker.getIcon().getResourceId());
                } catch (Resources.NotFoundException e) {
                    icon = null;
                }
            }
            if (icon != null)
                canvas.drawBitmap(icon, x - icon.getWidth() / 2f, y - icon.getHeight(), null);
            else
                canvas.drawCircle(x, y, 6 * res.getDisplayMetrics().density, paint);
        }
    }

    private float fitZoom(LatLngBounds bounds, int padding) {
        int w = width(), h = height();
        double dx = mercatorX(bounds.northeast.longitude) - mercatorX(bounds.southwest.longitude);
        double dy = mercatorY(bounds.southwest.latitude) - mercatorY(bounds.northeast.latitude);
        double scale = Math.min(Math.max(1, w - 2 * padding) / dx, Math.max(1, h - 2 * padding) / dy);
        return (float) (Math.log(scale / (256 * resources().getDisplayMetrics().density)) / Math.log(2));
    }

    private static double mercatorX(double longitude) {
        return (longitude + 180) / 360;
    }

    private static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85, Math.min(85, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    /** The map view's size, or the screen's before the view is laid out. */
    private int width() {
        View view = fragment.getView();
        return view != null && view.getWidth() > 0 ? view.getWidth() : resources().getDisplayMetrics().widthPixels;
    }

    private int height() {
        View view = fragment.getView();
        return view != null && view.getHeight() > 0 ? view.getHeight() : resources().getDisplayMetrics().heightPixels;
    }

    private Resources resources() {
        View view = fragment.getView();
        return view != null ? view.getResources() : Resources.getSystem();
    }

    private void redraw() {
        View view = fragment.getView();
        if (view != null) view.invalidate();
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
