/*
 * Shows the bundled help page from the app's assets in a transparent WebView over a blurred
 * wallpaper that is darkened by a foreground mask. The Chinese or English page is chosen by
 * TCommUtil.WTIsChinese, and the back button and the system back key both finish with a fade
 * transition.
 */
package com.zennovan.locker.activity;

import android.graphics.Color;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.zennovan.locker.R;
import com.zennovan.locker.wallpaper.views.WallPaperBlurView;
import com.fotoable.comlib.TCommUtil;

public class HelpActivity extends FullscreenActivity {

    private WebView webView;

    private ImageView backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_help);


        WallPaperBlurView blurWallPaperView = ((WallPaperBlurView) findViewById(R.id.blur_bg));
        // Black mask with alpha 120 of 255 darkens the blurred wallpaper behind the help text.
        blurWallPaperView.setForeMaskColor(Color.argb(120, 0, 0, 0));
        blurWallPaperView.refreshBlur();
        setupWebView();
        setupBackButton();
    }

    private void setupWebView() {
        // Both pages load from the local assets folder, so no network is needed.
        String url = TCommUtil.WTIsChinese() ? "file:///android_asset/help/help_v1_0_7.html" :
                "file:///android_asset/help/help_english_v1_0_7.html" ;

        webView = (WebView) findViewById(R.id.webview);

        webView.setBackgroundColor(0);

        webView.setWebViewClient(new WebViewClient(){
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
            }
        });

        // Clears the cache, including disk files, before loading.
        webView.clearCache(true);

        WebSettings settings = webView.getSettings();
        // Settings are applied only when getSettings returns non-null.
        if(settings != null) {

            settings.setJavaScriptEnabled(true);
            settings.setJavaScriptCanOpenWindowsAutomatically(true);
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
            settings.setAllowFileAccess(true);
            settings.setBuiltInZoomControls(false);
            settings.setSupportZoom(false);
        }

        webView.loadUrl(url);

    }

    private void setupBackButton() {
        backButton = (ImageView) findViewById(R.id.btn_cancel);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Finishes first, then applies the hold and fade-out animations to the closing transition.
        finish();
        overridePendingTransition(R.anim.hold, R.anim.fade_out);
    }

}
