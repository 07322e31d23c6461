/*
 * Shortens long text in a TextView to a prefix followed by a clickable read-more link, and expands
 * it back to the full text with a read-less link. Builder holds the defaults (100 characters, grey
 * links, no underline), and build copies them into the option. setTruncatedText and
 * setExpandableText call each other from their span click handlers. Each time, the handler
 * replaces the view's text and reinstalls LinkMovementMethod so the new span receives taps.
 */
package com.jaltanex.celeb.commonclasses;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

public class ReadMoreOption {
    public Context context;
    public int maxLength;
    public String readMoreText;
    public String readLessText;
    public int readMoreColor;
    public int readLessColor;
    public boolean underlineText;

    private ReadMoreOption(Builder builder) {
        context = builder.context;
        maxLength = builder.maxLength;
        readMoreText = builder.readMoreText;
        readLessText = builder.readLessText;
        readMoreColor = builder.readMoreColor;
        readLessColor = builder.readLessColor;
        underlineText = builder.underlineText;
    }

    public void setTruncatedText(TextView textView, String text) {
        // Check whether the text length and max text length
        // to ignore if this the text length is less than max text length
        if (text.length() <= maxLength) {
            textView.setText(text);
            return;
        }

        // Cut and join the original text
        SpannableString truncatedText = new SpannableString(text.substring(0, maxLength) + "... " + readMoreText);

        // Set the span color and apply the underline
        truncatedText.setSpan(new ClickableSpan() {
            // With maxLength 100 and "Read more", a 150-character text becomes 100 + 4 + 9 = 113
            // characters. The span covers indices 104 to 113, so only the link words are
            // clickable.
            @Override
            public void onClick(View widget) {
                // Clicking the link swaps in the full text with its read-less link.
                setExpandableText(textView, text);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Applied each time the span is drawn: underline as set by underlineText, in
                // readMoreColor.
                ds.setUnderlineText(underlineText);
                ds.setColor(readMoreColor);
            }
        }, truncatedText.length() - readMoreText.length(), truncatedText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // display the truncated text on the screen
        textView.setText(truncatedText);

        // Handle the click for the read more text
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public final void setExpandableText(TextView textView, String text) {
        // The full text, one space, then readLessText. With "Read less", the last 9 characters
        // become the clickable span.
        SpannableString expandableText = new SpannableString(String.format("%s %s", text, readLessText));
        expandableText.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Posting defers the collapse to a later pass of the current thread's message
                // loop, instead of swapping the text inside this click callback.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        setTruncatedText(textView, text);
                    }
                });
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(underlineText);
                ds.setColor(readLessColor);
            }
        }, expandableText.length() - readLessText.length(), expandableText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        textView.setText(expandableText);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * A null text, such as a post without a caption, leaves the view as it is.
     */
    public void addReadMoreTo(TextView textView, CharSequence text) {
        if (text != null) {
            setTruncatedText(textView, text.toString());
        }
    }

    /**
     * Fields are public and set directly. build copies their current values, so changing the
     * builder afterwards does not affect an option already built.
     */
    public static class Builder {
        public Context context;
        public int maxLength = 100;
        public String readLessText = "Read less";
        public String readMoreText = "Read more";
        public int readMoreColor = Color.parseColor("#BCBEC0");
        public int readLessColor = Color.parseColor("#BCBEC0");
        public boolean underlineText = false;

        public Builder(Context context) {
            this.context = context;
        }

        public ReadMoreOption build() {
            return new ReadMoreOption(this);
        }
    }
}
