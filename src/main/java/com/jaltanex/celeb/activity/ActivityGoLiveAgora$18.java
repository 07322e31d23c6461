package com.jaltanex.celeb.activity;

import android.util.Log;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

public class ActivityGoLiveAgora$18 implements ExoPlayer.EventListener {
    public LoopingMediaSource mediaSource;
    public ActivityGoLiveAgora activity;

    @Override
    public void a(Timeline timeline, Object o, int i) {
        Log.v("Screen GoLive", "Listener-onTimelineChanged..." );
    }

    @Override
    public void b(boolean isLoading) {
        Log.v("Screen GoLive", "Listener-onLoadingChanged...isLoading:"+isLoading );
        // Loading activity marks the screen as active, which the error handler checks to decide
        // whether to show the live-ended dialog.
        ActivityGoLiveAgora.isScreenActive = true;
        ActivityGoLiveAgora.getLiveImageLayout(activity).startAnimation(ActivityGoLiveAgora.getBlinkAnimation(activity));
    }

    @Override
    public void c(int i) {
    }

    @Override
    public void a(TrackGroupArray trackGroupArray, TrackSelectionArray trackSelectionArray) {
        Log.v("Screen GoLive", "Listener-onTracksChanged..." );
    }

    @Override
    public void a(boolean playWhenReady, int playbackState) {
        Log.v("Screen GoLive", "Listener-onPlayerStateChanged..." + playbackState);
        // Both getPlayer calls discard their result, so this callback only logs the state.
        ActivityGoLiveAgora.getPlayer(activity);
        if (playbackState != Player.STATE_BUFFERING) {
            ActivityGoLiveAgora.getPlayer(activity);
        }
    }

    @Override
    public void a(ExoPlaybackException e) {
        switch (e.a) {
            case ExoPlaybackException.TYPE_SOURCE:
                Log.e("Screen GoLive", "TYPE_SOURCE: " + e.a().getMessage());
                // A source error mentioning 404 is taken as the stream being gone; the first such
                // error clears the active flag so the dialog is not shown again through that
                // branch.
                if (e.a().getMessage() != null && e.a().getMessage().contains("404")) {
                    if (ActivityGoLiveAgora.isScreenActive == true) {
                        ActivityGoLiveAgora.isScreenActive = false;
                        ActivityGoLiveAgora.showLiveEndedDialogNow(activity);
                    }
                    else if (!ActivityGoLiveAgora.isRemoteMuted(activity)) {
                        ActivityGoLiveAgora.setRemoteMuted(activity, true);
                        ActivityGoLiveAgora.showLiveEndedDialogNow(activity);
                    }
                }
                break;
            case ExoPlaybackException.TYPE_RENDERER:
                break;
            case ExoPlaybackException.TYPE_UNEXPECTED:
                break;
        }
        // Whatever the error type, the player is reset, given the looping source again and set to
        // play, and the live indicator stops blinking.
        ActivityGoLiveAgora.getPlayer(activity).H();
        ActivityGoLiveAgora.getPlayer(activity).a(mediaSource);
        ActivityGoLiveAgora.getPlayer(activity).a(true);

        ActivityGoLiveAgora.getLiveImageLayout(activity).clearAnimation();

        ActivityGoLiveAgora.setLive(activity, false);
    }

    @Override
    public void a(PlaybackParameters playbackParameters) {

    }

    @Override
    public void b(int i) {
        ExoPlayer.EventListener.super.b(i);
    }

    @Override
    public void c(boolean b) {
        ExoPlayer.EventListener.super.c(b);
    }

    @Override
    public void f() {
        ExoPlayer.EventListener.super.f();
    }
}
