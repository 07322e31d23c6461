// Stand-in for ExoPlayer 2.9.6 DecoderCounters (a type in listener signatures).
package com.google.android.exoplayer2.decoder;

public final class DecoderCounters {
}
