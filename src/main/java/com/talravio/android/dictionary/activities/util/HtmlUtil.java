package com.talravio.android.dictionary.activities.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Builds the HTML elements of the article and conjugation pages. Contents are inserted as given
 * (they are HTML already); attributes use single quotes.
 */
public class HtmlUtil {

    public static String div(String clazz, String content) {
        return "<div class='" + clazz + "'>" + content + "</div>";
    }

    private static String span(String clazz, String content) {
        return "<span class='" + clazz + "'>" + content + "</span>";
    }

    public static String a(String href, String content) {
        return "<a href='" + href + "'>" + content + "</a>";
    }

    public static String style(String... rules) {
        return "<style>\n" + String.join("\n", rules) + "\n</style>\n";
    }

    public static String table(String rows) {
        return "<table>" + rows + "</table>";
    }

    public static String tr(String[] cells) {
        return "<tr>" + String.join("", cells) + "</tr>";
    }

    public static String td(String clazz, String content) {
        return "<td class='" + clazz + "'>" + content + "</td>";
    }

    /**
     * Each match of extractPattern becomes a span of extractClazz; the text between matches
     * becomes spans of clazz. For example "casa [f]" gives a clazz span for "casa " and an
     * extractClazz span for "[f]".
     */
    public static String formatExtracts(String text, String clazz, Pattern extractPattern, String extractClazz) {
        StringBuilder sb = new StringBuilder();
        Matcher matcher = extractPattern.matcher(text);
        int prevEnd = 0;
        while (matcher.find()) {
            if (matcher.start() > prevEnd) {
                sb.append(span(clazz, text.substring(prevEnd, matcher.start())));
            }
            sb.append(span(extractClazz, matcher.group()));
            prevEnd = matcher.end();
        }
        if (prevEnd < text.length()) {
            sb.append(span(clazz, text.substring(prevEnd)));
        }
        return sb.toString();
    }
}
