/*
 * Robolectric tests of MainActivity: the tab strip and the pager it drives, a dialog for an
 * incoming "message" extra, the messaging token reaching the backend, the About and Logout menu
 * items, and the detection alarm scheduled after a settings change. Each test starts MainActivity
 * from the signed-in intent that DeviceTestBase builds. It then acts through views, menu clicks or
 * the activity lifecycle, and checks on-screen text, preferences, recorded activity starts,
 * backend state or the shadow alarm manager.
 */
package hu.quavitec.dh4djii.View;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;

import com.google.firebase.iid.FirebaseInstanceId;

import hu.quavitec.dh4djii.DeviceTestBase;
import hu.quavitec.dh4djii.PreferenceStore;
import hu.quavitec.dh4djii.R;
import hu.quavitec.dh4djii.Service.DetectionService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class MainActivityTest extends DeviceTestBase {

    @Test
    public void fourTabsTurnThePageOnTapAndSwipeUnlessSwipingIsOff() {
        MainActivity main = openMain();
        ViewGroup tabs = main.findViewById(R.id.tabs);
        CustomViewPager pager = main.findViewById(R.id.container);
        String[] titles = {"Pilot card", "Logger", "Airspace", "Weather"};
        assertEquals(4, tabs.getChildCount());
        // Titles are checked by position, so the tab order is fixed: index 2 is Airspace and index
        // 0 is the pilot card.
        for (int i = 0; i < 4; i++) assertEquals(titles[i], ((TextView) tabs.getChildAt(i)).getText().toString());

        tabs.getChildAt(2).performClick();
        assertEquals(2, pager.getCurrentItem());
        // The test goes back to page 0 so the left swipe has a next page to reach; from page 0 it
        // must land on page 1.
        tabs.getChildAt(0).performClick();
        Runnable swipeLeft = () -> {
            // The drag starts at 80% of the width and ends at a quarter of that, which is 20%. On
            // a 1000 px pager it goes from 800 to 200, a 600 px move to the left within 60 ms,
            // which the pager should take as a turn to the next page.
            float y = pager.getHeight() / 2f, x = pager.getWidth() * 0.8f;
            long t = SystemClock.uptimeMillis();
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x / 4, y, 0));
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x / 4, y, 0));
        };
        swipeLeft.run();
        assertEquals(1, pager.getCurrentItem());
        // With the swipe direction set to none, the same gesture must leave the pager on page 1.
        pager.setAllowedSwipeDirection(MainActivity.SwipeDirection.none);
        swipeLeft.run();
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void aMessageExtraShowsInADialogAndTheMessagingTokenReachesTheBackend() {
        Intent intent = signIn(PILOT, PILOT_PASSWORD).putExtra("message", "Flight approved");
        // The extra is read while the activity is being set up, so setup alone should open a
        // dialog titled "Message".
        Robolectric.buildActivity(MainActivity.class, intent).setup();

        assertTrue(dialogShows("Message", "Flight approved"));
        // getResult expects the token task to be complete by now. The backend stores tokens under
        // the device id, so the test polls until that entry matches.
        String token = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        waitUntil(() -> token.equals(BackendServer.state().optJSONObject("tokens").optString(DEVICE_ID)));
    }

    @Test
    public void aboutShowsTheVersionAndLogoutClearsTheSessionAndOpensLogin() {
        MainActivity main = openMain();
        shadowOf(main).clickMenuItem(R.id.action_about);
        // The About dialog is polled for rather than checked once, because it may show only after
        // posted work runs.
        waitUntil(() -> dialogShows("DH4DJII", "Version 2.7"));

        shadowOf(main).clickMenuItem(R.id.action_logout);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Clicking the positive button only posts some of the logout work; idling the main looper
        // runs it before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        // Logout must clear the signed-in flag and remove the stored credentials and user data,
        // not just blank them. It must also start LoginActivity and finish the main screen.
        assertFalse(PreferenceStore.getBoolean(app, "signedIn"));
        for (String key : new String[] {"username", "password", "userData"}) {
            assertFalse(key, PreferenceManager.getDefaultSharedPreferences(app).contains(key));
        }
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void detectionSwitchedOnInSettingsIsScheduledWhenMainResumes() {
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class, signIn(PILOT, PILOT_PASSWORD)).setup();
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // No alarm exists after the first start, so any alarm found later comes from the settings
        // change.
        assertNull(alarms.peekNextScheduledAlarm());
        shadowOf(controller.get()).clickMenuItem(R.id.action_settings);
        Intent open = shadowOf(controller.get()).getNextStartedActivity();
        // Robolectric only records started activities, so the settings screen is built by hand
        // from the recorded intent.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shows(settings, "Flight detection") && shows(settings, "Detection interval"));
        ListView list = settings.getListView();
        // Row 0 is expected to be the flight detection switch; clicking it turns detection on. The
        // interval is then set to "5" directly on the preference.
        list.performItemClick(list.getChildAt(0), 0, 0);
        ((ListPreference) settings.findPreference("detection_time")).setValue("5");

        // Scheduling is expected to happen in onResume, so a pause and resume is enough to pick up
        // the new settings.
        controller.pause().resume();

        ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // An interval of "5" means five minutes, so the alarm repeats every 5 × 60 × 1000 = 300000
        // ms.
        assertEquals(5 * 60 * 1000, alarm.getIntervalMs());
        // The alarm's PendingIntent must start DetectionService as a service, not an activity.
        assertTrue(shadowOf(alarm.operation).isServiceIntent());
        assertEquals(DetectionService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    /**
     * A dialog counts only while it is still showing and its window shows both texts, so dismissed
     * dialogs from earlier steps never match.
     */
    private static boolean dialogShows(String title, String message) {
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing()
                && shows(d.getWindow().getDecorView(), title) && shows(d.getWindow().getDecorView(), message));
    }
}
