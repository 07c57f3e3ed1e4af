/*
 * Runs a four-choice vocabulary quiz: when the view is created it restores the quiz direction and
 * the won/total score from the activity's private preferences, wires four buttons to answer
 * indexes 0 to 3, then fetches a question from the database and draws it. Each answer updates and
 * persists the score and opens a dialog whose OK button loads and draws the next question. The
 * options menu switches direction, which is persisted and brings a new question, or resets the
 * score after confirmation. The view fields exist only between onViewCreated and onDestroyView,
 * and every drawing method needs them.
 */
package com.talravio.android.dictionary.activities.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.talravio.android.dictionary.AnalyticUtils;
import com.talravio.android.dictionary.R;
import com.talravio.android.dictionary.activities.base.BaseFragment;
import com.talravio.android.dictionary.activities.util.AdArea;
import com.talravio.android.dictionary.activities.util.AdInfo;
import com.talravio.dictionary.model.Direction;
import com.talravio.dictionary.model.database.QuizQuestion;
import com.belrelix.util.android.IMasterFragment;
import com.belrelix.util.android.NavigationRequest;

import java.util.ArrayList;

public class QuizFragment extends BaseFragment implements IMasterFragment
{

	/**
	 * Keys in the activity's preferences; the direction is stored as its source code from
	 * getSrcCode and read back through Direction.from.
	 */
	private static final String PREF_KEY_QUIZ_DIRECTION = "quiz_direction";
	private static final String PREF_KEY_QUIZ_SCORE_TOTAL = "quiz_score_total";
	private static final String PREF_KEY_QUIZ_SCORE_WON = "quiz_score_won";
	/**
	 * quizSelectAnswer picks one of these ids by comparing the chosen index with the correct
	 * index.
	 */
	private static final int    DIALOG_CORRECT   = 0;
	private static final int    DIALOG_INCORRECT = 1;

	private static final String TAG = QuizFragment.class.getSimpleName();

	/**
	 * Restored from preferences, incremented in quizSelectAnswer, saved after every answer and
	 * zeroed by clearScore.
	 */
	private int quizesTotal = 0;

	private int quizesWon = 0;

	private TextView mQuizWord;

	private TextView mQuizScore;

	/**
	 * List position is the answer index passed to quizSelectAnswer and matches the position in
	 * question.getAnswers().
	 */
	private ArrayList<Button> mQuizButtons;

	/**
	 * Replaced by loadQuiz; drawQuiz, quizSelectAnswer and createDialog all read whichever
	 * question is current.
	 */
	private QuizQuestion question;

	private Direction direction;

