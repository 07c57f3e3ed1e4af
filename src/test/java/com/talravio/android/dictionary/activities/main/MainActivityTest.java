/*
 * Robolectric tests of the main activity and the screens it opens. Before each test a fresh
 * MainActivity is started, and the first activity it launched, its word list and the model's
 * database are kept. Helpers find a word by rendering each adapter row and reading its term
 * TextView, click that row, and build the LookupWordScreen from the started intent. Most tests
 * therefore run main list, then word screen, then menu item or link, then the next started intent.
 * Typing sets the search field and idles the main looper so posted list updates land before
 * assertions. The assertions rest on the bundled dictionary content, such as "casa" listing
 * "house" and "adiós" coming first.
 */
package com.talravio.android.dictionary.activities.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talravio.android.dictionary.R;
import com.talravio.android.dictionary.activities.ConjugationWordScreen;
import com.talravio.android.dictionary.activities.FavoritesScreen;
import com.talravio.android.dictionary.activities.HistoryScreen;
import com.talravio.android.dictionary.activities.LookupWordScreen;
import com.talravio.android.dictionary.activities.OnlineLookupScreen;
import com.talravio.android.dictionary.activities.WhatsNewScreen;
import com.talravio.android.dictionary.model.DictionaryModel;
import com.talravio.android.dictionary.util.tts.TextToSpeechDriver;
import com.talravio.android.dictionary.util.tts.TextToSpeechRequest;
import com.talravio.dictionary.model.database.Article;
import com.talravio.dictionary.model.database.Database;
import com.talravio.dictionary.model.database.HistoryType;
import com.talravio.dictionary.model.translation.MutableTranslationArticle;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity main;
    private ListView list;
    private Database database;
    private Intent firstStarted;

    @Before
    public void start() {
        // setup() takes the activity through create, start and resume, so it may already have
        // launched another screen.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Reading a started intent takes it off Robolectric's queue. Taking this one now means
        // later calls in each test see only the activities that test triggers; whatsNewIsShownOnce
        // checks it.
        firstStarted = shadowOf(main).getNextStartedActivity();
        list = (ListView) main.findViewById(android.R.id.list);
        database = DictionaryModel.instance(main).getDatabase();
    }

    /**
     * Renders the row with no view to recycle, so the text always comes from the adapter's current
     * data.
     */
    private String rowText(ListView listView, int position) {
        View row = listView.getAdapter().getView(position, null, listView);
        return ((TextView) row.findViewById(R.id.term)).getText().toString();
    }

    /**
     * Linear scan returning the first row whose term matches exactly; a missing word fails the
     * test with its name instead of returning -1.
     */
    private int positionOf(ListView listView, String word) {
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            if (rowText(listView, i).equals(word)) {
                return i;
            }
        }
        throw new AssertionError(word + " not listed");
    }

    private LookupWordScreen openWord(String word) {
        int position = positionOf(list, word);
        // The item id passed is position + 1; the history and favourites tests click rows the same
        // way.
        list.performItemClick(null, position, position + 1);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(LookupWordScreen.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(LookupWordScreen.class, intent).setup().get();
    }

    /**
     * Idling lets the search field's posted work, such as scrolling the list and toggling the
     * lookup icon, finish before the caller asserts.
     */
    private void type(String text) {
        ((EditText) main.findViewById(R.id.search_query)).setText(text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void drawerListsTheDictionaryTabWhichOpensFirst() {
        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        // The drawer's first row view is itself a TextView showing the tab title; row 0 is also
        // the checked one.
        assertEquals("Dictionary", ((TextView) drawer.getAdapter().getView(0, null, drawer)).getText().toString());
        assertEquals(0, drawer.getCheckedItemPosition());
        assertEquals("Dictionary", main.getTitle().toString());
        assertEquals("adiós", rowText(list, 0));
        // The search field holds focus once setup finishes, so typing goes straight to it.
        assertTrue(main.findViewById(R.id.search_query).isFocused());
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void typingJumpsToTheBestMatch() {
        // The online-lookup icon shows in the same keystroke as the jump, and hides when cleared.
        type("ciu");
        // A prefix scrolls the list so its best match, "ciudad" for "ciu", is the first visible
        // row.
        assertEquals("ciudad", rowText(list, list.getFirstVisiblePosition()));
        type("");
        // Clearing the query scrolls back to the top.
        assertEquals(0, list.getFirstVisiblePosition());
    }

    @Test
    public void onlineLookupIconShowsWithoutAnExactMatch() {
        View icon = main.findViewById(R.id.online_lookup_icon);
        type("ciudad");
        // An exact match hides the online lookup icon; a word not in the list, "ciudadela", shows
        // it.
        assertEquals(View.GONE, icon.getVisibility());
        type("ciudadela");
        assertEquals(View.VISIBLE, icon.getVisibility());
        icon.performClick();
        // The icon starts OnlineLookupScreen with the typed text under ARG_WORD.
        assertEquals("ciudadela", shadowOf(main).getNextStartedActivity().getStringExtra(OnlineLookupScreen.ARG_WORD));
    }

    @Test
    public void tappingAWordShowsItsArticleGenderAndSpeakButton() {
        LookupWordScreen screen = openWord("casa");
        // The header shows the word followed by its gender, "casa f".
        assertEquals("casa f", ((TextView) screen.findViewById(R.id.word)).getText().toString());
        // The article is loaded as HTML through loadDataWithBaseURL; the shadow keeps the data of
        // the last such call.
        String html = shadowOf((WebView) screen.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("house"));

        View speak = screen.findViewById(R.id.synthesize);
        // The speak button is visible, and tapping it without an engine shows a toast instead of
        // speaking.
        assertEquals(View.VISIBLE, speak.getVisibility());
        speak.performClick();
        // This host has no text-to-speech engine installed.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("no engine is installed"));
    }

    @Test
    public void speechPlaysALanguageTheEngineHasAtItsVariantLevel() {
        // Robolectric's engine reports a registered language with its country and variant.
        ShadowTextToSpeech.addLanguageAvailability(new Locale("es"));
        // The driver comes from the shared model and is initialized before play so it picks up the
        // language registered above.
        TextToSpeechDriver driver = DictionaryModel.instance(main).getTextToSpeechDriver();
        driver.initialize();
        driver.play(new TextToSpeechRequest("es", "casa"));
        assertEquals("casa", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
    }

    @Test
    public void favouriteIsAddedAndRemovedFromTheWordMenu() {
        LookupWordScreen screen = openWord("perro");
        // Articles are keyed by language prefix and word, "es:" plus "perro".
        Article perro = database.getWord("es:perro");
        shadowOf(screen).clickMenuItem(R.id.lookup_add_favorite);
        // The flag is read on the Article fetched before the clicks, so the menu is expected to
        // change that same object.
        assertTrue(perro.isFavorite());
        shadowOf(screen).clickMenuItem(R.id.lookup_remove_favorite);
        assertFalse(perro.isFavorite());
    }

    @Test
    public void articleIsEmailed() {
        LookupWordScreen screen = openWord("casa");
        shadowOf(screen).clickMenuItem(R.id.lookup_word_email);
        // Email starts a chooser whose EXTRA_INTENT is the ACTION_SEND mail with the word in the
        // subject and the article text in the body.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).contains("casa"));
        assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("house"));
    }

    @Test
    public void linkedWordOffersContextMenu() {
        LookupWordScreen screen = openWord("casa");
        WebView webView = (WebView) screen.findViewById(R.id.webview);
        Matcher link = Pattern.compile("href='(menu://#[^']*house[^']*)'").matcher(shadowOf(webView).getLastLoadDataWithBaseURL().data);
        assertTrue(link.find());
        String href = link.group(1);
        // Tapping the link opens the context menu of the touched word.
        shadowOf(webView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, href));
        // Returning true means the client handled the URL itself, here by showing a dialog,
        // instead of letting the WebView navigate.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, href));
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        // A plain linked word gets two entries, with Translate first.
        assertEquals(2, menu.getListView().getAdapter().getCount());
        assertEquals("Translate", menu.getListView().getAdapter().getItem(0).toString());
        shadowOf(menu).clickOnItem(0);
        Intent translation = shadowOf(screen).getNextStartedActivity();
        // Translate opens the touched word, whose memento contains "house".
        assertTrue(translation.getStringExtra("memento").contains("house"));

        // A verb form links to its verb, whose menu offers the conjugation.
        screen = openWord("hablo");
        webView = (WebView) screen.findViewById(R.id.webview);
        link = Pattern.compile("href='(menu://#CONJ-[^']*)'").matcher(shadowOf(webView).getLastLoadDataWithBaseURL().data);
        assertTrue(link.find());
        shadowOf(webView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, link.group(1)));
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link.group(1)));
        menu = (AlertDialog) ShadowDialog.getLatestDialog();
        int conjugate = 0;
        // The position of "Conjugate" in this menu is not assumed, so the entries are scanned for
        // it.
        while (!menu.getListView().getAdapter().getItem(conjugate).toString().equals("Conjugate")) {
            conjugate++;
        }
        shadowOf(menu).clickOnItem(conjugate);
        assertEquals(ConjugationWordScreen.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void historyListsOpensAndClears() {
        // Opening the word records it in the translation history that the history screen lists.
        openWord("gato");
        shadowOf(main).clickMenuItem(R.id.action_history);
        Intent intent = shadowOf(main).getNextStartedActivity();
        HistoryScreen history = Robolectric.buildActivity(HistoryScreen.class, intent).setup().get();
        ListView items = (ListView) history.findViewById(R.id.history_items);
        int position = positionOf(items, "gato");
        items.performItemClick(null, position, position + 1);
        assertEquals(LookupWordScreen.class.getName(), shadowOf(history).getNextStartedActivity().getComponent().getClassName());

        // Clearing closes the screen and leaves zero words in the TRANSLATION history.
        shadowOf(history).clickMenuItem(R.id.history_clear);
        assertTrue(history.isFinishing());
        assertEquals(0, database.getHistoryIndex(HistoryType.TRANSLATION).snapshot().getWordCount());
    }

    @Test
    public void favouritesListAndOpen() {
        Article libro = database.getWord("es:libro");
        // The favourite is set directly on the article rather than through the word screen.
        libro.addFavorite();
        shadowOf(main).clickMenuItem(R.id.action_favorite);
        FavoritesScreen favorites = Robolectric.buildActivity(FavoritesScreen.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView items = (ListView) favorites.findViewById(R.id.history_items);
        int position = positionOf(items, "libro");
        items.performItemClick(null, position, position + 1);
        assertEquals(LookupWordScreen.class.getName(), shadowOf(favorites).getNextStartedActivity().getComponent().getClassName());
        // Undoes the flag so it does not carry into later tests sharing the model.
        libro.removeFavorite();
    }

    @Test
    public void whatsNewIsShownOnce() {
        // The first launch opened the what's-new screen, captured in start().
        assertEquals(WhatsNewScreen.class.getName(), firstStarted.getComponent().getClassName());
        WhatsNewScreen screen = Robolectric.buildActivity(WhatsNewScreen.class, firstStarted).setup().get();
        assertTrue(((TextView) screen.findViewById(R.id.title)).getText().length() > 0);

        // A second launch in the same test starts nothing, so the shown state outlives the first
        // activity.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void imageIsAttachedFromThePickerAndDeleted() throws Exception {
        LookupWordScreen screen = openWord("perro");
        shadowOf(screen).clickMenuItem(R.id.lookup_word_attach_image);
        // Attaching an image starts a picker for a result; the shadow records that request.
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        File picked = new File(main.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            // Writes an 8x8 PNG to the cache directory as the picked file.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Delivers RESULT_OK with the file's Uri as data, as a picker would; the image view then
        // becomes visible.
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.attached_image).getVisibility());

        // Deleting images clears the stored path and hides the image view.
        shadowOf(screen).clickMenuItem(R.id.lookup_word_delete_images);
        assertNull(database.getWord("es:perro").getAttachedImageFilePath());
        assertEquals(View.GONE, screen.findViewById(R.id.attached_image).getVisibility());
    }

    @Test
    public void verbArticleGoesToItsConjugation() {
        LookupWordScreen screen = openWord("hablar");
        shadowOf(screen).clickMenuItem(R.id.lookup_go_to_conjugation);
        assertEquals(ConjugationWordScreen.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rateTheAppLinksShowAfterTenLaunches() {
        // Launch counts 1 to 9 build nine more activities; with the one from start() that makes
        // ten launches, the number the rating links wait for.
        for (int launch = 1; launch < 10; launch++) {
            Robolectric.buildActivity(MainActivity.class).setup();
        }
        LookupWordScreen screen = openWord("casa");
        WebView webView = (WebView) screen.findViewById(R.id.webview);
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("apprater://like"));
        // The client handles that link itself and shows a dialog.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "apprater://like"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void userDataIsExportedAsText() throws Exception {
        // Builds a user word directly in the database's foreign-to-English direction, bypassing
        // the editor.
        MutableTranslationArticle word = new MutableTranslationArticle(database.getForeignToEnglishDirection());
        word.setWord("perrazo");
        word.setNewlineSeparatedMeanings("big dog");
        database.getUserDictionary().update(null, word);
        shadowOf(main).clickMenuItem(R.id.action_export_user_data);
        Intent mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The export is mailed through a chooser; its text carries the user word after a ".W "
        // marker.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(".W perrazo"));
    }
}
