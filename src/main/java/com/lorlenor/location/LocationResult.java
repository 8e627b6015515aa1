package com.lorlenor.location;

import android.location.Location;

/**
 * Receives the position a LocationTracker found.
 */
public interface LocationResult {
    void gotLocation(Location location);
}
