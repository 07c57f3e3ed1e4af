/*
 * Runs the online lookup screen against a local WebLookupServer that serves the sources listed in
 * a stub file. First the lookup server preference points at a wrong path, so the load fails and
 * the error overlay shows with no tabs. Then the preference is set to the server root and the
 * retry menu item reloads. The pager appears with one tab per source. The server is stopped in
 * finally even if an assertion fails.
 */
package com.talravio.android.dictionary.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.preference.PreferenceManager;

import com.talravio.android.dictionary.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import weblookup.WebLookupServer;

@RunWith(RobolectricTestRunner.class)
public class OnlineLookupScreenTest {

    private static void waitUntilVisible(OnlineLookupScreen screen, int id) throws InterruptedException {
        // The wait is bounded at 200 passes of 25 ms, about 5 s. Each pass idles the main looper
        // so results posted by the background load can update the views. The assert after the loop
        // reports a view that never became visible.
        for (int i = 0; i < 200 && screen.findViewById(id).getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, screen.findViewById(id).getVisibility());
    }

    @Test
    public void showsOneTabPerSourceAndRetriesAfterError() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Port 0 lets the server take any free port, which getPort reports below.
        WebLookupServer server = new WebLookupServer(0, "stubs/weblookup/sources.txt");
        server.start();
        try {
            String address = "http://127.0.0.1:" + server.getPort();
            // A wrong path on the server answers 404: the load fails.
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putString("online_lookup_server", address + "/wrong").commit();
            Intent intent = new Intent(context, OnlineLookupScreen.class).putExtra(OnlineLookupScreen.ARG_WORD, "casa");
            OnlineLookupScreen screen = Robolectric.buildActivity(OnlineLookupScreen.class, intent).setup().get();
            waitUntilVisible(screen, R.id.error_overlay);
            // A failed load adds no tabs.
            assertEquals(0, screen.getSupportActionBar().getTabCount());

            // The address is changed before retry is clicked, so the reload goes to the server
            // root.
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putString("online_lookup_server", address).commit();
            shadowOf(screen).clickMenuItem(R.id.retry);
            waitUntilVisible(screen, R.id.pager);
            // Four sources give four tabs, in file order with Wiktionary first.
            assertEquals(4, screen.getSupportActionBar().getTabCount());
            assertEquals("Wiktionary", screen.getSupportActionBar().getTabAt(0).getText());
        } finally {
            server.stop();
        }
    }
}
