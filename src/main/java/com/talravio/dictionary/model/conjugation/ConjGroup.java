package com.talravio.dictionary.model.conjugation;

/**
 * A named group of tenses, e.g. "Indicativo" with its present, past and future tenses.
 */
public class ConjGroup {
    public final String name;
    public final ConjTense[] tenses;

    public ConjGroup(String name, ConjTense[] tenses) {
        this.name = name;
        this.tenses = tenses;
    }
}
