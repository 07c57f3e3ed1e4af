/*
 * Parses a text article into gender, alternative form, meanings with translations, definitions and
 * examples, a conjugated-form meaning, and article-level examples. It then writes the result back
 * with `TranslationUtil.getParsableText`, parses that text again, and expects the same dictionary
 * text. A minimal article checks the empty cases. The direction comes from the database supplied
 * by `BucketLookupTest.database()`.
 */
package com.talravio.dictionary.model.bundled;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.talravio.dictionary.model.Direction;
import com.talravio.dictionary.model.database.ArticleMetadata;
import com.talravio.dictionary.model.database.BasicWord;
import com.talravio.dictionary.model.database.BucketLookupTest;
import com.talravio.dictionary.model.translation.WordMeaning;
import com.talravio.dictionary.model.util.TranslationUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParsedTranslationArticleTest {

    @Test
    public void parsesGenderAlternativeMeaningsAndExamplesAndWritesThemBack() {
        Direction direction = BucketLookupTest.database().getForeignToEnglishDirection();
        String text = "#f~~~~casita\n\n\n"
                + "[n] house; home\n#fam\nDef: a building\nEx: mi casa -- my house\n~~~~~\nPast form of \"casar\""
                + "\n\n\n\n\n\nla casa blanca -- the white house";
        // The ArticleMetadata values are not checked by any assertion; a BasicWord and metadata
        // are simply required arguments of `parse`.
        ParsedTranslationArticle article = ParsedTranslationArticle.parse(new BasicWord("casa", direction),
                new ArticleMetadata("b:1", 0, 0, 0), direction, text);

        assertEquals("f", article.getGender());
        assertEquals("casita", article.getAlternativeForm());
        WordMeaning sense = article.getMeanings().get(0);
        // The first translation is compared through `getUnqualifiedText`, the second through
        // `getText`.
        assertEquals("house", sense.getTranslations().get(0).getUnqualifiedText());
        assertEquals("home", sense.getTranslations().get(1).getText());
        assertEquals("a building", sense.getDefinition());
        assertEquals("my house", sense.getExamples().get(0).getSanitizedTranslation());
        WordMeaning form = article.getMeanings().get(1);
        // The "Past form of" line after the "~~~~~" separator parses as a second meaning marked as
        // a conjugated form, with tense "Past" and base word "casar".
        assertTrue(form.isConjugatedForm());
        assertEquals("Past", form.getConjugatedFormTense());
        assertEquals("casar", form.getConjugatedFormBaseWord());
        assertEquals("la casa blanca", article.getExamples().get(0).getExample());

        ParsedTranslationArticle again = ParsedTranslationArticle.parse(article.getBasicWord(), article.getMetadata(),
                direction, TranslationUtil.getParsableText(article));
        // Comparing the dictionary text of both parses catches any field that `getParsableText`
        // fails to write back.
        assertEquals(TranslationUtil.getNewDictionaryText(article), TranslationUtil.getNewDictionaryText(again));

        ParsedTranslationArticle bare = ParsedTranslationArticle.parse(new BasicWord("sol", direction),
                new ArticleMetadata("b:2", 0, 0, 0), direction, "m\n\n\nsun");
        // With no alternative form or trailing example lines, the alternative form is null and the
        // example list is empty rather than null.
        assertNull(bare.getAlternativeForm());
        assertTrue(bare.getExamples().isEmpty());
    }
}
