/*
 * Helpers that set text or hide an empty label, and fade a view's alpha in or out over 300 ms.
 */
package com.jaltanex.celeb.utils;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

public class ViewUtils {
    /**
     * The TextView hides itself with GONE when the text is empty.
     */
    public static void setTextOrHide(TextView textView, CharSequence text) {
        setTextOrVisibility(textView, textView, text, true);
    }

    /**
     * Animates alpha to 0 over 300 ms; visibility is not changed, so the view still takes up
     * layout space.
     */
    public static void fadeOut(View view) {
        view.animate()
                .alpha(0f)
                .setDuration(300)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {

                    }
                })
                .start();
    }

    /**
     * Null or empty text sets hideView to GONE when hide is true and INVISIBLE otherwise, leaving
     * the old text; non-empty text is set but does not make hideView visible again.
     */
    public static void setTextOrVisibility(TextView textView, View hideView, CharSequence text, boolean hide) {
        if (TextUtils.isEmpty(text)) {
            hideView.setVisibility(hide ? View.GONE : View.INVISIBLE);
        } else {
            textView.setText(text);
        }
    }

    /**
     * Animates alpha to 1 over 300 ms; visibility is not changed, so a GONE or INVISIBLE view
     * stays hidden.
     */
    public static void fadeIn(View view) {
        view.animate()
                .alpha(1f)
                .setDuration(300)
                .withStartAction(new Runnable() {
                    @Override
                    public void run() {

                    }
                })
                .start();
    }
}
