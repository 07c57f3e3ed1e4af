/*
 * Connects the abstract billing callbacks to the translation screen: each outcome is logged and,
 * when TranslateScreen.getInstance() returns a screen, shown there. Every callback checks for a
 * null screen, so events arriving with no screen showing are only logged. A successful purchase
 * also starts a PurchaseCompletedTask before the screen check, so that work runs even without a
 * screen.
 */
package com.talravio.dictionary.billing;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.util.Log;

import com.talravio.android.dictionary.activities.TranslateScreen;
import com.talravio.android.dictionary.activities.tasks.PurchaseCompletedTask;

public class MyBillingService extends BillingService {
	
	private static final String TAG = MyBillingService.class.getSimpleName();

	@Override
	protected final void onPurchaseFailed() {
		Log.w(TAG, "Purchase failed to start");
		TranslateScreen screen = TranslateScreen.getInstance();
		if(screen != null) {
			screen.showPurchaseFailed();
		}
	}

	@Override
	protected final void onLaunchPurchaseIntent(PendingIntent pendingIntent, Intent intent) {
		try {
			TranslateScreen screen = TranslateScreen.getInstance();
			if(screen != null) {
				// The zero arguments change no flags on the fill-in intent and add none; a failure
				// to send is logged rather than rethrown.
				screen.startIntentSender(pendingIntent.getIntentSender(), intent, 0, 0, 0);
			}
		} catch(IntentSender.SendIntentException e) {
			Log.e(TAG, "error starting activity", e);
		}
	}

	@Override
	protected final void onPurchaseResponse(RequestPurchase request, ResponseCode code) {
		Log.d(TAG, request.productId + ": " + code);
		if (code == ResponseCode.RESULT_OK) {
			Log.i(TAG, "purchase was successfully sent to server");
		} else if (code == ResponseCode.RESULT_USER_CANCELED) {
			Log.i(TAG, "user canceled purchase");
		} else if (code == ResponseCode.RESULT_MARKET_NOT_INITIALIZED) {
			Log.i(TAG, "market not initialized");
			TranslateScreen screen = TranslateScreen.getInstance();
			if(screen != null) {
				screen.showMarketNotInitialized();
			}
		} else {
			Log.i(TAG, "purchase failed");
		}
		
	}

	@Override
	protected final void onPurchaseSucceeded() {
		Log.w(TAG, "Purchase succeeded");
		new PurchaseCompletedTask(this).start();
		TranslateScreen screen = TranslateScreen.getInstance();
		Log.w(TAG, "Translate screen: " + screen);
		if(screen != null) {
			screen.onPurchaseSucceeded();
		}
	}
}
