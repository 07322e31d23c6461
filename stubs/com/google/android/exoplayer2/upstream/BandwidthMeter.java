// Stand-in for ExoPlayer 2.9.6 BandwidthMeter.
package com.google.android.exoplayer2.upstream;

public interface BandwidthMeter {
}
