package com.talravio.dictionary.model.translation;

/**
 * The part of an article editor a validation error points at.
 */
public enum ArticleField {
    WORD,
    BODY
}
