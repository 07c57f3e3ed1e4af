package com.talravio.android.dictionary.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import androidx.preference.PreferenceFragmentCompat;

import com.talravio.android.dictionary.R;
import com.talravio.android.dictionary.activities.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {

    private static PreferenceFragmentCompat open(Intent intent, Class<? extends SettingsScreen> screen) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        SettingsScreen settings = Robolectric.buildActivity(screen, intent).setup().get();
        return (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    public void menuOpensSettingsAndSearchCodeOpensDebugSettings() {
        Context context = RuntimeEnvironment.getApplication();
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())).setup().get();
        shadowOf(main).getNextStartedActivity(); // What's New, shown once at the first start

        shadowOf(main).clickMenuItem(R.id.settings);
        PreferenceFragmentCompat settings = open(shadowOf(main).getNextStartedActivity(), SettingsScreen.class);
        assertNotNull(settings.findPreference("save_history"));
        assertNotNull(settings.findPreference("preference_theme"));

        ((EditText) main.findViewById(R.id.search_query)).setText("..ss");
        PreferenceFragmentCompat debug = open(shadowOf(main).getNextStartedActivity(), DebugSettingsScreen.class);
        assertNotNull(debug.findPreference("online_lookup_server"));
    }
}
