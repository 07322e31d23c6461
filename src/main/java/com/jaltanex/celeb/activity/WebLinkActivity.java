/*
 * Loads one page in a WebView, taking the address from "webURL" and falling back to "url". The
 * title bar shows "webTITLE", and a progress bar is hidden once a page finishes loading.
 */
package com.jaltanex.celeb.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jaltanex.celeb.R;

/**
 * Shows a web page inside the app. Callers pass the address as "webURL" (or "url") and an
 * optional title as "webTITLE".
 */
public class WebLinkActivity extends RazrActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_link);

        String url = getIntent().getStringExtra("webURL");
        if (url == null) {
            url = getIntent().getStringExtra("url");
        }
        ((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("webTITLE"));
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());

        final ProgressBar progressBar = findViewById(R.id.progress_bar);
        WebView webView = findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String loadedUrl) {
                // The bar is only ever hidden, so later loads in the same view show no progress.
                progressBar.setVisibility(View.GONE);
            }
        });
        // With neither extra present nothing is loaded, and the progress bar stays visible.
        if (url != null) {
            webView.loadUrl(url);
        }
    }
}
