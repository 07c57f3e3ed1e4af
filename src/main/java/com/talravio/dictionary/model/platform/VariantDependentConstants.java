/*
 * Build-flavour switches for paid status, monthly subscription and full dictionary, read by
 * Versions.
 */
package com.talravio.dictionary.model.platform;

public class VariantDependentConstants {

  public static final boolean PAID = false;
  public static final boolean MONTHLY_SUBSCRIPTION_AVAIL = true;
  public static final boolean FULL_DICTIONARY_IN_FREE = false;
}
