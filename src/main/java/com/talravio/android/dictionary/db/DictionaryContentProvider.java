/*
 * Exposes per-language dictionary data through URIs shaped as root/countryCode/collection with an
 * optional trailing id, where the first path segment picks which DictionaryDatabase to open.
 * Static builder methods produce these URIs, and URI_MATCHER maps them back to integer codes that
 * query, insert, update, delete and getType each switch on. Every data operation first calls
 * getHelper with the country code, so one shared helper is reused while requests stay on one
 * language and is swapped when the language changes. Phrasebook, conjugation and quiz data are
 * read from the content database, while history, attached images, notes and user terms go through
 * the user database.
 */
package com.talravio.android.dictionary.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import java.util.Random;

public class DictionaryContentProvider extends ContentProvider {
	/**
	 * Root of every built URI; each builder appends the country code and then the collection name,
	 * so buildTermUri("es", 42) yields root/es/terms/42.
	 */
	private static Uri BASE_URI = Uri.parse("content://com.talravio.android.dictionary.es.free");
	/**
	 * Match codes returned by URI_MATCHER; a new route needs a code here, an addURI entry and a
	 * case in each method that should accept it.
	 */
	private static final int SEARCH = 1;
	private static final int SEARCH_SUGGESTION_WORD = 2;
	private static final int PHRASEBOOK_CATEGORY = 3;
	private static final int PHRASEBOOK_CATEGORY_ID = 4;
	private static final int CONJUGATIONS_SEARCH = 5;
	private static final int CONJUGATIONS_SEARCH_ID = 6;
	private static final int HISTORY_TRANSLATIONS = 7;
	private static final int HISTORY_CONJUGATIONS = 8;
	private static final int QUIZ_COLUMNS = 9;
	private static final int ATTACHED_IMAGES = 10;
	private static final int ATTACHED_NOTES = 11;

	private static final UriMatcher URI_MATCHER;

	static {
		// NO_MATCH comes back for any unregistered URI, which falls into each switch's default and
		// throws. In the patterns, '*' matches one segment of any text (the country code) and '#'
		// one segment of digits (a row id).
		URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
		URI_MATCHER.addURI("com.talravio.android.dictionary.es.free", "*/terms", SEARCH);
		URI_MATCHER.addURI("com.talravio.android.dictionary.es.free", "*/terms/#",
				SEARCH_SUGGESTION_WORD);
		URI_MATCHER.addURI("com.talravio.android.dictionary.es.free", "*/phrasebook",
				PHRASEBOOK_CATEGORY);
		URI_MATCHER.addURI("com.talravio.android.dictionary.es.free", "*/phrasebook/#",
				PHRASEBOOK_CATEGORY_ID);
		URI_MATCHER.addURI("com.talravio.android.dictionary.es.free", "*/conjugations",
				CONJUGATIONS_SEARCH);
		URI_MATCHER.addURI("com.talravio.android.dictionary.es.free",
				"*/conjugations/#", CONJUGATIONS_SEARCH_ID);
		URI_MATCHER.addURI("com.talravio.android.dictionary.es.free",
				"*/history-translations", HISTORY_TRANSLATIONS);
		URI_MATCHER.addURI("com.talravio.android.dictionary.es.free",
				"*/history-conjugations", HISTORY_CONJUGATIONS);
		// Quiz URIs always carry an id; buildQuizUri fills it with a random number and query hands
		// that segment to QuizQuestionColumns.
		URI_MATCHER.addURI("com.talravio.android.dictionary.es.free", "*/quiz/#",
				QUIZ_COLUMNS);
		URI_MATCHER.addURI("com.talravio.android.dictionary.es.free",
				"*/attached-images", ATTACHED_IMAGES);
		// Notes are addressed per term id only, with no collection route, which is why getType
		// reports them as single items.
		URI_MATCHER.addURI("com.talravio.android.dictionary.es.free",
				"*/attached-notes/#", ATTACHED_NOTES);
	}

	public static Uri buildTermsUri(String countryCode) {
		return Uri.withAppendedPath(Uri.withAppendedPath(BASE_URI, countryCode), "terms");
	}
	
	/**
	 * termId becomes the last segment, which insert, query and delete pass to the user database as
	 * the note's key.
	 */
	public static Uri buildAttachedNoteUri(String countryCode, int termId) {
		return ContentUris.withAppendedId(Uri.withAppendedPath(Uri.withAppendedPath(BASE_URI, countryCode), "attached-notes"), termId);
	}
	
