package com.talravio.dictionary.model.util;

/**
 * String helpers of the model layer.
 */
public class StringUtils {

    public static String join(String[] parts, String separator) {
        return join(parts, separator, 0, parts.length);
    }

    /**
     * Joins parts[from] to parts[to - 1]; parts may be null when from == to.
     */
    public static String join(String[] parts, String separator, int from, int to) {
        StringBuilder sb = new StringBuilder();
        for (int i = from; i < to; i++) {
            if (i > from) {
                sb.append(separator);
            }
            sb.append(parts[i]);
        }
        return sb.toString();
    }

    public static String join(Iterable<String> parts, String separator) {
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (String part : parts) {
            if (!first) {
                sb.append(separator);
            }
            first = false;
            sb.append(part);
        }
        return sb.toString();
    }

    /**
     * Replaces the first occurrence of target only; text without it comes back unchanged.
     */
    public static String replaceOnce(String text, String target, String replacement) {
        int pos = text.indexOf(target);
        if (pos < 0) {
            return text;
        }
        return text.substring(0, pos) + replacement + text.substring(pos + target.length());
    }
}
