/*
 * Routes navigation to a detail screen. Every overload funnels into the
 * Activity-plus-NavigationRequest method. That method shows the fragment in the current activity's
 * detail pane when the activity implements IMasterDetailActivity and reports the pane available.
 * Otherwise it starts the target activity with the same arguments as intent extras.
 */
package com.belrelix.util.android;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class LayoutUtil {


    /**
     * Uses the fragment's host activity. A fragment with no activity gives a null source, which
     * throws NullPointerException at startActivity.
     */
    public static void navigateToDetailFragment(Fragment source,
                                                Class<? extends Fragment> targetFragmentClass,
                                                Class<? extends Activity> targetActivityClass,
                                                Bundle arguments,
                                                NavigationType type) {

        navigateToDetailFragment(source.getActivity(), targetFragmentClass, targetActivityClass, arguments, type);
    }

    public static void navigateToDetailFragment(Activity source,
                                                Class<? extends Fragment> targetFragmentClass,
                                                Class<? extends Activity> targetActivityClass,
                                                Bundle arguments,
                                                NavigationType type) {

        // The given Bundle becomes the request's arguments. It is used directly by a created
        // fragment or copied into the intent's extras.
        navigateToDetailFragment(source, new NavigationRequest(targetFragmentClass, targetActivityClass, arguments), type);
    }

    public static void navigateToDetailFragment(Fragment source, NavigationRequest request, NavigationType type)  {

        navigateToDetailFragment(source.getActivity(), request, type);
    }

    public static void navigateToDetailFragment(Activity source, NavigationRequest request, NavigationType type) {

        // If possible, replace the detail pane fragment
        if (source instanceof IMasterDetailActivity) {
            IMasterDetailActivity masterDetailActivity = (IMasterDetailActivity)source;

            // Checked on every call, so the same activity can take either path depending on its
            // current layout. The fragment is created only on this path, and the return skips
            // starting an activity.
            if (masterDetailActivity.isDetailPaneAvailable()) {
                masterDetailActivity.showFragmentInDetailPane(request.createFragment(), type);
                return;
            }
        }

        // Otherwise, start up the new activity
        source.startActivity(request.createIntent(source));
    }

    /**
     * Only queues the removal on tx, and nothing changes until the caller commits it. An id with
     * no fragment is skipped without error.
     */
    public static void removeFragmentById(FragmentManager fragmentManager, FragmentTransaction tx, int id) {

        final Fragment fragment = fragmentManager.findFragmentById(id);
        if (fragment != null)
            tx.remove(fragment);
    }
}
