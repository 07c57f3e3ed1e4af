/*
 * Defines the two kinds of history as fixed instances. Each carries an ordinal, a name that serves
 * as its stored memento, and a table name. fromMemento maps a stored name back to its instance by
 * a linear scan of VALUES.
 */
package com.talravio.dictionary.model.database;

public class HistoryType {

    public final static HistoryType TRANSLATION = new HistoryType(0, "translations", "history_translations");
    public final static HistoryType CONJUGATION = new HistoryType(1, "conjugations", "history_conjugations");

    public static final HistoryType[] VALUES = {
        TRANSLATION, CONJUGATION
    };

    /**
     * This is set by hand to match the entries in VALUES and is not derived from VALUES.length.
     */
    public static final int COUNT = 2;

    public final int ordinal;
    private final String name;
    public final String tableName;

    private HistoryType(int ordinal, String name, String tableName) {
        this.ordinal = ordinal;
        this.name = name;
        this.tableName = tableName;
    }

    public String getMemento() {
        return name;
    }

    public static HistoryType fromMemento(String memento) {
        for(int i = 0; i < VALUES.length; i++) {
            if(VALUES[i].name.equals(memento))
                return VALUES[i];
        }
        // An unknown or null memento never matches any name, so it ends here.
        throw new IllegalArgumentException("Invalid memento: " + memento);

    }

}
