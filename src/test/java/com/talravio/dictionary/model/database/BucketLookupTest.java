/*
 * Tests the bucketed word index: how lookup keys are normalized, how words from one or more
 * sources are sorted into a one- or two-level bucket scheme, and how each search mode picks an
 * index. database() builds a Spanish Database whose three factory hooks return null. source()
 * hands each scheme its words unsorted, so the order asserted later comes from the index itself.
 * Each test builds its own index, and no state is shared between tests.
 */
package com.talravio.dictionary.model.database;

import static org.junit.Assert.assertEquals;

import com.talravio.dictionary.model.Language;
import com.talravio.dictionary.model.platform.PlatformUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BucketLookupTest {

    /**
     * The tests use this Database only as the owner of each Article and for its bundled word
     * source.
     */
    public static Database database() {
        return new Database(Language.SPANISH, true) {
            @Override
            protected MyPhrases createMyPhrases() {
                return null;
            }

            @Override
            protected UserDatabase createUserDatabase() {
                return null;
            }

            @Override
            protected PageFile openPageFile(String indexName, int defaultCacheSize) {
                return null;
            }
        };
    }

    /** A source of the given words, put into the scheme's buckets unsorted. */
    static Source source(final Database db, final IWordSource wordSource, final String... words) {
        // For each bucket def, every word is rebuilt as an Article and kept only if a
        // STRICT_BOUNDARY query on its word falls into that def. Buckets are filled in input order
        // and are not sorted here.
        return new Source() {
            @Override
            public BucketSet loadBuckets(BucketScheme scheme) {
                BucketDef[] defs = scheme.getBucketDefs();
                Bucket[] buckets = new Bucket[defs.length];
                for (int i = 0; i < defs.length; i++) {
                    List<MemoryWord> list = new ArrayList<MemoryWord>();
                    for (String w : words) {
                        // Every word must begin with a three-character language tag: "en:" gives
                        // English, anything else Spanish, and substring(3) strips the tag either
                        // way.
                        Language lang = w.startsWith("en:") ? Language.ENGLISH : Language.SPANISH;
                        Article a = new Article(db, w.substring(3), lang, wordSource);
                        // The == test compares identity, so findBucket must return the same
                        // BucketDef objects that getBucketDefs listed.
                        if (scheme.findBucket(new Query(a.getWord(), null, null, SearchMode.STRICT_BOUNDARY)) == defs[i]) {
                            list.add(new MemoryWord(null, 0, a));
                        }
                    }
                    buckets[i] = new MemoryBucket(list.toArray(new MemoryWord[0]));
                }
                return scheme.createBucketSet(buckets);
            }

            @Override
            public IWordSource getWordSource() {
                return wordSource;
            }
        };
    }

    @Test
    public void keysFoldCaseAndDiacriticsAndSortByKey() {
        // Normalizing lowercases, strips diacritics, drops punctuation and spaces and keeps
        // digits, so "¿Qué tal, Niño 2?" becomes "quetalnino2". "ß" expands to "ss" even with a
        // null language.
        assertEquals("quetalnino2", PlatformUtil.normalize("¿Qué tal, Niño 2?", Language.SPANISH));
        assertEquals("strasse", PlatformUtil.normalize("Straße", null));

        Database db = database();
        Bucket index = BucketScheme.ofDepth(2).implement(new Source[] {
                source(db, db.getBundledWordSource(), "es:zorro", "es:Ábaco", "es:casa", "en:case", "es:casó", "en:casa", "es:0km")
        }, false);
        List<String> order = new ArrayList<String>();
        for (int i = 0; i < index.getWordCount(); i++) {
            order.add(index.wordAtIndex(i).getWord());
        }
        // The order follows the folded keys: "0km" sorts before letters, "Ábaco" sorts as "abaco",
        // the two "casa" entries tie, and "case" comes before "casó" because "case" < "caso".
        assertEquals("[0km, Ábaco, casa, casa, case, casó, zorro]", order.toString());

        // Exact: word, language and source must match; the folded mode ignores case.
        int enCasa = index.indexOfWord(new Query("casa", Language.ENGLISH, null, SearchMode.EXACT));
        assertEquals(Language.ENGLISH, index.wordAtIndex(enCasa).getSourceLanguage());
        // Without its accent, "abaco" is not an EXACT match for "Ábaco", so the result is -1; the
        // folded mode below finds it at 1.
        assertEquals(-1, index.indexOfWord(new Query("abaco", Language.SPANISH, null, SearchMode.EXACT)));
        assertEquals(1, index.indexOfWord(new Query("ÁBACO", Language.SPANISH, null, SearchMode.EXACT_EXCEPT_CASE_AND_DIACRITICS)));
        // Best guess: the run's first entry, else the neighbour with the longer common prefix, else the last word.
        assertEquals(2, index.indexOfWord("Casa"));
        assertEquals(5, index.indexOfWord("casz"));
        assertEquals(0, index.indexOfWord("0kz"));
        assertEquals(6, index.indexOfWord("zz"));
        // Strict boundary: the first key >= query, across empty buckets up to the count.
        assertEquals(6, index.indexOfWord(new Query("d", null, null, SearchMode.STRICT_BOUNDARY)));
        assertEquals(7, index.indexOfWord(new Query("zzz", null, null, SearchMode.STRICT_BOUNDARY)));
        // The prefix "cas" covers casa, casa, case and casó.
        assertEquals(4, index.rangeOfQuery("cas").getCount());
    }

    @Test
    public void succAndBucketScheme() {
        // In succ the last character steps up: '9' is followed by 'a', and a trailing 'z' has no
        // successor, so "az" is padded with 'z' to eight characters.
        assertEquals("ac", Bucket.succ("ab"));
        assertEquals("aa", Bucket.succ("a9"));
        assertEquals("azzzzzzz", Bucket.succ("az"));

        BucketScheme scheme = BucketScheme.ofDepth(1);
        // With depth 1 there are 27 buckets: index 0 takes "0ab", then one bucket per letter a..z
        // at 1..26. "Á" folds to a (1), "czz" goes to c (3), "yes" to 25 and "zorro" to 26.
        assertEquals(27, scheme.getBucketCount());
        assertEquals(0, scheme.findBucket(new Query("0ab", null, null, SearchMode.STRICT_BOUNDARY)).getIndex());
        assertEquals(1, scheme.findBucket(new Query("Á", null, null, SearchMode.STRICT_BOUNDARY)).getIndex());
        assertEquals(3, scheme.findBucket(new Query("czz", null, null, SearchMode.STRICT_BOUNDARY)).getIndex());
        assertEquals(25, scheme.findBucket(new Query("yes", null, null, SearchMode.STRICT_BOUNDARY)).getIndex());
        assertEquals(26, scheme.findBucket(new Query("zorro", null, null, SearchMode.STRICT_BOUNDARY)).getIndex());
    }

    @Test
    public void mergedSourcesKeepKeyOrderAndTellSourcesApart() {
        Database db = database();
        IWordSource bundled = db.getBundledWordSource();
        // A second BundledWordSource instance, so the two sources can be told apart by equals.
        IWordSource other = new BundledWordSource();
        Bucket index = BucketScheme.ofDepth(1).implement(new Source[] {
                source(db, bundled, "es:beso", "es:bota"),
                source(db, other, "es:bi", "es:bota")
        }, true);
        // Merging interleaves both sources by key: beso, bi, bota, bota. "bi" comes from the
        // second source but sits at 1.
        assertEquals("bi", index.wordAtIndex(1).getWord());
        // The two "bota" entries share word and language, so only the source in the EXACT query
        // separates them.
        assertEquals(bundled, index.wordAtIndex(index.indexOfWord(new Query("bota", Language.SPANISH, bundled, SearchMode.EXACT))).getSource());
        assertEquals(other, index.wordAtIndex(index.indexOfWord(new Query("bota", Language.SPANISH, other, SearchMode.EXACT))).getSource());
    }
}
