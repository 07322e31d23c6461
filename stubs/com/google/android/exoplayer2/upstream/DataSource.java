// Stand-in for ExoPlayer 2.9.6 DataSource (nothing is read: the stand-in player loads no media).
package com.google.android.exoplayer2.upstream;

public interface DataSource {
    interface Factory {
        DataSource createDataSource();
    }
}
