/*
 * Holds fixed values for one language build of the app: ad unit and page identifiers, a
 * gender-article string, the conjugation groups offered for free, and the second language's short
 * code.
 */
package com.talravio.dictionary.model.platform;

import java.util.Arrays;
import java.util.List;

public class LanguageDependentConstants {
    public static final String ADMOB_AD_UNIT_ID = "YOUR_ADMOB_AD_UNIT_ID";
    public static final String FACEBOOK_PAGE_ID = "YOUR_FACEBOOK_PAGE_ID";
    public static final String GENDER_ARTICLES = "";
    public static final String ADMOB_NATIVE_AD_UNIT_ID_DICTIONARY = "YOUR_ADMOB_NATIVE_AD_UNIT_ID_DICTIONARY";
    public static final String ADMOB_NATIVE_AD_UNIT_ID_TRANSLATOR = "YOUR_ADMOB_NATIVE_AD_UNIT_ID_TRANSLATOR";
    public static final String ADMOB_NATIVE_AD_UNIT_ID_OTHER = "YOUR_ADMOB_NATIVE_AD_UNIT_ID_OTHER";
    public static final String ADMOB_TRANSLATE_INTERSTITIAL_AD_UNIT_ID = "YOUR_ADMOB_TRANSLATE_INTERSTITIAL_AD_UNIT_ID";
    /**
     * Arrays.asList gives a fixed-size list, so calling add or remove on it throws
     * UnsupportedOperationException.
     */
    public static final List<String> FREE_CONJUGATION_GROUPS = Arrays.asList("Indicativo", "Subjuntivo");
    public static final String LANG_SECOND = "es";

}
