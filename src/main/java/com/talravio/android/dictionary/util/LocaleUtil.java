/*
 * Reads a language pair such as "en_es" from the first path segment of a URI and splits it on the
 * underscore into source and destination languages. It can also pick a default pair from the
 * device locale.
 */
package com.talravio.android.dictionary.util;

import android.net.Uri;

import java.util.Locale;

public class LocaleUtil {

    public static String getLang(Uri data) {
        String[] split = getLangPair(data).split("_");
        return split[0];
    }

    /**
     * Needs an underscore in the segment. A segment of "en" alone has no second part and throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String getDestLang(Uri data) {
        String[] split = getLangPair(data).split("_");
        return split[1];
    }

    public static String getLangPair(Uri data) {
        return data.getPathSegments().get(0);
    }

    /**
     * A Spanish device language gives "es_es"; any other language gives "en_es".
     */
    public static String getUserLangPair() {
        if ("es".equals(Locale.getDefault().getLanguage())) {
            return "es_es";
        }
        return "en_es";
    }
}
