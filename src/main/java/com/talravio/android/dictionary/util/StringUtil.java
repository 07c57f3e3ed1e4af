/*
 * Stateless string helpers: null handling, optional romanisation, cutting a parenthesised suffix,
 * folding accented letters to plain ASCII, joining, callback-based regex replacement and removing
 * a leading byte order mark. Each method stands on its own.
 */
package com.talravio.android.dictionary.util;

import com.talravio.dictionary.model.platform.Versions;
import com.talravio.dictionary.model.util.Romanise;

import java.util.Arrays;
import java.util.Collection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {

    /**
     * Parallel tables: the char at each index of UNICODE is replaced by the char at the same index
     * of PLAIN_ASCII. Entries must be added or removed in both at the same position.
     */
    private static final String UNICODE ="ÀàÈèÌìÒòÙùÁáÉéÍíÓóÚúÝýÂâÊêÎîÔôÛûŶŷÃãÕõÑñÄäËëÏïÖöÜüŸÿÅåÇçŐőŰűß";
    private static final String PLAIN_ASCII ="AaEeIiOoUuAaEeIiOoUuYyAaEeIiOoUuYyAaOoNnAaEeIiOoUuYyAaCcOoUus";

    public static String nullToEmpty(String text) {
        if (text == null) {
            return "";
        } else {
            return text;
        }
    }

    /**
     * Romanises only when the Versions flag is on; otherwise the text passes through unchanged.
     */
    public static String romaniseWithPrejudice(String text) {
        if (Versions.IS_ROMANISATION_ENABLED) {
            return Romanise.romanise(text);
        }
        return text;
    }

    /**
     * Keeps the text before the first "(" and trims it, so "word (extra)" gives "word". Text
     * without "(" is returned as is.
     */
    public static String removeKanji(String headword) {
        if (headword.indexOf("(") >= 0) {
            return headword.substring(0, headword.indexOf("(")).trim();
        }
        return headword;
    }

    /**
     * Lowercases first, then keeps a to z, maps table letters to ASCII, and writes œ and æ as "oe"
     * and "ae". Every other character is dropped, including digits, spaces and punctuation, so
     * "Café 2" becomes "cafe".
     */
    public static String removeAccents(String string) {
        if (string == null)
            return null;

        string = string.toLowerCase();
        StringBuilder sb = new StringBuilder(string.length());
        for (int i = 0, cp; i < string.length(); i += Character.charCount(cp)) {
            cp = string.codePointAt(i);
            if (cp >= 'a' && cp <= 'z') {
                sb.appendCodePoint(cp);
            } else {
                int pos;
                // ASCII characters that are not lowercase letters skip the table lookup and are
                // dropped below.
                if (cp <= '~') {
                    pos = -1;
                } else {
                    pos = UNICODE.indexOf(cp);
                }
                if (pos >= 0) {
                    sb.append(PLAIN_ASCII.charAt(pos));
                } else {
                    if (cp == 0x0153 || cp == 0x0152) {
                        sb.append("oe");
                    } else if (cp == 0x00E6 || cp == 0x00C6) {
                        sb.append("ae");
                    }
                }
            }
        }
        return sb.toString();
    }

    public static String join(String joinText, Object[] array) {
        return join(joinText, Arrays.asList(array));
    }

    /**
     * The separator goes only between items, so an empty collection yields "" and a single item
     * yields that item alone. A null item throws NullPointerException.
     */
    public static String join(String joinText, Collection<?> collection) {
        StringBuilder sb = new StringBuilder();
        boolean isValueFirst = true;
        for (Object item : collection) {
            if (isValueFirst) {
                isValueFirst = false;
            } else {
                sb.append(joinText);
            }
            sb.append(item.toString());
        }
        return sb.toString();
    }

    public static interface Replacer {
        String replacement(Matcher matcher, String string);
    }

    /**
     * Unlike Matcher.replaceAll, the replacement text is inserted literally, with no $ group
     * references. The callback gets the matcher positioned on the current match, plus the whole
     * input. Text between matches is copied unchanged.
     */
    public static String replaceAllEx(String string, Pattern pattern, Replacer replacer) {
        Matcher matcher = pattern.matcher(string);
        StringBuilder sb = new StringBuilder();
        int prevEnd = 0;
        while (matcher.find()) {
            sb.append(string.substring(prevEnd, matcher.start()));
            sb.append(replacer.replacement(matcher, string));
            prevEnd = matcher.end();
        }
        sb.append(string.substring(prevEnd));
        return sb.toString();
    }

    /**
     * Removes only one leading U+FEFF; an empty string is returned as is.
     */
    public static String stripUnicodeBOM(String text) {
        if (text.length() > 0 && text.charAt(0) == '\ufeff') {
            return text.substring(1);
        }
        return text;
    }
}
