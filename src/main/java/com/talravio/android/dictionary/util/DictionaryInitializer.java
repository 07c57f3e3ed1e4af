package com.talravio.android.dictionary.util;

import android.content.Context;

import com.talravio.android.dictionary.model.DictionaryModel;

/** Readies the dictionary: this version's shared model. */
public class DictionaryInitializer {

    public static void initialize(Context context) {
        DictionaryModel.instance(context);
    }
}
