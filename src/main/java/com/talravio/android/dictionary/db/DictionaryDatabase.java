/*
 * Maps the content provider's table-style calls onto the shared AndroidDatabase, building each
 * answer as a MatrixCursor, often a single row made by row(). A term id is either a place in the
 * translation bucket or, when TermIdUtils marks it as a user id, a user word's client id number,
 * found by scanning the user dictionary. ContentDatabase and UserDatabase are inner classes that
 * share the enclosing database and language, and every getter returns a new wrapper. Save and
 * delete failures become SQLException. Projections and sort orders are taken but not applied, so
 * each query returns its fixed columns.
 */
package com.talravio.android.dictionary.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.SQLException;

import com.talravio.android.dictionary.model.DictionaryModel;
import com.talravio.dictionary.model.Direction;
import com.talravio.dictionary.model.Language;
import com.talravio.dictionary.model.bundled.ParsedTranslationArticle;
import com.talravio.dictionary.model.database.Article;
import com.talravio.dictionary.model.database.ArticleMetadata;
import com.talravio.dictionary.model.database.BasicWord;
import com.talravio.dictionary.model.database.Bucket;
import com.talravio.dictionary.model.database.CustomArticle;
import com.talravio.dictionary.model.database.HistoryIndex;
import com.talravio.dictionary.model.database.HistoryIndexSnapshot;
import com.talravio.dictionary.model.database.HistoryType;
import com.talravio.dictionary.model.database.QuizQuestion;
import com.talravio.dictionary.model.platform.AndroidDatabase;
import com.talravio.dictionary.model.platform.UserDatabaseSavingFailed;
import com.talravio.dictionary.model.util.TranslationUtil;

/**
 * The content provider's dictionary of one language, over this version's shared Database: its
 * translation and conjugation buckets are the terms and conjugations indexes, the content
 * database reads articles, phrasebook and quiz, the user database the user's data.
 */
public class DictionaryDatabase {
    private final String countryCode;
    /**
     * Derived from the country code and used to pick quiz questions.
     */
    private final Language language;
    /**
     * Obtained from DictionaryModel rather than opened here, which is why close does nothing.
     */
    private final AndroidDatabase database;

    public DictionaryDatabase(Context context, String countryCode) {
        this.countryCode = countryCode;
        this.language = Language.from(countryCode);
        this.database = DictionaryModel.instance(context).getDatabase();
    }

    public String getCountryCode() {
        return countryCode;
    }

    /** The shared Database stays open: this version's screens use it too. */
    public void close() {
    }

    /**
     * A new wrapper on each call, always over the same translation bucket.
     */
    public Index getTermsIndex() {
        return new Index(database.getTranslationIndex());
    }

    public Index getConjugationsIndex() {
        return new Index(database.getConjugationIndex());
    }

    public ContentDatabase getContentDatabase() {
        return new ContentDatabase();
    }

    public UserDatabase getUserDatabase() {
        return new UserDatabase();
    }

    /** The word a term id names: a user word, or the word at that place of the terms index. */
    Article term(String termId) {
        // A non-numeric id throws NumberFormatException.
        int id = Integer.parseInt(termId);
        if (TermIdUtils.isUserTermId(id)) {
            CustomArticle word = userWord(TermIdUtils.toUserTermId(id));
            // A user word is rebuilt as an Article with its text, its direction and the user word
            // source, so callers get the same type as for an index word.
            return new Article(database, word.getWord(), word.getDirection().getSrc(),
                    word.getDirection().getDst(), database.getUserWordSource());
        }
        // Otherwise the id is a place in the translation index, so "17" is the eighteenth word.
        return database.getTranslationIndex().wordAtIndex(id);
    }

    private CustomArticle userWord(int userTermId) {
        // A linear scan in which the first word with that client id number wins.
        for (CustomArticle word : database.getUserDictionary().getArticles()) {
            if (word.getMetadata().getClientIdNumber() == userTermId) {
                return word;
            }
        }
        throw new IllegalArgumentException("No user word " + userTermId);
    }

