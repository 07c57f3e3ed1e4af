/*
 * Builds one SliceBucket per scheme bucket over a shared master bucket, using a table read from a
 * buckets file. The header holds a format version at offset 0 and the bucket count at offset 4.
 * Both must match, version 1 and the scheme's bucket count, or the constructor throws. loadBuckets
 * hands the prepared buckets to the scheme as a BucketSet.
 */
package com.talravio.dictionary.model.database;

public class BundledSource extends Source {
    private final BundledWordSource wordSource;
    private final BundledMasterBucket masterBucket;
    private final Bucket[] buckets;

    public BundledSource(BundledWordSource wordSource, BundledMasterBucket masterBucket, BucketScheme bucketScheme, PageFile bucketsFile) {
        this.wordSource = wordSource;
        if (masterBucket == null) {
            throw new NullPointerException("masterBucket is null");
        }
        this.masterBucket = masterBucket;
        // file format requires a bucket scheme match
        final int version = bucketsFile.intAtVirtual(0);
        if (version != 1) {
            throw new IllegalArgumentException("Buckets file format version mismatch: expected 1, actual " + version);
        }
        final int bucketCount = bucketsFile.intAtVirtual(4);
        if (bucketCount != bucketScheme.getBucketCount()) {
            throw new IllegalArgumentException("Bucket boundaries mismatch: expected " + bucketScheme.getBucketCount() + " buckets, actually got " + bucketCount + " buckets");
        }
        this.buckets = new Bucket[bucketCount];
        for (int i = 0; i < buckets.length; i++) {
            // 8-byte records from offset 8: bucket 2 reads firstIndex at 24 and wordCount at 28.
            final int fileRecOff = 8 + 8 * i;
            final int firstIndex = bucketsFile.intAtVirtual(fileRecOff + 0);
            final int wordCount = bucketsFile.intAtVirtual(fileRecOff + 4);
            // Each slice views wordCount entries of the master bucket starting at firstIndex.
            buckets[i] = new SliceBucket(masterBucket, firstIndex, wordCount);
        }
    }

    @Override
    public BucketSet loadBuckets(BucketScheme bucketScheme) {
        return bucketScheme.createBucketSet(buckets);
    }

    @Override
    public IWordSource getWordSource() {
        return wordSource;
    }
}
