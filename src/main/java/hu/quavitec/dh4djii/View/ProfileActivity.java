/*
 * Edits the user's profile: the form is filled from a JSON user record, checked on save, and
 * posted to the server as form fields with OkHttp. onCreate binds the views, takes the record from
 * saved state or from the stored "userData" preference, fills the form and attaches the save
 * listener. A click runs validateInput, builds the URL from the device id, and calls saveUser.
 * saveUser sends the request asynchronously and passes the response text to handleSaveResult. The
 * record survives activity recreation through onSaveInstanceState; edits made in the fields are
 * never written back into it.
 */
package hu.quavitec.dh4djii.View;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;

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

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileActivity extends AppCompatActivity {
    TextInputEditText fullNameField;
    TextInputEditText emailField;
    TextInputEditText phoneField;
    TextInputEditText bankAccountField;
    Spinner languageSpinner;
    Switch warnEmailSwitch;
    TextInputEditText mailNameField;
    TextInputEditText mailCityField;
    TextInputEditText mailZipField;
    TextInputEditText mailAddressField;
    TextInputEditText insuranceCompanyField;
    TextInputEditText insuranceNumberField;
    Button saveButton;

    private JSONObject userData;
    /**
     * Maps each shown language name to its code; it is filled in fillForm, and saveUser reads the
     * code for the selected name.
     */
    HashMap<String, String> languageCodes = new HashMap<>();
    /**
     * Backs the spinner's adapter; its positions 0 and 1 are what fillForm selects by code.
     */
    ArrayList<String> languageNames = new ArrayList<>();

    /**
     * Any response body containing "errorMessage" is shown to the user as-is; otherwise a success
     * message is shown and the stored "profileChanged" flag is set to true.
     */
    public void handleSaveResult(String answer) {
        if (answer.contains("errorMessage")) {
            showMessage(answer);
        } else {
            showMessage(getString(R.string.save_success));
            PreferenceStore.put(getApplicationContext(), "profileChanged", Boolean.TRUE);
        }
    }

    public void setUserData(JSONObject userData) {
        this.userData = userData;
    }

    void showMessage(String message) {
        // Anchored to emailField, so bindViews must have run before any message is shown.
        Snackbar snackbar = Snackbar.make(emailField, message, Snackbar.LENGTH_LONG);
        snackbar.show();
    }

    /**
     * Each form key is paired with one field's text; an empty field is sent as an empty string.
     */
    void saveUser(String saveUrl) throws IOException {
        OkHttpClient okHttpClient = new OkHttpClient();

        FormBody.Builder formBuilder = new FormBody.Builder();

        String fullName = fullNameField.getText().toString();
        String phone = phoneField.getText().toString();
        String bankAccount = bankAccountField.getText().toString();
        String email = emailField.getText().toString();
        // Turns the shown name into its code, for example "angol" into "en".
        String language = languageCodes.get(languageSpinner.getSelectedItem().toString());
        // The switch is sent as "1" when on and "0" when off.
        String warnEmail = warnEmailSwitch.isChecked() ? "1" : "0";
        String ertName = mailNameField.getText().toString();
        String ertCity = mailCityField.getText().toString();
        String ertZip = mailZipField.getText().toString();
        String ertAddress = mailAddressField.getText().toString();
        String insuranceCompany = insuranceCompanyField.getText().toString();
        String insuranceNumber = insuranceNumberField.getText().toString();
        formBuilder.add("fullname", fullName);
        formBuilder.add("email", email);
        formBuilder.add("telefon", phone);
        formBuilder.add("szamla", bankAccount);
        formBuilder.add("prefnyelv", language);
        formBuilder.add("warnemail", warnEmail);
        formBuilder.add("ert_nev", ertName);
        formBuilder.add("ert_varos", ertCity);
        formBuilder.add("ert_irsz", ertZip);
        formBuilder.add("ert_cim", ertAddress);
        formBuilder.add("bizt_biztosito", insuranceCompany);
        formBuilder.add("bizt_kotvenyszam", insuranceNumber);
        FormBody formBody = formBuilder.build();

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(saveUrl);
        requestBuilder.addHeader("User-Agent", new UserAgentHeader(
                "hu.quavitec.dh4djii", "2.7").value);
        requestBuilder.post(formBody);
        Request request = requestBuilder.build();
        // Shown before the request is queued; both callbacks dismiss it.
        ProgressDialog progressDialog = ProgressDialog.show(ProfileActivity.this, getString(R.string.save_progress),
                getString(R.string.server_wait), true);
        // enqueue returns at once; OkHttp runs these callbacks on its own background thread, not
        // on the main thread.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // On a non-2xx status the body is closed unread, and the message shows the
                // response summary.
                if (!response.isSuccessful()) {
                    response.close();
                    showMessage("Unexpected code " + response);
                } else {
                    // string() reads the whole body and closes it.
                    String userStr = response.body().string();
                    handleSaveResult(userStr);
                }

                progressDialog.dismiss();
            }

            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                Log.e(e.toString(), "saveuser");
                progressDialog.dismiss();
                showMessage(getString(R.string.noconnection));
            }

        });
    }


    /**
     * The checks run in order and only the first failure is shown. A name needs at least two
     * letters, spaces, dots, apostrophes or hyphens: "Al" passes, while "A" and "R2" fail. The
     * phone number must start with "+" and have 7 to 15 digits, with single spaces allowed between
     * digits: "+36 1 234 5678" has 10 digits and passes, while "+12345" fails. The other fields
     * are not checked.
     */
    public boolean validateInput() {
        String validationWarning = null;
        if (!fullNameField.getText().toString().matches("^[\\p{L} .'-]{2,}$")) {
            validationWarning = getString(R.string.enterrealname);
        }
        else if (!emailField.getText().toString().matches("[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}")) {
            validationWarning = getString(R.string.enter_validemail);
        }
        else if (!phoneField.getText().toString().matches("^\\+(?:[0-9] ?){6,14}[0-9]$")) {
            validationWarning = getString(R.string.enter_validphone);
        }
        if (validationWarning != null) {
            showMessage(validationWarning);
            return false;
        }
        return true;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        bindViews();

        // Saved instance state is preferred. Otherwise the stored "userData" is used. On a JSON
        // error, the form is filled from empty user data, so the fields are blank and the language
        // spinner still has its choices.
        try {
            if (savedInstanceState != null) {
                if (savedInstanceState.getString("userData") != null) {
                    setUserData(new JSONObject(savedInstanceState.getString("userData")));
                } else {
                    String userStr = PreferenceStore.getString(getApplicationContext(), "userData");
                    JSONObject jsonObject = new JSONObject(userStr);
                    setUserData(jsonObject);
                }
            }
            else {
                String userStr = PreferenceStore.getString(getApplicationContext(), "userData");
                JSONObject jsonObject = new JSONObject(userStr);
                setUserData(jsonObject);
            }
            fillForm();
        } catch (JSONException e) {
            e.printStackTrace();
            setUserData(new JSONObject());
            fillForm();
        }
        setupListeners();

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the menu shown is empty.
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // This is the up arrow enabled in onCreate.
            case android.R.id.home:
                // home button in the action bar clicked; close this screen.
                finish();
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The record is stored as a JSON string, which onCreate reads back before it falls back to
        // the preference.
        if (userData != null) {
            outState.putString("userData", userData.toString());
        }
        Log.i("SaveInstane", "SAVE");
    }

    /**
     * optString gives "" and optBoolean gives false for missing keys, so a partial or empty record
     * still fills every field.
     */
    public void fillForm() {
        String fullName = userData.optString("fullName");
        String email = userData.optString("email");
        String telephone = userData.optString("telephone");
        String bankAccount = userData.optString("bankaccount");
        String prefnyelv = userData.optString("prefnyelv");
        Boolean warnemail = userData.optBoolean("warnemail");
        String ertName = userData.optString("ert_name");
        String ertCity = userData.optString("ert_varos");
        String ertZip = userData.optString("ert_irsz");
        String ertAddress = userData.optString("ert_cim");
        String insuranceCompany = userData.optString("insComp");
        String insuranceNumber = userData.optString("insNum");

        fullNameField.setText(fullName);
        emailField.setText(email);
        phoneField.setText(telephone);
        bankAccountField.setText(bankAccount);
        // Entries are appended on each call; onCreate calls this method once, so the list holds
        // these two.
        languageNames.add("magyar");
        languageNames.add("angol");
        languageCodes.put("magyar", "hu");
        languageCodes.put("angol", "en");
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getApplicationContext(),
                android.R.layout.simple_spinner_dropdown_item, languageNames);
        languageSpinner.setAdapter(spinnerArrayAdapter);
        // Any other code leaves the spinner at position 0, which is "magyar".
        if (prefnyelv.equals("hu")) {
            languageSpinner.setSelection(0);
        }
        if (prefnyelv.equals("en")) {
            languageSpinner.setSelection(1);
        }

        warnEmailSwitch.setChecked(warnemail);

        mailNameField.setText(ertName);
        mailCityField.setText(ertCity);
        mailZipField.setText(ertZip);
        mailAddressField.setText(ertAddress);
        insuranceCompanyField.setText(insuranceCompany);
        insuranceNumberField.setText(insuranceNumber);

    }

    /**
     * Must run before fillForm, showMessage and setupListeners, since all of them use these
     * fields.
     */
    public void bindViews() {
        fullNameField = findViewById(R.id.fullname_profile);
        emailField = findViewById(R.id.email_profile);
        phoneField = findViewById(R.id.phone_profile);
        bankAccountField = findViewById(R.id.bankaccount_profile);
        languageSpinner = findViewById(R.id.prefnyelv_profile);
        warnEmailSwitch = findViewById(R.id.warnemail_profile);
        mailNameField = findViewById(R.id.mailname_profile);
        mailCityField = findViewById(R.id.mailcity_profile);
        mailZipField = findViewById(R.id.mailzip_profile);
        mailAddressField = findViewById(R.id.mailaddress_profile);
        insuranceCompanyField = findViewById(R.id.insurancecompany_profile);
        insuranceNumberField = findViewById(R.id.insurancnumber_profile);
        saveButton = findViewById(R.id.savebutton_profile);
    }

    /**
     * Nothing is sent when validation fails or the device id is empty; the empty-id case shows no
     * message, and an IOException from saveUser is only printed.
     */
    public void onSaveClicked() {
        if (validateInput()) {

            String deviceId = new DeviceIdProvider().getDeviceId(getApplicationContext());
            if (!deviceId.equals("")) {
                String saveUrl = "https://api.example:8181/app-web/webresources/registration/modUserData_ws/" + deviceId;
                try {
                    saveUser(saveUrl);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void setupListeners() {
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSaveClicked();
            }
        });
    }
}
