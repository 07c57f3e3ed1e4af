/*
 * Gives one bilingual dictionary, English plus one foreign language, access to its bundled page
 * files and to the user's own data. initialize opens the page files through the subclass's
 * openPageFile and builds the user-side stores. It then calls setFree, which builds the master
 * buckets and a translation index merging the bundled data with the user dictionary, and notifies
 * observers. Phrasebook methods read fixed-size category records from the phrase index and string
 * offsets from the phrase data, with My Phrases appended as one extra category. Quiz and flashcard
 * methods draw random entries from a quiz index chosen by language and free mode.
 */
package com.talravio.dictionary.model.database;

import android.util.Log;

import com.talravio.dictionary.model.Direction;
import com.talravio.dictionary.model.Language;
import com.talravio.dictionary.model.conjugation.ConjRules;
import com.talravio.dictionary.model.platform.PlatformUtil;
import com.talravio.dictionary.model.translation.WordMeaning;
import com.talravio.dictionary.model.translation.WordTranslation;
import com.talravio.dictionary.model.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Represents the data from a particular dictionary as well as the user info for
 * the dictionary.
 * 
 */
public abstract class Database {
  private static final String TAG = "Database";

  public static final boolean DEBUG_SKIPPED_QUIZ_TRANSLATIONS = false;

  /**
   * Flag bits that index quizIndexes: the language bit plus the free bit give 0 English, 1
   * foreign, 2 English free and 3 foreign free, hence an array of four.
   */
  private static final int QUIZ_EN = 0;
  private static final int QUIZ_XX = 1;
  private static final int QUIZ_FREE = 1<<1;  // for free limited quiz set

  // Allow multiple observers
  private List<DatabaseObserver> observers = new ArrayList<DatabaseObserver>();

  private final Language foreignLanguage;
  private final Language englishLanguage;
  /**
   * Ordinal 0 is English-to-foreign and ordinal 1 is foreign-to-English; getDirectionByOrdinal
   * maps back by these values.
   */
  private final Direction englishToForeignDirection;
  private final Direction foreignToEnglishDirection;

  /**
   * When false, the free page files are never opened and stay null, and setFree(true) throws.
   */
  private final boolean hasLiteVersion;
  private boolean free;

  /**
   * Each full file has a free counterpart that is opened only with a lite version; setFree picks
   * between the pairs by mode.
   */
  private PageFile fullIndex;
  private PageFile freeIndex;
  private PageFile fullConjIndex;
  private PageFile freeConjIndex;
  private PageFile words;
  private PageFile searchWords;
  private PageFile fullBucketsIndex;
  private PageFile freeBucketsIndex;
  private PageFile translations;
  private PageFile conjugations;
  private final PageFile[] quizIndexes;

  /**
   * Shared by every master bucket built in setFree, which points it at the current translation and
   * conjugation buckets.
   */
  private BundledWordSource bundledWordSource = new BundledWordSource();
  private DictionarySource userDictionarySource;
  private UserDictionary userDictionary;
  private BundledMasterBucket bundledMasterBucket;
  private BundledMasterBucket fullBundledTranslationMasterBucket;
  private BundledMasterBucket fullBundledConjugationMasterBucket;
  private Bucket translationIndex;
  private Bucket conjugationIndex;
  private UserDatabase userDatabase;

  private PageFile phraseIndex;
  private PageFile phraseCategories;
  private PageFile phraseData;
  private MyPhrases myPhrases;

  private PageFile phraseSearchIndex;
  private PageFile phraseSearchWords;
  private PageFile phraseSearchData;
  private PhrasesIndex phrasebookIndex;
  /**
   * Cached category count from the first int of the phrase index; -1 means not yet read, and
   * setFree resets it so it is read again.
   */
  private int phraseCategoryCount;

