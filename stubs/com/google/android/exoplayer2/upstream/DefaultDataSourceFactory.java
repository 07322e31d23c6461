// Stand-in for ExoPlayer 2.9.6 DefaultDataSourceFactory.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public final class DefaultDataSourceFactory implements DataSource.Factory {
    private final DataSource.Factory baseFactory;

    public DefaultDataSourceFactory(Context context, String userAgent, TransferListener listener) {
        this(context, listener, new DefaultHttpDataSourceFactory(userAgent, listener));
    }

    public DefaultDataSourceFactory(Context context, TransferListener listener, DataSource.Factory baseDataSourceFactory) {
        this.baseFactory = baseDataSourceFactory;
    }

    @Override
    public DataSource createDataSource() {
        // The base factory's source is returned as is; ExoPlayer wraps it so it can also read
        // local files.
        return baseFactory.createDataSource();
    }
}
