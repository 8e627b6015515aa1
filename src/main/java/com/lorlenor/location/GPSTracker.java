/*
 * Takes a one-time snapshot of position. The constructor records whether a GPS or network provider
 * is enabled and copies coordinates from LocationTracker.lastKnownLocation. The getters only
 * return those stored values, and showSettingsAlert offers a jump to the system location settings.
 */
package com.lorlenor.location;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

/**
 * Reads the device's last known position when made; 0.0 when there is none or no permission.
 */
public class GPSTracker {

    private final Context context;
    /**
     * True when either provider is enabled, even if no position was found, so the coordinates must
     * be checked separately.
     */
    private boolean canGetLocation;
    private double latitude;
    private double longitude;

    public GPSTracker(Context context) {
        this.context = context;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        canGetLocation = manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        try {
            Location best = LocationTracker.lastKnownLocation(manager);
            // A null result leaves both coordinates at their default of 0.0.
            if (best != null) {
                latitude = best.getLatitude();
                longitude = best.getLongitude();
            }
        } catch (SecurityException e) {
            // Thrown when location permission is missing, and the coordinates then stay 0.0.
            e.printStackTrace();
        }
    }

    public boolean canGetLocation() {
        return canGetLocation;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * Asks the user to turn location on, with a button to the location settings.
     */
    public void showSettingsAlert() {
        // AlertDialog.Builder needs an Activity context to show its window.
        new AlertDialog.Builder(context)
                .setTitle("GPS settings")
                .setMessage("GPS is not enabled. Do you want to go to the settings menu?")
                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // After leaving the settings, a new GPSTracker must be created to read a
                        // fresh position, because this one never updates.
                        context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel only closes the dialog and changes nothing else.
                        dialog.cancel();
                    }
                })
                .show();
    }
}
