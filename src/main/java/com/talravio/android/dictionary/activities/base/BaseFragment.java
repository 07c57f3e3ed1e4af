/*
 * Base fragment that gets the shared DictionaryModel, either injected through initialize or looked
 * up on attach, and picks up its text-to-speech driver on every attach. speak turns a word into a
 * TextToSpeechRequest and plays it through the local engine, starting the engine on first use and
 * showing a toast when speech cannot play. hookWebView makes the fragment react to custom link
 * schemes and records which WebView raised the link. The context-menu code reads that view's hit
 * test to resolve the touched link into an Article through PlatformUtil. Subclasses fill in hooks
 * such as suggestImprovement, navigateToPremium and updateReviewPromptSite.
 */
package com.talravio.android.dictionary.activities.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.talravio.android.dictionary.AnalyticUtils;
import com.talravio.android.dictionary.R;
import com.talravio.android.dictionary.activities.ConjugationWordFragment;
import com.talravio.android.dictionary.activities.LookupWordFragment;
import com.talravio.android.dictionary.activities.main.IModelAware;
import com.talravio.android.dictionary.activities.util.Preferences;
import com.talravio.android.dictionary.model.DictionaryModel;
import com.talravio.android.dictionary.util.AppRater;
import com.talravio.android.dictionary.util.tts.ITextToSpeechDriver;
import com.talravio.android.dictionary.util.tts.TextToSpeechDriver;
import com.talravio.android.dictionary.util.tts.TextToSpeechRequest;
import com.talravio.dictionary.model.Language;
import com.talravio.dictionary.model.database.Article;
import com.talravio.dictionary.model.database.Database;
import com.talravio.dictionary.model.database.IWord;
import com.talravio.dictionary.model.platform.PlatformUtil;
import com.belrelix.util.android.LayoutUtil;
import com.belrelix.util.android.NavigationType;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public abstract class BaseFragment extends Fragment implements IModelAware {
    private static final String TAG = "BaseFragment";

    /**
     * Makes onFirstAttach run once per fragment instance, even when the fragment is detached and
     * attached again.
     */
    private boolean isFirstAttach = true;
    private DictionaryModel rootModel;
    /**
     * Set when a hooked WebView raises a link this class handles, cleared when it does not; the
     * default getWebView returns it.
     */
    private WebView activeWebView = null;
    private TextToSpeechDriver ttsDriver;

    protected Database getDatabase() {
        return rootModel.getDatabase();
    }

    protected DictionaryModel getRootModel() {
        return rootModel;
    }

    @Override
    public void onAttach(Activity activity) {
        // A model injected through initialize before attach takes precedence; only a missing one
        // is looked up from the activity.
        if (rootModel == null) {
            rootModel = DictionaryModel.instance(activity);
        }

        super.onAttach(activity);
        // Re-read on each attach, so speak always uses the driver of the current model.
        ttsDriver = rootModel.getTextToSpeechDriver();
        if (isFirstAttach) {
            isFirstAttach = false;
            onFirstAttach();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void initialize(DictionaryModel rootModel) {
        // The first model set wins and later calls are ignored, whether the first came from here
        // or from onAttach.
        if (this.rootModel == null) {
            this.rootModel = rootModel;
        }
    }

    protected void onFirstAttach() {
        // Default implementation does nothing.
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    protected void speak(IWord word) {
        // The word's source language picks the voice, so a word is spoken in its own language
        // rather than in the translation's.
        speak(word.getSourceLanguage(), word.getWord());
    }

    protected void speak(Language sourceLanguage, String word) {
        // The request carries the language's short name as its language code.
        speak(new TextToSpeechRequest(sourceLanguage.getShortName(), word));
    }

    protected void speak(TextToSpeechRequest request) {
        final String TAG = TextToSpeechDriver.class.getName();
        Log.i(TAG, "Preparing playback for: " + request.getText() + " in " + request.getLanguage());

        boolean attachedToEngine = ttsDriver.isAttachedToEngine();
        boolean localTTSSupported = ttsDriver.isLocalTTSSupported();  // Android API version 15+ is required.
        boolean localEngineAvailable = ttsDriver.isLocalEngineAvailable();
        Log.i(TAG, "Booleans: attachedToEngine: " + attachedToEngine + " || localTTSSupported: " + localTTSSupported + " || localEngineAvailable: " + localEngineAvailable);
        // When the engine exists but is not attached yet, it is started here. If it still is not
        // ready right away, the user gets a toast and has to tap again, because this request is
        // dropped.
        if (!attachedToEngine && localEngineAvailable) {
            // We have a local engine available but not yet initialized: do this now before continuing
            Log.i(TAG, "TTSDriver was not initialized but a local engine is available.");
            ttsDriver.initialize();
            Log.i(TAG, "Attached to engine yet? " + ttsDriver.isAttachedToEngine());
            if (!ttsDriver.isAttachedToEngine()) {
                // Not available yet: ask user to wait until OK
                Log.i(TAG, "Text to Speech is loading... please try again in a few seconds");
                Toast
                    .makeText(ttsDriver.getContext(), "Text to Speech is loading... please try again in a few seconds.", Toast.LENGTH_LONG)
                    .show();
                return;
            }
        }

        // Playback happens only when local TTS is supported and an engine exists. Otherwise
        // exactly one of the two explanatory toasts is shown.
        if (localTTSSupported && localEngineAvailable) {
            // Local engine: use it
            request.setMethod(ITextToSpeechDriver.Method.LOCAL);
            ttsDriver.play(request);
        } else if (!localTTSSupported) {
            Toast
                .makeText(ttsDriver.getContext(), "Text to Speech is not available: your version of Android (" + Build.VERSION.RELEASE + ") is not supported. Please update Android.", Toast.LENGTH_LONG)
                .show();
            Log.i(TAG, "TTS is not available: Android API is < 15 (" + Build.VERSION.SDK_INT + ")");
        } else if (!localEngineAvailable) {
            Toast
                .makeText(ttsDriver.getContext(), "Text to Speech is not available: no engine is installed. Please install a local TTS engine.", Toast.LENGTH_LONG)
                .show();
            Log.i(TAG, "Text to Speech is not available: no engine is installed");
        }
    }

    protected void hookWebView(final WebView webView) {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                activeWebView = webView;
                if (url.startsWith("say://")) {
                    String[] pieces = url.substring("say://".length()).split("/", 2);
                    try {
                        String word = URLDecoder.decode(pieces[1], "utf8");
                        speak(new TextToSpeechRequest(pieces[0], word));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    return true;
                }
                if (url.startsWith("menu://") && getWebView() != null) {
                    BaseFragment.this.getActivity().openContextMenu(getWebView());
                    return true;
                }
                if (url.startsWith("apprater://")) {
                    Log.d(TAG, "Handling AppRater URL: " + url);
                    if (url.equals("apprater://like")) {
                        new AppRater(BaseFragment.this.getActivity()).showPositiveFeedbackDialog();
                    }
                    else if (url.equals("apprater://dislike")) {
                        new AppRater(BaseFragment.this.getActivity()).showNegativeFeedbackDialog();
                    }
                    updateReviewPromptSite();
                    return true;
                }
                if (url.startsWith("suggest://")) {
                    suggestImprovement();
                    return true;
                }
                if (url.startsWith("premium://")) {
                    navigateToPremium();
                    return true;
                }
                // Unhandled links forget the recorded view, so the context menu cannot target a
                // stale WebView, and the WebView loads the URL normally.
                activeWebView = null;
                return false;
            }
        });
    }

    @Override
    public void onCreateContextMenu(ContextMenu aMenu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The menu is inflated only when the touched link resolves to an Article; otherwise only
        // what super adds appears.
        String word = getTouchedHref();
        if (word != null) {
            // A "CONJ-" prefix marks a link to a word form, and only such links can offer the
            // conjugation item.
            boolean isLookingUpAForm = word.startsWith("CONJ-");
            Article article = getWordFromHref(word);
            if (article != null) {
                getActivity().getMenuInflater().inflate(R.menu.lookup_element_context_menu, aMenu);

                boolean canConjugate = isLookingUpAForm && article.hasConjugation();
                IWord translation = getTouchedWordWithTranslation();
                // Translation is offered only when a translated word can be found and its source
                // language is not Japanese.
                boolean canTranslate = translation != null && (!translation.getSourceLanguage().equals(Language.JAPANESE));
                aMenu.findItem(R.id.context_conjugate).setVisible(canConjugate).setEnabled(canConjugate);
                aMenu.findItem(R.id.context_translate).setVisible(canTranslate).setEnabled(canTranslate);
            }
        }
        super.onCreateContextMenu(aMenu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem aItem) {
        // Each item resolves the touched word again from the current hit test instead of reusing
        // what the menu found. A match returns true even when no word is found, so the click is
        // consumed.
        switch (aItem.getItemId()) {
            case R.id.context_translate: {
                AnalyticUtils.event(getActivity(), "Dictionary_LookupTranslation", "From", "Context_Menu");
                IWord articleWithTranslation = getTouchedWordWithTranslation();
                if (articleWithTranslation != null) {
                    LayoutUtil.navigateToDetailFragment(this, LookupWordFragment.request(articleWithTranslation), NavigationType.USER);
                }
                return true;
            }
            case R.id.context_conjugate: {
                AnalyticUtils.event(getActivity(), "Dictionary_LookupConjugation", "From", "Context_Menu");
                Article article = getTouchedWord();
                if (article != null && article.hasConjugation()) {
                    LayoutUtil.navigateToDetailFragment(this, ConjugationWordFragment.request(article), NavigationType.USER);
                }
                return true;
            }
            case R.id.context_tts: {
                AnalyticUtils.event(getActivity(), "Dictionary_TTS", "From", "Context_Menu");
                Article article = getTouchedWord();
                if (article != null) {
                    speak(article);
                }
                return true;
            }
        }
        return super.onContextItemSelected(aItem);
    }

    protected String getTouchedHref() {
        WebView webView = getWebView();
        if (webView == null) {
            return null;
        }

        WebView.HitTestResult result = webView.getHitTestResult();
        String href = null;
        // Only anchor hits carry a link; any other hit type, or a null hit test, yields null.
        if (result != null && (result.getType() == WebView.HitTestResult.SRC_ANCHOR_TYPE || result.getType() == WebView.HitTestResult.ANCHOR_TYPE)) {
            href = result.getExtra();
            Log.d("LookupWordScreen", href);

            int i = href.indexOf('#');
            if (i >= 0) {
                href = href.substring(i+1);
            } else {
                href = null;
            }
        }
        return href;
    }

    Article getWordFromHref(String href) {
        Article article = null;
        if (href != null) {
            String word;
            // The form marker is stripped before decoding, so "CONJ-abc" and "abc" resolve to the
            // same article memento.
            if (href.startsWith("CONJ-")) {
                word = href.substring("CONJ-".length());
            }
            else {
                word = href;
            }
            // The rest of the href is a URL-encoded memento that PlatformUtil turns back into an
            // Article of the current database.
            article = PlatformUtil.fromURLEncodedMemento(getDatabase(), word);
        }
        return article;
    }

    protected Article getTouchedWord() {
        String word = getTouchedHref();
        return getWordFromHref(word);
    }

    protected IWord getTouchedWordWithTranslation() {
        Article article = getTouchedWord();
        if (article == null) {
            return null;
        }
        // Prefers the touched article itself, then its first referenced word, and returns null
        // when neither has a translation.
        if (article.hasTranslation()) {
            return article;
        } else {
            Article refArticle = article.getFirstWordRef();
            if (refArticle.hasTranslation()) {
                return refArticle;
            } else {
                return null;
            }
        }
    }

    protected WebView getWebView() {
        return activeWebView;
    }

    protected Preferences getPreferences() {
        // Needs an attached activity for its context, and builds a new Preferences object on each
        // call.
        return new Preferences(getActivity().getBaseContext());
    }

    protected Language getBestGuessOfTtsLanguage() {
        // Defaults to no guess; subclasses can name a language for speech.
        return null;
    }

    public void onTtsAvailabilityChanged(String locale, boolean available) {
        // Nothing to do by default
    }

    protected void suggestImprovement() {
        // Do nothing by default.
    }

    protected void navigateToPremium() {
        // Do nothing by default.
    }

    protected void updateReviewPromptSite() {
        // Do nothing by default.
    }
}
