package com.talravio.android.dictionary.activities.util;

/**
 * Posted on the default EventBus when the app comes to the foreground.
 */
public class AppActivatedEvent
{
}
