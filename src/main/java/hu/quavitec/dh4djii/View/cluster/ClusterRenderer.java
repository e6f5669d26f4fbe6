/*
 * Draws the map's markers with a clustering library and handles taps on them. The constructor
 * inflates one shared cluster layout, sets up an icon generator around it, and registers the
 * renderer with the cluster manager. It also points the map's camera-idle, marker-click and
 * info-window callbacks at the cluster manager, so the manager receives those map events and
 * forwards them to this renderer. Groups of markers get a bitmap icon showing their item count.
 * Single items get a green pin with a title, and tapping a group zooms the camera to fit all of
 * its items.
 */
package hu.quavitec.dh4djii.View.cluster;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.ui.IconGenerator;

import hu.quavitec.dh4djii.R;
import hu.quavitec.dh4djii.View.model.MapMarker;

@SuppressLint("InflateParams")
public class ClusterRenderer extends DefaultClusterRenderer<MapMarker> implements ClusterManager.OnClusterClickListener<MapMarker>,
        GoogleMap.OnInfoWindowClickListener{

    /**
     * One layout instance is reused for every cluster icon, so each render overwrites the text
     * left by the previous one.
     */
    private final View clusterView;
    private LayoutInflater inflater;
    private final IconGenerator iconGenerator;
    private GoogleMap map;
    /**
     * Building the renderer is enough to wire everything up, because the constructor registers
     * itself and the listeners on the manager and map passed in.
     */
    public ClusterRenderer(Context context, GoogleMap map, ClusterManager<MapMarker> clusterManager) {
        super(context, map, clusterManager);
        this.map = map;
        inflater = LayoutInflater.from(context);
        this.clusterView = inflater.inflate(R.layout.single_cluster_marker_view, null);
        this.iconGenerator = new IconGenerator(context);
        // The transparent background means the generated bitmap shows only the inflated layout,
        // with no default bubble behind it.
        iconGenerator.setBackground(ContextCompat.getDrawable(context,android.R.color.transparent));
        iconGenerator.setContentView(clusterView);
        clusterManager.setRenderer(this);
        clusterManager.setOnClusterClickListener(this);
        // The cluster manager is passed to the map under three interface types.
        this.map.setInfoWindowAdapter(clusterManager.getMarkerManager());
        // Only markers in the manager's default collection use this adapter, so cluster markers
        // keep whatever the marker manager does by default.
        clusterManager.getMarkerCollection().setInfoWindowAdapter(new MarkerInfoWindowAdapter());
        this.map.setOnCameraIdleListener(clusterManager);
        this.map.setOnMarkerClickListener(clusterManager);

    }

    /**
     * A single inflated view is filled in and returned for every marker, so only one info window's
     * content is valid at a time.
     */
    private class MarkerInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

        private final View infoWindowView;

        MarkerInfoWindowAdapter() {
            infoWindowView = inflater.inflate(R.layout.mymarker_info_window, null);
        }

        @Override
        public View getInfoContents(Marker marker) {
            // With no marker there is nothing to fill in, so the view comes back with whatever
            // text it last held.
            if (marker == null) {
                return infoWindowView;
            }
            TextView flightIdView = (TextView) infoWindowView.findViewById(R.id.flightIdTextView);
            TextView placeAddressView = (TextView) infoWindowView.findViewById(R.id.placeAddressTextView);

            flightIdView.setText(marker.getTitle());
            placeAddressView.setText(marker.getSnippet());

            return infoWindowView;
        }

        @Override
        public View getInfoWindow(Marker marker) {
            // Returning null here makes the map draw its default window frame and put
            // getInfoContents' view inside it.
            return null;
        }
    }


    @Override
    public void onInfoWindowClick(Marker marker) {

        // The context comes from the cluster view, because the renderer keeps no context field of
        // its own.
        Context context = clusterView.getContext();

        if (context != null && marker != null) {
            Toast.makeText(context, marker.getTitle(), Toast.LENGTH_SHORT).show();
        }

    }


    @Override
    protected void onBeforeClusterRendered(Cluster<MapMarker> cluster, MarkerOptions markerOptions) {

        // here we customize cluster markers
        int size = cluster.getSize();

        TextView clusterSizeTextView = (TextView) clusterView.findViewById(R.id.singleClusterMarkerSizeTextView);

        // The count must be written before makeIcon below, because the generator snapshots the
        // view's current state into the bitmap; a cluster of 12 items shows "12".
        clusterSizeTextView.setText(String.valueOf(size));


        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(iconGenerator.makeIcon()));
    }

    @Override
    protected void onClusterItemRendered(MapMarker clusterItem, Marker marker) {
        // Tagging the marker with its item lets later code get the MapMarker back from a Marker it
        // receives.
        marker.setTag(clusterItem);
    }

    @Override
    protected void onBeforeClusterItemRendered(MapMarker item, MarkerOptions markerOptions) {

        // 120 degrees on the hue wheel gives the green default pin.
        markerOptions.icon(BitmapDescriptorFactory.defaultMarker(120.0f));
        markerOptions.title(item.getTitle());

    }

    @Override
    public boolean onClusterClick(Cluster<MapMarker> cluster) {
        // Returning false for a null cluster leaves the click to the default handling.
        if (cluster == null) return false;


        // Zoom to the cluster: collect all of its items into LatLngBounds
        // and move the camera to those bounds.

        // Create the builder to collect all essential cluster items for the bounds.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        // Every item is included, so the bounds are the smallest box covering all of the cluster's
        // positions.
        for (MapMarker item : cluster.getItems()) {
            builder.include(item.getPosition());

        }
        // Get the LatLngBounds
        final LatLngBounds bounds = builder.build();

        // Move the camera to the bounds
        try {
            // The 100 is padding in pixels between the bounds and the map edges.
            map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returning true marks the click as handled even if the camera call threw, so the default
        // behaviour does not also run.
        return true;
    }



}
