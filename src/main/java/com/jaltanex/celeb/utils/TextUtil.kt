/*
 * Turns one substring of a text into an underlined, clickable link on a TextView, and installs the
 * movement method that lets the TextView pass taps on to that link.
 */
package com.jaltanex.celeb.utils

import android.os.Build
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.jaltanex.celeb.R
import com.jaltanex.celeb.RazrApplication

object TextUtil {
    @JvmStatic
    fun setClickableText(
        text: String, clickablePart: String, textView: TextView,
        onClickListener: () -> Unit, color: Int
    ) {

        val sequence: CharSequence = text
        val ss = SpannableString(sequence)

        // The link colour comes from a colour resource id given by the caller. A value of 0 means
        // no colour was given, so white is used. Both colours are resolved through the application
        // context.
        val termsClick: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                // Drops deferred input events on the TextView, such as a pending click, so that
                // only the link action runs. The call is made only on KitKat and later, where the
                // method exists.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    widget.cancelPendingInputEvents()
                }
                onClickListener()
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = true
                if (color != 0)
                    ds.color = ContextCompat.getColor(RazrApplication.getAppContext(), color)
                else
                    ds.color = ContextCompat.getColor(
                        RazrApplication.getAppContext(),
                        R.color.white
                    )
            }
        }
        // Matching ignores case, and only the first occurrence is linked. For example, text "Read
        // Terms and terms" with "terms" links indices 5 to 10. clickablePart must occur in text
        // for the span range to be valid.
        val i = sequence.indexOf(clickablePart, 0, true)
        ss.setSpan(termsClick, i, i + clickablePart.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        textView.setText(ss)
        // Without LinkMovementMethod the ClickableSpan is still drawn but never receives taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance())
    }
}
