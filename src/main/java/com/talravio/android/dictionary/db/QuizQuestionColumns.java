package com.talravio.android.dictionary.db;

import android.database.MatrixCursor;
import android.text.TextUtils;

import com.talravio.dictionary.model.database.QuizQuestion;

/**
 * The next quiz question as one row: the word, its four answers one a line, and the place of the
 * correct one. The URI's number only makes each query new.
 */
public class QuizQuestionColumns extends MatrixCursor {
    public static final String[] PROJECTION = { "word", "translations", "correct" };

    public QuizQuestionColumns(DictionaryDatabase.ContentDatabase contentDatabase, String queryNumber) {
        super(PROJECTION);
        QuizQuestion question = contentDatabase.nextQuizQuestion();
        addRow(new Object[] { question.getQuestion(), TextUtils.join("\n", question.getAnswers()),
                String.valueOf(question.getCorrectAnswerIndex()) });
    }
}
