/*
 * Binds phrasebook category rows like its parent, but always inflates the categories screen's own
 * row layout instead of a layout chosen by the caller.
 */
package com.talravio.android.dictionary.adapter;

import android.content.Context;
import android.database.Cursor;

import com.talravio.android.dictionary.R;
import com.talravio.android.dictionary.adapters.PhrasebookCategoriesAdapter;

/** PhrasebookCategoriesAdapter on the categories screen's row. */
public class PhrasebookCategoryAdapter extends PhrasebookCategoriesAdapter {

    public PhrasebookCategoryAdapter(Context context, Cursor c, String[] from, int[] to) {
        super(context, R.layout.phrasebook_categories_row, c, from, to);
    }
}
