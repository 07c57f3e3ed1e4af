/*
 * ListFragment counterpart of the base fragment. It takes the shared DictionaryModel either
 * injected through initialize or looked up from the activity on attach, with the injected one
 * taking precedence. It also exposes the database's Cloud and a helper that hides the soft
 * keyboard.
 */
package com.talravio.android.dictionary.activities.base;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.ListFragment;

import com.talravio.android.dictionary.activities.main.IModelAware;
import com.talravio.android.dictionary.model.DictionaryModel;
import com.talravio.dictionary.model.database.Database;
import com.talravio.dictionary.model.platform.AndroidDatabase;
import com.belrelix.dictionary.cloud.Cloud;

public abstract class BaseListFragment extends ListFragment implements IModelAware {
    private DictionaryModel rootModel;

    protected Database getDatabase() {
        return rootModel.getDatabase();
    }

    public DictionaryModel getRootModel() {
        return rootModel;
    }

    @Override
    public void onAttach(Activity activity) {
        if (rootModel == null) {
            rootModel = DictionaryModel.instance(activity);
        }

        super.onAttach(activity);
    }

    @Override
    public void initialize(DictionaryModel rootModel) {
        // Only the first model set is kept; later calls are ignored.
        if (this.rootModel == null) {
            this.rootModel = rootModel;
        }
    }

    protected Cloud getCloud() {
        // The cast requires the model's database to be an AndroidDatabase; any other
        // implementation throws ClassCastException here.
        AndroidDatabase db = (AndroidDatabase) getDatabase();
        return db.getCloud();
    }

    public static void hideSoftKeyboard(Activity context, View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Any view in the window works, because only its window token is used to find which input
        // to dismiss.
        inputMethodManager.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
