/*
 * Tests the bundled dictionary assets and the user database as read through AndroidDatabase. It
 * covers translation-index lookups, article data and conjugations, phrasebook titles, items and
 * search, the one-time move of a legacy per-direction database, the page cache of a PageFile, and
 * what a subscription unlocks. setUp resets the DictionaryModel singleton, builds the model and
 * idles the main looper, so work posted there has run before a test reads anything. tearDown
 * clears the TestStore subscription so the unlock test does not carry over. The migration test
 * calls setUp again to reopen the model, as an app restart would.
 */
package com.talravio.dictionary.model.platform;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.belrelix.store.TestStore;
import com.talravio.android.dictionary.model.DictionaryModel;
import com.talravio.dictionary.model.Language;
import com.talravio.dictionary.model.database.Article;
import com.talravio.dictionary.model.database.Bucket;
import com.talravio.dictionary.model.database.HistoryIndexSnapshot;
import com.talravio.dictionary.model.database.HistoryType;
import com.talravio.dictionary.model.database.PageFile;
import com.talravio.dictionary.model.database.PhrasebookItem;
import com.talravio.dictionary.model.database.Query;
import com.talravio.dictionary.model.database.SearchMode;
import com.talravio.dictionary.model.translation.TranslationArticle;
import com.talravio.dictionary.model.translation.WordMeaning;
import com.talravio.dictionary.model.translation.WordTranslation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The bundled dictionary assets and the user database, read through the app's AndroidDatabase (free mode at start). */
@RunWith(RobolectricTestRunner.class)
public class BundledDataTest {
    private AndroidDatabase db;

    @Before
    public void setUp() throws Exception {
        Field instance = DictionaryModel.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        db = DictionaryModel.instance(RuntimeEnvironment.getApplication()).getDatabase();
        // Runs whatever the model posted to the main looper while it was being built.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        // Tests run in free mode unless they subscribe, so the subscribed state is cleared after
        // each one.
        TestStore.setSubscribed(false);
    }

    private Article word(String word, Language language) {
        // Articles taken from the bundled source, not the user's.
        return new Article(db, word, language, db.getBundledWordSource());
    }

    private static List<String> translations(TranslationArticle article) {
        // Flattens the translation texts of all meanings, in meaning order.
        List<String> result = new ArrayList<String>();
        for (WordMeaning meaning : article.getMeanings()) {
            for (WordTranslation translation : meaning.getTranslations()) {
                result.add(translation.getText());
            }
        }
        return result;
    }

    @Test
    public void looksUpWordsWithArticlesAndConjugations() {
        Bucket index = db.getTranslationIndex();
        // EXACT needs word and language to match; the best-guess lookups below take a bare string.
        int exact = index.indexOfWord(new Query("niño", Language.SPANISH, null, SearchMode.EXACT));
        assertEquals("niño", index.wordAtIndex(exact).getWord());
        // "homz" is not a headword, so the best guess lands on its neighbour "home".
        assertEquals("home", index.wordAtIndex(index.indexOfWord("homz")).getWord());
        // As the Dictionary tab asks for its online-lookup icon: the best guess for a mere prefix is no exact match.
        assertFalse(index.wordAtIndex(index.indexOfWord("ciu")).isExactMatchForQuery("ciu"));
        assertTrue(index.wordAtIndex(index.indexOfWord("Ciudad")).isExactMatchForQuery("Ciudad"));
        // "no" is a headword of both languages: the exact lookup picks the asked one.
        int no = index.indexOfWord(new Query("no", Language.ENGLISH, null, SearchMode.EXACT));
        assertEquals(Language.ENGLISH, index.wordAtIndex(no).getSourceLanguage());

        // Gender, translations and the first example's sanitized translation are all read from the
        // bundled article data.
        TranslationArticle perro = word("perro", Language.SPANISH).getTranslationData();
        assertEquals("m", perro.getGender());
        assertEquals(List.of("dog"), translations(perro));
        assertEquals("The dog eats bread.", perro.getExamples().get(0).getSanitizedTranslation());
        // Translations from separate entries come back in order: "time", then "weather".
        assertEquals(List.of("time", "weather"), translations(word("tiempo", Language.SPANISH).getTranslationData()));

        String[] forms = word("hablar", Language.SPANISH).getConjugation().forms;
        // The first three forms are "hablo", "hablas" and "habla".
        assertArrayEquals(new String[] {"hablo", "hablas", "habla"}, Arrays.copyOf(forms, 3));
        // English verbs are read through the same forms array.
        assertEquals("has spoken", word("speak", Language.ENGLISH).getConjugation().forms[38]);
    }

