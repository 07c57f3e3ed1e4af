/*
 * Builds a searchable bucket from the user's custom articles. The constructor copies them, sorts
 * the copy by normalized word, then creates one Article per position. This keeps words[i] and
 * articles[i] describing the same entry, and every index-based read relies on that alignment. Each
 * word has a translation and none has a conjugation.
 */
package com.talravio.dictionary.model.database;

import com.talravio.dictionary.model.Direction;
import com.talravio.dictionary.model.platform.PlatformUtil;
import com.talravio.dictionary.model.translation.TranslationArticle;

import java.util.Arrays;
import java.util.Comparator;

/**
 * The user's words of one bucket definition, sorted by search word. User words have translations
 * and no conjugations.
 */
public class DictionaryBucket extends BinarySearchFlatBucket {
    private final BucketDef bucketDef;
    private final CustomArticle[] articles;
    private final Article[] words;

    public DictionaryBucket(Database database, IWordSource wordSource, BucketDef bucketDef, CustomArticle[] articles) {
        this.bucketDef = bucketDef;
        // Sorting a clone leaves the caller's array in its own order. Arrays.sort on objects is
        // stable, so articles with equal keys keep their input order.
        this.articles = articles.clone();
        Arrays.sort(this.articles, new Comparator<CustomArticle>() {
            @Override
            public int compare(CustomArticle a, CustomArticle b) {
                // The key is PlatformUtil.normalize of the word with the source language, the same
                // key Query compares against.
                return searchWord(a).compareTo(searchWord(b));
            }
        });
        // The parameter's length equals the clone's. Each Article gets the sorted entry's word and
        // languages plus the shared wordSource, keeping both arrays index-aligned.
        this.words = new Article[articles.length];
        for (int i = 0; i < words.length; i++) {
            Direction direction = this.articles[i].getDirection();
            words[i] = new Article(database, this.articles[i].getWord(), direction.getSrc(), direction.getDst(), wordSource);
        }
    }

    private static String searchWord(CustomArticle article) {
        return PlatformUtil.normalize(article.getWord(), article.getDirection().getSrc());
    }

    @Override
    public int getWordCount() {
        return words.length;
    }

    @Override
    public Article wordAtIndex(int index) {
        checkBoundaries(index);
        return words[index];
    }

    @Override
    public TranslationArticle translationAtIndex(int index) {
        checkBoundaries(index);
        return articles[index];
    }

    /**
     * There is no bounds check here, so any index, even an out-of-range one, returns the empty
     * string.
     */
    @Override
    public String conjugationAtIndex(int index) {
        return "";
    }

    @Override
    public boolean hasTranslationAtIndex(int index) {
        // The bounds check still runs, so an out-of-range index fails instead of returning true.
        checkBoundaries(index);
        return true;
    }

    @Override
    public boolean hasConjugationAtIndex(int index) {
        return false;
    }

    @Override
    public String toString() {
        return "DictionaryBucket(" + bucketDef.description() + " c=" + words.length + ")";
    }
}
