/*
 * Binds a word, its language pair and its word source to a Database and answers questions about it
 * by delegating to the database's translation, conjugation and user-data stores. Positions in the
 * translation and conjugation indexes are looked up lazily and cached in fields that hold UNKNOWN
 * until resolved, -1 when absent, or the position. fromMemento rebuilds an Article from a saved
 * reference string in either of two formats. Notes, images and favourites are read and written
 * through the user database, keyed by this Article.
 */
package com.talravio.dictionary.model.database;

import android.util.Log;

import com.talravio.dictionary.model.Direction;
import com.talravio.dictionary.model.Language;
import com.talravio.dictionary.model.conjugation.ConjArticle;
import com.talravio.dictionary.model.platform.PlatformUtil;
import com.talravio.dictionary.model.translation.TranslationArticle;

import java.util.ArrayList;
import java.util.List;

public class Article extends BasicWord {
    private static final String TAG = "Article";
    
    private static final int UNKNOWN = -2;  // -1 means definitely doesn't exist, >= 0 means definitely exist
    
    private final Database database;
    private final IWordSource wordSource;
    /**
     * Both cached positions start as UNKNOWN, are filled on first use and are then reused without
     * another search.
     */
    private int translationIndex = UNKNOWN;
    private int conjugationIndex = UNKNOWN;

    public Article(Database database, String word, Language sourceLanguage, Language destinationLanguage, IWordSource wordSource) {
        super(word, sourceLanguage, destinationLanguage);
        if (database == null) {
            throw new NullPointerException("database is null");
        }
        if (wordSource == null) {
            throw new NullPointerException("wordSource is null");
        }
        this.database = database;
        this.wordSource = wordSource;
    }
    /**
     * Without an explicit destination, the database's opposite of the source language is used.
     */
    public Article(Database database, String word, Language sourceLanguage, IWordSource wordSource) {
        this(database, word, sourceLanguage, database.getOppositeLanguage(sourceLanguage), wordSource);
    }
    
    /**
     * Two formats are accepted, both split at the first colon. The version form
     * "v2:es:~:hablar:~:name" yields language, word and source name separated by ":~:". The
     * original form "es:hablar" takes the language from before the colon and everything after it
     * as the word, with the bundled word source.
     */
    public static Article fromMemento(Database database, String refString) {
        int posOfColon = refString.indexOf(':');
        if (posOfColon < 0) {
            throw new IllegalArgumentException("Invalid WordRef (no colon): " + refString);
        }
        String languageAndVersionString = refString.substring(0, posOfColon);
        String refData = refString.substring(posOfColon + 1);

        Language sourceLanguage;
        String word;
        IWordSource source;
        // A 'v' followed by any digit selects the version form, so "v1" and "v9" are parsed the
        // same way.
        if (languageAndVersionString.length() >= 2 && languageAndVersionString.startsWith("v") && Character.isDigit(languageAndVersionString.charAt(1))) {
            // New format
            String[] sourceLanguageCodeAndSourceName = refData.split(":~:");
            
            // Fewer than three ":~:"-separated parts throw, and any parts beyond the third are
            // ignored.
            if (sourceLanguageCodeAndSourceName.length < 3) {
                throw new IllegalArgumentException("Invalid v2 word ref (not enough components): " + refString);
            }
            
            sourceLanguage = Language.from(sourceLanguageCodeAndSourceName[0]);
            if (sourceLanguage == null) {
                throw new IllegalArgumentException("Invalid v2 word ref (unknown language): " + refString);
            }
            word = sourceLanguageCodeAndSourceName[1];
            String sourceName = sourceLanguageCodeAndSourceName[2];
            // The literal source name "unknown" makes the database guess the source from the word
            // and its language pair instead of looking it up by name.
            if (sourceName.equals("unknown")) {
                // Apply guess by word
                BasicWord ref = new BasicWord(word, sourceLanguage, database.getOppositeLanguage(sourceLanguage));
                source = database.guessSourceByWord(ref);
            } else {
                source = database.getSource(sourceName);
            }
        } else {
            // Original format:
            sourceLanguage = Language.from(languageAndVersionString);
            if (sourceLanguage == null) {
                throw new IllegalArgumentException("Invalid v1 word ref (unknown language): " + refString);
            }
            word = refData;
            source = database.getBundledWordSource();
        }
        
        return new Article(database, word, sourceLanguage, source);
    }
    
    @Override
    public Article getFirstWordRef() {
        return new Article(this.database, getFirstWord(),
                getSourceLanguage(), getDestinationLanguage(), getSource());
    }
    
    public Direction getDirection() {
        return getDirection(database);
    }
    
    /**
     * This lets a caller that already knows the position seed the cache and skip the lookup. -1
     * records that the word is absent, and anything below -1 is rejected, so UNKNOWN can't be set
     * this way.
     */
    public IWord initTranslationIndex(int translationIndex) {
        if (translationIndex < -1) {
            throw new IllegalArgumentException("Invalid index: " + translationIndex);
        }
        this.translationIndex = translationIndex;
        return this;
    }

