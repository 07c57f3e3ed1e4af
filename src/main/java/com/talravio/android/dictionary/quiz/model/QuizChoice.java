package com.talravio.android.dictionary.quiz.model;

/** One answer offered for a quiz question. */
public class QuizChoice {
    private final String text;

    public QuizChoice(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
