/*
 * Turns word views and online lookups into analytics events through AnalyticUtils, each with the
 * category "Word" and a "language:word" label.
 */
package com.talravio.android.dictionary.model;

import android.content.Context;

import com.talravio.android.dictionary.AnalyticUtils;

/**
 * Records which words are viewed and looked up online, as analytics events.
 */
public class WordViewsTracker {

    public static void trackWordViewed(Context context, String word, String languageShortName) {
        AnalyticUtils.event(context, "Word_View", "Word", languageShortName + ":" + word);
    }

    public static void trackWordOnlineLookup(Context context, String word, String languageShortName,
                                             boolean premiumUser) {
        // Premium and other users' lookups go under different event names with the same label,
        // e.g. word "casa" in "es" gives "es:casa".
        AnalyticUtils.event(context, premiumUser ? "Word_OnlineLookup_Premium" : "Word_OnlineLookup",
                "Word", languageShortName + ":" + word);
    }
}
