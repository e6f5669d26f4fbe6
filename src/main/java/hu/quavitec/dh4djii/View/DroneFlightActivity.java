/*
 * Shows the flight list of one drone and opens a map for a tapped flight. onCreate reads the drone
 * id and a JSON payload from the launching intent, builds an empty list adapter and starts
 * FlightListTask. The task POSTs the drone id and paging values over HTTPS and streams the JSON
 * array reply into FlightRecord objects off the main thread. It hands the records to the adapter
 * in onPostExecute. The adapter, droneName and jsonData are shared by onCreate, the task and the
 * click handler, so the adapter must exist before the task starts.
 */
package hu.quavitec.dh4djii.View;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.JsonReader;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import hu.quavitec.dh4djii.PreferenceStore;
import hu.quavitec.dh4djii.R;
import hu.quavitec.dh4djii.Service.DeviceIdProvider;
import hu.quavitec.dh4djii.View.adapter.FlightListAdapter;
import hu.quavitec.dh4djii.View.model.FlightRecord;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class DroneFlightActivity extends AppCompatActivity {

    private FlightListAdapter flightAdapter;
    /**
     * page and pageSize are sent as they are; nothing in this class changes them, so every request
     * asks for page 1 with pagesize 0.
     */
    private Integer page=1;
    int pageSize=0;
    private Integer droneId;
    private String droneName;
    private JSONObject jsonData;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_drone_flight);

        Intent i = getIntent();
        // The droneId extra must be a decimal string; Integer.parseInt throws
        // NumberFormatException if it is missing or not a number, and this method doesn't catch
        // that.
        droneId = Integer.parseInt(i.getStringExtra("droneId"));

        droneName=PreferenceStore.getDroneName(getApplicationContext(), droneId);
        try {

        // A jsonData extra that isn't a JSON object throws JSONException, which skips everything
        // below, including the download, the click listener and the toolbar setup.
        jsonData = new JSONObject(i.getStringExtra("jsonData"));

        String deviceId = new DeviceIdProvider().getDeviceId(getApplicationContext());
        // Without a device id the server isn't contacted; the user sees a short toast and the
        // activity closes.
        if (!deviceId.equals("")) {

            String url = "https://service.example:8181/backend-web/webresources/restservices/getDroneFlightList_ws/" + deviceId;

            //DOWNLOADING FLIGHTLIST ROUTINE
            flightAdapter = new FlightListAdapter(new ArrayList<FlightRecord>(), this);
                ListView lv = (ListView) findViewById(R.id.droneflight_list);
                lv.setAdapter(flightAdapter);

            AdapterView.OnItemClickListener flightClickListener = new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView parent, View v, int position, long id) {

                    // position indexes the adapter's current items, so the id comes from the list
                    // last set in onPostExecute.
                    Integer flightId = flightAdapter.getItem(position).getRecordId();

                    Intent intent = new Intent(DroneFlightActivity.this, FlightMapsActivity.class);
                    intent.putExtra("flightId", flightId);
                    intent.putExtra("jsonData", jsonData.toString());
                    intent.putExtra("droneName", droneName);
                    // Passes the whole jsonData text and the drone name on, and expects a result
                    // back under request code 103.
                    startActivityForResult(intent, 103);
                }
            };
            lv.setOnItemClickListener(flightClickListener);

            FlightListTask task = new FlightListTask();
            task.execute(url);

            Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
            // For a drone named X with id 7, the subtitle reads drone:X(7).
            myToolbar.setSubtitle("drone:"+droneName+"("+droneId.toString()+")");
            setSupportActionBar(myToolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        } else {
            Toast.makeText(this, "Unable to reach server for datas!", Toast.LENGTH_SHORT).show();
            finish();
        }
        } catch (JSONException e) {
        }
    }


        /**
         * Runs once per execute call: onPreExecute and onPostExecute run on the main thread and
         * doInBackground on a worker thread, so all UI work stays in the first and last.
         */
        private class FlightListTask extends AsyncTask<String, Void, List<FlightRecord>> {
            /**
             * Created with the activity as its context when the task is constructed; it is shown
             * before the download and dismissed when the result arrives.
             */
            private final ProgressDialog progressDialog = new ProgressDialog(DroneFlightActivity.this);

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    progressDialog.setMessage(getString(R.string.download_progress));
                    progressDialog.show();
                }




                /**
                 * Reads one JSON object from the reader's current position, keeping flightId,
                 * start, end, place and duration and skipping every other key. Keys missing from
                 * the object leave their defaults of -1, null, null, null and 0.
                 */
                public FlightRecord parseFlight(JsonReader reader) throws IOException {
                    int flightId= -1;
                    String place = null;
                    int duration=0;
                    Date start = null;
                    Date end = null;
                    // Expects timestamps with milliseconds and a numeric zone offset such as
                    // +0100; text that doesn't fit leaves that date null and is only logged.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ");


                    reader.beginObject();

                    while (reader.hasNext()) {
                        String name = reader.nextName();
                        if (name.equals("flightId")) {
                            flightId = reader.nextInt();
                        } else if (name.equals("start")){
                            try {
                                start = sdf.parse(reader.nextString());
                            } catch (ParseException e) {
                                e.printStackTrace();
                                Log.i(DroneFlightActivity.this.toString(),"date error!");
                            }
                        }  else if (name.equals("end")){
                            try {
                                end = sdf.parse(reader.nextString());
                            } catch (ParseException e) {
                                e.printStackTrace();
                                Log.i(DroneFlightActivity.this.toString(),"date error!");
                            }
                        } else if (name.equals("place")) {
                            place = reader.nextString();
                        } else if (name.equals("duration") ) {
                            duration = reader.nextInt();
                        } else {
                            // skipValue consumes the whole value of an unknown key, nested ones
                            // included, so the reader stays aligned on the next name.
                            reader.skipValue();
                        }
                    }
                    reader.endObject();
                    return new FlightRecord(flightId, start, place, end, duration);
                }


            /**
             * Returns the parsed list, an empty list for an empty array, or null on any failure,
             * because every Throwable, parse errors included, is caught here.
             */
            @Override
            protected List<FlightRecord> doInBackground(String... urls) {
                HttpsURLConnection urlConnection = null;
                List<FlightRecord> flights = new ArrayList<>();
                try {
                    URL url = new URL(urls[0]);
                    urlConnection = (HttpsURLConnection)url.openConnection();
                    urlConnection.setDoInput(true);
                    // setDoOutput is what allows the form parameters to be written into the POST
                    // body below.
                    urlConnection.setDoOutput(true);

                    urlConnection.setRequestMethod("POST");
                    urlConnection.connect();

                    OutputStream os = urlConnection.getOutputStream();
                    // Example: droneId 5, page 1 and pageSize 0 give droneId=5&page=1&pagesize=0,
                    // written with the platform default charset and without URL encoding.
                    String paramData = "droneId=" + droneId.toString() + "&page=" + page.toString() + "&pagesize=" + pageSize;
                    os.write(paramData.getBytes());
                    os.flush();
                    os.close();

                    InputStream responseBody = urlConnection.getInputStream();
                    InputStreamReader responseBodyReader =
                            new InputStreamReader(responseBody, "UTF-8");
                    JsonReader jsonReader = new JsonReader(responseBodyReader);
                    // The finally block closes the reader and disconnects even if parsing throws
                    // part way through; that exception still reaches the catch below.
                    try {
                        flights = parseFlights(jsonReader);
                    } finally {
                        jsonReader.close();
                        urlConnection.disconnect();
                    }

                } catch (Throwable e) {
                    e.printStackTrace();
                    Log.i(DroneFlightActivity.this.toString(),"Connect error!");
                    return null;
                }

                return flights;
            }


            @Override
            protected void onPostExecute(List<FlightRecord> result) {
                super.onPostExecute(result);
                progressDialog.dismiss();
                // On failure, result is null and is passed to setItems unchanged.
                flightAdapter.setItems(result);
                flightAdapter.notifyDataSetChanged();
            }



            /**
             * Expects the reply to be a top-level JSON array and parses its elements in order with
             * parseFlight; any other top-level value makes beginArray throw.
             */
            public List<FlightRecord> parseFlights(JsonReader reader) throws IOException {
                List<FlightRecord> flights = new ArrayList<>();

                reader.beginArray();
                while (reader.hasNext()) {
                    flights.add(parseFlight(reader));
                }
                reader.endArray();
                return flights;
            }
        }
    }
