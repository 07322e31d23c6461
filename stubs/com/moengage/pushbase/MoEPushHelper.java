// Stand-in for MoEngage's MoEPushHelper: getInstance() and setMessageListener(listener), which keeps the listener.
package com.moengage.pushbase;

import com.moengage.pushbase.push.PushMessageListener;

public class MoEPushHelper {
    private static final MoEPushHelper INSTANCE = new MoEPushHelper();
    private volatile PushMessageListener listener = new PushMessageListener();

    private MoEPushHelper() {
    }

    public static MoEPushHelper getInstance() {
        return INSTANCE;
    }

    public void setMessageListener(PushMessageListener messageListener) {
        listener = messageListener;
    }

    public PushMessageListener getMessageListener() {
        return listener;
    }
}
