/*
 * Stand-in for Google Play Billing (the app store's subscription and in-app purchases), which
 * can't be had here. It always answers unpaid: the store account owns no subscription and no
 * purchase completes. Nothing in the app, no key and no setting changes that; only code among the
 * tests can, through the package-private field below.
 */
package com.belrelix.store;

import android.app.Activity;
import android.util.Log;

public class PlayBilling {

    /** Expiry time (ms) of the subscription the store account owns; 0 for none. Set by tests only. */
    static long subscriptionExpiryTime;

    private PlayBilling() {
    }

    /**
     * The expiry time (ms) of the subscription the device's store account owns, or 0 when it owns
     * none.
     */
    public static long querySubscriptionExpiryTime() {
        return subscriptionExpiryTime;
    }

    /**
     * Runs the store's purchase flow for a one-time product and consumes it; true when it was bought.
     */
    public static boolean purchase(Activity activity, int requestCode, String productId) {
        Log.i("PlayBilling", "purchase " + productId + " (request " + requestCode
                + "): not bought, store unavailable");
        return false;
    }
}
