package com.talravio.dictionary.model.database;

/**
 * The user's own phrasebook category. Phrases are codes as PhrasebookItem reads them, addressed
 * by phrase id.
 */
public interface MyPhrases {
    /** Newest first. */
    PhrasebookItem[] getAll();

    /** Null when no phrase has this id. */
    PhrasebookItem get(int id);

    void add(String phraseCode);

    void set(int id, String phraseCode);

    void delete(int id);
}
