/*
 * Defines a fixed set of seven languages, each with a display name, a two-letter short name and a
 * numeric code that equals its position in LANGUAGES. Lookups by code index the array directly,
 * and lookups by short name scan it. Equality is by identity, so callers are expected to use the
 * shared constants.
 */
package com.talravio.dictionary.model;

public class Language {
    public final static Language ENGLISH = new Language("English", "en", 0);
    public final static Language SPANISH = new Language("Spanish", "es", 1);
    public final static Language GERMAN = new Language("German", "de", 2);
    public final static Language ITALIAN = new Language("Italian", "it", 3);
    public final static Language FRENCH = new Language("French", "fr", 4);
    public final static Language PORTUGUESE = new Language("Portuguese", "pt", 5);
    public final static Language JAPANESE = new Language("Japanese", "ja", 6);

    /**
     * Integer aliases exist only for the codes of the first five languages; Portuguese and
     * Japanese have none.
     */
    public static final int EN = 0;
    public static final int ES = 1;
    public static final int DE = 2;
    public static final int IT = 3;
    public static final int FR = 4;
    
    /**
     * Order matters because from(int) indexes this array with the code, so each entry must sit at
     * the position equal to its code, e.g. LANGUAGES[4] is FRENCH with code 4.
     */
    public final static Language[] LANGUAGES = new Language[] { ENGLISH, SPANISH, GERMAN, ITALIAN, FRENCH, PORTUGUESE, JAPANESE };
    
    private final String name;
    private final String shortName;
    private final int code;

    public static Language from(int languageCode) {
        if (languageCode < 0 || languageCode >= LANGUAGES.length) {
            throw new IllegalArgumentException("Invalid language code " + languageCode + ", must be from 0 to " + (LANGUAGES.length - 1));
        }
        return LANGUAGES[languageCode];
    }
    
    /**
     * This is a linear, case-sensitive match on the short name that returns null rather than
     * throwing when nothing matches, e.g. "EN" or null gives null.
     */
    public static Language from(String shortName) {
        for (int i = 0; i < LANGUAGES.length; i++) {
            Language language = LANGUAGES[i];
            if (language.shortName.equals(shortName)) {
                return language;
            }
        }
        return null;
    }

    public Language(String name, String shortName, int code) {
        this.name = name;
        this.shortName = shortName;
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public String getShortName() {
        return shortName;
    }

    @Override
    public String toString() {
        return shortName;
    }
    public int getCode() {
        return code;
    }
    
    /**
     * Sorting order is the code, so English sorts first and Japanese last.
     */
    public int getSortingOrder() {
        return code;
    }
    
    @Override
    public int hashCode() {
        return code;
    }

    /**
     * Equality is identity while hashCode is the code, so a Language built through the public
     * constructor never equals the constant with the same code, although both hash alike.
     */
    @Override
    public boolean equals(Object obj) {
        // Identity check only
        return this == obj;
    }
}
