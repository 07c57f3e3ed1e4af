/*
 * Hands out a fixed array of verb forms in consecutive slices. extract returns the next slice and
 * advances the position, and hasMore reports whether unread forms remain.
 */
package com.talravio.android.dictionary.model.conjugations;

public class FormExtractor {

    /**
     * Index of the next unread form; it only increases, by the size of each extract.
     */
    private int start = 0;
    private final String[] forms;

    public FormExtractor(String[] forms) {
        super();
        if (forms == null) {
            throw new NullPointerException("forms is null");
        }
        this.forms = forms;
    }

    public String[] extract(int size) {
        // Example: with 10 forms and start 8, extract(3) throws because 11 > 10, and start stays
        // 8. extract(0) returns an empty array, and a negative size passes this check but fails
        // when the array is created.
        if (start + size > forms.length) {
            throw new IllegalArgumentException("Not enough forms to read " + size + " starting from " + start + ", only have " + forms.length + " forms");
        }
        String[] extractedForms = new String[size];
        // The slice is copied into a new array, so changes to it do not reach the stored forms.
        System.arraycopy(forms, start, extractedForms, 0, size);
        start += size;
        return extractedForms;
    }

    public boolean hasMore() {
        return start < forms.length;
    }
}
