package com.landavan.km.user.net;

import android.content.Context;

import com.landavan.km.user.KMUserApp;
import com.landavan.km.user.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.RequestHandle;

/**
 * GET downloads: the login image code and the update package.
 */
public class ApkDownloader {

	/** Image-code address; callers add "?id=" and the device id. */
	public static String verifyCodeUrl = KMUserApp.appContext.getString(R.string.server_url)
			+ "verifyCode";
	private static final AsyncHttpClient client = new AsyncHttpClient();
	private static RequestHandle update;

	public static void download(Context context, String url, BinaryHttpResponseHandler handler) {
		client.get(context, url, handler);
	}

	/**
	 * Update package while the caller's progress dialog shows.
	 */
	public static void startDownload(Context context, String url, BinaryHttpResponseHandler handler) {
		update = client.get(context, url, handler);
	}

	/**
	 * Update package without a dialog: a download already running goes on; otherwise a new one
	 * starts, bound to the application rather than the screen.
	 */
	public static void startBackgroundDownload(Context context, String url, BinaryHttpResponseHandler handler) {
		if (update == null || update.isFinished() || update.isCancelled())
			update = client.get(context.getApplicationContext(), url, handler);
	}
}
