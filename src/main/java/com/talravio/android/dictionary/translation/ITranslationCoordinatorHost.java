package com.talravio.android.dictionary.translation;

/**
 * Tells the TranslationCoordinator whether a subscription is active.
 */
public interface ITranslationCoordinatorHost {

    boolean isSubscriptionActive();

}
