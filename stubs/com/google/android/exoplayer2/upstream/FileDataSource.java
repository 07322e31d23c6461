// Stand-in for ExoPlayer 2.9.6 FileDataSource.
package com.google.android.exoplayer2.upstream;

public final class FileDataSource implements DataSource {
    public FileDataSource() {
    }
}
