// Stand-in: android-async-http's RequestParams under the name the app calls (com.b.a.a.w);
// a(key, value) is put(key, value) of com.loopj.android.http.RequestParams (library 1.4.9).
package com.b.a.a;

import com.loopj.android.http.RequestParams;

public class w extends RequestParams {

	public void a(String key, String value) {
		put(key, value);
	}

	public void a(String key, CharSequence value) {
		put(key, value == null ? null : value.toString());
	}

	public void a(String key, int value) {
		put(key, String.valueOf(value));
	}

	public void a(String key, double value) {
		put(key, String.valueOf(value));
	}
}
