/*
 * Stand-in for the old AdMob SDK (com.google.ads, its obfuscated names as the older screens call
 * them), which can't be had here: only the members those screens use; it contacts no ad server.
 */
package com.google.ads;

/** Hears how loading an ad went. */
public interface d {
    /** Loading failed. */
    void a(b error);

    /** An ad was received. */
    void h();
}
