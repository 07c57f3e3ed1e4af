/*
 * Shows online lookup results for a word as swipeable pages, one web page per source, with
 * matching action-bar tabs. onCreate reads the word, records the lookup and starts an
 * OnlineLookupLoadInfoTask with this activity as its delegate. sourcesLoaded then installs the
 * pager adapter and the tabs, while sourceLoadFailed switches to the error overlay and enables
 * Retry. setState alone switches between the pager, the loading overlay and the error overlay. The
 * tab and pager listeners keep each other in step, and the source the user last picks is stored in
 * preferences and reselected on the next load.
 */
package com.talravio.android.dictionary.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.talravio.android.dictionary.R;
import com.talravio.android.dictionary.activities.base.BaseActivity;
import com.talravio.android.dictionary.activities.util.SystemUiCompat;
import com.talravio.android.dictionary.model.WordViewsTracker;

import java.util.List;

public class OnlineLookupScreen
        extends BaseActivity
        implements ActionBar.TabListener, ViewPager.OnPageChangeListener,
            OnlineLookupLoadInfoTask.Delegate
{
    public static final String TAG = OnlineLookupScreen.class.getSimpleName();
    public static final String ARG_WORD = "word";

    /**
     * NORMAL shows the pager, LOADING shows the loading overlay and ERROR shows the error overlay.
     * Only ERROR allows a retry.
     */
    enum State {
        NORMAL,
        LOADING,
        ERROR
    }

    private String word;
    private SharedPreferences preferences;
    private ViewPager viewPager;
    private List<OnlineLookupSource> sources;
    private ViewGroup loadingOverlay;
    private ViewGroup errorOverlay;
    private State state;
    /**
     * Stays false while tabs are being added and the saved source restored, so the selections made
     * during setup don't overwrite the stored preference. For example, adding the first tab may
     * select it, which would otherwise store source 0's id.
     */
    private boolean preferredSourceInitialized;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.online_lookup_screen);
        SystemUiCompat.applySystemBarsInsets(this, findViewById(R.id.online_lookup_root));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        word = getIntent().getStringExtra(ARG_WORD);

        boolean premiumUser = getRootModel().getCloud().isSubscriptionActive();
        WordViewsTracker.trackWordOnlineLookup(this, word,
                getDatabase().getForeignLanguage().getShortName(), premiumUser);

        viewPager = (ViewPager)findViewById(R.id.pager);
        loadingOverlay = (ViewGroup)findViewById(R.id.loading_overlay);
        errorOverlay = (ViewGroup)findViewById(R.id.error_overlay);

        findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Loading starts only after the pager and both overlays are found, because setState
        // changes the visibility of all three.
        startLoading();
        adManager.initialize((LinearLayout) findViewById(R.id.mainLayout));
   }

    private void startLoading() {
        setState(State.LOADING);
        // Reset on every load, including a retry, so rebuilding the tabs can't overwrite the
        // stored source.
        preferredSourceInitialized = false;
        new OnlineLookupLoadInfoTask(this, word, this).execute();
    }

    @Override
    public void sourcesLoaded(List<OnlineLookupSource> result) {
        // The adapter and the tabs are built from the same list, so pager position i and tab i
        // always refer to the same source.
        viewPager.setAdapter(new OnlineLookupPagesAdapter(getSupportFragmentManager(), result));
        initializeTabNavigation(result);
        setState(State.NORMAL);
    }

    @Override
    public void sourceLoadFailed() {
        setState(State.ERROR);
    }

    /**
     * The saved source is restored by id, not by position, so it is found even if the server lists
     * sources in another order. An id missing from the list leaves the first page showing.
     */
    private void initializeTabNavigation(List<OnlineLookupSource> sources) {
        this.sources = sources;
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        for (OnlineLookupSource source : sources) {
            actionBar.addTab(actionBar.newTab().setText(source.getLabel()).setTabListener(this));
        }
        String id = getPreferredSourceId();
        Log.i(TAG, "online_lookup_source_id is " + id);
        if (id != null) {
            int index = findSourceIndex(sources, id);
            Log.i(TAG, "online_lookup_source_id index = " + index);
            if (index >= 0) {
                viewPager.setCurrentItem(index);
                actionBar.setSelectedNavigationItem(index);
            }
        }
        preferredSourceInitialized = true;
        // The page listener is attached last; the preferred page is synced to its tab explicitly
        // above instead.
        viewPager.setOnPageChangeListener(this);
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
        int index = tab.getPosition();
        viewPager.setCurrentItem(index);
        // A selection is saved only after setup has finished. The size check skips tab positions
        // beyond the current source list.
        if (preferredSourceInitialized && sources != null && index < sources.size()) {
            setPreferredSourceId(sources.get(index).getId());
        }
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // A page can be selected before any tab exists, for example when the adapter is first set,
        // so there is nothing to select yet.
        if (getSupportActionBar().getTabCount() == 0) {
            return;
        }
        // Selecting the tab triggers onTabSelected, which moves the pager to the same page and
        // stores that source as preferred, so a swipe also updates the preference.
        getSupportActionBar().setSelectedNavigationItem(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.online_lookup_actions, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem retryItem = menu.findItem(R.id.retry);
        if (retryItem != null) {
            // Retry is visible and enabled only in the ERROR state. setState calls
            // invalidateOptionsMenu, so this is re-evaluated on every state change.
            retryItem.setVisible(canRetry()).setEnabled(canRetry());
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        // A retry tap is ignored unless the last load failed, so it can't start a second task
        // while one is loading.
        if (item.getItemId() == R.id.retry && canRetry()) {
            startLoading();
        }
        return super.onOptionsItemSelected(item);
    }

    private boolean canRetry() {
        return state == State.ERROR;
    }

    void setState(State state) {
        Log.i(TAG, "State is now " + state);
        this.state = state;
        // The pager becomes INVISIBLE rather than GONE, so it keeps its layout space while an
        // overlay covers the screen.
        viewPager.setVisibility(state == State.NORMAL ? View.VISIBLE : View.INVISIBLE);
        loadingOverlay.setVisibility(state == State.LOADING ? View.VISIBLE : View.GONE);
        errorOverlay.setVisibility(state == State.ERROR ? View.VISIBLE : View.GONE);
        invalidateOptionsMenu();
    }

    /**
     * Returns the position of the first source whose id equals the given one, or -1 if none does.
     * For example, ids [a, b, c] and "b" give 1.
     */
    private int findSourceIndex(List<OnlineLookupSource> sources, String id) {
        int i = 0;
        for (OnlineLookupSource source : sources) {
            if (source.getId().equals(id)) {
                return i;
            }
            ++i;
        }
        return -1;
    }

    String getPreferredSourceId() {
        // Falls back to an empty string when no source has been chosen yet.
        return preferences.getString("online_lookup_source_id", "");
    }

    void setPreferredSourceId(String id) {
        Log.i(TAG, "online_lookup_source_id := " + id);
        // commit writes the preference synchronously on the calling thread, which here is the main
        // thread.
        preferences.edit().putString("online_lookup_source_id", id).commit();
    }

    /**
     * Each page is a new OnlineLookupSourcePageFragment whose only argument is its source's URL.
     * The state adapter may destroy and recreate pages, and the argument bundle lets a recreated
     * page load the same URL again.
     */
    static class OnlineLookupPagesAdapter extends FragmentStatePagerAdapter {

        private final List<OnlineLookupSource> sources;

        public OnlineLookupPagesAdapter(FragmentManager fm, List<OnlineLookupSource> sources) {
            super(fm);
            this.sources = sources;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment f = new OnlineLookupSourcePageFragment();
            OnlineLookupSource source = sources.get(position);
            Bundle args = new Bundle();
            args.putString(OnlineLookupSourcePageFragment.ARG_URL, source.getUrl());
            f.setArguments(args);
            return f;
        }

        @Override
        public int getCount() {
            return sources.size();
        }
    }


}
