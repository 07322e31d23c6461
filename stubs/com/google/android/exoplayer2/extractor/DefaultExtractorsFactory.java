// Stand-in for ExoPlayer 2.9.6 DefaultExtractorsFactory.
package com.google.android.exoplayer2.extractor;

/**
 * Has no createExtractors(), unlike ExoPlayer's, which returns the default extractors.
 */
public final class DefaultExtractorsFactory implements ExtractorsFactory {
    public DefaultExtractorsFactory() {
    }
}
