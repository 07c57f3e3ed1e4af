package com.talravio.dictionary.billing;

import java.util.ArrayList;

/**
 * Checks the Market's signed purchase data.
 */
class SignedDataVerifier {

	/**
	 * The verified purchases in the signed data, or null when it does not verify.
	 */
	static ArrayList verify(String signedData, String signature) {
		// The app ships no store public key, so nothing verifies and no purchase is granted.
		return null;
	}
}
