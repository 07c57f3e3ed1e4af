/*
 * Builds a navigation drawer of six tabs and shows the chosen tab's fragment in the content frame.
 * Choosing a tab hands that fragment the root model, clears the detail pane and swaps the content
 * frame at once. A fragment lifecycle callback then applies the tab's ad parameters, its first
 * detail and its focus field whenever a master fragment's view is created in the content frame,
 * after a restore as well. The selected tab index goes into the saved state and is read back in
 * onCreate. The preloaded interstitial field links preloadInterstitialAd to showInterstitialAd,
 * and the theme read at creation is compared again in onRestart.
 */
package com.talravio.android.dictionary.activities.main;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceManager;

import com.talravio.android.dictionary.R;
import com.talravio.android.dictionary.activities.ILookupWordFragmentHost;
import com.talravio.android.dictionary.activities.base.BaseActivity;
import com.talravio.android.dictionary.activities.util.AdManager;
import com.talravio.android.dictionary.activities.util.MainMenu;
import com.talravio.android.dictionary.activities.util.Preferences;
import com.talravio.android.dictionary.activities.util.SystemUiCompat;
import com.talravio.android.dictionary.util.tts.TextToSpeechRequest;
import com.talravio.android.dictionary.util.AppRater;
import com.belrelix.util.android.IMasterDetailActivity;
import com.belrelix.util.android.IMasterFragment;
import com.belrelix.util.android.LayoutUtil;
import com.belrelix.util.android.NavigationRequest;
import com.belrelix.util.android.NavigationType;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher: hosts the tabs in a navigation drawer, the selected tab's fragment in the content
 * frame and, where the layout has one, the details in a detail pane beside it.
 */
public class MainActivity extends BaseActivity implements IMasterDetailActivity, ILookupWordFragmentHost {
    /**
     * The key under which onSaveInstanceState stores the selected tab's index, which onCreate
     * reads back on a restore.
     */
    private static final String STATE_SELECTED_TAB = "selected_tab";

    /**
     * A drawer row's list position is used directly as an index into this list, so the adapter
     * rows and this list must stay in the same order.
     */
    private final List<DrawerItem> drawerItems = new ArrayList<DrawerItem>();
    private DrawerLayout drawerLayout;
    private ListView drawerList;
    private ActionBarDrawerToggle drawerToggle;
    /**
     * Set by the load callback and cleared when the ad is shown or fails to load; while it is
     * non-null, preloadInterstitialAd loads nothing more.
     */
    private InterstitialAd preloadedInterstitialAd;
    /**
     * Holds a DrawerItem index rather than a list position; the two match here because items 0 to
     * 5 are added in order.
     */
    private int selectedTab;
    /**
     * The theme preference value as it was at creation, compared in onRestart.
     */
    private String theme;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and before any view is inflated.
        Preferences.refreshThemeForContext(this);
        theme = currentTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        SystemUiCompat.applySystemBarsInsets(this, findViewById(R.id.drawer_layout));
        adManager.initialize((LinearLayout) findViewById(R.id.mainLayout));

