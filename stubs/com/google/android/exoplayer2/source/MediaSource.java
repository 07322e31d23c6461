// Stand-in for ExoPlayer 2.9.6 MediaSource.
package com.google.android.exoplayer2.source;

public interface MediaSource {
}
