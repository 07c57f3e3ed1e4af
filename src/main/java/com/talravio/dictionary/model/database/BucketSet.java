package com.talravio.dictionary.model.database;

import android.util.Log;

import java.util.Arrays;

/**
 * Responsible for allocating a word query to a bucket. Created by the scheme.
 */
public class BucketSet {
    private static final String TAG = "BucketSet";

    private final BucketScheme scheme;
    private final Bucket[] buckets;
    private final int[] startIndexes;
    private final int wordCount;
    private final OffsetBucketDecorator[] offsetBucketDecorators; // these are indexed similar to buckets, they re-adjust word index via an offset

    /**
     * startIndexes holds prefix sums of bucket sizes: sizes 3, 0, 5 give 0, 3, 3 and wordCount 8.
     */
    public BucketSet(BucketScheme scheme, Bucket[] buckets) {
        if (scheme == null) {
            throw new NullPointerException("scheme is null");
        }
        if (buckets == null) {
            throw new NullPointerException("buckets is null");
        }
        this.scheme = scheme;
        this.buckets = buckets;
        this.startIndexes = new int[buckets.length];
        int wordCount = 0;
        for (int i = 0, len = buckets.length; i < len; i++) {
            this.startIndexes[i] = wordCount;
            wordCount += buckets[i].getWordCount();
        }
        this.wordCount = wordCount;
        this.offsetBucketDecorators = new OffsetBucketDecorator[buckets.length];
        for (int i = 0; i < buckets.length; i++) {
            this.offsetBucketDecorators[i] = new OffsetBucketDecorator(buckets[i], startIndexes[i]);
        }
        Log.i(TAG, "wordCount = " + this.wordCount + ", startIndexes = " + Arrays.toString(startIndexes));
    }

    public Bucket getBucket(int index) {
        return buckets[index];
    }

    public int getWordCount() {
        return wordCount;
    }

    public OffsetBucketDecorator findBucket(int wordIndex) {
        if (wordIndex >= wordCount) {
            throw new IllegalArgumentException("wordIndex > wordCount");
        }

        // With starts 0, 3, 3, index 5 misses with insertion point 3, and the two decrements below
        // give bucket 2. Index 3 may hit either bucket 1 or 2, and the loop below settles on 2.
        int pos = Arrays.binarySearch(startIndexes, wordIndex);
        if (pos < 0) {
            // A miss returns -(insertion point) - 1; this and the two decrements leave the last
            // bucket starting below wordIndex.
            pos = -pos;
            if (pos - 1 == 0) {
                throw new AssertionError(); // due to startIndexes[0] == 0, and wordIndex >= startIndex[0], binarySearch should return something >= 0
            }
            pos--;
            pos--;
        }
        // we need to get to the end of the serie of words with the same start index
        // otherwise we will only see the 1st bucket (typically empty)
        final int len = buckets.length;
        while (pos < len - 1 && startIndexes[pos + 1] == startIndexes[pos]) {
            pos++;
        }
        if (offsetBucketDecorators[pos].getWordCount() == 0) { // warn each time
            Log.e(TAG, "findBucket(int) returning an empty bucket: wordIndex=" + wordIndex + ", pos=" + pos + ", bucket=" + offsetBucketDecorators[pos]);
        }
        return offsetBucketDecorators[pos];
    }

    public OffsetBucketDecorator findBucket(Query query) {
        BucketDef bucketDef = scheme.findBucket(query);
        // Assumes the BucketDef indexes line up with the order of the buckets array.
        return offsetBucketDecorators[bucketDef.getIndex()];
    }
}
