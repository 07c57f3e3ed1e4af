/*
 * Runs a two-field translation screen: the user types in one field and taps the direction button
 * beside it, and the text becomes a TranslationRequest. The request is checked against hidden test
 * commands first, then against the local translation index, and only then handed to a
 * TranslationAsyncTask whose outcome comes back through the TranslationDelegate callbacks. When
 * the coordinator reports web translation, a WebView layer replaces the local fields, and
 * updateLayerVisibility swaps the two. translatingDestLang and the "..." placeholder mark a
 * pending request, ttsRequestTime and ttsRequestLang remember a speak tap made while waiting, and
 * showingCredits gates the credit label.
 */
package com.talravio.android.dictionary.activities.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.talravio.android.dictionary.AnalyticUtils;
import com.talravio.android.dictionary.R;
import com.talravio.android.dictionary.activities.base.BaseFragment;
import com.talravio.android.dictionary.activities.util.AdArea;
import com.talravio.android.dictionary.activities.util.AdInfo;
import com.talravio.android.dictionary.activities.util.KeyboardUtil;
import com.talravio.android.dictionary.activities.util.MainMenu;
import com.talravio.android.dictionary.activities.util.VisualUtils;
import com.talravio.android.dictionary.model.DictionaryModel;
import com.talravio.android.dictionary.translation.TranslationAsyncTask;
import com.talravio.android.dictionary.translation.TranslationCoordinator;
import com.talravio.android.dictionary.translation.TranslationCreditsChanged;
import com.talravio.android.dictionary.translation.TranslationDelegate;
import com.talravio.android.dictionary.translation.TranslationEngine;
import com.talravio.android.dictionary.translation.TranslationPaymentCategory;
import com.talravio.android.dictionary.translation.TranslationRequest;
import com.talravio.android.dictionary.translation.TranslationResult;
import com.talravio.android.dictionary.util.tts.TextToSpeechRequest;
import com.talravio.dictionary.model.database.Article;
import com.talravio.dictionary.model.database.BasicWord;
import com.talravio.dictionary.model.database.Bucket;
import com.talravio.dictionary.model.database.Query;
import com.talravio.dictionary.model.database.SearchMode;
import com.talravio.dictionary.model.translation.ArticleHtml;
import com.talravio.dictionary.model.translation.TranslationArticle;
import com.google.api.translate.Translate;
import com.belrelix.dictionary.cloud.Cloud;
import com.belrelix.util.android.IMasterFragment;
import com.belrelix.util.android.NavigationRequest;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TranslateFragment extends BaseFragment implements TranslationDelegate, IMasterFragment {

	final static String TAG = TranslateFragment.class.getSimpleName();

	/**
	 * Short language names compared both with the TTS locale and with the request destination's
	 * getShortName(); the first field holds LANG_FIRST text and the second LANG_SECOND text.
	 */
	private static final String LANG_FIRST = "en";
	private static final String LANG_SECOND = "es";

	/**
	 * Window in milliseconds: a speak tap made on a pending destination field is honoured only if
	 * the translation arrives within 2000 ms of the tap.
	 */
	private static final int TTS_REQUEST_BACKDATING = 2 * 1000;

	private static final int TRANSLATE_API_DELAY = 1500;

	private EditText mFirst;
	private EditText mSecond;

	private TextView remainingCreditLabel;

	/**
	 * Indexed by direction ordinal, so the order mFirst, mSecond set in onViewCreated matters to
	 * destinationTextFieldForRequest.
	 */
	private EditText[] textFields;
	private ImageButton mSynthFirst;
	private ImageButton mSynthSecond;

	/**
	 * Time of a speak tap on a field that was still waiting for its translation; read together
	 * with ttsRequestLang in displayTranslationResult.
	 */
	private long ttsRequestTime = 0;
	private String ttsRequestLang = null;
	/**
	 * Non-null only while a translation into that language is pending, which is when the
	 * destination field shows "..." instead of real text.
	 */
	private String translatingDestLang = null;

	private Button translateEnXx;
	private Button translateXxEn;

	private View localTranslationLayer;
	private WebView webView;
	/**
	 * URL last loaded into webView, compared with the coordinator's current URL to decide whether
	 * a reload is needed.
	 */
	private String webTranslationUrl;
	private boolean webInitialized;

	private WebView articleWebView;

	/**
	 * Keeps a run of failures down to one toast; succeeded resets it so the next failure is
	 * reported again.
	 */
	private boolean translationErrorDisplayed = false;

	private TranslationCoordinator coordinator;
	/**
	 * At most one task is kept; a new translate call or onDestroy cancels the previous one.
	 */
	private AsyncTask<TranslationRequest, Void, TranslationResult> translationRequest;

	private boolean paidGoogleTranslateExecuted = false;
	
	private Cloud cloud;
	/**
	 * The credit label is hidden by default and only shown through the hidden test commands;
	 * updateRemainingCredit does nothing while this is false.
	 */
	private boolean showingCredits = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A new view hierarchy brings a fresh WebView that has loaded nothing, so the web layer
		// must be configured and loaded again.
		webInitialized = false;
		return inflater.inflate(R.layout.translate, container, false);		
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Let fragment code do its thing
		super.onViewCreated(view, savedInstanceState);

        initTranslateApi();		
		
		// The coordinator must be assigned before showCredits, updateLayerVisibility and
		// updateRemainingCredit below, since they all read it.
		coordinator = DictionaryModel.instance(getActivity()).getTranslationCoordinator();

		cloud = DictionaryModel.instance(getActivity()).getCloud();
		
		setHasOptionsMenu(true);
		
		mFirst = (EditText) view.findViewById(R.id.transtale_first);
		mSecond = (EditText) view.findViewById(R.id.transtale_second);

		// Position 0 is the first field and position 1 the second, matching the 1 - ordinal lookup
		// in destinationTextFieldForRequest.
		textFields = new EditText[] {mFirst, mSecond};
		
		mFirst.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});

        // Focus decides which direction button is visible, so each focus change re-evaluates both
        // buttons.
        mFirst.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View view, final boolean focused) {
	            updateTranslateButtonVisibilities();
            }
        });

		mSecond.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});
        mSecond.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View view, final boolean focused) {
	            updateTranslateButtonVisibilities();
            }
        });

		VisualUtils.addClearButton(getActivity(), mFirst);
		VisualUtils.addClearButton(getActivity(), mSecond);

		mSynthFirst = (ImageButton) view.findViewById(R.id.synthesize_first);
		mSynthSecond = (ImageButton) view.findViewById(R.id.synthesize_second);

		mSynthFirst.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If this field is the destination of a pending translation it only shows "...",
				// so the tap is remembered instead of spoken; displayTranslationResult speaks the
				// result if it arrives within TTS_REQUEST_BACKDATING, e.g. a tap at t and a result
				// at t+1500 ms is spoken, while a result at t+2500 ms is not.
				if (LANG_FIRST.equals(translatingDestLang)) {
					ttsRequestLang = translatingDestLang;
					ttsRequestTime = System.currentTimeMillis();
				}
				else {
					String word = mFirst.getText().toString();
					AnalyticUtils.event(getActivity(), "Translate_TTS");
					speak(new TextToSpeechRequest(LANG_FIRST, word));
				}
			}
		});

		mSynthSecond.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same deferred-speech rule as the first field, for a pending translation into
				// LANG_SECOND.
				if (LANG_SECOND.equals(translatingDestLang)) {
					ttsRequestLang = translatingDestLang;
					ttsRequestTime = System.currentTimeMillis();
				}
				else {
					String word = mSecond.getText().toString();
					AnalyticUtils.event(getActivity(), "Translate_TTS");
					speak(new TextToSpeechRequest(LANG_SECOND, word));
				}
			}
		});

		localTranslationLayer = view.findViewById(R.id.local_translate);
		webView = (WebView) view.findViewById(R.id.webview);

		remainingCreditLabel = (TextView) view.findViewById(R.id.credit);
		// Starts hidden; with showingCredits false the updateRemainingCredit call below returns at
		// once.
		showCredits(false);
		
		articleWebView = (WebView) view.findViewById(R.id.article_web_view);
		hookWebView(articleWebView);
		registerForContextMenu(articleWebView);

		// Needs localTranslationLayer, webView and remainingCreditLabel, which are assigned just
		// above.
		updateLayerVisibility();
		updateRemainingCredit();

		translateEnXx = (Button)view.findViewById(R.id.translate_enxx);
		translateEnXx.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(final View view) {
				AnalyticUtils.event(getActivity(), "Translate", "Direction", "en-xx" );
				updateForwardTranslation();
			}
		});

		translateXxEn = (Button)view.findViewById(R.id.translate_xxen);
		translateXxEn.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(final View view) {
				AnalyticUtils.event(getActivity(), "Translate", "Direction", "xx-en");
				updateBackwardTranslation();
			}
		});

		// Lets onEventMainThread receive TranslationCreditsChanged; the registration is undone in
		// onDestroyView, so it lasts exactly as long as the view.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDestroyView() {
		EventBus.getDefault().unregister(this);
		super.onDestroyView();
	}

	@Override
	public void onStart() {
		// May be called several times.
		super.onStart();
		// Putting focus on the first field means only the English-to-foreign button is shown after
		// the visibility update.
		mFirst.requestFocus();
		updateTranslateButtonVisibilities();

		// Track interaction
		AnalyticUtils.event(getActivity(), "Translate_Tab");
		
		((MainActivity)getActivity()).preloadInterstitialAd();
	}

	/**
	 * Only the focused field's button is visible; if neither field has focus, both buttons are
	 * gone.
	 */
	void updateTranslateButtonVisibilities() {
		translateEnXx.setVisibility(mFirst.isFocused()? View.VISIBLE : View.GONE);
		translateXxEn.setVisibility(mSecond.isFocused()? View.VISIBLE : View.GONE);
	}


	@Override
	public void onDestroy() {
		// Stops a still-running translation task when the fragment is destroyed.
		if (translationRequest != null) {
			translationRequest.cancel(true);
		}
		super.onDestroy();
	}

	/**
	 * Builds the label from the coordinator's description plus markers: "*" when quick spending is
	 * on and "!" when failure simulation is on, so a description "120" with both on gives "120*!",
	 * which replaces "{1}" in the string resource.
	 */
	public void updateRemainingCredit() {
		if (!showingCredits) {
			return;
		}
		String translationCreditStatusDescription = coordinator.getTranslationCreditStatusDescription();
		
		if (coordinator.isQuickSpendingEnabled()) {
			translationCreditStatusDescription += "*";
		}
		
		if (coordinator.isFailureSimulationEnabled()) {
			translationCreditStatusDescription += "!";
		}

		String remainingCredit = getString(R.string.translation_remaining_credit);
		remainingCredit = remainingCredit.replace("{1}", translationCreditStatusDescription);
		remainingCreditLabel.setText(remainingCredit);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The coordinator may have switched engines while the fragment was away, for example
		// through the out-of-credits dialog, so the layers are re-checked on each resume.
		updateLayerVisibility();
	}

	void updateLayerVisibility() {
		boolean webLayer = coordinator.isUsingWebTranslation();
		localTranslationLayer.setVisibility(webLayer ? View.GONE : View.VISIBLE);
		webView.setVisibility(webLayer ? View.VISIBLE : View.GONE);

		if (webLayer) {
			// Reconfigures and reloads only the first time in this view or when the coordinator's
			// URL differs from the one loaded last; otherwise the page keeps its state across
			// resumes.
			if (!webInitialized || !coordinator.getWebTranslationUrl().equals(webTranslationUrl)) {
				webInitialized = true;
				
				WebSettings webSettings = webView.getSettings();
				webSettings.setJavaScriptEnabled(true);
				webSettings.setBuiltInZoomControls(true);
				
				// Loads every link inside this WebView and returns true, so navigation stays in
				// the translation layer.
				webView.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						Log.i(TAG, "Web View navigating to " + url);
						webView.loadUrl(url);
						return true;
					}
				});

				// A touch gives the WebView focus so typing reaches the page's fields; returning
				// false lets the WebView still handle the touch itself.
				webView.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View view, MotionEvent event) {
						int action = event.getAction();
						if (  action == MotionEvent.ACTION_DOWN
						   || action == MotionEvent.ACTION_UP)
                                if (!view.hasFocus()) {
									view.requestFocus();
								}

						return false;
					}
				});
				
				webTranslationUrl = coordinator.getWebTranslationUrl();
				webView.loadUrl(webTranslationUrl);
			}
		}

		// The credit label only belongs to the local layer, so it is refreshed only when that
		// layer is shown.
		if (!webLayer) {
			// Refresh the credit label.
			updateRemainingCredit();
		}
	}

	@Override
	public void onTtsAvailabilityChanged(String locale, boolean available) {
		super.onTtsAvailabilityChanged(locale, available);
		// Each speak button follows TTS availability for its own language only; other locales are
		// ignored.
		if (LANG_FIRST.equals(locale))
			mSynthFirst.setEnabled(available);
		if (LANG_SECOND.equals(locale))
			mSynthSecond.setEnabled(available);
	}
	
	
	protected void initTranslateApi() {
		Translate.setHttpReferrer("http://translator.example/");
	}

	/**
	 * Builds the dialog in code: subscribers get a purchase button and others a button to the
	 * subscription screen, and both get a switch-to-web button and a cancel button; every button
	 * dismisses the dialog before acting.
	 */
	private void displayOutOfCreditsDialog(TranslationRequest translationRequest) {
		boolean isPremium = coordinator.isSubscriptionActive();
		
		FragmentActivity context = getActivity();
		final Dialog dialog = new Dialog(context);
		dialog.setTitle(R.string.translation_out_of_credit_title);
		
		LinearLayout ll = new LinearLayout(context);
		ll.setOrientation(LinearLayout.VERTICAL);
		
		TextView tv = new TextView(context);
		// Fixed width in pixels for the message text.
		tv.setWidth(240);
		tv.setPadding(4, 0, 4, 10);
		ll.addView(tv);		
		
		tv.setText(isPremium
				? R.string.translation_out_of_credit_message_subscriber
				: R.string.translation_out_of_credit_message_free);


		// Purchase option for subscribers only.
		if (isPremium) {
			Button b = new Button(context);
			b.setText(R.string.translation_out_of_credit_button_purchase);
			b.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					purchaseCredits();
				}
			});
			ll.addView(b);
		}
		else {
			Button b = new Button(context);
			b.setText(R.string.translation_out_of_credit_button_premium);
			b.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					MainMenu.showSubscriptionScreen(getActivity(), "Credits_Prompt");
				}
			});
			ll.addView(b);
		}

		// Option to show web browser.
		Button b = new Button(context);
		b.setText(R.string.translation_out_of_credit_button_web);
		b.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AnalyticUtils.event(getActivity(), "Translation_OutOfCredits_SwitchToFree");

				dialog.dismiss();
				// The switch is followed at once by updateLayerVisibility so the web layer appears
				// without waiting for a resume.
				coordinator.switchToWebTranslation();
				updateLayerVisibility();
			}
		});
		ll.addView(b);

		// Add "Cancel" button
		b = new Button(context);
		b.setText(R.string.translation_out_of_credit_button_cancel);
		b.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		ll.addView(b);
		
		
		dialog.setContentView(ll);
		dialog.show();
	}
	
	
	/**
	 * After performing lookup in dictionary/translation index: display results if found, otherwise initiate translation request.
	 */
	void translate(TranslationRequest translationRequest, TranslationPaymentCategory payment) {
		// Empty input only clears the "..." placeholder; no task is started.
		if (translationRequest.length() == 0) {
			clearProgressIndicator(translationRequest);
			return;
		}
		
		// Test commands are handled before the web-mode check and the index lookup, so they work
		// in either mode.
		if (handleMagicTranslationRequest(translationRequest)) {
			return;
		}

		if (coordinator.isUsingWebTranslation()) {
			// Web translation engine is used, there is no work to do here.
			return;
		}

		// Hides the keyboard before showing a result.
		KeyboardUtil.hideSoftKeyboard(getActivity(), mFirst);

		// Only one request runs at a time; the previous task is cancelled before a new one can
		// start.
		if (this.translationRequest != null) {
			this.translationRequest.cancel(true);
		}

		// Search translation index for exact match.
		BasicWord translationWord = new BasicWord(translationRequest.text, translationRequest.direction);
		Bucket translationIndex = DictionaryModel.instance(getActivity()).getDatabase().getTranslationIndex();
		// Exact lookup in the source language of the direction that ignores case and diacritics; a
		// negative index means no entry.
		int idx = translationIndex.indexOfWord(new Query(translationWord.getWord(), translationWord.getSourceLanguage(), null, SearchMode.EXACT_EXCEPT_CASE_AND_DIACRITICS));
		if (idx >= 0) {
			Article article = translationIndex.wordAtIndex(idx);
			if (article.hasTranslation()) {
				// Entry found in dictionary, display it.
				coordinator.consumeCreditsForCharacters(translationRequest.length());
				displayDictionaryTranslation(translationRequest, article);
				return;
			}
		}

		// Hides any earlier index article so it does not stay on screen while the machine
		// translation is pending.
		articleWebView.setVisibility(View.GONE);
		// The outcome comes back through succeeded, failed, disabled, notEnoughCredits, displayAd
		// or cancelled.
		this.translationRequest = new TranslationAsyncTask(getActivity(), coordinator, this, payment).execute(translationRequest);
	}
	
	private void displayDictionaryTranslation(TranslationRequest translationRequest, Article article) {
		// The article is shown in articleWebView, so the pending marker and the "..." placeholder
		// in the destination field are cleared.
		translatingDestLang = null;
		destinationTextFieldForRequest(translationRequest).setText("");

		TranslationArticle data = article.getTranslationData();
		String html = ArticleHtml.articleToHtmlWithoutBlackjackAndHookers(getActivity(), article, data, false);
		Log.i(TAG, "HTML:\n\n" + html);
		articleWebView.setVisibility(View.VISIBLE);
		// The base URL lets the generated HTML refer to files under the app's translation assets
		// by relative path.
		articleWebView.loadDataWithBaseURL("file:///android_asset/translation/", html, "text/html", "utf-8", null);
		// Transparent, so the layout background shows through.
		articleWebView.setBackgroundColor(Color.TRANSPARENT);
	}
	
	void displayTranslationResult(final TranslationResult.Succeeded result) {
		translatingDestLang = null;
		TranslationRequest request = result.getRequest();

		destinationTextFieldForRequest(request).setText(result.getText());
		
		// Speaks the result only if the destination language matches the remembered tap and the
		// tap is younger than TTS_REQUEST_BACKDATING.
		String translatedLang = request.direction.getDst().getShortName();
		if (translatedLang.equals(ttsRequestLang) && System.currentTimeMillis() - ttsRequestTime < TTS_REQUEST_BACKDATING) {
			speak(new TextToSpeechRequest(translatedLang, result.getText()));
		}		
	}
	
	@Override
	public WebView getWebView() {
		return articleWebView;
	}

	// Hidden test commands typed into the input field.
	private boolean handleMagicTranslationRequest(TranslationRequest translationRequest) {
		String command = translationRequest.text;
		if (command.equalsIgnoreCase("zzzooo")) {
			coordinator.useAlmostAllTranslationCredits();
			showCredits(true);
			displayMagicRequestResult(translationRequest, "ok - " + command);
			return true;			
		} else if (command.equalsIgnoreCase("zzzc")) {
			showCredits(!showingCredits);
			displayMagicRequestResult(translationRequest, "ok - " + command);
			return true;			
		} else if (command.equalsIgnoreCase("zzzf")) {
			coordinator.setFailureSimulationEnabled(!coordinator.isFailureSimulationEnabled());
			showCredits(true);
			displayMagicRequestResult(translationRequest, "ok - " + command);
			return true;			
		} else if (command.equalsIgnoreCase("zzzqqq")) {
			coordinator.setQuickSpendingEnabled(!coordinator.isQuickSpendingEnabled());
			showCredits(true);
			displayMagicRequestResult(translationRequest, "ok - " + command);
			return true;			
		}
		return false;
	}

	private void showCredits(boolean show) {
		showingCredits = show;
		remainingCreditLabel.setVisibility(showingCredits ? View.VISIBLE : View.GONE);
		if (showingCredits) {
			updateRemainingCredit();
		}
		
	}

	private void displayMagicRequestResult(TranslationRequest translationRequest, String text) {
		// Wraps the text in a Succeeded result so it goes through the normal display path, which
		// also clears translatingDestLang.
		displayTranslationResult(new TranslationResult.Succeeded(translationRequest, TranslationEngine.GOOGLE, text));		
	}

	private void reportTranslationFailure(TranslationRequest translationRequest) {
		if (!translationErrorDisplayed) {
			translationErrorDisplayed = true;
			Toast.makeText(getActivity(), getResources().getString(R.string.translate_error), Toast.LENGTH_LONG).show();
		}
	}

	protected void clearProgressIndicator(TranslationRequest translationRequest) {
		// No translation is pending any more, so the destination's speak button speaks again.
		translatingDestLang = null;
		TextView dest = destinationTextFieldForRequest(translationRequest);
		// Clears the destination only if it still shows the placeholder, so real text already
		// there is kept.
		if (dest.getText().toString().equals("...")) {
			dest.setText("");
		}
	}

	protected EditText destinationTextFieldForRequest(TranslationRequest translationRequest) {
		// Ordinal 0 maps to textFields[1] (mSecond) and ordinal 1 to textFields[0] (mFirst); any
		// other ordinal would fall outside the array.
		return textFields[1 - translationRequest.direction.getOrdinal()];
	}

	private void updateForwardTranslation() {
		// The placeholder is set before translate runs and is replaced by the result or removed by
		// clearProgressIndicator.
		mSecond.setText("...");
		translatingDestLang = LANG_SECOND;
		String word = this.mFirst.getText().toString();
		translate(new TranslationRequest(word, getDatabase().getEnglishToForeignDirection()), TranslationPaymentCategory.NORMAL);
	}

	private void updateBackwardTranslation() {
		mFirst.setText("...");
		translatingDestLang = LANG_FIRST;
		String word = this.mSecond.getText().toString();
		translate(new TranslationRequest(word, getDatabase().getForeignToEnglishDirection()), TranslationPaymentCategory.NORMAL);
	}

	private Dialog createDialog(int titleId, int messageId) {
		// With a default locale of en_US, "%lang%" becomes "en" and "%region%" becomes "us"; a URL
		// without either token is left unchanged.
		String helpUrl = replaceLanguageAndRegion(getString(R.string.billing_help_url));
		Log.i(TAG, "Help URL: " + helpUrl);
		final Uri helpUri = Uri.parse(helpUrl);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// Not cancellable, so the user must choose OK, which just closes it, or Learn more, which
		// opens the help URL in a viewing activity.
		builder.setTitle(titleId)
       		.setIcon(android.R.drawable.stat_sys_warning)
       		.setMessage(messageId)
       		.setCancelable(false)
       		.setPositiveButton(android.R.string.ok, null)
       		.setNegativeButton(R.string.billing_learn_more, new DialogInterface.OnClickListener() {
       			@Override
       			public void onClick(DialogInterface dialog, int id) {
           			Intent intent = new Intent(Intent.ACTION_VIEW, helpUri);
           			startActivity(intent);
       			}
       		});
		
		return builder.create();
	}
	
	private String replaceLanguageAndRegion(String url) {
		// Substitute language and or region if present in string.
		if (url.contains("%lang%") || url.contains("%region%")) {
			Locale locale = Locale.getDefault();
			url = url.replace("%lang%", locale.getLanguage().toLowerCase());
			url = url.replace("%region%", locale.getCountry().toLowerCase());
		}
		return url;
	}
	
	public void purchaseFailedToStart() {
		Dialog dialog = createDialog(R.string.billing_not_supported_title, R.string.billing_not_supported_message);
		dialog.show();		
	}

	public void purchaseSucceeded() {
		updateRemainingCredit();
		Toast.makeText(getActivity(), R.string.translation_purchase_succeeded, Toast.LENGTH_LONG).show();
	}	

	void displayTranslationApiDisabledMessage(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.translation_disabled_title)
      		   .setIcon(android.R.drawable.stat_sys_warning)
      		   .setMessage(message)
      		   .setCancelable(false)
      		   .setPositiveButton(android.R.string.ok, null);
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	public void marketNotInitialized() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.billing_market_not_initialized_title)
       		   .setIcon(android.R.drawable.stat_sys_warning)
       		   .setMessage(R.string.billing_market_not_initialized_message)
       		   .setCancelable(false)
       		   .setPositiveButton(android.R.string.ok, null);
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	@Override
	public void succeeded(TranslationResult.Succeeded result) {
		// A success re-arms the failure toast and refreshes the credit label after the charge.
		translationErrorDisplayed = false;
		displayTranslationResult(result);
		updateRemainingCredit();
	}

	@Override
	public void failed(TranslationResult.Failed failed) {
		clearProgressIndicator(failed.getRequest());
		reportTranslationFailure(failed.getRequest());
	}

	@Override
	public void disabled(TranslationResult.Disabled result) {
		clearProgressIndicator(result.getRequest());
		displayTranslationApiDisabledMessage(result.getStatus().getErrorMessage());
	}

	
	@Override
	public void notEnoughCredits(TranslationResult.NotEnoughCredits result) {
		AnalyticUtils.event(getActivity(), "Translation_OutOfCredits");
		clearProgressIndicator(result.getRequest());
		displayOutOfCreditsDialog(result.getRequest());
	}

	@Override
	public void displayAd(TranslationResult.DisplayAd result) {
		AnalyticUtils.event(getActivity(), "Translation_OutOfCredits");
		clearProgressIndicator(result.getRequest());
		
		// The ad is shown only while attached to an activity, and credits are added only if the ad
		// succeeds; the retry below with AFTER_AD runs at once either way.
		if (getActivity() != null) {
			((MainActivity)getActivity()).showInterstitialAd(new InterstitialResultListener() {
				@Override public void interstitialRequestDone(boolean success) {
					if (success) {
						coordinator.increaseAdvertisingCredits();
					}
				}
			});
		}
		
		translate(result.getRequest(), TranslationPaymentCategory.AFTER_AD);
		
	}

	
	@Override
	public void cancelled(TranslationResult.Cancelled result) {
		clearProgressIndicator(result.getRequest());
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.translate_tab_menu, menu);
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// The buy-credits item is always hidden and disabled on this tab.
		menu.findItem(R.id.action_buy_credits).setVisible(false).setEnabled(false);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_buy_credits) {
			purchaseCredits();
            return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void purchaseCredits() {
	    // Start purchase flow.
	    cloud.purchaseTranslationCredits(getActivity(), 10002, "com.talravio.dictionary.google_translation_credits");
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(TranslationCreditsChanged event) {
		updateRemainingCredit();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("Cloud", "TranslateFragment::onActivityResult requestCode=" + requestCode);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public View getFieldToFocusOnShow() {
		// Returning null means no field is focused when the screen is shown.
		return null;
	}

	@Override
	public AdInfo getAdInfo() {
		// The ad goes into the container from this fragment's layout; getView() must not be null
		// when this is called.
		LinearLayout customLayout = (LinearLayout) getView().findViewById(R.id.translaterCustomAd);
		return new AdInfo("ca-app-pub-0000000000000000/0000000000", null, AdArea.GENERAL, customLayout, false);
	}

	@Override
	public NavigationRequest createInitialDetailNavigationRequest() {
		return null;
	}

}
