/*
 * Reads words, translations and conjugations from page files using two-level addressing. The index
 * file holds the word count at offset 0, followed by fixed-size records whose first int points to
 * a record in the words file. That words record holds the translation and conjugation offsets, a
 * flags byte and the word string. When a search-words file is given, each index record also points
 * to a stored normalized form, which is only compared against the app's own normalization and
 * logged on mismatch.
 */
package com.talravio.dictionary.model.database;

import android.util.Log;

import com.talravio.dictionary.model.Language;
import com.talravio.dictionary.model.bundled.ParsedTranslationArticle;
import com.talravio.dictionary.model.translation.TranslationArticle;

/* Record layout:
 *
 *  index record
 *      INT wordPos: position of the record in words
 *      INT searchWordPos: position of the search word (only when search words are present)
 *  words record
 *      INT translationPos: position in translations or 0 if no translation
 *      INT conjugationPos: position in conjugations or 0 if no conjugation
 *      BYTE wordFlags: language code, etc
 *      STRING word
 */

public class BundledMasterBucket extends BinarySearchFlatBucket {
    /**
     * Byte offsets within an index record.
     */
    private static final int INDEX_WORD_FIELD_OFF = 0;
    private static final int INDEX_SEARCH_FIELD_OFF = 4;

    /**
     * Byte offsets within a words record, matching the layout described above.
     */
    private static final int WORDS_TRANSLATION_FIELD_OFF = 0;
    private static final int WORDS_CONJUGATION_FIELD_OFF = 4;
    private static final int WORDS_LANGUAGE_CODE_FIELD_OFF = 8;
    private static final int WORDS_WORD_FIELD_OFF = 9;

    private final PageFile curIndex;
    private final PageFile words;
    private final PageFile searchWords;
    private final PageFile translations;
    private final PageFile conjugations;
    private final BundledWordSource wordSource;
    private final String name;
    private final int wordCount;
    private final int indexPrefixSize;
    private final int indexRecSize;
    private final Database database;

    public BundledMasterBucket(Database database, PageFile curIndex, PageFile words, PageFile searchWords, PageFile translations, PageFile conjugations, BundledWordSource wordSource, String name) {
        this.database = database;
        this.curIndex = curIndex;
        this.words = words;
        this.searchWords = searchWords;
        this.translations = translations;
        this.conjugations = conjugations;
        this.wordSource = wordSource;
        this.name = name;
        // The first int of the index file is the word count.
        this.wordCount = curIndex.intAtVirtual(0);
        if (searchWords != null) {
            // With search words, records are 8 bytes and start at 8, so index 3 reads its word
            // position at 32 and its search position at 36. Without search words, records are 4
            // bytes starting at 4, so index 3 reads at 16.
            this.indexPrefixSize = 8;
            this.indexRecSize = 8;
        } else {
            this.indexPrefixSize = 4;
            this.indexRecSize = 4;
        }
    }

    @Override
    public int getWordCount() {
        return wordCount;
    }

    private int offsetOfWord(int index, int fieldOffs) {
        return curIndex.intAtVirtual(indexPrefixSize + indexRecSize * index + fieldOffs);
    }

    private int translationOffsetAtIndex(int index) {
        int offs = offsetOfWord(index, INDEX_WORD_FIELD_OFF);
        return words.intAtVirtual(offs + WORDS_TRANSLATION_FIELD_OFF);
    }

    private int conjugationOffsetAtIndex(int index) {
        int offs = offsetOfWord(index, INDEX_WORD_FIELD_OFF);
        return words.intAtVirtual(offs + WORDS_CONJUGATION_FIELD_OFF);
    }

    @Override
    public TranslationArticle translationAtIndex(int index) {
        checkBoundaries(index);
        final int translationsOffset = translationOffsetAtIndex(index);
        // An offset of 0 means no translation, so null is returned rather than reading the file.
        if (translationsOffset == 0) {
            return null;
        }
        String translationQualifiedString = translations.stringAtVirtual(translationsOffset);
        Article word = wordAtIndex(index);
        // The metadata id is "b:" followed by the index.
        return ParsedTranslationArticle.parse(word, new ArticleMetadata("b:" + index, 0, 0, 0), word.getDirection(), translationQualifiedString);
    }

    @Override
    public String conjugationAtIndex(int index) {
        final int conjugationsOffset = conjugationOffsetAtIndex(index);
        if (conjugationsOffset == 0) {
            // No conjugation is reported as an empty string, not null.
            return "";
        }
        return conjugations.stringAtVirtual(conjugationsOffset);
    }

    @Override
    public boolean hasTranslationAtIndex(int index) {
        checkBoundaries(index);
        return translationOffsetAtIndex(index) != 0;
    }

    @Override
    public boolean hasConjugationAtIndex(int index) {
        return conjugationOffsetAtIndex(index) != 0;
    }

    @Override
    public Article wordAtIndex(int index) {
        checkBoundaries(index);
        final int recOffset = offsetOfWord(index, INDEX_WORD_FIELD_OFF);
        // The virtual offset is resolved once, so the flags byte (+8) and the word string (+9) are
        // read from the same physical record.
        final int physRecOffset = words.virtualToPhysical(recOffset);
        final String word = words.stringAtPhysical(physRecOffset + WORDS_WORD_FIELD_OFF); // not necessarily a "normal form"
        final WordFlags flags = WordFlags.from(words.byteAtPhysical(physRecOffset + WORDS_LANGUAGE_CODE_FIELD_OFF));
        Article article = new Article(database, word, flags.getLanguage(), wordSource);

        if (searchWords != null) {
            final int searchWordOffset = offsetOfWord(index, INDEX_SEARCH_FIELD_OFF);
            final String normalizedWord = searchWords.stringAtVirtual(searchWordOffset);
            // A mismatch is only logged, and the article is still returned.
            if (!article.getSearchWord().equals(normalizedWord)) {
                Log.e("BundledMasterBucket", name + ".wordAtIndex(" + index + ") = " + article + ", normalized db = " + normalizedWord + ", normalized in app = " + article.getSearchWord());
            }
        }
        return article;
    }

    /**
     * The target language is not used. The lookup is exact on word and source language with no
     * source.
     */
    public boolean contains(Language sourceLanguage, Language targetLanguage, String word) {
        return indexOfWord(new Query(word, sourceLanguage, null, SearchMode.EXACT)) >= 0;
    }
}
