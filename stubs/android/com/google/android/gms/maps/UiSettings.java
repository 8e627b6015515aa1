/*
 * Stand-in for Google Maps' UiSettings (com.google.android.gms.maps), written for this project.
 * It is not the library's code and has only the setters the app calls; it just keeps the flags.
 */
package com.google.android.gms.maps;

public final class UiSettings {
    boolean myLocationButtonEnabled = true;
    boolean mapToolbarEnabled = true;

    UiSettings() {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        this.myLocationButtonEnabled = enabled;
    }

    public void setMapToolbarEnabled(boolean enabled) {
        this.mapToolbarEnabled = enabled;
    }
}
