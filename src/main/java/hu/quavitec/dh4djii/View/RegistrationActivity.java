/*
 * A registration screen. onCreate binds the three input fields and the send button, then wires the
 * button to onSendClicked. onSendClicked validates the input locally, and only when that passes
 * does sendRegistration post the form with OkHttp asynchronously. The response body is passed back
 * to the UI thread, where handleResponse decides from its text whether to open the login screen or
 * show an error snackbar. bindViews must run before setListeners and before any input is read,
 * because the fields are null until then.
 */
package hu.quavitec.dh4djii.View;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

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

import hu.quavitec.dh4djii.R;
import hu.quavitec.dh4djii.Service.UserAgentHeader;

import java.io.IOException;

public class RegistrationActivity extends AppCompatActivity {
    TextInputEditText fullNameField;
    TextInputEditText emailField;
    TextInputEditText passwordField;
    Button sendButton;

    /**
     * Success is decided only by the body not containing "errorMessage". A body containing both
     * "errorMessage" and "Duplicate" shows the registration_duplicate text, while any other error
     * shows the raw body. On success, LoginActivity is started and this activity is finished, so
     * Back does not return here.
     */
    public void handleResponse(String message) {
        if (!message.contains("errorMessage")) {
            Snackbar.make(emailField, R.string.registration_success, Snackbar.LENGTH_LONG).show();
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        } else {
            if (message.contains("Duplicate")) {
                message = getString(R.string.registration_duplicate);
            }
            showSnackbar(message);
        }
    }

    void showSnackbar(String message) {
        Snackbar.make(emailField, message, Snackbar.LENGTH_LONG).show();
    }

    void sendRegistration(String url) {
        // A new client with default settings is built for each send.
        final OkHttpClient client = new OkHttpClient();

        // The field text is read at send time, before the request leaves the UI thread.
        FormBody formBody = new FormBody.Builder()
                .add("fullname", fullNameField.getText().toString())
                .add("email", emailField.getText().toString())
                .add("password", passwordField.getText().toString())
                .build();

        Request request = new Request.Builder()
                .url(url)
                .addHeader("User-Agent", new UserAgentHeader("hu.quavitec.dh4djii", "2.7").value)
                .post(formBody)
                .build();

        // enqueue returns at once; both callbacks run on an OkHttp worker thread, not on the UI
        // thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                Log.e(e.toString(), "registration");
                showSnackbar(getString(R.string.noconnection));
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                if (!response.isSuccessful()) {
                    // A non-2xx response has its body closed unread to release the connection; the
                    // message shows the response's toString.
                    response.close();
                    showSnackbar("Unexpected code " + response);
                } else {
                    // string() reads and consumes the body on the worker thread. The result is
                    // then posted to the UI thread, because handleResponse touches views and
                    // starts activities.
                    final String message = response.body().string();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            handleResponse(message);
                        }
                    });
                }
            }
        });
    }

    /**
     * The same name and email rules as the profile screen, and a password that is not empty.
     */
    public boolean validateInput() {
        String validationWarning = null;
        // The checks run in order, and the first one that fails picks the warning, so at most one
        // snackbar appears. The name must be whole-string two or more letters from any script,
        // spaces, dots, apostrophes or hyphens: "Ana" passes, while "A" and "Ann2" fail.
        if (!fullNameField.getText().toString().matches("^[\\p{L} .'-]{2,}$")) {
            validationWarning = getString(R.string.enterrealname);
        } else if (!emailField.getText().toString().matches("[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}")) {
            validationWarning = getString(R.string.enter_validemail);
        } else if (passwordField.getText().toString().isEmpty()) {
            // Only emptiness is checked, so a password of spaces passes.
            validationWarning = getString(R.string.enter_password);
        }
        if (validationWarning != null) {
            showSnackbar(validationWarning);
            return false;
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before bindViews, because findViewById finds nothing until it is.
        setContentView(R.layout.activity_registration);
        bindViews();
        setListeners();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // After setSupportActionBar the action bar is non-null. The up arrow shown here is handled
        // in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes this activity instead of navigating to a parent activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return false;
    }

    public void onSendClicked() {
        if (validateInput()) {
            sendRegistration("https://api.example:8181/service-web/webresources/registration/registerUser_ws/");
        }
    }

    public void bindViews() {
        fullNameField = (TextInputEditText) findViewById(R.id.fullname_registration);
        emailField = (TextInputEditText) findViewById(R.id.email_registration);
        passwordField = (TextInputEditText) findViewById(R.id.password_registration);
        sendButton = (Button) findViewById(R.id.sendbutton_registration);
    }

    public void setListeners() {
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSendClicked();
            }
        });
    }

}
