/*
 * Describes one navigation target in two forms that share a single arguments Bundle: a fragment
 * class for showing in a pane, and an activity class for a separate screen. The with methods add
 * entries to that Bundle and return this for chaining. createFragment or createIntent then turns
 * the request into a new fragment or intent when navigation happens.
 */
package com.belrelix.util.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

public class NavigationRequest {

    final private Class<? extends Fragment> detailFragmentClass;
    final private Class<? extends Activity> activityClass;
    /**
     * Not copied, so the caller that passed the Bundle, the with methods and getArguments callers
     * all see the same entries.
     */
    final private Bundle arguments;

    /**
     * Starts with an empty Bundle, so the with methods can add entries at once.
     */
    public NavigationRequest(Class<? extends Fragment> detailFragmentClass, Class<? extends Activity> activityClass) {

        this(detailFragmentClass, activityClass, new Bundle());
    }

    public NavigationRequest(Class<? extends Fragment> detailFragmentClass, Class<? extends Activity> activityClass, Bundle arguments) {

        this.detailFragmentClass = detailFragmentClass;
        this.activityClass = activityClass;
        this.arguments = arguments;
    }

    /**
     * With null arguments from the three-argument constructor, this throws NullPointerException.
     */
    public NavigationRequest withString(String key, String value) {
        arguments.putString(key, value);
        return this;
    }

    public NavigationRequest withInt(String key, int value) {
        arguments.putInt(key, value);
        return this;
    }

    public Class<? extends Fragment> getDetailFragmentClass() {
        return detailFragmentClass;
    }

    public Class<? extends Activity> getActivityClass() {
        return activityClass;
    }

    public Bundle getArguments() {
        return arguments;
    }

    public Fragment createFragment() {

        Fragment result;
        try {
            // Uses reflection, so the class needs an accessible no-argument constructor. Checked
            // failures are rethrown as RuntimeException.
            result = detailFragmentClass.newInstance();
        } catch (InstantiationException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }

        // Null arguments leave the new fragment's arguments unset.
        if (arguments != null)
            result.setArguments(arguments);

        return result;
        
    }

    public Intent createIntent(Context source) {

        Intent intent = new Intent(source, activityClass);
        // The target activity reads the same keys from its intent extras that the fragment would
        // read from getArguments.
        intent.putExtras(arguments);
        return intent;
    }
}