    @Test
    public void readsPhrasebookCategoriesItemsAndSearchWords() {
        // Four bundled categories and My Phrases.
        assertEquals(5, db.getPhrasebookCategoryCount());
        // Titles are looked up by category index: 2 is "Directions" and 3 has the short title
        // "Help".
        assertEquals("Directions", db.phrasebookCategoryTitle(2));
        assertEquals("Help", db.phrasebookCategoryShortTitle(3));
        // Free mode shows five of the six greetings.
        PhrasebookItem[] greetings = db.phrasebookCategoryItems(0);
        assertEquals(5, greetings.length);
        assertEquals("Good morning", greetings[1].getEn());
        assertEquals("Buenos días", greetings[1].getXx());
        // Search words point at category << 16 | phrase index.
        assertArrayEquals(new int[] {2 << 16, 3 << 16 | 3}, db.getPhrasebookIndex().dataForQuery("dond"));
        assertArrayEquals(new int[] {2 << 16, 3 << 16 | 3}, db.searchPhrases("¿Dónd"));
    }

    @Test
    public void oldDatabasesMoveOverOnlyOnceSoLaterNotesAndHistoryStay() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ((AndroidUserDatabase) db.getUserDatabase()).dispose();
        context.deleteDatabase("USER_DATA");
        OldDatabaseHelper legacy = new OldDatabaseHelper(context, db.getForeignToEnglishDirection());
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("USER_DATA_es_en"), null);
        // The legacy helper creates the old schema in "USER_DATA_es_en"; two history rows and a
        // note on row 2 are added before closing.
        legacy.onCreate(old);
        old.execSQL("INSERT INTO history_translations (row_id, word) VALUES (1, 'gato'), (2, 'ciudadela')");
        old.execSQL("INSERT INTO attached_notes (row_id, word, note) VALUES (2, 'ciudadela', 'castillo')");
        old.close();

        // Reopening moves the old rows over. "ciudadela" (row 2) is listed first, and its note
        // "castillo" comes with it.
        setUp();
        Article ciudadela = db.getHistoryIndex(HistoryType.TRANSLATION).snapshot().wordAtIndex(0);
        assertEquals("ciudadela", ciudadela.getWord());
        assertEquals("castillo", ciudadela.getAttachedNote());
        // A later note and a new history entry are written to the new database only.
        ciudadela.setAttachedNote("fortaleza");
        db.getHistoryIndex(HistoryType.TRANSLATION).add(word("casa", Language.SPANISH));

        // A second reopen must not import the legacy rows again. Otherwise "castillo" would come
        // back; instead "casa" leads the history and "fortaleza" is kept.
        setUp();
        HistoryIndexSnapshot history = db.getHistoryIndex(HistoryType.TRANSLATION).snapshot();
        assertEquals("casa", history.wordAtIndex(0).getWord());
        assertEquals("fortaleza", history.wordAtIndex(1).getAttachedNote());
    }

    @Test
    public void pageCacheReusesTheLeastRecentlyUsedSlot() {
        final List<String> opened = new ArrayList<String>();
        // A PageFile with room for three cached pages. open records each path it is asked for.
        PageFile file = new PageFile("es-words", 3) {
            @Override
            public InputStream open(String path) {
                opened.add(path);
                // The header: four pages.
                return new ByteArrayInputStream(new byte[] {4, 0, 0, 0});
            }

            @Override
            protected void unzip(InputStream in, int dstStart, int length, byte[] dst) {
            }
        };
        // Each offset page * 128 * 1024 reaches page n, as the expected opens show. Pages 0, 1 and
        // 2 fill the three slots and page 1 is then reused. Page 3 replaces 0, the least recently
        // used. Page 0 then replaces 2, since 1 was used more recently. The last access to 1 is a
        // cache hit.
        for (int page : new int[] {0, 1, 2, 1, 3, 0, 1}) {
            file.byteAtVirtual(page * 128 * 1024);
        }
        // Page 3 takes page 0's slot and page 0 then page 2's, so page 1 is still cached.
        assertEquals("[es-words, es-words.000, es-words.001, es-words.002, es-words.003, es-words.000]", opened.toString());
    }

    @Test
    public void fullDatabaseAddsWordsOnceUnlocked() {
        Query mariposa = new Query("mariposa", Language.SPANISH, null, SearchMode.EXACT);
        // In free mode "mariposa" is not in the index and "tener" has no conjugation.
        assertEquals(-1, db.getTranslationIndex().indexOfWord(mariposa));
        assertNull(word("tener", Language.SPANISH).getConjugation());

        TestStore.setSubscribed(true);
        // Refreshing the billing state after subscribing switches the database to full content.
        // All three checks below then see it: the new word, the conjugation and the sixth
        // greeting.
        db.getCloud().refreshPlayBillingState();
        assertEquals("mariposa", db.getTranslationIndex().wordAtIndex(db.getTranslationIndex().indexOfWord(mariposa)).getWord());
        assertEquals("tengo", word("tener", Language.SPANISH).getConjugation().forms[0]);
        assertEquals(6, db.phrasebookCategoryItems(0).length);
    }
}
