/*
 * Robolectric tests of cloud sync and suggestion sending against a local CloudServer that setUp
 * starts, with the Cloud client aimed at it through the server URL preference. setUp clears the
 * DictionaryModel singleton, so each test's startModel call builds a fresh model over the test
 * application. The sync helper starts a sync and pumps the main looper until the Cloud reports no
 * update in progress. The tests then check the latest toast and what the server stored. TestStore
 * decides whether the store reports a paid subscription, and tearDown turns it back to unpaid so
 * no test inherits a subscription.
 */
package com.belrelix.dictionary.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.preference.PreferenceManager;

import com.belrelix.dictionary.cloud.ui.vm.MockSubscriptionViewModel;
import com.belrelix.signin.AccountSignIn;
import com.belrelix.store.TestStore;
import com.talravio.android.dictionary.R;
import com.talravio.android.dictionary.activities.LookupWordFragment;
import com.talravio.android.dictionary.activities.LookupWordScreen;
import com.talravio.android.dictionary.model.DictionaryModel;
import com.talravio.dictionary.model.Direction;
import com.talravio.dictionary.model.Language;
import com.talravio.dictionary.model.database.BasicWord;
import com.talravio.dictionary.model.platform.AndroidDatabase;
import com.talravio.dictionary.model.translation.MutableTranslationArticle;
import com.talravio.dictionary.model.util.TranslationUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import cloudserver.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class CloudTest {

    private static final String ACCOUNT = "user@mail.example";

    private Context context;
    private CloudServer server;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // The model is a process-wide singleton: each test builds its own over its own context.
        Field instance = DictionaryModel.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The field is static, so the receiver passed to set is null.
        instance.set(null, null);
        // Port 0 asks for any free port, and getPort reads back the real one after start, so tests
        // never compete for a fixed port.
        server = new CloudServer(0);
        server.start();
        // This runs after start so the real port is known, and before any model is built, so the
        // Cloud reads this URL.
        setServerPort(server.getPort());
    }

    @After
    public void tearDown() {
        server.stop();
        // The subscription lives in a static expiry time, which would otherwise carry into the
        // next test run in the same process.
        TestStore.setSubscribed(false);
    }

    private void setServerPort(int port) {
        // commit writes synchronously, so the URL is stored before anything reads it, unlike
        // apply.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(Cloud.SERVER_URL_KEY, "http://127.0.0.1:" + port + "/").commit();
    }

    /** Builds the app's model and lets the store answer. */
    private DictionaryModel startModel() {
        DictionaryModel model = DictionaryModel.instance(context);
        // Runs the tasks queued on the main looper, letting the store's posted answers reach the
        // model before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return model;
    }

    private void sync(Cloud cloud) throws InterruptedException {
        cloud.startSync("Menu");
        // The wait is bounded at 2000 passes of 5 ms, about 10 s. Each pass idles the main looper
        // so results posted from the sync thread can run and clear the flag. If the sync never
        // finishes, the loop just ends and the assertions that follow report it.
        for (int i = 0; i < 2000 && cloud.isUpdateInProgress(); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static MutableTranslationArticle word(Direction direction, String word, String meaning) {
        MutableTranslationArticle article = new MutableTranslationArticle(direction);
        article.setWord(word);
        // A single line of text, so the article has exactly one meaning.
        article.setNewlineSeparatedMeanings(meaning);
        return article;
    }

    @Test
    public void unpaidByDefaultNothingUnlocksAndSyncIsRefused() throws Exception {
        AccountSignIn.signIn(context, ACCOUNT);
        DictionaryModel model = startModel();
        Cloud cloud = model.getCloud();

        assertFalse(cloud.isSubscriptionActive());
        assertFalse(cloud.isServerSubscriptionActive());
        assertTrue(model.getDatabase().isFree());
        assertTrue(model.isShowingAds());

        sync(cloud);
        // The general error template with its {CODE} placeholder filled by the server's refusal
        // code.
        assertEquals(context.getString(R.string.cloud_notification_err_general).replace("{CODE}", "SUBSCRIPTION_REQUIRED"),
                ShadowToast.getTextOfLatestToast());
        // The refused sync uploaded nothing.
        assertTrue(server.getWords(ACCOUNT).isEmpty());
    }

    @Test
    public void paidSyncSendsNewWordAndBringsBackAnotherDevicesWord() throws Exception {
        AccountSignIn.signIn(context, ACCOUNT);
        TestStore.setSubscribed(true);
        DictionaryModel model = startModel();
        AndroidDatabase database = model.getDatabase();
        assertFalse(database.isFree());
        assertFalse(model.isShowingAds());

        // Spanish to English, matching the src "es" and dst "en" fields of the other device's
        // entry.
        Direction esEn = database.getForeignToEnglishDirection();
        // A word added locally becomes an outgoing article, waiting to be uploaded by the next
        // sync.
        database.getUserDictionary().update(null, word(esEn, "perrito", "puppy"));
        Map<String, String> otherDevice = new LinkedHashMap<String, String>();
        otherDevice.put("time", "1");
        otherDevice.put("src", "es");
        otherDevice.put("dst", "en");
        otherDevice.put("word", "gatito");
        // The server stores the article in the same text form the app parses, so getParsableText
        // produces it.
        otherDevice.put("data", TranslationUtil.getParsableText(word(esEn, "gatito", "kitten")));
        // Seeds the server as if another device had synced first. That puts "gatito" at index 0,
        // so the uploaded "perrito" is expected at index 1 below.
        server.sync(ACCOUNT, 0, Collections.singletonList(otherDevice));

        sync(model.getCloud());

        assertEquals(context.getString(R.string.cloud_notification_sync_succeeded), ShadowToast.getTextOfLatestToast());
        assertEquals("perrito", server.getWords(ACCOUNT).get(1).get("word"));
        assertTrue(database.getUserDictionary().isDuplicate(new BasicWord("gatito", Language.SPANISH, Language.ENGLISH)));
        // A successful upload empties the outgoing queue.
        assertTrue(database.getUserDictionary().fetchOutgoingArticles().isEmpty());
    }

    @Test
    public void suggestionTypedOnTheWordScreenIsSent() throws Exception {
        DictionaryModel model = startModel();
        LookupWordScreen screen = Robolectric.buildActivity(LookupWordScreen.class,
                LookupWordFragment.request(model.getDatabase().getWord("es:casa")).createIntent(context)).setup().get();
        WebView examples = (WebView) screen.findViewById(R.id.examplesWebView);
        assertTrue(shadowOf(examples).getLastLoadDataWithBaseURL().data.contains("suggest://"));
        shadowOf(examples).getWebViewClient().shouldOverrideUrlLoading(examples, "suggest://");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText("Add 'home'");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The same bounded wait as in sync, but it stops as soon as any toast appears.
        for (int i = 0; i < 2000 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(context.getString(R.string.suggest_improvement_sent_toast), ShadowToast.getTextOfLatestToast());
        assertEquals("Add 'home'", server.getSuggestions().get(0).get("text"));
    }

    @Test
    public void unreachableServerGivesTheNetworkFailure() throws Exception {
        // Binding and then closing a socket yields a port with nothing listening, so the
        // connection is refused and the Cloud reports the network error.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        // Replaces the live server's port that setUp stored.
        setServerPort(closed.getLocalPort());
        AccountSignIn.signIn(context, ACCOUNT);
        TestStore.setSubscribed(true);

        sync(startModel().getCloud());

        assertEquals(context.getString(R.string.cloud_notification_err_network), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mockSyncedOnFromActiveStillDescribesTheSubscription() {
        // A view model that needs no server or store: a sync after subscribe resets its
        // subscription text to "(none)".
        MockSubscriptionViewModel mock = new MockSubscriptionViewModel();
        mock.subscribe();
        assertEquals("Active until Jan 7, 2013", mock.getSubscriptionInfo());

        mock.sync();

        assertEquals("(none)", mock.getSubscriptionInfo());
    }
}
