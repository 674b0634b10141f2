/*
 * Loads every navigated URL in the same WebView and returns true, marking the navigation as
 * handled by this client.
 */
package ch.obnerix.android;

import android.webkit.WebView;
import android.webkit.WebViewClient;

final class WebviewLoadingClient extends WebViewClient {
   final WebviewActivity activity;

   WebviewLoadingClient(WebviewActivity webviewActivity) {
      this.activity = webviewActivity;
   }

   @Override
   public final boolean shouldOverrideUrlLoading(WebView view, String url) {
      view.loadUrl(url);
      return true;
   }
}
