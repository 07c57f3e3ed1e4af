package com.belrelix.dictionary.cloud;

import com.talravio.dictionary.model.Direction;
import com.talravio.dictionary.model.UpdateStatistics;
import com.talravio.dictionary.model.database.IWord;
import com.talravio.dictionary.model.platform.UserDatabaseSavingFailed;
import com.talravio.dictionary.model.translation.TranslationArticle;

import java.util.Collection;
import java.util.List;

/**
 * The database side of Cloud: the user's words to sync, and the state a subscription or purchase
 * changes.
 */
public interface ICloudAwareDatabase {

    Direction createDirectionForWord(IWord word);

    /** Saves words received from the server. */
    UpdateStatistics updateArticles(List<TranslationArticle> articles) throws UserDatabaseSavingFailed;

    /** The user's words changed since they were last sent. */
    Collection<? extends TranslationArticle> fetchOutgoingArticles();

    /** Forgets what was synced, so the next account starts afresh. */
    void clearSyncState();

    void setFullDatabaseUnlocked(boolean unlocked);

    void increaseTranslationCredits(int translations);
}
