// Stand-in for Google Maps' MarkerOptions (the map renderer is not served here): a marker's position,
// title, snippet and icon (the default marker unless set).
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    LatLng position;
    String title;
    String snippet;
    /**
     * The icon is set to hue 0 from the start, whereas the real MarkerOptions keeps a null icon,
     * meaning the default marker, until icon() is called.
     */
    BitmapDescriptor icon = BitmapDescriptorFactory.defaultMarker(0);

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }
}
