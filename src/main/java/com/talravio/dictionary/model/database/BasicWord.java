package com.talravio.dictionary.model.database;

import com.talravio.dictionary.model.Direction;
import com.talravio.dictionary.model.Language;
import com.talravio.dictionary.model.platform.PlatformUtil;
import com.talravio.dictionary.model.util.TranslationUtil;

/**
 * A word with its languages and no known source (the memento's source "unknown" makes
 * Article.fromMemento guess it).
 */
public class BasicWord implements IWord {
    /**
     * Memento layout read by Article.fromMemento: "v2:" + source language + ":~:" + word + ":~:"
     * + source id.
     */
    private static final String MEMENTO_VERSION = "v2:";
    private static final String MEMENTO_SEPARATOR = ":~:";

    private final String word;
    private final Language sourceLanguage;
    private final Language destinationLanguage;
    private final String searchWord;

    public BasicWord(String word, Language sourceLanguage, Language destinationLanguage) {
        if (word == null) {
            throw new NullPointerException("word is null");
        }
        if (sourceLanguage == null) {
            throw new NullPointerException("sourceLanguage is null");
        }
        this.word = word;
        this.sourceLanguage = sourceLanguage;
        this.destinationLanguage = destinationLanguage;
        this.searchWord = PlatformUtil.normalize(word, sourceLanguage);
    }

    public BasicWord(String word, Direction direction) {
        this(word, direction.getSrc(), direction.getDst());
    }

    @Override
    public String getWord() {
        return word;
    }

    @Override
    public Language getSourceLanguage() {
        return sourceLanguage;
    }

    @Override
    public Language getDestinationLanguage() {
        return destinationLanguage;
    }

    @Override
    public IWordSource getSource() {
        return UnknownWordSource.INSTANCE;
    }

    @Override
    public String getSearchWord() {
        return searchWord;
    }

    @Override
    public String getMemento() {
        return MEMENTO_VERSION + sourceLanguage.getShortName() + MEMENTO_SEPARATOR + word + MEMENTO_SEPARATOR + getSource().getSourceId();
    }

    /**
     * The first word of a phrase, without parts of speech: "hablar con [v]" gives "hablar".
     */
    public String getFirstWord() {
        String text = TranslationUtil.removePartsOfSpeech(word);
        for (String part : text.split("[\\s,;()]+")) {
            if (part.length() > 0) {
                return part;
            }
        }
        return word;
    }

    public BasicWord getFirstWordRef() {
        return new BasicWord(getFirstWord(), sourceLanguage, destinationLanguage);
    }

    /**
     * The word as spoken: parts of speech and parenthesised notes are left out.
     */
    @Override
    public String getHeadwordTTS() {
        return TranslationUtil.removePartsOfSpeech(word.replaceAll("\\([^)]*\\)", " "));
    }

    @Override
    public Direction getDirection(Database database) {
        return Direction.from(database, sourceLanguage);
    }

    /**
     * True when the normalized query is this word's search word.
     */
    @Override
    public boolean isExactMatchForQuery(String query) {
        return searchWord.equals(PlatformUtil.normalize(query, null));
    }

    @Override
    public String toString() {
        return getMemento();
    }
}
