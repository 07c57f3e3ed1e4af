/*
 * Ties the shared dictionary model to Android for one foreign language. The constructor runs the
 * base setup, marks the database free, and then builds a Cloud whose callback adapter sends sync
 * work to the user dictionary and sends unlock and credit events to the root model. The factory
 * overrides give the base class Android-backed phrases, a SQLite user database, and page files
 * opened through the stored context.
 */
package com.talravio.dictionary.model.platform;

import android.content.Context;
import android.util.Log;

import com.talravio.android.dictionary.model.DictionaryModel;
import com.talravio.dictionary.model.Direction;
import com.talravio.dictionary.model.Language;
import com.talravio.dictionary.model.UpdateStatistics;
import com.talravio.dictionary.model.database.Database;
import com.talravio.dictionary.model.database.IWord;
import com.talravio.dictionary.model.database.MyPhrases;
import com.talravio.dictionary.model.database.PageFile;
import com.talravio.dictionary.model.database.UserDatabase;
import com.talravio.dictionary.model.translation.TranslationArticle;
import com.belrelix.dictionary.cloud.Cloud;
import com.belrelix.dictionary.cloud.ICloudAwareDatabase;
import com.belrelix.dictionary.cloud.ui.CloudUI;

import java.util.Collection;
import java.util.List;

public class AndroidDatabase extends Database {

    /**
     * Kept public because AndroidUserDatabase reads it to open its SQLite helper and to check
     * whether its file exists, and page files are opened with it.
     */
    public final Context context;
    private Cloud cloud;

    public AndroidDatabase(final Context context, Language foreignLanguage, final DictionaryModel rootModel) {
        super(foreignLanguage, true);
        if (context == null) throw new NullPointerException("context is null");
        this.context = context;
        // This runs before the cloud field is assigned, so getCloud returns null to anything that
        // initialize reaches.
        initialize();
        setFree(true);
        // The adapter passes the cloud this database as the direction context, sends article sync
        // calls to getUserDictionary(), and sends purchase effects to rootModel.
        cloud = new Cloud(context, new CloudUI(context), new ICloudAwareDatabase() {
            @Override
            public Direction createDirectionForWord(IWord word) {
                return word.getDirection(AndroidDatabase.this);
            }

            @Override
            public UpdateStatistics updateArticles(List<TranslationArticle> articles) throws UserDatabaseSavingFailed {
                return getUserDictionary().updateCloudArticles(articles);
            }

            @Override
            public Collection<? extends TranslationArticle> fetchOutgoingArticles() {
                return getUserDictionary().fetchOutgoingArticles();
            }

            @Override
            public void clearSyncState() {
                getUserDictionary().clearSyncState();
            }

            @Override
            public void setFullDatabaseUnlocked(boolean unlocked) {
                Log.i("AndroidDatabase", "setFullDatabaseUnlocked: " + unlocked);
                // Being unlocked and being free are opposites. For example, unlocked=true gives
                // shouldBeFree=false, and setFree(false) runs only if the database is still free.
                // The ad flag is set on every call, even when the free state has not changed.
                boolean shouldBeFree = !unlocked;
                if (shouldBeFree != isFree()) {
                    setFree(shouldBeFree);
                }
                rootModel.setHideAds(unlocked);
            }

            @Override
            public void increaseTranslationCredits(int translations) {
                rootModel.getTranslationCoordinator().increasePrimaryCredits(translations);
            }
        });
    }

    public Cloud getCloud() {
        return cloud;
    }

    @Override
    protected MyPhrases createMyPhrases() {
        return new AndroidMyPhrases(this);
    }

    @Override
    protected UserDatabase createUserDatabase() {
        return new AndroidUserDatabase(this);
    }

    /**
     * Opens a page file whose name is prefixed with the foreign language's short name.
     */
    @Override
    protected PageFile openPageFile(String name, int id) {
        // For example, a language whose short name is "es" and a name "words" open the file
        // "es-words", which keeps each language's page files apart.
        return new AndroidPageFile(context, getForeignLanguage().getShortName() + "-" + name, id);
    }
}
