/*
 * Opens the conjugation history, with the same click handling as LookupHistoryClickListener but
 * using HistoryType.CONJUGATION.
 */
package com.talravio.android.dictionary.activities;

import android.app.Activity;

import com.talravio.dictionary.model.database.HistoryType;

class ConjugateHistoryClickListener extends LookupHistoryClickListener {

    ConjugateHistoryClickListener(Activity screen) {
        super(screen, HistoryType.CONJUGATION);
    }
}
