/*
 * Edits the note attached to one dictionary word. intent() puts the word's memento in the "word"
 * extra, and onCreate looks the Article up from it and fills the editor. Save writes the text back
 * through the Article and returns RESULT_OK with the starting intent. Cancel returns
 * RESULT_CANCELED with no data.
 */
package com.talravio.android.dictionary.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talravio.android.dictionary.R;
import com.talravio.android.dictionary.model.DictionaryModel;
import com.talravio.dictionary.model.database.Article;
import com.talravio.dictionary.model.database.IWord;

public class AttachedNoteEditorScreen extends Activity {

    /**
     * The word travels as its memento in the "word" extra; its note, if any, fills the editor.
     */
    Article article;
    String word;
    private String note;
    EditText noteEditor;

    /**
     * Callers start this for a result, and the word is carried only as its memento string.
     */
    public static Intent intent(Context context, IWord word) {
        Intent intent = new Intent(context, AttachedNoteEditorScreen.class);
        intent.putExtra("word", word.getMemento());
        return intent;
    }

    // Stores the edited note for the current word and reports success to the caller.
    static void saveNote(final AttachedNoteEditorScreen screen) {
        // The editor's text is passed as is, so clearing the field hands setAttachedNote an empty
        // string, not null.
        screen.article.setAttachedNote(screen.noteEditor.getText().toString());
        // The starting intent comes back as the result data, so the caller can read its "word"
        // extra to learn which word changed.
        screen.setResult(RESULT_OK, screen.getIntent());
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.note_editor);
        // The extra must name a word the database holds, because the next line reads from the
        // article without a null check.
        article = DictionaryModel.instance(this).getDatabase().getWord(getIntent().getStringExtra("word"));
        word = article.getWord();
        note = article.getAttachedNote();
        if (note == null) {
            // A note for a word that has none yet starts empty.
            note = "";
        }
        noteEditor = (EditText) findViewById(R.id.note_editor_edit);
        TextView noteLabel = (TextView) findViewById(R.id.note_editor_caption);
        Button saveButton = (Button) findViewById(R.id.note_editor_save);
        Button cancelButton = (Button) findViewById(R.id.note_editor_cancel);
        noteLabel.setText(word);
        noteEditor.setText(note);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveNote(AttachedNoteEditorScreen.this);
                finish();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }
}
