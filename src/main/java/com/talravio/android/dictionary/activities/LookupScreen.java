/*
 * Lists dictionary terms for the current source language and opens the entry for a tapped term in
 * LookupWordScreen. It follows the same refresh path as the conjugation list, against the terms
 * URI. getContentUri builds the same URI that refreshList queries. The history button gets its own
 * listener before the first refresh runs.
 */
package com.talravio.android.dictionary.activities;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.talravio.android.dictionary.activities.base.BaseDirectionAwareListActivity;
import com.talravio.android.dictionary.db.DictionaryContentProvider;
import com.talravio.android.dictionary.es.free.R;

public class LookupScreen extends BaseDirectionAwareListActivity {

    private Cursor cursor;

    /**
     * Releases and closes the old cursor before querying again, so repeated refreshes leave a
     * single managed cursor. The _ID column is kept in the projection because SimpleCursorAdapter
     * needs it, and it supplies the id later passed to onListItemClick.
     */
    @Override
    protected final void refreshList() {
        if (this.cursor != null) {
            stopManagingCursor(this.cursor);
            this.cursor.close();
        }
        this.cursor = managedQuery(DictionaryContentProvider.buildTermsUri(this.getSourceLanguageCode()), new String[] { BaseColumns._ID,
                "term" }, null, null, null);
        setListAdapter(new SimpleCursorAdapter(this, R.layout.dictionary_row, this.cursor,
                new String[] { "term" }, new int[] { R.id.term }));
        super.onListRefreshed();
    }

    @Override
    protected final Uri getContentUri() {
        return DictionaryContentProvider.buildTermsUri(this.getSourceLanguageCode());
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        setContentView(R.layout.dictionary);
        super.onCreate(savedInstanceState);
        ((ImageButton) findViewById(R.id.history)).setOnClickListener(new LookupHistoryClickListener(this));
        refreshList();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    protected void onListItemClick(final ListView l, final View view, final int position, final long id) {
        Intent intent = new Intent(this, LookupWordScreen.class);
        // The id is the tapped row's _ID, which is combined with the source language into the term
        // URI that the detail screen receives.
        intent.setData(DictionaryContentProvider.buildTermUri(this.getSourceLanguageCode(), id));
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
        case R.id.lookup_add_word:
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

}
