/*
 * Looks up the device's position on request and hands one Location to a LocationResult.
 * onUpdateLocation first asks lastKnownLocation for the newest cached position across enabled
 * providers. If there is one, it is posted at once. Otherwise a single listener is registered with
 * every enabled provider, and the first non-null position it receives is posted. Both paths go
 * through deliver, which posts to a main-looper handler.
 */
package com.lorlenor.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * Finds the device's position once per onUpdateLocation call: the newest last known fix, else the
 * first fix any enabled provider reports. The result reaches gotLocation on the main thread, never
 * as null; without a location permission nothing is reported.
 */
public class LocationTracker {

    private final Context context;
    private final LocationResult locationResult;
    /**
     * Bound to the main looper so deliver can post there whatever thread onUpdateLocation was
     * called from.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public LocationTracker(Context context, LocationResult locationResult) {
        this.context = context;
        this.locationResult = locationResult;
    }

    public void onUpdateLocation() {
        final LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            Location best = lastKnownLocation(manager);
            if (best != null) {
                deliver(best);
                return;
            }
            LocationListener listener = new LocationListener() {
                // One flag for all providers, because the same listener instance is registered
                // with each; a second provider reporting after the first does not deliver a second
                // result.
                private boolean delivered;

                @Override
                public void onLocationChanged(Location location) {
                    // removeUpdates drops this listener from every provider it was registered
                    // with, so one report stops all of them.
                    manager.removeUpdates(this);
                    if (!delivered && location != null) {
                        delivered = true;
                        deliver(location);
                    }
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };
            for (String provider : manager.getProviders(true)) {
                manager.requestLocationUpdates(provider, 0, 0, listener, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    /**
     * The newest fix any enabled provider remembers, or null.
     */
    static Location lastKnownLocation(LocationManager manager) throws SecurityException {
        Location best = null;
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            // Strictly greater keeps the earlier provider's position on a tie: times 1000 then
            // 1000 keep the first, while 900 then 1200 keep 1200.
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }

    private void deliver(final Location location) {
        // Posting even from the main thread defers gotLocation until onUpdateLocation has
        // returned.
        handler.post(new Runnable() {
            @Override
            public void run() {
                locationResult.gotLocation(location);
            }
        });
    }
}
