package com.talravio.dictionary.model.database;

/**
 * A word loaded into memory with the bucket and index it came from, so its translation and
 * conjugation can still be read there.
 */
public class MemoryWord {
    final Bucket bucket;
    final int index;
    final Article word;

    public MemoryWord(Bucket bucket, int index, Article word) {
        this.bucket = bucket;
        this.index = index;
        this.word = word;
    }
}
