package com.talravio.android.dictionary.activities.base;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.talravio.android.dictionary.R;
import com.talravio.android.dictionary.model.DictionaryModel;
import com.talravio.dictionary.model.Direction;

/**
 * A list of this version's merged index of both languages' words, on a layout with the search box
 * (search_query) and the history button: typing jumps to the best match, which the content URI finds.
 */
public abstract class BaseDirectionAwareListActivity extends BaseListActivity {
    private Direction direction;
    private EditText searchQuery;

    /** Sets a new adapter for the current direction, then calls onListRefreshed. */
    protected abstract void refreshList();

    protected abstract Uri getContentUri();

    /** The direction's source language, as the content URIs take it. */
    protected String getSourceLanguageCode() {
        return direction.getSrc().getShortName();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        direction = DictionaryModel.instance(this).getDatabase().getForeignToEnglishDirection();
        findViewById(R.id.history).setVisibility(View.VISIBLE);
        searchQuery = (EditText) findViewById(R.id.search_query);
        searchQuery.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                onListRefreshed();
            }
        });
    }

    /** Keeps the list at the best match for the search box. */
    protected void onListRefreshed() {
        String query = searchQuery.getText().toString();
        int position = 0;
        if (query.length() != 0) {
            Cursor cursor = getContentResolver().query(getContentUri(), new String[] { BaseColumns._ID }, null,
                    new String[] { query }, null);
            if (cursor.moveToFirst()) {
                position = cursor.getInt(0);
            }
            cursor.close();
        }
        getListView().setSelection(position);
    }
}
