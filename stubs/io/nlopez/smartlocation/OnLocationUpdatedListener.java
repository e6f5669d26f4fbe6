// Stand-in for the smart-location library's OnLocationUpdatedListener (not served here).
package io.nlopez.smartlocation;

import android.location.Location;

public interface OnLocationUpdatedListener {
    void onLocationUpdated(Location location);
}
