/*
 * Displays one dictionary article, rebuilt from the memento string that request() stores in the
 * navigation arguments, together with its headword, the user's attached note and image, and a
 * text-to-speech button. onCreateView resolves the article and then calls updateWebView, which
 * renders the article HTML into two web views and refreshes the note and image; every action that
 * changes the article calls updateWebView again. Options-menu handlers edit, delete, favourite,
 * email, or attach and remove notes and images. Picker and note-editor results come back through
 * onActivityResult under the two request codes.
 */
package com.talravio.android.dictionary.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.talravio.android.dictionary.AnalyticUtils;
import com.talravio.android.dictionary.R;
import com.talravio.android.dictionary.activities.base.BaseFragment;
import com.talravio.android.dictionary.activities.util.AdArea;
import com.talravio.android.dictionary.activities.util.AdInfo;
import com.talravio.android.dictionary.activities.util.AdManager;
import com.talravio.android.dictionary.activities.util.Preferences;
import com.talravio.android.dictionary.model.DictionaryModel;
import com.talravio.android.dictionary.model.WordViewsTracker;
import com.talravio.android.dictionary.storage.StorageManager;
import com.talravio.android.dictionary.util.tts.TextToSpeechRequest;
import com.talravio.dictionary.model.Language;
import com.talravio.dictionary.model.database.Article;
import com.talravio.dictionary.model.database.GenderData;
import com.talravio.dictionary.model.database.HistoryType;
import com.talravio.dictionary.model.database.IWord;
import com.talravio.dictionary.model.platform.UserDatabaseSavingFailed;
import com.talravio.dictionary.model.platform.Versions;
import com.talravio.dictionary.model.translation.ArticleHtml;
import com.talravio.dictionary.model.translation.TranslationArticle;
import com.talravio.dictionary.model.util.TranslationUtil;
import com.belrelix.dictionary.cloud.server.CloudApiFailure;
import com.belrelix.util.SaneAsyncTask;
import com.belrelix.util.android.DialogUtil;
import com.belrelix.util.android.LayoutUtil;
import com.belrelix.util.android.NavigationRequest;
import com.belrelix.util.android.NavigationType;

import java.io.File;

/**
 * Shows a dictionary article for a word, with its attached note and image,
 * and offers actions on it through the options menu.
 */
public class LookupWordFragment extends BaseFragment {
    private static final String TAG = LookupWordFragment.class.getSimpleName();
    /**
     * Request codes that onActivityResult matches to route gallery results to saveAttachedImage
     * and note-editor results to a redraw.
     */
    private static final int ACTIVITY_SELECT_PICTURE = 1;
	private static final int ACTIVITY_NOTE_EDIT = 2;

    private WebView webView;
    private WebView webViewExamples;
    private TextView wordView;
    private ImageButton synthesizeButton;
    private ImageButton onlineLookupButton;

	/**
	 * Observed article.
	 */
	private Article article;

	/**
	 * Conjugation article.
	 */
	private Article conjugationArticle;

	/**
	 * Translation article.
	 */
	private TranslationArticle translationArticle;
    /**
     * Both views are null-checked before use so that the update methods can run without them.
     */
    private View attachedNoteContainer;
    private TextView attachedNoteText;
    private ImageView attachedImageView;


	/**
	 * The "memento" key written here must match the key onCreateView reads back with
	 * getArguments().
	 */
	public static NavigationRequest request(IWord word) {
		Log.i(TAG, "Creating arguments bundle for "  + word.getClass().getSimpleName() + " " +
				word.getMemento());
		return new NavigationRequest(LookupWordFragment.class, LookupWordScreen.class)
				.withString("memento", word.getMemento());
	}

	@Override
	protected void onFirstAttach() {
		super.onFirstAttach();
	}

