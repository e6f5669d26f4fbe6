/*
 * Robolectric tests of the pilot card page inside MainActivity. They cover the profile values and
 * total flight time, and a profile photo that is fetched from the backend, cached in a file, shown
 * from that file while the backend is down, and replaced by an uploaded camera shot. They also
 * cover tiles for the five newest stored flight events, the max-altitude field that opens a flight
 * map, and the comparison chart dialog. The expected values come from the backend's seeded state.
 */
package hu.quavitec.dh4djii.View;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import backend.BackendServer;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarDataSet;

import hu.quavitec.dh4djii.DeviceTestBase;
import hu.quavitec.dh4djii.R;
import hu.quavitec.dh4djii.landing.FlightEvent;
import hu.quavitec.dh4djii.landing.FlightEventStore;

import io.realm.Realm;

import java.io.File;
import java.nio.file.Files;
import java.util.function.ToIntFunction;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class PilotCardFragmentTest extends DeviceTestBase {

    @Test
    public void theCardShowsThePilotRecordsAndFlightTime() {
        View card = openMain().findViewById(R.id.container);

        // The views and texts arrays are paired by index, so a field added to one must be added to
        // the other at the same position. For example, 4665 s is 3600 + 17 × 60 + 45, which gives
        // 1h 17m.
        int[] views = {R.id.name_pilot, R.id.username_pilot, R.id.insurance_pilot, R.id.badges_pilot, R.id.serial_pilot,
            R.id.examdescription_pilot, R.id.examdate_pilot, R.id.examscore_pilot, R.id.maximumalt_pilot,
            R.id.maximumdist_pilot, R.id.landcount_pilot, R.id.sumflighttime_pilot};
        String[] texts = {"Peter Kovacs", PILOT, "Allianz/AL-123456", "Pilot", "DH-0042", "Basic drone pilot exam",
            "2018-09-14", "5", "118 m", "1210 m", "3", "1h 17m"}; // 4665 s: the 45 s left over are dropped
        for (int i = 0; i < views.length; i++) {
            assertEquals(texts[i], text(card, views[i]));
        }
    }

    @Test
    public void aStalePhotoIsFetchedAndCachedThenShownFromTheCacheAndACameraPhotoIsUploaded() throws Exception {
        ToIntFunction<Activity> photoWidth = activity -> {
            Drawable photo = ((ImageView) activity.findViewById(R.id.profilepic_pilot)).getDrawable();
            // A drawable that is not a bitmap gives -1, so the wait below keeps polling until a
            // real bitmap is set.
            return photo instanceof BitmapDrawable ? ((BitmapDrawable) photo).getBitmap().getWidth() : -1;
        };
        String photo = BackendServer.state().getJSONArray("users").getJSONObject(0).getString("photo"); // 2x2 png
        File cache = new File(app.getFilesDir(), "pilot_photo");
        // The cache starts out holding other content, so the first start must overwrite it with
        // the backend's photo string.
        Files.writeString(cache.toPath(), "c3RhbGU=");
        Intent start = signIn(PILOT, PILOT_PASSWORD);
        MainActivity first = Robolectric.buildActivity(MainActivity.class, start).setup().get();
        // A width of 2 means the backend's 2x2 image has been decoded and shown.
        waitUntil(() -> photoWidth.applyAsInt(first) == 2);
        assertEquals(photo, Files.readString(cache.toPath()));

        // With the backend stopped, the second start can only take the photo from the cache file.
        // The finally block restarts the backend even if setup fails, so the camera steps and
        // later tests still have it.
        BackendServer.stop();
        MainActivity next;
        try {
            next = Robolectric.buildActivity(MainActivity.class, start).setup().get();
            assertEquals(2, photoWidth.applyAsInt(next));
        } finally {
            BackendServer.start();
        }

        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        next.findViewById(R.id.profilepic_pilot).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0); // take_photo
        // Robolectric runs no camera, so the result is delivered by hand as a 4×3 bitmap in the
        // "data" extra of the recorded request.
        Intent camera = shadowOf(next).getNextStartedActivityForResult().intent;
        Bitmap shot = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        shadowOf(next).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", shot));
        waitUntil(() -> shows(next, next.getString(R.string.photoupload_success)));
        // The upload must replace the user's stored photo in the backend state.
        String uploaded = BackendServer.state().getJSONArray("users").getJSONObject(0).getString("photo");
        assertTrue(uploaded.startsWith("/9j/")); // a JPEG
    }

    @Test
    public void theFiveNewestFlightEventsAreTiledWithTypeAndTimeWhenTheCardTabIsShownAgain() {
        // Realm must be initialised before FlightEventStore saves anything.
        Realm.init(app);
        MainActivity main = openMain();
        ViewGroup tabs = main.findViewById(R.id.tabs);
        // Leaving for the Logger tab and coming back later makes the card rebuild its tiles when
        // it is shown again, after the events exist.
        tabs.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // This loop creates six events with ids 0 to 5 and statuses i % 5, which gives 0, 1, 2, 3,
        // 4, 0. Their dates run from 2019-05-10 to 2019-05-15, all at 12:00:30.
        for (int i = 0; i < 6; i++) {
            FlightEvent event = new FlightEvent();
            event.realmSet$id(i); // ids are creation times: distinct ones, newest last
            event.updateStatus(i % 5);
            event.assignDateTime("2019-05-1" + i + "T12:00:30");
            FlightEventStore.getInstance().saveEvent(event);
        }
        tabs.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ViewGroup tiles = main.findViewById(R.id.recentList);
        String[] types = {main.getString(R.string.land), "Notification", main.getString(R.string.flight_detected),
            main.getString(R.string.cached_landing), main.getString(R.string.take_off)};
        // Only the five newest events remain, ids 5 down to 1, so event 0 is dropped. Tile t shows
        // event 5 - t, with its seconds cut off. Tile 0 has status 0 (land), tile 1 status 4
        // (Notification), tile 2 status 3 (flight detected), tile 3 status 2 (cached landing) and
        // tile 4 status 1 (take off).
        assertEquals(5, tiles.getChildCount());
        for (int t = 0; t < 5; t++) {
            assertEquals(types[t], text(tiles.getChildAt(t), R.id.type_activitytile));
            assertEquals("2019-05-1" + (5 - t) + " 12:00", text(tiles.getChildAt(t), R.id.date_activitytile));
        }
    }

    @Test
    public void maxAltitudeOpensTheHighestFlightOnTheMap() {
        MainActivity main = openMain();
        main.findViewById(R.id.maximumalt_pilot).performClick();

        waitUntil(() -> shadowOf(main).peekNextStartedActivity().getComponent() != null); // past the permission request
        Intent map = shadowOf(main).getNextStartedActivity();
        assertEquals(FlightMapsActivity.class.getName(), map.getComponent().getClassName());
        // Flight 101 is expected to be the one holding the card's 118 m maximum altitude.
        assertEquals(101, map.getIntExtra("flightId", 0));
    }

    @Test
    public void vsOpensTheChartsOfTheUserAgainstTheTop() {
        MainActivity main = openMain();
        main.findViewById(R.id.VS_stat).performClick();

        // The dialog is added to the framework fragment manager under the tag "drone_stat", not to
        // the support one.
        waitUntil(() -> main.getFragmentManager().findFragmentByTag("drone_stat") != null);
        ComparisonChartDialog vs = (ComparisonChartDialog) main.getFragmentManager().findFragmentByTag("drone_stat");
        int[] charts = {R.id.barchart_alt, R.id.barchart_dist, R.id.barchart_speed};
        // In each chart, data set 0 holds the user's value and set 1 the top value. The user's 118
        // and 1210 match the card's maximum altitude and distance.
        int[][] values = {{118, 140}, {1210, 1500}, {62, 70}};
        for (int c = 0; c < 3; c++) {
            BarChart chart = vs.getDialog().findViewById(charts[c]);
            for (int s = 0; s < 2; s++) {
                BarDataSet set = chart.getData().getDataSets().get(s);
                assertEquals(values[c][s], set.getEntries().get(0).getY(), 0f);
            }
        }
    }

    /**
     * A view with this id that is not a TextView fails with a ClassCastException.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
