/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads, not served here): a small local
 * replacement with only the members the app uses; it contacts no ad server.
 */
package com.google.android.gms.ads;

/** The error of an ad that failed to load. */
public class LoadAdError extends AdError {
    public LoadAdError(String message) {
        super(message);
    }
}
