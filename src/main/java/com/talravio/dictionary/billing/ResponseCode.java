package com.talravio.dictionary.billing;

/**
 * The Market service's answer to a request; its code is the ordinal.
 */
enum ResponseCode {
	RESULT_OK,
	RESULT_USER_CANCELED,
	RESULT_MARKET_NOT_INITIALIZED,
	RESULT_ERROR;

	/** The answer with the given code; RESULT_ERROR for an unknown one. */
	static ResponseCode fromCode(int code) {
		ResponseCode[] values = values();
		if (code < 0 || code >= values.length) {
			return RESULT_ERROR;
		}
		return values[code];
	}
}
