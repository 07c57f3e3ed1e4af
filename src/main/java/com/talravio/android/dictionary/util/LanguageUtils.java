package com.talravio.android.dictionary.util;

import com.talravio.dictionary.model.platform.LanguageDependentConstants;

public class LanguageUtils {

    /** The dictionary's second language, the one beside English, as its content URIs name it. */
    public static String getLanguageCode() {
        return LanguageDependentConstants.LANG_SECOND;
    }
}
