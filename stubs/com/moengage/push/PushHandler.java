// Stand-in for MoEngage's PushHandler: keeps the last MoEngage payload; given an Activity it hands the payload to the PushMessageListener.
package com.moengage.push;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.moengage.pushbase.MoEPushHelper;
import com.moengage.pushbase.push.MoEngageNotificationUtils;
import com.moengage.pushbase.push.PushMessageListener;

import java.util.HashMap;
import java.util.Map;

public class PushHandler {
    private volatile Map<String, String> lastPayload;

    PushHandler() {
    }

    public void handlePushPayload(Context context, Map<String, String> payload) {
        if (!MoEngageNotificationUtils.isFromMoEngagePlatform(payload)) {
            return;
        }
        lastPayload = new HashMap<>(payload);
        PushMessageListener listener = MoEPushHelper.getInstance().getMessageListener();
        // No notification is shown here, while MoEngage posts one and redirects only when it is
        // tapped.
        if (context instanceof Activity && listener != null) {
            Bundle bundle = new Bundle();
            for (Map.Entry<String, String> e : payload.entrySet()) {
                bundle.putString(e.getKey(), e.getValue());
            }
            listener.onHandleRedirection((Activity) context, bundle);
        }
    }

    public Map<String, String> getLastPayload() {
        return lastPayload;
    }
}
