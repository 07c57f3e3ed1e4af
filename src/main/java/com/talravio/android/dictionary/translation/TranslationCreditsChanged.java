package com.talravio.android.dictionary.translation;

/**
 * Posted on the default EventBus when the translation credits or their settings change.
 */
public class TranslationCreditsChanged {
}
