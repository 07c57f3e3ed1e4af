package com.talravio.commons.android;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens an app's page in the app store (rating, paid version). Only a link: it buys nothing and
 * knows nothing of purchases.
 */
public class AndroidAppStore {

    /**
     * Uses the store app where one is installed, otherwise the store's web page.
     */
    public static void showAppInAppStore(Context context, String packageName) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}
