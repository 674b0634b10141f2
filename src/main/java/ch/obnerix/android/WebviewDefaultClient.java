/*
 * Returning false for every URL lets the WebView itself load each navigated link instead of
 * handing it to another app.
 */
package ch.obnerix.android;

import android.webkit.WebView;
import android.webkit.WebViewClient;

final class WebviewDefaultClient extends WebViewClient {
   final WebviewActivity activity;

   WebviewDefaultClient(WebviewActivity webviewActivity) {
      this.activity = webviewActivity;
   }

   @Override
   public final boolean shouldOverrideUrlLoading(WebView view, String url) {
      return false;
   }
}
