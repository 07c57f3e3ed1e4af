package com.talravio.dictionary.billing;

/**
 * A purchase whose signed data verified.
 */
class VerifiedPurchase {

	/** The Market's notification of the purchase, to confirm; may be null. */
	String notificationId;
}
