// Stand-in for ExoPlayer 2.9.6 CacheDataSink.
package com.google.android.exoplayer2.upstream.cache;

import com.google.android.exoplayer2.upstream.DataSink;

/**
 * Stores nothing and ignores both arguments; ExoPlayer's writes data into the cache.
 */
public final class CacheDataSink implements DataSink {
    public CacheDataSink(Cache cache, long maxCacheFileSize) {
    }
}
