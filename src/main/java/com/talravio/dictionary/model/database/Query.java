package com.talravio.dictionary.model.database;

import com.talravio.dictionary.model.Language;
import com.talravio.dictionary.model.platform.PlatformUtil;

/**
 * A lookup in a bucket.
 *
 * Sort order of every index (bundled index files included): entries are ordered by their search
 * word, the key PlatformUtil.normalize gives (lower case, diacritics folded, ß/æ/œ spelled out,
 * only the characters 0-9 and a-z kept), compared with String.compareTo. Entries with equal keys
 * sit next to each other in any order; exact lookups scan that run for word, language and source.
 */
public class Query {
    public final String word;
    public final String normalized;
    /** null accepts any language. */
    public final Language language;
    /** Never null: a null argument becomes the unknown source, which accepts any source. */
    public final IWordSource wordSource;
    public final SearchMode searchMode;

    public Query(String word, Language language, IWordSource wordSource, SearchMode searchMode) {
        this.word = word;
        this.normalized = PlatformUtil.normalize(word, language);
        this.language = language;
        this.wordSource = wordSource == null ? UnknownWordSource.INSTANCE : wordSource;
        this.searchMode = searchMode;
    }

    public int compareTo(IWord word) {
        return normalized.compareTo(word.getSearchWord());
    }
}
