/*
 * Abstract base for a sorted word index searched by normalized key. Subclasses supply
 * indexOfWord(Query), wordAtIndex, getWordCount and per-index translation and conjugation access.
 * On top of these, the base turns a prefix into an index range by looking up the prefix and its
 * successor key. It also draws a random sample of articles from that range, optionally skipping
 * words that also occur in a second bucket.
 */
package com.talravio.dictionary.model.database;

import android.util.Log;

import com.talravio.dictionary.model.translation.TranslationArticle;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * A sorted collection of words that can be searched by normalized key.
 */
public abstract class Bucket implements BasicIndex {
    /**
     * Limits how many shuffled candidates loadSample inspects. The loop stops once attempt exceeds
     * this value, so at most 21 candidates are examined. It is also the threshold for giving up
     * early when the expected attempts per item are too high.
     */
    protected static final int EXTENDED_RESULT_LIST_MAX_ATTEMPTS = 20;
    private static final String TAG = "Bucket";

    /**
     * Character ordering used by succ to step a key's last character. Digits come before letters
     * here, as they do under String.compareTo.
     */
    public static final String ORDER = "0123456789abcdefghijklmnopqrstuvwxyz";

    /**
     * A bare key is looked up in BEST_GUESS mode with no language or source.
     */
    public final int indexOfWord(String normalizedWord) {
        return indexOfWord(new Query(normalizedWord, null, null, SearchMode.BEST_GUESS));
    }

    /**
     * Matches word, source language and source exactly.
     */
    public final int indexOfWord(IWord word) {
        return indexOfWord(new Query(word.getWord(), word.getSourceLanguage(), word.getSource(), SearchMode.EXACT));
    }

    /**
     * Start is where the prefix would begin and end is where its successor would begin, so every
     * key that starts with the prefix sorts between them. For example, "ca" spans up to "cb".
     */
    public IndexRange rangeOfQuery(String normalizedWordQuery) {
        final int start = indexOfWord(new Query(normalizedWordQuery, null, null, SearchMode.STRICT_BOUNDARY));
        final int end = indexOfWord(new Query(succ(normalizedWordQuery), null, null, SearchMode.STRICT_BOUNDARY));
        return new IndexRange(start, end);
    }

    public Sample loadSample(String normalizedWordQuery, int maxWords, Bucket excludeNonInflections) {
        final IndexRange searchIndex = rangeOfQuery(normalizedWordQuery);
        final int count = searchIndex.getCount();
        final int startIndex = searchIndex.getStart();
        final int endIndex = searchIndex.getEnd();
        Log.i(TAG, String.format("Sampling results for '%s', startIndex=%d, endIndex=%d, count=%d, limit=%d", normalizedWordQuery, startIndex, endIndex, count, maxWords));
        // A negative count only logs a warning. The count > 0 test below then returns an empty
        // sample.
        if (count < 0) {
            Log.i(TAG, "WARNING: count < 0, surviving but with some dignity lost :-)");
        }
        if (count > 0 && maxWords != 0) {
            int sampleCount = count;
            if (excludeNonInflections != null) {
                // Counts the same prefix range in the exclusion bucket to estimate how much of
                // this range will be skipped.
                final int excludedCount = excludeNonInflections.rangeOfQuery(normalizedWordQuery).getCount();
                if (excludedCount > 0) {
                    // If the excluded words are at least as many as the matches, nothing is
                    // sampled.
                    if (count <= excludedCount) {
                        Log.i(TAG, String.format("Sampling for '%s': count = excludedCount = %d", normalizedWordQuery, count));
                        return Sample.empty();
                    }
                    final int notExcludedCount = count - excludedCount;
                    // the reported count leaves out the excluded words
                    sampleCount = notExcludedCount;
                    double probThatOneItemIsExcluded = (double) excludedCount / count;
                    // This is the number of tries after which the chance of having seen only
                    // excluded words falls to 1%. For count=100 and excluded=80, p=0.8 and
                    // ln(0.01)/ln(0.8)≈20.6, which rounds to 21 and exceeds 20, so the method
                    // returns tooMany(20). With excluded=50, p=0.5 gives 7 and sampling proceeds.
                    long expectedAttemptsPerItem = Math.round(Math.log(0.01) / Math.log(probThatOneItemIsExcluded));
                    Log.i(TAG, String.format("Sampling for '%s': count=%d excludedCount=%d expectedAttemptsPerItem=%d", normalizedWordQuery, count, excludedCount, expectedAttemptsPerItem));
                    if (expectedAttemptsPerItem > EXTENDED_RESULT_LIST_MAX_ATTEMPTS) {
                        Log.i(TAG, String.format("Sampling for '%s': expectedAttemptsPerItem=%d is greater than EXTENDED_RESULT_LIST_MAX_ATTEMPTS, won't bother trying", normalizedWordQuery, expectedAttemptsPerItem, EXTENDED_RESULT_LIST_MAX_ATTEMPTS));
                        return Sample.tooMany(notExcludedCount);
                    }
                } else {
                    Log.i(TAG, String.format("Sampling for '%s': count=%d excludedCount=%d", normalizedWordQuery, count, excludedCount));
                }
            }
            // Every index of the range is listed and then shuffled, so candidates are drawn
            // without repetition. The array size grows with the match count.
            int[] indices = new int[count];
            for (int offset = 0; offset < count; offset++) {
                indices[offset] = startIndex + offset;
            }
            shuffle(indices);
            int limit = Math.min(maxWords, count);
            List<Article> results = new ArrayList<Article>(limit);
            boolean complete = false;
            int attempt = 0;
            while (true) {
                // The sample is complete when the limit is filled or every candidate has been
                // tried. This is checked before the attempt cap, so a small range finishes as
                // complete.
                if (results.size() >= limit || attempt >= count) {
                    complete = true;
                    break;
                }
                // Stopping here leaves complete false, marking the sample as partial.
                if (attempt > EXTENDED_RESULT_LIST_MAX_ATTEMPTS) {
                    break;
                }
                int i = indices[attempt++];
                Article a = wordAtIndex(i);
                int excludedIndex = -1;
                // A candidate is skipped when the exclusion bucket holds an exact match on word,
                // language and source.
                if (excludeNonInflections != null && (excludedIndex = excludeNonInflections.indexOfWord(new Query(a.getWord(), a.getSourceLanguage(), a.getSource(), SearchMode.EXACT))) != -1) {
                    Log.i(TAG, String.format("Sampling results for '%s': attempt=%d index=%d word='%s' SKIP exclusionIndex=%d", normalizedWordQuery, attempt, i, a.getWord(), excludedIndex));
                } else {
                    Log.i(TAG, String.format("Sampling results for '%s': attempt=%d index=%d word='%s' MATCH", normalizedWordQuery, attempt, i, a.getWord()));
                    results.add(a);
                }
            }
            // sampleCount is the full match count, or the count minus the excluded words when an
            // exclusion bucket had overlap.
            return new Sample(complete, sampleCount, results);
        } else {
            return Sample.empty();
        }
    }

