/*
 * Shares one platform location registration among any number of value listeners and offers a
 * blocking one-shot location lookup. The first added listener posts a registration to the main
 * looper for network (when present), GPS and passive updates; removing the last one unregisters
 * it. getLocation adds a temporary listener and polls once a second for up to about 16 seconds. It
 * stores a fix as latitude and longitude in private preferences, and on timeout falls back to the
 * stored pair.
 */
package android.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.ValueChangedListener;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.List;
import java.util.Set;

public class Locations {

    /**
     * Copy-on-write, so the platform callback can iterate while listeners are added or removed
     * from other threads.
     */
    private static final Set<ValueChangedListener<Location>> LOCATION_LISTENERS = new CopyOnWriteArraySet<>();
    /**
     * A single platform listener fanned out to every registered value listener; only location
     * changes are forwarded.
     */
    private static final LocationListener ANDROID_LOCATION_LISTENER = new LocationListener() {

        @Override
        public void onLocationChanged(@NonNull Location location) {
            for (ValueChangedListener<Location> l : LOCATION_LISTENERS) {
                l.onValueChanged(location);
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
    };

    @SuppressLint("MissingPermission")
    public static void addLocationListener(@NonNull Context context, @NonNull ValueChangedListener<Location> l) {
        // Registration happens only when the set goes from empty to non-empty; later listeners
        // share it.
        if (LOCATION_LISTENERS.isEmpty()) {
            final LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // Posted to the main looper so the platform listener is registered from the main
            // thread, whatever thread calls this.
            Handler handler = new Handler(context.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    List<String> providers = locationManager.getAllProviders();
                    if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
                        // Updates are requested at most every 1000 ms and after moving at least 16
                        // m.
                        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 16, ANDROID_LOCATION_LISTENER);
                    }
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 16, ANDROID_LOCATION_LISTENER);
                    locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 1000, 16, ANDROID_LOCATION_LISTENER);
                }
            });
        }
        LOCATION_LISTENERS.add(l);
    }

    public static void removeLocationListener(@NonNull Context context, @NonNull ValueChangedListener<Location> l) {
        LOCATION_LISTENERS.remove(l);
        // Removing the last listener stops updates for every provider registered above.
        if (LOCATION_LISTENERS.isEmpty()) {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            locationManager.removeUpdates(ANDROID_LOCATION_LISTENER);
        }
    }

    private static final String PREFS_LOCATION = "location";
    private static final String PREF_LATITUDE = "latitude";
    private static final String PREF_LONGITUDE = "longitude";

    /**
     * Must run off the main thread since it sleeps; throws IOException when no fix arrives and no
     * stored location exists.
     */
    @SuppressWarnings("BusyWait")
    @SuppressLint("MissingPermission")
    @WorkerThread
    @NonNull
    public static Location getLocation(@NonNull Context context) throws IOException {
        final class LocationChangedListener implements ValueChangedListener<Location> {
            /**
             * Volatile because the main thread writes the fix while the calling worker thread
             * polls it.
             */
            volatile Location location;

            @Override
            public void onValueChanged(@Nullable Location location) {
                this.location = location;
            }
        }
        LocationChangedListener l = new LocationChangedListener();
        addLocationListener(context, l);
        long startTime = System.currentTimeMillis();
        SharedPreferences sp = context.getSharedPreferences(PREFS_LOCATION, Context.MODE_PRIVATE);
        // Each pass sleeps one second before checking, so a fix is seen at least a second after
        // the call; the deadline is checked only after a pass without a fix.
        do {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                removeLocationListener(context, l);
                // The temporary listener is unregistered and the interrupt flag restored before
                // rethrowing as InterruptedIOException.
                Thread.currentThread().interrupt();
                throw new InterruptedIOException();
            }
            if (l.location != null) {
                break;
            }
            // on timeout fall back to the last stored location
            if (System.currentTimeMillis() >= startTime + 16000L) {
                removeLocationListener(context, l);
                float lat = sp.getFloat(PREF_LATITUDE, Float.NaN);
                float lon = sp.getFloat(PREF_LONGITUDE, Float.NaN);
                if (!Float.isNaN(lat) && !Float.isNaN(lon)) {
                    return createLocation(lat, lon);
                }
                throw new IOException("Location timeout");
            }
        }
        while (true);
        removeLocationListener(context, l);
        // Stored as floats, so the fallback location keeps only float precision.
        SharedPreferences.Editor editor = sp.edit();
        editor.putFloat(PREF_LATITUDE, (float) l.location.getLatitude());
        editor.putFloat(PREF_LONGITUDE, (float) l.location.getLongitude());
        editor.commit();
        // A fix with NaN coordinates is rejected with the same timeout message.
        if (Double.isNaN(l.location.getLatitude()) || Double.isNaN(l.location.getLongitude())) {
            throw new IOException("Location timeout");
        }
        return l.location;
    }

    @NonNull
    public static Location createLocation(double latitude, double longitude) {
        Location l = new Location("");
        l.setLatitude(latitude);
        l.setLongitude(longitude);
        return l;
    }
}
