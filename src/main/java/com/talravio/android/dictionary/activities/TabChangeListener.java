package com.talravio.android.dictionary.activities;

import android.widget.TabHost;

import com.talravio.android.dictionary.activities.util.KeyboardUtil;

/** Hides the soft keyboard of the tab that was left. */
class TabChangeListener implements TabHost.OnTabChangeListener {
    private final TabScreen screen;

    TabChangeListener(TabScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onTabChanged(String tabId) {
        KeyboardUtil.hideSoftKeyboard(screen, screen.getTabHost());
    }
}
