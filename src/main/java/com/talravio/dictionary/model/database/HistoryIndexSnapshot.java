package com.talravio.dictionary.model.database;

/**
 * A fixed list of articles read once, shown through a BasicIndex.
 */
public class HistoryIndexSnapshot implements BasicIndex {
    private final Article[] words;

    public HistoryIndexSnapshot(Article[] words) {
        this.words = words;
    }

    @Override
    public int getWordCount() {
        return words.length;
    }

    @Override
    public Article wordAtIndex(int index) {
        return words[index];
    }
}
