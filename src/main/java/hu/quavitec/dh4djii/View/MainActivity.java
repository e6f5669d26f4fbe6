/*
 * Hosts the main screen: a toolbar, a tab strip and a swipeable pager of four fragments (pilot
 * card, logger, airspace, weather), each handed the activity's user-data JSON when it is created.
 * onCreate builds the pager, takes user data from the launching intent or saved state, and asks
 * for location and storage permissions. When user data exists and Google Play services are
 * available, it fetches a Firebase instance token, stores it and passes it with stored credentials
 * to TokenRefresher. onResume re-fetches the profile from a login web service when a stored flag
 * says it changed, then arms a repeating alarm that starts DetectionService if the detection
 * switch is on. The userData field is shared by the adapter, the save/restore path and the
 * background refresh.
 */
package hu.quavitec.dh4djii.View;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import android.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import hu.quavitec.dh4djii.PreferenceStore;
import hu.quavitec.dh4djii.R;
import hu.quavitec.dh4djii.Service.DetectionService;
import hu.quavitec.dh4djii.Service.TokenRefresher;

import hu.quavitec.dh4djii.Service.UserAgentHeader;

import io.realm.Realm;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts the four tab fragments and implements each fragment's OnFragmentInteractionListener
 * interface, so every fragment can use this activity as its listener.
 */
public class MainActivity extends AppCompatActivity implements LoggerFragment.OnFragmentInteractionListener, PilotCardFragment.OnFragmentInteractionListener, AirspaceFragment.OnFragmentInteractionListener, WeatherFragment.OnFragmentInteractionListener {
    /**
     * Four swipe modes: all, left, right and none; nothing in this class reads them.
     */
    public enum SwipeDirection {all, left, right, none}

    /**
     * Profile JSON for the signed-in user. onCreate sets it from the intent or saved state,
     * refreshData replaces it from a background thread, and onSaveInstanceState writes it back. It
     * stays null if neither source supplied parseable JSON, and the fragments are then given null.
     */
    private JSONObject userData;
    private CustomViewPager viewPager;

    /**
     * Guards scheduleDetection so the alarm is armed at most once per activity instance; without
     * it every resume would cancel and re-arm the alarm, restarting the one-minute first-run
     * delay.
     */
    public Boolean detectionScheduled = false;

    /**
     * Created once with the activity and reused for tab 0; getItem sets its user data again each
     * time the adapter asks for that page.
     */
    PilotCardFragment pilotCardFragment = PilotCardFragment.newInstance();

    /**
     * Returns false as soon as one permission is not granted. Below API 23, or when context or
     * permissions is null, the loop is skipped and the method returns true; an empty array also
     * gives true.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * In case of the detection switch is enabled this function schedules the detection
     */
    private void scheduleDetection() {
        // Both the switch and the interval come from the default shared preferences; a missing
        // switch counts as off and a missing interval as the string "10".
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        boolean isActivated = sharedPref.getBoolean("detection_switch", false);

        if (isActivated && !detectionScheduled) {
            Log.i("MyService","Resetting detection on app start");

            Intent alarmIntent = new Intent(this, DetectionService.class);

            Log.i("MyService","Detection frequency set to: " + sharedPref.getString("detection_time", "10"));

            // detection_time holds a count of minutes as a string, so "10" gives 10 * 1000 * 60 =
            // 600000 ms, and minutes converts back to 10 only for the log. A non-numeric value
            // makes parseInt throw NumberFormatException, which nothing here catches.
            Integer millis = Integer.parseInt(sharedPref.getString("detection_time", "10")) * 1000  * 60;
            Integer minutes = millis / 60 / 1000;

            Log.i("MyService","Repeat every millisec: " + millis  + " in min: " + minutes);


            // FLAG_CANCEL_CURRENT replaces any existing pending intent with request code 0 for
            // this service, and a mutability flag such as FLAG_IMMUTABLE is required when
            // targeting Android 12 or later.
            PendingIntent pending = PendingIntent.getService(this, 0, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager alarm = (AlarmManager) getSystemService(ALARM_SERVICE);

            try {
                // Cancels any alarm matching this pending intent before arming the new one, so a
                // single repeating schedule remains; a failure here is only logged and scheduling
                // goes on.
                alarm.cancel(pending);
                Log.i("MyService","Cancelled previous intents!");
            } catch (Exception e) {
                Log.e("MainActivity", "AlarmManager update was not canceled. " + e.toString());
            }

            // 60 * 1000 = 60000 ms, so the first run comes one minute after now. Later runs follow
            // the interval in millis.
            Long firstRunDelay = 60 * 1000L;
            Long triggerAt = SystemClock.elapsedRealtime() + firstRunDelay;
            Log.i("MyService", "Fifteen minutes would be in long: " + firstRunDelay);
            Log.i("MyService", "triggerAtMillis in millisec: " + triggerAt.toString() + " INTERVAL: " + firstRunDelay);

            // ELAPSED_REALTIME_WAKEUP counts time since boot, sleep included, and wakes the
            // device. Later runs repeat every millis ms (600000 for the default of 10). Since API
            // 19 repeating alarms are inexact, so the system may shift these runs.
            alarm.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + firstRunDelay, millis, pending);

            // Set only after the alarm is armed; later calls on this instance then do nothing,
            // even if the interval preference has changed.
            detectionScheduled = true;
        }
    }

