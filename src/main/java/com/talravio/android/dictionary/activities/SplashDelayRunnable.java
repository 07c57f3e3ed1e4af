package com.talravio.android.dictionary.activities;

import android.view.View;

import com.talravio.android.dictionary.model.DictionaryModel;

/** Ends the splash; in free mode the free-info dialog (id 1) follows. */
class SplashDelayRunnable implements Runnable {
    private final TabScreen screen;

    SplashDelayRunnable(TabScreen screen) {
        this.screen = screen;
    }

    @Override
    public void run() {
        screen.splashView.setVisibility(View.GONE);
        if (DictionaryModel.instance(screen).getDatabase().isFree()) {
            screen.showDialog(1);
        }
    }
}