	public static Uri buildTermUri(String countryCode, long termId) {
		return ContentUris.withAppendedId(buildTermsUri(countryCode), termId);
	}
	
	public static Uri buildPhrasebookUri(String countryCode) {
		return Uri.withAppendedPath(Uri.withAppendedPath(BASE_URI, countryCode), "phrasebook");
	}
	
	public static Uri buildPhrasebookEntryUri(String countryCode, long entryId) {
		return ContentUris.withAppendedId(buildPhrasebookUri(countryCode), entryId);
	}
	
	public static Uri buildConjugationsUri(String countryCode) {
		return Uri.withAppendedPath(Uri.withAppendedPath(BASE_URI, countryCode), "conjugations");
	}
	
	public static Uri buildConjugationUri(String countryCode, long conjugationId) {
		return ContentUris.withAppendedId(buildConjugationsUri(countryCode), conjugationId);
	}
	
	public static Uri buildHistoryTranslationsUri(String countryCode) {
		return Uri.withAppendedPath(Uri.withAppendedPath(BASE_URI, countryCode), "history-translations");
	}
	
	public static Uri buildHistoryConjugationsUri(String countryCode) {
		return Uri.withAppendedPath(Uri.withAppendedPath(BASE_URI, countryCode), "history-conjugations");
	}
	
	/**
	 * Each call draws a new random id, so repeated calls for the same language usually return
	 * different URIs.
	 */
	public static Uri buildQuizUri(String countryCode) {
		return ContentUris.withAppendedId(Uri.withAppendedPath(Uri.withAppendedPath(BASE_URI, countryCode), "quiz"), Math.abs((new Random()).nextInt()));
	}
	
	public static Uri buildAttachedImagesUri(String countryCode) {
		return Uri.withAppendedPath(Uri.withAppendedPath(BASE_URI, countryCode), "attached-images");
	}
	
	// Keeps one open database, reopening it when another dictionary is requested.
	private synchronized DictionaryDatabase getHelper(String countryCode) {
		// The null test must come first because getCountryCode is called on the existing helper; a
		// helper is replaced only when the country code differs, so alternating languages reopens
		// a database on every switch.
		if(databaseHelper == null || !(databaseHelper.getCountryCode().equals(countryCode))) {
			if(databaseHelper != null) {
				// The old helper is closed before being dropped, since only one is ever
				// referenced.
				databaseHelper.close();
			}
			databaseHelper = new DictionaryDatabase(getContext(), countryCode);
		}
		return databaseHelper;
	}

