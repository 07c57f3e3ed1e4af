/*
 * The fourth answer button: passes choice index 3 to QuizScreen.checkAnswer.
 */
package com.talravio.android.dictionary.activities;

class QuizButton4Listener extends QuizButton1Listener {

    QuizButton4Listener(QuizScreen screen) {
        super(screen, 3);
    }
}
