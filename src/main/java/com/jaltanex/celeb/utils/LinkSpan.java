/*
 * Draws a URL span underlined and coloured from a colour resource, falling back to white when none
 * is set. On tap it opens its URL through Utils.openWebView, using the context stored on the span.
 * Colours are resolved through the application context rather than that stored context, so drawing
 * works even when context is unset.
 */
package com.jaltanex.celeb.utils;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.jaltanex.celeb.R;
import com.jaltanex.celeb.RazrApplication;

public class LinkSpan extends URLSpan {
    public Context context;
    public int textColorRes;

    /**
     * Does nothing when getURL is null. That is the case for spans built by the protected
     * constructor unless a subclass overrides getURL.
     */
    public void onClick(View v) {
        String url = getURL();
        if (url != null) {
            Utils.openWebView(context, url, "");
        }
    }

    public void updateDrawState(@NonNull TextPaint ds) {
        super.updateDrawState(ds);
        ds.setUnderlineText(true);
        // A textColorRes of 0 means unset, because 0 is never a valid resource ID, so white is
        // used instead.
        if (textColorRes != 0) {
            ds.setColor(ContextCompat.getColor(RazrApplication.getAppContext(), textColorRes));
        } else {
            ds.setColor(ContextCompat.getColor(RazrApplication.getAppContext(), R.color.white));
        }

    }

    protected LinkSpan() {
        super((String) null);
    }
}
