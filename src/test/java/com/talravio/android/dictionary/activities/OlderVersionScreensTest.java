/*
 * Drives the older version's list screens on bundled data. The start helper launches a screen from
 * a plain intent. The opened helper takes the intent a screen started last, checks its target
 * class, and builds that screen from it. The row helper asks a list's adapter for a row view
 * directly, and tap clicks a row with its adapter id. Tests chain these steps: pick a row, open
 * the resulting screen, then check the text or the WebView HTML it shows.
 */
package com.talravio.android.dictionary.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talravio.android.dictionary.R;
import com.talravio.android.dictionary.model.DictionaryModel;
import com.talravio.dictionary.model.database.Database;
import com.talravio.dictionary.model.database.HistoryType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;

import java.time.Duration;

/**
 * The older version's screens, each started as Android starts a registered screen, on the
 * bundled data through DictionaryContentProvider.
 */
@RunWith(RobolectricTestRunner.class)
public class OlderVersionScreensTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private <T extends Activity> T start(Class<T> screen) {
        // setup takes the activity through create, start and resume, so its views exist when the
        // helper returns.
        return Robolectric.buildActivity(screen, new Intent(context, screen)).setup().get();
    }

    /** Opens the screen that from started last. */
    private <T extends Activity> T opened(Activity from, Class<T> screen) {
        // Each call removes the intent it returns, so consecutive calls walk through started
        // screens in order. If nothing was started, getComponent fails on null.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static View row(ListView list, int position) {
        // Builds a fresh row from the adapter instead of the laid-out list, so rows that are off
        // screen can be read too.
        return list.getAdapter().getView(position, null, list);
    }

    private static void tap(ListView list, int position) {
        // No row view is passed, so the screen's click handling must rely on the position and id
        // alone.
        list.performItemClick(null, position, list.getAdapter().getItemId(position));
    }

    @Test
    public void tabScreenShowsItsTabsSplashAdAndFreeInfo() {
        TabScreen screen = start(TabScreen.class);
        // Robolectric's TabHost keeps each tab's spec; the tab starts its screen's intent.
        ShadowTabHost tabs = shadowOf(screen.getTabHost());
        // screens[i] belongs to tags[i], so both arrays must keep the same length and order.
        Class<?>[] screens = { LookupScreen.class, PhrasebookCategoriesScreen.class, QuizScreen.class, ConjugateScreen.class, TranslateScreen.class };
        String[] tags = { "lookup", "phrases", "quiz", "conjugate", "translate" };
        for (int i = 0; i < tags.length; i++) {
            assertEquals(screens[i].getName(), shadowOf(tabs.getSpecByTag(tags[i])).getContentAsIntent().getComponent().getClassName());
        }
        assertEquals("lookup", screen.getTabHost().getCurrentTabTag());
        ViewGroup mainLayout = (ViewGroup) screen.findViewById(R.id.mainLayout);
        // The ad view is expected as the main layout's last child.
        assertTrue(mainLayout.getChildAt(mainLayout.getChildCount() - 1) instanceof com.google.ads.AdView);

        View splash = screen.findViewById(R.id.splash_screen);
        assertEquals(View.VISIBLE, splash.getVisibility());
        // Advancing the main looper clock by 3 s runs the delayed task that hides the splash,
        // which is followed by the free-info dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.GONE, splash.getVisibility());
        AlertDialog freeInfo = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.free_info), shadowOf(freeInfo).getMessage().toString());
        freeInfo.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Lets the dismissal the button posted run before isShowing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(freeInfo.isShowing());
    }

    @Test
    public void lookupScreenJumpsToAWordAndOpensItsArticleAndHistory() {
        LookupScreen screen = start(LookupScreen.class);
        ListView list = screen.getListView();
        // Row 0 holds the first entry of the bundled list.
        assertEquals("adiós", text(row(list, 0), R.id.term));

        ((EditText) screen.findViewById(R.id.search_query)).setText("ciu");
        // Idling runs the work the typed text posted, which scrolls the list so the first visible
        // row is the first match for "ciu".
        shadowOf(Looper.getMainLooper()).idle();
        int position = list.getFirstVisiblePosition();
        assertEquals("ciudad", text(row(list, position), R.id.term));

        tap(list, position);
        LookupWordScreen word = opened(screen, LookupWordScreen.class);
        // The word caption carries the gender after the word.
        assertEquals("ciudad f", text(word.getWindow().getDecorView(), R.id.word));
        String html = shadowOf((WebView) word.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("city"));

        screen.findViewById(R.id.history).performClick();
        // The history button passes the history kind as the memento string in the "type" extra.
        assertEquals(HistoryType.TRANSLATION.getMemento(), shadowOf(screen).getNextStartedActivity().getStringExtra("type"));
    }

    @Test
    public void conjugateScreenOpensAVerbsTable() {
        ConjugateScreen screen = start(ConjugateScreen.class);
        ListView list = screen.getListView();
        int position = 0;
        // Searches row by row. If "hablar" were missing, getView would be asked for a position
        // past the end and the test would fail there.
        while (!text(row(list, position), R.id.term).equals("hablar")) {
            position++;
        }
        tap(list, position);
        ConjugationWordScreen table = opened(screen, ConjugationWordScreen.class);
        String html = shadowOf((WebView) table.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("hablo"));

        screen.findViewById(R.id.history).performClick();
        assertEquals(HistoryType.CONJUGATION.getMemento(), shadowOf(screen).getNextStartedActivity().getStringExtra("type"));
    }

    @Test
    public void phrasebookCategoriesScreenOpensACategorysPhrases() {
        PhrasebookCategoriesScreen screen = start(PhrasebookCategoriesScreen.class);
        ListView list = screen.getListView();
        Database database = DictionaryModel.instance(context).getDatabase();
        // The list holds one row per phrasebook category in the database.
        assertEquals(database.getPhrasebookCategoryCount(), list.getCount());
        // Position 2 is the Directions category in the bundled order, and its row also shows an
        // image.
        View directions = row(list, 2);
        assertEquals("Directions", text(directions, R.id.name));
        assertNotNull(((ImageView) directions.findViewById(R.id.img)).getDrawable());

        tap(list, 2);
        PhrasebookCategoryScreen category = opened(screen, PhrasebookCategoryScreen.class);
        assertEquals("Directions", text(category.getWindow().getDecorView(), R.id.name));
        assertTrue(((ListView) category.findViewById(R.id.phrase_list)).getCount() > 0);
    }

    @Test
    public void quizScreenScoresAnAnswerAndClearsTheScore() {
        QuizScreen screen = start(QuizScreen.class);
        View quiz = screen.getWindow().getDecorView();
        assertEquals("Score : 0/0", text(quiz, R.id.quiz_score));
        // The screen's question field gives the right answer text, so the loop below can click the
        // button that shows it.
        String correct = screen.question.getCorrectChoice().getText();
        int[] buttons = { R.id.quiz_button_1, R.id.quiz_button_2, R.id.quiz_button_3, R.id.quiz_button_4 };
        for (int id : buttons) {
            if (text(quiz, id).equals(correct)) {
                screen.findViewById(id).performClick();
            }
        }
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // A correct answer opens a dialog whose message starts with "Correct!". Its positive
        // button moves on and updates the score.
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Correct!"));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The score reads correct answers over questions asked, so one right answer gives 1/1.
        assertEquals("Score : 1/1", text(quiz, R.id.quiz_score));

        shadowOf(screen).clickMenuItem(R.id.quiz_clear);
        assertEquals("Score : 0/0", text(quiz, R.id.quiz_score));
    }
}
