package com.talravio.dictionary.model.platform;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belrelix.store.TestStore;
import com.talravio.android.dictionary.model.DictionaryModel;
import com.talravio.dictionary.model.Language;
import com.talravio.dictionary.model.database.Article;
import com.talravio.dictionary.model.database.Bucket;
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

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The bundled dictionary assets, read through the app's AndroidDatabase (free mode at start). */
@RunWith(RobolectricTestRunner.class)
public class BundledDataTest {
    private AndroidDatabase db;

    @Before
    public void setUp() throws Exception {
        Field instance = DictionaryModel.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        db = DictionaryModel.instance(RuntimeEnvironment.getApplication()).getDatabase();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        TestStore.setSubscribed(false);
    }

    private Article word(String word, Language language) {
        return new Article(db, word, language, db.getBundledWordSource());
    }

    private static List<String> translations(TranslationArticle article) {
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
        int exact = index.indexOfWord(new Query("niño", Language.SPANISH, null, SearchMode.EXACT));
        assertEquals("niño", index.wordAtIndex(exact).getWord());
        assertEquals("home", index.wordAtIndex(index.indexOfWord("homz")).getWord());
        // "no" is a headword of both languages: the exact lookup picks the asked one.
        int no = index.indexOfWord(new Query("no", Language.ENGLISH, null, SearchMode.EXACT));
        assertEquals(Language.ENGLISH, index.wordAtIndex(no).getSourceLanguage());

        TranslationArticle perro = word("perro", Language.SPANISH).getTranslationData();
        assertEquals("m", perro.getGender());
        assertEquals(List.of("dog"), translations(perro));
        assertEquals("The dog eats bread.", perro.getExamples().get(0).getSanitizedTranslation());
        assertEquals(List.of("time", "weather"), translations(word("tiempo", Language.SPANISH).getTranslationData()));

        String[] forms = word("hablar", Language.SPANISH).getConjugation().forms;
        assertArrayEquals(new String[] {"hablo", "hablas", "habla"}, Arrays.copyOf(forms, 3));
        assertEquals("has spoken", word("speak", Language.ENGLISH).getConjugation().forms[38]);
    }

    @Test
    public void readsPhrasebookCategoriesItemsAndSearchWords() {
        // Four bundled categories and My Phrases.
        assertEquals(5, db.getPhrasebookCategoryCount());
        assertEquals("Directions", db.phrasebookCategoryTitle(2));
        assertEquals("Help", db.phrasebookCategoryShortTitle(3));
        // Free mode shows five of the six greetings.
        PhrasebookItem[] greetings = db.phrasebookCategoryItems(0);
        assertEquals(5, greetings.length);
        assertEquals("Good morning", greetings[1].getEn());
        assertEquals("Buenos días", greetings[1].getXx());
        // Search words point at category << 16 | phrase index.
        assertArrayEquals(new int[] {2 << 16, 3 << 16 | 3}, db.getPhrasebookIndex().dataForQuery("dond"));
    }

    @Test
    public void fullDatabaseAddsWordsOnceUnlocked() {
        Query mariposa = new Query("mariposa", Language.SPANISH, null, SearchMode.EXACT);
        assertEquals(-1, db.getTranslationIndex().indexOfWord(mariposa));
        assertNull(word("tener", Language.SPANISH).getConjugation());

        TestStore.setSubscribed(true);
        db.getCloud().refreshPlayBillingState();
        assertEquals("mariposa", db.getTranslationIndex().wordAtIndex(db.getTranslationIndex().indexOfWord(mariposa)).getWord());
        assertEquals("tengo", word("tener", Language.SPANISH).getConjugation().forms[0]);
        assertEquals(6, db.phrasebookCategoryItems(0).length);
    }
}
