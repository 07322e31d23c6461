package com.jaltanex.celeb.activity;

import android.view.View;

/**
 * Posted with a 1500 ms delay when moving to a purchased item. Hides the loading text, then calls
 * player.setPlayWhenReady(true).
 */
public class ResumePlaybackRunnable implements Runnable {
    public final PlayListEventListener listener;

    public ResumePlaybackRunnable(PlayListEventListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        ExoplayerPlayListView.getLoadingView(this.listener.playListView).setVisibility(View.GONE);
        ExoplayerPlayListView.getPlayer(this.listener.playListView).setPlayWhenReady(true);
    }
}