  /**
   * Phrase index layout: a 16-byte prefix whose first int is the category count, then one 16-byte
   * record per category holding ints for the English name offset, the foreign name offset and the
   * data offset. For category 2 the data offset sits at 16 + 2 * 16 + 8 = 56.
   */
  private static final int PHRASE_PREFIX_SIZE = 16;
  private static final int PHRASE_REC_SIZE = 4 * 4;
  private static final int PHRASE_INDEX_EN_NAME_OFF = 0;
  private static final int PHRASE_INDEX_XX_NAME_OFF = 4;
  private static final int PHRASE_INDEX_DATA_OFF = 8;

  public static final String SEP_0 = "\n\n\n";
  public static final String SEP_1 = "\n~~~~~\n";
  public static final String SEP_2 = "\n";
  public static final String SEP_3 = "~~";

  private IWordSource unknownWordSource;

  /**
   * Language-specific list of articles to correspond with gender descriptors:
   * [masculine, feminime, neuter].
   */
  private final String genderArticles[];

  /**
   * The constructor only fixes languages, directions and defaults; initialize must run before any
   * page-file method works. genderArticles is left empty, so parseGenderData returns no articles.
   */
  public Database(Language foreignLanguage, boolean hasLiteVersion) {
    this.foreignLanguage = foreignLanguage;
    englishLanguage = Language.ENGLISH;
    englishToForeignDirection = new Direction(englishLanguage, foreignLanguage, 0, null);
    // The foreign-to-English direction takes the English-to-foreign one as its last argument, so
    // it must be built second.
    foreignToEnglishDirection =
        new Direction(foreignLanguage, englishLanguage, 1, englishToForeignDirection);
    this.hasLiteVersion = hasLiteVersion;
    quizIndexes = new PageFile[4];
    unknownWordSource = UnknownWordSource.INSTANCE;
    genderArticles = new String[0];
  }

  protected abstract MyPhrases createMyPhrases();

  protected abstract UserDatabase createUserDatabase();

  protected abstract PageFile openPageFile(String indexName, int defaultCacheSize);

  public synchronized void addObserver(DatabaseObserver observer) {
    observers.add(observer);
  }

  public synchronized void removeObserver(DatabaseObserver observer) {
    observers.remove(observer);
  }

  /**
   * Copies the observer list first so an observer that adds or removes observers during its
   * callback does not disturb this iteration.
   */
  protected synchronized void notifyUpdated() {
    DatabaseObserver[] observerArray =
        observers.toArray(new DatabaseObserver[observers.size()]);
    for (int i = 0; i < observerArray.length; i++) {
      observerArray[i].databaseUpdated();
    }
  }

  public synchronized void notifyUserWordUpdated(IWord word) {
    DatabaseObserver[] observerArray =
        observers.toArray(new DatabaseObserver[observers.size()]);
    for (int i = 0; i < observerArray.length; i++) {
      observerArray[i].userWordUpdated(word);
    }
  }

