/*
 * Runs a two-sided flashcard: the front shows a word, the back its translation, and a flip
 * animation swaps which side is visible. The chosen direction is saved in the activity's private
 * preferences, so it is restored on the next start. Both card sides get the same buttons, and each
 * handler checks isBackVisible to decide which side's article and favorite icon to use.
 * loadFlashcard asks the database for the next card and fills both sides. Before a flip, the text
 * views are snapshotted into image views.
 */
package com.talravio.android.dictionary.activities.main;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.talravio.android.dictionary.AnalyticUtils;
import com.talravio.android.dictionary.R;
import com.talravio.android.dictionary.activities.base.BaseFragment;
import com.talravio.android.dictionary.activities.util.AdArea;
import com.talravio.android.dictionary.activities.util.AdInfo;
import com.talravio.android.dictionary.util.DrawableUtil;
import com.talravio.android.dictionary.util.tts.TextToSpeechRequest;
import com.talravio.dictionary.model.Direction;
import com.talravio.dictionary.model.database.Article;
import com.talravio.dictionary.model.database.Flashcard;
import com.belrelix.util.android.IMasterFragment;
import com.belrelix.util.android.NavigationRequest;

public class FlashcardFragment extends BaseFragment implements IMasterFragment {

	/**
	 * Holds the source code of the current Direction; 0 is the default when nothing has been saved
	 * yet.
	 */
	private static final String PREF_KEY_FLASHCARD_DIRECTION = "flashcard_direction";

	private static final String TAG = "FlashcardFragment";

	private AnimatorSet setLeftIn;

	private AnimatorSet setRightOut;

	/**
	 * The single switch that decides which side counts as current for speaking, favoriting and the
	 * next flip.
	 */
	private boolean isBackVisible = false;

	private View cardFrontLayout;

	private View cardBackLayout;

	private ImageView flashWordImage;

	private ImageView flashWordTranslationImage;

	private Direction direction;

	private TextView flashcardWord;

	private TextView flashcardWordTranslation;

	private ImageView flagIconBack;

	private ImageView flagIcon;

	private ImageButton toggleFavoriteButton;

	private ImageButton toggleFavoriteButtonBack;

