// Stand-in for ExoPlayer 2.9.6 ExoPlayer (prepare and createMessage).
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.MediaSource;

public interface ExoPlayer extends Player {
    interface EventListener extends Player.EventListener {
    }

    void prepare(MediaSource mediaSource);

    PlayerMessage createMessage(PlayerMessage.Target target);
}
