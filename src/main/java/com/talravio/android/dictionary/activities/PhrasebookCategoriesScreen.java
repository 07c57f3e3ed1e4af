/*
 * Shows the phrasebook categories for the app language and opens a tapped category in
 * PhrasebookCategoryScreen. The query runs once in onCreate. Its adapter binds the _ID column to
 * R.id.img and "name" to R.id.name.
 */
package com.talravio.android.dictionary.activities;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.view.View;
import android.widget.ListView;

import com.talravio.android.dictionary.activities.base.BaseListActivity;
import com.talravio.android.dictionary.adapter.PhrasebookCategoryAdapter;
import com.talravio.android.dictionary.db.DictionaryContentProvider;
import com.talravio.android.dictionary.es.free.R;
import com.talravio.android.dictionary.util.LanguageUtils;

public class PhrasebookCategoriesScreen extends BaseListActivity {

    private Cursor cursor;
    /**
     * Static, so the language code is read once when the class loads and is shared by every
     * instance. The category query and the click URI both use it.
     */
    private static String languageCode = LanguageUtils.getLanguageCode();


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        setContentView(R.layout.phrasebook_categories);
        if (cursor != null) {
            this.stopManagingCursor(cursor);
        }
        cursor = managedQuery(DictionaryContentProvider.buildPhrasebookUri(languageCode), new String[] {
                BaseColumns._ID, "name" }, null, null, null);
        setListAdapter(new PhrasebookCategoryAdapter(this, cursor,
                new String[] { BaseColumns._ID, "name" }, new int[] { R.id.img, R.id.name }));
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onListItemClick(final ListView l, final View view, final int position, final long id) {
        Intent intent = new Intent(this, PhrasebookCategoryScreen.class);
        intent.setData(DictionaryContentProvider.buildPhrasebookEntryUri(languageCode, id));
        startActivity(intent);
    }

}
