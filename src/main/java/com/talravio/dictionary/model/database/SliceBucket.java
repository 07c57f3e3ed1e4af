/*
 * Exposes count words of another bucket starting at startIndex, adding startIndex to every index
 * before delegating. indexOfWord runs the search on the whole bucket and maps the position back
 * into the range, clamping to its ends for non-exact searches.
 */
package com.talravio.dictionary.model.database;

import com.talravio.dictionary.model.translation.TranslationArticle;

public class SliceBucket extends Bucket {
    private final Bucket bucket;
    private final int startIndex;
    private final int count;

    public SliceBucket(Bucket bucket, int startIndex, int count) {
        super();
        if(bucket == null)
            throw new NullPointerException("bucket is null");
        this.bucket = bucket;
        this.startIndex = startIndex;
        this.count = count;
        // The range must end at or before the parent's last word: a parent count of 10 allows
        // start 7 with count 3.
        if(startIndex + count > bucket.getWordCount())
            throw new IllegalArgumentException(
                    "startIndex + count > bucket.getWordCount(): " +
                    startIndex + " + " + count + " > " +
                    bucket.getWordCount());
    }

    @Override
    public String toString() {
        return "Slice(" + bucket + " s=" + startIndex + " c=" + count + ")";
    }

    public int getWordCount() {
        return count;
    }

    public Article wordAtIndex(int index) {
        checkBoundaries(index);
        return bucket.wordAtIndex(index + startIndex);
    }

    public TranslationArticle translationAtIndex(int index) {
        checkBoundaries(index);
        return bucket.translationAtIndex(index + startIndex);
    }

    //for conjugations
    @Override
    public String conjugationAtIndex(int index) {
        checkBoundaries(index);
        return bucket.conjugationAtIndex(index + startIndex);
    }

    public boolean hasTranslationAtIndex(int index) {
        checkBoundaries(index);
        return bucket.hasTranslationAtIndex(index + startIndex);
    }

    //for conjugations
    @Override
    public boolean hasConjugationAtIndex(int index) {
        checkBoundaries(index);
        return bucket.hasConjugationAtIndex(index + startIndex);
    }

    public int indexOfWord(Query query) {
        int index = bucket.indexOfWord(query);
        // A negative result from the parent is passed through unchanged.
        if(index < 0) return index;
        // A hit before the range maps to 0, or to -1 for an exact search. A hit past the range
        // maps to -1 for an exact search, to count (one past the end) when the mode wants a
        // strictly greater-or-equal position, and otherwise to the last position, or to 0 when the
        // slice is empty. Example: with start 5 and count 3, a parent hit at 9 gives 3 or 2.
        if(index < startIndex) {
            return query.searchMode.isExact() ? -1 : 0;
        } else if(index >= startIndex + count) {
            if(query.searchMode.isExact()) {
                return -1;
            } else if(query.searchMode.strictlyGreaterOrEqual()) {
                return count;
            } else {
                return count != 0 ? count - 1 : 0;
            }
        } else {
            return index - startIndex;
        }
    }
}
