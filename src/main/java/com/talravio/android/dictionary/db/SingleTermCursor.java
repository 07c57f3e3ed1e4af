package com.talravio.android.dictionary.db;

import android.database.MatrixCursor;

/** The one row of a found term: its _id, the place of the word in the index. */
public class SingleTermCursor extends MatrixCursor {

    public SingleTermCursor(int termId) {
        super(new String[] { "_id" });
        addRow(new Object[] { termId });
    }
}