    // successor of the normalized key (String) to be used in searching for a range of words matching "normalizedWord"
    public static String succ(String normalizedWord) {
        // The last character is bumped to its next ORDER character: "ca" becomes "cb" and "a9"
        // becomes "aa". If that character is 'z' or not in ORDER, "zzzzzz" is appended instead, so
        // "caz" becomes "cazzzzzz". An empty key fails at charAt(-1).
        int len = normalizedWord.length();
        int pos = ORDER.indexOf(normalizedWord.charAt(len - 1));
        if (pos >= 0 &&  pos < ORDER.length() - 1) {
            return (normalizedWord.substring(0, len - 1) + ORDER.charAt(pos + 1));
        } else {
            return normalizedWord + "zzzzzz";
        }
    }

    public abstract TranslationArticle translationAtIndex(int index);

    public abstract String conjugationAtIndex(int index);

    public abstract boolean hasTranslationAtIndex(int index);

    public abstract boolean hasConjugationAtIndex(int index);

    /**
     * Fisher–Yates shuffle in place with a new Random for each call. Each position i swaps with a
     * random position in 0..i.
     */
    public static void shuffle(int[] sample) {
        Random rnd = new Random();

        for (int i = sample.length - 1; i > 0; i--)
        {
            int index = rnd.nextInt(i + 1);
            // Simple swap
            int tmp = sample[index];
            sample[index] = sample[i];
            sample[i] = tmp;
        }
    }

    public abstract int indexOfWord(Query query);

    public Bucket split(String firstSplitKey, String secondSplitKey) {
        return new SubBucket(this, firstSplitKey, secondSplitKey);
    }

    public boolean hasIndex(int index) {
        return index < getWordCount();
    }

    /**
     * Returns a MemoryWord array corresponding to all entries in the bucket, in order.
     *
     * @return the array.
     */
    public MemoryWord[] loadAllWords() {
        // Wraps every entry with its bucket and index, so all words are loaded into memory at
        // once.
        int count = getWordCount();
        MemoryWord[] result = new MemoryWord[count];
        for (int i = 0; i < count; i++) {
            result[i] = new MemoryWord(this, i, wordAtIndex(i));
        }
        return result;
    }

    /**
     * Valid indexes are 0 to getWordCount()-1. Anything else throws IllegalArgumentException.
     */
    protected void checkBoundaries(int index) {
        if (index < 0) {
            throw new IllegalArgumentException("index < 0: " + index + " in " + this);
        }
        if (index >= getWordCount()) {
            throw new IllegalArgumentException("index >= count: " + index + " in " + this);
        }
    }
}
