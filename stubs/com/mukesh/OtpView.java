// Stand-in for the OtpView library's OtpView: a plain AppCompatEditText for the code.
package com.mukesh;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class OtpView extends AppCompatEditText {
    public OtpView(Context context) {
        super(context);
    }

    public OtpView(Context context, AttributeSet attrs) {
        // OtpView's own attributes have no effect here.
        super(context, attrs);
    }
}
