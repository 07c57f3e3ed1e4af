/*
 * Stand-in for the store's Market billing service, which can't be had here; it contacts no store.
 * It always answers unpaid: every request gets the response code for "store not set up", never a
 * purchase intent or purchase data. No switch, key or setting changes that.
 */
package com.android.vending.billing;

import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

public interface IMarketBillingService {

	/** Answers a billing request with a Bundle holding its "RESPONSE_CODE". */
	Bundle sendBillingRequest(Bundle request) throws RemoteException;

	class Stub implements IMarketBillingService {

		/** The response code of a store that is not set up. */
		private static final int RESULT_MARKET_NOT_INITIALIZED = 2;

		/** The Market service behind a bound service's binder. */
		public static IMarketBillingService asInterface(IBinder binder) {
			return new Stub();
		}

		@Override
		public Bundle sendBillingRequest(Bundle request) {
			Bundle response = new Bundle();
			response.putInt("RESPONSE_CODE", RESULT_MARKET_NOT_INITIALIZED);
			return response;
		}
	}
}
