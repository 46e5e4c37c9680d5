/*
 * Takes a single snapshot at construction. For each enabled provider in order, it marks the
 * location as obtainable and, until one provider gives a fix, asks for the last known location.
 * The getters then return that fix or 0.0. Nothing is updated afterwards, so a newer position
 * needs a new instance.
 */
package com.elsazo.antitheftsecurityalarm.serviceclass;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

/**
 * Reads the last known location once, in the constructor, from the enabled providers (GPS first,
 * then network). Used from a receiver's context, so it never shows a dialog.
 */
public class GPSTracker {

    private final Context mContext;
    /**
     * True when any provider is enabled, even if no provider had a last fix, so a true result can
     * still come with 0.0 for both coordinates.
     */
    private boolean canGetLocation = false;
    private double latitude = 0.0;
    private double longitude = 0.0;

    public GPSTracker(Context context) {
        this.mContext = context;
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        String[] providers = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
        Location location = null;
        for (String provider : providers) {
            if (!locationManager.isProviderEnabled(provider)) {
                continue;
            }
            canGetLocation = true;
            // Once GPS gives a fix, the network provider is not asked; if it is enabled, it still
            // sets canGetLocation.
            if (location == null) {
                try {
                    location = locationManager.getLastKnownLocation(provider);
                } catch (SecurityException e) {
                    // Location permission not granted: no fix from this provider.
                }
            }
        }
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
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
     * Opens the location settings. The caller may be a receiver, so a new task is used instead
     * of a dialog.
     */
    public void showSettingsAlert() {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // A context that is not an activity needs NEW_TASK to start an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No settings screen on this device.
        }
    }
}
