package com.belrelix.dictionary.cloud.server;

/**
 * A call to the cloud server failed: not reachable, or it answered with an error.
 */
public class CloudApiFailure extends Exception {

    private final CloudSyncResult result;

    public CloudApiFailure(CloudSyncResult result, String message, Throwable cause) {
        super(message, cause);
        this.result = result;
    }

    /** What the failure means for a sync: NOT_RESPONDING, AUTH_REQUIRED or SERVER_ERROR. */
    public CloudSyncResult getResult() {
        return result;
    }
}
