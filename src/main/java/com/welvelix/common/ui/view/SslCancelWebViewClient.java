/*
 * Cancels every page load that meets an SSL error, so the WebView never proceeds past a
 * certificate problem.
 */
package com.welvelix.common.ui.view;

import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class SslCancelWebViewClient extends WebViewClient {

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        super.onReceivedSslError(view, handler, error);
        handler.cancel();
    }
}
