package com.belrelix.dictionary.cloud.server;

/**
 * How a sync with the cloud server ended.
 */
public enum CloudSyncResult {
    /** Words were sent or received. */
    SUCCEEDED_UPDATED,
    /** Nothing changed on either side. */
    SUCCEEDED_NO_UPDATES,
    /** The server could not be reached. */
    NOT_RESPONDING,
    /** No account is signed in, or the server refused the account. */
    AUTH_REQUIRED,
    /** The account has no active subscription, so it may not sync. */
    SUBSCRIPTION_REQUIRED,
    /** The server answered with an error or a response that could not be read. */
    SERVER_ERROR,
    /** The received words could not be saved. */
    DATABASE_ERROR
}
