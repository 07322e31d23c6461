// Stand-in for ExoPlayer 2.9.6 LoopingMediaSource: the player starts over at window 0 after the child's last window.
package com.google.android.exoplayer2.source;

public final class LoopingMediaSource extends BaseMediaSource {
    private final MediaSource childSource;

    public LoopingMediaSource(MediaSource childSource) {
        this.childSource = childSource;
    }

    public MediaSource getChildSource() {
        return childSource;
    }
}
