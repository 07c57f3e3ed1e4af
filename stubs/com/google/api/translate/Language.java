/*
 * Stand-in for the old Google translate client's language list
 * (com.google.api.translate.Language), with only the app's two languages and the members the app
 * calls.
 */
package com.google.api.translate;

public enum Language {
    ENGLISH("en"),
    SPANISH("es");

    private final String language;

    Language(String language) {
        this.language = language;
    }

    /** The language of a code such as "es", or null for one it does not know. */
    public static Language fromString(String language) {
        for (Language l : values()) {
            if (l.language.equals(language)) {
                return l;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return language;
    }
}
