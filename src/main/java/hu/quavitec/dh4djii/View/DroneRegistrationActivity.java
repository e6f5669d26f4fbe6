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

import androidx.appcompat.app.d_2;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;

import g.c0;
import g.e0;
import g.f_2;
import g.g_2;
import g.t;
import g.z;

import hu.quavitec.dh4djii.PreferenceStore;
import hu.quavitec.dh4djii.R;
import hu.quavitec.dh4djii.Service.DeviceIdProvider;
import hu.quavitec.dh4djii.Service.TrustAllClient;
import hu.quavitec.dh4djii.Service.UserAgentHeader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DroneRegistrationActivity extends d_2{

    TextInputEditText nameInput;
    TextInputEditText lajstromInput;
    TextInputEditText serialInput;
    TextInputEditText smsAliasInput;
    Spinner droneTypeSpinner;
    Button registerButton;
    ArrayList<String> droneTypes;
    HashMap<String,String> droneTypeIds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_droneregistration);
        bindViews();
        setupListeners();

        if (savedInstanceState==null) {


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
                if (droneTypes != null && droneTypes.isEmpty()==false) {
                    ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this.getApplicationContext(), android.R.layout.simple_spinner_dropdown_item, droneTypes);
                    droneTypeSpinner.setAdapter(spinnerAdapter);
                }

            } catch (JSONException e) {
                e.printStackTrace();
                Log.e(e.toString(), "getdronetypelist");
            }
        }

        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        a(myToolbar);
        l().d(true);

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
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
        Snackbar snackbar = Snackbar.a(findViewById(R.id.activity_droneregistration), message, Snackbar.LENGTH_LONG);
        final View sbView = snackbar.f();
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)sbView.getLayoutParams();
        params.gravity = Gravity.TOP;
        sbView.setLayoutParams(params);
        snackbar.k();
    }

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

        if (!message.equals("")) {
            showSnackbar(message);

            return false;
        } else
            return true;

    }

    public void attemptRegister(){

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
        if (!deviceId.equals("")) {

            String url = "https://service.example:8181/backend-web/webresources/registration/registerDrone_ws/" + deviceId;

            z client = TrustAllClient.createUnsafeClient();

            t.a_2 builder = new t.a_2();
            String droneName= nameInput.getText().toString();
            String droneType = droneTypeIds.get(droneTypeSpinner.getSelectedItem().toString());
            String droneLajstrom = lajstromInput.getText().toString();
            String droneSerial = serialInput.getText().toString();
            String droneSMSAlias = smsAliasInput.getText().toString();

            builder.a("droneName", droneName);
            builder.a("droneTypeId", droneType);
            builder.a("droneLajstrom", droneLajstrom);
            builder.a("droneSerial", droneSerial);
            builder.a("droneSMSAlias", droneSMSAlias);
            t formBody=builder.a();

            c0.a_2 reqBuilder = new c0.a_2();
            reqBuilder.b(url);
            reqBuilder.a("User-Agent", new UserAgentHeader("hu.quavitec.dh4djii", "2.7").value);
            reqBuilder.a(formBody);

            client.a(reqBuilder.a()).a(new g_2() {
                @Override
                public void a(f_2 call, IOException e) {

                    e.printStackTrace();
                    Log.e(e.toString(), "registerdrone");

                    showSnackbar(getString(R.string.noconnection));
                }

                @Override
                public void a(f_2 call, e0 response) {

                    if (!response.m())
                        showSnackbar("Unexpected code " + response);
                    else {
                        final String responseBody = response.a().i();
                        handleRegistrationResponse(responseBody);
                    }
                }
            });
        }
    }

    public void handleRegistrationResponse(String response) {

        if (response.contains("errorMessage")) {

            showSnackbar(response.contains("Duplicate")? getString(R.string.dronename_taken):response);

        } else {
            try {
                JSONObject jsonData = new JSONObject(response);

                Integer dronId = jsonData.getInt("dronId");
                String droneName = jsonData.getString("droneName");

                PreferenceStore.putInt(getApplicationContext(), "registeredDroneId", dronId);
                PreferenceStore.putString(getApplicationContext(), "registeredDroneName", droneName);

            } catch (JSONException e) {
                e.printStackTrace();
                Log.e(e.toString(), "parseregisterdronedata");
            }

            Snackbar.a(nameInput, R.string.registration_success, Snackbar.LENGTH_LONG).k();
            setResult(RESULT_OK);
            finish();

        }
    }

}
