package com.talravio.android.dictionary.translation;

import com.talravio.dictionary.model.Direction;

/**
 * A text to translate in a direction.
 */
public class TranslationRequest {
    public final String text;
    public final Direction direction;

    public TranslationRequest(String text, Direction direction) {
        this.text = text;
        this.direction = direction;
    }

    /**
     * The number of characters, which is what a translation costs in credits.
     */
    public int length() {
        return text.length();
    }
}
