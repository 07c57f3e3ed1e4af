package com.talravio.dictionary.model.database;

import com.talravio.dictionary.model.Language;

/**
 * The flags byte of a bundled words record: the low four bits hold the word's language code
 * (Language.getCode()); the high bits are reserved and written as 0.
 */
public class WordFlags {
    private static final int LANGUAGE_MASK = 0x0f;

    private final Language language;

    private WordFlags(Language language) {
        this.language = language;
    }

    public static WordFlags from(int flags) {
        return new WordFlags(Language.from(flags & LANGUAGE_MASK));
    }

    public Language getLanguage() {
        return language;
    }
}
