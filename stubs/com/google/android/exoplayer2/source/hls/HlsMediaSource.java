// Stand-in for ExoPlayer 2.9.6 HlsMediaSource: one media item for the stand-in player.
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.upstream.DataSource;

public final class HlsMediaSource extends BaseMediaSource {
    public static final class Factory {
        private final DataSource.Factory dataSourceFactory;

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public HlsMediaSource createMediaSource(Uri uri) {
            return new HlsMediaSource(uri, dataSourceFactory, null, null);
        }
    }

    /**
     * Every argument is dropped here; ExoPlayer's HLS source keeps them so it can load the
     * playlist.
     */
    public HlsMediaSource(Uri uri, DataSource.Factory dataSourceFactory, Handler eventHandler,
            MediaSourceEventListener eventListener) {
    }
}
