// Stand-in for MoEngage's MoEngageNotificationUtils: a(payload) is the minified isFromMoEngagePlatform.
package com.moengage.pushbase.push;

import java.util.Map;

public final class MoEngageNotificationUtils {
    private MoEngageNotificationUtils() {
    }

    public static boolean a(Map<String, String> payload) {
        return payload != null && "moengage".equals(payload.get("push_from"));
    }
}
