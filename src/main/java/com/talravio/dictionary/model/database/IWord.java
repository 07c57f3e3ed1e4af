package com.talravio.dictionary.model.database;

import com.talravio.dictionary.model.Direction;
import com.talravio.dictionary.model.Language;

/**
 * A word in a source language, to be translated into a destination language, from a word source.
 */
public interface IWord {
    String getWord();

    Language getSourceLanguage();

    Language getDestinationLanguage();

    IWordSource getSource();

    /**
     * The normalized key the indexes are sorted and searched by (see Query).
     */
    String getSearchWord();

    /**
     * A string that Article.fromMemento turns back into this word.
     */
    String getMemento();

    String getHeadwordTTS();

    Direction getDirection(Database database);

    boolean isExactMatchForQuery(String query);
}
