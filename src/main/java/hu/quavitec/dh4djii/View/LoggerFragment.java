/*
 * Drives the drone logbook screen. It shows the user's name, drone count and a spinner of their
 * drones, and lets them register a drone, take off, land, view stats and flights, and set a drone
 * photo. Each server action posts a form with OkHttp to an endpoint keyed by the device id. Its
 * callback runs on a worker thread, so UI changes go through runOnUiThread or showSnackbar. Flight
 * state lives both in the inFlight field and in the PreferenceStore keys inFlight, flightId and
 * startTime, which lets bindViews resume a flight and its timer after a restart. Drone photos are
 * cached as Base64 text in per-drone files and checked against the server's MD5, and PhotoCallback
 * and DronePhotoUpdater fetch and store a fresh copy on a mismatch.
 */
package hu.quavitec.dh4djii.View;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.flaviofaria.kenburnsview.KenBurnsView;
import com.google.android.material.snackbar.Snackbar;

import hu.quavitec.dh4djii.PreferenceStore;
import hu.quavitec.dh4djii.R;
import hu.quavitec.dh4djii.Service.DeviceIdProvider;

import hu.quavitec.dh4djii.Service.UserAgentHeader;
import hu.quavitec.dh4djii.landing.FlightEvent;
import hu.quavitec.dh4djii.landing.FlightEventStore;
import hu.quavitec.dh4djii.landing.SavedLanding;
import hu.quavitec.dh4djii.landing.SavedLandingUploader;

import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.SmartLocation;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static android.app.Activity.RESULT_OK;

/**
 * The host activity must implement OnFragmentInteractionListener, which onAttach checks. userData
 * must be supplied through setUserData, or through a saved bundle, before onCreateView reaches
 * showUserData.
 */
public class LoggerFragment extends Fragment {

    /**
     * Mirrors the inFlight preference. A successful take-off sets it true and resetFlightState
     * sets it false, and bindViews rereads it from preferences. It gates confirmTakeOff,
     * confirmLanding, onResume and updateFlightTimer.
     */
    private Boolean inFlight = false;
    private Uri photoUri;
    private Button newDroneButton,takeOffButton,landButton,droneStatButton,flightsButton;
    /**
     * Maps each drone's display name to its server id. Names are the keys, so two drones with the
     * same name both resolve to the id put last.
     */
    private HashMap<String,String> droneIds;
    private Spinner droneSpinner;
    /**
     * Server user record: fullName plus a drones array whose items carry droneName, dronId and
     * photoBASE64md5. onSaveInstanceState keeps it as text in the bundle.
     */
    private JSONObject userData;
    private KenBurnsView backgroundView;
    private TextView nameView,droneCountView,flightTimeView,droneInAirView;
    /**
     * Package-private so DronePhotoUpdater can set the image when PhotoCallback's response
     * arrives.
     */
    ImageView dronePhoto;
    /**
     * Assigned only by startTimer. Cancelled by resetFlightState, onSaveInstanceState and onDestroy.
     */
    private Timer timer;

