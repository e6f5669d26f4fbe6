// Stand-in for the smart-location library (not served here): a LocationControl hands on the fixes of
// the framework LocationManager's GPS provider on the main thread; with oneFix() it stops after the first.
package io.nlopez.smartlocation;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

public final class SmartLocation {
    private final Context context;

    private SmartLocation(Context context) {
        this.context = context;
    }

    public static SmartLocation with(Context context) {
        return new SmartLocation(context);
    }

    public LocationControl location() {
        return new LocationControl((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
    }

    public static final class LocationControl {
        private final LocationManager locationManager;
        private boolean oneFix;

        private LocationControl(LocationManager locationManager) {
            this.locationManager = locationManager;
        }

        /**
         * Returns nothing, whereas the real oneFix returns the LocationControl so that calls can
         * be chained.
         */
        public void oneFix() {
            oneFix = true;
        }

        public void start(OnLocationUpdatedListener listener) {
            // Only the GPS provider is used, whereas the library's default provider uses Play
            // services location and falls back to the framework providers.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    if (oneFix) {
                        locationManager.removeUpdates(this);
                    }
                    listener.onLocationUpdated(location);
                }
            }, Looper.getMainLooper());
        }
    }
}
