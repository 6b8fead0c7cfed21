/*
 * Keeps the newest location fix from the GPS and network providers, listening from construction
 * until stopUsingGPS. Readers get 0 for latitude and longitude while no fix is known.
 */
package com.syronix.gps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

/**
 * The rider's position: the newest known fix of the GPS or network provider, kept up to date until stopUsingGPS.
 */
public class GPSTracker implements LocationListener {

    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
    private Location location;
    private final LocationManager locationManager;

    public GPSTracker(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : PROVIDERS) {
            try {
                if (locationManager.isProviderEnabled(provider)) {
                    // Each enabled provider reports with at least 60 s and 10 m between updates;
                    // the last known fix is requested even from a disabled provider. A missing
                    // permission or an unknown provider throws, and that provider is skipped.
                    locationManager.requestLocationUpdates(provider, 60000, 10, this);
                }
                onLocationChanged(locationManager.getLastKnownLocation(provider));
            } catch (SecurityException | IllegalArgumentException e) {
                Log.i("GPSTracker", provider + ": " + e);
            }
        }
    }

    public void stopUsingGPS() {
        locationManager.removeUpdates(this);
    }

    public double getLatitude() {
        return location == null ? 0 : location.getLatitude();
    }

    public double getLongitude() {
        return location == null ? 0 : location.getLongitude();
    }

    @Override
    public void onLocationChanged(Location newLocation) {
        // A fix is kept only if it is at least as new as the current one, so an older last-known
        // fix cannot replace a newer fix; null is ignored.
        if (newLocation != null && (location == null || newLocation.getTime() >= location.getTime())) {
            location = newLocation;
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
}
