package com.talravio.android.dictionary.activities;

/**
 * One web source the online lookup screen shows as a tab: its id (remembered as the preferred
 * source), the tab label and the page URL for the word.
 */
public class OnlineLookupSource {
    private final String id;
    private final String label;
    private final String url;

    public OnlineLookupSource(String id, String label, String url) {
        this.id = id;
        this.label = label;
        this.url = url;
    }

    public String getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public String getUrl() {
        return url;
    }
}
