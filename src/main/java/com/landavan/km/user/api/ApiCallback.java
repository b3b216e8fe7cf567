package com.landavan.km.user.api;

/**
 * Answer of one ApiClient request, delivered on the main thread.
 */
public interface ApiCallback {

	/**
	 * The server answered: success with the reply's data, or failure with the server's message.
	 */
	void onResult(boolean success, String result);

	/**
	 * The request failed: the HTTP status, or 0 when there was no answer.
	 */
	void onErrorCode(int code);
}
