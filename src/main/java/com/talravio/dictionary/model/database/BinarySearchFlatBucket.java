/*
 * Finds words in a bucket whose entries are reached by position through wordAtIndex and ordered so
 * that query.compareTo can binary-search them. indexOfAnyMatchingWord locates one matching
 * position, or a nearby one when nothing compares equal. indexOfWord then moves to the first entry
 * sharing that search word and, in exact mode, filters the run of equal search words by spelling,
 * language and source. Storage of translations and conjugations is left to subclasses.
 */
package com.talravio.dictionary.model.database;

import com.talravio.dictionary.model.Language;
import com.talravio.dictionary.model.translation.TranslationArticle;
import com.talravio.dictionary.model.util.TranslationUtil;

public abstract class BinarySearchFlatBucket extends Bucket {
    @Override
    public final int indexOfWord(Query query) {
        int indexOfAnyMatch = indexOfAnyMatchingWord(query);
        int count = getWordCount();
        // An out-of-range result skips the refinement and is returned unchanged. Examples are -1
        // from an empty bucket in approximate mode, or count when a strict search passes the last
        // word.
        if (indexOfAnyMatch >= 0 && indexOfAnyMatch < count) {
            // Logic below will find the first word out of identical words (which have different potential meanings).
            IWord matchingWord = wordAtIndex(indexOfAnyMatch);
            String matchSearchWord = matchingWord.getSearchWord();
            // Search backwards to find the first such match:
            int first = indexOfAnyMatch;
            while (first > 0) {
                IWord prevWord = wordAtIndex(first - 1);
                String normalizedPrevWord = prevWord.getSearchWord();
                if (normalizedPrevWord.equals(matchSearchWord)) {
                    --first;
                } else {
                    break;
                }
            }
            if (query.searchMode.isExact()) {
                // Search forwards to find the last match:
                int last = indexOfAnyMatch;
                while (last < count - 1) {
                    IWord nextWord = wordAtIndex(last + 1);
                    String normalizedNextWord = nextWord.getSearchWord();
                    if (normalizedNextWord.equals(matchSearchWord)) {
                        ++last;
                    } else {
                        break;
                    }
                }

                // Search also by language and source:
                Language queryLanguage = query.language;
                IWordSource querySource = query.wordSource;
                // The first entry in the run wins if it matches three checks: the query spelling
                // (ignoring case only in folded mode), the query language if one is given, and the
                // query source unless that source is unknown. Language and source are compared by
                // identity.
                for (int i = first; i <= last; i++) {
                    IWord word = wordAtIndex(i);
                    String candidateWord = word.getWord();
                    candidate: {
                        if (query.searchMode.isCaseAndDiacriticsFoldedSearch()) {
                            if (!candidateWord.equalsIgnoreCase(query.word)) {
                                break candidate;
                            }
                        } else {
                            if (!candidateWord.equals(query.word)) {
                                break candidate;
                            }
                        }
                        if (queryLanguage != null) {
                            if (word.getSourceLanguage() != queryLanguage) {
                                break candidate;
                            }
                        }
                        if (!querySource.isUnknown()) {
                            if (querySource != word.getSource()) {
                                break candidate;
                            }
                        }
                        return i;
                    }
                }
                // Not found:
                return -1;
            }
            // Non-exact modes return the start of the run without filtering.
            indexOfAnyMatch = first;
        }
        return indexOfAnyMatch;
    }
    
    /**
     * This is a binary search on query.compareTo that returns the pivot on an exact hit. Otherwise
     * lowerBound ends at the first entry greater than the query, which may equal count, and
     * upperBound at the entry before it, which may be -1. Strict mode returns lowerBound as it
     * stands.
     */
    private final int indexOfAnyMatchingWord(Query query) {
        int count = getWordCount();
        int lowerBound = 0;
        int upperBound = count - 1;
        
        while (lowerBound <= upperBound) {
            int pivot = (lowerBound + upperBound) / 2;
            IWord pivotWord = wordAtIndex(pivot);
            
            int compareResult = query.compareTo(pivotWord);
            if (compareResult < 0) {
                upperBound = pivot - 1;
            } else if (compareResult > 0) {
                lowerBound = pivot + 1;
            } else {
                // compareResult == 0
                return pivot;
            }
        }
        // Assert: upperBound == lowerBound - 1
        // Return lower or upper:
        if (query.searchMode.strictlyGreaterOrEqual()) {
            // Exact strictly greater or equal search:
            return lowerBound;
        } else {
            // In approximate mode the neighbour sharing more prefix with the normalized query is
            // chosen. The entry before wins only with a strictly longer prefix, so 4 against 5
            // gives lowerBound and a tie also gives lowerBound.
            boolean greaterExists = lowerBound < count;
            boolean lesserExists = upperBound >= 0;
            if (greaterExists && lesserExists) {
                String lowerWord = wordAtIndex(lowerBound).getSearchWord();
                String upperWord = wordAtIndex(upperBound).getSearchWord();
                int lowerPrefixLength = TranslationUtil.lengthOfPrefix(query.normalized, lowerWord);
                int upperPrefixLength = TranslationUtil.lengthOfPrefix(query.normalized, upperWord);
                if (upperPrefixLength > lowerPrefixLength) {
                    return upperBound;
                } else {
                    return lowerBound;
                }
            } else if (greaterExists) {
                return lowerBound;
            } else {
                // Word larger than any existing word: 
                return upperBound;
            }
        }
    }
    
    //===============================================
    // Abstract interface
    //===============================================
    @Override
    public abstract String conjugationAtIndex(int index);

    /**
     * Article passes positions obtained from indexOfWord to these methods, so they are expected to
     * address the same entries that wordAtIndex returns.
     */
    @Override
    public abstract boolean hasConjugationAtIndex(int index);

    @Override
    public abstract boolean hasTranslationAtIndex(int index);

    @Override
    public abstract TranslationArticle translationAtIndex(int index);
}
