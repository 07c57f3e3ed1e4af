/*
 * On each click, the stored activity starts HistoryScreen for the history type fixed at
 * construction.
 */
package com.talravio.android.dictionary.activities;

import android.app.Activity;
import android.view.View;

import com.talravio.dictionary.model.database.HistoryType;

/** Opens the translation history; ConjugateHistoryClickListener opens the conjugation history. */
class LookupHistoryClickListener implements View.OnClickListener {
    private final Activity screen;
    private final HistoryType type;

    /**
     * Without a type, the translation history is opened.
     */
    LookupHistoryClickListener(Activity screen) {
        this(screen, HistoryType.TRANSLATION);
    }

    LookupHistoryClickListener(Activity screen, HistoryType type) {
        this.screen = screen;
        this.type = type;
    }

    @Override
    public void onClick(View view) {
        // HistoryScreen.intent builds the intent from the stored type, and the activity given at
        // construction starts it.
        screen.startActivity(HistoryScreen.intent(screen, type));
    }
}
