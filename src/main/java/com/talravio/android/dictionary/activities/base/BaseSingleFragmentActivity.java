package com.talravio.android.dictionary.activities.base;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.talravio.android.dictionary.R;
import com.talravio.android.dictionary.activities.util.Preferences;
import com.talravio.android.dictionary.activities.util.SystemUiCompat;

/**
 * A screen showing one fragment, made by createFragment with the intent's extras as its
 * arguments, above the screen's banner.
 */
public abstract class BaseSingleFragmentActivity extends BaseActivity {

    protected abstract Fragment createFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Preferences.refreshThemeForContext(this);
        super.onCreate(savedInstanceState);

        LinearLayout mainLayout = new LinearLayout(this);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        FrameLayout contentFrame = new FrameLayout(this);
        contentFrame.setId(R.id.content_frame);
        mainLayout.addView(contentFrame, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(mainLayout);
        SystemUiCompat.applySystemBarsInsets(this, mainLayout);
        adManager.initialize(mainLayout);

        // A restored screen gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            Fragment fragment = createFragment();
            fragment.setArguments(getArguments());
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content_frame, fragment)
                    .commit();
        }
    }

    /**
     * The intent's extras; the older version's list screens hand over a content URI instead,
     * whose row holds the same arguments under their names.
     */
    private Bundle getArguments() {
        Uri data = getIntent().getData();
        if (data == null) {
            return getIntent().getExtras();
        }
        Bundle arguments = new Bundle();
        Cursor cursor = getContentResolver().query(data, null, null, null, null);
        if (cursor.moveToFirst()) {
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                if (cursor.getType(i) == Cursor.FIELD_TYPE_INTEGER) {
                    arguments.putInt(cursor.getColumnName(i), cursor.getInt(i));
                } else {
                    arguments.putString(cursor.getColumnName(i), cursor.getString(i));
                }
            }
        }
        cursor.close();
        return arguments;
    }
}
