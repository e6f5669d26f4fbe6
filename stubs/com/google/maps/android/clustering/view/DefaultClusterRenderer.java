// Stand-in for android-maps-utils' DefaultClusterRenderer (not served here): draws each cluster of two
// or more items as one marker and every other item as an item marker (with the item's title and
// snippet), clearing the markers it drew before; subclasses adjust them through the protected hooks.
package com.google.maps.android.clustering.view;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.MarkerManager;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class DefaultClusterRenderer<T extends ClusterItem> {
    private final GoogleMap map;
    private final ClusterManager<T> clusterManager;
    private final Map<Marker, Cluster<T>> clusterMarkers = new HashMap<>();

    public DefaultClusterRenderer(Context context, GoogleMap map, ClusterManager<T> clusterManager) {
        this.map = map;
        this.clusterManager = clusterManager;
    }

    public void onClustersChanged(Set<Cluster<T>> clusters) {
        clusterMarkers.keySet().forEach(Marker::remove);
        clusterMarkers.clear();
        MarkerManager.Collection itemMarkers = clusterManager.getMarkerCollection();
        itemMarkers.clear();
        for (Cluster<T> cluster : clusters) {
            // Two items already make a cluster marker, whereas the real renderer by default needs
            // at least four and draws smaller groups as item markers.
            if (cluster.getSize() > 1) {
                MarkerOptions options = new MarkerOptions().position(cluster.getPosition());
                onBeforeClusterRendered(cluster, options);
                clusterMarkers.put(map.addMarker(options), cluster);
            } else {
                T item = cluster.getItems().iterator().next();
                MarkerOptions options = new MarkerOptions().position(item.getPosition())
                        .title(item.getTitle()).snippet(item.getSnippet());
                onBeforeClusterItemRendered(item, options);
                onClusterItemRendered(item, itemMarkers.addMarker(options));
            }
        }
    }

    public Cluster<T> getCluster(Marker marker) {
        return clusterMarkers.get(marker);
    }

    /**
     * Empty here, so cluster markers keep the default icon, whereas the real renderer sets an icon
     * showing the cluster's size.
     */
    protected void onBeforeClusterRendered(Cluster<T> cluster, MarkerOptions markerOptions) {
    }

    protected void onBeforeClusterItemRendered(T item, MarkerOptions markerOptions) {
    }

    protected void onClusterItemRendered(T clusterItem, Marker marker) {
    }
}
