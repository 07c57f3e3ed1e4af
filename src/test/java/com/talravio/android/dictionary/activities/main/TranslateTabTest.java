/*
 * Exercises the Translate tab of MainActivity: a dictionary match shown as an article, machine
 * translation charged to translation credit, the out-of-credit interstitial and dialog, speech
 * buttons, and special inputs. Setup resets the DictionaryModel singleton, marks the test store as
 * unsubscribed, makes AsyncTask work run inline, and then opens drawer row 1 after checking that
 * its title is "Translate". The `translate` helper fills one field, presses a direction button,
 * drains the looper and returns the opposite field's text. Credit is read back as the
 * coordinator's "a+b" description or from the on-screen credit label.
 */
package com.talravio.android.dictionary.activities.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belrelix.store.TestStore;
import com.talravio.android.dictionary.R;
import com.talravio.android.dictionary.model.DictionaryModel;
import com.talravio.android.dictionary.translation.TranslationCoordinator;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TranslateTabTest {
    private MainActivity main;
    /**
     * Taken from the model after setup, so it belongs to the model built for this test's activity.
     */
    private TranslationCoordinator coordinator;

    @Before
    public void openTranslateTab() throws Exception {
        // The model is a process-wide singleton: each test builds its own, unpaid.
        Field instance = DictionaryModel.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Set before the activity is built, so the tab starts in the unsubscribed state.
        TestStore.setSubscribed(false);
        // Translation tasks run at once on the calling thread; their results come through the looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Work queued during startup runs before the drawer is used.
        shadowOf(Looper.getMainLooper()).idle();
        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        // The title at position 1 is checked first, so a reordered drawer fails here rather than
        // in a test body.
        assertEquals("Translate", ((DrawerItem) drawer.getAdapter().getItem(1)).getTitle());
        drawer.performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        coordinator = DictionaryModel.instance(main).getTranslationCoordinator();
    }

    /**
     * `field` is the source EditText and `button` picks the direction; for example,
     * `transtale_first` with `translate_enxx` returns the text of `transtale_second`.
     */
    private String translate(int field, int button, String text) {
        ((EditText) main.findViewById(field)).setText(text);
        main.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // There are only two fields, so any id other than `transtale_first` maps back to
        // `transtale_first`.
        int destination = field == R.id.transtale_first ? R.id.transtale_second : R.id.transtale_first;
        return ((EditText) main.findViewById(destination)).getText().toString();
    }

    @Test
    public void dictionaryMatchShowsTheArticle() {
        // "perro" entered in the second field with the xx-to-English button matches a dictionary
        // entry, which shows the article WebView.
        translate(R.id.transtale_second, R.id.translate_xxen, "perro");
        WebView article = (WebView) main.findViewById(R.id.article_web_view);
        assertEquals(View.VISIBLE, article.getVisibility());
        // The HTML handed to `loadDataWithBaseURL` must mention "dog".
        assertTrue(shadowOf(article).getLastLoadDataWithBaseURL().data.contains("dog"));
    }

    @Test
    public void machineTranslationSpendsCredits() {
        // The machine result comes back prefixed with the language pair; afterwards the
        // description reads 138 in the first slot and 0 in the second.
        assertEquals("[en-es] good morning", translate(R.id.transtale_first, R.id.translate_enxx, "good morning"));
        assertEquals("138+0", coordinator.getTranslationCreditStatusDescription());
    }

    @Test
    public void outOfCreditsAnInterstitialPaysForAShortText() {
        // "zzzooo" leaves the credit at 10+0, as the label shows; both out-of-credit tests start
        // from this state.
        translate(R.id.transtale_first, R.id.translate_enxx, "zzzooo");
        assertEquals("Translation credit: 10+0", ((TextView) main.findViewById(R.id.credit)).getText().toString());
        // With 10 left, the short "good morning" still translates, and afterwards the description
        // moves from 10+0 to 0+138.
        assertEquals("[en-es] good morning", translate(R.id.transtale_first, R.id.translate_enxx, "good morning"));
        assertEquals("0+138", coordinator.getTranslationCreditStatusDescription());
    }

    @Test
    public void outOfCreditsALongTextShowsTheDialog() {
        translate(R.id.transtale_first, R.id.translate_enxx, "zzzooo");
        // The 45-character sentence repeated 4 times gives 180 characters, long enough to take the
        // dialog path instead of the interstitial.
        String text = "The quick brown fox jumps over the lazy dog. ".repeat(4);
        assertEquals("", translate(R.id.transtale_first, R.id.translate_enxx, text));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Out of translation credit", shadowOf(dialog).getTitle());
        // An empty result with credit still at 10+0 shows that nothing was translated or charged.
        assertEquals("10+0", coordinator.getTranslationCreditStatusDescription());

        // Its third row switches the tab to the web translation page.
        ViewGroup rows = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Use the web translation", ((Button) rows.getChildAt(2)).getText().toString());
        rows.getChildAt(2).performClick();
        // Choosing the web option hides the local translation layout and loads the web translator
        // into the tab's WebView.
        assertEquals(View.GONE, main.findViewById(R.id.local_translate).getVisibility());
        assertEquals("https://translate.google.com/", ((WebView) main.findViewById(R.id.webview)).getUrl());
    }

    @Test
    public void eitherFieldSpeaksAndTestCommandsShowCreditAndSimulateFailure() {
        for (int button : new int[] { R.id.synthesize_first, R.id.synthesize_second }) {
            // Toasts are reset on each pass, so the check reads only the toast from this button's
            // click.
            ShadowToast.reset();
            main.findViewById(button).performClick();
            assertTrue(ShadowToast.getTextOfLatestToast().contains("no engine is installed"));
        }
        // "zzzf" comes back as "ok - zzzf", and the credit label then reads 150+0 with a trailing
        // "!".
        assertEquals("ok - zzzf", translate(R.id.transtale_first, R.id.translate_enxx, "zzzf"));
        assertEquals("Translation credit: 150+0!", ((TextView) main.findViewById(R.id.credit)).getText().toString());
        // The next translation returns empty text and shows the translate_error toast.
        assertEquals("", translate(R.id.transtale_first, R.id.translate_enxx, "good morning"));
        assertEquals(main.getString(R.string.translate_error), ShadowToast.getTextOfLatestToast());
        // After "zzzc" the credit label is hidden.
        translate(R.id.transtale_first, R.id.translate_enxx, "zzzc");
        assertEquals(View.GONE, main.findViewById(R.id.credit).getVisibility());
    }
}
