/*
 * Presents MemoryWords gathered from other buckets as one sorted bucket. The constructor clones
 * the array and sorts it by each word's search key. Every read other than wordAtIndex is forwarded
 * to the word's original bucket at the index stored with it.
 */
package com.talravio.dictionary.model.database;

import com.talravio.dictionary.model.translation.TranslationArticle;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Words held in memory, sorted by search word (stable, so words with equal keys keep their given
 * order). Translations and conjugations are read from each word's original bucket.
 */
public class MemoryBucket extends BinarySearchFlatBucket {
    private final MemoryWord[] words;

    public MemoryBucket(MemoryWord[] words) {
        // Cloning first leaves the caller's array in its given order.
        this.words = words.clone();
        Arrays.sort(this.words, new Comparator<MemoryWord>() {
            @Override
            public int compare(MemoryWord a, MemoryWord b) {
                return a.word.getSearchWord().compareTo(b.word.getSearchWord());
            }
        });
    }

    @Override
    public int getWordCount() {
        return words.length;
    }

    @Override
    public Article wordAtIndex(int index) {
        checkBoundaries(index);
        return words[index].word;
    }

    @Override
    public TranslationArticle translationAtIndex(int index) {
        checkBoundaries(index);
        // Forwards with the word's index in its original bucket, not this bucket's index. Sorting
        // changed positions, so index 0 here may be index 57 there.
        return words[index].bucket.translationAtIndex(words[index].index);
    }

    @Override
    public String conjugationAtIndex(int index) {
        checkBoundaries(index);
        return words[index].bucket.conjugationAtIndex(words[index].index);
    }

    @Override
    public boolean hasTranslationAtIndex(int index) {
        checkBoundaries(index);
        return words[index].bucket.hasTranslationAtIndex(words[index].index);
    }

    @Override
    public boolean hasConjugationAtIndex(int index) {
        // The bounds check here covers only this bucket's range. The original bucket applies its
        // own rules to the stored index.
        checkBoundaries(index);
        return words[index].bucket.hasConjugationAtIndex(words[index].index);
    }
}
