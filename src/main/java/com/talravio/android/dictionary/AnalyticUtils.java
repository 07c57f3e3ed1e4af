/*
 * Writes each usage event and each screen start or stop as an info line under the "Analytics" tag.
 * The fragment overloads pass on their activity, and getRunningActivity asks ActivityTracker.
 */
package com.talravio.android.dictionary;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.talravio.android.dictionary.activities.util.ActivityTracker;

/**
 * The app's analytics front: records usage events and screen starts/stops to the log.
 */
public class AnalyticUtils {
    private static final String TAG = "Analytics";

    public static void event(Context context, String name) {
        Log.i(TAG, "Event " + name);
    }

    /**
     * For name "Lookup", parameter "source" and value "tab" the line reads: Event Lookup
     * {source=tab}.
     */
    public static void event(Context context, String name, String parameter, String value) {
        Log.i(TAG, "Event " + name + " {" + parameter + "=" + value + "}");
    }

    /**
     * getActivity() is null for a detached fragment, and that null is passed on as the context.
     */
    public static void event(Fragment fragment, String name) {
        event(fragment.getActivity(), name);
    }

    public static void event(Fragment fragment, String name, String parameter, String value) {
        event(fragment.getActivity(), name, parameter, value);
    }

    /**
     * Logs the simple class name, so "AboutScreen" for that screen.
     */
    public static void onStart(Activity activity) {
        Log.i(TAG, "Screen started: " + activity.getClass().getSimpleName());
    }

    public static void onStop(Activity activity) {
        Log.i(TAG, "Screen stopped: " + activity.getClass().getSimpleName());
    }

    /**
     * The activity in the foreground, or null when none is.
     */
    public static Activity getRunningActivity() {
        return ActivityTracker.getRunningActivity();
    }
}
