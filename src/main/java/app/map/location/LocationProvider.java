/*
 * Picks GPS when that provider is enabled, otherwise the network provider, and requests one
 * position update whose result goes to the caller's LocationCallback.
 */
package app.map.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

/**
 * Asks the device for one fresh position, from GPS when it is on, else from the network.
 */
public class LocationProvider {

    public interface LocationCallback {
        void onLocationFound(Location location);
    }

    @SuppressLint("MissingPermission")
    public void fetchLocation(Context context, final LocationCallback callback) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        String provider = manager.isProviderEnabled(LocationManager.GPS_PROVIDER) ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        // Passing the main looper delivers onLocationChanged on the main thread; the listener
        // fires once and forwards the Location unchanged.
        manager.requestSingleUpdate(provider, new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                callback.onLocationFound(location);
            }
        }, Looper.getMainLooper());
    }
}
