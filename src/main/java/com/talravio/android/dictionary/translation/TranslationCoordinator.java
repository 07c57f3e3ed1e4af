/*
 * Tracks translation credits in two pools: a primary balance kept in default shared preferences
 * and mirrored to a file on external storage, and an advertising balance kept only in preferences.
 * Every read of the primary balance also runs a renewal check. When the current period start is
 * later than the last reset stored for the current subscription state, the balance is topped up to
 * that state's monthly amount. Spending takes the same cost from both pools, each floored at zero.
 * Primary writes post TranslationCreditsChanged, and crossing zero posts AdStateChanged. The class
 * also resolves the translation engine from a preference.
 */
package com.talravio.android.dictionary.translation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.talravio.android.dictionary.AnalyticUtils;
import com.talravio.android.dictionary.activities.util.Preferences;
import com.talravio.android.dictionary.model.AdStateChanged;
import com.talravio.android.dictionary.model.DictionaryModel;
import com.talravio.android.dictionary.util.IOUtil;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;

public class TranslationCoordinator {
    static final private String TAG = TranslationCoordinator.class.getSimpleName();
    /**
     * Preference keys for the primary balance, the last renewal time (kept separately for the
     * subscribed and free states) and the advertising balance.
     */
    final private static String PRIMARY_CREDITS_KEY = "transcr";
    final private static String LAST_PREMIUM_RESET_TIME_KEY = "transresprem";
    final private static String LAST_RESET_TIME_KEY = "transres";
    final private static String AD_CREDITS_KEY = "transadcr";
    /**
     * Debug switches: renew every minute instead of monthly, and charge 90 credits per character.
     */
    final private static String DEBUG_CREDIT_RENEW_EVERY_MINUTE = "debug_translation_renew_every_minute";
    final private static String DEBUG_CREDIT_CONSUMPTION_KEY = "debug_use_credits_faster";
    final private static int DEBUG_CREDIT_CONSUMPTION_MULTIPLIER = 90;

    final private static int INITIAL_FREE_CREDIT_PAID = 25 * 1000;
    /**
     * Balance assumed when the preference holds zero and the mirror file can't be read or parsed.
     */
    final private static int INITIAL_FREE_CREDIT_FREE = 150;
    /**
     * Renewal tops the primary balance up to these amounts. With zero for the free state, a free
     * renewal only records the timestamp and never raises the balance.
     */
    final private static int MONTHLY_CREDIT_SUBSCRIPTION = 2500;
    final private static int MONTHLY_CREDIT_FREE = 0;
    final private static String PRODUCT_10k = "com.talravio.dictionary.google_translation_credits";
    public final static int PRODUCT_10k_CREDITS = 10000;
    public final static int TRANSLATION_CREDITS_PER_INTERSTITIAL_AD = 150;

    private final Context context;
    private final ITranslationCoordinatorHost host;
    /**
     * Held in memory only, so each new instance starts with it off.
     */
    private boolean failureSimulationEnabled = false;
    private final SharedPreferences preferences;

