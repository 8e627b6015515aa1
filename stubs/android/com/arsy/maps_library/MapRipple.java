/*
 * Stand-in for MapRipple (com.arsy.maps_library), written for this project. It is not the
 * library's code and has only the members the app calls. It draws nothing: it keeps its settings
 * and whether the animation is running.
 */
package com.arsy.maps_library;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

public class MapRipple {
    private final GoogleMap googleMap;
    private final LatLng latLng;
    private final Context context;
    private int numberOfRipples = 1;
    private int fillColor;
    private double distance;
    private long rippleDuration;
    private float transparency;
    private boolean animationRunning;

    public MapRipple(GoogleMap googleMap, LatLng latLng, Context context) {
        this.googleMap = googleMap;
        this.latLng = latLng;
        this.context = context;
    }

    public MapRipple withNumberOfRipples(int numberOfRipples) {
        this.numberOfRipples = numberOfRipples;
        return this;
    }

    public MapRipple withFillColor(int fillColor) {
        this.fillColor = fillColor;
        return this;
    }

    public MapRipple withDistance(double distance) {
        this.distance = distance;
        return this;
    }

    public MapRipple withRippleDuration(long rippleDuration) {
        this.rippleDuration = rippleDuration;
        return this;
    }

    public MapRipple withTransparency(float transparency) {
        this.transparency = transparency;
        return this;
    }

    public void startRippleMapAnimation() {
        animationRunning = true;
    }

    public void stopRippleMapAnimation() {
        animationRunning = false;
    }

    public boolean isAnimationRunning() {
        return animationRunning;
    }
}
