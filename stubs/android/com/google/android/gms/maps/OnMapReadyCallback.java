/*
 * Stand-in for Google Maps' OnMapReadyCallback (com.google.android.gms.maps), written for this
 * project. It is not the library's code.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
