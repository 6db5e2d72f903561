/*
 * Reads the location each provider last cached, without asking for new fixes. Each getter queries
 * afresh, so a latitude and a longitude fetched by two calls may belong to two different fixes.
 */
package com.raltevan.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The last fixes the GPS and network providers hold; 0 where a provider has none.
 */
public class GPSTracker {
    private LocationManager locationManager;

    public GPSTracker(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Without location permission the SecurityException is logged and treated as no fix, so the
     * getters return 0.
     */
    private Location lastKnown(String provider) {
        try {
            return locationManager.getLastKnownLocation(provider);
        } catch (SecurityException e) {
            e.printStackTrace();
            return null;
        }
    }

    public double getGPSLatitude() {
        Location location = lastKnown(LocationManager.GPS_PROVIDER);
        // 0 also stands for no fix, so a real fix on the equator reads the same as none.
        return location != null ? location.getLatitude() : 0;
    }

    public double getGPSLongitude() {
        Location location = lastKnown(LocationManager.GPS_PROVIDER);
        return location != null ? location.getLongitude() : 0;
    }

    public double getNetworkLatitude() {
        Location location = lastKnown(LocationManager.NETWORK_PROVIDER);
        return location != null ? location.getLatitude() : 0;
    }

    public double getNetworkLongitude() {
        Location location = lastKnown(LocationManager.NETWORK_PROVIDER);
        return location != null ? location.getLongitude() : 0;
    }
}
