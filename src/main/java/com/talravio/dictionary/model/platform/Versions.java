/*
 * Holds compile-time build configuration: the build kind, purchase and ad flags, the language
 * pair, display limits and ad unit ids, plus two helpers that ask the Android context for package
 * data. Several flags are derived from BUILD_KIND and VariantDependentConstants, so switching
 * BUILD_KIND to beta or dev turns on cancellation-as-purchase handling and forces the monthly
 * subscription on, whatever the variant says.
 */
package com.talravio.dictionary.model.platform;

import android.content.Context;
import android.content.pm.PackageManager;

import com.talravio.dictionary.model.Language;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Versions
{
  public final static int BUILD_KIND_LIVE       = 1;
  public final static int BUILD_KIND_BETA       = 2;
  public final static int BUILD_KIND_DEV        = 3;

  /**
   * Selects one of the three kinds, and each BUILD_IS_ flag follows from it; with live selected,
   * only BUILD_IS_LIVE is true.
   */
  public static final int BUILD_KIND = BUILD_KIND_LIVE;
  public static final boolean BUILD_IS_LIVE = BUILD_KIND == BUILD_KIND_LIVE;
  public static final boolean BUILD_IS_BETA = BUILD_KIND == BUILD_KIND_BETA;
  public static final boolean BUILD_IS_DEV = BUILD_KIND == BUILD_KIND_DEV;
  public static final boolean BUILD_TREAT_CANCELLATION_AS_SUCCESSFUL_PURCHASING = BUILD_IS_BETA || BUILD_IS_DEV;
  public static final String BETA_6_MONTHS_PROMO_CODE = "BETA_PROMO_CODE_PLACEHOLDER";

  public static final boolean PAID = VariantDependentConstants.PAID;
  /**
   * Beta and dev builds always offer the subscription, while live builds take the variant value,
   * which is true here.
   */
  public static final boolean MONTHLY_SUBSCRIPTION_AVAIL = BUILD_IS_BETA || BUILD_IS_DEV || VariantDependentConstants.MONTHLY_SUBSCRIPTION_AVAIL;
  public static final boolean FULL_DICTIONARY_INCLUDED = VariantDependentConstants.FULL_DICTIONARY_IN_FREE;
  public static final boolean IS_ONLINE_LOOKUP_AVAILABLE_IN_FREE_VERSION = true;
  public static final boolean IS_ONLINE_LOOKUP_AVAILABLE_FOR_EXISTING_ENTRIES = true;
  /**
   * Ads are shown exactly when the build is not paid; with PAID false, ads are on.
   */
  public static final boolean SHOW_ADS = !PAID;
  
  public static final boolean PAID_VERSION_EXISTS = true; 
  
  public static String getPaidVersionPackageName(Context context) {
    // String.replace removes every ".free" occurrence; for example, x.y.free becomes x.y, and a
    // name without it comes back unchanged.
    return context.getPackageName().replace(".free", "");
  }
  
  public static final String PROMO_CODE = null;

  public static final String LANG_FIRST = "en";
  public static final String LANG_SECOND = "es";
  /**
   * Follows LANG_SECOND automatically: romanisation turns on only when the second language's code
   * equals Japanese's short name.
   */
  public static final boolean IS_ROMANISATION_ENABLED = LANG_SECOND.equals(Language.JAPANESE.getShortName());

  /**
   * A literal rather than being built from LANG_FIRST and LANG_SECOND, so it does not change when
   * they do.
   */
  public static final String DEFAULT_LANG_PAIR = "en_es";

  public static final int MEANINGS_LIMIT = 3;
  public static final int EXAMPLES_LIMIT = 3;
  public static final boolean SHOW_MULTIPLE_SENSES = true;

  public static final boolean HAS_MY_PHRASES = true;

  public static final List<String> FREE_CONJUGATION_GROUPS_ENGLISH = new ArrayList<String>(Arrays.asList("Indicative", "Subjunctive"));

  public static final String ADMOB_TRANSLATE_INTERSTITIAL_AD_UNIT_ID="ADMOB_TRANSLATE_INTERSTITIAL_AD_UNIT_ID_PLACEHOLDER";

  public static final String ADMOB_NATIVE_AD_UNIT_ID_TRANSLATOR="ADMOB_NATIVE_AD_UNIT_ID_TRANSLATOR_PLACEHOLDER";

  public static final String ADMOB_NATIVE_AD_UNIT_ID_DICTIONARY="ADMOB_NATIVE_AD_UNIT_ID_DICTIONARY_PLACEHOLDER";

  public static final String ADMOB_NATIVE_AD_UNIT_ID_OTHER="ADMOB_NATIVE_AD_UNIT_ID_OTHER_PLACEHOLDER";

  public static final String ADMOB_AD_UNIT_ID="ADMOB_AD_UNIT_ID_PLACEHOLDER";

  public static final String getVersion(Context context) {
    try {
      // Returns the installed versionName of this app's own package; if the package manager cannot
      // find it, "?" is returned instead.
      return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    } catch (PackageManager.NameNotFoundException e) {
      return "?";
    }
  }

  public static boolean arePremiumFeaturesAvailable() {
    // Returns true regardless of PAID or the build kind.
    return true;
  }

}
