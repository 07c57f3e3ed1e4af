/*
 * Word source for the bundled data. Membership is answered by querying its master buckets, which
 * are set through setMasterBuckets.
 */
package com.talravio.dictionary.model.database;

import com.talravio.dictionary.model.Language;

import java.util.ArrayList;
import java.util.List;

public class BundledWordSource implements IWordSource {
    private List<BundledMasterBucket> masterBuckets = new ArrayList<BundledMasterBucket>();

    @Override
    public boolean contains(Language sourceLanguage, Language targetLanguage, String word) {
        for (BundledMasterBucket bucket : masterBuckets) {
            if (bucket.contains(sourceLanguage, targetLanguage, word)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isUnknown() {
        return false;
    }

    @Override
    public boolean isUserSource() {
        return false;
    }

    @Override
    public boolean isGoodOldBundledSource() {
        return true;
    }

    @Override
    public String getSourceId() {
        return "bundled";
    }

    /**
     * Replaces any previous buckets, so the list always holds exactly these two.
     */
    public void setMasterBuckets(BundledMasterBucket translationBucket, BundledMasterBucket conjugationBucket) {
        masterBuckets.clear();
        masterBuckets.add(translationBucket);
        masterBuckets.add(conjugationBucket);
    }
}
