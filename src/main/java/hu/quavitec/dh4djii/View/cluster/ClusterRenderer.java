package hu.quavitec.dh4djii.View.cluster;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLngBounds;

import d.c.c.a.f.c_2;
import d.c.c.a.f.e.b_2;

import hu.quavitec.dh4djii.R;
import hu.quavitec.dh4djii.View.model.MapMarker;

/**
 * Views are inflated with no parent, so no root layout params apply; the lint warning about that
 * is suppressed.
 */
@SuppressLint("InflateParams")
public class ClusterRenderer extends b_2<MapMarker> implements c_2.c_3<MapMarker>,
        com.google.android.gms.maps.c_2.c_3{

    /**
     * One cluster view serves every cluster; each cluster render writes its size into it before
     * calling iconGenerator, so the text must be set first.
     */
    private final View clusterView;
    private LayoutInflater inflater;
    private final com.google.maps.android.ui.b_2 iconGenerator;
    private com.google.android.gms.maps.c_2 map;
    public ClusterRenderer(Context context, com.google.android.gms.maps.c_2 map, c_2<MapMarker> clusterManager) {
        super(context, map, clusterManager);
        this.map = map;
        inflater = LayoutInflater.from(context);
        this.clusterView = inflater.inflate(R.layout.single_cluster_marker_view, null);
        this.iconGenerator = new com.google.maps.android.ui.b_2(context);
        iconGenerator.a(b.g.e.a_2.c(context,android.R.color.transparent));
        iconGenerator.a(clusterView);
        clusterManager.a(this);
        // The cluster manager is passed to the map under three interface types, once per cast.
        this.map.a((com.google.android.gms.maps.c_2.a_2) clusterManager.e());
        clusterManager.d().a(new MarkerInfoWindowAdapter());
        this.map.a((com.google.android.gms.maps.c_2.b_2) clusterManager);
        this.map.a((com.google.android.gms.maps.c_2.d_2) clusterManager);

    }

    private class MarkerInfoWindowAdapter implements com.google.android.gms.maps.c_2.a_2 {

        private final View infoWindowView;

        MarkerInfoWindowAdapter() {
            infoWindowView = inflater.inflate(R.layout.mymarker_info_window, null);
        }

        @Override
        public View c(com.google.android.gms.maps.model.g_2 marker) {
            // A null marker gets the shared view with whatever text it last held.
            if (marker == null) {
                return infoWindowView;
            }
            // The same view object is reused for every marker, and both text fields are
            // overwritten on each call.
            TextView userNameTv = (TextView) infoWindowView.findViewById(R.id.flightIdTextView);
            TextView phoneNumberTv = (TextView) infoWindowView.findViewById(R.id.placeAddressTextView);

            userNameTv.setText(marker.d());
            phoneNumberTv.setText(marker.c());

            return infoWindowView;
        }

        @Override
        public View d(com.google.android.gms.maps.model.g_2 marker) {
            return null;
        }
    }


    @Override
    public void a(com.google.android.gms.maps.model.g_2 marker) {

        Context context = clusterView.getContext();

        if (context != null && marker != null) {
            Toast.makeText(context, marker.d(), Toast.LENGTH_SHORT).show();
        }

    }


    @Override
    protected void a(d.c.c.a.f.a_2<MapMarker> cluster, com.google.android.gms.maps.model.h_2 markerOptions) {

        // here we customize cluster markers
        int size = cluster.b();

        // The lookup hits the shared view, so every cluster writes the same TextView.
        TextView clusterSizeTextView = (TextView) clusterView.findViewById(R.id.singleClusterMarkerSizeTextView);

        clusterSizeTextView.setText(String.valueOf(size));


        markerOptions.a(com.google.android.gms.maps.model.b_2.a(iconGenerator.a()));
    }

    @Override
    protected void a(MapMarker clusterItem, com.google.android.gms.maps.model.g_2 marker) {
        marker.a(clusterItem);
    }

    @Override
    protected void a(MapMarker item, com.google.android.gms.maps.model.h_2 markerOptions) {

        markerOptions.a(com.google.android.gms.maps.model.b_2.a(120.0f));
        markerOptions.b(item.getTitle());

    }

    @Override
    public boolean a(d.c.c.a.f.a_2<MapMarker> cluster) {
        // Any non-null cluster returns true, even if the camera call below throws.
        if (cluster == null) return false;


        // Zoom to the cluster: collect all of its items into LatLngBounds
        // and move the camera to those bounds.

        // Create the builder to collect all essential cluster items for the bounds.
        LatLngBounds.a_2 builder = new LatLngBounds.a_2();
        // Every item is added, so the bounds span the whole cluster.
        for (MapMarker item : cluster.a()) {
            builder.a(item.g());

        }
        // Get the LatLngBounds
        final LatLngBounds bounds = builder.a();

        // Move the camera to the bounds
        try {
            // An exception here is only printed; the click still counts as handled.
            map.a(com.google.android.gms.maps.b_2.a(bounds, 100));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }



}
