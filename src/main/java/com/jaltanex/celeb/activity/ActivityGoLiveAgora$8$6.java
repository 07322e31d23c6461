package com.jaltanex.celeb.activity;

public class ActivityGoLiveAgora$8$6 implements Runnable {
    public final ActivityGoLiveAgora$8 handler;
    public final int uid;
    public final boolean muted;

    public ActivityGoLiveAgora$8$6(ActivityGoLiveAgora$8 onUserMuteVideo, int uid, boolean muted) {
        this.handler = onUserMuteVideo;
        this.uid = uid;
        this.muted = muted;
    }

    @Override
    public void run() {
        // Hands the muted state for this uid to the activity on the UI thread.
        ActivityGoLiveAgora.applyVideoPauseFor(handler.activity, uid, muted);
    }
}
