// Stand-in for ExoPlayer 2.9.6 BaseMediaSource.
package com.google.android.exoplayer2.source;

public abstract class BaseMediaSource implements MediaSource {
}
