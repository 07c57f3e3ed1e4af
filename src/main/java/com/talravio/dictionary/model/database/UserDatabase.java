package com.talravio.dictionary.model.database;

import com.talravio.dictionary.model.Language;
import com.talravio.dictionary.model.bundled.ParsedTranslationArticle;
import com.talravio.dictionary.model.platform.UserDatabaseSavingFailed;
import com.talravio.dictionary.model.translation.TranslationArticle;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * The user's own data for one dictionary: history, favourites, notes, images, My Phrases, the
 * user's words and their sync state. Platforms supply the storage.
 */
public abstract class UserDatabase {
    protected final Database database;

    protected UserDatabase(Database database) {
        this.database = database;
    }

    public Database getDatabase() {
        return database;
    }

    /** The foreign language of the language pair this data belongs to. */
    public Language getLanguage() {
        return database.getForeignLanguage();
    }

    public abstract void addToHistory(HistoryType type, IWord word);

    /** At most count entries, newest first. */
    protected abstract Article[] readHistory(HistoryType historyType, int count);

    public abstract void clearHistory(HistoryType type);

    public abstract boolean hasFavorite(IWord word);

    public abstract void addFavorite(IWord word);

    public abstract void removeFavorite(IWord word);

    /** Newest first. */
    public abstract Article[] readFavorites();

    public abstract void addPhrase(String phrase);

    public abstract void removePhrase(int phraseId);

    public abstract PhrasebookItem[] readPhrases();

    public abstract void updatePhrase(int phraseId, String phraseCode);

    public abstract PhrasebookItem phraseWithId(int phraseId);

    public abstract String getNote(IWord word);

    /** A null or empty note removes it. */
    public abstract void setNote(IWord word, String note);

    public abstract String getImagePath(IWord word);

    /** A null or empty path removes it. */
    public abstract void setImagePath(IWord word, String path);

    /** Every stored user word with its metadata. */
    public abstract List<ParsedTranslationArticle> readUserWords();

    /**
     * Replaces all stored user words with these, all or nothing. Returns the row id each article
     * was stored under (its client id).
     */
    public abstract Map<TranslationArticle, Integer> writeUserWords(Collection<? extends TranslationArticle> articles)
            throws UserDatabaseSavingFailed;

    /** A new client version id, never given out before since the last clearSyncState. */
    public abstract int allocateClientVersionId();

    public abstract void clearSyncState();

    /** The user's words as text, for export. */
    public abstract String exportUserData();
}
