/*
 * Shows the conjugation tables for one dictionary article. A navigation request carries the
 * article's memento string, and onCreateView rebuilds the Article from the database. onCreateView
 * then turns the article's conjugation into HTML and fills a raw template that is loaded into a
 * WebView. The header shows the word, and a button speaks the headword through text-to-speech.
 * onResume adds the article to the conjugation history when history is enabled, and the menu
 * offers a jump to the translation screen. The click listener, onResume and the menu callbacks all
 * read the article field that onCreateView assigns.
 */
package com.talravio.android.dictionary.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.talravio.android.dictionary.R;
import com.talravio.android.dictionary.activities.base.BaseFragment;
import com.talravio.android.dictionary.activities.util.Preferences;
import com.talravio.android.dictionary.model.conjugations.ConjugationHtml;
import com.talravio.android.dictionary.util.IOUtil;
import com.talravio.android.dictionary.util.tts.TextToSpeechRequest;
import com.talravio.dictionary.model.conjugation.ConjArticle;
import com.talravio.dictionary.model.database.Article;
import com.talravio.dictionary.model.database.HistoryType;
import com.talravio.dictionary.model.database.IWord;
import com.belrelix.util.android.LayoutUtil;
import com.belrelix.util.android.NavigationRequest;
import com.belrelix.util.android.NavigationType;

import java.io.IOException;

public class ConjugationWordFragment extends BaseFragment {
    private static final String TAG = ConjugationWordFragment.class.getSimpleName();
    private TextView wordView;
    private WebView webView;
    private Article article;
    private String htmlBody;
    private ImageButton synthesizeButton;

    /**
     * Pairs this fragment with its host activity and stores only the word's memento under
     * "memento", which onCreateView reads back to look the article up again.
     */
    public static NavigationRequest request(IWord word) {
        Log.i(TAG, "Creating arguments bundle for " + word.getClass().getSimpleName() + " " + word.getMemento());
        return new NavigationRequest(ConjugationWordFragment.class, ConjugationWordScreen.class)
                .withString("memento", word.getMemento());
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // used, so the translation item would never appear.
        setHasOptionsMenu(true);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.conjugation_word, container, false);

        this.webView = (WebView) view.findViewById(R.id.webview);
        this.wordView = (TextView) view.findViewById(R.id.word);
        this.synthesizeButton = (ImageButton) view.findViewById(R.id.synthesize);

        hookWebView(webView);
        registerForContextMenu(webView);

        // The listener reads the article field when clicked. That field is assigned further down
        // in this method, before the view is returned and can receive clicks.
        synthesizeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                speak(new TextToSpeechRequest(article.getSourceLanguage().getShortName(), article.getHeadwordTTS()));
            }
        });
        synthesizeButton.setVisibility(View.VISIBLE);
        synthesizeButton.setEnabled(true);

        // The key must match the one written by request().
        String memento = getArguments().getString("memento");
        this.article = Article.fromMemento(getDatabase(), memento);

        // An article without conjugation returns the layout with nothing loaded, so the WebView
        // stays empty. An article that claims a conjugation but yields null is reported as
        // corrupted data instead.
        if (!article.hasConjugation()) {
            return view;
        }
        ConjArticle conj = article.getConjugation();
        if (conj == null) {
            Toast.makeText(getActivity(), R.string.error_corrupted_data, Toast.LENGTH_LONG).show();
            return view;
        }
        // htmlBody must be set before displayData runs, because displayData inserts it into the
        // template.
        htmlBody = ConjugationHtml.articleToHtml(conj, article.getSourceLanguage().getShortName(), getContext());
        displayData();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not just the first, and only when the user's preference allows
        // history.
        if (getPreferences().isHistoryEnabled()) {
            getDatabase().getHistoryIndex(HistoryType.CONJUGATION).add(this.article);
        }
    }


    private void displayData() {
        wordView.setText(this.article.getWord());
        synthesizeButton.setVisibility(View.VISIBLE);

        // The header is 15% larger than the 16 body font: 16 * 1.15 = 18.4, which Math.round turns
        // into 18.
        long headerSize = Math.round(16 * 1.15);
        try {
            String html = IOUtil.readAsStringAndClose(getResources().openRawResource(R.raw.conjugations_word_template));

            String backgroundColor = Preferences.getColorStringForAttribute(getActivity(), R.attr.html_background_color);
            String fontColor = Preferences.getColorStringForAttribute(getActivity(), R.attr.html_main_font_color);

            // Placeholders are replaced literally and in order. @BODY@ comes last, so text inside
            // the generated body that looks like an earlier placeholder is left alone. The color
            // substitution below then runs over the whole page, body included.
            html = html.replace("@FONTSIZE@", "16")
                    .replace("@HEADERSIZE@", String.valueOf(headerSize))

                    .replace("@PRONOUN_STYLE@", ConjugationHtml.FONT_PRONOUN.toCss())
                    .replace("@VERB_FORM_STYLE@", ConjugationHtml.FONT_VERB_FORM.toCss())
                    .replace("@BODY@", htmlBody);

            html = Preferences.replaceHtmlColorsFor(getActivity(), html);

            // The base URL points at the app's conjugate asset folder, so relative references in
            // the template resolve there.
            this.webView.loadDataWithBaseURL("file:///android_asset/conjugate/", html, "text/html", "utf-8", null);
        } catch (IOException e) {
            // A failure to read the bundled template is treated as impossible and crashes with an
            // AssertionError, rather than showing a partial page.
            throw new AssertionError(e);
        }
    }


    @Override
    protected WebView getWebView() {
        // Gives BaseFragment access to this screen's WebView.
        return this.webView;
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.conjugation_word_menu, menu);
        // The translation item is shown and enabled only when the article also has a translation
        // entry.
        menu.findItem(R.id.lookup_go_to_translation)
                .setVisible(article.hasTranslation())
                .setEnabled(article.hasTranslation());


        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.lookup_go_to_translation) {
            goToTranslation();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    private void goToTranslation() {
        // The check is repeated here, so the action does nothing if it is triggered for an article
        // without a translation.
        if (!article.hasTranslation()) {
            return;
        }

        // Opens LookupWordFragment for the same article, as a user-initiated navigation.
        LayoutUtil.navigateToDetailFragment(this, LookupWordFragment.request(article), NavigationType.USER);
    }



    @Override
    protected void navigateToPremium() {
        // Premium navigation from this screen starts the subscription activity directly.
        FragmentActivity activity = getActivity();
        startActivity(new Intent(activity, CloudSubscriptionScreen.class));
    }
}