        // Each tab keeps one fragment instance for the activity's lifetime, and choosing a tab
        // again puts that same instance back.
        drawerItems.add(new DrawerItem(this, 0, R.string.tab_dictionary, R.drawable.ic_drawer_dictionary, new LookupFragment()));
        drawerItems.add(new DrawerItem(this, 1, R.string.tab_translate, R.drawable.ic_drawer_translate, new TranslateFragment()));
        drawerItems.add(new DrawerItem(this, 2, R.string.tab_phrasebook, R.drawable.ic_drawer_phrasebook, new PhrasebookFragment()));
        drawerItems.add(new DrawerItem(this, 3, R.string.tab_verbs, R.drawable.ic_drawer_verbs, new ConjugateFragment()));
        drawerItems.add(new DrawerItem(this, 4, R.string.tab_quiz, R.drawable.ic_drawer_quiz, new QuizFragment()));
        drawerItems.add(new DrawerItem(this, 5, R.string.tab_flashcards, R.drawable.ic_drawer_flashcards, new FlashcardFragment()));

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerList = (ListView) findViewById(R.id.left_drawer);
        drawerList.setAdapter(new ArrayAdapter<DrawerItem>(this, R.layout.drawer_list_item, drawerItems) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The cast needs drawer_list_item's root view to be a TextView; the title and the
                // icon, drawn on the left, are set on every bind.
                TextView view = (TextView) super.getView(position, convertView, parent);
                DrawerItem item = getItem(position);
                view.setText(item.getTitle());
                view.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), null, null, null);
                return view;
            }
        });
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectTab(drawerItems.get(position));
            }
        });
        // Registered as a drawer listener so the home indicator follows the drawer; syncState in
        // onPostCreate sets its first state.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // A tab's ad, field to focus and first detail need its view, so they are applied once the
        // view exists, also when the fragment is restored.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(@NonNull FragmentManager fm, @NonNull Fragment f, @NonNull View v, Bundle savedState) {
                // Only the fragment in the content frame counts, not master fragments in the
                // detail frame; the false argument limits this to the activity's own fragments,
                // not child fragments.
                if (f instanceof IMasterFragment && f.getId() == R.id.content_frame) {
                    masterFragmentShown((IMasterFragment) f);
                }
            }
        }, false);

        // A fresh start shows getFirstTab, which subclasses may override; a restore uses the saved
        // index, and selectTab then replaces whatever the manager restored into the content frame
        // with that tab's instance. If no item has the index, no tab is selected.
        int selected = savedInstanceState == null ? getFirstTab() : savedInstanceState.getInt(STATE_SELECTED_TAB);
        for (DrawerItem item : drawerItems) {
            if (item.getIndex() == selected) {
                selectTab(item);
            }
        }

        // Counted only on a real launch, not when the screen is rebuilt after a rotation.
        if (savedInstanceState == null) {
            new AppRater(this).incrementLaunchCounter();
        }
        Preferences preferences = getPreferences();
        if (preferences.needsToShowWhatsNew()) {
            // Marked as read before the screen opens, so it is not shown again on the next
            // creation.
            preferences.didReadWhatsNew();
            MainMenu.showWhatsNewScreen(this, "Start");
        }
    }

    /** The index of the tab a fresh start shows. */
    protected int getFirstTab() {
        return 0;
    }

    private void selectTab(DrawerItem item) {
        Fragment fragment = item.getFragment();
        ((IModelAware) fragment).initialize(getRootModel());
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction tx = fragmentManager.beginTransaction();
        // The detail of the previous tab is removed in the same transaction, so the new tab never
        // sits beside a stale detail.
        LayoutUtil.removeFragmentById(fragmentManager, tx, R.id.detail_frame);
        tx.replace(R.id.content_frame, fragment).commitNow();

        // setItemChecked takes a list position, while selectedTab below keeps the item's index.
        drawerList.setItemChecked(drawerItems.indexOf(item), true);
        selectedTab = item.getIndex();
        setTitle(item.getTitle());
        drawerLayout.closeDrawer(drawerList);
    }

    private void masterFragmentShown(IMasterFragment fragment) {
        adManager.redrawWithParameters(fragment.getAdInfo());
        if (isDetailPaneAvailable()) {
            // A null request means the tab has no initial detail.
            NavigationRequest request = fragment.createInitialDetailNavigationRequest();
            if (request != null) {
                // USER_WITHIN_SCREEN keeps this first detail off the back stack.
                showFragmentInDetailPane(request.createFragment(), NavigationType.USER_WITHIN_SCREEN);
            }
        }
        View field = fragment.getFieldToFocusOnShow();
        if (field != null) {
            field.requestFocus();
        }
    }

    @Override
    public boolean isDetailPaneAvailable() {
        // Whether there is a detail pane depends only on whether the inflated layout contains
        // detail_frame.
        return findViewById(R.id.detail_frame) != null;
    }

    /**
     * A detail opened from a detail (USER) goes on the back stack; one opened from the list
     * replaces the current detail.
     */
    @Override
    public void showFragmentInDetailPane(Fragment fragment, NavigationType type) {
        // Fragments that are not IModelAware are shown without receiving the model.
        if (fragment instanceof IModelAware) {
            ((IModelAware) fragment).initialize(getRootModel());
        }
        FragmentTransaction tx = getSupportFragmentManager().beginTransaction()
                .replace(R.id.detail_frame, fragment);
        // For example, a USER detail opened from another detail goes back to that detail on Back,
        // while a list click simply swaps the detail.
        if (type == NavigationType.USER) {
            tx.addToBackStack(null);
        }
        tx.commit();
    }

    @Override
    public void dismissLookupWordFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction tx = fragmentManager.beginTransaction();
        // Removes whatever fragment is in the detail frame; unlike selectTab, the transaction is
        // committed asynchronously.
        LayoutUtil.removeFragmentById(fragmentManager, tx, R.id.detail_frame);
        tx.commit();
    }

    /**
     * Loads an interstitial ahead of need, so showInterstitialAd can show it at once.
     */
    public void preloadInterstitialAd() {
        // Returns early when an ad is already waiting or the model has ads turned off.
        if (preloadedInterstitialAd != null || !getRootModel().isShowingAds()) {
            return;
        }
        InterstitialAd.load(this, "YOUR_INTERSTITIAL_AD_UNIT_ID", AdManager.createAdRequest(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd ad) {
                preloadedInterstitialAd = ad;
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                preloadedInterstitialAd = null;
            }
        });
    }

    /**
     * Shows the preloaded interstitial if there is one, otherwise lets the AdManager load one.
     * The listener is told exactly once.
     */
    public void showInterstitialAd(InterstitialResultListener listener) {
        // The field is cleared before the ad is shown, so the same ad object is never shown twice.
        InterstitialAd ad = preloadedInterstitialAd;
        if (ad == null) {
            adManager.showInterstitialAd(listener, this);
            return;
        }
        preloadedInterstitialAd = null;
        ad.show(this);
        // Success is reported right after show is called, not when the ad is dismissed.
        listener.interstitialRequestDone(true);
    }

    /** The speak buttons of a phrasebook category shown in the detail pane. */
    public void playTts(View v) {
        // The clicked view's tag must hold a TextToSpeechRequest, or the cast fails.
        getRootModel().getTextToSpeechDriver().play((TextToSpeechRequest) v.getTag());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.main_menu, menu);
        // Returning true lets the inflated menu be shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle takes the home button; everything else goes through MainMenu.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** A theme chosen in Settings meanwhile is applied by building the screen again. */
    @Override
    protected void onRestart() {
        super.onRestart();
        // recreate runs onCreate again, which reads and stores the new theme.
        if (!theme.equals(currentTheme())) {
            recreate();
        }
    }

    private String currentTheme() {
        // Falls back to "light" when the preference has never been set.
        return PreferenceManager.getDefaultSharedPreferences(this).getString("preference_theme", "light");
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Called after the restored state is applied, so the indicator matches whether the drawer
        // is open.
        drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate to choose the tab after a rebuild.
        outState.putInt(STATE_SELECTED_TAB, selectedTab);
    }
}
