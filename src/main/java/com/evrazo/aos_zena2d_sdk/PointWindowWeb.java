/*
 * Shows Config.getEthWebPath() in a WebView with JavaScript enabled, with the intent's resource
 * extra appended as a query parameter. Navigation stays inside the WebView except for a URL that
 * starts with Config.WEB_CLOSE, which goes through onClose and so also reports the close to the
 * main listener.
 */
package com.evrazo.aos_zena2d_sdk;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The point window: the wallet page for this ad ID. The page closes the screen by going to
 * Config.WEB_CLOSE.
 */
public class PointWindowWeb extends AdView {

    public PointWindowWeb() {
        super(Zena2d.POINT);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load the URL itself instead of handing it to
                // another app.
                if (!url.startsWith(Config.WEB_CLOSE)) { return false; }
                onClose();
                return true;
            }
        });
        setContentView(webView);

        String resource = getIntent().getStringExtra("resource");
        // Uri.Builder encodes the value, so resource can hold characters that are reserved in
        // URLs.
        webView.loadUrl(Uri.parse(Config.getEthWebPath()).buildUpon().appendQueryParameter("resource", resource).build().toString());
    }
}
