package com.talravio.android.dictionary.activities;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talravio.android.dictionary.db.DictionaryContentProvider;
import com.talravio.android.dictionary.db.NoteColumns;
import com.talravio.android.dictionary.es.free.R;
import com.talravio.android.dictionary.util.LanguageUtils;

public class SimpleNoteEditorScreen extends Activity {

    /**
     * Filled either from an existing note row or, when no note exists, from the term it belongs
     * to.
     */
    int rowId;
    String word;
    private String note;
    EditText noteEditor;

    // Stores the edited note for the current word and reports success to the caller.
    static void saveNote(final SimpleNoteEditorScreen screen) {
        ContentValues values = new ContentValues();
        values.put("row_id", Integer.valueOf(screen.rowId));
        values.put("word", screen.word);
        values.put("note", screen.noteEditor.getText().toString());
        screen.getContentResolver().insert(screen.getIntent().getData(), values);
        screen.setResult(RESULT_OK, screen.getIntent());
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.note_editor);
        // Three cases: with no cursor the screen closes, with no note row it falls back to the
        // term, and otherwise the fields come from the note.
        Cursor cur = managedQuery(getIntent().getData(), NoteColumns.PROJECTION, null, null, null);
        if (cur == null) {
            this.finish();
        } else if (cur.getCount() == 0 || !cur.moveToFirst()) {
            final String languageCode = LanguageUtils.getLanguageFromUri(getIntent().getData());
            // The last path segment of the note URI must parse as an integer row id, or parseInt
            // throws NumberFormatException.
            rowId = Integer.parseInt(getIntent().getData().getLastPathSegment());
            cur = managedQuery(DictionaryContentProvider.buildTermUri(languageCode, rowId), new String[] {
                    "term" }, null, null, null);
            if (cur.moveToFirst()) {
                word = cur.getString(cur.getColumnIndexOrThrow("term"));
                // A note for a term that has none yet starts empty.
                note = "";
            } else {
                // finish does not end onCreate here; the views below are still set up, with word
                // still null.
                this.finish();
            }
        } else {
            final int idIx = cur.getColumnIndexOrThrow("row_id");
            final int wrIx = cur.getColumnIndexOrThrow("word");
            final int txIx = cur.getColumnIndexOrThrow("note");
            rowId = cur.getInt(idIx);
            word = cur.getString(wrIx);
            note = cur.getString(txIx);
        }
        noteEditor = (EditText) findViewById(R.id.note_editor_edit);
        TextView noteLabel = (TextView) findViewById(R.id.note_editor_caption);
        Button saveB = (Button) findViewById(R.id.note_editor_save);
        Button cancelB = (Button) findViewById(R.id.note_editor_cancel);
        noteLabel.setText(word);
        noteEditor.setText(note);
        saveB.setOnClickListener(new NoteSaveListener(this));
        cancelB.setOnClickListener(new NoteCancelListener(this));
    }
}
