package com.talravio.android.dictionary.activities.util;

/**
 * Builds CSS rules for the article pages.
 */
public class CssUtil {

    /**
     * A rule for the elements of a class, e.g. classRule("item", "margin: 0;") gives
     * ".item { margin: 0; }". Declarations are joined as given.
     */
    public static String classRule(String clazz, String... declarations) {
        StringBuilder sb = new StringBuilder();
        sb.append('.').append(clazz).append(" { ");
        for (String declaration : declarations) {
            sb.append(declaration.trim()).append(' ');
        }
        return sb.append('}').toString();
    }

    public static String fontSize(int pixels) {
        return "font-size: " + pixels + "px;";
    }
}
