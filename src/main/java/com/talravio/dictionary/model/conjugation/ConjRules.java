package com.talravio.dictionary.model.conjugation;

import com.talravio.dictionary.model.database.Database;
import com.talravio.dictionary.model.database.PageFile;

import java.util.HashMap;
import java.util.Map;

/**
 * Conjugation rules stored at the start of the conj file. offsets holds the virtual offsets of
 * three tables: tense sets, common-words schemas and suffix schemas. A table is a string of
 * entries separated by Database.SEP_0, each entry a key line (SEP_2) followed by its body. A
 * schema body is one '~'-separated rule per form. A tense-set body is groups separated by SEP_1;
 * a group is its name line followed by one line per tense, "name" SEP_3 "pronoun~pronoun~...".
 */
public class ConjRules {
    private final Map<String, ConjTenseSet> tenseSets = new HashMap<String, ConjTenseSet>();
    private final Map<String, String> commonWordsSchemas;
    private final Map<String, String> suffixSchemas;

    public ConjRules(PageFile conjugations, int[] offsets) {
        for (Map.Entry<String, String> e : readTable(conjugations, offsets[0]).entrySet()) {
            tenseSets.put(e.getKey(), parseTenseSet(e.getValue()));
        }
        commonWordsSchemas = readTable(conjugations, offsets[1]);
        suffixSchemas = readTable(conjugations, offsets[2]);
    }

    private static Map<String, String> readTable(PageFile file, int offset) {
        Map<String, String> table = new HashMap<String, String>();
        for (String entry : file.stringAtVirtual(offset).split(Database.SEP_0)) {
            String[] keyAndBody = entry.split(Database.SEP_2, 2);
            table.put(keyAndBody[0], keyAndBody[1]);
        }
        return table;
    }

    private static ConjTenseSet parseTenseSet(String body) {
        String[] groupTexts = body.split(Database.SEP_1);
        ConjGroup[] groups = new ConjGroup[groupTexts.length];
        for (int i = 0; i < groups.length; i++) {
            String[] lines = groupTexts[i].split(Database.SEP_2);
            ConjTense[] tenses = new ConjTense[lines.length - 1];
            for (int j = 0; j < tenses.length; j++) {
                String[] nameAndPronouns = lines[j + 1].split(Database.SEP_3, 2);
                tenses[j] = new ConjTense(nameAndPronouns[0], nameAndPronouns[1].split("~", -1));
            }
            groups[i] = new ConjGroup(lines[0], tenses);
        }
        return new ConjTenseSet(groups);
    }

    private static <T> T resolve(Map<String, T> table, String key) {
        T value = table.get(key);
        if (value == null) {
            throw new IllegalArgumentException("Unknown conjugation rule: " + key);
        }
        return value;
    }

    public ConjTenseSet resolveTenseSet(String key) {
        return resolve(tenseSets, key);
    }

    public String resolveCommonWordsSchema(String key) {
        return resolve(commonWordsSchemas, key);
    }

    public String resolveSuffixSchema(String key) {
        return resolve(suffixSchemas, key);
    }
}
