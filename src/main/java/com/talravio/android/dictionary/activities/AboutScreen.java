/*
 * Shows the about layout with its version line filled in, offers an Up button that closes the
 * screen, and reports start and stop to AnalyticUtils.
 */
package com.talravio.android.dictionary.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.talravio.android.dictionary.AnalyticUtils;
import com.talravio.android.dictionary.R;
import com.talravio.dictionary.model.platform.Versions;

/**
 * Shows the app's name and installed version.
 */
public class AboutScreen extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The {VERSION} placeholder in R.string.about_version is then replaced with the text
        // Versions.getVersion returns for this context.
        setContentView(R.layout.about_screen);
        // The action bar is null under a theme without one, and then no Up button is shown.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        ((TextView) findViewById(R.id.about_version)).setText(
                getString(R.string.about_version).replace("{VERSION}", Versions.getVersion(this)));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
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
        // Analytics are told before super.onStop, the mirror of onStart, where they are told after
        // super.onStart.
        AnalyticUtils.onStop(this);
        super.onStop();
    }
}