    /**
     * One row whose values must follow the column order.
     */
    private static Cursor row(String[] columns, Object... values) {
        MatrixCursor cursor = new MatrixCursor(columns);
        cursor.addRow(values);
        return cursor;
    }

    /** The sorted words of a bucket; the row id of a word is its place. */
    public static class Index {
        /**
         * Package-private so that AllTermsCursor can read it directly.
         */
        final Bucket bucket;

        Index(Bucket bucket) {
            this.bucket = bucket;
        }

        /** The place of the best match for the typed term. */
        public int find(String term) {
            return bucket.indexOfWord(term);
        }
    }

    public class ContentDatabase {

        public Cursor queryTerm(String termId, String[] projection) {
            Article word = term(termId);
            // The row's _id repeats the requested id, and the three columns are always returned
            // whatever the projection.
            return row(new String[] { "_id", "term", "memento" }, Integer.parseInt(termId), word.getWord(), word.getMemento());
        }

        /** One row a category; ids are 1-based, as PhrasebookCategoriesAdapter takes them. */
        public Cursor queryPhrasebookCategories(String[] projection, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[] { "_id", "name" });
            for (int i = 0; i < database.getPhrasebookCategoryCount(); i++) {
                // For example, category 0 gets row id 1.
                cursor.addRow(new Object[] { i + 1, database.phrasebookCategoryTitle(i) });
            }
            return cursor;
        }

        /** The category, with its 0-based index as PhrasebookCategoryFragment takes it. */
        public Cursor queryPhrasebookCategory(String categoryId, String[] projection) {
            int id = Integer.parseInt(categoryId);
            // The id is 1-based, so "3" gives the title at index 2 and 2 in the category column.
            return row(new String[] { "_id", "name", "category" }, id, database.phrasebookCategoryTitle(id - 1), id - 1);
        }

        public Cursor queryConjugations(String conjugationId, String[] projection) {
            int id = Integer.parseInt(conjugationId);
            // A conjugation id is a place in the conjugation bucket, not in the terms index.
            Article verb = database.getConjugationIndex().wordAtIndex(id);
            return row(new String[] { "_id", "word", "memento" }, id, verb.getWord(), verb.getMemento());
        }

