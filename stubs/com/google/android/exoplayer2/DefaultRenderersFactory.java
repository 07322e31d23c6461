// Stand-in for ExoPlayer 2.9.6 DefaultRenderersFactory.
package com.google.android.exoplayer2;

import android.content.Context;

public class DefaultRenderersFactory implements RenderersFactory {
    /**
     * Ignores context and builds no renderers.
     */
    public DefaultRenderersFactory(Context context) {
    }
}
