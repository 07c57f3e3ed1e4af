/*
 * Singleton word source that reports itself as unknown, with the id "unknown". It contains no word
 * for any language pair and is neither a user source nor a bundled one.
 */
package com.talravio.dictionary.model.database;

import com.talravio.dictionary.model.Language;

public class UnknownWordSource implements IWordSource {

    public static IWordSource INSTANCE = new UnknownWordSource();

    private UnknownWordSource() {
    }

    public String getSourceId() {
        return "unknown";
    }

    public boolean contains(Language firstLanguage, Language secondLanguage, String word) {
        return false;
    }

    public boolean isUserSource() {
        return false;
    }

    public boolean isGoodOldBundledSource() {
        return false;
    }

    public boolean isUnknown() {
        return true;
    }

}
