/*
 * A dialog button handler that dismisses the TabScreen dialog with the given id. dismissDialog
 * keeps the managed dialog for reuse, unlike removeDialog.
 */
package com.talravio.android.dictionary.activities;

import android.content.DialogInterface;

/** Closes the screen's dialog. */
class CloseButtonListener implements DialogInterface.OnClickListener {
    private final TabScreen screen;
    private final int dialogId;

    CloseButtonListener(TabScreen screen, int dialogId) {
        this.screen = screen;
        this.dialogId = dialogId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        screen.dismissDialog(dialogId);
    }
}
