package com.talravio.dictionary.model.platform;

import com.talravio.dictionary.model.database.MyPhrases;
import com.talravio.dictionary.model.database.PhrasebookItem;
import com.talravio.dictionary.model.database.UserDatabase;

/**
 * My Phrases kept in the user database's phrase table. The user database is looked up on each
 * call, since the database creates it after this.
 */
public class AndroidMyPhrases implements MyPhrases {
    private final AndroidDatabase database;

    public AndroidMyPhrases(AndroidDatabase database) {
        this.database = database;
    }

    private UserDatabase userDatabase() {
        return database.getUserDatabase();
    }

    @Override
    public PhrasebookItem[] getAll() {
        return userDatabase().readPhrases();
    }

    @Override
    public PhrasebookItem get(int id) {
        return userDatabase().phraseWithId(id);
    }

    @Override
    public void add(String phraseCode) {
        userDatabase().addPhrase(phraseCode);
    }

    @Override
    public void set(int id, String phraseCode) {
        userDatabase().updatePhrase(id, phraseCode);
    }

    @Override
    public void delete(int id) {
        userDatabase().removePhrase(id);
    }
}
