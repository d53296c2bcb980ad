/*
 * Looks for a cached fix first and uses live updates only when neither provider has one. On the
 * live path a listener and a main-looper timeout cancel each other: the first fix removes the
 * updates and the pending timeout, and the timeout removes the listener and reports null.
 * getLocation returns false only when location access throws SecurityException.
 */
package utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * Gets the device's location once: the newest last known fix of the GPS and network providers, or
 * else the first update within 20 seconds. The result is called exactly once, with null when
 * there is no fix.
 */
public class MyLocation {

    /**
     * After this many milliseconds with no fix, the timeout stops listening and the caller gets
     * null.
     */
    private static final long TIMEOUT_MILLIS = 20000;

    public static abstract class LocationResult {
        public abstract void gotLocation(Location location);
    }

    public boolean getLocation(Context context, final LocationResult result) {
        final LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            Location best = null;
            // Keeps the newer fix by getTime. A GPS fix at 1000 and a network fix at 1500 give the
            // network one.
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                Location last = lm.getLastKnownLocation(provider);
                if (last != null && (best == null || last.getTime() > best.getTime())) {
                    best = last;
                }
            }
            if (best != null) {
                // Called synchronously, before getLocation returns.
                result.gotLocation(best);
                return true;
            }
            // On the main looper, the same thread that receives the updates, so the listener and
            // the timeout never run at the same time.
            final Handler handler = new Handler(Looper.getMainLooper());
            final LocationListener listener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    lm.removeUpdates(this);
                    // This handler holds only the timeout, so clearing all its callbacks cancels
                    // the null result.
                    handler.removeCallbacksAndMessages(null);
                    result.gotLocation(location);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }
            };
            // Only enabled providers are asked. If none is enabled, the timeout alone answers,
            // with null after 20 s.
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (lm.isProviderEnabled(provider)) {
                    // A minimum time and distance of 0 deliver the first fix at once.
                    lm.requestLocationUpdates(provider, 0, 0, listener, Looper.getMainLooper());
                }
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    lm.removeUpdates(listener);
                    result.gotLocation(null);
                }
            }, TIMEOUT_MILLIS);
            return true;
        } catch (SecurityException e) {
            result.gotLocation(null);
            return false;
        }
    }
}
