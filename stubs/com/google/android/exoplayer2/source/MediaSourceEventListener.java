// Stand-in for ExoPlayer 2.9.6 MediaSourceEventListener.
package com.google.android.exoplayer2.source;

public interface MediaSourceEventListener {
}