	/**
	 * Null until the first request and written only inside the synchronized getHelper, which every
	 * data operation calls.
	 */
	private DictionaryDatabase databaseHelper;

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int rowCount;
		// Only single terms, both history tables, attached images and single notes can be deleted;
		// any other route throws UnsupportedOperationException.
		switch (URI_MATCHER.match(uri)) {
		case SEARCH_SUGGESTION_WORD:
			// Segment 0 is the country code; the last segment is the term id, passed on as a
			// string.
			rowCount = getHelper(uri.getPathSegments().get(0)).getUserDatabase().deleteTerm(uri.getLastPathSegment());
			break;
		case HISTORY_TRANSLATIONS:
			getHelper(uri.getPathSegments().get(0)).getUserDatabase().clearTable("history_translations");
			// Reports 1 whatever number of history rows clearTable removed.
			rowCount = 1;
			break;
		case HISTORY_CONJUGATIONS:
			getHelper(uri.getPathSegments().get(0)).getUserDatabase().clearTable("history_conjugations");
			rowCount = 1;
			break;
		case ATTACHED_IMAGES:
			// Only this route forwards the caller's selection and selection arguments.
			rowCount = getHelper(uri.getPathSegments().get(0)).getUserDatabase().deleteAttachedImages(selection, selectionArgs);
			break;
		case ATTACHED_NOTES:
			rowCount = getHelper(uri.getPathSegments().get(0)).getUserDatabase().deleteAttachedNote(uri.getLastPathSegment());
			break;
		default:
			throw new UnsupportedOperationException();
		}
		return rowCount;
	}

	@Override
	public String getType(Uri uri) {
		String type;
		// Item types are returned for a single term, phrasebook category, conjugation entry and
		// note; quiz URIs carry an id yet get a directory type.
		switch (URI_MATCHER.match(uri)) {
		case SEARCH:
			type = "vnd.android.cursor.dir/vnd.com.talravio.android.dictionary.es.free.terms";
			break;
		case SEARCH_SUGGESTION_WORD:
			type = "vnd.android.cursor.item/vnd.com.talravio.android.dictionary.es.free.term";
			break;
		case PHRASEBOOK_CATEGORY:
			type = "vnd.android.cursor.dir/vnd.com.talravio.android.dictionary.es.free.phrasebook-categories";
			break;
		case PHRASEBOOK_CATEGORY_ID:
			type = "vnd.android.cursor.item/vnd.com.talravio.android.dictionary.es.free.phrasebook-category";
			break;
		case CONJUGATIONS_SEARCH:
			type = "vnd.android.cursor.dir/vnd.com.talravio.android.dictionary.es.free.conjugations";
			break;
		case CONJUGATIONS_SEARCH_ID:
			type = "vnd.android.cursor.item/vnd.com.talravio.android.dictionary.es.free.conjugations-word";
			break;
		case HISTORY_TRANSLATIONS:
			type = "vnd.android.cursor.dir/vnd.com.talravio.android.dictionary.es.free.history-translations";
			break;
		case HISTORY_CONJUGATIONS:
			type = "vnd.android.cursor.dir/vnd.com.talravio.android.dictionary.es.free.history-conjugations";
			break;
		case QUIZ_COLUMNS:
			type = "vnd.android.cursor.dir/vnd.com.talravio.android.dictionary.es.free.quiz";
			break;
		case ATTACHED_IMAGES:
			type = "vnd.android.cursor.dir/vnd.com.talravio.android.dictionary.es.free.attached-images";
			break;
		case ATTACHED_NOTES:
			type = "vnd.android.cursor.item/vnd.com.talravio.android.dictionary.es.free.attached-note";
			break;
		default:
			throw new IllegalArgumentException("Unsupported URI " + uri);
		}
		return type;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Uri outUri;
		switch (URI_MATCHER.match(uri)) {
		case SEARCH: {
			DictionaryDatabase dictionaryDatabase = getHelper(uri.getPathSegments().get(0));
			long rowId = dictionaryDatabase.getUserDatabase().insertTerm(values);
			// The new row id is appended to a term URI for the same language, so rowId 7 for "es"
			// gives root/es/terms/7.
			outUri = buildTermUri(uri.getPathSegments().get(0), rowId);
			break;
		}
		case HISTORY_TRANSLATIONS:
			getHelper(uri.getPathSegments().get(0)).getUserDatabase().insertHistory("history_translations", values);
			// History and image inserts return the collection URI rather than a row URI.
			outUri = buildHistoryTranslationsUri(uri.getPathSegments().get(0));
			break;
		case HISTORY_CONJUGATIONS:
			getHelper(uri.getPathSegments().get(0)).getUserDatabase().insertHistory("history_conjugations", values);
			outUri = buildHistoryConjugationsUri(uri.getPathSegments().get(0));
			break;
		case ATTACHED_IMAGES:
			getHelper(uri.getPathSegments().get(0)).getUserDatabase().insertAttachedImage(values);
			outUri = buildAttachedImagesUri(uri.getPathSegments().get(0));
			break;
		case ATTACHED_NOTES:
			getHelper(uri.getPathSegments().get(0)).getUserDatabase().saveAttachedNote(uri.getLastPathSegment(), values);
			// The note is saved under the term id taken from the URI, and that same URI is
			// returned.
			outUri = uri;
			break;
		default:
			throw new UnsupportedOperationException();
		}
		return outUri;
	}

	@Override
	public boolean onCreate() {
		// Nothing is opened here; databases are opened lazily by getHelper on the first request.
		return true;
	}

	@Override
	public Cursor query(Uri uri, final String[] projection,
			final String selection, final String[] selectionArgs,
			String sortOrder) {
		Cursor source;
		switch (URI_MATCHER.match(uri)) {
		case SEARCH: {

			final DictionaryDatabase dictionaryDatabase = getHelper(uri.getPathSegments().get(0));
			// A non-empty first selection argument is looked up in the terms index and yields a
			// cursor over that single id; missing arguments or an empty first argument list the
			// whole index.
			if (selectionArgs != null && selectionArgs.length > 0
					&& selectionArgs[0].length() != 0) {
				int termId = dictionaryDatabase.getTermsIndex().find(selectionArgs[0]);
				source = new SingleTermCursor(termId);
			} else {
				source = new AllTermsCursor(dictionaryDatabase.getTermsIndex());
			}
			break;
		}
		case SEARCH_SUGGESTION_WORD: {
			final DictionaryDatabase dictionaryDatabase = getHelper(uri.getPathSegments().get(0));
			final String termId = uri.getLastPathSegment();
			// The '#' pattern guarantees digits; TermIdUtils decides from the number whether it
			// belongs to the user database, where it is converted with toUserTermId first, or to
			// the content database, which receives the original segment.
			int id = Integer.parseInt(termId);
			if(TermIdUtils.isUserTermId(id)) {
				source = dictionaryDatabase.getUserDatabase().queryTerm(TermIdUtils.toUserTermId(id) + "", projection);
			} else {
				source = dictionaryDatabase.getContentDatabase().queryTerm(termId, projection);
			}
			break;
		}
		case PHRASEBOOK_CATEGORY: {
			final DictionaryDatabase dictionaryDatabase = getHelper(uri.getPathSegments().get(0));
			source = dictionaryDatabase.getContentDatabase().queryPhrasebookCategories(projection, sortOrder);
			break;
		}
		case PHRASEBOOK_CATEGORY_ID: {
			final DictionaryDatabase dictionaryDatabase = getHelper(uri.getPathSegments().get(0));
			final String term = uri.getLastPathSegment();
			source = dictionaryDatabase.getContentDatabase().queryPhrasebookCategory(term, projection);
			break;
		}
		case CONJUGATIONS_SEARCH: {
			final DictionaryDatabase dictionaryDatabase = getHelper(uri.getPathSegments().get(0));
			if (selectionArgs != null && selectionArgs.length > 0
					&& selectionArgs[0].length() != 0) {
				// Same lookup rule as the terms search, but against the conjugations index.
				int termId = dictionaryDatabase.getConjugationsIndex().find(selectionArgs[0]);
				source = new SingleTermCursor(termId);
			} else {
				source = new AllTermsCursor(dictionaryDatabase.getConjugationsIndex());
			}
			break;
		}
		case CONJUGATIONS_SEARCH_ID: {
			final DictionaryDatabase dictionaryDatabase = getHelper(uri.getPathSegments().get(0));
			final String term = uri.getLastPathSegment();
			source = dictionaryDatabase.getContentDatabase().queryConjugations(term, projection);
			break;
		}
		case HISTORY_TRANSLATIONS: {
			final DictionaryDatabase dictionaryDatabase = getHelper(uri.getPathSegments().get(0));
			source = dictionaryDatabase.getUserDatabase().queryHistory("history_translations", projection);
			break;
		}
		case HISTORY_CONJUGATIONS: {
			final DictionaryDatabase dictionaryDatabase = getHelper(uri.getPathSegments().get(0));
			source = dictionaryDatabase.getUserDatabase().queryHistory("history_conjugations", projection);
			break;
		}
		case QUIZ_COLUMNS: {
			final DictionaryDatabase dictionaryDatabase = getHelper(uri.getPathSegments().get(0));
			// The last segment, the random id from buildQuizUri, is passed together with the
			// content database.
			source =  new QuizQuestionColumns(dictionaryDatabase.getContentDatabase(), uri.getLastPathSegment());
			break;
		}
		case ATTACHED_IMAGES:
			// Unlike the other queries, selectionArgs are passed through here while selection is
			// not.
			source = getHelper(uri.getPathSegments().get(0)).getUserDatabase().queryAttachedImages(projection, selectionArgs);
			break;
		case ATTACHED_NOTES:
			source = getHelper(uri.getPathSegments().get(0)).getUserDatabase().queryAttachedNote(uri.getLastPathSegment(), projection);
			break;
		default:
			throw new IllegalArgumentException("Unsupported URI " + uri);
		}
		return source;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int rows;
		// Only a single term can be updated; its id string goes to the user database without the
		// conversion query applies.
		switch (URI_MATCHER.match(uri)) {
		case SEARCH_SUGGESTION_WORD:
			rows = getHelper(uri.getPathSegments().get(0)).getUserDatabase().updateTerm(uri.getLastPathSegment(), values);
			break;
		default:
			throw new UnsupportedOperationException();
		}
		return rows;
	}

}
