/*
 * Robolectric tests of the phrasebook tab in the main activity. Each test clears DictionaryModel's
 * static instance by reflection, marks the test store unsubscribed, starts MainActivity and clicks
 * the drawer item titled "Phrasebook". The tab's category list is android.R.id.list, and its last
 * row is "My Phrases" at index count minus one. Helpers open a category screen from the started
 * intent and return its controller, so tests can pause and resume it to reload the rows. Another
 * helper fills and saves the custom phrase editor the screen launched.
 */
package com.talravio.android.dictionary.activities.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belrelix.store.TestStore;
import com.talravio.android.dictionary.R;
import com.talravio.android.dictionary.activities.CloudSubscriptionScreen;
import com.talravio.android.dictionary.activities.CustomPhraseEditorScreen;
import com.talravio.android.dictionary.activities.PhrasebookCategoryScreen;
import com.talravio.android.dictionary.model.DictionaryModel;
import com.talravio.dictionary.model.database.PhrasebookItem;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PhrasebookTabTest {
    private MainActivity main;
    private ListView categories;

    @Before
    public void openPhrasebookTab() throws Exception {
        // The model is a process-wide singleton: each test builds its own, unpaid.
        Field instance = DictionaryModel.class.getDeclaredField("instance");
        // The field is private, so access must be opened before it is written.
        instance.setAccessible(true);
        // A static field takes null as its target; writing null makes this test's first instance()
        // call build a new model.
        instance.set(null, null);
        TestStore.setSubscribed(false);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs work posted during setup before the drawer is read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        // Checks every drawer row and clicks each one titled "Phrasebook", passing its position as
        // the id.
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            if (((DrawerItem) drawer.getAdapter().getItem(i)).getTitle().equals("Phrasebook")) {
                drawer.performItemClick(null, i, i);
            }
        }
        categories = (ListView) main.findViewById(android.R.id.list);
    }

    private String categoryTitle(int position) {
        View row = categories.getAdapter().getView(position, null, categories);
        return ((TextView) row.findViewById(android.R.id.text1)).getText().toString();
    }

    /**
     * Returns the controller rather than the activity so callers can pause and resume the screen.
     */
    private ActivityController<PhrasebookCategoryScreen> openCategory(int position) {
        categories.performItemClick(null, position, position + 1);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PhrasebookCategoryScreen.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(PhrasebookCategoryScreen.class, intent).setup();
    }

    /**
     * Rendered fresh from the adapter each call, so after a resume it reflects reloaded data.
     */
    private View phraseRow(PhrasebookCategoryScreen screen, int position) {
        ListView phrases = (ListView) screen.findViewById(R.id.phrase_list);
        return phrases.getAdapter().getView(position, null, phrases);
    }

    /** Opens the editor the screen asked for, types both texts and saves. */
    private void edit(PhrasebookCategoryScreen screen, String en, String es) {
        // Built from the intent the category screen started, so it edits whichever phrase that
        // screen asked for.
        CustomPhraseEditorScreen editor = Robolectric.buildActivity(CustomPhraseEditorScreen.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        ((EditText) editor.findViewById(R.id.add_phrase_first_lang)).setText(en);
        ((EditText) editor.findViewById(R.id.add_phrase_second_lang)).setText(es);
        shadowOf(editor).clickMenuItem(R.id.save_custom_phrase);
        assertTrue(editor.isFinishing());
    }

    @Test
    public void categoryOpensItsPhrasesWithSpeakButtons() {
        assertEquals("Phrasebook", main.getTitle().toString());
        // The last category row is "My Phrases".
        assertEquals("My Phrases", categoryTitle(categories.getAdapter().getCount() - 1));
        // Category 2 is "Directions", and its first phrase shows the Spanish text in dst_text.
        PhrasebookCategoryScreen screen = openCategory(2).get();
        assertEquals("Directions", ((TextView) screen.findViewById(R.id.name)).getText().toString());
        View row = phraseRow(screen, 0);
        assertEquals("¿Dónde está la estación?", ((TextView) row.findViewById(R.id.dst_text)).getText().toString());

        // The toast names the phrase's locale, "Locale es", because no engine serves that
        // language.
        row.findViewById(R.id.dst_tts_button).performClick();
        // This host has no text-to-speech engine for the phrase's language.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Locale es"));
    }

    @Test
    public void myPhrasesAreAddedEditedAndDeleted() {
        // Opens My Phrases, the last category.
        ActivityController<PhrasebookCategoryScreen> controller = openCategory(categories.getAdapter().getCount() - 1);
        PhrasebookCategoryScreen screen = controller.get();
        shadowOf(screen).clickMenuItem(R.id.add_custom_phrase);
        edit(screen, "Where is the bus?", "¿Dónde está el autobús?");
        // Pausing and resuming reloads the list so the new phrase appears at row 0.
        controller.pause().resume();
        assertEquals("Where is the bus?", ((TextView) phraseRow(screen, 0).findViewById(R.id.src_text)).getText().toString());

        // Tapping one's own phrase opens the editor on it.
        phraseRow(screen, 0).performClick();
        edit(screen, "Where is the train?", "¿Dónde está el tren?");
        // Still one item after the edit, so editing replaces the phrase; getXx holds the Spanish
        // text.
        PhrasebookItem[] mine = DictionaryModel.instance(main).getDatabase().phrasebookCategoryItems(categories.getAdapter().getCount() - 1);
        assertEquals(1, mine.length);
        assertEquals("¿Dónde está el tren?", mine[0].getXx());

        controller.pause().resume();
        phraseRow(screen, 0).performClick();
        CustomPhraseEditorScreen editor = Robolectric.buildActivity(CustomPhraseEditorScreen.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        // The editor's remove item deletes the phrase.
        shadowOf(editor).clickMenuItem(R.id.remove_custom_phrase);
        controller.pause().resume();
        // Only the "more" row is left.
        assertEquals(1, ((ListView) screen.findViewById(R.id.phrase_list)).getAdapter().getCount());
    }

    @Test
    public void moreRowOpensTheSubscriptionScreenInFreeMode() {
        // Category 0 in free mode.
        PhrasebookCategoryScreen screen = openCategory(0).get();
        ListView phrases = (ListView) screen.findViewById(R.id.phrase_list);
        // Five free greetings and the "more" row.
        assertEquals(6, phrases.getAdapter().getCount());
        // Row 5 is the "more" row and opens the subscription screen.
        phraseRow(screen, 5).performClick();
        assertEquals(CloudSubscriptionScreen.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void myPhrasesStayListedAfterSubscribing() {
        // The index is taken before subscribing, while the category count is still the free one.
        int myPhrases = categories.getAdapter().getCount() - 1;
        ActivityController<PhrasebookCategoryScreen> controller = openCategory(myPhrases);
        try {
            // Unlocking the full database resets the category count the My Phrases index rests on.
            TestStore.setSubscribed(true);
            // Resuming after subscribing makes the screen reload under the full database.
            controller.pause().resume();
            shadowOf(controller.get()).clickMenuItem(R.id.add_custom_phrase);
            edit(controller.get(), "Thank you", "Gracias");
            controller.pause().resume();
            assertEquals("Thank you", ((TextView) phraseRow(controller.get(), 0).findViewById(R.id.src_text)).getText().toString());
            // One row for one phrase, where the unsubscribed My Phrases list shows a "more" row
            // even when empty.
            assertEquals(1, ((ListView) controller.get().findViewById(R.id.phrase_list)).getAdapter().getCount());
        } finally {
            // Restores the unsubscribed store and refreshes the billing state so the model does
            // not stay subscribed.
            TestStore.setSubscribed(false);
            DictionaryModel.instance(main).getCloud().refreshPlayBillingState();
        }
    }

    @Test
    @Config(qualifiers = "sw600dp-w1024dp-h768dp")
    public void wideScreenShowsTheFirstCategoryBesideTheListWithSpeakButtons() {
        // Runs posted layout work so the wide layout's category pane is filled before reading it.
        shadowOf(Looper.getMainLooper()).idle();
        // On a wide screen the first category, "Greetings", opens in the main activity's own pane
        // instead of a new screen.
        assertEquals("Greetings", ((TextView) main.findViewById(R.id.name)).getText().toString());
        ListView phrases = (ListView) main.findViewById(R.id.phrase_list);
        // Its phrase rows carry speak buttons, which show the same missing-engine toast.
        phrases.getAdapter().getView(0, null, phrases).findViewById(R.id.dst_tts_button).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Locale es"));
    }
}
