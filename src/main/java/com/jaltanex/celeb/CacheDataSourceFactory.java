/*
 * Builds ExoPlayer data sources that read media through a disk cache in the app's cache folder,
 * filling it from upstream on a miss. Every instance shares one SimpleCache, created lazily by the
 * first createDataSource call. The upstream factory is built per instance in the constructor.
 */
package com.jaltanex.celeb;

import android.content.Context;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.google.android.exoplayer2.upstream.cache.CacheDataSink;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.google.android.exoplayer2.util.Util;

import java.io.File;

public class CacheDataSourceFactory implements DataSource.Factory {
    public final long maxCacheBytes;
    public final long fragmentSize;
    public final DefaultDataSourceFactory upstreamFactory;
    public final Context context;
    /**
     * One per process. The maxCacheBytes of the factory that creates it becomes the eviction limit
     * for all of them, and later values are ignored.
     */
    private static SimpleCache sharedCache;

    public CacheDataSourceFactory(Context context, long maxCacheBytes, long fragmentSize) {
        this.context = context;
        this.maxCacheBytes = maxCacheBytes;
        this.fragmentSize = fragmentSize;

        String userAgent = Util.getUserAgent(context,
                context.getString(R.string.app_name));
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        // DefaultDataSourceFactory serves local file, asset and content URIs itself and hands
        // http(s) to the HTTP factory; both report to the same bandwidth meter.
        upstreamFactory = new DefaultDataSourceFactory(this.context, bandwidthMeter,
                new DefaultHttpDataSourceFactory(userAgent, bandwidthMeter));
    }

    @Override
    public DataSource createDataSource() {
        SimpleCache simpleCache;
        // The class lock makes two concurrent first calls build a single cache, since ExoPlayer
        // allows only one SimpleCache per folder.
        synchronized (CacheDataSourceFactory.class) {
            if (sharedCache == null) {
                LeastRecentlyUsedCacheEvictor evictor = new LeastRecentlyUsedCacheEvictor(maxCacheBytes);
                sharedCache = new SimpleCache(new File(context.getCacheDir(), "media"), evictor);
            }
            simpleCache = sharedCache;
        }
        // Cache hits are read with FileDataSource and misses are written through CacheDataSink in
        // fragmentSize pieces. FLAG_BLOCK_ON_CACHE waits when the cache key is locked instead of
        // reading upstream. FLAG_IGNORE_CACHE_ON_ERROR falls back to upstream on cache errors. The
        // null is the event listener.
        return new CacheDataSource(simpleCache, upstreamFactory.createDataSource(), new FileDataSource(),
                new CacheDataSink(simpleCache, fragmentSize),
                CacheDataSource.FLAG_BLOCK_ON_CACHE | CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR, null);
    }
}
