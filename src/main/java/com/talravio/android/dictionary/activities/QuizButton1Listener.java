package com.talravio.android.dictionary.activities;

import android.view.View;

/** Answers the quiz with the first choice; the other buttons' listeners pass their own. */
class QuizButton1Listener implements View.OnClickListener {
    private final QuizScreen screen;
    private final int choice;

    QuizButton1Listener(QuizScreen screen) {
        this(screen, 0);
    }

    QuizButton1Listener(QuizScreen screen, int choice) {
        this.screen = screen;
        this.choice = choice;
    }

    @Override
    public void onClick(View view) {
        QuizScreen.checkAnswer(screen, choice);
    }
}
