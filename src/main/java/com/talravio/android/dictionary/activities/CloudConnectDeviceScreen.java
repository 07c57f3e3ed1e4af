/*
 * Takes an e-mail address and checks its form with Patterns.EMAIL_ADDRESS. On a match it hands the
 * address to AccountSignIn.signIn, logs the Cloud_DeviceConnected event and finishes. On no match
 * the field shows an error and the screen stays open.
 */
package com.talravio.android.dictionary.activities;

import android.os.Bundle;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.belrelix.signin.AccountSignIn;
import com.talravio.android.dictionary.AnalyticUtils;
import com.talravio.android.dictionary.R;

/**
 * Connects this device to the user's cloud account: signs the account in by its e-mail, so the
 * subscription and sync belong to the account. Closes once signed in.
 */
public class CloudConnectDeviceScreen extends AppCompatActivity {

    private EditText emailField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cloud_connect_device);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        emailField = (EditText) findViewById(R.id.connect_device_email);
        findViewById(R.id.connect_device_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                connect();
            }
        });
    }

    void connect() {
        String email = emailField.getText().toString().trim();
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            emailField.setError(getString(R.string.connect_device_invalid_email));
            // Focus moves to the field so its error shows and the user can retype straight away.
            emailField.requestFocus();
            return;
        }
        // Nothing from signIn is read, and the screen closes right after the call.
        AccountSignIn.signIn(this, email);
        AnalyticUtils.event(this, "Cloud_DeviceConnected");
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up closes the screen the same way Back does.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        AnalyticUtils.onStart(this);
    }

    @Override
    protected void onStop() {
        AnalyticUtils.onStop(this);
        super.onStop();
    }
}
