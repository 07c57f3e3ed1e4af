package com.talravio.android.dictionary.activities.util;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

/**
 * Utility helpers for applying consistent inset handling across activities.
 */
public final class SystemUiCompat
{
    private SystemUiCompat() {
        // Utility class
    }

    /**
     * Adds inset handling for the provided view so it adapts when the soft keyboard and status bar insets change.
     *
     * @param activity   screen applying the insets.
     * @param contentView view that should receive system bar paddings.
     */
    public static void applySystemBarsInsets(AppCompatActivity activity, View contentView) {
        if (contentView == null) {
            return;
        }
        // Content stays laid out inside the system bars. The listener below adds top and bottom
        // padding for the bars and the keyboard.
        WindowCompat.setDecorFitsSystemWindows(activity.getWindow(), true);

        ViewCompat.setOnApplyWindowInsetsListener(contentView, (view, insets) -> {
            // Combining the types gives the larger inset per side, so bottom is the keyboard
            // height when it is shown. For example, a 48px nav bar with an 800px keyboard gives
            // 800.
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.ime());
            // Top and bottom are replaced, not added, so repeated inset passes don't pile up
            // padding. Left and right padding are kept.
            view.setPadding(view.getPaddingLeft(), systemBars.top, view.getPaddingRight(), systemBars.bottom);
            return insets;
        });

        // Requests an inset pass now, so the padding applies even if the view is already attached.
        ViewCompat.requestApplyInsets(contentView);
    }
}
