// Stand-in for android-maps-utils' MarkerManager (not served here): groups a map's markers into
// collections, and as the map's info window adapter hands each marker to its collection's adapter.
package com.google.maps.android;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Only info windows are routed here; the real MarkerManager also listens for marker clicks, drags
 * and info window clicks and passes them to the collection that owns the marker.
 */
public class MarkerManager implements GoogleMap.InfoWindowAdapter {
    private final GoogleMap map;
    private final List<Collection> collections = new ArrayList<>();

    public MarkerManager(GoogleMap map) {
        this.map = map;
    }

    public Collection newCollection() {
        Collection collection = new Collection();
        collections.add(collection);
        return collection;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        GoogleMap.InfoWindowAdapter adapter = adapterOf(marker);
        return adapter == null ? null : adapter.getInfoWindow(marker);
    }

    @Override
    public View getInfoContents(Marker marker) {
        GoogleMap.InfoWindowAdapter adapter = adapterOf(marker);
        return adapter == null ? null : adapter.getInfoContents(marker);
    }

    private GoogleMap.InfoWindowAdapter adapterOf(Marker marker) {
        for (Collection collection : collections) {
            if (collection.markers.contains(marker)) {
                return collection.adapter;
            }
        }
        return null;
    }

    public class Collection {
        private final Set<Marker> markers = new HashSet<>();
        private GoogleMap.InfoWindowAdapter adapter;

        public Marker addMarker(MarkerOptions options) {
            Marker marker = map.addMarker(options);
            markers.add(marker);
            return marker;
        }

        public void clear() {
            markers.forEach(Marker::remove);
            markers.clear();
        }

        public void setInfoWindowAdapter(GoogleMap.InfoWindowAdapter adapter) {
            this.adapter = adapter;
        }
    }
}
