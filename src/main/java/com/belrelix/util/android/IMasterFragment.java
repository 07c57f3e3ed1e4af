package com.belrelix.util.android;

import android.view.View;

import com.talravio.android.dictionary.activities.util.AdInfo;

/**
 * A master (tab) fragment of an IMasterDetailActivity: its banner, the field to focus when it is
 * shown and the detail to open first where there is a detail pane.
 */
public interface IMasterFragment {

    AdInfo getAdInfo();

    View getFieldToFocusOnShow();

    /**
     * Null when the fragment has no first detail.
     */
    NavigationRequest createInitialDetailNavigationRequest();

}
