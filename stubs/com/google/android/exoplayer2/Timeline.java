// Stand-in for ExoPlayer 2.9.6 Timeline: only the window count of the prepared media.
package com.google.android.exoplayer2;

public class Timeline {
    private final int windowCount;

    public Timeline(int windowCount) {
        this.windowCount = windowCount;
    }

    public int getWindowCount() {
        return windowCount;
    }
}
