/*
 * A one-shot location lookup: getLocation registers a single listener with each enabled provider,
 * and the first fix from any of them unregisters that listener and is passed to the caller's
 * LocationResult. If no provider is enabled, nothing is registered and gotLocation is never
 * called.
 */
package com.norriren.BillDance;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

/**
 * Asks every enabled location provider for updates and hands the first fix to the caller, then
 * stops listening.
 */
public class myLocation {

    public void getLocation(Context context, final LocationResult locationResult) {
        final LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // The same listener object was registered with every provider, so this single call
                // stops all of them at once.
                locationManager.removeUpdates(this);
                locationResult.gotLocation(location);
            }
        };
        for (String provider : locationManager.getProviders(true)) {
            // A minimum time and distance of 0 ask each provider for fixes as often as it can give
            // them.
            locationManager.requestLocationUpdates(provider, 0, 0, listener);
        }
    }

    /**
     * Callers subclass this to receive the fix; gotLocation is called from the listener's
     * onLocationChanged.
     */
    public static abstract class LocationResult {
        public abstract void gotLocation(Location location);
    }
}
