/*
 * Checks how conjugation tables turn into HTML. The first test opens the conjugation screen for
 * the bundled verb "hablar" without a subscription and reads the HTML handed to its WebView. The
 * second builds a ConjArticle by hand and calls ConjugationHtml.articleToHtml directly. It checks
 * that forms stay matched to their tenses when an earlier group is left out.
 */
package com.talravio.android.dictionary.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.webkit.WebView;
import android.widget.TextView;

import com.talravio.android.dictionary.R;
import com.talravio.android.dictionary.model.DictionaryModel;
import com.talravio.android.dictionary.model.conjugations.ConjugationHtml;
import com.talravio.dictionary.model.conjugation.ConjArticle;
import com.talravio.dictionary.model.conjugation.ConjGroup;
import com.talravio.dictionary.model.conjugation.ConjTense;
import com.talravio.dictionary.model.conjugation.ConjTenseSet;
import com.talravio.dictionary.model.database.Article;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConjugationWordScreenTest {

    @Test
    public void showsFreeConjugationGroupsAndPremiumTeaser() {
        Context context = RuntimeEnvironment.getApplication();
        Article hablar = DictionaryModel.instance(context).getDatabase().getWord("es:hablar");
        ConjugationWordScreen screen = Robolectric.buildActivity(ConjugationWordScreen.class,
                ConjugationWordFragment.request(hablar).createIntent(context)).setup().get();

        assertEquals("hablar", ((TextView) screen.findViewById(R.id.word)).getText().toString());
        // The shadow keeps the last loadDataWithBaseURL call, so the test reads the exact HTML the
        // screen produced.
        String html = shadowOf((WebView) screen.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
        // html is passed as the failure message, so a failed check prints the whole page.
        assertTrue(html, html.contains("hablo"));
        assertTrue(html.contains("Indicativo"));
        // Without a subscription only the free groups are shown, then the premium teaser.
        assertFalse(html.contains("Imperativo"));
        assertTrue(html.contains("premium://"));
    }

    @Test
    public void aFreeGroupAfterAPremiumOneShowsItsOwnForms() {
        ConjGroup imperative = new ConjGroup("Imperativo", new ConjTense[] { new ConjTense("Afirmativo", new String[] { "tú" }) });
        ConjGroup indicative = new ConjGroup("Indicativo", new ConjTense[] { new ConjTense("Presente", new String[] { "yo" }) });
        // Forms line up with persons in group order. Imperativo's one person "tú" takes "habla",
        // and Indicativo's "yo" takes "hablo".
        ConjArticle article = new ConjArticle(new ConjTenseSet(new ConjGroup[] { imperative, indicative }),
                new String[] { "habla", "hablo" });
        // The premium Imperativo group comes first and is not shown. Its form "habla" must
        // therefore be absent, while the free Indicativo group must still show its own "hablo"
        // rather than the skipped group's form.
        String html = ConjugationHtml.articleToHtml(article, "black", RuntimeEnvironment.getApplication());
        assertTrue(html, html.contains("hablo"));
        assertFalse(html.contains("habla"));
    }
}
