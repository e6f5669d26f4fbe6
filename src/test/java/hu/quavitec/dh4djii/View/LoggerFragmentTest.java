/*
 * Checks the logger page of the main screen. openLogger signs in, turns the view pager to page 1
 * and finds the LoggerFragment's view. takeOff confirms the dialog and feeds a GPS fix until the
 * backend accepts the flight, whose id ends up in PreferenceStore. Later steps read the backend's
 * flights, PreferenceStore, FlightEventStore and the Realm SavedLanding table. The tests cover the
 * greeting and drone list, photo caching and upload, take-off, the flight timer across pause,
 * resume and destroy, answers that arrive after the screen has closed, landing, landing with the
 * backend stopped, and the drone statistics dialog.
 */
package hu.quavitec.dh4djii.View;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import backend.BackendServer;

import hu.quavitec.dh4djii.DeviceTestBase;
import hu.quavitec.dh4djii.PreferenceStore;
import hu.quavitec.dh4djii.R;
import hu.quavitec.dh4djii.landing.FlightEvent;
import hu.quavitec.dh4djii.landing.FlightEventStore;
import hu.quavitec.dh4djii.landing.SavedLanding;
import hu.quavitec.dh4djii.landing.SavedLandingUploader;

import io.realm.Realm;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class LoggerFragmentTest extends DeviceTestBase {

    /**
     * Kept so tests can drive the lifecycle: pause, stop, restart and destroy.
     */
    private ActivityController<MainActivity> screen;
    private MainActivity main;

    /** Opens the main screen for the seeded pilot, turns to the logger page and returns its view. */
    private View openLogger() {
        screen = Robolectric.buildActivity(MainActivity.class, signIn(PILOT, PILOT_PASSWORD)).setup();
        main = screen.get();
        ((CustomViewPager) main.findViewById(R.id.container)).setCurrentItem(1);
        // Idling lets the pager attach the page and create its view before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment page : main.getFragmentManager().getFragments()) {
            if (page instanceof LoggerFragment) return page.getView();
        }
        throw new AssertionError("no logger page");
    }

    private static void confirm() {
        // Clicks the positive button of the most recent alert dialog; idling then runs what the
        // click posted.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Takes off with the selected drone at a location fix; returns the new flight's id. */
    private String takeOff(View logger) {
        // Take-off asks for confirmation first and only then waits for a location fix.
        logger.findViewById(R.id.takeoff_logger).performClick();
        confirm();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(47.5);
        fix.setLongitude(19.05);
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
        // The success message shows once the backend has accepted the flight; the flight id is
        // saved by then.
        waitUntil(() -> shows(main, main.getString(R.string.takeoff_success)));
        return PreferenceStore.getString(app, "flightId");
    }

    private static JSONObject flight(String flightId) throws Exception {
        JSONArray flights = BackendServer.state().getJSONArray("flights");
        for (int i = 0; i < flights.length(); i++) {
            // Ids are compared as text, matching the string the app stores in preferences.
            if (flights.getJSONObject(i).getString("flightId").equals(flightId)) return flights.getJSONObject(i);
        }
        throw new AssertionError("no flight " + flightId);
    }

    @Test
    public void loggerGreetsThePilotListsTheDronesAndCachesThePhoto() throws Exception {
        View logger = openLogger();

        assertTrue(shows(logger, "Welcome, Peter Kovacs!"));
        // Two drones are registered to the pilot in the seeded data.
        assertTrue(shows(logger, "Registered drones: 2"));
        Spinner drones = logger.findViewById(R.id.dronespinner_logger);
        assertEquals(2, drones.getCount());
        assertEquals("Phantom", drones.getItemAtPosition(0));
        assertEquals("Mavic", drones.getItemAtPosition(1));
        // The photo cache is named after the drone id, 11 for the first drone.
        File cache = new File(app.getFilesDir(), "drone_photo_11");
        waitUntil(cache::exists);
        String photo = BackendServer.state().getJSONArray("drones").getJSONObject(0).getString("photo");
        // The cached file holds exactly the text the backend keeps as the photo.
        assertEquals(photo, Files.readString(cache.toPath()));
        // The cached photo was decoded into a bitmap shown on the page.
        assertTrue(((ImageView) logger.findViewById(R.id.profilepic_drone)).getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void aGalleryPhotoIsUploadedAndCachedAsTheTextSent() throws Exception {
        File cache = new File(app.getFilesDir(), "drone_photo_11");
        Files.writeString(cache.toPath(), BackendServer.state().getJSONArray("drones").getJSONObject(0).getString("photo"));
        View logger = openLogger(); // the cache is current: no fetch to overwrite it
        logger.findViewById(R.id.profilepic_drone).performClick();
        // Position 1 of the chooser list is the gallery choice, which starts an activity for
        // result.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1); // choose_from_gallery
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        Uri picked = Uri.parse("content://media/external/images/media/7");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 3 by 2 PNG is registered for the picked URI so the content resolver can open it.
        Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(app.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
        // Delivers the pick as the gallery would.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));

        waitUntil(() -> shows(main, main.getString(R.string.photoupload_success)));
        String uploaded = BackendServer.state().getJSONArray("drones").getJSONObject(0).getString("photo");
        // After the upload the cache holds the same text the backend stored.
        assertEquals(uploaded, Files.readString(cache.toPath()));
    }

    @Test
    public void takeOffOpensTheFlightStoresItAndRunsTheTimer() throws Exception {
        View logger = openLogger();
        String flightId = takeOff(logger);

        // 202 is the id the backend gives the next new flight.
        assertEquals("202", flightId);
        JSONObject flight = flight(flightId);
        assertEquals(11, flight.getInt("droneId"));
        // The latitude of the simulated fix is sent with the take-off.
        assertEquals(47.5, flight.getDouble("lat"), 0);
        assertFalse(flight.has("end"));
        assertTrue(PreferenceStore.getBoolean(app, "inFlight"));
        // The newest event comes first and marks the flight active.
        assertEquals(FlightEvent.STATUS_ACTIVE, FlightEventStore.getInstance().getRecentEvents().get(0).readStatus());
        assertTrue(shows(logger, "Drone is in the air (flight 202)"));
        TextView timer = logger.findViewById(R.id.flighttime_logger);
        // The timer shows MM:SS, here between 1 and 9 seconds after take-off.
        waitUntil(() -> timer.getText().toString().matches("00:0[1-9]"));
    }

    @Test
    public void theTimerGoesOnWhenTheAppReturnsAndEndsWithTheScreen() throws Exception {
        View logger = openLogger();
        // Timer threads that already exist are noted so that only the ones started for this flight
        // are checked at the end.
        Set<Thread> before = timerThreads();
        takeOff(logger);
        TextView timer = logger.findViewById(R.id.flighttime_logger);
        waitUntil(() -> timer.getText().toString().matches("00:0[1-9]"));

        // The screen goes to the background with its state saved, as when the user leaves the app.
        screen.pause().saveInstanceState(new Bundle()).stop();
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
        // The value shown while stopped; after resuming it has to change again.
        String left = timer.getText().toString();
        screen.restart().resume();
        waitUntil(() -> !timer.getText().toString().equals(left));

        Set<Thread> started = timerThreads();
        started.removeAll(before);
        // Destroying the screen has to stop every timer thread started since take-off.
        screen.pause().stop().destroy();
        waitUntil(() -> started.stream().noneMatch(Thread::isAlive));
    }

    private static Set<Thread> timerThreads() {
        Set<Thread> timers = new HashSet<>();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // java.util.Timer threads have default names starting with "Timer-".
            if (t.getName().startsWith("Timer-")) timers.add(t);
        }
        return timers;
    }

    @Test
    public void aDronePhotoArrivingAfterTheScreenClosedIsDropped() throws Exception {
        // Signing in happens before the handler is replaced, so only crashes after it are
        // collected.
        Intent start = signIn(PILOT, PILOT_PASSWORD);
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Uncaught exceptions on any thread are collected instead of ending that thread silently.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            // While the test holds this lock the backend's answers wait, so they arrive only after
            // the screen is destroyed.
            synchronized (BackendServer.class) { // the backend answers once the screen is gone
                screen = Robolectric.buildActivity(MainActivity.class, start).setup();
                ((CustomViewPager) screen.get().findViewById(R.id.container)).setCurrentItem(1);
                shadowOf(Looper.getMainLooper()).idle();
                screen.pause().stop().destroy();
            }
            // One second lets the delayed answers arrive; idling then runs the callbacks they
            // posted.
            Thread.sleep(1000);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(List.of(), crashes);
        } finally {
            // The previous handler is restored even when the assertion fails.
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
    }

    @Test
    public void timerShowsMinutesAndSecondsWithoutWrappingIntoHours() {
        PreferenceStore.put(app, "inFlight", true);
        PreferenceStore.put(app, "flightId", "103");
        // A start 75 minutes 5 seconds ago is 4,505,000 ms back, so the timer should read 75:05 or
        // a little later.
        PreferenceStore.put(app, "startTime", System.currentTimeMillis() - (75 * 60 + 5) * 1000L);
        TextView timer = openLogger().findViewById(R.id.flighttime_logger);

        waitUntil(() -> timer.getText().length() > 0);
        // The minutes go past 59 rather than turning into an hour field.
        assertTrue(timer.getText().toString(), timer.getText().toString().matches("75:[0-5]\\d"));
    }

    @Test
    public void landingClosesTheFlightAndSavesALandingEvent() throws Exception {
        View logger = openLogger();
        String flightId = takeOff(logger);
        logger.findViewById(R.id.land_logger).performClick();
        confirm();

        waitUntil(() -> !PreferenceStore.getBoolean(app, "inFlight"));
        assertEquals("S", flight(flightId).getString("outcome"));
        assertTrue(flight(flightId).has("end"));
        List<FlightEvent> events = FlightEventStore.getInstance().getRecentEvents();
        // The newest event has no status, and the take-off's active event comes after it.
        assertEquals(FlightEvent.STATUS_NONE, events.get(0).readStatus());
        assertEquals(FlightEvent.STATUS_ACTIVE, events.get(1).readStatus());
        waitUntil(() -> !shows(logger, "Drone is in the air"));
        // Landing resets the timer to 00:00.
        assertEquals("00:00", ((TextView) logger.findViewById(R.id.flighttime_logger)).getText().toString());
    }

    @Test
    public void aLandingWithTheBackendDownIsSavedAndSentLater() throws Exception {
        View logger = openLogger();
        String flightId = takeOff(logger);
        // With the backend stopped the landing request cannot be answered; it is started again in
        // the finally block even if the wait fails.
        BackendServer.stop();
        try {
            logger.findViewById(R.id.land_logger).performClick();
            confirm();
            waitUntil(() -> !PreferenceStore.getBoolean(app, "inFlight"));
        } finally {
            BackendServer.start();
        }
        assertTrue(shows(main, main.getString(R.string.noconnectionsaved)));
        List<SavedLanding> saved = Realm.getDefaultInstance().where(SavedLanding.class).findAll();
        assertEquals(1, saved.size());
        assertEquals(flightId, saved.get(0).readFlightId());
        // The backend never heard of the landing.
        assertFalse(flight(flightId).has("end"));

        // Sending the saved landing marks the newest event landed, closes the flight and empties
        // the Realm table.
        new SavedLandingUploader().uploadSavedLandings(app);
        waitUntil(() -> FlightEventStore.getInstance().getRecentEvents().get(0).readStatus() == FlightEvent.STATUS_LANDED);
        assertTrue(flight(flightId).has("end"));
        assertTrue(Realm.getDefaultInstance().where(SavedLanding.class).findAll().isEmpty());
    }

    @Test
    public void droneStatsShowTheBackendFigures() {
        // The statistics dialog opens after the backend's figures arrive.
        openLogger().findViewById(R.id.dronestat_viewer).performClick();

        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        String figures = shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
        assertTrue(figures, figures.contains("droneName: Phantom"));
        assertTrue(figures, figures.contains("flightCount: 2"));
        assertTrue(figures, figures.contains("maxAltitude: 118"));
        // 4350 seconds is the sum of drone 11's two flights shown elsewhere: 0:10:00 is 600 s and
        // 1:02:30 is 3750 s.
        assertTrue(figures, figures.contains("sumFlightTime: 4350"));
    }
}
