/*
 * Abstract Fragment subclass with no members of its own.
 */
package com.talravio.android.dictionary.activities.main;

import androidx.fragment.app.Fragment;

public abstract class DrawerFragment extends Fragment {
}
