/*
 * Gives each Robolectric test a fresh device: before every test the backend server is started and
 * reset, and the secure ANDROID_ID is set, so the app always reports the same device id.
 * Subclasses reach screens through signIn and openMain, which fill in the login form, click, wait
 * for the login activity to finish and reuse the intent it started. waitUntil and shows are the
 * shared ways to wait for work done on request threads and to check what a window displays.
 */
package hu.quavitec.dh4djii;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.BackendServer;

import hu.quavitec.dh4djii.View.LoginActivity;
import hu.quavitec.dh4djii.View.MainActivity;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The device as the app sees it: an ANDROID_ID, and the backend stand-in with its seed data.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class DeviceTestBase {

    protected static final String DEVICE_ID = "3f9a1c27e5b04d68";
    /**
     * Credentials of the seeded account; signIn with them succeeds only while the reset backend
     * data still holds this user.
     */
    protected static final String PILOT = "pilot@example.com";
    protected static final String PILOT_PASSWORD = "secret1";

    protected Application app;

    @Before
    public void startDevice() {
        BackendServer.start();
        // Reset runs on every test after start, so edits a previous test made through
        // BackendServer.state() do not carry over.
        BackendServer.reset();
        app = RuntimeEnvironment.getApplication();
        // Written through the application's content resolver, so it can only happen once app is
        // set.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
    }

    /** Runs the main looper until the condition holds, while requests run on their own threads. */
    protected static void waitUntil(BooleanSupplier condition) {
        // The ten-second deadline is fixed at the first call, so a condition that never holds
        // fails the test after about 500 rounds of 20 ms.
        long deadline = System.currentTimeMillis() + 10_000;
        while (true) {
            // Idling runs whatever request threads posted to the main looper; without it their UI
            // callbacks would never run and the condition would never change.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            // The deadline is checked after the condition, so a condition that turns true on the
            // last round still passes.
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupted sleep fails the test instead of looping on.
                throw new AssertionError(e);
            }
        }
    }

    /** Whether any visible text view of the activity's window shows the text. */
    protected static boolean shows(Activity activity, String text) {
        return shows(activity.getWindow().getDecorView(), text);
    }

    protected static boolean shows(View view, String text) {
        // A hidden or gone view hides its whole subtree, so matching text inside a hidden parent
        // counts as not shown.
        if (view.getVisibility() != View.VISIBLE) return false;
        // Substring match: "Drone is in the air" is found in "Drone is in the air (flight 202)".
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return true;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Depth-first, returning at the first match.
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** Signs in through the login screen and returns the intent that opens the main screen. */
    protected Intent signIn(String email, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.email_login)).setText(email);
        ((TextView) login.findViewById(R.id.password_login)).setText(password);
        login.findViewById(R.id.email_sign_in_button).performClick();
        // A refused login never finishes, so calling this with bad credentials ends in the timeout
        // AssertionError.
        waitUntil(login::isFinishing);
        // Hands back the intent the login activity started, which carries the extras such as
        // userData that the main screen needs.
        return shadowOf(login).getNextStartedActivity();
    }

    /** Signs the seeded pilot in and opens the main screen as the login does. */
    protected MainActivity openMain() {
        return Robolectric.buildActivity(MainActivity.class, signIn(PILOT, PILOT_PASSWORD)).setup().get();
    }
}
