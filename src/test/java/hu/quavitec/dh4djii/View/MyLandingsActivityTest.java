/*
 * Robolectric tests of MyLandingsActivity's landing map. The activity gets the signed-in user JSON
 * as its "jsonData" extra; the map comes from getMapAsync, and its markers are read straight from
 * the map object. Taps are sent as raw touch events at the screen point the map projection gives
 * for a marker. The first test checks that a location fix moves the camera, a cluster expands into
 * flight markers, and an info window opens the flight map; it also checks that sharing shows a
 * toast. The second test checks that flights without a start time still get markers.
 */
package hu.quavitec.dh4djii.View;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import backend.BackendServer;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import hu.quavitec.dh4djii.DeviceTestBase;
import hu.quavitec.dh4djii.R;
import hu.quavitec.dh4djii.View.model.MapMarker;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class MyLandingsActivityTest extends DeviceTestBase {

    @Test
    public void showsTheLandingsAsClustersAndMarkersThatOpenTheFlightAndShares() {
        Intent intent = new Intent(app, MyLandingsActivity.class)
                .putExtra("jsonData", signIn(PILOT, PILOT_PASSWORD).getStringExtra("userData"));
        MyLandingsActivity activity = Robolectric.buildActivity(MyLandingsActivity.class, intent).setup().get();
        SupportMapFragment fragment = (SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.myflightsmap);
        // A one-element array lets the callback lambda hand the map back to the test.
        GoogleMap[] map = new GoogleMap[1];
        fragment.getMapAsync(m -> map[0] = m);
        waitUntil(() -> map[0] != null && !markers(map[0]).isEmpty());
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(47.5);
        fix.setLongitude(19.0);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // The camera should follow the simulated fix, so the test waits until the target latitude
        // is exactly 47.5.
        waitUntil(() -> map[0].getCameraPosition().target.latitude == 47.5);

        List<Marker> markers = markers(map[0]);
        // At the first zoom all landings sit in a single untitled cluster marker.
        assertEquals(1, markers.size());
        assertNull(markers.get(0).getTitle());
        ViewGroup mapView = (ViewGroup) fragment.getView();
        tap(mapView, map[0].getProjection().toScreenLocation(markers.get(0).getPosition()), 0);
        // Tapping the cluster should zoom in past level 9 and split it into two markers.
        waitUntil(() -> markers(map[0]).size() == 2);
        assertTrue(map[0].getCameraPosition().zoom > 9);
        // Index 1 is expected to be flight 102's marker: titled with its id, tagged with a
        // MapMarker, and drawn with a green icon, judged by the top-left pixel.
        Marker szentendre = markers(map[0]).get(1);
        assertEquals("102", szentendre.getTitle());
        assertTrue(szentendre.getTag() instanceof MapMarker);
        assertEquals(Color.GREEN, szentendre.getIcon().getPixel(0, 0));

        // The tap lands 1 px above the marker's anchor point, and the info window it opens is
        // added as the map view's last child.
        tap(mapView, map[0].getProjection().toScreenLocation(szentendre.getPosition()), 1);
        View window = mapView.getChildAt(mapView.getChildCount() - 1);
        assertTrue(shows(window, "102") && shows(window, "Szentendre\n(102/Phantom\nStart: "));
        FrameLayout.LayoutParams at = (FrameLayout.LayoutParams) window.getLayoutParams();
        // The tap aims at the bottom centre of the window, found from its layout margins. With
        // left 100, width 200, top 50 and height 80 it lands at (200, 130), which tap raises to y
        // 129 so it stays inside the window.
        tap(mapView, new Point(at.leftMargin + at.width / 2, at.topMargin + at.height), 1);
        Intent flight = shadowOf(activity).getNextStartedActivity();
        assertEquals(FlightMapsActivity.class.getName(), flight.getComponent().getClassName());
        assertEquals(102, flight.getIntExtra("flightId", -1));

        activity.findViewById(R.id.my_landings_share_btn).performClick();
        waitUntil(() -> "Share Success".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void landingsWithoutAStartTimeAreStillMarked() throws Exception {
        Intent intent = new Intent(app, MyLandingsActivity.class)
                .putExtra("jsonData", signIn(PILOT, PILOT_PASSWORD).getStringExtra("userData"));
        JSONArray flights = BackendServer.state().getJSONArray("flights");
        // The start times are removed only from the backend state, after the jsonData extra was
        // already read, so only data the activity loads from the backend lacks them.
        for (int i = 0; i < flights.length(); i++) flights.getJSONObject(i).remove("start");
        MyLandingsActivity activity = Robolectric.buildActivity(MyLandingsActivity.class, intent).setup().get();
        SupportMapFragment fragment = (SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.myflightsmap);
        GoogleMap[] map = new GoogleMap[1];
        fragment.getMapAsync(m -> map[0] = m);

        // Passing only needs at least one marker, which shows that a missing start time does not
        // stop marking.
        waitUntil(() -> map[0] != null && !markers(map[0]).isEmpty());
    }

    /**
     * DOWN and UP are sent with the same time and point, so the map sees a tap, not a drag. The
     * point is raised `above` pixels from the given location.
     */
    private static void tap(View mapView, Point at, int above) {
        long now = SystemClock.uptimeMillis();
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at.x, at.y - above, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, at.x, at.y - above, 0));
    }

    /** The markers the map stand-in keeps, as the real map would draw them. */
    @SuppressWarnings("unchecked")
    private static List<Marker> markers(GoogleMap map) {
        try {
            // The map's private "markers" list is read by reflection. A missing field turns into
            // an AssertionError that fails the test, and the result is a copy, so later marker
            // changes do not alter a list already taken.
            Field field = GoogleMap.class.getDeclaredField("markers");
            field.setAccessible(true);
            return new ArrayList<>((List<Marker>) field.get(map));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
