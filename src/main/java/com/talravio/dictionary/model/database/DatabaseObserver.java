package com.talravio.dictionary.model.database;

/**
 * Told when the database's indexes were rebuilt, and when a user word was saved.
 */
public interface DatabaseObserver {
    void databaseUpdated();

    void userWordUpdated(IWord word);
}
