/*
 * Checks the login screen against the reset backend. Good credentials must start MainActivity with
 * the user's JSON in the userData extra and leave signedIn, username and userId in
 * PreferenceStore. A wrong password must show the invalid-credentials message, and a backend error
 * the could-not-connect message; in both cases the screen stays open.
 */
package hu.quavitec.dh4djii.View;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import backend.BackendServer;

import hu.quavitec.dh4djii.DeviceTestBase;
import hu.quavitec.dh4djii.PreferenceStore;
import hu.quavitec.dh4djii.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginActivityTest extends DeviceTestBase {

    @Test
    public void goodCredentialsOpenTheMainScreenAndStoreTheSession() throws Exception {
        // signIn fails the test by timeout if the login never finishes.
        Intent main = signIn(PILOT, PILOT_PASSWORD);

        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // userData carries the user record as JSON text.
        assertEquals("Peter Kovacs", new JSONObject(main.getStringExtra("userData")).getString("fullName"));
        assertTrue(PreferenceStore.getBoolean(app, "signedIn"));
        assertEquals(PILOT, PreferenceStore.getString(app, "username"));
        // PreferenceStore.getInt returns an Integer, so it is compared with a boxed 1.
        assertEquals(Integer.valueOf(1), PreferenceStore.getInt(app, "userId"));
    }

    @Test
    public void aWrongPasswordIsRefused() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.email_login)).setText(PILOT);
        ((TextView) login.findViewById(R.id.password_login)).setText("wrong");
        login.findViewById(R.id.email_sign_in_button).performClick();

        // A refusal shows its message without finishing the screen or marking a session.
        waitUntil(() -> shows(login, login.getString(R.string.invalid_userpswd)));
        assertFalse(login.isFinishing());
        assertFalse(PreferenceStore.getBoolean(app, "signedIn"));
    }

    @Test
    public void aServerErrorIsShown() {
        BackendServer.state().remove("users"); // the backend fails on every request: a 500
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.email_login)).setText(PILOT);
        ((TextView) login.findViewById(R.id.password_login)).setText(PILOT_PASSWORD);
        login.findViewById(R.id.email_sign_in_button).performClick();

        // A server error shows a different message from a refused password.
        waitUntil(() -> shows(login, login.getString(R.string.couldnt_connect)));
        assertFalse(login.isFinishing());
    }
}
