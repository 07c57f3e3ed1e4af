/*
 * Stand-in for the old AdMob SDK (com.google.ads, its obfuscated names as the older screens call
 * them), which can't be had here: only the members those screens use; it contacts no ad server.
 */
package com.google.ads;

import com.google.android.gms.ads.AdSize;

/** A banner size. */
public final class f {
    /** The standard banner. */
    public static final f a = new f(AdSize.BANNER);

    final AdSize size;

    private f(AdSize size) {
        this.size = size;
    }
}