  protected void initialize() {
    // Cache sizes differ per file. The free variants are opened only with a lite version and stay
    // null otherwise, so later uses guard them with hasLiteVersion or the free flag.
    fullIndex = openPageFile("index", 5);
    if (hasLiteVersion)
      freeIndex = openPageFile("indexfree", 2);
    fullConjIndex = openPageFile("conjindex", 5);
    if (hasLiteVersion)
      freeConjIndex = openPageFile("conjindexfree", 2);
    words = openPageFile("words", 2);
    searchWords = openPageFile("search", 5);
    fullBucketsIndex = openPageFile("buckets", 1);
    if (hasLiteVersion)
      freeBucketsIndex = openPageFile("bucketsfree", 1);
    translations = openPageFile("trans", 3);
    conjugations = openPageFile("conj", 3);
    phraseIndex = openPageFile("phindex", 1);
    phraseCategories = openPageFile("phcat", 1);
    phraseData = openPageFile("phdata", 1);
    phraseSearchIndex = openPageFile("phseaindex", 1);
    phraseSearchWords = openPageFile("phseawords", 1);
    phraseSearchData = openPageFile("phseadata", 1);
    quizIndexes[QUIZ_EN] = openPageFile("quizen", 1);
    if (hasLiteVersion)
      quizIndexes[QUIZ_EN | QUIZ_FREE] = openPageFile("quizenfree", 1);
    quizIndexes[QUIZ_XX] = openPageFile("quizxx", 1);
    if (hasLiteVersion)
      quizIndexes[QUIZ_XX | QUIZ_FREE] = openPageFile("quizxxfree", 1);

    // The subclass hooks run after the page files are open; UserDictionary needs the user
    // database, so it is created after it.
    myPhrases = createMyPhrases();
    userDatabase = createUserDatabase();

    userDictionary = new UserDictionary(this, userDatabase);

    // One history index per HistoryType, stored at the type's ordinal for getHistoryIndex.
    histories = new HistoryIndex[HistoryType.VALUES.length];
    for (int i = 0; i < HistoryType.VALUES.length; i++) {
      histories[i] = new HistoryIndex(this, HistoryType.VALUES[i]);
    }

    // Must come last: setFree builds buckets over the opened files and the user dictionary, then
    // notifies observers.
    setFree(false);
  }

  private HistoryIndex histories[];

  public HistoryIndex getHistoryIndex(HistoryType type) {
    // Valid only after initialize has filled the array.
    return histories[type.ordinal];
  }

  /** Master language, e.g. English */
  public Language getFirstLanguage() {
    return englishLanguage;
  }

  /** Foreign language, e.g. French */
  public Language getForeignLanguage() {
    return foreignLanguage;
  }

  public Language getOppositeLanguage(Language lang) {
    // Compares by identity, so only the two instances held here are accepted; any other language
    // throws.
    if (lang == englishLanguage) {
      return foreignLanguage;
    } else if (lang == foreignLanguage) {
      return englishLanguage;
    }
    throw new IllegalArgumentException("getOppositeLanguage for unsupported language");
  }

  /** Convert ordinal to direction. */
  public Direction getDirectionByOrdinal(int ordinal) {
    if (ordinal == englishToForeignDirection.getOrdinal()) {
      return englishToForeignDirection;
    } else if (ordinal == foreignToEnglishDirection.getOrdinal()) {
      return foreignToEnglishDirection;
    }
    throw new IllegalArgumentException("Invalid direction ordinal: " + ordinal);
  }

  public Direction getEnglishToForeignDirection() {
    return englishToForeignDirection;
  }

  public Direction getForeignToEnglishDirection() {
    return foreignToEnglishDirection;
  }

  public UserDatabase getUserDatabase() {
    return userDatabase;
  }

  public UserDictionary getUserDictionary() {
    return userDictionary;
  }

  public void flushCaches() {
    // Free-variant files are deactivated only with a lite version because they are null otherwise;
    // empty quiz slots are skipped for the same reason.
    fullIndex.deactivate();
    if (hasLiteVersion)
      freeIndex.deactivate();
    fullConjIndex.deactivate();
    if (hasLiteVersion)
      freeConjIndex.deactivate();
    fullBucketsIndex.deactivate();
    if (hasLiteVersion)
      freeBucketsIndex.deactivate();
    words.deactivate();
    searchWords.deactivate();
    translations.deactivate();
    conjugations.deactivate();
    phraseIndex.deactivate();
    phraseCategories.deactivate();
    phraseData.deactivate();
    phraseSearchIndex.deactivate();
    phraseSearchWords.deactivate();
    phraseSearchData.deactivate();
    for (int i = 0; i < quizIndexes.length; i++) {
      if (quizIndexes[i] != null)
        quizIndexes[i].deactivate();
    }
  }

  public boolean isFree() {
    return free;
  }

