/*
 * Lets a user ask for a reset of forgotten login details by email. The send button checks the
 * address format, then posts it as a form to the forgotten-login service through OkHttp. The reply
 * is handled in OkHttp's callback: a body without errorMessage counts as success and returns to
 * LoginActivity, and anything else shows a snackbar anchored on the email field.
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

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;

import hu.quavitec.dh4djii.R;
import hu.quavitec.dh4djii.Service.UserAgentHeader;

import java.io.IOException;

public class ForgottenActivity extends AppCompatActivity {
    /**
     * Also the anchor view for every snackbar, so it must be bound before any message is shown.
     */
    TextInputEditText emailField;
    Button sendButton;

    /**
     * Success is decided by a text search, not by parsing JSON: any body that lacks errorMessage
     * counts as success. An error body containing NotFound is replaced by the localized not-found
     * text, and other error bodies are shown raw.
     */
    public void handleResponse(String message) {
        if (!message.contains("errorMessage")) {
            Snackbar.make(emailField, R.string.getback_success, Snackbar.LENGTH_LONG).show();
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        } else {
            if (message.contains("NotFound")) {
                message = getString(R.string.getback_error);
            }
            showSnackbar(message);
        }
    }

    void showSnackbar(String message) {
        Snackbar.make(emailField, message, Snackbar.LENGTH_LONG).show();
    }

    /**
     * Builds a form POST with a single email field and a User-Agent from UserAgentHeader, then
     * enqueues it so the call runs off the main thread; the method returns before any reply
     * arrives.
     */
    void sendResetRequest(String url) throws IOException {
        final OkHttpClient client = new OkHttpClient();

        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("email", emailField.getText().toString());

        FormBody formBody = formBuilder.build();

        Request.Builder builder = new Request.Builder();
        builder.url(url);
        UserAgentHeader userAgentHeader = new UserAgentHeader("hu.quavitec.dh4djii", "2.7");
        builder.addHeader("User-Agent", userAgentHeader.value);
        builder.post(formBody);
        Request request = builder.build();


        // Transport failures land in onFailure; HTTP error statuses land in onResponse with
        // isSuccessful false.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                Log.e(e.toString(), "getbackuser");
                showSnackbar(getString(R.string.noconnection));
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                if (!response.isSuccessful()) {
                    // Closing releases the unread body; the response's status line still goes into
                    // the message.
                    response.close();
                    showSnackbar("Unexpected code " + response);
                } else {
                    // string() reads the whole body and closes it, so it can be called only once.
                    String message = response.body().string();
                    handleResponse(message);
                }
            }
        });
    }

    public boolean validateEmail() {
        if (!emailField.getText().toString().matches("[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}")) {
            showSnackbar(getString(R.string.enter_validemail));
            return false;
        } else {
            return true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgotten);
        bindViews();
        setListeners();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the toolbar shows no menu items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // The toolbar's up arrow just closes this screen.
            finish();
            return true;
        }

        return false;
    }

    /**
     * Input that fails validation stops here after the snackbar, and no request is sent.
     */
    public void onSendClicked() {
        if (validateEmail()) {
            try {
                sendResetRequest("https://api.example:8181/service-web/webresources/registration/forgottenLogin_ws/");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void bindViews() {
        emailField = (TextInputEditText) findViewById(R.id.email_forgotten);
        sendButton = (Button) findViewById(R.id.sendbutton_forgotten);
    }

    /**
     * Must run after bindViews, because it dereferences sendButton.
     */
    public void setListeners() {
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSendClicked();
            }
        });
    }

}
