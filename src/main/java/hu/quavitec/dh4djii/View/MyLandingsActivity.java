/*
 * Shows the device's recorded landings as clustered markers on a Google map, opens a flight detail
 * screen from a marker's info window, and shares a map snapshot through the Facebook share dialog.
 * onCreate parses the "jsonData" extra, asks for the map, and, when a device id is available,
 * starts FlightLoadTask. That task downloads a JSON array over HTTPS off the main thread and
 * parses it into FlightDetails objects. onPostExecute adds a marker for each landing that has
 * parseable coordinates, then centres the camera on a single location fix. The map and cluster
 * manager are set only in onMapReady, so results are held back until that callback has run.
 */
package hu.quavitec.dh4djii.View;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.JsonReader;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.ClusterManager;

import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.SmartLocation;

import hu.quavitec.dh4djii.PreferenceStore;
import hu.quavitec.dh4djii.R;
import hu.quavitec.dh4djii.Service.DeviceIdProvider;
import hu.quavitec.dh4djii.View.cluster.ClusterRenderer;
import hu.quavitec.dh4djii.View.model.FlightDetails;
import hu.quavitec.dh4djii.View.model.MapMarker;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class MyLandingsActivity extends AppCompatActivity implements OnMapReadyCallback {
    /**
     * Parsed from the "jsonData" intent extra in onCreate, and passed on as a string to
     * FlightMapsActivity on each info-window click.
     */
    private JSONObject landingsJson;
    private GoogleMap map;
    /**
     * Created in onMapReady, and null until then; onPostExecute uses this null check to tell
     * whether the map is ready yet.
     */
    private ClusterManager<MapMarker> clusterManager;

    /**
     * Receives the activity results forwarded by onActivityResult; the share callback is
     * registered against it.
     */
    private CallbackManager callbackManager;
    private ShareDialog shareDialog;
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // map and clusterManager stay null until this callback runs, and
        // FlightLoadTask.onPostExecute waits for it, as it uses both of them.
        this.map = googleMap;
        clusterManager = new ClusterManager<>(this, map);
        new ClusterRenderer(this, map, clusterManager);
        // Routing info windows, camera-idle events and marker clicks through the cluster manager
        // lets it re-cluster after pans and zooms and handle clicks on its items.
        this.map.setInfoWindowAdapter(clusterManager.getMarkerManager());
        this.map.setOnCameraIdleListener(clusterManager);
        this.map.setOnMarkerClickListener(clusterManager);
        this.map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                try {
                    // A title that is not a whole number, for example "abc" or null, makes
                    // parseInt throw NumberFormatException; the catch only logs it, so no screen
                    // is opened.
                    Integer flightId = Integer.parseInt(marker.getTitle());
                    Toast.makeText(MyLandingsActivity.this,"flightID="+marker.getTitle(), Toast.LENGTH_SHORT).show();
                    Intent flightMapsIntent = new Intent(MyLandingsActivity.this, FlightMapsActivity.class);
                    flightMapsIntent.putExtra("flightId", flightId);
                    // The whole landings JSON is sent along with the chosen id, so the next screen
                    // gets the same data this one received.
                    flightMapsIntent.putExtra("jsonData", landingsJson.toString());
                    flightMapsIntent.putExtra("droneName", marker.getId());

                    // Request code 104; onActivityResult forwards every result, this one included,
                    // to the Facebook callback manager.
                    startActivityForResult(flightMapsIntent, 104);

                } catch (NumberFormatException e) {
                    Log.i(MyLandingsActivity.class.getSimpleName(),e.toString());
                }
            }
        });

        // The share listener is attached only after the map exists, because it calls map.snapshot.
        Button shareButton = findViewById(R.id.my_landings_share_btn);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Take a snapshot of the map and share it on Facebook.
                GoogleMap.SnapshotReadyCallback snapshotCallback =   new GoogleMap.SnapshotReadyCallback() {
                    @Override
                    public void onSnapshotReady(Bitmap snapshot) {

                        Log.i(MyLandingsActivity.class.getSimpleName(),"Share process...");
                        // When the dialog cannot present photo content, the user only gets a toast
                        // and nothing is shared.
                        if(ShareDialog.canShow(SharePhotoContent.class) ){
                            Log.i(MyLandingsActivity.class.getSimpleName(),"can share photo...");
                            // A new callback is registered on every share click, against the same
                            // callbackManager that onActivityResult feeds.
                            shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {

                                @Override
                                public void onSuccess(Sharer.Result result) {
                                    Toast.makeText(MyLandingsActivity.this, "Share Success", Toast.LENGTH_SHORT).show();
                                    Log.i("DEBUG", "SHARE SUCCESS");
                                }

                                @Override
                                public void onCancel() {
                                    Toast.makeText(MyLandingsActivity.this, "Share Cancelled", Toast.LENGTH_SHORT).show();
                                    Log.i("DEBUG", "SHARE CACELLED");
                                }

                                @Override
                                public void onError(FacebookException error) {
                                    Toast.makeText(MyLandingsActivity.this, error.getMessage(), Toast.LENGTH_LONG).show();
                                    Log.e("DEBUG", "Share: " + error.getMessage());
                                    error.printStackTrace();
                                }

                            });
                            Log.i(MyLandingsActivity.class.getSimpleName(),"photo...");
                            SharePhoto.Builder photoBuilder = new SharePhoto.Builder();
                            photoBuilder.setBitmap(snapshot);
                            SharePhoto photo = photoBuilder.build();
                            Log.i(MyLandingsActivity.class.getSimpleName(),"content...");
                            SharePhotoContent.Builder contentBuilder = new SharePhotoContent.Builder();
                            contentBuilder.addPhoto(photo);
                            SharePhotoContent content = contentBuilder.build();
                            Log.i(MyLandingsActivity.class.getSimpleName(),"call share...");
                            shareDialog.show(content);
                        }
                        else{
                            Toast.makeText(MyLandingsActivity.this, "FaceBook is not reachable!", Toast.LENGTH_LONG).show();
                        }
                    }
                };
                // The snapshot is taken asynchronously; the sharing code above runs later, when
                // the bitmap is delivered.
                map.snapshot(snapshotCallback);

            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forward the result to the Facebook callback manager.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_landings);

        // getMapAsync returns at once; onMapReady runs later and may come after FlightLoadTask has
        // already finished.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.myflightsmap);
        mapFragment.getMapAsync(this);



        // The Facebook objects are created before the JSON parse, so onActivityResult and the
        // share button find them set even when parsing fails.
        callbackManager = CallbackManager.Factory.create();
        FacebookSdk.setApplicationId("YOUR_FACEBOOK_APP_ID");
        FacebookSdk.sdkInitialize(getApplicationContext());
        shareDialog = new ShareDialog(this);


        try {
            // If the extra is not a JSON object, the catch below only shows an error. No load is
            // started and the toolbar is not set up.
            String jsonData = getIntent().getStringExtra("jsonData");
            landingsJson = new JSONObject(jsonData);

            String deviceId = new DeviceIdProvider().getDeviceId(getApplicationContext());
            // An empty device id leaves no URL to request, so the activity shows a toast and
            // closes.
            if(!deviceId.equals("")) {
                String urlString = "https://api.example:8181/app-web/webresources/restservices/getAllMyFlight_ws/" +
                        deviceId;

                // execute calls onPreExecute synchronously on the main thread, so the progress
                // dialog is showing before the download starts.
                new FlightLoadTask().execute(urlString);

                // The toolbar and its up arrow are set up only on this path.
                Toolbar toolbar = findViewById(R.id.toolbar);
                setSupportActionBar(toolbar);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
            else{
                Toast.makeText(this, "Unable to reach server for datas!", Toast.LENGTH_SHORT).show() ;
                finish();
            }

        } catch (JSONException e) {
            Toast.makeText(this, getString(R.string.error_getting_data), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Takes the URL as its single parameter, reports no progress, and returns the parsed landings,
     * or null on failure.
     */
    private class FlightLoadTask extends AsyncTask<String, Void, List<FlightDetails>> {
        /**
         * Shown in onPreExecute and dismissed in onPostExecute, including on the deferred call
         * made after the map becomes ready.
         */
        private final ProgressDialog progressDialog = new ProgressDialog(MyLandingsActivity.this);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage(MyLandingsActivity.this.getString(R.string.download_progress));
            progressDialog.show();
        }

        @Override
        protected List<FlightDetails> doInBackground(String... url) {
            try {
                // Any failure, including a non-HTTPS URL or malformed JSON, yields null.
                // onPostExecute then adds no markers, skips the camera moves and shows an error.
                return loadFlights(url[0]);
            } catch (Throwable t) {
                t.printStackTrace();
                Log.i(MyLandingsActivity.this.toString(), "Connect error!");
            }
            return null;
        }

        @Override
        protected void onPostExecute(final List<FlightDetails> landings) {
            super.onPostExecute(landings);
            progressDialog.dismiss();
            // The map and clusterManager come with onMapReady; a download that finishes first
            // waits for it.
            if (clusterManager == null) {
                ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.myflightsmap)).getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        onPostExecute(landings);
                    }
                });
                return;
            }
            if(landings!=null) {
                for (FlightDetails landing : landings) {

                    // A landing whose "lat" or "lng" was missing keeps the empty-string default,
                    // so parseDouble throws and that landing gets no marker; the other landings
                    // are still added.
                    Double endLat = null, endLon;
                    try {
                        endLat = Double.parseDouble(landing.getEndPlace());
                        endLon = Double.parseDouble(landing.getStartPlace());
                        if(endLat!=null && endLon!= null) {
                            // Uses the same pattern that parseLanding uses for parsing, so the
                            // times are shown in the format the server sends.
                            SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ");

                            // The snippet is laid out as the place, a newline, "(record id/drone
                            // name", a newline, then "Start: … End: …)"; a missing time prints as
                            // empty.
                            String snippet = landing.getPlace() + "\n(" + landing.getRecordId().toString() + "/" +
                                    PreferenceStore.getDroneName(getApplicationContext(), landing.getDuration()) + "\n" +
                                    "Start: " + (landing.getStartTime() == null ? "" : timeFormat.format(landing.getStartTime())) +
                                    " End: " + (landing.getEndTime() == null ? "" : timeFormat.format(landing.getEndTime())) +
                                    ")";
                            MapMarker item = new MapMarker(endLat, endLon,
                                    landing.getRecordId(),
                                    landing.getRecordId().toString(),
                                    snippet,
                                    landing.getDuration()
                            );
                            // Items are only added here; the camera moves below fire the idle
                            // listener, which makes the cluster manager redraw.
                            clusterManager.addItem(item);
                        }
                    }
                    catch (NumberFormatException nfe){
                        nfe.printStackTrace();
                    }


                }

                // Starts at latitude 0, longitude 0, zoom 5, so there is a fixed view until a
                // location fix arrives.
                MyLandingsActivity.this.map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(0, 0), 5));

                SmartLocation.LocationControl locationProvider =
                        SmartLocation.with(MyLandingsActivity.this).location();
                // oneFix stops the provider after its first update, so the camera is recentred
                // only once and keeps zoom 5.
                locationProvider.oneFix();
                locationProvider.start(new OnLocationUpdatedListener() {
                    @Override
                    public void onLocationUpdated(Location location) {
                        try {
                            MyLandingsActivity.this.map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude())));
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        }
                    }
                });

            } else {
                // Null means the download or parse failed; an empty list is not an error, so it
                // adds no markers but still moves the camera.
                Toast.makeText(MyLandingsActivity.this, getString(R.string.error_getting_data), Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Sends a POST with no body; the response must be a JSON array of landing objects.
         * getInputStream throws IOException on an HTTP error status, and doInBackground turns that
         * into null.
         */
        public List<FlightDetails> loadFlights(String urlString) throws IOException{
            URL url = new URL(urlString);
            URLConnection urlConnection = url.openConnection();
            HttpsURLConnection httpsURLConnection = (HttpsURLConnection) urlConnection;
            httpsURLConnection.setDoInput(true);
            httpsURLConnection.setDoOutput(false);
            httpsURLConnection.setRequestMethod("POST");
            httpsURLConnection.connect();

            InputStream inputStream = httpsURLConnection.getInputStream();

            JsonReader jsonReader = new JsonReader(new InputStreamReader(inputStream, "UTF-8"));

            try {
                return readLandingsArray(jsonReader);
            } finally {
                // Runs in finally, so the reader and its underlying stream are closed even when
                // parsing throws.
                jsonReader.close();
            }

        }

        /**
         * The top-level value must be an array, otherwise beginArray throws IllegalStateException;
         * an empty array yields an empty list.
         */
        public List<FlightDetails> readLandingsArray(JsonReader reader) throws IOException {
            List<FlightDetails> landings = new ArrayList<FlightDetails>();

            reader.beginArray();
            while (reader.hasNext()) {
                landings.add(parseLanding(reader));
            }
            reader.endArray();
            return landings;
        }

        /**
         * Keys may come in any order. An absent key keeps its default: -1 for the ids, "" for the
         * coordinates, null for the place and times, 0 for the duration.
         */
        public FlightDetails parseLanding(JsonReader reader) throws IOException {
            Integer flightId = -1;
            Integer droneId = -1;
            String lat = "";
            String lng = "";
            String place = null;
            Date startTime = null;
            Date endTime = null;
            Integer duration = 0;
            SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ");
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (name.equals("flightId")) {
                    // A value that nextInt cannot read throws, and that aborts the whole download
                    // through doInBackground's catch, not just this landing.
                    flightId = reader.nextInt();
                } else if (name.equals("droneId")) {
                    droneId = reader.nextInt();
                }
                else if (name.equals("start")) {
                    String startString = reader.nextString();
                    try {
                        // A string that does not match the pattern leaves the time null; this is
                        // logged and the landing is still kept.
                        startTime = timeFormat.parse(startString);
                    } catch (ParseException e) {
                        e.printStackTrace();
                        Log.i(MyLandingsActivity.this.toString(), "date error!");
                    }
                }
                else if (name.equals("end")) {
                    String endString = reader.nextString();
                    try {
                        endTime = timeFormat.parse(endString);
                    } catch (ParseException e) {
                        e.printStackTrace();
                        Log.i(MyLandingsActivity.this.toString(), "date error!");
                    }
                }
                else if (name.equals("place")) {
                    place = reader.nextString();
                }
                else if (name.equals("duration")) {
                    duration = reader.nextInt();
                }
                else if (name.equals("lng")) {
                    // FlightDetails keeps "lng" as its start place and "lat" as its end place.
                    // onPostExecute reads the coordinates back from these two fields.
                    lng = reader.nextString();
                }
                else if (name.equals("lat")) {
                    lat = reader.nextString();
                }
                else {
                    // skipValue consumes nested objects and arrays whole, so the loop stays on the
                    // next key.
                    reader.skipValue();
                }
            }
            reader.endObject();
            return new FlightDetails(flightId, droneId, startTime, place, endTime, duration,
                    lng, lat);
        }
    }

}
