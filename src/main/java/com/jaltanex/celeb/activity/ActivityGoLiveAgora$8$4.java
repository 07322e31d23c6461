package com.jaltanex.celeb.activity;

import android.view.View;

import androidx.core.content.ContextCompat;

import com.jaltanex.celeb.R;

public class ActivityGoLiveAgora$8$4 implements Runnable {
    public final ActivityGoLiveAgora$8 handler;

    public ActivityGoLiveAgora$8$4(ActivityGoLiveAgora$8 onNetworkQuality) {
        this.handler = onNetworkQuality;
    }

    @Override
    public void run() {
        // This check passes for VISIBLE and GONE but not INVISIBLE, so an invisible connecting
        // text is left as it is.
        if (ActivityGoLiveAgora.getConnectingText(handler.activity).getVisibility() == View.VISIBLE || ActivityGoLiveAgora.getConnectingText(handler.activity).getVisibility() == View.GONE) {
            // Reuses the connecting text as a network warning, restyled with a dim background and
            // white text before it is shown.
            ActivityGoLiveAgora.getConnectingText(handler.activity).setText("Please check internet connection");
            ActivityGoLiveAgora.getConnectingText(handler.activity).setBackgroundColor(ContextCompat.getColor(ActivityGoLiveAgora.getContext(handler.activity), R.color.dim_background1));
            ActivityGoLiveAgora.getConnectingText(handler.activity).setTextColor(ActivityGoLiveAgora.getContext(handler.activity).getResources().getColor(R.color.white));
            ActivityGoLiveAgora.getConnectingText(handler.activity).setVisibility(View.VISIBLE);
        }
    }
}
