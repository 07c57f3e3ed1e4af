/*
 * Expands a compact conjugation record into the full list of forms for one word. parse reads the
 * tense set, a common-words schema, a suffix schema and the word's own suffixes, and checks that
 * both schemas have one entry per form. It then builds each form by substituting the word or a
 * suffix into the suffix rule and wrapping the result in the matching common-words pattern. The
 * result keeps the tense set alongside the expanded forms.
 */
package com.talravio.dictionary.model.conjugation;

import com.talravio.dictionary.model.util.StringSplitter;
import com.talravio.dictionary.model.util.StringUtils;

public class ConjArticle {
    /**
     * These are suffix-rule placeholders, checked in this order. A placeholder's position here is
     * the index it reads from wordAndSuffixes, so "$" takes the word itself, "%" the first suffix,
     * "&0" the second and "*9" the twenty-first.
     */
    private static final String[] METACHARS = new String[] {"$", "%", "&0", "&1", "&2", "&3", "&4", "&5", "&6", "&7", "&8", "&9",
        "*0", "*1", "*2", "*3", "*4", "*5", "*6", "*7", "*8", "*9"};
    
    public final ConjTenseSet tenseSet;
    public final String[] forms;
    
    public ConjArticle(ConjTenseSet tenseSet, String[] forms) {
        if (tenseSet == null) {
            throw new NullPointerException("tenseSet is null");
        }
        if (forms == null) {
            throw new NullPointerException("forms is null");
        }
        this.tenseSet = tenseSet;
        this.forms = forms;
    }
    
    public static ConjArticle parse(String word, String data, ConjRules rules) {
        String[] parts = StringSplitter.split(data, "\n", 4);
        ConjTenseSet tenseSet = rules.resolveTenseSet(parts[0]);
        String[] commonWordsSchema = StringSplitter.split(rules.resolveCommonWordsSchema(parts[1]), "~", 0);
        String[] suffixSchema = StringSplitter.split(rules.resolveSuffixSchema(parts[2]), "~", 0);
        String[] suffixes = StringSplitter.split(parts[3], "~", 0);
        // Prepending the word lines this array up with METACHARS, with index 0 as the word and
        // index i as the i-th suffix. A rule that names a slot beyond the supplied suffixes
        // therefore fails with an index error.
        String[] wordAndSuffixes = new String[suffixes.length + 1];
        wordAndSuffixes[0] = word;
        System.arraycopy(suffixes, 0, wordAndSuffixes, 1, suffixes.length);
        // Both schemas must have exactly formCount entries, one per form; a mismatch throws
        // instead of producing misaligned forms.
        if (commonWordsSchema.length != tenseSet.formCount) {
            throw new RuntimeException("commonWordsSchema.length != tenseSet.formCount: " + commonWordsSchema.length + " != " + tenseSet.formCount);
        }
        if (suffixSchema.length != tenseSet.formCount) {
            throw new RuntimeException("suffixSchema != tenseSet.formCount: " + suffixSchema.length + " != " + tenseSet.formCount);
        }
        String[] forms = new String[tenseSet.formCount];
        for (int i = 0; i < forms.length; i++) {
            forms[i] = expandRule(suffixSchema[i], commonWordsSchema[i], wordAndSuffixes, i);
        }
        return new ConjArticle(tenseSet, forms);
    }
    
    private static String expandRule(String rule, String commonWordsSchema, String[] wordAndSuffixes, int i) {
        // A ';' separates alternative forms. The suffix rule and the common-words schema must have
        // the same number of ';' parts, which are expanded pairwise and joined with "; ".
        if (rule.indexOf(';') >= 0) {
            String[] ruleParts = StringSplitter.split(rule, ";", 0);
            String[] commonWordsParts = StringSplitter.split(commonWordsSchema, ";", 0);
            if (ruleParts.length != commonWordsParts.length) {
                throw new RuntimeException("suffixRuleParts.length != commonWordsRuleParts.length at i=" + i);
            }
            String[] combinedRuleParts = new String[ruleParts.length];
            for (int j = 0; j < ruleParts.length; j++) {
                combinedRuleParts[j] = expandPart(ruleParts[j], commonWordsParts[j], wordAndSuffixes);
            }
            return StringUtils.join(combinedRuleParts, "; ");
        } else {
            return expandPart(rule, commonWordsSchema, wordAndSuffixes);
        }
    }

    private static String expandPart(String ruleToApply, String commonWordsSchema, String[] wordAndSuffixes) {
        String combined = expandSuffix(ruleToApply, wordAndSuffixes);
        combined = expandCommonWords(combined, commonWordsSchema);
        return combined;
    }

    private static String expandCommonWords(String ruleToApply, String commonWordsSchema) {
        // A lone "$" schema means no surrounding words, so the expanded suffix is returned
        // unchanged. Otherwise, for example, schema "yo $" with "hablo" yields "yo hablo".
        if (commonWordsSchema.length() == 1 && commonWordsSchema.charAt(0) == '$') {
            return ruleToApply;
        }
        // Replace the first $ char by ruleToApply
        return StringUtils.replaceOnce(commonWordsSchema, "$", ruleToApply);
    }

    /**
     * Only the first placeholder found in METACHARS order is expanded, because the method returns
     * right after it. For example, rule "$2o" with word "hablar" finds "$" at 0, reads the digit
     * 2, trims "hablar" to "habl" and appends "o", giving "hablo".
     */
    private static String expandSuffix(String rule, String[] wordAndSuffixes) {
        for (int i = 0; i < METACHARS.length; i++) {
            String metachar = METACHARS[i];
            int posOfMetachar = rule.indexOf(metachar);
            if (posOfMetachar >= 0) {
                String fullSuffix = wordAndSuffixes[i];
                String beforePart = rule.substring(0, posOfMetachar);
                posOfMetachar += metachar.length();
                String greedy = "";
                // A '^' together with the character after it marks a greedy wildcard. The slot's
                // value is cut at its first space, and the remainder, space included, is appended
                // after the whole expanded rule.
                if (rule.charAt(posOfMetachar) == '^') {
                    posOfMetachar += 2;
                    // Greedy wildcard
                    int posOfSpace = fullSuffix.indexOf(' ');
                    if (posOfSpace >= 0) {
                        // Split greedy part if exists
                        greedy = fullSuffix.substring(posOfSpace);
                        fullSuffix = fullSuffix.substring(0, posOfSpace);
                    }
                }
                // The character after the placeholder, or after the greedy marker, must be a digit
                // giving how many trailing characters to drop, where 0 keeps the value whole. If
                // the rule ends at that point, charAt throws.
                int numberToRemove = rule.charAt(posOfMetachar) - '0';
                String suffixPart = fullSuffix;
                if (numberToRemove > 0) {
                    suffixPart = suffixPart.substring(0, suffixPart.length() - numberToRemove);
                }
                String afterPart = rule.substring(posOfMetachar + 1);
                return beforePart + suffixPart + afterPart + greedy;
            }
        }
        return rule;
    }
}