  public void setFree(boolean free) {
    // Rebuilds every bucket even when the mode is unchanged, which refresh relies on.
    if (!hasLiteVersion && free)
      throw new IllegalArgumentException("not supported");
    this.free = free;
    BucketScheme scheme = BucketScheme.ofDepth(2);
    // The full master buckets always read the full indexes, whatever the mode.
    fullBundledTranslationMasterBucket =
        new BundledMasterBucket(
            this,
            fullIndex,
            words,
            searchWords,
            translations,
            conjugations,
            bundledWordSource,
            "translations");
    fullBundledConjugationMasterBucket =
        new BundledMasterBucket(
            this,
            fullConjIndex,
            words,
            searchWords,
            translations,
            conjugations,
            bundledWordSource,
            "conjugations");
    // The active bucket reads the free or full index according to the mode; all buckets share the
    // same word, search, translation and conjugation files.
    bundledMasterBucket =
        new BundledMasterBucket(
            this,
            free ? freeIndex : fullIndex,
            words,
            searchWords,
            translations,
            conjugations,
            bundledWordSource,
            "translations");
    Source[] sources;
    BundledMasterBucket conjugationMasterBucket;
    // The translation index merges two sources: the bundled data, split into depth-2 buckets from
    // the matching buckets file, and the user dictionary.
    sources =
        new Source[] {
          new BundledSource(
              bundledWordSource,
              bundledMasterBucket,
              scheme,
              free ? freeBucketsIndex : fullBucketsIndex),
          userDictionarySource = new DictionarySource(this, userDictionary)
        };
    translationIndex = scheme.implement(sources, free);
    conjugationMasterBucket =
        new BundledMasterBucket(
            this,
            free ? freeConjIndex : fullConjIndex,
            words,
            searchWords,
            translations,
            conjugations,
            bundledWordSource,
            "conjugations");
    conjugationIndex = conjugationMasterBucket;
    // Forces the phrase category count to be read again on next use.
    phraseCategoryCount = -1;
    // Points the shared word source at the new buckets before observers hear of the change.
    bundledWordSource.setMasterBuckets(bundledMasterBucket, conjugationMasterBucket);
    notifyUpdated();
  }

  public void refresh() {
    setFree(isFree());
  }

  public Bucket getTranslationIndex() {
    return translationIndex;
  }

  public Bucket getFullTranslationIndex() {
    return fullBundledTranslationMasterBucket;
  }

  public Bucket getConjugationIndex() {
    return conjugationIndex;
  }

  public Bucket getFullConjugationIndex() {
    return fullBundledConjugationMasterBucket;
  }

  public String conjugationAtIndex(int index) {
    return conjugationIndex.conjugationAtIndex(index);
  }

  public ConjRules parseConjugationRules() {
    // The first int array of the conjugation file seeds the rules.
    return new ConjRules(conjugations, conjugations.intArrayAtVirtual(0));
  }

  public int getPhrasebookCategoryCount() {
    // Adds one for My Phrases when its index is nonnegative, which holds whenever the stored count
    // is; for example, 12 bundled categories give 13.
    if (phraseCategoryCount < 0)
      phraseCategoryCount = phraseIndex.intAtVirtual(0);

    if (myPhrasesCategoryIndex() < 0)
      return phraseCategoryCount;
    else
      return phraseCategoryCount + 1;
  }

  /**
   * Return true if the preferred (ie. initial search) word translation is the second one (not
   * English). The master data is always stored with the first language and translation, but
   * secondary activity should be biased towards the native language of the user (based on Android
   * preferred locale).
   */
  protected final boolean isSecondLanguagePreferred() {
    // Compares the locale's language code with each short name, ignoring case; a locale matching
    // neither is logged and treated as preferring English.
    String lang = Locale.getDefault().getLanguage();
    if (lang.equalsIgnoreCase(getFirstLanguage().getShortName())) {
      return false;
    }

    if (lang.equalsIgnoreCase(getForeignLanguage().getShortName())) {
      return true;
    }

    Log.i(TAG, "Notice: Current Android language (" + lang + ") does not match "
        + getFirstLanguage().getShortName() + " or " + getForeignLanguage().getShortName());
    return false;
  }

