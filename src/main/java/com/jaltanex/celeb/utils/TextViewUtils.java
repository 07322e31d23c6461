/*
 * Static helpers that show an error on an EditText, set TextView text, and build a string that is
 * underlined, black and 1.2 times larger.
 */
package com.jaltanex.celeb.utils;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.UnderlineSpan;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Here it provides Textview and edittext utilities
 * **/
public class TextViewUtils {


    /**
     * Focus is requested before the error is set so the error shows on this field; the field's
     * focusability then follows hasFocus.
     */
    public static void showError(EditText editText, String errorMessage, boolean hasFocus) {
        editText.requestFocus();
        editText.setError(errorMessage);
        editText.setFocusable(hasFocus);
    }

    public static void setText(TextView textView, String text) {
        textView.setText(text);
    }

    public static SpannableString underlineText(String text) {
        // Each span covers the whole text from 0 to its length; an empty string gets zero-length
        // spans.
        SpannableString content = new SpannableString(text);
        content.setSpan(new UnderlineSpan(), 0, text.length(), 0);
        content.setSpan(new ForegroundColorSpan(Color.BLACK), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        content.setSpan(new RelativeSizeSpan(1.2f), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return content;
    }

}
