/*
 * Tests how MutableTranslationArticle parses a user word's newline-separated meanings and
 * validates it. It covers qualifiers, definition lines and bracketed tags, and which field and
 * message validate reports for an empty word, an empty body or an unclosed tag. Each test builds a
 * fresh article over an English-to-Spanish Direction, and validate returns null when the article
 * is valid.
 */
package com.talravio.dictionary.model.translation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.talravio.android.dictionary.R;
import com.talravio.dictionary.model.Direction;
import com.talravio.dictionary.model.Language;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * User-word validation and the simple editor's text, as SimpleAddWordEditorScreen uses them.
 */
@RunWith(RobolectricTestRunner.class)
public class MutableTranslationArticleTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final Direction enEs = new Direction(Language.ENGLISH, Language.SPANISH, 0, null);

    private MutableTranslationArticle article(String word, String body) {
        MutableTranslationArticle article = new MutableTranslationArticle(enEs);
        article.setWord(word);
        article.setNewlineSeparatedMeanings(body);
        return article;
    }

    @Test
    public void simpleEditorTextKeepsDefinitionLinesWithTheirMeaning() {
        // "building: casa; hogar" opens a meaning qualified "building". The "Def:" line becomes
        // that meaning's definition, and "vivienda" opens the second meaning.
        String body = "building: casa; hogar\nDef: a place to live\nvivienda";
        MutableTranslationArticle article = article("house", body);
        assertNull(article.validate(context));
        assertEquals(2, article.getMeanings().size());
        assertEquals("building", article.getMeanings().get(0).getQualifier());
        assertEquals("a place to live", article.getMeanings().get(0).getDefinition());
        // The editor's text comes back exactly as it was given.
        assertEquals(body, article.getNewlineSeparatedMeanings());
    }

    @Test
    public void emptyWordIsAWordError() {
        ArticleValidationError error = article("", "casa").validate(context);
        assertEquals(ArticleField.WORD, error.getField());
        // An empty word is reported on the WORD field with the word-is-empty resource string.
        assertEquals(context.getString(R.string.word_editor_word_is_empty_error), error.getMessage());
    }

    @Test
    public void missingTranslationIsABodyError() {
        ArticleValidationError error = article("house", "").validate(context);
        assertEquals(ArticleField.BODY, error.getField());
        // An empty body is reported on the BODY field with the definition-is-empty resource
        // string.
        assertEquals(context.getString(R.string.word_editor_definition_is_empty_error), error.getMessage());
    }

    @Test
    public void tagListsSeparatedBySpacesJoinIntoOne() {
        MutableTranslationArticle article = article("house", "casa [f] [pl] [col]");
        assertNull(article.validate(context));
        // The three space-separated tag lists [f] [pl] [col] merge into one list, "[f, pl, col]".
        assertEquals("casa [f, pl, col]", article.getMeanings().get(0).getTranslations().get(0).getText());
    }

    @Test
    public void malformedTagsAreABodyError() {
        ArticleValidationError error = article("house", "casa [f").validate(context);
        assertEquals(ArticleField.BODY, error.getField());
        // An unclosed '[' is reported on BODY with a literal message rather than a resource
        // string.
        assertEquals("Missing closing ']'", error.getMessage());
    }
}
