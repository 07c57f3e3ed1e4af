/*
 * Stand-in for the old AdMob SDK (com.google.ads, its obfuscated names as the older screens call
 * them), which can't be had here: only the members those screens use; it contacts no ad server.
 */
package com.google.ads;

import android.app.Activity;

/**
 * The banner: the same plain grey "Ad" box as the current ads stand-in. Loading reports the ad
 * received on the main thread to the listener set by then.
 */
public class AdView extends com.google.android.gms.ads.AdView {
    private d listener;

    public AdView(Activity activity, f size, String publisherId) {
        super(activity);
        setAdSize(size.size);
        setAdUnitId(publisherId);
    }

    /** Sets the listener. */
    public void a(d listener) {
        this.listener = listener;
    }

    /** Loads an ad for the request. */
    public void a(c request) {
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.h();
                }
            }
        });
    }
}
