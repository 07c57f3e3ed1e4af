package com.talravio.dictionary.model.database;

import java.util.Random;

/**
 * A quiz question: the word asked and its answers, the correct one at a random position among
 * the wrong ones.
 */
public class QuizQuestion {
    public static final Random RANDOM = new Random();

    private final String question;
    private final String[] answers;
    private final int correctAnswerIndex;

    public QuizQuestion(String question, String correctAnswer, String[] wrongAnswers) {
        this.question = question;
        this.answers = new String[wrongAnswers.length + 1];
        this.correctAnswerIndex = RANDOM.nextInt(answers.length);
        // The wrong answers keep their order around the correct one.
        for (int i = 0, w = 0; i < answers.length; i++) {
            answers[i] = (i == correctAnswerIndex) ? correctAnswer : wrongAnswers[w++];
        }
    }

    public String getQuestion() {
        return question;
    }

    public String[] getAnswers() {
        return answers;
    }

    public int getCorrectAnswerIndex() {
        return correctAnswerIndex;
    }

    public String getCorrectAnswer() {
        return answers[correctAnswerIndex];
    }
}
