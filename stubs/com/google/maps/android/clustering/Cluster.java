// Stand-in for android-maps-utils' Cluster (not served here): items lying close together on the map,
// placed at the first of them.
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

import java.util.Collection;
import java.util.List;

public class Cluster<T extends ClusterItem> {
    private final List<T> items;

    Cluster(List<T> items) {
        this.items = items;
    }

    public LatLng getPosition() {
        return items.get(0).getPosition();
    }

    public Collection<T> getItems() {
        return items;
    }

    public int getSize() {
        return items.size();
    }
}
