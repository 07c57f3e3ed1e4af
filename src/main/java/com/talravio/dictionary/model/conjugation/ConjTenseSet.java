package com.talravio.dictionary.model.conjugation;

/**
 * The groups of a conjugation table. formCount is the number of forms an article has: one per
 * pronoun of every tense, in group and tense order.
 */
public class ConjTenseSet {
    public final ConjGroup[] groups;
    public final int formCount;

    public ConjTenseSet(ConjGroup[] groups) {
        this.groups = groups;
        int count = 0;
        for (ConjGroup group : groups) {
            for (ConjTense tense : group.tenses) {
                count += tense.pronounSet.length;
            }
        }
        this.formCount = count;
    }
}
