/*
 * Finds data records for every search word starting with a query, using three page files. The
 * index file begins with the word count, followed by one int per word giving that word's record
 * offset in searchWords. Each record holds an int offset into the data file and then the word as a
 * string. dataForQuery binary-searches the sorted words, widens the hit to the run of words
 * sharing the prefix, and returns their int arrays merged and sorted.
 */
package com.talravio.dictionary.model.database;

import com.talravio.dictionary.model.platform.PlatformUtil;
import com.talravio.dictionary.model.util.TranslationUtil;

public class PhrasesIndex {

    private static final int INDEX_REC_SIZE = 4;
    private static final int INDEX_PREFIX_SIZE = 4;

    /**
     * A searchWords record has the data offset at byte 0 and the zero-terminated word from byte 4.
     */
    private static final int WORDS_DATA_FIELD_OFF = 0;
    private static final int WORDS_SEARCHWORD_FIELD_OFF = 4;

    private final PageFile curIndex;
    private final PageFile searchWords;
    private final PageFile data;
    private final int wordCount;

    public PhrasesIndex(PageFile index, PageFile searchWords, PageFile data) {
        this.curIndex = index;
        this.searchWords = searchWords;
        this.data = data;
        wordCount = curIndex.intAtVirtual(0);
    }

    public int getWordCount() {
        return wordCount;
    }

    private int offsetOfWord(int index) {
        return curIndex.intAtVirtual(INDEX_PREFIX_SIZE + index * INDEX_REC_SIZE);
    }

    public int[] dataAtIndex(int index) {
        int off = offsetOfWord(index);
        int dataOffset = searchWords.intAtVirtual(off + WORDS_DATA_FIELD_OFF);
        return data.intArrayAtVirtual(dataOffset);
    }

    private String searchWordAtIndex(int index) {
        int off = offsetOfWord(index);
        return searchWords.stringAtVirtual(off + WORDS_SEARCHWORD_FIELD_OFF);
    }

    public int[] dataForQuery(String query) {
        int index = indexOfAnyMatchingWord(query);
        String w = searchWordAtIndex(index);
        // In sorted order, words with the query as prefix form one run beginning at the first word
        // not less than the query, so a non-matching nearest word means no match.
        if(!w.startsWith(query)) {
            return new int[0];
        }
        int start = index;
        // Widens outward one word at a time. For query "ab" in aa, ab, abc, abd, b, the search
        // hits index 1 and the run grows to indexes 1 to 3.
        while(start > 0) {
            w = searchWordAtIndex(start - 1);
            if(w.startsWith(query)) {
                start--;
            } else {
                break;
            }
        }
        int end = index;
        while(end < wordCount - 1) {
            w = searchWordAtIndex(end + 1);
            if(w.startsWith(query)) {
                end++;
            } else {
                break;
            }
        }
        int count = end - start + 1;
        int[][] data = new int[count][];
        int size = 0;
        for(int i = 0; i < count; i++) {
            int[] d = dataAtIndex(start + i);
            data[i] = d;
            size += d.length;
        }
        int[] res = new int[size];
        int offset = 0;
        for(int i = 0; i < count; i++) {
            int[] d = data[i];
            int l = d.length;
            System.arraycopy(d, 0, res, offset, l);
            offset += l;
        }
        // Arrays from different words are concatenated and then sorted as a whole; values shared
        // by several words stay duplicated.
        PlatformUtil.sort(res, 0, size);
        return res;
    }

    /**
     * Returns the index of an exact match. Otherwise it returns whichever neighbour of the
     * insertion point scores higher on TranslationUtil.lengthOfPrefix against word, taking the
     * following word on a tie. At either end of the list, it returns the only neighbour.
     */
    private int indexOfAnyMatchingWord(String word) {
        int i = 0, j = wordCount - 1;
        while(i <= j ) {
            int k = (i + j) / 2;
            String w = searchWordAtIndex(k);
            int cmp = word.compareTo(w);
            if(cmp < 0) {
                j = k - 1;
            } else if(cmp > 0) {
                i = k + 1;
            } else {
                return k;
            }
        }
        // At this point j < i
        boolean moreKeysGreaterThanWord = i < wordCount;
        boolean moreKeysLessThanWord = j >= 0;
        if(moreKeysGreaterThanWord && moreKeysLessThanWord) {
            String wi = searchWordAtIndex(i);
            String wj = searchWordAtIndex(j);
            int lci = TranslationUtil.lengthOfPrefix(word, wi);
            int lcj = TranslationUtil.lengthOfPrefix(word, wj);
            if(lcj > lci) {
                return j;
            } else {
                return i;
            }
        } else {
            if(moreKeysGreaterThanWord) {
                return i;
            } else {
                return j;
            }
        }
    }
}
