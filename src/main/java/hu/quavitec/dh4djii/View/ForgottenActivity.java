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

import g.c0;
import g.e0;
import g.f_2;
import g.g_2;
import g.t;
import g.z;

import hu.quavitec.dh4djii.R;
import hu.quavitec.dh4djii.Service.UserAgentHeader;

import java.io.IOException;

public class ForgottenActivity extends AppCompatActivity {
    TextInputEditText emailField;
    Button sendButton;

    public void handleResponse(String message) {
        if (!message.contains("errorMessage")) {
            Snackbar.make(emailField, R.string.getback_success, Snackbar.LENGTH_LONG).k();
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
        Snackbar.make(emailField, message, Snackbar.LENGTH_LONG).k();
    }

    void sendResetRequest(String url) throws IOException {
        final z client = new z();

        t.a_2 formBuilder = new t.a_2();
        formBuilder.a("email", emailField.getText().toString());

        t formBody = formBuilder.a();

        c0.a_2 builder = new c0.a_2();
        builder.b(url);
        UserAgentHeader userAgentHeader = new UserAgentHeader("hu.quavitec.dh4djii", "2.7");
        builder.a("User-Agent", userAgentHeader.value);
        builder.a(formBody);
        c0 request = builder.a();


        client.a(request).a(new g_2() {
            @Override
            public void a(f_2 call, IOException e) {
                e.printStackTrace();
                Log.e(e.toString(), "getbackuser");
                showSnackbar(getString(R.string.noconnection));
            }

            @Override
            public void a(f_2 call, final e0 response) {
                if (!response.m()) {
                    showSnackbar("Unexpected code " + response);
                } else {
                    String message = response.a().i();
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
        l().d(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return false;
    }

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

    public void setListeners() {
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSendClicked();
            }
        });
    }

}
