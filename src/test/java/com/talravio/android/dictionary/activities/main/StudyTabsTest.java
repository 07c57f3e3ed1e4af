/*
 * Drives MainActivity under Robolectric through its Verbs, Quiz and Flashcards tabs, reading
 * results from the views, Robolectric shadows and the model's Database. Before each test, `start`
 * writes null into DictionaryModel's static `instance` field by reflection and then builds a new
 * activity. Shared helpers open a tab by matching drawer row text, press OK on the latest dialog,
 * and drain or advance the main looper. Tests must drain or advance the looper after each click
 * before reading views, because the tab switches, list filtering and flip animations run as queued
 * main-thread work.
 */
package com.talravio.android.dictionary.activities.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talravio.android.dictionary.R;
import com.talravio.android.dictionary.activities.ConjugationWordScreen;
import com.talravio.android.dictionary.activities.HistoryScreen;
import com.talravio.android.dictionary.activities.LookupWordScreen;
import com.talravio.android.dictionary.model.DictionaryModel;
import com.talravio.dictionary.model.database.Database;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The Verbs, Quiz and Flashcards tabs, opened from MainActivity's drawer.
 */
@RunWith(RobolectricTestRunner.class)
public class StudyTabsTest {
    /**
     * The four answer button ids, pressed in this order in every quiz round.
     */
    private static final int[] QUIZ_BUTTONS = { R.id.quiz_button_1, R.id.quiz_button_2, R.id.quiz_button_3, R.id.quiz_button_4 };

    /**
     * Rebuilt by `start` before every test, so no view or state carries over between tests.
     */
    private MainActivity main;

    @Before
    public void start() throws Exception {
        // The model is a process-wide singleton: each test builds its own over its own context.
        Field instance = DictionaryModel.class.getDeclaredField("instance");
        // The field is not public, so it must be made accessible; for a static field `set` ignores
        // its first argument and stores the second, here null.
        instance.setAccessible(true);
        instance.set(null, null);
        // `setup()` takes the activity through create, start, resume and visible, so the drawer
        // and the first tab exist before a test begins.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Finds the drawer row by its rendered label rather than by position, so the tests still work
     * if the rows are reordered. After the click it checks the activity title, and it throws if no
     * row matches.
     */
    private void openTab(String title) {
        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            // Passing null as convertView inflates a fresh row just to read its label; the
            // adapter's rows must be TextViews or the cast fails.
            if (((TextView) drawer.getAdapter().getView(i, null, drawer)).getText().toString().equals(title)) {
                // No row view is needed for the click, and the position is reused as the id.
                drawer.performItemClick(null, i, i);
                // The tab change is queued work, so the looper is drained before the title is
                // checked.
                shadowOf(Looper.getMainLooper()).idle();
                assertEquals(title, main.getTitle().toString());
                return;
            }
        }
        // Reached only when no row's text equals `title` exactly.
        throw new AssertionError(title + " not in the drawer");
    }