	/**
	 * Set by loadFlashcard. Handlers read it, so it must be loaded before any button can be
	 * tapped.
	 */
	private Flashcard flashcard;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.flashcard, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setHasOptionsMenu(true);
		Log.i(TAG, "onViewCreated");
		SharedPreferences prefs = getSharedPreferences();
		// Direction.from may return null, for example for the default 0 or an unknown code. In
		// that case the English-to-foreign direction is used.
		direction = Direction.from(getDatabase(), prefs.getInt(PREF_KEY_FLASHCARD_DIRECTION, 0));
		if (direction == null) {
			direction = getDatabase().getEnglishToForeignDirection();
		}
		// The order matters: findViews fills the layout fields that the camera setup and
		// loadFlashcard use, and the animators must exist before the first flip.
		findViews();
		loadAnimations();
		changeCameraDistance();
		loadFlashcard();
        AnalyticUtils.event(getActivity(), "Flashcrads_Tab");
    }

	private void changeCameraDistance() {
		// Scaled by screen density so the 3D camera distance is the same on every screen; at
		// density 2.0 this gives 18000.
		int distance = 9000;
		float scale = getResources().getDisplayMetrics().density * distance;
		cardFrontLayout.setCameraDistance(scale);
		cardBackLayout.setCameraDistance(scale);
	}

	private void loadAnimations() {
		// One animator set turns the outgoing side away and the other brings the incoming side in;
		// flipCard retargets both on every flip.
		setRightOut = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.out_animation);
		setLeftIn = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.in_animation);
	}

	private void findViews() {
		cardBackLayout = getView().findViewById(R.id.card_back);
		cardFrontLayout = getView().findViewById(R.id.card_front);

		flashcardWord = (TextView) cardFrontLayout.findViewById(R.id.flashcard_word);
		flashcardWordTranslation = (TextView) cardBackLayout.findViewById(R.id.flashcard_word);
		flashWordImage = (ImageView) cardFrontLayout.findViewById(R.id.flashcard_word_image);
		flashWordTranslationImage = (ImageView) cardBackLayout.findViewById(R.id.flashcard_word_image);
		flagIcon = (ImageView) cardFrontLayout.findViewById(R.id.flashcard_flag);
		flagIconBack = (ImageView) cardBackLayout.findViewById(R.id.flashcard_flag);
		toggleFavoriteButton = (ImageButton) cardFrontLayout.findViewById(R.id.flashcard_toggle_favorite);
		toggleFavoriteButtonBack = (ImageButton) cardBackLayout.findViewById(R.id.flashcard_toggle_favorite);

		// Front and back layouts share the same button ids, so the UI is set up for both of them.
		setupCardUI(cardBackLayout);
		setupCardUI(cardFrontLayout);
	}

	private void setupCardUI(View cardView) {
		ImageButton favoriteButton = (ImageButton) cardView.findViewById(R.id.flashcard_toggle_favorite);
		ImageButton speakButton = (ImageButton) cardView.findViewById(R.id.flashcard_synthesize);
		ImageButton flipCard = (ImageButton) cardView.findViewById(R.id.flashcard_flip_card);
		ImageButton nextRandomWord = (ImageButton) cardView.findViewById(R.id.flashcard_next);

		// Both sides get these handlers, and each handler resolves the visible side when it runs,
		// not when it is set up.
		favoriteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleFavorite();
			}
		});
		speakButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The headword is spoken in its own source language, so the back side speaks the
				// translation's language.
				Article article = currentArticle();
				if (article != null) {
					FlashcardFragment.this.speak(new TextToSpeechRequest(article.getSourceLanguage().getShortName(),
							article
							.getHeadwordTTS()));
				}
			}
		});
		nextRandomWord.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				nextWordTapped();
			}
		});
		flipCard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				flipCard();
			}
		});
	}
	
	/**
	 * Snapshots are refreshed before the animation starts so the image views show the current text
	 * while the sides turn.
	 */
	public void flipCard() {
		setBitmaps();
		// When the front is showing, it animates out and the back animates in; the other branch
		// does the reverse with the same two animator sets.
		if (!isBackVisible) {
			setRightOut.setTarget(cardFrontLayout);
			setLeftIn.setTarget(cardBackLayout);
			setRightOut.start();
			setLeftIn.start();
			isBackVisible = true;
		} else {
			setRightOut.setTarget(cardBackLayout);
			setLeftIn.setTarget(cardFrontLayout);
			setRightOut.start();
			setLeftIn.start();
			isBackVisible = false;
		}
	}

	/**
	 * The front always holds the current word and the back its translation; the same rule picks
	 * the favorite button below.
	 */
	private Article currentArticle() {
		if (isBackVisible) {
			return flashcard.getTranslation();
		} else {
			return flashcard.getCurrentWord();
		}
	}

	private ImageButton getCurrentFavoriteButton() {
		if (isBackVisible) {
			return toggleFavoriteButtonBack;
		} else {
			return toggleFavoriteButton;
		}
	}

	private boolean isFavoriteWord() {
		Article currentArticle = currentArticle();
		return currentArticle != null && currentArticle.isFavorite();
	}

	/**
	 * The article is read before isFavoriteWord, which reads it again. Both depend only on
	 * isBackVisible and flashcard, so they match.
	 */
	public void toggleFavorite() {
		Article article = currentArticle();
		// Adds or removes the favorite mark and then redraws only the visible side's icon.
		if (isFavoriteWord()) {
			article.removeFavorite();
		} else {
			article.addFavorite();
		}
		updateFavoriteIcon();
	}

	public void updateFavoriteIcon() {
		if (isFavoriteWord()) {
			getCurrentFavoriteButton().setImageResource(R.drawable.ic_favorite);
		} else {
			getCurrentFavoriteButton().setImageResource(R.drawable.ic_favorite_border);
		}
	}

	@Override
	public void onDestroyView() {
		Log.i(TAG, "onDestroyView");
		super.onDestroyView();
	}

	/**
	 * Activity-level private preferences, shared with any other fragment of the same activity that
	 * uses getPreferences.
	 */
	SharedPreferences getSharedPreferences() {
		return getActivity().getPreferences(Activity.MODE_PRIVATE);
	}

	void switchDirection() {
		// The new direction is saved before a new card loads. isBackVisible is not reset, so the
		// side showing before the switch stays in place.
		direction = direction.opposite();
		saveDirection();
		loadFlashcard();
        AnalyticUtils.event(getActivity(), "Flashcard_SwitchDirection");
    }

	private void saveDirection() {
		SharedPreferences prefs = getSharedPreferences();
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(PREF_KEY_FLASHCARD_DIRECTION, direction.getSrcCode());
		// commit writes synchronously, so the stored direction is on disk before the new card is
		// selected.
		editor.commit();
	}

	// Handles the next button: flips back to the front first, then loads the next card halfway through the animation
	private void nextWordTapped() {
		if (isBackVisible) {
			flipCard();
			int currentLengthOfAnimation = getContext().getResources().getInteger(R.integer.anim_length);
			// The card reloads at half the animation length; for example, an anim_length of 600
			// gives a 300 ms delay, and the int cast drops fractions.
			int delayLength = (int) (currentLengthOfAnimation * 0.5);
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					loadFlashcard();
					// loadFlashcard clears the snapshots, so they are rebuilt here for the new
					// card's text.
					setBitmaps();
				}
			}, delayLength);
		} else {
			loadFlashcard();
		}
	}

	/**
	 * Old snapshots are cleared first so the image views never show the previous card's text.
	 */
	private void loadFlashcard() {
		clearTextBitmaps();
		// The destination is passed before the source; the card's current word goes on the front
		// and its translation on the back.
		flashcard = getDatabase().selectNextFlashcard(direction.getDst(), direction.getSrc());
		flashcardWord.setText(flashcard.getCurrentWord().getWord());
		flashcardWordTranslation.setText(flashcard.getTranslation().getWord());
		flagIcon
				.setImageDrawable(DrawableUtil.getCountryFlag(getContext(), flashcard.getCurrentWord().getSourceLanguage()
						.getShortName()));
		flagIconBack
				.setImageDrawable(DrawableUtil.getCountryFlag(getContext(), flashcard.getTranslation().getSourceLanguage()
						.getShortName()));
		// Both favorite icons are set here because updateFavoriteIcon only redraws the visible
		// side.
		if (flashcard.getCurrentWord().isFavorite()) {
			toggleFavoriteButton.setImageResource(R.drawable.ic_favorite);
		} else {
			toggleFavoriteButton.setImageResource(R.drawable.ic_favorite_border);
		}
		if (flashcard.getTranslation().isFavorite()) {
			toggleFavoriteButtonBack.setImageResource(R.drawable.ic_favorite);
		} else {
			toggleFavoriteButtonBack.setImageResource(R.drawable.ic_favorite_border);
		}
	}

	public void clearTextBitmaps() {
		flashWordImage.setImageBitmap(null);
		flashWordTranslationImage.setImageBitmap(null);
		// Dropping the drawing caches makes the next buildDrawingCache render the current text
		// again.
		flashcardWord.destroyDrawingCache();
		flashcardWordTranslation.destroyDrawingCache();
	}

	/**
	 * Renders each text view into its drawing cache and shows that bitmap in the matching image
	 * view on the same side.
	 */
	public void setBitmaps() {
		clearTextBitmaps();
		flashcardWord.buildDrawingCache();
		flashWordImage.setImageBitmap(flashcardWord.getDrawingCache());
		flashcardWordTranslation.buildDrawingCache();
		flashWordTranslationImage.setImageBitmap(flashcardWordTranslation.getDrawingCache());
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Only the switch-direction item is handled here; any other item falls through to the
		// superclass.
		inflater.inflate(R.menu.flashcard_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle presses on the action bar items
		int itemId = item.getItemId();
		if (itemId == R.id.flashcard_switch_direction) {
			switchDirection();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public AdInfo getAdInfo() {
		// Uses an ad unit id with AdArea.GENERAL; the other tabs use the no-argument AdInfo.
		return new AdInfo("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", null, AdArea.GENERAL, null, false);
	}

	@Override
	public View getFieldToFocusOnShow() {
		// Returning null means no field gets focus when the tab is shown.
		return null;
	}

	@Override
	public NavigationRequest createInitialDetailNavigationRequest() {

		// Flashcards have no detail pane, so there is no initial detail request.
		return null;
	}

}
