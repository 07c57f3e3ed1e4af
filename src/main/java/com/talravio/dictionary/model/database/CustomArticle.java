/*
 * Holds one user-dictionary word. The constructor reads the word, alternative form, direction,
 * gender, meanings and examples from another TranslationArticle once, and pairs them with separate
 * sync metadata. Later changes to the source article's string fields therefore do not show here,
 * and every getter returns the captured value.
 */
package com.talravio.dictionary.model.database;

import com.talravio.dictionary.model.Direction;
import com.talravio.dictionary.model.translation.TranslationArticle;
import com.talravio.dictionary.model.translation.WordExample;
import com.talravio.dictionary.model.translation.WordMeaning;

import java.util.List;

/**
 * A word of the user dictionary: a copy of some article's content with its own sync metadata.
 * One without meanings stands for a deletion that has not reached the server yet.
 */
public class CustomArticle implements TranslationArticle {
    private final String word;
    private final String alternative;
    private final Direction direction;
    private final String gender;
    private final List<WordMeaning> meanings;
    private final List<WordExample> examples;
    private final ArticleMetadata metadata;

    /**
     * Reads every field of content eagerly, so content must not be null. The metadata is stored as
     * given, independent of content.
     */
    public CustomArticle(TranslationArticle content, ArticleMetadata metadata) {
        this.word = content.getWord();
        this.alternative = content.getAlternativeForm();
        this.direction = content.getDirection();
        this.gender = content.getGender();
        this.meanings = content.getMeanings();
        this.examples = content.getExamples();
        this.metadata = metadata;
    }

    @Override
    public String getWord() {
        return word;
    }

    @Override
    public String getAlternativeForm() {
        return alternative;
    }

    @Override
    public Direction getDirection() {
        return direction;
    }

    @Override
    public String getGender() {
        return gender;
    }

    @Override
    public List<WordMeaning> getMeanings() {
        return meanings;
    }

    @Override
    public List<WordExample> getExamples() {
        return examples;
    }

    @Override
    public ArticleMetadata getMetadata() {
        return metadata;
    }

    /**
     * Builds a new BasicWord on each call from the stored word and direction, so its search key
     * uses the direction's source language. BasicWord's constructor throws if the word is null.
     */
    @Override
    public IWord getBasicWord() {
        return new BasicWord(word, direction);
    }

    @Override
    public boolean isEditable() {
        return true;
    }
}
