package com.talravio.android.dictionary.activities.util;

/**
 * Posted on the default EventBus when no activity of the app has resumed for the grace period.
 */
public class AppDeactivatedEvent
{
}
