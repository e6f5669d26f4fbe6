/*
 * Checks the flight map screen for flight 101. The first test waits until the map fragment has a
 * map with a drawn track, then checks the figures shown with their units, the track's points and
 * the info window of the home marker after a tap. The second removes the flight's start time and
 * checks that the figures still load. Track lines are read by reflection from a private field of
 * GoogleMap.
 */
package hu.quavitec.dh4djii.View;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.BackendServer;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import hu.quavitec.dh4djii.DeviceTestBase;
import hu.quavitec.dh4djii.R;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class FlightMapsActivityTest extends DeviceTestBase {

    @Test
    public void showsTheFlightsMarkerFiguresAndKmlTrack() {
        Intent intent = new Intent(app, FlightMapsActivity.class).putExtra("flightId", 101)
                .putExtra("droneName", "Phantom");
        FlightMapsActivity activity = Robolectric.buildActivity(FlightMapsActivity.class, intent).setup().get();
        SupportMapFragment fragment = (SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map);
        // A one-element array lets the lambda store the map it is given.
        GoogleMap[] map = new GoogleMap[1];
        fragment.getMapAsync(m -> map[0] = m);
        // The track line is drawn only after the map is ready and the track has been loaded.
        waitUntil(() -> map[0] != null && !lines(map[0]).isEmpty());

        assertEquals("640m", text(activity, R.id.max_distance_flight));
        assertEquals("3.1m", text(activity, R.id.max_dive_flight));
        assertEquals("118.4m", text(activity, R.id.max_height_flight));
        assertEquals("54.2km/h", text(activity, R.id.max_speed_flight));
        assertEquals("2310m", text(activity, R.id.total_distance_flight));
        // The info line ends with the track's reference for flight 101.
        assertTrue(text(activity, R.id.flight_map_info).endsWith(" | track/101"));
        assertTrue(shows(activity, "drone:Phantom"));

        // The first line carries all four track points; point 2 is checked to within 1e-9 degrees.
        List<LatLng> track = lines(map[0]).get(0).getPoints();
        assertEquals(4, track.size());
        assertEquals(47.5301, track.get(2).latitude, 1e-9);
        assertEquals(19.0510, track.get(2).longitude, 1e-9);

        ViewGroup mapView = (ViewGroup) fragment.getView();
        // The home position is turned into screen pixels; the tap lands 2 pixels above it.
        Point home = map[0].getProjection().toScreenLocation(new LatLng(47.5265, 19.0475));
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same time and position make a single tap.
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, home.x, home.y - 2, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, home.x, home.y - 2, 0));
        // The info window is taken as the last child added to the map view.
        View window = mapView.getChildAt(mapView.getChildCount() - 1);
        // The info window shows the title "Home" and the place followed by "(".
        assertTrue(shows(window, "Home") && shows(window, "Budapest, Margitsziget("));
    }

    @Test
    public void aFlightWithoutAStartTimeStillShowsItsFigures() throws Exception {
        BackendServer.state().getJSONArray("flights").getJSONObject(0).remove("start");
        // No droneName extra is passed here.
        Intent intent = new Intent(app, FlightMapsActivity.class).putExtra("flightId", 101);
        FlightMapsActivity activity = Robolectric.buildActivity(FlightMapsActivity.class, intent).setup().get();

        // The speed figure still arrives with no start time on the flight.
        waitUntil(() -> text(activity, R.id.max_speed_flight).equals("54.2km/h"));
    }

    /** The lines the map stand-in keeps, as the real map would draw them. */
    @SuppressWarnings("unchecked")
    private static List<PolylineOptions> lines(GoogleMap map) {
        try {
            // Reflection needs the exact field name; a missing field becomes an AssertionError.
            Field field = GoogleMap.class.getDeclaredField("lines");
            field.setAccessible(true);
            return (List<PolylineOptions>) field.get(map);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static String text(FlightMapsActivity activity, int id) {
        // Assumes the id belongs to a TextView; any other view throws ClassCastException.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
