/*
 * Shows an Index's bucket as a read-only cursor without copying it: AbstractCursor tracks the
 * position, and every getter reads the word at that position from the bucket. Numeric getters
 * parse the string form of a column.
 */
package com.talravio.android.dictionary.db;

import android.database.AbstractCursor;

/**
 * Every word of an index, read as the list asks for its rows: _id is the word's place, term the
 * word.
 */
public class AllTermsCursor extends AbstractCursor {
    private static final String[] COLUMNS = { "_id", "term" };

    private final DictionaryDatabase.Index index;

    public AllTermsCursor(DictionaryDatabase.Index index) {
        this.index = index;
    }

    @Override
    public int getCount() {
        // Read from the bucket on every call, not cached.
        return index.bucket.getWordCount();
    }

    @Override
    public String[] getColumnNames() {
        return COLUMNS;
    }

    @Override
    public String getString(int column) {
        // Column 0 is the position as text; any other column number gives the word.
        return column == 0 ? String.valueOf(getPosition()) : index.bucket.wordAtIndex(getPosition()).getWord();
    }

    @Override
    public short getShort(int column) {
        return (short) getLong(column);
    }

    @Override
    public int getInt(int column) {
        return (int) getLong(column);
    }

    @Override
    public long getLong(int column) {
        // For example, at position 42 column 0 gives "42", which parses to 42; the short, int,
        // float and double getters all go through here.
        return Long.parseLong(getString(column));
    }

    @Override
    public float getFloat(int column) {
        return getLong(column);
    }

    @Override
    public double getDouble(int column) {
        return getLong(column);
    }

    @Override
    public boolean isNull(int column) {
        // Every value is always present; no column is ever null.
        return false;
    }
}
