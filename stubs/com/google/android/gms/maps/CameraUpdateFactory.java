// Stand-in for Google Maps' CameraUpdateFactory (the map renderer is not served here): camera moves to
// a point, to a point at a zoom, and onto bounds that fit the map view less the padding.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private static final double MAX_ZOOM = 21;

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLng(LatLng target) {
        return (camera, width, height) -> new CameraPosition(target, camera.zoom);
    }

    public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
        return (camera, width, height) -> new CameraPosition(target, zoom);
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return (camera, width, height) -> {
            int roomX = width - 2 * padding;
            int roomY = height - 2 * padding;
            if (roomX <= 0 || roomY <= 0) {
                throw new IllegalStateException("The map view has no room for the bounds: it is not laid out yet");
            }
            LatLng sw = bounds.southwest;
            LatLng ne = bounds.northeast;
            // Bounds crossing the 180th meridian (east below west) give a negative scale and so a
            // NaN zoom here, while Google Maps fits them across the meridian.
            double scale = Math.min(roomX / (ne.longitude - sw.longitude), roomY / (ne.latitude - sw.latitude))
                    / Projection.PIXELS_PER_DEGREE;
            return new CameraPosition(new LatLng((sw.latitude + ne.latitude) / 2, (sw.longitude + ne.longitude) / 2),
                    (float) Math.min(MAX_ZOOM, Math.log(scale) / Math.log(2)));
        };
    }
}
