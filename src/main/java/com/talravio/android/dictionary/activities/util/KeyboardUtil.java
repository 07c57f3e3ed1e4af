package com.talravio.android.dictionary.activities.util;

import android.app.Activity;
import android.view.View;

import com.talravio.android.dictionary.activities.base.BaseListFragment;

/**
 * Soft keyboard helpers for screens that are not list fragments.
 */
public class KeyboardUtil {

    public static void hideSoftKeyboard(Activity activity, View view) {
        BaseListFragment.hideSoftKeyboard(activity, view);
    }
}
