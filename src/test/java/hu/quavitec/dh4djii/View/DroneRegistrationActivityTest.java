/*
 * Checks the drone registration form. The first test opens it from the main screen with request
 * code 102, picks the third drone type, recreates the activity as on a rotation, registers a drone
 * and hands the result back to the main screen, whose logger spinner must then list it. The second
 * test builds the form on its own and steps through the fields, fixing each one before the next so
 * that only the field under test fails, until only the missing stored drone types are left to be
 * refused.
 */
package hu.quavitec.dh4djii.View;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Spinner;
import android.widget.TextView;

import backend.BackendServer;

import hu.quavitec.dh4djii.DeviceTestBase;
import hu.quavitec.dh4djii.PreferenceStore;
import hu.quavitec.dh4djii.R;

import java.util.function.IntConsumer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

public class DroneRegistrationActivityTest extends DeviceTestBase {

    @Test
    public void aNewDroneIsRegisteredAndJoinsTheLoggerSpinner() throws Exception {
        MainActivity main = openMain();
        main.findViewById(R.id.newDrone_button).performClick();
        // Waits until the button has started an activity for result with request code 102.
        waitUntil(() -> shadowOf(main).peekNextStartedActivityForResult().requestCode == 102);
        IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(DroneRegistrationActivity.class.getName(), opened.intent.getComponent().getClassName());

        // The controller is kept so the activity can be recreated with its saved state.
        ActivityController<DroneRegistrationActivity> screen = Robolectric.buildActivity(DroneRegistrationActivity.class, opened.intent).setup();
        Spinner types = screen.get().findViewById(R.id.dronespinner_registration);
        // Three drone types are offered when the form is opened from the main screen.
        assertEquals(3, types.getCount());
        types.setSelection(2);
        // The selection at position 2 must survive recreation; it reaches the backend as
        // droneTypeId "3" below.
        DroneRegistrationActivity form = screen.recreate().get(); // as on a rotation
        ((TextView) form.findViewById(R.id.dronename_registration)).setText("Falcon_7");
        ((TextView) form.findViewById(R.id.droneserial_registration)).setText("SN12345678");
        form.findViewById(R.id.droneregisterbutton_registration).performClick();
        waitUntil(form::isFinishing);

        // The new drone is the last entry of the backend's drone array.
        JSONArray drones = BackendServer.state().getJSONArray("drones");
        JSONObject drone = drones.getJSONObject(drones.length() - 1);
        // 22 is the id the backend gives the next drone after the seeded ones.
        assertEquals(22, drone.getInt("dronId"));
        assertEquals("Falcon_7", drone.getString("droneName"));
        // userId 1 is the signed-in pilot's id.
        assertEquals(1, drone.getInt("userId"));
        assertEquals("3", drone.getString("droneTypeId"));
        assertEquals("SN12345678", drone.getString("droneSerial"));

        // The two activities were built separately, so the form's result code and intent are
        // handed to the main screen by hand.
        shadowOf(main).receiveResult(opened.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        Spinner logged = main.findViewById(R.id.dronespinner_logger);
        // Two seeded drones plus the new one.
        assertEquals(3, logged.getCount());
        assertEquals("Falcon_7", logged.getItemAtPosition(2));
        // The preference under this key is not left set once the result has been handled.
        assertNull(PreferenceStore.getInt(app, "registeredDroneId"));
        waitUntil(() -> shows(main, main.getString(R.string.regsuccess)));
    }

    @Test
    public void eachBadFieldIsRefusedWithItsOwnMessage() throws Exception {
        // Built without the main screen, so no drone types were stored, which makes the last check
        // below fail on its own.
        DroneRegistrationActivity form = Robolectric.buildActivity(DroneRegistrationActivity.class).setup().get();
        TextView name = form.findViewById(R.id.dronename_registration);
        TextView mark = form.findViewById(R.id.lajstrom_registration);
        TextView serial = form.findViewById(R.id.droneserial_registration);
        // Asserting the message is absent before the click proves that this click produced it and
        // not an earlier one.
        IntConsumer refused = messageId -> {
            String message = form.getString(messageId);
            assertFalse(shows(form, message));
            form.findViewById(R.id.droneregisterbutton_registration).performClick();
            waitUntil(() -> shows(form, message));
        };

        // A two-letter name is refused.
        name.setText("ab");
        refused.accept(R.string.enterrealname);
        name.setText("Falcon_7");
        mark.setText("HA 123");
        refused.accept(R.string.enter_validlajstrom);
        // An empty registration mark is accepted, since the checks after this one fail on other
        // fields.
        mark.setText("");
        // A six-character serial is refused; the ten-character one set next passes.
        serial.setText("SN1234");
        refused.accept(R.string.enter_validserial);
        serial.setText("SN12345678");
        ((TextView) form.findViewById(R.id.dronesmsalias_registration)).setText("falcon");
        // A lower-case alias is refused and the upper-case one accepted.
        refused.accept(R.string.entervalid_smsname);
        ((TextView) form.findViewById(R.id.dronesmsalias_registration)).setText("FALCON");
        refused.accept(R.string.error_getting_data); // no drone types were stored to choose from

        assertFalse(form.isFinishing());
        // Three drones are seeded and none was added by the refused attempts.
        assertEquals(3, BackendServer.state().getJSONArray("drones").length());
    }
}
