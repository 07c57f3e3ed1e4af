/*
 * Runs a four-choice vocabulary quiz whose running score persists across launches. onCreate
 * restores the counts from the activity's preferences, wires the four buttons, then loads one
 * question from the quiz URI and shows it. An answer goes through checkAnswer, which updates the
 * counts, opens a result dialog and saves the score. If the provider returns no row, the activity
 * finishes instead. The clear menu item resets both counts to zero and saves them.
 */
package com.talravio.android.dictionary.activities;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.TextView;

import com.talravio.android.dictionary.activities.base.BaseActivity;
import com.talravio.android.dictionary.db.DictionaryContentProvider;
import com.talravio.android.dictionary.db.QuizQuestionColumns;
import com.talravio.android.dictionary.es.free.R;
import com.talravio.android.dictionary.quiz.QuizQuestion;
import com.talravio.android.dictionary.util.LanguageUtils;

import java.util.ArrayList;

public class QuizScreen extends BaseActivity {

    private static String languageCode = LanguageUtils.getLanguageCode();
    /**
     * totalCount counts answered questions and wonCount counts correct ones; both are written by
     * saveScore and shown as won/total.
     */
    int totalCount = 0;
    int wonCount = 0;
    QuizQuestion question;
    private TextView wordView;
    private TextView scoreView;
    /**
     * Holds the buttons in screen order at indexes 0 to 3, matching the choice order used in
     * showQuestion and the listener order set in onCreate.
     */
    private final ArrayList<Button> optionButtons = new ArrayList<Button>(4);
    /**
     * These resource strings are looked up on first use and then cached in these fields.
     */
    private String scoreLabel = null;
    private String correctText = null;
    private String incorrectText = null;

    /**
     * Reads only the first row of the result. Columns are looked up by name, so a missing column
     * throws IllegalArgumentException instead of reading the wrong field.
     */
    final void loadQuestion() {
        Cursor cursor = managedQuery(DictionaryContentProvider.buildQuizUri(languageCode), QuizQuestionColumns.PROJECTION,
                null, null, null);
        if (cursor == null || !cursor.moveToFirst()) {
            this.finish();
            return;
        }
        final int wordIx = cursor.getColumnIndexOrThrow("word");
        final int trsIx = cursor.getColumnIndexOrThrow("translations");
        final int corIx = cursor.getColumnIndexOrThrow("correct");
        question = new QuizQuestion(cursor.getString(wordIx), cursor.getString(trsIx), cursor.getString(corIx));
        // Released from the activity before closing, so a restart does not requery a closed cursor.
        stopManagingCursor(cursor);
        cursor.close();
    }

    // Scores the chosen answer, shows the result dialog and stores the score.
    static void checkAnswer(final QuizScreen screen, final int choice) {
        // Both counts are updated before saveScore runs. For example, a score of 3/5 becomes 4/6
        // after a correct answer and 3/6 after a wrong one. Dialog 0 carries the correct message
        // and dialog 1 the incorrect one.
        if (screen.question.isCorrect(choice)) {
            screen.wonCount++;
            screen.showDialog(0);
        } else {
            screen.showDialog(1);
        }
        screen.totalCount++;
        screen.saveScore();
    }

    final void showQuestion() {
        // Expects the question to have at least four choices; choice i goes to button i.
        for (int i = 0; i < 4; i++) {
            optionButtons.get(i).setText(question.getChoices().get(i).getText());
        }
        this.wordView.setText(question.getWord());
        if (scoreLabel == null) {
            scoreLabel = this.getResources().getString(R.string.quiz_score);
        }
        // With a label L and the counts above, this shows "L : 4/6".
        scoreView.setText(scoreLabel + " : " + wonCount + "/" + totalCount);
    }

    final void saveScore() {
        // MODE_PRIVATE makes these preferences private to this activity. The keys must match the ones
        // read in onCreate.
        Editor edit = getPreferences(MODE_PRIVATE).edit();
        edit.putInt("quiz_score_total", totalCount);
        edit.putInt("quiz_score_won", wonCount);
        edit.commit();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quiz);
        this.totalCount = getPreferences(MODE_PRIVATE).getInt("quiz_score_total", 0);
        this.wonCount = getPreferences(MODE_PRIVATE).getInt("quiz_score_won", 0);
        wordView = (TextView) findViewById(R.id.quiz_word);
        scoreView = (TextView) findViewById(R.id.quiz_score);
        optionButtons.add((Button) findViewById(R.id.quiz_button_1));
        optionButtons.add((Button) findViewById(R.id.quiz_button_2));
        optionButtons.add((Button) findViewById(R.id.quiz_button_3));
        optionButtons.add((Button) findViewById(R.id.quiz_button_4));
        optionButtons.get(0).setOnClickListener(new QuizButton1Listener(this));
        optionButtons.get(1).setOnClickListener(new QuizButton2Listener(this));
        optionButtons.get(2).setOnClickListener(new QuizButton3Listener(this));
        optionButtons.get(3).setOnClickListener(new QuizButton4Listener(this));
        // Load must come before show, since showQuestion reads the question. Without one the screen
        // is finishing and shows nothing.
        loadQuestion();
        if (question != null)
            showQuestion();
    }

    @Override
    protected Dialog onCreateDialog(final int id) {
        Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton("Ok", new QuizDialogOkListener(this, id));
        // Built before the switch so both result messages end with the word and its correct answer
        // on a second line. Any id other than 0 or 1 gives no dialog.
        final String wordAndAnswer = question.getWord() + " = " + question.getCorrectChoice().getText();
        switch (id) {
        case 0: {
            if (correctText == null) {
                correctText = this.getResources().getString(R.string.quiz_correct);
            }
            builder.setMessage(correctText + "\n" + wordAndAnswer);
            break;
        }
        case 1: {
            if (incorrectText == null) {
                incorrectText = this.getResources().getString(R.string.quiz_incorrect);
            }
            builder.setMessage(incorrectText + "\n" + wordAndAnswer);
            break;
        }
        default: {
            return null;
        }
        }
        return builder.create();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.quiz_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
        case R.id.quiz_clear:
            this.totalCount = 0;
            this.wonCount = 0;
            this.saveScore();
            // Redraws the current question so the score line shows 0/0 at once.
            this.showQuestion();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }
}
