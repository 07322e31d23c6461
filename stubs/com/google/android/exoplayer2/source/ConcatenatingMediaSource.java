// Stand-in for ExoPlayer 2.9.6 ConcatenatingMediaSource: its children are the player's windows, in order.
package com.google.android.exoplayer2.source;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class ConcatenatingMediaSource extends BaseMediaSource {
    private final List<MediaSource> children;

    public ConcatenatingMediaSource(MediaSource... mediaSources) {
        children = new ArrayList<>(Arrays.asList(mediaSources));
    }

    public int getSize() {
        return children.size();
    }

    public MediaSource getMediaSource(int index) {
        return children.get(index);
    }
}
