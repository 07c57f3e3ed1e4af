package com.talravio.dictionary.model.database;

import com.talravio.dictionary.model.translation.TranslationArticle;

/**
 * All buckets of a BucketSet as one bucket: word indexes run through the buckets in order, and a
 * query is answered by the bucket the scheme assigns to its key.
 */
public class MultiSliceBucket extends Bucket {
    private final BucketSet set;

    public MultiSliceBucket(BucketSet set) {
        this.set = set;
    }

    @Override
    public int getWordCount() {
        return set.getWordCount();
    }

    @Override
    public Article wordAtIndex(int index) {
        checkBoundaries(index);
        return set.findBucket(index).wordAtIndex(index);
    }

    @Override
    public TranslationArticle translationAtIndex(int index) {
        checkBoundaries(index);
        return set.findBucket(index).translationAtIndex(index);
    }

    @Override
    public String conjugationAtIndex(int index) {
        checkBoundaries(index);
        return set.findBucket(index).conjugationAtIndex(index);
    }

    @Override
    public boolean hasTranslationAtIndex(int index) {
        checkBoundaries(index);
        return set.findBucket(index).hasTranslationAtIndex(index);
    }

    @Override
    public boolean hasConjugationAtIndex(int index) {
        checkBoundaries(index);
        return set.findBucket(index).hasConjugationAtIndex(index);
    }

    /**
     * A best guess past the last word (its bucket and all after it empty) gives the last word.
     */
    @Override
    public int indexOfWord(Query query) {
        int index = set.findBucket(query).indexOfWord(query);
        if (query.searchMode == SearchMode.BEST_GUESS) {
            return Math.min(index, getWordCount() - 1);
        }
        return index;
    }
}
