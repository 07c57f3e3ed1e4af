package com.talravio.dictionary.model.database;

/**
 * One phrase of a phrasebook category. Its code holds the English and the foreign text joined by
 * Database.SEP_3, e.g. "Good morning~~Buenos días", for bundled phrases and My Phrases alike.
 * The item index is the position in a bundled category, or the phrase id in My Phrases.
 */
public class PhrasebookItem {
    private final int category;
    private final int itemIndex;
    private final String en;
    private final String xx;

    public PhrasebookItem(int category, int itemIndex, String code) {
        this.category = category;
        this.itemIndex = itemIndex;
        String[] parts = code.split(Database.SEP_3, -1);
        this.en = parts[0];
        // A code without the separator has no foreign text.
        this.xx = parts.length > 1 ? parts[1] : "";
    }

    public int getItemIndex() {
        return itemIndex;
    }

    public String getEn() {
        return en;
    }

    public String getXx() {
        return xx;
    }
}
