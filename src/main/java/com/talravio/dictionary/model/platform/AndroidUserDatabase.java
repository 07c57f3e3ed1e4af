/*
 * Stores per-user data in one SQLite database named USER_DATA: history, favorites, notes, image
 * paths, phrases, and cloud-synced user words together with their sync counters. A
 * SQLiteOpenHelper builds the version 5 schema on a new file or raises an older file step by step.
 * On the start that creates the file, history and notes are copied in for the standard direction
 * and for its opposite from the older per-direction databases. Word-level rows are keyed by the
 * IWord memento string, and reads rebuild Articles from it. The sync calls writeUserWords,
 * allocateClientVersionId and clearSyncState share the single counter row in sync_state_v3.
 */
package com.talravio.dictionary.model.platform;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.talravio.dictionary.model.Direction;
import com.talravio.dictionary.model.Language;
import com.talravio.dictionary.model.bundled.ParsedTranslationArticle;
import com.talravio.dictionary.model.database.Article;
import com.talravio.dictionary.model.database.ArticleMetadata;
import com.talravio.dictionary.model.database.BasicWord;
import com.talravio.dictionary.model.database.Database;
import com.talravio.dictionary.model.database.HistoryIndex;
import com.talravio.dictionary.model.database.HistoryType;
import com.talravio.dictionary.model.database.IWord;
import com.talravio.dictionary.model.database.PhrasebookItem;
import com.talravio.dictionary.model.database.UserDatabase;
import com.talravio.dictionary.model.translation.TranslationArticle;
import com.talravio.dictionary.model.util.TranslationUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements an Android-specific user database. Uses SQLite for storage.
 */
public class AndroidUserDatabase extends UserDatabase {
    /**
     * The helper opens the file lazily on the first getReadableDatabase or getWritableDatabase
     * call, and dispose closes it.
     */
    private final SQLiteOpenHelper helper;

