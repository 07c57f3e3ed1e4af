/*
 * Key range of one bucket, with start inclusive and end exclusive under String.compareTo. A null
 * bound means unbounded, shown as ^ or $ by description, for example "#1, a..b".
 */
package com.talravio.dictionary.model.database;

public class BucketDef {
    private final int index;
    private final String start;
    private final String end;

    public BucketDef(int index, String start /* incl*/, String end /* excl */) {
        this.index = index;
        this.start = start;
        this.end = end;
    }

    @Override
    public String toString() {
        return "BucketDef(" + description() + ")";
    }

    public String description() {
        return "#" + index + ", " + (start == null ? "^" : start) + ".." + (end == null ? "$" : end);
    }

    public int getIndex() {
        return index;
    }

    public boolean isAfterEndBoundary(String normalizedWord) {
        // A key equal to end is outside the range, but a key equal to start is inside.
        return end != null && normalizedWord.compareTo(end) >= 0;
    }

    public boolean isBeforeStartBoundary(String normalizedWord) {
        return start != null && normalizedWord.compareTo(start) < 0;
    }

    public boolean includes(String normalizedWord) {
        return !isBeforeStartBoundary(normalizedWord) && !isAfterEndBoundary(normalizedWord);
    }
}
