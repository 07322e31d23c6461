// Stand-in for ExoPlayer 2.9.6 VideoRendererEventListener, with the minified method names the app overrides.
package com.google.android.exoplayer2.video;

import android.view.Surface;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.decoder.DecoderCounters;

public interface VideoRendererEventListener {
    default void a(DecoderCounters counters) {
    }

    default void a(String decoderName, long initializedTimestampMs, long initializationDurationMs) {
    }

    default void a(Format format) {
    }

    default void a(int count, long elapsedMs) {
    }

    default void a(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
    }

    default void a(Surface surface) {
    }

    default void b(DecoderCounters counters) {
    }
}
