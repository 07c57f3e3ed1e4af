package com.talravio.dictionary.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.android.vending.billing.IMarketBillingService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * This class sends messages to the Market app to make in-app purchases for a
 * user.
 */
public abstract class BillingService extends Service implements
		ServiceConnection {

	static IMarketBillingService marketBillingService;

	static LinkedList pendingRequests = new LinkedList();
	static HashMap pendingRequestsById = new HashMap();

	/**
	 * Verifies the signed purchase data, reports each purchase and confirms
	 * the received notifications.
	 * 
	 * @param signedData
	 *            signed purchase data
	 * @param signature
	 *            signature of the signed data
	 */
	private void handlePurchaseStateChanged(int startId,
											String signedData,
			String signature) {
		ArrayList purchases = SignedDataVerifier.verify(signedData, signature);
		if (purchases == null) {
			return;
		}
		ArrayList notifyIds = new ArrayList();

		Iterator iterator = purchases.iterator();
		while (iterator.hasNext()) {
			VerifiedPurchase vp = (VerifiedPurchase)iterator.next();
			if (vp.notificationId != null) {
				notifyIds.add(vp.notificationId);
			}
			
			onPurchaseSucceeded();
			
		}
		if (!notifyIds.isEmpty()) {
			confirmNotifications(startId, (String[]) notifyIds
					.toArray(new String[notifyIds.size()]));
		}
	}
	
	protected abstract void onPurchaseSucceeded();

	/**
	 * Confirms the given purchase notifications.
	 */
	private boolean confirmNotifications(int startId, String[] ids) {
		ConfirmNotificationsRequest request = new ConfirmNotificationsRequest(
				this, startId, ids);
		return request.execute();
	}

	/**
	 * Called when this service is started.
	 */
	public void onStart(android.content.Intent intent, int startId) {
		String action = intent.getAction();
		Log.i("BillingService", "handleCommand() action: " + action);
		if ("com.example.dungeons.CONFIRM_NOTIFICATION".equals(action)) {
			String[] notifyIds = intent.getStringArrayExtra("notification_id");
			confirmNotifications(startId, notifyIds);
		} else if ("com.example.dungeons.GET_PURCHASE_INFORMATION"
				.equals(action)) {
			String notifyId = intent.getStringExtra("notification_id");
			String[] notifyIds = { notifyId };
			GetPurchaseInformationRequest request = new GetPurchaseInformationRequest(
					this, startId, notifyIds);
			request.execute();
		} else if ("com.android.vending.billing.PURCHASE_STATE_CHANGED"
				.equals(action)) {
			String signedData = intent.getStringExtra("inapp_signed_data");
			String signature = intent.getStringExtra("inapp_signature");
			handlePurchaseStateChanged(startId, signedData, signature);
		} else if ("com.android.vending.billing.RESPONSE_CODE".equals(action)) {
			long requestId = intent.getLongExtra("request_id", -1L);
			int responseCodeIndex = intent.getIntExtra("response_code",
					ResponseCode.RESULT_ERROR.ordinal());
			ResponseCode responseCode = ResponseCode
					.fromCode(responseCodeIndex);
			PendingRequest req = (PendingRequest) pendingRequestsById
					.get(requestId);
			if (req != null) {
				Log.d("BillingService", req.getClass().getSimpleName() + ": "
						+ responseCode);
				req.onResponseCode(responseCode);
			}
			pendingRequestsById.remove(requestId);
		} else if ("com.talravio.dictionary.translation.PURCHASE_GOOGLE_CREDIT"
				.equals(action)) {
			String productId = intent.getStringExtra("product");
			RequestPurchase request = new RequestPurchase(this, productId);
			if (!request.execute()) {
				onPurchaseFailed();
			}
		}
	}

	/**
	 * Binds to the MarketBillingService and returns true if the bind succeeded.
	 */
	final boolean bindToMarketService() {
		try {
			Log.i("BillingService", "binding to Market billing service");
			if (bindService(
					new Intent(
							"com.android.vending.billing.MarketBillingService.BIND").setPackage("com.android.vending"),
					this, Context.BIND_AUTO_CREATE)) {
				return true;
			} else {
				Log.e("BillingService", "Could not bind to service.");
			}
		} catch (SecurityException e) {
			Log.e("BillingService", "Security exception: " + e);
		}
		return false;
	}
	
	/**
	 * Callback for when a purchase fails to launch on the market
	 */
	protected abstract void onPurchaseFailed();

	/**
	 * Called when a purchase request returns from the Market app.
	 * 
	 * @param request
	 *            a RequestPurchase that returned from the Market application
	 * @param code
	 *            a ResponseCode indicating the success of the response
	 */
	protected abstract void onPurchaseResponse(RequestPurchase request,
											   ResponseCode code);

	/**
	 * Launches the purchase intent with an intent returned from
	 * the server.
	 * 
	 * @param pendingIntent a PendingIntent used to launch the purchase flow
	 * @param intent the response to the purchase request
	 */
	protected abstract void onLaunchPurchaseIntent(PendingIntent pendingIntent,
			Intent intent);

	public void onServiceConnected(ComponentName name, IBinder service) {
		Log.d("BillingService", "Billing service connected");
		marketBillingService = IMarketBillingService.Stub.asInterface(service);
		int lastStartId = -1;
		do {
			PendingRequest req = (PendingRequest) pendingRequests.peek();
			if (req == null) {
				break;
			}
			if (!req.isFinished()) {
				// A request could not run yet, so bind again and keep the service alive.
				bindToMarketService();
				return;
			}
			pendingRequests.remove();
			if (lastStartId < req.getStartId()) {
				lastStartId = req.getStartId();
			}
		} while (true);
		// Stop the service after we're done with all the pending requests.
		if (lastStartId >= 0) {
			Log.i("BillingService", "stopping service, startId: "
					+ lastStartId);
			stopSelf(lastStartId);
		}
	}

	public void onServiceDisconnected(ComponentName name) {
		Log.w("BillingService", "Billing service disconnected");
		marketBillingService = null;
	}

	public IBinder onBind(Intent intent) {
		return null;
	}

	static void forgetMarketService() {
		marketBillingService = null;
	}
}
