package com.talravio.dictionary.model.database;

import com.talravio.dictionary.model.Language;

/**
 * Where a word comes from: the bundled dictionary, the user's own words, or unknown.
 */
public interface IWordSource {
    boolean contains(Language sourceLanguage, Language targetLanguage, String word);

    boolean isUnknown();

    boolean isUserSource();

    boolean isGoodOldBundledSource();

    /**
     * The name that Database.getSource resolves and mementos store.
     */
    String getSourceId();
}
