/*
 * Keeps the latest position from the GPS and network providers for a caller that turns tracking on
 * and off with setEnabled. Enabling registers one ProviderListener per provider with the
 * LocationManager. Each listener stores its own last fix and forwards fixes and GPS state changes
 * to the optional LocationCallback. Disabling unregisters both and signals onWaiting, while
 * getLastLocation reads the stored fixes, preferring GPS.
 */
package com.renvivel.ycf.utility;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;

import com.google.common.base.Joiner;
import com.pf.common.utility.Log;

import java.util.Arrays;

public final class LocationHelper {
    /**
     * Only onLocationUpdated must be implemented. onGpsStateChanged carries whether GPS currently
     * has a fix, and onWaiting runs when updates stop.
     */
    public abstract static class LocationCallback {
        public void onGpsStateChanged(boolean fix) {
        }

        public void onWaiting() {

        }

        public abstract void onLocationUpdated(Location location);
    }

    private LocationManager locationManager;
    /**
     * Time of the last start, used only to log how long a fix took; reset to 0 on stop.
     */
    private long lastRequestTime = 0;
    /**
     * Index 0 is GPS and 1 is network. startUpdates registers them by these indexes, and
     * getLastLocation checks them in this order, so GPS wins when both have a fix.
     */
    private ProviderListener[] providerListeners = new ProviderListener[] {
            new ProviderListener(LocationManager.GPS_PROVIDER),
            new ProviderListener(LocationManager.NETWORK_PROVIDER) };

    private boolean enabled;
    private Context context;
    private LocationCallback listener;

    /**
     * An inner class that reads the helper's listener and enabled fields. lastLocation is
     * allocated once and overwritten with set, so the object handed out by getLocation changes
     * with later fixes; hasLocation says whether it holds a real one.
     */
    private class ProviderListener implements LocationListener {
        boolean hasLocation = false;
        String provider;
        Location lastLocation;

        public ProviderListener(String provider) {
            this.provider = provider;
            lastLocation = new Location(provider);
        }

        public Location getLocation() {
            if (hasLocation) {
                return lastLocation;
            } else {
                return null;
            }
        }

        @Override
        public void onLocationChanged(Location location) {
            // A fix at exactly latitude 0 and longitude 0 is ignored: nothing is forwarded or
            // stored.
            if (location.getLatitude() != 0 || location.getLongitude() != 0) {
                if (listener != null) {
                    if (enabled && LocationManager.GPS_PROVIDER.equals(provider)) {
                        listener.onGpsStateChanged(true);
                    }

                    // The callback sees the fix before it is stored, so calling getLastLocation
                    // from inside it may still give the previous one.
                    listener.onLocationUpdated(location);
                }

                if (hasLocation == false) {
                    Log.d("LocationManager", "Got first location.");
                }
                lastLocation.set(location);
                hasLocation = true;

                Log.v("LocationManager", "Get location time :" + (System.currentTimeMillis() - lastRequestTime));
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
            // Clearing hasLocation makes getLastLocation skip this provider until a new fix
            // arrives.
            hasLocation = false;
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            // Only losing service clears the fix; becoming available sets nothing, since
            // hasLocation returns only with a new fix. GPS loss is reported only while enabled.
            if (status == LocationProvider.OUT_OF_SERVICE || status == LocationProvider.TEMPORARILY_UNAVAILABLE) {
                hasLocation = false;
                if (listener != null && enabled && LocationManager.GPS_PROVIDER.equals(provider)) {
                    listener.onGpsStateChanged(false);
                }
            }
        }
    }

    public LocationHelper(Context context) {
        this.context = context;
    }

    public void setLocationCallback(LocationCallback listener) {
        this.listener = listener;
    }

    /**
     * Registers both providers for updates every 1000 ms with no minimum distance; this
     * requestLocationUpdates overload delivers callbacks on the calling thread's Looper. Each
     * provider has its own try, so a missing permission or unknown provider for one does not stop
     * the other; such errors are only logged.
     */
    private void startUpdates() {
        lastRequestTime = System.currentTimeMillis();

        if (locationManager == null) {
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        }

        if (locationManager != null) {
            try {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, providerListeners[1]);
            } catch (SecurityException e) {
                Log.i("LocationManager", Joiner.on("").useForNull("null").join(Arrays.asList("fail to request location update, ignore", e)));
            } catch (IllegalArgumentException e) {
                Log.i("LocationManager", "provider does not exist " + e.getMessage());
            }

            try {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, providerListeners[0]);
                if (listener != null) {
                    // GPS is reported as having no fix until its first location arrives.
                    listener.onGpsStateChanged(false);
                }

            } catch (SecurityException e) {
                Log.i("LocationManager", Joiner.on("").useForNull("null").join(Arrays.asList("fail to request location update, ignore", e)));
            } catch (IllegalArgumentException e) {
                Log.i("LocationManager", "provider does not exist " + e.getMessage());
            }

            Log.d("LocationManager", "startReceivingLocationUpdates");
        }
    }

    /**
     * Unregisters both listeners, logging each failure. onWaiting runs even if no manager was ever
     * obtained. hasLocation and lastLocation are kept, so after re-enabling, getLastLocation can
     * return a fix from before the stop until new ones arrive.
     */
    private void stopUpdates() {
        lastRequestTime = 0;
        if (locationManager != null) {
            for (ProviderListener listener : providerListeners) {
                try {
                    locationManager.removeUpdates(listener);
                } catch (Exception e) {
                    Log.i("LocationManager", Joiner.on("").useForNull("null").join(Arrays.asList("fail to remove location listeners, ignore", e)));
                }
            }
            Log.d("LocationManager", "stopReceivingLocationUpdates");
        }
        if (listener != null) {
            listener.onWaiting();
        }
    }

    /**
     * Gives null while disabled, and before any provider has a nonzero fix.
     */
    public Location getLastLocation() {
        if (!enabled) {
            return null;
        }

        for (ProviderListener listener : providerListeners) {
            Location location = listener.getLocation();
            if (location != null) {
                return location;
            }
        }

        Log.d("LocationManager", "No location received yet.");
        return null;
    }

    public void setEnabled(boolean enabled) {
        // Acts only on a change, so a repeated setEnabled(true) neither registers again nor
        // resends the GPS-without-fix state.
        if (this.enabled != enabled) {
            this.enabled = enabled;

            if (this.enabled) {
                startUpdates();
            } else {
                stopUpdates();
            }
        }
    }
}
