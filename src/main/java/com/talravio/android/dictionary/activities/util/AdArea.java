package com.talravio.android.dictionary.activities.util;

/**
 * Where a banner is shown. In the translator area ads come back once the primary translation
 * credits are used up, even when ads are otherwise hidden.
 */
public enum AdArea
{
	GENERAL,
	TRANSLATOR
}
