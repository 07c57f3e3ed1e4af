package com.talravio.dictionary.billing;

/**
 * Asks the Market service for the purchases behind the given notifications.
 */
class GetPurchaseInformationRequest extends PendingRequest {

	GetPurchaseInformationRequest(BillingService service, int startId, String[] ids) {
		super(service, startId, "GET_PURCHASE_INFORMATION");
		request.putStringArray("NOTIFY_IDS", ids);
	}
}