        QuizQuestion nextQuizQuestion() {
            // Uses the language derived from the country code given at construction.
            return database.selectNextQuizQuestion(language);
        }
    }

    public class UserDatabase {

        /** Saves a new user word from its term, source language and article text; returns its term id. */
        public long insertTerm(ContentValues values) {
            ParsedTranslationArticle word = parseUserWord(values, null);
            // Saving with no old word adds a new one.
            save(null, word);
            // save returns nothing, so the id is found afterwards as the first user word with the
            // same text and direction.
            for (CustomArticle saved : database.getUserDictionary().getArticles()) {
                if (saved.getWord().equals(word.getWord()) && saved.getDirection() == word.getDirection()) {
                    // Converted from the user id space back into the term id space.
                    return TermIdUtils.fromUserTermId(saved.getMetadata().getClientIdNumber());
                }
            }
            throw new SQLException("The word was not saved: " + word.getWord());
        }

        public Cursor queryTerm(String userTermId, String[] projection) {
            CustomArticle word = userWord(Integer.parseInt(userTermId));
            // This method takes a user term id, while the _id column holds the converted term id;
            // updateTerm and deleteTerm take term ids instead.
            return row(new String[] { "_id", "term", "src", "data" },
                    TermIdUtils.fromUserTermId(Integer.parseInt(userTermId)), word.getWord(),
                    word.getDirection().getSrc().getShortName(), TranslationUtil.getParsableText(word));
        }

        public int updateTerm(String termId, ContentValues values) {
            CustomArticle old = userWord(TermIdUtils.toUserTermId(Integer.parseInt(termId)));
            save(old, parseUserWord(values, old));
            // Always reports one row; a missing word throws in userWord first.
            return 1;
        }

        public int deleteTerm(String termId) {
            CustomArticle old = userWord(TermIdUtils.toUserTermId(Integer.parseInt(termId)));
            try {
                database.getUserDictionary().delete(old);
            } catch (UserDatabaseSavingFailed e) {
                throw new SQLException("Could not delete " + old.getWord(), e);
            }
            return 1;
        }

        /** Values missing from an update keep the old word's. */
        private ParsedTranslationArticle parseUserWord(ContentValues values, CustomArticle old) {
            // For example, values holding only "data" keep the old term and direction; on an
            // insert old is null, so all three keys are needed.
            String word = values.containsKey("term") ? values.getAsString("term") : old.getWord();
            Direction direction = values.containsKey("src")
                    ? Direction.from(database, Language.from(values.getAsString("src"))) : old.getDirection();
            String data = values.containsKey("data") ? values.getAsString("data") : TranslationUtil.getParsableText(old);
            // The metadata starts empty, with a null first value and zeros.
            return ParsedTranslationArticle.parse(new BasicWord(word, direction.getSrc(), direction.getDst()),
                    new ArticleMetadata(null, 0, 0, 0), direction, data);
        }

        private void save(CustomArticle old, ParsedTranslationArticle word) {
            try {
                database.getUserDictionary().update(old, word);
            } catch (UserDatabaseSavingFailed e) {
                throw new SQLException("Could not save " + word.getWord(), e);
            }
        }

        private HistoryIndex history(String table) {
            // The history is matched by table name, and an unknown name throws.
            for (HistoryType type : HistoryType.VALUES) {
                if (type.tableName.equals(table)) {
                    return database.getHistoryIndex(type);
                }
            }
            throw new IllegalArgumentException("No history " + table);
        }

        /** Newest first. */
        public Cursor queryHistory(String table, String[] projection) {
            HistoryIndexSnapshot snapshot = history(table).snapshot();
            MatrixCursor cursor = new MatrixCursor(new String[] { "_id", "word_memento" });
            for (int i = 0; i < snapshot.getWordCount(); i++) {
                // The _id is the row's place in the snapshot, not a word id.
                cursor.addRow(new Object[] { i, snapshot.wordAtIndex(i).getMemento() });
            }
            return cursor;
        }

        public void insertHistory(String table, ContentValues values) {
            // The memento string rebuilds the article to record.
            history(table).add(Article.fromMemento(database, values.getAsString("word_memento")));
        }

        public void clearTable(String table) {
            history(table).clear();
        }

        /** The image attached to the word whose memento is the first selection argument. */
        public Cursor queryAttachedImages(String[] projection, String[] selectionArgs) {
            // Only the first selection argument is read, as the word's memento.
            String path = Article.fromMemento(database, selectionArgs[0]).getAttachedImageFilePath();
            MatrixCursor cursor = new MatrixCursor(new String[] { "word_memento", "path" });
            // A word with no image gives an empty cursor.
            if (path != null) {
                cursor.addRow(new Object[] { selectionArgs[0], path });
            }
            return cursor;
        }

        public void insertAttachedImage(ContentValues values) {
            Article.fromMemento(database, values.getAsString("word_memento"))
                    .setAttachedImageFilePath(values.getAsString("path"));
        }

        public int deleteAttachedImages(String selection, String[] selectionArgs) {
            Article word = Article.fromMemento(database, selectionArgs[0]);
            // The count is 1 if an image was set and 0 otherwise; the path is cleared either way.
            int count = word.getAttachedImageFilePath() == null ? 0 : 1;
            word.setAttachedImageFilePath(null);
            return count;
        }

        public Cursor queryAttachedNote(String termId, String[] projection) {
            // Works for user and index term ids alike, through term().
            String note = term(termId).getAttachedNote();
            MatrixCursor cursor = new MatrixCursor(new String[] { "note" });
            if (note != null) {
                cursor.addRow(new Object[] { note });
            }
            return cursor;
        }

        public void saveAttachedNote(String termId, ContentValues values) {
            term(termId).setAttachedNote(values.getAsString("note"));
        }

        public int deleteAttachedNote(String termId) {
            Article word = term(termId);
            // Same counting as deleteAttachedImages: 1 if a note existed, otherwise 0.
            int count = word.getAttachedNote() == null ? 0 : 1;
            word.setAttachedNote(null);
            return count;
        }
    }
}
