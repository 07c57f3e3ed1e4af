package com.talravio.android.dictionary.translation;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.api.translate.Language;
import com.google.api.translate.Translate;
import com.talravio.android.dictionary.model.DictionaryModel;

/**
 * Translates one request through the translation service in the background and tells the
 * delegate the outcome on the main thread. A NORMAL request needs enough credits (none while a
 * subscription is active); without them a text one interstitial ad pays for is answered DisplayAd,
 * so it can come back as AFTER_AD, and any other NotEnoughCredits. Credits are spent only for a
 * translated text.
 */
public class TranslationAsyncTask extends AsyncTask<TranslationRequest, Void, TranslationResult> {
    private static final String TAG = TranslationAsyncTask.class.getSimpleName();

    private final Context context;
    private final TranslationCoordinator coordinator;
    private final TranslationDelegate delegate;
    private final TranslationPaymentCategory payment;
    private volatile TranslationRequest request;

    public TranslationAsyncTask(Context context, TranslationCoordinator coordinator,
                                TranslationDelegate delegate, TranslationPaymentCategory payment) {
        this.context = context.getApplicationContext();
        this.coordinator = coordinator;
        this.delegate = delegate;
        this.payment = payment;
    }

    @Override
    protected TranslationResult doInBackground(TranslationRequest... requests) {
        request = requests[0];
        int length = request.length();
        if (payment == TranslationPaymentCategory.NORMAL && !coordinator.canIgnoreLimit()
                && !coordinator.hasEnoughCredits(length)) {
            if (length <= TranslationCoordinator.TRANSLATION_CREDITS_PER_INTERSTITIAL_AD
                    && DictionaryModel.instance(context).isShowingAds()) {
                return new TranslationResult.DisplayAd(request);
            }
            return new TranslationResult.NotEnoughCredits(request);
        }
        if (coordinator.isFailureSimulationEnabled()) {
            return new TranslationResult.Failed(request);
        }
        try {
            String text = Translate.execute(request.text,
                    Language.fromString(request.direction.getSrc().getShortName()),
                    Language.fromString(request.direction.getDst().getShortName()));
            coordinator.consumeCreditsForCharacters(length);
            return new TranslationResult.Succeeded(request, TranslationEngine.GOOGLE, text);
        } catch (Exception e) {
            Log.w(TAG, "Translation failed", e);
            return new TranslationResult.Failed(request);
        }
    }

    @Override
    protected void onPostExecute(TranslationResult result) {
        result.deliverTo(delegate);
    }

    @Override
    protected void onCancelled(TranslationResult result) {
        // A task cancelled before it started has no request to report.
        if (request != null) {
            new TranslationResult.Cancelled(request).deliverTo(delegate);
        }
    }
}
