package com.belrelix.store;

/**
 * Test-only access to the billing stand-in: makes the store account's subscription paid.
 */
public class TestStore {

    public static void setSubscribed(boolean subscribed) {
        PlayBilling.subscriptionExpiryTime = subscribed ? System.currentTimeMillis() + 30L * 24 * 3600 * 1000 : 0;
    }
}