	/**
	 * Resource strings cached on first use.
	 */
	private String quizCorrectString   = null;
	private String quizIncorrectString = null;
	private String quizScoreString     = null;

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		return inflater.inflate(R.layout.quiz, container, false);
	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {

		super.onViewCreated(view, savedInstanceState);

		setHasOptionsMenu(true);

		Log.i(TAG, "onViewCreated");

		SharedPreferences prefs = getSharedPreferences();

		// Reads the stored direction code, or 0 when none is stored; when Direction.from finds no
		// matching direction, English-to-foreign is used.
		direction = Direction.from(getDatabase(), prefs.getInt(PREF_KEY_QUIZ_DIRECTION, 0));
		if(direction == null) {
			direction = getDatabase().getEnglishToForeignDirection();
		}
		quizesTotal = prefs.getInt(PREF_KEY_QUIZ_SCORE_TOTAL, 0);
		quizesWon = prefs.getInt(PREF_KEY_QUIZ_SCORE_WON, 0);
		mQuizWord = view.findViewById(R.id.quiz_word);
		mQuizScore = view.findViewById(R.id.quiz_score);
		// The order of these adds fixes the index each button reports.
		mQuizButtons = new ArrayList<Button>(4);
		mQuizButtons.add((Button) view.findViewById(R.id.quiz_button_1));
		mQuizButtons.add((Button) view.findViewById(R.id.quiz_button_2));
		mQuizButtons.add((Button) view.findViewById(R.id.quiz_button_3));
		mQuizButtons.add((Button) view.findViewById(R.id.quiz_button_4));
		mQuizButtons.get(0).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				quizSelectAnswer(0);
			}
		});
		mQuizButtons.get(1).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				quizSelectAnswer(1);
			}
		});
		mQuizButtons.get(2).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				quizSelectAnswer(2);
			}
		});
		mQuizButtons.get(3).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				quizSelectAnswer(3);
			}
		});

		// loadQuiz must come first because drawQuiz reads question.
		loadQuiz();
		drawQuiz();

		AnalyticUtils.event(getActivity(), "Quiz_Tab");
	}

	@Override
	public void onDestroyView() {
		Log.i(TAG, "onDestroyView");
		// drawQuiz and drawQuizScore use these views, so they may only run while the view exists.
		mQuizButtons = null;
		mQuizScore = null;
		mQuizWord = null;

		super.onDestroyView();
	}

	SharedPreferences getSharedPreferences() {
		return getActivity().getPreferences(Context.MODE_PRIVATE);
	}

	/**
	 * The new question matches the new direction; the score is kept.
	 */
	void switchDirection() {
		direction = direction.opposite();
		saveDirection();
		loadQuiz();
		drawQuiz();
		AnalyticUtils.event(getActivity(), "Quiz_SwitchDirection");
	}

	private void saveDirection() {
		SharedPreferences.Editor editor = getSharedPreferences().edit();
		editor.putInt(PREF_KEY_QUIZ_DIRECTION, direction.getSrcCode());
		editor.commit();
	}

	private void loadQuiz()
	{
		// Which question comes next is decided by the database, given the current source language.
		question = getDatabase().selectNextQuizQuestion(direction.getSrc());
	}

	private void drawQuiz()
	{
		// Answers fill the buttons in order, e.g. answers {a, b, c, d} go to buttons 1 to 4.
		String[] answers = question.getAnswers();
		for(int i = 0; i < answers.length; i++) {
			mQuizButtons.get(i).setText(answers[i]);
		}

		mQuizWord.setText(question.getQuestion());
		drawQuizScore();
	}

	private void drawQuizScore()
	{
		if (quizScoreString == null) {
			quizScoreString = getResources().getString(R.string.quiz_score);
		}
		// With 3 won out of 5 this shows "<score label> : 3/5".
		mQuizScore.setText(quizScoreString + " : " + quizesWon + "/" + quizesTotal);
	}

	private void saveQuizScorePreference() {
		SharedPreferences.Editor editor = getSharedPreferences().edit();
		editor.putInt(PREF_KEY_QUIZ_SCORE_TOTAL, quizesTotal);
		editor.putInt(PREF_KEY_QUIZ_SCORE_WON, quizesWon);
		// commit writes synchronously, so the score is on disk before the method returns.
		editor.commit();
	}

	private void quizSelectAnswer(int answer) {
		// For a correct index of 2, only the third button counts as a win; the total grows either
		// way, so one right and one wrong answer read 1/2.
		if (question.getCorrectAnswerIndex() == answer) {
			quizesWon++;
			createDialog(DIALOG_CORRECT).show();
		} else {
			createDialog(DIALOG_INCORRECT).show();
		}
		quizesTotal++;

		AnalyticUtils.event(getActivity(), "Quiz_Answer");
		saveQuizScorePreference();
	}

	/**
	 * dialogId must be DIALOG_CORRECT or DIALOG_INCORRECT; any other value returns null.
	 */
	public Dialog createDialog(int dialogId)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// Pressing OK moves on to the next question; the message is built below from the question
		// still current.
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which) {
				loadQuiz();
				drawQuiz();
			}
		});

		String question = this.question.getQuestion();
		String answer = this.question.getCorrectAnswer();
		// Gives e.g. "<word> = <answer>", shown under the correct or incorrect label.
		String questionAndAnswer = question + " = " + answer;
		switch (dialogId)
		{
			case DIALOG_CORRECT: 
				if(quizCorrectString == null) {
					quizCorrectString = getResources().getString(R.string.quiz_correct);
				}
				builder.setMessage(quizCorrectString + "\n" + questionAndAnswer);
				break;
			case DIALOG_INCORRECT: 
				if(quizIncorrectString == null) {
					quizIncorrectString = getResources().getString(R.string.quiz_incorrect);
				}
				builder.setMessage(quizIncorrectString + "\n" + questionAndAnswer);
				break;
			default: return null;
		}
		return builder.create();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.quiz_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		// Handled items return true; anything else goes to the superclass.
		if (itemId == R.id.quiz_clear) {
			confirmClearScore();
			return true;
		} else if (itemId == R.id.quiz_switch_direction ) {
			switchDirection();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	private void confirmClearScore() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// Only OK clears the score; cancel closes the dialog with nothing changed.
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				clearScore();
			}
		});
		builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// nothing
			}
		});
		builder.setMessage(R.string.quiz_reset_score_confirmation);
		builder.create().show();
	}

	/**
	 * The current question stays; drawQuiz redraws it with the zeroed score.
	 */
	void clearScore() {
		quizesTotal = 0;
		quizesWon = 0;
		saveQuizScorePreference();
		drawQuiz();

		AnalyticUtils.event(getActivity(), "Quiz_ClearScore");
	}

	@Override
	public AdInfo getAdInfo() {
		// A standard banner (null height) in the general area, with no custom container and not
		// native.
		return new AdInfo("YOUR_BANNER_AD_UNIT_ID", null, AdArea.GENERAL, null, false);
	}

	/**
	 * Returns null here and in getFieldToFocusOnShow: the quiz requests no detail screen and no
	 * field to focus.
	 */
	@Override
	public NavigationRequest createInitialDetailNavigationRequest() {
		return null;
	}

	@Override
	public View getFieldToFocusOnShow() {
		return null;
	}

}
