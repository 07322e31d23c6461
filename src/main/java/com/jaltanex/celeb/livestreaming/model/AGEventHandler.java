/*
 * MyEngineEventHandler calls each method here on every registered implementation from the matching
 * engine callback. Network-type changes arrive as onNetworkQualityChanged. Per-user link quality
 * arrives as onConnectionStateChanged, with the send quality in reason and the receive quality in
 * state.
 */
package com.jaltanex.celeb.livestreaming.model;

/**
 * Engine events a live screen receives through MyEngineEventHandler, on the engine's thread.
 */
public interface AGEventHandler {

    void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed);

    void onJoinChannelSuccess(String channel, int uid, int elapsed);

    void onUserOffline(int uid, int reason);

    void onUserJoined(int uid, int elapsed);

    void onUserMuteVideo(int uid, boolean muted);

    void onRemoteVideoStateChanged(int uid, int state, int reason, int elapsed);

    /**
     * The network type: -1 unknown, 0 disconnected, 5 mobile 4G and so on.
     */
    void onNetworkQualityChanged(int quality);

    /**
     * The receive quality of a user's link as state: 1 excellent up to 6 down.
     */
    void onConnectionStateChanged(int uid, int reason, int state);
}
