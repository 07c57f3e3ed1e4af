/*
 * Opens the legacy per-language-pair user database read-only and reads saved history words and
 * non-blank notes from it, wrapping each word in a BasicWord for this helper's direction. The
 * constructor sets db only when the file exists and opens without an SQLiteException; otherwise db
 * stays null and every reader returns an empty result without querying. close releases the handle
 * and nulls it, so readers called after it also return empty. delete removes the database file by
 * name and does not touch the handle.
 */
package com.talravio.dictionary.model.platform;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.talravio.dictionary.model.Direction;
import com.talravio.dictionary.model.database.BasicWord;
import com.talravio.dictionary.model.database.Database;
import com.talravio.dictionary.model.database.HistoryType;
import com.talravio.dictionary.model.database.IWord;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

// Read-only access to the old USER_DATA_{lang1}_{lang2} db.
class OldDatabaseHelper {

  private final Context context;
  private final Direction direction;
  /**
   * File name shared by the constructor and delete, built as USER_DATA_ followed by the
   * direction's legacy pair string.
   */
  private String name;
  private SQLiteDatabase db = null;

  OldDatabaseHelper(Context context, Direction direction) {
    this.context = context;
    this.direction = direction;
    this.name = "USER_DATA_"+direction.getLegacyPairString();
    try {
      File db_file = context.getDatabasePath(name);
      // Checking for the file first means a missing database leaves db null quietly instead of
      // going through openDatabase.
      if (db_file.exists()) {
        db = SQLiteDatabase.openDatabase(db_file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
      }
    }
    catch (SQLiteException e) {
    }
  }

  public void close() {
    if (db != null) {
      db.close();
      db = null;
    }
  }

  public void delete() {
    context.deleteDatabase(name);
  }

  public IWord[] readHistory(Database dictionary, HistoryType type, int limit) {
    if (db == null) {
      return new IWord[0];
    }
    // Newest rows come first by descending _id, and at most limit rows are returned; for example,
    // limit 20 over 50 rows yields the 20 highest _id values.
    Cursor result = db.query(type.tableName,
                             new String[]{"word"},
                             null, null, null, null,
                             "_id DESC",
                             "" + limit);
    // The array is sized from the cursor count, and i advances in step with moveToNext, so each
    // row fills exactly one slot.
    IWord[] history = new IWord[result.getCount()];
    int i = 0;
    for (boolean hasNext = result.moveToFirst(); hasNext; hasNext = result.moveToNext(), ++i) {
      String word = result.getString(0);
      history[i] = new BasicWord(word, direction);
    }
    result.close();
    return history;
  }

  public Map<IWord, String> readExistingNotes(Database dictionary) {
    if (db == null) {
      return Collections.emptyMap();
    }
    Cursor result = db.query("attached_notes", new String[]{"word", "note"}, null, null, null, null, null);

    Map<IWord, String> existing_notes_map = new HashMap<>();
    for (boolean hasNext = result.moveToFirst(); hasNext; hasNext = result.moveToNext()) {
      String word = result.getString(0);
      // Whitespace-only notes are skipped, and kept notes are stored trimmed.
      String note = result.getString(1).trim();
      if (note.length() > 0) {
          existing_notes_map.put(new BasicWord(word, direction), note);
      }
    }
    result.close();
    return existing_notes_map;
  }

  /**
   * Declares the legacy schema whose columns the readers rely on: a word column in the history and
   * notes tables, ordered by the _id primary key.
   */
  public void onCreate(SQLiteDatabase db) {
    db.execSQL("CREATE TABLE history_translations (_id INTEGER PRIMARY KEY, row_id INT NOT NULL, word VARCHAR(50) NOT NULL)");
    db.execSQL("CREATE TABLE history_conjugations (_id INTEGER PRIMARY KEY, row_id INT NOT NULL, word VARCHAR(50) NOT NULL)");
    db.execSQL("CREATE TABLE attached_images (_id INTEGER PRIMARY KEY, row_id INT NOT NULL, path VARCHAR(100) NOT NULL)");
    db.execSQL("CREATE TABLE attached_notes (_id INTEGER PRIMARY KEY, row_id INT NOT NULL, word VARCHAR(50) NOT NULL, note TEXT NOT NULL)");
    db.execSQL("CREATE TABLE translations (_id INTEGER PRIMARY KEY, term varchar(200) not null, search_term varchar(200) not null, translation text not null)");
  }
}
