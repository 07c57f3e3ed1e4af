/*
 * Models each outcome of a translation request as a subclass that keeps the request and sends
 * itself to the matching TranslationDelegate method in deliverTo, so TranslationAsyncTask only
 * calls result.deliverTo(delegate) and never checks the type. Succeeded also holds the translated
 * text and Disabled a FeatureStatus; the other kinds carry only the request.
 */
package com.talravio.android.dictionary.translation;

import com.talravio.android.dictionary.activities.util.FeatureStatus;

/**
 * The outcome of a translation request; each kind goes to its own TranslationDelegate callback.
 */
public abstract class TranslationResult {
    private final TranslationRequest request;

    TranslationResult(TranslationRequest request) {
        this.request = request;
    }

    public TranslationRequest getRequest() {
        return request;
    }

    /**
     * Package-private, so outside code only receives results; each subclass calls exactly one
     * delegate method.
     */
    abstract void deliverTo(TranslationDelegate delegate);

    public static class Succeeded extends TranslationResult {
        /**
         * The translated text; the source text stays in getRequest().text.
         */
        private final String text;

        public Succeeded(TranslationRequest request, TranslationEngine engine, String text) {
            super(request);
            this.text = text;
        }

        public String getText() {
            return text;
        }

        @Override
        void deliverTo(TranslationDelegate delegate) {
            delegate.succeeded(this);
        }
    }

    public static class Failed extends TranslationResult {
        Failed(TranslationRequest request) {
            super(request);
        }

        @Override
        void deliverTo(TranslationDelegate delegate) {
            delegate.failed(this);
        }
    }

    /** The translation service is switched off; the status tells the user why. */
    public static class Disabled extends TranslationResult {
        private final FeatureStatus status;

        Disabled(TranslationRequest request, FeatureStatus status) {
            super(request);
            this.status = status;
        }

        public FeatureStatus getStatus() {
            return status;
        }

        @Override
        void deliverTo(TranslationDelegate delegate) {
            delegate.disabled(this);
        }
    }

    public static class NotEnoughCredits extends TranslationResult {
        NotEnoughCredits(TranslationRequest request) {
            super(request);
        }

        @Override
        void deliverTo(TranslationDelegate delegate) {
            delegate.notEnoughCredits(this);
        }
    }

    /**
     * TranslationAsyncTask returns this for a NORMAL request it cannot pay for when the length is
     * at most TRANSLATION_CREDITS_PER_INTERSTITIAL_AD and ads are showing.
     */
    public static class DisplayAd extends TranslationResult {
        DisplayAd(TranslationRequest request) {
            super(request);
        }

        @Override
        void deliverTo(TranslationDelegate delegate) {
            delegate.displayAd(this);
        }
    }

    /**
     * TranslationAsyncTask builds this in onCancelled, once its request has been set.
     */
    public static class Cancelled extends TranslationResult {
        Cancelled(TranslationRequest request) {
            super(request);
        }

        @Override
        void deliverTo(TranslationDelegate delegate) {
            delegate.cancelled(this);
        }
    }
}
