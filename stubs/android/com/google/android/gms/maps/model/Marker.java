/*
 * Stand-in for Google Maps' Marker (com.google.android.gms.maps.model), written for this
 * project. It is not the library's code and has only the getters the app uses (getTitle,
 * getSnippet). The public constructor exists only so that GoogleMap.addMarker
 * (another package) can make one.
 */
package com.google.android.gms.maps.model;

public final class Marker {
    private final String title;
    private final String snippet;

    public Marker(MarkerOptions options) {
        this.title = options.title;
        this.snippet = options.snippet;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }
}
