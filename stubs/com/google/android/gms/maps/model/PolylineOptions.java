// Stand-in for Google Maps' PolylineOptions (the map renderer is not served here): the points of a
// line the map draws.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {
    private final List<LatLng> points = new ArrayList<>();

    public PolylineOptions addAll(Iterable<LatLng> points) {
        points.forEach(this.points::add);
        return this;
    }

    public List<LatLng> getPoints() {
        return points;
    }
}