  private String getPhrasebookCategoryMetaData(int cat) {
    // The My Phrases category has no record, so its fixed name is returned.
    if (cat == myPhrasesCategoryIndex())
      return "My Phrases";
    // Picks the foreign or English name offset within the category record by locale; that offset
    // then points into the category names file.
    int nameOff = isSecondLanguagePreferred() ? PHRASE_INDEX_XX_NAME_OFF : PHRASE_INDEX_EN_NAME_OFF;
    int catNameOff = phraseIndex.intAtVirtual(PHRASE_PREFIX_SIZE + cat * PHRASE_REC_SIZE + nameOff);
    return phraseCategories.stringAtVirtual(catNameOff);
  }

  public String phrasebookCategoryTitle(int cat) {
    String title = getPhrasebookCategoryMetaData(cat);
    // Titles are stored as long/short; for example "Food and Drink / Food" gives "Food and Drink".
    return title.split("/")[0].trim();
  }

  public String phrasebookCategoryShortTitle(int cat) {
    String title = getPhrasebookCategoryMetaData(cat);
    String s[] = title.split("/");
    // Returns the trimmed part after the first slash, or the whole title when there is no slash.
    if (s.length > 1)
      return s[1].trim();
    else
      return s[0].trim();
  }

  /**
   * My Phrases is the category right after the bundled ones. The count is read again when setFree
   * has reset it.
   */
  public int myPhrasesCategoryIndex() {
    if (phraseCategoryCount < 0)
      phraseCategoryCount = phraseIndex.intAtVirtual(0);
    return phraseCategoryCount;
  }

  public PhrasebookItem[] phrasebookSearchFor(String target) {
    List<PhrasebookItem> bundledItems = new ArrayList<PhrasebookItem>();
    // Counts only bundled categories: the total includes My Phrases, which is searched separately
    // below.
    int totalCats = getPhrasebookCategoryCount() - 1; //Ignore the my phrases category here.
    for (int i = 0; i < totalCats; i++) {
      int dataOff =
          phraseIndex.intAtVirtual(PHRASE_PREFIX_SIZE + i * PHRASE_REC_SIZE
              + PHRASE_INDEX_DATA_OFF);
      // The count and its offsets are read at physical positions stepping 4 bytes from the
      // converted start, so the offset table must follow the count contiguously.
      int pdoff = phraseData.virtualToPhysical(dataOff);
      int count = phraseData.intAtPhysical(pdoff);
      if (isFree())
        count = Math.min(count, 5);
      int offs[] = new int[count];
      for (int j = 0; j < count; j++) {
        pdoff += 4;
        offs[j] = phraseData.intAtPhysical(pdoff);
      }
      for (int j = 0; j < count; j++) {
        Log.d("DB", "Cat: " + i + ", itenIndes: " + j);
        String value = phraseData.stringAtVirtual(offs[j]);
        // Only the phrase is lowercased, so target must already be lowercase to match.
        if (value.toLowerCase().contains(target)) {
          bundledItems.add(new PhrasebookItem(i, j, value));
        }
      }
      Log.d("DB", "Cat: " + i + ", Toal:" + getPhrasebookCategoryCount());
    }

    // My Phrases matches come first in the result, followed by bundled matches in category and
    // item order; a user phrase matches on either its English or its foreign text.
    PhrasebookItem[] myphrasesList = myPhrases.getAll();
    List<PhrasebookItem> myphrasesListfiltered = new ArrayList<PhrasebookItem>();
    for (PhrasebookItem item : myphrasesList) {
      if (item.getEn().toLowerCase().contains(target) || item.getXx().toLowerCase().contains(target)) {
        myphrasesListfiltered.add(item);
      }
    }
    for (int i = 0; i < bundledItems.size(); i++) {
      myphrasesListfiltered.add(bundledItems.get(i));
    }

    PhrasebookItem[] items = new PhrasebookItem[myphrasesListfiltered.size()];

    for (int i = 0; i < myphrasesListfiltered.size(); i++) {
      items[i] = myphrasesListfiltered.get(i);
    }

    return items;
  }

