/*
 * Lists the conjugatable terms for the current source language and opens the conjugation of a
 * tapped term in ConjugationWordScreen. refreshList queries the content provider and binds each
 * row's "term" column to R.id.term. onCreate sets the layout, lets the base class set up, wires
 * the history button and then does the first refresh. getContentUri builds the same URI that
 * refreshList queries, so both follow the current source language.
 */
package com.talravio.android.dictionary.activities;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.talravio.android.dictionary.activities.base.BaseDirectionAwareListActivity;
import com.talravio.android.dictionary.db.DictionaryContentProvider;
import com.talravio.android.dictionary.es.free.R;

public class ConjugateScreen extends BaseDirectionAwareListActivity {

    private Cursor cursor;

    /**
     * Stops managing and closes the previous cursor before the new query, so each refresh (such as
     * after a direction change) leaves only one cursor open, tied to the activity lifecycle.
     */
    @Override
    protected final void refreshList() {
        if (this.cursor != null) {
            stopManagingCursor(this.cursor);
            this.cursor.close();
        }
        this.cursor = managedQuery(DictionaryContentProvider.buildConjugationsUri(this.getSourceLanguageCode()), new String[] {
                BaseColumns._ID, "term" }, null, null, null);
        setListAdapter(new SimpleCursorAdapter(this, R.layout.dictionary_row, this.cursor,
                new String[] { "term" }, new int[] { R.id.term }));
        super.onListRefreshed();
    }

    @Override
    protected final Uri getContentUri() {
        return DictionaryContentProvider.buildConjugationsUri(this.getSourceLanguageCode());
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        setContentView(R.layout.dictionary);
        super.onCreate(savedInstanceState);
        ((ImageButton) findViewById(R.id.history)).setOnClickListener(new ConjugateHistoryClickListener(this));
        refreshList();
    }

    @Override
    protected void onListItemClick(final ListView l, final View view, final int position, final long id) {
        Intent intent = new Intent(this, ConjugationWordScreen.class);
        // The list passes the row's BaseColumns._ID value as id, which is why the projection
        // includes that column. It is combined with the source language into the URI handed to
        // ConjugationWordScreen.
        intent.setData(DictionaryContentProvider.buildConjugationUri(this.getSourceLanguageCode(), id));
        startActivity(intent);
    }

}
