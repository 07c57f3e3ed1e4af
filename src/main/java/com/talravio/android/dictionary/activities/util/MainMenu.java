/*
 * Routes options-menu selections and several direct calls to screens, external apps and model
 * actions, and logs an analytics event before most of them. The MenuItem overload reduces the item
 * to its id, and the id overload checks it against six resource ids in turn. A match starts the
 * matching screen and returns true; any other id returns false. The public show, sync and export
 * methods can also be called directly, and most take a "from" label that is recorded in the
 * analytics event. Model-backed actions fetch DictionaryModel.instance(activity) on every call, so
 * this class keeps no state of its own.
 */
package com.talravio.android.dictionary.activities.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import com.talravio.android.dictionary.AnalyticUtils;
import com.talravio.android.dictionary.R;
import com.talravio.android.dictionary.activities.AboutScreen;
import com.talravio.android.dictionary.activities.CloudConnectDeviceScreen;
import com.talravio.android.dictionary.activities.CloudSubscriptionScreen;
import com.talravio.android.dictionary.activities.DebugSettingsScreen;
import com.talravio.android.dictionary.activities.OtherAppsActivity;
import com.talravio.android.dictionary.activities.SettingsScreen;
import com.talravio.android.dictionary.activities.WhatsNewScreen;
import com.talravio.android.dictionary.model.DictionaryModel;
import com.talravio.android.dictionary.util.AppRater;
import com.talravio.commons.android.AndroidAppStore;
import com.talravio.dictionary.model.platform.Versions;

public class MainMenu
{
    /**
     * Lets callers that hold a MenuItem and callers that hold only an id share the same routing.
     */
    public static boolean handle(Activity activity, MenuItem item) {
        return handle(activity, item.getItemId());
    }

    /**
     * Returns false for any id not listed here, so a caller can pass the item on to its own or
     * default handling.
     */
    public static boolean handle(Activity activity, int menuItemId)
    {
        if (menuItemId == R.id.menu_item_subscription) {
            Log.d("MainMenu", "R.id.menu_item_subscription called");
            // Selections made through the menu are tagged with the source "Menu" in the analytics
            // event.
            showSubscriptionScreen(activity, "Menu");
            return true;
        }
        if (menuItemId == R.id.about) {
            Log.d("MainMenu", "R.id.about called");
            showAboutScreen(activity);
            return true;
        }
        if (menuItemId == R.id.settings) {
            Log.d("MainMenu", "R.id.settings called");
                showSettingsScreen(activity);
            return true;
        }
        if (menuItemId == R.id.action_whatsnew) {
            Log.d("MainMenu", "R.id.action_whatsnew called");
            showWhatsNewScreen(activity, "Menu");
            return true;
        }
        if (menuItemId == R.id.action_help) {
            Log.d("MainMenu", "R.id.action_help called");
            showHelpScreen(activity);
            return true;
        }
        if (menuItemId == R.id.action_other_apps) {
            Log.d("MainMenu", "R.id.action_other_apps called");
            showOtherAppsScreen(activity, "Menu");
            return true;
        }
        return false;
    }

    private static void showAboutScreen(Activity activity) {
        AnalyticUtils.event(activity, "About_Open");
        Intent i = new Intent(activity, AboutScreen.class);
        // FLAG_ACTIVITY_CLEAR_TOP means that if an AboutScreen is already in the task, the
        // activities above it are finished and it is reused instead of a second copy being
        // stacked; this is the only launch here that sets it.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(i);
    }

    private static void showSettingsScreen(Activity activity) {
        AnalyticUtils.event(activity, "Settings_Open");
        Intent i = new Intent(activity, SettingsScreen.class);
        activity.startActivity(i);
    }

    public static void showWhatsNewScreen(Activity activity, String from) {
        // A null source skips only the analytics event; the screen still opens.
        if(from != null)
            AnalyticUtils.event(activity, "WhatsNew_Open", "From", from);
        Intent i = new Intent(activity, WhatsNewScreen.class);
        activity.startActivity(i);
    }