    /**
     * Opens the SQLite user database and, when it is new, migrates history and notes from the old per-direction databases.
     * @param database database
     */
    public AndroidUserDatabase(AndroidDatabase database) {
        super(database);
        // Version 5 is the current schema. onCreate builds every table directly, and onUpgrade
        // only adds whatever an older file lacks.
        this.helper = new SQLiteOpenHelper(database.context, "USER_DATA", null, 5 /* DB ver */) {

            @Override
            public void onCreate(SQLiteDatabase db) {
                // Because word_memento is UNIQUE, replaceOrThrow on an existing memento deletes
                // the old row and inserts a new one with an _id above the remaining rows. That
                // moves the entry to the front of "_id DESC" reads.
                db.execSQL("CREATE TABLE history_translations (_id INTEGER PRIMARY KEY, word_memento VARCHAR(255) NOT NULL UNIQUE)");
                db.execSQL("CREATE TABLE history_conjugations (_id INTEGER PRIMARY KEY, word_memento VARCHAR(255) NOT NULL UNIQUE)");
                db.execSQL("CREATE TABLE attached_images (_id INTEGER PRIMARY KEY, word_memento VARCHAR(255) NOT NULL UNIQUE, path VARCHAR(255) NOT NULL)");
                db.execSQL("CREATE TABLE attached_notes (_id INTEGER PRIMARY KEY, word_memento VARCHAR(255) NOT NULL UNIQUE, note TEXT NOT NULL)");
                // _id is the client id, svid the server version, cvid the client version, and data
                // the parsable article text. readUserWords reads the columns back under those
                // meanings.
                db.execSQL("CREATE TABLE user_words_v3 (_id INTEGER PRIMARY KEY, svid INTEGER NOT NULL, cvid INTEGER NOT NULL, update_time INTEGER NOT NULL, word VARCHAR(255) NOT NULL, src CHAR(2) NOT NULL, dst CHAR(2) NOT NULL, data TEXT NOT NULL)");
                // The table is meant to hold exactly one row, written by resetSyncState.
                db.execSQL("CREATE TABLE sync_state_v3 (nextcvid INTEGER NOT NULL, maxsvid INTEGER NOT NULL)");
                db.execSQL("CREATE TABLE user_favorites (_id INTEGER PRIMARY KEY, word_memento VARCHAR(255) NOT NULL UNIQUE)");
                db.execSQL("CREATE TABLE user_phrases (_id INTEGER PRIMARY KEY, phrase_code TEXT NOT NULL UNIQUE)");
                // Seeds the counter row so that allocateClientVersionId finds a value on a fresh
                // database.
                resetSyncState(db);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // The steps add up. A file at version 2 runs the blocks for 3, 4 and 5 in order,
                // and a file at version 4 runs only the block for 5.
                if (newVersion >= 2 && oldVersion < 2) {
                    db.execSQL("CREATE TABLE user_words_v2 (_id INTEGER PRIMARY KEY, word VARCHAR(255) NOT NULL UNIQUE, src CHAR(2) NOT NULL, data TEXT NOT NULL)");
                }
                if (newVersion >= 3 && oldVersion < 3) {
                    String foreignShortName = getDatabase().getForeignLanguage().getShortName();
                    db.execSQL("CREATE TABLE user_words_v3 (_id INTEGER PRIMARY KEY, svid INTEGER NOT NULL, cvid INTEGER NOT NULL, update_time INTEGER NOT NULL, word VARCHAR(255) NOT NULL, src CHAR(2) NOT NULL, dst CHAR(2) NOT NULL, data TEXT NOT NULL)");
                    db.execSQL("CREATE TABLE sync_state_v3 (nextcvid INTEGER NOT NULL, maxsvid INTEGER NOT NULL)");
                    resetSyncState(db);
                    // Each v2 row keeps its old _id as cvid, with svid and update_time set to 0.
                    // dst is the other side of the pair: src 'en' gives the foreign short name,
                    // and any other src gives 'en'.
                    db.execSQL("INSERT INTO user_words_v3(cvid, svid, update_time, word, src, dst, data) SELECT _id, 0, 0, word, src, CASE src WHEN 'en' THEN '" + foreignShortName + "' ELSE 'en' END, data FROM user_words_v2");
                    // Sets the next client version past the highest migrated one. For example, a
                    // highest cvid of 7 gives 8, and an empty table makes MAX return NULL, so
                    // IFNULL gives 0.
                    db.execSQL("UPDATE sync_state_v3 SET nextcvid = IFNULL((SELECT MAX(cvid) + 1 FROM user_words_v3), 0)");
                }
                if (newVersion >= 4 && oldVersion < 4) {
                    db.execSQL("CREATE TABLE user_favorites (_id INTEGER PRIMARY KEY, word_memento VARCHAR(255) NOT NULL UNIQUE)");
                }
                if (newVersion >= 5 && oldVersion < 5) {
                    db.execSQL("CREATE TABLE user_phrases (_id INTEGER PRIMARY KEY, phrase_code TEXT NOT NULL UNIQUE)");
                }
            }
        };
        // Runs only on the start that creates USER_DATA: on later starts the old databases would
        // put their notes and history back over newer ones.
        if (!database.context.getDatabasePath(helper.getDatabaseName()).exists()) {
            // The getWritableDatabase call inside the upgrade is what creates the file and runs
            // onCreate, so the new tables exist before anything is copied.
            upgrade(database, database.context);
        }
    }

    private void upgrade(Database database, Context context) {
        // Each direction has its own older database, so both the standard direction and its
        // opposite are read.
        Direction standard = Direction.from(database, getLanguage());
        upgrade(context, standard);
        upgrade(context, standard.opposite());
    }

    private void upgrade(Context context, Direction direction) {
        OldDatabaseHelper old = new OldDatabaseHelper(context, direction);
        SQLiteDatabase newDb = helper.getWritableDatabase();
        // addToHistory and setNote fetch the writable database from the same helper, so their
        // writes fall inside this transaction. If any step throws, endTransaction rolls back this
        // direction's copy, and the old database is closed either way.
        newDb.beginTransaction();
        try {
            for (int i = 0; i < HistoryType.VALUES.length; i++) {
                upgradeHistory(old, HistoryType.VALUES[i]);
            }
            upgradeAttachedNotes(old);
            //TODO: upgrade user words.
            newDb.setTransactionSuccessful();
        } finally {
            newDb.endTransaction();
            old.close();
        }

    }

    private void upgradeHistory(OldDatabaseHelper old, HistoryType historyType) {
        // At most HistoryIndex.MAX_ENTRIES entries are taken from each history type.
        IWord[] words = old.readHistory(database, historyType, HistoryIndex.MAX_ENTRIES);
        // Oldest first, so the newest entry is added last and stays first in readHistory.
        for (int i = words.length - 1 ; i >= 0; i--) {
            addToHistory(historyType, words[i]);
        }
    }
    
    private void upgradeAttachedNotes(OldDatabaseHelper old) {
        // Each note goes through setNote, so an empty note removes the entry instead of storing
        // it.
        Map<IWord, String> map = old.readExistingNotes(database);
        for (Map.Entry<IWord,String> note : map.entrySet()) {
            setNote(note.getKey(), note.getValue());
            //TODO: reduce the number of transactions by creating a new call that takes multiple notes.
        }
    }

