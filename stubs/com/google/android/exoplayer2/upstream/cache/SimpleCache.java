// Stand-in for ExoPlayer 2.9.6 SimpleCache: creates its folder, stores nothing.
package com.google.android.exoplayer2.upstream.cache;

import java.io.File;

public final class SimpleCache implements Cache {
    public SimpleCache(File cacheDir, CacheEvictor evictor) {
        cacheDir.mkdirs();
    }
}
