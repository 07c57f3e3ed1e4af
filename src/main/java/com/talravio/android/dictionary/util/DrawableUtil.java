package com.talravio.android.dictionary.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.talravio.android.dictionary.R;
import com.talravio.dictionary.model.Language;

/**
 * Drawables picked at run time.
 */
public class DrawableUtil {

    /**
     * Indexed by Language code.
     */
    private static final int[] LANG_ICON_RESOURCE_IDS = {
            R.drawable.ic_lang_en,
            R.drawable.ic_lang_es,
            R.drawable.ic_lang_de,
            R.drawable.ic_lang_it,
            R.drawable.ic_lang_fr,
            R.drawable.ic_lang_pt,
            R.drawable.ic_lang_ja
    };

    /**
     * The flag icon of a language given by its short name ("en", "es").
     */
    public static Drawable getCountryFlag(Context context, String languageShortName) {
        Language language = Language.from(languageShortName);
        return ContextCompat.getDrawable(context, LANG_ICON_RESOURCE_IDS[language.getCode()]);
    }
}