    @Override
    public void addToHistory(HistoryType type, IWord word) {
        String wordMemento = word.getMemento();
        // Replacing by the unique memento moves a word that was already in the history to the
        // newest position rather than adding it twice.
        helper.getWritableDatabase().replaceOrThrow(type.tableName, null, values("word_memento", wordMemento));
    }

    @Override
    protected Article[] readHistory(HistoryType historyType, int count) {
        SQLiteDatabase db = helper.getReadableDatabase();
        // The newest rows come first, and the limit is passed as text. For example, a count of 20
        // returns at most 20 Articles.
        Cursor cursor = db.query(historyType.tableName, new String[] { "word_memento" }, null, null, null, null, "_id DESC", "" + count);
        // The array is sized from the cursor and filled in cursor order, so index 0 is the most
        // recent entry.
        Article[] results = new Article[cursor.getCount()];
        int i = 0;
        for (boolean hasData = cursor.moveToFirst(); hasData; hasData = cursor.moveToNext(), i++) {
            String wordMemento = cursor.getString(0);
            results[i] = Article.fromMemento(database, wordMemento);
        }
        cursor.close();
        return results;
    }

    @Override
    public boolean hasFavorite(IWord iword) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // A LIMIT of 1 is enough because only whether any row exists matters.
        Cursor cursor = db.query("user_favorites", new String[] { "word_memento" }, "word_memento = ?",
                new String[] { iword.getMemento() }, null, null, null, "1");
        int count = cursor.getCount();
        cursor.close();
        return count > 0;
    }

    @Override
    public void addPhrase(String phrase) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // phrase_code is UNIQUE, so adding a code that is already stored replaces that row under a
        // new _id. The phrase moves to the front of readPhrases, and its old id no longer matches
        // any row.
        db.replaceOrThrow("user_phrases", null, values("phrase_code", phrase));
    }

    @Override
    public void removePhrase(int phraseId) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // An id with no row deletes nothing.
        db.delete("user_phrases", "_id = ?", new String[] {String.valueOf(phraseId)});
    }

    @Override
    public PhrasebookItem[] readPhrases() {
        SQLiteDatabase db = helper.getReadableDatabase();
        // Ordered newest first, the same as history and favorites.
        Cursor cursor = db.query("user_phrases", new String[] { "_id", "phrase_code"}, null, null, null, null, "_id DESC");
        PhrasebookItem[] phrases = new PhrasebookItem[cursor.getCount()];
        boolean hasData = cursor.moveToFirst();
        for (int i = 0; hasData; hasData = cursor.moveToNext(), i++) {
            int phraseId = cursor.getInt(0);
            String phraseCode = cursor.getString(1);
            // Every item is tagged with the My Phrases category index so it is filed under that
            // category.
            phrases[i] = new PhrasebookItem(getDatabase().myPhrasesCategoryIndex(), phraseId, phraseCode);
        }
        cursor.close();
        return phrases;
    }

    @Override
    public void updatePhrase(int phraseId, String phraseCode) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("phrase_code", phraseCode);
        // A phraseId with no matching row leaves the table unchanged.
        db.update("user_phrases", contentValues, "_id="+phraseId, null);
    }

    @Override
    public PhrasebookItem phraseWithId(int phraseId) {
        SQLiteDatabase db = helper.getReadableDatabase();
        // phrase_code is NOT NULL, so a null result here can only mean that no row has this id,
        // and the method then returns null.
        String phraseCode = stringValue(db.query(
                "user_phrases", new String[] { "phrase_code"},
                "_id = ?", new String[] {String.valueOf(phraseId)},
                null, null, null, "1"));
        if (phraseCode != null) {
            return new PhrasebookItem(getDatabase().myPhrasesCategoryIndex(), phraseId, phraseCode);
        } else {
            return null;
        }
    }

    @Override
    public void addFavorite(IWord word) {
        String wordMemento = word.getMemento();
        // As with history, adding an existing favorite moves it to the front of readFavorites.
        helper.getWritableDatabase().replaceOrThrow("user_favorites", null, values("word_memento", wordMemento));
    }

    @Override
    public void removeFavorite(IWord word) {
        // Removing a word that is not a favorite deletes nothing.
        helper.getWritableDatabase().delete("user_favorites", "word_memento = ?", new String[] { word.getMemento() });
    }

    @Override
    public Article[] readFavorites() {
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.query("user_favorites", new String[] { "word_memento" }, null, null, null, null, "_id DESC");
        Article[] favorites = new Article[cursor.getCount()];
        boolean hasData = cursor.moveToFirst();
        for (int i = 0; hasData; hasData = cursor.moveToNext(), i++) {
            String wordMemento = cursor.getString(0);
            favorites[i] = Article.fromMemento(database, wordMemento);
        }
        cursor.close();
        return favorites;
    }

    @Override
    public void clearHistory(HistoryType type) {
        // Deletes every row of that history type. The other history tables are left alone.
        helper.getWritableDatabase().delete(type.tableName, null, null);
    }

    @Override
    public String getNote(IWord word) {
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.query("attached_notes", new String[] { "note" }, "word_memento = ?", new String[] {
                word.getMemento() }, null, null, null, "1");
        // Returns null when the word has no note, and stringValue closes the cursor.
        return stringValue(cursor);
    }

    @Override
    public void setNote(IWord word, String note) {
        SQLiteDatabase db = helper.getWritableDatabase();
        String memento = word.getMemento();
        // A null or empty note removes the row, so empty notes are never stored and getNote
        // returns null for them.
        if (note == null || note.length() == 0) {
            db.delete("attached_notes", "word_memento = ?", new String[] { memento });
        } else {
            db.replaceOrThrow("attached_notes", null, values("word_memento", memento, "note", note));
        }
    }

    @Override
    public String getImagePath(IWord word) {
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.query("attached_images", new String[] { "path" }, "word_memento = ?", new String[] {
                word.getMemento() }, null, null, null, "1");
        return stringValue(cursor);
    }

    @Override
    public void setImagePath(IWord word, String path) {
        SQLiteDatabase db = helper.getWritableDatabase();
        String memento = word.getMemento();
        // Image paths follow the same rule as notes: a null or empty path removes the row.
        if (path == null || path.length() == 0) {
            db.delete("attached_images", "word_memento = ?", new String[] { memento });
        } else {
            db.replaceOrThrow("attached_images", null, values("word_memento", memento, "path", path));
        }
    }

    public void dispose() {
        helper.close();
    }

    /**
     * Converts a name/value pair into ContentValues.
     * @return ContentValues.
     */
    static ContentValues values(String name, String value) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(name, value);
        return contentValues;
    }

    /**
     * Converts two name/value pairs into ContentValues.
     * @return ContentValues.
     */
    static ContentValues values(String name0, String value0, String name1, String value1) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(name0, value0);
        contentValues.put(name1, value1);
        return contentValues;
    }

    /**
     * Retrieves the first string value from the cursor and closes the cursor. Returns null if cursor has no data.
     */
    static String stringValue(Cursor cursor) {
        String data;
        if (cursor.moveToFirst()) {
            data = cursor.getString(0);
        } else {
            data = null;
        }
        cursor.close();
        return data;
    }

    @Override
    public List<ParsedTranslationArticle> readUserWords() {
        SQLiteDatabase db = helper.getReadableDatabase();
        // Reads every row in no set order. The article text is parsed back from the data column.
        Cursor cursor = db.query("user_words_v3", new String[] { "_id", "svid", "cvid", "word", "src", "dst", "data", "update_time"}, null, null, null, null, null);
        List<ParsedTranslationArticle> articles = new ArrayList<ParsedTranslationArticle>(cursor.getCount());
        try {
            for (boolean hasData = cursor.moveToFirst(); hasData; hasData = cursor.moveToNext()) {
                int clientId = cursor.getInt(0);
                int serverId = cursor.getInt(1);
                int clientVersion = cursor.getInt(2);
                String word = cursor.getString(3);

                String srcLang = cursor.getString(4);
                String dstLang = cursor.getString(5);
                String data = cursor.getString(6);
                int updateTime = cursor.getInt(7);
                // The row _id becomes the client id as text, which is the id writeUserWords reuses
                // when it saves the article again.
                ArticleMetadata metadata = new ArticleMetadata("" + clientId, serverId, clientVersion, updateTime);
                // The direction comes from the source language alone, and rows for which
                // Direction.from returns null are left out of the result.
                Direction direction = Direction.from(database, Language.from(srcLang));
                if (direction != null) {
                    articles.add(ParsedTranslationArticle.parse(new BasicWord(word, direction.getSrc(), direction.getDst()), metadata, direction, data));
                }
            }
        } finally {
            cursor.close();
        }

        return articles;
    }

    @Override
    public Map<TranslationArticle, Integer> writeUserWords(Collection<? extends TranslationArticle> articles)
            throws UserDatabaseSavingFailed {
        SQLiteDatabase db = helper.getWritableDatabase();

        db.beginTransaction();
        try {
            // The whole table is rewritten inside one transaction. If an SQLiteException occurs,
            // the delete is rolled back with the inserts, the old rows stay, and the caller gets
            // UserDatabaseSavingFailed.
            db.execSQL("DELETE FROM user_words_v3");
            Map<TranslationArticle, Integer> result = new HashMap<TranslationArticle, Integer>();
            // Articles that have client ids are inserted first so their explicit _id values are
            // taken before SQLite picks any new ones. For example, with kept ids 3 and 5, new
            // articles then get 6 and 7 instead of possibly taking 3 first and making the later
            // insert fail.
            for (TranslationArticle article : articles) {
                if (article.getMetadata().hasClientId()) {
                    saveArticle(db, article, result);
                }
            }
            for (TranslationArticle article : articles) {
                if (!article.getMetadata().hasClientId()) {
                    saveArticle(db, article, result);
                }
            }
            db.setTransactionSuccessful();
            // Maps each saved article to its row _id, which is either the kept client id or the
            // one SQLite just assigned.
            return result;
        } catch (SQLiteException e) {
            throw new UserDatabaseSavingFailed(e);
        } finally {
            db.endTransaction();
        }
    }

    void saveArticle(SQLiteDatabase db, TranslationArticle article, Map<TranslationArticle, Integer> clientIds) {
        ArticleMetadata metadata = article.getMetadata();
        ContentValues values = new ContentValues();
        values.put("word", article.getWord());
        values.put("src", article.getDirection().getSrc().getShortName());
        values.put("dst", article.getDirection().getDst().getShortName());
        // Stored in the parsable form that readUserWords passes to ParsedTranslationArticle.parse.
        values.put("data", TranslationUtil.getParsableText(article));
        values.put("svid", metadata.getServerVersionId());
        values.put("cvid", metadata.getClientVersionId());
        values.put("update_time", metadata.getUpdateTime());
        int clientId = article.getMetadata().getClientIdNumber();
        // A client id of 0 is treated as none, so _id is left out and SQLite assigns the next free
        // one.
        if (clientId != 0) {
            values.put("_id", clientId);
        }
        Log.v("AndroidUserDatabase", "Saving user word: " + values.toString());
        // insertOrThrow returns the row id as a long, and it is narrowed to int here. A constraint
        // failure throws inside the caller's transaction.
        clientIds.put(article, (int)db.insertOrThrow("user_words_v3", "", values));
    }

    @Override
    public int allocateClientVersionId() {
        SQLiteDatabase db = helper.getWritableDatabase();
        int clientVersionId;
        db.beginTransaction();
        try {
            // The read and the increment commit together in one transaction. For example, with
            // nextcvid at 8 this returns 8 and leaves 9. If the counter row is missing, it returns
            // 0 and the UPDATE changes nothing.
            Cursor cursor = db.query("sync_state_v3", new String[] { "nextcvid" }, null, null, null, null, null);
            try {
                clientVersionId = 0;
                if (cursor.moveToNext()) {
                    clientVersionId = cursor.getInt(0);
                }
            } finally {
                cursor.close();
            }
            db.execSQL("UPDATE sync_state_v3 SET nextcvid = nextcvid + 1");
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return clientVersionId;
    }

    @Override
    public void clearSyncState() {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            // Only the counters are reset to 0; the user words themselves stay.
            resetSyncState(db);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public String exportUserData() {
        // The two header lines come first, then one block per stored user word.
        StringBuilder output = new StringBuilder(".Fmt Dictionary-2013b\n.Comment This file contains exported user data.\n");
        Collection<ParsedTranslationArticle> words = readUserWords();
        for (ParsedTranslationArticle userWord : words) {
            // Each block is a "---" separator, ".W" with the word, ".L" with the source and target
            // short names, and a blank line, followed by the trimmed article text. For example,
            // "casa" from es to en starts with ".W casa" and ".L es en".
            output.append("\n---\n.W ").append(userWord.getWord()).append("\n.L ").append(userWord.getDirection().getSrc().getShortName()).append(" ").append(userWord.getDirection().getDst().getShortName()).append("\n\n");
            output.append(TranslationUtil.getNewDictionaryText(userWord).trim()).append("\n");
        }
        return output.toString();
    }

    protected void resetSyncState(SQLiteDatabase db) {
        // Deleting before inserting leaves exactly one row, (0, 0), whatever the table held.
        // onCreate, the version 3 upgrade and clearSyncState all rely on this.
        db.execSQL("DELETE FROM sync_state_v3;");
        db.execSQL("INSERT INTO sync_state_v3(nextcvid, maxsvid) VALUES (0, 0)");
    }
}
