/*
 * Loads the URL in a full-screen WebView with JavaScript enabled. A missing or blank URL closes
 * the screen at once, and Back walks the WebView history before leaving.
 */
package com.zennovan.locker.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Opens the "webUriString" URL in a web view; a redirect to a page that is not http(s), such as a store
 * link, is handed to the app that opens it.
 */
public class TWebRedirectViewActivity extends FullscreenActivity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra("webUriString");
        // A null or blank extra finishes before any view is made, so webView stays null, which
        // onBackPressed checks for.
        if (url == null || url.trim().length() == 0) {
            finish();
            return;
        }
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    // Returning false lets the WebView load http and https pages itself.
                    return false;
                }
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                finish();
                return true;
            }
        });
        setContentView(webView);
        webView.loadUrl(url.trim());
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
