// Stand-in for MoEngage's PushManager: getInstance(), getPushHandler() and refreshToken(ctx, token) (the token is kept).
package com.moengage.push;

import android.content.Context;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();
    private final PushHandler handler = new PushHandler();
    private volatile String token;

    private PushManager() {
    }

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public PushHandler getPushHandler() {
        return handler;
    }

    public void refreshToken(Context context, String pushToken) {
        // The token is only kept here, while MoEngage registers it with its servers.
        token = pushToken;
    }

    public String getPushToken() {
        return token;
    }
}
