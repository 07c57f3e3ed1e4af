package com.talravio.dictionary.model.util;

import com.talravio.dictionary.model.database.Database;
import com.talravio.dictionary.model.translation.TranslationArticle;
import com.talravio.dictionary.model.translation.WordExample;
import com.talravio.dictionary.model.translation.WordMeaning;

import java.util.ArrayList;
import java.util.List;

/**
 * Text helpers for translations and articles.
 */
public class TranslationUtil {

    /**
     * Length of the common prefix of a and b: "casa" and "cask" give 3.
     */
    public static int lengthOfPrefix(String a, String b) {
        int len = Math.min(a.length(), b.length());
        int i = 0;
        while (i < len && a.charAt(i) == b.charAt(i)) {
            i++;
        }
        return i;
    }

    /**
     * Drops bracketed parts of speech and the spaces they leave: "casa [f] grande" gives
     * "casa grande".
     */
    public static String removePartsOfSpeech(String text) {
        return text.replaceAll("\\[[^\\]]+\\]", " ").replaceAll("\\s+", " ").trim();
    }

    /**
     * The article in the text form ParsedTranslationArticle.parse reads: header (gender, and the
     * alternative form as third "~~" part), meanings, synonyms (none) and examples, separated by
     * Database.SEP_0; meanings and examples separated by Database.SEP_1.
     */
    public static String getParsableText(TranslationArticle article) {
        String header = article.getGender();
        if (article.getAlternativeForm() != null) {
            header = header + Database.SEP_3 + Database.SEP_3 + article.getAlternativeForm();
        }
        List<String> meanings = new ArrayList<String>();
        for (WordMeaning meaning : article.getMeanings()) {
            meanings.add(meaning.getFullText());
        }
        List<String> examples = new ArrayList<String>();
        for (WordExample example : article.getExamples()) {
            examples.add(example.getEncodedRepresentation());
        }
        return header + Database.SEP_0 + StringUtils.join(meanings, Database.SEP_1) + Database.SEP_0
                + Database.SEP_0 + StringUtils.join(examples, Database.SEP_1);
    }

    /**
     * The article as readable text for the user data export: a ".G" gender line and an ".A"
     * alternative form line where present, then each meaning's full text and the examples,
     * separated by blank lines.
     */
    public static String getNewDictionaryText(TranslationArticle article) {
        StringBuilder sb = new StringBuilder();
        if (article.getGender().length() > 0) {
            sb.append(".G ").append(article.getGender()).append('\n');
        }
        if (article.getAlternativeForm() != null) {
            sb.append(".A ").append(article.getAlternativeForm()).append('\n');
        }
        for (WordMeaning meaning : article.getMeanings()) {
            sb.append('\n').append(meaning.getFullText()).append('\n');
        }
        for (WordExample example : article.getExamples()) {
            sb.append("\nEx: ").append(example.getEncodedRepresentation());
        }
        return sb.toString();
    }
}
