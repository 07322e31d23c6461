// Stand-in for ExoPlayer 2.9.6 Player, with the listener's minified method names as the app overrides them.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

public interface Player {
    int STATE_IDLE = 1;
    int STATE_BUFFERING = 2;
    int STATE_READY = 3;
    int STATE_ENDED = 4;

    int DISCONTINUITY_REASON_PERIOD_TRANSITION = 0;
    int DISCONTINUITY_REASON_SEEK = 1;

    int TIMELINE_CHANGE_REASON_PREPARED = 0;

    interface EventListener {
        default void a(Timeline timeline, Object manifest, int reason) {
        }

        default void a(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        }

        default void b(boolean isLoading) {
        }

        default void a(boolean playWhenReady, int playbackState) {
        }

        default void b(int repeatMode) {
        }

        default void c(boolean shuffleModeEnabled) {
        }

        default void a(ExoPlaybackException error) {
        }

        default void c(int reason) {
        }

        default void a(PlaybackParameters playbackParameters) {
        }

        default void f() {
        }
    }

    void b(EventListener listener);

    void removeListener(EventListener listener);

    void a(boolean playWhenReady);

    boolean getPlayWhenReady();

    int getPlaybackState();
}