    /**
     * Shows a titled alert with the app logo and a single positive button that only dismisses it;
     * onCreate uses it for the optional message extra.
     */
    public void showMessage(String message) {
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setTitle(getString(R.string.message_title));
        b.setMessage(message);
        b.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        b.setIcon(R.drawable.dhlogo);
        b.show();
    }

    /**
     * Ok runs the caller's listener and Cancel has none, so Cancel just closes the dialog; both
     * buttons dismiss it.
     */
    public void showConfirmDialog(String message, DialogInterface.OnClickListener onClick) {
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setMessage(message);
        b.setPositiveButton("Ok", onClick);
        b.setNegativeButton("Cancel", null);
        AlertDialog dialog = b.create();
        dialog.show();
    }

    /**
     * Anchors the snackbar to the pager, so it relies on viewPager, which onCreate assigns before
     * any call site here can run.
     */
    public void showSnackbar(String message) {
        Snackbar.make(viewPager, message, Snackbar.LENGTH_LONG).show();
    }

    /**
     * Requests fine location and external storage read and write together, with request code 1,
     * only when at least one of them is missing; the answer arrives in onRequestPermissionsResult.
     */
    public void requestPermissions() {
        String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (!hasPermissions(this, permissions)) {
            ActivityCompat.requestPermissions(this, permissions, 1);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_main);
        setSupportActionBar(toolbar);

        // getItem reads userData when it creates a page, not when the adapter is built, which is
        // why the adapter can be set before userData is parsed below.
        SectionsPagerAdapter sectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        viewPager = (CustomViewPager) findViewById(R.id.container);
        viewPager.setAdapter(sectionsPagerAdapter);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);


        // The intent's userData wins; the copy saved by onSaveInstanceState is used only when the
        // intent carries none. If the intent string fails to parse, the saved copy is not tried
        // and a snackbar reports the error.
        String jsonstring = getIntent().getStringExtra("userData");
        String cached = null;
        if (savedInstanceState != null) {
            cached = savedInstanceState.getString("userData");
        }

