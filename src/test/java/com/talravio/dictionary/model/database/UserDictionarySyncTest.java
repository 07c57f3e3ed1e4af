/*
 * Tests how the user dictionary marks local words for sending, merges the cloud's answers and
 * resets its sync state, over the user database of the app's model under Robolectric. setUp clears
 * the DictionaryModel singleton by reflection, so each test builds a new model over the current
 * application. The helpers create a local article, fake a parsed server answer, read back one
 * word's outgoing metadata, and check the user word source. The tests then drive update,
 * fetchOutgoingArticles, updateCloudArticles, delete and clearSyncState and check versions, times
 * and what the index holds.
 */
package com.talravio.dictionary.model.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.talravio.android.dictionary.model.DictionaryModel;
import com.talravio.dictionary.model.Direction;
import com.talravio.dictionary.model.Language;
import com.talravio.dictionary.model.bundled.ParsedTranslationArticle;
import com.talravio.dictionary.model.platform.AndroidDatabase;
import com.talravio.dictionary.model.translation.MutableTranslationArticle;
import com.talravio.dictionary.model.translation.TranslationArticle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * The user dictionary's sync rules over the app's SQLite user database.
 */
@RunWith(RobolectricTestRunner.class)
public class UserDictionarySyncTest {
    private AndroidDatabase database;
    private UserDictionary dictionary;
    private Direction enEs;

    @Before
    public void setUp() throws Exception {
        // The model is a process-wide singleton: each test builds its own over its own context.
        Field instance = DictionaryModel.class.getDeclaredField("instance");
        // setAccessible lets the reflective write reach the field whatever its declared access.
        instance.setAccessible(true);
        instance.set(null, null);
        // With the field null, instance() builds a new model, and the fields below are taken from
        // it.
        database = DictionaryModel.instance(RuntimeEnvironment.getApplication()).getDatabase();
        dictionary = database.getUserDictionary();
        enEs = database.getEnglishToForeignDirection();
    }

    /**
     * An English-to-Spanish article whose translations are given one meaning per line.
     */
    private MutableTranslationArticle userWord(String word, String translations) {
        MutableTranslationArticle article = new MutableTranslationArticle(enEs);
        article.setWord(word);
        article.setNewlineSeparatedMeanings(translations);
        return article;
    }

    /** As Cloud makes it from a sync answer; no translations means deleted. */
    private TranslationArticle fromServer(String word, int svid, ArticleMetadata sent, int time, String translations) {
        // The client version id is echoed from the metadata the client sent, or 0 for a word the
        // client never sent. svid and time are used as given.
        ArticleMetadata metadata = new ArticleMetadata(null, svid, sent == null ? 0 : sent.getClientVersionId(), time);
        // An empty translations string stays empty and marks a deletion. Otherwise the text is
        // parsed after three newlines.
        return ParsedTranslationArticle.parse(new BasicWord(word, enEs), metadata, enEs,
                translations.isEmpty() ? "" : "\n\n\n" + translations);
    }

    /**
     * Returns null when the word is not outgoing; the deletion test relies on this.
     */
    private ArticleMetadata outgoing(String word) {
        for (CustomArticle article : dictionary.fetchOutgoingArticles()) {
            if (article.getWord().equals(word)) {
                return article.getMetadata();
            }
        }
        return null;
    }

    private boolean inIndex(String word) {
        // A word counts as present when the user word source gives its English Article a
        // translation.
        return new Article(database, word, Language.ENGLISH, database.getUserWordSource()).hasTranslation();
    }

    @Test
    public void localWordGoesOutUntilTheServerHasIt() throws Exception {
        // The null first argument adds a new word, which must then be editable and outgoing with
        // server version 0.
        dictionary.update(null, userWord("gizmo", "artilugio"));
        assertTrue(new Article(database, "gizmo", Language.ENGLISH, database.getUserWordSource()).getTranslationData().isEditable());
        ArticleMetadata sent = outgoing("gizmo");
        assertEquals(0, sent.getServerVersionId());
        // Stored with its row id and versions.
        Collection<CustomArticle> reloaded = new UserDictionary(database, database.getUserDatabase()).fetchOutgoingArticles();
        assertEquals(sent.getClientIdNumber(), reloaded.iterator().next().getMetadata().getClientIdNumber());

        // The answer acknowledges gizmo with svid 7, its client version id and its own time, and
        // brings widget, which is unknown locally.
        List<TranslationArticle> answer = Arrays.asList(
                fromServer("gizmo", 7, sent, sent.getUpdateTime(), "artilugio"),
                fromServer("widget", 8, null, sent.getUpdateTime(), "chisme"));
        // widget counts as added and gizmo as updated; once acknowledged, nothing is left to send.
        assertEquals("added=1, updated=1, deleted=0", dictionary.updateCloudArticles(answer).toString());
        assertTrue(dictionary.fetchOutgoingArticles().isEmpty());
        assertTrue(inIndex("widget"));
    }

    @Test
    public void newerLocalChangeWaitsForTheNextSyncAndNewerServerDeletionWins() throws Exception {
        dictionary.update(null, userWord("gizmo", "artilugio"));
        dictionary.update(null, userWord("widget", "chisme"));
        int time = outgoing("gizmo").getUpdateTime();
        // The server's gizmo is 60 older than the local edit, so the local text and time stay and
        // gizmo remains outgoing. widget's deletion is 60 newer than the local word, so the
        // deletion removes it.
        dictionary.updateCloudArticles(Arrays.asList(
                fromServer("gizmo", 9, null, time - 60, "cosa"),
                fromServer("widget", 10, null, time + 60, "")));
        assertEquals("artilugio", dictionary.getArticles().get(0).getMeanings().get(0).getFullText());
        assertEquals(time, outgoing("gizmo").getUpdateTime());
        assertFalse(inIndex("widget"));
    }

    @Test
    public void deletionOfASyncedWordGoesOutAndClearSyncStateSendsEverythingAgain() throws Exception {
        dictionary.update(null, userWord("gizmo", "artilugio"));
        dictionary.update(null, userWord("widget", "chisme"));
        dictionary.update(null, userWord("gadget", "aparato"));
        List<TranslationArticle> acks = new ArrayList<TranslationArticle>();
        for (String word : new String[] { "widget", "gadget" }) {
            ArticleMetadata sent = outgoing(word);
            // Only widget and gadget are acknowledged, with svids 20 and 21; gizmo keeps server
            // version 0.
            acks.add(fromServer(word, 20 + acks.size(), sent, sent.getUpdateTime(), "x"));
        }
        dictionary.updateCloudArticles(acks);

        // The server never had gizmo, so it just goes; widget's deletion must reach the server.
        for (CustomArticle article : dictionary.getArticles()) {
            if (!article.getWord().equals("gadget")) {
                dictionary.delete(article);
            }
        }
        // gizmo is deleted with no outgoing entry left. widget leaves a single outgoing entry with
        // no meanings, the form a deletion takes.
        assertNull(outgoing("gizmo"));
        assertTrue(dictionary.fetchOutgoingArticles().iterator().next().getMeanings().isEmpty());
        assertEquals(1, dictionary.fetchOutgoingArticles().size());

        // After clearSyncState, gadget is outgoing again with server version 0, and it is the only
        // outgoing article.
        dictionary.clearSyncState();
        assertEquals(0, outgoing("gadget").getServerVersionId());
        assertEquals(1, dictionary.fetchOutgoingArticles().size());
        // Client version ids start again from 0, which gadget took.
        assertEquals(1, database.getUserDatabase().allocateClientVersionId());
    }
}
