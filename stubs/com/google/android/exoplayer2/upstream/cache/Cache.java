// Stand-in for ExoPlayer 2.9.6 Cache.
package com.google.android.exoplayer2.upstream.cache;

public interface Cache {
}
