/*
 * List fragment driven by a search box. Each text change updates queryString and scrolls the list
 * to the query's position in the index that the subclass supplies. An online-lookup button appears
 * when the query is eligible and not matched exactly. The fragment observes the database from view
 * creation until destroy, and calls updateQuery right away when visible or defers it to the next
 * resume. The query survives recreation through the saved-state bundle, and subclasses implement
 * updateQuery and getIndex.
 */
package com.talravio.android.dictionary.activities.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.talravio.android.dictionary.R;
import com.talravio.android.dictionary.activities.OnlineLookupScreen;
import com.talravio.android.dictionary.activities.util.MainMenu;
import com.talravio.android.dictionary.activities.util.VisualUtils;
import com.talravio.dictionary.model.Language;
import com.talravio.dictionary.model.database.Bucket;
import com.talravio.dictionary.model.database.DatabaseObserver;
import com.talravio.dictionary.model.database.IWord;
import com.talravio.dictionary.model.platform.PlatformUtil;
import com.talravio.dictionary.model.platform.Versions;

public abstract class BaseLookupAwareListFragment extends BaseListFragment implements DatabaseObserver {
    private static final String TAG = "BaseLookupAwareListFragment";

    private static final String STATE_KEY_QUERY = "query";

    protected String queryString = "";
    /**
     * Starts true, so the first resume always runs updateQuery, and databaseUpdated sets it again
     * when an update arrives while hidden.
     */
    private boolean updateQueryOnRestart = true;
    private boolean searchingEnabled = false;
    private Handler handler;
    private ImageButton onlineLookupIcon;
    private EditText searchQuery;

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        handler = new Handler(activity.getMainLooper());
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registration here is paired with removal in onDestroy.
        getDatabase().addObserver(this);

        if (savedInstanceState != null) {
            queryString = savedInstanceState.getString(STATE_KEY_QUERY);
        }
        // getString yields null when the key is missing, and the rest of the class assumes a
        // non-null query.
        if (queryString == null) {
            queryString = "";
        }