  public PhrasebookItem[] phrasebookCategoryItems(int cat) {
    // The user category is served from MyPhrases, not from the page files.
    if (cat == myPhrasesCategoryIndex())
      return myPhrases.getAll();
    int dataOff =
        phraseIndex
            .intAtVirtual(PHRASE_PREFIX_SIZE + cat * PHRASE_REC_SIZE + PHRASE_INDEX_DATA_OFF);
    int pdoff = phraseData.virtualToPhysical(dataOff);
    // Layout at the data offset: an int count, then count ints that are each a virtual string
    // offset. For a count of 3 the offsets sit 4, 8 and 12 bytes past it. Free mode keeps only the
    // first 5.
    int count = phraseData.intAtPhysical(pdoff);
    if (isFree())
      count = Math.min(count, 5);
    int offs[] = new int[count];
    for (int i = 0; i < offs.length; i++) {
      pdoff += 4;
      offs[i] = phraseData.intAtPhysical(pdoff);
    }
    PhrasebookItem[] items = new PhrasebookItem[offs.length];
    for (int i = 0; i < items.length; i++) {
      String xx = phraseData.stringAtVirtual(offs[i]);
      items[i] = new PhrasebookItem(cat, i, xx);
    }
    return items;
  }

  protected PhrasebookItem[] parsePhrasebookItems(int cat, String list[]) {
    PhrasebookItem[] items = new PhrasebookItem[list.length];
    for (int i = 0; i < list.length; i++) {
      items[i] = new PhrasebookItem(cat, i, list[i]);
    }
    return items;
  }

  public PhrasebookItem phrasebookCategoryItem(int cat, int index) {
    if (cat == myPhrasesCategoryIndex())
      return myPhrases.get(index);
    int dataOff =
        phraseIndex
            .intAtVirtual(PHRASE_PREFIX_SIZE + cat * PHRASE_REC_SIZE + PHRASE_INDEX_DATA_OFF);
    // Reads one element directly from the string array at the data offset; no free-mode cap is
    // applied to index here.
    String xx = PageFile.stringArrayElementAtVirtual(phraseData, phraseData, dataOff, index);
    return new PhrasebookItem(cat, index, xx);
  }

  public synchronized PhrasesIndex getPhrasebookIndex() {
    // Built lazily on first use; synchronization keeps it to a single instance.
    if (phrasebookIndex == null) {
      phrasebookIndex = new PhrasesIndex(phraseSearchIndex, phraseSearchWords, phraseSearchData);
    }
    return phrasebookIndex;
  }

  private String skipped[];
  private int skippedCount;

  public String skippedQuizTranslations() {
    // Joins the first skippedCount entries with newlines, then resets the list and count.
    String r = StringUtils.join(skipped, "\n", 0, skippedCount);
    skipped = null;
    skippedCount = 0;
    return r;
  }

