package com.talravio.dictionary.model.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits on a literal separator, keeping empty parts (also trailing ones): "a~~b~" on "~" gives
 * "a", "", "b", "".
 */
public class StringSplitter {

    /**
     * With limit > 0 at most limit parts are made, the last one holding the rest of the text;
     * limit 0 splits at every separator.
     */
    public static String[] split(String text, String separator, int limit) {
        List<String> parts = new ArrayList<String>();
        int start = 0;
        int pos;
        while ((limit <= 0 || parts.size() < limit - 1) && (pos = text.indexOf(separator, start)) >= 0) {
            parts.add(text.substring(start, pos));
            start = pos + separator.length();
        }
        parts.add(text.substring(start));
        return parts.toArray(new String[parts.size()]);
    }
}
