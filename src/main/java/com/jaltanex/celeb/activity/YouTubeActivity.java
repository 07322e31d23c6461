/*
 * Builds a small HTML page holding a full-size iframe for the embed player of the "embed" extra,
 * with autoplay on, and loads it in a WebView.
 */
package com.jaltanex.celeb.activity;

import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.jaltanex.celeb.R;

/**
 * Plays a YouTube video, given by its embed code in the "embed" extra, in YouTube's web player.
 */
public class YouTubeActivity extends RazrActivity {

    public static final String EMBED_URL = "https://www.youtube.com/embed/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youtube);
        findViewById(R.id.iv_youtube_back).setOnClickListener(v -> finish());
        WebView webView = findViewById(R.id.wv_youtube);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        // For an embed value "abc" the iframe source is EMBED_URL followed by "abc?autoplay=1". A
        // missing extra is concatenated as the text "null".
        String html = "<html><body style=\"margin:0;background:#000\"><iframe width=\"100%\" height=\"100%\" src=\""
                + EMBED_URL + getIntent().getStringExtra("embed") + "?autoplay=1\" frameborder=\"0\" allowfullscreen></iframe></body></html>";
        // Using EMBED_URL as the base gives the inline page that origin instead of a blank one.
        webView.loadDataWithBaseURL(EMBED_URL, html, "text/html", "utf-8", null);
    }
}
