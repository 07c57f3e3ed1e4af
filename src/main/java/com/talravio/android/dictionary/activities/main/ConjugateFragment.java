/*
 * Shows the conjugation tab as a searchable list built on the shared lookup-list base, backed by
 * the database's conjugation index. A tapped row turns its position into a word from the same
 * index and opens it through ConjugationWordFragment in the detail pane. The initial detail
 * request uses row 0. The options menu adds a history action, which opens HistoryScreen filtered
 * to HistoryType.CONJUGATION.
 */
package com.talravio.android.dictionary.activities.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.talravio.android.dictionary.AnalyticUtils;
import com.talravio.android.dictionary.R;
import com.talravio.android.dictionary.activities.ConjugationWordFragment;
import com.talravio.android.dictionary.activities.DictionaryIndexAdapter;
import com.talravio.android.dictionary.activities.HistoryScreen;
import com.talravio.android.dictionary.activities.base.BaseLookupAwareListFragment;
import com.talravio.android.dictionary.activities.util.AdInfo;
import com.talravio.dictionary.model.database.Bucket;
import com.talravio.dictionary.model.database.HistoryType;
import com.belrelix.util.android.IMasterFragment;
import com.belrelix.util.android.LayoutUtil;
import com.belrelix.util.android.NavigationRequest;
import com.belrelix.util.android.NavigationType;

public class ConjugateFragment extends BaseLookupAwareListFragment implements IMasterFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.dictionary, container, false);
		// Without this flag the fragment's onCreateOptionsMenu is never called and the history
		// action never appears.
		setHasOptionsMenu(true);
		return v;
	}
	
	private void openHistory() {
		// The CONJUGATION type keeps this history separate from the translation history that the
		// lookup tab opens.
		Intent intent = HistoryScreen.intent(getActivity(), HistoryType.CONJUGATION);
		startActivity(intent);
	}

	@Override
	public void onStart() {
		super.onStart();
        AnalyticUtils.event(getActivity(), "Verbs_Tab");
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
	
	@Override
	protected void updateQuery() {
		// Each call builds a new adapter over the conjugation index, the same bucket getIndex
		// returns, and then reruns the search against it.
		setListAdapter(new DictionaryIndexAdapter(getActivity(), getDatabase(), getDatabase().getConjugationIndex()));
		performSearch();
	}

	@Override
	protected Bucket getIndex() {
		return getDatabase().getConjugationIndex();
	}

	@Override
	protected Bucket getFullIndex() {
		return getDatabase().getFullConjugationIndex();
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
        AnalyticUtils.event(getActivity(), "Verbs_View");
		// Logs the view event before navigating, so every tap is counted even if navigation does
		// nothing.
		LayoutUtil.navigateToDetailFragment(this, getItemNavigationRequest(position), NavigationType.USER_WITHIN_SCREEN);
	}

	private NavigationRequest getItemNavigationRequest(int position) {
		// The position must index the bucket returned by getIndex; the adapter in updateQuery
		// lists the same conjugation index, so row numbers line up.
		return ConjugationWordFragment.request(getIndex().wordAtIndex(position));
	}

	@Override
	public NavigationRequest createInitialDetailNavigationRequest() {
		// Position 0 is the first entry of the conjugation index, which fills the detail pane
		// before the user taps anything.
		return getItemNavigationRequest(0);
	}

	@Override
	public AdInfo getAdInfo() {
		return new AdInfo();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Inflated after super, so these items are added after any the base class puts into the
		// menu.
		inflater.inflate(R.menu.conjugation_tab_menu, menu);
	}
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle presses on the action bar items
		switch (item.getItemId()) {
		// Only the history action is handled here; every other id is passed to the superclass.
		case R.id.action_history:
			openHistory();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

}
