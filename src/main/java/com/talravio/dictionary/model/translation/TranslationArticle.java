package com.talravio.dictionary.model.translation;

import com.talravio.dictionary.model.Direction;
import com.talravio.dictionary.model.database.ArticleMetadata;
import com.talravio.dictionary.model.database.IWord;

import java.util.List;

/**
 * The translation data of one word: gender, meanings and examples, with its sync metadata.
 */
public interface TranslationArticle {
    String getWord();

    /** May be null. */
    String getAlternativeForm();

    Direction getDirection();

    String getGender();

    List<WordMeaning> getMeanings();

    List<WordExample> getExamples();

    ArticleMetadata getMetadata();

    IWord getBasicWord();

    /** True only for the user's own words, which can be edited and deleted. */
    boolean isEditable();
}
