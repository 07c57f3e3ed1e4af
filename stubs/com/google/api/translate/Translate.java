/*
 * Stand-in for the old Google translate client (google-api-translate-java,
 * com.google.api.translate.Translate), which can't be had here, with only the members the app
 * calls. It contacts no translation service: the "translation" is the text itself, marked with
 * the language pair, e.g. "[en-es] good morning". Like the client, it refuses to work until a
 * referrer is set.
 */
package com.google.api.translate;

public final class Translate {

    private static String referrer;

    private Translate() {
    }

    public static void setHttpReferrer(String url) {
        referrer = url;
    }

    public static String execute(String text, Language from, Language to) throws Exception {
        if (referrer == null || referrer.length() == 0) {
            throw new IllegalStateException("[google-api-translate-java] Referrer is not set. Call setHttpReferrer().");
        }
        return "[" + from + "-" + to + "] " + text;
    }
}
