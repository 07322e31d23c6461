// Stand-in for ExoPlayer 2.9.6 PlayerMessage: setHandler, setPosition, setDeleteAfterDelivery and send.
package com.google.android.exoplayer2;

import android.os.Handler;

public final class PlayerMessage {
    public interface Target {
        void handleMessage(int messageType, Object payload) throws ExoPlaybackException;
    }

    interface Sender {
        void sendMessage(PlayerMessage message);
    }

    private final Target target;
    private final Sender sender;
    private Handler handler;
    private int windowIndex;
    private long positionMs = C.TIME_UNSET;
    private boolean deleteAfterDelivery = true;
    private boolean isSent;

    PlayerMessage(Sender sender, Target target, int windowIndex, Handler defaultHandler) {
        this.sender = sender;
        this.target = target;
        this.windowIndex = windowIndex;
        this.handler = defaultHandler;
    }

    public PlayerMessage setHandler(Handler handler) {
        checkNotSent();
        this.handler = handler;
        return this;
    }

    public PlayerMessage setPosition(long positionMs) {
        checkNotSent();
        this.positionMs = positionMs;
        return this;
    }

    public PlayerMessage setDeleteAfterDelivery(boolean deleteAfterDelivery) {
        checkNotSent();
        this.deleteAfterDelivery = deleteAfterDelivery;
        return this;
    }

    /**
     * The library also refuses an unpositioned send with delete-after-delivery off.
     */
    public PlayerMessage send() {
        checkNotSent();
        isSent = true;
        sender.sendMessage(this);
        return this;
    }

    int getWindowIndex() {
        return windowIndex;
    }

    long getPositionMs() {
        return positionMs;
    }

    boolean getDeleteAfterDelivery() {
        return deleteAfterDelivery;
    }

    void deliver() {
        // Always passes type 0 and a null payload and only prints an ExoPlaybackException, which
        // the library reports as a player error.
        handler.post(() -> {
            try {
                target.handleMessage(0, null);
            } catch (ExoPlaybackException e) {
                e.printStackTrace();
            }
        });
    }

    private void checkNotSent() {
        if (isSent) {
            throw new IllegalStateException("Message already sent");
        }
    }
}
