package com.talravio.android.dictionary.activities.addword;

/**
 * Told whenever an item of an editor list changes, so it can react (a list adds its trailing empty
 * row and passes the change up; the screen sits at the top).
 */
public interface ItemListHost {
    void itemChanged();
}
