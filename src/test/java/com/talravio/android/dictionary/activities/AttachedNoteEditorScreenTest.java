/*
 * Walks the round trip of an attached note. The word screen's attach menu starts the editor for a
 * result, and the test builds the editor from that very intent. The test types and saves a note,
 * then hands the editor's result back to the word screen, which must then show the note. Finally
 * the delete menu item clears the note and hides its container. The note is read from the same
 * Article object throughout, so the checks see what the screens stored on it.
 */
package com.talravio.android.dictionary.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talravio.android.dictionary.R;
import com.talravio.android.dictionary.model.DictionaryModel;
import com.talravio.dictionary.model.database.Article;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class AttachedNoteEditorScreenTest {

    @Test
    public void attachesNoteFromWordScreenAndDeletesIt() {
        Context context = RuntimeEnvironment.getApplication();
        // Bundled article for "casa". Its getAttachedNote value is what the save and delete steps
        // change.
        Article casa = DictionaryModel.instance(context).getDatabase().getWord("es:casa");
        LookupWordScreen wordScreen = Robolectric.buildActivity(LookupWordScreen.class,
                LookupWordFragment.request(casa).createIntent(context)).setup().get();
        ShadowActivity shadow = shadowOf(wordScreen);

        shadow.clickMenuItem(R.id.lookup_word_attach_note);
        // Captures the intent that the menu item started for a result. Robolectric does not start
        // it, so the next line builds the editor from it.
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        AttachedNoteEditorScreen editor = Robolectric.buildActivity(AttachedNoteEditorScreen.class, request.intent).setup().get();
        assertEquals("casa", ((TextView) editor.findViewById(R.id.note_editor_caption)).getText().toString());
        ((EditText) editor.findViewById(R.id.note_editor_edit)).setText("my grandmother's house");
        editor.findViewById(R.id.note_editor_save).performClick();
        // Saving finishes the editor with RESULT_OK, as the next line checks.
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertEquals("my grandmother's house", casa.getAttachedNote());

        // Delivers the editor's result intent back to the word screen as its activity result. This
        // step is needed because the two activities were built separately and nothing routes the
        // result between them.
        shadow.receiveResult(request.intent, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        assertEquals("my grandmother's house", ((TextView) wordScreen.findViewById(R.id.attached_note_text)).getText().toString());

        shadow.clickMenuItem(R.id.lookup_word_delete_note);
        assertNull(casa.getAttachedNote());
        // Deleting hides the whole note container, not just the text.
        assertEquals(View.GONE, wordScreen.findViewById(R.id.lookup_attached_note_container).getVisibility());
    }
}
