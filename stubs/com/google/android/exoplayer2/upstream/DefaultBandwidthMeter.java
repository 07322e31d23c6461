// Stand-in for ExoPlayer 2.9.6 DefaultBandwidthMeter.
package com.google.android.exoplayer2.upstream;

/**
 * Measures nothing; ExoPlayer's estimates the bitrate.
 */
public final class DefaultBandwidthMeter implements BandwidthMeter, TransferListener {
    public DefaultBandwidthMeter() {
    }
}
