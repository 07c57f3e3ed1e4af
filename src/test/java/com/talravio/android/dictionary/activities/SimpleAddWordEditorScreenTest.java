/*
 * Robolectric tests that drive the word editor screen end to end. Each test builds the screen from
 * an intent, fills the word and definition fields and triggers save. It then checks whether the
 * activity finishes, which field carries an error, and what the started LookupWordScreen intent
 * and the DictionaryModel database hold. The "memento" extra of that started intent is the word's
 * key: it reopens the editor through a "word" extra and looks the word up in the database. Within
 * a test all screens share one model, so a word added earlier is what the later duplicate check
 * sees.
 */
package com.talravio.android.dictionary.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.talravio.android.dictionary.R;
import com.talravio.android.dictionary.model.DictionaryModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SimpleAddWordEditorScreenTest {

    /**
     * Builds and fully sets up the screen, types the word unless it is null, always sets the
     * definition, then clicks save through the shadow. It returns the screen so callers can check
     * finishing, field errors and the next started activity. Passing a null word keeps whatever
     * caption the intent loaded, which is how an existing word is re-saved unchanged.
     */
    private static SimpleAddWordEditorScreen save(Intent intent, String word, String definition) {
        SimpleAddWordEditorScreen screen = Robolectric.buildActivity(SimpleAddWordEditorScreen.class, intent).setup().get();
        if (word != null) {
            ((EditText) screen.findViewById(R.id.add_word_editor_caption)).setText(word);
        }
        ((EditText) screen.findViewById(R.id.simple_definition_text)).setText(definition);
        shadowOf(screen).clickMenuItem(R.id.action_save);
        return screen;
    }

    @Test
    public void addsValidatesRefusesDuplicateAndEditsUserWord() {
        Context context = RuntimeEnvironment.getApplication();
        // No definition: the body field shows the error and the screen stays open.
        SimpleAddWordEditorScreen empty = save(SimpleAddWordEditorScreen.intent(context), "zumbidito", " ");
        // An open screen with an error on the definition field is the refusal; a save would finish
        // the activity.
        assertFalse(empty.isFinishing());
        assertNotNull(((EditText) empty.findViewById(R.id.simple_definition_text)).getError());

        // The word is padded with spaces here but bare in the duplicate case below, so that
        // refusal shows the caption is compared without its surrounding spaces.
        SimpleAddWordEditorScreen added = save(SimpleAddWordEditorScreen.intent(context), " zumbidito ", "little buzz");
        assertTrue(added.isFinishing());
        Intent opened = shadowOf(added).getNextStartedActivity();
        assertEquals(LookupWordScreen.class.getName(), opened.getComponent().getClassName());
        // Key of the newly added word, reused below as the editor's "word" extra.
        String memento = opened.getStringExtra("memento");

        // Same word with another definition: the screen stays open and the caption error is
        // exactly the duplicate-word string resource.
        SimpleAddWordEditorScreen duplicate = save(SimpleAddWordEditorScreen.intent(context), "zumbidito", "buzz");
        assertFalse(duplicate.isFinishing());
        assertEquals(context.getString(R.string.word_editor_word_is_duplicate_error),
                ((EditText) duplicate.findViewById(R.id.add_word_editor_caption)).getError().toString());

        // Editing the word itself is no duplicate; the editor opens with its definition.
        Intent edit = new Intent(context, SimpleAddWordEditorScreen.class).putExtra("word", memento);
        // An intent carrying a "word" key opens edit mode: the title is the edit-word string and
        // the stored definition is prefilled.
        SimpleAddWordEditorScreen editor = Robolectric.buildActivity(SimpleAddWordEditorScreen.class, edit).setup().get();
        assertEquals(context.getString(R.string.action_edit_word), editor.getTitle().toString());
        assertEquals("little buzz", ((EditText) editor.findViewById(R.id.simple_definition_text)).getText().toString());
        // A null word keeps the loaded caption, so the word matches itself, which must not count
        // as a duplicate; the new definition spans two lines.
        SimpleAddWordEditorScreen edited = save(edit, null, "little buzz\nhum");
        assertTrue(edited.isFinishing());
        assertNull(((EditText) edited.findViewById(R.id.add_word_editor_caption)).getError());

        // Only the word is changed, then Back: the change is saved, not lost.
        SimpleAddWordEditorScreen renamed = Robolectric.buildActivity(SimpleAddWordEditorScreen.class, edit).setup().get();
        ((EditText) renamed.findViewById(R.id.add_word_editor_caption)).setText("zumbidita");
        // Back with an unsaved caption change saves and then opens the word screen, whose memento
        // now resolves to the renamed word.
        renamed.onBackPressed();
        Intent saved = shadowOf(renamed).getNextStartedActivity();
        assertEquals("zumbidita", DictionaryModel.instance(context).getDatabase().getWord(saved.getStringExtra("memento")).getWord());
    }

    @Test
    public void advancedEditorIsSwitchedOnAndSavesItsMeanings() {
        Context context = RuntimeEnvironment.getApplication();
        SimpleAddWordEditorScreen screen = Robolectric.buildActivity(SimpleAddWordEditorScreen.class,
                SimpleAddWordEditorScreen.intent(context)).setup().get();
        ((EditText) screen.findViewById(R.id.add_word_editor_caption)).setText("zumbador");
        ((EditText) screen.findViewById(R.id.simple_definition_text)).setText("buzzer");
        // Switching hides the simple definition field; the meaning typed there moves into the
        // first translation row.
        screen.findViewById(R.id.toggle_advanced_editor).performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.simple_definition_text).getVisibility());
        // The simple editor's meaning is carried over into the first translation row.
        EditText translation = (EditText) screen.findViewById(R.id.translation_text);
        assertEquals("buzzer", translation.getText().toString());
        translation.setText("doorbell");
        shadowOf(screen).clickMenuItem(R.id.action_save);
        assertTrue(screen.isFinishing());
        String memento = shadowOf(screen).getNextStartedActivity().getStringExtra("memento");
        // The stored value is the text edited in the advanced row ("doorbell"), not the
        // carried-over "buzzer", so save reads the advanced editor once it is on.
        assertEquals("doorbell", DictionaryModel.instance(context).getDatabase().getWord(memento)
                .getTranslationData().getMeanings().get(0).getTranslations().get(0).getText());

        // The choice is kept for the next editor.
        SimpleAddWordEditorScreen next = Robolectric.buildActivity(SimpleAddWordEditorScreen.class,
                SimpleAddWordEditorScreen.intent(context)).setup().get();
        // A fresh editor from a plain intent opens with the advanced editor visible, so the switch
        // outlives the activity that set it.
        assertEquals(View.VISIBLE, next.findViewById(R.id.advanced_definition_editor).getVisibility());
    }

    @Test
    public void userWordIsEditedAndDeletedFromItsWordScreen() {
        Context context = RuntimeEnvironment.getApplication();
        // Adds a user word so its LookupWordScreen intent can be built from what the save started.
        SimpleAddWordEditorScreen added = save(SimpleAddWordEditorScreen.intent(context), "zumbidazo", "big buzz");
        Intent opened = shadowOf(added).getNextStartedActivity();
        LookupWordScreen screen = Robolectric.buildActivity(LookupWordScreen.class, opened).setup().get();

        // The edit item starts the editor with a "word" extra that resolves to the same article.
        shadowOf(screen).clickMenuItem(R.id.lookup_edit_word);
        Intent edit = shadowOf(screen).getNextStartedActivity();
        assertEquals(SimpleAddWordEditorScreen.class.getName(), edit.getComponent().getClassName());
        assertEquals("zumbidazo", DictionaryModel.instance(context).getDatabase().getWord(edit.getStringExtra("word")).getWord());

        // Delete asks for confirmation first; the positive button confirms it.
        shadowOf(screen).clickMenuItem(R.id.lookup_delete_word);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs work posted by the dialog click before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
        // The key still resolves to an Article after deletion, but one without a translation.
        assertFalse(DictionaryModel.instance(context).getDatabase().getWord(opened.getStringExtra("memento")).hasTranslation());
    }
}
