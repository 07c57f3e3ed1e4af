/*
 * Lists either the translation history or the conjugation history, as chosen by the intent, and
 * opens the matching detail view for a tapped entry. The history type travels as a memento string;
 * onCreate restores it and uses it to pick the HistoryIndex. A snapshot of that index, taken once
 * in onCreate, backs both the adapter and the click handler. The clear menu item empties the live
 * index and then closes the screen instead of refreshing the list.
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
import com.talravio.dictionary.model.database.HistoryIndex;
import com.talravio.dictionary.model.database.HistoryIndexSnapshot;
import com.talravio.dictionary.model.database.HistoryType;
import com.talravio.dictionary.model.database.IWord;
import com.belrelix.util.android.LayoutUtil;
import com.belrelix.util.android.NavigationType;

public class HistoryScreen extends BaseActivity {

    ListView historyListView;
    TextView noResultsTextView;

    private IWord[] entries;
    private HistoryIndex historyIndex;
    private HistoryIndexSnapshot snapshot;
    private HistoryType historyType;


    public static Intent intent(Context context, HistoryType type) {
        Intent intent = new Intent(context, HistoryScreen.class);
        // The type is sent as its memento string, and HistoryType.fromMemento in onCreate turns it
        // back into the enum.
        intent.putExtra("type", type.getMemento());
        return intent;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.history);
        SystemUiCompat.applySystemBarsInsets(this, findViewById(R.id.history_background));

        findViewById(R.id.history_background)
                .setBackgroundColor(Preferences.getColorForAttribute(Preferences.refreshThemeForContext(this), R.attr.webview_screen_background));

        this.historyType = HistoryType.fromMemento(getIntent().getStringExtra("type"));
        this.historyIndex = getDatabase().getHistoryIndex(historyType);
        // The snapshot is taken only here. No other method rebuilds it, so the list stays as it
        // was when the screen was created, even after a resume.
        this.snapshot = historyIndex.snapshot();

        this.historyListView = (ListView) findViewById(R.id.history_items);
        this.noResultsTextView = (TextView) findViewById(R.id.no_results);

        noResultsTextView.setBackgroundColor(Preferences.getColorForAttribute(Preferences.refreshThemeForContext(this), R.attr.webview_screen_background));
        noResultsTextView.setTextColor(Preferences.getColorForAttribute(Preferences.refreshThemeForContext(this), R.attr.no_results_color));

        DictionaryIndexAdapter adapter = new DictionaryIndexAdapter(this, getDatabase(), snapshot);
        historyListView.setAdapter(adapter);

        historyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Article article = snapshot.wordAtIndex(position);

                // Each history type opens its own detail screen. A type other than TRANSLATION or
                // CONJUGATION throws AssertionError when a row is tapped.
                if (historyType == HistoryType.TRANSLATION) {
                    LayoutUtil.navigateToDetailFragment(HistoryScreen.this, LookupWordFragment.request(article), NavigationType.USER);
                } else if (historyType == HistoryType.CONJUGATION) {
                    LayoutUtil.navigateToDetailFragment(HistoryScreen.this, ConjugationWordFragment.request(article), NavigationType.USER);
                } else {
                    throw new AssertionError();
                }
            }
        });

        // An empty history shows the no-results text; otherwise that text is hidden.
        if (adapter.getCount() == 0) {
            noResultsTextView.setVisibility(View.VISIBLE);
        } else {
            noResultsTextView.setVisibility(View.GONE);
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        AnalyticUtils.onStart(this);
    }


    @Override
    protected void onStop() {
        // onStop reports to analytics before calling super.onStop, mirroring onStart.
        AnalyticUtils.onStop(this);
        super.onStop();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.history_menu, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            NavUtils.navigateUpFromSameTask(this);
            return true;
        } else if (itemId == R.id.history_clear) {
            // Clears the live index, then closes the screen so the list built from the old
            // snapshot is not left showing.
            historyIndex.clear();
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
