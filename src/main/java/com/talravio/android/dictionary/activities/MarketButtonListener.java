/*
 * A dialog button handler that opens, through AndroidAppStore, the store page of the package that
 * Versions.getPaidVersionPackageName returns for the TabScreen.
 */
package com.talravio.android.dictionary.activities;

import android.content.DialogInterface;

import com.talravio.commons.android.AndroidAppStore;
import com.talravio.dictionary.model.platform.Versions;

/** Opens the full version's page in the app store. */
class MarketButtonListener implements DialogInterface.OnClickListener {
    private final TabScreen screen;

    MarketButtonListener(TabScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Neither the dialog nor the pressed button is read, so every button wired to this does
        // the same.
        AndroidAppStore.showAppInAppStore(screen, Versions.getPaidVersionPackageName(screen));
    }
}
