package com.jaltanex.celeb.activity;

import android.view.View;

public class ActivityGoLiveAgora$8$1$1 implements Runnable {
    public final ActivityGoLiveAgora$8$1 parent;

    public ActivityGoLiveAgora$8$1$1(ActivityGoLiveAgora$8$1 parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        // Runs 500 ms after the connecting text was shown, so the text stays visible at least that
        // long before the remote video is attached.
        ActivityGoLiveAgora.isScreenActive = true;

        ActivityGoLiveAgora.getConnectingText(parent.handler.activity).setVisibility(View.GONE);

        ActivityGoLiveAgora.getLiveImageLayout(parent.handler.activity).startAnimation(ActivityGoLiveAgora.getBlinkAnimation(parent.handler.activity));
        ActivityGoLiveAgora.setupRemoteVideoFor(parent.handler.activity, parent.uid);
    }
}
