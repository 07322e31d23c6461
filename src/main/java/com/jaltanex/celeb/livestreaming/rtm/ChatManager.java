/*
 * Creates one RtmClient whose listener relays connection, message and token-expiry events to every
 * registered RtmClientListener. init() must run before getRtmClient() returns anything but null.
 * Listeners may register before or after init, because each event reads the current list.
 */
package com.jaltanex.celeb.livestreaming.rtm;

import android.content.Context;

import com.jaltanex.celeb.R;

import java.util.concurrent.CopyOnWriteArrayList;

import io.agora.rtm.RtmClient;
import io.agora.rtm.RtmClientListener;
import io.agora.rtm.RtmMessage;

/**
 * Owns the RTM client of a live screen and hands its events to the registered listeners.
 */
public class ChatManager {

    private final Context context;
    /**
     * Copy-on-write, so events loop over a snapshot, and registering during a callback affects
     * only later events.
     */
    private final CopyOnWriteArrayList<RtmClientListener> listeners = new CopyOnWriteArrayList<>();
    private RtmClient rtmClient;

    public ChatManager(Context context) {
        this.context = context;
    }

    public void init() {
        rtmClient = RtmClient.createInstance(context, context.getString(R.string.agora_app_id), new RtmClientListener() {
            @Override
            public void onConnectionStateChanged(int state, int reason) {
                for (RtmClientListener listener : listeners) {
                    listener.onConnectionStateChanged(state, reason);
                }
            }

            @Override
            public void onMessageReceived(RtmMessage message, String peerId) {
                for (RtmClientListener listener : listeners) {
                    listener.onMessageReceived(message, peerId);
                }
            }

            @Override
            public void onTokenExpired() {
                for (RtmClientListener listener : listeners) {
                    listener.onTokenExpired();
                }
            }
        });
    }

    public RtmClient getRtmClient() {
        return rtmClient;
    }

    public void registerListener(RtmClientListener listener) {
        // Plain add, so a listener registered twice receives every event twice.
        listeners.add(listener);
    }
}
