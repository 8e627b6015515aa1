/*
 * Stand-in for Google Maps' BitmapDescriptor (com.google.android.gms.maps.model), written for
 * this project. It is not the library's code. It is an opaque marker icon: the bitmap, or null
 * for the default marker.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
