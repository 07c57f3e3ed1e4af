package com.belrelix.dictionary.cloud;

/**
 * Posted on the default EventBus whenever the account, subscription or sync state of Cloud changes.
 */
public class CloudStateChanged {
}
