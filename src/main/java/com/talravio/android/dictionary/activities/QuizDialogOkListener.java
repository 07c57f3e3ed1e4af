package com.talravio.android.dictionary.activities;

import android.content.DialogInterface;

/**
 * Closes the answer's dialog and asks the next question. The dialog is removed, not only
 * dismissed, so that the next answer's dialog is built with its own question.
 */
class QuizDialogOkListener implements DialogInterface.OnClickListener {
    private final QuizScreen screen;
    private final int dialogId;

    QuizDialogOkListener(QuizScreen screen, int dialogId) {
        this.screen = screen;
        this.dialogId = dialogId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        screen.removeDialog(dialogId);
        screen.loadQuestion();
        screen.showQuestion();
    }
}
