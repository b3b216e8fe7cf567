/*
 * Logs every URL the WebView is about to load and returns false, so the WebView loads each one
 * itself.
 */
package com.landavan.km.user;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class WebAppViewClient extends WebViewClient {

    final WebAppActivity activity;

    WebAppViewClient(WebAppActivity webAppActivity) {
        super();
        activity = webAppActivity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        KMUserApp.logMessage("url= " + url);
        return false;
    }
}
