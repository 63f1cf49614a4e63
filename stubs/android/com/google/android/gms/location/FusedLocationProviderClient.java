// Stand-in for Google Play services location (see LocationServices): answers from the device's
// LocationManager, through the real Task types of play-services-tasks.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FusedLocationProviderClient {
    private final Context context;

    FusedLocationProviderClient(Context context) {
        this.context = context;
    }

    /**
     * The newest last known fix of any enabled provider, or null when there is none; fails with a
     * SecurityException without location permission.
     */
    public Task<Location> getLastLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        try {
            // Newest LocationManager fix by time; the real client asks Play services instead.
            for (String provider : manager.getProviders(true)) {
                Location fix = manager.getLastKnownLocation(provider);
                if (fix != null && (newest == null || fix.getTime() > newest.getTime())) newest = fix;
            }
        } catch (SecurityException e) {
            return Tasks.forException(e);
        }
        return Tasks.forResult(newest);
    }
}
