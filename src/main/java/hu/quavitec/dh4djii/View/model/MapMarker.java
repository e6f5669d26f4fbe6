/*
 * A clustering item for a Google Map that returns a fixed position, title and snippet. eventType
 * and alt are accepted by the constructor but are not kept, so the clustering library sees only
 * these three values.
 */
package hu.quavitec.dh4djii.View.model;

import com.google.android.gms.maps.model.LatLng;

import com.google.maps.android.clustering.ClusterItem;

public class MapMarker implements ClusterItem {

    /**
     * All three fields are final, so a marker never moves or changes its text after it is built.
     */
    private final LatLng position;
    private final String title;
    private final String snippet;

    public MapMarker(double lat, double lng, Integer eventType, String title, String snippet,
                     Integer alt) {
        // Position is built once from lat and lng and returned as is.
        this.position = new LatLng(lat, lng);
        this.title = title;
        this.snippet = snippet;
    }

    @Override
    public LatLng getPosition() {
        return position;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getSnippet() {
        return snippet;
    }
}
