// Stand-in for ExoPlayer 2.9.6 LeastRecentlyUsedCacheEvictor.
package com.google.android.exoplayer2.upstream.cache;

/**
 * Ignores maxBytes and evicts nothing, unlike ExoPlayer's.
 */
public final class LeastRecentlyUsedCacheEvictor implements CacheEvictor {
    public LeastRecentlyUsedCacheEvictor(long maxBytes) {
    }
}
