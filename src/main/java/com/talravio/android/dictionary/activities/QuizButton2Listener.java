/*
 * The second answer button: passes choice index 1 to QuizScreen.checkAnswer.
 */
package com.talravio.android.dictionary.activities;

class QuizButton2Listener extends QuizButton1Listener {

    QuizButton2Listener(QuizScreen screen) {
        super(screen, 1);
    }
}
