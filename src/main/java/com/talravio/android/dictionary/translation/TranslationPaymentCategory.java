package com.talravio.android.dictionary.translation;

/**
 * How a translation request is paid for.
 */
public enum TranslationPaymentCategory {
    /** From the translation credits; without enough of them the request is not translated. */
    NORMAL,
    /** By the interstitial ad shown for it: translated even when the credits do not cover it. */
    AFTER_AD
}
