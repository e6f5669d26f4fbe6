// Stand-in for Google Maps' CameraUpdate (the map renderer is not served here): a change of camera,
// worked out from the current camera and the map view's size.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public interface CameraUpdate {
    CameraPosition apply(CameraPosition camera, int width, int height);
}
