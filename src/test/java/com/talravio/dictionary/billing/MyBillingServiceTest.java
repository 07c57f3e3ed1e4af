/*
 * Sends purchase and response intents to MyBillingService while a TranslateScreen is open and
 * checks the dialogs and store launches that result. The first test has no store connection and
 * expects the "market not initialized" alert, with credit and subscription unchanged. The second
 * installs a lambda as the static `BillingService.marketBillingService`, answering with a purchase
 * PendingIntent and request id 42, then sends a later response carrying that id. The hook is
 * cleared in a finally block.
 */
package com.talravio.dictionary.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.talravio.android.dictionary.R;
import com.talravio.android.dictionary.activities.TranslateScreen;
import com.talravio.android.dictionary.model.DictionaryModel;
import com.talravio.android.dictionary.translation.TranslationCoordinator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MyBillingServiceTest {

	@Test
	public void creditPurchaseGetsStoreUnavailableAndGrantsNothing() {
		TranslateScreen screen = Robolectric.buildActivity(TranslateScreen.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		TranslationCoordinator coordinator = DictionaryModel.instance(screen).getTranslationCoordinator();
		// Credit and subscription are recorded before the purchase so the checks after it can show
		// that nothing was granted.
		String creditsBefore = coordinator.getTranslationCreditStatusDescription();
		boolean subscribedBefore = coordinator.isSubscriptionActive();

		Intent purchase = new Intent("com.talravio.dictionary.translation.PURCHASE_GOOGLE_CREDIT")
				.putExtra("product", "com.talravio.dictionary.google_translation_credits");
		// `startCommand(flags, startId)`: flags 0 and start id 1; the response in the second test
		// uses start id 2.
		Robolectric.buildService(MyBillingService.class, purchase).create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The null check comes first, so a missing dialog fails the assertion instead of throwing.
		assertTrue(dialog != null && dialog.isShowing());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.billing_market_not_initialized_title),
				shadowOf(dialog).getTitle().toString());
		assertEquals(creditsBefore, coordinator.getTranslationCreditStatusDescription());
		assertEquals(subscribedBefore, coordinator.isSubscriptionActive());
	}

	@Test
	public void purchaseStartsTheStoreScreenAndHearsItsLaterAnswerById() {
		TranslateScreen screen = Robolectric.buildActivity(TranslateScreen.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		PendingIntent storeScreen = PendingIntent.getActivity(screen, 0, new Intent("store.PURCHASE"),
				PendingIntent.FLAG_IMMUTABLE);
		// A store that takes the request: its purchase screen, and an id for its later answer.
		BillingService.marketBillingService = request -> {
			Bundle response = new Bundle();
			response.putInt("RESPONSE_CODE", 0);
			response.putParcelable("PURCHASE_INTENT", storeScreen);
			response.putLong("REQUEST_ID", 42L);
			return response;
		};
		try {
			Robolectric.buildService(MyBillingService.class,
					new Intent("com.talravio.dictionary.translation.PURCHASE_GOOGLE_CREDIT")
							.putExtra("product", "com.talravio.dictionary.google_translation_credits"))
					.create().startCommand(0, 1);
			// The store's intent sender was launched from the open screen, and no alert was shown.
			assertEquals(storeScreen.getIntentSender(), shadowOf(screen).getLastIntentSenderRequest().intentSender);
			assertNull(ShadowAlertDialog.getLatestAlertDialog());

			// The later answer is matched by `request_id` 42 from the hook; its `response_code` of
			// 2 brings up the not-initialized alert.
			Robolectric.buildService(MyBillingService.class,
					new Intent("com.android.vending.billing.RESPONSE_CODE")
							.putExtra("request_id", 42L).putExtra("response_code", 2))
					.create().startCommand(0, 2);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(RuntimeEnvironment.getApplication().getString(R.string.billing_market_not_initialized_title),
					shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		} finally {
			// The hook is static, so it is reset even when an assertion fails, leaving later tests
			// with no store.
			BillingService.marketBillingService = null;
		}
	}
}
