package ch.obnerix.android;

import android.webkit.WebView;
import android.webkit.WebViewClient;

final class LiveWebViewClient extends WebViewClient {

	final LiveActivity activity;

    LiveWebViewClient(LiveActivity liveactivity) {
		super();
		activity = liveactivity;
	}

	/**
	 * Every link loads inside this WebView; returning true keeps the system from opening it
	 * elsewhere.
	 */
	@Override
	public boolean shouldOverrideUrlLoading(WebView webview, String url) {
		webview.loadUrl(url);
		return true;
	}

}
