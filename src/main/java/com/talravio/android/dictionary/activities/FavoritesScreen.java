/*
 * Lists the user's favorite words and opens the translation view for a tapped entry. onCreate sets
 * up the themed list and the click handler. onResume rereads the favorites from the user database
 * each time, builds a FavoritesIndexSnapshot and attaches a new DictionaryIndexAdapter. When there
 * are no entries it shows the empty-state text instead. The click handler reads the snapshot
 * field, so a tapped row maps to whatever snapshot onResume last built.
 */
package com.talravio.android.dictionary.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.NavUtils;

import com.talravio.android.dictionary.AnalyticUtils;
import com.talravio.android.dictionary.R;
import com.talravio.android.dictionary.activities.base.BaseActivity;
import com.talravio.android.dictionary.activities.util.Preferences;
import com.talravio.android.dictionary.activities.util.SystemUiCompat;
import com.talravio.dictionary.model.database.Article;
import com.talravio.dictionary.model.database.FavoritesIndexSnapshot;
import com.talravio.dictionary.model.database.IWord;
import com.belrelix.util.android.LayoutUtil;
import com.belrelix.util.android.NavigationType;

public class FavoritesScreen extends BaseActivity {

    ListView favoritesListView;
    TextView noResultsTextView;
    /**
     * Holds the latest favorites read from the user database; replaced on every resume.
     */
    private IWord[] entries;

    private FavoritesIndexSnapshot snapshot;


    public static Intent intent(Context context) {
        return new Intent(context, FavoritesScreen.class);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.history);
        // Pads the root view for the system bars so the list is not drawn under them.
        SystemUiCompat.applySystemBarsInsets(this, findViewById(R.id.history_background));

        findViewById(R.id.history_background)
                .setBackgroundColor(Preferences.getColorForAttribute(Preferences.refreshThemeForContext(this), R.attr.webview_screen_background));

        this.favoritesListView = (ListView) findViewById(R.id.history_items);
        this.noResultsTextView = (TextView) findViewById(R.id.no_results);

        noResultsTextView.setBackgroundColor(Preferences.getColorForAttribute(Preferences.refreshThemeForContext(this), R.attr.webview_screen_background));
        noResultsTextView.setTextColor(Preferences.getColorForAttribute(Preferences.refreshThemeForContext(this), R.attr.no_results_color));

        favoritesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the same snapshot the adapter reads, so the tapped row and
                // the opened article agree.
                Article article = snapshot.wordAtIndex(position);

                LayoutUtil.navigateToDetailFragment(FavoritesScreen.this, LookupWordFragment.request(article), NavigationType.USER);
            }
        });
    }


    private void updateFavoritesData() {
        entries = getDatabase().getUserDatabase().readFavorites();
        // The cast only succeeds when readFavorites returns an array whose runtime type is
        // Article[]. An array created as IWord[] would throw ClassCastException.
        snapshot = new FavoritesIndexSnapshot((Article[]) entries);

        DictionaryIndexAdapter adapter = new DictionaryIndexAdapter(this, getDatabase(), snapshot);
        favoritesListView.setAdapter(adapter);

        // With zero favorites the empty list is left in place and the no-results text is shown
        // over it.
        if (adapter.getCount() == 0) {
            noResultsTextView.setVisibility(View.VISIBLE);
        } else {
            noResultsTextView.setVisibility(View.GONE);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The list view is assigned in onCreate, which runs first. Rebuilding on every resume
        // picks up favorites changed on other screens.
        if (favoritesListView != null) {
            updateFavoritesData();
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Analytics start and stop follow the visible lifetime. onStop reports before calling
        // super.onStop.
        AnalyticUtils.onStart(this);
    }


    @Override
    protected void onStop() {
        AnalyticUtils.onStop(this);
        super.onStop();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.favorites_menu, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            // Up navigates to the parent activity in the same task instead of simply finishing.
            NavUtils.navigateUpFromSameTask(this);
            return true;

        }

        return super.onOptionsItemSelected(item);
    }
}
