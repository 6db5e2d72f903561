/*
 * Build it with a context whose application is App, since Utilities opens that app's database.
 * Fixes arrive only after mRequestLocationUpdates registers the listener; every fix goes to
 * SharedPreferences and the route history, and while checkLocationForCount is true it also counts
 * toward one broadcast. The counters and thresholds are static and shared by all instances, and
 * each construction reloads the thresholds from preferences.
 */
package com.raltevan.utils;

import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.Priority;
import com.google.android.gms.tasks.OnFailureListener;

/**
 * Location fixes from the GPS and network providers. While checkLocationForCount is set, a fix is
 * broadcast (ClassGlobal.BROADCAST_NAME) once MIN_LOCATION_CHECK_COUNT fixes in a row lie within
 * MIN_LOCATION_RADIUS metres of the first of them; then counting stops and updates are removed.
 */
public class GetLocationUsingGoogleApi {
    /**
     * Static, so the count carries across instances; this class sets it to 1 on a fresh anchor and
     * otherwise only increments it.
     */
    public static int locationCallCount = 0;
    public static int locationRequestCount = 0;
    public static boolean checkLocationForCount = false;
    /**
     * Metres; replaced from the preference minLocationRadius on each construction.
     */
    public static int MIN_LOCATION_RADIUS = 50;
    public static int MIN_LOCATION_CHECK_COUNT = 3;

    private Context context;
    private LocationManager locationManager;
    private Utilities utilities;
    private Location location;
    private Location firstCountedLocation;

    /**
     * One listener serves both providers, so a single removeUpdates call stops both.
     */
    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(@NonNull Location newLocation) {
            onNewLocation(newLocation);
        }
    };

    public GetLocationUsingGoogleApi(Context context, Activity activity) {
        this.context = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        utilities = new Utilities(context);
        // A missing key keeps the current static value, so 50 and 3 hold only until a stored value
        // is loaded.
        SharedPreferences preferences = context.getSharedPreferences("RalteVan", Context.MODE_PRIVATE);
        MIN_LOCATION_RADIUS = preferences.getInt("minLocationRadius", MIN_LOCATION_RADIUS);
        MIN_LOCATION_CHECK_COUNT = preferences.getInt("minLocationCheckCount", MIN_LOCATION_CHECK_COUNT);
    }

    public boolean canGetLocation() {
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * The device's newest fix: the newest, by time, of the fix last heard and the providers' last
     * known ones, else null.
     */
    public Location getLocation() {
        Location newest = location;
        try {
            // Worked case: last heard fix at time 100, GPS known at 150, network known at 120; GPS
            // replaces the heard fix (150 > 100) and network loses to it (120 < 150). A null
            // newest is replaced outright, even by another null.
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                Location known = locationManager.getLastKnownLocation(provider);
                if (newest == null || (known != null && known.getTime() > newest.getTime())) {
                    newest = known;
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return newest;
    }

    public void mRequestLocationUpdates() {
        locationRequestCount++;
        try {
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                // Only providers the device lists are requested; a minimum time and distance of 0
                // ask for every update, delivered on the main thread.
                if (locationManager.getAllProviders().contains(provider)) {
                    locationManager.requestLocationUpdates(provider, 0, 0, locationListener, Looper.getMainLooper());
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    private void onNewLocation(Location newLocation) {
        location = newLocation;
        // Each fix is saved as text under currentLatitude and currentLongitude; commit writes
        // synchronously, so the values are stored before counting goes on.
        SharedPreferences.Editor editor = context.getSharedPreferences("RalteVan", Context.MODE_PRIVATE).edit();
        editor.putString("currentLatitude", String.valueOf(newLocation.getLatitude()));
        editor.putString("currentLongitude", String.valueOf(newLocation.getLongitude()));
        editor.commit();
        utilities.addLocationHistory(newLocation.getLatitude(), newLocation.getLongitude());
        if (!checkLocationForCount) {
            return;
        }
        // Distance is measured from the anchor, not the previous fix. With radius 50 and count 3:
        // A starts at 1, B 20 m from A makes 2, C 70 m from A becomes the new anchor at 1, then D
        // and E near C make 2 and 3 and fire.
        if (locationCallCount == 0 || newLocation.distanceTo(firstCountedLocation) > MIN_LOCATION_RADIUS) {
            firstCountedLocation = newLocation;
            locationCallCount = 1;
        } else {
            locationCallCount++;
        }
        // Counting, updates and the broadcast end together, so one session yields a single
        // broadcast; locationCallCount stays at its final value.
        if (locationCallCount >= MIN_LOCATION_CHECK_COUNT) {
            checkLocationForCount = false;
            locationManager.removeUpdates(locationListener);
            utilities.broadcastLocation(context, newLocation.getLatitude(), newLocation.getLongitude());
        }
    }

    /**
     * Asks Google Play services to turn location on; its dialog answers under requestCode. Returns
     * false when Play services is missing, so the caller shows its own prompt.
     */
    public boolean enableGps(final Activity activity, final int requestCode) {
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity) != ConnectionResult.SUCCESS) {
            return false;
        }
        // A high-accuracy request with a 10000 ms interval, used only to test the device's
        // settings, not to fetch fixes.
        LocationRequest locationRequest = new LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, 10000).build();
        LocationSettingsRequest settingsRequest = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest).setAlwaysShow(true).build();
        LocationServices.getSettingsClient(activity).checkLocationSettings(settingsRequest)
                .addOnFailureListener(activity, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // Only a resolvable failure opens the system dialog; other failures, and
                        // settings that are already met, do nothing here.
                        if (e instanceof ResolvableApiException) {
                            try {
                                ((ResolvableApiException) e).startResolutionForResult(activity, requestCode);
                            } catch (IntentSender.SendIntentException ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                });
        // true means the check was started, not that location is on; the user's answer comes later
        // as the activity's result for requestCode.
        return true;
    }
}