        if (jsonstring != null) {
            try {
                userData = new JSONObject(jsonstring);
            } catch (JSONException ex) {
                ex.printStackTrace();
                showSnackbar(getString(R.string.error_getting_data));
            }

        } else if (cached != null) {
            try {
                userData = new JSONObject(cached);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Log.e("No json found!", "main");
        }

        // An optional message extra from whoever started this activity is shown once in a dialog.
        String message = getIntent().getStringExtra("message");

        if(message!=null)
            showMessage(message);

        // Runs on every creation, but the system prompt appears only while a permission is
        // missing.
        requestPermissions();

        // Firebase setup runs only when user data was found.
        if (userData != null) {
            //Check for Google services, 0 means they are available
            int result = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
            if (result != 0) {
                GoogleApiAvailability.getInstance().getErrorDialog(this, result, 0, null).show();
                // This early return also skips Realm.init at the end of onCreate.
                return;
            }

            // getInstance starts Analytics for this context; the returned object is not kept.
            FirebaseAnalytics.getInstance(this);

            //FireBase service
            FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                @Override
                public void onComplete(Task<InstanceIdResult> task) {
                    // Runs when the instance-ID task finishes; on failure it only logs, and
                    // nothing is stored or sent.
                    if (!task.isSuccessful()) {
                        Log.w("getInstanceId failed", task.getException());
                        return;
                    }

                    // The token is saved under fbtoken, then sent with the stored userData string
                    // and credentials. These come from PreferenceStore, not from this activity's
                    // userData field, which the local variable below shadows.
                    String token = task.getResult().getToken();
                    PreferenceStore.put(getApplicationContext(), "fbtoken", token);

                    TokenRefresher tokenRefresher = new TokenRefresher();
                    String userData = PreferenceStore.getString(getApplicationContext(), "userData");
                    String username = PreferenceStore.getString(getApplicationContext(), "username");
                    String password = PreferenceStore.getString(getApplicationContext(), "password");
                    tokenRefresher.refreshToken(getApplicationContext(), userData, username, password, token);

                    Log.i("FireBase", "messaging_token: " + token);
                }
            });
        }

        // Realm must be initialised before any Realm instance is opened in this process.
        Realm.init(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Settings opens SettingsActivity and returns true. Logout and about show their dialogs
        // and then still fall through to the superclass call.
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            Intent intent = new Intent(this, SettingsActivity.class);
            startActivity(intent);
            return true;
        }
        if (id == R.id.action_logout) {
            AlertDialog.Builder b = new AlertDialog.Builder(this);
            b.setTitle(getString(R.string.singout));
            b.setMessage(R.string.areyousure);
            // Logout happens only on the positive button; the negative one just closes the dialog.
            b.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    MainActivity.this.logout();
                }
            });
            b.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            b.setIcon(R.drawable.dhlogo);
            b.show();
        }
        if(id==R.id.action_about){
            new AboutDialogFragment().show(getSupportFragmentManager(), "About");
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first result, which matches ACCESS_FINE_LOCATION in the array
        // requestPermissions sends, decides the snackbar; an empty array, as when the request is
        // interrupted, also counts as denied.
        if (requestCode == 1) {
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                showSnackbar("Permission denied! ");
            }
        }
    }

    /**
     * Maps four fixed positions to tab titles and fragments. getCount must stay in step with both
     * switches, since a position outside 0 to 3 yields a null title or fragment.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 4;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getString(R.string.pilotcard);
                case 1:
                    return getString(R.string.logger);
                case 2:
                    return getString(R.string.airspace);
                case 3:
                    return  getString(R.string.weather);
            }
            return null;
        }

        @Override
        public Fragment getItem(int position) {
            // Tab 0 reuses the single pilotCardFragment, while tabs 1 to 3 get a new fragment on
            // each call. Each one receives userData as it is at that moment, so a later
            // refreshData does not reach pages already created.
            switch (position) {
                case 0:
                    pilotCardFragment.setUserData(userData);
                    return pilotCardFragment;
                case 1:
                    LoggerFragment loggerFragment = LoggerFragment.newInstance();
                    loggerFragment.setUserData(userData);
                    return loggerFragment;
                case 2:
                    AirspaceFragment airspaceFragment = AirspaceFragment.newInstance();
                    airspaceFragment.setUserData(userData);
                    return airspaceFragment;
                case 3:
                    WeatherFragment weatherFragment = WeatherFragment.newInstance();
                    weatherFragment.setUserData(userData);
                    return weatherFragment;
            }
            return null;
        }
    }

    @Override
    protected void onResume() {
        Log.i("MainActivity", "onResume");
        super.onResume();
        // When the stored profileChanged flag is true, the profile is fetched again and the flag
        // is cleared at once. The fetch is asynchronous, so the flag is cleared before the fetch
        // completes and a failed fetch is not retried.
        boolean contentChanged = PreferenceStore.getBoolean(getApplicationContext(), "profileChanged");
        if (contentChanged) {
            showSnackbar(getString(R.string.profile_changed));
            refreshData();
            PreferenceStore.put(getApplicationContext(), "profileChanged", false);
        }

        // Called on every resume; detectionScheduled makes only the first call with the switch on
        // arm the alarm.
        scheduleDetection();


    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Stored as a string so onCreate can rebuild the object when the activity is recreated
        // without a userData extra.
        if (userData != null) {
            savedInstanceState.putString("userData", userData.toString());
        }
    }


    /**
     * Posts the stored username and password, plus tokenValue from the stored userData JSON, as a
     * form to the login service. If that JSON does not parse or has no tokenValue, the empty token
     * set below is sent.
     */
    public void refreshData() {

        String username = PreferenceStore.getString(getApplicationContext(), "username");
        String password = PreferenceStore.getString(getApplicationContext(), "password");

        String token = "";
        try {
            JSONObject storedUserData = new JSONObject(PreferenceStore.getString(getApplicationContext(), "userData"));
            token = storedUserData.getString("tokenValue");
        } catch (JSONException ex) {
        }

        OkHttpClient client = new OkHttpClient();
        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("username", username);
        formBuilder.add("password", password);
        formBuilder.add("token", token);

        FormBody formBody = formBuilder.build();

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url("https://service.example:8181/app-web/webresources/tokenServices/mobilLogin_ws");
        // Every request carries a User-Agent built by UserAgentHeader from an app id and a
        // version.
        requestBuilder.addHeader("User-Agent", new UserAgentHeader("com.example.app", "2.7").value);
        requestBuilder.post(formBody);
        Request request = requestBuilder.build();

        // enqueue returns at once; both callbacks run on an OkHttp worker thread, so all view work
        // is posted with runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-2xx status closes the body and throws, which ends the callback without
                // touching userData.
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code " + response);
                }

                String response_body = response.body().string();
                // A body containing this fixed text marker is treated as a credentials failure: a
                // confirm dialog whose Ok does nothing is shown, and the stored data is kept.
                if (response_body.contains("Nem megfelelo azonositok")) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showConfirmDialog("Jelszó hiba!", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                        }
                    });
                } else {
                    try {
                        // The body is stored only after it parses as JSON, so a non-JSON reply
                        // leaves both the stored copy and userData unchanged. userData is assigned
                        // on this worker thread and read on the UI thread below.
                        JSONObject json = new JSONObject(response_body);
                        PreferenceStore.put(getApplicationContext(), "userData", response_body);
                        userData = json;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Looks up the name and insurance views by id in the whole
                                // activity, so they must belong to an attached page. The insurance
                                // line joins company and number with a slash, so company X and
                                // number 123 show as X/123.
                                TextView name = (TextView) findViewById(R.id.name_pilot);
                                TextView insurance = (TextView) findViewById(R.id.insurance_pilot);

                                try {
                                    String pilotName = userData.getString("fullName");
                                    String insuranceCompany = userData.getString("insComp");
                                    String insuranceNumber = userData.getString("insNum");
                                    name.setText(pilotName);
                                    insurance.setText(insuranceCompany + "/" + insuranceNumber);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.e(e.toString(), "refresh data");
                    }
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                Log.e(e.toString(), "unable to refresh data");
            }
        });
    }


    /**
     * Clears the stored credentials, user data and selected drone, and marks signedIn false. It
     * then opens LoginActivity and finishes this activity so that Back does not return here. The
     * stored fbtoken is left in place.
     */
    void logout() {
        PreferenceStore.remove(this, "username");
        PreferenceStore.remove(this, "password");
        PreferenceStore.remove(this, "userData");
        PreferenceStore.put(this, "signedIn", false);
        PreferenceStore.remove(this, "selectedDrone");

        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

}