        onlineLookupIcon = (ImageButton) view.findViewById(R.id.online_lookup_icon);
        if (onlineLookupIcon != null) {
            // Hidden until performSearch decides whether an online lookup makes sense.
            onlineLookupIcon.setVisibility(View.GONE);
            onlineLookupIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    performOnlineLookup();
                }
            });
        }

        searchQuery = (EditText) view.findViewById(R.id.search_query);
        if (searchQuery != null) {
            VisualUtils.addClearButton(getActivity(), searchQuery);

            searchQuery.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) { }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) { }

                @Override
                public void afterTextChanged(Editable editable) {
                    String text = editable.toString();

                    // A recognised special sequence is handled by MainMenu instead of searched.
                    // Clearing the box calls this listener again with the new text.
                    if (MainMenu.interpretSpecialSequence(getActivity(), text)) {
                        // It is a special command: don't search: just clear the search box
                        searchQuery.setText("");
                    } else {
                        queryString = text;
                        performSearch();
                    }
                }
            });

            // Setting the restored text fires the watcher above, which runs the first
            // performSearch for the restored query.
            searchQuery.setText(queryString);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        searchingEnabled = true;
        // updateQuery runs on the first resume, and afterwards only if a database update arrived
        // while the fragment was not visible.
        if (updateQueryOnRestart) {
            updateQueryOnRestart = false;
            updateQuery();
        }
    }

    @Override
    public void onPause() {
        searchingEnabled = false;
        super.onPause();
    }

    @Override
    public void onDestroy() {
        getDatabase().removeObserver(this);
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    protected boolean isFullIndexDifferentFromActiveIndex() {
        // Returns true when the database reports itself as free.
        return getDatabase().isFree();
    }

    /**
     * Action which subclasses should perform based on queryString value, after the value is updated
     */
    protected abstract void updateQuery();

    /** Returns the index to use */
    protected abstract Bucket getIndex();

    /** Returns the index to use when querying search results (it might be a better index) */
    protected Bucket getFullIndex() {
        // Default implementation: don't actually overload the index
        return null;
    }

    protected void performSearch() {
        Activity activity = getActivity();
        // A search can be triggered after detach, for example by a pending text change, and then
        // there is no list to update.
        if (activity == null) {
            // Not attached to an activity anymore
            return;
        }

        long then = System.currentTimeMillis();

        // Update list of articles corresponding to the search
        Bucket index = getIndex();

        // An empty query scrolls to the top; otherwise the list jumps to the index's position for
        // the query, and that position also feeds the exact-match test.
        int pos = queryString.length() == 0 ? 0 : index.indexOfWord(queryString);
        getListView().setSelectionFromTop(pos, 0);

        boolean isEligibleForOnlineLookup = isEligibleForOnlineLookup();
        // A trailing space is the user's way to force the online button, even when the local index
        // matches exactly. It counts only for eligible queries.
        boolean containsTrailingSpace = isEligibleForOnlineLookup && queryString.endsWith(" ");

        // Show/hide online lookup button if there is no perfect match found in the local database
        if (isOnlineLookupSupportedByScreenLayout()) {
            // For example, an eligible "hous" with no exact local match shows the button, and an
            // exact match hides it unless the query ends with a space.
            boolean showIcon =
                    (isEligibleForOnlineLookup) &&
                    (
                            containsTrailingSpace || !isExactMatchFound(index, queryString, pos)
                    );
            if (Versions.LANG_SECOND.equals(Language.JAPANESE.getShortName())) {
                showIcon = false;
            }
            // Subclasses that return true from isOnlineLookupSupportedByScreenLayout need an
            // online_lookup_icon view in their layout, because it is dereferenced here.
            onlineLookupIcon.setVisibility(showIcon ? View.VISIBLE : View.GONE);
        }
        long now = System.currentTimeMillis();
        Log.i(TAG, "performSearch() took " + (now-then) + " ms");
    }

    private boolean isExactMatchFound(Bucket index, String query, int pos) {
        // A negative position from indexOfWord means the query is not in the index.
        if (pos < 0) return false; // No position: no match

        Log.i(TAG, "isExactMatchFound: pos=" + pos + ", q=" + query);
        IWord foundWord = index.wordAtIndex(pos);
        return foundWord.isExactMatchForQuery(query);
    }

    protected boolean isOnlineLookupSupportedByScreenLayout() {
        return false;
    }

    private boolean isEligibleForOnlineLookup() {
        // Needs the model's permission and a normalized query of at least two characters, so a
        // single letter never offers an online lookup.
        return
                getRootModel().isEligibleForOnlineLookup() &&
                (PlatformUtil.normalize(queryString, null).length() > 1);
    }

    protected void performOnlineLookup() {
        Intent lookup = new Intent(getActivity(), OnlineLookupScreen.class);
        // Leading and trailing spaces, including the trailing space that forced the button, are
        // trimmed before the lookup.
        lookup.putExtra(OnlineLookupScreen.ARG_WORD, queryString.trim());
        startActivity(lookup);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putString(STATE_KEY_QUERY, queryString);
    }

    @Override
    public void databaseUpdated() {
        // A hidden fragment only marks that an update is pending, and onResume applies it.
        if (isVisible()) {
            updateQuery();
        } else {
            updateQueryOnRestart = true;
        }
    }

    @Override
    public void userWordUpdated(IWord word) {
        // Only the stored query changes; the search box and the list are not updated until the
        // next search or updateQuery.
        queryString = word.getWord();
    }

    public View getFieldToFocusOnShow() {
        if (searchQuery == null) {
            // Throws before the view is created, or when the layout has no search_query field.
            throw new RuntimeException("No view to focus on.");
        }
        return searchQuery;
    }
}
