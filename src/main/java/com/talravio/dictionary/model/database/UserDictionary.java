package com.talravio.dictionary.model.database;

import android.util.Log;

import com.talravio.dictionary.model.Language;
import com.talravio.dictionary.model.UpdateStatistics;
import com.talravio.dictionary.model.bundled.ParsedTranslationArticle;
import com.talravio.dictionary.model.platform.UserDatabaseSavingFailed;
import com.talravio.dictionary.model.translation.MutableTranslationArticle;
import com.talravio.dictionary.model.translation.TranslationArticle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * The user's own words, the "user" word source. A word is identified by its text and direction.
 *
 * Sync: an article's server version id is the server state it is based on (0: never on the
 * server). Every local change gets a new client version id and the current time, which makes it
 * outgoing; an article as the server has it keeps client version id UNCHANGED. Deleting a word the
 * server has leaves an article without meanings until the server has the deletion too. Articles
 * from the server (with the update time and client version id the server received) replace the
 * local ones, except an unsent local change that is newer, which waits for the next sync.
 */
public class UserDictionary implements IWordSource {
    private static final String TAG = "UserDictionary";

    /** The client version id of an article without local changes. */
    private static final int UNCHANGED = -1;

    private final Database database;
    private final UserDatabase userDatabase;
    /** As stored, deletions not yet sent included. */
    private final List<CustomArticle> articles = new ArrayList<CustomArticle>();

    public UserDictionary(Database database, UserDatabase userDatabase) {
        this.database = database;
        this.userDatabase = userDatabase;
        for (ParsedTranslationArticle article : userDatabase.readUserWords()) {
            articles.add(new CustomArticle(article, article.getMetadata()));
        }
    }

    /**
     * The words, deletions left out.
     */
    public synchronized List<CustomArticle> getArticles() {
        List<CustomArticle> result = new ArrayList<CustomArticle>();
        for (CustomArticle article : articles) {
            if (!isDeletion(article)) {
                result.add(article);
            }
        }
        return result;
    }

    public synchronized boolean isDuplicate(IWord word) {
        return contains(word.getSourceLanguage(), word.getDestinationLanguage(), word.getWord());
    }

    /**
     * Saves updated as a user word. It replaces original when that is one of the user's words;
     * with another word or direction the original is deleted.
     */
    public synchronized void update(TranslationArticle original, TranslationArticle updated) throws UserDatabaseSavingFailed {
        List<CustomArticle> changed = new ArrayList<CustomArticle>(articles);
        CustomArticle old = (original == null || !original.isEditable()) ? null : find(changed, original.getWord(), original.getDirection().getSrc());
        if (old != null && !isDeletion(old) && !(old.getWord().equals(updated.getWord())
                && old.getDirection().getSrc() == updated.getDirection().getSrc())) {
            delete(changed, old);
        }
        // Takes the place (row and server version) of the same word, also of its unsent deletion.
        CustomArticle same = find(changed, updated.getWord(), updated.getDirection().getSrc());
        if (same != null) {
            changed.set(changed.indexOf(same), localChange(updated, same));
        } else {
            changed.add(localChange(updated, null));
        }
        save(changed);
        database.notifyUserWordUpdated(updated.getBasicWord());
        database.refresh();
    }

    public synchronized void delete(TranslationArticle article) throws UserDatabaseSavingFailed {
        List<CustomArticle> changed = new ArrayList<CustomArticle>(articles);
        CustomArticle old = find(changed, article.getWord(), article.getDirection().getSrc());
        if (old == null || isDeletion(old)) {
            return;
        }
        delete(changed, old);
        save(changed);
        database.refresh();
    }

    /**
     * A word the server never had just goes; otherwise its deletion is kept to be sent.
     */
    private void delete(List<CustomArticle> changed, CustomArticle old) {
        if (old.getMetadata().getServerVersionId() == 0) {
            changed.remove(old);
        } else {
            MutableTranslationArticle deletion = new MutableTranslationArticle(old.getDirection());
            deletion.setWord(old.getWord());
            changed.set(changed.indexOf(old), localChange(deletion, old));
        }
    }

    /**
     * The local changes the server does not have yet, deletions included.
     */
    public synchronized Collection<CustomArticle> fetchOutgoingArticles() {
        List<CustomArticle> outgoing = new ArrayList<CustomArticle>();
        for (CustomArticle article : articles) {
            if (article.getMetadata().getClientVersionId() != UNCHANGED) {
                outgoing.add(article);
            }
        }
        return outgoing;
    }

