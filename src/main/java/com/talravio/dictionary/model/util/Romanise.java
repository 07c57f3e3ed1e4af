package com.talravio.dictionary.model.util;

/**
 * Hepburn romanisation of hiragana and katakana; other characters pass through unchanged.
 */
public class Romanise {

    /**
     * Romaji of the hiragana block from U+3041 (small a) to U+3093 (n), in code point order.
     * Small kana used in combinations are marked with a leading '_'.
     */
    private static final String[] HIRAGANA = {
            "_a", "a", "_i", "i", "_u", "u", "_e", "e", "_o", "o",
            "ka", "ga", "ki", "gi", "ku", "gu", "ke", "ge", "ko", "go",
            "sa", "za", "shi", "ji", "su", "zu", "se", "ze", "so", "zo",
            "ta", "da", "chi", "ji", "_tsu", "tsu", "zu", "te", "de", "to", "do",
            "na", "ni", "nu", "ne", "no",
            "ha", "ba", "pa", "hi", "bi", "pi", "fu", "bu", "pu", "he", "be", "pe", "ho", "bo", "po",
            "ma", "mi", "mu", "me", "mo",
            "_ya", "ya", "_yu", "yu", "_yo", "yo",
            "ra", "ri", "ru", "re", "ro",
            "_wa", "wa", "wi", "we", "wo", "n"
    };

    public static String romanise(String text) {
        StringBuilder sb = new StringBuilder(text.length() * 2);
        boolean doubleNext = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Katakana sits 0x60 above the matching hiragana.
            if (c >= '\u30a1' && c <= '\u30f3') {
                c -= 0x60;
            }
            if (c == '\u30fc') {
                // Long vowel mark repeats the previous vowel.
                if (sb.length() > 0) {
                    sb.append(sb.charAt(sb.length() - 1));
                }
                continue;
            }
            if (c < '\u3041' || c > '\u3093') {
                sb.append(c);
                continue;
            }
            String r = HIRAGANA[c - '\u3041'];
            if (r.equals("_tsu")) {
                // Small tsu doubles the next consonant.
                doubleNext = true;
                continue;
            }
            if (r.startsWith("_y") && sb.length() > 0 && sb.charAt(sb.length() - 1) == 'i') {
                // ki + small ya = kya; shi/chi/ji drop the y: sha, cha, ja.
                sb.setLength(sb.length() - 1);
                char last = sb.length() > 0 ? sb.charAt(sb.length() - 1) : ' ';
                sb.append(last == 'h' || last == 'j' ? r.substring(2) : r.substring(1));
                continue;
            }
            if (r.startsWith("_")) {
                r = r.substring(1);
            }
            if (doubleNext) {
                sb.append(r.startsWith("ch") ? 't' : r.charAt(0));
                doubleNext = false;
            }
            sb.append(r);
        }
        return sb.toString();
    }
}
