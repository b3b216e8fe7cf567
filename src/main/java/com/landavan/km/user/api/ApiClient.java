/*
 * Wraps the app's server calls. Each public method names one API path and hands it to post, which
 * may show a progress dialog, posts the params and turns the reply into exactly one ApiCallback
 * call on the main thread. The HTTP client is static and shared by all instances, and every
 * request is tagged with the constructing context. So cancelRequests, or the dialog's back key,
 * cancels every pending request of that context, whichever ApiClient sent it. An instance has a
 * single callback, so the caller must tell apart the replies to several calls made through it.
 */
package com.landavan.km.user.api;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;

import com.landavan.km.user.KMUserApp;
import com.landavan.km.user.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

import cz.msebera.android.httpclient.Header;

/**
 * One method per server call. Each posts its params to server_url + "api/" + the method's name;
 * the reply {"status","msg","data"} goes to the callback: status 1 -> onResult(true, data),
 * otherwise onResult(false, msg); a failed request -> onErrorCode(http status). A leading
 * boolean shows the progress dialog while the request runs.
 */
public class ApiClient {

	/**
	 * Static so that cancelling by context reaches requests sent through any ApiClient instance.
	 */
	private static final AsyncHttpClient client = new AsyncHttpClient();
	private final Context context;
	private final ApiCallback callback;

	public ApiClient(Context context, ApiCallback callback) {
		this.context = context;
		this.callback = callback;
	}

	public void login(RequestParams params) {
		post("login", params, false);
	}

	public void requestCaptcha(RequestParams params) {
		post("requestCaptcha", params, false);
	}

	public void fetchKeys(RequestParams params) {
		post("fetchKeys", params, false);
	}

	public void checkVersion(RequestParams params) {
		post("checkVersion", params, false);
	}

	public void uploadKeyCode(RequestParams params) {
		post("uploadKeyCode", params, false);
	}

	public void queryResult(RequestParams params) {
		post("queryResult", params, false);
	}

	public void getMyCards(boolean showDialog, RequestParams params) {
		post("getMyCards", params, showDialog);
	}

	public void deleteCard(RequestParams params) {
		post("deleteCard", params, false);
	}

	public void findShops(boolean showDialog, RequestParams params) {
		post("findShops", params, showDialog);
	}

	public void addCard(RequestParams params) {
		post("addCard", params, false);
	}

	public void getShopInfo(RequestParams params) {
		post("getShopInfo", params, false);
	}

	public void getOtherShops(boolean showDialog, RequestParams params) {
		post("getOtherShops", params, showDialog);
	}

	public void getPromotions(boolean showDialog, RequestParams params) {
		post("getPromotions", params, showDialog);
	}

	public void getRecords(boolean showDialog, RequestParams params) {
		post("getRecords", params, showDialog);
	}

	public void getPointRecords(boolean showDialog, RequestParams params) {
		post("getPointRecords", params, showDialog);
	}

	public void exchangePoints(RequestParams params) {
		post("exchangePoints", params, false);
	}

	public void queryTransferResult(RequestParams params) {
		post("queryTransferResult", params, false);
	}

	public void getCardBalance(RequestParams params) {
		post("getCardBalance", params, false);
	}

	public void returnCard(RequestParams params) {
		post("returnCard", params, false);
	}

	public void confirmReturnCard(RequestParams params) {
		post("confirmReturnCard", params, false);
	}

	public void donate(RequestParams params) {
		post("donate", params, false);
	}

	public void getUserInfo(RequestParams params) {
		post("getUserInfo", params, false);
	}

	public void updateUserInfo(RequestParams params) {
		post("updateUserInfo", params, false);
	}

	public void request(boolean showDialog, RequestParams params) {
		post("request", params, showDialog);
	}

	public void submit(RequestParams params) {
		post("submit", params, false);
	}

	public void submitFeedback(RequestParams params) {
		post("submitFeedback", params, false);
	}

	/**
	 * Cancels every request still running for the context; their callbacks are not called.
	 */
	public void cancelRequests(Context context) {
		// The context passed here, not the field, picks which requests are cancelled.
		client.cancelRequests(context, true);
	}

	/**
	 * With showDialog, a progress dialog shows until the answer; its back key cancels the
	 * requests of this context. Answers are handled on the main thread, whatever thread posts.
	 */
	private void post(String path, RequestParams params, boolean showDialog) {
		// The dialog is built only when asked for. Its key listener handles the back key alone;
		// any other key returns false and goes on as usual.
		final Dialog dialog = showDialog ? KMUserApp.createProgressDialog(context,
				new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface d, int keyCode, KeyEvent event) {
						if (keyCode != KeyEvent.KEYCODE_BACK)
							return false;
						// Cancelling makes neither onSuccess nor onFailure run, so the dialog is
						// dismissed here by hand.
						client.cancelRequests(context, true);
						d.dismiss();
						return true;
					}
				}) : null;
		if (dialog != null)
			dialog.show();
		// For example, a server_url ending in a slash plus "getRecords" gives server_url +
		// "api/getRecords"; without that trailing slash the parts run together.
		String url = context.getString(R.string.server_url) + "api/" + path;
		// The handler is bound to the main looper, so the callbacks can touch views even when post
		// is called off the main thread.
		client.post(context, url, params, new AsyncHttpResponseHandler(Looper.getMainLooper()) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] body) {
				dismiss(dialog);
				JSONObject reply;
				try {
					// A reply body that is not a JSON object counts as an error and passes on the
					// HTTP status, which here is a success code.
					reply = new JSONObject(new String(body, StandardCharsets.UTF_8));
				} catch (Exception e) {
					callback.onErrorCode(statusCode);
					return;
				}
				// A missing or non-numeric status reads as 0 and so counts as failure. A missing
				// data or msg field comes through as an empty string.
				if (reply.optInt("status") == 1)
					callback.onResult(true, reply.optString("data"));
				else
					callback.onResult(false, reply.optString("msg"));
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
				dismiss(dialog);
				// The status is 0 when no HTTP answer came back, for example on a timeout.
				callback.onErrorCode(statusCode);
			}
		});
	}

	/**
	 * Checks isShowing so that a dialog already closed by the back key is not dismissed a second
	 * time.
	 */
	private static void dismiss(Dialog dialog) {
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
	}
}
