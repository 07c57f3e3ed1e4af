/*
 * Contract for activities that can show detail fragments in their own pane.
 */
package com.belrelix.util.android;

import androidx.fragment.app.Fragment;

public interface IMasterDetailActivity {

    boolean isDetailPaneAvailable();

    void showFragmentInDetailPane(Fragment fragment, NavigationType type);

}
