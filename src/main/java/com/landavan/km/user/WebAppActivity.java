/*
 * Hosts a WebView that opens a page bundled in the app's assets, with JavaScript and automatic
 * image loading enabled and page loading handled by WebAppViewClient. The back key steps through
 * the page's history before leaving the screen.
 */
package com.landavan.km.user;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;

import com.landavan.km.user.view.MyWebView;

@SuppressLint("SetJavaScriptEnabled")
public class WebAppActivity extends UpgradeActivity {

	private MyWebView webView;

	private static String startUrl = "file:///android_asset/abc.html";

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.left, R.anim.right);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		webView = (MyWebView) findViewById(R.id.webView1);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setLoadsImagesAutomatically(true);
		webView.setWebViewClient(new WebAppViewClient(this));
		webView.loadUrl(startUrl);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// Back first walks the web page's history; only when there is nothing left to go back to
		// does the key fall through to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
