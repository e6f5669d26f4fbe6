// Stand-in for Google Maps' Projection (the map renderer is not served here): a linear projection of
// longitude and latitude to the map view's pixels around the camera target, 256 pixels for the 360
// degrees at zoom 0, twice as many at each zoom level.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public class Projection {
    static final double PIXELS_PER_DEGREE = 256 / 360.0;

    private final CameraPosition camera;
    private final int width;
    private final int height;

    Projection(CameraPosition camera, int width, int height) {
        this.camera = camera;
        this.width = width;
        this.height = height;
    }

    public Point toScreenLocation(LatLng location) {
        double scale = PIXELS_PER_DEGREE * Math.pow(2, camera.zoom);
        return new Point((int) Math.round(width / 2.0 + (location.longitude - camera.target.longitude) * scale),
                (int) Math.round(height / 2.0 - (location.latitude - camera.target.latitude) * scale));
    }
}
