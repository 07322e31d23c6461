// Stand-in for ExoPlayer 2.9.6 DataSink.
package com.google.android.exoplayer2.upstream;

public interface DataSink {
}
