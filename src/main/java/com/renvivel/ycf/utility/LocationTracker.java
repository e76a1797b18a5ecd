package com.renvivel.ycf.utility;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.common.base.Joiner;
import com.pf.common.utility.Log;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Singleton cache of the best location fix seen so far. Fixes are copied on the way in and out.
 */
public class LocationTracker {

    private Location lastLocation = null;

    public static LocationTracker getInstance() {
        return LocationTrackerHolder.INSTANCE;
    }

    private static class LocationTrackerHolder {
        private static final LocationTracker INSTANCE = new LocationTracker();
    }

    /** Determines whether one Location reading is better than the current Location fix.
     *
     * @param location  The new Location that you want to evaluate
     * @param currentBestLocation  The current Location fix, to which you want to compare the new
     *        one
     */
    protected static boolean isBetterLocation(Location location, Location currentBestLocation) {
        // 120000 ms.
        final int TWO_MINUTES = 1000 * 60 * 2;
        if (currentBestLocation == null) {
            // A new location is always better than no location
            return true;
        }

        // Check whether the new location fix is newer or older
        long timeDelta = location.getTime() - currentBestLocation.getTime();
        final boolean newer = timeDelta > 0;
        final boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
        final boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;

        if (isSignificantlyNewer) {
            // If it's been more than two minutes since the current location, use the new location
            // because the user has likely moved
            return true;
        } else if (isSignificantlyOlder) {
            // If the new location is more than two minutes older, it must be worse
            return false;
        }

        // Check whether the new location fix is more or less accurate
        int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
        final boolean significantlyLessAccurate = accuracyDelta > 200;
        final boolean lessAccurate = accuracyDelta > 0;
        final boolean moreAccurate = accuracyDelta < 0;

        // Check if the old and new location are from the same provider
        final boolean isFromSameProvider = isSameProvider(
                location.getProvider(), 
                currentBestLocation.getProvider()
        );

        // Determine location quality using a combination of timeliness and accuracy
        if (moreAccurate) {
            return true;
        } else if (newer && !lessAccurate) {
            return true;
        } else if (newer && !significantlyLessAccurate && isFromSameProvider) {
            return true;
        }
        return false;
    }

    /** Checks whether two providers are the same */
    private static boolean isSameProvider(String provider1, String provider2) {
        // Two null providers count as the same.
        if (provider1 == null) {
          return provider2 == null;
        }
        return provider1.equals(provider2);
    }

    public Location getLastLocation () {
        if (lastLocation == null) {
            return null;
        }
        return new Location(lastLocation);
    }

    /**
     * Tries GPS, then network, then passive. The first fix that beats the cached one is cached and
     * returned; otherwise the cached fix is returned. A provider that throws is logged and
     * skipped.
     */
    public Location getBestLocation (Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        if(locationManager == null) {
            return getLastLocation();
        }

        Location bestLocation = null;

        try {
            bestLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        } catch(Exception e) {
            Log.i("BC_LOG", Joiner.on("").useForNull("null").join(Arrays.asList(new Serializable[]{"GPS", e})));
        }

        if(bestLocation != null && isBetterLocation(bestLocation, lastLocation)) {
            lastLocation = bestLocation;
            return getLastLocation();
        }

        try {
            // If this call throws, bestLocation still holds the GPS fix, which already lost the
            // same comparison.
            bestLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } catch(Exception e) {
            Log.i("BC_LOG", Joiner.on("").useForNull("null").join(Arrays.asList(new Serializable[]{"NETWORK", e})));
        }

        if(bestLocation != null && isBetterLocation(bestLocation, lastLocation)) {
            lastLocation = bestLocation;
            return getLastLocation();
        }

        try {
            bestLocation = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
        } catch(Exception e) {
            Log.i("BC_LOG", Joiner.on("").useForNull("null").join(Arrays.asList(new Serializable[]{"PASSIVE", e})));
        }

        if(bestLocation != null && isBetterLocation(bestLocation, lastLocation)) {
            lastLocation = bestLocation;
            return getLastLocation();
        }
        return getLastLocation();
    }

    /**
     * Null clears the cache; otherwise a copy is stored.
     */
    public void setLastLocation (Location location) {
        if (location == null) {
            lastLocation = null;
        } else {
            lastLocation = new Location(location);
        }
    }
}
