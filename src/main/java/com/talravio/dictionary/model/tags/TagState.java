package com.talravio.dictionary.model.tags;

import java.util.List;

/**
 * The result of scanning a text for tag lists: the first error (null when well formed), the
 * distinct tags found and the text with its tag lists in canonical form.
 */
public class TagState {
    private final String error;
    private final List<String> tags;
    private final String normalizedText;

    public TagState(String error, List<String> tags, String normalizedText) {
        this.error = error;
        this.tags = tags;
        this.normalizedText = normalizedText;
    }

    public boolean isWellFormed() {
        return error == null;
    }

    public String getError() {
        return error;
    }

    public String getNormalizedText() {
        return normalizedText;
    }
}
