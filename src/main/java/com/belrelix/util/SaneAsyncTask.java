/*
 * Runs doInBackground on a new thread named after the class, then posts one callback to the main
 * looper: onSucceededOnMainThread if the work returned, or onFailedOnMainThread with the Throwable
 * if it threw. Subclasses supply the work and the success step. The default failure step only
 * logs.
 */
package com.belrelix.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Runs doInBackground on its own thread, then reports on the main thread: onSucceededOnMainThread
 * when it returned, onFailedOnMainThread with what it threw otherwise.
 */
public abstract class SaneAsyncTask {
    private static final String TAG = SaneAsyncTask.class.getSimpleName();

    private final Context context;

    public SaneAsyncTask(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    protected abstract void doInBackground();

    protected abstract void onSucceededOnMainThread();

    protected void onFailedOnMainThread(Throwable e) {
        Log.e(TAG, getClass().getName() + " failed", e);
    }

    /**
     * The Handler is bound to the main looper, not the caller's, so execute may be called from any
     * thread. The callbacks always run later, after execute has returned.
     */
    public void execute() {
        final Handler mainThread = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    doInBackground();
                } catch (final Throwable e) {
                    mainThread.post(new Runnable() {
                        @Override
                        public void run() {
                            onFailedOnMainThread(e);
                        }
                    });
                    // Returning here keeps the success callback from also being posted after a
                    // failure.
                    return;
                }
                mainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        onSucceededOnMainThread();
                    }
                });
            }
        }, TAG).start();
    }
}
