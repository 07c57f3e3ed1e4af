package com.talravio.dictionary.billing;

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
	void onResponseCode(ResponseCode code) {
		service.onPurchaseResponse(this, code);
	}
}
