/*
 * Loads the captcha image for LoginActivity. A successful binary response is decoded into a bitmap
 * and shown in verifyImage, and a failed request shows the default captcha drawable instead.
 */
package com.landavan.km.user;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.loopj.android.http.BinaryHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

/**
 * <p>获得验证码事件</p>
 */
class CaptchaResponseHandler extends BinaryHttpResponseHandler {

	final LoginActivity activity;
	CaptchaResponseHandler(LoginActivity activity){
		
		this.activity = activity;
	}
	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		// decodeByteArray returns null for bytes that are not an image, so the view then shows no
		// bitmap rather than the default.
		Bitmap bm = BitmapFactory.decodeByteArray(responseBody, 0,
				responseBody.length);
		activity.verifyImage.setImageBitmap(bm);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers,
			byte[] responseBody, Throwable error) {
		activity.verifyImage
				.setImageResource(R.drawable.default_verifycode);
	}

}
