package com.talravio.android.dictionary.activities.base;

import android.app.ListActivity;

/** The older version's list screens: each reads its rows from DictionaryContentProvider. */
public abstract class BaseListActivity extends ListActivity {
}
