/*
 * Stand-in for com.mato.sdk.instrumentation.WebviewInstrumentation, the network SDK's WebView
 * hook, which can't be had here. loadUrl simply loads the url into the WebView.
 */
package com.mato.sdk.instrumentation;

import android.webkit.WebView;

public class WebviewInstrumentation {

	public static void loadUrl(WebView webView, String url) {
		webView.loadUrl(url);
	}
}
