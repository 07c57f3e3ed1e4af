/*
 * Hosts a PreferenceFragmentCompat in the activity's content view. The XML resource to show comes
 * from getPreferencesResource, which subclasses such as DebugSettingsScreen override, and it
 * reaches the fragment as an int argument. Up finishes the screen, and start and stop are reported
 * to AnalyticUtils.
 */
package com.talravio.android.dictionary.activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceFragmentCompat;

import com.talravio.android.dictionary.AnalyticUtils;
import com.talravio.android.dictionary.R;

/**
 * The user's settings, shown from R.xml.settings; each preference is stored under its key in the
 * default shared preferences, where the app reads it.
 */
public class SettingsScreen extends AppCompatActivity {

    /**
     * Key of the fragment argument that holds the id of the preferences XML resource.
     */
    private static final String ARG_PREFERENCES = "preferences";

    protected int getPreferencesResource() {
        return R.xml.settings;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // After recreation the fragment manager restores the fragment itself, and adding it again
        // would put a second one on top.
        if (savedInstanceState == null) {
            SettingsFragment fragment = new SettingsFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_PREFERENCES, getPreferencesResource());
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, fragment)
                    .commit();
        }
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
        AnalyticUtils.onStop(this);
        super.onStop();
    }

    /**
     * Public and static with the default constructor, so the framework can recreate it on its own
     * and read the resource again from its arguments.
     */
    public static class SettingsFragment extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(getArguments().getInt(ARG_PREFERENCES), rootKey);
        }
    }
}
