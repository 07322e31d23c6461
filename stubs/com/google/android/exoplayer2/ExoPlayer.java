// Stand-in for ExoPlayer 2.9.6 ExoPlayer (prepare and createMessage, minified names included).
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.MediaSource;

public interface ExoPlayer extends Player {
    interface EventListener extends Player.EventListener {
    }

    void prepare(MediaSource mediaSource);

    void a(MediaSource mediaSource);

    PlayerMessage a(PlayerMessage.Target target);
}
