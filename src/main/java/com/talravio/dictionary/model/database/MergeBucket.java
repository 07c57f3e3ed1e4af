/*
 * Presents several child buckets as one bucket whose words are the children's words concatenated
 * in array order. The word count is summed from the children once, in the constructor. Every
 * lookup first calls load, which copies all child words into a MemoryBucket, and then hands the
 * call to it, so searching and ordering follow MemoryBucket over the merged array.
 */
package com.talravio.dictionary.model.database;

import android.util.Log;

import com.talravio.dictionary.model.translation.TranslationArticle;

public class MergeBucket extends Bucket {

    private final Bucket[] buckets;
    private int wordCount;
    private final BucketDef bucketDef;

    private boolean loaded;
    private MemoryBucket memoryBucket;
    
    public MergeBucket(BucketDef bucketDef, Bucket[] buckets) {
        super();
        if(bucketDef == null)
            throw new NullPointerException("bucketDef is null");
        if(buckets == null)
            throw new NullPointerException("buckets is null");
        this.bucketDef = bucketDef;
        this.buckets = buckets;
        // The total is counted only here; later changes to a child's count reach neither this
        // value nor the array size used in load.
        updateWordCount();
    }

    private void updateWordCount() {
        int wc = 0;
        for(int i = 0; i < buckets.length; i++) {
            wc += buckets[i].getWordCount();
        }
        wordCount = wc;
    }
    
    public int getWordCount() {
        return wordCount;
    }

    public Article wordAtIndex(int index) {
        load();
        return memoryBucket.wordAtIndex(index);
    }

    public TranslationArticle translationAtIndex(int index) {
        load();
        return memoryBucket.translationAtIndex(index);
    }

    public String conjugationAtIndex(int index) {
        load();
        return memoryBucket.conjugationAtIndex(index);
    }

    public boolean hasTranslationAtIndex(int index) {
        load();
        return memoryBucket.hasTranslationAtIndex(index);
    }

    public boolean hasConjugationAtIndex(int index) {
        load();
        return memoryBucket.hasConjugationAtIndex(index);
    }

    public int indexOfWord(Query query) {
        load();
        return memoryBucket.indexOfWord(query);
    }

    
    /**
     * Succeeds at most once per instance; a load that throws is tried again on the next access.
     * The copy holds every word of every child in memory.
     */
    private void load() {
        if(loaded) return;
        Log.i("MergeBucket", "Loading " + bucketDef);
        int count = getWordCount();
        MemoryWord[] memoryWords = new MemoryWord[count];
        int index = 0;
        for(int i = 0; i < buckets.length; i++) {
            MemoryWord[] words = buckets[i].loadAllWords();
            // Children are placed back to back: with child counts 3 and 5, the second child's
            // words land at positions 3 to 7.
            System.arraycopy(words, 0, memoryWords, index, words.length);
            index += words.length;
        }
        // This catches a child whose loadAllWords returned fewer words than its getWordCount
        // reported; a child returning more would already have failed in arraycopy.
        if(index != count) throw new AssertionError("index != count");
        memoryBucket = new MemoryBucket(memoryWords);
        loaded = true;
    }
    
    
}
