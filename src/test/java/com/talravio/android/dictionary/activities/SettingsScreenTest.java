/*
 * Tests settings screens and the main screen's menus. The newModel step clears the DictionaryModel
 * singleton, so each test's model reads that test's preferences and subscription. The unpaid step
 * resets the static subscription afterwards. The open helper checks an intent's target, builds
 * that settings screen and returns the PreferenceFragmentCompat placed in its content container.
 * Tests change preferences through that fragment or directly, then start or resume MainActivity
 * and check what it shows. One test runs a local CloudServer and signs in, and it undoes both in
 * finally.
 */
package com.talravio.android.dictionary.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.TwoStatePreference;

import com.belrelix.dictionary.cloud.Cloud;
import com.belrelix.signin.AccountSignIn;
import com.belrelix.store.TestStore;
import com.talravio.android.dictionary.R;
import com.talravio.android.dictionary.activities.main.MainActivity;
import com.talravio.android.dictionary.model.DictionaryModel;
import com.talravio.android.dictionary.translation.TranslationCoordinator;
import com.talravio.dictionary.model.database.HistoryType;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import cloudserver.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {

    @Before
    public void newModel() throws Exception {
        // The model is a process-wide singleton: each test builds its own, unpaid.
        Field instance = DictionaryModel.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The field is static, so set takes a null receiver.
        instance.set(null, null);
    }

    @After
    public void unpaid() {
        // The expiry time is static, so a paid test would otherwise leave the next test paid.
        TestStore.setSubscribed(false);
    }

    private static MainActivity startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs start-up work posted to the main looper, such as the store's answer, before the
        // test continues.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static PreferenceFragmentCompat open(Intent intent, Class<? extends SettingsScreen> screen) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        SettingsScreen settings = Robolectric.buildActivity(screen, intent).setup().get();
        // The settings fragment is expected in the activity's content container.
        return (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    public void menuOpensSettingsAndSearchCodeOpensDebugSettings() {
        Context context = RuntimeEnvironment.getApplication();
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())).setup().get();
        shadowOf(main).getNextStartedActivity(); // What's New, shown once at the first start

        shadowOf(main).clickMenuItem(R.id.settings);
        PreferenceFragmentCompat settings = open(shadowOf(main).getNextStartedActivity(), SettingsScreen.class);
        assertNotNull(settings.findPreference("save_history"));
        assertNotNull(settings.findPreference("preference_theme"));

        ((EditText) main.findViewById(R.id.search_query)).setText("..ss");
        // Typing the code into the search box starts the debug settings screen directly, with no
        // menu involved.
        PreferenceFragmentCompat debug = open(shadowOf(main).getNextStartedActivity(), DebugSettingsScreen.class);
        assertNotNull(debug.findPreference("online_lookup_server"));
    }

    @Test
    public void darkThemeAndHistoryOffReachTheScreensOnReturn() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        shadowOf(main).getNextStartedActivity(); // What's New
        PreferenceFragmentCompat settings = open(new Intent(main, SettingsScreen.class), SettingsScreen.class);
        ((ListPreference) settings.findPreference("preference_theme")).setValue("dark");
        ((TwoStatePreference) settings.findPreference("save_history")).setChecked(false);

        // Takes MainActivity back through stop and resume. The theme change makes it recreate, so
        // controller.get now returns a new instance, as the next check confirms.
        controller.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(main, controller.get());
        main = controller.get();
        ListView list = (ListView) main.findViewById(android.R.id.list);
        // Clicking position 0 with id 1 starts the word screen that the next line builds.
        list.performItemClick(null, 0, 1);
        LookupWordScreen word = Robolectric.buildActivity(LookupWordScreen.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The dark theme's colour shows up in the word page's HTML.
        assertTrue(shadowOf((WebView) word.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data.contains("#121212"));
        // With history saving off, opening the word added nothing to the translation history.
        assertEquals(0, DictionaryModel.instance(main).getDatabase().getHistoryIndex(HistoryType.TRANSLATION).snapshot().getWordCount());
    }

    @Test
    public void speechSpeedSliderSetsTheRateTheSpeechDriverReads() {
        SettingsScreen screen = Robolectric.buildActivity(SettingsScreen.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        SeekBar bar = (SeekBar) screen.findViewById(R.id.preferences_audio_seekbar);
        // The default of 100 matches the default the preference read uses below.
        assertEquals(100, bar.getProgress());
        bar.setProgress(150);
        // The slider's progress is stored as-is under "audio_speed".
        assertEquals(150, PreferenceManager.getDefaultSharedPreferences(screen).getInt("audio_speed", 100));
    }

    @Test
    public void customWebEngineReplacesTheTranslateFields() {
        PreferenceFragmentCompat settings = open(new Intent(RuntimeEnvironment.getApplication(), SettingsScreen.class), SettingsScreen.class);
        // The custom URL is committed before the engine is switched, so the web engine has a URL
        // to load.
        PreferenceManager.getDefaultSharedPreferences(settings.requireContext()).edit()
                .putString("custom_translation_url", "http://127.0.0.1/translate").commit();
        ((ListPreference) settings.findPreference("translation_engine")).setValue("web_custom");
        MainActivity main = startMain();
        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        // Drawer position 1 opens translation. With the custom web engine the local translate
        // fields are hidden and the WebView loads the custom URL.
        drawer.performItemClick(null, 1, 1);
        assertEquals(View.GONE, main.findViewById(R.id.local_translate).getVisibility());
        assertEquals("http://127.0.0.1/translate", ((WebView) main.findViewById(R.id.webview)).getUrl());
    }

    @Test
    public void menuOpensAboutWhatsNewOtherAppsSubscriptionAndHelp() {
        MainActivity main = startMain();
        shadowOf(main).getNextStartedActivity(); // What's New, shown once at the first start
        // items[i] opens screens[i], so both arrays must keep the same order and length.
        int[] items = { R.id.about, R.id.action_whatsnew, R.id.action_other_apps, R.id.menu_item_subscription };
        Class<?>[] screens = { AboutScreen.class, WhatsNewScreen.class, OtherAppsActivity.class, CloudSubscriptionScreen.class };
        for (int i = 0; i < items.length; i++) {
            shadowOf(main).clickMenuItem(items[i]);
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        AboutScreen about = Robolectric.buildActivity(AboutScreen.class).setup().get();
        // The about screen shows the app's version name.
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.about_version)).getText().toString());

        shadowOf(main).clickMenuItem(R.id.action_help);
        Intent help = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        // Help is an ACTION_VIEW intent on an http URL, so it opens outside the app.
        assertEquals("http", help.getData().getScheme());
    }

    @Test
    public void manualSyncIsOfferedOnlyWithAnActiveSubscription() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        CloudServer server = new CloudServer(0);
        server.start();
        try {
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putString(Cloud.SERVER_URL_KEY, "http://127.0.0.1:" + server.getPort() + "/").commit();
            AccountSignIn.signIn(context, "user@mail.example");
            MainActivity main = startMain();
            CloudSubscriptionScreen screen = Robolectric.buildActivity(CloudSubscriptionScreen.class).setup().get();
            // When the user is signed in but unpaid, the status reads "No subscription" and the
            // sync button is hidden.
            assertEquals("No subscription", ((TextView) screen.findViewById(R.id.subscription_status)).getText().toString());
            assertEquals(View.GONE, screen.findViewById(R.id.subscription_sync).getVisibility());
            // The store stand-in answers unpaid.
            screen.findViewById(R.id.subscription_subscribe).performClick();
            // The subscribe click changes nothing while the store still answers unpaid.
            assertEquals(View.GONE, screen.findViewById(R.id.subscription_sync).getVisibility());
            assertFalse(shadowOf(main).getOptionsMenu().findItem(R.id.action_sync).isVisible());

            TestStore.setSubscribed(true);
            // After the store is made paid, the Cloud must re-read the billing state, and the idle
            // lets the answer reach the screen.
            DictionaryModel.instance(context).getCloud().refreshPlayBillingState();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(View.VISIBLE, screen.findViewById(R.id.subscription_sync).getVisibility());
            // Rebuilds the options menu so the sync item's visibility is checked again.
            main.invalidateOptionsMenu();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(shadowOf(main).getOptionsMenu().findItem(R.id.action_sync).isVisible());
            shadowOf(main).clickMenuItem(R.id.action_sync);
            // Bounded wait of 2000 passes of 5 ms, idling the main looper so sync results can
            // arrive.
            for (int i = 0; i < 2000 && DictionaryModel.instance(context).getCloud().isUpdateInProgress(); i++) {
                Thread.sleep(5);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // The server holds nothing for the account and the new model has no outgoing words, so
            // the sync reports no changes.
            assertEquals(context.getString(R.string.cloud_notification_sync_no_changes), ShadowToast.getTextOfLatestToast());
        } finally {
            server.stop();
            // Sign-out sits in finally with the server stop, so both are undone even when an
            // assertion fails.
            AccountSignIn.signOut(context);
        }
    }

    @Test
    public void creditCodeTypedInTheSearchBoxRenewsTheMonthlyCredit() {
        TestStore.setSubscribed(true);
        MainActivity main = startMain();
        TranslationCoordinator coordinator = DictionaryModel.instance(main).getTranslationCoordinator();
        // Nearly uses up the credits first, so the renewal visibly changes the balance.
        coordinator.useAlmostAllTranslationCredits();
        EditText search = (EditText) main.findViewById(R.id.search_query);
        search.setText("vefewpitun");
        // The code is consumed: an "OK" toast appears, the box is cleared, and the credit
        // description reads 2500+0.
        assertEquals("OK", ShadowToast.getTextOfLatestToast());
        assertEquals("", search.getText().toString());
        assertEquals("2500+0", coordinator.getTranslationCreditStatusDescription());
    }
}
