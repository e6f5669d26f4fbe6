// Stand-in for Google Maps' BitmapDescriptorFactory (the map renderer is not served here): marker
// images from a bitmap, or a plain 32-pixel square of the given hue for the default marker.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;
import android.graphics.Color;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    /**
     * Takes any hue without a check; Google Maps requires 0 up to below 360.
     */
    public static BitmapDescriptor defaultMarker(float hue) {
        Bitmap pin = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        pin.eraseColor(Color.HSVToColor(new float[] {hue, 1, 1}));
        return new BitmapDescriptor(pin);
    }

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor(image);
    }
}
