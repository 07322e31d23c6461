/*
 * Shows a full-screen, transparent-backed dialog with a message and a close control. Back presses
 * and outside taps do not close it. Closing always dismisses it, and when the dialog was opened
 * from ActivityGoLiveAgora it also finishes that activity. onCreate sets the layout before
 * bindViews runs, because findViewById returns nothing until the layout is in place.
 */
package com.jaltanex.celeb.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaltanex.celeb.R;
import com.jaltanex.celeb.activity.ActivityGoLiveAgora;

public class LiveEndedDialog extends Dialog implements View.OnClickListener {
    public Context context;
    public TextView messageView, closeView;
    public String message;

    public LiveEndedDialog(Context context, String message) {
        super(context);
        this.context = context;
        this.message = message;
    }

    public final void bindViews() {
        messageView = (TextView) findViewById(R.id.tvLiveMessage);
        closeView = (TextView) findViewById(R.id.tvCloseDialog);

        messageView.setText(message);
        bindListeners();
    }

    public final void bindListeners() {
        closeView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvCloseDialog:
                // The finish path runs only for ActivityGoLiveAgora, so that host screen closes
                // together with the dialog; other hosts stay open.
                if (context instanceof ActivityGoLiveAgora) {
                    dismiss();
                    (((Activity) context)).finish();

                } else {
                    dismiss();

                }
                break;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.prepareDialog(context);
        setContentView(R.layout.no_live_dialog);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // With cancelable off, the close view is the only way to leave the dialog.
        this.setCancelable(false);
        bindViews();

    }


    @Override
    public void show() {
        super.show();
    }
}