    private int getTranslationIndex() {
        if (translationIndex == UNKNOWN) {
            // Find translationIndex;
            translationIndex = database.getTranslationIndex().indexOfWord(this);
        }
        return translationIndex;
    }

    private int getConjugationIndex() {
        if (conjugationIndex == UNKNOWN) {
            // The field is read directly instead of through getTranslationIndex(), so the shortcut
            // applies only if the translation position was already resolved. Both UNKNOWN and a
            // known absence from the translation index fall through to a full conjugation lookup.
            if (translationIndex >= 0) {
                // Fast access via translation index
                if (!database.getTranslationIndex().hasConjugationAtIndex(translationIndex)) {
                    // There's no conjugation for this word:
                    conjugationIndex = -1;
                } else {
                    // Need lookup
                    conjugationIndex = database.getConjugationIndex().indexOfWord(this);
                }
            } else {
                // Need lookup
                conjugationIndex = database.getConjugationIndex().indexOfWord(this);
            }

            Log.i(TAG, "calculated conjugationIndex=" + conjugationIndex);
        }
        return conjugationIndex;
    }
    
    /**
     * A non-negative position means the word is listed, but the index still decides whether a
     * translation is stored at that position.
     */
    public boolean hasTranslation() {
        int translationIndex = getTranslationIndex();
        if (translationIndex < 0) {
            return false;
        } else {
            return database.getTranslationIndex().hasTranslationAtIndex(translationIndex);
        }
    }
    public boolean hasConjugation() {
        int conjugationIndex = getConjugationIndex();
        if (conjugationIndex < 0) {
            return false;
        }
        return database.getConjugationIndex().hasConjugationAtIndex(conjugationIndex);
    }
    
    /**
     * Returns null only when the word isn't listed. A listed word goes straight to
     * translationAtIndex without the hasTranslationAtIndex check.
     */
    public TranslationArticle getTranslationData() {
        int translationIndex = getTranslationIndex();
        if (translationIndex < 0) {
            return null;
        }
        return database.getTranslationIndex().translationAtIndex(translationIndex);
    }

    /**
     * @return Empty string if does not exist
     */
    public String getConjugationData() {
        int conjugationIndex = getConjugationIndex();
        if (conjugationIndex < 0) {
            return "";
        }
        return database.getConjugationIndex().conjugationAtIndex(conjugationIndex);
    }
    
    /**
     * The conjugation rules are parsed from the database on every call, and the record is expanded
     * with getWord() as the word.
     */
    public ConjArticle getConjugation() {
        String data = getConjugationData();
        if (data.length() == 0) {
            return null;
        }
        return ConjArticle.parse(getWord(), data, database.parseConjugationRules());
    }

    public String getAttachedNote() {
        return database.getUserDatabase().getNote(this);
    }

    public void setAttachedNote(String note) {
        database.getUserDatabase().setNote(this, note);
    }
    
    public String getAttachedImageFilePath() {
        return database.getUserDatabase().getImagePath(this);
    }

    public void setAttachedImageFilePath(String filePath) {
        database.getUserDatabase().setImagePath(this, filePath);
    }
    
    public boolean isFavorite() {
        return database.getUserDatabase().hasFavorite(this);
    }
    
    public void addFavorite() {
        database.getUserDatabase().addFavorite(this);
    }
    
    public void removeFavorite() {
        database.getUserDatabase().removeFavorite(this);
    }
    
    @Override
    public IWordSource getSource() {
        return wordSource;
    }
    
    public static List<String> mapListToWords(List<Article> list) {
        List<String> result = new ArrayList<String>(list.size());
        for (Article article : list) {
            result.add(article.getWord());
        }
        return result;
    }
    
    /**
     * The query is normalized without a language. Only the whole search word counts, so "hab"
     * does not match "hablar".
     */
    public boolean isExactMatchForQuery(String query) {
        query = PlatformUtil.normalize(query, null);
        String myWord = getSearchWord();
        return myWord.equals(query);
    }

    /**
     * When the word itself has no conjugation, this falls back to its normalized form for the
     * source language. If normalization leaves the word unchanged, or the normalized word has no
     * conjugation either, this Article is returned, so the result is never null.
     */
    public Article getConjugationArticle() {
        if (hasConjugation()) {
            return this;
        }
        String romanised = PlatformUtil.normalize(getWord(), getSourceLanguage());
        if (getWord().equals(romanised)) {
            return this;
        }
        Log.i("NORMALIZE", "Conjugation for " + getWord() + " will use romanised version " + romanised);
        Article romanisedArticle = new Article(database, romanised, getSourceLanguage(), getDestinationLanguage(), wordSource);
        if (romanisedArticle.hasConjugation()) {
            return romanisedArticle;
        }
        return this;
    }
}
