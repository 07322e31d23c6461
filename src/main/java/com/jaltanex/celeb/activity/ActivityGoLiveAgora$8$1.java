package com.jaltanex.celeb.activity;

import android.os.Handler;
import android.view.View;

public class ActivityGoLiveAgora$8$1 implements Runnable {
    public final ActivityGoLiveAgora$8 handler;
    public final int uid;

    public ActivityGoLiveAgora$8$1(ActivityGoLiveAgora$8 firstRemoteVideoDecoded, int uid) {
        this.handler = firstRemoteVideoDecoded;
        this.uid = uid;
    }

    @Override
    public void run() {
        ActivityGoLiveAgora.getConnectingText(handler.activity).setVisibility(View.VISIBLE);

        // Delays the next step by 500 ms on a Handler bound to the UI thread this runs on.
        new Handler().postDelayed(new ActivityGoLiveAgora$8$1$1(this), 500);
    }
}
