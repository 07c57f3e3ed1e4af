/*
 * Sends a purchase request for one product. If the Market's reply carries a purchase
 * PendingIntent, the service launches it.
 */
package com.talravio.dictionary.billing;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;

/**
 * Asks the Market service to buy a product; the service hears the answer.
 */
class RequestPurchase extends PendingRequest {

	final String productId;

	RequestPurchase(BillingService service, String productId) {
		super(service, -1, "REQUEST_PURCHASE");
		this.productId = productId;
		request.putString("ITEM_ID", productId);
	}

	@Override
	void onResponse(Bundle response) {
		PendingIntent pendingIntent = response.getParcelable("PURCHASE_INTENT");
		if (pendingIntent != null) {
			service.onLaunchPurchaseIntent(pendingIntent, new Intent());
		}
		// Comes after the launch and decodes RESPONSE_CODE, which reaches onResponseCode below and
		// so the service's onPurchaseResponse.
		super.onResponse(response);
	}

	@Override
	void onResponseCode(ResponseCode code) {
		service.onPurchaseResponse(this, code);
	}
}
