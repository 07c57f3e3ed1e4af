/*
 * Lists the phrasebook categories by building a MatrixCursor from the database each time the view
 * is created and handing it to the categories adapter. A click opens the category at that 0-based
 * position as a detail, using LayoutUtil. As a master fragment it names category 0 as the first
 * detail, has no field to focus and uses a default AdInfo.
 */
package com.talravio.android.dictionary.activities.main;

import android.database.MatrixCursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.talravio.android.dictionary.activities.PhrasebookCategoryFragment;
import com.talravio.android.dictionary.activities.base.BaseListFragment;
import com.talravio.android.dictionary.activities.util.AdInfo;
import com.talravio.android.dictionary.adapters.PhrasebookCategoriesAdapter;
import com.talravio.dictionary.model.database.Database;
import com.belrelix.util.android.IMasterFragment;
import com.belrelix.util.android.LayoutUtil;
import com.belrelix.util.android.NavigationRequest;
import com.belrelix.util.android.NavigationType;

/**
 * Lists the phrasebook categories, My Phrases last. A category opens its phrases.
 */
public class PhrasebookFragment extends BaseListFragment implements IMasterFragment {

	/**
	 * The two columns fill icon and text1 in this order.
	 */
	private static final String[] COLUMNS = { "_id", "name" };

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Database database = getDatabase();
		MatrixCursor cursor = new MatrixCursor(COLUMNS);
		// A count of zero leaves the list empty.
		int count = database.getPhrasebookCategoryCount();
		for (int i = 0; i < count; i++) {
			// The adapter takes ids as 1-based icon numbers.
			cursor.addRow(new Object[] { i + 1, database.phrasebookCategoryTitle(i) });
		}
		setListAdapter(new PhrasebookCategoriesAdapter(getActivity(), android.R.layout.activity_list_item, cursor,
				COLUMNS, new int[] { android.R.id.icon, android.R.id.text1 }));
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// The request takes the 0-based list position, while the row ids are 1-based, so row id 1
		// opens request(0).
		LayoutUtil.navigateToDetailFragment(this, PhrasebookCategoryFragment.request(position), NavigationType.USER_WITHIN_SCREEN);
	}

	@Override
	public NavigationRequest createInitialDetailNavigationRequest() {
		// The detail pane opens on the first category.
		return PhrasebookCategoryFragment.request(0);
	}

	@Override
	public View getFieldToFocusOnShow() {
		// Null means nothing takes focus when this tab is shown.
		return null;
	}

	@Override
	public AdInfo getAdInfo() {
		// A default AdInfo, with no parameters specific to the phrasebook.
		return new AdInfo();
	}

}
