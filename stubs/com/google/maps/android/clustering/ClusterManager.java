// Stand-in for android-maps-utils' ClusterManager (not served here): on each camera idle it groups the
// items lying within 100 pixels of each other at the map's zoom and has its renderer draw them; a tap
// on a cluster marker goes to the cluster click listener.
package com.google.maps.android.clustering;

import android.content.Context;
import android.graphics.Point;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.MarkerManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ClusterManager<T extends ClusterItem> implements GoogleMap.OnCameraIdleListener,
        GoogleMap.OnMarkerClickListener {
    private static final int CLUSTER_DISTANCE = 100;

    public interface OnClusterClickListener<T extends ClusterItem> {
        boolean onClusterClick(Cluster<T> cluster);
    }

    private final GoogleMap map;
    private final MarkerManager markerManager;
    private final MarkerManager.Collection markers;
    private final List<T> items = new ArrayList<>();
    private DefaultClusterRenderer<T> renderer;
    private OnClusterClickListener<T> onClusterClickListener;

    public ClusterManager(Context context, GoogleMap map) {
        this.map = map;
        markerManager = new MarkerManager(map);
        markers = markerManager.newCollection();
        renderer = new DefaultClusterRenderer<>(context, map, this);
    }

    public void addItem(T item) {
        items.add(item);
    }

    public void setRenderer(DefaultClusterRenderer<T> renderer) {
        this.renderer = renderer;
    }

    public void setOnClusterClickListener(OnClusterClickListener<T> listener) {
        onClusterClickListener = listener;
    }

    public MarkerManager getMarkerManager() {
        return markerManager;
    }

    public MarkerManager.Collection getMarkerCollection() {
        return markers;
    }

    @Override
    public void onCameraIdle() {
        // Clustering runs synchronously on the calling thread, where the real ClusterManager does
        // this work in the background.
        Projection projection = map.getProjection();
        Set<Cluster<T>> clusters = new LinkedHashSet<>();
        List<T> left = new ArrayList<>(items);
        while (!left.isEmpty()) {
            Point first = projection.toScreenLocation(left.get(0).getPosition());
            List<T> near = new ArrayList<>();
            for (Iterator<T> it = left.iterator(); it.hasNext(); ) {
                T item = it.next();
                Point at = projection.toScreenLocation(item.getPosition());
                if (Math.hypot(at.x - first.x, at.y - first.y) <= CLUSTER_DISTANCE) {
                    near.add(item);
                    it.remove();
                }
            }
            clusters.add(new Cluster<>(near));
        }
        renderer.onClustersChanged(clusters);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        Cluster<T> cluster = renderer.getCluster(marker);
        // A tap on an item marker is never passed on, since this stub has no item click listener,
        // unlike the real manager.
        return cluster != null && onClusterClickListener != null && onClusterClickListener.onClusterClick(cluster);
    }
}
