package com.google.android.gms.maps;

import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for Google Maps' SupportMapFragment: the renderer is not available here; a support
 * Fragment whose plain view draws its GoogleMap's pins, handing that map out through getMapAsync
 * (and getMap, for tests).
 */
public class SupportMapFragment extends Fragment {
    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new View(inflater.getContext()) {
            @Override
            protected void onDraw(Canvas canvas) {
                getMap().draw(canvas, getWidth(), getHeight());
            }
        };
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(getMap());
            }
        });
    }

    public GoogleMap getMap() {
        if (map == null) map = new GoogleMap(this);
        return map;
    }
}
