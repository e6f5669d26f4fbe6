/*
 * Shows three web views: a weather map iframe centred on coordinates, an image, and a radar
 * iframe. onCreateView builds the map from lastLocation, or from fixed default coordinates if no
 * fix has arrived yet. onActivityCreated asks for one location fix; when it arrives,
 * showWeatherMap stores it in lastLocation and reloads the map in the current view. Because
 * lastLocation stays in the fragment instance, a view created again later starts from the last
 * known position. The host must implement OnFragmentInteractionListener, and userData is written
 * to the saved state as a string.
 */
package hu.quavitec.dh4djii.View;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.SmartLocation;

import hu.quavitec.dh4djii.R;

import org.json.JSONObject;

public class WeatherFragment extends Fragment {

    private WebView weatherView;
    private WebView spaceWeatherView;
    private WebView radarView;
    private JSONObject userData;
    /**
     * Null until the first fix arrives; onCreateView reads it to choose between the default and
     * the real coordinates.
     */
    private Location lastLocation;

    /**
     * Has no methods; onAttach only uses it to check the type of the host.
     */
    public interface OnFragmentInteractionListener {

    }

    public static WeatherFragment newInstance() {
        return new WeatherFragment();
    }

    public WeatherFragment() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_weather, container, false);

        weatherView = view.findViewById(R.id.webview_weather);
        weatherView.getSettings().setJavaScriptEnabled(true);
        // Default map with fixed coordinates, used while lastLocation is still null.
        String htmlCode ="<iframe width=\"100%\" height=\"400\" src=\"https://embed.windy.com/embed2.html?lat=47.383&amp;lon=19.35&amp;calendar=12&amp;location=coordinates\" frameborder=\"0\"></iframe>";
        if(lastLocation != null) {
            // The ampersands are written as &amp; because the URL sits inside an HTML attribute.
            htmlCode = "<iframe width=\"100%\" height=\"400\" src=\"https://embed.windy.com/embed2.html?" +
                    "lat=" + lastLocation.getLatitude() + "&amp;lon=" + lastLocation.getLongitude()+
                    "&amp;calendar=12&amp;location=coordinates\" frameborder=\"0\"></iframe>";
            Log.i("windyMap","Ok, we know where we are.");
        } else {
            Log.i("windyMap","Not Ok, we don't know where we are, set to Budapest.");
        }
        // The HTML is loaded as a string with a null encoding; JavaScript was enabled above so the
        // embedded map can run.
        weatherView.loadData(htmlCode, "text/html", null);

        spaceWeatherView =  view.findViewById(R.id.webview_spaceweather);
        spaceWeatherView.getSettings().setJavaScriptEnabled(true);
        spaceWeatherView.loadData("<img src=\"https://server.weatherfeed.example/noaa.gif\" border=\"0\" width=\"100%\">", "text/html", null);

        radarView =  view.findViewById(R.id.webview_radar);
        radarView.getSettings().setJavaScriptEnabled(true);
        radarView.loadData("<iframe width=\"100%\" height=\"400\" src=\"https://idokep.hu/radar\" border=\"0\" width=\"100%\"></iframe>", "text/html", null);

        return view;

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement the interface fails at once with a
        // RuntimeException that names the host.
        if (context instanceof OnFragmentInteractionListener) {
            OnFragmentInteractionListener listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    public void setUserData(JSONObject json) {
        this.userData = json;
    }

    @Override
    public void onActivityCreated(Bundle savedState){
        // request the device location and show the weather map for it
        SmartLocation.LocationControl locationControl =  SmartLocation.with(getContext()).location();
        // oneFix makes the listener below fire for a single location update, not a stream of them.
        locationControl.oneFix();
        locationControl.start(new OnLocationUpdatedListener() {
            @Override
            public void onLocationUpdated(Location location) {
                            // An IllegalArgumentException while building the map is logged so it
                            // does not reach the location callback.
                            try {
                                showWeatherMap(location);
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            }
                        }

                });

        super.onActivityCreated(savedState);

    }

    private void showWeatherMap(Location location) {
        // The location is stored before the view check so that a view created later still uses it,
        // even if this update arrives while no view exists.
        lastLocation = location;
        View view = this.getView();
        // getView is null if the fix arrives after the view was destroyed or before it was
        // created; the map is then left alone.
        if (view == null) return;
        weatherView = view.findViewById(R.id.webview_weather);
        weatherView.getSettings().setJavaScriptEnabled(true);
        String htmlCode = "<iframe width=\"100%\" height=\"400\" src=\"https://embed.windy.com/embed2.html?" +
                "lat=" + location.getLatitude() + "&amp;lon=" + location.getLongitude()+
                "&amp;calendar=12&amp;location=coordinates\" frameborder=\"0\"></iframe>";

        Log.i("windyMap", "Ok, we know where we are.");
        weatherView.loadData(htmlCode, "text/html", null);
    }

    // SaveInstanceState
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // userData is optional; it is saved only after setUserData has supplied a value.
        if (userData != null) {
            outState.putString("userData", userData.toString());
        }
        Log.i("SaveInstane", "SAVE");
    }

}
