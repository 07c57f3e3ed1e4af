/*
 * Reads and writes DictionaryContentProvider's URIs through the application's ContentResolver and
 * compares the results with the same data taken directly from the model's Database. Every URI is
 * built by the provider's static builders for "es", and selection arguments carry search text or a
 * word memento. The two helpers return the first row's column value or a row count and close their
 * cursors. History, image, note and user-term writes are each deleted again within their own test.
 */
package com.talravio.android.dictionary.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.talravio.android.dictionary.model.DictionaryModel;
import com.talravio.dictionary.model.Language;
import com.talravio.dictionary.model.database.Article;
import com.talravio.dictionary.model.database.BasicWord;
import com.talravio.dictionary.model.database.Database;
import com.talravio.dictionary.model.database.HistoryType;
import com.talravio.dictionary.model.util.TranslationUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Each URI the provider matches, through the content resolver, on this version's data. */
@RunWith(RobolectricTestRunner.class)
public class DictionaryContentProviderTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = context.getContentResolver();
    /**
     * JUnit creates a new instance for every test, so this field is read once per test.
     */
    private final Database database = DictionaryModel.instance(context).getDatabase();

    /** The first row's value of the column; the cursor is closed. */
    private String first(Uri uri, String column, String... selectionArgs) {
        // Selection and sort order are null; only `selectionArgs` are passed, and the provider
        // treats them as its query input, for example "ciu" on the terms URI.
        Cursor cursor = resolver.query(uri, null, null, selectionArgs, null);
        try {
            // A missing row fails with the URI in the message instead of a cursor exception.
            assertTrue(uri + " has no row", cursor.moveToFirst());
            return cursor.getString(cursor.getColumnIndexOrThrow(column));
        } finally {
            cursor.close();
        }
    }

    private int count(Uri uri, String... selectionArgs) {
        Cursor cursor = resolver.query(uri, null, null, selectionArgs, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    @Test
    public void readsTermsVerbsPhrasebookAndQuiz() {
        Uri terms = DictionaryContentProvider.buildTermsUri("es");
        // With no selection arguments, the terms URI returns one row per word in the translation
        // index.
        assertEquals(database.getTranslationIndex().getWordCount(), count(terms));
        // Querying with "ciu" puts ciudad first; its `_id` then addresses the single-term URI,
        // whose memento column rebuilds the Article.
        int ciudad = Integer.parseInt(first(terms, "_id", "ciu"));
        assertEquals("ciudad", Article.fromMemento(database,
                first(DictionaryContentProvider.buildTermUri("es", ciudad), "memento")).getWord());

        // The conjugation URIs follow the same pattern: search by text to get the `_id`, then read
        // that one row.
        int hablar = Integer.parseInt(first(DictionaryContentProvider.buildConjugationsUri("es"), "_id", "hablar"));
        assertEquals("hablar", first(DictionaryContentProvider.buildConjugationUri("es", hablar), "word"));

        Uri phrasebook = DictionaryContentProvider.buildPhrasebookUri("es");
        assertEquals(database.getPhrasebookCategoryCount(), count(phrasebook));
        assertEquals("Greetings", first(phrasebook, "name"));
        // Category ids are 1-based, as the categories list gives them.
        assertEquals("Directions", first(DictionaryContentProvider.buildPhrasebookEntryUri("es", 3), "name"));

        // Column 0 holds the asked word, column 1 the four answers joined by newlines, and column
        // 2 the index of the right one as text; for example "2" selects answers[2], the third
        // line.
        Cursor quiz = resolver.query(DictionaryContentProvider.buildQuizUri("es"), QuizQuestionColumns.PROJECTION, null, null, null);
        quiz.moveToFirst();
        String[] answers = quiz.getString(1).split("\n");
        assertEquals(4, answers.length);
        Article asked = database.getWord("es:" + quiz.getString(0));
        String correct = answers[Integer.parseInt(quiz.getString(2))];
        quiz.close();
        // The right answer must appear in the asked word's own translation text; it also serves as
        // the failure message.
        assertTrue(correct, TranslationUtil.getNewDictionaryText(asked.getTranslationData()).contains(correct));
    }

    @Test
    public void writesHistoriesNotesAndImagesToTheUserDatabase() {
        Article gato = database.getWord("es:gato");
        ContentValues entry = new ContentValues();
        entry.put("word_memento", gato.getMemento());
        for (HistoryType type : HistoryType.VALUES) {
            // TRANSLATION maps to the translations history URI and every other HistoryType to the
            // conjugations one.
            Uri history = type == HistoryType.TRANSLATION ? DictionaryContentProvider.buildHistoryTranslationsUri("es")
                    : DictionaryContentProvider.buildHistoryConjugationsUri("es");
            resolver.insert(history, entry);
            assertEquals(gato.getMemento(), first(history, "word_memento"));
            resolver.delete(history, null, null);
            // A delete with no selection empties that history, as the snapshot's word count
            // confirms.
            assertEquals(0, database.getHistoryIndex(type).snapshot().getWordCount());
        }

        Uri images = DictionaryContentProvider.buildAttachedImagesUri("es");
        // The image values start as a copy of `entry`, so they carry the same `word_memento` plus
        // the path.
        ContentValues image = new ContentValues(entry);
        image.put("path", "/sdcard/gato.png");
        resolver.insert(images, image);
        assertEquals("/sdcard/gato.png", first(images, "path", gato.getMemento()));
        // The delete returns the number of rows removed, which must be exactly 1.
        assertEquals(1, resolver.delete(images, "word_memento = ?", new String[] { gato.getMemento() }));
        // Read through the Article, the word has no image path once the row is deleted.
        assertEquals(null, gato.getAttachedImageFilePath());

        // The note URI addresses the word by its position in the translation index, not by
        // memento.
        int position = database.getTranslationIndex().indexOfWord(gato);
        Uri note = DictionaryContentProvider.buildAttachedNoteUri("es", position);
        ContentValues text = new ContentValues();
        text.put("note", "un gato negro");
        resolver.insert(note, text);
        // The inserted note is visible through the Article at once.
        assertEquals("un gato negro", gato.getAttachedNote());
        assertEquals("un gato negro", first(note, "note"));
        assertEquals(1, resolver.delete(note, null, null));
        assertEquals(0, count(note));
    }

    @Test
    public void userTermsAreInsertedUpdatedAndDeleted() {
        BasicWord sol = new BasicWord("sol", Language.SPANISH, Language.ENGLISH);
        ContentValues word = new ContentValues();
        word.put("term", "sol");
        word.put("src", "es");
        word.put("data", "m\n\n\nsun");
        // `insert` returns the new row's URI, which the read, update and delete below all use.
        Uri uri = resolver.insert(DictionaryContentProvider.buildTermsUri("es"), word);
        // A BasicWord with the same term and languages counts as a duplicate only while the
        // inserted row exists.
        assertTrue(database.getUserDictionary().isDuplicate(sol));
        assertEquals("sol", first(uri, "term"));

        ContentValues change = new ContentValues();
        change.put("data", "m\n\n\nsun; sunshine");
        // `update` returns the number of rows changed.
        assertEquals(1, resolver.update(uri, change, null, null));
        assertTrue(first(uri, "data").contains("sunshine"));

        assertEquals(1, resolver.delete(uri, null, null));
        assertFalse(database.getUserDictionary().isDuplicate(sol));
    }
}
