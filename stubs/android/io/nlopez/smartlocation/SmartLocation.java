// Stand-in for the SmartLocation library: start() hands on the last known location of the
// device's LocationManager, if it has one.
package io.nlopez.smartlocation;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public class SmartLocation {
    private final Context context;

    private SmartLocation(Context context) {
        this.context = context;
    }

    public static SmartLocation with(Context context) {
        return new SmartLocation(context);
    }

    public LocationControl location() {
        return new LocationControl();
    }

    public class LocationControl {
        /**
         * Unlike SmartLocation, which sends updates until stop(), this calls back at most once,
         * with a cached fix.
         */
        public void start(OnLocationUpdatedListener listener) {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null) {
                    listener.onLocationUpdated(location);
                    return;
                }
            }
        }

        public void stop() {
        }
    }
}
