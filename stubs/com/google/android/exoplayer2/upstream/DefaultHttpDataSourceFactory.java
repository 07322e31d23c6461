// Stand-in for ExoPlayer 2.9.6 DefaultHttpDataSourceFactory.
package com.google.android.exoplayer2.upstream;

public final class DefaultHttpDataSourceFactory implements DataSource.Factory {
    /**
     * userAgent and listener are dropped here.
     */
    public DefaultHttpDataSourceFactory(String userAgent, TransferListener listener) {
    }

    @Override
    public DataSource createDataSource() {
        return new DataSource() {
        };
    }
}
