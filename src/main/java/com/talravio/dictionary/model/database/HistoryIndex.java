package com.talravio.dictionary.model.database;

/**
 * One history list (translations or conjugations) kept in the user database.
 */
public class HistoryIndex {
    /** The most entries a snapshot shows, as many as migration carries over. */
    public static final int MAX_ENTRIES = 1000;

    private final Database database;
    private final HistoryType type;

    public HistoryIndex(Database database, HistoryType type) {
        this.database = database;
        this.type = type;
    }

    /** Adding a word again moves it to the front. */
    public void add(IWord word) {
        database.getUserDatabase().addToHistory(type, word);
    }

    /** The entries as they are now, newest first. */
    public HistoryIndexSnapshot snapshot() {
        return new HistoryIndexSnapshot(database.getUserDatabase().readHistory(type, MAX_ENTRIES));
    }

    public void clear() {
        database.getUserDatabase().clearHistory(type);
    }
}
