/*
 * Stand-in for Google Maps' GoogleMap (com.google.android.gms.maps), written for this project.
 * It is not the library's code and has only the members the app calls. It draws nothing: it keeps
 * the markers, camera, map type, my-location flag, UI settings and listeners, and its
 * SupportMapFragment shows the markers as plain rows.
 */
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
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

    private final SupportMapFragment fragment;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    final List<Marker> markers = new ArrayList<Marker>();
    final UiSettings uiSettings = new UiSettings();
    LatLng cameraTarget = new LatLng(0, 0);
    float cameraZoom = 2f;
    int mapType = MAP_TYPE_NORMAL;
    boolean myLocationEnabled;
    Marker infoWindowMarker;
    OnInfoWindowClickListener infoWindowClickListener;
    InfoWindowAdapter infoWindowAdapter;
    private OnMapLoadedCallback mapLoadedCallback;
    private boolean loaded;

    GoogleMap(SupportMapFragment fragment) {
        this.fragment = fragment;
    }

    public void setMapType(int type) {
        this.mapType = type;
    }

    public void setMyLocationEnabled(boolean enabled) {
        this.myLocationEnabled = enabled;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void moveCamera(CameraUpdate update) {
        if (update.target != null) {
            cameraTarget = update.target;
        }
        cameraZoom = update.zoom;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        fragment.render();
        return marker;
    }

    public void clear() {
        markers.clear();
        infoWindowMarker = null;
        fragment.render();
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        this.infoWindowClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        this.infoWindowAdapter = adapter;
    }

    /**
     * The callback runs once, after the map's first render. If the map has already rendered, it
     * runs on the main thread straight after this call returns.
     */
    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        this.mapLoadedCallback = callback;
        if (loaded && callback != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    fireLoaded(callback);
                }
            });
        }
    }

    /** Called by SupportMapFragment once its view has been attached and laid out. */
    void onRendered() {
        loaded = true;
        fireLoaded(mapLoadedCallback);
    }

    private void fireLoaded(OnMapLoadedCallback callback) {
        if (callback != null && callback == mapLoadedCallback) {
            mapLoadedCallback = null;
            callback.onMapLoaded();
        }
    }
}
