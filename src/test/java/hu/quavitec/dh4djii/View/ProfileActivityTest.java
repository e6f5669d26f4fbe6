/*
 * Robolectric tests of ProfileActivity. The form is filled from the stored user data, and a save
 * sends the edits to the backend and sets a "profileChanged" flag. MainActivity reloads the pilot
 * name on resume and clears that flag. When the stored data cannot be parsed, the form stays blank
 * but can still save. The name, email and phone are validated one at a time, and a failure blocks
 * the save.
 */
package hu.quavitec.dh4djii.View;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import backend.BackendServer;

import hu.quavitec.dh4djii.DeviceTestBase;
import hu.quavitec.dh4djii.PreferenceStore;
import hu.quavitec.dh4djii.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class ProfileActivityTest extends DeviceTestBase {

    /**
     * The text is set directly with no key events, so only values read at save time are affected.
     */
    private static void type(ProfileActivity profile, int id, String text) {
        ((TextView) profile.findViewById(id)).setText(text);
    }

    @Test
    public void theFormIsFilledAndASaveRefreshesThePilotName() throws Exception {
        // MainActivity is built first and kept so it can be resumed after the save.
        // ProfileActivity needs no extras and reads the stored data itself.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, signIn(PILOT, PILOT_PASSWORD)).setup();
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        assertEquals("Peter Kovacs", ((TextView) profile.findViewById(R.id.fullname_profile)).getText().toString());
        assertEquals("+36301234567", ((TextView) profile.findViewById(R.id.phone_profile)).getText().toString());
        assertEquals("Allianz", ((TextView) profile.findViewById(R.id.insurancecompany_profile)).getText().toString());
        // The language spinner shows "magyar", and a save sends it as "hu".
        assertEquals("magyar", ((Spinner) profile.findViewById(R.id.prefnyelv_profile)).getSelectedItem());
        assertTrue(((Switch) profile.findViewById(R.id.warnemail_profile)).isChecked());

        type(profile, R.id.fullname_profile, "Péter Kovács");
        type(profile, R.id.phone_profile, "+36 30 7654321");
        profile.findViewById(R.id.savebutton_profile).performClick();
        // The flag is set once the backend has accepted the save, so polling it waits for the
        // upload to finish.
        waitUntil(() -> PreferenceStore.getBoolean(app, "profileChanged"));
        JSONObject user = BackendServer.state().getJSONArray("users").getJSONObject(0);
        assertEquals("Péter Kovács", user.getString("fullName"));
        assertEquals("+36 30 7654321", user.getString("telephone"));
        assertEquals("hu", user.getString("prefnyelv"));

        // On resume the main screen reloads the name and resets the flag, which both checks below
        // rely on.
        main.pause().resume();
        TextView name = main.get().findViewById(R.id.name_pilot);
        waitUntil(() -> name.getText().toString().equals("Péter Kovács"));
        assertFalse(PreferenceStore.getBoolean(app, "profileChanged"));
    }

    @Test
    public void storedDataThatDoesNotParseLeavesABlankFormThatStillSaves() throws Exception {
        signIn(PILOT, PILOT_PASSWORD);
        // The stored user data is replaced with text that is not JSON, so the form gets nothing to
        // fill in.
        PreferenceStore.put(app, "userData", "");
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        assertEquals("", ((TextView) profile.findViewById(R.id.fullname_profile)).getText().toString());

        type(profile, R.id.fullname_profile, "Peter Kovacs");
        type(profile, R.id.email_profile, PILOT);
        type(profile, R.id.phone_profile, "+36301234567");
        profile.findViewById(R.id.savebutton_profile).performClick();
        waitUntil(() -> PreferenceStore.getBoolean(app, "profileChanged"));
        // Even on a blank form, the language still reaches the backend as "hu".
        assertEquals("hu", BackendServer.state().getJSONArray("users").getJSONObject(0).getString("prefnyelv"));
    }

    @Test
    public void theNameThenTheEmailThenThePhoneIsChecked() {
        signIn(PILOT, PILOT_PASSWORD);
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // The dialog count is taken before any save, so the final check can prove a failed
        // validation opened no dialog.
        int dialogs = ShadowDialog.getShownDialogs().size();
        type(profile, R.id.fullname_profile, "P3ter");
        type(profile, R.id.email_profile, "pilot@example");
        type(profile, R.id.phone_profile, "06301234567");

        View save = profile.findViewById(R.id.savebutton_profile);

        save.performClick();
        waitUntil(() -> shows(profile, profile.getString(R.string.enterrealname)));
        // Only the first failing check is reported: while the name is rejected, no email message
        // may show.
        assertFalse(shows(profile, profile.getString(R.string.enter_validemail)));
        type(profile, R.id.fullname_profile, "Peter");
        save.performClick();
        waitUntil(() -> shows(profile, profile.getString(R.string.enter_validemail)));
        assertFalse(shows(profile, profile.getString(R.string.enter_validphone)));
        type(profile, R.id.email_profile, PILOT);
        save.performClick();
        waitUntil(() -> shows(profile, profile.getString(R.string.enter_validphone)));
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size()); // the save's progress dialog never opened
    }
}
