/*
 * Builds a titleless dialog that fills the window, loads the given address into an embedded web
 * view and closes from a close control.
 */
package com.jaltanex.celeb.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jaltanex.celeb.R;

/**
 * Shows a web page (terms, policies) in a dialog over the current screen.
 */
public class WebViewDialog extends Dialog {

    private final String url;

    public WebViewDialog(Context context, String url) {
        super(context);
        this.url = url;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, since window features can't be requested once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_web_view);
        WebView webView = findViewById(R.id.web_view);
        // With a client set, links followed inside the page load in this view rather than in an
        // outside browser.
        webView.setWebViewClient(new WebViewClient());
        if (url != null) {
            webView.loadUrl(url);
        }
        findViewById(R.id.tv_close).setOnClickListener(v -> dismiss());
        if (getWindow() != null) {
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }
}
