/*
 * Shows a web page whose address arrives in the webUriString intent extra, inside a transparent
 * WebView over a blurred wallpaper. Before loading, it checks network connectivity and, if
 * offline, shows a non-cancelable dialog whose confirm button closes the screen; the page load is
 * still started behind it. The on-screen back button and the system back key both finish with a
 * fade transition.
 */
package com.zennovan.locker.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.zennovan.locker.R;
import com.zennovan.locker.views.CustomStyleDialog;
import com.zennovan.locker.wallpaper.views.WallPaperBlurView;
import com.fotoable.comlib.TCommUtil;

public class FeedBackActivity extends FullscreenActivity {

    private WebView webView;

    private ImageView backButton;

    /**
     * Stays null when there is no intent or no such extra, and is then passed to loadUrl as is.
     */
    private String feedbackUrl = null ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        WallPaperBlurView blur_bg = (WallPaperBlurView) findViewById(R.id.blur_bg) ;
        blur_bg.refreshBlur();

        Intent intent = getIntent();
        if(intent != null){
            feedbackUrl = intent.getStringExtra("webUriString");
        }

        setupWebView();
        setupBackButton();
    }

    private void setupWebView() {

        // The dialog does not return early, so the WebView is still set up and loaded.
        if(!TCommUtil.checkNetWorkConnection(this)){
            CustomStyleDialog.Builder customBuilder = new CustomStyleDialog.Builder(this);
            customBuilder.setTitle(getResources().getString(R.string.tip)).setMessage(getResources().getString(R.string.network_connect_error)).setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            onBackPressed();
                        }
                    });
            CustomStyleDialog customDialog = customBuilder.create();
            // Non-cancelable, so the confirm button is the only way to dismiss it.
            customDialog.setCancelable(false);
            customDialog.show();
        }

        webView = (WebView) findViewById(R.id.webview);

        // Color 0 is fully transparent, letting the blurred background show through the page.
        webView.setBackgroundColor(0);

        webView.setWebViewClient(new WebViewClient(){
            // Any SSL certificate error cancels the load instead of proceeding.
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
            }
        });


        WebSettings settings = webView.getSettings();

        // JavaScript, script-opened windows and file access are enabled for the loaded page; zoom
        // is turned off.
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setAllowFileAccess(true);

        settings.setBuiltInZoomControls(false);
        settings.setSupportZoom(false);

        webView.loadUrl(feedbackUrl);

    }

    private void setupBackButton() {
        backButton = (ImageView) findViewById(R.id.btn_cancel);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Routes through onBackPressed so both exits share the same finish and transition.
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.hold, R.anim.fade_out);
    }

}
