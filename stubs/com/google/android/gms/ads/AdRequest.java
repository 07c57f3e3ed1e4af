/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads, not served here): a small local
 * replacement with only the members the app uses; it contacts no ad server.
 */
package com.google.android.gms.ads;

/** An ad request; the error codes have the SDK's values. */
public class AdRequest {
    public static final int ERROR_CODE_INTERNAL_ERROR = 0;
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final int ERROR_CODE_NETWORK_ERROR = 2;
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
