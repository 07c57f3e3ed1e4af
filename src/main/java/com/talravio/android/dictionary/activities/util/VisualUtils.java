/*
 * Adds a tap-to-clear icon at the right end of an EditText. The icon is tinted from the theme and
 * shown only while the field has text, and a text watcher keeps it in step with edits. A touch
 * listener clears the text when a touch ends over the icon.
 */
package com.talravio.android.dictionary.activities.util;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.talravio.android.dictionary.R;

public class VisualUtils {
    public static void addClearButton(final Context c,final EditText widget) {
        final Drawable clearIcon = c.getResources().getDrawable(R.drawable.ic_clear);
        // MULTIPLY tints the icon with the theme's list-item text color.
        clearIcon.setColorFilter(Preferences.getColorForAttribute(c,R.attr.dictionary_list_item_text), PorterDuff.Mode.MULTIPLY);
        // Bounds must be set because setCompoundDrawables uses the drawable's own bounds rather
        // than its intrinsic size.
        clearIcon.setBounds(0,0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());

        widget.setCompoundDrawables(null, null, (widget.getText().toString().equals("") ? null : clearIcon), null);

        widget.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Index 2 is the right-hand drawable; when it is absent the field is empty, so the
                // touch is ignored here.
                if (widget.getCompoundDrawables()[2] == null) {
                    return false;
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Hit test on the icon's area: with a width of 600, right padding of 20 and an
                    // icon 48 wide, an ACTION_UP at any x above 532 clears the field.
                    if (event.getX() > widget.getWidth()
                            - widget.getPaddingRight()
                            - clearIcon.getIntrinsicWidth()) {
                        widget.setText("");
                        widget.setCompoundDrawables(null, null, null, null);
                    }
                }
                // Always returns false, so the EditText still handles the touch itself, moving the
                // cursor and taking focus.
                return false;
            }
        });

        widget.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Runs after every edit, including the setText("") in the touch listener, so the
                // icon shows or hides as text appears or disappears.
                widget.setCompoundDrawables(null, null, (widget.getText().toString().equals("") ? null : clearIcon), null);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }
}
