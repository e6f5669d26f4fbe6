/*
 * Shows a pilot profile card built from a user JSON object held in userData: name, username,
 * insurance, latest badge, exam data, flight statistics, a profile photo, and a list of recent
 * flight events from FlightEventStore. onCreateView fills userData from saved state or
 * PreferenceStore, then binds the views and calls populateProfile. populateProfile compares an MD5
 * of the cached photo file with the hash in userData, and either shows the cached photo or fetches
 * a new one through refreshPhoto. Tapping the photo offers camera, gallery or refresh; a new photo
 * is shown and uploaded as Base64 JPEG form data. Tapping a statistic starts an AsyncTask that
 * POSTs the userId, then opens a map activity or a comparison chart; OkHttp callbacks run off the
 * UI thread, so view updates go through runOnUiThread.
 */
package hu.quavitec.dh4djii.View;

import static android.app.Activity.RESULT_OK;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Base64;
import android.util.JsonReader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import hu.quavitec.dh4djii.PreferenceStore;
import hu.quavitec.dh4djii.R;
import hu.quavitec.dh4djii.Service.DeviceIdProvider;

import hu.quavitec.dh4djii.Service.UserAgentHeader;
import hu.quavitec.dh4djii.View.model.FlightData;
import hu.quavitec.dh4djii.View.model.FlightStats;
import hu.quavitec.dh4djii.landing.FlightEvent;
import hu.quavitec.dh4djii.landing.FlightEventStore;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PilotCardFragment extends Fragment {
    /**
     * Passed as the MediaStore.EXTRA_OUTPUT extra in both the camera and the gallery intents built
     * in showPhotoDialog.
     */
    private Uri photoUri;
    /**
     * Profile JSON that every part of the fragment reads: populateProfile, the refresh option of
     * the photo dialog, both AsyncTasks (its userId) and the intents that pass it on as
     * "jsonData". It is saved as a string in onSaveInstanceState and parsed back in onCreateView.
     */
    private JSONObject userData;
    /**
     * These view fields are all filled by bindViews. They stay null until bindViews runs, so
     * populateProfile and showStats depend on that order.
     */
    ImageView pilotPhoto;
    TextView nameView;
    TextView badgesView;
    TextView usernameView;
    TextView serialView;
    TextView insuranceView;
    CardView educationCard;
    TextView examDescriptionView;
    TextView examDateView;
    TextView examScoreView;
    TextView maxAltitudeView;
    TextView maxDistanceView;
    TextView landCountView;
    TextView flightTimeView;
    TextView vsStatView;
    /**
     * Hidden in bindViews right after it is found; nothing else in the fragment changes its
     * visibility.
     */
    LinearLayout messagingLayout;




    /**
     * Compresses the bitmap to JPEG and Base64-encodes it. It then POSTs it as the form field
     * photoBASE64 to an upload endpoint whose path ends with the device id. The request is
     * asynchronous, so the outcome reaches the user later through showMessage. The method returns
     * true in every case, including when no device id is available and nothing is sent.
     */
    private Boolean uploadPhoto(final Bitmap bitmap) {
        String android_id = new DeviceIdProvider().getDeviceId(getActivity().getApplicationContext());

        // An empty device id means no request is made; only a short toast is shown.
        if (android_id.equals("")) {
            Toast.makeText(getActivity(), getString(R.string.couldnt_connect), Toast.LENGTH_SHORT).show();
        } else {
            String url = "https://server.example:8181/app-web/webresources/registration/uploadUserPhoto_ws/" + android_id;
            final OkHttpClient client = new OkHttpClient();

            FormBody.Builder formBody = new FormBody.Builder();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            // Quality 90 is fixed here, whatever quality the caller may have used earlier on the
            // same bitmap.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);
            byte[] byteArr = baos.toByteArray();

            // Base64.DEFAULT output contains line breaks, and the form body then URL-encodes them
            // together with characters such as '+' and '/'.
            String baseData = Base64.encodeToString(byteArr, Base64.DEFAULT);
            formBody.add("photoBASE64", baseData);

            FormBody body = formBody.build();
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(url);
            requestBuilder.addHeader("User-Agent", new UserAgentHeader("hu.quavitec.dh4djii", "2.7").value);
            requestBuilder.post(body);
            final Request request = requestBuilder.build();

            // An indeterminate, non-cancelable-by-design progress dialog shown on the calling UI
            // thread; both callbacks dismiss it.
            final ProgressDialog  progressDialog = ProgressDialog.show(requireContext(),"",getString(R.string.server_wait),true);
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    e.printStackTrace();
                    Log.e(e.toString(), "uploaduserphoto");
                    progressDialog.dismiss();
                    showMessage(getString(R.string.noconnection));
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The dialog is dismissed before the status check, so it also closes on the
                    // non-success path that throws out of the callback.
                    progressDialog.dismiss();
                    if (!response.isSuccessful()) {
                        response.close();
                        throw new IOException("Unexpected code " + response);
                    }
                    String resString = response.body().string();
                    // The server reports errors as a body containing the text "errorMessage"
                    // rather than through the HTTP status. Any such body is reported to the user
                    // as a connection problem.
                    if (resString.contains("errorMessage")) {
                        showMessage(getString(R.string.noconnection));
                    }
                    else {
                        showMessage(getString(R.string.photoupload_success));
                        progressDialog.dismiss();
                    }
                }
            });
        }
        return true;
    }

    /**
     * Shows the badgeName of the last element of the array, on the assumption that the last one is
     * the current rank. For example, with three entries, index 2 is used. An empty array leaves
     * badgesView with whatever text it had.
     */
    private void showBadge(JSONArray rangok) throws JSONException {

        if ( rangok.length()>0){
            JSONObject rank = rangok.getJSONObject(rangok.length()-1);
            badgesView.setText(rank.getString("badgeName"));
        }
    }

    /**
     * Makes the education card visible and writes each exam into the same three views. Each
     * iteration overwrites the previous one, so only the last exam in the array stays on screen.
     * An empty array leaves the card at its layout visibility.
     */
    private void showExams(JSONArray education) throws JSONException {
        if (education.length() > 0) {
            educationCard.setVisibility(View.VISIBLE);
            for (int i = 0; i < education.length(); i++) {
                final JSONObject elem = education.getJSONObject(i);
                examDescriptionView.setText(elem.getString("description"));
                examScoreView.setText(elem.getString("examGrade"));
                // Keeps only the text before the first 'T', i.e. the date part of a timestamp such
                // as "yyyy-MM-ddTHH:mm:ss". A value without 'T' is shown unchanged.
                String date = elem.getString("examDate").split("T")[0];
                examDateView.setText(date);
            }
        }
    }

    /**
     * POSTs the username to the userInfo endpoint (keyed by device id) and reads photoBASE64 from
     * the JSON answer. It shows either the decoded bitmap or a placeholder drawable when the value
     * is "N/A". For a real photo, it also stores the Base64 text in the internal file pilot_photo,
     * which populateProfile hashes on the next load.
     */
    private void refreshPhoto(String username){

        String android_id = new DeviceIdProvider().getDeviceId(getActivity().getApplicationContext());

        if (android_id.equals("")) {
            Toast.makeText(getActivity(), getString(R.string.couldnt_connect), Toast.LENGTH_SHORT).show();
        }
        else {
            String url = "https://server.example:8181/app-web/webresources/tokenServices/userInfo_ws/"+android_id;
            final OkHttpClient client = new OkHttpClient();

            FormBody.Builder formBody = new FormBody.Builder();
            formBody.add("username", username);
            FormBody body = formBody.build();

            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(url);
            requestBuilder.addHeader("User-Agent", new UserAgentHeader("hu.quavitec.dh4djii", "2.7").value);
            requestBuilder.post(body);
            Request request =  requestBuilder.build();

            // The dialog blocks the screen until the request finishes; both callbacks dismiss it.
            final ProgressDialog  progressDialog = ProgressDialog.show(requireContext(),"",getString(R.string.server_wait),true);
            Call call = client.newCall(request);

            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {

                    e.printStackTrace();
                    Log.e(e.toString(),"freshdronepic");
                    progressDialog.dismiss();
                    showMessage(getString(R.string.noconnection));
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {

                    // Dismissed first so that every later return or throw in this callback leaves
                    // no dialog on screen.
                    progressDialog.dismiss();
                    if (!response.isSuccessful()) {
                        response.close();
                        throw new IOException("Unexpected code " + response);
                    }

                    String answer = response.body().string();
                    // An error body is ignored silently; the photo view keeps its current image
                    // and no message is shown.
                    if(answer.contains("errorMessage")){
                        return;
                    }
                    else {

                        try {
                            JSONObject jsonObject = new JSONObject(answer);
                            final String photoBase64 = jsonObject.getString("photoBASE64");
                            byte[] photoBytes = Base64.decode(photoBase64, Base64.DEFAULT);
                            // Decoding runs on the OkHttp worker thread; only setting the image is
                            // moved to the UI thread. decodeByteArray gives null for bytes it
                            // cannot decode.
                            final Bitmap photo = BitmapFactory.decodeByteArray(photoBytes, 0, photoBytes.length);
                            // The fragment has no activity once it is detached; the photo is then
                            // dropped.
                            final Activity activity = getActivity();
                            if (activity == null) {
                                return;
                            }
                            // Below API 26 the photo is always applied. From API 26 on, it is
                            // skipped, neither shown nor cached, while an activity transition is
                            // running.
                            Boolean isRunning = true;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                isRunning = !activity.isActivityTransitionRunning();
                            }
                            if (isRunning) {
                                activity.runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        // "N/A" marks a user without a photo; in that case the
                                        // placeholder is shown and the cache file is left as it
                                        // was.
                                        if (photoBase64.equals("N/A")) {
                                            pilotPhoto.setImageDrawable(requireContext().getDrawable(R.drawable.dhlogo_plusphoto));
                                        }
                                        else {
                                            pilotPhoto.setImageBitmap(photo);
                                            // The file holds the Base64 text, not the image bytes,
                                            // so populateProfile can hash the same string form and
                                            // compare it with photoBASE64md5 from userData.
                                            File fileForUserPhoto = new File(requireContext().getFilesDir(), "pilot_photo");
                                            try {
                                                // createNewFile only returns false when the file
                                                // exists; FileOutputStream then truncates it, so the
                                                // previous cached photo is replaced.
                                                fileForUserPhoto.createNewFile();
                                                FileOutputStream fOut = new FileOutputStream(fileForUserPhoto);
                                                fOut.write(photoBase64.getBytes());
                                                fOut.flush();
                                                fOut.close();

                                            } catch (IOException e3) {
                                                e3.printStackTrace();
                                            }

                                        }

                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.e(e.toString(),"freshuserpic");
                        }
                    }

                    progressDialog.dismiss();
                }
            });

        }
    }

    /**
     * Returns the MD5 of the string's bytes, taken in the platform default charset, as 32
     * lowercase hex digits. It returns null only if the MD5 algorithm is unavailable.
     */
    private String md5(final String s) {
        final String MD5 = "MD5";
        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest
                    .getInstance(MD5);
            digest.reset();
            digest.update(s.getBytes());
            byte[] messageDigest = digest.digest();

            // Create Hex String
            StringBuilder hexString = new StringBuilder(2*messageDigest.length);
            for (byte aMessageDigest : messageDigest) {
                // Masking with 0xf0 before shifting drops the sign bits of the promoted byte. For
                // example, byte -1 becomes int 0xFFFFFFFF, masks to 0xF0, and shifts to 15, which
                // gives 'f'.
                hexString.append(Character.forDigit((aMessageDigest & 0xf0) >> 4, 16));
                // The low nibble of the same byte: for -1 it is 0xF, so the byte yields "ff"; for
                // 0x0A it gives "0a" together with the high nibble.
                hexString.append(Character.forDigit(aMessageDigest & 0xf, 16));
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Offers four options and decides which was chosen by comparing the tapped label with the same
     * string resources. The label text, not the position, selects the branch, so reordering items
     * keeps the behavior.
     */
    private void showPhotoDialog(){

        final CharSequence[] items = { getString(R.string.take_photo), getString(R.string.choose_from_gallery), getString(R.string.refresh_userpic), getString(R.string.cancel) };

        final AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());

        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (items[item].equals(getString(R.string.take_photo))) {
                    Intent cameraPhotoIntent;
                    dialog.dismiss();

                    // FEATURE_CAMERA refers to a back-facing camera. Without one, only a toast is
                    // shown and no intent starts.
                    Boolean isCameraAvailable = requireContext().getPackageManager().
                            hasSystemFeature(PackageManager.FEATURE_CAMERA);
                    if (!isCameraAvailable) {
                        Toast.makeText(requireContext(),getString(R.string.camera_not_supported),
                                Toast.LENGTH_LONG).show();
                    }
                    else{
                        cameraPhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        cameraPhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                        // Request code 100 is handled in onActivityResult, which reads the
                        // captured bitmap from the result's "data" extra.
                        startActivityForResult(cameraPhotoIntent, 100);
                    }

                } else if (items[item].equals(getString(R.string.choose_from_gallery))) {
                    Intent pickPhoto;
                    dialog.dismiss();
                    pickPhoto = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    pickPhoto.setType("image/*");
                    pickPhoto.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                    // Request code 101 is handled in onActivityResult, which loads the chosen
                    // image through the content resolver from the result URI.
                    startActivityForResult(pickPhoto, 101);

                } else if (items[item].equals(getString(R.string.refresh_userpic))) {
                    dialog.dismiss();
                    // A userData without "username" makes getString throw; the exception is
                    // swallowed and nothing happens.
                    try {
                        String username = userData.getString("username");
                        refreshPhoto(username);
                    } catch (JSONException e) {

                    }

                } else if (items[item].equals(getString(R.string.cancel))) {
                    dialog.dismiss();
                }
            }
        });

        builder.show();
    }

    /**
     * Creates the fragment without arguments. If there is no saved state to restore it from,
     * userData has to be supplied through setUserData before the view is created.
     */
    public static PilotCardFragment newInstance() {
        PilotCardFragment pilotCardFragment = new PilotCardFragment();
        return pilotCardFragment;
    };

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(isAdded()){
            loadRecentFlights();
        }else{
            return;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View pilotFragmentView = inflater.inflate(R.layout.fragment_pilotcard, container, false);
        try {
            // With a saved state, the bundle's "userData" string is used, falling back to the copy
            // in PreferenceStore. Without a saved state, the userData already set through
            // setUserData is kept.
            if (savedInstanceState != null) {
                if(savedInstanceState.getString("userData") != null){
                    setUserData(new JSONObject(savedInstanceState.getString("userData")));
                }else{
                    String userDataString = PreferenceStore.getString(requireContext(),"userData");
                    setUserData(new JSONObject(userDataString));
                }
            }
            bindViews(pilotFragmentView);
            populateProfile();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return pilotFragmentView;
    }

    /**
     * Handles the camera (100) and gallery (101) results. In both cases the new bitmap is shown
     * immediately and then uploaded. Cancelled results and other request codes are ignored here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == 100 && resultCode == RESULT_OK)
        {
            // The camera result is read as a Bitmap from the "data" extra of the returned intent.
            final Bitmap photo = (Bitmap) data.getExtras().get("data");
            Log.i("Activity", "Pick from camera::>>> ");
            // onActivityResult runs on the main thread, where runOnUiThread executes the action
            // immediately.
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    pilotPhoto.setImageBitmap(photo);
                }
            });
            // uploadPhoto compresses this bitmap again at quality 90 before sending it.
            uploadPhoto(photo);
        }

        if (requestCode == 101 && resultCode == RESULT_OK)
        {
            Uri uri = data.getData();
            // Any exception while loading or handling the picked image shows error_getting_data
            // instead of uploading.
            try {
                final Bitmap photo = MediaStore.Images.Media.getBitmap(
                        getActivity().getContentResolver(), uri);
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                photo.compress(Bitmap.CompressFormat.JPEG, 50, bytes);

                Log.i("Activity", "Pick from Gallery::>>> ");
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        pilotPhoto.setImageBitmap(photo);
                    }
                });
                uploadPhoto(photo);
            }
            catch (Exception e){e.printStackTrace(); showMessage(getString(R.string.error_getting_data));}
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            OnFragmentInteractionListener pilotFragmentCallback = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Stores the reference as given. populateProfile, the tasks and the intents all read this same
     * object later.
     */
    public void setUserData(JSONObject json){
        this.userData = json;
    }

    /**
     * Looks up every view of the card and wires the click handlers. The photo opens the photo
     * dialog. Maximum altitude and maximum distance start a FlightDetailTask against two different
     * endpoints. Landing count opens MyLandingsActivity. The VS label starts a StatsTask.
     */
    public void bindViews(View view){
        //Defining view elements
        pilotPhoto = view.findViewById(R.id.profilepic_pilot);
        pilotPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPhotoDialog();
            }
        });
        nameView = view.findViewById(R.id.name_pilot);
        badgesView = view.findViewById(R.id.badges_pilot);
        usernameView = view.findViewById(R.id.username_pilot);
        serialView = view.findViewById(R.id.serial_pilot);
        insuranceView = view.findViewById(R.id.insurance_pilot);
        educationCard = view.findViewById(R.id.educationCard);
        examDescriptionView = view.findViewById(R.id.examdescription_pilot);
        examDateView = view.findViewById(R.id.examdate_pilot);
        examScoreView = view.findViewById(R.id.examscore_pilot);
        maxAltitudeView =view.findViewById(R.id.maximumalt_pilot);
        maxDistanceView = view.findViewById(R.id.maximumdist_pilot);
        landCountView = view.findViewById(R.id.landcount_pilot);
        flightTimeView = view.findViewById(R.id.sumflighttime_pilot);
        vsStatView = view.findViewById(R.id.VS_stat);
        messagingLayout = view.findViewById(R.id.messaginglayout);

        messagingLayout.setVisibility(View.GONE);

        maxAltitudeView.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                // The device id is read on each tap, so a later id becomes available without
                // rebinding. An empty id only shows a toast.
                String android_id = new DeviceIdProvider().getDeviceId(getActivity().getApplicationContext());

                if (android_id.equals("")) {
                    Toast.makeText(getActivity(), getString(R.string.couldnt_connect), Toast.LENGTH_SHORT).show();
                }
                else {
                    String url = "https://server.example:8181/app-web/webresources/restservices/getMaxHeightFlight_ws/"+android_id;
                    // The task POSTs the userId and, on success, opens FlightMapsActivity for the
                    // flight with the highest altitude returned.
                    new FlightDetailTask().execute(url);
                }

            }
        });

        //Maximum distance listener
        maxDistanceView.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                String android_id = new DeviceIdProvider().getDeviceId(getActivity().getApplicationContext());

                if (android_id.equals("")) {
                    Toast.makeText(getActivity(), "Unable to reach server for datas!", Toast.LENGTH_SHORT).show();
                }
                else {
                    String url = "https://server.example:8181/app-web/webresources/restservices/getMaxDistFlight_ws/"+android_id;
                    // Same task as for altitude; only the endpoint differs, so the opened flight
                    // is the one returned for maximum distance.
                    new FlightDetailTask().execute(url);
                }

            }
        });

        //Land count
        landCountView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {

                Intent myLandingsIntent = new Intent(getActivity(), MyLandingsActivity.class);
                // The whole profile JSON is passed as a string extra; request code 102 has no
                // branch in onActivityResult.
                myLandingsIntent.putExtra("jsonData", userData.toString());
                startActivityForResult(myLandingsIntent, 102);
            }
        });

        vsStatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String android_id = new DeviceIdProvider().getDeviceId(getActivity().getApplicationContext());

                if (android_id.equals("")) {
                    Toast.makeText(getActivity(), "Unable to reach server for datas!", Toast.LENGTH_SHORT).show();
                }
                else {
                    String url = "https://server.example:8181/app-web/webresources/restservices/getUserVSStat_ws/"+android_id;

                    // StatsTask parses the comparison figures and shows them in
                    // ComparisonChartDialog.
                    new StatsTask().execute(url);

                }
            }
        });

    }

    /**
     * Shows a long Snackbar on the fragment's root view. The work is posted to the UI thread, so
     * it can be called from OkHttp callbacks.
     */
    public void showMessage(final String msg){
        // Request callbacks call this on a worker thread; the snackbar is made on the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Snackbar.make(getView(), msg, Snackbar.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Writes altitude, distance and landing count as underlined text, with " m" appended to the
     * two lengths. It also underlines the VS label; all four views have click handlers in
     * bindViews. The flight time is converted from seconds to hours and minutes.
     */
    public void showStats(JSONObject stats)  throws JSONException {
        String max_altitude = stats.getString("maxAltitude");
        String max_distance = stats.getString("maxDistance");
        String landing_count = stats.getString("succesfulLandingCount");
        String flight_time = stats.getString("sumFlightTime");
        SpannableString altitudeUnderline = new SpannableString(max_altitude+" m");
        altitudeUnderline.setSpan(new UnderlineSpan(), 0, altitudeUnderline.length(), 0);
        maxAltitudeView.setText(altitudeUnderline);

        SpannableString distanceUnderline = new SpannableString(max_distance+" m");
        distanceUnderline.setSpan(new UnderlineSpan(), 0, distanceUnderline.length(), 0);

        maxDistanceView.setText(distanceUnderline);

        SpannableString countUnderline = new SpannableString(landing_count);
        countUnderline.setSpan(new UnderlineSpan(), 0, countUnderline.length(), 0);

        landCountView.setText(countUnderline);

        SpannableString vsButtonUnderline = new SpannableString("VS");
        vsButtonUnderline.setSpan(new UnderlineSpan(), 0, vsButtonUnderline.length(), 0);

        vsStatView.setText(vsButtonUnderline);

        // sumFlightTime must be an integer string. Other text throws NumberFormatException, which
        // is unchecked and is not caught by the JSONException handler in onCreateView.
        int seconds = Integer.parseInt(flight_time);
        // Seconds left over are dropped. For example, 7384 seconds gives 7384/3600 = 2 hours and
        // (7384/60) % 60 = 123 % 60 = 3 minutes, shown as "2h 3m".
        int hours = seconds/3600;
        int minutes = (seconds/60)%60;
        flightTimeView.setText(hours+"h "+minutes+"m");
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public interface OnFragmentInteractionListener {

    }

    /**
     * The JSON is stored as a string under "userData", the key onCreateView reads when it rebuilds
     * the view from saved state.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(userData != null){
            outState.putString("userData",userData.toString());
        }
        Log.i("SaveInstane","SAVE");
    }

    /**
     * Becoming visible while already resumed reloads the recent flight tiles by calling onResume
     * directly.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isResumed()) {
            // Only manually call onResume if fragment is already resumed
            // Otherwise allow natural fragment lifecycle to call onResume
            onResume();
        }
    }

    /**
     * Reads all required fields first, so a missing key throws JSONException before any view is
     * changed. It then shows the photo from the cache or requests a fresh one, fills the text
     * views, the badge, the exams and the statistics. Only badge errors are caught here; exam and
     * statistics errors propagate to the caller.
     */
    public void populateProfile() throws JSONException {
        String name = userData.getString("fullName");
        String insuranceCompany = userData.getString("insComp");
        String insuranceNumber = userData.getString("insNum");
        JSONArray badgeJSON = userData.getJSONArray("rangok");
        JSONObject stats = userData.getJSONObject("stat");
        String userId = userData.getString("userId");
        String username = userData.getString("username");
        JSONArray exams = userData.getJSONArray("education");
        JSONArray drones = userData.getJSONArray("drones");

        // The cache file written by refreshPhoto; it holds the Base64 text of the last photo
        // received.
        File fileForUserPhoto = new File(requireContext().getFilesDir(), "pilot_photo");

        StringBuilder sb = new StringBuilder();
        try {
            FileInputStream fis = new FileInputStream(fileForUserPhoto);
            BufferedReader bReader = new BufferedReader(new InputStreamReader(fis));
            String line;
            // readLine drops line terminators, so the hashed string is the file content with its
            // line breaks removed.
            while ((line = bReader.readLine()) != null) {
                sb.append(line);
            }
            fis.close();
        }
        catch (IOException e) {}
        String photoString = sb.toString();

        String photoHash = userData.getString("photoBASE64md5");

        String myHash;
        myHash = md5(photoString);

        // If the hashes differ, the photo is fetched from the server. If they match, the cached
        // Base64 is decoded locally and no request is made.
        if(!myHash.equals(photoHash)){
            refreshPhoto(username);
        }
        else{
            byte[] photoBytes = Base64.decode(photoString, Base64.DEFAULT);
            Bitmap photo = BitmapFactory.decodeByteArray(photoBytes, 0, photoBytes.length);
            pilotPhoto.setImageBitmap(photo);
        }

        nameView.setText(name);
        usernameView.setText(username);
        insuranceView.setText(insuranceCompany+"/"+insuranceNumber);
        //Set serial number if have an exam
        serialView.setText((exams.length()>0)?exams.getJSONObject(0).getString("eduId"):"-");
        try {
            // A broken badge entry is only logged, so the exams and statistics below are still
            // shown.
            showBadge(badgeJSON);
        }
        catch (JSONException e){
            Log.e("Badge error","PILOT");
        }
        showExams(exams);
        showStats(stats);
    }




    /**
     * Rebuilds the recent flight tiles from the events held by FlightEventStore. The list
     * container is looked up in the activity's view hierarchy, not in the fragment's. An empty
     * event list leaves the existing tiles untouched; a non-empty one replaces them all.
     */
    public void loadRecentFlights(){

        ArrayList<FlightEvent> flightEventList = FlightEventStore.getInstance().getRecentEvents();

        LinearLayout recentList = (LinearLayout) getActivity().findViewById(R.id.recentList);

        if(flightEventList.size()>0){
            recentList.removeAllViews();
            for (FlightEvent event: flightEventList) {

                View view = getActivity().getLayoutInflater().inflate(R.layout.activity_tile, null);
                ImageView event_image = (ImageView) view.findViewById(R.id.image_activitytile);
                TextView event_type = (TextView) view.findViewById(R.id.type_activitytile);
                TextView event_date = (TextView) view.findViewById(R.id.date_activitytile);

                // The five status checks are independent, and each sets icon and label. A status
                // that matches none of them keeps the tile's layout defaults.
                if (event.readStatus() == FlightEvent.STATUS_NONE){
                    event_image.setImageResource(R.drawable.ic_flight_land);
                    event_type.setText(getString(R.string.land));
                }
                if (event.readStatus() == FlightEvent.STATUS_LANDED){
                    event_image.setImageResource(R.drawable.ic_flight_land);
                    event_type.setText(R.string.cached_landing);
                }

                if (event.readStatus() == FlightEvent.STATUS_ACTIVE){
                    event_image.setImageResource(R.drawable.ic_flight_takeoff);
                    event_type.setText(getString(R.string.take_off));
                }

                if (event.readStatus() == FlightEvent.STATUS_FAILED){
                    event_image.setImageResource(R.drawable.ic_sync);
                    event_type.setText(getString(R.string.flight_detected));
                }

                if (event.readStatus() == FlightEvent.STATUS_SYNCED){
                    event_image.setImageResource(R.drawable.ic_notifications_black_24dp);
                    event_type.setText("Notification");
                }

                // Parses timestamps such as "yyyy-MM-ddTHH:mm:ss" and prints them without seconds.
                // parse(String) may stop before the end of the text, so trailing content such as
                // fractions is ignored. On a parse failure, the date view keeps its layout text.
                SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
                try {
                    Date date = inputFormat.parse(event.readDateTime());
                    SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
                    event_date.setText(outputFormat.format(date));
                } catch (ParseException e) {
                    e.printStackTrace();
                }


                recentList.addView(view);
            }

        }
    }


    /**
     * Fetches the user's and the system's maxima and shows them in a comparison chart. The dialog
     * is created in the constructor, which needs an attached context. It is shown in onPreExecute
     * and dismissed in onPostExecute, whatever the result.
     */
    private class StatsTask extends AsyncTask<String, Void, FlightStats> {
        private final ProgressDialog progressDialog;

        StatsTask() {
            this.progressDialog = new ProgressDialog(requireContext());

        }


        /**
         * Reads one flat JSON object. Only the six known integer fields are taken; every other
         * field is skipped with skipValue, and any missing field stays 0.
         */
        public FlightStats parseStats(JsonReader statsReader) throws IOException {
            statsReader.beginObject();
            Integer user_maxAltitude = 0;
            Integer user_maxDistance = 0;
            Integer user_maxSpeed = 0;
            Integer sys_maxAltitude = 0;
            Integer sys_maxDistance = 0;
            Integer sys_maxSpeed = 0;
            while (statsReader.hasNext()) {
                String fieldName = statsReader.nextName();
                if(fieldName.equals("user_maxAltitude")){
                    user_maxAltitude = statsReader.nextInt();
                }else if (fieldName.equals("user_maxDistance")){
                    user_maxDistance = statsReader.nextInt();
                }else if (fieldName.equals("user_maxSpeed")){
                    user_maxSpeed = statsReader.nextInt();
                }else if (fieldName.equals("sys_maxAltitude")){
                    sys_maxAltitude = statsReader.nextInt();
                }else if (fieldName.equals("sys_maxDistance")){
                    sys_maxDistance = statsReader.nextInt();
                }else if (fieldName.equals("sys_maxSpeed")){
                    sys_maxSpeed = statsReader.nextInt();
                }else {
                    statsReader.skipValue();
                }
            }

            statsReader.endObject();
            return new FlightStats(user_maxAltitude, user_maxDistance, user_maxSpeed, sys_maxAltitude, sys_maxDistance, sys_maxSpeed);
        }

        @Override
        protected FlightStats doInBackground(String... url) {
            try {
                URL u = new URL(url[0]);
                HttpsURLConnection statsConnection = (HttpsURLConnection) u.openConnection();
                statsConnection.setDoInput(true);
                statsConnection.setDoOutput(true);
                statsConnection.setRequestMethod("POST");
                statsConnection.connect();

                //send the POST out
                OutputStream statsOutputStream = statsConnection.getOutputStream();
                statsOutputStream.write(("userId="+ userData.getString("userId")).getBytes("utf-8"));
                statsOutputStream.flush();

                InputStream responseStream = statsConnection.getInputStream();
                JsonReader statsReader = new JsonReader(new InputStreamReader(responseStream, "UTF-8"));
                try {
                    return parseStats(statsReader);
                } finally {
                    // The reader is closed whether parsing succeeds or throws; closing it also
                    // closes the response stream it wraps.
                    statsReader.close(); }

            }catch (Throwable t) {
                t.printStackTrace();
                Log.i(PilotCardFragment.this.toString(), "Connect error!");
                return null;
            }
        }

        @Override
        protected void onPostExecute(FlightStats stats) {
            super.onPostExecute(stats);
            this.progressDialog.dismiss();
            // A null result closes the dialog without any message to the user.
            if(stats != null){
                DialogFragment statsFragment = ComparisonChartDialog.newInstance("You VS TOP", stats);
                statsFragment.show(getFragmentManager(), "drone_stat");
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            this.progressDialog.setMessage(getString(R.string.download_progress));
            this.progressDialog.show();
        }

    }

    /**
     * Fetches one flight's details and opens it on the map. The dialog follows the same lifecycle
     * as in StatsTask: created in the constructor, shown before and dismissed after the request.
     */
    private class FlightDetailTask extends AsyncTask<String, Void, FlightData> {
        private final ProgressDialog progressDialog;

        FlightDetailTask() {
            this.progressDialog = new ProgressDialog(requireContext());

        }


        /**
         * Reads one flat JSON object. Dates, place, coordinates and kmlpath stay null when absent,
         * and numeric fields stay 0. Unknown fields are skipped.
         */
        public FlightData parseFlight(JsonReader detailReader) throws IOException {

            detailReader.beginObject();
            // Defaults to -1, so a response without flightId fails the flightId > 0 check in
            // onPostExecute and shows a toast instead of the map.
            int flightId = -1;
            Date flightStartDate = null;
            Date flightEndDate = null;
            String place = null;
            int duration = 0;
            String lon = null;
            String lat = null;
            String kmlPath = null;
            Integer maxDist = 0;
            BigDecimal maxDive = BigDecimal.valueOf(0);
            BigDecimal maxHeight = BigDecimal.valueOf(0);
            BigDecimal maxSpeed = BigDecimal.valueOf(0);
            Integer totalDist = 0;

            // The pattern expects a space between date and time, milliseconds and a numeric zone
            // such as "+0100". It uses the default locale, since none is given. An unparseable
            // date is logged and stays null.
            SimpleDateFormat iso8601Format = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss.SSSZ");

            while (detailReader.hasNext()) {

                String fieldName = detailReader.nextName();
                if(fieldName.equals("flightId")){
                    flightId = detailReader.nextInt();
                }else if(fieldName.equals("start")){
                    try {
                        flightStartDate = iso8601Format.parse(detailReader.nextString());
                    } catch (ParseException e) {
                        e.printStackTrace();
                        Log.i(PilotCardFragment.this.toString(),"date error!");
                    }
                }else if(fieldName.equals("end")){
                    try {
                        flightEndDate = iso8601Format.parse(detailReader.nextString());
                    } catch (ParseException e) {
                        e.printStackTrace();
                        Log.i(PilotCardFragment.this.toString(),"date error!");
                    }
                }else if(fieldName.equals("place")){
                    place = detailReader.nextString();
                }else if(fieldName.equals("duration")){
                    duration = detailReader.nextInt();
                }else if(fieldName.equals("lon")){
                    lon = detailReader.nextString();
                }else if(fieldName.equals("lat")){
                    lat = detailReader.nextString();
                }else if(fieldName.equals("kmlpath")){
                    kmlPath = detailReader.nextString();
                }else if(fieldName.equals("maxdist")){
                    maxDist = detailReader.nextInt();
                }else if(fieldName.equals("maxdive")){
                    // BigDecimal.valueOf goes through Double.toString, so a value read as 12.5
                    // becomes exactly 12.5 rather than its binary expansion.
                    maxDive = BigDecimal.valueOf(detailReader.nextDouble());
                }else if(fieldName.equals("maxheight")){
                    maxHeight = BigDecimal.valueOf(detailReader.nextDouble());
                }else if(fieldName.equals("maxspeed")){
                    maxSpeed = BigDecimal.valueOf(detailReader.nextDouble());
                }else if(fieldName.equals("totaldist")){
                    totalDist = detailReader.nextInt();
                }else {
                    detailReader.skipValue();
                }
            }
            detailReader.endObject();
            // The constructor takes place between the start and end dates, so keep this argument
            // order when FlightData changes.
            return new FlightData(flightId, flightStartDate, place, flightEndDate, duration, lon, lat, kmlPath, maxDist, maxDive, maxHeight, maxSpeed, totalDist);
        }

        @Override
        protected FlightData doInBackground(String... url) {
            // Uses the same "userId=<id>" POST as StatsTask; any Throwable ends in a null result.
            try {
                URL u = new URL(url[0]);
                HttpsURLConnection detailConnection = (HttpsURLConnection) u.openConnection();
                detailConnection.setDoInput(true);
                detailConnection.setDoOutput(true);
                detailConnection.setRequestMethod("POST");
                detailConnection.connect();

                //send the POST out
                OutputStream detailOutputStream = detailConnection.getOutputStream();
                detailOutputStream.write(("userId="+ userData.getString("userId")).getBytes("utf-8"));
                detailOutputStream.flush();

                InputStream responseStream = detailConnection.getInputStream();
                JsonReader detailReader = new JsonReader(new InputStreamReader(responseStream, "UTF-8"));
                try {
                    return parseFlight(detailReader);
                } finally {
                    detailReader.close(); }

            }catch (Throwable t) {
                t.printStackTrace();
                Log.i(PilotCardFragment.this.toString(), "Connect error!");
                return null;
            }
        }

        @Override
        protected void onPostExecute(FlightData flightData) {
            super.onPostExecute(flightData);
            this.progressDialog.dismiss();
            if(flightData != null){
                Integer flightId = flightData.getFlightId();

                if (flightId >0) {

                    Intent detailIntent = new Intent(getActivity(), FlightMapsActivity.class);
                    detailIntent.putExtra("flightId", flightId);
                    detailIntent.putExtra("jsonData", userData.toString());
                    detailIntent.putExtra("droneName", "");

                    startActivityForResult(detailIntent, 105);
                }
                else {
                    Toast.makeText(getActivity(), getString(R.string.couldnt_get_data), Toast.LENGTH_SHORT).show();
                }

            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            this.progressDialog.setMessage(getString(R.string.download_progress));
            this.progressDialog.show();
        }

    }



}
