package com.talravio.dictionary.model.translation;

/**
 * A validation failure of an edited article: the field to mark and the message to show there.
 */
public class ArticleValidationError {
    private final ArticleField field;
    private final String message;

    public ArticleValidationError(ArticleField field, String message) {
        this.field = field;
        this.message = message;
    }

    public ArticleField getField() {
        return field;
    }

    public String getMessage() {
        return message;
    }
}
