package com.talravio.dictionary.model.database;

/**
 * How a Query matches the keys of a bucket.
 */
public enum SearchMode {
    /** The very word, language and source; -1 if absent. */
    EXACT(true, false),
    /** Like EXACT, but the word may differ in case (and, through the key, in diacritics). */
    EXACT_EXCEPT_CASE_AND_DIACRITICS(true, true),
    /** The first entry of the matching key, else the neighbour sharing the longer prefix. */
    BEST_GUESS(false, false),
    /** The position of the first key greater than or equal to the query (may be the count). */
    STRICT_BOUNDARY(false, false);

    private final boolean exact;
    private final boolean folded;

    SearchMode(boolean exact, boolean folded) {
        this.exact = exact;
        this.folded = folded;
    }

    public boolean isExact() {
        return exact;
    }

    public boolean isCaseAndDiacriticsFoldedSearch() {
        return folded;
    }

    public boolean strictlyGreaterOrEqual() {
        return this == STRICT_BOUNDARY;
    }
}
