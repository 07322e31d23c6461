package com.jaltanex.celeb.activity;

import android.view.View;

import androidx.core.content.ContextCompat;

import com.jaltanex.celeb.R;

public class ActivityGoLiveAgora$8$5 implements Runnable {
    public final ActivityGoLiveAgora$8 handler;
    public final int reason;

    public ActivityGoLiveAgora$8$5(ActivityGoLiveAgora$8 onUserOffline, int reason) {
        this.handler = onUserOffline;
        this.reason = reason;
    }

    @Override
    public void run() {
        // A visible video-paused message is hidden first, so it never covers the offline status
        // shown below.
        if (ActivityGoLiveAgora.getVideoPauseText(handler.activity).getVisibility() == View.VISIBLE)
            ActivityGoLiveAgora.getVideoPauseText(handler.activity).setVisibility(View.GONE);

        switch (reason) {

            // Reason 0 ends the live session at once.
            case 0:
                ActivityGoLiveAgora.endLive(handler.activity);
                break;
            // Reason 1 marks the session as joined and shows the offline message only if the
            // connecting text is not already showing some other status.
            case 1:
                ActivityGoLiveAgora.setJoined(handler.activity, true);
                if(ActivityGoLiveAgora.getConnectingText(handler.activity).getVisibility() == View.GONE) {
                    ActivityGoLiveAgora.getConnectingText(handler.activity).setText(ActivityGoLiveAgora.getContext(handler.activity).getResources().getString(R.string.str_celeb_offline));
                    ActivityGoLiveAgora.getConnectingText(handler.activity).setBackgroundColor(ContextCompat.getColor(ActivityGoLiveAgora.getContext(handler.activity), R.color.whiteTransColorFilter));
                    ActivityGoLiveAgora.getConnectingText(handler.activity).setVisibility(View.VISIBLE);
                    ActivityGoLiveAgora.getConnectingText(handler.activity).setTextColor(ActivityGoLiveAgora.getContext(handler.activity).getResources().getColor(R.color.dim_background));
                }
                break;
            // Any other reason changes nothing beyond hiding the paused message.
            default:
                break;
        }
    }
}
