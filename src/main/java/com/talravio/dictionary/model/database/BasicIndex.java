package com.talravio.dictionary.model.database;

/**
 * An indexed list of words.
 */
public interface BasicIndex {
    int getWordCount();

    Article wordAtIndex(int index);
}
