/*
 * Tracks which activity is in the foreground and whether the app as a whole is active, posting
 * transitions on the default EventBus. Activities report resumed and paused; a pause by the
 * current activity starts a five-second timer on the main-thread handler, and a resume within that
 * time cancels it, so moving between activities posts no deactivation. Events are posted only when
 * the static appActive flag changes.
 */
package com.talravio.android.dictionary.activities.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.greenrobot.eventbus.EventBus;

public class ActivityTracker
{
	private static final long   APP_DEACTIVATION_GRACE_PERIOD = 5000l;
	private static final String TAG                           = ActivityTracker.class.getSimpleName();
	private static Activity     runningActivity;

	private static boolean appActive   = false;
	private static Handler handler    = null;

	/**
	 * Removed before each post, so at most one expiry is pending.
	 */
	private static Runnable deactivationGracePeriodExpired =  new Runnable()
	{
		@Override
		public void run()
		{
			onAppDeactivated();
		}
	};


	public static Handler getHandler()
	{
		if (handler == null)
		{
			handler = new Handler(Looper.getMainLooper());
		}
		return handler;
	}

	public static void resumed(Activity activity)
	{
		ActivityTracker.runningActivity = activity;
		cancelAppDeactivationTimer();
		Log.i(TAG, "Lifecycle: Activity " + activity.getClass().getSimpleName());
		onAppActivated();
	}

	public static void paused(Activity activity)
	{
		// A late pause from an activity that is no longer current, e.g. A pausing after B resumed,
		// is ignored and neither clears B nor starts the timer.
		if (ActivityTracker.runningActivity == activity)
		{
			ActivityTracker.runningActivity = null;
			startAppDeactivationTimer();
		}
	}

	private static void cancelAppDeactivationTimer()
	{
		getHandler().removeCallbacks(deactivationGracePeriodExpired);
	}

	private static void startAppDeactivationTimer()
	{
		cancelAppDeactivationTimer();
		getHandler().postDelayed(deactivationGracePeriodExpired, APP_DEACTIVATION_GRACE_PERIOD);
	}

	public static Activity getRunningActivity()
	{
		return runningActivity;
	}

	private static void onAppActivated()
	{
		if (!appActive)
		{
			appActive = true;
			EventBus.getDefault().post(new AppActivatedEvent());
			Log.i(TAG, "Lifecycle: App activated");
		}
	}

	private static void onAppDeactivated()
	{
		if (appActive)
		{
			appActive = false;
			EventBus.getDefault().post(new AppDeactivatedEvent());
			Log.i(TAG, "Lifecycle: App deactivated");
		}
	}

}
