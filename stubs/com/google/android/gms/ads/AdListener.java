/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads, not served here): a small local
 * replacement with only the members the app uses; it contacts no ad server.
 */
package com.google.android.gms.ads;

/** Banner events; as in the SDK, each one does nothing unless overridden. */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
