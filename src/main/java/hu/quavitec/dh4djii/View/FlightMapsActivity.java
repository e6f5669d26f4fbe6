/*
 * Shows one drone flight on a hybrid Google map. onCreate reads the flight id and drone name from
 * the intent extras and asks the map fragment for its map. If a device id is available, it also
 * starts a FlightDataTask that posts the flight id to the flight web service. That task parses the
 * JSON reply into a FlightData in the background, then on the main thread places a home marker,
 * zooms to it, fills the statistics text views and, when the flight has a KML path, starts a
 * KmlDownloadTask. The KML bytes are drawn as a layer on the same map field that onMapReady sets,
 * so both result handlers need that map before they can draw.
 */
package hu.quavitec.dh4djii.View;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.JsonReader;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import com.google.maps.android.data.kml.KmlLayer;

import hu.quavitec.dh4djii.R;
import hu.quavitec.dh4djii.Service.DeviceIdProvider;
import hu.quavitec.dh4djii.View.model.FlightData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.net.ssl.HttpsURLConnection;

import org.xmlpull.v1.XmlPullParserException;

public class FlightMapsActivity extends AppCompatActivity implements OnMapReadyCallback {
    /**
     * Filled from the intent extras and sent to the server as the flightId form field; it stays
     * null when the activity starts without extras.
     */
    private Integer flightId;
    /**
     * Used only in the toolbar subtitle, which reads "drone:null" when no extras were passed.
     */
    private String droneName;
    /**
     * Set only by onMapReady, so it is null until the fragment delivers the map; onPostExecute
     * checks it before drawing.
     */
    private GoogleMap map;

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        // Hybrid shows satellite imagery with roads and labels on top.
        map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flight_maps);
        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            // Bundle.getInt returns 0 when the key is absent, so a bundle without flightId gives 0
            // here, not null.
            flightId = bundle.getInt("flightId");
            droneName = bundle.getString("droneName");
        }

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // The map is delivered asynchronously, so the download below may finish before or after
        // onMapReady runs.
        mapFragment.getMapAsync(this);

        String deviceId = new DeviceIdProvider().getDeviceId(getApplicationContext());

        // An empty device id skips both the download and the toolbar setup, and only a toast is
        // shown.
        if (!deviceId.equals("")) {
            // The device id is the last path segment of the URL; the flight id travels separately
            // in the POST body.
            String url = "https://api.example:8181/service-web/webresources/restservices/getDroneFlight_ws/" + deviceId;

            FlightDataTask flightDataTask = new FlightDataTask();
            flightDataTask.execute(url);

            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            toolbar.setSubtitle("drone:" + droneName);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } else {
            Toast.makeText(this, getString(R.string.couldnt_connect), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Downloads and parses one flight record off the main thread and then draws it on the map; a
     * null result means the request or the parsing failed.
     */
    private class FlightDataTask extends AsyncTask<String, Void, FlightData> {
        /**
         * Built with the activity as its context, so it can be shown in onPreExecute and dismissed
         * in onPostExecute.
         */
        private final ProgressDialog progressDialog;

        FlightDataTask() {
            progressDialog = new ProgressDialog(FlightMapsActivity.this);
        }

        /**
         * Reads one JSON object field by field and keeps defaults for names the reply leaves out:
         * -1 for flightId, 0 for the numeric statistics, and null for strings and dates. Unknown
         * names are skipped, so extra fields don't stop parsing. A value that can't be read as the
         * expected type throws, and doInBackground then returns null.
         */
        public FlightData parseFlight(JsonReader reader) throws IOException {
            int flightId = -1;
            Date start = null;
            String place = null;
            Date end = null;
            int duration = 0;
            String lon = null;
            String lat = null;
            String kmlPath = null;
            Integer maxDist;
            BigDecimal maxDive;
            BigDecimal maxHeight;
            BigDecimal maxSpeed;
            Integer totalDist;
            maxDist = 0;
            maxDive = BigDecimal.valueOf(0);
            maxHeight = BigDecimal.valueOf(0);
            maxSpeed = BigDecimal.valueOf(0);
            totalDist = 0;
            // Expects a date, a space, then a time with milliseconds and a numeric zone offset
            // such as +0200.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ");
            reader.beginObject();

            while (reader.hasNext()) {
                String token = reader.nextName();
                if (token.equals("flightId")) {
                    flightId = reader.nextInt();
                } else if (token.equals("start")) {
                    // A date that doesn't match is only logged; the field stays null and the loop
                    // goes on to the next name.
                    try {
                        start = sdf.parse(reader.nextString());
                    } catch (ParseException e) {
                        e.printStackTrace();
                        Log.i(FlightMapsActivity.this.toString(), "date error!");
                    }
                } else if (token.equals("end")) {
                    try {
                        end = sdf.parse(reader.nextString());
                    } catch (ParseException e) {
                        e.printStackTrace();
                        Log.i(FlightMapsActivity.this.toString(), "date error!");
                    }
                } else if (token.equals("place")) {
                    place = reader.nextString();
                } else if (token.equals("duration")) {
                    duration = reader.nextInt();
                } else if (token.equals("lon")) {
                    lon = reader.nextString();
                } else if (token.equals("lat")) {
                    lat = reader.nextString();
                } else if (token.equals("kmlpath")) {
                    kmlPath = reader.nextString();
                } else if (token.equals("maxdist")) {
                    maxDist = reader.nextInt();
                } else if (token.equals("maxdive")) {
                    // BigDecimal.valueOf uses the double's shortest string form, so 12.3 becomes
                    // exactly 12.3 and not a long binary expansion.
                    maxDive = BigDecimal.valueOf(reader.nextDouble());
                } else if (token.equals("maxheight")) {
                    maxHeight = BigDecimal.valueOf(reader.nextDouble());
                } else if (token.equals("maxspeed")) {
                    maxSpeed = BigDecimal.valueOf(reader.nextDouble());
                } else if (token.equals("totaldist")) {
                    totalDist = reader.nextInt();
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
            return new FlightData(flightId, start, place, end, duration, lon, lat, kmlPath, maxDist, maxDive, maxHeight, maxSpeed, totalDist);
        }

        @Override
        protected FlightData doInBackground(String... strings) {
            // Any failure in the request or in parsing is caught below as Throwable and turned
            // into a null result.
            try {
                //your web service url
                URL url = new URL(strings[0]);
                //Establishing web connection
                final HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
                connection.setDoInput(true);
                // setDoOutput(true) is required for getOutputStream below, which sends the form
                // body.
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                connection.connect();

                //Write OutputStream
                final OutputStream outputStream = connection.getOutputStream();

                // Write bytes to the output stream
                outputStream.write(("flightId=" + flightId.toString()).getBytes());
                // Empty the buffer and force whatever is in there to be written out
                outputStream.flush();
                // Closing the stream completes the request body before the reply is read.
                outputStream.close();

                //Reading InputStream
                final InputStream inputStream = connection.getInputStream();
                JsonReader reader = new JsonReader(new InputStreamReader(inputStream, "UTF-8"));
                try {
                    return parseFlight(reader);
                } finally {
                    // Runs whether parsing returns or throws, so the reader and the connection are
                    // released either way.
                    reader.close();
                    connection.disconnect();
                }
            } catch (Throwable e) {
                e.printStackTrace();
                Log.i(FlightMapsActivity.this.toString(), "Connect error!");
                return null;
            }
        }

        @Override
        protected void onPostExecute(final FlightData flightData) {
            super.onPostExecute(flightData);
            progressDialog.dismiss();
            // The map comes with onMapReady; a download that finishes first waits for it.
            if (map == null) {
                ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        // Re-enters this method with the same data once the map is delivered; if
                        // map is still null at that point, it simply waits again.
                        onPostExecute(flightData);
                    }
                });
                return;
            }
            // A reply without lat draws nothing and shows no toast; only a null result, from a
            // failed request, shows the error toast.
            if (flightData != null && flightData.getLat() != null) {
                // lat and lon arrive as JSON strings and are converted to doubles here.
                LatLng home = new LatLng(Double.parseDouble(flightData.getLat()), Double.parseDouble(flightData.getLon()));
                String marker_text = flightData.getPlace() + "(" + flightData.getStart() + ")";
                map.addMarker(new MarkerOptions()
                        .position(home)
                        .title("Home")
                        .snippet(marker_text));

                // Moves the camera to the marker's point at zoom level 16.
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(flightData.getLat()), Double.parseDouble(flightData.getLon())), 16));
                TextView flight_info = (TextView) findViewById(R.id.flight_map_info);
                flight_info.setText(flightData.getStart() + " | " + flightData.getKmlPath());
                ((TextView) findViewById(R.id.max_distance_flight)).setText(flightData.getMaxDist().toString() + "m");
                ((TextView) findViewById(R.id.max_dive_flight)).setText(flightData.getMaxDive().toString() + "m");
                ((TextView) findViewById(R.id.max_height_flight)).setText(flightData.getMaxHeight().toString() + "m");
                ((TextView) findViewById(R.id.max_speed_flight)).setText(flightData.getMaxSpeed().toString() + "km/h");
                ((TextView) findViewById(R.id.total_distance_flight)).setText(flightData.getTotalDist().toString() + "m");
                // Only a flight with a KML path gets its track drawn; the URL is that path plus
                // .kml under the KML host.
                if (flightData.getKmlPath() != null) {
                    KmlDownloadTask kmlDownloadTask = new KmlDownloadTask("https://kml.api.example/" + flightData.getKmlPath() + ".kml");
                    kmlDownloadTask.execute();
                }
            } else if (flightData == null) {
                Toast.makeText(FlightMapsActivity.this, getString(R.string.error_getting_data), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown before the request starts; every onPostExecute path dismisses it.
            progressDialog.setMessage(getString(R.string.download_progress));
            progressDialog.show();
        }
    }

    /**
     * Fetches a KML file as bytes in the background, then parses it into a layer on the activity's
     * map on the main thread. The URL comes through the constructor, so execute() is called
     * without arguments.
     */
    private class KmlDownloadTask extends AsyncTask<String, Void, byte[]> {
        private final String url;

        public KmlDownloadTask(String url) {
            this.url = url;
        }

        @Override
        protected void onPostExecute(byte[] kmlBytes) {
            // Download failed, nothing to show
            if (kmlBytes == null) {
                return;
            }
            try {
                // Uses the map field directly; this task is only started from FlightDataTask after
                // map was checked to be non-null.
                KmlLayer kmlLayer = new KmlLayer(map, new ByteArrayInputStream(kmlBytes), getApplicationContext());
                kmlLayer.addLayerToMap();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ArrayIndexOutOfBoundsException e) {
                // This exception from building the layer is only logged, like the parse and I/O
                // errors above.
                Log.e("FlightMapsActivity", "Nem elérhető a KML-je!");
            }
        }

        @Override
        protected byte[] doInBackground(String... strings) {
            // Stays null if the download throws, which onPostExecute treats as nothing to show.
            byte[] content = null;
            InputStream is;

            try {
                URL kml = new URL(url);
                is = kml.openStream();
                ByteArrayOutputStream ostream = new ByteArrayOutputStream();

                // Copies in chunks of up to 16384 bytes until read returns -1; a 40000-byte file
                // needs at least three reads, of 16384, 16384 and 7232 bytes.
                byte[] buffer = new byte[16384];

                for (int len; (len = is.read(buffer, 0, buffer.length)) != -1; ) {
                    ostream.write(buffer, 0, len);
                }
                is.close();
                Log.d("FlightMapsActivity", "doInBackground: " + ostream);
                ostream.flush();
                content = ostream.toByteArray();

            } catch (IOException e) {
                e.printStackTrace();
            }

            return content;
        }
    }

}
