package com.talravio.dictionary.model;

/**
 * What an update of the user's words from the cloud did: how many articles were added, changed
 * and deleted.
 */
public class UpdateStatistics {
    private final int added;
    private final int updated;
    private final int deleted;

    public UpdateStatistics(int added, int updated, int deleted) {
        this.added = added;
        this.updated = updated;
        this.deleted = deleted;
    }

    @Override
    public String toString() {
        return "added=" + added + ", updated=" + updated + ", deleted=" + deleted;
    }
}
