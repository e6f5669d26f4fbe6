/*
 * Robolectric tests of RegistrationActivity. A helper fills in the name, email and password and
 * presses send. A new account makes the screen finish with a success message and open login, after
 * which the same credentials can sign in. An email that already exists is rejected with a
 * duplicate message, and the backend keeps its user count.
 */
package hu.quavitec.dh4djii.View;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import backend.BackendServer;

import hu.quavitec.dh4djii.DeviceTestBase;
import hu.quavitec.dh4djii.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class RegistrationActivityTest extends DeviceTestBase {

    /**
     * The helper returns right after the click, before the backend answers, so callers have to
     * poll for the outcome.
     */
    private RegistrationActivity register(String name, String email, String password) {
        RegistrationActivity registration = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        ((TextView) registration.findViewById(R.id.fullname_registration)).setText(name);
        ((TextView) registration.findViewById(R.id.email_registration)).setText(email);
        ((TextView) registration.findViewById(R.id.password_registration)).setText(password);
        registration.findViewById(R.id.sendbutton_registration).performClick();
        return registration;
    }

    @Test
    public void aNewUserCanThenLogIn() throws Exception {
        RegistrationActivity registration = register("Kiss Janos", "janos@example.com", "secret3");

        waitUntil(() -> registration.isFinishing() && shows(registration, registration.getString(R.string.registration_success)));
        assertEquals(LoginActivity.class.getName(), shadowOf(registration).getNextStartedActivity().getComponent().getClassName());
        // Signing in with the new credentials proves the backend stored the account together with
        // its full name.
        Intent main = signIn("janos@example.com", "secret3");
        assertEquals("Kiss Janos", new JSONObject(main.getStringExtra("userData")).getString("fullName"));
    }

    @Test
    public void aTakenEmailIsRefused() throws Exception {
        RegistrationActivity registration = register("Anna Nagy", "anna@example.com", "other");

        waitUntil(() -> shows(registration, registration.getString(R.string.registration_duplicate)));
        assertFalse(registration.isFinishing());
        // The seeded state holds two users; still having two proves the rejected registration
        // added nothing.
        assertEquals(2, BackendServer.state().getJSONArray("users").length());
    }
}
