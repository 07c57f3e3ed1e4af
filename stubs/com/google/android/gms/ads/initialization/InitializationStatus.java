/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads, not served here): a small local
 * replacement with only the members the app uses; it contacts no ad server.
 */
package com.google.android.gms.ads.initialization;

/** The result of MobileAds.initialize; the stand-in has no adapters to report on. */
public class InitializationStatus {
}
