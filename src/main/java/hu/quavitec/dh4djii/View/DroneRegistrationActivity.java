/*
 * Lets the user register a drone with the backend. onCreate binds the inputs, fills the type
 * spinner from a JSON list cached in PreferenceStore and wires the button. A tap runs
 * attemptRegister, which validates the fields, posts them as a form to a URL ending in this
 * device's id, and passes a 2xx body to handleRegistrationResponse. On success the new drone's id
 * and name are saved, RESULT_OK is set and the activity closes. Every failure is shown in a
 * snackbar and the form stays open.
 */
package hu.quavitec.dh4djii.View;

import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;

import hu.quavitec.dh4djii.PreferenceStore;
import hu.quavitec.dh4djii.R;
import hu.quavitec.dh4djii.Service.DeviceIdProvider;
import hu.quavitec.dh4djii.Service.PlatformTrustClient;
import hu.quavitec.dh4djii.Service.UserAgentHeader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DroneRegistrationActivity extends AppCompatActivity{

    TextInputEditText nameInput;
    TextInputEditText lajstromInput;
    TextInputEditText serialInput;
    TextInputEditText smsAliasInput;
    Spinner droneTypeSpinner;
    Button registerButton;
    /**
     * droneTypes holds the names shown in the spinner in JSON order. droneTypeIds maps each name
     * back to its type id for the request, so if two types share a name, only the later id is
     * kept.
     */
    ArrayList<String> droneTypes;
    HashMap<String,String> droneTypeIds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_droneregistration);
        bindViews();
        setupListeners();

        // If the cached text isn't a JSON array, or an entry lacks droneTypeName or dronTypeId,
        // the JSONException is only logged and the spinner gets no adapter. validateInputs then
        // sees no selection.
        String json = PreferenceStore.getString(getApplicationContext(),"droneTypeData");
        try {

            JSONArray jsonarray = new JSONArray(json);
            droneTypes = new ArrayList<>();
            droneTypeIds = new HashMap<>();

            for (int i = 0; i < jsonarray.length(); i++) {
                JSONObject jsonobject = jsonarray.getJSONObject(i);

                droneTypes.add(jsonobject.getString("droneTypeName"));
                droneTypeIds.put(jsonobject.getString("droneTypeName"),jsonobject.getString("dronTypeId"));
            }
            // An empty array also leaves the spinner without an adapter, so validation later fails
            // with the error_getting_data message.
            if (droneTypes != null && droneTypes.isEmpty()==false) {
                ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this.getApplicationContext(), android.R.layout.simple_spinner_dropdown_item, droneTypes);
                droneTypeSpinner.setAdapter(spinnerAdapter);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(e.toString(), "getdronetypelist");
        }

        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No items are inflated; the up arrow is handled in onOptionsItemSelected.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return false;
        }
    }

    public void bindViews() {
        nameInput =  findViewById(R.id.dronename_registration);
        lajstromInput = findViewById(R.id.lajstrom_registration);
        serialInput = findViewById(R.id.droneserial_registration);
        smsAliasInput = findViewById(R.id.dronesmsalias_registration);
        droneTypeSpinner = findViewById(R.id.dronespinner_registration);
        droneTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        registerButton = findViewById(R.id.droneregisterbutton_registration);
    }

    void showSnackbar(String message) {
        // Anchored on the root view activity_droneregistration and moved to the top by changing
        // its layout gravity; the cast expects the snackbar view's params to be FrameLayout
        // params.
        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_droneregistration), message, Snackbar.LENGTH_LONG);
        final View sbView = snackbar.getView();
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)sbView.getLayoutParams();
        params.gravity = Gravity.TOP;
        sbView.setLayoutParams(params);
        snackbar.show();
    }

    /**
     * Checks the fields in a fixed order and reports only the first failure. The name is required
     * and must be 3 to 15 letters, digits, underscores or hyphens. Lajstrom follows the same rule
     * and serial allows 8 to 35 of those characters, but both may be empty. The SMS alias may be
     * empty but otherwise allows only upper-case letters, digits, _ and -. Example: the name ab
     * fails the length check even if every other field is valid, and the alias Abc fails because
     * of the lower-case b.
     */
    public boolean validateInputs() {

        String message = "";
        if (!nameInput.getText().toString().matches("^[a-zA-Z0-9_-]{3,15}$"))
            message = getString(R.string.enterrealname);
        else if (!lajstromInput.getText().toString().equals("") && !lajstromInput.getText().toString().matches("^[a-zA-Z0-9_-]{3,15}$"))
            message = getString(R.string.enter_validlajstrom);
        else if (!serialInput.getText().toString().equals("") && !serialInput.getText().toString().matches("^[a-zA-Z0-9_-]{8,35}$"))
            message = getString(R.string.enter_validserial);
        else if (!smsAliasInput.getText().toString().equals("") && !smsAliasInput.getText().toString().matches("^[A-Z0-9_-]{3,15}$"))
            message = getString(R.string.entervalid_smsname);
        else if (droneTypeSpinner.getSelectedItem() == null)
            message = getString(R.string.error_getting_data);

        if (!message.equals("")) {
            showSnackbar(message);

            return false;
        } else
            return true;

    }

    public void attemptRegister(){

        // Nothing is sent unless validation passes; sendRegistration itself doesn't re-check the
        // fields.
        if (! validateInputs())
            return;
        else
            try {
                sendRegistration();
            } catch (IOException e) {
                e.printStackTrace();
            }
    }

    public void setupListeners(){

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptRegister();
            }
        });

    }

    void sendRegistration() throws IOException {


        String deviceId= new DeviceIdProvider().getDeviceId(getApplicationContext());
        // With no device id, nothing is sent and the user gets no message.
        if (!deviceId.equals("")) {

            String url = "https://service.example:8181/backend-web/webresources/registration/registerDrone_ws/" + deviceId;

            OkHttpClient client = PlatformTrustClient.createClient();

            FormBody.Builder builder = new FormBody.Builder();
            String droneName= nameInput.getText().toString();
            // Relies on validateInputs having confirmed a spinner selection; the selected name is
            // turned back into its type id through droneTypeIds.
            String droneTypeId = droneTypeIds.get(droneTypeSpinner.getSelectedItem().toString());
            String droneLajstrom = lajstromInput.getText().toString();
            String droneSerial = serialInput.getText().toString();
            String droneSMSAlias = smsAliasInput.getText().toString();

            builder.add("droneName", droneName);
            builder.add("droneTypeId", droneTypeId);
            // Optional fields are sent as empty strings rather than left out.
            builder.add("droneLajstrom", droneLajstrom);
            builder.add("droneSerial", droneSerial);
            builder.add("droneSMSAlias", droneSMSAlias);
            FormBody formBody=builder.build();

            Request.Builder reqBuilder = new Request.Builder();
            reqBuilder.url(url);
            reqBuilder.addHeader("User-Agent", new UserAgentHeader("hu.quavitec.dh4djii", "2.7").value);
            reqBuilder.post(formBody);

            // Both callbacks run after sendRegistration has returned, so its IOException clause
            // never sees network failures; those arrive in onFailure.
            client.newCall(reqBuilder.build()).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {

                    e.printStackTrace();
                    Log.e(e.toString(), "registerdrone");

                    showSnackbar(getString(R.string.noconnection));
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {

                    // A non-2xx status closes the response and shows its summary, and the form
                    // stays open.
                    if (!response.isSuccessful()) {
                        response.close();
                        showSnackbar("Unexpected code " + response);
                    }
                    else {
                        final String responseBody = response.body().string();
                        handleRegistrationResponse(responseBody);
                    }
                }
            });
        }
    }

    /**
     * Decides the outcome from the raw text: any body containing errorMessage is an error. It is
     * shown as the dronename_taken string when it also contains Duplicate, and as the raw body
     * otherwise. A body without errorMessage must be a JSON object with dronId and droneName; if
     * that parse fails, the raw body is shown and the activity stays open.
     */
    public void handleRegistrationResponse(String response) {

        if (response.contains("errorMessage")) {

            showSnackbar(response.contains("Duplicate")? getString(R.string.dronename_taken):response);

        } else {
            try {
                JSONObject jsonData = new JSONObject(response);

                Integer dronId = jsonData.getInt("dronId");
                String droneName = jsonData.getString("droneName");

                // Saved before the success snackbar and finish, so the activity that receives
                // RESULT_OK can read the new drone from PreferenceStore.
                PreferenceStore.put(getApplicationContext(), "registeredDroneId", dronId);
                PreferenceStore.put(getApplicationContext(), "registeredDroneName", droneName);

            } catch (JSONException e) {
                e.printStackTrace();
                Log.e(e.toString(), "parseregisterdronedata");
                showSnackbar(response);
                return;
            }

            Snackbar.make(nameInput, R.string.registration_success, Snackbar.LENGTH_LONG).show();
            setResult(RESULT_OK);
            finish();

        }
    }

}
