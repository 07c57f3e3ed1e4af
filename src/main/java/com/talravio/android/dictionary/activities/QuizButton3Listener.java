/*
 * The third answer button: passes choice index 2 to QuizScreen.checkAnswer.
 */
package com.talravio.android.dictionary.activities;

class QuizButton3Listener extends QuizButton1Listener {

    QuizButton3Listener(QuizScreen screen) {
        super(screen, 2);
    }
}
