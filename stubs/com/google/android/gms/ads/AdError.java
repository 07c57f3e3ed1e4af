/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads, not served here): a small local
 * replacement with only the members the app uses; it contacts no ad server.
 */
package com.google.android.gms.ads;

/** An ad error. */
public class AdError {
    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
