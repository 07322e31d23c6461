// Stand-in for MoEngage's MoEPushHelper: a() is the minified getInstance and a(listener) the minified setMessageListener.
package com.moengage.pushbase;

import com.moengage.pushbase.push.PushMessageListener;

public class MoEPushHelper {
    private static final MoEPushHelper INSTANCE = new MoEPushHelper();
    private volatile PushMessageListener listener = new PushMessageListener();

    private MoEPushHelper() {
    }

    public static MoEPushHelper a() {
        return INSTANCE;
    }

    public void a(PushMessageListener messageListener) {
        listener = messageListener;
    }

    public PushMessageListener getMessageListener() {
        return listener;
    }
}
