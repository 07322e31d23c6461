package com.jaltanex.celeb.activity;

import android.view.View;

public class ActivityGoLiveAgora$8$3 implements Runnable {
    public final ActivityGoLiveAgora$8 handler;

    public ActivityGoLiveAgora$8$3(ActivityGoLiveAgora$8 onNetworkQuality) {
        this.handler = onNetworkQuality;
    }

    @Override
    public void run() {
        // Only hides the connecting text while not joined; both branches hide it, the first just
        // checking for null before doing so.
        if (!ActivityGoLiveAgora.isJoined(handler.activity)) {
            if (ActivityGoLiveAgora.getConnectingText(handler.activity) != null && ActivityGoLiveAgora.getConnectingText(handler.activity).getVisibility() == View.VISIBLE)
                ActivityGoLiveAgora.getConnectingText(handler.activity).setVisibility(View.GONE);
            else
                ActivityGoLiveAgora.getConnectingText(handler.activity).setVisibility(View.GONE);
        }
    }
}
