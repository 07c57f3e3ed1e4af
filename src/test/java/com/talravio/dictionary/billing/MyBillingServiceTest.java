package com.talravio.dictionary.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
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
		String creditsBefore = coordinator.getTranslationCreditStatusDescription();
		boolean subscribedBefore = coordinator.isSubscriptionActive();

		Intent purchase = new Intent("com.talravio.dictionary.translation.PURCHASE_GOOGLE_CREDIT")
				.putExtra("product", "com.talravio.dictionary.google_translation_credits");
		Robolectric.buildService(MyBillingService.class, purchase).create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog != null && dialog.isShowing());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.billing_market_not_initialized_title),
				shadowOf(dialog).getTitle().toString());
		assertEquals(creditsBefore, coordinator.getTranslationCreditStatusDescription());
		assertEquals(subscribedBefore, coordinator.isSubscriptionActive());
	}
}
