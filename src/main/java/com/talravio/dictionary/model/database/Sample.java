package com.talravio.dictionary.model.database;

import java.util.Collections;
import java.util.List;

/**
 * A random sample of the words matching a query, with the number of matching words.
 */
public class Sample {
    private final boolean complete;
    private final int count;
    private final List<Article> words;

    public Sample(boolean complete, int count, List<Article> words) {
        this.complete = complete;
        this.count = count;
        this.words = words;
    }

    public static Sample empty() {
        return new Sample(true, 0, Collections.<Article>emptyList());
    }

    /**
     * Too many words were excluded to draw a sample: count words match, none are given.
     */
    public static Sample tooMany(int count) {
        return new Sample(false, count, Collections.<Article>emptyList());
    }
}
