/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads, not served here): a small local
 * replacement with only the members the app uses; it contacts no ad server.
 */
package com.google.android.gms.ads;

/** Interstitial events; as in the SDK, each one does nothing unless overridden. */
public class FullScreenContentCallback {
    public void onAdShowedFullScreenContent() {
    }

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError error) {
    }
}
