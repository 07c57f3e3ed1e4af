package com.talravio.dictionary.billing;

import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IMarketBillingService;

/**
 * A request to the Market billing service, sent once the service is connected.
 */
abstract class PendingRequest {

	final BillingService service;
	private final int startId;
	/** What is sent to the Market service. */
	final Bundle request = new Bundle();

	PendingRequest(BillingService service, int startId, String method) {
		this.service = service;
		this.startId = startId;
		request.putString("BILLING_REQUEST", method);
	}

	/**
	 * Sends the request now if the Market service is connected, else binds to
	 * it and queues the request; false when neither works.
	 */
	boolean execute() {
		if (isFinished()) {
			return true;
		}
		if (service.bindToMarketService()) {
			BillingService.pendingRequests.add(this);
			return true;
		}
		return false;
	}

	/**
	 * Sends the request if the Market service is connected; true when it was sent.
	 */
	boolean isFinished() {
		IMarketBillingService market = BillingService.marketBillingService;
		if (market == null) {
			return false;
		}
		try {
			Bundle response = market.sendBillingRequest(request);
			if (response.containsKey("REQUEST_ID")) {
				BillingService.pendingRequestsById.put(response.getLong("REQUEST_ID"), this);
			}
			onResponse(response);
			return true;
		} catch (RemoteException e) {
			Log.w("BillingService", "Market billing service gone: " + e);
			BillingService.forgetMarketService();
			return false;
		}
	}

	int getStartId() {
		return startId;
	}

	/** The Market service's answer as sent; its code by default. */
	void onResponse(Bundle response) {
		onResponseCode(ResponseCode.fromCode(response.getInt("RESPONSE_CODE")));
	}

	/** The Market service's answer; nothing to do unless a request says so. */
	void onResponseCode(ResponseCode code) {
	}
}