    public TranslationCoordinator(Context context, ITranslationCoordinatorHost host) {
        this.context = context;
        this.host = host;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Produces "primary+advertising", e.g. "150+300". Reading the primary part may renew and write
     * preferences as a side effect.
     */
    public String getTranslationCreditStatusDescription() {
        int primaryCredits = getPrimaryCredits();
        return primaryCredits + "+" + getAdvertisingCredits();
    }

    private int getAdvertisingCredits() {
        return preferences.getInt(AD_CREDITS_KEY, 0);
    }

    private void setAdvertisingCredits(int credits) {
        preferences.edit().putInt(AD_CREDITS_KEY, credits).commit();
    }

    private int getPrimaryCredits() {
        int credits = getStoredPrimaryCredits();

        // The period start is in epoch seconds, and each subscription state keeps its own
        // last-reset key, so renewal runs at most once per period per state. Example: subscribed,
        // stored 400, last premium reset in the previous month; the new start is stored, and 400 <
        // 2500, so the balance becomes 2500.
        int timeLastReset = getStartOfCurrentPeriod();
        boolean subscriptionActive = host.isSubscriptionActive();
        String key = subscriptionActive ? LAST_PREMIUM_RESET_TIME_KEY : LAST_RESET_TIME_KEY;
        int previousResetTime = preferences.getInt(key, 0);
        Log.i(TAG, "remainingTranslationCredit renewal check: start = "
                + timeLastReset + ", last = " + previousResetTime + ", delta = " + (timeLastReset - previousResetTime));
        if (previousResetTime < timeLastReset) {
            preferences.edit().putInt(key, timeLastReset).commit();
            int amountToRenew = subscriptionActive ? MONTHLY_CREDIT_SUBSCRIPTION : MONTHLY_CREDIT_FREE;
            // Renewal only raises the balance. A stored 3000 stays 3000 while only the timestamp
            // advances.
            if (credits < amountToRenew) {
                credits = amountToRenew;
                setPrimaryCredits(amountToRenew);
            }
        }
        return credits;
    }

    private int getStoredPrimaryCredits() {
        // A zero preference is treated as unset, so the mirror file is consulted, e.g. a file
        // holding "42" gives 42. A missing or non-numeric file leaves 150.
        int credits = preferences.getInt(PRIMARY_CREDITS_KEY, 0);
        if (credits == 0) {
            int initialFreeCredit = INITIAL_FREE_CREDIT_FREE;
            credits = initialFreeCredit;
            try {
                credits = Integer.parseInt(IOUtil.readAsString(getSecretFile()));
            } catch (IOException e) {
            } catch (NumberFormatException e) {
            }
        }
        return credits;
    }

    /**
     * Zeroing both timestamps makes any period start later, so the following getPrimaryCredits
     * renews for the current subscription state.
     */
    public void resetCreditsToThreshold() {
        preferences.edit()
            .putInt(LAST_PREMIUM_RESET_TIME_KEY, 0)
            .putInt(LAST_RESET_TIME_KEY, 0)
            .commit()
        ;
        getPrimaryCredits();
    }

    /**
     * Normally returns midnight on the 1st of the current month in the default time zone. With the
     * debug flag it returns the start of the current minute.
     */
    protected int getStartOfCurrentPeriod() {
        Calendar periodStart = Calendar.getInstance();
        periodStart.set(Calendar.MILLISECOND, 0);
        periodStart.set(Calendar.SECOND, 0);
        if (!preferences.getBoolean(DEBUG_CREDIT_RENEW_EVERY_MINUTE, false)) {
            periodStart.set(Calendar.MINUTE, 0);
            periodStart.set(Calendar.HOUR_OF_DAY, 0);
            periodStart.set(Calendar.DAY_OF_MONTH, 1); //  FIRST DAY OF THE MONTH!
        }
        return (int) (periodStart.getTimeInMillis() / 1000);
    }

    public void increasePrimaryCredits(int delta) {
        // Renewal is applied before the delta, and the result clamps at zero: 100 + (-250) gives
        // 0.
        setPrimaryCredits(Math.max(0, getPrimaryCredits() + delta));
    }

    /**
     * Only the advertising pool changes, so no zero-crossing check runs here.
     */
    public void increaseAdvertisingCredits() {
        setAdvertisingCredits(getAdvertisingCredits() + TRANSLATION_CREDITS_PER_INTERSTITIAL_AD);
        EventBus.getDefault().post(new TranslationCreditsChanged());
    }

    void setPrimaryCredits(int credits) {
        // The old value is read before writing so the zero transitions below can be detected. A
        // zero preference reads through the mirror file.
        int oldCredits= getStoredPrimaryCredits();
        preferences.edit().putInt(PRIMARY_CREDITS_KEY, credits).commit();
        try {
            File secretFile = getSecretFile();
            // The parent folder may not exist yet. A write failure is only printed, and the
            // preference value stays.
            secretFile.getParentFile().mkdirs();
            IOUtil.writeAsString(secretFile, "" + credits);
        } catch (IOException e) {
            e.printStackTrace();
        }
        EventBus.getDefault().post(new TranslationCreditsChanged());
        // Examples: 0 to 2500 posts the non-zero event; 10 to 0 posts the zero event; 300 to 200
        // posts neither.
        if (oldCredits <= 0 && credits > 0) {
            primaryCreditsDidBecomeNonZero();
        } else if (oldCredits > 0 && credits <= 0) {
            primaryCreditsDidBecomeZero();
        }
    }

    /**
     * Fixed path under the external storage root. getStoredPrimaryCredits reads it back whenever
     * the preference holds zero.
     */
    public File getSecretFile() {
        return new File(Environment.getExternalStorageDirectory(),
                "Android/data/.talravio-secure-info/files");
    }

    /**
     * When on, each character costs DEBUG_CREDIT_CONSUMPTION_MULTIPLIER credits.
     */
    public boolean isQuickSpendingEnabled() {
        return preferences.getBoolean(DEBUG_CREDIT_CONSUMPTION_KEY, false);
    }

    public void setQuickSpendingEnabled(boolean enabled) {
        preferences.edit().putBoolean(DEBUG_CREDIT_CONSUMPTION_KEY, enabled).commit();
        EventBus.getDefault().post(new TranslationCreditsChanged());
    }

    public boolean isFailureSimulationEnabled() {
        return failureSimulationEnabled;
    }

    public void setFailureSimulationEnabled(boolean failureSimulationEnabled) {
        this.failureSimulationEnabled = failureSimulationEnabled;
        EventBus.getDefault().post(new TranslationCreditsChanged());
    }

    public TranslationEngine getTranslationEngine() {
        // Any stored id that matches none of the compared engine ids resolves to GOOGLE.
        String engine = preferences.getString(Preferences.TRANSLATION_ENGINE, Preferences.TRANSLATION_ENGINE_DEFAULT);
        if (TranslationEngine.WEB_GOOGLE.id.equals(engine)) {
            return TranslationEngine.WEB_GOOGLE;
        } else if (TranslationEngine.WEB_BING.id.equals(engine)) {
            return TranslationEngine.WEB_GOOGLE;
        } else if (TranslationEngine.WEB_CUSTOM.id.equals(engine)) {
            return TranslationEngine.WEB_CUSTOM;
        }
        return TranslationEngine.GOOGLE;
    }

    public boolean isUsingWebTranslation() {
        return getTranslationEngine().isWeb();
    }

    public String getWebTranslationUrl() {
        return getTranslationEngine().getWebUrl(preferences);
    }

    /**
     * Only the engine choice is persisted; no credit event is posted.
     */
    public void switchToWebTranslation() {
        preferences.edit()
            .putString(Preferences.TRANSLATION_ENGINE, TranslationEngine.WEB_GOOGLE.id)
            .commit()
        ;
    }

    private int getNumberOfCreditsForCharacters(int charactersToConsume) {
        // Example: 20 characters cost 20 normally, or 1800 in quick-spending mode.
        return isQuickSpendingEnabled()
                ? charactersToConsume * DEBUG_CREDIT_CONSUMPTION_MULTIPLIER
                : charactersToConsume;
    }

    public boolean hasEnoughCredits(int charactersToConsume) {
        int creditsToConsume = getNumberOfCreditsForCharacters(charactersToConsume);
        // The pools are not summed; either one alone must cover the cost. Primary 100, advertising
        // 150, cost 200 gives false.
        return getPrimaryCredits() >= creditsToConsume
                || getAdvertisingCredits() >= creditsToConsume ;
    }

    public boolean canIgnoreLimit() {
        return canIgnoreLimit(this.context);
    }

    /**
     * Static so callers without an instance can check. It asks the DictionaryModel cloud, not the
     * host passed to the constructor.
     */
    public static boolean canIgnoreLimit(Context context) {
        // If the subscription is active, then translation is permitted without consuming credits
        return DictionaryModel.instance(context).getCloud().isSubscriptionActive();
    }

    public void consumeCreditsForCharacters(int charactersToConsume) {
        if (canIgnoreLimit(this.context)) {
            return;
        }
        // The cost is taken from both pools independently. Primary 100, advertising 150, cost 120
        // leaves primary 0 and advertising 30.
        int creditsToConsume = getNumberOfCreditsForCharacters(charactersToConsume);
        int primaryCredits = getPrimaryCredits() - creditsToConsume;
        int advertisingCredits = getAdvertisingCredits() - creditsToConsume;
        // Advertising is written first without an event. The primary write that follows posts the
        // change event covering both.
        setAdvertisingCredits(Math.max(0, advertisingCredits));
        setPrimaryCredits(Math.max(0, primaryCredits));
    }

    private void primaryCreditsDidBecomeZero() {
        // With an active subscription, the ad-state event is suppressed.
        if (canIgnoreLimit(this.context)) {
            Log.d(TAG, "reached the limit; no dialog displayed because limit can be ignored");
        } else {
            EventBus.getDefault().post(new AdStateChanged());
        }
    }

    private void showAlert(final String message) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                showAlertFromMainThread(message);
            }
        });
    }

    private void showAlertFromMainThread(String message) {
        Activity activity = AnalyticUtils.getRunningActivity();
        if (activity != null) {
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity);
            alertBuilder.setMessage(message);
            alertBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                }
            });
            alertBuilder.create().show();
        } else {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
    }

    public static String substituteFormattedNumber(String s, String searching, int value) {
        // Replaces every occurrence with digits grouped for the default locale, e.g. ("{n} left",
        // "{n}", 10000) gives "10,000 left" under an English locale.
        return s.replace(searching, String.format("%,d", value));
    }

    /**
     * Executed when the primary credits go from zero to a positive amount;
     * notifies listeners that the ad state may have changed.
     */
    private void primaryCreditsDidBecomeNonZero() {
        EventBus.getDefault().post(new AdStateChanged());
    }

    public boolean isSubscriptionActive() {
        return host.isSubscriptionActive();
    }

    public void useAlmostAllTranslationCredits() {
        // Goes through setPrimaryCredits, so the mirror file and the events are updated too.
        setPrimaryCredits(10);
    }

    public boolean isOutOfPrimaryCredits() {
        // Renewal runs first, so a new period can turn this false.
        return getPrimaryCredits() <= 0;
    }

}
