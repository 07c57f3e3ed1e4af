/*
 * Hosts the app's five screens as tabs, shows a splash image on the first launch in a process,
 * adds an AdView below the tabs and starts dictionary setup. onCreate works in order: layout, tabs
 * with the lookup tab selected, keyboard hidden, ad added and loaded, splash timing, then
 * DictionaryInitializer and the tab-change listener. The a and h methods only log. Dialog id 1 is
 * an info message with a Market button and a close button.
 */
package com.talravio.android.dictionary.activities;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;

import com.talravio.android.dictionary.es.free.R;
import com.talravio.android.dictionary.util.DictionaryInitializer;
import com.google.ads.AdView;

public class TabScreen extends TabActivity implements com.google.ads.d {

    /**
     * Static, so it outlives a single activity instance. Only the first onCreate in the process
     * schedules the splash, and later ones, such as after a rotation, hide it at once.
     */
    private static boolean splashShown = false;
    ImageView splashView;

    /**
     * Each tab's content is an Intent for the given activity class. The tag identifies the tab in
     * the host, and labelId and iconId are resource ids.
     */
    private void addTab(final String tag, final int labelId, final int iconId, final Class clz) {
        Intent intent = new Intent().setClass(this, clz);
        Resources resources = getResources();
        TabHost tabHost = getTabHost();
        TabSpec spec = tabHost.newTabSpec(tag).setIndicator(resources.getText(labelId), resources.getDrawable(iconId))
                .setContent(intent);
        tabHost.addTab(spec);
    }

    @Override
    public final void a(final com.google.ads.b error) {
        Log.e(TabScreen.class.getSimpleName(), "Error displaying AdMob ad: " + error.toString());
    }

    @Override
    public final void h() {
        Log.i(TabScreen.class.getSimpleName(), "AdMob received.");
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Makes the hardware volume keys adjust the media stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        setContentView(R.layout.tabs);

        splashView = (ImageView) findViewById(R.id.splash_screen);

        addTab("lookup", R.string.tab_lookup, R.drawable.ic_tab_lookup, LookupScreen.class);
        addTab("phrases", R.string.tab_phrases, R.drawable.ic_tab_phrases, PhrasebookCategoriesScreen.class);
        addTab("quiz", R.string.tab_quiz, R.drawable.ic_tab_quiz, QuizScreen.class);
        addTab("conjugate", R.string.tab_conjugate, R.drawable.ic_tab_conjugate, ConjugateScreen.class);
        addTab("translate", R.string.tab_translate, R.drawable.ic_tab_translate, TranslateScreen.class);
        getTabHost().setCurrentTab(0);

        // Focus moves to the splash image and the soft keyboard is closed, so the keyboard does
        // not appear over the first tab at startup.
        splashView.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(splashView.getApplicationWindowToken(), 0);

        // create the advertisement
        AdView ad = new AdView(this, com.google.ads.f.a, "YOUR_ADMOB_PUBLISHER_ID");
        // look up the LinearLayout with the id mainLayout
        LinearLayout layout = (LinearLayout) findViewById(R.id.mainLayout);
        // Add the adView to it
        ad.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        layout.addView(ad);
        // build a request and load an ad with it
        com.google.ads.c adRequest = new com.google.ads.c();
        adRequest.a();
        ad.a(adRequest);
        ad.a(this);

        if (!splashShown) {
            // The runnable is posted on the view, so it runs on the UI thread after 3000 ms.
            splashView.postDelayed(new SplashDelayRunnable(this), 3000);
            splashShown = true;
        } else {
            splashView.setVisibility(View.GONE);
        }

        DictionaryInitializer.initialize(this);
        // Set after setCurrentTab(0), so the initial tab selection does not pass through the
        // listener.
        getTabHost().setOnTabChangedListener(new TabChangeListener(this));
    }

    @Override
    protected Dialog onCreateDialog(final int id) {
        Dialog dialog = null;
        Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton("Android Market", new MarketButtonListener(this)).setNegativeButton(
                R.string.free_info_close, new CloseButtonListener(this, id));
        // Only id 1 builds a dialog; any other id returns null.
        switch (id) {
        case 1:
            builder.setMessage(this.getResources().getString(R.string.free_info));
            dialog = builder.create();
            break;
        }
        return dialog;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

}
