/*
 * Shows the main translation tab as a searchable list over the database's translation index and
 * opens tapped entries in the detail pane through LookupWordFragment. The options menu handles
 * adding a word, exporting user data, manual sync, history and favorites. When the second language
 * is Japanese, the add-word, export and sync items are hidden. Row 0 provides the initial detail
 * request, and the fragment reports online lookup as supported by its layout.
 */
package com.talravio.android.dictionary.activities.main;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.talravio.android.dictionary.AnalyticUtils;
import com.talravio.android.dictionary.R;
import com.talravio.android.dictionary.activities.DictionaryIndexAdapter;
import com.talravio.android.dictionary.activities.FavoritesScreen;
import com.talravio.android.dictionary.activities.HistoryScreen;
import com.talravio.android.dictionary.activities.LookupWordFragment;
import com.talravio.android.dictionary.activities.SimpleAddWordEditorScreen;
import com.talravio.android.dictionary.activities.base.BaseLookupAwareListFragment;
import com.talravio.android.dictionary.activities.util.AdInfo;
import com.talravio.android.dictionary.activities.util.MainMenu;
import com.talravio.dictionary.model.Language;
import com.talravio.dictionary.model.database.Bucket;
import com.talravio.dictionary.model.database.HistoryType;
import com.talravio.dictionary.model.platform.Versions;
import com.belrelix.util.android.IMasterFragment;
import com.belrelix.util.android.LayoutUtil;
import com.belrelix.util.android.NavigationRequest;
import com.belrelix.util.android.NavigationType;

public class LookupFragment extends BaseLookupAwareListFragment implements IMasterFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.dictionary, container, false);
		// Needed so onCreateOptionsMenu and onPrepareOptionsMenu are called for this fragment.
		setHasOptionsMenu(true);
		return v;
	}
	
	private void openHistory() {
		// TRANSLATION keeps this history separate from the conjugation tab's history.
		Intent intent = HistoryScreen.intent(getActivity(), HistoryType.TRANSLATION);
		startActivity(intent);
	}

	private void openFavorites() {
		Intent intent = FavoritesScreen.intent(getActivity());
		startActivity(intent);
	}

	@Override
	protected void updateQuery() {
		// Uses getIndex, so the adapter rows and the positions in getItemNavigationRequest come
		// from the same translation bucket.
		setListAdapter(new DictionaryIndexAdapter(getActivity(), getDatabase(), getIndex()));
		performSearch();
	}

	@Override
	protected Bucket getIndex() {
		return getDatabase().getTranslationIndex();
	}

	@Override
	protected Bucket getFullIndex() {
		return getDatabase().getFullTranslationIndex();
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
        // Records the view event before navigating to the detail fragment.
        AnalyticUtils.event(getActivity(), "Dictionary_View");
		LayoutUtil.navigateToDetailFragment(this, getItemNavigationRequest(position), NavigationType.USER_WITHIN_SCREEN);
	}

	private NavigationRequest getItemNavigationRequest(int position) {
		// Converts a list position into the word at that position in the translation index.
		return LookupWordFragment.request(getIndex().wordAtIndex(position));
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		Log.i("LookupFragment", "onCreateOptionsMenu");
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.lookup_menu, menu);
		// The check compares the build's second language constant with the Japanese short name, so
		// it gives the same result every time for a given build.
		boolean isJapanese = Versions.LANG_SECOND.equals(Language.JAPANESE.getShortName());
		if (isJapanese) {
			// Hide the user-data entries for this language
			MenuItem addWord = menu.findItem(R.id.lookup_add_word);
			MenuItem exportUserData = menu.findItem(R.id.action_export_user_data);
			// These items come from lookup_menu, which is inflated just above, so findItem is
			// expected to find them.
			addWord.setVisible(false);
			exportUserData.setVisible(false);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle presses on the action bar items
		int itemId = item.getItemId();
		// Each handled item returns true; ids not listed here go to the superclass.
		if (itemId == R.id.lookup_add_word) {
			addWord();
			return true;
		} else if (itemId == R.id.action_export_user_data) {
			MainMenu.exportUserData(getActivity());
			return true;
		} else if (itemId == R.id.action_sync) {
			// The string passed in labels where the sync was started from.
			MainMenu.startManualSync(getActivity(), "Menu");
			return true;
		} else if (itemId == R.id.action_history) {
			openHistory();
			return true;
		} else if (itemId == R.id.action_favorite) {
			openFavorites();
			return true;
		} else
			return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// This runs every time the menu is prepared, so sync visibility follows canStartManualSync
		// without re-inflating. For Japanese, sync is always hidden.
		if (Versions.LANG_SECOND.equals(Language.JAPANESE.getShortName())) {
			menu.findItem(R.id.action_sync).setVisible(false);
		} else
		menu.findItem(R.id.action_sync).setVisible(MainMenu.canStartManualSync(getActivity()));
	}

	private void addWord() {
		startActivity(SimpleAddWordEditorScreen.intent(getActivity()));
	}

	@Override
	public NavigationRequest createInitialDetailNavigationRequest() {
		// Fills the detail pane with the first translation entry before any tap.
		return getItemNavigationRequest(0);
	}

	@Override
	public AdInfo getAdInfo() {
		return new AdInfo();
	}

	@Override
	protected boolean isOnlineLookupSupportedByScreenLayout() {
		// Tells the base list fragment that this layout allows online lookups; the conjugation tab
		// does not override this.
		return true;
	}

}