  public QuizQuestion selectNextQuizQuestion(final Language language) {
    // For example, the foreign language in free mode gives QUIZ_FREE | QUIZ_XX = 3; the free slots
    // are filled only with a lite version.
    int flags =
        (free ? QUIZ_FREE : 0) | (language == englishLanguage ? QUIZ_EN : QUIZ_XX);
    // A new bucket is built on each call over the chosen quiz index, with no search file.
    BundledMasterBucket quizBucket =
        new BundledMasterBucket(
            this,
            quizIndexes[flags],
            words,
            null,
            translations,
            conjugations,
            bundledWordSource,
            "quiz");
    int indices[] = new int[4];
    QuizWord word = pickRandomWordForQuiz(quizBucket, indices);
    indices[0] = word.getIndex();
    String wrongChoices[] = new String[3];
    // Draws until three wrong answers differ from the answer and from each other, so the quiz
    // index needs at least four distinct qualifying translations or this loop does not end.
    for (int c = 0; c < wrongChoices.length; c++) {
      QuizWord choice = pickRandomWordForQuiz(quizBucket, indices);
      // Each answer is shown once: a choice repeating the answer or an earlier choice is redrawn.
      if (choice.getTranslation().equals(word.getTranslation()) || Arrays.asList(wrongChoices).contains(choice.getTranslation())) {
        c--;
        continue;
      }
      wrongChoices[c] = choice.getTranslation();
      // Slot 0 holds the answer's index and slots 1 to 3 hold those of the wrong choices.
      indices[c + 1] = choice.getIndex();
    }
    return new QuizQuestion(word.getWord(), word.getTranslation(), wrongChoices);
  }

  private QuizWord pickRandomWordForQuiz(BundledMasterBucket quizBucket, int[] indices) {
    // Retries until a random entry has a qualifying translation, so the index must hold at least
    // one such entry.
    while (true) {
      int index = QuizQuestion.RANDOM.nextInt(quizBucket.getWordCount());
      String word = quizBucket.wordAtIndex(index).getWord();
      String qualified[] = new String[100];
      int qc = 0;
      for (WordMeaning m : quizBucket.translationAtIndex(index).getMeanings()) {
        // Don't use conjugated forms as answers.
        if (m.isConjugatedForm())
          continue;
        for (WordTranslation t : m.getTranslations()) {
          String s = t.getUnqualifiedText();
          // Keeps only single lowercase words: "chat" passes, while "le chat", "Paris" and the
          // empty string are dropped.
          if (s.isEmpty() || s.indexOf(' ') >= 0 || !s.equals(s.toLowerCase())) {
            continue;
          }
          qualified[qc] = s;
          qc++;
        }
      }
      if (qc == 0) {
        continue;
      } else {
        // Picks one of the entry's qualifying translations uniformly at random.
        String translation = qualified[QuizQuestion.RANDOM.nextInt(qc)];
        return new QuizWord(index, word, translation);
      }
    }
  }

  public Flashcard selectNextFlashcard(final Language language, final Language otherLanguage) {
    int flags = (free ? QUIZ_FREE : 0) | (language == englishLanguage ? QUIZ_EN : QUIZ_XX);
    BundledMasterBucket quizBucket =
        new BundledMasterBucket(
            this,
            quizIndexes[flags],
            words,
            null,
            translations,
            conjugations,
            bundledWordSource,
            "quiz");
    int indices[] = new int[4];
    // Redraws until both the word's article and its translation's article have translations.
    while (true) {
      QuizWord word = pickRandomWordForQuiz(quizBucket, indices);
      // The word's article is rebuilt through a memento, while the translation's article is built
      // directly against the bundled source with the languages swapped.
      BasicWord bw = new BasicWord(word.getWord(), language, otherLanguage);
      String memento = bw.getMemento();
      Article artWord = Article.fromMemento(this, memento);
      bw = new BasicWord(word.getTranslation(), otherLanguage, language);
      Article artTran = new Article(this, bw.getWord(), otherLanguage, language, getBundledWordSource());
      if (artWord.hasTranslation() && artTran.hasTranslation())
        return new Flashcard(artWord, artTran);
    }
  }

  public int[] searchPhrases(String query) {
    // The query is normalized before lookup, and the same normalized text goes to the My Phrases
    // hook.
    String normal = PlatformUtil.normalize(query, null);
    return amendSearchResultsForMyPhrases(getPhrasebookIndex().dataForQuery(normal), normal);
  }

  public PhrasebookItem getPhraseByid(int index) {
    return myPhrases.get(index);
  }

