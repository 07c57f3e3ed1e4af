/*
 * Stand-in for the old Google translate client (google-api-translate-java,
 * com.google.api.translate.Translate), which can't be had here, with only the members the app
 * calls. It contacts no translation service: the "translation" is the text itself, marked with
 * the language pair, e.g. "[en-es] good morning".
 */
package com.google.api.translate;

public final class Translate {

    private Translate() {
    }

    public static void setHttpReferrer(String url) {
    }

    public static String execute(String text, Language from, Language to) throws Exception {
        return "[" + from + "-" + to + "] " + text;
    }
}
