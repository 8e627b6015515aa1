/*
 * Stand-in for Google Maps' CameraUpdate (com.google.android.gms.maps), written for this project.
 * It is not the library's code: it only carries a camera target and zoom to GoogleMap.moveCamera.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
