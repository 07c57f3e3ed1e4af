/*
 * Hosts a single LookupWordFragment, giving it the activity's ad manager before returning it to
 * the base class, and finishes the activity when the fragment asks to be dismissed.
 */
package com.talravio.android.dictionary.activities;

import androidx.fragment.app.Fragment;

import com.talravio.android.dictionary.activities.base.BaseSingleFragmentActivity;

@SuppressWarnings("deprecation")
public class LookupWordScreen extends BaseSingleFragmentActivity
		implements ILookupWordFragmentHost {

	@Override
	protected Fragment createFragment() {
		LookupWordFragment f = new LookupWordFragment();
        f.setAdManager(adManager);
		return f;
	}

	@Override
	public void dismissLookupWordFragment() {
		finish();
	}

}