    private static void showHelpScreen(Activity activity) {
        AnalyticUtils.event(activity, "Help_Open");
        // Help opens in whichever app handles ACTION_VIEW for this web address, not in an in-app
        // screen.
        Intent i = new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://exampleapp.example/support.php"));
        activity.startActivity(i);
    }

    public static void showSubscriptionScreen(Activity activity, String from) {
        // Unlike showWhatsNewScreen, from goes to the event with no null check.
        AnalyticUtils.event(activity, "PremiumFeatures_Open", "From", from);
        Intent i = new Intent(activity, CloudSubscriptionScreen.class);
        activity.startActivity(i);
    }

    public static void showDebugSettingsScreen(Activity activity) {
        AnalyticUtils.event(activity, "ServiceMenu_Open");
        Intent i = new Intent(activity, DebugSettingsScreen.class);
        activity.startActivity(i);
    }

    /**
     * @param keySequence sequence of keys pressed, one per char in string
     * @return true if registered/interpreted the sequence
     */
    public static boolean interpretSpecialSequence(Activity activity, String keySequence) {
        // Both checks here need an exact match of the whole sequence; the two accepted forms
        // differ only in their first two characters, dots or commas.
        if (keySequence.equals("..ss") || keySequence.equals(",,ss")) {
            showDebugSettingsScreen(activity);
            return true;
        }

        // endsWith, unlike the equals check above, so this fires even when other keys were typed
        // before the sequence, as long as it forms the tail of the buffer.
        if (keySequence.endsWith("vefewpitun")) {
            AnalyticUtils.event(activity, "Translation_ForceRenewCredits");
            // Resets credits through the model's translation coordinator, then confirms with a
            // short system "OK" toast.
            DictionaryModel.instance(activity).getTranslationCoordinator().resetCreditsToThreshold();
            Toast.makeText(activity, android.R.string.ok, Toast.LENGTH_SHORT).show();
            return true;
        }
        return false;
    }

    /** Allows user to manually init sync operation */
    public static void startManualSync(Activity activity, String from) {
        // from is passed to startSync unchanged.
        DictionaryModel.instance(activity).getCloud().startSync(from);
    }

    /** False when no server subscription is active. */
    public static boolean canStartManualSync(Activity activity) {
        // Reads the cloud state fresh on each call instead of caching it.
        return DictionaryModel.instance(activity).getCloud().isServerSubscriptionActive();
    }

    /**
     * @param from the content from where the user is coming from
     */
    public static void openPaidVersionMarketPage(Activity context, String from) {
        AnalyticUtils.event(context, "PaidVersion_Purchase", "From", from);
        // Opens the store page for the package name that Versions returns for this context.
        AndroidAppStore.showAppInAppStore(context, Versions.getPaidVersionPackageName(context));
    }

    public static void showCloudConnectDeviceScreen(Activity activity) {
        activity.startActivity(new Intent(activity, CloudConnectDeviceScreen.class));
    }

    public static void exportUserData(Activity activity) {
        DictionaryModel dm = DictionaryModel.instance(activity);
        // The whole export is built in memory as one string and sent as the message body.
        String userDataAsText = dm.prepareUserDataForExport();

        Intent intent = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type narrows the chooser to apps that accept email-style messages.
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_SUBJECT, "ExampleApp user data export");
        intent.putExtra(Intent.EXTRA_TEXT, userDataAsText);

        AppRater.getFeedbackEmail();
        String chooserText = activity.getString(R.string.feedback_window_email_client_selection_suggestion);
        // createChooser shows the picker every time, with this title, rather than going straight
        // to a default app.
        activity.startActivity(Intent.createChooser(intent, chooserText));
    }

    public static void showOtherAppsScreen(Activity activity, String from) {
        AnalyticUtils.event(activity, "OtherApps_Open", "From", from);
        activity.startActivity(new Intent(activity, OtherAppsActivity.class));
    }
}