    /**
     * Throws ClassCastException if `id` names a view that is not a TextView, and
     * NullPointerException if `parent` has no such child.
     */
    private String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * The looper is drained after the click so that the dialog's follow-up work, such as drawing
     * the next quiz question, has already run.
     */
    private void clickOk() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Moves the paused looper clock one second ahead so that running card animations reach their
     * end values before alphas are read.
     */
    private void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Compares icons by the resource id the drawable was built from, because drawable instances
     * cannot be compared directly.
     */
    private int iconOf(View button) {
        return shadowOf(((ImageView) button).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void verbsTabSearchesOpensConjugationTranslationAndHistory() {
        openTab("Verbs");
        ((EditText) main.findViewById(R.id.search_query)).setText("habl");
        // Typing only queues the filtering; draining the looper applies it and moves the list
        // selection.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) main.findViewById(android.R.id.list);
        // The search selects its best match, so the selected row is read rather than row 0.
        int position = list.getSelectedItemPosition();
        View row = list.getAdapter().getView(position, null, list);
        assertEquals("hablar", text(row, R.id.term));

        // The click does not launch anything under Robolectric; the shadow records the intent, and
        // the screen is then built from it by hand.
        list.performItemClick(row, position, position);
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Building from the captured intent passes its extras, so the word shown comes from the
        // clicked row.
        ConjugationWordScreen screen = Robolectric.buildActivity(ConjugationWordScreen.class, intent).setup().get();
        assertEquals("hablar", ((TextView) screen.findViewById(R.id.word)).getText().toString());
        shadowOf(screen).clickMenuItem(R.id.lookup_go_to_translation);
        // Only the target class name of the next intent is checked; the lookup screen itself is
        // never built.
        assertEquals(LookupWordScreen.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        shadowOf(main).clickMenuItem(R.id.action_history);
        // Because the model was reset in `start`, the one conjugation opened above is the only
        // history entry.
        HistoryScreen history = Robolectric.buildActivity(HistoryScreen.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView items = (ListView) history.findViewById(R.id.history_items);
        assertEquals(1, items.getAdapter().getCount());
        assertEquals("hablar", text(items.getAdapter().getView(0, null, items), R.id.term));
    }

    @Test
    public void quizCountsOneRightAnswerOfFourAndClearsTheScore() {
        openTab("Quiz");
        View quiz = main.findViewById(R.id.content_frame);
        assertEquals("Score : 0/0", text(quiz, R.id.quiz_score));
        // Worked numbers: 5 rounds of 4 presses give 20 answers; with one right per round that is
        // 5 right, hence "5/20".
        for (int round = 0; round < 5; round++) {
            Set<String> answers = new HashSet<String>();
            for (int id : QUIZ_BUTTONS) {
                answers.add(text(quiz, id));
                main.findViewById(id).performClick();
            }
            // A HashSet drops repeats, so size 4 shows that the four buttons carried different
            // labels.
            assertEquals(4, answers.size());
            // The score is redrawn with the next question, once the answer's dialog is closed.
            clickOk();
        }
        // Exactly one of each question's four answers is right.
        assertEquals("Score : 5/20", text(quiz, R.id.quiz_score));

        // Clearing asks for confirmation first; `clickOk` accepts it, and the score drops back to
        // 0/0.
        shadowOf(main).clickMenuItem(R.id.quiz_clear);
        clickOk();
        assertEquals("Score : 0/0", text(quiz, R.id.quiz_score));
    }

    @Test
    public void flashcardFlipsSpeaksTogglesFavouriteAndGoesToTheNextWord() {
        openTab("Flashcards");
        View front = main.findViewById(R.id.card_front);
        View back = main.findViewById(R.id.card_back);
        // Flipping starts an animation; once `settle` has run it, the front is fully transparent
        // and the back fully opaque.
        front.findViewById(R.id.flashcard_flip_card).performClick();
        settle();
        assertEquals(0f, front.getAlpha(), 0f);
        assertEquals(1f, back.getAlpha(), 0f);

        back.findViewById(R.id.flashcard_synthesize).performClick();
        // Under the test runner, asking to speak ends in a toast saying no engine is installed.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("no engine is installed"));

        // The favourite belongs to the side shown: the back's English word.
        Database database = DictionaryModel.instance(main).getDatabase();
        // The back shows the English word, so its database key takes the "en:" prefix.
        String word = text(back, R.id.flashcard_word);
        back.findViewById(R.id.flashcard_toggle_favorite).performClick();
        assertTrue(database.getWord("en:" + word).isFavorite());
        // Only the back's icon changes to filled; the front still shows the border icon because
        // its word is not the one marked.
        assertEquals(R.drawable.ic_favorite, iconOf(back.findViewById(R.id.flashcard_toggle_favorite)));
        assertEquals(R.drawable.ic_favorite_border, iconOf(front.findViewById(R.id.flashcard_toggle_favorite)));
        // A second click clears the favourite, so the shared model is left unmarked.
        back.findViewById(R.id.flashcard_toggle_favorite).performClick();
        assertFalse(database.getWord("en:" + word).isFavorite());

        // After the animation the front is showing again (alpha 1 and 0), now carrying a non-empty
        // word.
        back.findViewById(R.id.flashcard_next).performClick();
        settle();
        assertEquals(1f, front.getAlpha(), 0f);
        assertEquals(0f, back.getAlpha(), 0f);
        assertFalse(text(front, R.id.flashcard_word).isEmpty());
    }

    @Test
    public void flashcardDirectionSwitchShowsTheOtherLanguageFirst() {
        openTab("Flashcards");
        ImageView flag = (ImageView) main.findViewById(R.id.card_front).findViewById(R.id.flashcard_flag);
        // The front starts with the Spanish flag; after switching direction from the menu, the
        // same ImageView shows the English flag.
        assertEquals(R.drawable.ic_lang_es, iconOf(flag));
        shadowOf(main).clickMenuItem(R.id.flashcard_switch_direction);
        assertEquals(R.drawable.ic_lang_en, iconOf(flag));
    }

    @Test
    public void quizDirectionSwitchAsksInTheOtherLanguage() {
        openTab("Quiz");
        Database database = DictionaryModel.instance(main).getDatabase();
        // The asked word is looked up with the "en:" prefix here and with "es:" after the switch;
        // a translation must exist in each case, which shows which side is asking.
        assertTrue(database.getWord("en:" + text(main.findViewById(R.id.content_frame), R.id.quiz_word)).hasTranslation());
        shadowOf(main).clickMenuItem(R.id.quiz_switch_direction);
        assertTrue(database.getWord("es:" + text(main.findViewById(R.id.content_frame), R.id.quiz_word)).hasTranslation());
    }
}