	@Override
	protected Language getBestGuessOfTtsLanguage() {
		// Relies on article already being set, which onCreateView does before any speech can be
		// requested.
		return this.article.getSourceLanguage();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Every view reference is looked up before the article is loaded, because the later steps
		// and the listeners write into these views.
		View view = inflater.inflate(R.layout.dictionary_word, container, false);
        webView = (WebView) view.findViewById(R.id.webview);
        webViewExamples = (WebView)view.findViewById(R.id.examplesWebView);

        webView.getSettings().setLoadsImagesAutomatically(true);
        webViewExamples.getSettings().setLoadsImagesAutomatically(true);

        wordView = (TextView) view.findViewById(R.id.word);
        synthesizeButton = (ImageButton) view.findViewById(R.id.synthesize);
        onlineLookupButton = (ImageButton) view.findViewById(R.id.online_lookup_icon);
        adContainerLayout = view.findViewById(R.id.dictionaryCustomAd);
        attachedNoteContainer = view.findViewById(R.id.lookup_attached_note_container);
        attachedNoteText = (TextView) view.findViewById(R.id.attached_note_text);
        attachedImageView = (ImageView) view.findViewById(R.id.attached_image);

        // adManager is set from outside through setAdManager, so it may be null here and no ad is
        // drawn.
        if (adManager != null) {
            adManager.redrawWithParameters(getAdInfo());
        }

        // Both web views get the same hooks and context menu, so the main article and the
        // split-off examples respond to long presses alike.
        hookWebView(this.webView);
        registerForContextMenu(this.webView);
        hookWebView(this.webViewExamples);
        registerForContextMenu(this.webViewExamples);

        synthesizeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                speak(new TextToSpeechRequest(article.getSourceLanguage().getShortName(), article.getHeadwordTTS()));
            }
        });

        synthesizeButton.setVisibility(View.VISIBLE);
        synthesizeButton.setEnabled(true);
        // The fragment must be created with request(), since a missing arguments bundle would make
        // getArguments() return null here.
        Bundle args = getArguments();
        String wordMemento = args.getString("memento");
        this.article = Article.fromMemento(
                getDatabase(), wordMemento);

        // onPrepareOptionsMenu and goToConjugation both read this field without checking it again.
        conjugationArticle = article.getConjugationArticle();

        // Online lookup is offered only when the root model allows it and Versions.LANG_SECOND is
        // not the Japanese short name.
        if (getRootModel().isEligibleForOnlineLookup() && !Versions.LANG_SECOND.equals(Language.JAPANESE.getShortName())) {
            onlineLookupButton.setVisibility(View.VISIBLE);
        } else {
            onlineLookupButton.setVisibility(View.GONE);
        }
        onlineLookupButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                performOnlineLookup();
            }
        });
        // Every view of the screen is counted, including views of articles that have no
        // translation.
        WordViewsTracker.trackWordViewed(getContext(), article.getWord(), article.getSourceLanguage().getShortName());

        // Returning here skips the headword, the web views and setHasOptionsMenu, so an article
        // without translation shows no options menu from this fragment.
        if (!this.article.hasTranslation()) {
            return view;
        }
        // Kept in a field because sendEmail builds its mail body from this same object.
        translationArticle = article.getTranslationData();

        Log.i(TAG, "Displaying translation for " + this.article.getMemento() + ":\n" +
                TranslationUtil.getNewDictionaryText(translationArticle) + "\n");
        String headWord = article.getWord();
        // A gender of "?" leaves the headword plain. Otherwise, parsed gender data that has
        // articles puts the joined articles and a space before the headword, and data without
        // articles adds the raw gender after it in <em>.
        if (!translationArticle.getGender().equals("?")) {
            GenderData genderData = this.getDatabase().parseGenderData(translationArticle.getGender());
            if (genderData.hasArticles()) {
                headWord = genderData.getJoinedArticles() + " " + headWord;
            } else {
                headWord = headWord + " <em>" + translationArticle.getGender() + "</em>";
            }
        }

        // The headword may contain <em> markup from the gender step, so it goes through
        // Html.fromHtml rather than plain text.
        wordView.setText(Html.fromHtml(headWord));

        // display translations
        updateWebView();
        // to enable onCreateOptionsMenu in this Fragment
        setHasOptionsMenu(true);
        return view;
    }

    /**
     * Only the word text is passed to the online lookup screen, not the memento.
     */
    void performOnlineLookup() {
        Intent intent = new Intent(getActivity(), OnlineLookupScreen.class);
        intent.putExtra(OnlineLookupScreen.ARG_WORD, article.getWord());
        startActivity(intent);
    }

    @Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The article is added to the translation history on every resume, not only on first
		// display, whenever history is enabled.
		if (getPreferences().isHistoryEnabled())
			getDatabase().getHistoryIndex(HistoryType.TRANSLATION).add(this.article);

		// The key string makes the tap-for-menu notice appear once rather than on every resume.
		DialogUtil.displayOneTimeAlert(getActivity(), "tap_for_menu_alert_done", R.string.article_tap_for_menu_notice);
	}

    /**
     * Passes the fragment's activity so Preferences can rewrite the colours in the HTML.
     */
    private String replaceHtmlColorsFor(String html) {
	    	return Preferences.replaceHtmlColorsFor(getActivity(), html);
    }

	private void updateWebView() {
		// Builds the whole article as one HTML string, which the steps below may split between the
		// two web views.
		String articleHtml = ArticleHtml.articleToHtmlWithBlackjackAndHookers(this.getActivity(), this.article,
				this.translationArticle, false);

		// When the rendered article contains the first feedback question, the ad is removed so
		// that the two do not show together.
		if (articleHtml.contains(getContext().getString(R.string.feedback_window_q1))) {
			if (adManager != null) {
				adManager.removeAd();
			}
		}
		// Split the article so the examples section is shown in a separate web view
		int splitPoint = articleHtml.indexOf("<div class='section'>\n" +
												ArticleHtml.examplesHeader(getContext()));

		// Used as a second split point when no examples section is found.
		String improvementHtml = ArticleHtml.getSuggestImprovementHtml(getContext());
		int splitImprovementPoint = articleHtml.indexOf(improvementHtml);

		// splitPoint is -1 when the examples header is absent and 0 when the article starts with
		// it, and neither case splits. For example, a split point of 500 sends characters 0 to 499
		// to webView and the rest, starting at the section div, to webViewExamples.
		if (splitPoint > 0 && splitPoint < articleHtml.length()) {
			// The added "</div>" closes the main div that was left open where the article was cut.
			String mainText =
					articleHtml.substring(0, splitPoint) + "</div>";

			// Shrinks the main div's bottom padding to 10, since the article continues in the
			// second web view.
			mainText = mainText.replace(
					ArticleHtml.cssDivMainPaddingBottom(null), ArticleHtml.cssDivMainPaddingBottom(10));
			// The examples part gets its own stylesheet and opening main div, because it loads as
			// a separate document.
			String examplesText = ArticleHtml.css(18) +
					"<div class='main'>" +
					articleHtml.substring(splitPoint, articleHtml.length());

			mainText = replaceHtmlColorsFor(mainText);
			examplesText = replaceHtmlColorsFor(examplesText);
			// The asset base URL lets relative references in the HTML resolve against files under
			// assets/translation.
			webView.loadDataWithBaseURL("file:///android_asset/translation/", mainText, "text/html", "utf-8", null);
			webViewExamples.loadDataWithBaseURL("file:///android_asset/translation/", examplesText, "text/html", "utf-8", null);
		} else if (splitImprovementPoint > 0
				&& splitImprovementPoint < articleHtml.length() && improvementHtml != null)
		{
			// This branch runs only when the examples split did not apply. It moves the
			// suggest-improvement block into the second web view.
			String mainText = articleHtml.substring(0, splitImprovementPoint);
			mainText = mainText.replace(ArticleHtml.cssDivMainPaddingBottom(null), ArticleHtml.cssDivMainPaddingBottom(10));
			String defaultCssForSuggestImprovement = ArticleHtml.cssDivSuggest();
			String smallerCssForSuggestImprovement = ArticleHtml.cssDivSuggest(10,
					null, null, null, null);
			// The suggest block's default CSS is swapped for a smaller variant with first
			// parameter 10 inside the size-18 stylesheet.
			String examplesText = ArticleHtml.css(18).replace(defaultCssForSuggestImprovement, smallerCssForSuggestImprovement) +
					improvementHtml;
			mainText = replaceHtmlColorsFor(mainText);
			examplesText = replaceHtmlColorsFor(examplesText);
			webView.loadDataWithBaseURL("file:///android_asset/translation/", mainText, "text/html", "utf-8", null);
			webViewExamples.loadDataWithBaseURL("file:///android_asset/translation/", examplesText, "text/html", "utf-8", null);
		} else {
			// With no split point, everything goes into the main web view and webViewExamples
			// keeps whatever it last loaded.
			articleHtml = replaceHtmlColorsFor(articleHtml);
			webView.loadDataWithBaseURL("file:///android_asset/translation/", articleHtml, "text/html", "utf-8", null);
		}
        // The note and image are refreshed on every redraw, so each attach or delete action only
        // needs to call updateWebView.
        updateAttachedNoteView();
        updateAttachedImageView();
    }

    private void updateAttachedNoteView() {
        if (attachedNoteContainer == null || attachedNoteText == null) {
            return;
        }
        String note = article.getAttachedNote();
        // A note that is null or only whitespace hides the container and clears its old text, so a
        // deleted note leaves nothing behind.
        if (note == null || note.trim().length() == 0) {
            attachedNoteContainer.setVisibility(View.GONE);
            attachedNoteText.setText("");
            return;
        }
        attachedNoteText.setText(note);
        attachedNoteContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Only a bare file name is stored, and it is resolved against the app's attached-image
     * directory.
     */
    private void updateAttachedImageView() {
        if (attachedImageView == null) {
            return;
        }
        String fileName = article.getAttachedImageFilePath();
        if (fileName == null || fileName.length() == 0) {
            attachedImageView.setVisibility(View.GONE);
            attachedImageView.setImageDrawable(null);
            return;
        }

        // A missing file hides the view and logs a warning but keeps the stored name on the
        // article.
        StorageManager storageManager = new StorageManager(requireContext());
        File imagesDir = storageManager.getWriteableStorage(StorageManager.PATH_ATTACHED_IMAGE);
        File imageFile = new File(imagesDir, fileName);
        if (!imageFile.exists()) {
            Log.w(TAG, "Attached image file missing: " + imageFile.getAbsolutePath());
            attachedImageView.setVisibility(View.GONE);
            attachedImageView.setImageDrawable(null);
            return;
        }

        // This first pass reads only the image size, with no pixels decoded, to choose a sample
        // size before the full decode.
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imageFile.getAbsolutePath(), bounds);
        int width = bounds.outWidth;
        int height = bounds.outHeight;
        if (width <= 0 || height <= 0) {
            attachedImageView.setVisibility(View.GONE);
            return;
        }

        // The limit is the screen width minus two horizontal margins, and never less than 256. For
        // example, 1080 minus 2 × 16 gives 1048.
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int maxWidth = Math.max(256, screenWidth - getResources()
                .getDimensionPixelSize(R.dimen.activity_horizontal_margin) * 2);
        // Doubles the sample size until both sides fit. For a 4000×3000 image and a limit of 1000,
        // it goes 1 to 2 to 4, and stops because 4000/4 = 1000 is not over the limit.
        int sampleSize = 1;
        while (width / sampleSize > maxWidth || height / sampleSize > maxWidth) {
            sampleSize *= 2;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        // The second decode reads the image at 1/sampleSize of its size; if it returns null, the
        // view is hidden.
        Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
        if (bitmap == null) {
            Log.w(TAG, "BitmapFactory could not decode attached image: "
                    + imageFile.getAbsolutePath());
            attachedImageView.setVisibility(View.GONE);
            return;
        }

        attachedImageView.setImageBitmap(bitmap);
        attachedImageView.setVisibility(View.VISIBLE);
    }

	@Override
	protected void updateReviewPromptSite() {
		// The review prompt is part of the article HTML, so updating it means rebuilding both web
		// views.
		updateWebView();
	}

	private String getEmailSignature() {
		return getResources().getString(R.string.emailed_article_email_signature);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		inflater.inflate(R.menu.lookup_word_menu, menu);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// The edit and delete items are shown only for editable (user-added) articles, which
		// matches the check in deleteCustomWord.
		boolean isEditable = this.article.getTranslationData().isEditable();
		menu.findItem(R.id.lookup_edit_word).setVisible(isEditable).setEnabled(isEditable);
        menu.findItem(R.id.lookup_delete_word).setVisible(isEditable).setEnabled(isEditable);
        boolean isFav = this.article.isFavorite();
		menu.findItem(R.id.lookup_add_favorite).setVisible(!isFav).setEnabled(!isFav);
		menu.findItem(R.id.lookup_remove_favorite).setVisible(isFav).setEnabled(isFav);
		// Exactly one of the two favourite items is visible, and invalidateOptionsMenu in the
		// favourite handlers reruns this to flip them.
		boolean hasConj = this.conjugationArticle.hasConjugation();
		menu.findItem(R.id.lookup_go_to_conjugation).setVisible(hasConj).setEnabled(hasConj);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled item returns true, and unmatched ids fall through to the base class.
        if (item.getItemId() == R.id.lookup_edit_word) {
            AnalyticUtils.event(this, "Dictionary_EditWord");
            openEditor();
            return true;
        } else if (item.getItemId() == R.id.lookup_delete_word) {
            confirmDeletionOfCustomWord();
            return true;
        } else if (item.getItemId() == R.id.lookup_word_email) {
            AnalyticUtils.event(this, "Dictionary_EmailWord");
            sendEmail();
            return true;
        } else if (item.getItemId() == R.id.lookup_word_attach_image) {
            AnalyticUtils.event(this, "Dictionary_Image_Attach");
            attachImageFromGallery();
            return true;
        } else if (item.getItemId() == R.id.lookup_word_delete_images) {
            AnalyticUtils.event(this, "Dictionary_Image_Delete");
            deleteImages();
            return true;
        } else if (item.getItemId() == R.id.lookup_word_attach_note) {
            AnalyticUtils.event(this, "Dictionary_Note_Attach");
            attachNote();
            return true;
        } else if (item.getItemId() == R.id.lookup_word_delete_note) {
            AnalyticUtils.event(this, "Dictionary_Note_Delete");
            deleteNote();
            return true;
        } else if (item.getItemId() == R.id.lookup_go_to_conjugation) {
            AnalyticUtils.event(this, "Dictionary_GoToConjugation", "From", "Menu");
            goToConjugation();
            return true;
        } else if (item.getItemId() == R.id.lookup_add_favorite) {
            AnalyticUtils.event(this, "Dictionary_AddFavorite", "From", "Menu");
            addFavorite();
            return true;
        } else if (item.getItemId() == R.id.lookup_remove_favorite) {
            AnalyticUtils.event(this, "Dictionary_RemoveFavorite", "From", "Menu");
            removeFavorite();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
	protected void suggestImprovement(){
	    // Opens the suggestion dialog with an empty message.
	    suggestImprovement("");
    }

    @Override
    protected void navigateToPremium() {
        FragmentActivity activity = getActivity();
        // Opens the subscription screen as a separate activity.
        startActivity(new Intent(activity, CloudSubscriptionScreen.class));
    }

    /**
     * previousMessage refills the input, so a failed send can reopen the dialog without losing the
     * user's text.
     */
    protected void suggestImprovement(String previousMessage) {
        Context context = getActivity();
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle(context.getString(R.string.suggest_improvement_dialog_title));
        dialog.setMessage(String.format(context.getString(R.string.suggest_improvement_dialog_prompt), article.getWord()));
        final EditText input = new EditText(context);
        dialog.setView(input);
        input.setText(previousMessage);
        dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, int whichButton) {
                final String value = input.getText().toString();
                // The cloud call runs off the main thread, and its result is kept in succeeded for
                // the main-thread callback.
                new SaneAsyncTask(context) {
                    boolean succeeded;

                    @Override
                    protected void doInBackground() {
                        try {
                            // A CloudApiFailure leaves succeeded false, which triggers the failure
                            // path below.
                            DictionaryModel.instance(context).getCloud().sendImprovementSuggestion(article, value);
                            succeeded = true;
                        } catch (CloudApiFailure cloudApiFailure) {
                        }
                    }

                    @Override
                    protected void onSucceededOnMainThread() {
                        if (succeeded) {
                            Toast.makeText(context, R.string.suggest_improvement_sent_toast, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, R.string.suggest_improvement_failed_toast, Toast.LENGTH_LONG).show();
                            // On failure, the dialog is reopened with the text the user typed.
                            suggestImprovement(value);
                        }
                    }
                }.execute();
            }
        });

        dialog.setNegativeButton(android.R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });
        // The dialog is created before the listeners are added because both need its positive
        // button.
        final AlertDialog alertDialog = dialog.create();
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The OK button stays enabled only while the input is non-empty, so an empty
                // suggestion cannot be sent.
                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(input.getText().length() > 0);
            }
        });

        // The initial button state is set in onShow because the dialog's buttons do not exist
        // until it is shown.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(input.getText().length() > 0);
            }
        });
        alertDialog.show();
    }

    private void deleteNote() {
        // Only the note on the article is cleared. updateWebView then hides the note container.
        article.setAttachedNote(null);
        updateWebView();
    }

    private void attachNote() {
        // The editor result comes back as ACTIVITY_NOTE_EDIT, and onActivityResult then redraws.
        Intent intent = AttachedNoteEditorScreen.intent(getActivity(), article);
        startActivityForResult(intent, ACTIVITY_NOTE_EDIT);
    }

    private void attachImageFromGallery() {
		// On Android 13 and later the system photo picker is tried first, limited to one image. If
		// it is missing, the code falls through to the gallery and then to a generic content
		// chooser, and shows a toast if none of them exists.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			Intent photoPickerIntent = new Intent(MediaStore.ACTION_PICK_IMAGES);
			photoPickerIntent.putExtra(MediaStore.EXTRA_PICK_IMAGES_MAX, 1);
			try {
				startActivityForResult(photoPickerIntent, ACTIVITY_SELECT_PICTURE);
				return;
			} catch (ActivityNotFoundException ignored) {
				// Fallback to the generic picker below for devices without Photo Picker backend.
			}
		}

		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		try {
			startActivityForResult(intent, ACTIVITY_SELECT_PICTURE);
		} catch (ActivityNotFoundException noGalleryApp) {
			// Asks for any openable image with read permission granted on the returned URI.
			Intent getContentIntent = new Intent(Intent.ACTION_GET_CONTENT);
			getContentIntent.setType("image/*");
			getContentIntent.addCategory(Intent.CATEGORY_OPENABLE);
			getContentIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			try {
				startActivityForResult(Intent.createChooser(getContentIntent, getString(R.string.action_attach_image)),
						ACTIVITY_SELECT_PICTURE);
			} catch (ActivityNotFoundException noPickerApp) {
				Toast.makeText(getContext(),
						R.string.attach_image_no_app,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

    private void deleteImages() {
        // The stored file is removed before the article's reference to it is cleared; with no
        // attachment, only the redraw happens.
        String fileName = article.getAttachedImageFilePath();
        if (fileName != null) {
            // Delete image.
            new StorageManager(getActivity()).deleteImageFromExternal(fileName);
            article.setAttachedImageFilePath(null);
        }
        updateWebView();
    }

    /**
     * The old image is deleted only after the new one is stored, so a failed copy keeps the
     * previous attachment. In every case the view is redrawn.
     */
    public void saveAttachedImage(Uri selectedImage) {
        StorageManager storage = new StorageManager(requireContext());
		String imagePath = storage.storeImageInExternal(selectedImage);
		if (imagePath != null) {
			String oldImagePath = article.getAttachedImageFilePath();
			if (oldImagePath != null) {
				storage.deleteImageFromExternal(oldImagePath);
			}
			article.setAttachedImageFilePath(imagePath);
		} else {
			if (getActivity() != null) {
				Toast.makeText(getActivity(), R.string.attach_image_save_failed, Toast.LENGTH_LONG).show();
			}
		}
        updateWebView();
    }

    private void goToConjugation() {
		// Navigates only when the conjugation article has conjugation data, which is the same
		// condition that shows the menu item.
		if (conjugationArticle.hasConjugation()) {
			LayoutUtil.navigateToDetailFragment(this, ConjugationWordFragment.request(
					conjugationArticle), NavigationType.USER);
		}
	}

	private void confirmDeletionOfCustomWord() {

		// The custom word is deleted only after the user confirms, and cancelling does nothing.
		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
		alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				deleteCustomWord();
			}
		});
		alert.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		alert.setMessage(R.string.delete_word_confirmation_prompt);
		alert.create().show();
	}

    /**
	 * Delete current article if it is a custom one (editable).
	 */
	private void deleteCustomWord() {

		// The event is logged whenever the user confirms, even if the article turns out not to be
		// editable.
		AnalyticUtils.event(this, "Dictionary_DeleteWord");
		TranslationArticle translationArticle = this.article.getTranslationData();
		// Non-editable articles are neither deleted nor dismissed.
		if (translationArticle != null && translationArticle.isEditable()) {
			try {
				getDatabase().getUserDictionary().delete(translationArticle);
			} catch (UserDatabaseSavingFailed e) {
				e.printStackTrace();
				Toast.makeText(getActivity(), R.string.user_database_saving_failed_alert, Toast.LENGTH_LONG).show();
			}
			// The fragment is dismissed after a save failure too, once the toast has been shown.
			dismissFromHost();
		}
	}

	/**
	 * The host activity must implement ILookupWordFragmentHost, otherwise this cast throws
	 * ClassCastException.
	 */
	private void dismissFromHost() {
        ((ILookupWordFragmentHost)getActivity()).dismissLookupWordFragment();
	}

    /**
     * The editor is started without a request code, so this fragment gets no result from it.
     */
    private void openEditor() {
        startActivity(SimpleAddWordEditorScreen.intent(getActivity(), this.article));
	}

    private void addFavorite() {
        article.addFavorite();
        // Rebuilds the menu so that onPrepareOptionsMenu swaps the add and remove favourite items.
        getActivity().invalidateOptionsMenu();
        Log.d("Fav", "add");
    }

    private void removeFavorite() {
        article.removeFavorite();
        getActivity().invalidateOptionsMenu();
        Log.d("Fav", "remove");
    }

    private void sendEmail() {
		// Puts the headword in place of the {WORD} token in the subject template.
		String emailSubject = getString(R.string.email_dictionary_article_subject).replace("{WORD}",
				this.article.getWord());
		Spanned emailText = Html.fromHtml(
				ArticleHtml.articleToHtml(this.translationArticle, true, getActivity()) + "<br/>"
						+ getEmailSignature());
		String chooserMessage = getString(R.string.email_dictionary_article_chooser_message);

		// The body is the article's HTML converted to styled text, with the signature appended
		// after a line break.
		Intent mailIntent = new Intent(Intent.ACTION_SEND);
		mailIntent.setType("text/html");
		mailIntent.setType("message/rfc822");
		mailIntent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
		mailIntent.putExtra(Intent.EXTRA_TEXT, emailText);
		getActivity().startActivity(Intent.createChooser(mailIntent, chooserMessage));
	}

    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// A picked image is taken from getData first, then from EXTRA_STREAM, then from the first
		// ClipData item, because different pickers return it in different places.
		if (requestCode == ACTIVITY_SELECT_PICTURE && resultCode == Activity.RESULT_OK && intent != null) {
            Uri selectedImage = intent.getData();
			if (selectedImage == null) {
				selectedImage = intent.getParcelableExtra(Intent.EXTRA_STREAM);
			}
			if (selectedImage == null && intent.getClipData() != null && intent.getClipData().getItemCount() > 0) {
				selectedImage = intent.getClipData().getItemAt(0).getUri();
			}
			if (selectedImage != null) {
				// Persistable access is requested only for the read or write grants the result
				// carries; a SecurityException is ignored because the image is copied to app
				// storage anyway.
				int takePersistableFlags = intent.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION
						| Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				if (takePersistableFlags != 0) {
					try {
						requireContext().getContentResolver().takePersistableUriPermission(selectedImage, takePersistableFlags);
					} catch (SecurityException ignored) {
						// Continue with the copy fallback below.
					}
				}
			}
			if (selectedImage != null) {
				saveAttachedImage(selectedImage);
			}
		}
        // A note saved in the editor is shown by redrawing from the article.
        if (requestCode == ACTIVITY_NOTE_EDIT && resultCode == Activity.RESULT_OK) {
            updateWebView();
        }
		super.onActivityResult(requestCode, resultCode, intent);
	}

    /**
     * Set from outside through setAdManager and used by onCreateView and updateWebView.
     */
    private AdManager adManager;
    private LinearLayout adContainerLayout;

    /**
     * Describes the ad for AdManager, with adContainerLayout as the view the ad is drawn into.
     */
    public AdInfo getAdInfo() {
        return new AdInfo("YOUR_AD_UNIT_ID",
                null,
                AdArea.GENERAL,
                adContainerLayout, false);
    }

    /**
     * When set after onCreateView, no ad is drawn until a later onCreateView.
     */
    public void setAdManager(AdManager adManager) {
        this.adManager = adManager;
    }
}
