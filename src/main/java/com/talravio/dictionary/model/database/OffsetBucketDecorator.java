package com.talravio.dictionary.model.database;

import com.talravio.dictionary.model.translation.TranslationArticle;

/**
 * One bucket of a BucketSet seen through the set's word indexes: the bucket's first word has index
 * offset.
 */
public class OffsetBucketDecorator {
    private final Bucket bucket;
    private final int offset;

    public OffsetBucketDecorator(Bucket bucket, int offset) {
        this.bucket = bucket;
        this.offset = offset;
    }

    public int getWordCount() {
        return bucket.getWordCount();
    }

    public Article wordAtIndex(int index) {
        return bucket.wordAtIndex(index - offset);
    }

    public TranslationArticle translationAtIndex(int index) {
        return bucket.translationAtIndex(index - offset);
    }

    public String conjugationAtIndex(int index) {
        return bucket.conjugationAtIndex(index - offset);
    }

    public boolean hasTranslationAtIndex(int index) {
        return bucket.hasTranslationAtIndex(index - offset);
    }

    public boolean hasConjugationAtIndex(int index) {
        return bucket.hasConjugationAtIndex(index - offset);
    }

    /**
     * -1 stays -1 in exact modes; otherwise a bucket without any word gives the bucket's start.
     */
    public int indexOfWord(Query query) {
        int index = bucket.indexOfWord(query);
        if (index < 0) {
            return query.searchMode.isExact() ? -1 : offset;
        }
        return index + offset;
    }

    @Override
    public String toString() {
        return "Offset(" + bucket + " o=" + offset + ")";
    }
}
