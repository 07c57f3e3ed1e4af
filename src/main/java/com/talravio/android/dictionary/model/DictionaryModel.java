/*
 * Process-wide singleton holding the dictionary's shared services: database, text-to-speech
 * driver, and a lazily created subscription view model and translation coordinator. instance()
 * builds it once from the application context with a Spanish/English language pair. The
 * constructor checks its arguments, creates the database, applies preference defaults and picks
 * the speech locale from the device language. Subscription state is read from the cloud through
 * the database on each query, and ad visibility changes are posted on the EventBus default bus.
 */
package com.talravio.android.dictionary.model;

import android.content.Context;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.talravio.android.dictionary.R;
import com.talravio.android.dictionary.translation.ITranslationCoordinatorHost;
import com.talravio.android.dictionary.translation.TranslationCoordinator;
import com.talravio.android.dictionary.util.tts.TextToSpeechDriver;
import com.talravio.dictionary.model.Language;
import com.talravio.dictionary.model.platform.AndroidDatabase;
import com.belrelix.dictionary.cloud.Cloud;
import com.belrelix.dictionary.cloud.ui.vm.SubscriptionViewModel;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

/**
 * Contains the shared state of the dictionary app
 * And provides access to it
 */
public class DictionaryModel {

    /**
     * The language pair is fixed for the life of the process.
     */
    private final Language firstLanguage;
    private final Language secondLanguage;

    private final Context context;

    /**
     * Set once by instance() under its class lock.
     */
    private static DictionaryModel instance;

    private SubscriptionViewModel subscriptionViewModel;
    private TranslationCoordinator translationCoordinator;
    private final TextToSpeechDriver textToSpeechDriver;
    private final AndroidDatabase database;

    /**
     * Starts false, so ads show until setHideAds(true) is called.
     */
    private boolean hidingAds;

    private DictionaryModel(final Context context,
                            Language firstLanguage,
                            Language secondLanguage) {
        super();

        if (context == null) {
            throw new NullPointerException("context is null");
        }
        if (firstLanguage == null) {
            throw new NullPointerException("firstLanguage is null");
        }
        if (secondLanguage == null) {
            throw new NullPointerException("secondLanguage is null");
        }

        this.context = context;
        this.firstLanguage = firstLanguage;
        this.secondLanguage = secondLanguage;
        // The database receives this model before the constructor finishes, so textToSpeechDriver
        // is still unset during this call.
        this.database = new AndroidDatabase(context, firstLanguage, this);

	    // With readAgain false, each XML's defaults are written only the first time, so values the
	    // user has changed are kept.
	    PreferenceManager.setDefaultValues(context, R.xml.settings, false);
	    PreferenceManager.setDefaultValues(context, R.xml.debug_settings, false);

        final Locale defaultTTSLocale = getDefaultTTSLocale(firstLanguage.getShortName(), secondLanguage.getShortName());

        this.textToSpeechDriver = new TextToSpeechDriver(context, defaultTTSLocale);

    }

    /**
     * Synchronized so concurrent first calls build a single instance; later calls ignore their
     * context. The application context is kept so the singleton holds no activity.
     */
    synchronized public static DictionaryModel instance(final Context context) {

        if (instance == null) {
            final Context applicationContext = context.getApplicationContext();

            instance = new DictionaryModel(applicationContext,
                    Language.from("es"), Language.ENGLISH);
        }
        return instance;
    }

    public AndroidDatabase getDatabase() {
        return this.database;
    }

    public Cloud getCloud(){
        return getDatabase().getCloud();
    }

    public TextToSpeechDriver getTextToSpeechDriver() {
    	return textToSpeechDriver;
    }

    /**
     * Created on first request and then reused; synchronized so only one is made.
     */
    public synchronized SubscriptionViewModel getSubscriptionViewModel() {
        if (subscriptionViewModel == null) {
            subscriptionViewModel = new SubscriptionViewModel(context, getCloud());
        }
        return subscriptionViewModel;
    }

    public synchronized TranslationCoordinator getTranslationCoordinator() {
        if (translationCoordinator == null) {
            translationCoordinator = new TranslationCoordinator(context,
                    new ITranslationCoordinatorHost() {
                        @Override
                        public boolean isSubscriptionActive() {
                            return getCloud().isSubscriptionActive();
                        }
                    });
        }
        return translationCoordinator;
    }

    /** Display ads unless they have been hidden
    */
	public boolean isShowingAds() {
		return !hidingAds;
	}
	
	@SuppressWarnings("unused")
	public void setHideAds(boolean hidingAds) {
		
		// Returns early when nothing changes, so AdStateChanged is posted only on a real change.
		if (hidingAds == this.hidingAds) {
			return;
		}
		this.hidingAds = hidingAds;
		EventBus.getDefault().post(new AdStateChanged());
	}

	/**
	 * Reads only the cloud subscription state.
	 */
	public boolean isPaidVersionOrSubscriptionActive() {
		return getCloud().isSubscriptionActive();
	}

	@SuppressWarnings("unused")
	public boolean isEligibleForOnlineLookup() {
		if (isPaidVersionOrSubscriptionActive()) {
			return true;
		}

		// Online lookup is available to everyone
		return true;
	}

	public String prepareUserDataForExport() {
    	// Delegates to the user database's export and returns its string unchanged.
    	return getDatabase().getUserDatabase().exportUserData();
    }

    /**
     * Determine the default TTS locale based on the device language setting and the application language pair.
     *
     * Return the second language if the device language matches the first language; otherwise, return the first
     * language as the default locale
     */
    public Locale getDefaultTTSLocale(String firstLanguageShortName,
                                             String secondLanguageShortName) {

        // Log lines are tagged with the speech driver's class name.
        final String tag = TextToSpeechDriver.class.getName();

        String deviceLanguageShortName = Locale.getDefault().getLanguage();

        Log.i(tag, "Device locale language: " + deviceLanguageShortName + "--> [" + firstLanguageShortName + " : " + secondLanguageShortName + "]");

        // Use the second language when the device language matches the first language,
        // or the first language in all other cases
        if (deviceLanguageShortName.equalsIgnoreCase(firstLanguageShortName)) {
            Log.i(tag, "Device language was " + deviceLanguageShortName + ", default locale is " + secondLanguageShortName);
            return new Locale(secondLanguageShortName);
        }
        else {
            Log.i(tag, "Device language was English or neither of the app languages, default locale is " + firstLanguageShortName);
            return new Locale(firstLanguageShortName);
        }
    }

}
