package com.talravio.android.dictionary.translation;

import com.talravio.dictionary.model.Direction;

/**
 * A text to translate in a direction.
 */
public class TranslationRequest {
    public final String string;
    public final Direction direction;

    public TranslationRequest(String string, Direction direction) {
        this.string = string;
        this.direction = direction;
    }

    /**
     * The number of characters, which is what a translation costs in credits.
     */
    public int length() {
        return string.length();
    }
}
