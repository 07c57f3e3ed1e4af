package com.talravio.android.dictionary.activities;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.talravio.android.dictionary.R;
import com.talravio.android.dictionary.activities.main.MainActivity;
import com.talravio.android.dictionary.activities.main.TranslateFragment;

/**
 * The Translate tab as a screen of its own; the billing service reports a credit purchase to it.
 */
public class TranslateScreen extends MainActivity {

	private static TranslateScreen instance;

	/** The live screen, or null when there is none. */
	public static TranslateScreen getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
	}

	@Override
	public void onDestroy() {
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	@Override
	protected int getFirstTab() {
		return 1;
	}

	public void showPurchaseFailed() {
		TranslateFragment fragment = getTranslateFragment();
		if (fragment != null) {
			fragment.purchaseFailedToStart();
		}
	}

	public void showMarketNotInitialized() {
		TranslateFragment fragment = getTranslateFragment();
		if (fragment != null) {
			fragment.marketNotInitialized();
		}
	}

	public void onPurchaseSucceeded() {
		TranslateFragment fragment = getTranslateFragment();
		if (fragment != null) {
			fragment.purchaseSucceeded();
		}
	}

	/** The shown Translate tab, or null when the drawer has switched to another tab. */
	private TranslateFragment getTranslateFragment() {
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
		return fragment instanceof TranslateFragment ? (TranslateFragment) fragment : null;
	}
}