    // Handle camera photo upload
    private Boolean uploadPhoto(String username, final String droneId, final Bitmap photo ) {

        // An empty device id means no request is made and the user only sees a toast. The method
        // returns true on every path, so the upload's outcome reaches the user only through the
        // callback's snackbar.
        String deviceId = new DeviceIdProvider().getDeviceId(getActivity().getApplicationContext());

        if (!deviceId.equals("")) {
            String url = "https://flights.example:8181/flight-web/webresources/registration/uploadDronePhoto_ws/" + deviceId;

            OkHttpClient client = new OkHttpClient();

            // The bitmap is re-encoded as JPEG at quality 90 and sent as Base64 text in
            // photoBASE64. For example, 3000 JPEG bytes become 4000 Base64 characters, plus the
            // line breaks that Base64.DEFAULT inserts every 76 characters.
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            photo.compress(Bitmap.CompressFormat.JPEG, 90, stream);
            byte[] photoBytes = stream.toByteArray();

            FormBody formBody = new FormBody.Builder()
                    .add("username",username)
                    .add("droneId",droneId)
                    .add("photoBASE64",Base64.encodeToString(photoBytes, Base64.DEFAULT))
                    .build();
            Request request = new Request.Builder()
                    .addHeader("User-Agent",new UserAgentHeader("hu.quavitec.dh4djii", "2.7").value)
                    .url(url)
                    .post(formBody)
                    .build();

            // The wait dialog covers the screen until the callback dismisses it, on failure or on
            // response.
            final ProgressDialog dialog = ProgressDialog.show(getContext(), "", getString(R.string.server_wait), true);

            client.newCall(request).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    e.printStackTrace();
                    Log.e(e.toString(), "uploaddronephoto");
                    dialog.dismiss();
                    showSnackbar(getString(R.string.noconnection));
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    dialog.dismiss();
                    // A non-2xx status closes the body and throws, which ends the callback. The
                    // server can also report an error in a 2xx body containing errorMessage, and
                    // that case also shows the no-connection message.
                    if (!response.isSuccessful()) {
                        response.close();
                        showSnackbar(getString(R.string.noconnection));
                        throw new IOException("Unexpected code " + response);
                    }
                    else if (response.body().string().contains("errorMessage")) {
                        showSnackbar(getString(R.string.noconnection));
                        return;
                    }

                    showSnackbar(getString(R.string.photoupload_success));
                    dialog.dismiss();

                }
            });
        }
        else
        {
            Toast.makeText(getActivity(), getString(R.string.couldnt_connect), Toast.LENGTH_SHORT).show();
        }

        return true;
    }

    /**
     * Starts a flight for the drone selected in the spinner, at the given location. It is called
     * only from the location listener in fetchLocationAndTakeOff.
     */
    private void takeOff(Location loc) {
        String deviceId = new DeviceIdProvider().getDeviceId(getActivity().getApplicationContext());
        // The event time is local time with no zone, taken when the request is built. The
        // startTime used by the flight timer is taken later, when the server answers.
        String eventDateTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH).format(new Date());

        if (!deviceId.equals("")) {
            String url = "https://flights.example:8181/flight-web/webresources/realTimeFlight/takeOff_ws/" + deviceId;
            // The spinner holds names; droneIds turns the selected name into the server id that
            // the form needs.
            String droneId = droneIds.get(droneSpinner.getSelectedItem().toString());

            OkHttpClient client = new OkHttpClient();


            FormBody formBody = new FormBody.Builder()
                    .add("droneId", droneId)
                    .add("lat", String.valueOf(loc.getLatitude()))
                    .add("lng", String.valueOf(loc.getLongitude()))
                    .add("needDocumentByEmail", String.valueOf(false))
                    .build();
            Request request = new Request.Builder()
                    .addHeader("User-Agent",new UserAgentHeader("hu.quavitec.dh4djii", "2.7").value)
                    .url(url)
                    .post(formBody)
                    .build();

            final ProgressDialog dialog = ProgressDialog.show(getContext(), "", getString(R.string.server_wait), true);

            client.newCall(request).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    e.printStackTrace();
                    Log.e(e.toString(), "takeOff");
                    showSnackbar(getString(R.string.couldnt_connect));
                    dialog.dismiss();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    dialog.dismiss();
                    // A non-2xx status throws before any flight state is stored, so the app still
                    // counts the drone as on the ground.
                    if (!response.isSuccessful()) {
                        response.close();
                        throw new IOException("Unexpected code " + response);
                    }

                    String resp = response.body().string();
                    // A body with errorMessage ends the take-off silently: no state is stored and
                    // the dialog is already dismissed.
                    if( resp.contains("errorMessage") ) return;

                    try {
                        JSONObject takeOffResponse = new JSONObject(resp);
                        final String flightId = takeOffResponse.getString("flightId");

                        // Persisting inFlight, flightId and startTime lets bindViews show the
                        // flight and restart the timer when the fragment is recreated. startTime
                        // is in epoch milliseconds and is read by updateFlightTimer.
                        PreferenceStore.put(getContext(), "inFlight", true);
                        PreferenceStore.put(getContext(), "flightId", takeOffResponse.getString("flightId") );
                        PreferenceStore.put(getContext(), "startTime", new Date().getTime() );
                        inFlight = true;

                        // A local FlightEvent marked active records the take-off time in
                        // FlightEventStore. handleLanding later saves a matching event with
                        // STATUS_NONE.
                        FlightEvent takeOffEvent = new FlightEvent();
                        takeOffEvent.updateStatus( FlightEvent.STATUS_ACTIVE );
                        takeOffEvent.assignDateTime( eventDateTime );

                        FlightEventStore.getInstance().saveEvent( takeOffEvent );

                        // The label must be changed on the UI thread, because this callback runs
                        // on an OkHttp worker thread.
                        LoggerFragment.this.getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                droneInAirView.setText(getString( R.string.drone_is_in_the_air, flightId ));
                            }
                        });

                        // Called here from the worker thread; each tick of the timer posts its
                        // work to the UI thread itself.
                        startTimer();
                        showSnackbar(getString(R.string.takeoff_success) + flightId);
                    }
                    catch(JSONException e) {
                        e.printStackTrace();
                        Log.e(e.toString(), "takeOff");
                    }

                    dialog.dismiss();
                }

            });
        }
        else
        {
            Toast.makeText(getActivity(), getString(R.string.couldnt_connect), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Runs on the OkHttp worker thread, called from sendLanding. Both branches end in
     * resetFlightState, so the local flight is cleared even when the server body reports an error.
     * Only a body without errorMessage stores a landing FlightEvent.
     */
    private void handleLanding( String resp, String eventDateTime ) {

        if( resp.contains("errorMessage") ) {
            showSnackbar(getString(R.string.land_failure) + resp);
        } else {
            showSnackbar(getString(R.string.land_success));

            FlightEvent landEvent = new FlightEvent();
            landEvent.assignDateTime( eventDateTime );
            landEvent.updateStatus( FlightEvent.STATUS_NONE );

            FlightEventStore.getInstance().saveEvent( landEvent );
        }

        resetFlightState();
    }

    /**
     * Opens registration with the drone-type list as the userData extra. Its result returns to
     * onActivityResult under request code 102.
     */
    private void openRegistration(JSONArray droneTypes) {
        Intent i = new Intent(getActivity(), DroneRegistrationActivity.class);
        i.putExtra("userData", droneTypes.toString());
        startActivityForResult(i,102);
    }

    /**
     * Caches a drone photo as its Base64 text in the app's files directory under drone_photo_ plus
     * the drone id. The spinner listener and showUserData read and hash this same file.
     * FileOutputStream truncates an existing file, so a new photo replaces the old one. Base64
     * text is ASCII, so the default charset does not change its bytes. Returns false when the
     * write throws.
     */
    Boolean savePhoto(String photo, String droneId) {
        File droneFile = new File(getContext().getFilesDir(), "drone_photo_" + droneId);
        try {
            droneFile.createNewFile();

            FileOutputStream fos = new FileOutputStream(droneFile);
            fos.write(photo.getBytes());
            fos.flush();
            fos.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

    }

    public LoggerFragment() {
        // Required empty public constructor
    }

    /**
     * Looks up every view, installs the photo and spinner listeners, and restores flight state
     * from preferences. It must run before setClickListeners and showUserData, which use the
     * fields it assigns.
     */
    private void bindViews(View view) {
        backgroundView = view.findViewById( R.id.login_background );

        // Load the image only when there's enough free memory
        Runtime rt = Runtime.getRuntime();
        // Free heap in whole MB is the heap ceiling minus the heap in use. For example, a 256 MB
        // ceiling with 64 MB allocated and 16 MB of that free gives 256 - 48 = 208 MB, which is
        // above the threshold, so the background is loaded.
        long availableHeapSizeinMB = rt.maxMemory() / 1048576L - ((rt.totalMemory() - rt.freeMemory()) / 1048576L);


            Log.i("LoggerFragment: ", "availableHeapSizeinMB: " + Long.toString(availableHeapSizeinMB));

        // an available memory of 54 mb is enough to load with kenburnsview
        if (availableHeapSizeinMB > 54) {
            try {
                // API 23 and later get the full background drawable; older versions get the
                // launcher icon instead.
                if( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    backgroundView.setImageResource(R.drawable.loginbackground);
                } else {
                    backgroundView.setImageResource(R.mipmap.ic_launcher);
                }
            }
            catch (OutOfMemoryError e){
                // not enough memory, just leaving the background view just blank
                Log.i("LoggerFragment:","Memory is not enough for kenburnsview");
            }
        }

        nameView = view.findViewById( R.id.name_logger );
        droneCountView = view.findViewById( R.id.dronecount_logger );
        flightTimeView = view.findViewById( R.id.flighttime_logger );
        dronePhoto = view.findViewById( R.id.profilepic_drone );
        dronePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            // The chooser opens only once drones are loaded and the selected name maps to a
            // non-empty id.
            if (droneIds !=null) {
                if (droneIds.size() > 0 && !droneIds.get(droneSpinner.getSelectedItem().toString()).equals("")) {
                    showPhotoChooser();
                }
            }
            }
        });
        droneSpinner = view.findViewById( R.id.dronespinner_logger );
        droneSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each selection checks the cached photo for that drone. The file text is hashed
                // and compared with the photoBASE64md5 that userData holds for the drone. On a
                // match the cached photo is decoded and shown. On any mismatch, including a
                // missing file, fetchDronePhoto runs, and its callback replaces both the image and
                // the file.
                final String droneId = droneIds.get(droneSpinner.getSelectedItem().toString());

                try {
                    JSONArray dronesFromPref = userData.getJSONArray("drones");
                    File droneFile = new File(getContext().getFilesDir(), "drone_photo_" + droneId);
                    StringBuilder sbDroneFile = new StringBuilder();
                    try {
                        // A missing or unreadable file is ignored and leaves the text empty.
                        // readLine drops the line breaks, so the hash and the decode both use the
                        // joined Base64 text.
                        FileInputStream fis = new FileInputStream(droneFile);
                        BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
                        String line;
                        while ((line = reader.readLine()) != null) {
                            sbDroneFile.append(line);
                        }
                        fis.close();
                    } catch (IOException e) {}

                    // Stays empty when no drone in userData has this id. A 32-character digest
                    // never equals an empty string, so the photo is then fetched.
                    String serverMD5="";

                    for (int i = 0; i < dronesFromPref.length(); i++) {
                        JSONObject drone = dronesFromPref.getJSONObject(i);
                        if( drone.getString("dronId").equals( droneId ) ) {
                            // Found the server MD5 of the photo
                            serverMD5=drone.getString("photoBASE64md5");
                            break;
                        }

                    }
                    String results = md5(sbDroneFile.toString());
                    // Check the MD5 for integrity
                    if (!results.equals( serverMD5 )) {

                        // If it doesn't match then fetch the photo again from the server
                        fetchDronePhoto(droneId);
                        return;
                    }

                    // Base64 text without line breaks still decodes. decodeByteArray returns null
                    // for bytes it cannot read as an image, which leaves the view empty.
                    byte[] photoBytes = Base64.decode(sbDroneFile.toString(), Base64.DEFAULT);
                    Bitmap photo = BitmapFactory.decodeByteArray(photoBytes, 0, photoBytes.length);
                    dronePhoto.setImageBitmap(photo);

                }
                catch(JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        newDroneButton = view.findViewById( R.id.newDrone_button );
        takeOffButton = view.findViewById( R.id.takeoff_logger );
        landButton = view.findViewById( R.id.land_logger );
        droneStatButton = view.findViewById( R.id.dronestat_viewer );
        flightsButton = view.findViewById( R.id.flights_browser );


        // Restores the flight state that takeOff saved, so a flight that outlives the fragment
        // keeps its label and its timer. The label is set only when the view was found in the
        // layout.
        inFlight = PreferenceStore.getBoolean(getContext(), "inFlight" );
        droneInAirView = view.findViewById( R.id.drone_in_air );

        if( droneInAirView != null ) {
            droneInAirView.setText( inFlight ? getString( R.string.drone_is_in_the_air, PreferenceStore.getString(getContext(), "flightId" ) ) : "" );
        }

        if( inFlight ) {
            startTimer();
        }

    }

    /**
     * Passes the drone id and the full userData text. It shares request code 102 with
     * registration; onActivityResult changes the spinner only when a registered drone id was left
     * in preferences.
     */
    private void openFlightActivity(String droneId) {
        Intent i = new Intent(getActivity(), DroneFlightActivity.class);
        i.putExtra("droneId", droneId);
        i.putExtra("jsonData", userData.toString());
        startActivityForResult(i,102);
    }

    /**
     * Fills the spinner with drone names in array order and rebuilds droneIds from scratch. The
     * new adapter replaces any earlier list, and then the position saved by onSaveInstanceState is
     * restored if it still fits.
     */
    private void populateDrones(JSONArray drones) throws JSONException {
        List<String> dronenames = new ArrayList<>();
        droneIds = new HashMap<>();

        for (int i = 0; i < drones.length(); i++) {
            JSONObject drone = drones.getJSONObject(i);
            dronenames.add(drone.getString("droneName"));
            droneIds.put(drone.getString("droneName"), drone.getString("dronId"));
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_dropdown_item, dronenames);
        droneSpinner.setAdapter(adapter);

        // Try setting previous drone selection if available
        // NullPointerException is thrown when no selection has been stored yet
        try {
            Integer selectedDrone = PreferenceStore.getInt(getContext(), "selectedDrone");
            // The bound check drops a saved position when the list has shrunk. For example, a
            // saved position 3 with only 2 drones keeps the default selection.
            if (selectedDrone < droneSpinner.getAdapter().getCount()) {
                droneSpinner.setSelection(selectedDrone);
            }
        }
        catch(NullPointerException e) {}

    }

    /**
     * Asks the server for one drone's record. PhotoCallback dismisses the dialog, decodes
     * photoBASE64 and passes the bitmap to DronePhotoUpdater, which shows it and rewrites the
     * cached file.
     */
    private void fetchDronePhoto(String droneId) {
        String deviceId = new DeviceIdProvider().getDeviceId(getActivity().getApplicationContext());

        if (!deviceId.equals("")) {
            String url = "https://flights.example:8181/flight-web/webresources/realTimeFlight/drone_ws/" + deviceId;

            OkHttpClient client = new OkHttpClient();

            FormBody formBody = new FormBody.Builder()
                    .add("droneId", droneId)
                    .build();
            Request request = new Request.Builder()
                    .addHeader("User-Agent",new UserAgentHeader("hu.quavitec.dh4djii", "2.7").value)
                    .url(url)
                    .post(formBody)
                    .build();

            final ProgressDialog dialog = ProgressDialog.show(getContext(), "", getString(R.string.server_wait), true);

            client.newCall(request).enqueue(new PhotoCallback(this, dialog, droneId));
        }
        else
        {
            Toast.makeText(getActivity(), getString(R.string.couldnt_connect), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts the drone id and shows the raw response text in a DroneStatDialogFragment. No progress
     * dialog is shown, and failures, including a body with errorMessage, are only logged.
     */
    private void showDroneStat(String droneId) {
        String deviceId = new DeviceIdProvider().getDeviceId(getActivity().getApplicationContext());

        if (!deviceId.equals("")) {
            String url = "https://flights.example:8181/flight-web/webresources/restservices/getDroneStat_ws/" + deviceId;

            OkHttpClient client = new OkHttpClient();

            FormBody formBody = new FormBody.Builder()
                    .add("droneId", droneId)
                    .build();
            Request request = new Request.Builder()
                    .addHeader("User-Agent",new UserAgentHeader("hu.quavitec.dh4djii", "2.7").value)
                    .url(url)
                    .post(formBody)
                    .build();

            client.newCall(request).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    e.printStackTrace();
                    Log.e(e.toString(), "getDroneStat");
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (!response.isSuccessful()) {
                        response.close();
                        throw new IOException("Unexpected code " + response);
                    }

                    final String resp = response.body().string();
                    if( resp.contains("errorMessage") ) {
                        Log.e("getDroneStat", resp );
                    } else {

                        DroneStatDialogFragment newFragment = DroneStatDialogFragment.newInstance(
                                "Drone stat", resp);
                        newFragment.show(getFragmentManager(), "drone_stat");
                    }
                }
            });
        }
        else
        {
            Toast.makeText(getActivity(), getString(R.string.couldnt_connect), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Hex-encodes the MD5 of the string's bytes as 32 lowercase characters, two for each of the 16
     * digest bytes. Masking before the shift keeps sign extension out. For example, the byte 0xA7
     * (-89) gives (0xA7 & 0xf0) >> 4 = 10, which is 'a', and 0xA7 & 0x0f = 7, which is '7'.
     * Returns null only when the MD5 algorithm is unavailable.
     */
    private String md5(String string) {
        try {
            final char[] HEX = {'0', '1', '2', '3', '4', '5', '6',
                    '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

            MessageDigest md = MessageDigest.getInstance("MD5");
            md.reset();
            md.update(string.getBytes());

            byte[] hash = md.digest();
            int n = hash.length;
            StringBuilder sb = new StringBuilder(n << 1);
            for (int i=0; i<n; i++) {
                sb.append(HEX[(hash[i] & 0xf0) >> 4]);
                sb.append(HEX[hash[i] & 0x0f]);
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Needs the fragment's activity and view: getView is null before onCreateView and after the
     * view is destroyed.
     */
    void showSnackbar(final String msg) {
        // Request callbacks call this on a worker thread; the snackbar is made on the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                Snackbar.make(getView(), msg, Snackbar.LENGTH_LONG).show();
            }
        });
    }

    // Show dialog to upload photo taken by phone, or selected from gallery
    private void showPhotoChooser() {
        // Items are matched by their text rather than by their index, so each branch compares
        // against the string resource its item was built from. Camera results return under request
        // code 100 and gallery picks under 101, and onActivityResult handles both.
        final CharSequence[] options = { getString(R.string.take_photo), getString(R.string.choose_from_gallery),getString(R.string.cancel) };
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (options[item].equals(getString(R.string.take_photo))) {
                    dialog.dismiss();
                    // check if phone has camera
                    Boolean isCam = getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
                    if (!isCam) {
                        Toast.makeText(getContext(), getString(R.string.camera_not_supported), Toast.LENGTH_LONG).show();
                    } else {
                        Intent cameraIntent = new  Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);

                        startActivityForResult(cameraIntent, 100);
                    }

                } else if (options[item].equals(getString(R.string.choose_from_gallery))) {
                    dialog.dismiss();
                    Intent intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                    // setType on the ACTION_PICK intent limits the pick to images.
                    intent.setType("image/*");
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                    startActivityForResult(intent, 101);

                } else if (options[item].equals(getString(R.string.cancel))) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * Fills the name and count labels, loads the spinner, and then loads the selected drone's
     * photo with the same cached-file and MD5 check that the spinner listener uses. userData needs
     * fullName and drones, or the JSONException is caught in onCreateView and the labels stay
     * unfilled.
     */
    private void showUserData() throws JSONException {
            String fullName = userData.getString("fullName");
            JSONArray drones = userData.getJSONArray("drones");

            nameView.setText(getString(R.string.welcome_text_placeholder, fullName));
            droneCountView.setText(getString(R.string.dronesregistered_placeholder, drones.length()));
            populateDrones( drones );

            String droneId;
            if (droneIds.size() > 0 && droneSpinner != null) {

                if (droneSpinner.getSelectedItem() == null) {

                    // Before the spinner has a selection, the id comes from the first HashMap
                    // entry. That entry follows HashMap order, not the spinner's order.
                    droneId = droneIds.entrySet().iterator().next().getValue();
                } else {
                    droneId = droneIds.get(droneSpinner.getSelectedItem().toString());
                }

                File droneFile = new File(getContext().getFilesDir(), "drone_photo_" + droneId);
                StringBuilder sbDroneFile = new StringBuilder();
                try {
                    FileInputStream fis = new FileInputStream(droneFile);
                    BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        sbDroneFile.append(line);
                    }
                    fis.close();
                } catch (IOException e) {}

                String serverMD5="";

                for (int i = 0; i < drones.length(); i++) {
                    JSONObject drone = drones.getJSONObject(i);
                    if( drone.getString("dronId").equals( droneId ) ) {
                        // Found the server MD5 of the photo
                        serverMD5=drone.getString("photoBASE64md5");
                        break;
                    }

                }

                // A mismatch returns before decoding, so the image stays as it is until
                // PhotoCallback delivers the fresh photo.
                String results = md5(sbDroneFile.toString());
                // Check the MD5 for integrity
                if (!results.equals( serverMD5 )) {

                    // If it doesn't match then fetch the photo again from the server
                    fetchDronePhoto(droneId);
                    return;
                }

                byte[] photoBytes = Base64.decode(sbDroneFile.toString(), Base64.DEFAULT);
                Bitmap photo = BitmapFactory.decodeByteArray(photoBytes, 0, photoBytes.length);
                dronePhoto.setImageBitmap(photo);
            }
    }

    /**
     * Shows a location wait dialog and asks SmartLocation for a single fix. The listener dismisses
     * the dialog and sends the take-off with that location. An IllegalArgumentException from the
     * take-off is caught, and the dialog is dismissed.
     */
    private void fetchLocationAndTakeOff() {
        final ProgressDialog dialog = ProgressDialog.show(getContext(), "", getString(R.string.getting_location), true);

        SmartLocation.LocationControl lc = SmartLocation.with(getContext()).location();
        lc.oneFix();
        lc.start(new OnLocationUpdatedListener() {
            @Override
            public void onLocationUpdated(Location location) {
                try {
                    dialog.dismiss();
                    takeOff(location);
                }
                catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    dialog.dismiss();
                }
            }
        });
    }

    private void confirmLanding() {
        // msg stays 0 only when the confirm dialog is shown. Otherwise it holds the reason shown
        // in the snackbar, and having no drones is checked before being in the air.
        int msg = 0;
        if (droneIds.size() > 0) {
            // if there is a drone defined
            if (inFlight) {
                // Check if a drone is in the air
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                        .setTitle(getString(R.string.land))
                        .setMessage(R.string.land_sure)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Only the positive button sends the landing; the negative button
                                // just closes the dialog.
                                sendLanding();
                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setIcon(R.drawable.dhlogo);

                builder.show();

            } else {
                msg = R.string.no_drone_in_air;
            }
        } else {
            msg = R.string.nodrone;
        }

        if( msg != 0) {
            showSnackbar( getString(msg) );
        }
    }

    public static LoggerFragment newInstance() {
        return new LoggerFragment();
    }

    /**
     * Ends the flight in both the field and the inFlight preference through one assignment. It
     * then stops the timer and sets the time label to 00:00 on the UI thread. flightId and
     * startTime stay in preferences until takeOff overwrites them.
     */
    private void resetFlightState() {
        PreferenceStore.put(getContext(), "inFlight", inFlight = false );
        // Cancel the flight timer
        timer.cancel();
        // Clear flight timer view
        LoggerFragment.this.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                flightTimeView.setText("00:00");
            }
        });
    }

    /**
     * Shows the minutes and seconds since the stored startTime, and does nothing unless inFlight.
     * For example, 125000 ms elapsed gives minutes 2 and seconds 125 - 120 = 5, so 02:05. Minutes
     * are not capped, so 6000 s shows as 100:00.
     */
    private void updateFlightTimer(){

        Log.i("Timer", inFlight.toString());
        if( inFlight ) {
            Date startTime = new Date( PreferenceStore.getLong( getContext(),"startTime" ) );
            Date elapsed = new Date( new Date().getTime() - startTime.getTime() );
            int minutes = (int)(elapsed.getTime() / 1000.0 / 60.0);

            flightTimeView.setText(String.format("%02d:%02d", minutes,(int)( (elapsed.getTime()/1000.0) - minutes*60)));
        }

    }

    /**
     * Wires the five buttons. bindViews must run first, because each button field is null until it
     * does.
     */
    private void setClickListeners() {
        newDroneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The drone-type list needs no device id or fields, so the request is a POST with
                // an empty form.
                OkHttpClient client = new OkHttpClient();


                FormBody formBody = new FormBody.Builder()
                        .build();
                Request request = new Request.Builder()
                        .addHeader("User-Agent",new UserAgentHeader("hu.quavitec.dh4djii", "2.7").value)
                        .url("https://flights.example:8181/flight-web/webresources/registration/droneTypeList_ws/")
                        .post(formBody)
                        .build();

                final ProgressDialog dialog = ProgressDialog.show(getContext(), "", getString(R.string.server_wait), true);

                client.newCall(request).enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        e.printStackTrace();
                        Log.e(e.toString(), "getdronetypelist");
                        dialog.dismiss();
                        showSnackbar(getString(R.string.noconnection));
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        dialog.dismiss();
                        if (!response.isSuccessful()) {
                            response.close();
                            throw new IOException("Unexpected code " + response);
                        }

                        final String resp = response.body().string();
                        if( resp.contains("errorMessage") ) {
                            showSnackbar(getString(R.string.noconnection));
                            return;
                        } else {

                            try {
                                JSONArray droneTypes = new JSONArray(resp);
                                // The raw list is cached as droneTypeData in preferences before
                                // registration opens. A body that does not parse as a JSON array
                                // opens nothing and is only logged.
                                PreferenceStore.put(getActivity(), "droneTypeData", resp);
                                LoggerFragment.this.openRegistration( droneTypes );

                            } catch (JSONException e) {
                                e.printStackTrace();
                                Log.e(e.toString(), "getdronetypelist");
                            }
                        }

                        dialog.dismiss();
                    }
                });

            }
        });

        takeOffButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmTakeOff();
            }
        });

        landButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmLanding();
            }
        });

        droneStatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both of these buttons act only when the spinner has a selection, and they map
                // the selected name to its id through droneIds.
                if (droneSpinner.getSelectedItem() != null) {
                    String droneId = droneIds.get(droneSpinner.getSelectedItem().toString());
                    showDroneStat(droneId);
                }
            }
        });

        flightsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (droneSpinner.getSelectedItem() != null) {
                    String droneId = droneIds.get(droneSpinner.getSelectedItem().toString());
                    openFlightActivity(droneId);
                }
            }
        });
    }

    /**
     * Runs updateFlightTimer on the UI thread immediately and then every 1000 ms, driven from the
     * Timer's background thread. A timer started before is cancelled first.
     */
    private void startTimer() {
        Log.i("TIMER SET", "TIMER");

        if( timer != null ) timer.cancel();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {

                    // getActivity returns null once the fragment is detached. The
                    // NullPointerException is caught so that the Timer thread, which an uncaught
                    // exception would stop, keeps running.
                    LoggerFragment.this.getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            updateFlightTimer();
                        }
                    });
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        }, 0, 1000L);
    }

    /**
     * Works like confirmLanding with the flight check turned around. The confirm dialog appears
     * only with at least one drone and no flight in progress. Yes starts the location fix, and
     * takeOff follows it.
     */
    private void confirmTakeOff() {
        int msg = 0;
        if (droneIds.size() > 0) {
            // if there is a drone
            if (!inFlight) {
                // Check if no drone is in the air
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                        .setTitle(getString(R.string.take_off))
                        .setMessage(R.string.sure_takeoff)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                fetchLocationAndTakeOff();
                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setIcon(R.drawable.dhlogo);

                builder.show();
            } else {
                msg = R.string.drone_in_air;
            }
        } else {
            msg = R.string.nodrone;
        }

        if (msg != 0) {
            showSnackbar(getString(msg));
        }
    }

    /**
     * Reports the stored flightId as landed with outcome S. On a response the body goes to
     * handleLanding. On a network failure the landing is kept as a SavedLanding for
     * SavedLandingUploader. In both cases the local flight is cleared.
     */
    private void sendLanding() {
        final String flightId = PreferenceStore.getString(getContext(), "flightId");
        String deviceId = new DeviceIdProvider().getDeviceId(getActivity().getApplicationContext());
        // Taken when the landing is requested, so a landing saved offline keeps the time of the
        // request.
        final String eventDateTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH).format(new Date());

        if (!deviceId.equals("")) {
            String url = "https://flights.example:8181/flight-web/webresources/realTimeFlight/landed_ws/" + deviceId;

            OkHttpClient client = new OkHttpClient();

            FormBody formBody = new FormBody.Builder()
                    .add("flightId", flightId)
                    .add("outcome", "S")
                    .build();
            Request request = new Request.Builder()
                    .addHeader("User-Agent",new UserAgentHeader("hu.quavitec.dh4djii", "2.7").value)
                    .url(url)
                    .post(formBody)
                    .build();

            final ProgressDialog dialog = ProgressDialog.show(getContext(), "", getString(R.string.server_wait), true);

            client.newCall(request).enqueue(new okhttp3.Callback() {

                @Override
                public void onFailure(Call call, final IOException e) {
                    e.printStackTrace();
                    Log.e(e.toString(), "landing");
                    dialog.dismiss();

                    // No Internet connection, so let's save the info locally for now...
                    showSnackbar(getString(R.string.noconnectionsaved));

                    // The saved landing copies flightId, username and password from preferences,
                    // with the same time and outcome as the failed request.
                    final SavedLanding savedLanding = new SavedLanding();
                    savedLanding.setLandingTime(eventDateTime);
                    savedLanding.assignFlightId(PreferenceStore.getString(getContext(), "flightId"));
                    savedLanding.setUsername(PreferenceStore.getString(getContext(),"username"));
                    savedLanding.setPassword(PreferenceStore.getString(getContext(),"password"));
                    savedLanding.assignOutcome("S");

                    // Saving and resetting move from the OkHttp failure thread to the UI thread.
                    // resetFlightState then clears inFlight, so a new take-off is allowed.
                    LoggerFragment.this.getActivity().runOnUiThread(new Runnable() {
                        public void run() {

                            SavedLandingUploader uploader = new SavedLandingUploader();
                            uploader.saveLanding( savedLanding );

                            if( droneInAirView != null ) {
                                droneInAirView.setText("");
                            }
                            resetFlightState();
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    dialog.dismiss();
                    // A non-2xx status throws before handleLanding, so the flight stays active
                    // locally and the landing can be sent again.
                    if (!response.isSuccessful()) {
                        response.close();
                        throw new IOException("Unexpected code " + response);
                    }

                    String resp = response.body().string();
                    System.out.println(resp);

                    // handleLanding runs here on the worker thread; its snackbar and its
                    // timer-label change post themselves to the UI thread.
                    handleLanding( resp, eventDateTime );
                    LoggerFragment.this.getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            if (droneInAirView != null) {
                                droneInAirView.setText("");
                            }
                        }
                    });

                    dialog.dismiss();
                }

            });
        }
        else
        {
            Toast.makeText(getActivity(), getString(R.string.couldnt_connect), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Order matters: bindViews assigns the views, setClickListeners uses them, and showUserData
     * fills them. With no saved bundle, userData must already have come through setUserData. With
     * a bundle, the bundle's copy wins and the userData preference is the fallback.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_logger, container, false);
        bindViews(view);
        setClickListeners();
        try {
            if( savedInstanceState != null ) {
                if( savedInstanceState.getString("userData") != null ) {
                    setUserData(new JSONObject(savedInstanceState.getString("userData")) );
                } else {
                    String pref_userdata = PreferenceStore.getString(getActivity().getApplicationContext(), "userData");
                    setUserData(new JSONObject(pref_userdata) );
                }

            }

            showUserData();
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // camera
        if (requestCode == 100 && resultCode == RESULT_OK) {
            data.getData();
            // The camera branch shows and uploads the bitmap from the data extra but writes no
            // local file. Any NullPointerException around the upload, such as when no drone is
            // selected, is swallowed and skips the upload.
            final Bitmap photo = (Bitmap) data.getExtras().get("data");
            LoggerFragment.this.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    dronePhoto.setImageBitmap(photo);
                }
            });
            try {
                String droneId = droneIds.get(droneSpinner.getSelectedItem().toString());
                uploadPhoto(PreferenceStore.getString(getContext(), "username"), droneId, photo );

            } catch (NullPointerException e) {
            }
        }

        // from gallery
        if ( requestCode == 101 && resultCode == RESULT_OK) {
            Uri selectedImage = data.getData();

            // Way to get photo bitmap from data url
            try
            {
                // The picked image is loaded at full size through the content resolver and
                // compressed to JPEG at quality 90. Those bytes become the cached Base64 text, the
                // same encoding that uploadPhoto sends.
                Bitmap photo = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), selectedImage);
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                photo.compress(Bitmap.CompressFormat.JPEG, 90, bytes);

                Log.i("Activity", "Pick from Gallery::>>> ");
                LoggerFragment.this.getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        dronePhoto.setImageBitmap(photo);
                    }
                });
                try {
                    String droneId = droneIds.get(droneSpinner.getSelectedItem().toString());
                    uploadPhoto(PreferenceStore.getString(getContext(), "username"), droneId, photo );

                    // Store the photo in a local file, as the Base64 text that uploadPhoto sends
                    savePhoto(Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT), droneId);

                } catch (NullPointerException e) {
                }

            }
            catch (Exception e)
            {
                e.printStackTrace();
                showSnackbar(getString(R.string.error_getting_data));
            }

        }

        if( requestCode == 102 ) {

            if( resultCode == RESULT_OK ) {

                // Registration leaves the new drone's id and name in preferences. They are read
                // once and then removed, so a later result under 102 does not add the drone again.
                // A missing or non-positive id changes nothing.
                Integer registeredDroneId = PreferenceStore.getInt( getContext(), "registeredDroneId" );
                String registeredDroneName = PreferenceStore.getString( getContext(), "registeredDroneName" );

                // Remove these from the preference store, as will not be used any more here
                PreferenceStore.remove( getContext(), "registeredDroneId" );
                PreferenceStore.remove( getContext(), "registeredDroneName" );

                if( registeredDroneId != null )  {

                    if( registeredDroneId > 0 ) {
                        Snackbar.make( this.droneSpinner, getString( R.string.regsuccess), Snackbar.LENGTH_LONG).show();

                        try {
                            // The spinner is rebuilt from userData's drones plus the new drone,
                            // but userData itself is not changed. A later showUserData therefore
                            // lists only the drones in userData.
                            JSONArray drones = userData.getJSONArray("drones");

                            List<String> dronenames = new ArrayList<>();
                            droneIds = new HashMap<>();

                            for (int i = 0; i < drones.length(); i++) {
                                JSONObject drone = drones.getJSONObject(i);
                                dronenames.add(drone.getString("droneName"));
                                droneIds.put(drone.getString("droneName"), drone.getString("dronId"));
                            }

                            dronenames.add( registeredDroneName );
                            droneIds.put( registeredDroneName, registeredDroneId.toString() );

                            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_dropdown_item, dronenames);
                            droneSpinner.setAdapter(adapter);

                        }
                        catch(JSONException e) {
                            e.printStackTrace();
                        }


                    }
                }
            }

        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time when the host does not implement OnFragmentInteractionListener.
        if (!(context instanceof OnFragmentInteractionListener)) {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Only stores the reference. The views are filled by showUserData during onCreateView, so a
     * later call does not refresh the screen.
     */
    public void setUserData( JSONObject userData ) {
        this.userData = userData;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();
        // A flight still in the air gets back the timer that onSaveInstanceState stopped.
        if( inFlight ) startTimer();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keeps userData in the bundle for onCreateView, stops the timer until onResume, and
        // stores the spinner position that populateDrones restores.
        super.onSaveInstanceState(outState);
        if( this.userData != null ) {
            outState.putString("userData", this.userData.toString() );
        }

        if( timer != null ) timer.cancel();
        if( this.droneSpinner != null ) {
            PreferenceStore.put(getContext(), "selectedDrone", this.droneSpinner.getSelectedItemPosition());
        }
        Log.i("SaveInstane", "SAVE");

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if( timer != null ) timer.cancel();
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    // Must be implemented by the activity that hosts this fragment
    public interface OnFragmentInteractionListener {
    }

}
