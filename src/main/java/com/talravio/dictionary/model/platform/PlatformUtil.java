package com.talravio.dictionary.model.platform;

import com.talravio.dictionary.model.Language;
import com.talravio.dictionary.model.database.Article;
import com.talravio.dictionary.model.database.Database;
import com.talravio.dictionary.model.database.IWord;
import com.talravio.dictionary.model.util.Romanise;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.util.Arrays;
import java.util.Locale;

/**
 * Platform helpers of the model: search keys, memento links, sorting.
 */
public class PlatformUtil {

    /**
     * The search key of a word or query: romanised first where romanisation is enabled (for any
     * language but English), then lower-cased, diacritics dropped (é -> e, ñ -> n), ß, æ and œ
     * spelled out, and everything but 0-9 and a-z removed. "¿Qué tal?" gives "quetal". The
     * result is also a valid key, so normalizing twice changes nothing.
     */
    public static String normalize(String text, Language language) {
        if (Versions.IS_ROMANISATION_ENABLED && language != Language.ENGLISH) {
            text = Romanise.romanise(text);
        }
        String decomposed = Normalizer.normalize(text.toLowerCase(Locale.ROOT), Normalizer.Form.NFD);
        StringBuilder sb = new StringBuilder(decomposed.length());
        for (int i = 0; i < decomposed.length(); i++) {
            char c = decomposed.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= '0' && c <= '9')) {
                sb.append(c);
            } else if (c == '\u00df') {
                sb.append("ss");
            } else if (c == '\u00e6') {
                sb.append("ae");
            } else if (c == '\u0153') {
                sb.append("oe");
            }
        }
        return sb.toString();
    }

    /**
     * The word's memento in URL encoding, for links inside article HTML.
     */
    public static String getURLEncodedMemento(IWord word) {
        return URLEncoder.encode(word.getMemento(), StandardCharsets.UTF_8);
    }

    public static Article fromURLEncodedMemento(Database database, String encodedMemento) {
        return Article.fromMemento(database, URLDecoder.decode(encodedMemento, StandardCharsets.UTF_8));
    }

    public static void sort(int[] array, int fromIndex, int toIndex) {
        Arrays.sort(array, fromIndex, toIndex);
    }
}
