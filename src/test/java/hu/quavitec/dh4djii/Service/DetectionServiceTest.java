/*
 * Checks that a landing saved to Realm is sent when DetectionService starts. The test adds flight
 * 104 to the backend data, saves a landing with outcome "S" through SavedLandingUploader, starts
 * the service and waits for FlightEventStore to record an event. It then expects a landed event,
 * an empty SavedLanding table, and the outcome and end time written on the flight.
 */
package hu.quavitec.dh4djii.Service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import backend.BackendServer;

import hu.quavitec.dh4djii.DeviceTestBase;
import hu.quavitec.dh4djii.landing.FlightEvent;
import hu.quavitec.dh4djii.landing.FlightEventStore;
import hu.quavitec.dh4djii.landing.SavedLanding;
import hu.quavitec.dh4djii.landing.SavedLandingUploader;

import io.realm.Realm;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class DetectionServiceTest extends DeviceTestBase {

    @Test
    public void aSavedLandingIsUploadedThenLeavesTheStoreAsALandedEvent() throws Exception {
        JSONObject flight = new JSONObject().put("flightId", 104).put("droneId", 11)
                .put("start", "2019-06-01 10:00:00.000+0200").put("place", "Budapest");
        // Edits to the shared backend data are made under the BackendServer class lock, as the
        // other tests here do, so they do not interleave with a request being answered.
        synchronized (BackendServer.class) {
            BackendServer.state().getJSONArray("flights").put(flight);
        }
        // Realm has to be initialised before the landing is saved or the store queried.
        Realm.init(app);
        SavedLanding landing = new SavedLanding();
        landing.assignFlightId("104");
        landing.assignOutcome("S");
        new SavedLandingUploader().saveLanding(landing);

        // Flags 0 and start id 1, as the system would pass on a first start.
        Robolectric.buildService(DetectionService.class).create().startCommand(0, 1);

        // The first event appears only after the upload has been answered.
        waitUntil(() -> !FlightEventStore.getInstance().getRecentEvents().isEmpty());
        List<FlightEvent> events = FlightEventStore.getInstance().getRecentEvents();
        assertEquals(FlightEvent.STATUS_LANDED, events.get(0).readStatus());
        try (Realm store = Realm.getDefaultInstance()) {
            assertTrue(store.where(SavedLanding.class).findAll().isEmpty());
        }
        // The same JSONObject was put into the backend array, so the backend's writes to that
        // flight are read back through it.
        synchronized (BackendServer.class) {
            assertEquals("S", flight.getString("outcome"));
            assertTrue(flight.has("end"));
        }
    }
}
