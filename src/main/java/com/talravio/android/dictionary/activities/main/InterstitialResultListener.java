package com.talravio.android.dictionary.activities.main;

/**
 * Told once per interstitial request whether an interstitial ad was loaded and shown.
 */
public interface InterstitialResultListener {

    void interstitialRequestDone(boolean success);

}
