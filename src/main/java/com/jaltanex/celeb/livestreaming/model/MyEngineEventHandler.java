/*
 * Fans out the single engine callback object to any number of AGEventHandler screens. WorkerThread
 * passes rtcEventHandler to RtcEngine.create, so every engine event lands here and is replayed on
 * each handler in the shared list, in registration order. Engine events not overridden below are
 * not forwarded.
 */
package com.jaltanex.celeb.livestreaming.model;

import java.util.concurrent.CopyOnWriteArrayList;

import io.agora.rtc.IRtcEngineEventHandler;

/**
 * Hands the engine's events on to every registered live screen.
 */
public class MyEngineEventHandler {

    /**
     * Copy-on-write, so each event loops over a snapshot. A handler may add or remove handlers,
     * itself included, from inside a callback without breaking the loop, and the change applies
     * from the next event.
     */
    private final CopyOnWriteArrayList<AGEventHandler> handlers = new CopyOnWriteArrayList<>();

    public void addEventHandler(AGEventHandler handler) {
        // addIfAbsent keeps one entry per handler, so registering a screen twice still delivers
        // each event to it once.
        handlers.addIfAbsent(handler);
    }

    public void removeEventHandler(AGEventHandler handler) {
        // Removing a handler that was never added does nothing.
        handlers.remove(handler);
    }

    final IRtcEngineEventHandler rtcEventHandler = new IRtcEngineEventHandler() {
        @Override
        public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
            for (AGEventHandler handler : handlers) {
                handler.onFirstRemoteVideoDecoded(uid, width, height, elapsed);
            }
        }

        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
            for (AGEventHandler handler : handlers) {
                handler.onJoinChannelSuccess(channel, uid, elapsed);
            }
        }

        @Override
        public void onUserOffline(int uid, int reason) {
            for (AGEventHandler handler : handlers) {
                handler.onUserOffline(uid, reason);
            }
        }

        @Override
        public void onUserJoined(int uid, int elapsed) {
            for (AGEventHandler handler : handlers) {
                handler.onUserJoined(uid, elapsed);
            }
        }

        @Override
        public void onUserMuteVideo(int uid, boolean muted) {
            for (AGEventHandler handler : handlers) {
                handler.onUserMuteVideo(uid, muted);
            }
        }

        @Override
        public void onRemoteVideoStateChanged(int uid, int state, int reason, int elapsed) {
            for (AGEventHandler handler : handlers) {
                handler.onRemoteVideoStateChanged(uid, state, reason, elapsed);
            }
        }

        @Override
        public void onNetworkTypeChanged(int type) {
            for (AGEventHandler handler : handlers) {
                // The engine's network-type callback is renamed here; the type value goes
                // unchanged into onNetworkQualityChanged.
                handler.onNetworkQualityChanged(type);
            }
        }

        @Override
        public void onNetworkQuality(int uid, int txQuality, int rxQuality) {
            for (AGEventHandler handler : handlers) {
                // Argument order matters: the send quality fills the reason slot and the receive
                // quality fills the state slot.
                handler.onConnectionStateChanged(uid, txQuality, rxQuality);
            }
        }
    };
}
