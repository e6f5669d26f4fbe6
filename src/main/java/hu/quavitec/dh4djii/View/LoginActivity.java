/*
 * Signs a user in. attemptLogin reads the two text fields, and performLogin posts them with an
 * empty token as a form to the mobile login service through OkHttp while a progress dialog is
 * shown. A reply containing the server's fixed rejection text shows an invalid-credentials error.
 * Any other reply must parse as a JSON object, which saveSession stores in PreferenceStore with
 * the entered credentials and a signed-in flag before opening MainActivity with the same JSON. The
 * register and forgot buttons only open their own screens.
 */
package hu.quavitec.dh4djii.View;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.flaviofaria.kenburnsview.KenBurnsView;
import com.google.android.material.snackbar.Snackbar;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;

import hu.quavitec.dh4djii.PreferenceStore;
import hu.quavitec.dh4djii.R;
import hu.quavitec.dh4djii.Service.UserAgentHeader;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {
    TextView emailField;
    TextView passwordField;
    Button signInButton;
    Button registerButton;
    Button forgotButton;
    /**
     * Its image depends on the platform level; see bindViews.
     */
    KenBurnsView backgroundView;


    /**
     * Anchored on emailField, so bindViews must have run before any error is shown.
     */
    void showError(String message) {
        Snackbar.make(emailField, message, Snackbar.LENGTH_LONG).show();
    }

    void performLogin(String url, final String username, final String password) {
        // Indeterminate and not cancelable; both callbacks dismiss it, on a connection failure and
        // on every response.
        final ProgressDialog progressDialog = ProgressDialog.show(this, "", getString(R.string.loading), true);

        final OkHttpClient client = new OkHttpClient();

        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("username", username);
        formBuilder.add("password", password);
        // This screen always sends the token field empty.
        formBuilder.add("token", "");

        FormBody formBody = formBuilder.build();

        Request.Builder builder = new Request.Builder();
        builder.url(url);
        UserAgentHeader userAgentHeader = new UserAgentHeader("hu.quavitec.dh4djii", "2.7");
        builder.addHeader("User-Agent", userAgentHeader.value);
        builder.post(formBody);
        Request request = builder.build();

        // The call is enqueued, so performLogin returns at once and both callbacks run later on an
        // OkHttp thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                Log.e(e.toString(), "login");
                showError(getString(R.string.couldnt_connect));
                progressDialog.dismiss();
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                progressDialog.dismiss();
                if (!response.isSuccessful()) {
                    response.close();
                    showError(getString(R.string.couldnt_connect));
                    // Thrown after the error is already shown; it is raised inside the
                    // asynchronous callback, so it never reaches performLogin or attemptLogin.
                    throw new IOException("Unexpected code " + response);
                } else {
                    String message = response.body().string();
                    // Rejected credentials come back as a fixed server text and not as an error
                    // status, so they are matched by substring before any JSON parsing.
                    if (message.contains("Nem megfelelo azonositok")) {
                        showError(getString(R.string.invalid_userpswd));
                    } else {
                        try {
                            JSONObject userDataJson = new JSONObject(message);
                            // Any reply that is neither that text nor a valid JSON object ends in
                            // the generic data error.
                            saveSession(userDataJson);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.e(e.toString(), "login");
                            showError(getString(R.string.error_getting_data));
                        }
                    }
                }
            }
        });
    }

    /**
     * The stored username and password are read again from the text fields here, not taken from
     * the request that was sent.
     */
    public void saveSession(JSONObject userDataJson) {
        PreferenceStore.put(getApplicationContext(), "username", emailField.getText().toString());
        PreferenceStore.put(getApplicationContext(), "password", passwordField.getText().toString());
        PreferenceStore.put(getApplicationContext(), "userData", userDataJson.toString());
        PreferenceStore.put(getApplicationContext(), "signedIn", true);
        try {
            // A reply without an integer userId still signs in; only the userId entry is skipped.
            PreferenceStore.put(getApplicationContext(), "userId", userDataJson.getInt("userId"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Intent i = new Intent(this, MainActivity.class);
        // MainActivity gets the user JSON both through this extra and through the saved userData
        // preference.
        i.putExtra("userData", userDataJson.toString());
        startActivity(i);
        // Finishing removes the login screen, so going back from MainActivity does not return to
        // it.
        finish();
    }

    public void openForgotten() {
        startActivity(new Intent(this, ForgottenActivity.class));

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        bindViews();
        setListeners();
        // With readAgain false, the defaults from pref_general are applied only once, and values
        // already set are kept.
        PreferenceManager.setDefaultValues(this, R.xml.pref_general, false);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }

    public void bindViews() {
        emailField = (TextView) findViewById(R.id.email_login);
        passwordField = (TextView) findViewById(R.id.password_login);
        signInButton = (Button) findViewById(R.id.email_sign_in_button);
        registerButton = (Button) findViewById(R.id.registerbutton_login);
        forgotButton = (Button) findViewById(R.id.forgetbutton_login);
        backgroundView = (KenBurnsView) findViewById(R.id.login_background);
        // API level O (26) and above get the full background image; older platforms fall back to
        // the launcher icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            backgroundView.setImageResource(R.drawable.loginbackground);
        } else {
            backgroundView.setImageResource(R.mipmap.ic_launcher);
        }
    }

    public void openRegistration() {
        startActivity(new Intent(this, RegistrationActivity.class));
    }

    public void setListeners() {
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptLogin();
            }
        });

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openRegistration();
            }
        });

        forgotButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openForgotten();
            }
        });
    }

    /**
     * The field values are sent as typed, with no empty check. The catch only logs exceptions
     * thrown while the request is built or enqueued, not errors from the reply.
     */
    public void attemptLogin() {
        String email = emailField.getText().toString();
        String pw = passwordField.getText().toString();

        String loginUrl = "https://api.example:8181/service-web/webresources/tokenServices/mobilLogin_ws";
        try {
            performLogin(loginUrl, email, pw);
        } catch (Exception e) {
            Log.e(e.toString(), "ERROR");
        }
    }
}
