package com.belrelix.util.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

/**
 * Dialogs shown by several screens.
 */
public class DialogUtil {

    /**
     * Shows the message with an OK button the first time a key is passed; the key is stored in
     * the default shared preferences, so later calls show nothing.
     */
    public static void displayOneTimeAlert(Activity activity, String key, int messageResId) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        if (preferences.getBoolean(key, false)) {
            return;
        }
        preferences.edit().putBoolean(key, true).apply();
        new AlertDialog.Builder(activity)
                .setMessage(messageResId)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
