package com.talravio.android.dictionary.activities;

import com.talravio.android.dictionary.R;

/**
 * The hidden service settings (typing "..ss" in a search box), from R.xml.debug_settings.
 */
public class DebugSettingsScreen extends SettingsScreen {

    @Override
    protected int getPreferencesResource() {
        return R.xml.debug_settings;
    }
}
