/*
 * Checks the password reminder screen: send types an address and clicks the send button, and the
 * backend data shows whether a request reached it. A known address must finish the screen with a
 * success message, open the login screen and count one reset request for the user. An address the
 * app refuses must leave the screen open and count nothing.
 */
package hu.quavitec.dh4djii.View;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import backend.BackendServer;

import hu.quavitec.dh4djii.DeviceTestBase;
import hu.quavitec.dh4djii.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class ForgottenActivityTest extends DeviceTestBase {

    private ForgottenActivity forgotten;

    @Before
    public void open() {
        // Runs after the base class's startDevice, so the backend is already reset when the screen
        // opens.
        forgotten = Robolectric.buildActivity(ForgottenActivity.class).setup().get();
    }

    private void send(String email) {
        ((TextView) forgotten.findViewById(R.id.email_forgotten)).setText(email);
        forgotten.findViewById(R.id.sendbutton_forgotten).performClick();
    }

    /**
     * Index 0 is the seeded pilot, index 1 another user.
     */
    private static JSONObject user(int index) throws Exception {
        return BackendServer.state().getJSONArray("users").getJSONObject(index);
    }

    @Test
    public void aKnownEmailIsSentAndReturnsToLogin() throws Exception {
        send(PILOT);

        waitUntil(() -> forgotten.isFinishing() && shows(forgotten, forgotten.getString(R.string.getback_success)));
        assertEquals(LoginActivity.class.getName(), shadowOf(forgotten).getNextStartedActivity().getComponent().getClassName());
        // The backend counts the reset requests it receives per user.
        assertEquals(1, user(0).optInt("resetRequests"));
    }

    @Test
    public void anInvalidEmailIsRefusedAndNothingIsSent() throws Exception {
        synchronized (BackendServer.class) {
            // With this address on file, a request that left the app would be counted, so no count
            // proves the app refused it locally.
            user(1).put("email", "anna@example"); // the backend would count a request for it
        }
        send("anna@example");

        waitUntil(() -> shows(forgotten, forgotten.getString(R.string.enter_validemail)));
        assertFalse(forgotten.isFinishing());
        send(PILOT); // a request sent before this one has reached the backend by the time this one is answered
        // Waiting for the second send to finish is what makes the missing count checked below
        // meaningful.
        waitUntil(forgotten::isFinishing);
        assertFalse(user(1).has("resetRequests"));
    }
}
