package com.talravio.android.dictionary.model;

/**
 * Posted on the default EventBus when ads may have to be shown or hidden.
 */
public class AdStateChanged {
}
