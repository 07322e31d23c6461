// Stand-in for MoEngage's PushManager: a() is the minified getInstance, b() getPushHandler and a(ctx, token) refreshToken (the token is kept).
package com.moengage.push;

import android.content.Context;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();
    private final PushHandler handler = new PushHandler();
    private volatile String token;

    private PushManager() {
    }

    public static PushManager a() {
        return INSTANCE;
    }

    public PushHandler b() {
        return handler;
    }

    public void a(Context context, String pushToken) {
        token = pushToken;
    }

    public String getPushToken() {
        return token;
    }
}
