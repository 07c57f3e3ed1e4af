/*
 * Lists the phrases of one phrasebook category under the category title. The category index comes
 * from the arguments built by request(). onResume asks for a fresh billing state and rebuilds the
 * list. A cloud-state event or a delayed second refresh rebuilds it again, so the trailing "more"
 * row follows the subscription. For the user's own phrases category, the fragment adds an
 * add-phrase menu and opens each row in the custom phrase editor.
 */
package com.talravio.android.dictionary.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.talravio.android.dictionary.R;
import com.talravio.android.dictionary.activities.base.BaseFragment;
import com.talravio.android.dictionary.adapters.PhraseListViewAdapter;
import com.talravio.dictionary.model.database.PhrasebookItem;
import com.belrelix.dictionary.cloud.CloudStateChanged;
import com.belrelix.util.android.NavigationRequest;

import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * All the arguments that are required must be set at the creation of the
 * fragment and not after. Arguments set after creation will not be kept on
 * orientation change or when the fragment is in a "to be destroyed" state.
 */
public class PhrasebookCategoryFragment extends BaseFragment {
	
	private TextView nameView;
	private ListView phraseListView;

	// argument
	int category;
	// auxiliary
	List<PhrasebookItem> phrases;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Stores the category under "category", the same key onCreateView reads, and names this
	 * fragment together with its host screen.
	 */
	public static NavigationRequest request(int category) {
		return new NavigationRequest(PhrasebookCategoryFragment.class, PhrasebookCategoryScreen.class)
                .withInt("category", category);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.phrasebook_category, container, false);

		nameView = (TextView) v.findViewById(R.id.name);
		phraseListView = (ListView) v.findViewById(R.id.phrase_list);
		
		// Without arguments, category keeps its current value, which is 0 for a new instance.
		if (getArguments() != null) {
			category = getArguments().getInt("category");
		}
		String categoryTitle = getDatabase().phrasebookCategoryTitle(category);
		nameView.setText(categoryTitle);

		// Only the custom phrases category gets an options menu, which holds the add-phrase
		// action.
		setHasOptionsMenu(isCustomPhrasesCategory());

		return v;
	}

	public boolean isCustomPhrasesCategory() {
		return (category == getDatabase().myPhrasesCategoryIndex());
	}

	@Override
	public void onStart() {
		super.onStart();
		// Cloud events arrive only between onStart and onStop, because registration lasts exactly
		// that span.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onStop() {
		EventBus.getDefault().unregister(this);
		super.onStop();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onCloudStateChanged(CloudStateChanged change) {
		// An event can arrive before onCreateView has set the list view, or after the fragment is
		// detached.
		if (!isAdded() || phraseListView == null) {
			return; // no view yet
		}
		refreshPhraseList();
	}

	@Override
	public void onResume() {
		super.onResume();
        getRootModel().getCloud().refreshPlayBillingState();
        refreshPhraseList();
        // refresh the list again shortly after requesting the billing state
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The runnable is not removed when the fragment pauses, so after 750 ms the
                // fragment may be detached or have no view.
                if (isAdded() && phraseListView != null) {
                    refreshPhraseList();
                }
            }
        }, 750L);
	}

	private boolean shouldShowPhrasebookMoreLink() {
        // The "more" row shows unless the subscription was purchased with the current account.
        return !getRootModel().getCloud().isSubscriptionIapPurchasedWithCurrentAccount();
	}

    private void refreshPhraseList() {
        // Rebuilt from the database on every refresh, so edits made in CustomPhraseEditorScreen
        // appear when onResume runs on return.
        phrases = Arrays.asList(getDatabase().phrasebookCategoryItems(category));
        PhraseListViewAdapter adapter = new PhraseListViewAdapter(getContext(), phrases);

        // Rows in other categories get no row listener, so only the user's own phrases open the
        // editor.
        if (isCustomPhrasesCategory()) {
            adapter.setOnPhraseListClickListener(new PhraseListViewAdapter.OnPhraseListClickListener() {
                @Override
                public void onRowClickListener(PhrasebookItem item) {
                    // The row's item index selects the phrase to edit, while the add action in
                    // onOptionsItemSelected passes -1 instead.
                    startActivity(CustomPhraseEditorScreen.intent(getActivity(), item.getItemIndex()));
                }
            });
        }
        adapter.setMoreRowAtEnd(shouldShowPhrasebookMoreLink());
        // Attached even when the more row is turned off above.
        adapter.setOnMoreRowClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), CloudSubscriptionScreen.class));
            }
        });

        phraseListView.setAdapter(adapter);
    }

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.my_phrases_menu, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.add_custom_phrase) {
			startActivity(CustomPhraseEditorScreen.intent(getActivity(), -1));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

}