  public void updateUserPhrase(int id, String foreignPhrase) {
    // A negative id adds a new user phrase; otherwise the phrase at that id is replaced.
    if (id < 0) {
      myPhrases.add(foreignPhrase);
    } else {
      myPhrases.set(id, foreignPhrase);
    }
  }

  public void deleteUserPhrase(int id) {
    myPhrases.delete(id);
  }

  /**
   * This method returns data unchanged by default, meaning that no additional results are necessary.
   */
  public int[] amendSearchResultsForMyPhrases(int[] data, String normal) {
    return data;
  }


  // Rebuilds an Article from its serialized memento.
  public Article getWord(String memento) {
    return Article.fromMemento(this, memento);
  }

  public IWordSource getBundledWordSource() {
    return bundledWordSource;
  }

  public IWordSource getUserWordSource() {
    return userDictionarySource.getWordSource();
  }

  public IWordSource getUnknownWordSource() {
    return unknownWordSource;
  }

  public IWordSource getSource(String sourceId) {
    // The ids "bundled" and "user" select those sources; any other id gives the unknown source,
    // and a null id throws.
    if (sourceId.equals("bundled")) {
      return getBundledWordSource();
    } else if (sourceId.equals("user")) {
      return getUserWordSource();
    } else {
      return getUnknownWordSource();
    }
  }

  /**
   * Returns the first of the user and bundled sources that contains the word, or the unknown
   * source if neither does.
   */
  public IWordSource guessSourceByWord(IWord word) {
    for (IWordSource source : new IWordSource[] {getUserWordSource(), getBundledWordSource()}) {
      if (source.contains(word.getSourceLanguage(), word.getDestinationLanguage(), word.getWord()))
        return source;
    }
    return getUnknownWordSource();
  }

  /**
   * Parse a single "m" or "f" or etc. into a Gender value.
   * 
   * @param gender the gender data in the database
   * @return the gender enum type.
   */
  private static Gender parseGender(String gender) {
    // Codes are case-sensitive; "n" and "neut" both mean neuter, and any other code gives null.
    if (gender.equals("m")) {
      return Gender.MASCULINE;
    } else if (gender.equals("f")) {
      return Gender.FEMININE;
    } else if (gender.equals("neut") || gender.equals("n")) {
      return Gender.NEUTER;
    } else {
      return null;
    }
  }

  /**
   * Parse "m" or "f" or etc. strings into a Gender array.
   * 
   * @param genderData the gender data in the database
   * @return gender array in parallel to the input strings.
   */
  public static Gender[] parseGenders(String genderData) {
    // Several genders are slash-separated; for example, "m/f" gives [MASCULINE, FEMININE].
    String s[] = genderData.split("/");
    final Gender[] gender = new Gender[s.length];
    for (int i = 0; i < s.length; i++) {
      gender[i] = parseGender(s[i]);
    }
    return gender;
  }

  public GenderData parseGenderData(String genderData) {
    Gender gender[] = parseGenders(genderData);

    String[] articles;
    // Articles are filled only when genderArticles is non-empty, looked up by gender ordinal, and
    // left null past its end. Otherwise an empty array is returned, which is not parallel to the
    // genders.
    if (genderArticles.length > 0) {
      articles = new String[gender.length];
      for (int i = 0; i < gender.length; i++) {
        int genderIndex = gender[i].ordinal();
        if (genderIndex < genderArticles.length) {
          articles[i] = genderArticles[genderIndex];
        }
      }
    } else {
      articles = new String[0];
    }
    String[] genderAbbr = new String[gender.length];
    for (int i = 0; i < gender.length; i++) {
      // Unknown codes keep a null abbreviation in their slot.
      if (gender[i] == null) {
        genderAbbr[i] = null;
      } else {
        genderAbbr[i] = gender[i].getAbbreviation();
      }
    }

    return new GenderData(articles, genderAbbr);
  }

}
