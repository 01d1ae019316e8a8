/*
 * Keeps the phone's latest position for whoever holds the tracker. The constructor subscribes this
 * object to every enabled provider and seeds the position from their last known fixes. After that,
 * onLocationChanged replaces the position with each new fix, and the getters read it. getDistance
 * works only on the coordinates it is given, and stopUsingGPS ends the subscription.
 */
package com.valbevan.narwalk.MyClass;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;

import com.valbevan.narwalk.R;

/**
 * Location through LocationManager. It listens to each enabled provider, GPS or network, and keeps
 * the latest fix, starting from the last known one.
 */
public class GPSTracker implements LocationListener {

    /**
     * Updates come at most about once a second, and because the distance is 0 they come even while
     * the phone stands still.
     */
    private static final long MIN_TIME_MS = 1000;
    private static final float MIN_DISTANCE_M = 0;
    private static final double EARTH_RADIUS_KM = 6371.0;

    private final Context context;
    private final LocationManager locationManager;
    /**
     * Set only in the constructor: it is true if any provider was on at that time, even when no
     * fix exists yet.
     */
    private boolean canGetLocation;
    private Location location;

    public GPSTracker(Context context) {
        this.context = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // GPS comes last, so its last known fix wins over the network's.
        for (String provider : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
            if (locationManager.isProviderEnabled(provider)) {
                canGetLocation = true;
                // Without a Looper argument, updates go to the calling thread's looper, so this
                // must run on a thread that has one, such as the main thread.
                locationManager.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M, this);
                Location last = locationManager.getLastKnownLocation(provider);
                if (last != null) {
                    location = last;
                }
            }
        }
    }

    public boolean canGetLocation() {
        return canGetLocation;
    }

    /**
     * 0 until there is a fix.
     */
    public double getLatitude() {
        return location != null ? location.getLatitude() : 0;
    }

    public double getLongitude() {
        return location != null ? location.getLongitude() : 0;
    }

    /**
     * Great-circle (haversine) distance in kilometres.
     */
    public double getDistance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        // Example: adding 0.0002° to both coordinates at latitude 40.4 moves about 22 m north and
        // 17 m east, which gives about 0.028 km. Equal points give 0.
        return 2 * EARTH_RADIUS_KM * Math.asin(Math.sqrt(a));
    }

    public void showSettingsAlert() {
        new AlertDialog.Builder(context)
                .setMessage(R.string.location_off)
                .setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public void stopUsingGPS() {
        locationManager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        // The newest fix wins whatever its provider, so a network fix can replace a GPS one.
        this.location = location;
    }

    // Abstract before API 30, so they stay for older devices.
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
