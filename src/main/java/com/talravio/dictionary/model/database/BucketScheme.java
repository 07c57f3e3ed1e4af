/*
 * Splits the key space into buckets at sorted letter-prefix boundaries and maps a normalized query
 * to its bucket by binary search. implement loads a bucket set from each source under this same
 * scheme. It then combines the buckets at each position across sources and wraps the result in a
 * MultiSliceBucket. Every source set must have one bucket per BucketDef.
 */
package com.talravio.dictionary.model.database;

import android.util.Log;

import com.talravio.dictionary.model.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BucketScheme {
    private static final String TAG = "BucketScheme";

    /**
     * The trailing numbers are 1-based positions.
     */
    private final static String[] ENGLISH_LETTERS = new String[] {
            "a", // 1
            "b", // 2
            "c", // 3
            "d", // 4
            "e", // 5
            "f", // 6
            "g", // 7
            "h", // 8
            "i", // 9
            "j", // 10
            "k", // 11
            "l", // 12
            "m", // 13
            "n", // 14
            "o", // 15
            "p", // 16
            "q", // 17
            "r", // 18
            "s", // 19
            "t", // 20
            "u", // 21
            "v", // 22
            "w", // 23
            "x", // 24
            "y", // 25
            "z"  // 26
    };

    private final BucketDef[] bucketDefs;
    private final String[] boundaries;

    /**
     * Depth 1 gives 26 boundaries and 27 buckets. Depth 2 gives 26+676=702 boundaries and 703
     * buckets.
     */
    public static BucketScheme ofDepth(int boundaryDepth) {
        String[] boundaries = createBoundaries(boundaryDepth, ENGLISH_LETTERS);
        Log.i(TAG, "Boundaries: " + StringUtils.join(boundaries, ":"));
        return new BucketScheme(boundaries);
    }

    private static String[] createBoundaries(int boundaryDepth, String[] letters) {
        List<String> boundaries = new ArrayList<String>();
        addBoundaries(letters, "", boundaries, boundaryDepth);
        return boundaries.toArray(new String[boundaries.size()]);
    }

    /**
     * Recursion runs depth-first, so the output is "a", "aa", "ab", …, "az", "b", …, which is
     * already in ascending string order. The binary search in findBucket depends on that order.
     */
    private static void addBoundaries(String[] bits, String prefix, List<String> boundaries, int depth) {
        if (depth == 0) {
            return;
        }
        for (int i = 0, len = bits.length; i < len; i++) {
            String bit = bits[i];
            String newPrefix = prefix + bit;
            boundaries.add(newPrefix);
            addBoundaries(bits, newPrefix, boundaries, depth - 1);
        }
    }

    /**
     * Bucket i spans boundaries[i-1] up to boundaries[i]. The first bucket has no start and the
     * last has no end, so at depth 1 they are #0 ^..a, #1 a..b, …, #26 z..$.
     */
    private static BucketDef[] createBucketDefs(String[] boundaries) {
        int count = boundaries.length + 1;
        BucketDef[] def = new BucketDef[count];
        for (int i = 0; i < count; i++) {
            String start = i == 0 ? null : boundaries[i - 1];
            String end = i < boundaries.length ? boundaries[i] : null;
            def[i] = new BucketDef(i, start, end);
        }
        return def;
    }

    private BucketScheme(String[] boundaries) {
        if (boundaries == null) {
            throw new NullPointerException("boundaries is null");
        }
        this.boundaries = boundaries;
        this.bucketDefs = createBucketDefs(boundaries);
        if (boundaries.length + 1 != this.bucketDefs.length) {
            throw new AssertionError("boundaries.length + 1 != buckets.length");
        }
    }

    public BucketDef[] getBucketDefs() {
        return bucketDefs;
    }

    public BucketSet createBucketSet(Bucket[] buckets) {
        return new BucketSet(this, buckets);
    }

    /**
     * For each bucket position, the buckets at that position in every source's set are merged or
     * reused. The result holds one bucket per BucketDef.
     */
    public Bucket implement(Source[] sources, boolean alwaysMerge) {
        BucketSet[] bucketSets = createSourceBuckets(sources);
        final int bucketCount = bucketDefs.length;
        Bucket[] buckets = new Bucket[bucketCount];
        for (int i = 0; i < bucketCount; i++) {
            BucketDef bucketDef = bucketDefs[i];
            Bucket[] bucketsToBeMerged = extractBuckets(bucketSets, i);
            Bucket bucket = createBucket(bucketDef, bucketsToBeMerged, alwaysMerge);
            buckets[i] = bucket;
        }
        BucketSet set = new BucketSet(this, buckets);
        return new MultiSliceBucket(set);
    }

    private static Bucket[] extractBuckets(BucketSet[] bucketSets, int index) {
        Bucket[] result = new Bucket[bucketSets.length];
        for (int i = 0; i < bucketSets.length; i++) {
            result[i] = bucketSets[i].getBucket(index);
        }
        return result;
    }

    private BucketSet[] createSourceBuckets(Source[] bucketSources) {
        final int count = bucketSources.length;
        BucketSet[] bucketSets = new BucketSet[count];
        for (int i = 0; i < count; i++) {
            Source src = bucketSources[i];
            bucketSets[i] = src.loadBuckets(this);
        }
        return bucketSets;
    }

    /**
     * Returns null both when no bucket and when more than one bucket has words.
     */
    private static Bucket findSingleNonEmptyBucket(Bucket[] buckets) {
        Bucket theOnlyNonEmptyBucket = null;
        for (Bucket bucket : buckets) {
            if (bucket.getWordCount() > 0) {
                if (theOnlyNonEmptyBucket != null) {
                    return null;
                }
                theOnlyNonEmptyBucket = bucket;
            }
        }
        return theOnlyNonEmptyBucket;
    }

    /**
     * A MergeBucket is avoided when there is one source, or, unless alwaysMerge is set, when only
     * one source has words in this range.
     */
    private Bucket createBucket(BucketDef bucketDef, Bucket[] bucketsToBeMerged, boolean alwaysMerge) {
        // the only bucket - return it
        if (bucketsToBeMerged.length == 1) {
            return bucketsToBeMerged[0];
        } else {
            if (!alwaysMerge) {
                // all buckets are empty except for 1
                Bucket theOnlyNonEmptyBucket = findSingleNonEmptyBucket(bucketsToBeMerged);
                if (theOnlyNonEmptyBucket != null) {
                    return theOnlyNonEmptyBucket;
                }
            }
            return new MergeBucket(bucketDef, bucketsToBeMerged);
        }
    }

    public BucketDef findBucket(Query query /* note: normalized query! */) {
        final int len = boundaries.length;
        // An exact hit on boundary k selects bucket k+1, because a bucket's start is inclusive. A
        // miss selects the bucket at the insertion point. At depth 1, "a" is found at 0 and
        // selects bucket 1, "ab" inserts at 1 and selects bucket 1, and "0" inserts at 0 and
        // selects bucket 0.
        int offs = Arrays.binarySearch(boundaries, query.normalized);
        if (offs < 0) {
            offs = -offs - 1;
            // A key past the last boundary goes to the last bucket, which has no end.
            if (offs >= len) {
                offs = len;
            }
        } else {
            offs = offs + 1;
        }
        return bucketDefs[offs];
    }

    public int getBucketCount() {
        return bucketDefs.length;
    }
}
