/*
 * A Robolectric test of the Airspace and Weather pages in MainActivity's pager. Selecting the
 * Airspace tab attaches the Airspace page and also creates the Weather page next to it. A
 * simulated location fix is expected to load the wind map into the Weather page's WebView, with
 * the fix's coordinates in its HTML.
 */
package hu.quavitec.dh4djii.View;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.ViewGroup;
import android.webkit.WebView;

import hu.quavitec.dh4djii.DeviceTestBase;
import hu.quavitec.dh4djii.R;

import org.junit.Test;

public class WeatherFragmentTest extends DeviceTestBase {

    @Test
    public void theAirspaceTabOpensAndTheWeatherTabShowsTheWindMapAtTheLocationFix() {
        MainActivity main = openMain();
        ViewGroup tabs = main.findViewById(R.id.tabs);
        tabs.getChildAt(2).performClick();
        // Selecting page 2 also makes the pager create neighbouring page 3, so the test waits for
        // that page's view before it goes on.
        waitUntil(() -> page(main, 3) != null && page(main, 3).getView() != null);
        assertTrue(page(main, 2) instanceof AirspaceFragment && page(main, 2).getView().isAttachedToWindow());

        tabs.getChildAt(3).performClick();
        WebView wind = page(main, 3).getView().findViewById(R.id.webview_weather);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(46.25);
        fix.setLongitude(20.125);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // The fix 46.25 / 20.125 must show up in the loaded HTML as query parameters with escaped
        // ampersands.
        waitUntil(() -> shadowOf(wind).getLastLoadData().data.contains("lat=46.25&amp;lon=20.125&amp;"));
    }

    private static Fragment page(MainActivity main, int position) {
        // FragmentPagerAdapter tags its pages "android:switcher:<container id>:<position>", so a
        // page that has not been created yet gives null.
        return main.getFragmentManager().findFragmentByTag("android:switcher:" + R.id.container + ":" + position);
    }
}
