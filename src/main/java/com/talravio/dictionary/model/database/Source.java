package com.talravio.dictionary.model.database;

/**
 * A provider of words split into the buckets of a BucketScheme.
 */
public abstract class Source {
    public abstract BucketSet loadBuckets(BucketScheme bucketScheme);

    public abstract IWordSource getWordSource();
}
