/*
 * Hosts a single ConjugationWordFragment, and createFragment returns a new instance each time the
 * base activity asks for one.
 */
package com.talravio.android.dictionary.activities;

import androidx.fragment.app.Fragment;

import com.talravio.android.dictionary.activities.base.BaseSingleFragmentActivity;

public class ConjugationWordScreen extends BaseSingleFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return new ConjugationWordFragment();
    }
}
