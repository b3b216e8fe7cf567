// Stand-in: android-async-http's BinaryHttpResponseHandler under the name the app calls
// (com.b.a.a.p); a(status, headers, body) is onSuccess, a(status, headers, body, error) is
// onFailure of com.loopj.android.http (library 1.4.9); progress comes through onProgress.
package com.b.a.a;

import com.loopj.android.http.BinaryHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

public abstract class p extends BinaryHttpResponseHandler {

	public p() {
		super();
	}

	public p(String[] allowedContentTypes) {
		super(allowedContentTypes);
	}

	public abstract void a(int statusCode, Header[] headers, byte[] body);

	public abstract void a(int statusCode, Header[] headers, byte[] body, Throwable error);

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] body) {
		a(statusCode, headers, body);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
		a(statusCode, headers, body, error);
	}
}