    /**
     * Applies articles from the server (an article without meanings deletes the word), each
     * carrying its server version id and update time.
     */
    public synchronized UpdateStatistics updateCloudArticles(List<TranslationArticle> incoming) throws UserDatabaseSavingFailed {
        List<CustomArticle> changed = new ArrayList<CustomArticle>(articles);
        int added = 0;
        int updated = 0;
        int deleted = 0;
        for (TranslationArticle article : incoming) {
            ArticleMetadata metadata = article.getMetadata();
            CustomArticle local = find(changed, article.getWord(), article.getDirection().getSrc());
            if (local != null && isNewerLocalChange(local.getMetadata(), metadata)) {
                Log.i(TAG, "Keeping newer local change of " + local.getWord());
                continue;
            }
            boolean existed = local != null && !isDeletion(local);
            if (local != null) {
                changed.remove(local);
            }
            if (isDeletion(article)) {
                if (existed) {
                    deleted++;
                }
                continue;
            }
            String clientId = (local == null) ? null : local.getMetadata().getClientId();
            changed.add(new CustomArticle(article, new ArticleMetadata(clientId, metadata.getServerVersionId(),
                    UNCHANGED, metadata.getUpdateTime())));
            if (existed) {
                updated++;
            } else {
                added++;
            }
        }
        save(changed);
        if (added + updated + deleted > 0) {
            database.refresh();
        }
        return new UpdateStatistics(added, updated, deleted);
    }

    /**
     * Forgets what the server has, for the next account: every word becomes new and outgoing, and
     * unsent deletions are dropped.
     */
    public synchronized void clearSyncState() {
        userDatabase.clearSyncState();
        List<CustomArticle> reset = new ArrayList<CustomArticle>();
        for (CustomArticle article : articles) {
            if (!isDeletion(article)) {
                ArticleMetadata metadata = article.getMetadata();
                reset.add(new CustomArticle(article, new ArticleMetadata(metadata.getClientId(), 0,
                        userDatabase.allocateClientVersionId(), metadata.getUpdateTime())));
            }
        }
        try {
            save(reset);
        } catch (UserDatabaseSavingFailed e) {
            Log.e(TAG, "Could not save the cleared sync state", e);
        }
    }

    /**
     * Writes all articles, then keeps them with the row ids they were stored under. Nothing
     * changes in memory when writing fails.
     */
    private void save(List<CustomArticle> changed) throws UserDatabaseSavingFailed {
        Map<TranslationArticle, Integer> clientIds = userDatabase.writeUserWords(changed);
        articles.clear();
        for (CustomArticle article : changed) {
            ArticleMetadata metadata = article.getMetadata();
            if (!metadata.hasClientId()) {
                article = new CustomArticle(article, new ArticleMetadata("" + clientIds.get(article),
                        metadata.getServerVersionId(), metadata.getClientVersionId(), metadata.getUpdateTime()));
            }
            articles.add(article);
        }
    }

    /**
     * content as a new local change, in the row and on the server version of previous (if any).
     */
    private CustomArticle localChange(TranslationArticle content, CustomArticle previous) {
        String clientId = (previous == null) ? null : previous.getMetadata().getClientId();
        int serverVersionId = (previous == null) ? 0 : previous.getMetadata().getServerVersionId();
        int now = (int) (System.currentTimeMillis() / 1000L);
        return new CustomArticle(content, new ArticleMetadata(clientId, serverVersionId, userDatabase.allocateClientVersionId(), now));
    }

    /**
     * An unsent local change wins over an older server state. At the same time it wins only when
     * it is not the very change the server received.
     */
    private static boolean isNewerLocalChange(ArticleMetadata local, ArticleMetadata server) {
        return local.getClientVersionId() != UNCHANGED && (local.getUpdateTime() > server.getUpdateTime()
                || (local.getUpdateTime() == server.getUpdateTime() && local.getClientVersionId() != server.getClientVersionId()));
    }

    private static boolean isDeletion(TranslationArticle article) {
        return article.getMeanings().isEmpty();
    }

    private static CustomArticle find(List<CustomArticle> list, String word, Language sourceLanguage) {
        for (CustomArticle article : list) {
            if (article.getWord().equals(word) && article.getDirection().getSrc() == sourceLanguage) {
                return article;
            }
        }
        return null;
    }

    //===============================================
    // IWordSource
    //===============================================

    @Override
    public synchronized boolean contains(Language sourceLanguage, Language targetLanguage, String word) {
        CustomArticle article = find(articles, word, sourceLanguage);
        return article != null && !isDeletion(article);
    }

    @Override
    public boolean isUnknown() {
        return false;
    }

    @Override
    public boolean isUserSource() {
        return true;
    }

    @Override
    public boolean isGoodOldBundledSource() {
        return false;
    }

    @Override
    public String getSourceId() {
        return "user";
    }
}
