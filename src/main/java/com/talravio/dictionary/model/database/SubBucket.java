/*
 * Presents the words of a master bucket whose keys fall between start (inclusive) and end
 * (exclusive), where null leaves that side open. The bounds are normalized once in the
 * constructor. On the first read, their positions in the master are found by boundary searches and
 * cached, and every read then shifts its index by startIndex. split returns a new, narrower view
 * on the same master.
 */
package com.talravio.dictionary.model.database;

import android.util.Log;

import com.talravio.dictionary.model.platform.PlatformUtil;
import com.talravio.dictionary.model.translation.TranslationArticle;

public class SubBucket extends Bucket {

    private static final String TAG = "Split.SubBucket";

    private final Bucket master;
    private final String start;
    private final String end;
    private int startIndex;
    private int wordCount;
    private boolean boundaryComputed;
    
    public SubBucket(Bucket master, String start, String end) {
        super();
        if(master == null) 
            throw new NullPointerException("master is null");
        // This check uses the raw bounds; computeBoundary compares the normalized ones again and
        // treats start >= end as empty.
        if(start != null && end != null && start.compareTo(end) > 0)
            throw new IllegalArgumentException("start > end (start = '" +
                    start + "', end = '" + end + "')");
        this.master = master;
        this.start = start == null ? null : PlatformUtil.normalize(start, null);
        this.end = end == null ? null : PlatformUtil.normalize(end, null);
    }
    
    public int getWordCount() {
        computeBoundary();
        return wordCount;
    }

    public Article wordAtIndex(int index) {
        computeBoundary();
        return master.wordAtIndex(startIndex + index);
    }

    public TranslationArticle translationAtIndex(int index) {
        computeBoundary();
        return master.translationAtIndex(startIndex + index);
    }

    //for conjugations
    @Override
    public String conjugationAtIndex(int index) {
        computeBoundary();
        return master.conjugationAtIndex(startIndex + index);
    }

    public boolean hasTranslationAtIndex(int index) {
        computeBoundary();
        return master.hasTranslationAtIndex(startIndex + index);
    }

    //for conjugations
    @Override
    public boolean hasConjugationAtIndex(int index) {
        computeBoundary();
        return master.hasConjugationAtIndex(startIndex + index);
    }

    /**
     * A query outside the bounds is answered from the normalized query alone. Before start gives
     * 0, or -1 if exact. At or past end gives wordCount, the last position, or -1, depending on
     * the search mode.
     */
    public int indexOfWord(Query query) {
        computeBoundary();
        if(isBeforeStartBoundary(query.normalized)) {
            return query.searchMode.isExact() ? -1 : 0;
        } else if(isAfterEndBoundary(query.normalized)) {
            if(query.searchMode.isExact()) {
                return -1;
            } else if(query.searchMode.strictlyGreaterOrEqual()) {
                return wordCount;
            } else {
                return wordCount != 0 ? wordCount - 1 : 0;
            }
        } else {
            // A master hit outside the cached range counts as not found.
            int index = master.indexOfWord(new Query(query.word, query.language, null, query.searchMode));
            if(index < 0) return index;
            if(index < startIndex || index >= startIndex + wordCount) return -1;
            return index - startIndex;
        }
    }
    
    protected boolean isAfterEndBoundary(String word) {
        return end != null && word.compareTo(end) >= 0;
    }
    
    protected boolean isBeforeStartBoundary(String word) {
        return start != null && word.compareTo(start) < 0; 
    }

    private void computeBoundary() {
        if(boundaryComputed) {
            return;
        }
        // This flag is set before the searches, so a search that throws is not retried and leaves
        // the fields as they stood.
        boundaryComputed = true;
        if(start != null && end != null && start.compareTo(end) >= 0) {
            startIndex = 0;
            wordCount = 0;
        } else {
            if(start != null) {
                startIndex = master.indexOfWord(new Query(start, null, null, SearchMode.STRICT_BOUNDARY));
            } else {
                startIndex = 0;
            }
            int endIndex;
            if(end != null) {
                endIndex = master.indexOfWord(new Query(end, null, null, SearchMode.STRICT_BOUNDARY));
                // Example: a start position of 8 and an end position of 5 give wordCount 0 rather
                // than -3.
                if(endIndex < startIndex) {
                    // Create empty slice.
                    endIndex = startIndex;
                }
            } else {
                endIndex = master.getWordCount();
            }
            wordCount = endIndex - startIndex;
        }

        // debug metric
        StackTraceElement[] stack = new Exception().fillInStackTrace().getStackTrace();
        final int caller = 1;
        final int callerOfCaller = 2;
        Log.i(TAG,
                toString() + " computed from " + 
                stack[caller].getMethodName() + 
                ", called by " + 
                stack[callerOfCaller].getClassName() + "." + 
                stack[callerOfCaller].getMethodName()
                );
    }
    
    @Override
    public String toString() {
        return  "SubBucket(" + 
        (start == null ? "^" : start) + ".." + 
        (end == null ? "$" : end) + " s=" + 
        (boundaryComputed ? startIndex : "?") + " e=" + 
        (boundaryComputed ? wordCount : "?") + ")";
    }    
    
    @Override
    public Bucket split(String newStart, String newEnd) {
        String start = (newStart == null || isBeforeStartBoundary(newStart)) ?
                this.start : newStart;
        String end = (newEnd == null || isAfterEndBoundary(newEnd)) ?
                this.end : newEnd; 
        return new SubBucket(master, start, end);
    }
}
