package com.talravio.android.dictionary.activities.main;

import com.talravio.android.dictionary.model.DictionaryModel;

/**
 * A fragment that works on the shared model. The hosting activity hands the model over before the
 * fragment is attached.
 */
public interface IModelAware {

    void initialize(DictionaryModel rootModel);

}
