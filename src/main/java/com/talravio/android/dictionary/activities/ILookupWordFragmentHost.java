package com.talravio.android.dictionary.activities;

/**
 * An activity showing a LookupWordFragment; it closes the fragment when the word it shows is gone.
 */
public interface ILookupWordFragmentHost {

	void dismissLookupWordFragment();

}
