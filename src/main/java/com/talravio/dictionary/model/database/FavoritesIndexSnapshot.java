package com.talravio.dictionary.model.database;

/**
 * The favourites as read once from the user database, newest first.
 */
public class FavoritesIndexSnapshot extends HistoryIndexSnapshot {
    public FavoritesIndexSnapshot(Article[] favorites) {
        super(favorites);
    }
}
