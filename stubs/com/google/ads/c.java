/*
 * Stand-in for the old AdMob SDK (com.google.ads, its obfuscated names as the older screens call
 * them), which can't be had here: only the members those screens use; it contacts no ad server.
 */
package com.google.ads;

/** An ad request. */
public class c {

    /** Marks the request as a test request; the stand-in's box is the same for every request. */
    public void a() {
    }
}
