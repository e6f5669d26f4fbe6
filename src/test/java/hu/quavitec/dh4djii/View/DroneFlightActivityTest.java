/*
 * Checks the list of one drone's flights: each test signs in, opens DroneFlightActivity with a
 * drone id and the signed-in user's JSON, and waits for rows to arrive from the backend. The first
 * test checks the titles, places and durations shown and that tapping a row starts
 * FlightMapsActivity with the flight id and drone name. The second breaks one flight's start date
 * and removes its end, and checks that only the date field is left empty.
 */
package hu.quavitec.dh4djii.View;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;

import hu.quavitec.dh4djii.DeviceTestBase;
import hu.quavitec.dh4djii.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class DroneFlightActivityTest extends DeviceTestBase {

    private DroneFlightActivity openFlights(String droneId) {
        // jsonData is the userData extra the login passes to the main screen, so a sign-in has to
        // happen first.
        Intent intent = new Intent(app, DroneFlightActivity.class).putExtra("droneId", droneId)
                .putExtra("jsonData", signIn(PILOT, PILOT_PASSWORD).getStringExtra("userData"));
        DroneFlightActivity activity = Robolectric.buildActivity(DroneFlightActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.droneflight_list);
        // Rows appear only after the backend answers on another thread.
        waitUntil(() -> list.getChildCount() > 0);
        return activity;
    }

    @Test
    public void listsTheDronesFlightsAndATapOpensTheFlightMap() {
        DroneFlightActivity activity = openFlights("11");
        ListView list = activity.findViewById(R.id.droneflight_list);

        // Drone 11 has two flights in the seeded data.
        assertEquals(2, list.getCount());
        assertTrue(shows(activity, "drone:Phantom(11)"));
        // Durations are shown as H:MM:SS.
        assertTrue(shows(activity, "Szentendre") && shows(activity, "0:10:00"));
        assertTrue(shows(activity, "Budapest, Margitsziget") && shows(activity, "1:02:30"));

        // The first row is flight 102, which the map intent must carry as an int.
        shadowOf(list).performItemClick(0);
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals(FlightMapsActivity.class.getName(), map.getComponent().getClassName());
        assertEquals(102, map.getIntExtra("flightId", -1));
        assertEquals("Phantom", map.getStringExtra("droneName"));
    }

    @Test
    public void aBadDateLeavesItsFieldEmptyButTheRestOfTheFlightIsRead() throws Exception {
        synchronized (BackendServer.class) {
            // Flight index 2 belongs to drone 12; its start gets a format the app does not parse,
            // and its end is removed.
            JSONObject flight = BackendServer.state().getJSONArray("flights").getJSONObject(2);
            flight.put("start", "10.05.2019 12:00").remove("end");
        }
        DroneFlightActivity activity = openFlights("12");

        assertEquals("", ((TextView) activity.findViewById(R.id.droneflight_item_start)).getText().toString());
        assertTrue(shows(activity, "Budaors"));
        shadowOf((ListView) activity.findViewById(R.id.droneflight_list)).performItemClick(0);
        // The flight id is still read, so the tap still opens flight 103.
        assertEquals(103, shadowOf(activity).getNextStartedActivity().getIntExtra("flightId", -1));
    }
}
