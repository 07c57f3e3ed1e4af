package com.talravio.android.dictionary.translation;

/**
 * Hears the outcome of a TranslationAsyncTask, on the main thread.
 */
public interface TranslationDelegate {

    void succeeded(TranslationResult.Succeeded result);

    void failed(TranslationResult.Failed result);

    void disabled(TranslationResult.Disabled result);

    void notEnoughCredits(TranslationResult.NotEnoughCredits result);

    /** The credits do not cover the request, but an interstitial ad may pay for it. */
    void displayAd(TranslationResult.DisplayAd result);

    void cancelled(TranslationResult.Cancelled result);
}
