package com.talravio.dictionary.model.database;

/**
 * A flashcard: the word on the front and its translation, as an article of the other
 * direction, on the back.
 */
public class Flashcard {
    private final Article currentWord;
    private final Article translation;

    public Flashcard(Article currentWord, Article translation) {
        this.currentWord = currentWord;
        this.translation = translation;
    }

    public Article getCurrentWord() {
        return currentWord;
    }

    public Article getTranslation() {
        return translation;
    }
}
