// Stand-in for ExoPlayer 2.9.6 CacheEvictor.
package com.google.android.exoplayer2.upstream.cache;

public interface CacheEvictor {
}
