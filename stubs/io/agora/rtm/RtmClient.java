// Stand-in for Agora RTM 1.0 RtmClient: login and logout succeed at once, answering from a background thread.
package io.agora.rtm;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class RtmClient {
    private static final int CONNECTION_STATE_DISCONNECTED = 1;
    private static final int CONNECTION_STATE_CONNECTED = 3;
    private static final int CONNECTION_CHANGE_REASON_LOGIN_SUCCESS = 2;
    private static final int CONNECTION_CHANGE_REASON_LOGOUT = 8;

    private final RtmClientListener listener;
    private final RtmCallManager callManager = new RtmCallManager(this);
    private final ExecutorService callbacks = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "RtmClient-callbacks");
        t.setDaemon(true);
        return t;
    });

    protected RtmClient(RtmClientListener listener) {
        this.listener = listener;
    }

    public static RtmClient createInstance(Context context, String appId, RtmClientListener listener) {
        return new RtmClient(listener) {
        };
    }

    /**
     * Succeeds for any token and user ID without reaching a server, whereas the SDK can fail login
     * through onFailure.
     */
    public void login(String token, String userId, ResultCallback<Void> callback) {
        report(() -> {
            if (listener != null) {
                listener.onConnectionStateChanged(CONNECTION_STATE_CONNECTED, CONNECTION_CHANGE_REASON_LOGIN_SUCCESS);
            }
            if (callback != null) {
                callback.onSuccess(null);
            }
        });
    }

    public void logout(ResultCallback<Void> callback) {
        report(() -> {
            if (listener != null) {
                listener.onConnectionStateChanged(CONNECTION_STATE_DISCONNECTED, CONNECTION_CHANGE_REASON_LOGOUT);
            }
            if (callback != null) {
                callback.onSuccess(null);
            }
        });
    }

    public RtmCallManager getRtmCallManager() {
        return callManager;
    }

    void report(Runnable callback) {
        callbacks.execute(callback);
    }
}
