package com.talravio.dictionary.billing;

/**
 * Tells the Market service that the given purchase notifications were received.
 */
class ConfirmNotificationsRequest extends PendingRequest {

	ConfirmNotificationsRequest(BillingService service, int startId, String[] ids) {
		super(service, startId, "CONFIRM_NOTIFICATIONS");
		request.putStringArray("NOTIFY_IDS", ids);
	}
}
