package com.talravio.dictionary.model.conjugation;

/**
 * One tense of a group: its name and the pronouns heading its forms, one form per pronoun.
 */
public class ConjTense {
    public final String name;
    public final String[] pronounSet;

    public ConjTense(String name, String[] pronounSet) {
        this.name = name;
        this.pronounSet = pronounSet;
    }
}
