package com.talravio.android.dictionary.quiz;

import com.talravio.android.dictionary.quiz.model.QuizChoice;

import java.util.ArrayList;
import java.util.List;

/**
 * A quiz question as the content provider's quiz row gives it: the word, its answers one a line,
 * and the place of the correct answer.
 */
public class QuizQuestion {
    private final String word;
    private final List<QuizChoice> choices = new ArrayList<QuizChoice>();
    private final int correct;

    public QuizQuestion(String word, String translations, String correct) {
        this.word = word;
        for (String translation : translations.split("\n")) {
            choices.add(new QuizChoice(translation));
        }
        this.correct = Integer.parseInt(correct);
    }

    public String getWord() {
        return word;
    }

    public List<QuizChoice> getChoices() {
        return choices;
    }

    public boolean isCorrect(int choice) {
        return choice == correct;
    }

    public QuizChoice getCorrectChoice() {
        return choices.get(correct);
    }
}
