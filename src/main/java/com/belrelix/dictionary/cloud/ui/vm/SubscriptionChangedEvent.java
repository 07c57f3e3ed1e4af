package com.belrelix.dictionary.cloud.ui.vm;

/**
 * Posted on the default EventBus by the subscription view models when what they show changes.
 */
public class SubscriptionChangedEvent {
}
