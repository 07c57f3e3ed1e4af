package com.talravio.android.dictionary.activities;

import com.talravio.android.dictionary.R;
import com.talravio.android.dictionary.model.DictionaryModel;

/**
 * The pages of What's New: three parallel array resources of images, titles and descriptions.
 */
public class WhatsNewConfiguration {
    private final int imagesId;
    private final int titlesId;
    private final int descriptionsId;

    private WhatsNewConfiguration(int imagesId, int titlesId, int descriptionsId) {
        this.imagesId = imagesId;
        this.titlesId = titlesId;
        this.descriptionsId = descriptionsId;
    }

    /**
     * The pages of this release. The model is the caller's shared state; this release shows the
     * same pages to everyone.
     */
    public static WhatsNewConfiguration current(DictionaryModel model) {
        return new WhatsNewConfiguration(R.array.whats_new_images, R.array.whats_new_titles,
                R.array.whats_new_descriptions);
    }

    public int getImagesId() {
        return imagesId;
    }

    public int getTitlesId() {
        return titlesId;
    }

    public int getDescriptionsId() {
        return descriptionsId;
    }
}
